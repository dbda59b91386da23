package app.login.callback;

/**
 * Time-based throttle against repeated actions.
 */
public class ActionThrottle {
	private static boolean enabled = true;
	private static long lastShortTime;
	private static long lastLongTime;

	/**
	 * While enabled, this always passes and records the time. Otherwise it passes at most once per
	 * 8000 ms.
	 */
	public static boolean checkLongInterval() {
		long current = System.currentTimeMillis();
		if (isEnabled()) {
			lastShortTime = current;
			return true;
		}
		// make actions less frequent
		if (current - lastShortTime < 8000) {
			return false;
		} else {
			lastShortTime = current;
			return true;
		}
	}

	/**
	 * True means too soon, within 2500 ms of the last accepted call. Only a false result resets
	 * the clock.
	 */
	public static boolean checkShortInterval() {
		long current = System.currentTimeMillis();
		if (current - lastLongTime < 2500) {
			return true;
		}else {
			lastLongTime =  current;
			return false;
		}
	}

	/**
	 * @return the enabled
	 */
	private static boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public static void setEnabled(boolean enabled) {
		ActionThrottle.enabled = enabled;
	}
}
