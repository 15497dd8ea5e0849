/*
 * Draws one quad as a triangle fan with a colour per vertex, so GL blends the four corner colours
 * across it as a gradient. The colours live in the colors array, four floats per corner, and reach
 * GL only through copyColorsToBuffer.
 */
package com.fenrovo.glwallpaper;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * An untextured width x height quad centred on its origin, with a colour for each corner:
 * 0 top left, 1 top right, 2 bottom right, 3 bottom left.
 */
public class Square {

	public float x;
	public float y;
	public float width;
	public float height;
	public float[] colors = new float[16];

	public FloatBuffer vertexBuffer;
	public FloatBuffer colorBuffer;

	public Square(float width, float height) {
		this.width = width;
		this.height = height;
		float[] vertices = {
			-width / 2f, height / 2f, 0,
			width / 2f, height / 2f, 0,
			width / 2f, -height / 2f, 0,
			-width / 2f, -height / 2f, 0,
		};
		vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
		// Allocated once for 16 floats; setColor(Color.WHITE) fills every corner and copies it in.
		colorBuffer = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		setColor(Color.WHITE);
	}

	/**
	 * Corner 2 writes colors[8] to colors[11]. This edits the array only; copyColorsToBuffer must
	 * follow before the change is drawn.
	 */
	public void changeColor(int corner, float red, float green, float blue, float alpha) {
		colors[corner * 4] = red;
		colors[corner * 4 + 1] = green;
		colors[corner * 4 + 2] = blue;
		colors[corner * 4 + 3] = alpha;
	}

	public void copyColorsToBuffer() {
		colorBuffer.position(0);
		colorBuffer.put(colors);
		colorBuffer.position(0);
	}

	public void setColor(int color) {
		for (int corner = 0; corner < 4; corner++)
			changeColor(corner, Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
		copyColorsToBuffer();
	}

	public void draw(GL10 gl) {
		// Turned off first so a texture left enabled elsewhere is not sampled onto this quad.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		// Fan order 0, 1, 2, 3 (top left, top right, bottom right, bottom left) covers the quad as
		// triangles 0-1-2 and 0-2-3.
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
		// The colour array is disabled afterwards so shapes that use glColor4f, such as Plane, are
		// not coloured from this buffer.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}

}
