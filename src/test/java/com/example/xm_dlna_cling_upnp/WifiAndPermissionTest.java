/*
 * Tests the module's Wi-Fi info answer in both outcomes and its location permission request with
 * code 100. It also checks how a forwarded permission answer becomes an onRequestPermissionsResult
 * event. Finally it uses PermissionsManager directly from Java with a callback that records its
 * answers in order. Each test starts from a fresh host with nothing granted; grantLocation grants
 * both location permissions at once.
 */
package com.example.xm_dlna_cling_upnp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Wi-Fi info, the location request and its forwarded answer, and the check for Java callers. */
@RunWith(RobolectricTestRunner.class)
public class WifiAndPermissionTest {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private UniHost host;

    @Before
    public void setUp() {
        host = new UniHost(line -> { });
    }

    private void grantLocation() {
        shadowOf(host.activity.getApplication()).grantPermissions(LOCATION);
    }

    @Test
    public void getConnectWifiInfo_answersSsidAndRssi() throws Exception {
        grantLocation();
        host.connectWifi("HomeWifi", -42);
        JSONObject answer = (JSONObject) host.call(host.module::getConnectWifiInfo);
        assertEquals("success", answer.getString("state"));
        assertEquals("HomeWifi", answer.getString("ssid"));
        // The RSSI comes back in the code field, here -42.
        assertEquals(-42, answer.getIntValue("code"));
    }

    @Test
    public void getConnectWifiInfo_failsWithoutPermissionOrConnection() throws Exception {
        host.connectWifi("HomeWifi", -42);
        // Without location granted, the answer carries 203 even though Wi-Fi is connected.
        assertEquals(203, ((JSONObject) host.call(host.module::getConnectWifiInfo)).getIntValue("code"));
        grantLocation();
        // Clearing the connection info after the grant leads to 404.
        shadowOf(host.activity.getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(null);
        JSONObject answer = (JSONObject) host.call(host.module::getConnectWifiInfo);
        assertEquals("fail", answer.getString("state"));
        assertEquals(404, answer.getIntValue("code"));
    }

    @Test
    public void requestPermissionLocation_asksWith100_andForwardedAnswerFiresEvent() {
        host.module.RequestPermissionLOCATION(data -> { });
        // Both location permissions are asked in one request, fine before coarse.
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(LOCATION, request.requestedPermissions);

        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        host.module.onRequestPermissionsResult(100, LOCATION, new int[]{granted, granted});
        host.module.onRequestPermissionsResult(100, LOCATION, new int[]{denied, denied});
        // The three answers map in order to 202 for granted, 203 for denied, and 405 for an empty
        // result array.
        host.module.onRequestPermissionsResult(100, LOCATION, new int[0]);
        List<Object> codes = new ArrayList<>();
        host.events("onRequestPermissionsResult").forEach(e -> {
            assertEquals("CODE_REQUEST_LOCATION", e.get("return_result_type"));
            codes.add(e.get("code"));
        });
        assertEquals(List.of(202, 203, 405), codes);
    }

    @Test
    public void initPermissions_possessesRejectsOrRequests() {
        List<String> answers = new ArrayList<>();
        PermissionsManagerCallback callback = new PermissionsManagerCallback() {
            public void onPossess() { answers.add("possess"); }
            public void onRejected() { answers.add("rejected"); }
            public void onHasAgreed() { answers.add("agreed"); }
            public void onHasRejected() { answers.add("hasRejected"); }
        };
        PermissionsManager manager = new PermissionsManager();

        // With a rationale to show, initPermissions makes no request at all.
        shadowOf(host.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        manager.initPermissions(host.activity, host.activity, callback);
        assertNull(shadowOf(host.activity).getLastRequestedPermission());

        shadowOf(host.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        manager.initPermissions(host.activity, host.activity, callback);
        assertEquals(100, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        // Across both calls the callback heard only rejected.
        assertEquals(List.of("rejected"), answers);

        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        // RequestPermissionLOCATION asks on the Activity it is given, here a second one, still
        // with code 100.
        manager.RequestPermissionLOCATION(recreated, callback);
        assertEquals(100, shadowOf(recreated).getLastRequestedPermission().requestCode);

        grantLocation();
        manager.initPermissions(host.activity, host.activity, callback);
        // Once location is granted, initPermissions answers possess.
        assertEquals(List.of("rejected", "possess"), answers);
    }
}
