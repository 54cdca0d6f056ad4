package com.yanbo.lib_screen;

import android.content.Context;

/**
 * Replaces the screen-casting library com.yanbo.lib_screen, which is not served: this package holds
 * only the members the plug-in calls, doing the UPnP work through jUPnP.
 */
public class VApplication {
    private static Context context;

    /** Keeps the application context the library runs in. */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
