/*
 * Produces negative long primary keys from the nanoseconds elapsed since the start of 2010, acting
 * as both the column-generator factory and the generator. The static block reads the wall clock
 * once and pairs it with a nanoTime baseline. After that, nextValue adds only the monotonic
 * nanoTime elapsed, so later clock changes do not affect keys. All state is static and shared by
 * every instance and thread.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import java.util.Calendar;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;

public final class NegativeKeyValueGenerator implements ValueGeneratorFactory, ValueGenerator {
	/**
	 * Nanoseconds from the 2010 start to class load, and the nanoTime reading taken at that same
	 * moment.
	 */
	private static final long startTimeInNanos, startNanos;
	private static long previousValue;
	
	static {
		// we choose January 1st 2010 00:00 as start
		Calendar ca = Calendar.getInstance();
		ca.set(2010, 0, 1, 0, 0, 0);
		// Milliseconds are scaled to nanoseconds: one second after the start date gives 1_000 *
		// 1_000_000 = 1_000_000_000.
		startTimeInNanos = (System.currentTimeMillis() - ca.getTime().getTime()) * 1_000_000L;
		startNanos = System.nanoTime();
	}
	
	@Override
	public ValueGenerator newGenerator(ViewContext ctx, String params) {
		// Context and params are ignored; this one instance also serves as the generator.
		return this;
	}

	@Override
	public Object makeValue(final ViewModel model, final int row, final int column, Object value) {
		return nextValue();
	}
	
	/**
	 * Synchronized so that reading and storing previousValue happens atomically across threads;
	 * the loop spins until nanoTime has moved past the last key issued.
	 */
	public static synchronized long nextValue() {
		// nanosecond accuracy should be OK for generating PKs, if needed the base time could be shifted back to 2000 or even to 1970
		long value;
		do {
			final long offsetInNanos = System.nanoTime() - startNanos;
			value = startTimeInNanos + offsetInNanos;
		} while (value == previousValue);
		previousValue = value;
		// Positive sums are negated, so keys grow more negative over time.
		return value > 0 ? -value : value;
	}

	public static void main(String ... args) {
		for (int i=0; i<10; i++) {
			System.out.println(i + " " + nextValue());
		}
		System.out.println("M -9223372036854775808");
		Calendar ca = Calendar.getInstance();
		ca.set(2010, 0, 1, 0, 0, 0);
		Calendar cb = Calendar.getInstance();
		cb.set(2025, 0, 1, 0, 0, 0);
		long value = (cb.getTimeInMillis() - ca.getTime().getTime()) * 1_000_000L;
		System.out.println(cb.getTime() + " " + value);
		cb.set(2030, 0, 1, 0, 0, 0);
		value = (cb.getTimeInMillis() - ca.getTime().getTime()) * 1_000_000L;
		System.out.println(cb.getTime() + " " + value);
		cb.set(2035, 0, 1, 0, 0, 0);
		value = (cb.getTimeInMillis() - ca.getTime().getTime()) * 1_000_000L;
		System.out.println(cb.getTime() + " " + value);
		cb.set(2040, 0, 1, 0, 0, 0);
		value = (cb.getTimeInMillis() - ca.getTime().getTime()) * 1_000_000L;
		System.out.println(cb.getTime() + " " + value);
		System.out.println("MAX 9223372036854775807");
		System.out.println("MIN -9223372036854775808");
	}
}
