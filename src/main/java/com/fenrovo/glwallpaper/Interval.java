/*
 * Holds one RGBA colour as floats; getColor scales each channel by 255, truncates it and packs an
 * ARGB int.
 */
package com.fenrovo.glwallpaper;

import android.graphics.Color;

/**
 * One colour, each channel from 0 to 1.
 */
public class Interval {

	public float red;
	public float green;
	public float blue;
	public float alpha;

	public int getColor() {
		return Color.argb((int)(alpha * 255), (int)(red * 255), (int)(green * 255), (int)(blue * 255));
	}

}
