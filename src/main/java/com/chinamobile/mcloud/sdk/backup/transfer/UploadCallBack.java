/*
 * Reacts to upload task events from the transfer engine and records each file's outcome. Start and
 * pause only post the task key to TransferTaskManager. failTask, finishTask and delete update the
 * shared upload-items map and then call finishMsg, which shows or posts a batch summary once the
 * batch has settled and then clears the map. Group-share uploads are also closed in FileTaskStore
 * batches: finished nodes that did not fail gather in generateDynamicList and go out in one local
 * broadcast once the batch has no node still active. Success bookkeeping in the mark tables and
 * the finished-task table runs on ThreadPool, so it can complete after finishMsg.
 */
package com.chinamobile.mcloud.sdk.backup.transfer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.GlobalConstants;
import com.chinamobile.mcloud.sdk.backup.bean.GroupShareUploadMarkDao;
import com.chinamobile.mcloud.sdk.backup.bean.IUploadMarkDao;
import com.chinamobile.mcloud.sdk.backup.bean.LocImagesAndVideosManager;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskCacheManager;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;
import com.chinamobile.mcloud.sdk.backup.bean.TransferUtils;
import com.chinamobile.mcloud.sdk.backup.bean.UploadMarkDao;
import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;
import com.chinamobile.mcloud.sdk.backup.manager.NewContentManager;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.DBTransFinishedUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.TransManagerUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.bean.LocalFileInfo;
import com.chinamobile.mcloud.sdk.backup.wechat.bean.UploadFile;
import com.chinamobile.mcloud.sdk.backup.wechat.db.LocalFileTable;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkLifeCycleManager;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.common.thread.ThreadPool;
import com.huawei.mcs.cloud.trans.TransDirection;
import com.huawei.mcs.cloud.trans.store.FileTaskStore;
import com.huawei.mcs.cloud.trans.node.TransNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * One instance holds the context used for every manager lookup, plus the generateDynamicList set,
 * which keeps its contents between callbacks until a broadcast clears it.
 */
public class UploadCallBack implements ITaskCallBack {

    private Context context;

    /**
     * Intent extra key for the parent catalog id of the first node in a group-share success
     * broadcast.
     */
    public static final String KEY_SELECTED_SHARE_CATALOG_ID = "key_selected_share_catalog_id";

    public UploadCallBack(Context context) {
        this.context = context;
    }

    /**
     * Waiting, a failed pause and cancellation produce no action here; only start, pause success,
     * fail, finish and delete post messages or update records.
     */
    @Override
    public void waitTask(TransferTaskInfo task) {

    }

    @Override
    public void startTask(TransferTaskInfo info) {
        // Only the task key is posted, so receivers of this message must look the task up by key.
        TransferTaskManager.getInstance(context).sendMessage(1073741838, info.getTaskKey());
    }

    @Override
    public void pauseScuess(TransferTaskInfo info) {
        TransferTaskManager.getInstance(context).sendMessage(1073741841, info.getTaskKey());
    }

    @Override
    public void pauseFail(TransferTaskInfo task) {

    }

    @Override
    public void cancleTask(TransferTaskInfo task) {

    }

    @Override
    public void delete(TransferTaskInfo info, boolean forceFinish) {//手动删除上传记录
        // The item key must match the one added in failTask or finishTask: local path plus
        // node.file.shareGroupId, or the pre-compression path plus node.file.shareGroupId for a compressed upload that finished.
        TransferTaskManager.getInstance(context).sendMessage(1073741842, info.getTaskKey());
        TransferTaskManager.getInstance(context).removeUploadItem(info.getNode().type, info.getBase().getLocalPath() + info.getNode().file.shareGroupId);
        // delete cannot tell whether the task had failed (local-path key) or finished (pre-path
        // key), so for a compressed upload both keys are removed.
        if (info.getBase().getCompressQuality() != 0) {
            TransferTaskManager.getInstance(context).removeUploadItem(info.getNode().type, new File(info.getBase().getPrePath()).getPath() + info.getNode().file.shareGroupId);
        }
        LogUtil.d("uploadItems","delete uploadItems  path: "+ info.getBase().getLocalPath());
        // With forceFinish true, the summary in finishMsg can run even while other items are still
        // pending.
        finishMsg(forceFinish, info.getParentCatalogId());
        // The batch is ended as failed for every node type here, whereas failTask does this only
        // for groupShareUpload.
        ArrayList<TransNode> generateDataList = FileTaskStore.getInstance().endBatch(info.getNode(), McsStatus.failed);
        checkGroupShareStatus(generateDataList);
    }

    @Override
    public void failTask(TransferTaskInfo task) {
        Message message = new Message();
        message.what = 1073741840;
        message.obj = task.getTaskKey();
        // When TransStringUtil.isEmpty accepts the error code, arg1 becomes 12345 only if FileUtil.exists rejects the local
        // path. Otherwise arg1 stays 0 and none of the later remapping runs.
        if(com.huawei.mcs.cloud.trans.util.TransStringUtil.isEmpty(task.getErrorCode())){
            if(!com.huawei.mcs.api.patch.util.FileUtil.exists(task.getLocalPath())){
                message.arg1 = 12345;
            }

        }else{
            try {
                // A non-numeric code makes Integer.valueOf throw before the assignment, so arg1
                // stays 0 and the catch only logs it.
                message.arg1 = Integer.valueOf(task.getErrorCode());
                if(task.getFileName()!=null) {
                    // A file name that TransferUtils.hasUnChars rejects replaces any numeric code
                    // with 1112346, so a 9424 code with such a name skips both the remap below and
                    // the pauseAll.
                    if (TransferUtils.hasUnChars(task.getFileName())) {
                        message.arg1 = 1112346;
                    }
                }
                // A task with a non-empty id path has 9424 turned into 99424. For example, code
                // "9424" with an empty id path and a plain name keeps 9424 and pauses all
                // transfers, while the same code with an id path does not.
                if(!com.huawei.mcs.cloud.trans.util.TransStringUtil.isEmpty(task.getIdPath())) {//先判断有父节点
                    if(message.arg1==9424){
                        message.arg1=99424;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // pauseAll runs before the failure message is sent, so receivers of the message see
        // transfers already paused.
        if(message.arg1==9424){
            TransferTaskManager.getInstance(context).pauseAll(0);
        }
        MessageCenter.getInstance().sendMessage(message);
        // The key is the local path plus node.file.shareGroupId. Value 2 marks a failure and finishTask writes 1
        // for a success, and delete must build the same key to remove the entry.
        TransferTaskManager.getInstance(context).addUploadItems(task.getNode().type, task.getBase().getLocalPath() + task.getNode().file.shareGroupId, 2);

        // forceFinish is false here, so the summary waits until no item holds value 0, unless
        // FileTransManager lists no transfers.
        finishMsg(false, task.getParentCatalogId());
        // Only group-share uploads close their FileTaskStore batch on failure; plain uploads skip
        // the group-share broadcast entirely.
        if (task.getNode().type == TransNode.Type.groupShareUpload) {
            ArrayList<TransNode> generateDataList = FileTaskStore.getInstance().endBatch(task.getNode(), McsStatus.failed);
            checkGroupShareStatus(generateDataList);
        }

    }

    /**
     * 上传完成后调用
     */
    @SuppressLint("StringFormatMatches")
    public synchronized void finishMsg(boolean forceFinish, String catalogId) {
        try {
            // Group-share entries are copied into the upload map, so a key present in both maps
            // keeps the group-share value.
            Map<String, Integer> uploadItems = TransferTaskCacheManager.getInstance().getUploadItems(TransNode.Type.upload);
            Map<String, Integer> uploadGroupShareItems = TransferTaskCacheManager.getInstance().getUploadItems(TransNode.Type.groupShareUpload);
            uploadItems.putAll(uploadGroupShareItems);
            if (uploadItems != null && uploadItems.size() > 0) {
                LogUtil.d("uploadItems","uploadItems  size is:" + uploadItems.size());
                // Indexes 1 and 2 of the result are read as the success and failure counts,
                // matching the wording built in getToastMsg.
                int[] itemsResult = TransferTaskManager.getInstance(context).getItemsResult(uploadItems);
                // The foreground branch shows a toast; the background branch below applies the
                // same gates but only posts the refresh message.
                if (CloudSdkLifeCycleManager.getInstance().appIsForeground()) {//前台状态
                    // Settles when forced, when no entry holds value 0 (failTask writes 2 and
                    // finishTask writes 1), or when FileTransManager lists no transfers.
                    if (forceFinish || !uploadItems.containsValue(0)
                            || com.huawei.mcs.trans.manager.FileTransManager.getInstance().list()==null || com.huawei.mcs.trans.manager.FileTransManager.getInstance().list().length == 0) {//除了单个任务，没有执行中任务
                        // With no counted success or failure, nothing is shown and the map is left
                        // as it is.
                        if (itemsResult[1] + itemsResult[2] > 0) {
                            // All entries are successes only if no value is 2 or 0. For example,
                            // three entries all set to 1 give the toast "文件上传成功3个", which counts
                            // map entries rather than itemsResult.
                            if (uploadItems != null && uploadItems.size() > 0 && !uploadItems.containsValue(2) && !uploadItems.containsValue(0)) {
                                ToastUtil.showDefaultToast(this.context, "文件上传成功" + uploadItems.size() + "个");
                                MessageCenter.getInstance().sendEmptyMessage(1157627913);
                            } else {
                                // Mixed results use the counts instead; itemsResult [_, 2, 1]
                                // gives "上传成功2个，失败1个".
                                String toastMsg = getToastMsg(itemsResult);
                                ToastUtil.showDefaultToast(this.context, toastMsg);
                                LogUtil.d("uploadItems",toastMsg);
                                MessageCenter.getInstance().sendEmptyMessage(1157627913);
                            }
                            LocImagesAndVideosManager.getInstance().obtainMediaDataAll(true);
                            // Clearing the records here means the next batch's summary counts only
                            // files reported after this point.
                            TransferTaskManager.getInstance(context).removeUploadAll();
                            if (catalogId != null) {
                                NewContentManager.getInstance(context, ConfigUtil.getPhoneNumber(context)).notifyCompleted(catalogId);
                            }
                        }
                    }
                } else {//后台状态
                    // Both inner branches post the same message, so in the background the
                    // success-or-failure split has no visible effect.
                    if (forceFinish || !uploadItems.containsValue(0)
                        || com.huawei.mcs.trans.manager.FileTransManager.getInstance().list()==null || com.huawei.mcs.trans.manager.FileTransManager.getInstance().list().length == 0) {//除了单个任务，没有执行中任务
                        if (itemsResult[1] + itemsResult[2] > 0) {//有成功或失败
                            if (uploadItems != null && uploadItems.size() > 0 && !uploadItems.containsValue(2) && !uploadItems.containsValue(0)) {
                                MessageCenter.getInstance().sendEmptyMessage(1157627913);
                            } else {
                                MessageCenter.getInstance().sendEmptyMessage(1157627913);
                            }
                            LocImagesAndVideosManager.getInstance().obtainMediaDataAll(true);
                            TransferTaskManager.getInstance(context).removeUploadAll();
                            if (catalogId != null) {
                                NewContentManager.getInstance(context, ConfigUtil.getPhoneNumber(context)).notifyCompleted(catalogId);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is only printed; if it happens before removeUploadAll, the items
            // remain for the next finishMsg call.
            e.printStackTrace();
        }
    }

    /**
     * Builds the summary from counts. [_, 3, 0] gives "上传成功3个", and [_, 0, 4] gives "上传失败4个". Both
     * zero would give just "上传", but finishMsg only calls this when their sum is positive.
     */
    private String getToastMsg(int[] result) {
        StringBuffer sb = new StringBuffer();
        sb.append("上传");
        if (result[1] > 0) {//有成功
            sb.append("成功");
            sb.append(result[1] + "个");
            if (result[2] > 0) {//有失败
                sb.append("，失败" + result[2] + "个");
            }
        } else {
            if (result[2] > 0) {//有失败
                sb.append("失败" + result[2] + "个");
            }
        }
        return sb.toString();
    }

    @Override
    public void finishTask(TransferTaskInfo info) {
        // Only tasks whose base reports from == 3 get the quick-success toast; every other source
        // finishes silently here.
        if(info.getBase().getFrom()== 3){
            ToastUtil.showDefaultToast(this.context,R.string.activity_quick_succeed, 0);
        }
        MessageCenter.getInstance().sendMessage(1073741869, Integer.valueOf(0));
        File file = new File(info.getBase().getLocalPath());
        // For a compressed upload the local path may point to a temporary compressed image. It is
        // deleted only when node.localPath contains TEMP_COMPRESS_IMAGE. After that, records use the
        // original pre-compression path.
        if (info.getBase().getCompressQuality() != 0) {
            if(info.getNode().localPath.contains(GlobalConstants.DisplayConstants.TEMP_COMPRESS_IMAGE)) {
                boolean ret = file.delete();
                if (!ret) {
                    LogUtil.e("UploadTaskManager", "delete file error");
                }
            }
            // Quality and task-cache entries are keyed by the original pre-compression path, so
            // they are removed under that path rather than the compressed file's path.
            TransManagerUtil.removeQuality(this.context, info.getBase().getPrePath());
            file = new File(info.getBase().getPrePath());
            TransferTaskManager.getInstance(this.context).removeTaskCache(info.getNode(), info.getBase().getPrePath());
        }
        // The success record and the upload item both use file.getPath() plus shareGroupId, so
        // after compression they name the pre-path, which is the key delete removes.
        TransferTaskManager.getInstance(this.context).addSucessTask(file.getPath() + info.getNode().file.shareGroupId, System.currentTimeMillis(),
                info.getNode().type);
        // Runs asynchronously and may finish after finishMsg below has already summarized the
        // batch.
        uploadSuuccedInsertCloudFileTable(this.context, info);
        // Value 1 must be written before finishMsg so that this task counts as a success and no
        // longer looks pending.
        TransferTaskManager.getInstance(this.context).addUploadItems(info.getNode().type, file.getPath() + info.getNode().file.shareGroupId, 1);
        NewContentManager.getInstance(context, ConfigUtil.getPhoneNumber(context)).addNewContent(info.getContentId(), info.getParentCatalogId());
        finishMsg(false, info.getParentCatalogId());
        // The finished-table insert is queued on ThreadPool as well; its completion message comes
        // later.
        insertToFinishedTable(this.context, info);
        if (info.getNode().type == TransNode.Type.groupShareUpload) {
            ArrayList<TransNode> generateDataList = FileTaskStore.getInstance().endBatch(info.getNode(), McsStatus.succeed);
            checkGroupShareStatus(generateDataList);
        }
        // Removes the recorder entry by the base local path, which for a compressed upload is the
        // compressed file rather than the pre-path.
        com.huawei.mcs.cloud.trans.UploadPathRecorder.getInstance().remove(info.getBase().getLocalPath());
    }

    /**
     * Returns at the first node still waiting, running, pending or paused; nodes already visited
     * stay in generateDynamicList for a later call. Failed nodes are never collected, and a null
     * list does nothing.
     */
    private void checkGroupShareStatus(ArrayList<TransNode> nodeList) {
        if (nodeList != null) {
            for (TransNode node : nodeList) {
                if (node.status == McsStatus.waitting || node.status == McsStatus.running || node.status == McsStatus.pendding || node.status == McsStatus.paused) {
                    return;
                } else {
                    if(node.status != McsStatus.failed){
                        generateDynamicList.add(node);
                    }
                }
            }
            sendBroadcastToGroupShare();
        }
    }

    private void sendBroadcastToGroupShare() {
        // An empty set, for example a batch where every node failed, sends no broadcast.
        if (generateDynamicList.size() > 0) {
            ArrayList<TransNode> nodes=new ArrayList<>();
            for (TransNode node : generateDynamicList) {
                // Each collected node is removed from its FileTaskStore batch before the
                // broadcast, so it is not reported again.
                FileTaskStore.getInstance().forgetBatch(node);
            }

            // Copied into a list so the set can be cleared once the intent is built.
            nodes.addAll(generateDynamicList);
            LocalBroadcastManager mLocalBroadcastManager=LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("action_group_share_upload_succ");
            intent.putExtra("action_group_share_upload_data", nodes);
            // HashSet order is unspecified, so the catalog id comes from whichever node iterates
            // first; all nodes are assumed to share it.
            intent.putExtra(KEY_SELECTED_SHARE_CATALOG_ID,nodes.get(0).file.parentCatalogId);
            mLocalBroadcastManager.sendBroadcast(intent);
            generateDynamicList.clear();
        }
    }

    /**
     * Collects finished, non-failed group-share nodes across callbacks until
     * sendBroadcastToGroupShare sends and clears them.
     */
    HashSet<TransNode> generateDynamicList = new HashSet<>();

    /**
     * 插入已上传完成表
     */
    private void insertToFinishedTable(final Context context, final TransferTaskInfo task) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DBTransFinishedUtil.insert(context.getApplicationContext(), task, ConfigUtil.getPhoneNumber(UploadCallBack.this.context));
                    // procType is 1 for task types 1 or 7 and 2 otherwise; it is passed as the
                    // message payload after the insert.
                    int procType = isDownloadTask(task) ? 1 : 2;
                    TransferTaskManager.getInstance(UploadCallBack.this.context).sendMessage(1073741829, Integer.valueOf(procType));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private boolean isDownloadTask(TransferTaskInfo task) {
        return task.getTaskType() == 1 || task.getTaskType() == 7;
    }

    //把上传成功的路径插入到已上传的库中
    private void uploadSuuccedInsertCloudFileTable(final Context context, final TransferTaskInfo task) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Group-share node types record marks in GroupShareUploadMarkDao; all other
                    // types use UploadMarkDao. Both are scoped by the phone number from
                    // ConfigUtil.
                    IUploadMarkDao dao = TransDirection.isGroupShare(task.getNode().type) ? GroupShareUploadMarkDao.getInstance(UploadCallBack.this.context, ConfigUtil.getPhoneNumber(UploadCallBack.this.context)) : UploadMarkDao.getInstance(UploadCallBack.this.context, ConfigUtil.getPhoneNumber(UploadCallBack.this.context));
                    UploadFile cloudFile = new UploadFile();
                    // A compressed task with a preview path is marked under that path, and the
                    // task's file path is also overwritten, which changes the same object that
                    // finishTask passed to the other background job.
                    if (task.getCompressQuality() != 0 && !com.huawei.mcs.cloud.trans.util.TransStringUtil.isEmpty(task.getPreviewPath())) {
                        cloudFile.setPath(task.getPreviewPath());
                        task.setFilePath(task.getPreviewPath());
                    } else {
                        cloudFile.setPath(task.getLocalPath());
                    }
                    cloudFile.setParentId(task.getParentCatalogId());
                    cloudFile.setId(task.getContentId());
                    cloudFile.setTaskType(com.huawei.mcs.cloud.trans.record.TransTypeCode.of(task.getNode().type));
                    File file = new File(cloudFile.getPath());
                    // File.lastModified returns 0 when the path does not exist, so a missing file
                    // is stored with modify time 0.
                    cloudFile.setModifytime(file.lastModified());
                    dao.saveUploadMark(cloudFile);
                    // Either catalog suffix gets a local row. A new row is inserted only when
                    // FileUtil.isImage or FileUtil.isVideo accepts the path, and it is always filed under the ...43 id.
                    // An existing row is set to state 1.
                    if (cloudFile.getParentId().endsWith("00019700101000000043") || cloudFile.getParentId().endsWith("00019700101000000044")) {
                        LocalFileInfo localFileInfo = LocalFileTable.getLocalFile(UploadCallBack.this.context,cloudFile.getPath());
                        if (localFileInfo == null) {
                            if (com.huawei.mcs.api.patch.util.FileUtil.isImage(cloudFile.getPath()) || com.huawei.mcs.api.patch.util.FileUtil.isVideo(cloudFile.getPath())) {//不存在则加入表
                                LocalFileTable.insertLocalFile(UploadCallBack.this.context,"00019700101000000043", cloudFile.getPath(), 1,file.lastModified());
                            }
                        } else {
                            if (localFileInfo.getFileState() != 1) {
                                LocalFileTable.updateFileState(context,cloudFile.getPath(), 1, 1);
                            }
                        }
                    }
                    // This narrower check pairs suffix 43 with FileUtil.isImage and suffix 44 with FileUtil.isVideo. It
                    // also runs after the block above, so a row inserted there is found here and
                    // updated again.
                    if ((cloudFile.getParentId().endsWith("00019700101000000043") && com.huawei.mcs.api.patch.util.FileUtil.isImage(cloudFile.getPath())) ||
                            (cloudFile.getParentId().endsWith("00019700101000000044") && com.huawei.mcs.api.patch.util.FileUtil.isVideo(cloudFile.getPath()))) {

                        LocalFileInfo localFileInfo = LocalFileTable.getLocalFile(UploadCallBack.this.context,cloudFile.getPath());
                        if (localFileInfo == null) {//之前没有这一条
                            LocalFileTable.insertLocalFile(UploadCallBack.this.context,"00019700101000000043", cloudFile.getPath(),1,file.lastModified());
                        } else {
                            LocalFileTable.updateFileState(context,cloudFile.getPath(), 1, 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent after the try block, so it goes out even when marking or the local table
                // update threw.
                TransferTaskManager.getInstance(UploadCallBack.this.context).sendMessage(1073741849, task);
            }
        });

    }
}
