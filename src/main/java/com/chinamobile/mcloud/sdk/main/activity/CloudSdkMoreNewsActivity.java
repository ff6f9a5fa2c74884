/*
 * Shows one day of personal-cloud changes in five tab fragments inside a ViewPager, and provides
 * the network calls those fragments use. The fragments page through the day from getCurrentDate
 * with requestOneDayChange, and remove chosen items with deleteFile. A successful delete reloads
 * the tab shown at that moment, on the UI thread. Manager mode belongs to each fragment: changing
 * tabs or pressing back ends it, and back leaves the screen only when the tab shown is not
 * managing. The static helpers cast to each of the five fragment classes in turn, and a fragment
 * of any other class is ignored.
 */
package com.chinamobile.mcloud.sdk.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.config.McsUrlConfig;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.fragment.MoreDocumentFragment;
import com.chinamobile.mcloud.sdk.main.fragment.MoreMusicFragment;
import com.chinamobile.mcloud.sdk.main.fragment.MoreOtherFragment;
import com.chinamobile.mcloud.sdk.main.fragment.MorePictureFragment;
import com.chinamobile.mcloud.sdk.main.fragment.MoreVideoFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One day's changes in the personal cloud, a tab per kind (pictures, videos, music, documents,
 * others). Opened with "date" (yyyyMMdd) and "TabInfoId" (1 to 5, the tab shown first); the tabs
 * page through the day with requestOneDayChange and delete through deleteFile.
 */
@Route(path = "/main/cloudSdk/CloudSdkMoreNewsActivity")
public class CloudSdkMoreNewsActivity extends CloudSdkBaseActivity {

    private static final String[] TITLES = {"图片", "视频", "音乐", "文档", "其他"};

    /**
     * The raw "date" extra, which may be null. Only formatTitle checks its form;
     * requestOneDayChange sends whatever date its caller passes.
     */
    private String mCurrentDate;
    private ViewPager mViewPager;
    /**
     * The order matches TITLES and the tab index. instantiateItem puts the FragmentManager's
     * instance at the same index, so the helpers reach the live fragment.
     */
    private final List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sdk_more_news);
        Intent intent = getIntent();
        mCurrentDate = intent == null ? null : intent.getStringExtra("date");
        // Defaults to 1 when the extra is absent. The id counts from 1, while pager indexes count
        // from 0.
        int tab = intent == null ? 1 : intent.getIntExtra("TabInfoId", 1);

        CloudSdkTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(formatTitle(mCurrentDate));
        titleBar.setBackClickListener(v -> onBackPressed());
        initDefaultProgress();

        mFragments.add(new MorePictureFragment());
        mFragments.add(new MoreVideoFragment());
        mFragments.add(new MoreMusicFragment());
        mFragments.add(new MoreDocumentFragment());
        mFragments.add(new MoreOtherFragment());

        mViewPager = findViewById(R.id.viewPager);
        // A limit of five keeps all other pages alive, so each tab keeps its loaded data and
        // manager state across tab switches.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                mFragments.set(position, (Fragment) item);
                return item;
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        // When the starting tab is not the first, the setCurrentItem call below fires this
        // listener. For the first tab it does not fire, because the current item does not change.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Leaving a tab ends its manager mode; the tab shown loads if it is still empty.
                for (int i = 0; i < mFragments.size(); i++) {
                    // Only tabs other than the one now shown are ended, and only those whose view
                    // exists and report managing.
                    if (i != position && isManaging(mFragments.get(i))) {
                        exitManaging(mFragments.get(i));
                    }
                }
                pageSelected(mFragments.get(position));
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(mViewPager);
        // Clamps the 1-based id into 0..4. For example, TabInfoId 3 gives index 2 (music), 0 or
        // less opens pictures, and 6 or more opens others.
        mViewPager.setCurrentItem(Math.max(0, Math.min(mFragments.size() - 1, tab - 1)));
    }

    /**
     * Turns yyyyMMdd into yyyy-MM-dd using only the first 8 characters. A null or shorter date
     * gives the fixed fallback title.
     */
    private static String formatTitle(String date) {
        if (date == null || date.length() < 8) {
            return "最近更新";
        }
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    public String getCurrentDate() {
        return mCurrentDate;
    }

    /**
     * Asks for one day's changes of a content type ("1" pictures, "3" videos, "2" music, "5"
     * documents, "0" others) after the record startId ("0" for the first page); the XML answer goes
     * to callback on OkHttp's thread.
     */
    public void requestOneDayChange(String type, String startId, String date, Callback callback) {
        // The request fields are set from the current account and the arguments. The page size is
        // always Constant.PAGE_SIZE, and the headers carry the same account and its token.
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        QryOneDayChangeReq req = new QryOneDayChangeReq();
        req.msisdn = userInfo.getAccount();
        req.contentType = type;
        req.startRecordId = startId;
        req.date = date;
        req.count = Constant.PAGE_SIZE;
        CloudSdkBaseNetWork.getInstance().requestXml("", oseUrl(McsUrlConfig.ICHANG), XmlUtil.Object2XmlString(req),
                NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken()), callback);
    }

    /**
     * Joins the OSE base URL and path with exactly one slash. Base "h/" with path "/x" drops one
     * slash to give "h/x"; "h" with "x" adds one to give "h/x"; if only one side has a slash they
     * are joined as they are.
     */
    static String oseUrl(String path) {
        String base = CloudSdkBaseUrlConfig.BASE_URL_OSE;
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        return base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
    }

    /** Deletes the contents from the personal cloud, then reloads the tab shown. */
    public void deleteFile(List<String> contentIds) {
        // An empty or null list sends nothing and shows no progress.
        if (contentIds == null || contentIds.isEmpty()) {
            return;
        }
        // Checked before showProgress, so the offline path never shows the progress indicator.
        if (!NetworkUtil.isActiveNetworkConnected(this)) {
            showToast("网络异常，请检查网络后重试");
            return;
        }
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        DelContentReq req = new DelContentReq();
        req.msisdn = userInfo.getAccount();
        // req gets its own copy of the ids. Each id is written as an ID entry inside
        // contentInfoList.
        req.contentIDs = new ArrayList<>(contentIds);
        showProgress();
        CloudSdkBaseNetWork.getInstance().requestXml("", oseUrl(McsUrlConfig.ICATALOG), XmlUtil.Object2XmlString(req),
                NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken()), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // This callback runs on OkHttp's thread. hideProgress and showToast are
                        // called from here directly, while the refresh below is moved to the UI
                        // thread.
                        hideProgress();
                        showToast("删除失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        hideProgress();
                        ResponseBody body = response.body();
                        // If the body is missing or cannot be parsed, rsp is null and the delete
                        // is reported as failed.
                        ResultRsp rsp = body == null ? null : XmlUtil.xml2Object(body.string(), ResultRsp.class);
                        if (rsp == null || rsp.resultCode != 0) {
                            showToast("删除失败，请稍后重试");
                            return;
                        }
                        showToast("删除成功");
                        // The tab reloaded is the one current when the answer arrives. It can
                        // differ from the tab that asked for the delete if the user changed tabs
                        // in between.
                        runOnUiThread(() -> refreshData(mFragments.get(mViewPager.getCurrentItem())));
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // mViewPager is null until onCreate sets it. Back first ends manager mode in the tab shown
        // and only leaves the screen on a later press.
        Fragment current = mViewPager == null ? null : mFragments.get(mViewPager.getCurrentItem());
        if (current != null && isManaging(current)) {
            exitManaging(current);
            return;
        }
        super.onBackPressed();
    }

    private static boolean isManaging(Fragment f) {
        // A fragment without a view reports false, so tabs not yet created never count as
        // managing.
        if (f.getView() == null) {
            return false;
        }
        if (f instanceof MorePictureFragment) {
            return ((MorePictureFragment) f).isManging();
        } else if (f instanceof MoreVideoFragment) {
            return ((MoreVideoFragment) f).isManging();
        } else if (f instanceof MoreMusicFragment) {
            return ((MoreMusicFragment) f).isManging();
        } else if (f instanceof MoreDocumentFragment) {
            return ((MoreDocumentFragment) f).isManging();
        } else if (f instanceof MoreOtherFragment) {
            return ((MoreOtherFragment) f).isManging();
        }
        return false;
    }

    /**
     * Each caller here calls it only after isManaging returned true, so no view check is repeated.
     */
    private static void exitManaging(Fragment f) {
        if (f instanceof MorePictureFragment) {
            ((MorePictureFragment) f).exitManaging();
        } else if (f instanceof MoreVideoFragment) {
            ((MoreVideoFragment) f).exitManaging();
        } else if (f instanceof MoreMusicFragment) {
            ((MoreMusicFragment) f).exitManaging();
        } else if (f instanceof MoreDocumentFragment) {
            ((MoreDocumentFragment) f).exitManaging();
        } else if (f instanceof MoreOtherFragment) {
            ((MoreOtherFragment) f).exitManaging();
        }
    }

    /**
     * Forwarded on every selection, whatever the tab's state. Loading an empty tab is left to the
     * fragment.
     */
    private static void pageSelected(Fragment f) {
        if (f instanceof MorePictureFragment) {
            ((MorePictureFragment) f).onPageSelected();
        } else if (f instanceof MoreVideoFragment) {
            ((MoreVideoFragment) f).onPageSelected();
        } else if (f instanceof MoreMusicFragment) {
            ((MoreMusicFragment) f).onPageSelected();
        } else if (f instanceof MoreDocumentFragment) {
            ((MoreDocumentFragment) f).onPageSelected();
        } else if (f instanceof MoreOtherFragment) {
            ((MoreOtherFragment) f).onPageSelected();
        }
    }

    private static void refreshData(Fragment f) {
        // Skips a fragment whose view is gone, for example when the screen closed before the
        // delete answer came back.
        if (f.getView() == null) {
            return;
        }
        if (f instanceof MorePictureFragment) {
            ((MorePictureFragment) f).refreshData();
        } else if (f instanceof MoreVideoFragment) {
            ((MoreVideoFragment) f).refreshData();
        } else if (f instanceof MoreMusicFragment) {
            ((MoreMusicFragment) f).refreshData();
        } else if (f instanceof MoreDocumentFragment) {
            ((MoreDocumentFragment) f).refreshData();
        } else if (f instanceof MoreOtherFragment) {
            ((MoreOtherFragment) f).refreshData();
        }
    }

    /** One day's changes of a content type, from a record on. */
    @Root(name = "qryOneDayChange", strict = false)
    static class QryOneDayChangeReq {
        /**
         * required=false lets null fields be left out of the XML. count is a primitive int, so it
         * is always written.
         */
        @Element(name = "msisdn", required = false)
        public String msisdn;
        @Element(name = "contentType", required = false)
        public String contentType;
        @Element(name = "startRecordId", required = false)
        public String startRecordId;
        @Element(name = "date", required = false)
        public String date;
        @Element(name = "count", required = false)
        public int count;
    }

    /** Deletes contents of the personal cloud. */
    @Root(name = "delCatalogContent", strict = false)
    static class DelContentReq {
        @Element(name = "msisdn", required = false)
        public String msisdn;
        @ElementList(name = "contentInfoList", entry = "ID", required = false)
        public List<String> contentIDs;
    }

    @Root(name = "root", strict = false)
    static class ResultRsp {
        /**
         * Stays -1 when the answer has no resultCode element, so deleteFile treats such an answer
         * as a failure.
         */
        @Element(name = "resultCode", required = false)
        public int resultCode = -1;
    }
}
