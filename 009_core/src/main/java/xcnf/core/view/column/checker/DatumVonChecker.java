package xcnf.core.view.column.checker;

import java.util.Date;

import xcnf.core.context.ViewContext;
import xcnf.core.view.table.DataModel;

/**
 * A date checker which assures that this 'von' date is not after the related 'bis' date. The
 * parameter names the column of the related date.
 */
public class DatumVonChecker implements LegacyValueChecker {

	/**
	 * the column of the checked value
	 */
	protected int myColumnIndex;

	private String relatedColumnName;

	@Override
	public void setParams(final String params) {
		relatedColumnName = params == null ? null : params.trim();
	}

	@Override
	public Object checkValue(final ViewContext ctx, final Object value, final DataModel model, final int row,
			final int column) throws Exception {
		// Stored before any early return, so check can name this column in its message.
		myColumnIndex = column;
		// An empty value or no configured related column skips the check.
		if (value == null || relatedColumnName == null) {
			return value;
		}
		final int relatedColumn = model.findColumn(relatedColumnName);
		if (relatedColumn == -1) {
			throw new IllegalStateException("can't find column " + relatedColumnName);
		}
		final Object relatedValue = model.getValueAt(row, relatedColumn);
		// Checked only against a Date. An empty related date passes, and so does a value its
		// column can't turn into a Date.
		if (relatedValue instanceof Date relatedDate) {
			final Object date = value instanceof Date ? value : model.getEditDesc(column).parseValue(value);
			if (date instanceof Date thisDate) {
				check(model, relatedColumn, thisDate, relatedDate);
			}
		}
		return value;
	}

	/**
	 * Fails if the date lies after the related one.
	 *
	 * @param dModel  the model
	 * @param nColumn the column of the related date
	 * @param date1   the checked date
	 * @param date2   the related date
	 * @throws Exception naming both columns if the dates are in the wrong order
	 */
	protected void check(final DataModel dModel, final int nColumn, final Date date1, final Date date2)
			throws Exception {
		// Equal dates pass; only a later date fails. Labels "A" and "B" give the message "A > B".
		if (date1.compareTo(date2) > 0) {
			final String name1 = dModel.getEditDesc(myColumnIndex).columnLabel;
			final String name2 = dModel.getEditDesc(nColumn).columnLabel;
			throw new Exception(name1 + " > " + name2);
		}
	}
}
