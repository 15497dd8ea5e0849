/*
 * Opens the full version's settings activity under Robolectric with some preferences stored first,
 * and draws one preview frame into a GLStandIn. It checks that the controls show the stored
 * values, that sliding or clicking writes the preference and reaches the preview engine, and that
 * the set-wallpaper button targets the service.
 */
package com.fenrovo.tulipwindmillfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrovo.glwallpaper.GameEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	SharedPreferences prefs;
	LWPActivity activity;
	GLStandIn gl = new GLStandIn();

	@Before
	public void storeSomeSettings() {
		// This must be the same preference file the app's settings read, or the stored values
		// would not be seen.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("tulipwindmillfull", 0);
		// Stored before the activity is built, because onCreate loads the settings.
		prefs.edit().putInt("speed", 42).putInt("dandelion_count", 12).putBoolean("high_clouds", false).commit();
	}

	void open() {
		// setup runs the activity to resumed, so onCreate's load and setValues have already run.
		activity = Robolectric.buildActivity(LWPActivity.class).setup().get();
		// The test plays the GL thread's part: the surface is created, sized, and then one frame
		// is drawn.
		activity.renderer.onSurfaceCreated(gl.gl, null);
		activity.renderer.onSurfaceChanged(gl.gl, 480, 800);
		activity.renderer.onDrawFrame(gl.gl);
	}

	void slide(int id, int progress) {
		SeekBar bar = (SeekBar) activity.findViewById(id);
		bar.setProgress(progress);
		// setProgress only fires onProgressChanged; the stop-tracking callback is what stores and
		// saves, so the test calls it as a lifted finger would.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void screenShowsStoredSettingsAndPreviewDraws() {
		open();
		assertEquals(42, ((SeekBar) activity.findViewById(R.id.sbSpeed)).getProgress());
		// The label reads getString(labelId) + ": " + progress, set when setValues moved the bar.
		assertEquals("Cloud speed: 42", ((TextView) activity.findViewById(R.id.txtSpeed)).getText().toString());
		assertEquals(12, ((SeekBar) activity.findViewById(R.id.sbDandelionCount)).getProgress());
		// Moon size was not stored beforehand, so 30 here is the default.
		assertEquals(30, ((SeekBar) activity.findViewById(R.id.sbMoonSize)).getProgress());
		assertFalse(((CheckBox) activity.findViewById(R.id.cbHighClouds)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.cbLowClouds)).isChecked());

		assertEquals(15, gl.texturesMade);
		assertEquals(12, activity.engine.dandelionCount);
		assertTrue(gl.calls("glDrawElements").size() > 12);
	}

	@Test
	public void controlsStoreTheirSettingsAndThePreviewFollows() {
		open();
		slide(R.id.sbDandelionCount, 25);
		assertEquals(25, prefs.getInt("dandelion_count", 0));
		// Two sprite entries each: (25 + 16) * 2 = 82.
		assertEquals((25 + 16) * 2, activity.engine.sprites.length);

		slide(R.id.sbMoonSize, 50);
		assertEquals(50, prefs.getInt("moon_size", 0));
		// Size 50 gives a width of 70, and the leftmost vertex sits at -35, half the width,
		// because a Plane is centred on its origin.
		assertEquals(70, activity.engine.moon.width, 1e-5);
		assertEquals(-35, activity.engine.moon.vertices[0], 1e-5);

		slide(R.id.sbMillDistance, 33);
		assertEquals(33, prefs.getInt("mill_distance", 0));
		assertEquals(33, activity.engine.cs.millDistance);

		slide(R.id.sbTimeOfDay, 18 * 60 + 30);
		// Bar value 1110 minutes is stored as 1110 * 60000 = 66,600,000 ms.
		assertEquals((18 * 60 + 30) * 60000, prefs.getInt("time_of_day", 0));
		assertEquals((18 * 60 + 30) * 60000, activity.engine.timer);

		activity.findViewById(R.id.cbHighClouds).performClick();
		assertTrue(prefs.getBoolean("high_clouds", false));
		assertTrue(activity.engine.cs.highClouds);

		activity.findViewById(R.id.cbRealTime).performClick();
		assertEquals(-1, prefs.getInt("time_of_day", 0));
		// Real time is stored as -1, and the time bar is disabled while it is on.
		assertEquals(GameEngine.CLOCK_REAL_TIME, activity.engine.clock);
		assertFalse(activity.findViewById(R.id.sbTimeOfDay).isEnabled());
	}

	@Test
	public void setWallpaperOpensTheChooserForTheService() {
		open();
		activity.findViewById(R.id.btnSetWallpaper).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		// The component must name LWPService, so the activity's serviceName has to be that class's
		// name.
		assertEquals(new ComponentName(activity, LWPService.class),
				intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

}
