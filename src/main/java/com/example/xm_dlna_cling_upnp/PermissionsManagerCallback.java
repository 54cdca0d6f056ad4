/*
 * Outcomes a location permission check reports, held, rejected, agreed or refused.
 */
package com.example.xm_dlna_cling_upnp;

/**

 * 用于规范app所需权限的回调
 */
public interface PermissionsManagerCallback {
    void onPossess();

    void onRejected();

    void onHasAgreed();
    void onHasRejected();
}
