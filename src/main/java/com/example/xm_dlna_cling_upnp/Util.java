/*
 * Converts a Uri from a media pick into a file path. Media document Uris carry a kind and a row
 * id, which pick an external collection to query by _id. Other content Uris are queried directly
 * for _data, and file Uris give their path. Any other authority or scheme, or a query with no row,
 * gives null.
 */
package com.example.xm_dlna_cling_upnp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * 把媒体选择器返回的 Uri 转成文件路径
 */
public class Util {

    /**
     * The file path behind a media document Uri, a content Uri (its _data column) or a file Uri;
     * null where there is none.
     */
    public static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // documentId: "image:12", "video:12" or "audio:12"
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                Uri collection;
                // For "video:12" split gives ["video", "12"], so the Video collection is queried
                // with _id = 12; any kind but image or video falls to Audio.
                if ("image".equals(split[0])) {
                    collection = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    collection = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    collection = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, collection, "_id=?", new String[]{split[1]});
            }
            // Document Uris from other providers are never looked up.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only the first row's _data is read. A null cursor is accepted by try-with-resources,
        // which then skips close.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        }
        return null;
    }
}
