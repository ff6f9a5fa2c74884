/*
 * Address search screen whose intent carries no extras, so SearchLocationFragment is created from
 * an intent holding only its target class.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SearchLocationFragment;

/**
 * 搜索地址
 * Base Fragment activity
 */
public class BaseSearchLocation extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, BaseSearchLocation.class);

    }

    public static SearchLocationFragment buildFragment(Intent intent) {
        return MGBaseFragmentActivity.newFragment(SearchLocationFragment.class, intent);
    }

    @Override
    protected Fragment createFragment() {
        // Any extras a caller adds to the intent before starting it still pass through here to the
        // fragment.
        return buildFragment(getIntent());
    }
}
