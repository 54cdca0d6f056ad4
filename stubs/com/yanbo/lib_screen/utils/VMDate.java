package com.yanbo.lib_screen.utils;

import org.jupnp.model.ModelUtil;

/**
 * Replaces com.yanbo.lib_screen (not served): UPnP "H:MM:SS" times to and from milliseconds, the
 * unit the plug-in's seek and onPlayProgress share.
 */
public class VMDate {

    public static String toTimeString(long millis) {
        return ModelUtil.toTimeString(millis / 1000);
    }

    /** Reads "H+:MM:SS" as milliseconds, keeping a fraction of a second that ModelUtil would drop. */
    public static long fromTimeString(String time) {
        String[] parts = time.split(":");
        double seconds = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Double.parseDouble(parts[2]);
        return Math.round(seconds * 1000);
    }
}
