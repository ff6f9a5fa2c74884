/*
 * Creates a Fragment of a given class by reflection and attaches a copy of the given arguments.
 * build is the same call with a wider return type.
 */
package cn.soldalix.groups.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 新建一个页面（Fragment）并交给它参数。
 */
public final class FragmentBuilder {

    private FragmentBuilder() {
    }

    public static <T extends Fragment> T newInstance(Class<T> fragmentClass, Bundle args) {
        try {
            T fragment = fragmentClass.newInstance();
            if (args != null) {
                // Only a copy is stored, so keys the caller later adds to or removes from its
                // Bundle do not reach the fragment. A null args leaves the fragment with no
                // arguments set.
                fragment.setArguments(new Bundle(args));
            }
            return fragment;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + fragmentClass.getName(), e);
        }
    }

    public static Fragment build(Class<? extends Fragment> fragmentClass, Bundle args) {
        return newInstance(fragmentClass, args);
    }
}
