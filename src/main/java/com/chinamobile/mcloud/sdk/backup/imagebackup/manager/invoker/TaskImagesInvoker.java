/*
 * Carries out photo backup and restore tasks, mostly by handing file lists to the
 * BackupTaskManager singleton and the auto-sync logic. Backup and restore of a TaskItem's own file
 * list run on a new thread after a status code is stored in GlobalConfig. One-key backup instead
 * scans each mounted card's DCIM tree on the calling thread. Cloud-side file lists come back
 * through CloudFilesHelper, whose callback either restores them or reports the failure. Rejections
 * are broadcast as MessageCenter messages.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager.invoker;

import android.content.Context;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncSetting;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.IAutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.net.NetMgr;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.BackupTaskManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.CloudFilesHelper;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ICommonCallBack;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.BackupFileUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.TransferUtils;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SDCardUtils;
import com.huawei.mcs.ability.net.NetConstant;
import com.huawei.mcs.ability.net.NetStateInfo;
import com.huawei.mcs.cloud.file.data.ContentInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskImagesInvoker implements ITaskInvoker {

    public static final String TAG = "TaskImagesInvoker";

    private AutoSyncLogic autoLogic;
    private Context context;
    private CloudFilesHelper fileHelper ;
    private ICommonCallBack filesHandler;

    public TaskImagesInvoker(Context context){
            this.context = context;
            autoLogic = (AutoSyncLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(IAutoSyncLogic.class);
            // The callback is created before fileHelper because the helper takes it in its
            // constructor. onSucess reads fileHelper only when it is called, so it relies on the
            // helper having been assigned by then.
            filesHandler = new ICommonCallBack() {
                @Override
                public void onError(String errMsg) {
                    NetStateInfo info = NetMgr.getInstance().getCurNetInfo();
                    // A known network state other than Stable is treated as a connectivity
                    // problem, and the PICS action is recorded as pending with the task manager. A
                    // null state or a stable network instead broadcasts a failure message with
                    // arg2 -1.
                    if(info != null && NetConstant.NetState.Stable != info.state){
                        ITasksManagerLogic logic =(ITasksManagerLogic) LogicBuilder.getInstance(TaskImagesInvoker.this.context).getLogicByInterfaceClass(ITasksManagerLogic.class);

                        logic.recordPendding(TaskEnum.TaskActionType.PICS);
                    }else{
                        Message msg = new Message();
                        msg.what = 419430407;
                        msg.arg2 = -1;
                        MessageCenter.getInstance().sendMessage(msg);
                    }

                }

                @Override
                public void onSucess() {
                    // Hands the files the helper collected to invokeRestore, which converts them
                    // and checks free space before restoring.
                    invokeRestore(fileHelper.getFiles());
                }
            };
            fileHelper = new CloudFilesHelper(this.context,filesHandler,1);
    }

    @Override
    public void invokeBackupAuto(TaskItem item) {


        Logger.i(TAG, "backup invokeBackupAuto");
        // Automatic backup ignores the item. It passes one fixed identifier both to look up the
        // local path list and to start the PIC auto backup.
        autoLogic.startPICAutoBackup(AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043"), "00019700101000000043");

    }

    @Override
    public void invokeRestore(TaskItem item) {
        Logger.i(TAG, "backup invokeRestore");
        // The status code is stored on the caller's thread before the worker starts, so it is
        // already set when this method returns.
        GlobalConfig.getInstance().setPhotoBackupStatus(570425353);
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                // The cast to List<FileBase> checks no element types. The restore itself runs off
                // the calling thread.
                BackupTaskManager.getInstance(context).restorePhotos((List<FileBase>) item.getDatas());
            }
        });
    }

    @Override
    public void invokeRestoreAkey(TaskItem item) {
        Logger.i(TAG, "backup invokeRestoreAkey");
    }

    @Override
    public void invokeBackup(TaskItem item) {
        Logger.i(TAG, "backup invokeBackup");
        GlobalConfig.getInstance().setPhotoBackupStatus(570425352);
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                BackupTaskManager.getInstance(context).backupPhotos((List<FileBase>) item.getDatas());
            }
        });
    }

    @Override
    public void invokeBackupAkey(TaskItem item) {
        Logger.i(TAG, "backup invokeBackupAkey");
        List<FileBase> list = new ArrayList<>();
        // Scans the DCIM folder under every mounted card recursively. Unlike invokeBackup, all of
        // this and the backup call run synchronously on the calling thread.
        for (String root : SDCardUtils.getMountedSdcards()) {
            String path = root + File.separator + "DCIM";
            if(FileUtil.isFileExist(path)){
                File file = new File(path);
                List<File> subFiles = new ArrayList<>();
                searchImageFiles(file, subFiles);
                for (File subFile : subFiles) {
                    // Zero-length files and hidden files are dropped. Hidden directories are still
                    // descended by searchImageFiles, because only the collected files are tested
                    // here.
                    if (subFile.length() > 0 && !subFile.isHidden()) {
                        FileBase f = new FileBase();
                        f.setPath(subFile.getPath());
                        list.add(f);
                    }
                }
            }
        }
        // When nothing qualifies, no backup is started and a message with arg1 1 and arg2 -100 is
        // broadcast instead.
        if (list.size() > 0) {
            BackupTaskManager.getInstance(context).backupPhotos(list);
        } else{
            Message msg = new Message();
            msg.what = 570425349;
            msg.arg1 = 1;
            msg.arg2 = -100;
            MessageCenter.getInstance().sendMessage(msg);
        }
    }

    @Override
    public void pauseTask(TaskItem item) {
        Logger.i(TAG, "backup pauseTask");
        BackupTaskManager.getInstance(context).pause(1);
    }

    @Override
    public void resumeTask(TaskItem item) {
        Logger.i(TAG, "backup resumeTask");
        BackupTaskManager.getInstance(context).resume(1);
    }

    @Override
    public void deleteInvoke(TaskItem item) {
        Logger.i(TAG, "backup deleteInvoke");
        BackupTaskManager.getInstance(context).clearTaskSync(1);
        // The status code is reset only after the synchronous clear of the task queue returns.
        GlobalConfig.getInstance().setPhotoBackupStatus(570425345);
    }

    /**
     * Depth-first collection of files whose extension BackupFileUtil classifies as image.
     * listFiles returns null for an unreadable directory, and that branch is skipped rather than
     * aborting the whole scan.
     */
    protected void searchImageFiles(File path, List<File> subFiles) {
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (File file : files) {
                    searchImageFiles(file, subFiles);
                }
            }
        } else {
            if(BackupFileUtil.isImageType(path.getAbsolutePath())){
                subFiles.add(path);
            }
        }
    }

    /**
     * Each ContentInfo becomes a FileBase carrying only id, name and size, so the free-space check
     * below sums the cloud sizes. A null list throws in the loop.
     */
    protected void invokeRestore(List<ContentInfo> datas){

        Logger.i(TAG, "backup invokeRestore");

        List<FileBase> files = new ArrayList<FileBase>();
        for (ContentInfo content :datas) {
            files.add(TransferUtils.convertContentInfo2Base(content));
        }
        // An empty list reports arg2 -103. Otherwise canDownloadFiles must find a single mounted
        // card with more free space than the combined size, or arg2 -102 is reported. Both
        // failures use arg1 0, while one-key backup above uses arg1 1.
        if (files.size() > 0) {
            if (TransferUtils.canDownloadFiles(files)) {
                BackupTaskManager.getInstance(context).restorePhotos(files);
            } else{
                Message msg = new Message();
                msg.what = 570425349;
                msg.arg1 = 0;
                msg.arg2 = -102;
                MessageCenter.getInstance().sendMessage(msg);
            }
        } else{
            Message msg = new Message();
            msg.what = 570425349;
            msg.arg1 = 0;
            msg.arg2 = -103;
            MessageCenter.getInstance().sendMessage(msg);
        }
    }
}
