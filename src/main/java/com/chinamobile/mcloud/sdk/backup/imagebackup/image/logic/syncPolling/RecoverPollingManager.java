/*
 * Keeps one shared recovery-polling state for downloading cloud image, video and WeChat content,
 * and hands merged download lists to an ISyncRecover listener. A caller first runs connect to
 * clear all per-task state, then recoverPolling, which builds one query operation per content type
 * and posts the recover runnable on the main looper. Each query callback merges returned content
 * IDs into that type's list, skipping IDs already seen. A type is signalled through onRecover only
 * when its stage is ready, in the order image, video, then WeChat. The listener must call
 * Increment before the next stage can be signalled.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.mcloud.sdk.backup.imagebackup.api.BaseFileOperation;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.RecoverDataCache;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.RecoverManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.model.RecoverStatisticsItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.tep.utils.TransLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton owner of the lists, counters and flags shared by the connect, recover and stop calls.
 * Its handlers all run on the main thread.
 */
public class RecoverPollingManager {

    private static String TAG = RecoverPollingManager.class.getSimpleName();


    private static RecoverPollingManager singleton;

    /**
     * Each handler uses the main looper, so the runnables they post run on the UI thread. The stop
     * methods remove them from these handlers.
     */
    private Handler scanHandler = new Handler(Looper.getMainLooper());
    private Handler connectHandler = new Handler(Looper.getMainLooper());
    private Handler recoverHandler = new Handler(Looper.getMainLooper());


    private boolean isContactDone = false;
    private boolean isSmsDone = false;
    private boolean isAppDone = false;


    /**
     * Stage-completion flags. The video stage needs isImage, and the WeChat stage needs both
     * isImage and isVideo. Only connect sets them back to false.
     */
    private boolean isImage = false;
    private boolean isVideo = false;
    private boolean isWeChat = false;

    private final String TASK_CONTACT_NANE = "contacts";
    private final String TASK_APP_NANE = "app";
    private final String TASK_SMS_NANE = "message";

    private final String TASK_IMAGE_NAME = "photo";
    private final String TASK_VIDEO_NAME = "video";

    private final String TASK_WECHAT_NAME = "wechat";


    /**
     * Maps contentID to server path and acts as the seen-set that keeps an ID from being added
     * twice to imageList across repeated responses.
     */
    private Map<String, String> imageItemMap = new HashMap<>();
    //进行下载的图片
    private List<FileBase> imageList = new ArrayList<>();

    private Map<String, String> videoItemMap = new HashMap<>();
    private List<FileBase> videoList = new ArrayList<>();

    /**
     * Same role as imageItemMap, but entries go to weChatList as FileNode objects with a computed
     * local path instead of FileBase.
     */
    private Map<String, String> weChatItemMap = new HashMap<>();
    private ArrayList<FileNode> weChatList = new ArrayList<>();

    private ISyncRecover mISyncRecover;

    private int conConfirm = 0;

    /**
     * Highest list size at which a stage may finish. A stage finishes only if its list size before
     * the merge is at most this value, and it is then overwritten with the final list size.
     */
    private int imageTotal = 0;
    private int videoTotal = 0;
    private int weChatTotal = 0;


    /**
     * A stage may only be signalled while its status equals 2. connect resets all three to 0.
     */
    private int imageStatus = 0;
    private int videoStatus = 0;
    private int weChatStatus = 0;

    private int SmsCloudNum = 0;
    private int ConctactCloudNum = 0;
    private int appNum = 0;
    private long appSize = 0;

    private String taskID = "";

    private ArrayList<RecoverStatisticsItem> TaskList = new ArrayList<>();

    private QryCloudChangDetailTaskOpr mQryCloudChangImageDetailTaskOpr;
    private QryCloudChangDetailTaskOpr mQryCloudChangVideoDetailTaskOpr;
    private QryCloudChangDetailTaskOpr mQryCloudChangWeChatDetailTaskOpr;


    private Runnable scanRunnable = null;
    private Runnable connectRunnable=null;
    private Runnable recoverRunnable =null;

    /**
     * Error codes passed to ISyncRecover.onError. Every query failure and weak-network callback
     * here reports ERROR_NET_TYPE.
     */
    public static final int ERROR_NET_TYPE = 0;
    public static final int ERROR_AUTH_FAIL_TYPE = 1;
    public static final int ERROR_CANCEL_TYPE = 2;

    //插入任务完成数
    private int index_suc = 0;

    /**
     * Advances the count of signalled stages the listener has finished handling. A stage can only
     * fire while index_compelte >= index_suc. For example, after the image stage index_suc is 1,
     * so video waits until this has been called once.
     */
    public void Increment() {
        index_compelte++;
    }

    //任务已处理数量
    private int index_compelte = 0;


   /**
    * recoverPolling returns at once while this is false. connect clears it.
    */
   private boolean isConnected = false;

    public RecoverPollingManager() {

    }

    /**
     * Lazily builds the single instance, checking null again under the class lock so that two
     * threads racing the first call do not both construct it.
     */
    public static RecoverPollingManager getInstance() {
        if (singleton == null) {
            synchronized (RecoverPollingManager.class) {
                if (singleton == null) {
                    singleton = new RecoverPollingManager();
                }
            }
        }
        return singleton;
    }

    /**
     * Clears every stage flag, total, status, seen-map and download list so a new task starts from
     * empty. weChatTotal and the cloud counts are left unchanged.
     */
    public void connect(Context context, ISyncConnect iSyncConnect) {
        TransLogger.i(TAG, "connect: " + taskID);
        TaskList.clear();
        // The sync-recover flag on RecoverManager is dropped while state is reset and raised again
        // afterwards.
        RecoverManager.getInstance(context).setSyncRecover(false);
        isConnected = false;
        isImage = false;
        isVideo = false;
        isWeChat = false;

        imageTotal = 0;
        videoTotal = 0;
        conConfirm = 0;
        imageStatus = 0;
        videoStatus = 0;
        weChatStatus = 0;
        videoItemMap.clear();
        imageItemMap.clear();
        weChatItemMap.clear();
        imageList.clear();
        videoList.clear();
        weChatList.clear();

        RecoverManager.getInstance(context).setSyncRecover(true);

        // Connection work runs later on the main looper, not inside this call.
        connectHandler.post(connectRunnable);
    }

    public int getAppNum() {
        return appNum;
    }

    public int getConctactCloudNum() {
        return ConctactCloudNum;
    }

    /**
     * Returns the live list, not a copy, so the caller sees entries merged by later responses.
     */
    public List<FileBase> getImageListIds() {
        return imageList;
    }

    public int getImageTotal() {
        return imageTotal;
    }

    public int getSmsCloudNum() {
        return SmsCloudNum;
    }

    public String getTaskID() {
        return taskID;
    }

    public List<FileBase> getVideoListIds() {
        return videoList;
    }

    public int getVideoTotal() {
        return videoTotal;
    }

    public ArrayList<FileNode> getWeChatList() {
        return weChatList;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Resets the contact, SMS and app counts and sizes plus conConfirm. The context argument is
     * not used.
     */
    public void loadData(Context mcontext) {


        ConctactCloudNum = 0;
        SmsCloudNum = 0;
        appNum = 0;
        appSize = 0;
        conConfirm = 0;

    }


    /**
     * Resets the per-run counters and done flags, builds the three query operations whose
     * callbacks feed the lists, then posts the recover runnable. The listener is stored on the
     * instance and shared by all three callbacks.
     */
    public void recoverPolling(final Context mcontext, final ISyncRecover mISyncRecover) {

        TransLogger.i(TAG, "recoverPolling: " + taskID);
        // Without a prior successful connection nothing is reset or posted, and the previous
        // listener stays in place.
        if (!isConnected) {
            return;
        }
        this.mISyncRecover = mISyncRecover;
        // Both counters restart at zero so the stage gate index_compelte >= index_suc holds for
        // the first (image) stage.
        index_compelte = 0;
        index_suc = 0;

        isContactDone = false;
        isSmsDone = false;
        isAppDone = false;

        // Image stage. It finishes once a response adds no new IDs to a non-empty list, or once a
        // response arrives with no content list. Both cases also need imageStatus == 2 and the
        // listener to have caught up.
        mQryCloudChangImageDetailTaskOpr = new QryCloudChangDetailTaskOpr(mcontext, new BaseFileOperation.BaseFileCallBack() {
            @Override
            public void onError(Object o) {
                RecoverPollingManager.this.mISyncRecover.onError(ERROR_NET_TYPE);
            }

            @Override
            public void onSuccess(Object output) {
                TransLogger.i(TAG, "QryCloudChangDetailTaskOpr: onSuccess==>" + output.toString());
                if (output instanceof QryCloudChangDetailTask) {
                    QryCloudChangDetailTaskRsp qryCloudChangDetailTaskRsp = ((QryCloudChangDetailTask) output).output;
                    if (qryCloudChangDetailTaskRsp != null) {
                        QryCloudChangTaskDetail qryCloudChangTaskDetail = qryCloudChangDetailTaskRsp.qryCloudChangTaskDetail;
                        if (qryCloudChangTaskDetail != null) {
                            if (qryCloudChangTaskDetail.contentIDList != null) {
                                // Size taken before merging. If it still equals the size
                                // afterwards, this response brought nothing new.
                                int listsize = imageList.size();
                                for (ContentDetail cdetail : qryCloudChangDetailTaskRsp.qryCloudChangTaskDetail.contentIDList) {
                                    if (!imageItemMap.containsKey(cdetail.contentID)) {

                                        imageItemMap.put(cdetail.contentID, cdetail.path);
                                        FileBase fileBase = new FileBase();
                                        fileBase.setId(cdetail.contentID);
                                        // A millisecond timestamp is prefixed to the base name.
                                        // For example, "dir\\a.jpg" at 1700 ms becomes
                                        // "1700_a.jpg", so repeated names are unlikely to collide
                                        // on disk.
                                        fileBase.setName(System.currentTimeMillis() + "_" + fileNameOf(cdetail.contentName));
                                        // contentSize must parse as a long. A
                                        // NumberFormatException here propagates out of onSuccess.
                                        fileBase.setSize(Long.parseLong(cdetail.contentSize));
                                        fileBase.setDigest(cdetail.digest);
                                        imageList.add(fileBase);
                                        TransLogger.i(TAG, "QryCloudChangDetailTaskOpr: imageList==>" + cdetail.contentID);
                                    }
                                }
                                TransLogger.i(TAG, "QryCloudChangDetailTaskOpr: image listsize==>" + listsize);
                                TransLogger.i(TAG, "QryCloudChangDetailTaskOpr: imageList size==>" + imageList.size());
                                // Example: with 5 images already listed, a response adding none
                                // leaves listsize 5 == 5. If imageTotal >= 5, index_compelte >=
                                // index_suc and status is 2, the stage finishes.
                                if (listsize != 0 && listsize == imageList.size() && listsize <= imageTotal && index_compelte >= index_suc && imageStatus == 2) {

                                    // Records the final count, marks the stage done and counts one
                                    // more signalled stage before notifying the listener.
                                    imageTotal = imageList.size();
                                    isImage = true;
                                    index_suc = index_suc + 1;
                                    RecoverPollingManager.this.mISyncRecover.onRecover();
                                }

                            } else {
                                TransLogger.i(TAG, "QryCloudChangDetailTaskOpr: imageList fail");

                                // A response without a content list can still finish the stage,
                                // whatever the list size, as long as the gate and status allow it.
                                if (index_compelte >= index_suc && imageStatus == 2) {
                                    isImage = true;
                                    index_suc = index_suc + 1;
                                    RecoverPollingManager.this.mISyncRecover.onRecover();
                                }
                            }
                        }

                    }

                }
            }

            @Override
            public void onWeakNetError(Object o) {
                RecoverPollingManager.this.mISyncRecover.onError(ERROR_NET_TYPE);
            }
        });

        // Video stage. It merges like the image stage but can finish only after isImage is set, so
        // it always follows the image signal.
        mQryCloudChangVideoDetailTaskOpr = new QryCloudChangDetailTaskOpr(mcontext, new BaseFileOperation.BaseFileCallBack() {
            @Override
            public void onError(Object o) {
                RecoverPollingManager.this.mISyncRecover.onError(ERROR_NET_TYPE);
            }

            @Override
            public void onSuccess(Object output) {
                TransLogger.i(TAG, "QryCloudChangDetailTaskOpr: onSuccess==>" + output.toString());
                if (output instanceof QryCloudChangDetailTask) {
                    QryCloudChangDetailTaskRsp qryCloudChangDetailTaskRsp = ((QryCloudChangDetailTask) output).output;
                    // The list-size snapshot and merge are skipped when the response or its detail
                    // is null, and no stage change happens.
                    if (qryCloudChangDetailTaskRsp != null && qryCloudChangDetailTaskRsp.qryCloudChangTaskDetail != null) {
                        int listsize = videoList.size();

                        if (qryCloudChangDetailTaskRsp.qryCloudChangTaskDetail.contentIDList != null) {
                            for (ContentDetail cdetail : qryCloudChangDetailTaskRsp.qryCloudChangTaskDetail.contentIDList) {
                                if (!videoItemMap.containsKey(cdetail.contentID)) {
                                    videoItemMap.put(cdetail.contentID, cdetail.path);
                                    FileBase fileBase = new FileBase();
                                    fileBase.setId(cdetail.contentID);
                                    fileBase.setName(System.currentTimeMillis() + "_" + fileNameOf(cdetail.contentName));
                                    fileBase.setSize(Long.parseLong(cdetail.contentSize));
                                    fileBase.setDigest(cdetail.digest);
                                    videoList.add(fileBase);
                                    TransLogger.i(TAG, "QryCloudChangDetailTaskOpr: videoList id==>" + cdetail.contentID);
                                }
                            }
                            TransLogger.i(TAG, "QryCloudChangDetailTaskOpr: video List ==>" + listsize);
                            TransLogger.i(TAG, "QryCloudChangDetailTaskOpr: videoList size==>" + videoList.size());
                            // Same no-new-IDs test as for images, against videoTotal, plus the
                            // isImage ordering requirement.
                            if (listsize != 0 && listsize == videoList.size() && listsize <= videoTotal && isImage == true && index_compelte >= index_suc && videoStatus == 2) {
                                videoTotal = videoList.size();
                                index_suc = index_suc + 1;
                                isVideo = true;
                                RecoverPollingManager.this.mISyncRecover.onRecover();
                            }
                        } else {
                            TransLogger.i(TAG, "QryCloudChangDetailTaskOpr: videoList fail");
                            if (isImage == true && index_compelte >= index_suc && videoStatus == 2) {
                                index_suc = index_suc + 1;
                                isVideo = true;
                                RecoverPollingManager.this.mISyncRecover.onRecover();
                            }
                        }
                    }

                }
            }

            @Override
            public void onWeakNetError(Object o) {
                RecoverPollingManager.this.mISyncRecover.onError(ERROR_NET_TYPE);
            }
        });

        // WeChat stage. It builds FileNode entries with a full local path and can finish only
        // after both image and video are done.
        mQryCloudChangWeChatDetailTaskOpr = new QryCloudChangDetailTaskOpr(mcontext, new BaseFileOperation.BaseFileCallBack() {
            @Override
            public void onError(Object o) {
                RecoverPollingManager.this.mISyncRecover.onError(ERROR_NET_TYPE);
            }

            @Override
            public void onSuccess(Object output) {
                TransLogger.i(TAG, "QryCloudChangDetailTaskOpr: onSuccess==>" + output.toString());
                if (output instanceof QryCloudChangDetailTask) {
                    QryCloudChangDetailTaskRsp qryCloudChangDetailTaskRsp = ((QryCloudChangDetailTask) output).output;
                    if (qryCloudChangDetailTaskRsp != null && qryCloudChangDetailTaskRsp.qryCloudChangTaskDetail != null) {
                        int listsize = weChatList.size();

                        if (qryCloudChangDetailTaskRsp.qryCloudChangTaskDetail.contentIDList != null) {
                            for (ContentDetail cdetail : qryCloudChangDetailTaskRsp.qryCloudChangTaskDetail.contentIDList) {
                                if (!weChatItemMap.containsKey(cdetail.contentID)) {
                                    weChatItemMap.put(cdetail.contentID, cdetail.path);
                                    FileNode node = new FileNode();
                                    node.contentId = cdetail.contentID;
                                    String Name = System.currentTimeMillis() + "_" + fileNameOf(cdetail.contentName);
                                    // Server paths containing "photo" or "video" go to the shared
                                    // recovery download directory. Anything else goes under the
                                    // WeChat folder on external storage.
                                    if (cdetail.path.contains("photo") || cdetail.path.contains("video")) {
                                        node.localPath = RecoverDataCache.get().getDownloadPath(mcontext) + File.separator + Name;
                                    } else {
                                        node.localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "M_cloud/download/recover/WeChat" + File.separator + Name;
                                    }
                                    node.digest = cdetail.digest;
                                    // A size that fails to parse is only logged, so the node is
                                    // still added with its default size.
                                    try {
                                        node.size = Long.parseLong(cdetail.contentSize);
                                    } catch (Exception e) {
                                        TransLogger.i(TAG, "size error");
                                    }
                                    weChatList.add(node);
                                    TransLogger.i(TAG, "QryCloudChangDetailTaskOpr: weChatList id==>" + cdetail.contentID);
                                }
                            }
                            TransLogger.i(TAG, "QryCloudChangDetailTaskOpr: weChat List==>" + listsize);
                            TransLogger.i(TAG, "QryCloudChangDetailTaskOpr: weChatList size==>" + weChatList.size());
                            // Last stage in the chain. It needs isImage and isVideo as well as the
                            // same no-new-IDs, total, gate and status checks.
                            if (listsize != 0 && listsize == weChatList.size() && listsize <= weChatTotal && isImage == true && isVideo == true && index_compelte >= index_suc && weChatStatus == 2) {
                                index_suc = index_suc + 1;
                                weChatTotal = weChatList.size();
                                isWeChat = true;
                                RecoverPollingManager.this.mISyncRecover.onRecover();
                            }
                        } else {
                            TransLogger.i(TAG, "QryCloudChangDetailTaskOpr: weChat List fail");
                            if (isImage == true && isVideo == true && index_compelte >= index_suc && weChatStatus == 2) {
                                index_suc = index_suc + 1;
                                isWeChat = true;
                                RecoverPollingManager.this.mISyncRecover.onRecover();
                            }
                        }
                    }
                }
            }

            @Override
            public void onWeakNetError(Object o) {
                RecoverPollingManager.this.mISyncRecover.onError(ERROR_NET_TYPE);
            }
        });

        // The query operations built above are only kept in fields here. Posting the recover
        // runnable is what continues the run on the main thread.
        recoverHandler.post(recoverRunnable);

    }


    public void setAppNum(int appNum) {
        this.appNum = appNum;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public void setConctactCloudNum(int conctactCloudNum) {
        ConctactCloudNum = conctactCloudNum;
    }

    public void setSmsCloudNum(int smsCloudNum) {
        SmsCloudNum = smsCloudNum;

    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }


    /**
     * Cancels only a pending connect runnable. Scan and recover runnables stay queued.
     */
    public void stopCon() {

        if (connectHandler != null && connectRunnable != null)
            connectHandler.removeCallbacks(connectRunnable);
    }

    /**
     * Removes any pending scan, connect and recover runnables from their handlers. Lists, flags
     * and counters are kept.
     */
    public void stopPolling() {

        if (scanHandler != null && scanRunnable != null)
            scanHandler.removeCallbacks(scanRunnable);
        if (connectHandler != null && connectRunnable != null)
            connectHandler.removeCallbacks(connectRunnable);
        if (recoverHandler != null && recoverRunnable != null)
            recoverHandler.removeCallbacks(recoverRunnable);
    }

    public void stopScan() {
        if (scanHandler != null && scanRunnable != null)
            scanHandler.removeCallbacks(scanRunnable);
    }

    /**
     * Returns the last path segment after turning backslashes into slashes, e.g. "a\\b\\c.jpg"
     * gives "c.jpg". A null name returns null, and the callers then concatenate it as the text
     * "null".
     */
    private static String fileNameOf(String name) {
        if (name == null) {
            return null;
        }
        return new File(name.replace('\\', '/')).getName();
    }


}
