/*
 * Creates one GL texture name, binds it, sets linear filtering for shrinking and enlarging, and
 * uploads the bitmap as level 0. The constructor needs a current GL context and leaves the texture
 * bound. Coordinates are kept in a direct native-order float buffer for glTexCoordPointer.
 */
package com.fenrovo.glwallpaper;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap uploaded to GL, with the texture coordinates of the shape that shows it.
 */
public class Texture {

	public int textureId;
	public FloatBuffer buffer;

	public Texture(GL10 gl, Bitmap bitmap) {
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		textureId = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	public void setTextureCoordinates(float[] coordinates) {
		buffer = ByteBuffer.allocateDirect(coordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(coordinates);
		buffer.position(0);
	}

}
