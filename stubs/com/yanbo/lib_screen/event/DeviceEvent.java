package com.yanbo.lib_screen.event;

/** Replaces com.yanbo.lib_screen (not served): posted on EventBus when a renderer is found or lost. */
public class DeviceEvent {
}
