package com.yanbo.lib_screen;

import android.content.Context;

/**
 * Replaces the screen-casting library com.yanbo.lib_screen, which is not served: this package holds
 * only the members the plug-in calls, doing the UPnP work through jUPnP.
 */
public class VApplication {

    /** The library's start-up hook; the jUPnP work here needs nothing from the context. */
    public static void init(Context context) {
    }
}
