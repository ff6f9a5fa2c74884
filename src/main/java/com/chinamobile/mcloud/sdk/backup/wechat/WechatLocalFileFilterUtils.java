/*
 * Scans local WeChat folders for files, tags each file with a type based on its name, caches the
 * list under "wechat_backup_list", and picks out the files not yet backed up. loadLocalFiles walks
 * three directories on an IO thread and passes the merged list to a callback on the main thread.
 * setTypeToWeChatFile sets each node's type and stores the list in the cache. getWeChatLists and
 * addBackupByTypes read that cache and keep only nodes whose localPath LocalFileTable does not
 * report as backed up. Both readers get nothing until a list has been stored.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.util.FileUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.db.LocalFileTable;
import com.chinamobile.mcloud.sdk.backup.wechat.util.WeChatLocalDataValueUtil;
import com.chinamobile.mcloud.sdk.base.taskscheduler.TaskScheduler;
import com.chinamobile.mcloud.sdk.base.taskscheduler.callback.Observer;
import com.chinamobile.mcloud.sdk.base.taskscheduler.callback.Task;
import com.chinamobile.mcloud.sdk.base.taskscheduler.schedule.Schedulers;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileUtil;
import com.huawei.mcs.cloud.file.node.FileNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地微信文件未上传的过滤
 */
public class WechatLocalFileFilterUtils {
    public static String TAG = "WechatLocalFileFilterUtils";
    public static long count = 0;
    /**
     * These are the three directories under external storage that get scanned. Inside
     * loadLocalFiles, the parameters named path and path2 hide the first two fields, so only path3
     * is read from here.
     */
    public static String path = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/Download";
    public static String path2 = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/WeiXin";
    public static String path3 =Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/WeChat";


    /**
     * 根据备份的文件类型筛选未备份的文件
     */
    public static List<FileNode> addBackupByTypes(Context context, List<FileNode.Type> fileTypes) {
        List<FileNode> resultList = new ArrayList<>();
        // This is the unchecked cast of whatever setTypeToWeChatFile last stored under the shared
        // key.
        List<FileNode> memValue = (List<FileNode>)WeChatLocalDataValueUtil.getValue("wechat_backup_list");

        // This method returns null, not an empty list, when no types are given or the cache is
        // missing or empty. getWeChatLists returns an empty list in the same case.
        if(fileTypes == null || fileTypes != null && fileTypes.size() <= 0 || memValue == null || memValue != null && memValue.size() <= 0) {
            return null;
        }

        for(int i=0;i<memValue.size();i++) {
            for(int j=0;j<fileTypes.size();j++) {
                // Each node is compared with every requested type by enum identity. For example,
                // with types [photo, video], a video node matches at j=1 and is kept only if it is
                // not backed up.
                if(fileTypes.get(j) == memValue.get(i).type) {
                    if(!LocalFileTable.isBackup(context, memValue.get(i).localPath)) {
                        resultList.add(memValue.get(i));
                        Logger.i(TAG, "添加了文件 --> " + memValue.get(i).name);
                    }
                }
            }
        }

        return resultList;
    }

    /**
     * 获取应用下需要备份的文件lists
     */
    public static List<FileNode> getWeChatLists(Context context) {
        // 备份文件类型设置
        boolean imageCheck = WeChatBackupConfig.hasBackupImageFileType(context);
        // Each of the four flags read from WeChatBackupConfig enables one type branch below. A
        // node whose type's flag is off is dropped.
        boolean videoCheck = WeChatBackupConfig.hasBackupVideoFileType(context);
        boolean docCheck = WeChatBackupConfig.hasBackupDocFileType(context);
        boolean otherCheck = WeChatBackupConfig.hasBackupOtherFileType(context);
        List<FileNode> resultList = new ArrayList<>();
        List<FileNode> memValue = (List<FileNode>)WeChatLocalDataValueUtil.getValue("wechat_backup_list");
        LogUtil.i(TAG, "内存中取出datas = " + (memValue != null ? memValue.size() : ""));
        // An empty list is returned here, so callers never see null from this method.
        if(memValue == null || memValue != null && memValue.size() <= 0) {
            LogUtil.i(TAG, "微信备份lists = " + resultList.size());
            return resultList;
        }

        // 备份文件条件过滤筛选
        for(int i=0;i<memValue.size();i++) {
            // Nodes without a localPath are skipped before the backup lookup, because
            // LocalFileTable.isBackup is queried by path.
            if(TextUtils.isEmpty(memValue.get(i).localPath)) {
                continue;
            }

            if(LocalFileTable.isBackup(context, memValue.get(i).localPath)) { // 先筛选是否已备份过
                continue;
            }

            FileNode fileNode = memValue.get(i);
            // Type all is what setTypeToWeChatFile gives to names that fail the image, video and
            // document checks. Because the branches are exclusive, each node is added at most
            // once.
            if(imageCheck && fileNode.type == FileNode.Type.photo) { // 根据备份类型过滤
                // 开启图片备份来查找  图片
                resultList.add(fileNode);
            }else if(videoCheck && fileNode.type == FileNode.Type.video) {
                // 开启视频备份来查找  视频
                resultList.add(fileNode);
            }else if(docCheck && fileNode.type == FileNode.Type.document) {
                // 文档备份 文档
                resultList.add(fileNode);
            }else if(otherCheck && fileNode.type == FileNode.Type.all) {
                // 其他文件备份类型来查找  其他文件
                resultList.add(fileNode);
            }

        }

        LogUtil.i(TAG, "微信备份lists = " + resultList.size());
        return resultList;
    }

    /**
     * finish receives the first path argument of loadLocalFiles together with the files merged
     * from all three directories.
     */
    public interface LoadFileTaskCallBack {
        void finish(String path, List<FileNode> list);
    }

    /**
     * 加载图片/音频/视频/文档文件
     */
    public static void loadLocalFiles(Context context, String path, String path2, LoadFileTaskCallBack callback) {
        // Filtering is always turned on in this overload.
        loadLocalFiles(context, path, path2, true, callback);
    }

    /**
     * 根据微信下的文件过滤，设置类型
     */
    public static void setTypeToWeChatFile(List<FileNode> trimList) {
        // Nodes in trimList are changed in place: their c is overwritten. Nodes with an empty j
        // are left out. If no node qualifies, the cache holds an empty list.
        List<FileNode> list = new ArrayList<>();
        // The cache is replaced by a fresh empty list before any node is checked. If trimList is
        // null or empty, the previously cached list is therefore discarded.
        WeChatLocalDataValueUtil.putValue("wechat_backup_list", list);
        if (trimList != null && trimList.size() > 0) {
            for (int i = 0; i < trimList.size(); i++) {
                if (!TextUtils.isEmpty(trimList.get(i).localPath)) {
                    // The checks run in the order image, video, document. A name that several
                    // checks accept gets the first matching type.
                    if (CloudSdkFileUtil.isImageType(trimList.get(i).name)) {
                        FileNode fileNode = trimList.get(i);
                        fileNode.type = FileNode.Type.photo;
                        list.add(fileNode);
                    }else if (CloudSdkFileUtil.isVideoType(trimList.get(i).name)) {
                        FileNode fileNode = trimList.get(i);
                        fileNode.type = FileNode.Type.video;
                        list.add(fileNode);
                    }else if (CloudSdkFileUtil.isDocumentType(trimList.get(i).name)) {
                        FileNode fileNode = trimList.get(i);
                        fileNode.type = FileNode.Type.document;
                        list.add(fileNode);
                    }else {
                        FileNode fileNode = trimList.get(i);
                        fileNode.type = FileNode.Type.all;
                        list.add(fileNode);
                    }
                    // The same list object is stored again after each node is added to it.
                    WeChatLocalDataValueUtil.putValue("wechat_backup_list", list);
                }
            }
        }
    }

    /**
     * 加载图片/音频/视频/文档文件
     */
    public static void loadLocalFiles(final Context context, final String path, final String path2, final boolean needFilter, final LoadFileTaskCallBack callback) {
        // The scan runs on Schedulers.io() and the result is delivered through the Observer on
        // Schedulers.mainThread().
        TaskScheduler.create(new Task<List<FileNode>>() {
            @Override
            public List<FileNode> run() {
                Logger.i(TAG, "开始加载指定目录下的文件" + path + " ," + path2);
                List<FileNode> list = new ArrayList<>();

                FileNode fileNode = new FileNode(new File(path));
                // Each directory is scanned with the "." argument. Results are appended in the
                // order path, path2, path3, and a null or empty result adds nothing.
                List<FileNode> list1 = FileUtil.createWeChatFileList(context, fileNode, needFilter,".");
                if (list1 != null && list1.size() > 0) {
                    list.addAll(list1);
                }

                FileNode fileNode2 = new FileNode(new File(path2));
                List<FileNode> list2 = FileUtil.createWeChatFileList(context, fileNode2, needFilter,".");
                if (list2 != null && list2.size() > 0) {
                    list.addAll(list2);
                }

                FileNode fileNode3 = new FileNode(new File(path3));
                List<FileNode> list3 = FileUtil.createWeChatFileList(context, fileNode3, needFilter,".");
                if (list3 != null && list3.size() > 0) {
                    list.addAll(list3);
                }

                return list;
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.mainThread()).subscribe(new Observer<List<FileNode>>() {

            @Override
            public void onNext(@NonNull List<FileNode> nodes) {
                if (callback != null) {
                    // The callback is keyed by the first directory only, even though nodes may
                    // come from any of the three.
                    callback.finish(path, nodes);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    // On a failure the callback still runs once, with an empty list, so a caller
                    // waiting on finish is not left hanging.
                    callback.finish(path, new ArrayList<FileNode>());
                }
            }

        });
    }
}
