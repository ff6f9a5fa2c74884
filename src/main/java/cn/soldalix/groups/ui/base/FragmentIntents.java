/*
 * Builds the Intent that opens a given Fragment class as a screen by passing both arguments to
 * NormalActivity.createIntent.
 */
package cn.soldalix.groups.ui.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.NormalActivity;

/**
 * Intents that open one fragment screen in {@link NormalActivity}.
 */
public final class FragmentIntents {

    /**
     * Not instantiable; the class holds only the static factory.
     */
    private FragmentIntents() {
    }

    public static Intent create(Context context, Class<? extends Fragment> fragmentClass) {
        return NormalActivity.createIntent(context, fragmentClass);
    }
}
