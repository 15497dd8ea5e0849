/*
 * Adds this wallpaper's own preferences to LandscapeSettings. loadCustom reads them after the base
 * fields, and saveCustom writes the same four keys after the base ones. Particle size and mill
 * distance default to 30, and both counts default to integer resources.
 */
package com.fenrovo.tulipwindmill;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovo.landscapewallpaper.LandscapeSettings;
import com.fenrovo.opengl.App;

public class FinalSettings extends LandscapeSettings {

    public int seedCount;
    public int particle;
    public int particleSize;
    public int dandelionCount;
    public int millDistance;

    public FinalSettings(Context c) {
        super(c);
    }

    @Override
    public void loadCustom(SharedPreferences sp) {
        super.loadCustom(sp);

        particleSize = sp.getInt("particle_size", 30);
        // App.context must be set before loading, since the count defaults are read from its
        // resources.
        dandelionCount = sp.getInt("dandelion_count", App.context.getResources().getInteger(R.integer.DandelionCountFree));
        seedCount = sp.getInt("seed_count", App.context.getResources().getInteger(R.integer.SeedCountFree));
        millDistance = sp.getInt("mill_distance", 30);
    }

    @Override
    public void saveCustom(SharedPreferences.Editor e) {
        super.saveCustom(e);

        e.putInt("dandelion_count", dandelionCount);
        e.putInt("seed_count", seedCount);
        e.putInt("mill_distance", millDistance);
        e.putInt("particle_size", particleSize);
    }
}
