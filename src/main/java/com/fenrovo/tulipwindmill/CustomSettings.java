/*
 * Adds windmill-scene fields to the shared landscape settings. loadCustom reads them from
 * SharedPreferences with fallback defaults, and saveCustom writes them back; each runs after the
 * base class has handled its own keys.
 */
package com.fenrovo.tulipwindmill;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovo.landscapewallpaper.LandscapeSettings;

public class CustomSettings extends LandscapeSettings {

	public int background;
	public int seedCount;
	public int dandelionCount;
	public int particle;
	public int particleSize;
	public String bgPath = "";
	public String galleryName = "";
	public int millDistance;
	
	public CustomSettings(Context context) {
		super(context);
	}

	@Override
	public void loadCustom(SharedPreferences prefs) {
		super.loadCustom(prefs);
		
		// Keys must match those written in saveCustom. The fields particle, bgPath and galleryName
		// are neither loaded nor saved here, so they keep whatever value the field already has.
		background = prefs.getInt("background", Helper.BG_SWANS);
		particleSize = prefs.getInt("particle_size", 30);
		dandelionCount = prefs.getInt("dandelion_count", context.getResources().getInteger(R.integer.DandelionCountFree));
		seedCount = prefs.getInt("seed_count", context.getResources().getInteger(R.integer.SeedCountFree));
		millDistance = prefs.getInt("mill_distance", 20);
	}

	@Override
	public void saveCustom(SharedPreferences.Editor editor) {
		super.saveCustom(editor);
		
		editor.putInt("dandelion_count", dandelionCount);
		editor.putInt("seed_count", seedCount);
		editor.putInt("background", background);
		editor.putInt("particle_size", particleSize);
		editor.putInt("mill_distance", millDistance);
	}
	
}
