package com.yanbo.lib_screen.callback;

/** Replaces com.yanbo.lib_screen (not served): the answer of one renderer action. */
public interface ControlCallback {
    void onSuccess();

    void onError(int code, String msg);
}
