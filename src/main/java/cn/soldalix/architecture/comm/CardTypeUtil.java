package cn.soldalix.architecture.comm;

import android.os.Build;

import cn.soldalix.groups.AppConfig;

/**
 * 按系统版本与应用配置决定的界面能力。
 */
public final class CardTypeUtil {

    private CardTypeUtil() {
    }

    /** WebView.evaluateJavascript 可用（4.4 起） */
    public static boolean canEvaluateJavascript() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** 8.0 起：后台启动服务须用前台服务 */
    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** 沉浸式（透明状态栏）界面 */
    public static boolean isImmersiveMode() {
        return AppConfig.IMMERSIVE_MODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** OEM 主界面提供"新风格"（风格 3），用户在设置里选用 */
    public static boolean isNewStyleSupported() {
        return true;
    }
}
