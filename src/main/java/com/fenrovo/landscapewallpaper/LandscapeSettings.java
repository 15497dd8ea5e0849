/*
 * Loads and stores the landscape's own preferences: moon size and position, the two cloud-layer
 * switches, tree model and scroll speed. Defaults apply when a key is absent. loadCustom and
 * saveCustom use the same keys, so the values round-trip.
 */
package com.fenrovo.landscapewallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovo.glwallpaper.Settings;

public class LandscapeSettings extends Settings {
	public int moonSize;
	public int moonHorizontal;
	public int moonVertical;
	public boolean highClouds;
	public boolean lowClouds;
	public int treeModel;
	
	public LandscapeSettings(Context context) {
		super(context);
	}
	
	@Override
	public void loadCustom(SharedPreferences prefs) {
		// Defaults: moon size 30 at (40, 166), both cloud layers on, tree model 0.
		moonSize = prefs.getInt("moon_size", 30);		
		moonHorizontal = prefs.getInt("moon_horizontal",40);
		moonVertical = prefs.getInt("moon_vertical", 166);
		
		highClouds = prefs.getBoolean("high_clouds", true); 
		lowClouds = prefs.getBoolean("low_clouds", true);
		treeModel = prefs.getInt("tree_model", 0);
		
		// speed is inherited from Settings but read here with a default of 15, which
		// LandscapeEngine scales per tick.
		speed = prefs.getInt("speed", 15);
	}
	
	@Override
	public void saveCustom(SharedPreferences.Editor editor) {
		editor.putInt("moon_size", moonSize);
		editor.putInt("moon_horizontal", moonHorizontal);
		editor.putInt("moon_vertical", moonVertical);
		
		editor.putBoolean("high_clouds", highClouds);
		editor.putBoolean("low_clouds", lowClouds);
		editor.putInt("tree_model", treeModel);
		
		editor.putInt("speed", speed);
	}
}
