/*
 * Builds reversible conversions on long values from multiply, divide, add and SUBSTRACT with a
 * constant, plus fixed conversions between a day count and milliseconds. Each conversion pairs a
 * forward operator with its reverse, and toMirrored swaps them, so every predefined entry is
 * either a base conversion or its mirror. Null operands pass through unchanged.
 */
package xcnf.core.view.column.value;

import com.google.common.base.Preconditions;

import java.util.function.UnaryOperator;

public final class LongConversion extends NumberConversion<Long> {

  public static enum Predefined {

    /**
     * Trace of the next-day pair: 2 days becomes 172800000, plus one day gives 259200000. Going
     * back, 259200000 minus one is 259199999, and dividing by 86400000 truncates to 2.
     */
    DAYS_TO_MILLIS(DAYS_TO_MILLIS_CONVERSION), MILLIS_TO_DAYS(DAYS_TO_MILLIS_CONVERSION.toMirrored()), DAYS_TO_MILLIS_TO_NEXT_DAY(DAYS_TO_MILLIS_TO_NEXT_DAY_CONVERSION), MILLIS_TO_DAYS_TO_DAY_BEFORE(DAYS_TO_MILLIS_TO_NEXT_DAY_CONVERSION.toMirrored());
    final LongConversion conversion;

    Predefined(LongConversion conversion) {
      this.conversion = conversion;
    }

    public final LongConversion getConversion() {
      return conversion;
    }
  }

  /**
   * 86400000 is 24 * 60 * 60 * 1000 milliseconds per day. This field must stay above the composite
   * one, which reads its operators during static initialization.
   */
  private static final LongConversion DAYS_TO_MILLIS_CONVERSION = of(Operation.MULTIPLY, 86400000L);
  // days to millis plus one day; reverse subtracts one millisecond before converting back to days
  private static final LongConversion DAYS_TO_MILLIS_TO_NEXT_DAY_CONVERSION = new LongConversion(DAYS_TO_MILLIS_CONVERSION.getFunction().andThen(new AddLong(86400000L))::apply, new AddLong(-1L).andThen(DAYS_TO_MILLIS_CONVERSION.getReverse())::apply);

  /**
   * Also receives the composed chains: andThen yields a Function, so callers adapt it with
   * ::apply.
   */
  private LongConversion(UnaryOperator<Long> function, UnaryOperator<Long> reverse) {
    super(function, reverse);
  }

  @Override
  LongConversion toMirrored() {
    return new LongConversion(getReverse(), getFunction());
  }

  public static LongConversion of(Operation operation, Long value) {
    final LongConversion result;
    switch (operation) {
      case MULTIPLY:
        result = of(new MultiplyLongWith(value), new DivideLongBy(value));
        break;
      case DIVIDE:
        result = of(new DivideLongBy(value), new MultiplyLongWith(value));
        break;
      case ADD:
        result = of(new AddLong(value), new AddLong(-1L * value));
        break;
      case SUBSTRACT:
        result = of(new AddLong(-1L * value), new AddLong(value));
        break;
      default:
        throw new IllegalArgumentException(operation.toString());
    }

    return result;
  }

  static LongConversion of(UnaryOperator<Long> function, UnaryOperator<Long> reverse) {
    return new LongConversion(function, reverse);
  }

  private static final class MultiplyLongWith extends ConstantNumberOperation<Long> {

    public MultiplyLongWith(Long constant) {
      super(constant);
    }

    @Override
    public Long apply(Long operand) {
      return operand == null ? null : operand * constant;
    }
  }

  private static final class DivideLongBy extends ConstantNumberOperation<Long> {

    public DivideLongBy(Long constant) {
      super(constant);
      // Checked at construction, so MULTIPLY or DIVIDE by zero fails in of() rather than when a
      // value is converted.
      Preconditions.checkArgument(constant != 0, "constant must not be zero");
    }

    @Override
    public Long apply(Long operand) {
      return operand == null ? null : operand / constant;
    }
  }

  private static final class AddLong extends ConstantNumberOperation<Long> {

    public AddLong(Long constant) {
      super(constant);
    }

    @Override
    public Long apply(Long operand) {
      return operand == null ? null : operand + constant;
    }

  }

}
