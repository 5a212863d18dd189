package xcnf.core.view.column;

import com.google.common.base.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.KeylistLongRenderer;
import xcnf.core.view.column.renderer.KeylistRenderer;

/**
 *
 * Referenz in eine andere Tabelle auf Basis eines Long-Feldes
 *
 */
public class ColumnDescKeylistLong extends ColumnDescKeylist {

    private static final long serialVersionUID = 1;

    private static final Logger logger = LoggerFactory.getLogger(ColumnDescKeylistLong.class);

    /**
     * Map an object to a key value from a key list
     *
     * @param value the object to be mapped to a key value
     * @return the keylist key value
     */
    @Override
    protected Object mapValueToKey(Object value) {
        // Keys are converted to Long instead of Integer, matching the long-based keylist.
        return loadLongValueOf(value);
    }

    @Override
    public Object xmlObject(String value) {
        return Strings.isNullOrEmpty(value) ? null : Long.valueOf(value);
    }

    /**
     * Beim Laden der Tabelle entsprechend aufgerufen, falls die Spalte voreingestellten Value hat
     *
     * @param value the value
     * @return true -> Suchen unzulässig
     */
    @Override
    public boolean loadSelectValue(String value) {
        if (value != null) {
            try {// angezeigter ist Key
                // This parses as Long, because Integer parsing would reject keys outside the int
                // range.
                setSelectValue(Long.valueOf(value));
            } catch (NumberFormatException exc) {
                logger.debug("", exc);
                //  eigentliche selItem.Value ist String aber Schlüssel nicht
                setSelectValue(getKeylist().getKey(value));
                if (getSelectValue() == null) {
                    setSelectValue(value);
                }
            }
        } else {
            setSelectValue(null);
        }
        return false; // lade eingetragenen Filter
    }

    @Override
    public CellRenderer getRenderer() {
        if (getCellRenderer() == null) {
            KeylistRenderer renderer = new KeylistLongRenderer();
            renderer.setViewContext(getViewContext());
            // The renderer is initialized right away when created. A renderer set from outside is
            // returned without init.
            renderer.init(getKeylist());
            setCellRenderer(renderer);
        }
        return getCellRenderer();
    }
}
