package com.fenrovo.glwallpaper;

import android.content.Context;

/**
 * A worker for the engine's background jobs; GameEngine.start makes one and nothing runs on it yet.
 */
public class BackgroundThread extends Thread {

	public Context context;

	public BackgroundThread(Context context) {
		this.context = context;
	}

}
