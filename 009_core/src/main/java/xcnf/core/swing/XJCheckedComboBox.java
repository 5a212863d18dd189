/*
 * Multi-select combo box whose checked items live in a set, apart from the combo's single
 * selection. Clicking a row, or pressing space while the popup is open, toggles that row; a click
 * also keeps the popup open. The renderer draws rows as check boxes and shows the closed box as
 * the checked items joined by a delimiter. Up and down open a closed popup instead of moving the
 * selection.
 */
package xcnf.core.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.accessibility.Accessible;
import javax.swing.AbstractAction;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.plaf.basic.ComboPopup;

public final class XJCheckedComboBox<E> extends XJComboBox<E> {

    private static final long serialVersionUID = 1L;

    /**
     * Checked items are matched by equals and hashCode, so equal elements in the model share one
     * checked state.
     */
    private final Set<E> selectedItems = new HashSet<>();

    /**
     * One-shot flag set by a mouse toggle; the next setPopupVisible call is swallowed and clears
     * it.
     */
    private boolean keepOpen;

    private transient ActionListener listener;

    /**
     * Placed between checked items in the closed box's text.
     */
    private String itemDelimiter = " | ";

    public XJCheckedComboBox() {
        this(new DefaultComboBoxModel<>());
    }

    public XJCheckedComboBox(final E[] items) {
        this(new DefaultComboBoxModel<>(items));
    }

    public XJCheckedComboBox(final ComboBoxModel<E> mod) {
        super(mod);
        this.setRenderer(new CheckBoxCellRenderer(getRenderer()));
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent e) {
                // While the popup is open, the arrow keys are left to move between rows.
                if (isPopupVisible()) {
                    return;
                }
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_UP:
                    case KeyEvent.VK_DOWN:
                        // Consumed so the look and feel does not also change the selection.
                        e.consume();
                        setPopupVisible(true);
                        break;
                    default:
                }
            }
        });
    }

    public final void setItemDelimiter(final String delimiter) {
        itemDelimiter = delimiter;
    }

    @Override
    public Object[] getSelectedObjects() {
        final ComboBoxModel<E> m = getModel();
        return IntStream.range(0, m.getSize())
                .mapToObj(m::getElementAt)
                .filter(this::isSelected)
                .toArray();
    }

    public boolean isSelected(final E item) {
        return selectedItems.contains(item);
    }

    public Set<E> getSelectedItems() {
        // Read-only view that reflects later toggles but cannot be changed by callers.
        return Collections.unmodifiableSet(selectedItems);
    }

    public void setSelectedItems(final E[] ss) {
        // Replaces the whole set without checking the model; repeated entries collapse to one.
        selectedItems.clear();
        Stream.of(ss).forEach(selectedItems::add);
    }

    @Override
    public void updateUI() {
        // Removing the previous listener first keeps a single toggle listener when the UI is
        // replaced; on the first call the field is still null.
        removeActionListener(listener);
        super.updateUI();
        listener = event -> {
            // a mouse click toggles the item and keeps the popup open
            if ((event.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            updateItem(getSelectedIndex());
            keepOpen = true;
            }
        };
        addActionListener(listener);
        // Space is bound to the toggle action while the combo has focus.
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "checkbox-select");
        getActionMap().put("checkbox-select", new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Toggles only when the first accessible child is a ComboPopup, as in the basic
                // look and feel.
                final Accessible a = getAccessibleContext().getAccessibleChild(0);
                if (a instanceof ComboPopup) {
                    updateItem(getSelectedIndex());
                }
            }
        });
    }

    private void updateItem(final int index) {
        // Nothing is toggled while the popup is closed.
        if (isPopupVisible()) {
            final E item = getItemAt(index);
            // remove returns false when the item is absent, and the item is then added, which
            // makes this a toggle.
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
            // Clearing the selection first makes the next call select the item afresh, even when
            // it was already the selected one.
            super.setSelectedIndex(-1);
            super.setSelectedItem(item);
        }
    }

    @Override
    public void setPopupVisible(final boolean visible) {
        // Consumes keepOpen for exactly one call, whether that call would open or close the popup.
        if (keepOpen) {
            keepOpen = false;
        } else {
            super.setPopupVisible(visible);
        }
    }

    private final class CheckBoxCellRenderer extends ForwardingListCellRenderer.SimpleForwardingListCellRenderer<E> {
        private final JLabel label = new JLabel(" ");
        private final JCheckBox check = new JCheckBox(" ");

        CheckBoxCellRenderer(final ListCellRenderer<E> initialDefaultListCellRenderer) {
            super(initialDefaultListCellRenderer);
        }

        @Override
        public Component getListCellRendererComponent(final JList<? extends E> list, final E value, final int index,
                final boolean isSelected, final boolean cellHasFocus) {
            // Index -1 is the closed box's own display, which shows all checked items instead of
            // the single selection; with A and C checked out of A, B, C, it reads "A | C".
            if (index < 0) {
                final String txt = getCheckedItemString(list.getModel());
                final Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Falls back to the renderer's own label when the delegate's component is not a
                // JLabel.
                final JLabel l = c instanceof JLabel ? (JLabel) c : label;
                // A single space keeps the label one text line high when nothing is checked.
                l.setText(txt.isEmpty() ? " " : txt);
                return l;
            }
            // Mirrors the list's orientation onto the combo.
            XJCheckedComboBox.this.setComponentOrientation(list.getComponentOrientation());
            // A row shows its value's text, with null as empty. Its tick comes from the checked
            // set, while its colours follow the list's highlighted row.
            check.setText(Objects.toString(value, ""));
            check.setSelected(XJCheckedComboBox.this.isSelected(value));
            if (isSelected) {
                check.setBackground(list.getSelectionBackground());
                check.setForeground(list.getSelectionForeground());
            } else {
                check.setBackground(list.getBackground());
                check.setForeground(list.getForeground());
            }
            return check;
        }

        private String getCheckedItemString(final ListModel<? extends E> m) {
            final Stream<String> s = IntStream.range(0, m.getSize())
                    .mapToObj(m::getElementAt)
                    .filter(XJCheckedComboBox.this::isSelected)
                    .map(Objects::toString);
            // Joined in model order; with nothing checked the result is empty.
            return s.collect(Collectors.joining(itemDelimiter));
        }
    }

}
