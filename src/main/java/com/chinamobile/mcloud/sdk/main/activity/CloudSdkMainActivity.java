/*
 * Hosts personal and family news tabs in a ViewPager and fills the personal tab at start.
 * loadPersonalNews sends one change-log request per content type, all at once. Each callback,
 * whether it succeeds or fails, merges its items into a shared TreeMap of day-and-type cards and
 * counts down a shared counter. The last callback to finish builds a single response from all the
 * cards and posts it to the pager, where the personal fragment is refreshed if its view exists.
 */
package com.chinamobile.mcloud.sdk.main.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.config.McsUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.qryOneDayChange.McsQryOneDayChangeRsp;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsQryResentChangeResObject;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsQryResentChangeRsp;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.fragment.MainFamilyNewsFragment;
import com.chinamobile.mcloud.sdk.main.fragment.MainPersonalNewsFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's home screen (CloudSdkJumpManager.jumpHomeActivity): the personal cloud's news and the
 * family cloud's news, a tab each.
 */
@Route(path = "/main/cloudSdk/CloudSdkMainActivity")
public class CloudSdkMainActivity extends CloudSdkBaseActivity {

    private static final String[] TITLES = {"个人", "家庭"};
    /** Pictures, videos, music, documents, others, as the change log names them. */
    private static final String[] NEWS_TYPES = {"1", "3", "2", "5", "0"};

    private ViewPager mViewPager;

    /**
     * Created eagerly so that getItem can hand them out. instantiateItem replaces each entry with
     * the instance the FragmentManager actually uses.
     */
    private final Fragment[] mFragments = {new MainPersonalNewsFragment(), new MainFamilyNewsFragment()};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sdk_main);
        CloudSdkTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("云盘");
        titleBar.setBackClickListener(v -> onBackPressed());

        ViewPager viewPager = mViewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super returns the fragment already attached under this position's tag when one
                // exists, for example after a restore. Storing it keeps mFragments[0] pointing at
                // the live instance that answered() refreshes.
                Object item = super.instantiateItem(container, position);
                mFragments[position] = (Fragment) item;
                return item;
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
        // Runs on every onCreate, including a recreated activity, so all five requests are sent
        // again each time.
        loadPersonalNews();
    }

    /**
     * The personal tab's news: the change log of each content type (pictures, videos, music, documents, others),
     * one card per type and day, the latest day first.
     */
    private void loadPersonalNews() {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        // Keys are "yyyyMMdd/type" strings in reverse order, so later days come first. Within one
        // day, types fall in descending string order 5, 3, 2, 1, 0, which is documents, videos,
        // music, pictures, others. Keys without a day start with "/", which sorts below digits and
        // so comes last.
        final Map<String, McsTypeChangeInfo> cards = new TreeMap<>(Collections.reverseOrder());
        // A one-element array, so the anonymous callbacks can decrement a shared count. It starts
        // at 5, one per type, and is only changed while holding the cards lock.
        final int[] left = {NEWS_TYPES.length};
        for (String type : NEWS_TYPES) {
            // Each request asks for the first page of one type (startRecordId "0", PAGE_SIZE
            // records). Its date is left null, unlike in requestOneDayChange.
            CloudSdkMoreNewsActivity.QryOneDayChangeReq req = new CloudSdkMoreNewsActivity.QryOneDayChangeReq();
            req.msisdn = userInfo.getAccount();
            req.contentType = type;
            req.startRecordId = "0";
            req.count = Constant.PAGE_SIZE;
            CloudSdkBaseNetWork.getInstance().requestXml("", CloudSdkMoreNewsActivity.oseUrl(McsUrlConfig.ICHANG),
                    XmlUtil.Object2XmlString(req), NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken()),
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failed request still counts down, so the other types' cards are
                            // shown even when this one fails.
                            answered(cards, left);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            ResponseBody body = response.body();
                            String text;
                            try {
                                // Reading the body can throw. That case goes through onFailure and
                                // then returns, so this request counts down only once.
                                text = body == null ? null : body.string();
                            } catch (IOException e) {
                                onFailure(call, e);
                                return;
                            }
                            McsQryOneDayChangeRsp rsp = text == null ? null : XmlUtil.xml2Object(text, McsQryOneDayChangeRsp.class);
                            if (rsp != null && rsp.resultCode == 0 && rsp.qryResentChangeRspObject != null
                                    && rsp.qryResentChangeRspObject.items != null) {
                                // The five callbacks can run on different OkHttp threads at the
                                // same time. This lock guards the map here and the counter in
                                // answered.
                                synchronized (cards) {
                                    for (McsContentItem item : rsp.qryResentChangeRspObject.items) {
                                        String time = item.contentInfo == null ? null : item.contentInfo.updateTime;
                                        // Groups items by the first 8 characters of updateTime
                                        // plus the type. A missing or shorter time gives the key
                                        // "/type", so all undated items of one type share one
                                        // card.
                                        String key = (time != null && time.length() >= 8 ? time.substring(0, 8) : "") + "/" + type;
                                        McsTypeChangeInfo card = cards.get(key);
                                        if (card == null) {
                                            card = new McsTypeChangeInfo();
                                            card.contentItems = new ArrayList<>();
                                            cards.put(key, card);
                                        }
                                        card.contentItems.add(item);
                                        // sum is kept equal to the card's item count after every
                                        // add.
                                        card.sum = card.contentItems.size();
                                    }
                                }
                            }
                            answered(cards, left);
                        }
                    });
        }
    }

    /**
     * Called once per request. Only the call that brings the count to zero goes on; it copies the
     * cards into a list under the lock and hands them on as one response.
     */
    private void answered(Map<String, McsTypeChangeInfo> cards, int[] left) {
        final McsQryResentChangeRsp rsp = new McsQryResentChangeRsp();
        synchronized (cards) {
            // With five types, the first four calls leave 4, 3, 2 and 1 and return. The fifth call
            // reaches 0 and builds the response.
            if (--left[0] > 0) {
                return;
            }
            rsp.qryResentChangeRspObject = new McsQryResentChangeResObject();
            rsp.qryResentChangeRspObject.items = new ArrayList<>(cards.values());
        }
        // after the pager's first layout, which creates the tabs' views
        mViewPager.post(() -> {
            MainPersonalNewsFragment personal = (MainPersonalNewsFragment) mFragments[0];
            // The fragment's view may be gone if the screen was left before all answers came back.
            // In that case the result is dropped.
            if (personal.getView() != null) {
                personal.refresh(rsp);
            }
        });
    }
}
