/*
 * Runs the whole casting flow in order against a renderer started separately, printing each answer
 * and every event. The flow covers Wi-Fi info, the location permission, service start and
 * discovery, binding the first renderer, and serving the file over local HTTP. It then casts the
 * file and tries play, pause, seek, volume, mute and stop before shutting the service down. Each
 * step waits for its answer through UniHost.call before the next starts.
 */
package com.example.xm_dlna_cling_upnp;

import static com.example.xm_dlna_cling_upnp.UniHost.args;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

/**
 * The start: does uni-app's part for a page that casts a local file to the first renderer found.
 * Start the TV stand-in first (mvn -q compile exec:exec), then: mvn -q test -Dtest=UniAppHostExample
 * -Dexample.media=/path/to/file picks the file to cast (a small one is written when it is not given).
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHostExample {
    /**
     * System.out::println makes the host print every event it records.
     */
    private final UniHost host = new UniHost(System.out::println);
    private final DlnaUpnpUniModule module = host.module;

    private void call(String name, Consumer<UniJSCallback> method) {
        System.out.println(name + " -> " + host.call(method));
    }

    @Test
    public void run() throws Exception {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Granted before getConnectWifiInfo, so that call succeeds instead of answering 203.
        shadowOf(host.activity.getApplication()).grantPermissions(location);
        host.connectWifi("HomeWifi", -45);
        File file = File.createTempFile("example", ".mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // Falls back to the temporary file written above when example.media is not set.
        String media = System.getProperty("example.media", file.getAbsolutePath());

        call("getConnectWifiInfo", module::getConnectWifiInfo);
        module.RequestPermissionLOCATION(data -> System.out.println("RequestPermissionLOCATION -> " + data));
        System.out.println("RequestPermissionLOCATION asked with code " + shadowOf(host.activity).getLastRequestedPermission().requestCode);
        // Nothing routes the Activity's permission answer to the module here, so it is forwarded
        // by hand with the same code 100 and both permissions granted.
        module.onRequestPermissionsResult(100, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        call("initCling", module::initCling);
        System.out.println("waiting for a renderer (start one with: mvn -q compile exec:exec)");
        // await gives up after 20 s, so the renderer must be announced within that time.
        host.await(() -> host.events("onClingDevices").stream().anyMatch(e -> !((JSONArray) e.get("detail")).isEmpty()));
        call("startSearch", module::startSearch);
        call("SetBindingCurrClingDevice", cb -> module.SetBindingCurrClingDevice(args("index", 0), cb));
        JSONObject served = (JSONObject) host.call(cb -> module.tryTransformLocalMediaAddressToLocalHttpServerAddress(args("url", media), cb));
        System.out.println("tryTransformLocalMediaAddressToLocalHttpServerAddress -> " + served);

        JSONObject item = args("title", new File(media).getName(), "id", "1", "url", served.getString("HttpServerFilePath"));
        call("StartCastingPlayback", cb -> module.StartCastingPlayback(item, cb));
        // Four progress pushes mean playback has run for a while before the controls are tried.
        host.await(() -> host.events("onPlayProgress").size() >= 4);
        call("play", module::play);
        call("pause", module::pause);
        call("seek", cb -> module.seek(args("progress", 30_000), cb));
        call("setVolume", cb -> module.setVolume(args("volume", 30), cb));
        call("getVolume", module::getVolume);
        call("muteSwitch", cb -> module.muteSwitch(args("isMute", true), cb));
        call("getMute", module::getMute);
        call("stop", module::stop);
        module.stopClingService();
        System.out.println("stopClingService done");
    }
}
