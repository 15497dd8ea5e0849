// The start: runs the app under Robolectric as Android would, and plays the GL thread's part with
// GLStandIn, since no GL runs here. Run it with: mvn -q test -Dtest=Start
package com.fenrovo.tulipwindmillfull;

import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrovo.glwallpaper.GLLWPService;
import com.fenrovo.glwallpaper.GLRenderer;
import com.fenrovo.tulipwindmill.WindmillEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Frames run only when called here, on the test thread, while on a device the GL thread calls
	 * onDrawFrame on its own.
	 */
	static void frames(GLRenderer renderer, GLStandIn gl, int count) {
		for (int i = 0; i < count; i++) {
			gl.calls.clear();
			renderer.onDrawFrame(gl.gl);
		}
	}

	static void print(String what, WindmillEngine engine, GLStandIn gl) {
		System.out.printf("%s: frame %d, textures made %d, draw calls in the last frame %d, offsetX %.3f, realOffsetX %.3f, mill x %.3f, tulips %d, time of day %02d:%02d%n",
				what, engine.counter, gl.texturesMade, gl.calls("glDrawElements").size() + gl.calls("glDrawArrays").size(),
				engine.offsetX, engine.realOffsetX, engine.mill.x, engine.dandelionCount, engine.timer / 3600000, engine.timer / 60000 % 60);
	}

	static MotionEvent touch(int action, float x) {
		return MotionEvent.obtain(0, 0, action, x, 400, 0);
	}

	@Test
	public void wallpaper() {
		LWPService service = Robolectric.buildService(LWPService.class).create().get();
		GLLWPService.GLEngine engine = (GLLWPService.GLEngine) service.onCreateEngine();
		// Android calls onCreate itself when it attaches an engine; here it is called by hand.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);

		GLStandIn gl = new GLStandIn();
		// The EGLConfig is null here, where a device's GL thread passes the chosen config.
		engine.renderer.onSurfaceCreated(gl.gl, null);
		engine.renderer.onSurfaceChanged(gl.gl, 480, 800);
		WindmillEngine windmill = (WindmillEngine) engine.renderer.engine;
		frames(engine.renderer, gl, 30);
		print("wallpaper", windmill, gl);

		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 400));
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 250));
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100));
		engine.onTouchEvent(touch(MotionEvent.ACTION_UP, 100));
		System.out.println("dragged 300 px to the left");
		frames(engine.renderer, gl, 60);
		print("wallpaper", windmill, gl);

		engine.onVisibilityChanged(false);
		engine.onDestroy();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settingsScreen() throws Exception {
		LWPActivity activity = Robolectric.buildActivity(LWPActivity.class).setup().get();
		GLStandIn gl = new GLStandIn();
		activity.renderer.onSurfaceCreated(gl.gl, null);
		activity.renderer.onSurfaceChanged(gl.gl, 480, 800);
		frames(activity.renderer, gl, 10);
		print("preview", activity.engine, gl);
		System.out.println("mill distance " + activity.engine.cs.millDistance);
		controls(activity.findViewById(R.id.frameLayout));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target", "settings-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + file.getAbsolutePath());
	}

	static void controls(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				controls(((ViewGroup) view).getChildAt(i));
		} else if (view instanceof CheckBox) {
			System.out.println("  [" + (((CheckBox) view).isChecked() ? "x" : " ") + "] " + ((CheckBox) view).getText());
		} else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("  " + ((TextView) view).getText());
		}
	}

}
