/*
 * Each method returns NormalActivity.createIntent for the given page class; create, newIntent,
 * createFragmentIntent, newFragmentIntent and forFragment just call createIntent, so all behave
 * identically. No extras are added here; page arguments are added through IntentExtras or
 * IntentFactory.createIntentWithArgs.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.NormalActivity;

/**
 * 打开一个页面（Fragment）的意图：由 NormalActivity 承载，意图的附加值就是页面的参数。
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return NormalActivity.createIntent(context, fragmentClass);
    }

    public static Intent create(Context context, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass);
    }

    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass);
    }

    public static Intent createFragmentIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass);
    }

    public static Intent newFragmentIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass);
    }

    public static Intent forFragment(Context context, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, fragmentClass);
    }
}
