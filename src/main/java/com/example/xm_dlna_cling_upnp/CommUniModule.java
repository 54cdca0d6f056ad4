/*
 * Turns Android permission results and picked-media results into uni-app global events. The host
 * calls onRequestPermissionsResult and onActivityResult, and each one switches on the request
 * code. Each builds a small map with return_result_type and code and fires it through
 * mUniSDKInstance, so script code listening for the event name can react. Location and media
 * permission outcomes share the event onRequestPermissionsResult and differ only by
 * return_result_type, while a picked file arrives as onActivityResult.
 */
package com.example.xm_dlna_cling_upnp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

/**
 * 将权限申请结果和媒体文件选择结果通过全局事件回传给 uni-app
 */
public class CommUniModule extends UniModule {

    /**
     * Path of the most recently picked media file; each successful media result overwrites it
     * before it is sent.
     */
    private String mMediaPath;
    //权限申请结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Calling the parent first keeps UniModule's own handling of the result before the events
        // below are added.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionsManager.CODE_REQUEST_LOCATION:
                // Only the first grant result is read; for the location request that is
                // ACCESS_FINE_LOCATION, the first entry of the array PermissionsManager requests.
                // Codes sent are 202 when granted, 203 when denied and 405 when grantResults is
                // empty.
                if (grantResults.length > 0) {
                    if (grantResults.length > 0) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // 权限被用户同意，可以进行放下一步操作了
                            Map<String, Object>  map = new HashMap<>();
                            map.put("return_result_type","CODE_REQUEST_LOCATION");
                            map.put("code",202);
                            map.put("message","权限被用户同意，可以做你要做的事情了");
                            mUniSDKInstance.fireGlobalEventCallback("onRequestPermissionsResult",map);
                        } else {
                            // 权限被用户拒绝了，可以提示用户,关闭界面等等
                            Map<String, Object>  map = new HashMap<>();
                            map.put("return_result_type","CODE_REQUEST_LOCATION");
                            map.put("code",203);
                            map.put("message","权限被用户拒绝了，可以提示用户,关闭界面等等");
                            mUniSDKInstance.fireGlobalEventCallback("onRequestPermissionsResult",map);
                        }
                    } else {
                        Map<String, Object>  map = new HashMap<>();
                        map.put("return_result_type","CODE_REQUEST_LOCATION");
                        map.put("code",200);
                        map.put("message","拥有此权限");
                        mUniSDKInstance.fireGlobalEventCallback("onRequestPermissionsResult",map);

                    }

                } else {
                    //用户拒绝过这个权限了，应该提示用户，为什么需要这个权限
                    Map<String, Object>  map = new HashMap<>();
                    map.put("return_result_type","CODE_REQUEST_LOCATION");
                    map.put("code",405);
                    map.put("message","用户拒绝过这个权限了，应该提示用户，为什么需要这个权限");
                    mUniSDKInstance.fireGlobalEventCallback("onRequestPermissionsResult",map);

                }
                // Without this break control would fall into the media case and fire a second
                // event labelled CODE_REQUEST_MEDIA.
                break;
            // The media request code; onActivityResult matches the same code and reports the picked
            // file under the same return_result_type.
            case MediaStore.REQUEST_CODE:
                // Same decision as the location case, labelled CODE_REQUEST_MEDIA so listeners can
                // tell the two requests apart.
                if (grantResults.length > 0) {
                    if (grantResults.length > 0) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // 权限被用户同意，可以进行放下一步操作了
                            Map<String, Object>  map = new HashMap<>();
                            map.put("return_result_type","CODE_REQUEST_MEDIA");
                            map.put("code",202);
                            map.put("message","权限被用户同意，可以做你要做的事情了");
                            mUniSDKInstance.fireGlobalEventCallback("onRequestPermissionsResult",map);
                        } else {
                            // 权限被用户拒绝了，可以提示用户,关闭界面等等
                            Map<String, Object>  map = new HashMap<>();
                            map.put("return_result_type","CODE_REQUEST_MEDIA");
                            map.put("code",203);
                            map.put("message","权限被用户拒绝了，可以提示用户,关闭界面等等");
                            mUniSDKInstance.fireGlobalEventCallback("onRequestPermissionsResult",map);
                        }
                    } else {
                        Map<String, Object>  map = new HashMap<>();
                        map.put("return_result_type","CODE_REQUEST_MEDIA");
                        map.put("code",200);
                        map.put("message","拥有此权限");
                        mUniSDKInstance.fireGlobalEventCallback("onRequestPermissionsResult",map);

                    }

                } else {
                    //用户拒绝过这个权限了，应该提示用户，为什么需要这个权限
                    Map<String, Object>  map = new HashMap<>();
                    map.put("return_result_type","CODE_REQUEST_MEDIA");
                    map.put("code",405);
                    map.put("message","用户拒绝过这个权限了，应该提示用户，为什么需要这个权限");
                    mUniSDKInstance.fireGlobalEventCallback("onRequestPermissionsResult",map);
                }
                break;
            // Other request codes are ignored and produce no event.
            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case MediaStore.REQUEST_CODE:
                // A cancelled picker or a result with no intent ends here without firing anything,
                // so the script side only hears about successful picks.
                if (resultCode != Activity.RESULT_OK || intent == null) {
                    return;
                }
                Uri uri = intent.getData();
                // KITKAT is API 19; from there on the URI is resolved through
                // Util.getRealPathFromUriAboveApi19, while older releases take the URI's own path
                // component.
                if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                    mMediaPath = Util.getRealPathFromUriAboveApi19(mUniSDKInstance.getContext(), uri);
                } else {
                    mMediaPath = uri.getPath();
                }
                Log.d("TAG",mMediaPath);

                // The event carries code 200 and one path string under tempFilePaths, and goes out
                // as onActivityResult, so listeners need both event names to follow a media
                // request.
                Map<String, Object>  map = new HashMap<>();
                map.put("return_result_type","CODE_REQUEST_MEDIA");
                map.put("code",200);
                map.put("tempFilePaths",mMediaPath);
                mUniSDKInstance.fireGlobalEventCallback("onActivityResult",map);
                break;
            default:
                break;
        }
    }

}
