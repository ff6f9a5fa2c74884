/*
 * Builds the Intent that opens a Fragment page through NormalActivity.createIntent.
 * createIntentWithArgs also stores values, in order, into the page class's SimpleAutowire fields
 * via IntentExtras.putExtras.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.NormalActivity;

/**
 * 页面意图，可带上按 {@link IntentExtras} 规则放入的参数。
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return NormalActivity.createIntent(context, fragmentClass);
    }

    /** values 依次放进页面类的 SimpleAutowire 字段（声明顺序） */
    public static Intent createIntentWithArgs(Context context, Class<? extends Fragment> fragmentClass, Object... values) {
        return IntentExtras.putExtras(createIntent(context, fragmentClass), fragmentClass, values);
    }
}
