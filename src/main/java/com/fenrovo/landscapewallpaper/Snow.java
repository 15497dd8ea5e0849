/*
 * Simulates drifting snow particles and draws them as OpenGL ES point sprites. setParticleCount
 * builds the point set and its direct buffers; tick moves each visible point and respawns the
 * rest; draw binds the client arrays and calls sort, which ranks points by depth from the
 * modelview matrix and copies positions, colors and sizes into the buffers just before
 * glDrawArrays. setParticleCount, tick and sort hold the object's monitor while using the point
 * arrays. Colors come from the host's day faders in silhouette mode, otherwise from farColor.
 */
package com.fenrovo.landscapewallpaper;

import android.graphics.Color;

import com.fenrovo.glwallpaper.Texture;
import com.zenmevia.game.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Snow {
	public int farColor;
	public Random rand;
	public float x = 0, y = 0, z = 1f, xDir = 0.1f, yDir = 0.13f, zDir = 0;
	public float maxZ = -200, maxX = 100, maxY = 100;
	public float offsetX = 0;
	public float xFactor;
	public float groundFactor = 0.4f;
	public int mod = 25000;
	private float[] vertices;
	private FloatBuffer vertexBuffer;
	private float[] sizes;
	private FloatBuffer sizeBuffer;
	private float[] colors;
	private FloatBuffer colorBuffer;
	private float[] dirs;
	public Texture texture = null;
	public boolean pointLock = false;
	
	public Point[] points;
	
	public static final float maxRadius = 20f;
	
	public LandscapeEngine host;
	
	/**
	 * xFactor is the screen aspect ratio, so host.width and host.height must be set before
	 * construction; a zero height makes the float division give infinity or NaN.
	 */
	public Snow(LandscapeEngine host) {
		rand = new Random();
		this.host = host;
		xFactor = (float)(host.width) / (float)(host.height);
		points = new Point[0];
		setParticleCount(1000);
	}
	
	/**
	 * Keeps the existing particles when the count is unchanged; otherwise it rebuilds every array:
	 * three floats per vertex, one size and four color components per point.
	 */
	public void setParticleCount(int count) {
		synchronized (this){
			if ((points != null) && (points.length == count)) {
				return;
			}
			this.points = new Point[count];
			vertices = new float[points.length * 3];
			dirs = new float[points.length * 3];
			sizes = new float[points.length];
			colors = new float[points.length * 4];
			for (int i = 0; i < points.length; i++) {
				points[i] = new Point();
				generatePoint(i);
				points[i].speed = -0.01f + rand.nextFloat() * -0.005f;
				points[i].angle = rand.nextFloat() * 360;
				points[i].radius = rand.nextFloat() * maxRadius;
				points[i].red = 1.00f;
				points[i].green = 1.0f;
				points[i].blue = 1.00f;
				points[i].alpha = 1f;
			}
			// Direct buffers in native order, four bytes per float, as GL client arrays read them.
			ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
	        vbb.order(ByteOrder.nativeOrder());
	        vertexBuffer = vbb.asFloatBuffer();
	        vertexBuffer.put(vertices);
	        vertexBuffer.position(0);
	        
	        ByteBuffer sbb = ByteBuffer.allocateDirect(sizes.length * 4);
	        sbb.order(ByteOrder.nativeOrder());
	        sizeBuffer = sbb.asFloatBuffer();
	        sizeBuffer.put(sizes);
	        sizeBuffer.position(0);
	        
	        ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
	        cbb.order(ByteOrder.nativeOrder());
	        colorBuffer = cbb.asFloatBuffer();
	        colorBuffer.put(colors);
	        colorBuffer.position(0);
		}
	}

	/**
	 * Spawns a point at a depth between maxZ/2 and maxZ (-100 to -200 by default). It then scales
	 * x and y from [-1,1] by the view half-extent at that depth, 0.42 per unit of distance, so
	 * z=-150 puts y within ±63. Each new point drifts toward the viewer, downward and to the
	 * right, and fades in over 10 ticks.
	 */
	public void generatePoint(int i) {
		points[i].fadeIn = 10;
		points[i].z = maxZ / 2f + rand.nextFloat() * maxZ / 2f;
		points[i].x = rand.nextFloat() * 2f - 1f;
		points[i].y = rand.nextFloat() * 2f - 1f;
		points[i].x *= -points[i].z * 0.42f * xFactor;
		points[i].y *= -points[i].z * 0.42f;
		points[i].zDir = rand.nextFloat() * 0.1f + 0.1f;
		points[i].yDir = -0.06f - rand.nextFloat() * 0.06f;
		points[i].xDir = rand.nextFloat() * 0.03f + 0.03f;
	}
	
	/**
	 * Uses the same 0.42 slope as generatePoint and shifts x by the scroll translation applied in
	 * draw. Points at or behind z=0 never count as visible.
	 */
	public boolean isVisible(int i) {
		if ((points[i].z < 0) &&
		(points[i].y < -points[i].z * 0.42f) &&
		(points[i].y > points[i].z * 0.42f) &&
		(points[i].x + offsetX * -5f < -points[i].z * 0.42f * xFactor) &&
		(points[i].x + offsetX * -5f > points[i].z * 0.42f * xFactor)) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setTexture(Texture texture) {
		this.texture = texture;
	}
	
	/**
	 * A point that leaves the view is replaced on this tick rather than moved, so the particle
	 * count stays constant.
	 */
	public void tick() {
		synchronized(this) {
			for (int i = 0; i < points.length; i++) {
				if (isVisible(i)) {
					if (points[i].fadeIn > 0) {
						points[i].fadeIn--;
					}
					points[i].z += points[i].zDir;
					points[i].y += points[i].yDir;
					points[i].x += points[i].xDir;
				} else {
					generatePoint(i);
				}
			}
		}
	}
	
	public void offset(float x) {
		offsetX = x;
	}
	
	public void draw(GL10 gl) {
		
		gl.glFrontFace(GL10.GL_CCW);
		
		// Without a texture the points render as smooth, untextured dots.
		if (texture != null) {
	        gl.glEnable(GL10.GL_TEXTURE_2D);
	        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

	        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.buffer);

	        // Render the points as textured sprites
	        ((GL11)gl).glTexEnvi(GL11.GL_POINT_SPRITE_OES,
	                             GL11.GL_COORD_REPLACE_OES,
	                             GL10.GL_TRUE);
	        gl.glEnable(GL11.GL_POINT_SPRITE_OES);
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
		}
        gl.glEnable(GL10.GL_POINT_SMOOTH);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);
        ((GL11)gl).glPointSizePointerOES(GL10.GL_FLOAT, 0, sizeBuffer);
        
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		
        // Resetting before translating keeps the scroll offset from accumulating across frames.
        // sort must run after this because it reads the resulting modelview matrix.
        gl.glLoadIdentity();
        gl.glTranslatef(offsetX * -5f, 0f, 0f);

        sort(gl);
		
		
		gl.glDrawArrays(GL10.GL_POINTS, 0, vertices.length / 3);
		gl.glDisable(GL10.GL_POINT_SMOOTH);
		gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL11.GL_POINT_SPRITE_OES);
		
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        
        gl.glDisableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);
        gl.glDisableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);

	}

	// Orders the points back to front by their distance to the view plane
	public void sort(GL10 gl) {

		float[] modelView = new float[16];
		((GL11)gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelView, 0);

		// plA to plC are the negated third column of the column-major modelview matrix, the view
		// axis, so realZ grows with distance from the viewer.
		float plx = modelView[12];
		float plz = modelView[14];
		float plA = -modelView[2];
		float plB = -modelView[6];
		float plC = -modelView[10];
		float plD = -(plA * plx) -(plB * plx) - (plC * plz);

		synchronized (this) {
			for (Point p : points) {
				p.realZ = (p.x * plA) + (p.y * plB) + (p.z * plC) + plD;
			}

			// compareTo sorts descending by realZ, so the farthest points come first and blend
			// under nearer ones.
			Arrays.sort(points);
			
			// Runs inside the lock so the buffers match the sorted order.
			transferPointsToBuffers();
		}

	}
	
	/**
	 * Depth fraction t = (-maxZ + z) / -maxZ is 0 at z=-200 and 1 at z=0. Color blends from
	 * farColor toward white as t rises, or between darkened fader colors in silhouette mode. Alpha
	 * is premultiplied into RGB, so fadeIn=5 gives half alpha.
	 */
	public void transferPointsToBuffers() {
		for (int i = 0; i < points.length; i++) {
			vertices[i * 3 + 0] = points[i].x;
			vertices[i * 3 + 1] = points[i].y;
			vertices[i * 3 + 2] = points[i].z;
			
			int color;
			if (host.settings.silhouette) {
				color = Util.colorTransition(Util.colorTransition(host.dayFader1.interval.getColor(), 0xff000000, 0.2f),
						Util.colorTransition(host.dayFader2.interval.getColor(), 0xff000000, 0.7f),
						(-maxZ + points[i].z) / (-maxZ));
			} else {
				color = Util.colorTransition(farColor, 0xffffffff, (-maxZ + points[i].z) / (-maxZ));
			}
			float alphaVal = 1f;
			if (points[i].fadeIn > 0) {
				alphaVal = 1f - points[i].fadeIn / 10f;
			}
			colors[i * 4 + 3] = alphaVal * (Color.alpha(color) / 255f);
			colors[i * 4 + 0] = (Color.red(color) / 255f) * colors[i * 4 + 3];
			colors[i * 4 + 1] = (Color.green(color) / 255f) * colors[i * 4 + 3];
			colors[i * 4 + 2] = (Color.blue(color) / 255f) * colors[i * 4 + 3];
			
			// Size is t² × 15 × density with a floor of 3. For example, z=-100 gives 0.25 × 15 =
			// 3.75 at density 1, while z=-150 gives 0.94 and is clamped to 3.
			sizes[i] = (-maxZ + points[i].z) / (-maxZ);
			sizes[i] *= sizes[i];
			sizes[i] *= 15f;
			sizes[i] *= host.density;
			if (sizes[i] < 3) {
				sizes[i] = 3;
			}
		}
		
		// Each buffer is rewound before and after the put so GL reads from the first element.
		vertexBuffer.position(0);
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
        
		colorBuffer.position(0);
		colorBuffer.put(colors);
		colorBuffer.position(0);
        
		sizeBuffer.position(0);
        sizeBuffer.put(sizes);
        sizeBuffer.position(0);
	}

	/**
	 * Holds one particle's position, drift and fade state; realZ is the sort key set by sort.
	 */
	public class Point implements Comparable<Point> {
		public int fadeIn;
		float radius;
		float angle, speed;
		float red, green, blue, alpha;
		float x;
		float y;
		float z;
		float realZ;
		
		public float xDir, yDir, zDir;

		@Override
		public int compareTo(Point another) {
			if (realZ < another.realZ) {
				return 1;
			} else if (realZ > another.realZ) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
