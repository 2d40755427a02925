/*
 * Reads the device's ANDROID_ID through the content resolver of the context that SdkController
 * holds, so it depends on that context being set.
 */
package br.com.lordatro.zns.util;

import android.provider.Settings;

/**
 * Facts about the device the SDK runs on.
 */
public class DeviceUtils {

    /**
     * @return This device's ANDROID_ID, read through the SDK's context.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(SdkController.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
