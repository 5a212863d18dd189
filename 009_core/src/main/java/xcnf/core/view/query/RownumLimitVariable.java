package xcnf.core.view.query;

import java.util.Optional;

import xcnf.core.context.XCNFDataSource;
import xcnf.core.jdbc.SimpleSequentialDbi;
import xcnf.core.view.model.ViewModel;

/**
 * Variable resolving to the row limit condition ({@code ROWNUM<=n}) of a view model, placed by the
 * query itself when the view is annotated with {@link Annotation.Type#NO_ROWNUM_LIMIT}. PostgreSQL
 * knows no ROWNUM, so there the default applies.
 */
final class RownumLimitVariable extends AbstractVariable {

	RownumLimitVariable() {
		// "1=1" is true for every row, so it can stand where the ROWNUM condition is written.
		super(Variables.variableBasenameOf(Annotation.Type.NO_ROWNUM_LIMIT).get(), "1=1");
	}

	@Override
	public Optional<String> getValue(ViewModel viewModel) {
		XCNFDataSource dataSource = viewModel.getViewContext().getDataSource();
		// An unknown data source or an unknown product still gets the ROWNUM condition.
		if (dataSource != null && dataSource.getDatabaseProduct() == XCNFDataSource.DatabaseProduct.POSTGRESQL) {
			return Optional.empty();
		}
		return Optional.of(SimpleSequentialDbi.getRowNumConstraint(viewModel));
	}
}
