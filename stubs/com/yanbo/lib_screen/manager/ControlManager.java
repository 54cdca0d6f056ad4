package com.yanbo.lib_screen.manager;

import android.util.Log;

import com.yanbo.lib_screen.callback.ControlCallback;
import com.yanbo.lib_screen.entity.AVTransportInfo;
import com.yanbo.lib_screen.entity.ClingDevice;
import com.yanbo.lib_screen.entity.RemoteItem;
import com.yanbo.lib_screen.entity.RenderingControlInfo;
import com.yanbo.lib_screen.event.ControlEvent;

import org.greenrobot.eventbus.EventBus;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.item.VideoItem;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Replaces com.yanbo.lib_screen (not served): drives the bound renderer's AVTransport and
 * RenderingControl services, and reports their state about once a second as ControlEvents.
 */
public class ControlManager {
    private static final ControlManager INSTANCE = new ControlManager();
    private static final String AV_TRANSPORT = "AVTransport";
    private static final String RENDERING_CONTROL = "RenderingControl";

    public enum CastState {
        TRANSITIONING, PLAYING, PAUSED, STOPED
    }

    private volatile CastState state = CastState.STOPED;
    private volatile boolean mute;
    private ScheduledExecutorService reporter;

    public static ControlManager getInstance() {
        return INSTANCE;
    }

    public CastState getState() {
        return state;
    }

    public void setState(CastState state) {
        this.state = state;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /** Hands the item's URL and its DIDL-Lite description to the renderer, then starts playing. */
    public void newPlayCast(RemoteItem item, ControlCallback callback) {
        String metadata;
        try {
            Res res = new Res(new ProtocolInfo("http-get:*:*:*"), item.getSize(), item.getDuration(), null, item.getUrl());
            res.setResolution(item.getResolution());
            DIDLContent content = new DIDLContent();
            content.addItem(new VideoItem(item.getId(), "0", item.getTitle(), item.getCreator(), res));
            metadata = new DIDLParser().generate(content);
        } catch (Exception e) {
            callback.onError(ErrorCode.ARGUMENT_VALUE_INVALID.getCode(), e.toString());
            return;
        }
        execute(new ControlCallback() {
            @Override
            public void onSuccess() {
                playCast(callback);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        }, AV_TRANSPORT, "SetAVTransportURI", "CurrentURI", item.getUrl(), "CurrentURIMetaData", metadata);
    }

    public void playCast(ControlCallback callback) {
        execute(callback, AV_TRANSPORT, "Play", "Speed", "1");
    }

    public void pauseCast(ControlCallback callback) {
        execute(callback, AV_TRANSPORT, "Pause");
    }

    public void stopCast(ControlCallback callback) {
        execute(callback, AV_TRANSPORT, "Stop");
    }

    /** @param time the target position, "HH:MM:SS" */
    public void seekCast(String time, ControlCallback callback) {
        execute(callback, AV_TRANSPORT, "Seek", "Unit", "REL_TIME", "Target", time);
    }

    public void setVolumeCast(int volume, ControlCallback callback) {
        execute(callback, RENDERING_CONTROL, "SetVolume", "Channel", "Master", "DesiredVolume", String.valueOf(volume));
    }

    public void muteCast(boolean mute, ControlCallback callback) {
        execute(callback, RENDERING_CONTROL, "SetMute", "Channel", "Master", "DesiredMute", String.valueOf(mute));
    }

    /** Starts the reports of the bound renderer: transport state, duration, position, volume and mute. */
    public synchronized void initScreenCastCallback() {
        if (reporter == null) {
            reporter = Executors.newSingleThreadScheduledExecutor();
            reporter.scheduleWithFixedDelay(() -> {
                try {
                    report();
                } catch (RuntimeException e) {
                    Log.w("ControlManager", "renderer report failed", e);
                }
            }, 0, 1, TimeUnit.SECONDS);
        }
    }

    synchronized void stopScreenCastCallback() {
        if (reporter != null) {
            reporter.shutdownNow();
            reporter = null;
        }
    }

    private void report() {
        ActionInvocation transport = query(AV_TRANSPORT, "GetTransportInfo");
        ActionInvocation position = query(AV_TRANSPORT, "GetPositionInfo");
        ActionInvocation volume = query(RENDERING_CONTROL, "GetVolume", "Channel", "Master");
        ActionInvocation mute = query(RENDERING_CONTROL, "GetMute", "Channel", "Master");
        AVTransportInfo avtInfo = null;
        if (transport != null && position != null) {
            PositionInfo positionInfo = new PositionInfo(position.getOutputMap());
            avtInfo = new AVTransportInfo(new TransportInfo(transport.getOutputMap()).getCurrentTransportState().getValue(),
                    positionInfo.getTrackDuration(), positionInfo.getRelTime());
        }
        RenderingControlInfo rcInfo = null;
        if (volume != null && mute != null) {
            rcInfo = new RenderingControlInfo(Integer.parseInt(volume.getOutput("CurrentVolume").toString()),
                    (Boolean) mute.getOutput("CurrentMute").getValue());
        }
        if (avtInfo != null || rcInfo != null) {
            EventBus.getDefault().post(new ControlEvent(avtInfo, rcInfo));
        }
    }

    /** Runs a get-action on this thread; its invocation with the outputs, or null where it failed. */
    private ActionInvocation query(String serviceType, String action, String... inputs) {
        ActionInvocation<?> invocation = invocation(serviceType, action, inputs);
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        if (invocation == null || controlPoint == null) {
            return null;
        }
        new ActionCallback(invocation, controlPoint) {
            @Override
            public void success(ActionInvocation invocation) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String defaultMsg) {
            }
        }.run();
        return invocation.getFailure() == null ? invocation : null;
    }

    private void execute(ControlCallback callback, String serviceType, String action, String... inputs) {
        ActionInvocation<?> invocation = invocation(serviceType, action, inputs);
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        if (invocation == null || controlPoint == null) {
            callback.onError(ErrorCode.ACTION_FAILED.getCode(), "No device bound, or the DLNA service is not running");
            return;
        }
        controlPoint.execute(new ActionCallback(invocation) {
            @Override
            public void success(ActionInvocation invocation) {
                callback.onSuccess();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String defaultMsg) {
                int code = invocation.getFailure() != null ? invocation.getFailure().getErrorCode()
                        : response != null ? response.getStatusCode() : ErrorCode.ACTION_FAILED.getCode();
                callback.onError(code, defaultMsg);
            }
        });
    }

    /** The action on the bound device with InstanceID 0 and the given name/value inputs; null without a device. */
    private ActionInvocation<?> invocation(String serviceType, String action, String... inputs) {
        ClingDevice device = DeviceManager.getInstance().getCurrClingDevice();
        Service<?, ?> service = device == null ? null : device.getDevice().findService(new UDAServiceType(serviceType));
        if (service == null || service.getAction(action) == null) {
            return null;
        }
        ActionInvocation<?> invocation = new ActionInvocation<>(service.getAction(action));
        invocation.setInput("InstanceID", "0");
        for (int i = 0; i < inputs.length; i += 2) {
            invocation.setInput(inputs[i], inputs[i + 1]);
        }
        return invocation;
    }
}
