/*
 * Drives the full wallpaper service the way the system would, with GL calls going to a GLStandIn
 * recorder, and checks drawing, preference changes, drags, visibility and the clock. Setup keeps
 * the order onCreateEngine, onCreate, visibility, then surface created and sized before any frame
 * is drawn.
 */
package com.fenrovo.tulipwindmillfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.fenrovo.glwallpaper.GLLWPService;
import com.fenrovo.tulipwindmill.WindmillEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

	LWPService service;
	GLLWPService.GLEngine engine;
	WindmillEngine windmill;
	GLStandIn gl = new GLStandIn();
	SharedPreferences prefs;

	@Before
	public void startAsAndroidDoes() {
		service = Robolectric.buildService(LWPService.class).create().get();
		engine = (GLLWPService.GLEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		// onSurfaceCreated clears engine.initialized, so the engine starts uninitialised before
		// the size is given.
		engine.renderer.onSurfaceCreated(gl.gl, null);
		engine.renderer.onSurfaceChanged(gl.gl, 480, 800);
		windmill = (WindmillEngine) engine.renderer.engine;
		prefs = service.getSharedPreferences(service.getString(R.string.sharedPrefs), 0);
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			// The recorder is cleared before each frame, so checks see only the calls of the last
			// frame.
			gl.calls.clear();
			engine.renderer.onDrawFrame(gl.gl);
		}
	}

	/**
	 * True if any glTranslatef in the last frame used z as its third argument.
	 */
	boolean translatedTo(float z) {
		for (GLStandIn.Call call : gl.calls("glTranslatef"))
			if ((Float) call.args[2] == z)
				return true;
		return false;
	}

	void drag(float... xs) {
		// The down event only records the position, so the first move is measured from xs[0], and
		// each later move swipes by the x difference.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xs[0], 400, 0));
		for (int i = 1; i < xs.length; i++)
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, xs[i], 400, 0));
	}

	@Test
	public void wallpaperDrawsTheSceneAndFollowsStoredSettings() {
		frames(3);
		assertEquals(15, gl.texturesMade);
		assertEquals(40 + 16, windmill.sprites.length / 2);
		// The expected depth follows the stored mill distance, offset by -30: 20 here and 35 once
		// the preference changes.
		assertTrue(translatedTo(-30 - 20));

		// Written straight to preferences without the settings screen; the very next frame already
		// draws at the new depth.
		prefs.edit().putInt("mill_distance", 35).commit();
		frames(1);
		assertTrue(translatedTo(-30 - 35));
	}

	@Test
	public void dragScrollsTheSceneAndTheMillHopsAhead() {
		drag(400, 250, 100);
		assertEquals(2, windmill.offsetX, 1e-5);
		frames(1);
		assertEquals(2 / 13f, windmill.realOffsetX, 1e-5);

		// a move of more than 300 px counts as 300
		drag(0, 1000);
		assertEquals(0, windmill.offsetX, 1e-5);

		// Twenty drags of -300 px each, then 300 frames so realOffsetX settles at 40.
		for (int i = 0; i < 20; i++)
			drag(400, 100);
		frames(300);
		assertEquals(40, windmill.realOffsetX, 0.01);
		assertTrue(windmill.mill.x > windmill.realOffsetX);
	}

	@Test
	public void hiddenWallpaperPausesItsView() {
		final List<String> seen = new ArrayList<>();
		// The view is replaced with one that records calls, so the test sees only what
		// onVisibilityChanged asks of it.
		engine.view = engine.new WallpaperGLSurfaceView(service) {
			@Override
			public void onPause() { seen.add("pause"); }
			@Override
			public void onResume() { seen.add("resume"); }
		};
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		assertEquals(List.of("pause", "resume"), seen);
	}

	@Test
	public void clockIsFixedOrRealTime() {
		prefs.edit().putInt("time_of_day", 15 * 3600000).commit();
		frames(5);
		assertEquals(15 * 3600000, windmill.timer);

		prefs.edit().putInt("time_of_day", -1).commit();
		frames(1);
		Calendar now = Calendar.getInstance();
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Compared in minutes with a tolerance of 1, allowing a minute boundary between the frame
		// and the Calendar read.
		assertEquals(minutes, windmill.timer / 60000, 1);
	}

}
