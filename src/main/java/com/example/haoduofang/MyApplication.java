/*
 * Process-wide holder. onCreate stores the application as a static singleton and tracks live
 * activities through lifecycle callbacks, so other code can find the top activity or finish them
 * all. It also lazily creates one shared OkHttpClient and one random transfer key per process.
 * Both are built on first request under a lock, then reused until the process ends.
 */
package com.example.haoduofang;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * Set in onCreate, so getInstance returns null before the application object has been created.
     */
    private static MyApplication instance;
    private static OkHttpClient okHttpClient;

    // 本进程内的传输密钥(用于密码、地图key等的异或加密)
    private String transferKey;
    // 存活的Activity, 最后一个是最上层
    private final List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Removing before adding moves an existing entry to the end, so each activity
                // appears once and the last entry is the most recently created or resumed.
                activityList.remove(activity);
                activityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                activityList.remove(activity);
                activityList.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Dropping destroyed activities keeps getTopActivity and exitApp from reaching
                // them.
                activityList.remove(activity);
            }
        });
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * synchronized so concurrent first callers share one client instead of each building its own.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public synchronized String getTransferKey() {
        if (transferKey == null) {
            // Each of the 16 characters is drawn uniformly from these 62 letters and digits; the
            // key lives only in memory, so a new process gets a new key.
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            transferKey = sb.toString();
        }
        return transferKey;
    }

    public Activity getTopActivity() {
        // Walks from newest to oldest and skips activities already finishing or destroyed; returns
        // null when none is left.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity activity = activityList.get(i);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    public void exitApp() {
        Log.v(TAG, "exitApp");
        // Loops over a copy so that destroy callbacks removing entries from activityList cannot
        // disturb the iteration.
        List<Activity> list = new ArrayList<>(activityList);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!list.get(i).isFinishing()) {
                list.get(i).finish();
            }
        }
    }
}
