/*
 * Turns local files, cloud records and shared links into transfer descriptors (FileNode) and
 * handles the checks and bookkeeping around an upload and download queue. The batch builders call
 * the per-item builders. Each per-item builder first filters out invalid, duplicate or
 * space-limited items, then copies fields from a Base into a FileNode. The batch builders register
 * each accepted item with TransferTaskManager or UrlTaskManager with a state of 0.
 * downloadFinishMsg later reads those registered items, and once none is pending it reports
 * success and failure totals and clears them. Rejected items are reported through MessageCenter or
 * a toast, and many builders catch exceptions and return null or the nodes built so far.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;
import com.chinamobile.mcloud.sdk.backup.db.ShareFileDao;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.FileUtil;
import com.chinamobile.mcloud.sdk.backup.util.ImageUtils;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.TransManagerUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.bean.FileBase;
import com.chinamobile.mcloud.sdk.base.util.SDCardUtils;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkLifeCycleManager;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.trans.UploadPathRecorder;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;
import com.huawei.mcs.cloud.file.data.ContentInfo;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.util.Base64Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransferUtils {
    private static final float FILE_MAXVALUE = 4294967296f;


    /**
     * 存储空间大小是否可以下载
     * @param allFileSize Byte
     */
    public static boolean canDownloadFiles(long allFileSize) {
        // Only primary external storage is checked here, and storage that is not mounted refuses
        // the download outright.
        boolean SdCardCanUsed = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(!SdCardCanUsed) return false;

        long freeSize = FileUtil.getAvailableExternalMemorySize();

        // A total exactly equal to the free bytes is still accepted, unlike the list overload,
        // which needs strictly more space.
        return allFileSize <= freeSize;
    }

    /**
     * Sums the sizes of the given files; a null list yields 0.
     */
    protected static long getTotalSize(List<FileBase> files) {
        long length =  0;
        if(files != null){
            for (FileBase file : files) {
                length += file.getSize();
            }
        }
        return length;
    }

    /**
     * 检查存储空间
     * @return
     */
    public static boolean canDownloadFiles(List<FileBase> files) {
        // Accepts the download if any one mounted card has strictly more free space than the
        // combined size. An empty card set, unmounted primary storage or any exception yields
        // false.
        try {
            boolean SdCardCanUsed = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if(!SdCardCanUsed) return false;

            HashSet<String> mountedSdcards = SDCardUtils.getMountedSdcards();
            if(mountedSdcards.size() > 0){
                long allFileSize = 0;
                // A null list counts as a total of 0, so any card with at least one free byte
                // accepts it.
                if(files != null){
                    for (FileBase fileBase : files) {
                        allFileSize += fileBase.getSize();
                    }
                }
                Iterator<String> iterator = mountedSdcards.iterator();
                while (iterator.hasNext()){
                    String root = iterator.next();
                    long space = FileUtil.getAvailableExternalMemorySize(root);
                    // Strict comparison: a 100-byte total with exactly 100 bytes free on a card
                    // does not pass for that card, and the next card is tried.
                    if(allFileSize < space){
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }



    /**
     * 检测上传任务是否有效
     * @param base
     * @return 错误资源ID
     */
    public static int checkUploadTask(Context context, Base base, final boolean showMsg){
        // Checks run in order and the first failure's string resource id is returned; 0 means the
        // task passed. The illegal-character test runs only when showMsg is true, so callers
        // passing false let such names through.
        File file = new File(base.getLocalPath());
        if(!file.exists()) return R.string.transfer_upload_task_fail_because_not_exits;
        if(showMsg && hasUnChars(base.getName())) return R.string.transfer_fail_invalid_filename;
        if(hasEmptyFileName(base.getName())) return R.string.transfer_fail_invalid_emptyfilename;
        return 0;
    }

    public static boolean hasEmptyFileName(String filename) {
        // True only when the last dot is the first character: ".txt" gives true, while "a.txt" and
        // ".a.txt" give false. An empty name, as TransStringUtil judges it, is not flagged by this
        // check.
        if(TransStringUtil.isEmpty(filename)) return false;
        return filename.lastIndexOf(".") == 0;
    }

    public static boolean hasUnChars(String filename)
    {
        // An empty name counts as containing illegal characters, so it is rejected whenever this
        // check runs.
        if(TransStringUtil.isEmpty(filename)) return true;
        // The character class holds the characters : * ? " < > |. The backslash inside it only
        // escapes the colon, so a literal backslash is caught by the separate indexOf test below.
        String regex = ".*[\\:*?\"<>|]+.*";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(filename);

        return m.matches() || filename.indexOf("\\") >= 0;
    }

    /**
     * convert local file type to FileNode type
     */
    public static FileNode.Type convertFileType2Int(int type)
    {
        // Local codes map as 1 to photo, 3 to audio, 8 and 12 to application, and 4 to document;
        // every other code falls back to all.
        FileNode.Type int_type = FileNode.Type.all;

        if (type == 1)
        {
            int_type = FileNode.Type.photo;
        }
        else if (type == 3)
        {
            int_type = FileNode.Type.audio;
        }
        else if (type == 8 || type == 12)
        {
            int_type = FileNode.Type.application;
        }
        else if (type == 4)
        {
            int_type = FileNode.Type.document;
        }

        return int_type;
    }

    public static int convertTransState2Int(TransNode transNode){
        McsStatus ms;
        // A null node is treated as waiting and maps to 0. Codes are 0 waiting, 1 running, 2
        // paused, 3 failed, 4 succeeded and 5 pending; a paused searchByExt node reports 5 instead
        // of 2, and unlisted statuses give 0.
        if(transNode == null){
            ms = McsStatus.waitting;
        }else{
            ms = transNode.status;
        }
        if(ms == McsStatus.running){
            return 1;
        }else if(ms == McsStatus.waitting){
            return 0;
        }else if(ms == McsStatus.pendding){
            return 5;
        }else if(ms == McsStatus.paused){
            if(transNode != null && transNode.fileType == FileNode.Type.searchByExt){
                return 5;
            }
            return 2;
        }else if(ms == McsStatus.failed){
            return 3;
        }else if(ms == McsStatus.succeed){
            return 4;
        } else {
            return 0;
        }
    }


    /**
     * buildTask bean
     */
    public static FileNode buildUploadTask(Context context, Base base, int type){
        FileNode fileNode = null;
        try {
            // The filter runs with showToast false, so illegal characters are not checked here,
            // but missing files, dot-leading names and already queued tasks are rejected. A
            // rejected item sends message 1073741842 with its id and returns null.
            boolean canUpload = fliterUploadTask(context, base,false, type);
            if(canUpload){
                // For a compressed photo, cpsBase is a new Base built from the compressed file
                // with only the parent catalog id and idPath copied over. The group fields and
                // allowCellular are therefore read from the original base.
                Base cpsBase = buildCompressTask(base, context);
                fileNode = new FileNode() ;
                fileNode.contentId = cpsBase.getId();
                fileNode.shareGroupId = base.getGroupId();
                fileNode.shareGroupPath = base.getGroupSharePath();
                fileNode.parentCatalogId = cpsBase.getParentCatalogId();
                fileNode.localPath = cpsBase.getLocalPath();
                fileNode.size =  cpsBase.getFileSize();
                fileNode.name = cpsBase.getName();
                fileNode.type = convertFileType2Int(cpsBase.getFileType());
                fileNode.thumbnailUrl = cpsBase.getThumbnailUrl();
                fileNode.idPath = cpsBase.getIdPath();
                fileNode.allowCellular = base.isAllowCellular();
            }else{
                MessageCenter.getInstance().sendMessage(1073741842, base.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileNode;
    }

    public static FileNode[] buildUploadTask(Context context, List<Base> list, int type){
        List<FileNode> fileNodes = new ArrayList<FileNode>();
        List<String> pathList = new ArrayList<String>(fileNodes.size());
        try {
            for (int i = 0; i < list.size(); i++) {
                FileNode fileNode = buildUploadTask(context, list.get(i), type);
                if(fileNode != null){
                    fileNodes.add(fileNode);
                    pathList.add(fileNode.localPath);
                    // Accepted items are registered with state 0 under localPath+groupId, the same
                    // key fliterUploadTask looks up, so one file can be queued once per group.
                    // Type 2 selects plain upload and any other type selects group-share upload.
                    TransferTaskManager.getInstance(context).addUploadItems(type == 2? TransNode.Type.upload : TransNode.Type.groupShareUpload , list.get(i).getLocalPath() + list.get(i).getGroupId() , 0);
                    LogUtil.d("uploadItems", "本地文件地址" + list.get(i).getLocalPath());
                }
            }
            // Only the local paths of accepted items are recorded, once after the loop. An
            // exception part-way skips this record, but the nodes built so far are still returned.
            UploadPathRecorder.getInstance().add(pathList.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileNodes.toArray(new FileNode[fileNodes.size()]);
    }

    public static FileNode buildDownloadTask(Context context, Base base,  int type){
        FileNode fileNode = null;
        try {
            // Names that are "." or "..", or that contain a forward slash or backslash, are
            // rejected before the storage and duplicate checks. A rejected item sends message
            // 1073741844 carrying "parentCatalogId,id".
            boolean canDownload = isPlainFileName(base.getName()) && fliterDownloadTask(context, base, type);
            if(canDownload){
                fileNode = new FileNode() ;
                fileNode.contentId = base.getId();
                fileNode.size = base.getFileSize();
                fileNode.thumbnailUrl = base.getThumbnailUrl();
                // When the directory already ends in '/', the name is appended directly, as in
                // "/sd/dl/" + "a.txt". Otherwise File.separator is inserted between them.
                if (hasSlash(base.getLocalPath())) {
                    fileNode.localPath = base.getLocalPath() + base.getName();
                }else {
                    fileNode.localPath = base.getLocalPath() + File.separator + base.getName();
                }
                fileNode.name = base.getName();
                fileNode.parentCatalogId = base.getParentCatalogId();
                fileNode.digest = base.getDigest();
                fileNode.shareGroupId = base.getGroupId();
                fileNode.shareGroupPath = base.getGroupSharePath();
                // The type is derived from the file name by FileUtil.getFileType rather than taken
                // from the stored file type of base.
                fileNode.type = convertFileType2Int(FileUtil.getFileType(base.getName()));
                fileNode.idPath = base.getIdPath();
                fileNode.allowCellular = base.isAllowCellular();
            }else{
                MessageCenter.getInstance().sendMessage(1073741844, base.getParentCatalogId()+","+base.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileNode;
    }

    private static boolean hasSlash(String localPath) {
        // A one-character path, even "/", is reported as having no trailing slash, so callers
        // append a separator to it.
        return localPath != null && localPath.length() > 1 &&
                localPath.substring(localPath.length()-1).indexOf("/") != -1;
    }

    private static boolean isPlainFileName(String name) {
        // Only the exact names "." and "..", and names containing a forward slash or backslash,
        // are refused; null and empty names count as plain.
        if (name == null) return true;
        return !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    public static FileNode[] buildDownloadTask(Context context, List<Base> list, int type){
        List<FileNode> fileNodes = new ArrayList<FileNode>();
        List<String> nameList = new ArrayList<String>();
        try {
            for (int i = 0; i < list.size(); i++) {
                FileNode fileNode = buildDownloadTask(context, list.get(i), type);
                // Each node is renamed against the download folder, the queued tasks and the names
                // taken earlier in this batch. For example, two items both named "a.txt" end up as
                // "a.txt" and "a(1).txt".
                checkDownloadFileName(context, nameList, fileNode);
                if(fileNode != null){
                    fileNodes.add(fileNode);
                    // Registered by content id with state 0, which downloadFinishMsg later reads.
                    // Type 1 selects plain download and any other type selects group-share
                    // download.
                    TransferTaskManager.getInstance(context).addDownloadItems(type == 1? TransNode.Type.download : TransNode.Type.groupShareDownload , list.get(i).getId() , 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileNodes.toArray(new FileNode[fileNodes.size()]);
    }
    private static void checkDownloadFileName(Context context, List<String> nameList, FileNode fileNode) {
        if(fileNode == null) return;
        String baseDownloadPath = GlobalConstants.DisplayConstants.CLOUD_FILE_DOWNLOAD_PATH;
        // The final path always uses CLOUD_FILE_DOWNLOAD_PATH, replacing the directory that
        // buildDownloadTask joined from base's local path. The constant is concatenated with the
        // name without adding a separator.
        String fileName = checkDownloadFileName(context, fileNode.name, baseDownloadPath,nameList);
        fileNode.name = fileName;
        LogUtil.d("fileName", "name:"+fileNode.name);
       if(!FileUtil.isFileExist(baseDownloadPath)){
           if(TransStringUtil.isNotEmpty(baseDownloadPath)){
               File mkdir = new File(baseDownloadPath);
               mkdir.mkdir();
           }
       }
        fileNode.localPath = baseDownloadPath + fileName;
        LogUtil.d("fileName", "localPath:"+fileNode.localPath);
        // Recording the chosen name makes later items in the same batch treat it as taken.
        nameList.add(fileNode.name);
    }
    /**
     *  检查文件名是否重复，重复的话用( )来区分命名
     * @param fliesName
     * @return
     */
    public static String checkDownloadFileName(Context context, String fliesName, String localPath , List<String> nameList){
        String taskName = fliesName;
        // A free name is returned unchanged; otherwise a counter in parentheses is added until
        // isRepeatName finds no clash in any source.
        boolean isRepeat = isRepeatName(context, taskName, localPath, nameList);
        if(!isRepeat){  //不是重复名字，原样返回
            return taskName;
        }else{  //对名字增加(n)后缀
            int count = 1; //文件名添加的数字
            if(taskName.contains(".")){
                // Splits at the last dot, so "a.b.txt" becomes "a.b(1).txt" and ".bashrc" becomes
                // "(1).bashrc".
                int index = taskName.lastIndexOf(".");
                String namePrex = taskName.substring(0, index);
                String nameEnd =taskName.substring(index);
                // The counter starts at 1 and every source is re-checked on each try. With "a.txt"
                // and "a(1).txt" both taken, the method returns "a(2).txt", and the loop ends only
                // when a free name is found.
                while (true){
                    taskName = namePrex + "(" + count +")" + nameEnd;
                    count++;
                    if(!isRepeatName(context, taskName, localPath,nameList)){
                        return taskName;
                    }
                }
            }else{
                while (true){
                    taskName = fliesName + "(" + count +")";
                    count++;
                    if(!isRepeatName(context, taskName, localPath,nameList)){
                        return taskName;
                    }
                }
            }
        }
    }

    private static boolean isRepeatName(Context context, String filename, String localPath, List<String> nameList){
        File file = new File(localPath);
        // Creating the directory is a side effect of the check, and it happens even when the name
        // turns out to be free.
        if(!file.exists()) file.mkdirs();
        File[] listFiles = file.listFiles();
        if(listFiles != null && listFiles.length > 0){
            for (File file1 : listFiles) {
                if(file1.getName().equals(filename)){
                    return true;
                }
            }
        }
        // Names held by URL tasks and by queued transfer tasks count as taken even before those
        // files exist on disk. A task whose name comparison throws is skipped.
        List<TransferTaskInfo> taskList = UrlTaskManager.getInstance(context).getTaskList();
        taskList.addAll(TransferTaskManager.getInstance(context).getTaskList(false));
        if(taskList != null){
            for (TransferTaskInfo taskInfo : taskList) {
                try {
                    if(taskInfo.getFileName().equals(filename)){
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Comparisons use String.equals, so "A.txt" and "a.txt" are different names.
        if(nameList != null && nameList.size() > 0){
            for (String name : nameList) {
                if(name.equals(filename)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查有效的下载任务
     * @return
     */
    public static boolean fliterDownloadTask( Context context, Base base, int  type){
        // A file as large as or larger than the free external storage is refused with a toast. A
        // task already queued with the same type and content id is refused silently, and a null
        // base passes.
        if(base != null && base.getSize() >= FileUtil.getAvailableExternalMemorySize()) {
            ToastUtil.showTransferToast(context, R.string.transfer_download_task_fail_no_space);
            return false;
        }

        if(base != null && TransferTaskManager.getInstance(context)
                .getTransferDownloadTask(type, base.getId()) != null){
            return false;
        }
        return true;
    }
    /**
     * 检查有效的下载任务
     * @return
     */
    public static boolean fliterDownloadUrlTask( Context context, Base base){
        if(base != null && base.getSize() >= FileUtil.getAvailableExternalMemorySize()) {
            ToastUtil.showTransferToast(context, R.string.transfer_download_task_fail_no_space);
            return false;
        }

        // Same rules as fliterDownloadTask, but duplicates are found by download URL in
        // UrlTaskManager.
        if(base != null && UrlTaskManager.getInstance(context).getTransferTask(base.getDownUrl()) != null){
            return false;
        }
        return true;
    }

    /**
     * 检查有效的上传任务
     * @return
     */
    public static boolean fliterUploadTask(Context context, Base base, boolean showToast, int type){
        boolean ret;
        // Upload tasks are keyed by localPath+groupId; type 2 looks in queue 0 and any other type
        // in queue 1.
        TransferTaskInfo transInfo = TransferTaskManager.getInstance(context)
                .getTransferTask(type == 2 ? 0 : 1, base.getLocalPath()+base.getGroupId());

        if(transInfo!= null) {
            ret = false;
            // For type 8, a duplicate is still allowed when the task keyed by the bare local path
            // in queue 1 belongs to a different share group. If either group id is empty, the
            // duplicate is refused.
            if (type == 8) {
                TransferTaskInfo localPathTask = TransferTaskManager.getInstance(context).
                        getTransferTask(1, base.getLocalPath());
                TransNode transNode = localPathTask == null ? null : localPathTask.getNode();
                if ( transNode != null && transNode.file != null && !TextUtils.isEmpty(transNode.file.shareGroupId)
                        && !TextUtils.isEmpty(base.getGroupId())) {
                    ret = !transNode.file.shareGroupId.equals(base.getGroupId());
                }
            }
        }else {
            // Only new tasks go through checkUploadTask. A failure always shows its message as a
            // toast; showToast only decides whether the character check runs.
            int errorId = checkUploadTask(context, base, showToast);
            if(errorId != 0){
                ret = false;
                ToastUtil.showTransferToast(context, errorId);
            }else {
                ret = true;
            }
        }
        return ret;
    }

    public static boolean isDownTransferTaskOverSize(Context context, List<?> list){
        // Returns true, after a toast, only for a null or empty list; the list length is not
        // compared with any other limit.
        if(list == null || list.size() ==0){
            ToastUtil.showDefaultToast(context, R.string.activity_no_file_op);
            return true;
        }
        return false;
    }
    public static boolean isTransferTaskOverSize(Context context, List<?> list){
        // Same rule as isDownTransferTaskOverSize: only a null or empty list returns true, after a
        // toast.
        if(list == null || list.size() ==0){
            ToastUtil.showDefaultToast(context, R.string.activity_no_file_op);
            return true;
        }
        return false;
    }

    protected static Base buildCompressTask(Base base, Context context) {
        try {
            int compressQuality = base.getCompressQuality();
            // Only photos (file type 1) with a quality above 1 are compressed. The
            // original-to-compressed mapping is recorded through TransManagerUtil.addPicQuality,
            // and the returned Base describes the compressed file.
            if(base.getFileType() == 1 && compressQuality >1){
                String name = base.getName();
                String compressImage = ImageUtils.compressImage(base.getLocalPath(), name, compressQuality);
                TransManagerUtil.addPicQuality(context, base.getLocalPath(), compressImage, base.getIdPath());
                Base uploadBase = convertFile2Base(new File(compressImage));
                uploadBase.setParentCatalogId(base.getParentCatalogId());
                uploadBase.setIdPath(base.getIdPath());
                return uploadBase;
            }else {
                // Other files only have their idPath recorded, and only when it is present.
                if(!TransStringUtil.isEmpty(base.getIdPath())){
                    TransManagerUtil.addIdPathRecord(context,base.getLocalPath(),base.getFileType(),base.getIdPath());
                }
            }
        } catch (Exception e) {
            // On any failure the original base is returned, so the upload proceeds with the
            // uncompressed file.
            e.printStackTrace();
        }
        return base;
    }
    public static boolean isWifiWaiting(Context context, TransNode transNode) {
        // A node counts as waiting for Wi-Fi when it may not use cellular data and is waiting,
        // paused or pending. Running, failed and succeeded nodes never count.
        if(!transNode.allowCellular){
            McsStatus ms = transNode.status;
            if(ms == McsStatus.waitting || ms == McsStatus.paused || ms == McsStatus.pendding){
                return true;
            }
        }
        return false;
    }

    @SuppressLint("StringFormatMatches")
    public static synchronized void downloadFinishMsg(Context context) {
        try {
            // Group-share download items are merged into the plain download map so both are judged
            // together. Values are item states, which are 0 when an item is registered.
            Map<String, Integer> downloadItems = TransferTaskCacheManager.getInstance().getDownloadItems(TransNode.Type.download);
            downloadItems.putAll(TransferTaskCacheManager.getInstance().getDownloadItems(TransNode.Type.groupShareDownload));

            Map<String, Integer> downloadUrlItems = UrlTaskManager.getInstance(context).getDownloadItems();

            if((downloadItems != null && downloadItems.size() > 0) || (downloadUrlItems != null && downloadUrlItems.size() >0)){
                // downRet[0] stays 0. Index 1 sums the success counts and index 2 the failure
                // counts from both managers, which is how getDownloadToastMsg reads them.
                int[] result =  TransferTaskManager.getInstance(context).getItemsResult(downloadItems);
                int[] downloadUrlResult = UrlTaskManager.getInstance(context).getItemsResult(downloadUrlItems);
                int[] downRet = new int[]{0,0,0};
                boolean isFinished = false;
                downRet[1] += result[1] + downloadUrlResult[1];
                downRet[2] += result[2] + downloadUrlResult[2];
                // finished when nothing is still waiting, or no download task is left in either queue
                if((!downloadItems.containsValue(0) && !downloadUrlItems.containsValue(0)) ||
                        ((com.huawei.mcs.trans.manager.FileTransManager.getInstance().list() == null || com.huawei.mcs.trans.manager.FileTransManager.getInstance().list().length == 0) &&
                        (com.huawei.mcs.trans.manager.UrlTransManager.getInstance().list() == null || com.huawei.mcs.trans.manager.UrlTransManager.getInstance().list().length == 0))){
                    // Both totals being 0 does not count as finished, so an idle queue produces no
                    // empty summary.
                    isFinished = downRet[1] + downRet[2] > 0;
                }
                // In the foreground the summary is shown as a toast, both registries are cleared
                // and message 1073741895 is sent. In the background the summary is only logged and
                // the registries are cleared, so no toast appears later.
                if(CloudSdkLifeCycleManager.getInstance().appIsForeground()){
                    if(isFinished){
                        String downloadToastMsg = getDownloadToastMsg(downRet);
                        ToastUtil.showDefaultToast(context, downloadToastMsg);
                        TransferTaskManager.getInstance(context).removeDownALl();
                        UrlTaskManager.getInstance(context).removeDownAll();
                        MessageCenter.getInstance().sendEmptyMessage(1073741895);
                    }
                }else{
                    if(isFinished){
                        LogUtil.d("downloadItems", getDownloadToastMsg(downRet));
                        TransferTaskManager.getInstance(context).removeDownALl();
                        UrlTaskManager.getInstance(context).removeDownAll();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getDownloadToastMsg(int[] downRet) {
        // Example: 3 successes and 1 failure give "下载成功3个，失败1个", while 0 successes and 2 failures
        // give "下载失败2个".
        StringBuffer sb = new StringBuffer();
        sb.append("下载");
        if(downRet[1] > 0){
            sb.append("成功");
            sb.append(downRet[1]+"个");
            if(downRet[2] > 0){
                sb.append("，失败"+downRet[2]+"个");
            }
        }else{
            if(downRet[2]>0){
                sb.append("失败"+downRet[2]+"个");
            }
        }
        String msg = sb.toString();
        return msg;
    }
    @SuppressLint("StringFormatMatches")
    public static synchronized void SafeBoxDownloadFinishMsg(Context context) {

    }

    public static Base convertCloudFile2Base(TransNode nodeInfo, String destFileId, Context context){
        // With no cached record, only the id and a type guessed from nodeInfo.localPath are filled in.
        CloudFileInfoModel fileInfo = CloudFileDao.getInstance(context, ConfigUtil.getPhoneNumber(context)).getCloudFileInfoById(destFileId);
        Base base = new Base();

        if(fileInfo != null){
            base.setId(fileInfo.getFileID());
            // When a record exists, the local path is set to the shared download directory rather
            // than a per-file path, and downUrl takes the record's stored local path.
            String localPath = GlobalConstants.DisplayConstants.CLOUD_FILE_DOWNLOAD_PATH;
            base.setDownUrl(fileInfo.getLocalPath());
            base.setThumbnailUrl(fileInfo.getThumbnailURL());
            base.setSize(fileInfo.getSize());
            base.setLastModifyTime(fileInfo.getUpdateTime());
            base.setFileType(fileInfo.getContentType());
            base.setDigest(fileInfo.getDigest());
            base.setThumbnailUrl(fileInfo.getThumbnailURL());
            base.setParentCatalogId(fileInfo.getParentCatalogID());
            base.setIdPath(fileInfo.getIdPath());
            LogUtil.d("idpath", "idpath:"+fileInfo.getIdPath());
            base.setLocalPath(localPath);
        }else{
            base.setId(destFileId);
            base.setFileType(FileUtil.getFileType(nodeInfo.localPath));
        }
        return base;
    }

    public static Base convertFile2BaseforTransfer(Context context, String fullfilename) {
        // A Base already recorded for this path is reused. Otherwise the id and digest are both
        // the MD5 of the absolute path, so the same path always yields the same id.
        Base base = TransManagerUtil.queryTransferTask(context, fullfilename);
        if(base == null){
            base = new Base();
            File file = new File(fullfilename);
            base.setId(com.huawei.mcs.api.patch.util.DigestUtil.md5(file.getAbsolutePath()));
            base.setLocalPath(file.getAbsolutePath());
            base.setLastModifyTime(file.lastModified());
            base.setName(file.getName());
            base.setFileType(FileUtil.getFileType(file.getAbsolutePath()));
            base.setDigest(base.getId());
        }
        return base;
    }

    public static Base convertFile2Base(File file) {
        Base base = new Base();
        // The id is the MD5 of the absolute path, so two Bases built from the same path share an
        // id.
        base.setId(com.huawei.mcs.api.patch.util.DigestUtil.md5(file.getAbsolutePath()));
        base.setLocalPath(file.getAbsolutePath());
        base.setLastModifyTime(file.lastModified());
        base.setName(file.getName());
        base.setSize(file.length());
        base.setFileType(FileUtil.getFileType(file.getAbsolutePath()));
        return base;
    }

    public static FileNode buildDownloadUrlTask(Context context, Base base) {
        FileNode fileNode = null;
        try {
            // Same name and storage checks as buildDownloadTask, but duplicates are found by URL.
            // A rejected item sends message 1073741877 with its URL and returns null.
            boolean canDownload = isPlainFileName(base.getName()) && fliterDownloadUrlTask(context, base);
            if(canDownload){
                fileNode = new FileNode() ;
                fileNode.url = base.getDownUrl();
                fileNode.size = base.getFileSize();
                if (hasSlash(base.getLocalPath())) {
                    fileNode.localPath = base.getLocalPath() + base.getName();
                }else {
                    fileNode.localPath = base.getLocalPath() + File.separator + base.getName();
                }
                fileNode.name = base.getName();
                fileNode.type = convertFileType2Int(FileUtil.getFileType(base.getName()));
            }else{
                MessageCenter.getInstance().sendMessage(1073741877, base.getDownUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileNode;
    }

    public static FileNode[] buildDownloadUrlTasks(Context context, List<Base> list){
        List<FileNode> fileNodes = new ArrayList<FileNode>();
        try {
            // Unlike the batch form of buildDownloadTask, names are not de-duplicated here. Each
            // accepted URL is registered with state 0 for downloadFinishMsg.
            for (int i = 0; i < list.size(); i++) {
                FileNode fileNode = buildDownloadUrlTask(context, list.get(i));

                if(fileNode != null){
                    fileNodes.add(fileNode);
                    UrlTaskManager.getInstance(context).addDownloadItems(list.get(i).getDownUrl() , 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileNodes.toArray(new FileNode[fileNodes.size()]);
    }

    public static FileBase convertContentInfo2Base(ContentInfo val) {
        FileBase base = new FileBase();
        // A null ContentInfo yields an empty FileBase rather than null.
        if(val != null){
            base.setId(val.contentID);
            base.setName(val.contentName);
            base.setSize(val.contentSize);
        }
        return base;
    }

    public static Base parseWapHdownloadUrl(String url) {
        // A URL without "wap/hdownload" yields null, and a null url throws a NullPointerException
        // here. Both the fileName and outlink query values must be present and decode
        // successfully, or null is returned.
        if(url.lastIndexOf("wap/hdownload") == -1) return null;
        Uri uri = Uri.parse(url);
        String fileName = uri.getQueryParameter("fileName");
        if(fileName != null && !fileName.equals("")){
            // Query decoding turns '+' into a space, so spaces are turned back into '+' before Base64Util.decode
            // decodes the value.
            fileName = fileName.replaceAll(" ", "+");
            try {
                // The decoded bytes become a String in the platform default charset.
                fileName = new String(Base64Util.decode(fileName, 2));
            } catch (Exception e) {
                fileName = null;
                e.printStackTrace();
            }
        }else{
            fileName = null;
        }
        String outLink = uri.getQueryParameter("outlink");
        if(outLink != null && !outLink.equals("")){
            // The same '+' restoration as for fileName is applied before decoding.
            outLink = outLink.replaceAll(" ", "+");
            try {
                outLink = new String(Base64Util.decode(outLink, 2));
            } catch (Exception e) {
                outLink = null;
                e.printStackTrace();
            }
        }else{
            outLink = null;
        }
        if(fileName !=null && outLink != null){
            Base base = new Base();
            base.setName(fileName);
            base.setDownUrl(outLink);
            return base;
        }
        return null;
    }

    public static Base convertUrlFile2Base(Context context, TransNode transNode) {
        // A Base already recorded for the local path is reused. Otherwise one is built from the
        // node's URL and the file's path, name, time and type.
        Base base = TransManagerUtil.queryTransferTask(context, transNode.localPath);
        if(base == null){
            base = new Base();
            base.setDownUrl(transNode.url);
            File file = new File(transNode.localPath);
            base.setLocalPath(file.getAbsolutePath());
            base.setLastModifyTime(file.lastModified());
            base.setName(file.getName());
            base.setFileType(FileUtil.getFileType(file.getAbsolutePath()));
        }
        return base;
    }

    public static String buildSpace(Context context, String fileId, String idPath){
        // Every path built here starts from this fixed root id. Parent ids are appended in the
        // order the DAO returns them, so parents A then B give root/A/B. With no parents the file
        // id is appended, and an exception returns the bare root.
        String ppath = "00019700101000000099";
        CloudFileInfoModel queryFile = new CloudFileInfoModel();
        queryFile.setParentCatalogID(fileId);
        try {
            // A supplied idPath is returned unchanged unless TransStringUtil.isEmpty flags it.
            if(TransStringUtil.isEmpty(idPath)){
                CloudFileDao cloudFileDao = CloudFileDao.getInstance(context, ConfigUtil.getPhoneNumber(context));
                List<CloudFileInfoModel> allParentInfo = cloudFileDao.getAllParentInfo(queryFile);
                if(allParentInfo != null && allParentInfo.size() > 0){
                    for (CloudFileInfoModel folder : allParentInfo) {
                        ppath += "/"+folder.getFileID();
                    }
                    idPath = ppath;
                }else{
                    idPath = ppath+"/"+fileId;
                }
            }
        } catch (Exception e) {
            idPath = ppath;
            e.printStackTrace();
        }
        return idPath;
    }
    public static String buildExtInfo(Context context, String fileId, String idPath, String groupId){
        String ppName = "";
        // A non-empty groupId replaces idPath as the ppath value, and the name is then looked up
        // in the share-file store instead of the cloud-file store.
        idPath = TransStringUtil.isEmpty(groupId) ? idPath : groupId;
        try {
            CloudFileInfoModel queryFile ;
            if(TransStringUtil.isEmpty(groupId)){
                queryFile = CloudFileDao.getInstance(context, ConfigUtil.getPhoneNumber(context)).getCloudFileInfoById(fileId);
                if(queryFile != null){
                    ppName = queryFile.getName();
                }
            }else{
                queryFile = ShareFileDao.getInstance(context, ConfigUtil.getPhoneNumber(context)).getCloudFileInfoById(fileId);
                if(queryFile != null){
                    ppName = queryFile.getName();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Produces, for example, {"pname":"Docs","ppath":"root/A"}. pname stays empty when no
        // record is found or the lookup throws, and both values are inserted exactly as given.
        String extInfo = String.format("{\"pname\":\"%1$s\",\"ppath\":\"%2$s\"}", ppName,idPath);
        return extInfo;
    }
}
