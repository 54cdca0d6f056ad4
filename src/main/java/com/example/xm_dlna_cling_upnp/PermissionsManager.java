/*
 * Checks and requests the two location permissions for an activity and reports through a
 * PermissionsManagerCallback. initPermissions stores the callback, context and activity, then
 * calls onPossess when nothing is missing, onRejected when a rationale should be shown for fine
 * location, or otherwise asks the system for both permissions with code 100. Results with that
 * code are handled by the inherited onRequestPermissionsResult, which fires a uni-app event rather
 * than calling the callback.
 */
package com.example.xm_dlna_cling_upnp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

/**

 * 用于集中管理app所需的权限
 */
public class PermissionsManager extends CommUniModule {
    /**
     * Matched by the switch in CommUniModule to label results CODE_REQUEST_LOCATION.
     */
    public static final int CODE_REQUEST_LOCATION = 100;

    /**
     * Requested together in this order, so grantResults[0] in the result handler refers to fine
     * location.
     */
    private static String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Replaced by each call that takes a callback; it must be non-null when initPermissions
     * reaches onPossess or onRejected.
     */
    private PermissionsManagerCallback mPermissionsManagerCallback;

    private static volatile PermissionsManager mInstance = null;

    /**
     * Kept by this instance only, so a finished activity is not held for the process lifetime.
     */
    protected Context mContext;

    protected Activity mActivity;



    /**
     * 用于规范app所需权限的回调
     */
    public interface ResultCallback {
        void onKey(String key);
    }

    /**
     * 申请权限
     *
     * @param context  当前上下文
     * @param activity 当前环境上下文对象
     * @param callback 权限结果回调
     */

    public void initPermissions(Context context, Activity activity, PermissionsManagerCallback callback) {
        mPermissionsManagerCallback = callback;
        //赋值当前上下文环境
        mContext = context;
        mActivity = activity;
        //权限是否已经 授权 GRANTED---授权  DINIED---拒绝
        Log.d("TAG","onRequestPermissionsResult: "+mPermissionsManagerCallback);
        // One missing permission is enough to take the request path, even if the other is already
        // granted.
        if (lacksPermission(permissions, mContext)) {
//            权限是否已经拒绝
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                mPermissionsManagerCallback.onRejected();
            } else { // 申请授权
                Log.d("TAG","onRequestPermissionsResult: "+mPermissionsManagerCallback);
                // The answer arrives later with code 100; on this path initPermissions returns
                // without calling the callback.
                ActivityCompat.requestPermissions(activity, permissions, CODE_REQUEST_LOCATION);
            }
        } else {
            //已拥有全部权限
            mPermissionsManagerCallback.onPossess();
        }
    }

    /**
     * 设置回调
     *
     * @param callback
     */
    public void setPermissionsCallback(PermissionsManagerCallback callback) {
        mPermissionsManagerCallback = callback;
    }

    /**
     * 判断权限集合
     *
     * @param permissions 判断的权限
     * @param mContext    当前页面上下文
     * @return 是否缺少其中任一权限
     */
    public boolean lacksPermission(String[] permissions, Context mContext) {
        // Stops at the first permission not granted: fine granted and coarse denied gives true,
        // and an empty array gives false.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 申请地理位置权限
     * @param activity mActivity 当前环境上下文对象
     * @param callback mPermissionsManagerCallback接口类对象
     */
    public void RequestPermissionLOCATION(Activity activity, PermissionsManagerCallback callback) {
        mPermissionsManagerCallback = callback;
        // The activity passed now replaces one stored by an earlier call, which may be destroyed.
        mActivity = activity;
        // Unlike initPermissions, this requests without any lacksPermission or rationale check.
        ActivityCompat.requestPermissions(mActivity, permissions, CODE_REQUEST_LOCATION);

    }


    /**
     * Both buttons have null listeners, so either one only dismisses the notice.
     */
    private void showDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setMessage("在获取wifi信息前 需要用户授权 定位权限，Android 8 以后 要 获取wifi信息 是需要【获取位置信息】权限 才可以正常使用的")
                .setPositiveButton("确定", null)
                .setNeutralButton("取消", null)
                .create();

        alertDialog.show();
        // getButton returns null until the dialog is shown, so this follows show(); the button is
        // stretched full width and centred with 125-pixel side margins.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(125, 10, 125, 10);
        positiveButton.setLayoutParams(layoutParams);
    }

}
