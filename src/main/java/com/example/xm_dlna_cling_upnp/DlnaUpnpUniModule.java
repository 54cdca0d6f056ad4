/*
 * Exposes DLNA/UPnP casting to uni-app JavaScript. Each @UniJSMethod builds a JSONObject reply for
 * its JS callback and hands the real work to the lib_screen singletons ClingManager, DeviceManager
 * and ControlManager. The expected order is initCling to start things, then startSearch to
 * snapshot the discovered devices into clingDevices. After that, SetBindingCurrClingDevice picks a
 * device by index, and StartCastingPlayback is followed by play, pause, seek, setVolume or
 * muteSwitch; stopClingService tears everything down. Device and transport updates arrive
 * asynchronously as EventBus events on the main thread, and the DeviceEvent handler installs the
 * onClingChangeCallback that turns them into uni-app global events. Volume, mute, progress and
 * duration are cached in fields that the JS methods and the event handlers share.
 */
package com.example.xm_dlna_cling_upnp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.xm_http_server.filePathCallback;
import com.example.xm_http_server.httpServerManager;
import com.yanbo.lib_screen.VApplication;
import com.yanbo.lib_screen.callback.ControlCallback;
import com.yanbo.lib_screen.entity.AVTransportInfo;
import com.yanbo.lib_screen.entity.ClingDevice;
import com.yanbo.lib_screen.entity.RemoteItem;
import com.yanbo.lib_screen.entity.RenderingControlInfo;
import com.yanbo.lib_screen.event.ControlEvent;
import com.yanbo.lib_screen.event.DeviceEvent;
import com.yanbo.lib_screen.manager.ClingManager;
import com.yanbo.lib_screen.manager.ControlManager;
import com.yanbo.lib_screen.manager.DeviceManager;
import com.yanbo.lib_screen.utils.VMDate;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.DLNACaps;
import org.jupnp.model.types.DLNADoc;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * DlnaUpnpUniModule uniapp模块
 */
public class DlnaUpnpUniModule extends CommUniModule {
    private static final String TAG = "DlnaUpnpUniModule";

    protected static Context context;
    private static final String Desc = "基于:" + "https://github.com/yanbo469/VideoDlnaScreen";

    /**
     * 默认音量
     * defaultVolume
     */
    private int defaultVolume = 100;

    /**
     * 当前音量
     * currVolume
     */
    private int currVolume = 100;

    /**
     * 是否静音
     * isMute
     */
    private boolean isMute = false;

    /**
     * 静音是音量
     * muteVolume
     */
    private int muteVolume = 0;

    /**
     * 当前进度
     * currProgress
     */
    private int currProgress = 0;
    /**
     * Assigned only through setClingCallback, which the DeviceEvent handler calls. It stays null
     * until the first device event, yet stop, newPlayCastRemoteContent and the ControlEvent
     * handler all call through it.
     */
    private onClingChangeCallback mClingChangeCallback;
    /**
     * Snapshot of DeviceManager's list, refreshed by startSearch and by each DeviceEvent. Every
     * index getter and SetBindingCurrClingDevice read positions from it, so an index sent to JS
     * only matches the most recent snapshot.
     */
    private List<ClingDevice> clingDevices;


    /**
     * Formatted position and duration text sent with the numeric values. Both stay null until the
     * ControlEvent handler sees a non-empty value of that kind.
     */
    private String progress_toTime;
    private String duration_toTime;

    /**
     * Numeric position and duration as returned by VMDate.fromTimeString. An event that carries
     * only one of them re-sends the other's last stored value.
     */
    private long progress = 0;
    private long duration = 0;

    /**
     * Runnable
     * <p>
     * 启动服务后的回调任务
     */
    Runnable runnable;

    /**
     * Handler
     * <p>
     * 启动服务回调的定时处理
     */
    final Handler handler = new Handler(Looper.myLooper());

    /**
     * int
     * <p>
     * 防止同时开启多个服务
     */
    int runCount = 0;

    /**
     * RemoteItem
     */
    public RemoteItem remoteItem;

    String url1 = "https://vkceyugu.cdn.bspapp.com/VKCEYUGU-09d51a3c-5377-4b89-be05-e4c0470c363b/6474637b-e32e-4dd1-b577-5b1c91fff779.mp4";
    String url2 = "http://203.0.113.1/m3u8-ceshi/donggong.m3u8";
    String urlmp3 = "https://webfs.ali.kugou.com/202211172233/55db504162d0501d0da9b411d93af25f/part/0/2224449/KGTX/CLTX001/clip_2f7ced8d0fb6410e818f814d979c212a.mp3";

    /**
     * 快照
     * property
     */
    public AVTransportInfo avtInfo;

    /**
     * wifi管理器
     * property
     */
    private wifiManager mwifiManager;

    /**
     * 库Uni权限管理器
     * property
     */
    private PermissionsManager mPermissionsManager;

    /**
     * 权限集合
     * property
     */
    private static String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * 权限请求码
     * property
     */
    final int REQUEST_CODE = 11111;

    /**
     * 公开的Library私有的Uni媒体仓库
     * property
     */
    public MediaStore mMediaStore;
    /**
     * HTTP服务管理器
     * property
     */
    private httpServerManager mhttpServerManager;

    /**
     * 获取连接wifi连接信息
     *
     * @param callback 考写回调函数
     */
    @UniJSMethod(uiThread = false)
    public void getConnectWifiInfo(UniJSCallback callback) {
        // The uni-app instance context is cast to Activity, so this works only when the page is
        // hosted in an Activity. The same context is also passed on as a plain Context.
        Activity activity = (Activity) mWXSDKInstance.getContext();
        Context context = mWXSDKInstance.getContext();
        mwifiManager = new wifiManager();
        // On success the RSSI value is returned under "code" together with the SSID. BSSID, MAC
        // address and link speed are received here but not forwarded to JS.
        mwifiManager.getConnectWifiInfo(context, activity, new wifiManager.WifiManagerCallback() {
            @Override
            public void onSuccess(int RSSI, String BSSID, String macAddress, int linkSpeed, String ssid) {
                JSONObject json = new JSONObject();
                json.put("code", RSSI);
                json.put("state", "success");
                json.put("ssid", ssid);
                callback.invoke(json);
            }

            @Override
            public void onFail(String e, int code) {
                // On failure, "code" carries the helper's error code and "message" its text, so JS
                // can tell the two cases apart by "state".
                JSONObject json = new JSONObject();
                json.put("code", code);
                json.put("state", "fail");
                json.put("message", e);
                callback.invoke(json);
            }
        });
    }


    /**
     * 请求定位权限
     * <p>
     * {@PermissionsManagerCallback}
     *
     * @param callback 考写回调函数
     */
    @UniJSMethod(uiThread = false)
    public void RequestPermissionLOCATION(UniJSCallback callback) {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        mPermissionsManager = new PermissionsManager();
        // Each permission outcome maps to its own numeric code in the reply, and JS distinguishes
        // the cases by that code. The numbers are 200 when already held, 202 when just granted,
        // 203 when refused now, and 405 when refused earlier.
        mPermissionsManager.RequestPermissionLOCATION(activity, new PermissionsManagerCallback() {
            @Override
            public void onRejected() {
                JSONObject json = new JSONObject();
                json.put("code", 405);           // 用户拒绝过这个权限了，应该提示用户，为什么需要这个权限
                json.put("message", "用户拒绝过这个权限了，应该提示用户，为什么需要这个权限");
                callback.invoke(json);
            }

            @Override
            public void onHasRejected() {
                JSONObject json = new JSONObject();
                json.put("code", 203);           //权限被用户拒绝了，可以提示用户,关闭界面等等
                json.put("message", "权限被用户拒绝了，可以提示用户,关闭界面等等");
                callback.invoke(json);
            }

            @Override
            public void onHasAgreed() {
                JSONObject json = new JSONObject();
                json.put("code", 202);       //权限被用户同意，可以做你要做的事情了
                json.put("message", "权限被用户同意，可以做你要做的事情了");
                callback.invoke(json);
            }

            @Override
            public void onPossess() {
                JSONObject json = new JSONObject();
                json.put("code", 200);           // 你已经拥有了此权限，可以做你要做的事情了
                json.put("message", "拥有此权限");
                callback.invoke(json);
            }
        });
    }

    /**
     * Cling 初始化
     *
     * @param callback 考写回调函数
     */
    @UniJSMethod(uiThread = true)
    public void initCling(UniJSCallback callback) {
        // runCount is 1 once an earlier initCling has finished its start-up tick, and 0 again
        // after stopClingService. This guard keeps the EventBus registration and the service start
        // from running twice.
        if (runCount == 1) {
            JSONObject json = new JSONObject();
            json.put("code", "warning");
            json.put("state", "warning");
            json.put("message", "服务已是开启状态，如需重启，请先停止后启动");
            callback.invoke(json);
        } else {
            // The library is initialised before EventBus registration and the service start. The
            // ControlEvent and DeviceEvent handlers receive events only after onStart has
            // registered this module.
            init();
            onStart();
            startClingService();
            // A two-tick runnable. The first run, 50 ms after start, sees runCount 0, replies
            // success once, reposts itself and raises runCount to 1. The second run sees 1 and
            // removes itself, so each successful start yields one success reply.
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (runCount == 1) {
                        handler.removeCallbacks(this);
                    } else {
                        if (callback != null) {
                            JSONObject json = new JSONObject();
                            json.put("code", "success");
                            json.put("state", "success");
                            json.put("message", "启动服务成功");
                            callback.invoke(json);
                        }
                        handler.postDelayed(this, 50);
                        runCount++;
                    }
                }
            };
            handler.postDelayed(runnable, 50);
        }
    }

    /**
     * 搜索设备
     *
     * @param callback 考写回调函数
     */
    @UniJSMethod(uiThread = false)
    public void startSearch(UniJSCallback callback) {
        // Refreshes the clingDevices snapshot from DeviceManager before serialising it. The reply
        // reflects whatever the service holds at this moment.
        getClingDeviceList();
        callback.invoke(DevicesListFinishing());
    }

    /**
     * 打包，保持格式
     */
    private Object DevicesListFinishing() {
        // Needs clingDevices to have been filled by getClingDeviceList or a DeviceEvent. With zero
        // devices, the empty list's text "[]" parses to an empty JSON array.
        int count = getClingDeviceCount();
        ArrayList<String> arrayList = new ArrayList<>();
        if (count == 0) {
            return JSON.parse(arrayList.toString());
        } else {
            // 一个JSON对象
            for (int i = 0; i < count; i++) {
                // Each device becomes a JSON object string. ArrayList.toString then joins them as
                // "[{...}, {...}]", which is valid JSON and is parsed back so JS receives objects,
                // not strings.
                JSONObject deviceJson = new JSONObject();
                String deviceName = getClingDeviceName(i);
                URL ClingDeviceBaseURL = getBaseURL(i);
                // 序列号中的{}需去除
                String ClingDeviceSerialNumber = "";
                String serialNumber = getSerialNumber(i);
                if (serialNumber != null) {
                    // Braces are stripped from the serial, so "{AB-12}" becomes "AB-12". A null
                    // serial is sent as an empty string.
                    ClingDeviceSerialNumber = serialNumber.replace("{", "").replace("}", "");
                }
                String ClingDeviceUpc = getUpc(i);
                deviceJson.put("ClingDevicesName", deviceName);
                deviceJson.put("ClingDevicesBaseURL", ClingDeviceBaseURL);
                deviceJson.put("ClingDeviceSerialNumber", ClingDeviceSerialNumber);
                deviceJson.put("ClingDeviceUpc", ClingDeviceUpc);
                arrayList.add(String.valueOf(deviceJson));
            }
            // The regex removes a double quote only when it is the very first or very last
            // character of the joined text.
            return JSON.parse(arrayList.toString().replaceAll("^\"|\"$", ""));
        }
    }

    /**
     * 绑定需要投屏的Cling设备
     */
    @UniJSMethod(uiThread = false)
    public void SetBindingCurrClingDevice(JSONObject info, UniJSCallback callback) {
        // A missing index or a never-filled device list gives the fail reply without touching
        // DeviceManager. The index must lie within 0..size-1 of the latest snapshot, since
        // List.get throws for anything outside that range.
        Integer index = info.getInteger("index");
        Log.d("TAG", "SetBindingCurrClingDevice: " + index);
        Object clingDevice = index == null || clingDevices == null ? null : clingDevices.get(index);
        if (clingDevice != null) {
            // Registers the chosen device with DeviceManager as the current device and shows a
            // toast with its friendly name.
            setCurrClingDevice(clingDevice);
        }
        JSONObject json = new JSONObject();
        if (clingDevice == null) {
            json.put("index", index);
            json.put("state", "fail");
            json.put("message", "绑定设备失败，请重启服务！或未开启服务，或未传入设备索引");
        } else {
            json.put("index", index);
            json.put("state", "success");
            json.put("message", "绑定设备成功");
        }
        callback.invoke(json);
    }


    /**
     * 投屏播放
     */
    @UniJSMethod(uiThread = false)
    public void StartCastingPlayback(JSONObject info, UniJSCallback callback) {
        if (info != null) {
            // setRemoteItem must run first, because newPlayCastRemoteContent reads the item back
            // from ClingManager rather than taking it as an argument.
            setRemoteItem(info);
            // ControlUniCallback reduces the outcome to success or an error code plus message, and
            // both are mapped onto this module's reply shape.
            newPlayCastRemoteContent(new ControlUniCallback() {
                @Override
                public void onSuccess() {
                    JSONObject json = new JSONObject();
                    json.put("code", "success");
                    json.put("state", "success");
                    json.put("message", "已开始投屏");
                    callback.invoke(json);
                }

                @Override
                public void onError(int code, String msg) {
                    JSONObject json = new JSONObject();
                    json.put("code", code);
                    json.put("state", "fail");
                    json.put("message", msg);
                    callback.invoke(json);
                }
            });
        } else {
            JSONObject json = new JSONObject();
            json.put("code", "error");
            json.put("state", "error");
            json.put("message", "警告！未传入投屏参数信息");
            callback.invoke(json);
        }
    }

    /**
     * 播放
     */
    @UniJSMethod(uiThread = false)
    public void play(UniJSCallback callback) {
        // On success the ControlManager state becomes PLAYING before the reply, and the reply is
        // posted to the UI thread. The error reply is invoked directly on whichever thread the
        // library calls back on.
        ControlManager.getInstance().playCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                mUniSDKInstance.runOnUiThread(() -> {
                    JSONObject json = new JSONObject();
                    json.put("code", "play");
                    json.put("state", "success");
                    json.put("message", "播放中");
                    callback.invoke(json);
                });
            }

            @Override
            public void onError(int code, String msg) {
                JSONObject json = new JSONObject();
                json.put("code", "error");
                json.put("state", "fail");
                json.put("message", "播放投射失败，" + msg);
                callback.invoke(json);
            }
        });
    }

    /**
     * 暂停
     */
    @UniJSMethod(uiThread = false)
    public void pause(UniJSCallback callback) {
        // Works like play: on success the state becomes PAUSED and the reply is posted to the UI
        // thread.
        ControlManager.getInstance().pauseCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PAUSED);
                mUniSDKInstance.runOnUiThread(() -> {
                    JSONObject json = new JSONObject();
                    json.put("code", "pause");
                    json.put("state", "success");
                    json.put("message", "已暂停");
                    callback.invoke(json);
                });
            }

            @Override
            public void onError(int code, String msg) {
                JSONObject json = new JSONObject();
                json.put("code", "error");
                json.put("state", "fail");
                json.put("message", "暂停投射失败，" + msg);
                callback.invoke(json);
            }
        });
    }

    /**
     * 停止
     */
    @UniJSMethod(uiThread = false)
    public void stop(UniJSCallback callback) {
        ControlManager.getInstance().stopCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                // Besides the direct reply, JS also receives an onState global event with STOPPED
                // through the callback the DeviceEvent handler installed.
                mClingChangeCallback.onState("STOPPED");
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                mUniSDKInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject json = new JSONObject();
                        json.put("code", "stop");
                        json.put("state", "success");
                        json.put("message", "已停止");
                        callback.invoke(json);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                JSONObject json = new JSONObject();
                json.put("code", "error");
                json.put("state", "fail");
                json.put("message", "停止投射失败，" + msg);
                callback.invoke(json);
            }
        });
    }

    /**
     * 快进或者快退视频时长
     *
     * @param info     控制参数，progress
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void seek(JSONObject info, UniJSCallback callback) {
        // progress must be stored as an Integer in the JS object, because the Object is cast
        // straight to int. VMDate.toTimeString then turns it into the time string that seekCast
        // sends.
        int progress = (int) info.get("progress");
        String timeString = VMDate.toTimeString(progress);
        ControlManager.getInstance().seekCast(timeString, new ControlCallback() {
            @Override
            public void onSuccess() {
                JSONObject json = new JSONObject();
                json.put("code", "seek");
                json.put("state", "success");
                json.put("message", "已改变投屏进度");
                callback.invoke(json);
            }

            @Override
            public void onError(int code, String msg) {
                JSONObject json = new JSONObject();
                json.put("code", "error");
                json.put("state", "fail");
                json.put("message", "改变投屏进度失败，" + msg);
                callback.invoke(json);
            }
        });
    }


    /**
     * 调节投射出去的媒体音量
     *
     * @param info     控制参数，int 或 string
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void setVolume(JSONObject info, UniJSCallback callback) {
        // Accepts the volume as a number or a numeric string, so 35 and "35" both give 35. Any
        // other type leaves currVolume unchanged and the previous value is sent again. A
        // non-numeric string makes Integer.parseInt throw.
        if (info.get("volume") instanceof Integer) {
            currVolume = info.getInteger("volume");
        } else if (info.get("volume") instanceof String) {
            currVolume = Integer.parseInt(info.getString("volume"));
        }
        // currVolume is assigned before the request, so getVolume reports the requested value from
        // here on, whatever the outcome. onSuccess stores the same value again.
        ControlManager.getInstance().setVolumeCast(currVolume, new ControlCallback() {
            @Override
            public void onSuccess() {
                setCurrVolume(currVolume);
                JSONObject json = new JSONObject();
                json.put("code", "setVolume");
                json.put("state", "success");
                json.put("message", "已设置音量");
                callback.invoke(json);
            }

            @Override
            public void onError(int code, String msg) {
                JSONObject json = new JSONObject();
                json.put("code", "error");
                json.put("state", "fail");
                json.put("message", "设置音量失败，" + msg);
                callback.invoke(json);
            }
        });

    }


    /**
     * 获取投射出去的媒体音量
     *
     * @param callback 考写回调函数
     */
    @UniJSMethod(uiThread = false)
    public void getVolume(UniJSCallback callback) {
        // Reads the cached value set by setVolume or setVolumeCast instead of querying the device.
        // Before any change it returns the initial 100.
        int volume = getCurrVolume();
        JSONObject json = new JSONObject();
        json.put("code", "getVolume");
        json.put("state", "success");
        json.put("volume", volume);
        json.put("message", "已获取音量 = " + volume);
        callback.invoke(json);
    }

    /**
     * 获取投射出去的媒体声音是否静音
     *
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void getMute(UniJSCallback callback) {
        // Returns the cached flag, which is false until muteSwitch or mute changes it.
        boolean muteFlag = getisMute();
        JSONObject json = new JSONObject();
        json.put("code", "getMute");
        json.put("state", "success");
        json.put("isMute", muteFlag);
        json.put("message", "已获取是否静音 = " + muteFlag);
        callback.invoke(json);
    }


    /**
     * 设置是否静音
     *
     * @param info     控制参数，true 静音 false 非静音
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void muteSwitch(JSONObject info, UniJSCallback callback) {
        // isMute must be a Boolean in the JS object, since the value is cast directly. The flag is
        // written locally and into ControlManager before muteCast is sent, so both hold the
        // requested value even if the device rejects it.
        boolean isMute = (boolean) info.get("isMute");
        this.isMute = isMute;
        Log.d(TAG, "muteSwitch: " + this.isMute);
        if (this.isMute) {
            ControlManager.getInstance().setMute(this.isMute);
            ControlManager.getInstance().muteCast(this.isMute, new ControlCallback() {
                @Override
                public void onSuccess() {
                    // On success the flag is stored again through setisMute and echoed in the
                    // reply message.
                    setisMute(DlnaUpnpUniModule.this.isMute);
                    JSONObject json = new JSONObject();
                    json.put("code", "muteSwitch");
                    json.put("state", "success");
                    json.put("message", "已设置静音 = " + DlnaUpnpUniModule.this.isMute);
                    callback.invoke(json);
                }

                @Override
                public void onError(int code, String msg) {
                    JSONObject json = new JSONObject();
                    json.put("code", "error");
                    json.put("state", "fail");
                    json.put("message", "设置静音失败，" + msg);
                    callback.invoke(json);
                }
            });
        } else {
            ControlManager.getInstance().setMute(this.isMute);
            ControlManager.getInstance().muteCast(this.isMute, new ControlCallback() {
                @Override
                public void onSuccess() {
                    setisMute(DlnaUpnpUniModule.this.isMute);
                    JSONObject json = new JSONObject();
                    json.put("code", "muteSwitch");
                    json.put("state", "success");
                    json.put("message", "已设置静音 = " + DlnaUpnpUniModule.this.isMute);
                    callback.invoke(json);
                }

                @Override
                public void onError(int code, String msg) {
                    JSONObject json = new JSONObject();
                    json.put("code", "error");
                    json.put("state", "fail");
                    json.put("message", "设置静音失败，" + msg);
                    callback.invoke(json);
                }
            });
        }
    }

    /**
     * 停止Cling服务
     */
    @UniJSMethod(uiThread = false)
    public void stopClingService() {
        // Resetting runCount lets a later initCling start again. onStop unregisters this module
        // from EventBus, so no further events reach it.
        runCount = 0;
        onStop();
        ClingManager.getInstance().stopClingService();
    }


    /**
     * 选择音频文件uri
     * <p>
     * {@MediaStore}
     */
    @UniJSMethod(uiThread = false)
    public void selectAudio(UniJSCallback callback) {
        // Delegates to a new MediaStore helper, which needs the hosting Activity as well as the
        // context. selectImage and selectVideo below follow the same pattern.
        Activity activity = (Activity) mWXSDKInstance.getContext();
        mMediaStore = new MediaStore();
        mMediaStore.selectAudio(mUniSDKInstance.getContext(), activity);
    }


    /**
     * 选择图片文件uri
     * <p>
     * {@MediaStore}
     */
    @UniJSMethod(uiThread = false)
    public void selectImage(UniJSCallback callback) {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        mMediaStore = new MediaStore();
        mMediaStore.selectImage(mUniSDKInstance.getContext(), activity);
    }

    /**
     * 选择视频文件uri
     * <p>
     * {@MediaStore}
     */
    @UniJSMethod(uiThread = false)
    public void selectVideo(UniJSCallback callback) {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        mMediaStore = new MediaStore();
        mMediaStore.selectVideo(mUniSDKInstance.getContext(), activity);
    }

    /**
     * 获取SD卡根路径
     * <p>
     * {@Environment.getExternalStorageDirectory().getAbsolutePath()}
     */
    @UniJSMethod(uiThread = false)
    public void getExternalStorageDirectory(UniJSCallback callback) {
        // Returns the absolute path of the primary shared storage directory under
        // localMediaRootPath.
        String localMediaRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        JSONObject json = new JSONObject();
        json.put("localMediaRootPath", localMediaRootPath);
        callback.invoke(json);
    }

    /**
     * 将本地文件转成HTTP类型，使用{@httpServerManager}库
     * <p>
     * {@httpServerManager}
     */
    @UniJSMethod(uiThread = false)
    public void tryTransformLocalMediaAddressToLocalHttpServerAddress(JSONObject message, UniJSCallback callback) {
        // url must be a String in the message object. A new httpServerManager receives it with the
        // app context, and the reply carries either the served path or an empty path plus the
        // failure message.
        String url = (String) message.get("url");
        mhttpServerManager = new httpServerManager();
        mhttpServerManager.tryTransformLocalMediaAddressToLocalHttpServerAddress(mUniSDKInstance.getContext(),url, new filePathCallback() {
            @Override
            public void onSuccess(String httpServerFilePath) {
                JSONObject json = new JSONObject();
                json.put("state", "success");
                json.put("HttpServerFilePath", httpServerFilePath);
                callback.invoke(json);
            }

            @Override
            public void onFail(String message) {
                JSONObject json = new JSONObject();
                json.put("state", "fail");
                json.put("HttpServerFilePath", "");
                json.put("message", message);
                callback.invoke(json);
            }
        });
    }
    // 自定义回调函数
    @UniJSMethod(uiThread = false)
    public void onChange(UniJSCallback callback) {
    }

    /**
     * Three hooks that the DeviceEvent handler implements to forward device lists, playback
     * progress and transport state to JS. Other code in this class reaches them through
     * mClingChangeCallback.
     */
    public interface onClingChangeCallback {
        void onClingDevices(List<ClingDevice> clingDevice);

        void onPlayProgress(long current, long duration, String currentTime, String durationTime);

        void onState(String state);
    }

    /**
     * Replaces any earlier callback, and the DeviceEvent handler calls this on every event.
     */
    public void setClingCallback(onClingChangeCallback mClingChangeCallback) {
        this.mClingChangeCallback = mClingChangeCallback;
    }


    /**
     * 设置当前媒体音量
     *
     * @param currVolume 当前媒体音量
     */
    public void setCurrVolume(int currVolume) {
        this.currVolume = currVolume;
    }

    /**
     * 获取当前媒体音量
     */
    public int getCurrVolume() {
        return currVolume;
    }

    /**
     * 设置当前媒体音量是否静音
     *
     * @param isMute 是否静音
     */
    public void setisMute(Boolean isMute) {
        this.isMute = isMute;
    }

    /**
     * 获取当前媒体音量是否静音
     */
    public boolean getisMute() {
        return isMute;
    }

    /**
     * 库初始化
     */
    public void init() {
        // Initialises the screen-casting library with the uni-app context. initCling calls it
        // before registering for events and starting the service.
        VApplication.init(mWXSDKInstance.getContext());
    }

    /**
     * 开启Cling设备搜索服务
     */
    public void startClingService() {
        ClingManager.getInstance().startClingService();
    }

    /**
     * 获取能投射的设备列表
     */
    public void getClingDeviceList() {
        // Replaces the snapshot that every index getter reads, and the log prints the whole list.
        clingDevices = DeviceManager.getInstance().getClingDeviceList();
        Log.d("TAG", "getClingDeviceList: " + clingDevices);
    }

    /**
     * 设置能投射的设备列表
     *
     * @param clingDeviceList 能投射的设备列表
     */
    public void setClingDeviceList(List<ClingDevice> clingDeviceList) {
        // Writes to DeviceManager only. The local clingDevices snapshot stays as it is until
        // getClingDeviceList or the next DeviceEvent.
        DeviceManager.getInstance().setClingDeviceList(clingDeviceList);
    }

    /**
     * 获取能投射的设备个数
     */
    public int getClingDeviceCount() {
        // Needs a prior snapshot, because clingDevices starts null.
        return clingDevices.size();
    }

    /**
     * 根据索引获取能投射的设备名称
     *
     * @param index 索引
     */
    public String getClingDeviceName(int index) {
        // Every index getter follows the same chain from the snapshot entry: ClingDevice, then
        // device, then details. The index must be within 0..count-1.
        return clingDevices.get(index).getDevice().getDetails().getFriendlyName();
    }

    /**
     * 根据索引获取能投射的设备 URL
     *
     * @param index 索引
     */
    public URL getBaseURL(int index) {
        return clingDevices.get(index).getDevice().getDetails().getBaseURL();
    }

    /**
     * 根据索引获取能投射的设备 厂商信息
     *
     * @param index 索引
     */
    public ManufacturerDetails getManufacturerDetails(int index) {
        return clingDevices.get(index).getDevice().getDetails().getManufacturerDetails();
    }

    /**
     * 根据索引获取能投射的设备 型号信息
     *
     * @param index 索引
     */
    public ModelDetails getModelDetails(int index) {
        return clingDevices.get(index).getDevice().getDetails().getModelDetails();
    }

    /**
     * 根据索引获取能投射的设备 序列号
     *
     * @param index 索引
     */
    public String getSerialNumber(int index) {
        return clingDevices.get(index).getDevice().getDetails().getSerialNumber();
    }

    /**
     * 根据索引获取能投射的设备 UPC
     *
     * @param index 索引
     */
    public String getUpc(int index) {
        return clingDevices.get(index).getDevice().getDetails().getUpc();
    }

    /**
     * 根据索引获取能投射的设备  Present URI
     *
     * @param index 索引
     */
    public URI getPresentationURI(int index) {
        return clingDevices.get(index).getDevice().getDetails().getPresentationURI();
    }

    /**
     * 根据索引获取能投射的设备  DLNADoc[]
     *
     * @param index 索引
     */
    public DLNADoc[] getDlnaDocs(int index) {
        return clingDevices.get(index).getDevice().getDetails().getDlnaDocs();
    }

    /**
     * 根据索引获取能投射的设备  DNLACap
     *
     * @param index 索引
     */
    public DLNACaps getDlnaCaps(int index) {
        return clingDevices.get(index).getDevice().getDetails().getDlnaCaps();
    }

    /**
     * 根据索引获取能投射的设备 getSecProductCaps
     *
     * @param index 索引
     */
    public DLNACaps getSecProductCaps(int index) {
        return clingDevices.get(index).getDevice().getDetails().getSecProductCaps();
    }

    /**
     * 设置当前要投射的设备
     *
     * @param currClingDevice 能投屏的设备
     */
    public void setCurrClingDevice(Object currClingDevice) {
        // The argument is cast to ClingDevice, so only entries taken from clingDevices may be
        // passed in.
        ClingDevice clingDevice = (ClingDevice) currClingDevice;
        DeviceManager.getInstance().setCurrClingDevice(clingDevice);
        Toast.makeText(mUniSDKInstance.getContext(), "选择了设备 " + clingDevice.getDevice().getDetails().getFriendlyName(), Toast.LENGTH_LONG).show();
    }

    /**
     * 设置投射到dlna上的内容，同时将要投射的内容使用  ClingManager.getInstance().setRemoteItem(remoteItem)
     * <p>
     * 将要投射的内容设置进cling进行转换
     *
     * @param info 投射参数的JSONObject；
     */
    public void setRemoteItem(JSONObject info) {
        // Reads title, id and url from the JS object. id goes into the second constructor position
        // and url into the last, while the other arguments are fixed constants rather than values
        // from info.
        String title = info.getString("title");
        String playUrl = info.getString("id");
        String fileUrl = info.getString("url");
        RemoteItem remoteItem = new RemoteItem(title, playUrl, "DLNA", 0, "00:00:00", "1280x720", fileUrl);
        // Stored in ClingManager, from which newPlayCastRemoteContent fetches it.
        ClingManager.getInstance().setRemoteItem(remoteItem);
    }

    // 播放按钮开关
    private void playSwitch() {
        // Acts as a toggle. In STOPED nothing happens, PAUSED resumes and PLAYING pauses. Any
        // other state, such as TRANSITIONING, only shows a wait toast.
        if (ControlManager.getInstance().getState() != ControlManager.CastState.STOPED) {
            if (ControlManager.getInstance().getState() == ControlManager.CastState.PAUSED) {
                playCast();
            } else if (ControlManager.getInstance().getState() == ControlManager.CastState.PLAYING) {
                pauseCast();
            } else {
                Toast.makeText(mUniSDKInstance.getContext(), "正在连接设备，稍后操作", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 重新开始投射远程内容
     */
    private void newPlayCastRemoteContent(ControlUniCallback callback) {
        // The state becomes TRANSITIONING before the request is sent, and it falls back to STOPED
        // if the request fails.
        remoteItem = ClingManager.getInstance().getRemoteItem();
        ControlManager.getInstance().setState(ControlManager.CastState.TRANSITIONING);
        ControlManager.getInstance().newPlayCast(remoteItem, new ControlCallback() {
            @Override
            public void onSuccess() {
                // initScreenCastCallback is called before the JS caller is told of success, and JS
                // also gets an onState TRANSITIONING event.
                ControlManager.getInstance().setState(ControlManager.CastState.TRANSITIONING);
                mClingChangeCallback.onState("TRANSITIONING");
                ControlManager.getInstance().initScreenCastCallback();
                callback.onSuccess();
                mUniSDKInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Internal variant of play with no JS reply; on success it only sets ControlManager's state to
     * PLAYING.
     */
    private void playCast() {
        ControlManager.getInstance().playCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                mUniSDKInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * Internal variant of pause; on success it only sets ControlManager's state to PAUSED.
     */
    private void pauseCast() {
        ControlManager.getInstance().pauseCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.PAUSED);
                mUniSDKInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * Internal variant of stop; on success it only sets ControlManager's state to STOPED.
     */
    private void stopCast() {
        ControlManager.getInstance().stopCast(new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                mUniSDKInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * 快进/快退到指定时间播放
     *
     * @param msec
     */
    private void seekCast(int msec) {
        // Same conversion as seek, but for internal callers, and both outcomes are ignored.
        String timeString = VMDate.toTimeString(msec);
        ControlManager.getInstance().seekCast(timeString, new ControlCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }


    private void mute() {
        // Toggles against ControlManager's flag, not the local one: the inverse is sent and, on
        // success, stored. When unmuting, the volume is sent again with 0 replaced by
        // defaultVolume, so muted at volume 0 becomes unmuted at volume 100.
        isMute = ControlManager.getInstance().isMute();
        ControlManager.getInstance().muteCast(!isMute, new ControlCallback() {
            @Override
            public void onSuccess() {
                ControlManager.getInstance().setMute(!isMute);
                if (isMute) {
                    if (currVolume == 0) {
                        currVolume = defaultVolume;
                    }
                    setVolumeCast(currVolume);
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    private void setVolumeCast(int volume) {
        // Stores the volume locally before sending it, so currVolume follows the request
        // regardless of the outcome.
        currVolume = volume;
        ControlManager.getInstance().setVolumeCast(currVolume, new ControlCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }


    /**
     * /////////////////////////////////////////////EventBus
     * ///////////////////////////////////////////////////////
     */
    public void setClingDevices(List<ClingDevice> clingDevices) {
        // Replaces the snapshot directly without consulting DeviceManager.
        this.clingDevices = clingDevices;
    }

    public void onStart() {
        // Registers the two @Subscribe handlers below. EventBus rejects registering the same
        // subscriber twice, and the runCount guard in initCling prevents that.
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        // Must be paired with onStart, and stopClingService calls it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN. One ControlEvent may carry transport
     * info, rendering info or both, and each part is handled on its own.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(ControlEvent event) {
        avtInfo = event.getAvtInfo();
        if (avtInfo != null) {
            // 处理接收状态
            if (!TextUtils.isEmpty(avtInfo.getState())) {
                // Transport state strings map onto CastState, with PAUSED_PLAYBACK becoming PAUSED
                // and STOPPED becoming STOPED. The original string is forwarded to JS. Any other
                // value is reported as UNKNOWN and leaves CastState unchanged.
                if (avtInfo.getState().equals("TRANSITIONING")) {
                    ControlManager.getInstance().setState(ControlManager.CastState.TRANSITIONING);
                    mClingChangeCallback.onState("TRANSITIONING");
                } else if (avtInfo.getState().equals("PLAYING")) {
                    ControlManager.getInstance().setState(ControlManager.CastState.PLAYING);
                    mClingChangeCallback.onState("PLAYING");

                } else if (avtInfo.getState().equals("PAUSED_PLAYBACK")) {
                    ControlManager.getInstance().setState(ControlManager.CastState.PAUSED);
                    mClingChangeCallback.onState("PAUSED_PLAYBACK");

                } else if (avtInfo.getState().equals("STOPPED")) {
                    ControlManager.getInstance().setState(ControlManager.CastState.STOPED);
                    mClingChangeCallback.onState("STOPPED");

                } else {
                    mClingChangeCallback.onState("UNKNOWN");
                }
            }
            //处理接收 总时长
            if (!TextUtils.isEmpty(avtInfo.getMediaDuration())) {
                // 未实现时归零
                if (avtInfo.getMediaDuration().equals("NOT_IMPLEMENTED")) {
                    // NOT_IMPLEMENTED resets the duration to 0 and its text to 00:00:00.
                    duration = 0;
                    duration_toTime = "00:00:00";
                } else {
                    // The text is produced by converting the string to a number and back, so JS
                    // always gets VMDate's own format, whatever form the device used.
                    duration = VMDate.fromTimeString(avtInfo.getMediaDuration());   //MediaDuration不为空，正常转换
                    duration_toTime = VMDate.toTimeString(VMDate.fromTimeString(avtInfo.getMediaDuration()));
                }
                // The duration is reported with the last known position, which is 0 with null text
                // before any position event.
                mClingChangeCallback.onPlayProgress(progress, duration, progress_toTime, duration_toTime);
            }
            // 处理进度 progress
            if (!TextUtils.isEmpty(avtInfo.getTimePosition())) {
                Log.d("TAG - 播放进度回调", "onEventBus: " + "progress == " + avtInfo.getTimePosition());
                // 未实现时归零
                if (avtInfo.getTimePosition().equals("NOT_IMPLEMENTED")) {
                    // NOT_IMPLEMENTED resets the position to 0 and its text to 00:00:00.
                    progress = 0;
                    progress_toTime = "00:00:00";
                } else {
                    // Same number-and-back conversion as the duration, paired with the last known
                    // duration in the report below.
                    progress = VMDate.fromTimeString(avtInfo.getTimePosition());   //TimePosition不为空，正常转换
                    progress_toTime = VMDate.toTimeString(VMDate.fromTimeString(avtInfo.getTimePosition()));                         // 其  XX:XX:XX格式转化为long时长格式
                }
                //传递进度进行message。
                mClingChangeCallback.onPlayProgress(progress, duration, progress_toTime, duration_toTime);
            }
        }

        // 快照中的音量更新处理
        RenderingControlInfo rcInfo = event.getRcInfo();
        if (rcInfo != null) {
            // Mute is synced only while the cast is not STOPED, and a device reporting mute or
            // volume 0 counts as muted in ControlManager. The local isMute and currVolume fields
            // are not touched here.
            if (ControlManager.getInstance().getState() != ControlManager.CastState.STOPED) {
                if (rcInfo.isMute() || rcInfo.getVolume() == 0) {
                    ControlManager.getInstance().setMute(true);
                } else {
                    ControlManager.getInstance().setMute(false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)   //处理接收
    public void onEventBus(DeviceEvent event) {
        // Each device event refreshes the snapshot, reinstalls the callback and then announces the
        // list at once.
        clingDevices = DeviceManager.getInstance().getClingDeviceList();
        Log.d("TAG", "onEventBus: " + clingDevices);
        // Each event installs a new callback that replaces the old one. Its methods wrap their
        // payload as {detail: ...} and fire uni-app global events named onClingDevices, onState
        // and onPlayProgress.
        setClingCallback(new onClingChangeCallback() {

            @Override
            public void onClingDevices(List<ClingDevice> clingDevice) {
                Log.d("TAG", "onClingDevices: " + clingDevice);
                Map<String, Object> device = new HashMap<>();
                // The list argument is only logged. The payload is rebuilt from the clingDevices
                // field just refreshed, in the same format that startSearch returns.
                device.put("detail", DevicesListFinishing());
                mUniSDKInstance.fireGlobalEventCallback("onClingDevices", device);
            }

            // 状态回调：Cling 设备对应的的
            @Override
            public void onState(String contentState) {
                Log.d("TAG", "onState: " + contentState);
                JSONObject json = new JSONObject();
                json.put("state", contentState);
                Map<String, Object> state = new HashMap<>();
                state.put("detail", json);
                mUniSDKInstance.fireGlobalEventCallback("onState", state);
            }

            // 播放进度回调,目前的进度和最大进度参数都是long
            @Override
            public void onPlayProgress(long current, long duration, String current_toTime, String duration_toTime) {
                Log.d("TAG", "onPlayProgress: current " + current + ", duration " + duration);
                // The key strings in this payload are what JS listeners read, so renaming any of
                // them breaks the page side.
                JSONObject json = new JSONObject();
                json.put("current", current);
                json.put("duration", duration);
                json.put("current_toTmie", current_toTime);
                json.put("duration_toTime", duration_toTime);
                Map<String, Object> progress = new HashMap<>();
                progress.put("detail", json);
                mUniSDKInstance.fireGlobalEventCallback("onPlayProgress", progress);
            }
        });
        // Fires onClingDevices right away, so JS receives every refreshed list without polling
        // startSearch.
        mClingChangeCallback.onClingDevices(clingDevices);
    }


    private void finish() {
    }

    public void refresh() {
    }


}
