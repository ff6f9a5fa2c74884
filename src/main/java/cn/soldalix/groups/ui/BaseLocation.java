/*
 * Location screen started with a fixed point: the intent carries coordinates, an address and
 * need_locate false, and its extras go straight to LocationFragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.LocationFragment;

/**
 * 定位
 * Base Fragment activity
 */
public class BaseLocation extends MGBaseFragmentActivity {

    /**
     * Longitude comes before latitude in the parameters, the reverse of the order the extras are
     * put in.
     */
    public static Intent createIntent(Context context, double longitude, double latitude, String address) {
        return new Intent(context, BaseLocation.class).
                putExtra("latitude", latitude).
                putExtra("longitude", longitude).
                putExtra("address", address).
                putExtra("need_locate", false);
    }

    public static LocationFragment buildFragment(Intent intent) {
        return MGBaseFragmentActivity.newFragment(LocationFragment.class, intent);
    }

    @Override
    protected Fragment createFragment() {
        return buildFragment(getIntent());
    }
}
