/*
 * Covers the media pick round trip under code 1011. It checks what each select call starts, what
 * the module does with a forwarded Activity result or permission answer, and the storage root it
 * reports. OneRowProvider answers every query with one _data row, so a picked content Uri resolves
 * to a known path. Each test starts from a fresh host with no permission granted.
 */
package com.example.xm_dlna_cling_upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Picking media and the path that comes back, and the storage root. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickTest {
    private UniHost host;

    /** A media provider whose only row has the _data column a test sets. */
    public static class OneRowProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the test sets the value on the
         * class before forwarding the pick.
         */
        static String data;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            // Uri, selection and arguments are ignored, so every query returns this single row,
            // holding null if nothing was set.
            cursor.addRow(new Object[]{data});
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Before
    public void setUp() {
        host = new UniHost(line -> { });
    }

    @Test
    public void select_opensPickerForItsType_orAsksForStorage_with1011() {
        // Storage is not granted yet, so the call asks for it with 1011 instead of starting a
        // picker.
        host.module.selectVideo(data -> { });
        assertEquals(1011, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        List<Consumer<UniJSCallback>> selects =
                List.of(host.module::selectAudio, host.module::selectImage, host.module::selectVideo);
        List<String> types = List.of("audio/*", "image/*", "video/*");
        for (int i = 0; i < 3; i++) {
            selects.get(i).accept(data -> { });
            // Each select starts exactly one pick, so the next started activity pairs with
            // types.get(i) in order.
            ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
            assertEquals(1011, started.requestCode);
            assertEquals(Intent.ACTION_PICK, started.intent.getAction());
            assertEquals(types.get(i), started.intent.getType());
        }
    }

    @Test
    public void forwardedPick_firesOnActivityResultWithRealPath_cancelFiresNothing() {
        Robolectric.setupContentProvider(OneRowProvider.class, "media.test");
        OneRowProvider.data = "/storage/emulated/0/Movies/clip.mp4";
        Uri picked = Uri.parse("content://media.test/video/7");

        // A cancelled pick with no data must fire no event.
        host.module.onActivityResult(1011, Activity.RESULT_CANCELED, null);
        assertTrue(host.events("onActivityResult").isEmpty());

        host.module.onActivityResult(1011, Activity.RESULT_OK, new Intent().setData(picked));
        List<Map<String, Object>> events = host.events("onActivityResult");
        assertEquals(1, events.size());
        // The reported path is exactly the provider's _data value for the picked Uri.
        assertEquals("/storage/emulated/0/Movies/clip.mp4", events.get(0).get("tempFilePaths"));
    }

    @Test
    public void mediaPermissionAnswer_firesCodeRequestMedia() {
        // A granted answer under 1011 is reported as CODE_REQUEST_MEDIA with code 202.
        host.module.onRequestPermissionsResult(1011, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Map<String, Object> event = host.events("onRequestPermissionsResult").get(0);
        assertEquals("CODE_REQUEST_MEDIA", event.get("return_result_type"));
        assertEquals(202, event.get("code"));
    }

    @Test
    public void getExternalStorageDirectory_answersRootPath() {
        JSONObject answer = (JSONObject) host.call(host.module::getExternalStorageDirectory);
        // Compared with Environment's own value under Robolectric, not a fixed path.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), answer.getString("localMediaRootPath"));
    }
}
