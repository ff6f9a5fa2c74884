package com.chinamobile.mcloud.sdk.family.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.fragment.AlbumTabFragment;

/**
 * The family cloud's main screen: the albums of the current family cloud (AlbumTabFragment).
 * switchFamily shows another family cloud's albums.
 */
@Route(path = "/family/cloudSdk/FamilyMainActivity")
public class FamilyMainActivity extends FamilyBaseActivity {

    private static final String TAG_ALBUM = "album_tab";

    private AlbumTabFragment albumTabFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_main);
        albumTabFragment = (AlbumTabFragment) getSupportFragmentManager().findFragmentByTag(TAG_ALBUM);
        if (albumTabFragment == null) {
            albumTabFragment = new AlbumTabFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.family_main_container, albumTabFragment, TAG_ALBUM).commit();
        }
    }

    /** Shows the albums of family cloud currentCloudId. */
    public void switchFamily(String currentCloudId) {
        if (albumTabFragment != null) {
            albumTabFragment.switchFamily(currentCloudId);
        }
    }
}
