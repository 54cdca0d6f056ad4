package tv;

import com.yanbo.lib_screen.manager.ClingConfiguration;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.lastchange.EventedValue;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;
import org.jupnp.support.lastchange.LastChangeDelegator;
import org.jupnp.support.lastchange.LastChangeParser;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.lastchange.ChannelMute;
import org.jupnp.support.renderingcontrol.lastchange.ChannelVolume;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;
import org.jupnp.transport.RouterException;

import java.util.UUID;

import javax.xml.transform.Source;

/**
 * Stands in for a DLNA TV, a device that is not rebuilt here: a jUPnP MediaRenderer:1 with
 * AVTransport and RenderingControl that keeps the URI, transport state, position (advancing while
 * playing), volume and mute it is given, answers the get-actions and sends LastChange events. It
 * plays nothing. Run it as its own process with `mvn -q compile exec:exec`.
 */
public class DlnaTvStandIn {
    private final UpnpService upnpService = new UpnpServiceImpl(new ClingConfiguration());
    private final Transport transport = new Transport();
    private final Audio audio = new Audio();

    public DlnaTvStandIn(String friendlyName) throws Exception {
        LocalDevice device = new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
                new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails(friendlyName, new ManufacturerDetails("stand-in"), new ModelDetails("DLNA TV stand-in"),
                        "{TV-0001}", "000000000001"),
                new LocalService[]{bind(Transport.class, transport, new AvtParser()), bind(Audio.class, audio, new RcParser())});
        upnpService.startup();
        upnpService.getRegistry().addDevice(device);
    }

    private static <T extends Evented> LocalService<T> bind(Class<T> type, T implementation, LastChangeParser parser) {
        @SuppressWarnings("unchecked")
        LocalService<T> service = new AnnotationLocalServiceBinder().read(type);
        LastChangeAwareServiceManager<T> manager = new LastChangeAwareServiceManager<T>(service, parser) {
            @Override
            protected T createServiceInstance() {
                return implementation;
            }
        };
        service.setManager(manager);
        implementation.setManager(manager);
        return service;
    }

    public void shutdown() {
        upnpService.shutdown();
    }

    /** Drops off the network without saying goodbye, like a TV switched off at the wall. */
    public void disconnect() throws RouterException {
        upnpService.getRouter().shutdown();
    }

    public String getUri() {
        return transport.uri;
    }

    public String getState() {
        return transport.state.getValue();
    }

    public long getPositionSeconds() {
        return transport.position();
    }

    public int getVolume() {
        return audio.volume;
    }

    public boolean isMute() {
        return audio.mute;
    }

    public static void main(String[] args) throws Exception {
        DlnaTvStandIn tv = new DlnaTvStandIn(args.length > 0 ? args[0] : "DLNA TV stand-in");
        Runtime.getRuntime().addShutdownHook(new Thread(tv::shutdown));
        System.out.println("DLNA TV stand-in running; stop it with Ctrl-C");
        Thread.currentThread().join();
    }

    /** The jar ships no LastChange schemas: these parsers skip the validation that needs them. */
    static class AvtParser extends AVTransportLastChangeParser {
        @Override
        protected Source[] getSchemaSources() {
            return null;
        }
    }

    static class RcParser extends RenderingControlLastChangeParser {
        @Override
        protected Source[] getSchemaSources() {
            return null;
        }
    }

    /** A service that sends its changes as LastChange events. */
    interface Evented extends LastChangeDelegator {
        void setManager(LastChangeAwareServiceManager<?> manager);

        @Override
        default UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[]{new UnsignedIntegerFourBytes(0)};
        }
    }

    private static void fire(LastChangeAwareServiceManager<?> manager, LastChange lastChange, EventedValue<?>... values) {
        lastChange.setEventedValue(0, values);
        if (manager != null) {
            manager.fireLastChange();
        }
    }

    public static class Transport extends AbstractAVTransportService implements Evented {
        private LastChangeAwareServiceManager<?> manager;
        private volatile String uri;
        private String metadata;
        private volatile TransportState state = TransportState.NO_MEDIA_PRESENT;
        private long positionSeconds;
        private long playingSince;

        public Transport() {
            super(new LastChange(new AvtParser()));
        }

        @Override
        public void setManager(LastChangeAwareServiceManager<?> manager) {
            this.manager = manager;
        }

        synchronized long position() {
            return state == TransportState.PLAYING ? positionSeconds + (System.currentTimeMillis() - playingSince) / 1000 : positionSeconds;
        }

        private void requireMedia() throws AVTransportException {
            if (uri == null) {
                throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "No media");
            }
        }

        private synchronized void change(TransportState newState) throws AVTransportException {
            requireMedia();
            positionSeconds = newState == TransportState.STOPPED ? 0 : position();
            playingSince = System.currentTimeMillis();
            state = newState;
            fire(manager, getLastChange(), new AVTransportVariable.TransportState(state));
        }

        @Override
        public synchronized void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData) {
            // The URI is only stored, never fetched, so any URI answers success, where a real TV
            // loads the media and can fail.
            uri = currentURI;
            metadata = currentURIMetaData;
            state = TransportState.STOPPED;
            positionSeconds = 0;
            fire(manager, getLastChange(), new AVTransportVariable.TransportState(state),
                    new AVTransportVariable.AVTransportURI(java.net.URI.create(currentURI)));
        }

        @Override
        public void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException {
            // Speed is ignored, so any value plays at normal rate, while a real renderer refuses a
            // speed it can't play.
            change(TransportState.PLAYING);
        }

        @Override
        public void pause(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            change(TransportState.PAUSED_PLAYBACK);
        }

        @Override
        public void stop(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            change(TransportState.STOPPED);
        }

        @Override
        public synchronized void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) throws AVTransportException {
            // Unit is ignored and every target is read as a time, unlike a real renderer, which
            // reads the target according to its unit.
            requireMedia();
            positionSeconds = ModelUtil.fromTimeString(target);
            playingSince = System.currentTimeMillis();
        }

        @Override
        public synchronized MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) {
            return new MediaInfo(uri, metadata);
        }

        @Override
        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) {
            return new TransportInfo(state);
        }

        @Override
        public synchronized PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) {
            String time = ModelUtil.toTimeString(position());
            // TrackDuration is reported as the current position, where a real TV reports the
            // length of the media, so a sender reading it sees the duration grow with playback.
            return new PositionInfo(1, "NOT_IMPLEMENTED", metadata, uri, time, time, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        @Override
        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) {
            return new DeviceCapabilities(new StorageMedium[]{StorageMedium.NETWORK});
        }

        @Override
        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) {
            return new TransportSettings();
        }

        @Override
        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) {
            // The same four actions in every state, even before a URI is set, where a real
            // renderer lists only the actions allowed in its current state.
            return new TransportAction[]{TransportAction.Play, TransportAction.Pause, TransportAction.Stop, TransportAction.Seek};
        }

        @Override
        public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public void record(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public void next(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public void previous(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.PLAYMODE_NOT_SUPPORTED);
        }

        @Override
        public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode) throws AVTransportException {
            throw new AVTransportException(AVTransportErrorCode.RECORDQUALITYMODE_NOT_SUPPORTED);
        }
    }

    public static class Audio extends AbstractAudioRenderingControl implements Evented {
        private LastChangeAwareServiceManager<?> manager;
        private volatile int volume = 50;
        private volatile boolean mute;

        public Audio() {
            super(new LastChange(new RcParser()));
        }

        @Override
        public void setManager(LastChangeAwareServiceManager<?> manager) {
            this.manager = manager;
        }

        @Override
        public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) {
            return mute;
        }

        @Override
        public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute) {
            mute = desiredMute;
            fire(manager, getLastChange(), new RenderingControlVariable.Mute(new ChannelMute(Channel.Master, mute)));
        }

        @Override
        public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName) {
            return new UnsignedIntegerTwoBytes(volume);
        }

        @Override
        public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume) {
            volume = desiredVolume.getValue().intValue();
            fire(manager, getLastChange(), new RenderingControlVariable.Volume(new ChannelVolume(Channel.Master, volume)));
        }

        @Override
        protected Channel[] getCurrentChannels() {
            return new Channel[]{Channel.Master};
        }
    }
}
