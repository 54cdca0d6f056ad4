package com.yanbo.lib_screen.manager;

import com.yanbo.lib_screen.entity.ClingDevice;
import com.yanbo.lib_screen.event.DeviceEvent;

import org.greenrobot.eventbus.EventBus;
import org.jupnp.model.meta.Device;
import org.jupnp.model.types.UDAServiceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces com.yanbo.lib_screen (not served): the renderers found so far and the one bound. Each
 * change makes a new list, so a list handed out earlier stays as it was.
 */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    private volatile List<ClingDevice> clingDeviceList = new ArrayList<>();
    private volatile ClingDevice currClingDevice;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public List<ClingDevice> getClingDeviceList() {
        return clingDeviceList;
    }

    public void setClingDeviceList(List<ClingDevice> clingDeviceList) {
        this.clingDeviceList = clingDeviceList;
    }

    public void setCurrClingDevice(ClingDevice currClingDevice) {
        this.currClingDevice = currClingDevice;
    }

    ClingDevice getCurrClingDevice() {
        return currClingDevice;
    }

    synchronized void addDevice(Device device) {
        if (device.findService(new UDAServiceType("AVTransport")) == null) {
            return;
        }
        List<ClingDevice> list = new ArrayList<>(clingDeviceList);
        list.add(new ClingDevice(device));
        clingDeviceList = list;
        EventBus.getDefault().post(new DeviceEvent());
    }

    synchronized void removeDevice(Device device) {
        List<ClingDevice> list = new ArrayList<>(clingDeviceList);
        if (list.removeIf(clingDevice -> clingDevice.getDevice().equals(device))) {
            if (currClingDevice != null && currClingDevice.getDevice().equals(device)) {
                currClingDevice = null;
            }
            clingDeviceList = list;
            EventBus.getDefault().post(new DeviceEvent());
        }
    }

    synchronized void clear() {
        clingDeviceList = new ArrayList<>();
        currClingDevice = null;
    }
}
