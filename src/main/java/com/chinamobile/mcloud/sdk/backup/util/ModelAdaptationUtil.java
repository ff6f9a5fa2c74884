package com.chinamobile.mcloud.sdk.backup.util;

import android.os.Build;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.CatalogConstant;

import java.io.File;
import java.util.Locale;

/**
 * Device models whose camera folder or SMS handling differs from the usual one.
 */
public class ModelAdaptationUtil {

    private ModelAdaptationUtil() {
    }

    private static String manufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    private static String model() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /** True when the device's model is exactly this one (case ignored). */
    public static boolean compareModel(String model) {
        return model != null && model.equalsIgnoreCase(model().trim());
    }

    public static boolean isVIVO() {
        return manufacturer().contains("vivo");
    }

    /** An HTC U-3 phone (U-3w, U-3u ...), whose camera keeps its own folder. */
    public static boolean isHTCU3w() {
        return manufacturer().contains("htc") && model().toUpperCase(Locale.ROOT).contains("U-3");
    }

    public static boolean isMeiZuM6Note() {
        return manufacturer().contains("meizu") && model().toUpperCase(Locale.ROOT).contains("M6 NOTE");
    }

    /** A Smartisan phone. */
    public static boolean isChuizi() {
        return manufacturer().contains("smartisan");
    }

    /** The camera saves into the "相机" folder: it is there and DCIM/Camera is not. */
    public static boolean isInXiangJi() {
        return new File(CatalogConstant.LOCAL_PATH_XIANGJI).exists()
                && !new File(CatalogConstant.LOCAL_PATH_CAMERA).exists();
    }
}
