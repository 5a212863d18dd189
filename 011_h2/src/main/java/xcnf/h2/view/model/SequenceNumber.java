/*
 * Creates value generators that fetch the next value of a database sequence each time a value is
 * made. The parameter string is split on whitespace. The first token names the sequence, and an
 * optional second token exactly equal to Long selects Long results; anything else gives Integer.
 */
package xcnf.h2.view.model;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.sql.SQLException;
import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;

public final class SequenceNumber implements ValueGeneratorFactory {

  public ValueGenerator newGenerator(final ViewContext ctx, final String params) {
    final List<String> parsedParams = ImmutableList.copyOf(
        Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(params));

    // Blank or whitespace-only params leave no tokens and are rejected here, before any generator
    // exists.
    if (parsedParams.isEmpty()) {
      throw new IllegalArgumentException("missing expected sequence name parameter");
    }

    // Each makeValue call runs the fixed query once and ignores the model, row, column and current
    // value. For params ORDER_SEQ Long, the query is select next value for ORDER_SEQ from dual.
    return new ValueGenerator() {
      private static final int SEQUENCE_NAME_INDEX = 0;
      private static final int VALUE_TYPE_INDEX = 1;

      final String sequenceName = parsedParams.get(SEQUENCE_NAME_INDEX);
      final Class<?> requiredType = parsedParams.size() > 1
          && "Long".equals(parsedParams.get(VALUE_TYPE_INDEX)) ? Long.class : Integer.class;
      final String sql = "select next value for " + sequenceName + " from dual";

      @Override
      public Object makeValue(final ViewModel model, final int row, final int column, final Object value)
          throws SQLException {

        return SqlExecutor.selectSingleValue(ctx, sql, requiredType);
      }
    };
  }

}
