/*
 * Returns the device brand and model strings straight from android.os.Build.
 */
package com.example.haoduofang.util;

import android.os.Build;

public class DeviceInfo {
    // 品牌
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    // 型号
    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
