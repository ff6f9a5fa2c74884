/*
 * Asks queryFamilyCloud for the user's family clouds. Once the answer, or a network failure, is
 * back on the UI thread, it takes the first cloud as FamilyCommonUtil's family cloud, titles the
 * screen with its name and builds the album and file tabs. The tabs are built after that choice
 * whatever the outcome, so the fragments start with the chosen cloud already set. albumTabFragment
 * follows the album tab actually shown, and switchFamily forwards to it.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.fragment.AlbumTabFragment;
import com.chinamobile.mcloud.sdk.family.fragment.FileTabFragment;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The family cloud's main screen: the user's first family cloud (queryFamilyCloud), chosen for the family
 * screens (FamilyCommonUtil), with its albums (AlbumTabFragment) and files (FileTabFragment) a tab each.
 * switchFamily shows another family cloud's albums.
 */
@Route(path = "/family/cloudSdk/FamilyMainActivity")
public class FamilyMainActivity extends FamilyBaseActivity {

    private static final String[] TITLES = {"相册", "文件"};

    private AlbumTabFragment albumTabFragment;
    private CloudSdkTitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_main);
        mTitleBar = findViewById(R.id.titleBar);
        // A fixed title until showFamily puts the family cloud's name in its place.
        mTitleBar.setTitle("家庭云");
        mTitleBar.setBackClickListener(v -> finish());
        queryFamilyCloud();
    }

    private void queryFamilyCloud() {
        CommonAccountInfo account = new CommonAccountInfo();
        account.account = CloudSdkAccountManager.getUserInfo().getAccount();
        account.accountType = "1";
        Map<String, Object> body = new HashMap<>();
        body.put("commonAccountInfo", account);
        // Only the first page of up to 100 family clouds is asked for, and only its first entry is
        // used.
        body.put("pageInfo", new PageInfo(100, 1));
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/queryFamilyCloud",
                JsonUtil.object2JsonString(body), FamilyCommonUtil.getPostHeaders(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure reaches showFamily as null, which shows the failure
                        // toast and still builds the tabs.
                        runOnUiThread(() -> showFamily(null));
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // An HTTP error status counts as no answer. The body is parsed on OkHttp's
                        // thread before the response is closed, and only the parsed result goes to
                        // the UI thread.
                        QueryFamilyCloudRsp rsp = response.isSuccessful() ? JsonUtil.parseObject(response, QueryFamilyCloudRsp.class) : null;
                        response.close();
                        runOnUiThread(() -> showFamily(rsp));
                    }
                });
    }

    private void showFamily(QueryFamilyCloudRsp rsp) {
        // The answer may come after the screen has started closing; then nothing is built.
        if (isFinishing()) {
            return;
        }
        if (rsp == null || rsp.result == null || !"0".equals(rsp.result.getResultCode())) {
            showToast("获取家庭云失败");
        } else if (rsp.cloudList != null && !rsp.cloudList.isEmpty()) {
            FamilyCloud cloud = rsp.cloudList.get(0);
            FamilyCommonUtil.setFamilyCloud(cloud);
            mTitleBar.setTitle(cloud.cloudName);
        }
        albumTabFragment = new AlbumTabFragment();
        final Fragment[] tabs = {albumTabFragment, new FileTabFragment()};
        ViewPager pager = findViewById(R.id.family_main_container);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // When the FragmentManager already holds this page's fragment, as after the
                // activity is recreated, super returns that one instead of the one getItem made.
                // albumTabFragment is then reset to the fragment actually on screen, so
                // switchFamily reaches it.
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    albumTabFragment = (AlbumTabFragment) item;
                }
                return item;
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // TITLES and tabs share indexes: the album tab is first and the file tab second.
                return TITLES[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(pager);
    }

    /** Shows the albums of family cloud currentCloudId. */
    public void switchFamily(String currentCloudId) {
        // Until showFamily has built the tabs there is no album tab, and the switch is dropped.
        if (albumTabFragment != null) {
            albumTabFragment.switchFamily(currentCloudId);
        }
    }
}
