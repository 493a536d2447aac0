/**
 * Numbered countdowns in milliseconds: 0 is MenuScreen's (how long a panel shows), 1 is
 * GameController's (the steps of the logo at start-up).
 */
final class Timers {
	/**
	 * Only countdowns 0 and 1 exist; any other n throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] timeLeft = new int[2];
	private static final boolean[] running = new boolean[2];

	/**
	 * Stops every countdown.
	 */
	public static void reset() {
		for (int n = 0; n < running.length; n++) {
			running[n] = false;
			timeLeft[n] = 0;
		}
	}

	/**
	 * Starts countdown n over ms milliseconds.
	 */
	public static void start(int n, int ms) {
		timeLeft[n] = ms;
		running[n] = true;
	}

	/**
	 * Counts n down by dt ms. True once it has run out, which stops it; a stopped countdown stays
	 * run out, so it answers true on every call until started again.
	 */
	public static boolean advance(int n, int dt) {
		if (running[n]) {
			timeLeft[n] -= dt;
			// A step that overshoots is clamped to 0: with 30 ms left and dt 50, -20 becomes 0.
			if (timeLeft[n] > 0)
				return false;
			running[n] = false;
			timeLeft[n] = 0;
		}
		// A countdown never started answers true as well.
		return true;
	}

	/**
	 * Whether countdown 0, MenuScreen's, is still counting.
	 */
	public static boolean isRunning() {
		return running[0];
	}
}
