package com.fenrovo.tulipwindmillfull;

import android.os.Bundle;

import com.fenrovo.tulipwindmill.CustomSettings;
import com.fenrovo.tulipwindmill.GLActivity;

/**
 * The activity used to configure the live wallpaper part of the app
 */
public class LWPActivity extends GLActivity
{
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		// All three fields are set before super.onCreate, so they are already in place when the
		// base onCreate runs.
		serviceName = "com.fenrovo.tulipwindmillfull.LWPService";
		
		settings = new CustomSettings(this);		
		cs = (CustomSettings)settings;
		// the full version has all settings unlocked
		cs.unlockSettings = true;
    	
        super.onCreate(savedInstanceState);        
    }
	
}
