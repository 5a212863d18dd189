package xcnf.core.view.form.builder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.border.LineBorder;

import xcnf.core.app.XCNFSettings;

/**
 * Panel, das den gewünschten Wahlknopf enthält.
 */
public final class ClickPanel extends JPanel implements FocusListener {

    private static final long serialVersionUID = 1L;
    private static final int CLEARED = 1;
    private static final int VIEW_ONLY = 2;
    private static final int NOT_NULL = 4;

    /**
     * Key supplied by the owner through setKey; it is null until then and is never read inside
     * this class.
     */
    private Object myKey;
    private JToggleButton toggleButton;
    private CheckBoxIcon myCbi;

    /**
     * Bit set of CLEARED, VIEW_ONLY and NOT_NULL; the flags are combined, so changing one must
     * keep the others, e.g. 6 means view-only and not-null together.
     */
    private int status;
    /**
     * Also overwritten on every focus gain with the button's current background, so focusLost
     * restores whatever was shown before the highlight.
     */
    private Color backgroundColor; // damit der Hintergrund nach dem Fokusverlust wiederherstellbar ist

    //----------------------------------------------------------
    // Methoden
    //

    /**
     * Konstruiere ein {@link ClickPanel} aus dem übergebenen JToggleButton.
     */
    public ClickPanel(JToggleButton button) {
        this(button, null);
    }

    /**
     * Konstruiere ein {@link ClickPanel} aus dem übergebenen JToggleButton und mit gewünschtem Hintergrund für das ClickPanel.
     */
    ClickPanel(JToggleButton button, Color background) {
        // build must run before setBackgr, because setBackgr writes to toggleButton, which build
        // assigns.
        super(new BorderLayout());
        this.backgroundColor = background;
        build(button);
        setBackgr(backgroundColor);
    }

    public final JToggleButton getToggleButton() {
        return toggleButton;
    }

    /**
     * Setze den übergebenen Schlüssel.
     * @param key Schlüssel, der später über {@link #getKey()} wieder abgefragt werden kann.
     */
    final void setKey(Object key) {
        myKey = key;
    }

    /**
     * Frage den gegebenen Schlüssel ab, der zuvor über {@link #setKey(Object)} gesetzt wurde.
     * @return Schlüssel, der über {@link #setKey(Object)} gesetzt wurde.
     */
    public final Object getKey() {
        return myKey;
    }

    /**
     * Setze den gewünschten Hintergrund.
     * @param background gewünschter Hintergrund; bei <code>null</code> oder einer {@link RdNullColor} bleibt der Hintergrund unverändert.
     */
    private void setBackgr(Color background) {
        // A null or RdNullColor argument keeps the look and feel default background.
        if (background != null && !(background instanceof RdNullColor)) {
            setBackground(background);
            toggleButton.setBackground(background);
        }
    }

    /**
     * Setze die Bearbeitbarkeit.
     * @param editable <code>true</code> falls der Inhalt editierbar sein soll.
     */
    final void setEditable(boolean editable) {
        toggleButton.setEnabled(editable);
    }

    /**
     * Baue das Panel mit dem übergebenen Wahlknopf auf.
     * @param button JToggleButton für das Panel.
     */
    private void build(JToggleButton button) {
        toggleButton = button;
        // Radio buttons get a round-style icon and a black line border; every other toggle button
        // gets the check box icon.
        if (button instanceof JRadioButton) {
            myCbi = new RadioButtonIcon();
            button.setBorder(LineBorder.createBlackLineBorder());
        } else {
            myCbi = new CheckBoxIcon();
        }
        toggleButton.setIcon(myCbi);

        // Copies the panel's current background to the button before any explicit color is set.
        toggleButton.setBackground(getBackground());

        add(toggleButton);
        addActionListener();
    }

    /**
     * Zeichne den Wahlknopf neu.
     */
    private void refreshToggle() {
        toggleButton.repaint();
    }

    /**
     * Setze das CheckBox-Element als ausgewählt oder abgewählt.
     * @param b <code>true</code> falls das Feld ausgewählt werden soll.
     */
    void setSelected(boolean b) {
        toggleButton.setSelected(b);
    }

    /**
     * Frage ab, ob dieses Feld ausgewählt ist.
     */
    boolean isSelected() {
        return toggleButton.isSelected();
    }

    /**
     * Frage den Wahlknopf ab.
     */
    JToggleButton getButtonComponent() {
        return toggleButton;
    }

    /**
     * Füge eine Tastenbehandlung hinzu, die bei Enter den Fokus aus dem Zyklus weitergibt.
     */
    private void addActionListener() {

        toggleButton.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent event) {
                // An already consumed key event is skipped so Enter handled elsewhere does not
                // move focus a second time.
                if (event.isConsumed()) {
                    return;
                }
                if (event.getKeyChar() == '\n') {
                    transferFocusUpCycle();
                }
            }
        });
    }

    void addActionListener(ActionListener listener) {
        toggleButton.addActionListener(listener);
    }

    void addMListener(MouseListener listener) {
        toggleButton.addMouseListener(listener);
    }

    /**
     * Setze das CheckBox-Element abhängig davon, ob das Ergebnis einer Suche geklärt ist oder nicht.
     * @param cleared <code>true</code> setzt das CheckBox-Element auf abgewählt und gesperrt, sonst wird die vorherige Farbe und Anzeige wiederhergestellt.
     */
    void setCleared(boolean cleared) {
        // Each branch acts only on a real state change, so repeated calls with the same value do
        // no repainting.
        if (cleared) {
            if ((status & CLEARED) == 0) {
                status |= CLEARED;
                toggleButton.setSelected(false);
                myCbi.setBackground(CheckBoxIcon.CLEARED_BG);
                // Changing the enabled state repaints the button itself; only when it is unchanged
                // is an explicit repaint needed.
                if (toggleButton.isEnabled()) {
                    toggleButton.setEnabled(false);
                } else {
                    refreshToggle();
                }
            }
        } else {
            if ((status & CLEARED) != 0) {
                status &= ~CLEARED;
                // On leaving the cleared state the icon colors are rebuilt from the remaining
                // flags, with view-only taking precedence over not-null.
                if ((status & VIEW_ONLY) != 0) {
                    myCbi.setBorder(CheckBoxIcon.VIEW_ONLY_BD);
                    myCbi.setBackground(CheckBoxIcon.VIEW_ONLY_BG);
                    myCbi.setForeground(CheckBoxIcon.VIEW_ONLY_FG);
                    refreshToggle();
                } else {
                    if ((status & NOT_NULL) != 0) {
                        myCbi.setBorder(CheckBoxIcon.EDITABLE_BD);
                        // Unlike the editable branch, the not-null branch keeps the current
                        // foreground color.
                        myCbi.setBackground(CheckBoxIcon.NOT_NULL_BG);
                    } else {
                        myCbi.setBorder(CheckBoxIcon.EDITABLE_BD);
                        myCbi.setBackground(CheckBoxIcon.EDITABLE_BG);
                        myCbi.setForeground(CheckBoxIcon.EDITABLE_FG);
                    }
                    if (!toggleButton.isEnabled()) {
                        toggleButton.setEnabled(true);
                    } else {
                        refreshToggle();
                    }
                }
            }
        }
    }

    /**
     * Setze das CheckBox-Element abhängig vom lesenden Zugriff.
     * @param viewOnly <code>true</code> setzt das CheckBox-Element auf gesperrt.
     */
    public void setViewOnly(boolean viewOnly) {
        // While cleared, view-only changes are ignored entirely and the VIEW_ONLY flag is not
        // updated either.
        if ((status & CLEARED) != 0) {
            return;
        }

        if (viewOnly) {
            if ((status & VIEW_ONLY) == 0) {
                status |= VIEW_ONLY;
                myCbi.setBorder(CheckBoxIcon.VIEW_ONLY_BD);
                myCbi.setBackground(CheckBoxIcon.VIEW_ONLY_BG);
                myCbi.setForeground(CheckBoxIcon.VIEW_ONLY_FG);
                if (toggleButton.isEnabled()) {
                    toggleButton.setEnabled(false);
                } else {
                    refreshToggle();
                }
            }
        } else {
            if ((status & VIEW_ONLY) != 0) {
                status &= ~VIEW_ONLY;
                myCbi.setBorder(CheckBoxIcon.EDITABLE_BD);
                myCbi.setBackground(CheckBoxIcon.EDITABLE_BG);
                myCbi.setForeground(CheckBoxIcon.EDITABLE_FG);
                if (!toggleButton.isEnabled()) {
                    toggleButton.setEnabled(true);
                } else {
                    refreshToggle();
                }
            }
        }
    }

    /**
     * Setze das CheckBox-Element abhängig davon, ob der Inhalt Null werden darf oder nicht.
     * @param nn <code>true</code> setzt das CheckBox-Element auf nicht null.
     */
    void setNotNull(boolean nn) {
        if (nn) {
            if ((status & NOT_NULL) == 0) {
                status |= NOT_NULL;
                // In view-only mode the flag is recorded but the icon keeps its view-only colors
                // until view-only is lifted.
                if ((status & VIEW_ONLY) == 0) {
                    myCbi.setBorder(CheckBoxIcon.EDITABLE_BD);
                    myCbi.setBackground(CheckBoxIcon.NOT_NULL_BG);
                    refreshToggle();
                }
            }
        } else {
            if ((status & NOT_NULL) != 0) {
                status &= ~NOT_NULL;
                if ((status & VIEW_ONLY) == 0) {
                    myCbi.setBorder(CheckBoxIcon.EDITABLE_BD);
                    myCbi.setBackground(CheckBoxIcon.EDITABLE_BG);
                    refreshToggle();
                }
            }
        }
    }

    /**
     * Frage ab, ob der ToggleButton gerade den Focus besitzt.
     * @return <code>true</code>, falls der ToggleButton gerade den Focus besitzt, sonst <code>false</code>.
     */
    boolean isToggleButtonFocused() {
        return toggleButton != null && toggleButton.hasFocus();
    }

    /**
     * Füge den übergebenen FocusListener hinzu.
     * @param listener der hinzuzufügende Listener.
     */
    void addFocListener(FocusListener listener) {
        // Registers this panel as a focus listener on every call, so repeated calls add it several
        // times.
        toggleButton.addFocusListener(listener);
        toggleButton.addFocusListener(this);
    }

    /**
     * Hebe den {@link #toggleButton} hervor, indem der Hintergrund aufgehellt wird.<br>
     * {@inheritDoc}
     */
    @Override
    public void focusGained(FocusEvent event) {
        // The current background is remembered first so the brightened edit color can be undone in
        // focusLost.
        backgroundColor = toggleButton.getBackground();
        toggleButton.setBackground(XCNFSettings.getInstance().getEditColor().brighter());
    }

    /**
     * Setze den notierten Hintergrund wieder zurück.<br>
     * {@inheritDoc}
     */
    @Override
    public void focusLost(FocusEvent event) {
        toggleButton.setBackground(backgroundColor);
    }

}// class ClickPanel
