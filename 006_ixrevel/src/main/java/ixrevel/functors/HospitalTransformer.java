package ixrevel.functors;

import org.apache.commons.collections4.Transformer;

/**
 * <p>
 * Just for transformer relief.
 * </p>
 *
 * @param <O> the object output type
 */
public abstract class HospitalTransformer<O> implements Transformer<Object, O> {

    /**
     * The delegate that is wrapped; it can be replaced after construction through setTransformer.
     */
    private Transformer<Object, O> transformer;

    /**
     * @param transformer that would transform the input object
     */
    protected HospitalTransformer(Transformer<Object, O> transformer) {
        setTransformer(transformer);
    }

    /**
     * <p>
     * Caution on decouple of transformer.
     *
     * @param transformer a functor instance
     */
    public final void setTransformer(Transformer<Object, O> transformer) {
        this.transformer = transformer;
    }

    public final Transformer<Object, O> getTransformer() {
        return transformer;
    }

    /**
     * <p>
     * Enactment of transformation and then handling of failure. Here are many
     * details about {@code processPatient()} implementations:
     * <ul>
     * <li>keep silent or log it (info, warn, error or any other levels), as informal treatment</li>
     * <li>transform the input into another object, like null or other.</li>
     * <li>add specified object value and to accept it as a substitution.</li>
     * <li>just throw the exception passively, as formal treatment.</li>
     * </ul>
     *
     * @param input the object to transform.
     * @return the transformed result.
     */
    @Override
    public O transform(Object input) {
        try {
            // Any Exception from the delegate goes to processPatient; Errors are not caught.
            return getTransformer().transform(input);
        } catch (Exception failure) {
            // Whatever processPatient returns or throws becomes the result of this call.
            return processPatient(input, failure);
        }
    }

    /**
     * <p>
     * handling of failure.
     *
     * @param input   the object to transform.
     * @param failure the corresponding failure for transform(input)
     * @return the substitute result
     */
    public abstract O processPatient(Object input, Exception failure);

}
