package com.yanbo.lib_screen.utils;

/**
 * Replaces com.yanbo.lib_screen (not served): UPnP "H:MM:SS" times to and from milliseconds, the
 * unit the plug-in's seek and onPlayProgress share.
 */
public class VMDate {

    public static String toTimeString(long millis) {
        long seconds = millis / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Reads "H+:MM:SS", with an optional fraction of a second, as milliseconds. */
    public static long fromTimeString(String time) {
        String[] parts = time.split(":");
        double seconds = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Double.parseDouble(parts[2]);
        return Math.round(seconds * 1000);
    }
}
