package com.quadavio.tr.common;

import com.quadavio.tr.R;

/**
 * Picks the battery and signal pictures for the detail screen.
 */
public class ShowBascInfor {

	/**
	 * Battery level in percent → picture: 15 or less is the low-battery picture.
	 */
	public static int choseQPic(int battery) {
		// The other bands are 16–40 for battery_1, 41–70 for battery_2, and above 70 for
		// battery_3.
		if (battery <= 15) {
			return R.drawable.battery_low;
		} else if (battery <= 40) {
			return R.drawable.battery_1;
		} else if (battery <= 70) {
			return R.drawable.battery_2;
		}
		return R.drawable.battery_3;
	}

	public static String choseLNum(int battery) {
		return battery + "%";
	}

	/**
	 * Signal strength as two digits, 00 to 99 → one of five pictures.
	 */
	public static int choseSPic(String signal) {
		// Text that is not a number throws NumberFormatException. Only 0 gets signal_0, then the
		// bands are 1–24, 25–49, 50–74, and 75 and up.
		int level = Integer.parseInt(signal);
		if (level == 0) {
			return R.drawable.signal_0;
		} else if (level < 25) {
			return R.drawable.signal_1;
		} else if (level < 50) {
			return R.drawable.signal_2;
		} else if (level < 75) {
			return R.drawable.signal_3;
		}
		return R.drawable.signal_4;
	}
}
