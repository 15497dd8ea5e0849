/*
 * Draws a scrolling landscape with a windmill whose wings turn, plus rows of swaying leaf and
 * tulip sprites, all placed relative to a smoothed horizontal offset. start registers
 * FinalSettings and a LandscapeHelper before the base start. init loads the textures into models,
 * mill and wings once, then builds the sprite array. swipe moves offsetX. Each tick eases
 * realOffsetX toward offsetX, updates sway, and sorts the sprites by z under the same lock
 * initSprites holds while rebuilding them. draw then renders them in that order.
 */
package com.fenrovo.tulipwindmill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.fenrovo.landscapewallpaper.LandscapeEngine;
import com.fenrovo.landscapewallpaper.LandscapeHelper;
import com.fenrovo.opengl.OpenGLSettings;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Square;
import com.zenmevia.game.Util;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class FinalEngine extends LandscapeEngine {

    /**
     * Same object the base receives in registerSettings, kept here with its concrete type.
     */
    public FinalSettings s;

    public float grassSize1, grassSize2, grassSize3;
    /**
     * Lags behind offsetX; tick closes 1/13 of the gap each frame and every drawn position
     * subtracts it.
     */
    public float realOffsetX;

    /**
     * Each sprite is followed by its offset copy; initSprites rebuilds the array and tick re-sorts
     * it.
     */
    public FinalEngine.Sprite sprites[];
    public Square ground;
    public int[] dandelionDrawables;
    /**
     * Tulip planes fill indices 0..dandelionModelCount-1 and the leaves plane takes the last
     * index; init fills no others.
     */
    public Plane[] models;
    public int modelCount;
    public PlaneExt mill;
    public int grassModelCount;
    public int dandelionCount;
    public int dandelionModelCount;
    public int grassCount;
    public int seedCount;
    public float lastOffsetX;
    public Dandelion[] dandelions;
    public Seed[] seeds;
    public Plane leaves;
    public Plane wings;
    public float seedSize;

    @Override
    public void start(Context c) {
        // Settings are registered first, so s is set before super.start runs; farZ is assigned
        // afterwards, so its 1000 stands whatever the base start set.
        registerSettings(new FinalSettings(c));
        registerHelper(new LandscapeHelper(c));
        super.start(c);
        farZ = 1000f;
    }

    @Override
    public void registerSettings(OpenGLSettings ogls) {
        s = (FinalSettings) ogls;
        super.registerSettings(ogls);
    }

    /**
     * Load the textures
     * Create the triangles
     */
    @Override
    public void init(GL10 gl) {
        // Loading runs only while initialized is false; in each slot the previous texture is
        // cleared before a new plane replaces it.
        if (!initialized) {
            if (seedSize == 0)
                seedSize = 0.7f;

            ground = new Square(10, 1);
            dandelionDrawables = new int[]{R.drawable.tulip1, R.drawable.tulip2, R.drawable.tulip3};
            dandelionModelCount = dandelionDrawables.length;
            grassModelCount = 3;
            // 3 tulips + 3 grass + 1 leaves gives 7, so leaves sit at index 6.
            modelCount = dandelionModelCount + grassModelCount + 1;
            if (models == null)
                models = new Plane[modelCount];

            if (mill != null)
                clearTexture(gl, mill.texture);

            Bitmap bmp = loadBitmap(R.drawable.windmill, -2, Bitmap.Config.ARGB_4444);
            mill = new PlaneExt(gl, bmp, 15, 30, 1, 1);
            // The bitmap is recycled once the plane has been built from it.
            bmp.recycle();

            if (wings != null)
                clearTexture(gl, wings.texture);

            bmp = loadBitmap(R.drawable.wings, -2, Bitmap.Config.ARGB_4444);
            wings = new Plane(gl, bmp, 30, 30, 1, 1);
            bmp.recycle();


            if (models[modelCount - 1] != null)
                clearTexture(gl, models[modelCount - 1].texture);

            bmp = loadBitmap(R.drawable.leaves1, -2, Bitmap.Config.ARGB_4444);
            models[modelCount - 1] = new Plane(gl, bmp, 0.9f, 0.45f, 1, 1);
            bmp.recycle();

            for (int i = 0; i < dandelionDrawables.length; i++) {
                Bitmap dandelionBmp = loadBitmap(dandelionDrawables[i], -2, Bitmap.Config.ARGB_4444);

                if (models[i] != null)
                    clearTexture(gl, models[i].texture);

                models[i] = new Plane(gl, dandelionBmp, 0.275f, 1.1f, 1, 1);
                dandelionBmp.recycle();
            }

            super.init(gl);

            initSprites();

            initialized = true;
        }
    }

    public void initSprites() {
        Log.d("dandelions", "init sprites");
        // Both seed counts are zeroed, so the rebuild check below depends on dandelionCount
        // differing from s.dandelionCount; when they are equal nothing is rebuilt.
        s.seedCount = 0;
        seedCount = 0;

        if (initialized && models != null && models.length > 0) {
            Log.d("dandelions", "init sprites 2");
            if (seedCount != s.seedCount || dandelionCount != s.dandelionCount) {
                Log.d("dandelions", "init sprites 3");
                // Same monitor as the sort in tick, so the array is not sorted while it is being
                // replaced.
                synchronized (this) {
                    try {
                        Log.d("dandelions", "synchronizing...");
                        float startZ = 2;
                        grassCount = 16;

                        offsetX = 0;
                        offsetY = 0;
                        realOffsetX = 0;

                        dandelionCount = s.dandelionCount;
                        seedCount = s.seedCount;

                        // Example: s.dandelionCount 20 gives 40 + 32 = 72 slots, filled as 36
                        // original/copy pairs.
                        sprites = new Sprite[(dandelionCount * 2) + (grassCount * 2)];

                        // Each sprite is followed by its offset copy
                        int c = 0;
                        for (int i = 0; i < (s.dandelionCount * 2) + (grassCount * 2); i += 2)
                        {
                            Dandelion dandelion = new Dandelion();

                            // The first 8 pairs form a front leaves row at z -2, x from -3 to 2.6
                            // in 0.8 steps, y -0.99; swaySpeed 0 holds the sine at a fixed value.
                            if (c < 8) {
                                dandelion.z = -startZ;
                                dandelion.x = -3 + c * 0.8f;
                                dandelion.y = dandelion.z * 0.42f - 0.15f;
                                dandelion.swayOffset = rand.nextInt(100);
                                dandelion.swaySpeed = 0;
                                dandelion.model = modelCount - 1;
                                c++;
                            } else {
                                // Pairs 8..15 place leaves at random depth in (-8, -2] with x from
                                // 4.4 to 10 and a slow sway.
                                if (c < grassCount) {
                                    dandelion.z = rand.nextFloat() * -6 - startZ;
                                    dandelion.x = -2 + c * 0.8f;
                                    dandelion.y = dandelion.z * 0.4f - 0.15f;
                                    dandelion.swayOffset = rand.nextInt(100);
                                    dandelion.swaySpeed = (0.0005f + rand.nextFloat() * 0.005f);
                                    dandelion.model = modelCount - 1;
                                    c++;
                                } else {
                                    // Remaining pairs keep the random tulip model from the
                                    // constructor; x spread scales with depth, so z -10 gives x in
                                    // (-5, 5).
                                    dandelion.z = rand.nextFloat() * -18 - startZ;
                                    dandelion.x = (rand.nextFloat() - 0.5f) * -dandelion.z;

                                    // Index 32 (grassCount * 2) is the first tulip pair, and it is
                                    // pinned front and centre.
                                    if (i == grassCount * 2) {
                                        dandelion.z = -startZ;
                                        dandelion.x = 0;
                                    }

                                    dandelion.y = dandelion.z * 0.35f - 0.2f;
                                    dandelion.swayOffset = rand.nextInt(10000);
                                    dandelion.swaySpeed = 0.0025f + rand.nextFloat() * 0.01f;
                                }
                            }
                            sprites[i] = dandelion;
                            // The copy links back to the original and starts shifted by move(100).
                            sprites[i + 1] = dandelion.makeOffsetCopy();
                        }

                        Log.d("dandelions", "arrays done");
                        Log.d("dandelions", "ticking done");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void setSize(GL10 gl, int width, int height) {
        farZ = 1000f;
        super.setSize(gl, width, height);
        square.y = getY(0, 400, square.height);

        // Zeroing dandelionCount makes it differ from a nonzero setting, so initSprites rebuilds
        // for the new aspect.
        if (orientationChanged) {
            dandelionCount = 0;
            initSprites();
        }
        offsetX = 0;
        offsetY = 0;

        mill.x = 0;
    }

    @Override
    public void tick() {
        super.tick();

        int modelMask = 0;

        // Holds the previous frame's smoothed offset.
        lastOffsetX = realOffsetX;
        if (realOffsetX != offsetX) {

            // Example: offsetX 13 and realOffsetX 0 step to 1, then to 1 + 12/13, nearing 13 but
            // never jumping.
            realOffsetX += (offsetX - realOffsetX) / 13;
        }

        // Mill depth; millDistance 30 (the default) puts it at -60.
        float z = -30 - s.millDistance;

        // Move the mill to the side the view is scrolling towards once it is out of sight
        if (!isVisible(mill.x - realOffsetX, 0, z, mill.width * 0.6f, mill.height, 0, 0)) {
            // realOffsetX < offsetX means the view is still moving right, so the mill goes to the
            // right at 25*aspect plus half its 0.6-scaled width.
            if (realOffsetX < offsetX)
                mill.x = realOffsetX + (25 * aspect) + (mill.width * 0.5f * 0.6f);
            else
                mill.x = realOffsetX - (25 * aspect) - (mill.width * 0.5f * 0.6f);
        }

        if (sprites != null) {
            for (Sprite x : sprites) {
                if (x != null) {
                    if (x instanceof Dandelion) {
                        Dandelion d = (Dandelion) x;
                        // Sway runs from -1 to 1; swayOffset shifts each sprite's phase so
                        // neighbours do not move in step.
                        d.sway = (float) Math.sin((counter + d.swayOffset) * d.swaySpeed);
                    }
                    if (x instanceof FinalEngine.Grass) {
                        if (isVisible(x.x, x.y, x.z, models[x.model].width, models[x.model].height)) {
                            x.visible = true;

                            Grass g = (Grass) x;
                            // modelMask has bit 2^model set per model already handled, so only the
                            // first visible Grass of each model in a tick gets centerAround; model
                            // 2 uses bit 4.
                            if (((((int) Math.pow(2, g.model)) & modelMask) == 0)) {
                                centerAround(g);
                                modelMask |= (int) Math.pow(2, g.model);
                            }
                        }
                    }
                }
            }
            synchronized (this) {
                try {
                    // Ascending z puts the farthest (most negative) sprites first, so draw paints
                    // back to front.
                    Arrays.sort(sprites);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draw the windmill and the sprites
     *
     * @param gl OpenGL system
     */
    @Override
    public void draw(GL10 gl) {
        super.draw(gl);

        gl.glLoadIdentity();

        float z = -30 - s.millDistance;

        float y = getY(0, z, mill);

        gl.glTranslatef(mill.x - realOffsetX, y, z);

        mill.setColor(fgColor);
        mill.draw(gl);

        // The wing pivot is raised 15% of the mill height; the angle falls as counter rises, e.g.
        // counter 10 gives 350 degrees.
        gl.glTranslatef(0.0f, mill.height * 0.15f, 0.0f);
        gl.glRotatef(360L - (counter % 360), 0.0f, 0.0f, 1.0f);

        wings.setColor(fgColor);
        wings.draw(gl);

        gl.glLoadIdentity();

        gl.glTranslatef(0, -0.665f, -1);
        // Fixed green multiplied by the foreground tint.
        int groundColor = Color.argb(255, 100, 155, 5);
        groundColor = Util.colorMultiply(groundColor, fgColor);

        ground.setColor(groundColor);

        if (sprites != null) {
            for (Sprite s : sprites) {

                if (s != null) {

                    gl.glLoadIdentity();
                    gl.glTranslatef(s.x - realOffsetX, s.y, s.z);

                    if (s instanceof Dandelion) {
                        // Rotating before lifting by half the height makes the plane pivot on its
                        // bottom edge, tilting up to 15 degrees.
                        gl.glRotatef(((Dandelion) s).sway * 15, 0.0f, 0.0f, 1.0f);
                        gl.glTranslatef(0.0f, models[s.model].height * 0.5f, 0.0f);
                        if (isVisible(s.x, s.y, s.z, models[s.model].width, models[s.model].height))
                        {
                            s.visible = true;
                            if (s.model == 666) {
                                leaves.setColor(fgColor);
                                leaves.draw(gl);
                            } else {
                                models[s.model].setColor(fgColor);
                                models[s.model].draw(gl);
                            }
                        } else if (s.visible) {
                            s.visible = false;
                            if (realOffsetX < offsetX)
                            {
                                Dandelion d = (Dandelion) s;
                                d.offsetCopy.x = s.x - (2 * aspect * 0.5f * s.z) + models[s.model].width;
                            } else {
                                Dandelion d = (Dandelion) s;
                                d.offsetCopy.x = s.x + (2 * aspect * 0.5f * s.z) - models[s.model].width;
                            }
                        }
                    } else {
                        // Seeds hang 0.2 below their point and swing up to 30 degrees.
                        if (s instanceof Seed) {
                            Seed seed = (Seed) s;
                            gl.glRotatef(seed.sway * 30, 0.0f, 0.0f, 1.0f);
                            gl.glTranslatef(0.0f, -0.2f, 0.0f);
                            models[s.model].setColor(fgColor);
                            models[s.model].draw(gl);
                        }
                    }
                }
            }
        }

        gl.glLoadIdentity();
        gl.glTranslatef(0, 0, -5f);
    }

    /**
     * Returns the Grass of the given model with the largest x for positive direction, otherwise
     * the smallest, or null when none exists; sprites must be non-null.
     */
    public Grass getFarthest(int model, int direction) {
        Grass farthest = null;
        for (Sprite s : sprites) {
            if (s instanceof FinalEngine.Grass && s.model == model) {
                if (farthest == null)
                    farthest = (Grass) s;

                if (direction > 0) {
                    if (s.x > farthest.x)
                        farthest = (Grass) s;
                } else if (s.x < farthest.x) {
                    farthest = (Grass) s;
                }
            }
        }
        return farthest;
    }

    @Override
    public void checkChangedSettings(GL10 gl) {
        super.checkChangedSettings(gl);
    }

    @Override
    public void swipe(float swipeX, float swipeY) {
        // Example: swipeX 450 clamps to 300, scales to 0.5, and with scrollSpeed 100 lowers
        // offsetX by 2.5.
        if (swipeX > 300) {
            swipeX = 300;
        }
        if (swipeX < -300) {
            swipeX = -300;
        }
        swipeX /= 600;
        offsetX -= (swipeX * 5) * (s.scrollSpeed / 100f);
    }

    public void setParticleSize(int size) {
    }

    /**
     * Engine-local sprite whose model indexes models; separate from the opengl package's Sprite.
     */
    public class Sprite implements Comparable<Sprite> {
        float x, y, z;
        int model;
        boolean visible;

        public void move(float dir) {
            x -= dir * aspect * 0.5f * z + Math.signum(dir) * models[model].width;
        }

        @Override
        public int compareTo(Sprite another) {
            // Same ascending-z order as the opengl Sprite, but with no null guard.
            return (z < another.z) ? -1 : ((z > another.z) ? 1 : 0);
        }

        public void copy(Sprite s) {
            s.x = x;
            s.y = y;
            s.z = z;
            s.model = model;
            s.visible = visible;
        }
    }

    public class Grass extends Sprite {
        /**
         * Shifts by whole model widths; visible is not carried over.
         */
        public Grass copyAndOffsetX(int offsetX) {
            Grass g = new Grass();
            g.x = x;
            g.y = y;
            g.z = z;
            g.model = model;
            g.x += offsetX * models[model].width;
            return g;
        }
    }

    public class Dandelion extends Sprite {
        float sway;
        int swayOffset;
        float swaySpeed;
        Dandelion offsetCopy;

        public Dandelion() {
            super();
            // Every instance starts with a random tulip model; initSprites overrides it for
            // leaves.
            model = rand.nextInt(dandelionModelCount);
        }

        /**
         * Both sprites end up pointing at each other through offsetCopy. Example: z -2, aspect 1.5
         * makes move(100) add 150 minus one model width to x.
         */
        public Dandelion makeOffsetCopy() {
            Dandelion d = new Dandelion();
            copy(d);
            d.swayOffset = swayOffset;
            d.swaySpeed = swaySpeed;
            d.sway = sway;
            d.offsetCopy = this;
            d.move(100);
            offsetCopy = d;
            return d;
        }
    }

    public class Seed extends Sprite {
        float xDir, yDir, zDir;
        float sway;
        int swayOffset;
        float swaySpeed;
    }

    public void centerAround(Grass g) {
        // Other Grass of the same model alternate around g: plus 0 at -w, 1 at +w, 2 at -2w, 3 at
        // +2w.
        int plus = 0;
        for (Sprite s : sprites) {
            if (s instanceof FinalEngine.Grass) {
                if (s.model == g.model && s != g) {
                    s.x = g.x + (((plus % 2) == 0) ? -1 : 1) * (models[s.model].width + models[s.model].width * (plus / 2));
                    plus++;
                }
            }
        }
    }

    public class PlaneExt extends Plane {

        public float x, y, z;

        public PlaneExt(GL10 gl, Bitmap bitmap, float width, float height, int rows, int cols) {
            super(gl, bitmap, width, height, rows, cols);
        }
    }

    @Override
    public boolean isVisible(float x, float y, float z, float width, float height) {
        // Tests against the smoothed scroll position, not offsetX.
        return isVisible(x, y, z, width, height, realOffsetX, 0);
    }

    @Override
    public boolean isVisible(float x, float y, float z, float width, float height, float offsx, float offsy) {
        // Visible means in front of the camera, overlapping the half-width -z*aspect*0.5 at that
        // depth, and below -z*0.4. Example: z -4, aspect 1.5 gives half-width 3, so x 3.5 with
        // width 1 is out.
        return (z < 0
                && (((x - offsx + (width * 0.5f)) > (aspect * z * 0.5f)) && ((x - offsx - (width * 0.5f)) < (-z * aspect * 0.5f)))
                && (y < -z * 0.4f));
    }
}
