package io.dcloud.feature.uniapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the uni-app runtime's SDK instance (uni-app, the host that loads this plug-in, is
 * not served). It holds the page's Activity, runs work on the main thread and hands each global
 * event to the listeners a page registered under that name.
 */
public class UniSDKInstance {
    private final Context context;
    private final Map<String, List<Consumer<Map<String, Object>>>> listeners = new ConcurrentHashMap<>();

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** What a page does with uni.$on / globalEvent.addEventListener. */
    public void addEventListener(String eventName, Consumer<Map<String, Object>> listener) {
        listeners.computeIfAbsent(eventName, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /**
     * Calls the listeners at once on the calling thread, unlike the uni-app runtime, which hands
     * the event to the page's JavaScript listeners.
     */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        for (Consumer<Map<String, Object>> listener : listeners.getOrDefault(eventName, List.of())) {
            listener.accept(params);
        }
    }
}
