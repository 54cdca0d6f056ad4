/*
 * Reports a control action's outcome: success, or an error code with message.
 */
package com.example.xm_dlna_cling_upnp;

public interface ControlUniCallback {
    void onSuccess();
    void onError(int code, String message);
}
