package ixrevel.ui.swing.table;

import ixrevel.functors.BooleanTransformer;
import ixrevel.functors.DateTransformer;
import ixrevel.functors.NumberTransformer;
import ixrevel.functors.StringTransformer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.table.TableModel;

import org.apache.commons.collections4.Transformer;
import org.apache.commons.collections4.TransformerUtils;

/**
 * The transformer table model decorator executes a transformation after an accessor operation. Only the access methods
 * of the table model are relevant to this decorator.
 * <p>
 * This decorator could cause formatting problems with many cell renderers, because for them the column class has
 * changed. For such non conform cell renderers, it is the responsibility to extend the applied decorator so that the
 * provided class does not change after adding this decorator to the model.
 */
@SuppressWarnings("serial")
public class TransformerTableModelDecorator<T extends TableModel> extends TableModelDecorator<T> {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Used for every column with no transformer, including padded null entries.
     */
    protected Transformer nopTransformer = TransformerUtils.nopTransformer();
    /**
     * Indexed by column; a null entry means use the nop transformer.
     */
    protected final List<Transformer> transformers = new ArrayList<>();
    
    /**
     * Direct instantiation discouraged, use {@link #TransformerTableModelDecorator(TableModel)} where possible.
     */
    public TransformerTableModelDecorator() {
        super();
    }
    
    /**
     * @see TableModelDecorator#TableModelDecorator(TableModel) for details.
     */
    public TransformerTableModelDecorator(T tableModel) {
        super(tableModel);
    }
    
    public final void setNopTransformer(Transformer nopTransformer) {
        // Null is rejected because getTransformer falls back to this value.
        this.nopTransformer = Objects.requireNonNull(nopTransformer);
    }
    
    public final Transformer getNopTransformer() {
        return this.nopTransformer;
    }
    
    public final void setTransformers(Transformer[] transformersToSet) {
        this.transformers.clear();
        for (int i = 0; i < transformersToSet.length; i++) {
            // Existing entries were cleared above, so each transformer lands at column i.
            this.transformers.add(transformersToSet[i]);
        }
        this.fireTableStructureChanged();
    }
    
    public final void setTransformer(int columnIndex, Transformer transformer) {
        // Setting null inside the list turns that column back to the nop transformer.
        boolean replacement = columnIndex < this.transformers.size();
        if (replacement) {
            this.transformers.set(columnIndex, transformer);
        } else {
            // pad with nulls so the transformer lands at columnIndex
            for (int i = columnIndex, oldSize = this.transformers.size(); i > oldSize; i--) {
                this.transformers.add(null);
            }
            this.transformers.add(transformer);
        }
        
        this.fireTableStructureChanged();
    }
    
    public final Transformer getTransformer(int columnIndex) {
        Transformer transformer = null;
        if (columnIndex < this.transformers.size()) {
            transformer = this.transformers.get(columnIndex);
        }
        
        if (transformer == null) {
            transformer = this.nopTransformer;
        }
        return transformer;
    }
    
    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        Object value = super.getValueAt(rowIndex, columnIndex);
        // The value is transformed on every read; nothing is cached.
        return this.getTransformer(columnIndex).transform(value);
    }
    
    /**
     * If the nop transformer is used, return the column class of the decorated model, otherwise try to constrain the
     * access class by the used type of transformer.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        Transformer<?, ?> transformer = this.getTransformer(columnIndex);
        // Compared by equals, so a transformer equal to the nop one also keeps the decorated
        // class.
        if (this.nopTransformer.equals(transformer)) {
            return super.getColumnClass(columnIndex);
        }
        
        // Checked in this order, so a transformer implementing several of these interfaces gets
        // the first class matched.
        if (transformer instanceof NumberTransformer) {
            return Number.class;
        }
        if (transformer instanceof DateTransformer) {
            return Date.class;
        }
        if (transformer instanceof BooleanTransformer) {
            return Boolean.class;
        }
        if (transformer instanceof StringTransformer) {
            return String.class;
        }
        
        return Object.class;
    }
    
}
