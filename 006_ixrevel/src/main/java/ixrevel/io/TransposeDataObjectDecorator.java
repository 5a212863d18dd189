/*
 * Presents a reordered view of a delegate data object: position i of this view reads the
 * delegate's attribute at mappings[i], and -1 marks a position with no source. Values,
 * containsObject, the iterator and the inner metadata view all use that same lookup, so names and
 * classes stay in line with the values returned. The view's size is the mapping length rather than
 * the delegate's size, and reset swaps the delegate while keeping the mappings.
 */
package ixrevel.io;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.Transformer;

public final class TransposeDataObjectDecorator extends DataObjectDecorator
{
    private static final long  serialVersionUID = 1;

    /**
     * Private copy of the caller's array, replaced only through setMappings; each entry is a
     * delegate index or -1.
     */
    private int[] mappings;
    private RedirectedDataObjectMetaData metaData;

    public TransposeDataObjectDecorator(final DataObject dob, final int [] mappings) {
        super(dob);
        setMappings(mappings);
    }

    public final void setMappings(int[] mappings) {
        // Cloning here and in getMappings means no caller can change the mapping the decorator
        // uses; a null array is rejected with NullPointerException carrying the given message.
        this.mappings = Objects.requireNonNull(mappings, "Mapping must not be null.").clone();
    }

    public final int[] getMappings() {
        return mappings.clone();
    }

    public void reset(final DataObject dob) {
        setDataObject(dob);
    }

    @Override
    public Object getObject(int attributeIndex) {
        // Example with mappings {2, -1, 0}: index 0 returns the delegate's value at 2, index 1
        // returns null, index 2 returns the delegate's value at 0, and index 3 returns null unless
        // strict mode makes rangeCheck throw.
        rangeCheck(attributeIndex);
        Object attribute = null;
        if (attributeIndex < mappings.length) {
            final int redirectionIndex = mappings[attributeIndex];
            if (redirectionIndex != -1) {
                attribute = delegate().getObject(redirectionIndex);
            }
        }
        return attribute;
    }

    @Override
    public boolean containsObject(int attributeIndex) {
        rangeCheck(attributeIndex);

        // Unmapped positions, and out-of-range ones in non-strict mode, report false without
        // asking the delegate.
        if (attributeIndex < mappings.length) {
            final int redirectionIndex = mappings[attributeIndex];
            if (redirectionIndex != -1) {
                return delegate().containsObject(redirectionIndex);
            }
        }
        return false;
    }

    @Override
    public int size() {
        return mappings.length;
    }

    @Override
    public Iterator<Object> iterator() {
        // Walks positions 0 to mappings.length - 1 through getObject, so unmapped positions appear
        // as null; the length is reread on each hasNext, so a setMappings call during iteration
        // moves the stopping point.
        return new Iterator<Object>() {
            int i;

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean hasNext() {
                return i < mappings.length;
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

    /**
     * The returned meta data is a decorated meta information of
     * the delegate where all attributes of meta information with respect to
     * {@linkplain #getObject(int)} and {@linkplain #getObject(String)}
     * are returned correctly rather than from {@linkplain #delegate()}.
     */
    @Override
    public DataObjectMetaData getMetaData() {
        // Builds a fresh wrapper when the field is null; the wrapper reads the current mappings on
        // every call, so it follows later setMappings calls.
        return metaData == null ? new RedirectedDataObjectMetaData(delegate().getMetaData()) : metaData;
    }

    /**
     * Negative indexes always throw NoSuchElementException; indexes at or beyond the mapping
     * length throw only when isStrict() is true, and otherwise callers get null or false.
     */
    private void rangeCheck(final int attributeIndex) {
        if (attributeIndex < 0 || (isStrict() && attributeIndex >= mappings.length)) {
            throw new NoSuchElementException("Index: " + attributeIndex + ", Size: " + mappings.length);
        }
    }

    /**
     * Being an inner class, it reads the enclosing decorator's live mappings and uses its
     * rangeCheck; each attribute query is redirected with the same -1 and range rules as
     * getObject, and the attribute count is the mapping length.
     */
    private class RedirectedDataObjectMetaData extends DataObjectMetaDataDecorator
    {
        private static final long  serialVersionUID = 1;

        public RedirectedDataObjectMetaData(DataObjectMetaData metaData) {
            super(metaData);
        }

        @Override
        public int getAttributeCount() {
            return mappings.length;
        }

        @Override
        public String getAttributeName(final int attributeIndex) {
            rangeCheck(attributeIndex);
            String attributeName = null;
            if (attributeIndex < mappings.length) {
                final int redirectionIndex = mappings[attributeIndex];
                if (redirectionIndex != -1) {
                    attributeName = super.getAttributeName(redirectionIndex);
                }
            }
            return attributeName;
        }

        @Override
        public String getAttributeLabel(int attributeIndex) {
            rangeCheck(attributeIndex);
            String attributeLabel = null;
            if (attributeIndex < mappings.length) {
                final int redirectionIndex = mappings[attributeIndex];
                if (redirectionIndex != -1) {
                    attributeLabel = super.getAttributeLabel(redirectionIndex);
                }
            }
            return attributeLabel;
        }

        @Override
        public Class<?> getAttributeClass(int attributeIndex) {
            rangeCheck(attributeIndex);
            Class<?> attributeClass = null;
            if (attributeIndex < mappings.length) {
                final int redirectionIndex = mappings[attributeIndex];
                if (redirectionIndex != -1) {
                    attributeClass = super.getAttributeClass(redirectionIndex);
                }
            }
            return attributeClass;
        }

        @Override
        public boolean isMandatory(int attributeIndex) {
            rangeCheck(attributeIndex);

            boolean mandatory = false;
            if (attributeIndex < mappings.length) {
                final int redirectionIndex = mappings[attributeIndex];
                if (redirectionIndex != -1) {
                    mandatory = super.isMandatory(redirectionIndex);
                }
            }
            return mandatory;
        }

        @Override
        public Optional<Object> getDefaultValue(int attributeIndex) {
            rangeCheck(attributeIndex);
            Object defaultValue = null;
            if (attributeIndex < mappings.length) {
                final int redirectionIndex = mappings[attributeIndex];
                if (redirectionIndex != -1) {
                    // The delegate's Optional is unwrapped and wrapped again, so unmapped
                    // positions and missing defaults both give Optional.empty().
                    defaultValue = super.getDefaultValue(redirectionIndex).orElse(null);
                }
            }
            return Optional.ofNullable(defaultValue);
        }

        @Override
        public Transformer<Object, Object> getTransformer(int attributeIndex) {
            rangeCheck(attributeIndex);
            Transformer<Object, Object> transformer = null;
            if (attributeIndex < mappings.length) {
                final int redirectionIndex = mappings[attributeIndex];
                if (redirectionIndex != -1) {
                    transformer = super.getTransformer(redirectionIndex);
                }
            }
            return transformer;
        }
    }
}
