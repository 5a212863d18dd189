package xcnf.core.app;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import org.springframework.scheduling.support.CronExpression;

/**
 * Evaluates the cron expressions of APP_SCHEDULE: eight fields, seconds, minutes, hours, day of
 * month, month, day of week (as understood by {@link CronExpression}), then year and day of year,
 * each "*", "?", a number, a range "a-b", a step "x/n" or a list of them.
 */
final class Crons {

    private static final int FIELDS = 8;

    private Crons() {
    }

    /**
     * @param cronExpression the expression.
     * @param start the first point in time considered.
     * @param end the last point in time considered.
     * @return the points in time from start to end (both included) the expression names, in order.
     * @throws IllegalArgumentException if the expression is malformed.
     */
    static List<LocalDateTime> executionTimesFor(final String cronExpression, final LocalDateTime start, final LocalDateTime end) {
        // A null expression gives zero fields and so the error below.
        final String[] fields = cronExpression == null ? new String[0] : cronExpression.trim().split("\\s+");
        if (fields.length != FIELDS) {
            throw new IllegalArgumentException("cron expression needs " + FIELDS + " fields: '" + cronExpression + "'");
        }
        // Spring's CronExpression takes the first six fields; year and day of year are checked
        // separately below.
        final CronExpression sixFields = CronExpression.parse(String.join(" ", fields[0], fields[1], fields[2], fields[3], fields[4], fields[5]));
        final IntPredicate year = matcherOf(fields[6], 1970);
        final IntPredicate dayOfYear = matcherOf(fields[7], 1);
        final List<LocalDateTime> times = new ArrayList<>();
        // next returns only times strictly after its argument, so going back one nanosecond
        // includes start itself; null ends the loop when no further time exists.
        for (LocalDateTime time = sixFields.next(start.minusNanos(1)); time != null && !time.isAfter(end); time = sixFields.next(time)) {
            if (year.test(time.getYear()) && dayOfYear.test(time.getDayOfYear())) {
                times.add(time);
            }
        }
        return times;
    }

    /**
     * @param field the field.
     * @param first the first value a step "* /n" counts from.
     */
    private static IntPredicate matcherOf(final String field, final int first) {
        // Starts matching nothing; each comma separated part adds the values it matches.
        IntPredicate matcher = value -> false;
        for (String part : field.split(",")) {
            matcher = matcher.or(partMatcherOf(part, first));
        }
        return matcher;
    }

    private static IntPredicate partMatcherOf(final String part, final int first) {
        final String[] rangeAndStep = part.split("/", 2);
        // A number that does not parse throws NumberFormatException, an IllegalArgumentException,
        // as documented.
        final int step = rangeAndStep.length > 1 ? Integer.parseInt(rangeAndStep[1]) : 1;
        if (step < 1) {
            throw new IllegalArgumentException("invalid step in cron field '" + part + "'");
        }
        final String range = rangeAndStep[0];
        final int low;
        final int high;
        // "?" matches the same as "*".
        if ("*".equals(range) || "?".equals(range)) {
            low = first;
            high = Integer.MAX_VALUE;
        } else if (range.contains("-")) {
            final String[] bounds = range.split("-", 2);
            low = Integer.parseInt(bounds[0]);
            high = Integer.parseInt(bounds[1]);
        } else {
            low = Integer.parseInt(range);
            // With a step a single number counts upward without end, so "5/10" matches 5, 15, 25
            // and on; without a step it matches only itself.
            high = rangeAndStep.length > 1 ? Integer.MAX_VALUE : low;
        }
        // For example "10-20/5" matches 10, 15 and 20.
        return value -> value >= low && value <= high && (value - low) % step == 0;
    }
}
