package com.chinamobile.mcloud.sdk.main.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.fragment.MainFamilyNewsFragment;
import com.chinamobile.mcloud.sdk.main.fragment.MainPersonalNewsFragment;

/**
 * The SDK's home screen (CloudSdkJumpManager.jumpHomeActivity): the personal cloud's news and the
 * family cloud's news, a tab each.
 */
@Route(path = "/main/cloudSdk/CloudSdkMainActivity")
public class CloudSdkMainActivity extends CloudSdkBaseActivity {

    private static final String[] TITLES = {"个人", "家庭"};

    private final Fragment[] mFragments = {new MainPersonalNewsFragment(), new MainFamilyNewsFragment()};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sdk_main);
        CloudSdkTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("云盘");
        titleBar.setBackClickListener(v -> onBackPressed());

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }
}
