/*
 * Wraps a data object and passes each value read by index through the transformer at the same
 * index before returning it. Lookups by name become an index through findObject and then follow
 * the same transformed path. reset swaps in another delegate while keeping the transformers, so
 * one decorator can serve record after record.
 */
package ixrevel.io;

import java.util.Iterator;

import org.apache.commons.collections4.Transformer;

/**
 * A decorator of DataObjects that enables attributes to be transformed
 * after the original attributes were read from the "delegate".
 *
 */
public final class TransformDataObjectDecorator extends DataObjectDecorator
{
    private static final long  serialVersionUID = 1;

    private final Transformer<Object, ?> [] transformers;

    @SuppressWarnings("unchecked")
    public TransformDataObjectDecorator(
        final DataObject dob, final Transformer<Object, ?> [] transformers
    ) {
        super(dob);
        // The array is copied, so later changes to the caller's array do not change which
        // transformer applies; the transformer objects themselves are shared. Every index read
        // later needs a transformer entry here.
        this.transformers = transformers.clone();
    }

    public void reset(final DataObject dob) {
        setDataObject(dob);
    }

    private Transformer<Object, ?> getTransformer(final int attributeIndex) {
        return transformers[attributeIndex];
    }

    /** {@inheritDoc} */
    @SuppressWarnings("unchecked")
    @Override
    public Object getObject(final int attributeIndex) {
        final Object input = super.getObject(attributeIndex);
        final Transformer<Object, ?> transformer = getTransformer(attributeIndex);
        return ((Transformer)transformer).transform(input);
    }

    /** {@inheritDoc} */
    @Override
    public Object getObject(final String attributeName) {
        final int attributeIndex = findObject(attributeName);
        return getObject(attributeIndex);
    }

    /** {@inheritDoc} */
    @Override
    public Iterator<Object> iterator() {
        throw new UnsupportedOperationException("This operation is not implemented yet.");
    }

    /** {@inheritDoc} */
    @Override
    public DataObjectMetaData getMetaData() {
        throw new UnsupportedOperationException("This operation is not implemented yet.");
    }
}
