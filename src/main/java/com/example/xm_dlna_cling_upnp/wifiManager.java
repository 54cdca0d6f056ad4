/*
 * Reads the current Wi-Fi connection and answers the callback exactly once: onFail when location
 * permission is missing or no network is joined, otherwise onSuccess with signal, BSSID, MAC, link
 * speed and SSID. The permission check runs first, so a missing grant answers 203 even with Wi-Fi
 * off.
 */
package com.example.xm_dlna_cling_upnp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.core.app.ActivityCompat;

/**
 * 读取当前连接的wifi信息
 */
public class wifiManager {

    /**
     * onSuccess: the connected network's values. onFail: why there are none, with 203 when the
     * location permission is not granted and 404 when no Wi-Fi is connected.
     */
    public interface WifiManagerCallback {
        void onSuccess(int RSSI, String BSSID, String macAddress, int linkSpeed, String ssid);

        void onFail(String e, int code);
    }

    public void getConnectWifiInfo(Context context, Activity activity, WifiManagerCallback callback) {
        // Android 8 以后 获取wifi信息 需要定位权限，否则 SSID 为 <unknown ssid>
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onFail("未授予定位权限，无法获取wifi信息", 203);
            return;
        }
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        // A network id of -1 covers Wi-Fi that is on but not associated.
        if (!manager.isWifiEnabled() || info == null || info.getNetworkId() == -1) {
            callback.onFail("未连接wifi", 404);
            return;
        }
        // A text SSID arrives wrapped in double quotes, so "\"HomeWifi\"" becomes HomeWifi; quotes
        // inside the name are removed as well.
        callback.onSuccess(info.getRssi(), info.getBSSID(), info.getMacAddress(), info.getLinkSpeed(), info.getSSID().replace("\"", ""));
    }
}
