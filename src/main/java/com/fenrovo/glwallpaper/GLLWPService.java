/*
 * Runs a live wallpaper by pointing a GLSurfaceView at the wallpaper's own surface and driving a
 * GameEngine through GLRenderer. onCreateEngine calls the subclass's init first, so engineClass is
 * set before GLEngine.onCreate builds the renderer from it. Visibility pauses or resumes the view.
 * Scroll offsets go straight to the engine, and touch moves become swipe deltas measured from the
 * previous touch event.
 */
package com.fenrovo.glwallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * A live wallpaper that renders an engineClass engine with OpenGL ES on the wallpaper's surface.
 * Subclasses set engineClass in init().
 */
public abstract class GLLWPService extends WallpaperService {

	public Class<? extends GameEngine> engineClass;

	public abstract void init();

	@Override
	public Engine onCreateEngine() {
		// init has to run before the engine is built, because GLEngine.onCreate reads engineClass
		// to make the renderer.
		init();
		return new GLEngine();
	}

	public class GLEngine extends Engine {

		public GLRenderer renderer;
		public WallpaperGLSurfaceView view;
		/**
		 * The position of the last touch event of any action, so a move reports the distance since
		 * the previous event and not since the press.
		 */
		public float lastX, lastY;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			renderer = new GLRenderer(GLLWPService.this, engineClass);
			view = new WallpaperGLSurfaceView(GLLWPService.this);
			view.setRenderer(renderer);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				view.onResume();
			} else {
				view.onPause();
				// Only hiding notifies the engine; showing again only resumes the view.
				renderer.engine.pause();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			renderer.engine.setOffset(xOffset, yOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Down and up events only update lastX and lastY, so the first move after a press is
			// measured from the press point.
			if (event.getAction() == MotionEvent.ACTION_MOVE)
				renderer.engine.swipe(event.getX() - lastX, event.getY() - lastY);
			lastX = event.getX();
			lastY = event.getY();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			view.onDestroy();
		}

		/**
		 * Draws on the wallpaper's own surface instead of a window's.
		 */
		public class WallpaperGLSurfaceView extends GLSurfaceView {

			public WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				// GLSurfaceView draws into whatever holder this returns, so handing it the
				// wallpaper engine's holder makes it render onto the wallpaper.
				return getSurfaceHolder();
			}

			public void onDestroy() {
				// The view is never attached to a window, so the detach hook a window would call
				// is invoked by hand when the wallpaper engine goes away.
				super.onDetachedFromWindow();
			}

		}

	}

}
