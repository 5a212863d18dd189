/*
 * Lets the user narrow a list of business objects by picking an Objektart, then one of its
 * attributes, then a value of that attribute, and turns the choice into a list of UIS IDs through
 * an FWFachObjektSelector. The three combo boxes form a chain: choosing an Objektart refills the
 * attribute box, and selecting an attribute refills the value box, each step fired by the action
 * listeners set up in internalInit. The panel can be shown in a modal dialog whose OK button
 * computes the ID list, which getIDList then returns; after cancel it returns null.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.FWFachObjektSelector;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.schluessel.Objektart;
import de.priletia.uis.fw.dienste.schluessel.ObjektartAttribut;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselComparator;
import de.priletia.uis.fw.dienste.schluessel.SchluesselDarstellungFactory;
import de.priletia.uis.fw.util.DefaultComparator;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog, der das Einschränken der anzuzeigenden Liste von Fachobjekten
 * ermöglicht.
 */
public class FachObjektAuswahlPanel
    extends
        JPanel
{
    private static final long serialVersionUID = -9164412772075583300L;

    private SchluessellisteComboBox mObjektartCB;
    private SchluessellisteComboBox mAttributeCB;
    private SchluessellisteComboBox mValueCB;
    private List<FWUISID> mIDList;
    /**
     * Source for Objektarten, their attributes, attribute values and matching IDs; the no-arg
     * constructor creates its own selector.
     */
    private final FWFachObjektSelector mSelector;

    public FachObjektAuswahlPanel() {
        super(new LabeledPairLayout());
        mSelector = new FWFachObjektSelector();
        internalInit();
    }

    public FachObjektAuswahlPanel( FWFachObjektSelector selector ) {
        super(new LabeledPairLayout());
        mSelector = selector;
        internalInit();
    }

    public JDialog createDialog( final Frame owner ) {
        return createDialog(owner, "Objekt-Auswahl");
    }

    public JDialog createDialog( final Frame owner, final String title ) {
        return new MyDialog(owner, title, true);
    }

    /**
     * Rebuilds the value list for the current Objektart and attribute, then selects the previously
     * chosen value again.
     */
    public void reload() {
        Objektart art = (Objektart)mObjektartCB.getSelectedSchluessel();
        ObjektartAttribut attr = (ObjektartAttribut)mAttributeCB.getSelectedItem();
        Object value = mValueCB.getSelectedItem();
        attributeChanged(art, attr);
        mValueCB.setSelectedItem(value);
    }

    public void setSelectedObjektart( Objektart art, boolean selectionEnabled ) {
        // The Objektart is wrapped in the same long-name representation the box lists, so the
        // selection can match an entry.
        mObjektartCB.setSelectedItem(SchluesselDarstellungFactory.getLangnameFactory().create(art));
        mObjektartCB.setEnabled(selectionEnabled);
    }

    public Objektart getSelectedObjektart() {
        return (Objektart)mObjektartCB.getSelectedSchluessel();
    }

    protected void internalInit() {
        Schluessel[] arts = getRelevanteObjektarten();
        // Objektarten are listed sorted by long name.
        Arrays.sort(arts, SchluesselComparator.byLangname());
        mObjektartCB = new SchluessellisteComboBox(arts, false, SchluesselDarstellungFactory.getLangnameFactory());
        mObjektartCB.addActionListener(new ActionListener() {
            // Last Objektart seen by this listener; the attribute box is refilled only when the
            // selection really changes, so repeated events for the same entry keep the chosen
            // attribute.
            private Objektart mCurrent;

            public void actionPerformed( ActionEvent event ) {
                Objektart art = (Objektart)mObjektartCB.getSelectedSchluessel();
                if ((mCurrent == null) || (!mCurrent.equals(art))) {
                    mCurrent = art;
                    objektartChanged(art);
                }
            }
        });

        mAttributeCB = new SchluessellisteComboBox();
        mAttributeCB.addActionListener(new ActionListener() {
            private Objektart        mCurrentArt;
            private ObjektartAttribut mCurrentAttr;

            public void actionPerformed( ActionEvent event ) {
                Objektart art = (Objektart)mObjektartCB.getSelectedSchluessel();
                ObjektartAttribut attr = (ObjektartAttribut)mAttributeCB.getSelectedItem();
                // Work is skipped only when both the Objektart and the attribute equal the last
                // ones; the same attribute under a different Objektart still reloads the values.
                if ( ((mCurrentArt != null) && (mCurrentArt.equals(art)))
                     && ((mCurrentAttr != null) && (mCurrentAttr.equals(attr))) ) {
                    // Ändert sich die Art oder das Attribut nicht, so gibt es
                    // hier nichts zu tun.
                    return;
                }
                mCurrentArt = art;
                mCurrentAttr = attr;
                attributeChanged(art, attr);
            }
        });

        mValueCB = new SchluessellisteComboBox();

        add(new JLabel("Objektart"), "label");
        add(mObjektartCB, "field");
        add(new JLabel("Attribut"), "label");
        add(mAttributeCB, "field");
        add(new JLabel("Wert"), "label");
        add(mValueCB, "field");
    }

    public List<FWUISID> getIDList() {
        return mIDList;
    }

    /**
     * Needs both an Objektart and an attribute; the value may be null and is passed on as is. The
     * result is also kept in mIDList.
     */
    public List<FWUISID> createIDList() {
        Objektart art = (Objektart)mObjektartCB.getSelectedSchluessel();
        ObjektartAttribut attr = (ObjektartAttribut)mAttributeCB.getSelectedItem();
        Object value = mValueCB.getSelectedItem();
        if ((art != null) && (attr != null)) {
            mIDList = mSelector.getUISIDs(art, attr, value);
        }
        else {
            mIDList = null;
        }
        return mIDList;
    }

    private void objektartChanged( Objektart art ) {
        // Index of the attribute to preselect: the one whose column matches the selector's name
        // column ignoring case, otherwise the first, or -1 when there are no attributes.
        int selected = -1;
        ObjektartAttribut[] attributes;
        if (art != null) {
            attributes = mSelector.getAttributes(art);

            // Suche nach dem NAME-Attribut:
            String nameColumn = mSelector.getNameColumnName(art);
            for (int i = 0; i < attributes.length; ++i) {
                if (nameColumn.equalsIgnoreCase(attributes[i].getSpaltenname())) {
                    selected = i;
                    break;
                }
            }
            if ((selected < 0) && (attributes.length > 0)) {
                selected = 0;
            }
        }
        else {
            attributes = new ObjektartAttribut[0];
        }

        mAttributeCB.setModel(new SchluessellisteComboBoxModel(attributes));

        // Den Index erst jetzt setzen, damit per Event auch die Value-CB
        // gefüllt werden kann.
        if (selected >= 0) {
            mAttributeCB.setSelectedIndex(selected);
        }
        else {
            mAttributeCB.setSelectedItem(null);
        }
    }

    /**
     * The values are sorted with DefaultComparator before they replace the value box's model;
     * without an Objektart or an attribute the box becomes empty.
     */
    private void attributeChanged( Objektart art, ObjektartAttribut attribute ) {
        Object[] values;
        if ((art != null) && (attribute != null)) {
            values = mSelector.getAttributeValues(art, attribute);
        }
        else {
            values = new Object[0];
        }
        Arrays.sort(values, DefaultComparator.getInstance());
        SchluessellisteComboBoxModel model = new SchluessellisteComboBoxModel(values);
        model.setNoMatch(true);
        mValueCB.setModel(model);
    }

    protected Schluessel[] getRelevanteObjektarten() {
        return mSelector.getRelevanteObjektarten();
    }


    private final class MyDialog
        extends
            AbstractInputDialog
    {
        private static final long serialVersionUID = -7210831864109997717L;

        public MyDialog( final Frame frame, final String title, final boolean modal ) {
            // A modal input dialog whose content is this panel itself.
            super(frame, title, modal, (byte)3, true);
            internalInit();
        }

        private void internalInit() {
            JComponent contents = FachObjektAuswahlPanel.this;
            setContent(contents);

            // The width is fixed at 350 pixels while the preferred height is kept.
            Dimension dim = contents.getPreferredSize();
            dim.setSize(350, dim.height);
            contents.setMaximumSize(dim);
            contents.setPreferredSize(dim);

            setResizable(true);
            pack();
            setLocationRelativeTo(getParent());
        }

        @Override
        public void okClicked() {
            // Cleared first, so a failed check leaves no list from an earlier run.
            mIDList = null;

            Objektart art = (Objektart)mObjektartCB.getSelectedSchluessel();
            ObjektartAttribut attr = (ObjektartAttribut)mAttributeCB.getSelectedItem();
            // Without both selections the dialog stays open after the warning.
            if ((art == null) || (attr == null)) {
                JOptionPane.showMessageDialog(this, "Geben Sie bitte eine Objektart und ein Attribut an.",
                                              getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Busy cursor while the selector runs; the finally block restores it and closes the
            // dialog even if createIDList throws.
            Functions.mouseWait(this);
            try {
                createIDList();
            }
            finally {
                Functions.mouseDefault(this);
                setVisible(false);
                dispose();
            }
        }

        @Override
        public void cancelClicked() {
            // After cancel, getIDList returns null.
            mIDList = null;

            setVisible(false);
            dispose();
        }
    }
}
