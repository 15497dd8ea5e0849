package com.fenrovo.tulipwindmillfull;

import com.fenrovo.glwallpaper.GLLWPService;
import com.fenrovo.tulipwindmill.WindmillEngine;

/**
 * Live wallpaper service, rendering with the windmill engine
 */
public class LWPService extends GLLWPService
{
    @Override
    public void init() 
    {
        // Only the engine class is assigned here; no engine instance is created.
        engineClass = WindmillEngine.class;
    }  
}
