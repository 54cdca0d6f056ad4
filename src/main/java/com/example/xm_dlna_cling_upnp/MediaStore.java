/*
 * Starts the system picker for audio, images or video from the shared external media collections,
 * or asks for storage permission when it is missing. The three public methods only choose a
 * collection and MIME type for select, which either requests READ_EXTERNAL_STORAGE or launches
 * ACTION_PICK. Both use REQUEST_CODE, so whatever receives 1011 must tell a permission answer from
 * a pick result by which callback arrives.
 */
package com.example.xm_dlna_cling_upnp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

/**
 * 打开系统媒体选择器；选择结果由 CommUniModule.onActivityResult 以请求码 1011 接收
 */
public class MediaStore {
    /** CommUniModule matches this code in onActivityResult and onRequestPermissionsResult. */
    public static final int REQUEST_CODE = 1011;

    public void selectAudio(Context context, Activity activity) {
        select(context, activity, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/*");
    }

    public void selectImage(Context context, Activity activity) {
        select(context, activity, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    }

    public void selectVideo(Context context, Activity activity) {
        select(context, activity, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
    }

    /** Without the storage permission it is asked for instead, under the same request code. */
    private void select(Context context, Activity activity, Uri collection, String type) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // No picker starts on this path, and nothing here resumes the pick after a grant, so
            // select must be called again.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Data and type are set in one call because setData and setType each clear the other.
        intent.setDataAndType(collection, type);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
