/*
 * Reads one "b" element from the XML form description, builds a Swing button from it and adds it
 * to the panel being built. The children are read in a fixed order: css and a are required, then
 * text, nr, colours, font and big are optional. The action string becomes a real action only when
 * the data model is a ViewModel that has a view panel. Otherwise the button just shows the text,
 * and it is disabled when the model is not a ViewModel at all. Subclasses can override
 * insertIntoItemModel and addButton to record the button or place it elsewhere.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlInReader;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.action.ViewPanelActionFactory;
import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

class XtButtonNode implements TableNode {

    private static final Logger logger = LoggerFactory.getLogger(XtButtonNode.class);

    @Override
    public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        try {
            doXmlToTable(reader, inout);
        } catch (SQLException exc) {
            throw new IOException(exc);
        }
    }

    private void doXmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException, SQLException {
        if (!reader.checkStartTag("b")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("b");
        }
        if (!reader.tryStartTag("css")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
        }
        String css = reader.readXml();
        if (!reader.tryStartTag("a")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("a");
        }
        String action = reader.readXml();
        String text = null;
        if (reader.tryStartTag("text")) {
            text = reader.readXml();
        }
        Integer nr = null;
        if (reader.tryStartTag("nr")) {
            // The value is parsed with Integer.valueOf, so a non-numeric nr throws
            // NumberFormatException, which is not wrapped into an IOException.
            nr = Integer.valueOf(reader.readXml());
        }
        // When a tag is absent, xmlToColor and xmlToFont fall back to the border defaults passed
        // in from the options.
        Color bg = XtTableNode.xmlToColor(reader, DefaultsHelper.getColor(inout.getDefaults(), Defaults::getBorderBackground), "bg");
        Color fg = XtTableNode.xmlToColor(reader, DefaultsHelper.getColor(inout.getDefaults(), Defaults::getBorderForeground), "fg");
        Font font = XtTableNode.xmlToFont(reader, DefaultsHelper.getFont(inout.getDefaults(), Defaults::getBorderFont), "font");
        Integer isBig = inout.getDefaults().getBorderIsBig();
        if (reader.tryStartTag("big")) {
            isBig = Integer.valueOf(reader.readXml());
        }
        // The flag given to XJButton is true for any big value other than 1, so big=1 gives false
        // and big=0 gives true.
        JButton label = new XJButton(isBig != 1);
        // The icon is created before the action is set up because both the action path and the
        // plain-text path may hand it on.
        ImageIcon icon = createImageIcon(nr, inout);
        if (inout.getDataModel() instanceof ViewModel) {
            ViewModel vm = (ViewModel) inout.getDataModel();
            if (vm.getViewPanel() != null) {
                setAction(action, label, text, icon, vm.getViewPanel(), inout.getTableMode());
            } else {
                label.setText(text);
            }
        } else {
            label.setText(text);
        }
        // RdNullColor and RdNullFont instances count as "not set", so the button keeps its
        // look-and-feel colours and font.
        if (bg != null && !(bg instanceof RdNullColor)) {
            label.setBackground(bg);
        }
        if (fg != null && !(fg instanceof RdNullColor)) {
            label.setForeground(fg);
        }
        if (font != null && !(font instanceof RdNullFont)) {
            label.setFont(font);
        }
        // The hook receives the raw parsed values, including the null markers, before the button
        // is added to the panel.
        insertIntoItemModel(action, label, bg, fg, font, nr, isBig, css, inout);
        if (!(inout.getDataModel() instanceof ViewModel)) {
            label.setEnabled(false);
        }
        addButton(inout, label, css);
        if (!reader.checkEndTag("b")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("b");
        }
    }

    /**
     * Returns null either when no image number was given or when no image exists for that number
     * in the context.
     */
    private static ImageIcon createImageIcon(Integer nr, XmlToTableOptions inout) throws SQLException {
        if (nr == null) {
            return null;
        }
        Image im = RdImageNode.getImage(nr, inout.getContext());
        return im == null ? null : new ImageIcon(im);
    }

    /**
     * JButton.setAction copies properties such as name and icon from the action. Text and icon are
     * applied afterwards so that they override those properties; null arguments leave the current
     * values in place.
     */
    private static void configureButton(JButton btn, Action action, String text, Icon icon) {
        if (action != null) {
            btn.setAction(action);
        }
        if (text != null) {
            btn.setText(text);
        }
        if (icon != null) {
            btn.setIcon(icon);
        }
    }

    /**
     * Splits the action string at the first space. For example, "a.B x y" resolves class "a.B"
     * with params "x y", and a string with no space gives null params. A class that cannot be
     * loaded or instantiated is logged and replaced by a DefaultButtonAction that records the
     * unknown class name. A null action throws NullPointerException.
     */
    public void setAction(String action, JButton btn, String text, Icon icon, ViewPanel vp, DataPanel.Mode mode) {
        String params = null;
        int pos = Objects.requireNonNull(action).indexOf(' ');
        if (pos != -1) {
            String oldAction = action;
            action = action.substring(0, pos);
            params = oldAction.substring(pos + 1);
        }
        Object generic = null;
        try {
            generic = ViewContexts.newInstanceOf(vp.getViewContext(), action, Object.class);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
            Loggers.logMaskedThrowable(logger, exc);
            DefaultButtonAction bc = new DefaultButtonAction();
            bc.setUnknownClass(action);
            generic = bc;
        }
        try {
            if (generic instanceof AbstractButtonAction) {
                AbstractButtonAction bc = (AbstractButtonAction) generic;
                // init runs before parseParams, so the action already knows its panel, button and
                // mode while it parses its parameters.
                bc.init(vp, btn, text, icon, mode);
                bc.parseParams(params);
                btn.setAction(bc);
            } else if (generic instanceof ViewPanelActionFactory) {
                ViewPanelActionFactory vpAf = (ViewPanelActionFactory) generic;
                Action act = vpAf.createAction(vp, params);
                // Factory actions are applied through configureButton, so a null action from the
                // factory leaves the button's action untouched.
                configureButton(btn, act, text, icon);
            } else {
                throw new IllegalArgumentException("Unsupported action or factory type '" + action
                    + "' encountered. Type must be assignable either to " + AbstractButtonAction.class + " or "
                    + ViewPanelActionFactory.class + ".");
            }
        } catch (Exception exc) {
            logger.warn("Action configuration problem encountered!", exc);
            Action errAction = new AbstractAction(text, icon) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    JOptionPane.showMessageDialog(btn, exc.getMessage(), "Action configuration problem", JOptionPane.WARNING_MESSAGE);
                }
            };
            configureButton(btn, errAction, text, icon);
        }
    }

    /**
     * The css string is used as the layout constraint of the target panel.
     */
    protected void addButton(XmlToTableOptions inout, JButton btn, String css) {
        inout.getPanel().add(btn, css);
    }

    /**
     * The base implementation does nothing; it is an extension point that runs before the button
     * is added.
     */
    protected void insertIntoItemModel(String action, JButton label, Color bg, Color fg, Font font, Object nr, Integer isBig, String css,
        XmlToTableOptions inout) throws IOException {
    }

}
