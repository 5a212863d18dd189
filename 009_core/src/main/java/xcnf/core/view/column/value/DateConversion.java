/*
 * Builds reversible date conversions, each pairing a forward operator with its reverse, both
 * shifting a date by a fixed number of days or months through Dates. A mirrored copy swaps the two
 * operators, which is how the day-before conversion is derived from the next-day one. Null dates
 * pass through both directions unchanged.
 */
package xcnf.core.view.column.value;

import java.util.Date;
import java.util.Objects;
import java.util.function.UnaryOperator;

import xcnf.core.util.Dates;

public final class DateConversion extends AbstractConversion<Date> {

  public static enum Predefined {

    TO_NEXT_DAY(NEXT_DAY_CONVERSION), TO_DAY_BEFORE(DAY_BEFORE_CONVERSION);
    final DateConversion conversion;

    Predefined(DateConversion conversion) {
      this.conversion = conversion;
    }

    public final DateConversion getConversion() {
      return conversion;
    }
  }

  public static enum Operation {

    ADD_DAYS, ADD_MONTHS;
  }

  private static final DateConversion NEXT_DAY_CONVERSION = of(Add.days(1), Add.days(-1));
  /**
   * Must stay below NEXT_DAY_CONVERSION: static fields initialize in textual order, and toMirrored
   * reads that field's operators.
   */
  private static final DateConversion DAY_BEFORE_CONVERSION = NEXT_DAY_CONVERSION.toMirrored();

  private DateConversion(UnaryOperator<Date> function, UnaryOperator<Date> reverse) {
    super(function, reverse);
  }

  @Override
  DateConversion toMirrored() {
    return new DateConversion(getReverse(), getFunction());
  }

  /**
   * ADD_MONTHS with 2 shifts forward two months and, in reverse, back two months. A null constant
   * fails in the Add constructor with NullPointerException, and a null operation fails in the
   * switch.
   */
  public static DateConversion of(Operation operation, Integer constant) {
    final DateConversion conversion;
    switch (operation) {
      case ADD_DAYS:
        conversion = of(Add.days(constant), Add.days(-1 * constant));
        break;
      case ADD_MONTHS:
        conversion = of(Add.months(constant), Add.months(-1 * constant));
        break;
      default:
        throw new IllegalArgumentException(operation.toString());
    }
    return conversion;
  }

  static DateConversion of(UnaryOperator<Date> function, UnaryOperator<Date> reverse) {
    return new DateConversion(function, reverse);
  }

  /**
   * Holds the shift amount; rejecting null here means no apply call has to check it.
   */
  private static abstract class ConstantDateOperation implements UnaryOperator<Date> {

    protected final Integer constant;

    ConstantDateOperation(Integer constant) {
      this.constant = Objects.requireNonNull(constant, "constant must not be null");
    }
  }

  private static abstract class Add extends ConstantDateOperation {

    Add(Integer constant) {
      super(constant);
    }

    static Add days(Integer days) {
      return new Add(days) {

        @Override
        public Date apply(Date date) {
          return date == null ? null : Dates.addDays(date, constant);
        }
      };
    }

    static Add months(Integer months) {
      return new Add(months) {

        @Override
        public Date apply(Date date) {
          return date == null ? null : Dates.addMonths(date, constant);
        }
      };
    }
  }
}
