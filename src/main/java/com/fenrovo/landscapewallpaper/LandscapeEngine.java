/*
 * Draws a live wallpaper scene made of a four-corner gradient sky, a moon and two scrolling cloud
 * layers, all tinted by the time of day. The constructor fills DayFader keyframe tables of (time,
 * red, green, blue, alpha). Each tick moves the millisecond clock `timer` by real time or time
 * lapse, or leaves it fixed, then samples the faders and shifts the cloud planes. draw then
 * renders the sky, the moon and the clouds from those values. init loads bitmaps and GL state only
 * while `initialized` is false, and setSize clears that flag the first time the width grows.
 */
package com.fenrovo.landscapewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.fenrovo.glwallpaper.DayFader;
import com.fenrovo.glwallpaper.GameEngine;
import com.fenrovo.glwallpaper.Interval;
import com.fenrovo.glwallpaper.Plane;
import com.fenrovo.glwallpaper.Settings;
import com.fenrovo.glwallpaper.Square;
import com.fenrovo.glwallpaper.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

public class LandscapeEngine extends GameEngine {
	public LandscapeSettings ls;

	public Square square;
	public Plane landscape;
	public Texture landscapeTexture;
	public Plane cloudsA;
	public Plane cloudsB;
	public Plane lowCloudsA;
	public Plane lowCloudsB;
	/**
	 * Copy of cloudsA's vertex array, filled element by element in init right after the cloud
	 * planes are built.
	 */
	public float[] origCloudVertices;
	public Plane moon;
	public Plane moonShine;
	
	public Texture txParticle;

	/**
	 * Set to true by loadSettings when the stored tree model differs from the value held before
	 * the reload.
	 */
	public boolean loadTreeModel;

	// Disable to skip drawing the landscape
	public boolean enableLandscapeDraw = true;

	/**
	 * Filled in place on each tick from dayFader1..4 and written into the square's vertices 0..3.
	 */
	public Interval c1 = new Interval(); // top-left color
	public Interval c2 = new Interval(); // top-right color
	public Interval c3 = new Interval(); // bottom-right color
	public Interval c4 = new Interval(); // bottom-left color

	public DayFader dayFader1;
	public DayFader dayFader2;
	public DayFader dayFader3;
	public DayFader dayFader4;
	/**
	 * Alpha is 0 until 10, rises to 1 by 12, holds until 15.5 and is back to 0 from 16; drawClouds
	 * checks alpha <= 0 to pick the tinted night branch.
	 */
	public DayFader dayCloudFader = new DayFader();
	public DayFader highCloudFader;
	public DayFader lowCloudFader; // low clouds

	public LandscapeEngine() {
		super();

		// Time, R, G, B, Alpha
		dayCloudFader.add(10, 0, 0, 0, 0);
		dayCloudFader.add(12, 0, 0, 0, 1f);
		dayCloudFader.add(15.5f, 0, 0, 0, 1f);
		dayCloudFader.add(16, 0, 0, 0, 0);
		dayCloudFader.add(24, 0, 0, 0, 0);

		highCloudFader = new DayFader();
		highCloudFader.add(5, 0.2f, 0.2f, 0.2f, 0.4f);
		highCloudFader.add(10, 0.2f, 0.2f, 0.2f, 0.5f);
		highCloudFader.add(12, 0, 1f, 1f, 0f);
		highCloudFader.add(16, 0.3f, 0.2f, 0.2f, 0.5f);
		highCloudFader.add(18, 0.2f, 0.2f, 0.3f, 0.5f);
		highCloudFader.add(24, 0.2f, 0.2f, 0.2f, 0.3f);

		lowCloudFader = new DayFader();
		lowCloudFader.add(5, 0.7f, 0.4f, 0.5f, 0.4f);
		lowCloudFader.add(12, 1f, 1f, 1f, 1f);
		lowCloudFader.add(15.5f, 1f, 1f, 1f, 1f);
		lowCloudFader.add(16, 1f, 0.8f, 0.6f, 0.6f);
		lowCloudFader.add(18, 1f, 0.5f, 0.9f, 0.5f);
		lowCloudFader.add(22, 1f, 0.6f, 0.3f, 0.4f);
		lowCloudFader.add(24, 0f, 1f, 1f, 0.3f);

		// Colors for horizontal background gradient
		dayFader1 = new DayFader();
		dayFader1.add(5, 0, 0, 0.2f, 1.0f);
		dayFader1.add(12, 0.2f, 0.4f, 0.9f, 1.0f);
		dayFader1.add(13, 0.0f, 0.2f, 1.0f, 1.0f);
		dayFader1.add(18, 0.2f, 0.3f, 0.7f, 1.0f);
		dayFader1.add(24, 0, 0, 0.1f, 1.0f);

		dayFader4 = new DayFader();
		dayFader4.add(5, 0, 0, 0.4f, 1.0f);
		dayFader4.add(12, 0.2f, 0.4f, 0.9f, 1.0f);
		dayFader4.add(13, 0.0f, 0.1f, 1.0f, 1.0f);
		dayFader4.add(18, 0.2f, 0.3f, 0.7f, 1.0f);
		dayFader4.add(24, 0, 0, 0.1f, 1.0f);

		// Colors for vertical background gradient
		dayFader2 = new DayFader();
		dayFader2.add(5, 0.5f, 0.0f, 0.1f, 1.0f);
		dayFader2.add(12, 0.8f, 0.8f, 0.93f, 1.0f);
		dayFader2.add(15, 0.6f, 0.7f, 1.0f, 1.0f);
		dayFader2.add(16, 1.0f, 0.9f, 0.4f, 1.0f);
		dayFader2.add(18, 1.0f, 0.8f, 0.2f, 1.0f);
		dayFader2.add(20, 1.0f, 0.0f, 0.0f, 1.0f);
		dayFader2.add(24, 0.0f, 0.0f, 0.4f, 1.0f);

		dayFader3 = new DayFader();
		dayFader3.add(5, 0.6f, 0.2f, 0.0f, 1.0f);
		dayFader3.add(12, 0.8f, 0.8f, 0.93f, 1.0f);
		dayFader3.add(15, 0.6f, 0.7f, 1.0f, 1.0f);
		dayFader3.add(16, 1.0f, 0.6f, 0.3f, 1.0f);
		dayFader3.add(18, 1.0f, 0.5f, 0.1f, 1.0f);
		dayFader3.add(20, 1.0f, 0.2f, 0.1f, 1.0f);
		dayFader3.add(24, 0.0f, 0.0f, 0.4f, 1.0f);

	}

	@Override
	public void start(Context context) {
		super.start(context);
		// 7 h × 3,600,000 ms = 25,200,000 ms after midnight.
		this.timer = 25200000; // Start at 7 o'clock
	}

	@Override
	public void setSettings(Settings settings) {
		super.setSettings(settings);
		// The cast requires the settings object to be a LandscapeSettings, or it throws
		// ClassCastException; `ls` and `settings` then refer to the same object.
		ls = (LandscapeSettings) settings;
	}

	@Override
	public void init(GL10 gl) {
		if (!initialized) {
			Log.d("wallpaper", "GameEngine.init");
			// Square dimensions: 800 x 1500
			square = new Square(800, 1500);
			// Texture size follows screen width: 480 gives 512, 800 gives 1024 and 1440 keeps
			// 2048.
			int textureBitmapSize = 2048;
			if (width <= 600) {
				textureBitmapSize = 512;
			} else if (width <= 1024) {
				textureBitmapSize = 1024;
			}

			// init can run again after setSize clears `initialized`, so the previous GL texture is
			// deleted before the plane is replaced.
			if (landscape != null)
				clearTexture(gl, landscape.texture);
			Bitmap bmp = loadBitmap(R.drawable.landscape, textureBitmapSize);
			landscape = new Plane(gl, bmp, 20, 20, 1, 1);
			bmp.recycle();

			if (moon != null)
				clearTexture(gl, moon.texture);
			bmp = loadBitmap(R.drawable.moon);
			moon = new Plane(gl, bmp, 40, 40, 1, 1);
			bmp.recycle();
			
			
			if(cloudsA!=null)
				clearTexture(gl, cloudsA.texture);			
			cloudsA = new Plane(gl, null, 400, 400, 10, 10);
			cloudsA.x = -0;
			cloudsB = new Plane(gl, null, 400, 400, 10, 10);
			// cloudsB starts one plane width (400) left of cloudsA so the pair tiles horizontally.
			cloudsB.x = -400;
			bmp = loadBitmap(R.drawable.clouds2, textureBitmapSize);
			Texture cloudTexture = new Texture(gl, bmp);
			bmp.recycle();
			// Texture coordinates come from cloudsA's 10×10 grid, and cloudsB reuses them because
			// it has the same size and grid.
			cloudTexture.setTextureCoordinates(cloudsA
			        .generateTextureCoordinates(true));
			// Both clouds use same texture, for memory efficiency
			cloudsA.texture = cloudTexture;
			cloudsB.texture = cloudTexture;
			origCloudVertices = new float[cloudsA.vertices.length];
			
			for (int i = 0; i < cloudsA.vertices.length; ++i) {
				origCloudVertices[i] = cloudsA.vertices[i]; 
			}

			// Only lowCloudsA's texture is deleted, because lowCloudsB shares the same texture
			// object.
			if(lowCloudsA!=null)
				clearTexture(gl, lowCloudsA.texture);			
			
			// Low clouds			
			lowCloudsA = new Plane(gl, null, 200, 400, 1, 1);
			lowCloudsA.y = -100;
			lowCloudsB = new Plane(gl, null, 200, 400, 1, 1);
			// lowCloudsB sits 400 units below lowCloudsA (-100 vs -500), one plane height, so the
			// two stack vertically.
			lowCloudsB.y = -500;
			bmp = loadBitmap(R.drawable.c3, 256);
			cloudTexture = new Texture(gl, bmp);
			bmp.recycle();
			cloudTexture.setTextureCoordinates(lowCloudsA.generateTextureCoordinates(true));
			// Both clouds use same texture, for memory efficiency
			lowCloudsA.texture = cloudTexture;
			lowCloudsB.texture = cloudTexture;
			
			 gl.glClearColor(0, 0, 0, 0.5f);
			 gl.glShadeModel(GL10.GL_SMOOTH);
			 gl.glClearDepthf(1.0f);
			 // With depth testing off, draw order alone decides layering: sky square, then moon,
			 // then clouds.
			 gl.glDisable(GL10.GL_DEPTH_TEST);
			 gl.glEnable(GL10.GL_ALPHA_TEST);
			 gl.glDepthFunc(GL10.GL_LEQUAL);
			 gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
			 gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			 
			initialized = true;
		}

	}

	@Override
	public void tick() {
		super.tick();

		switch (clock) {
		case CLOCK_REAL_TIME:
			// Real time
			timeSinceMidnight = System.currentTimeMillis() - lastMidnight;
			// Once 86,400,000 ms (24 h) have passed since lastMidnight, midnight is recomputed so
			// timer stays within one day and fits the int cast.
			if (timeSinceMidnight >= 86400000L) {
				setLastMidnight();
				timeSinceMidnight = System.currentTimeMillis() - lastMidnight;
			}
			timer = (int) timeSinceMidnight;
			break;
		// From 86,340,000 the next tick gives 86,400,000, which is kept; the tick after that
		// resets to 0.
		case CLOCK_TIME_LAPSE:
			// Accelerated: one minute per tick
			timer += 60000;
			// The accelerated clock wraps to midnight after 24 h (86,400,000 ms).
			if (timer > 86400000)
				timer = 0;
			break;
		default:
			// Fixed time, nothing to do
			break;
		}
		// Only these faders are sampled here; lowCloudFader is sampled in drawClouds, and only
		// when low clouds are enabled.
		dayCloudFader.setValue(timer);
		highCloudFader.setValue(timer);
		dayFader1.getColor(timer, c1);
		dayFader2.getColor(timer, c2);
		dayFader3.getColor(timer, c3);
		dayFader4.getColor(timer, c4);
		if (c1 != null) {
			square.changeColor(0, c1.red, c1.green,
			        c1.blue, c1.alpha);
			square.changeColor(1, c2.red, c2.green,
			        c2.blue, c2.alpha);
			square.changeColor(2, c3.red, c3.green,
			        c3.blue, c3.alpha);
			square.changeColor(3, c4.red, c4.green,
			        c4.blue, c4.alpha);
			// Called after all four corners change so the square's buffer holds the new gradient
			// before draw.
			square.copyColorsToBuffer();
		}

		// When a high cloud plane passes x = 400 it jumps 399.99 behind the other plane, so the
		// pair overlap by 0.01; with A at 400.2 and B at 0.2, A becomes -399.79.
		if (cloudsA.x > 400) {
			cloudsA.x = cloudsB.x - 399.99f;
		}
		if (cloudsB.x > 400) {
			cloudsB.x = cloudsA.x - 399.99f;
		}
		// Low clouds scroll along y instead and wrap past 300 to 400 below their partner.
		if (lowCloudsA.y > 300) {
			lowCloudsA.y = lowCloudsB.y - 400;
		}
		if (lowCloudsB.y > 300) {
			lowCloudsB.y = lowCloudsA.y - 400;
		}
		// With the default speed 15, high clouds move 0.15 × 0.45 = 0.0675 units per tick and low
		// clouds move 0.132.
		cloudsA.x += (settings.speed / 100.0f) * 0.45f;
		cloudsB.x += (settings.speed / 100.0f) * 0.45f;
		lowCloudsA.y += (settings.speed / 100.0f) * 0.88f;
		lowCloudsB.y += (settings.speed / 100.0f) * 0.88f;

	}

	@Override
	public void draw(GL10 gl) {
		super.draw(gl);
		if (enableLandscapeDraw) {
			// Clear the buffer
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			
			gl.glEnable(GL10.GL_DITHER);
						
			// Position the square plane
			gl.glLoadIdentity();
			gl.glTranslatef(square.x, square.y, -400);
			
			
			// Draw the square
			gl.glDisable(GL10.GL_BLEND);
			square.draw(gl);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			if (ls.moonSize > 0) {
				// The moon blends additively, and the default blend function is restored after it
				// is drawn.
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				gl.glLoadIdentity();
				// The moon is offset by -100 on both axes and drawn 30 units nearer than the sky
				// square.
				gl.glTranslatef(ls.moonHorizontal - 100,
				        ls.moonVertical - 100, -400 + 30);
				// This gives 1 at midnight and 0 at noon; at 7:00 (25,200,000) it is 18,000,000 /
				// 43,200,000 ≈ 0.42.
				float transparency = Math.abs(timer - 43200000f)
				        / 43200000f;
				moon.setColor(1, 0.95f, 0.6f, transparency); // Fade in and out
				                                             // transparency
				moon.draw(gl);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}

			drawClouds(gl);
		}

	}

	/**
	 * Each plane resets the modelview, moves back, tilts about x to lie like a ceiling, then
	 * applies its own scroll offset.
	 */
	public void drawClouds(GL10 gl) {

		// Draw high clouds
		if (ls.highClouds) {
			gl.glLoadIdentity();
			// left, up, away
			gl.glTranslatef(-0f, 25f, -30f);
			gl.glRotatef(65, 1f, 0f, 0f);
			gl.glTranslatef(cloudsA.x, -50, 0);
			// Outside the dayCloudFader window, clouds take the highCloudFader tint at full alpha;
			// inside it they are white at 0.7 × alpha, so 0.7 when alpha is 1.
			if (dayCloudFader.interval.alpha <= 0) {
				cloudsA.setColor(0.11f, 0.01f, 0.1f,
				        0.4f * (1.0f - dayCloudFader.interval.alpha));
				cloudsA.setColor(highCloudFader.interval.red,
				        highCloudFader.interval.green,
				        highCloudFader.interval.blue, 1.0f);
				cloudsA.draw(gl);

			} else {
				cloudsA.setColor(1f, 1f, 1f, 0.7f * dayCloudFader.interval.alpha);
				cloudsA.draw(gl);
			}

			gl.glLoadIdentity();
			// left, up, away
			gl.glTranslatef(-0f, 25f, -30f);
			gl.glRotatef(65, 1f, 0f, 0f);
			gl.glTranslatef(cloudsB.x, -50, 0);
			if (dayCloudFader.interval.alpha <= 0) {
				cloudsB.setColor(0.01f, 0.01f, 0.1f, 0.4f);
				cloudsB.setColor(highCloudFader.interval.red,
				        highCloudFader.interval.green,
				        highCloudFader.interval.blue, 1.0f);
				cloudsB.draw(gl);
			} else {
				cloudsB.setColor(1f, 1f, 1f, 0.7f * dayCloudFader.interval.alpha);
				cloudsB.draw(gl);
			}

		}

		// Draw low clouds
		if (ls.lowClouds) {
			gl.glLoadIdentity();
			// left, up, away
			gl.glTranslatef(0, 7f, -30f);
			gl.glRotatef(68, 1f, 0f, 0f);
			// The extra -20° turn about z makes the y scroll run at a slant across the view.
			gl.glRotatef(-20, 0f, 0f, 1f);
			gl.glTranslatef(0, lowCloudsA.y, 0);
			lowCloudFader.setValue(timer);
			lowCloudsA.setColor(lowCloudFader.interval.red,
			        lowCloudFader.interval.green,
			        lowCloudFader.interval.blue,
			        lowCloudFader.interval.alpha);
			lowCloudsA.draw(gl);
			gl.glLoadIdentity();
			// left, up, away
			gl.glTranslatef(0, 7f, -30f);
			gl.glRotatef(68, 1f, 0f, 0f);
			gl.glRotatef(-20, 0f, 0f, 1f);
			gl.glTranslatef(0, lowCloudsB.y, 0);

			lowCloudsB.setColor(lowCloudFader.interval.red,
			        lowCloudFader.interval.green,
			        lowCloudFader.interval.blue,
			        lowCloudFader.interval.alpha);
			lowCloudsB.draw(gl);
		}

	}

	@Override
	public void setSize(GL10 gl, int width, int height) {
		// Reloading on the first width increase lets init pick a texture size from the wider
		// screen.
		if (width > this.width && !hasBeenInLandscapeMode) {
			// Recreate the landscape for landscape (horizontal) mode by
			// reloading bitmaps, only the first time the width grows.
			initialized = false;
		}
		super.setSize(gl, width, height);
		// The square is rebuilt on each resize, 400 high and 400 × aspect wide, replacing the
		// 800×1500 one from init.
		square = new Square(400 * aspect, 400);

		// Low clouds are narrower in portrait (250) than in landscape (400), and are resized only
		// when the orientation changed.
		if (orientationChanged) {
			if (!landscapeMode) {
				lowCloudsA.setSize(250, 400);
				lowCloudsB.setSize(250, 400);
			} else {
				lowCloudsA.setSize(400, 400);
				lowCloudsB.setSize(400, 400);
			}

		}
	}

	@Override
	public void loadSettings() {
		// The old value is kept so a change made by ls.load() can be detected.
		int oldTreeModel = ls.treeModel;
		ls.load();
		if (ls.treeModel != oldTreeModel) {
			loadTreeModel = true;
		}
	}

	@Override
	public void applySettings() {
		// A size of 0 is not applied; draw also skips the moon when moonSize <= 0.
		if (ls.moonSize > 0) {
			setMoonSize(ls.moonSize);
		}
		// timeOfDay -1 selects real time. Any other value fixes the clock at that time.
		timer = settings.timeOfDay;
		// In real-time mode timer stays -1 until the next tick overwrites it.
		if (timer == -1) {
			clock = CLOCK_REAL_TIME;
		} else {
			clock = CLOCK_STATIC_TIME;
		}
		setParticleCount(settings.particleCount);
	}

	@Override
	public void setLastMidnight() {
		Calendar now = Calendar.getInstance();
		Log.d("twintrees", " H: " + now.get(Calendar.HOUR_OF_DAY));
		Log.d("twintrees", " M: " + now.get(Calendar.MINUTE));
		Log.d("twintrees", " S: " + now.get(Calendar.SECOND));
		Log.d("twintrees", "MS: " + now.get(Calendar.MILLISECOND));

		// For 07:30:15.250 this sums 25,200,000 + 1,800,000 + 15,000 + 250 = 27,015,250 ms, and
		// lastMidnight is now minus that.
		timeSinceMidnight = now.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
		timeSinceMidnight += now.get(Calendar.MINUTE) * 60 * 1000;
		timeSinceMidnight += now.get(Calendar.SECOND) * 1000;
		timeSinceMidnight += now.get(Calendar.MILLISECOND);
		lastMidnight = System.currentTimeMillis() - timeSinceMidnight;

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs,
	        String key) {
		// Order matters: applySettings reads the values loadSettings has just stored.
		loadSettings();
		applySettings();
	}

	public void setMoonSize(int size) {
		if (moon != null) {
			// The plane is 20 units larger than the setting, so the default 30 gives 50×50.
			moon.setSize(size + 20, size + 20);
		}
	}

	@Override
	public void clearTexture(GL10 gl, Texture texture) {
		clearTexture(gl, texture.textureId);
	}
	
	@Override
	public void clearTexture(GL10 gl, int textureId) {
		// glDeleteTextures needs a direct, native-order buffer; 4 bytes hold the one texture id.
		IntBuffer textures = ByteBuffer.allocateDirect(4)
		        .order(ByteOrder.nativeOrder()).asIntBuffer();
		textures.put(0, textureId);
		gl.glDeleteTextures(1, textures);
		textures.clear();
	}

	@Override
	public void setOffset(float xOffset, float yOffset) {
		super.setOffset(xOffset, yOffset);
	}
}
