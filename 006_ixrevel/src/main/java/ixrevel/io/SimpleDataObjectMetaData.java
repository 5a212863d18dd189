/*
 * Holds an ordered, growable list of attribute descriptions and answers the DataObjectMetaData
 * queries by index from that list. Each description has a name, label, class, mandatory flag,
 * default value and transformer. Callers fill it with the overloaded addAttributeMetaData methods,
 * each of which supplies defaults and forwards to the six-argument form, or with forDataObject,
 * which takes the names from an existing data object's values. An attribute's index is the order
 * in which it was added, and equals and hashCode cover the type plus every field of every
 * attribute.
 */
package ixrevel.io;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections4.Transformer;

public final class SimpleDataObjectMetaData implements DataObjectMetaData
{
    private static final long serialVersionUID = 1;

    /**
     * Returned by getType and compared in equals and hashCode, where null matches only null.
     */
    private       Object                 type;
    /**
     * One entry per attribute in insertion order; the list index is the attribute index used by
     * every getter below.
     */
    private final List<AttributeMetaData> attributes = new ArrayList<>();

    /**
     * Builds metadata with one attribute per value of dataObject, named by the value's toString,
     * with label equal to name, class String, not mandatory, and no default or transformer.
     * Example: values "id", null and 7 yield attributes named "id", "" and "7", and a data object
     * of size 0 yields no attributes.
     */
    public static DataObjectMetaData forDataObject(final DataObject dataObject) {
        final SimpleDataObjectMetaData meta = new SimpleDataObjectMetaData();
        final int size = dataObject.size();
        for (int i = 0; i < size; i++) {
            final Object object = dataObject.getObject(i);
            // A null value still produces an attribute, so getAttributeCount() matches
            // dataObject.size().
            final String name   = object == null ? "" : object.toString();
            meta.addAttributeMetaData(name);
        }
        return meta;
    }

    /**
     * The label repeats the name; the shorter overloads fill in String, false, null and null in
     * turn for the missing arguments.
     */
    public void addAttributeMetaData(String name) {
        addAttributeMetaData(name, name);
    }

    public void addAttributeMetaData(String name, String label) {
        addAttributeMetaData(name, label, String.class);
    }

    public void addAttributeMetaData(String name, String label, Class<?> clazz) {
        addAttributeMetaData(name, label, clazz, false);
    }

    public void addAttributeMetaData(String name, String label, Class<?> clazz, boolean mandatory) {
        addAttributeMetaData(name, label, clazz, mandatory, null);
    }

    public void addAttributeMetaData(String name, String label, Class<?> clazz, boolean mandatory, Object defaultValue) {
        addAttributeMetaData(name, label, clazz, mandatory, defaultValue, null);
    }

    /**
     * Every overload ends here and appends a new entry, so adding the same name twice gives two
     * attributes at different indexes; arguments are stored as given, nulls included.
     */
    public void addAttributeMetaData(String name, String label, Class<?> clazz,
                                     boolean mandatory, Object defaultValue, Transformer<Object, Object> transformer)
    {
        final AttributeMetaData meta = new AttributeMetaData();
        meta.name         = name;
        meta.label        = label;
        meta.clazz        = clazz;
        meta.mandatory    = mandatory;
        meta.defaultValue = defaultValue;
        meta.transformer  = transformer;
        attributes.add(meta);
    }

    @Override
    public Object getType() {
        return type;
    }

    @Override
    public int getAttributeCount() {
        return attributes.size();
    }

    @Override
    public String getAttributeName(int attributeIndex) {
        String attributeName = null;
        // ArrayList.get throws IndexOutOfBoundsException for an index below 0 or at least
        // getAttributeCount(), and the same holds for every getter below.
        AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
        if (attributeMetaData != null) {
            attributeName = attributeMetaData.name;
        }
        return attributeName;
    }

    @Override
    public String getAttributeLabel(int attributeIndex) {
        String attributeLabel = null;
        AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
        if (attributeMetaData != null) {
            attributeLabel = attributeMetaData.label;
        }
        return attributeLabel;
    }

    @Override
    public Class<?> getAttributeClass(int attributeIndex) {
        Class<?> attributeClass = null;
        AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
        if (attributeMetaData != null) {
            attributeClass = attributeMetaData.clazz;
        }
        return attributeClass;
    }

    @Override
    public boolean isMandatory(int attributeIndex) {
        boolean mandatory = false;
        AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
        if (attributeMetaData != null) {
            mandatory = attributeMetaData.mandatory;
        }
        return mandatory;
    }

    @Override
    public Optional<Object> getDefaultValue(int attributeIndex) {
        Object defaultValue = null;
        final AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
        if (attributeMetaData != null) {
            defaultValue = attributeMetaData.defaultValue;
        }
        // A null default and an attribute added without a default both come back as
        // Optional.empty().
        return Optional.ofNullable(defaultValue);
    }

    /**
     * Returns null when the attribute was added without a transformer, so callers must handle that
     * case.
     */
    @Override
    public Transformer<Object, Object> getTransformer(int attributeIndex) {
        Transformer<Object, Object> transformer = null;
        final AttributeMetaData attributeMetaData = attributes.get(attributeIndex);
        if (attributeMetaData != null) {
            transformer = attributeMetaData.transformer;
        }
        return transformer;
    }

    /**
     * Checks the type first, then the attribute count, then each attribute's fields index by
     * index; the exact class must match, so other DataObjectMetaData implementations are never
     * equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other != null && other.getClass() == this.getClass()) {
            SimpleDataObjectMetaData that = (SimpleDataObjectMetaData) other;
            if (this.type == null ? that.getType() != null : !this.type.equals(that.getType())) {
                return false;
            }
            final int count = this.getAttributeCount();
            if (count != that.getAttributeCount()) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                if (  !Objects.equals(this.getAttributeName(i), that.getAttributeName(i))
                    ||!Objects.equals(this.getAttributeLabel(i), that.getAttributeLabel(i))
                    ||!Objects.equals(this.getAttributeClass(i), that.getAttributeClass(i))
                    || this.isMandatory(i) != that.isMandatory(i))
                {
                    return false;
                }
                // The Optional wrappers are equal when both are empty or both hold equal values.
                if (  !Objects.equals(this.getDefaultValue(i), that.getDefaultValue(i))
                    ||!Objects.equals(this.getTransformer(i), that.getTransformer(i)))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts from the type's hash, or 1 when it is null, and mixes in the list hash, which
        // uses AttributeMetaData.hashCode, so instances equal under equals hash alike.
        int hashCode = this.type == null ? 1 : this.type.hashCode();
        hashCode = 31 * hashCode + this.attributes.hashCode();
        return hashCode;
    }

    /**
     * Prints only the attributes, not the type, and each attribute shows just its name and
     * mandatory flag.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("attributes", this.attributes)
                .toString();
    }

    /**
     * Mutable per-attribute record filled field by field in addAttributeMetaData; its equals and
     * hashCode cover all six fields, so the list's own equals and hashCode compare element by
     * element.
     */
    static class AttributeMetaData
    {
        String                      name;
        String                      label;
        Class<?>                    clazz;
        boolean                     mandatory;
        Object                      defaultValue;
        Transformer<Object,Object>  transformer;

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (other != null && other.getClass() == this.getClass()) {
                AttributeMetaData that = (AttributeMetaData)other;
                if (   Objects.equals(this.name, that.name)
                    && Objects.equals(this.label, that.label)
                    && Objects.equals(this.clazz, that.clazz)
                    && this.mandatory == that.mandatory)
                {
                    return Objects.equals(this.defaultValue, that.defaultValue)
                        && Objects.equals(this.transformer, that.transformer);
                }
                return false;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Each step multiplies by 31 and adds the next field's hash, using 0 for null fields
            // and 1 or 0 for the mandatory flag; a null name starts the chain at 1.
            int hashCode = this.name == null ? 1 : this.name.hashCode();
            hashCode = 31 * hashCode + (this.label == null        ? 0 : this.label.hashCode());
            hashCode = 31 * hashCode + (this.clazz == null        ? 0 : this.clazz.hashCode());
            hashCode = 31 * hashCode + (this.mandatory            ? 1 : 0);
            hashCode = 31 * hashCode + (this.defaultValue == null ? 0 : this.defaultValue.hashCode());
            hashCode = 31 * hashCode + (this.transformer == null  ? 0 : this.transformer.hashCode());
            return hashCode;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                .add("name",      this.name)
                .add("mandatory", this.mandatory)
                .toString();
        }
    }
}
