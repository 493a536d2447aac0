import java.util.Random;

/**
 * Random numbers and waiting.
 */
final class Clock {
	private static final Random random = new Random();

	/**
	 * A random int from lo up to but not including hi. An empty span (hi <= lo) gives lo.
	 */
	public static int random(int lo, int hi) {
		if (hi <= lo)
			return lo;
		// Random.nextInt needs a positive bound, which the check above assures.
		return lo + random.nextInt(hi - lo);
	}

	/**
	 * Waits ms milliseconds on the calling thread.
	 */
	public static void sleep(long ms) {
		// Thread.sleep rejects negative times, so zero or less returns at once.
		if (ms <= 0)
			return;
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupted wait only ends early; the caller goes on as after a full wait.
		}
	}
}
