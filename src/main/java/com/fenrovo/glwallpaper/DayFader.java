package com.fenrovo.glwallpaper;

import java.util.ArrayList;

/**
 * Key colours at hours of the day, added in rising order with the last at 24. The colour at a
 * time lies on the line between the keys on either side; before the first key it runs from the
 * last key, taken as midnight.
 */
public class DayFader {

	public ArrayList<Float> hours = new ArrayList<Float>();
	public ArrayList<Interval> colors = new ArrayList<Interval>();
	public Interval interval = new Interval();

	public void add(float hour, float red, float green, float blue, float alpha) {
		Interval color = new Interval();
		color.red = red;
		color.green = green;
		color.blue = blue;
		color.alpha = alpha;
		hours.add(hour);
		colors.add(color);
	}

	public void setValue(int timer) {
		getColor(timer, interval);
	}

	/**
	 * timer is in ms since midnight.
	 */
	public void getColor(int timer, Interval result) {
		float hour = timer / 3600000f;
		int next = 0;
		while (next < hours.size() - 1 && hours.get(next) < hour)
			next++;
		Interval to = colors.get(next);
		Interval from = colors.get(next == 0 ? colors.size() - 1 : next - 1);
		float fromHour = next == 0 ? 0 : hours.get(next - 1);
		float span = hours.get(next) - fromHour;
		float f = span > 0 ? Math.min(1, Math.max(0, (hour - fromHour) / span)) : 1;
		result.red = from.red + (to.red - from.red) * f;
		result.green = from.green + (to.green - from.green) * f;
		result.blue = from.blue + (to.blue - from.blue) * f;
		result.alpha = from.alpha + (to.alpha - from.alpha) * f;
	}

}
