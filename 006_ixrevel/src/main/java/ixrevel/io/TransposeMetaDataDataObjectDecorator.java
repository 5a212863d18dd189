/*
 * Reads values from a delegate by index and passes each through the transformer that the supplied
 * metadata declares for that index, or an identity transformer where none is declared. The
 * metadata, not the delegate, decides the size, the names and the metadata reported. Names resolve
 * to indexes through a map built once from the metadata on first use.
 */
package ixrevel.io;

import com.google.common.base.Suppliers;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Supplier;

import org.apache.commons.collections4.Transformer;
import org.apache.commons.collections4.functors.NOPTransformer;
import org.eclipse.collections.impl.map.mutable.primitive.ObjectIntHashMap;

public final class TransposeMetaDataDataObjectDecorator extends DataObjectDecorator
{
    private static final long  serialVersionUID = 1;

    private DataObjectMetaData metaData;

    /**
     * Memoized, so the map is built only on the first name lookup. Filling it from the last
     * attribute down means the lowest index wins when names repeat. Capacity is four times the
     * count plus one, for example 41 for 10 attributes.
     */
    private final transient Supplier<ObjectIntHashMap<String>> nameToIndexMapSupplier = Suppliers.memoize(() -> {
        final ObjectIntHashMap<String> nameToIndexMap = new ObjectIntHashMap<>((Objects.requireNonNull(metaData).getAttributeCount() << 2) + 1);
        for (int i = metaData.getAttributeCount(); i-- > 0;) {
            nameToIndexMap.put(metaData.getAttributeName(i), i);
        }
        return nameToIndexMap;
    });

    public TransposeMetaDataDataObjectDecorator(final DataObject dob, final DataObjectMetaData metaData) {
        super(dob);
        this.metaData = Objects.requireNonNull(metaData, "Meta data must not be null.");
    }

    public void reset(final DataObject dob) {
        setDataObject(dob);
    }

    /**
     * Deserialization does not restore the transient supplier, so a replacement is built through
     * the constructor, which creates a new supplier and checks the metadata for null again.
     */
    private Object readResolve() {
        return new TransposeMetaDataDataObjectDecorator(delegate(), metaData);
    }

    @Override
    public Object getObject(int attributeIndex) {
        return ((Transformer)getTransformer(attributeIndex))
            .transform(delegate().getObject(attributeIndex));
    }

    @Override
    public Object getObject(String attributeName) {
        return getObject(getIndex(attributeName));
    }

    @Override
    public int size() {
        return metaData.getAttributeCount();
    }

    @Override
    public Iterator<Object> iterator() {
        return new Iterator<Object>() {
            int i;

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean hasNext() {
                return i < size();
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return getObject(i++);
            }
        };
    }

    @Override
    public DataObjectMetaData getMetaData() {
        return metaData;
    }

    private Transformer<Object, Object> getTransformer(final int attribueIndex) {
        final Transformer<Object, Object> transformer = metaData.getTransformer(attribueIndex);
        return transformer == null ? NOPTransformer.nopTransformer() : transformer;
    }

    /**
     * Unknown names map to -1, which getObject(String) then passes on as an index.
     */
    private int getIndex(final String attributeName) {
        return nameToIndexMapSupplier.get().getIfAbsent(attributeName, -1);
    }
}
