/*
 * Renders a windmill landscape wallpaper: a distant mill with rotating wings, rows of leaf
 * sprites, tulips and drifting seeds, all scrolled by a horizontal camera offset. init loads every
 * texture into the models table once GL is ready, and initSprites builds the sprite array from the
 * settings counts, so init must run before initSprites. Each tick eases realOffsetX toward the
 * swipe target offsetX, animates sway and seed drift, wraps off-screen objects and sorts sprites
 * by depth. draw then renders the sorted sprites back to front. initSprites rebuilds and tick
 * sorts the sprites array, each while holding the engine's lock.
 */
package com.fenrovo.tulipwindmill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.fenrovo.glwallpaper.Plane;
import com.fenrovo.glwallpaper.Settings;
import com.fenrovo.glwallpaper.Square;
import com.fenrovo.landscapewallpaper.LandscapeEngine;
import com.zenmevia.game.Util;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class WindmillEngine extends LandscapeEngine {

	public void start(Context context) {
		super.start(context);
		farZ = 1000f;
		setSettings(new CustomSettings(this.context));
	}

	public CustomSettings cs;
	/**
	 * Keeps a typed CustomSettings view of the settings in cs, so the settings passed in must be a
	 * CustomSettings.
	 */
	public void setSettings(Settings settings) {
		super.setSettings(settings);
		cs = (CustomSettings)this.settings;
	}
	
	public int modelCount;
	
	public float grassSize1, grassSize2, grassSize3;
	
	public Plane[] models;
	public Plane mill, wings;
	public Plane leaves;
	public Sprite[] sprites;
	public Dandelion[] dandelions;
	public int grassCount;
	public int dandelionCount;
	public int dandelionModelCount;
	public int grassModelCount;
	public int seedCount, seedModelCount;
	public int[] dandelionDrawables, seedDrawables;
	public Square ground;
	public float seedSize;
	public Seed[] seeds;

	@Override
	public void init(GL10 gl){
		
		if(initialized)
			return;

		if(seedSize == 0)
			seedSize = .7f;
		
		ground = new Square(10, 1);
		
		dandelionDrawables = new int[] {R.drawable.tulip1, R.drawable.tulip2, R.drawable.tulip3};
		dandelionModelCount = dandelionDrawables.length;
		
		if(seedDrawables == null)
			seedDrawables =  new int[] {R.drawable.seed, R.drawable.seed2};
		seedModelCount = seedDrawables.length;
		
		grassModelCount = 3;
		
		// The models table holds the tulips first, then the seeds, then three grass planes, then
		// the leaves in the last slot; with 3 tulips and 2 seeds that is 9 entries, with the
		// leaves at index 8.
		modelCount = dandelionModelCount + seedModelCount + grassModelCount + 1;
		
		if(models == null)
			models = new Plane[modelCount];
		
		//Mill
		if(mill != null)
			clearTexture(gl, mill.texture);
		Bitmap bmp = loadBitmap(R.drawable.windmill);
		mill = new Plane(gl, bmp, 30, 30, 1, 1);
		bmp.recycle();
		
		if(wings != null)
			clearTexture(gl, wings.texture);
		bmp = loadBitmap(R.drawable.wings);
		wings = new Plane(gl, bmp, 30, 30, 1, 1);
		bmp.recycle();
		
		//leaves
		if(models[modelCount -1] != null)
			clearTexture(gl, models[modelCount -1].texture);
		bmp = loadBitmap(R.drawable.leaves1);
		models[modelCount -1] = new Plane(gl, bmp, .9f, .9f, 1, 1);
		bmp.recycle();
		
		
		for(int i = 0; i < dandelionDrawables.length; i++){
			Bitmap itemBmp = loadBitmap(dandelionDrawables[i]); 
			if(models[i] != null)
				clearTexture(gl, models[i].texture);
			models[i] = new Plane(gl, itemBmp, 1.1f, 1.1f, 1, 1);
			itemBmp.recycle();
		}
		for(int i = 0; i < seedDrawables.length; i++){
			Bitmap itemBmp = loadBitmap(seedDrawables[i]); 
			if(models[dandelionModelCount + i] != null)
				clearTexture(gl, models[dandelionModelCount + i].texture);
			models[dandelionModelCount + i] = new Plane(gl, itemBmp, seedSize, seedSize, 1, 1);
			itemBmp.recycle();
		}
		
		grassSize1 = 3.6f;
		grassSize2 = 7.7f;
		grassSize3 = 25f;
		
		// Chooses the grass texture size from the larger screen side: 1920 gives 1280, 1200 gives
		// 1024, and 800 gives 512.
		int grassRes = Math.max(width, height);
		if(grassRes > 1280)
			grassRes = 1280;
		else if (grassRes > 1024)
			grassRes = 1024;
		else
			grassRes = 512;
		int firstGrassModel = dandelionModelCount + seedModelCount;
		bmp = loadBitmap(R.drawable.grassplane1, grassRes);
		models[firstGrassModel + 0] = new Plane(gl, bmp, grassSize1 , grassSize1, 1, 1);
		bmp.recycle();
		
		bmp = loadBitmap(R.drawable.grassplane2, grassRes);
		models[firstGrassModel + 1] = new Plane(gl, bmp, grassSize2, grassSize2, 1, 1);
		bmp.recycle();
		
		bmp = loadBitmap(R.drawable.grassplane3, grassRes);
		models[firstGrassModel + 2] = new Plane(gl, bmp, grassSize3, grassSize3, 1, 1);
		bmp.recycle();
		
		super.init(gl);
		
		initialized = true;
	}

	public void initSprites(){

		Log.d("dandelions", "init sprites");
		
		
		// Both counts are zeroed before the comparison below, so the early return depends only on
		// whether dandelionCount already equals cs.dandelionCount; setSize clears dandelionCount
		// so that a rebuild happens.
		cs.seedCount = 0;
		seedCount = 0;
		
		if(!initialized || models == null || models.length <= 0)
			return;
		

		Log.d("dandelions", "init sprites 2");

		if (seedCount == cs.seedCount &&
			this.dandelionCount == cs.dandelionCount){
			return;
		}
		Log.d("dandelions", "init sprites 3");
		synchronized (this) {

			try{
				Log.d("dandelions", "synchronizing...");

				this.grassCount = 16;

				this.offsetX = 0;
				this.offsetY = 0;
				realOffsetX = 0;
				
				dandelionCount = cs.dandelionCount;
				seedCount = cs.seedCount;

				// Each slot pair holds a sprite followed by its offset copy, which is why the loop
				// steps by 2.
				sprites = new Sprite[dandelionCount * 2 + grassCount * 2 ];

				float baseZ = 2;
				int index = 0;
				
				for(int i = 0; i < cs.dandelionCount * 2 + grassCount * 2; i+=2){
					Dandelion d = new Dandelion();
					// The first 8 pairs are a row of leaves at z = -2 with x from -3 to 2.6 in
					// steps of .8, and they do not sway; the next 8 are leaves scattered between z
					// = -8 and -2.
					if(index < 8){
						d.z = -baseZ;
						d.x = -3 + index * .8f;
						d.y = d.z * .42f - .15f;
						d.swayOffset = rand.nextInt(100);
						d.swaySpeed = 0;
						d.model = modelCount - 1;
						index++;
					}else if (index < grassCount){
						d.z =  - (rand.nextFloat() * 6 + baseZ);
						d.x = -2 + index * .8f;
						d.y = d.z * .4f - .15f;
						d.swayOffset = rand.nextInt(100);
						d.swaySpeed = rand.nextFloat() * .01f + .001f;
						d.model = modelCount - 1;
						index++;
					}else{
						d.z = - (rand.nextFloat() * 18 + baseZ);
						d.x =   (rand.nextFloat() - .5f) * -d.z;
						
						// The first tulip pair is pinned in front of the camera at z = -2, x = 0.
						if(i == grassCount * 2){
							d.z = -baseZ;
							d.x = 0;
						}
						d.y = d.z * .35f - .2f;
						d.swayOffset = rand.nextInt(10000);
						d.swaySpeed = rand.nextFloat() * .02f + .005f;
						
					}
					sprites[i] = d;
					sprites[i + 1] = d.makeOffsetCopy();
				}

				Log.d("dandelions", "arrays done");

				Log.d("dandelions", "ticking done");

			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}

	public void newSeed(Seed sprite){
		// Picks one of the seed models, which sit directly after the tulips in the models table.
		sprite.model = rand.nextInt(this.seedModelCount) + dandelionModelCount;
		// The depth ranges from -3 to -23, and zDir is positive, so each seed drifts toward the
		// camera.
		sprite.z =  - rand.nextFloat() * 20 - 3;
		sprite.x =  realOffsetX + (rand.nextFloat() - .5f) * -sprite.z * 5;
		sprite.y = rand.nextFloat() * -sprite.z * -1.5f;
		sprite.y = sprite.z * 4.2f;
		sprite.swayOffset = rand.nextInt(100);
		sprite.swaySpeed = rand.nextFloat() * .2f + .05f;
		
		sprite.xDir = rand.nextFloat() * .1f - .05f;
		sprite.yDir = rand.nextFloat() * .08f + .04f ;
		sprite.yDir = .04f;
		sprite.zDir = rand.nextFloat() * .3f + .15f;
	}
	
	public void randomSeed(Seed sprite){
		newSeed(sprite);
		// Unlike newSeed, places the seed around x = 0 within half its depth to either side, and
		// at a height between 0 and its distance.
		sprite.x =  (rand.nextFloat() - .5f) * -sprite.z;
		sprite.y = rand.nextFloat() * -sprite.z;
		
	}
	

	public class Dandelion extends Sprite{
		
		float sway;
		int swayOffset;
		float swaySpeed;
		
		Dandelion offsetCopy;
		
		public Dandelion(){
			model = rand.nextInt(dandelionModelCount);				
		}
		
		/**
		 * Links the two sprites to each other and shifts the copy with move(100). For aspect
		 * .5625, z = -2 and width .9, x changes by -(100*.5625*.5*-2 + .9), which moves it 55.35
		 * to the right.
		 */
		public Dandelion makeOffsetCopy(){
			Dandelion dand = new Dandelion();
			copy(dand);
			
			
			dand.swayOffset = this.swayOffset;
			dand.swaySpeed = this.swaySpeed;
			dand.sway = this.sway;
			dand.offsetCopy = this;
			
			dand.move(100);
			
			offsetCopy = dand;
			
			return dand;
		}
	}
	
	public class Seed extends Sprite{
		
		float sway;
		int swayOffset;
		float swaySpeed;
		
		float xDir, yDir, zDir;
		
	}
	
	public class Grass extends Sprite{
		

		/**
		 * The copy is shifted by offset whole widths of its own model.
		 */
		public Grass copyAndOffsetX(int offset){
			Grass grass = new Grass();
			grass.x = x;
			grass.y = y;
			grass.z = z;
			grass.model = model;
			grass.x += offset * models[model].width;

			
			return grass;
		}
	}
	
	public class Sprite implements Comparable<Sprite>{
		float x, y, z;
		int model;
		boolean visible;
		
		public void move(float speed){
			// Because z is negative, a positive speed moves the sprite right by a distance that
			// grows with depth, less one model width.
			x -=  speed * aspect * .5f * z + Math.signum(speed) * models[model].width;
		}
		
		@Override
		public int compareTo(Sprite another) {
			if(z < another.z)
				return -1;
			if(z > another.z)
				return 1;
			return 0;
		}
		
		public void copy(Sprite dest){
			dest.x = x;
			dest.y = y;
			dest.z = z;
			dest.model = model;
			dest.visible = visible;
		}
	}

	@Override
	public void setSize(GL10 gl, int width, int height){
		// farZ is set before super.setSize, which may use it to build the projection.
		farZ = 1000f;
		super.setSize(gl, width, height);
		
		square.y = getY(0, 400, square.height);
		
		if(orientationChanged){
			dandelionCount = 0;
			initSprites();
		}
		
	}
	
	public float realOffsetX, lastOffsetX;
	
	@Override
	public void tick(){
		super.tick();
		
		

		int takenOffsets = 0;
		
		
		lastOffsetX = realOffsetX;
		if(realOffsetX != offsetX){
			
			// Covers 1/13 of the remaining gap on each tick. With offsetX 1.3 and realOffsetX 0,
			// the next value is 0.1.
			realOffsetX = realOffsetX + (offsetX - realOffsetX)/13;
		}
		
		float z = -30 - cs.millDistance;
		
		float x = mill.x - realOffsetX;
		float w = mill.width * .6f;
		float h = mill.height;
		
			// Once the mill leaves the view, it is moved just beyond the edge the camera is
			// heading toward, 25*aspect plus 0.3 of its width from realOffsetX.
			if(!isVisible(x, 0, z, w, h, 0, 0)){
				if(realOffsetX < offsetX){
					mill.x = realOffsetX + 25 * aspect + mill.width * .5f * .6f;
				}else{
					mill.x = realOffsetX - 25 * aspect - mill.width * .5f * .6f;
				}
			}
		
		if(sprites != null){
		for(Sprite sprite : sprites){
			
			if(sprite == null) continue;
			
			
			if(sprite instanceof Dandelion){
				Dandelion dandelion = (Dandelion)sprite;
				
				dandelion.sway = (float) Math.sin( (dandelion.swayOffset + counter) * dandelion.swaySpeed % 360);
			}
			
			if(sprite instanceof Seed){
				Seed seed = (Seed)sprite;
				seed.sway = (float) Math.sin( (seed.swayOffset + counter) * (seed.swaySpeed * (settings.speed / 100f))) % 360;
				
				// Seed motion is scaled by settings.speed as a percentage; at speed 50 a seed
				// moves half its xDir, yDir and zDir on each tick.
				seed.x += seed.xDir * (settings.speed / 100f);
				seed.y += seed.yDir * (settings.speed / 100f);
				seed.z += seed.zDir * (settings.speed / 100f);
				
				// This branch runs only when the seed was visible at lastOffsetX but is not
				// visible now, so the two offsets differ and dist is exactly +1 or -1.
				if(seed.z < -3 && isVisible(seed.x, seed.y, seed.z, 0, 0, lastOffsetX, 0) &&  !isVisible(seed.x, seed.y, seed.z, 0, 0)){
					float dist = Math.abs(realOffsetX - lastOffsetX) / (realOffsetX - lastOffsetX);
					// With z negative, this moves the seed a full view width, |z|*aspect, in the
					// direction of travel.
					seed.x -= dist * (seed.z * aspect);
				}else{
					// respawn the seed until it lies inside the view
					while(
						seed.z >= 0 ||
						seed.y < seed.z * .15f - 2.43f ||
						seed.x - realOffsetX < seed.z * aspect * .5f  ||
						seed.x - realOffsetX > -seed.z * aspect * .5f  ||
						seed.y > -seed.z * .4f){

						// A seed already inside the view fails every test and is left alone.
						// Otherwise each pass sets z = -35 and y = -4, so the loop repeats until
						// the random x lands within 17.5*aspect of realOffsetX.
						newSeed(seed);
						seed.z = -35;
						seed.y = -4;
						
					}
				}
				
				
			}
			
			if(sprite instanceof Grass){
				
				if(isVisible(sprite.x, sprite.y, sprite.z, models[sprite.model].width, models[sprite.model].height)){
					sprite.visible = true;
					// takenOffsets keeps one bit per grass model, so only the first visible grass
					// of each model recentres its siblings in a tick.
					int model = (int) Math.pow(2, sprite.model);
					
					if((model & takenOffsets) == 0){
						centerAround((Grass)sprite);
					
						takenOffsets = takenOffsets | model;
					}
					
				}
			}
			
		}

		synchronized (this) {
			try{
				// Sorting holds the same lock as the rebuild in initSprites, so the array is not
				// replaced while it is being sorted.
				Arrays.sort(sprites);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		}
		
	}

	@Override
	public void draw(GL10 gl){
		super.draw(gl);
		
		int color = dayFader2.interval.getColor();
		if(cs.silhouette){
			color = Color.BLACK;
		}else if(timer > 21600000 && timer < 64800000){
			// between 6 and 18 hours, blend with white depending on the distance from noon
			int offset = Math.abs(timer - 43200000);
			// percent is 0 at noon and nears 0.5 toward 6 or 18 hours; at 9 hours the offset is
			// 10800000 and the percent is 0.25.
			float percent = offset / 43200000f;
			color = Util.colorTransition(Color.WHITE, color, percent);
		}
		
		//Mill
		gl.glLoadIdentity();
		float z = -30 - cs.millDistance;
		float y = getY(0, z, mill);
		gl.glTranslatef(mill.x - realOffsetX, y, z);
		mill.setColor(color);
		mill.draw(gl);
		
		// The wings hub sits .15 of the mill height above its origin and turns one degree per
		// counter step.
		gl.glTranslatef(0, mill.height * .15f, 0);
		gl.glRotatef(counter % 360, 0, 0, 1);
		wings.setColor(color);
		wings.draw(gl);
		
		gl.glLoadIdentity();
		gl.glTranslatef(0, -.665f, -1);
		int groundColor = Color.argb(255, 100, 155, 5);
		groundColor = Util.colorMultiply(groundColor, color);
		ground.setColor(groundColor);
		
		if(sprites != null){
			for(Sprite sprite : sprites){
				
				if(sprite == null) continue;
				
				gl.glLoadIdentity();
				gl.glTranslatef(sprite.x - realOffsetX, sprite.y, sprite.z);
				
				if(sprite instanceof Dandelion){
					Dandelion dandelion = (Dandelion)sprite;
					gl.glRotatef(dandelion.sway * 15, 0, 0, 1);
					// Lifting by half the height after the rotation makes the tulip or leaf sway
					// around its base, not its centre.
					gl.glTranslatef(0, models[sprite.model].height * .5f, 0);
					
					if(isVisible(sprite.x, sprite.y, sprite.z, models[sprite.model].width, models[sprite.model].height)){
						sprite.visible = true;
						if(sprite.model == 666){
							leaves.setColor(color);
							leaves.draw(gl);
						}else{
							models[sprite.model].setColor(color);
							models[sprite.model].draw(gl);
						}
					}else if(sprite.visible){
						sprite.visible = false;
						if(realOffsetX < offsetX){
							dandelion.offsetCopy.x = sprite.x - 2 * aspect * .5f * sprite.z + models[sprite.model].width;
						}else{
							dandelion.offsetCopy.x = sprite.x + 2 * aspect * .5f * sprite.z - models[sprite.model].width;
						}
					}
				}else if(sprite instanceof Seed){
					gl.glRotatef(((Seed)sprite).sway * 30, 0, 0, 1);
					gl.glTranslatef(0, -.2f, 0);
					models[sprite.model].setColor(color);
					models[sprite.model].draw(gl);
				}
			}
		}
		
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, -5);
	}
	
	public Grass getFarthest(int model, int direction){
		Grass farthest = null;
		// Returns null when no Grass of that model exists; a positive direction picks the largest
		// x and any other direction the smallest.
		for(Sprite sprite: sprites){
			if(sprite instanceof Grass && sprite.model == model){
				if(farthest == null)
					farthest = (Grass)sprite;
				
				if(direction > 0){
					if(sprite.x > farthest.x)
						farthest = (Grass)sprite;
				}else{
					if(sprite.x < farthest.x)
						farthest = (Grass)sprite;
				}
			}
		}
		
		return farthest;
	}
	
	public void centerAround(Grass center){

		int offsets = 0;
		for(Sprite sprite : sprites){
			if(sprite instanceof Grass && sprite.model == center.model && sprite != center){
				float cx = center.x;
				// Places the siblings alternately left and right of center: the first at -w, then
				// +w, -2w, +2w and so on.
				float ox = models[sprite.model].width * (offsets / 2) + models[sprite.model].width;
				sprite.x = (offsets % 2 == 0 ? -1 : 1) * ox + cx;
				offsets++;
			}
		}
		
	}

	@Override
	public void loadSettings(){
		Log.d("dandelions", "load settings");
		super.loadSettings();
		
		
	}
	
	@Override
	public void applySettings(){
		// Before init there are no models, so settings are applied only after init has run.
		if(initialized){
			super.applySettings();
			setParticleSize(cs.particleSize);	
			initSprites();
		}
	}



	
	public void setParticleSize(int newSize){

		
	}

	@Override
	public void setParticleCount(int newcount){
		
	}


	@Override
	public void setOffset(float xOffset, float yOffset) {
		
	}

	@Override
	public void swipe(float dx, float dy){
		// Clamps dx to ±300, so a single swipe moves offsetX by at most 2 units: dx 450 becomes
		// 300, and 300/600*4 = 2. dy is not clamped.
		if(dx > 300){
			dx = 300;
		}
		if(dx < -300){
			dx = -300;
		}
		
		offsetX -= dx / 600f * 4f;
		offsetY -= dy / 600f * 4f;
	}
	
	
	
	public boolean isVisible(float x, float y, float z, float w, float h){
		return isVisible(x, y, z, w, h, realOffsetX, 0);
	}
	
	/**
	 * At depth z the visible half-width is aspect*|z|/2 around offsetX; the sprite passes if any
	 * part of its width w overlaps that band, it is in front of the camera, and y is below .4*|z|.
	 */
	public boolean isVisible(float x, float y, float z, float w, float h, float offsetX, float offsetY){
		return (
			z < 0 &&
			x - offsetX + w * .5f > aspect * z * .5f &&
			x - offsetX - w * .5f < -z * aspect * .5f &&
			y < -z * .4f
		);
	}
}
