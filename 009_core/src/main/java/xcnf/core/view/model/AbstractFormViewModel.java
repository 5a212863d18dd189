package xcnf.core.view.model;

/**
 * Base of the models of forms: a form shows and edits the rows of the wrapped model, and the
 * model of a form passes its calls there unless it handles them itself.
 */
public abstract class AbstractFormViewModel extends AbstractWrappedViewModel {
}
