package com.example.xm_http_server;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import fi.iki.elonen.NanoHTTPD;

/**
 * 本地HTTP服务：把本地媒体文件的路径转成同一wifi下的渲染器能访问的HTTP地址
 */
public class httpServerManager {
    /** One server for the whole app, started on first use; it serves any file by its path. */
    private static FileServer server;

    public void tryTransformLocalMediaAddressToLocalHttpServerAddress(Context context, String url, filePathCallback callback) {
        File file = new File(url == null ? "" : url.startsWith("file://") ? Uri.parse(url).getPath() : url);
        if (!file.isFile()) {
            callback.onFail("文件不存在: " + url);
            return;
        }
        WifiInfo wifiInfo = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        int ip = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        if (ip == 0) {
            callback.onFail("未获取到wifi地址");
            return;
        }
        int port;
        try {
            port = startServer();
        } catch (IOException e) {
            callback.onFail("HTTP服务启动失败: " + e.getMessage());
            return;
        }
        // The low byte holds the first octet: 0x0100007F gives 127.0.0.1. Masking after each shift
        // keeps the sign of a high last octet out of the text.
        String host = String.format(Locale.ROOT, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
        // "/" stays unencoded so the path keeps its segments, while a space becomes %20, as in
        // "/a%20b.mp4".
        callback.onSuccess("http://" + host + ":" + port + Uri.encode(file.getAbsolutePath(), "/"));
    }

    private static synchronized int startServer() throws IOException {
        if (server == null) {
            FileServer fileServer = new FileServer();
            fileServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            // Set only after start succeeds, so a failed start leaves it null and the next call
            // retries; synchronized keeps two callers from starting two servers.
            server = fileServer;
        }
        return server.getListeningPort();
    }

    private static class FileServer extends NanoHTTPD {
        FileServer() {
            // Port 0 lets the system pick a free port, which getListeningPort reports.
            super(0);
        }

        @Override
        public Response serve(IHTTPSession session) {
            File file = new File(session.getUri());
            try {
                if (file.isFile()) {
                    return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                            new FileInputStream(file), file.length());
                }
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
    }
}
