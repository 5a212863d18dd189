package xcnf.core.view.column;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.keylist.AbstractKeylistProxy;
import xcnf.core.keylist.Keylist;
import xcnf.core.parser.LexException;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactory;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.KeylistRenderer;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.select.SelectKlCombo;

/**
 *
 * Referenz in eine andere Tabelle auf Basis eines Integer-Feldes
 *
 */
public class ColumnDescKeylist extends ColumnDescInteger {

    private static final long serialVersionUID = 1;

    private static final Logger logger = LoggerFactory.getLogger(ColumnDescKeylist.class);

    /**
     * Distinct-Modus des Suchfeldes
     */
    private boolean isDistinct;

    /**
     * The proxy is created on first use and then shared, so every getKeylist call returns the same
     * instance.
     */
    private final Supplier<AbstractKeylistProxy> keylistProxySupplier = Suppliers.memoize(() -> new AbstractKeylistProxy<Object, Object>() {
        @Override
        public final ViewContext getViewContext() {
            return ColumnDescKeylist.this.getViewContext();
        }

        @Override
        public String getKeylistName() {
            return ColumnDescKeylist.this.getKeyListName();
        }

        @Override
        public Keylist createProxiedKeylist() {
            return ViewContexts.getKeylist(getViewContext(), getKeylistName());
        }
    });

    public ColumnDescKeylist() {
    }

    /**
     * @param columnName vollqualifizierter Columnname (Tabellenalias:Feldname)
     */
    public ColumnDescKeylist(String columnName) {
        super(columnName);
    }

    /**
     * Zugriff auf keylistName
     *
     * @return Name der Übersetzungsliste als Klasse
     */
    final String getKeyListName() {
        return keylistName;
    }

    /**
     * @return true im Distinct-Modus
     */
    protected boolean isDistinctModus() {
        return isDistinct;
    }

    /**
     * KlassenList.KlassenName oder KlassenList.KlassenName:Filterpraedikate KlassenList.KlassenName{ [JTable]
     * }
     */
    @Override
    public void parseParams() {
        // An absent parameter string becomes empty, so keylistName becomes "".
        String params = Strings.nullToEmpty(parseClasses()); //abtrennen von {...}

        // Name der Liste
        String klName = params;
        // The name ends at the first '{', or at ':' only when there is no '{'. For example
        // "Kl:x>1" gives "Kl".
        int pos = klName.indexOf('{');
        if (pos == -1) {
            pos = klName.indexOf(':');
        }
        if (pos != -1) {
            klName = klName.substring(0, pos);
        }
        keylistName = klName.trim();
    }

    /**
     * wird aufgerufen beim Laden aus originalObject
     *
     * @param value Originalobjet
     * @return converted value
     */
    @Override
    public Object loadValue(Object value) {
        return loadInitialValue(value);
    }

    /**
     * wird aufgerufen beim ersten Laden
     *
     * @param value zu ladender Wert
     * @return Ladevalue
     */
    @Override
    public Object loadInitialValue(Object value) {
        if (value == null) {
            return null;
        }

        // A String is first tried as a keylist display value. If that fails it is converted
        // numerically.
        if (value instanceof String stringValue) {
            Object key = getKeylist().getKey(stringValue);
            if (key != null) {
                return key;
            }
        }

        return mapValueToKey(value);

    }

    /**
     * Map an object to a key value from a key list
     *
     * @param value the object to be mapped to a key value
     * @return the keylist key value
     */
    protected Object mapValueToKey(Object value) {
        return loadIntegerValueOf(value);
    }

    /**
     * get the value for sorting for a row and a value
     *
     * @param rowIndex row in view coordinates
     * @param value not null value
     * @return the sort text of the renderer, or the value if there is no renderer
     */
    @Override
    public Object getValueForSort(int rowIndex, Object value) {
        // Without a renderer the raw key is sorted. Otherwise the renderer's sort text is used,
        // normally the displayed text.
        return getCellRenderer() == null ? //
                value : getCellRenderer().getSortText( //
                        getViewModel(), value, rowIndex, columnIndex);
    }

    @Override
    public Object xmlObject(String value) {
        // An empty string is treated like null, and any other text must be an integer.
        return value == null || value.isEmpty() ? null : Integer.valueOf(value);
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
                // A numeric value is taken as the key. Otherwise it is looked up as a display
                // value, and if no key is found the raw text stays as the filter.
                setSelectValue(Integer.valueOf(value));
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
    public MaskField createDataField() {
        return new KeylistField();
    }

    @Override
    public MaskField createSelectField() {
        // A '*' anywhere in editorParams switches the search field to distinct mode, and
        // isDistinct is only set here.
        isDistinct = editorParams != null && editorParams.indexOf('*') != -1;
        SelectKlCombo skc = new SelectKlCombo(getViewContext(), isDistinct);
        skc.setMultipleEdit(true);
        return skc;
    }

    /**
     * Getter für die Keyliste.
     *
     * @param <K> Keytype
     * @param <V> Valuetype
     * @return the keylist
     */
    public final <K, V> Keylist<K, V> getKeylist() {
        return keylistProxySupplier.get();
    }

    /**
     *
     * @param keylistName Name der Keylist
     */
    public final void setKeylistName(String keylistName) {
        // The cached keylist is dropped before the name changes, and the renderer is rebuilt so
        // that it initializes against the new list.
        keylistProxySupplier.get().clearProxiedKeyList();
        this.keylistName = keylistName;
        setCellRenderer(null);
        getRenderer();
    }

    @Override
    public Object checkValue(Object value) {
        return value;
    }

    @Override
    public Object checkSelectValue(Object value) {
        return value;
    }

    @Override
    public CellRenderer getRenderer() {
        if (getCellRenderer() == null) {
            setCellRenderer(new KeylistRenderer<>(getViewContext()));
        }
        // A renderer set from outside may not be initialized yet, so init runs lazily here.
        if (getCellRenderer() instanceof KeylistRenderer keylistRenderer && !keylistRenderer.isInit()) {
            keylistRenderer.init(getKeylist());
        }
        return getCellRenderer();
    }

    @Override
    public Editor<?> getSelectEditor() {
        if (editorType != null) {
            try {
                EditorFactoryLegacy<?, ?> editorFactory //
                        = ViewContexts.newInstanceOf(getViewContext(), editorType, EditorFactoryLegacy.class);

                // Newer EditorFactory implementations receive the whole column, while legacy ones
                // receive only editorParams.
                return editorFactory instanceof EditorFactory ef ?
                        ef.getSelectEditor(getViewContext(), this) :
                        editorFactory.getSelectEditor(getViewContext(), editorParams);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException failure) {
                logger.error("Can't create Editor: " + editorType, failure);
            }
        } else {
            logger.error("Editor type of column description {} must not be null.", this);
        }
        // If the editor cannot be created, this falls back to a plain text editor.
        return Editors.createTextEditor(getViewContext(), null);
    }

    /**
     * returns the inner part of SQL query that contains the filter value
     *
     * @return SQL-Filter
     * @throws xcnf.core.parser.LexException should not be thrown
     */
    @Override
    protected String getSql() throws LexException {
        if (isDistinctModus()) {
            // In distinct mode the select value must not be null here, because toString would
            // throw.
            String trimmedSelectValue = Strings.nullToEmpty(getSelectValue().toString()).trim();

            if (trimmedSelectValue.isEmpty()) {
                return null;
            }
            List<Object> selectedKeys = new ArrayList<>();
            AbstractKeylistProxy keylistProxy = keylistProxySupplier.get();
            int valueIndex = keylistProxy.getValueIndex();
            int keyIndex = keylistProxy.getKeyIndex();
            ViewModel baseModel = keylistProxy.getBaseModel();

            // Tokens are whitespace separated keys, and "or" is skipped. For example "3 or 7"
            // selects the keys whose display value equals that of 3 or of 7.
            for (String token : Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(trimmedSelectValue)) {
                if ("or".equals(token)) {
                    continue;
                }
                Number key;
                if (this instanceof ColumnDescKeylistLong) {
                    // A token that is not numeric throws NumberFormatException.
                    key = Long.valueOf(token);
                } else {
                    key = Integer.valueOf(token);
                }
                Object symbol = keylistProxy.getValue(key);
                if (symbol == null) {
                    symbol = "";
                }

                // alle Schlüssel mit demselben Wert sammeln
                int rows = baseModel.getRowCount();
                for (int i = 0; i < rows; i++) {
                    // Null display values compare as "", matching the symbol of a key that has no
                    // entry.
                    Object sym =  Objects.requireNonNullElse(baseModel.getValueAt(i, valueIndex), "");
                    if (sym.equals(symbol)) {
                        selectedKeys.add(baseModel.getValueAt(i, keyIndex));
                    }
                }
            }
            return selectedKeys.isEmpty() ? //
                    null : SqlTools.toAppendableInCondition(getColumnSQL(), selectedKeys).toString();
        } else if (getSelectValue() instanceof String stringValue) {
            String trimmedValue = stringValue.trim();
            // A value of the form "(a,b)" becomes an IN condition over the comma-separated items,
            // which are passed without trimming.
            if (trimmedValue.startsWith("(") && trimmedValue.endsWith(")")) {
                return SqlTools.toAppendableInCondition(getColumnSQL(), //
                        Splitter.on(',').split(trimmedValue.substring(1, trimmedValue.length() - 1))).toString();
            }
        }

        return super.getSql();
    }
}
