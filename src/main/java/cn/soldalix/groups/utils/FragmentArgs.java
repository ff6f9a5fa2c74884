/*
 * Puts page arguments into an Intent. Both methods pass the class and values straight to
 * IntentExtras.putExtras and return its result, so they behave the same.
 */
package cn.soldalix.groups.utils;

import android.content.Intent;

/**
 * 页面参数，同 {@link IntentExtras}：values 依次对应页面类的 SimpleAutowire 字段。
 */
public final class FragmentArgs {

    private FragmentArgs() {
    }

    public static Intent put(Intent intent, Class<?> clazz, Object... values) {
        return IntentExtras.putExtras(intent, clazz, values);
    }

    public static Intent putArgs(Intent intent, Class<?> clazz, Object... values) {
        return IntentExtras.putExtras(intent, clazz, values);
    }
}
