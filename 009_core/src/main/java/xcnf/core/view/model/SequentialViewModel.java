package xcnf.core.view.model;

/**
 * A view model whose rows are read piecewise: the generator gives it a
 * {@link xcnf.core.jdbc.SequentialDbi sequential dbi} instead of one that reads all rows at once.
 */
public interface SequentialViewModel extends ViewModel {
}
