/*
 * Builds reversible integer conversions from a chosen arithmetic operation and constant, pairing
 * each forward operator with the one that undoes it, for example multiply by 3 with divide by 3.
 * Mirroring swaps the pair, which gives MINUS_MINUS from the plus-one conversion. Each operator
 * passes null through and otherwise uses plain int arithmetic, so overflow wraps silently, as in
 * Integer.MAX_VALUE * 2 becoming -2.
 */
package xcnf.core.view.column.value;

import com.google.common.base.Preconditions;

import java.util.function.UnaryOperator;

public final class IntegerConversion extends NumberConversion<Integer> {

  public static enum Predefined {

    PLUS_PLUS(PLUS_PLUS_CONVERSION), MINUS_MINUS(PLUS_PLUS_CONVERSION.toMirrored());
    final IntegerConversion conversion;

    Predefined(IntegerConversion conversion) {
      this.conversion = conversion;
    }

    public final IntegerConversion getConversion() {
      return conversion;
    }
  }

  private static final IntegerConversion PLUS_PLUS_CONVERSION = of(Operation.ADD, 1);

  private IntegerConversion(UnaryOperator<Integer> function, UnaryOperator<Integer> reverse) {
    super(function, reverse);
  }

  @Override
  IntegerConversion toMirrored() {
    return new IntegerConversion(getReverse(), getFunction());
  }

  public static IntegerConversion of(Operation operation, Integer value) {
    final IntegerConversion result;
    // MULTIPLY and DIVIDE both build a DivideIntegerBy, so a zero constant is rejected for either.
    // In ADD and SUBSTRACT, -1 * value unboxes, so a null value throws NullPointerException.
    switch (operation) {
      case MULTIPLY:
        result = of(new MultiplyIntegerWith(value), new DivideIntegerBy(value));
        break;
      case DIVIDE:
        result = of(new DivideIntegerBy(value), new MultiplyIntegerWith(value));
        break;
      case ADD:
        result = of(new AddInteger(value), new AddInteger(-1 * value));
        break;
      case SUBSTRACT:
        result = of(new AddInteger(-1 * value), new AddInteger(value));
        break;
      default:
        throw new IllegalArgumentException(operation.toString());
    }

    return result;
  }

  static IntegerConversion of(UnaryOperator<Integer> function, UnaryOperator<Integer> reverse) {
    return new IntegerConversion(function, reverse);
  }

  private static final class MultiplyIntegerWith extends ConstantNumberOperation<Integer> {

    public MultiplyIntegerWith(Integer constant) {
      super(constant);
    }

    @Override
    public Integer apply(Integer operand) {
      return operand == null ? null : operand * constant;
    }
  }

  private static final class DivideIntegerBy extends ConstantNumberOperation<Integer> {

    public DivideIntegerBy(Integer constant) {
      super(constant);
      Preconditions.checkArgument(constant != 0, "constant must not be zero");
    }

    @Override
    public Integer apply(Integer operand) {
      // Integer division truncates toward zero, so DIVIDE by 2 maps 7 to 3, and its reverse maps 3
      // back to 6, not 7.
      return operand == null ? null : operand / constant;
    }
  }

  private static final class AddInteger extends ConstantNumberOperation<Integer> {

    public AddInteger(Integer constant) {
      super(constant);
    }

    @Override
    public Integer apply(Integer operand) {
      return operand == null ? null : operand + constant;
    }

  }
}
