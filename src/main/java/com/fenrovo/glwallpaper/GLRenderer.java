package com.fenrovo.glwallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives a GameEngine from a GLSurfaceView, for the live wallpaper and the settings preview alike.
 * The engine is made and started with the renderer, so callers can reach it at once.
 */
public class GLRenderer implements GLSurfaceView.Renderer {

	public GameEngine engine;

	public GLRenderer(Context context, Class<? extends GameEngine> engineClass) {
		try {
			engine = engineClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		engine.start(context);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new GL context has none of the old textures: the next size inits again.
		engine.initialized = false;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		engine.setSize(gl, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		engine.draw(gl);
	}

}
