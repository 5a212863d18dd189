package xcnf.core.view.form.builder;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.border.Border;

import xcnf.core.view.select.TmpLinkSelectPane;

/**
 * The place of the select panel of a linked view in a select form ({@code li} in select mode): it
 * waits until the select dialog builds the linked view's select panel, which is then shown here.
 */
public final class XtLinkSelectPane extends TmpLinkSelectPane {

    private static final long serialVersionUID = 1L;

    /**
     * Not serialized; after deserialization it is null and the pane is never added to a form.
     */
    private final transient JPanel formPanel;
    private final String css;

    /**
     * @param formPanel the panel of the form the pane is placed in
     * @param border the border of the pane, null for none
     * @param css where the pane is placed in the form
     */
    XtLinkSelectPane(JPanel formPanel, Border border, String css) {
        super();
        this.formPanel = formPanel;
        this.css = css;
        setLayout(new BorderLayout());
        if (border != null && !(border instanceof RdNoBorder)) {
            setBorder(border);
        }
    }

    /**
     * Shows the select panel of the linked view built for this place.
     */
    @Override
    public void rebuild(JPanel viewTabPanel) {
        // Removing first makes a rebuild replace the earlier panel instead of adding a second one
        // beside it.
        removeAll();
        add(viewTabPanel, BorderLayout.CENTER);
        // The children change after the pane may already be shown, so layout and painting are
        // redone.
        revalidate();
        repaint();
        // Added to the form only on the first rebuild; afterwards it has a parent and stays where
        // it is.
        if (getParent() == null && formPanel != null) {
            formPanel.add(this, css);
        }
    }
}
