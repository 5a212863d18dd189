/*
 * Swing panel that shows a reference to one user object, with a caller-supplied display component
 * in the centre and a row of buttons on the east side. The open button acts on whatever getBDO
 * returns, which is either the object set by the caller or the item selected in a combo-box
 * display. updateButtonState keeps that button enabled only while the panel is enabled and an
 * object is present. The optional select button lets the user choose an object of mBDOClass and
 * passes it back through selectedBDO.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.gui.action.bdo.AbstractBdoOeffnenAction;
import de.priletia.uis.xfw.gui.action.bdo.AbstractBdoWaehlenAction;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektViewController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Komponente für die Verwaltung einer Benutzerobjekt-Referenz
 */
public class BdoReferenceComponent extends JPanel
{

    private static final long serialVersionUID = 3204625770417691208L;
    /**
     * Upper bound, in pixels, for the computed preferred width.
     */
    private static final int MAX_WIDTH = 450;
    private Component mDisplay;
    private Benutzerobjekt mBDO;
    private Action mOpenAction;
    private JButton mOpenButton, mSelectButton;
    private final JPanel mButtonPanel;
    private Class< ?> mBDOClass;
    /**
     * The panel's own enabled flag, read by updateButtonState.
     */
    private boolean mEnabled = true;

    public BdoReferenceComponent()
    {
        this(null, null, true);
    }

    public BdoReferenceComponent(Benutzerobjekt bdo)
    {
        this(bdo, null, true);
    }

    public BdoReferenceComponent(Component display)
    {
        this(null, display, true);
    }

    public BdoReferenceComponent(Benutzerobjekt bdo, Component display)
    {
        this(bdo, display, true);
    }

    /**
     * Order matters: the display is placed first, the button panel and the optional open button
     * follow, and setBDO runs last so that the open button's state reflects the initial object.
     */
    public BdoReferenceComponent(Benutzerobjekt bdo, Component display, boolean defaultButtons)
    {
        super(new BorderLayout());

        setDisplay(display);

        mButtonPanel = new JPanel();
        mButtonPanel.setLayout(new BoxLayout(mButtonPanel, BoxLayout.X_AXIS));
        add(mButtonPanel, BorderLayout.EAST);

        if (defaultButtons)
            addOpenButton();

        setBDO(bdo);
    }

    @Override
    public Dimension getPreferredSize()
    {
        // Only a computed size is capped, so a width of 600 becomes 450. A size set explicitly
        // with setPreferredSize is returned unchanged.
        Dimension d = super.getPreferredSize();
        if (d == null || isPreferredSizeSet())
            return d;
        if (d.width > MAX_WIDTH)
            d.width = MAX_WIDTH;
        return d;
    }

    /**
     * The button state is refreshed after each change so that the open button follows the new
     * object.
     */
    public void setBDO(Benutzerobjekt bdo)
    {
        mBDO = bdo;
        updateButtonState();
    }

    public void setBDOClass(Class< ?> bdoClass)
    {
        mBDOClass = bdoClass;
        updateButtonState();
    }

    /**
     * A combo box display supplies its selected item, which must be a Benutzerobjekt or the cast
     * fails; otherwise the explicitly set object is returned.
     */
    public Benutzerobjekt getBDO()
    {
        if (mDisplay instanceof JComboBox)
            return (Benutzerobjekt) ((JComboBox) mDisplay).getSelectedItem();
        return mBDO;
    }

    /**
     * Replaces the centre component. A combo box gets a listener that refreshes the button state
     * on each selection, and a new listener is added every time a combo box is passed in.
     */
    public void setDisplay(Component comp)
    {
        if (mDisplay != null)
            remove(mDisplay);
        mDisplay = comp;
        if (mDisplay != null)
            add(mDisplay, BorderLayout.CENTER);

        if (mDisplay instanceof JComboBox)
        {
            ((JComboBox) mDisplay).addActionListener(event -> updateButtonState());
        }
    }

    public Component getDisplay()
    {
        return mDisplay;
    }

    /**
     * With a combo box the choice goes into the box and mBDO is left unchanged; getBDO reads the
     * box.
     */
    public void selectedBDO(Benutzerobjekt bdo)
    {
        if (mDisplay instanceof JComboBox)
        {
            ((JComboBox) mDisplay).setSelectedItem(bdo);
            updateButtonState();
        }
        else
            setBDO(bdo);
    }

    /**
     * Calling this again after the button exists does nothing.
     */
    public void addOpenButton()
    {
        if (mOpenButton != null)
            return;
        // The action reads the current object on demand through getBDO, so it follows combo-box
        // changes without being rebuilt.
        mOpenAction = new AbstractBdoOeffnenAction()
        {

            private static final long serialVersionUID = -3219214262776368309L;

            @Override
            public Benutzerobjekt getBDO()
            {
                return BdoReferenceComponent.this.getBDO();
            }
        };
        mOpenButton = new JButton(mOpenAction);
        mButtonPanel.add(mOpenButton);
        updateButtonState();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The select button follows the flag directly, while the open button is re-evaluated so
        // that it also needs an object to be enabled.
        mEnabled = enabled;
        if (mDisplay != null)
            mDisplay.setEnabled(enabled);
        if (mSelectButton != null)
            mSelectButton.setEnabled(enabled);
        updateButtonState();
    }

    /**
     * A non-null class replaces mBDOClass even when the select button already exists, and a null
     * class keeps the previous one. A second button is never created. toHide is handed to the
     * action as the component to hide.
     */
    public void addSelectButton(Component toHide, Class< ?> bdoClass)
    {
        if (bdoClass != null)
            mBDOClass = bdoClass;

        if (mSelectButton != null)
            return;
        Action selectAction = new AbstractBdoWaehlenAction()
        {
            private static final long serialVersionUID = 498089082361012109L;

            @Override
            public Benutzerobjekt getBDO()
            {
                return BdoReferenceComponent.this.getBDO();
            }

            @Override
            public Class< ?> getBDOClass()
            {
                return BdoReferenceComponent.this.mBDOClass;
            }

            @Override
            public void setBDO(Benutzerobjekt bdo, GeschaeftsobjektViewController< ?> vc)
            {
                // A null choice is ignored and leaves the current reference unchanged.
                if (bdo != null)
                    BdoReferenceComponent.this.selectedBDO(bdo);
            }

            @Override
            protected Component getComponentToHide()
            {
                return toHide;
            }
        };
        mSelectButton = new JButton(selectAction);
        mButtonPanel.add(mSelectButton);
    }

    private void updateButtonState()
    {
        if (mOpenButton != null)
        {
            Benutzerobjekt bdo = getBDO();
            mOpenButton.setEnabled(mEnabled && (bdo != null));
            // The tooltip names the object kind followed by " öffnen". It is only updated while an
            // object is present.
            if (bdo != null)
                mOpenAction.putValue(Action.SHORT_DESCRIPTION, bdo.getObjektArt() + " öffnen");
        }
    }
}
