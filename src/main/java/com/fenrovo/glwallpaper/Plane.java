/*
 * Builds a flat rectangle as a grid mesh and draws it with GL ES 1 client arrays. The constructor
 * fills vertex positions row by row from the top left, then an index buffer of two triangles per
 * cell, then uploads the bitmap as a Texture with one coordinate pair per vertex. setSize rescales
 * the stored vertices in place and copies them again, so the vertices array is the source for
 * vertexBuffer.
 */
package com.fenrovo.glwallpaper;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A width x height rectangle centred on its origin, split into rows x cols cells, tinted by one
 * colour and drawn with its texture, if it has one.
 */
public class Plane {

	public float x;
	public float y;
	public float width;
	public float height;
	public int rows;
	public int cols;
	public float[] vertices;
	public Texture texture;
	public float red = 1, green = 1, blue = 1, alpha = 1;

	public FloatBuffer vertexBuffer;
	public ShortBuffer indexBuffer;
	public int indexCount;

	public Plane(GL10 gl, Bitmap bitmap, float width, float height, int rows, int cols) {
		this.width = width;
		this.height = height;
		this.rows = rows;
		this.cols = cols;

		// (rows + 1) * (cols + 1) vertices of x, y, z: a 2 x 3 grid gives 12 vertices, 36 floats.
		// Row 0 is the top edge (y = height / 2) and col 0 the left edge.
		vertices = new float[(rows + 1) * (cols + 1) * 3];
		for (int row = 0; row <= rows; row++) {
			for (int col = 0; col <= cols; col++) {
				// Example: width 10 and cols 2, col 1 gives x = -5 + 10 * 1 / 2 = 0, the centre
				// line.
				int i = (row * (cols + 1) + col) * 3;
				vertices[i] = -width / 2f + width * col / cols;
				vertices[i + 1] = height / 2f - height * row / rows;
				vertices[i + 2] = 0;
			}
		}
		vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		copyVerticesToBuffer();

		// two triangles a cell
		indexCount = rows * cols * 6;
		// Indices are 16-bit and read as GL_UNSIGNED_SHORT, so (rows + 1) * (cols + 1) must stay
		// at or below 65536.
		indexBuffer = ByteBuffer.allocateDirect(indexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				short topLeft = (short)(row * (cols + 1) + col);
				short bottomLeft = (short)(topLeft + cols + 1);
				// Each cell is topLeft, bottomLeft, topRight and then topRight, bottomLeft,
				// bottomRight, both with the same winding. With cols 2, cell (0, 0) gives 0, 3, 1
				// and 1, 3, 4.
				indexBuffer.put(topLeft).put(bottomLeft).put((short)(topLeft + 1));
				indexBuffer.put((short)(topLeft + 1)).put(bottomLeft).put((short)(bottomLeft + 1));
			}
		}
		// The puts left the position at the end; rewinding lets glDrawElements read from the first
		// index.
		indexBuffer.position(0);

		if (bitmap != null) {
			texture = new Texture(gl, bitmap);
			texture.setTextureCoordinates(generateTextureCoordinates(true));
		}
	}

	/**
	 * One s, t pair a vertex, spanning the texture once. Upright puts the bitmap's top row at the
	 * plane's top edge; otherwise it is mirrored top to bottom.
	 */
	public float[] generateTextureCoordinates(boolean upright) {
		float[] coordinates = new float[(rows + 1) * (cols + 1) * 2];
		for (int row = 0; row <= rows; row++) {
			for (int col = 0; col <= cols; col++) {
				int i = (row * (cols + 1) + col) * 2;
				coordinates[i] = (float)col / cols;
				coordinates[i + 1] = upright ? (float)row / rows : 1f - (float)row / rows;
			}
		}
		return coordinates;
	}

	public void setColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public void setColor(int color) {
		setColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
	}

	/**
	 * Scales every x and y by new over old size; the grid is centred on the origin, so it stays
	 * centred. Width 10 to 20 moves x = -5 to -10. The current width and height must be non-zero,
	 * since the ratios divide by them.
	 */
	public void setSize(float newWidth, float newHeight) {
		for (int i = 0; i < vertices.length; i += 3) {
			vertices[i] *= newWidth / width;
			vertices[i + 1] *= newHeight / height;
		}
		width = newWidth;
		height = newHeight;
		copyVerticesToBuffer();
	}

	public void copyVerticesToBuffer() {
		vertexBuffer.position(0);
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
	}

	public void draw(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		// Under GL ES 1's default modulate texture mode this colour tints the texture; white (the
		// default) leaves it as it is.
		gl.glColor4f(red, green, blue, alpha);
		if (texture != null) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.buffer);
		}
		gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		// Texturing is switched off again so later untextured drawing is not sampled. The vertex
		// array state stays enabled.
		if (texture != null) {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}

}
