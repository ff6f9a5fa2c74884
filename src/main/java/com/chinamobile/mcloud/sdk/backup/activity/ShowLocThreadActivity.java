/*
 * Lists the phone's local SMS conversation threads in a paged list, lets the user pick whole
 * threads or, through a detail screen, single messages, and hands that selection to the backup
 * logic. init builds the views and a CloudSMSManager bound to mHandler. setListView first asks the
 * manager for a page, and once handleMessage sees the page-loaded code it copies the manager's
 * threads into the static threadList through refershData. Selection is kept in three places that
 * must agree: the adapter's checked threads, selectSMSMap of partly picked messages keyed by list
 * position, and the counters that changeBackupBtn turns into the title and bottom bar. Backup work
 * runs on a Timer thread while the activity calls finish().
 */
package com.chinamobile.mcloud.sdk.backup.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.adapter.SMSThreadShowAdapter;
import com.chinamobile.mcloud.sdk.backup.bean.NetworkUtil;
import com.chinamobile.mcloud.sdk.backup.bean.VersionControl;
import com.chinamobile.mcloud.sdk.backup.bean.sms.GetCountSMSTask;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.comm.sms.IBackupLogic;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;
import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSThreads;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.manager.CloudSMSManager;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.PassValueUtil;
import com.chinamobile.mcloud.sdk.backup.util.ShowSMSUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.backup.widget.ShowSmsSelectDialog;
import com.chinamobile.mcloud.sdk.backup.widget.sms.SmsItem;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.huawei.mcs.core.config.SdkSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the list's scroll listener, so reaching the footer while idle fetches the next
 * page.
 */
public class ShowLocThreadActivity extends CloudSdkBaseActivity implements AbsListView.OnScrollListener {

    /**
     * Request code passed to startActivityForResult in clickItem; onActivityResult does not
     * compare it, so any result with RESULT_OK is treated as coming from the detail screen.
     */
    public final static int REQUEST_CODE = 100;
    /**
     * 本地短信名称
     */
    public TextView title;
    /**
     * 返回按键
     */
    public LinearLayout mBackBtn;
    public View loadingTip;
    /**
     * 列表视图
     */
    public ListView lvContainer;
    public ShowSmsSelectDialog restorSelectDialog;
    public LinearLayout btnSelectAllLayout;
    /**
     * Index one past the last visible data row, computed in onScroll with footers subtracted, so
     * it equals the adapter count exactly when the list's end is on screen.
     */
    public int lastVisiableItem;

    /**
     * Count taken from a handler message object; -1 marks no value and makes getCloudNumSucc pass
     * false to setAllNum.
     */
    public int mCount;
    public CloudSMSManager smsManager;
    /**
     * GET LIST TIPS
     */
    public LinearLayout tvFootViewLoadmore;
    public TextView tvFooterView;
    public IBackupLogic mBackupLogic;
    /**
     * Set true by the page-loaded message and false by the failure message; refershData uses it to
     * choose between the empty prompt and the list.
     */
    public boolean isGetNet;
    /**
     * Once true, setListView refreshes from the manager's cached threads instead of issuing a new
     * request.
     */
    public boolean isGetNetSMS;
    /**
     * True while a page request is outstanding; checkBtnStatus will not reload and refershData
     * will not show the empty prompt during that time.
     */
    public boolean isGettingMessage = false;
    public boolean isScreenPuase = false;
    /**
     * Set by onResume so the refershData call there skips re-applying select-all once, after which
     * refershData clears it.
     */
    public boolean isScreenOpen = false;
    public boolean isSelectAll = false;
    public ShowSmsSelectDialog.SMSSelectCallback smsSelectCallback;
    public boolean selectedPart = false;
    /**
     * Keys for Bundle extras and PassValueUtil values exchanged with the thread detail screen,
     * whose result is read back in onActivityResult.
     */
    public static final String SMS_LIST_ALL = "sms_list_all";
    public static final String SMS_LIST_SELECTED_POS = "sms_list_selected_pos";
    public static final String SMS_LIST_SELECTED = "sms_list_selected";
    public static final String SMS_FROM_THREAD = "sms_from_thread";
    public static final String SMS_COUNT_THREAD = "sms_count_thread";

    public static final String THREAD_ID = "thread_id";
    public static final String THREAD_POSITION = "thread_position";
    public static final String THREAD_HAS_SELECTED = "thread_has_selected";
    public static final String THREAD_SHOWBOX = "thread_showbox";
    private static final String TAG = "ShowLocThreadActivity";
    public static final String SMS_PERSON_NAME = "person_name";
    public static final String SMS_SELECTED_ALL = "sms_selected_all";
    public static final String THREAD_SELECTED_ALL = "thread_selected_all";
    public static final String SMS_FROM_THREAD_SELECT_ALL = "sms_from_thread_select_all";
    /**
     * List position to the messages picked one by one inside a thread that is not fully selected;
     * static, and set to null in onDestroy, hence the null checks wherever it is read.
     */
    private static Map<Integer, List<SMSModel>> selectSMSMap = new HashMap<Integer, List<SMSModel>>();
    /**
     * Static so getThreadList can expose it; refershData refills the same list object from
     * smsManager, and every position used in this class indexes into it and the adapter alike.
     */
    private static List<SMSThreads> threadList = new ArrayList<SMSThreads>();
    /**
     * Positions of threads fully selected; clickItem replaces it with the adapter's own list, and
     * onActivityResult adds to it before pushing it back to the adapter.
     */
    private static List<Integer> selectThreadList = new ArrayList<Integer>();
    private SMSThreadShowAdapter mAdapter;
    private LinearLayout llRestoreLayout;
    private LinearLayout llBackupLayout;
    private LinearLayout llbottomLayout;
    private TextView mBtnBackup;
    private LinearLayout llAddPrompt;
    private TextView btnSelectAll = null;
    /**
     * Stays true unless the matching handler code arrives; while true, onDestroy writes 0 to the
     * stored last backup time.
     */
    private boolean isClickBackup = true;
    private boolean isThreadSelected = false;
    /**
     * Whether the adapter shows checkboxes; given to the adapter on construction and changed only
     * through setShow.
     */
    private boolean showBox = true;
    private int mBackupThreadCount;//标志数量
    /**
     * Total messages selected: each fully selected thread adds its getMessageCount, each partial
     * pick adds its list size.
     */
    private int mBackupSMSCount;
    private boolean showAuto;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<Integer>> selectSMSListsPos = new HashMap<Integer, List<Integer>>();
    /**
     * Created lazily by the backup methods; each scheduled task cancels it after running, so its
     * thread ends.
     */
    private Timer timer;

    public static List<SMSThreads> getThreadList() {
        return threadList;
    }

    /**
     * Must run after setContentView because it looks views up by id; the counters start at zero so
     * changeBackupBtn shows the empty state.
     */
    private void init() {
        mBackupThreadCount = 0;
        mBackupSMSCount = 0;
        isGetNetSMS = false;
        // The manager posts its results to mHandler, so page loads and failures come back through
        // handleMessage.
        smsManager = new CloudSMSManager(this, mHandler, "1", null, true);
        llAddPrompt = (LinearLayout) findViewById(R.id.ll_cloud_add_prompt);
        mBtnBackup = (TextView) this.findViewById(R.id.btn_backup);
        llbottomLayout = (LinearLayout) this.findViewById(R.id.ll_bottom_button);
        llRestoreLayout = (LinearLayout) this.findViewById(R.id.ll_bottom_restore);
        llBackupLayout = (LinearLayout) this.findViewById(R.id.ll_bottom_back);
        btnSelectAllLayout = (LinearLayout) this.findViewById(R.id.btn_select_layout);
        btnSelectAll = (TextView) this.findViewById(R.id.btn_select);
        loadingTip = findViewById(R.id.loadingTip);
        showLoadingTip(true);
        mBackBtn = (LinearLayout) this.findViewById(R.id.btn_back);
        title = (TextView) this.findViewById(R.id.tv_title);
        title.setText(R.string.sms_local_sms);
        // These views are routed to onClickNoDouble rather than to plain click listeners.
        setOnNoDoubleClickListener(new int[]{R.id.btn_select_layout, R.id.btn_select, R.id.btn_back, R.id.btn_backup});
        // With false, this only resets mCount and starts a count query; the reload branch needs
        // true.
        checkBtnStatus(false);
        lvContainer = (ListView) this.findViewById(R.id.lv_container);
        // Tapping a row toggles its selection exactly like its checkbox, rather than opening the
        // thread.
        lvContainer.setOnItemClickListener((AdapterView.OnItemClickListener) (parent, view, position, id) -> clickSelect(position));
        tvFootViewLoadmore = createFooterView();
        // Added before initListView sets the adapter, which older ListView versions require; the
        // false makes the footer unselectable.
        lvContainer.addFooterView(tvFootViewLoadmore, null, false);
        tvFootViewLoadmore.setVisibility(View.GONE);
        initListView();
    }

    /**
     * Registering mHandler with MessageCenter lets messages sent from elsewhere reach
     * handleMessage; onDestroy removes it again.
     */
    private void initBackupLogic() {
        mBackupLogic = (IBackupLogic) LogicBuilder
                .getInstance(ShowLocThreadActivity.this)
                .getLogicByInterfaceClass(IBackupLogic.class);
        MessageCenter.getInstance().addHandler(mHandler);
    }

    /**
     * 初始化多选框监听
     */
    private void initListView() {
        // The adapter starts with no threads; only the checkbox callback does anything, and it
        // shares clickSelect with row taps.
        mAdapter = new SMSThreadShowAdapter(getApplicationContext(), null,
                new ShowCloudThreadActivity.OnClickEvent() {

                    @Override
                    public void clickCheckBox(int position) {
                        clickSelect(position);
                    }

                    @Override
                    public void clickCheckBoxBefore(int position) {

                    }

                    @Override
                    public void clickThread(int position, SMSThreads smsthreads) {
                    }
                }, showBox, true);
        lvContainer.setAdapter(mAdapter);
        setListView();
        lvContainer.setOnScrollListener(this);
    }

    /**
     * First call sends the request and marks it outstanding; the page-loaded message sets
     * isGetNetSMS and calls back here, and this time the list is refreshed unless the screen is
     * marked paused. A finishing activity also takes the refresh path instead of starting a
     * request.
     */
    private void setListView() {
        if (isGetNetSMS || isFinishing()) {
            if (!(isScreenPuase)) {
                refershData();
            }
        } else {
            String networkid = "1";
            smsManager.getNetSMS(networkid);
            isGettingMessage = true;
        }
    }

    /**
     * When selectedPart is false and the build is not the normal version, backupSelected runs only
     * from the dialog's right button; otherwise it runs at once and selectedPart is reset.
     */
    private void backupSMS() {
        if (!selectedPart && !VersionControl.VersionType.isNormalVer()) {
            new CloudSdkBaseDialog.Builder(this)
                    .canBack(false)
                    .setTouchOutside(false)
                    .setTitle(getResources().getString(R.string.dialog_title_info))
                    .setMessage(getResources().getString(R.string.confirm_recover_sms_local))
                    .setOnRightClickListener(view -> backupSelected())
                    .setWidthScale(0.7f)
                    .create()
                    .show();
        } else {
            backupSelected();
            selectedPart = false;
        }
    }

    /**
     * 选择的备份
     */
    private void backupSelected() {
        // Without backup logic nothing can be scheduled, so the user gets a failure toast and the
        // activity stays open.
        if (mBackupLogic == null) {
            showToast("操作失败");
            return;
        }
        LogUtil.d(TAG, "本地选择要备份的短彩信总条数为：" + mBackupSMSCount);
        SmsItem itemS = new SmsItem();
        itemS.setBackup(true);
        itemS.setAll(false);
        // Hides checkboxes and the select-all control before the screen closes.
        setShow(showAuto, false);
        // The SmsItem message is posted only while the app is not in the background.
        if (!ShowSMSUtil.isBackground(ShowLocThreadActivity.this)) {
            MessageCenter.getInstance().sendMessage(-2147483607, itemS);
        }
        if (timer == null) {
            timer = new Timer();
        }
        // Runs with no delay on the Timer thread; it reads the adapter's checked threads and
        // flattens selectSMSMap at that moment, then cancels the timer.
        timer.schedule(new TimerTask() {
            @Override
            public synchronized void run() {
                mBackupLogic.backupMsgBySession(getThreadIds(mAdapter
                                .getSelect()), getSMSIds(selectSMSMap),
                        threadList, "com.chinamobile.mcloud.sdk.backup.activity.mainsmsactivity");
                mBackupLogic.showToast(true);
                if (timer != null) {
                    timer.cancel();
                }
            }
        }, 0);
        finish();
    }

    /**
     * 提示没有WiFi连接
     */
    private void hintNoWIfi() {
        new CloudSdkBaseDialog.Builder(this)
                .canBack(false)
                .setTouchOutside(false)
                .setTitle(getResources().getString(R.string.dialog_title_info))
                .setMessage(getResources().getString(R.string.mms_oprating_net_2g3g))
                .setWidthScale(0.7f)
                .create()
                .show();

    }

    /**
     * Keeps list order and turns each thread id into a string; an empty list gives an empty array.
     */
    private String[] getThreadIds(List<SMSThreads> list) {
        String result[] = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = String.valueOf(list.get(i).getThreadId());
        }
        return result;
    }

    /**
     * Flattens every partial pick into one list in HashMap iteration order; a null map gives an
     * empty list.
     */
    private List<SMSModel> getSMSIds(Map<Integer, List<SMSModel>> map) {
        List<SMSModel> result = new ArrayList<SMSModel>();
        if (map != null) {
            Iterator<Map.Entry<Integer, List<SMSModel>>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                for (SMSModel s : iterator.next().getValue()) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    /**
     * 备份全部
     */
    private void backupSMSAll() {
        SmsItem item = new SmsItem();
        item.setBackup(true);
        item.setAuto(false);
        item.setAll(true);
        if (!ShowSMSUtil.isBackground(ShowLocThreadActivity.this)) {
            MessageCenter.getInstance().sendMessage(-2147483607, item);
        }
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public synchronized void run() {
                mBackupLogic
                        .backupMMSCallback(null, null, false, "com.chinamobile.mcloud.sdk.backup.activity.mainsmsactivity");
                mBackupLogic.showToast(true);
                if (timer != null) {
                    timer.cancel();
                }
            }
        }, 500);

        this.finish();
    }

    /**
     * Runs for both backup-finished message codes and drops all selection state.
     */
    private void backupSucce() {
        onSelectClear();
    }

    /**
     * Also assigns tvFootViewLoadmore and tvFooterView as a side effect, so the footer text can be
     * changed later; it starts with the loading text.
     */
    public LinearLayout createFooterView() {
        tvFootViewLoadmore = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_sms_footer, null);
        tvFooterView = (TextView) tvFootViewLoadmore.findViewById(R.id.tv_footer_view);
        tvFooterView.setText(R.string.common_loadmore_ing);
        return tvFootViewLoadmore;
    }

    /**
     * With state true, and only when the button exists, the last operation succeeded and no
     * request is outstanding, it clears isGetNetSMS so setListView requests afresh, then clears
     * selection. Every call resets mCount and starts a new count query.
     */
    public void checkBtnStatus(boolean state) {
        if (mBtnBackup != null && ShowSMSUtil.isOperateSucess() && !isGettingMessage) {
            if (state) {
                if (tvFootViewLoadmore != null) {
                    tvFootViewLoadmore.setVisibility(View.GONE);
                }
                isGetNetSMS = false;
                setListView();
                onSelectClear();
            }
        }
        mCount = -1;
        getLocalSMSCount();
    }

    /**
     * The first network type always passes. With isTips false, the second type shows the
     * check-network toast and fails, and any other type fails with the Wi-Fi dialog when
     * ConfigUtil.getWifiSet is on. With isTips true, it fails with the dialog only when
     * NetworkUtil.checkNetwork and the Wi-Fi setting are both true.
     */
    protected boolean checkNetwork(boolean isTips){
        int netWorkType = NetworkUtil.getNetworkType(this);
        //wifi状态为开
        if (netWorkType == 335544325) {
            return true;
        } else {
            //流量备份
            if (!isTips) {
                if (netWorkType == 335544326) {
                    showToast(getResources().getString(R.string.check_net));
                    return false;
                } else {
                    if (ConfigUtil.getWifiSet(this)) {
                        showWifiDialog();
                        return false;
                    }
                }
            } else {
                //wifi状态为关
                if (NetworkUtil.checkNetwork(this)) {
                    if (ConfigUtil.getWifiSet(this)){
                        showWifiDialog();
                        return false;
                    }
                } else {
                    return  true;
                }

            }
        }
        return true;
    }

    /**
     * Shown when checkNetwork refuses a backup; the right-button listener does nothing further.
     */
    private void showWifiDialog() {
        new CloudSdkBaseDialog.Builder(this)
                .setWidthScale(0.7f)
                .canBack(false)
                .setTouchOutside(false)
                .setTitle(getResources().getString(R.string.wifi_set_title))
                .setMessage(getResources().getString(R.string.wifi_remind))
                .setLeft(getResources().getString(R.string.wifi_not_do))
                .setRight(getResources().getString(R.string.wifi_set_now))
                .setOnRightClickListener(view -> {
                })
                .create()
                .show();
    }

    /**
     * With nothing selected the bottom bar slides down if shown and the title is reset. Otherwise
     * the bar slides up only if hidden and the last operation succeeded, and the title counts
     * whole threads only, so partial picks alone leave it at 0.
     */
    private void changeBackupBtn() {
        if (mBackupThreadCount <= 0
                && mBackupSMSCount <= 0) {
            if (null != llbottomLayout
                    && llbottomLayout.isShown()) {
                llbottomLayout.setVisibility(View.GONE);
                llbottomLayout.startAnimation(AnimationUtils.loadAnimation(
                        this, R.anim.menu_slide_panel_down));
            }
            title.setText(R.string.sms_local_sms);
            mBtnBackup.setText("备份");
        } else {
            if (null != llbottomLayout
                    && !(llbottomLayout.isShown()) && (ShowSMSUtil.isOperateSucess())) {
                llbottomLayout.setVisibility(View.VISIBLE);
                llRestoreLayout.setVisibility(View.GONE);
                llBackupLayout.setVisibility(View.VISIBLE);
                llbottomLayout.startAnimation(AnimationUtils.loadAnimation(
                        this, R.anim.menu_slide_panel_up));
            }
            title.setText("已选中" + mBackupThreadCount + "项");
            mBtnBackup.setText("备份");
        }
        // The nonzero check keeps an empty list from counting as all selected; e.g. 3 of 3 threads
        // checked turns the button into select-none.
        if (mBackupThreadCount != 0 && (mBackupThreadCount == mAdapter.getCount())) {
            isSelectAll = true;
            btnSelectAll.setText(R.string.select_none);
        } else {
            isSelectAll = false;
            btnSelectAll.setText(R.string.file_manager_selector_all);
        }
    }

    /**
     * Rebuilds the screen from the manager's threads and picks one of three states: no threads and
     * no result yet shows the empty prompt, a result with no threads does the same, and anything
     * else shows the list and footer.
     */
    protected void refershData() {
        if (null != threadList) {
            threadList.clear();
            threadList.addAll(smsManager.getThreadLists());
        }
        int count = 0;
        if (threadList != null) {
            count = threadList.size();
        }
        // Offline before any page has loaded: the footer text shows and select-all hides.
        if (!isGetNet && !NetworkUtil.checkNetwork(this)) {
            tvFooterView.setVisibility(View.VISIBLE);
            btnSelectAllLayout.setVisibility(View.INVISIBLE);
        }
        if (count < 1 && !isGetNet && !isGettingMessage) {
            llAddPrompt.setVisibility(View.VISIBLE);
            tvFootViewLoadmore.setVisibility(View.GONE);
            btnSelectAllLayout.setVisibility(View.INVISIBLE);
        } else if (isGetNet && count < 1) {
            tvFootViewLoadmore.setVisibility(View.GONE);
            llAddPrompt.setVisibility(View.VISIBLE);
            tvFootViewLoadmore.setVisibility(View.GONE);
            llAddPrompt.setVisibility(View.VISIBLE);
            tvFootViewLoadmore.setVisibility(View.GONE);
            btnSelectAllLayout.setVisibility(View.INVISIBLE);
        } else {
            llAddPrompt.setVisibility(View.GONE);
            lvContainer.setBackgroundDrawable(null);
            if (count > 0) {
                tvFootViewLoadmore.setVisibility(View.VISIBLE);
            }
            // When the manager reports no further page, the footer switches to its finished text.
            if (!smsManager.hasNextPage()) {
                setSMSGetFinish(true);
            }
            if (showBox && threadList.size() > 0) {
                btnSelectAllLayout.setVisibility(View.VISIBLE);
            } else {
                btnSelectAllLayout.setVisibility(View.INVISIBLE);
            }
        }
        mAdapter.setThreadLists(threadList);
        // Re-applies select-all so rows from a new page also come in checked, except on the
        // refresh that onResume triggers.
        if (isSelectAll && !isScreenOpen) {
            onSelectAll(false);
        } else {
            isScreenOpen = false;
        }
        changeBackupBtn();
    }

    /**
     * Flattens the partial picks only; onClickNoDouble uses its size to allow a backup made of
     * partial picks alone.
     */
    public List<SMSModel> getSMSListAll() {
        List<SMSModel> listM = new ArrayList<SMSModel>();
        if (selectSMSMap != null) {
            for (Map.Entry<Integer, List<SMSModel>> entry : selectSMSMap.entrySet()) {
                listM.addAll(entry.getValue());
            }
        }
        return listM;
    }

    /**
     * Partial picks are dropped first because select-all works on whole threads. A click toggles:
     * when not every thread is checked, all get checked, otherwise none; the non-click path always
     * checks all. Example: 5 threads with 2 checked, so setSelectAll(true) returns 5 and the
     * message count becomes the sum of the 5 threads' getMessageCount.
     */
    public void onSelectAll(boolean isClick) {
        if (selectSMSMap != null) {
            selectSMSMap.clear();
        }
        if (selectThreadList != null) {
            selectThreadList.clear();
        }
        if (selectSMSListsPos != null) {
            selectSMSListsPos.clear();
        }
        if (this.mAdapter.getCount() == 0 && isClick) {
            ToastUtil.showDefaultToast(ShowLocThreadActivity.this, R.string.backup_image_no_items);
            return;
        }
        if (isClick) {
            mBackupThreadCount = mAdapter.setSelectAll(mBackupThreadCount != mAdapter.getCount());
        } else {
            mBackupThreadCount = mAdapter.setSelectAll(true);
        }
        if (mBackupThreadCount == mAdapter.getCount()) {
            isSelectAll = true;
            mBackupSMSCount = 0;
            for (SMSThreads threads : threadList) {
                mBackupSMSCount += threads.getMessageCount();
            }
        } else {
            mBackupSMSCount = 0;
            isSelectAll = false;
        }
        changeBackupBtn();
    }

    /**
     * Resets adapter checks, every selection structure and both counters, then updates the title
     * and bar to match.
     */
    public void onSelectClear() {
        if (mAdapter != null) {
            this.mBackupThreadCount = mAdapter.setSelectAll(false);
        }
        if (selectSMSMap != null) {
            selectSMSMap.clear();
        }
        if (selectThreadList != null) {
            selectThreadList.clear();
        }
        if (selectSMSListsPos != null) {
            selectSMSListsPos.clear();
        }
        mBackupThreadCount = 0;
        mBackupSMSCount = 0;
        changeBackupBtn();
    }

    /**
     * Codes arrive from smsManager, MessageCenter and GetCountSMSTask, all of which post to
     * mHandler.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case -2147483643:
                mCount = (Integer) msg.obj;
                getCloudNumSucc();
                break;
            case -2147483642:
                mCount = -1;
                getCloudNumFail();
                break;
            case -2147483635:
                backupSucce();
                break;
            case -2147483611:
                backupSucce();
                break;
            // Has no break, so after showing the empty prompt it goes on into the next case and
            // refreshes the adapter.
            case -2147483610:
                isGettingMessage = false;
                isGetNet = false;
                showLoadingTip(false);
                llAddPrompt.setVisibility(View.VISIBLE);
                tvFootViewLoadmore.setVisibility(View.GONE);
            case -2147483630:
                mAdapter.notifyDataSetChanged();
                break;
            case -2147483629:
                finish();
                break;
            // The page has loaded: with the flags set, setListView takes its refresh path instead
            // of requesting again.
            case -2147483631:
                isGettingMessage = false;
                isGetNet = true;
                isGetNetSMS = true;
                showLoadingTip(false);
                setListView();
                break;
            // All three codes lead to the same hint dialog.
            case 335544321:
            case 335544324:
            case 335544330:
                hintNoWIfi();
                break;
            case -2147483628:
                isClickBackup = false;
                break;
            default:
                break;
        }
    }

    /**
     * 处理item选中
     *
     * @param position：索引
     */
    private void clickSelect(int position) {
        // Positions at or past the adapter count are ignored. Any partial pick for the thread is
        // removed before toggling, so whole-thread selection replaces it. Example: a 10-message
        // thread with 3 partial picks and a count of 3 drops to 0, then selecting it adds 10.
        try {
            if (position >= mAdapter.getCount()) {
                return;
            }
            threadList.get(position).setSelectHalf(false);
            threadList.get(position).setSelectAll(false);
            if (null != selectSMSMap && selectSMSMap.containsKey(position)) {
                mBackupSMSCount -= selectSMSMap.get(position).size();
                selectSMSMap.remove(position);
            }
            if (mAdapter.setSelect(position)) {
                this.mBackupThreadCount += 1;
                mBackupSMSCount += threadList.get(position).getMessageCount();
            } else {
                // Deselecting clears every thread's stored detail positions, not just this one.
                if (selectSMSListsPos != null) {
                    selectSMSListsPos.clear();
                }
                this.mBackupThreadCount -= 1;
                mBackupSMSCount -= threadList.get(position).getMessageCount();
            }
            changeBackupBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan with unboxed comparison; a null list or a missing index gives false.
     */
    public boolean isThreadSelected(List<Integer> selectThreadList, int index) {
        boolean isselected = false;
        if (null != selectThreadList) {
            for (int i = 0; i < selectThreadList.size(); i++) {
                if (selectThreadList.get(i) == index) {
                    isselected = true;
                }
            }
        }
        return isselected;
    }

    /**
     * 单项点击事件
     */
    protected void clickItem(int position) {
        try {
            SMSThreads st = threadList.get(position);
            selectThreadList = mAdapter.getSelectPostion();
            if (selectThreadList != null) {
                for (int i = 0; i < selectThreadList.size(); i++) {
                    if (selectThreadList.get(i) == position) {
                        isThreadSelected = true;
                        isSelectAll = false;
                        this.mBackupThreadCount -= 1;
                        mBackupSMSCount -= threadList.get(position).getMessageCount();
                        selectThreadList.remove(i);
                    }
                }
            }
            Intent intent = new Intent();
            intent.setAction("com.chainmobile.mcloud.client.ui.backup.sms.showthreaddetailactivity");
            Bundle bundle = new Bundle();
            String persionName = st.getPersonName();
            // Threads without a contact name are labelled with their address.
            if (persionName == null) {
                persionName = st.getAddress();
            }
            bundle.putString(SMS_PERSON_NAME, persionName);
            bundle.putInt(THREAD_ID, threadList.get(position).getThreadId());
            bundle.putBoolean("is_from_locthread", true);
            PassValueUtil.putValue("sms_list_selected", getSMSSelected(position));
            PassValueUtil.putValue("sms_list_selected_pos", selectSMSListsPos.get(position));

            bundle.putBoolean(THREAD_HAS_SELECTED, isThreadSelected);
            bundle.putBoolean(THREAD_SHOWBOX, showBox);
            // For a thread not fully selected, its partial picks are removed here and their size
            // is taken off the count; onActivityResult adds back whatever the detail screen
            // returns.
            if (selectSMSMap != null && !isThreadSelected) {
                if (selectSMSMap.containsKey(position)) {
                    mBackupSMSCount -= selectSMSMap.get(position).size();
                    selectSMSMap.remove(position);
                }
            }
            bundle.putBoolean("auto", showAuto);
            bundle.putInt(SMS_COUNT_THREAD, mBackupSMSCount);
            PassValueUtil.putValue(THREAD_SELECTED_ALL, getThreadIds(mAdapter.getSelect()));
            PassValueUtil.putValue(SMS_SELECTED_ALL, getSMSIds(selectSMSMap));
            bundle.putInt(THREAD_POSITION, position);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the thread has no partial picks.
     */
    public List<SMSModel> getSMSSelected(int postion) {
        List<SMSModel> list = null;
        if (null != selectSMSMap) {
            if (selectSMSMap.containsKey(postion)) {
                list = selectSMSMap.get(postion);
            }
        }
        return list;
    }

    @Override
    @SuppressLint("UseSparseArrays")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isThreadSelected = false;
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                boolean backup = data.getBooleanExtra("isBackup", false);
                if (backup) {
                    finish();
                } else {
                    List<SMSModel> list = (List<SMSModel>) PassValueUtil.
                            getValue(SMS_FROM_THREAD);
                    Bundle bundle = data.getExtras();
                    int position = bundle.getInt("thread_position");
                    List<Integer> posList = (List<Integer>) PassValueUtil.
                            getValue(SMS_LIST_SELECTED_POS);
                    selectSMSListsPos.put(position, posList);
                    // The positions are stored for the next visit, then removed from PassValueUtil
                    // so a later result does not reuse them.
                    PassValueUtil.clearValue(SMS_LIST_SELECTED_POS);
                    if (list != null && list.size() > 0 && threadList != null && threadList.size() > 0) {
                        int count = list.size();
                        int allcount = threadList.get(position).getMessageCount();
                        if (count == allcount) {
                            threadList.get(position).setSelectHalf(false);
                            selectThreadList.add(position);
                            mAdapter.setSelectedList(selectThreadList);
                            this.mBackupThreadCount += 1;
                        } else {
                            if (selectSMSMap == null) {
                                selectSMSMap = new HashMap<Integer, List<SMSModel>>();
                            }
                            selectSMSMap.put(position, list);
                            threadList.get(position).setSelectAll(false);
                            threadList.get(position).setSelectHalf(true);
                        }
                        mBackupSMSCount += list.size();
                    } else {
                        // No messages returned: the half mark is cleared and no count changes.
                        if (threadList != null && threadList.size() > 0) {
                            threadList.get(position).setSelectHalf(false);
                        }
                    }
                    changeBackupBtn();
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClickNoDouble(View v) {
        super.onClickNoDouble(v);
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_select_layout || id == R.id.btn_select) {
            onSelectAll(true);
            changeBackupBtn();
        } else if (id == R.id.btn_backup) {
            if (!checkNetwork(false)){
                return;
            }
            if (ShowSMSUtil.isOperateing() || ShowSMSUtil.isPendding()) {
                showToast(getResources().getString(R.string.please_wait));
            } else if (mBackupThreadCount > 0 || getSMSListAll().size() > 0) {
                GlobalConfig.getInstance().setSmsBackupStatus(-2147483636);
                backupSMS();
            } else {
                showToast(getResources().getString(R.string.please_select_sms));
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_show_net);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this,true);
        SystemUtil.resizeTitleBar(findViewById(R.id.ll_title));
        initBackupLogic();
        init();
        getLocalSMSCount();
        SdkSettings.set("user_token", CloudSdkAccountManager.getUserInfo().getToken());
    }

    @Override
    protected void onDestroy() {
        selectThreadList = null;
        selectSMSMap = null;
        selectSMSListsPos = null;
        if (isClickBackup) {
            SharePreferencesUtil.putLong("last_sms_backup_time", 0L);
        }
        if (timer != null) {
            timer = null;
        }
        MessageCenter.getInstance().removeHandler(mHandler);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        isScreenPuase = false;
        isScreenOpen = true;
        checkBtnStatus(false);
        changeBackupBtn();
        mAdapter.notifyDataSetChanged();
        refershData();
        super.onResume();
    }

    /**
     * Runs GetCountSMSTask from a new thread with mHandler; the resulting count arrives as a
     * handler message.
     */
    public void getLocalSMSCount() {
        new Thread() {
            @Override
            public void run() {
                new GetCountSMSTask(getApplicationContext(), mHandler)
                        .execute(new Integer[]{-2147483644});
                super.run();
            }
        }.start();
    }

    /**
     * Does nothing unless restorSelectDialog has been set; a count of -1 is passed with false.
     */
    private void getCloudNumSucc() {
        if (restorSelectDialog != null) {
            restorSelectDialog.isShosProgress(false);
            restorSelectDialog.isShosTotalNum(true);
            if (mCount != -1) {
                restorSelectDialog.setAllNum(true, mCount);
            } else {
                restorSelectDialog.setAllNum(false, mCount);
            }
        }
    }

    private void getCloudNumFail() {
        if (restorSelectDialog != null) {
            restorSelectDialog.isShosProgress(false);
            restorSelectDialog.isShosTotalNum(true);
            restorSelectDialog.setAllNum(false, mCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (lastVisiableItem == mAdapter.getCount()) {
                String networkid = "1";
                smsManager.getNextNetSMS(networkid);
                setSMSGetFinish(false);
            }
            if (!smsManager.hasNextPage()) {
                setSMSGetFinish(true);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Subtracting the footer count keeps the footer from being counted as a data row.
        lastVisiableItem = firstVisibleItem + visibleItemCount - lvContainer.getFooterViewsCount();
    }

    /**
     * backupSelected calls this with show false, hiding the checkboxes and select-all before the
     * screen closes; a pause mark skips the adapter refresh.
     */
    public void setShow(boolean auto, boolean show) {
        changeBackupBtn();
        if (show && threadList.size() > 0) {
            btnSelectAllLayout.setVisibility(View.VISIBLE);
        } else {
            btnSelectAllLayout.setVisibility(View.INVISIBLE);
        }
        showBox = show;
        showAuto = auto;
        mAdapter.isShowCheck(showBox);
        if (!(isScreenPuase)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 配置页脚视图提示内容
     *
     * @param finished：短信是否获取结束
     */
    public void setSMSGetFinish(boolean finished) {
        // The footer is added back if the list has none, and made visible only once some row has
        // been counted by onScroll.
        if (lvContainer != null && lvContainer.getFooterViewsCount() < 1) {
            lvContainer.addFooterView(tvFootViewLoadmore, null, false);
        }
        if (lastVisiableItem > 0) {
            tvFootViewLoadmore.setVisibility(View.VISIBLE);
        }
        if (finished) {
            tvFooterView.setVisibility(View.VISIBLE);
            tvFooterView.setText(R.string.sms_load_net_succeed);
        } else {
            tvFooterView.setVisibility(View.VISIBLE);
            tvFooterView.setText(R.string.common_loadmore_ing);
        }
    }

    /**
     * Does nothing when the view was not found.
     */
    protected void showLoadingTip(boolean isShow) {
        if (loadingTip != null) {
            loadingTip.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
}
