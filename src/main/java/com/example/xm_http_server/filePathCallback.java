/*
 * httpServerManager calls exactly one of these per request.
 */
package com.example.xm_http_server;

/**
 * Receives the HTTP address that serves a local file, or why there is none.
 */
public interface filePathCallback {
    void onSuccess(String httpServerFilePath);

    void onFail(String message);
}
