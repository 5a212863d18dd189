/*
 * Fills an SQL template for one view-model row by replacing each attribute name between '%' signs
 * with that row's store value. The template is split once in the constructor. For "x=%A% AND
 * y=%B%" the parts are "x=", "A", " AND y=", "B", "", and the odd positions are names. Values are
 * inserted via String.valueOf without quoting, so null becomes the text null.
 */
package xcnf.core.jdbc;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.List;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

final class SqlTemplate {

  private static final char SEPERATOR = '%';

  private final List<String> splitTemplate;

  SqlTemplate(final String template) {
    splitTemplate = ImmutableList.copyOf(Splitter.on(SEPERATOR).split(template));
  }

  String getSQL(final ViewModel viewModel, final int row) throws DbiException {
    final StringBuilder sql = new StringBuilder();
    // every second component is an attribute name enclosed by separators
    boolean expectAttribute = false;
    for (String templateComponent : splitTemplate) {
      if (expectAttribute) {
        final int rowColumn = resolveColumnIndexFor(viewModel, templateComponent);
        if (rowColumn == -1) {
          // 1 equals DbiException.NON_SQL, so getMessage falls to its default branch. Since the
          // row index is -1, that branch returns exactly the text built here.
          final int type = 1;
          throw new DbiException(type, Joiner.on(SEPERATOR).appendTo(new StringBuilder("failed to generate SQL, can't resolve" +
                  " attribute ").append(SEPERATOR).append(templateComponent).append(SEPERATOR)
                  .append(" in template ").append('['), splitTemplate).append(']').toString());
        }
        final Object attValue = viewModel.storeValue(row, rowColumn);
        sql.append(String.valueOf(attValue));
        expectAttribute = false;
      } else {
        sql.append(templateComponent);
        expectAttribute = true;
      }
    }
    return sql.toString();
  }

  /**
   * Returns the index of the first column whose columnName equals the name exactly, or -1. That
   * index is what storeValue expects as its column.
   */
  private static int resolveColumnIndexFor(final ViewModel viewModel, final String columnName) {
    final AbstractColumnDesc[] columnDescs = viewModel.getAllColumnDescs();
    for (int column = 0; column < columnDescs.length; column++) {
      if (columnName.equals(columnDescs[column].columnName)) {
        return column;
      }
    }
    return -1;
  }

}
