package xcnf.core.util;

import java.util.stream.IntStream;

/**
 * Helpers for {@link IntStream}s.
 */
public final class IntStreams {

	private IntStreams() {
		// hidden
	}

	/**
	 * @param startInclusive the lowest value
	 * @param endInclusive the highest value
	 * @return the values from {@code endInclusive} down to {@code startInclusive}
	 */
	public static IntStream reverseRangeClosed(int startInclusive, int endInclusive) {
		// Mirrors each value within the range, so (2, 5) gives 5, 4, 3, 2. The result is empty if
		// start exceeds end.
		return IntStream.rangeClosed(startInclusive, endInclusive).map(i -> endInclusive - i + startInclusive);
	}
}
