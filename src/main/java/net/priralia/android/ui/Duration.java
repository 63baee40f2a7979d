package net.priralia.android.ui;

import java.util.Locale;

/**
 * A span of time in milliseconds.
 */
public class Duration {
	private long mMillis;

	public Duration(long pMillis) {
		mMillis = pMillis;
	}

	/**
	 * Hours, minutes and seconds as h:mm:ss; 3,723,000 ms gives "1:02:03".
	 */
	public String toMapString() {
		long seconds = mMillis / 1000;
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	} // end toMapString
}
