package com.yanbo.lib_screen.entity;

/** Replaces com.yanbo.lib_screen (not served): the renderer's transport state, duration and position. */
public class AVTransportInfo {
    private final String state;
    private final String mediaDuration;
    private final String timePosition;

    public AVTransportInfo(String state, String mediaDuration, String timePosition) {
        this.state = state;
        this.mediaDuration = mediaDuration;
        this.timePosition = timePosition;
    }

    public String getState() {
        return state;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public String getTimePosition() {
        return timePosition;
    }
}
