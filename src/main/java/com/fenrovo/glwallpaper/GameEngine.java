/*
 * Base engine for an OpenGL ES 1.0 live wallpaper scene. It keeps the screen size, orientation
 * flags, frame timing and settings, and offers helpers for textures, bitmaps and projection
 * geometry. start must run first because bitmap loading reads context. setSettings must come
 * before setSize, since setSize calls loadSettings, which calls settings.load. setSize tracks
 * orientation and, while initialized is false, runs init, loadSettings and applySettings before
 * setting a 45-degree perspective. draw adds up frame delays and calls tick, and any preference
 * change reloads and reapplies settings; the remaining hooks are empty here.
 */
package com.fenrovo.glwallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLU;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GameEngine implements SharedPreferences.OnSharedPreferenceChangeListener {
	
    public static final int CLOCK_STATIC_TIME    = 1;
    public static final int CLOCK_REAL_TIME      = 2;
    public static final int CLOCK_TIME_LAPSE     = 3;

	public Random rand = new Random();
	
	public float farZ = 500f;
	public float offsetX;
	public float offsetY;
	
	public int benchmarkCounter;
	public int maxBenchmarks = 30;
	public int accDelay;
	
	public int width;
	public int height;
	public float aspect;
	public float density;
	
	public long counter;
	public BackgroundThread bt;
	/**
	 * Starts at construction time, so the first draw's delay also covers the time spent before
	 * rendering began.
	 */
	public long lastUpdate = SystemClock.uptimeMillis();
    public Context context;

	public boolean initialized;
	public boolean landscapeMode;
	public boolean orientationLockedPortraitMode;
	public boolean orientationChanged;
	public boolean hasBeenInLandscapeMode;

	public long lastMidnight;
	public long timeSinceMidnight;

	public int timer;
	/**
	 * Holds one of the three CLOCK_ constants above; the engine starts in static-time mode.
	 */
	public int clock = CLOCK_STATIC_TIME;

	public Settings settings;
	
	public void start(Context context) {
		
		this.context = context;
		
		bt = new BackgroundThread(context);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;

        Log.i("wallpaper", "density: " + density);
        
		// After this registration, any change to this preference file runs loadSettings and
		// applySettings through onSharedPreferenceChanged.
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedPrefs), 0);
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		// 7 hours in milliseconds
		timer = (7 * 60 * 60 * 1000);
		
	}
	
	public void setSettings(Settings settings) {
		this.settings = settings;
	}
	
	public void init(GL10 gl) {}
	
	public void tick() {
		counter++;
	}
	
	public void draw(GL10 gl) {
		
		// Adds the milliseconds since the previous frame. Once benchmarkCounter reaches
		// maxBenchmarks (30), both the counter and the sum are reset, so accDelay holds the total
		// of at most 29 recent frames between resets.
		accDelay += SystemClock.uptimeMillis() - lastUpdate;
		lastUpdate = SystemClock.uptimeMillis();
		
		benchmarkCounter++;
		if (benchmarkCounter == maxBenchmarks) {
			benchmarkCounter = 0;
			accDelay = 0;
		}
		
		tick();

	}
	
	public void setSize(GL10 gl, int w, int h) {
		
		// A zero width means no size has been seen yet, so the first surface size always counts as
		// an orientation change.
		if (width == 0)
			orientationChanged = true;
		
		width = w;
		height = h;
		aspect = (float)width / (float)height;

		// A square surface counts as portrait; orientationChanged is raised only when the mode
		// actually flips.
		if (width <= height) {
			
			if (landscapeMode) {
				orientationChanged = true;
				landscapeMode = false;
			}
			
		} else {
			
			if (! landscapeMode) {
				orientationChanged = true;
				landscapeMode = true;
				hasBeenInLandscapeMode = true;
			}
			
		}
		
		if (! initialized) {
			
			init(gl);
			loadSettings();
			applySettings();
			
		}
		
        gl.glViewport(0, 0, width, height);
        
        gl.glMatrixMode(GL10.GL_PROJECTION);        
        gl.glLoadIdentity();
        
        // The near plane is at 1 and the far plane at farZ, with the aspect worked out again from
        // the new size.
        GLU.gluPerspective(gl, 45.0f, (float)width / (float)height, 1f, farZ);
        
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

	}

	public void loadSettings() { settings.load(); }	
	public void applySettings() {}
	
	public void setLastMidnight() {

		Calendar now = Calendar.getInstance();
		    
		Log.d("twintrees", " H: " + now.get(Calendar.HOUR_OF_DAY));
		Log.d("twintrees", " M: " + now.get(Calendar.MINUTE));
		Log.d("twintrees", " S: " + now.get(Calendar.SECOND));
		Log.d("twintrees", "MS: " + now.get(Calendar.MILLISECOND));
		
		// Counts the local time of day in milliseconds: 07:30:15.250 gives 25200000 + 1800000 +
		// 15000 + 250 = 27015250. Subtracting that from the wall clock gives today's local
		// midnight.
		timeSinceMidnight  = (now.get(Calendar.HOUR_OF_DAY) * 60) * (60 * 1000);
		timeSinceMidnight += (now.get(Calendar.MINUTE) * 60) * 1000;
		timeSinceMidnight += (now.get(Calendar.SECOND)) * 1000;
		timeSinceMidnight += now.get(Calendar.MILLISECOND);
		
		lastMidnight = System.currentTimeMillis() - timeSinceMidnight;

	}
	
   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	   
       loadSettings();
       applySettings();

   }
	
	public void clearTexture(GL10 gl, Texture texture) {
		clearTexture(gl, texture.textureId);
	}
	
	public void clearTexture(GL10 gl, int textureId) {

		// glDeleteTextures reads texture names from an IntBuffer, so the single id goes into a
		// direct buffer in native byte order.
		IntBuffer mTextureNameWorkspace = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
		mTextureNameWorkspace.put(0, textureId);
		gl.glDeleteTextures(1, mTextureNameWorkspace);
		mTextureNameWorkspace.clear();
		
	}
	
	public Bitmap loadBitmap(int resourceId) { return loadBitmap(resourceId, -1); }
	public Bitmap loadBitmap(String path) { return loadBitmap(path, -1); }
	public Bitmap loadBitmap(int resourceId, int size) { return (loadBitmap(null, resourceId, size)); }
	public Bitmap loadBitmap(String path, int size) { return (loadBitmap(path, -1, size)); }
	
	/**
	 * A path takes priority over resourceId. The result is always forced square: a 300x200 decode
	 * with size 256 is scaled to 256x256, and with a negative size it becomes 300x300.
	 */
	public Bitmap loadBitmap(String path, int resourceId, int size) {
				
		Bitmap bmp = null;
		
		try {
			
			BitmapFactory.Options bfo = getOptions(path, resourceId, size);

			if (path != null) {
				
				Log.i("wallpaper", "loading bmp: " + path);
				bmp  = BitmapFactory.decodeFile(path, bfo);
				
			} else {

				bmp  = BitmapFactory.decodeResource(context.getResources(), resourceId, bfo);
				
			}
				
					
			// A failed decode gives null, and any exception also ends in null.
			if (bmp == null) return null;
			
			if (size < 0) size = bmp.getWidth();

			if (bmp.getWidth() > size || bmp.getWidth() < size)
				bmp	= Bitmap.createScaledBitmap(bmp, size, size, true);			

		} catch (Exception ex) {
			
			ex.printStackTrace();
			bmp = null;
			
		}
		
		return bmp;
		
	}

	public BitmapFactory.Options getOptions(String path, int size) { return getOptions(path, -1, size); }
	public BitmapFactory.Options getOptions(int resourceId, int size) { return getOptions(null, resourceId, size); }

	/**
	 * The first decode only reads the image bounds. A size below 1 becomes the next power of two
	 * above outWidth. inSampleSize is the truncated width ratio, so outWidth 1000 with size 256
	 * gives 3.
	 */
	public BitmapFactory.Options getOptions(String path, int resourceId, int size) {

		BitmapFactory.Options bfo	= new BitmapFactory.Options();
		bfo.inJustDecodeBounds = true;
		bfo.inScaled = false;
			
		if (path != null)
			BitmapFactory.decodeFile(path, bfo);
		else if (resourceId > -1)
			BitmapFactory.decodeResource(context.getResources(), resourceId, bfo);
			
		if (size < 1) size = getNextPOT(bfo.outWidth);
		
		if (bfo.outWidth <= size)
			bfo.inSampleSize = 1;
		else
			bfo.inSampleSize = (int)((float)bfo.outWidth / (float)size);
		
		// Estimates size*size*32. This is worked out in int arithmetic before it is widened, e.g.
		// 2048 gives 134217728.
		long estimate = size * size * 32;
	
		long maxMemory = Runtime.getRuntime().maxMemory();
		
		Log.d("glwallpaper", "max memory:   " + maxMemory);
		Log.d("glwallpaper", "estimate bmp: " + estimate);
		
		if (estimate > maxMemory) {

			Log.d("glwallpaper", "too large for memory - trying to reduce");
			
			// Halves the target and repeats the bounds pass until the estimate fits under the heap
			// limit. Only the branch that fits turns inJustDecodeBounds off.
			bfo = getOptions(path, resourceId, size / 2);
			
		} else {
		
			bfo.inJustDecodeBounds = false;
			
		}
		
		return bfo;
		
	}
	
	/**
	 * Rounds up to a power of two between 4 and 4096, except that widths below 2 give 1. For
	 * example, 300 gives 512, 3 gives 4, and anything above 2048 gives 4096.
	 */
	public int getNextPOT(int width) {

		if (width < 2) return 1;
		if (width <= 4) return 4;
		if (width <= 8) return 8;
		if (width <= 16) return 16;
		if (width <= 32) return 32;
		if (width <= 64) return 64;
		if (width <= 128) return 128;
		if (width <= 256) return 256;
		if (width <= 512) return 512;
		if (width <= 1024) return 1024;
		if (width <= 2048) return 2048;
		return 4096;
		
	}
		
	/**
	 * Picks the texture size tier from the longer screen side; 800x480 gives 1024.
	 */
	public int getMaxSize() {

		int screen = Math.max(width, height);

		int maxSize = 512;

		if (screen > 512) maxSize = 1024;
		if (screen > 1024) maxSize = 2048;
		if (screen > 2048) maxSize = 4096;

		return maxSize;
		
	}
		
	public float getY(float y, float z, Plane obj) { return getY(y, z, obj.height); }
	/**
	 * 0.415 is close to tan(22.5°), half of the 45-degree vertical field of view, so 0.415*|z| is
	 * half the view height at depth z. y=0 puts an object's centre half its height above the
	 * bottom edge, and y=1 puts it that far above the top. With z=-10, h=2 and y=0 the result is 1
	 * - 4.15 = -3.15.
	 */
	public float getY(float y, float z, float h) {

		// Bottom edge of the view at depth z, shifted by the given fraction of the view height
		float height = h / 2f;
			height += (-0.415f * Math.abs(z));

		    height += (0.415f * Math.abs(z) * y * 2f);

	    return height;	    
					}
	
	public float getX(float x, float z, Plane obj) { return getX(x, z, obj.width); }
	/**
	 * This is the horizontal match for getY, widened by aspect. With z=-10, aspect 0.6, w=2 and
	 * x=0 it gives 1 - 2.49 = -1.49.
	 */
	public float getX(float x, float z, float w) {

		// Left edge of the view at depth z, shifted by the given fraction of the view width
		float width = w / 2f;
		    width += (-0.415f * Math.abs(z) * aspect);

		    width += (0.415f * Math.abs(z) * x * 2f * aspect);

		return width;
					}
	
	public boolean isVisible(float x, float y, float z, float w, float h) { return isVisible(x, y, z, w, h, 0, 0); }
	/**
	 * Only points in front of the camera (negative z) can pass. The horizontal test compares the
	 * object's edges, shifted by offsetX, with ±0.5*aspect*|z|. The vertical test checks only the
	 * centre y against ±0.5*|z|, which is a looser bound than the 0.415 frustum slope. With z=-10
	 * and aspect 0.6, the bound is ±3, so x=3.2 with w=1 still counts as visible.
	 */
	public boolean isVisible(float x, float y, float z, float w, float h, float offsetX, float offsetY) {

		return z < 0
				&& x - offsetX + w * 0.5f > aspect * z * 0.5f
				&& x - offsetX - w * 0.5f < -z * aspect * 0.5f
				&& y < -z * 0.5f
				&& y > z * 0.5f;
		
	}
		
	public void setParticleCount(int particleCount) {
	}
	
	public void pause() {}
	
	public void setOffset(float x, float y) {
    	
		offsetX = x;
		offsetY = y;
    	
	}
    
	public void swipe(float x, float y) {}
    
}
