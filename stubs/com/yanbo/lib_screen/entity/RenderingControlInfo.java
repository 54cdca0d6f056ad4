package com.yanbo.lib_screen.entity;

/** Replaces com.yanbo.lib_screen (not served): the renderer's volume and mute. */
public class RenderingControlInfo {
    private final int volume;
    private final boolean mute;

    public RenderingControlInfo(int volume, boolean mute) {
        this.volume = volume;
        this.mute = mute;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isMute() {
        return mute;
    }
}
