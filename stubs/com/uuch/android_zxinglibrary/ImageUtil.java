/*
 * Stand-in for the zxing sample library's ImageUtil (com.uuch.android_zxinglibrary, not served by
 * any registry): the file path of a picked picture's address.
 */
package com.uuch.android_zxinglibrary;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtil {

    /** The path of a file address, or the file a media address points at; null if there is none. */
    public static String getImageAbsolutePath(Context context, Uri imageUri) {
        if (ContentResolver.SCHEME_FILE.equals(imageUri.getScheme())) {
            return imageUri.getPath();
        }
        String[] column = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(imageUri, column, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
