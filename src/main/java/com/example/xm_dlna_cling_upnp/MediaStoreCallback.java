/*
 * Receives either a media file's path or a failure message.
 */
package com.example.xm_dlna_cling_upnp;

public interface MediaStoreCallback {
    void onSuccess(String path);
    void onFail(String s);
}
