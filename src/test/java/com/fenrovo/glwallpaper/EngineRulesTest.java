/*
 * Checks three engine rules under Robolectric: how DayFader blends between keys around the clock,
 * how Util mixes and multiplies ARGB colours, and that a settings subclass gets every field back
 * from shared preferences after saving.
 */
package com.fenrovo.glwallpaper;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.fenrovo.tulipwindmill.CustomSettings;
import com.zenmevia.game.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

	/**
	 * Milliseconds in an hour, the unit of DayFader's timer.
	 */
	static final int HOUR = 3600000;

	@Test
	public void dayFaderFollowsTheKeysAroundTheClock() {
		DayFader fader = new DayFader();
		fader.add(6, 0, 0, 1, 1);
		fader.add(12, 1, 0, 0, 0.5f);
		fader.add(24, 0, 1, 0, 1);

		// 12:00 lands exactly on the second key, so f = 1 and that key's colour comes out
		// unchanged.
		fader.setValue(12 * HOUR);
		assertEquals(1, fader.interval.red, 1e-5);
		assertEquals(0.5f, fader.interval.alpha, 1e-5);

		Interval color = new Interval();
		// 9:00 lies between the keys at 6 and 12: f = (9 - 6) / 6 = 0.5, so red 0 to 1 gives 0.5,
		// blue 1 to 0 gives 0.5 and alpha 1 to 0.5 gives 0.75.
		fader.getColor(9 * HOUR, color);
		assertEquals(0.5f, color.red, 1e-5);
		assertEquals(0.5f, color.blue, 1e-5);
		assertEquals(0.75f, color.alpha, 1e-5);

		// before the first key: from the last key, taken as midnight
		fader.getColor(2 * HOUR, color);
		// At 2:00 next is 0, so the colour runs from the 24:00 key with fromHour 0 and span 6: f =
		// 1/3, green 1 to 0 gives 2/3 and blue 0 to 1 gives 1/3.
		assertEquals(2 / 3f, color.green, 1e-5);
		assertEquals(1 / 3f, color.blue, 1e-5);
		assertEquals(0, color.red, 1e-5);
	}

	@Test
	public void colorsMixAndMultiplyChannelByChannel() {
		int from = Color.argb(255, 200, 0, 100);
		int to = Color.argb(255, 0, 100, 100);
		assertEquals(from, Util.colorTransition(from, to, 0));
		assertEquals(to, Util.colorTransition(from, to, 1));
		// Half way: red 200 to 0 gives 100, green 0 to 100 gives 50 and blue stays 100.
		assertEquals(Color.argb(255, 100, 50, 100), Util.colorTransition(from, to, 0.5f));

		int grass = Color.argb(255, 100, 155, 5);
		// White is 255 on every channel, so each x * 255 / 255 returns x. Black has alpha 255 and
		// zero colour, so the product is black.
		assertEquals(grass, Util.colorMultiply(grass, Color.WHITE));
		assertEquals(Color.BLACK, Util.colorMultiply(grass, Color.BLACK));
	}

	@Test
	public void settingsComeBackAsSaved() {
		CustomSettings saved = new CustomSettings(RuntimeEnvironment.getApplication());
		saved.load();
		saved.timeOfDay = -1;
		saved.particleCount = 7;
		saved.silhouette = true;
		saved.speed = 55;
		saved.moonSize = 11;
		saved.moonHorizontal = 12;
		saved.moonVertical = 13;
		saved.highClouds = false;
		saved.lowClouds = false;
		saved.dandelionCount = 14;
		saved.seedCount = 15;
		saved.background = 3;
		saved.millDistance = 16;
		saved.particleSize = 17;
		saved.save();

		// A second, fresh object shows the values come back from storage and not from the first
		// object's fields.
		CustomSettings loaded = new CustomSettings(RuntimeEnvironment.getApplication());
		loaded.load();
		assertEquals(-1, loaded.timeOfDay);
		assertEquals(7, loaded.particleCount);
		assertEquals(true, loaded.silhouette);
		assertEquals(55, loaded.speed);
		assertEquals(11, loaded.moonSize);
		assertEquals(12, loaded.moonHorizontal);
		assertEquals(13, loaded.moonVertical);
		assertEquals(false, loaded.highClouds);
		assertEquals(false, loaded.lowClouds);
		assertEquals(14, loaded.dandelionCount);
		assertEquals(15, loaded.seedCount);
		assertEquals(3, loaded.background);
		assertEquals(16, loaded.millDistance);
		assertEquals(17, loaded.particleSize);
	}

}
