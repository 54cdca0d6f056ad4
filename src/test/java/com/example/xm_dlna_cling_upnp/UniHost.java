/*
 * Sets up one Robolectric Activity and a UniSDKInstance on it, which is given to a fresh
 * DlnaUpnpUniModule. A listener for each global event name appends the event's params to a list
 * and prints a line. call hands a module method a callback and pumps the main looper through await
 * until the first answer arrives. Tests also use await to wait for pushed events.
 */
package com.example.xm_dlna_cling_upnp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Plays uni-app's part for the tests and the example: a page's Activity, the SDK stand-in handed to
 * the module, the global events the page hears, and JS calls that wait for their answer.
 */
class UniHost {
    /**
     * Only these names are listened to; events(name) returns null for any other.
     */
    static final String[] EVENTS = {"onRequestPermissionsResult", "onActivityResult", "onClingDevices", "onState", "onPlayProgress"};

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final UniSDKInstance sdk = new UniSDKInstance(activity);
    final DlnaUpnpUniModule module = new DlnaUpnpUniModule();
    /**
     * Concurrent collections let listeners append while the test thread reads or streams the same
     * lists.
     */
    final Map<String, List<Map<String, Object>>> events = new ConcurrentHashMap<>();

    UniHost(Consumer<String> printer) {
        module.mUniSDKInstance = sdk;
        module.mWXSDKInstance = sdk;
        for (String name : EVENTS) {
            events.put(name, new CopyOnWriteArrayList<>());
            sdk.addEventListener(name, params -> {
                events.get(name).add(params);
                printer.accept("event " + name + " " + params);
            });
        }
    }

    /** A Wi-Fi connection with the given SSID and signal, whose device address is 127.0.0.1. */
    void connectWifi(String ssid, int rssi) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setRssi(rssi);
        // Any id other than -1 counts as connected for the Wi-Fi check.
        shadowOf(info).setNetworkId(1);
        // This surfaces through getIpAddress as 0x0100007F, which httpServerManager formats as
        // 127.0.0.1.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Calls a JS method as a page does and waits for its answer; as in uni-app, only the first one counts. */
    Object call(Consumer<UniJSCallback> method) {
        AtomicReference<Object> answer = new AtomicReference<>();
        // compareAndSet keeps only the first answer. A null answer never counts, so call keeps
        // waiting until await fails after 20 s.
        method.accept(data -> answer.compareAndSet(null, data));
        await(() -> answer.get() != null);
        return answer.get();
    }

    /** Runs the main looper, as the app's main thread would, until the condition holds (at most 20 s). */
    void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idleFor advances the main looper's clock so delayed posts also run; the sleep gives
            // other threads time between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs whatever the final round of work posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JS argument object from name/value pairs. */
    static JSONObject args(Object... pairs) {
        JSONObject json = new JSONObject();
        // Keys must be Strings, or the cast throws. An odd count throws
        // ArrayIndexOutOfBoundsException for the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    List<Map<String, Object>> events(String name) {
        return events.get(name);
    }
}
