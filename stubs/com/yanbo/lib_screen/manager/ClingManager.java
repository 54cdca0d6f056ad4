package com.yanbo.lib_screen.manager;

import com.yanbo.lib_screen.entity.RemoteItem;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.message.header.UDADeviceTypeHeader;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

/**
 * Replaces com.yanbo.lib_screen (not served): runs the jUPnP control point that finds MediaRenderers,
 * and keeps the item to cast.
 */
public class ClingManager {
    private static final ClingManager INSTANCE = new ClingManager();

    private UpnpService upnpService;
    private RemoteItem remoteItem;

    public static ClingManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startClingService() {
        if (upnpService != null) {
            return;
        }
        upnpService = new UpnpServiceImpl(new ClingConfiguration());
        upnpService.startup();
        upnpService.getRegistry().addListener(new DefaultRegistryListener() {
            @Override
            public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
                DeviceManager.getInstance().addDevice(device);
            }

            @Override
            public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
                DeviceManager.getInstance().removeDevice(device);
            }
        });
        upnpService.getControlPoint().search(new UDADeviceTypeHeader(new UDADeviceType("MediaRenderer", 1)), 1);
    }

    public synchronized void stopClingService() {
        if (upnpService == null) {
            return;
        }
        ControlManager.getInstance().stopScreenCastCallback();
        upnpService.shutdown();
        upnpService = null;
        DeviceManager.getInstance().clear();
    }

    synchronized ControlPoint getControlPoint() {
        return upnpService == null ? null : upnpService.getControlPoint();
    }

    public void setRemoteItem(RemoteItem remoteItem) {
        this.remoteItem = remoteItem;
    }

    public RemoteItem getRemoteItem() {
        return remoteItem;
    }
}
