package com.fenrovo.glwallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings every engine reads, kept in the shared preferences that GameEngine listens to.
 * Subclasses add their own keys through loadCustom and saveCustom.
 */
public class Settings {

	public Context context;
	public int speed;
	public int timeOfDay; // ms since midnight, -1 for real time
	public int particleCount;
	public boolean silhouette;
	public boolean unlockSettings;

	public Settings(Context context) {
		this.context = context;
	}

	public SharedPreferences getPreferences() {
		return context.getSharedPreferences(context.getString(R.string.sharedPrefs), 0);
	}

	public void load() {
		SharedPreferences prefs = getPreferences();
		timeOfDay = prefs.getInt("time_of_day", context.getResources().getInteger(R.integer.TimeOfDayFree));
		particleCount = prefs.getInt("particle_count", context.getResources().getInteger(R.integer.ParticleCountFree));
		silhouette = prefs.getBoolean("silhouette", false);
		loadCustom(prefs);
	}

	public void save() {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("time_of_day", timeOfDay);
		editor.putInt("particle_count", particleCount);
		editor.putBoolean("silhouette", silhouette);
		saveCustom(editor);
		editor.commit();
	}

	public void loadCustom(SharedPreferences prefs) {}
	public void saveCustom(SharedPreferences.Editor editor) {}

}
