/*
 * Reads this app's own version name and version code through one package lookup, which turns a
 * missing package into empty defaults instead of an exception.
 */
package com.example.haoduofang.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

public class AppUtil {
    private static final String TAG = "AppUtil";

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // PackageInfoCompat gives the long code on every API level, and a failed lookup reports 0.
        return info == null ? 0 : PackageInfoCompat.getLongVersionCode(info);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Looks up the package of this context; flags 0 asks for no extra sections.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo: " + e);
            return null;
        }
    }
}
