/*
 * A depth-sortable scene object that places a Plane at x, y, z through an OpenGLEngine and can
 * fade its level between 0 and 1 over ticks. init stores the engine and adds the plane to the
 * engine's drawables under this sprite's class, and generateRandomPlane later draws from that same
 * per-class pool. draw resets the modelview and translates by position minus the engine's real
 * offsets before drawing the plane.
 */
package com.fenrovo.opengl;

import javax.microedition.khronos.opengles.GL10;

public class Sprite implements Comparable<Sprite> {

	public float x;
	public float y;
	public float z = 0;
	public Plane plane;
	public boolean foreground;
	public boolean visible;
	public float xRot;
	public float yRot;
	public float zRot;
	public boolean active = true;
	public Image image;
	public OpenGLEngine engine;
	/**
	 * fade is kept within 0..1 by fade(); fadeStep is the change per tick, and zero means no fade
	 * is running.
	 */
	public float fade = 1;
	public float fadeStep = 0;

	/**
	 * Call this before move, draw or generateRandomPlane, since they read engine and plane.
	 */
	public void init(OpenGLEngine newEngine, Plane newPlane) {
		registerEngine(newEngine);
		engine.drawables.add(getClass(), newPlane);
		plane = newPlane;
	}

	public void registerEngine(OpenGLEngine newEngine) {
		engine = newEngine;
	}

	public void tick() {

		if (fadeStep != 0)
			fade();

	}

	public void move(float dir) {
		// Example: dir 1, aspect 1.5, z -4, width 2 gives x -= -3 + 2, so x grows by 1.
		x -= dir * engine.aspect * 0.5f * z + Math.signum(dir) * plane.width;
	}

	@Override
	public int compareTo(Sprite another) {
		// A null argument leaves ret at 1, so this sprite sorts after null.
		int ret = 1;
		try {
			if (another != null) {
				if (z < another.z)
					ret = -1;
				else if (z > another.z)
					ret = 1;
				else
					ret = 0;
			}
		} catch (Exception e) {
		}
		return ret;
	}

	public void copy(Sprite s) {
		s.x = x;
		s.y = y;
		s.z = z;
		s.plane = plane;
		s.visible = visible;
	}

	public void generateRandomPlane() {
		plane = engine.drawables.getRandom(getClass());
	}

	public void draw(GL10 gl) {
		gl.glLoadIdentity();
		gl.glTranslatef(x - engine.realOffsetX, y
				- engine.realOffsetY, z);

		plane.draw(gl);

	}

	public void fade() {
		fade += fadeStep;
		// Example: fade 0.95 with step 0.1 reaches 1.05, is clamped to 1, and the step is cleared
		// so tick stops fading.
		if (fadeStep > 0 && fade > 1) {
			fade = 1;
			fadeStep = 0;
		} else {
			if (fadeStep < 0 && fade < 0) {
				fade = 0;
				fadeStep = 0;
			}
		}
	}

	public float getX(float percent) {
		// percent 0 gives the left edge, 0.5 the centre and 1 the right edge.
		return x - plane.width * 0.5f + plane.width * percent;
	}

	public float getY(float percent) {
		return y - (plane.height * 0.5f) + (plane.height * percent);
	}

}
