package com.yanbo.lib_screen.entity;

import org.jupnp.model.meta.Device;

/** Replaces com.yanbo.lib_screen (not served): a renderer found on the network. */
public class ClingDevice {
    private final Device device;

    public ClingDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
