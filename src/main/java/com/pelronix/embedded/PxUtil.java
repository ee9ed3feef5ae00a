/*
 * Gives an absolute app storage path: the external app files folder when available, otherwise the
 * internal files folder.
 */
package com.pelronix.embedded;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * @hidden
 */
public class PxUtil {

    public static String getCachePath(@NonNull Activity activity) {
        File cacheDir = activity.getExternalFilesDir(null);
        if (cacheDir != null) {
            return cacheDir.getAbsolutePath();
        } else {
            return activity.getFilesDir().getAbsolutePath();
        }
    }
}
