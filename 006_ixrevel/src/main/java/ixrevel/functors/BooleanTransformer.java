package ixrevel.functors;

import org.apache.commons.collections4.Transformer;

public enum BooleanTransformer implements Transformer<Object, Boolean> {
    SINGLETON_INSTANCE;
    /**
     * <ul>
     * <li>If the input object is a Boolean instance then its original value will
     * be returned.</li>
     * <li>If the input is "true/TRUE" (ignore case) or equals "1" (a SMALL DIGIT
     * ONE character), it would be regarded as Boolean.TRUE, while others are
     * FALSE.</li>
     * <li>Null will return null.</li>
     * </ul>
     *
     * @param input the object to transform
     * @return the transformed result
     */
    @Override
    public Boolean transform(Object input) {
        // A Boolean is returned as it is and null stays null, so null is never turned into FALSE.
        if (input instanceof Boolean || input == null) {
            return (Boolean) input;
        }
        String trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
        // Only "true" in any case or exactly "1" after trimming gives TRUE; "yes", "2" or "" all
        // give FALSE.
        return String.valueOf(true).equalsIgnoreCase(trimmedInput) || "1".equals(trimmedInput) ? Boolean.TRUE
                : Boolean.FALSE;
    }

    public static BooleanTransformer instance() {
        return SINGLETON_INSTANCE;
    }
}
