package de.priletia.uis.xfw.gui;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

/**
 * Table-Filter für String-Inhalte. Das * ist Wildcard für beliebig viele Zeichen.
 * 
 * Mit {@link #setActivated(boolean)} bzw. der Checkbox wird die Filterung aktiviert
 * ({@link #isActivated()}).
 * 
 */
public class TableFilterField extends JPanel
{
    private static final long serialVersionUID = -2778903383173604397L;

    private JTable mTable;   
    private final JTextField mFilterField;
    private final JCheckBox mActivationBox;


    public TableFilterField(JTable table)
    {
        this(table, null);
    }


    public TableFilterField(JTable table, String label)
    {
        mTable = table;
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        
        if (label != null) {
            add(new JLabel(label));
            add(Box.createHorizontalStrut(3));
        }
        mFilterField = new JTextField(20);
        mFilterField.getDocument().addDocumentListener(new FilterListener());
        add(mFilterField);
        
        mActivationBox = new JCheckBox();
        mActivationBox.addActionListener(e -> activateClicked());
        // Set after the listener is added, but setSelected fires no action event, so no filter is
        // applied yet.
        mActivationBox.setSelected(true);
        add(mActivationBox);
    }


    @Override public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        mActivationBox.setEnabled(enabled);
        // Made non-editable but still enabled, so the text stays readable while the filter is
        // disabled.
        mFilterField.setEditable(enabled);
        applyFilter();
    }
    
    /**
     * Setze Filter aktiviert/ deaktiviert. 
     * 
     * @param activated <code>true</code>, um Filter zu aktivieren
     */
    public void setActivated(boolean activated)
    {
        if (mActivationBox.isSelected() != activated) {
            mActivationBox.setSelected(activated);
            activateClicked();
        }
    }
    
    /**
     * Prüfe, ob Filter aktiviert ist.
     * 
     * @return <code>true</code>, wenn die Aktivierungs-Checkbox ausgewählt ist
     */
    public boolean isActivated()
    {
        return mActivationBox.isSelected();
    }
    
    /**
     * Prüfe, ob Filter aktiviert und nicht leer.
     * 
     * @return <code>true</code>, wenn Filter aktiviert und mit Inhalt
     */
    public boolean isActiveAndNotEmpty()
    {
        if (!this.isEnabled() || !mActivationBox.isSelected()) {
            return false;
        }
        
        String text = mFilterField.getText();
        return text != null && !text.isEmpty();
    }
    
    public void setTable(JTable table)
    {
        removeFilter();
        mTable = table;
        applyFilter();
    }
    
    /**
     * Jetzt anwenden des Filters
     */
    public void applyFilter()
    {
        if (this.isEnabled() && mActivationBox.isSelected()) {
            filter();
        }
        else {
            removeFilter();
        }
    }

    
    /**
     * Filter zurückziehen
     */
    private void removeFilter()
    {
        TableUtil.filter(mTable, null);
    }
    

    /**
     * Filtere Daten auf dem angegebenen JTable Objekt gemäß Eingabe im Filterfeld.
     * Hierzu wird ein {@link TextFilter} verwendet.
     */
    private void filter()
    {
        Functions.mouseWait(this);
        try {
            TableUtil.filter(mTable, new TextFilter(mFilterField.getText()));
        }
        finally {
            Functions.mouseDefault(this);
        }
    }

    /**
     * Listener für Änderungen im Filterfeld
     */
    private class FilterListener implements DocumentListener
    {
        /**
         * Each document change filters at once. Unlike applyFilter, this ignores the checkbox and
         * the enabled state.
         */
        @Override public void insertUpdate(DocumentEvent e)
        {
            filter();
        }

        @Override public void removeUpdate(DocumentEvent e)
        {
            filter();
        }

        @Override public void changedUpdate(DocumentEvent e)
        {
            filter();
        }
    }

    private void activateClicked()
    {
        if (mActivationBox.isSelected()) {
            mFilterField.setEnabled(true);
            filter();
        }
        else {
            mFilterField.setEnabled(false);
            removeFilter();
        }
    }


    /**
     * Filterklasse für den Textfilter
     */
    private static class TextFilter extends RowFilter<TableModel, Integer>
    {
        private final String[] filter;
        private final boolean isWildcardfilter;
        private final boolean hasStartWildcard;


        private TextFilter(String filterText)
        {
            // Only one leading asterisk is removed, and the rest is split on "*". "*ab*cd" gives
            // ["ab", "cd"] with substring search for "ab". Java's split drops trailing empty
            // strings, so "ab*" gives ["ab"].
            hasStartWildcard = filterText.startsWith("*");
            if (hasStartWildcard) {
                filterText = filterText.substring(1);                
            }
                  
            filter = filterText.toLowerCase().split("\\*");
            isWildcardfilter = filter.length > 1;
        }
        

        @Override
        public boolean include(Entry<? extends TableModel, ? extends Integer> entry)
        {
            // A text of only asterisks, such as "*", splits to no parts, so every row is shown. An
            // empty text gives [""], which also matches every row.
            if (filter.length == 0) {
                return true;
            }
            
            int filterSize = filter.length;
            int colNumber = entry.getModel().getColumnCount();
            // A row is included as soon as any column matches; columns are compared in lower case.
            for (int i = 0; i < colNumber; ++i) {
                boolean match = false;
                String value = entry.getStringValue(i).toLowerCase();
                if (isWildcardfilter) {
                    // Bsp *Willi*: Der erste Treffer ist dann gegeben, wenn 
                    // im String value der String filter[0] entweder als 
                    // Prefix oder im Substring enthalten ist
                    for (int j=0; j < filterSize; ++j) {
                        String filterString = filter[j];
                        // Parts must occur in order. After each hit the value is cut behind it, so
                        // "ab*cd" matches "abxcd" but not "cdab". An empty part from "a**b"
                        // matches anywhere.
                        match = j == 0 && !hasStartWildcard ? value.startsWith(filterString) : value.contains(filterString);
                        if (!match) {
                            break;
                        }
                        if (j < filterSize - 1) {
                            value = value.substring(value.indexOf(filterString) + filterString.length());
                        }
                    }
                }
                else {
                    match = hasStartWildcard ? value.contains(filter[0]) : value.startsWith(filter[0]);
                }
                
                // an sich wird nicht mehr getestet, sobald der erste Treffer gefunden wird.
                if (match) {
                    return true;
                }
            }
            return false;
        }
        
    } // TextFilter
    
} // TableFilterField
