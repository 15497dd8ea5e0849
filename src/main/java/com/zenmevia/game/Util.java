package com.zenmevia.game;

import android.graphics.Color;

public class Util {

	/**
	 * Mixes two ARGB colours channel by channel: fraction 0 gives from, 1 gives to.
	 */
	public static int colorTransition(int from, int to, float fraction) {
		return Color.argb(
				mix(Color.alpha(from), Color.alpha(to), fraction),
				mix(Color.red(from), Color.red(to), fraction),
				mix(Color.green(from), Color.green(to), fraction),
				mix(Color.blue(from), Color.blue(to), fraction));
	}

	public static int mix(int from, int to, float fraction) {
		return Math.round(from + (to - from) * fraction);
	}

	/**
	 * Multiplies two ARGB colours channel by channel, 255 counting as 1.
	 */
	public static int colorMultiply(int a, int b) {
		return Color.argb(
				Color.alpha(a) * Color.alpha(b) / 255,
				Color.red(a) * Color.red(b) / 255,
				Color.green(a) * Color.green(b) / 255,
				Color.blue(a) * Color.blue(b) / 255);
	}

}
