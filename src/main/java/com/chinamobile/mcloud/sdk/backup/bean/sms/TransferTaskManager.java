/*
 * Coordinates file transfer tasks run by FileTransManager. It adds uploads and downloads built
 * from Base items, and it starts, pauses, hangs up and deletes them, mostly as jobs on a shared
 * pool of five threads. Each TransNode is mirrored into TransferTaskCacheManager as a
 * TransferTaskInfo. getInstance must run first, because it creates the singleton and hands it to
 * FileTransManager.init together with a TransferTaskCallBack. start() then loads stored tasks,
 * rebuilds the cache and announces the reload. Progress reaches listeners two ways: as
 * MessageCenter messages, and as a Message copy posted to every registered Handler with arg1 set
 * to Constants.TRANSFER_CLOUD. In addFileTask and addFileTasks the from code picks direction and
 * type: 2 is upload, 8 is group share upload, 7 is group share download, and any other value is a
 * plain download.
 */
package com.chinamobile.mcloud.sdk.backup.bean.sms;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.chinamobile.mcloud.sdk.backup.bean.Base;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskCacheManager;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;
import com.chinamobile.mcloud.sdk.backup.bean.TransferUtils;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.transfer.TransferTaskCallBack;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.Constants;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.RecordPackageUtils;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.trans.manager.FileTransManager;
import com.huawei.tep.utils.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;

/**
 * Singleton that queues transfer work on a shared pool and reports it both through MessageCenter
 * and to the Handlers registered with addHandler. Cached TransferTaskInfo entries are keyed per
 * node type: node.localPath + node.file.shareGroupId when com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type) holds, otherwise
 * node.file.contentId. Every lookup below repeats this rule, so a change to it must be made in all of them.
 */
public class TransferTaskManager
{
    /**
     * Created lazily by the first getInstance call and then kept, so it keeps the context given to
     * that first call for as long as the class stays loaded.
     */
    private static TransferTaskManager manager;

    /**
     * Built from the same context as manager and passed to FileTransManager.init. The delete and
     * pause paths below also call its onTaskDelete and onTaskPause directly, so those listeners
     * see a change even when the transfer layer raises no event.
     */
    private static TransferTaskCallBack callback;
    /**
     * Holds the application context whenever getInstance was handed an Activity, so the long-lived
     * singleton does not keep a screen alive.
     */
    private Context context;

    private static final String TAG = "TransferTaskManager";

    /**
     * Time in milliseconds of the last isFast call that returned false. It is volatile, and isFast
     * is synchronized, so concurrent callers see the same value.
     */
    private static volatile long lastClickTime;

    /**
     * Set at the end of every start() job and by checkLogin. While it stays false, each checkLogin
     * call queues another start().
     */
    private boolean isLogin = false;
    /**
     * Debounce check. It returns true when less than 500 ms have passed since the last accepted
     * call, and only accepted calls move the timestamp. Example: accepted at 1000 ms, then a call
     * at 1300 gives a gap of 300 and returns true, leaving the timestamp at 1000. A call at 1600
     * gives a gap of 600, returns false and stores 1600.
     */
    public static synchronized boolean isFast()
    {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 500)
        {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Five fixed threads shared by every public job below. Two queued jobs may run at the same
     * time or in either order. Only addFileTask and addFileTasks are synchronized against each
     * other.
     */
    private static ExecutorService excutorPool = Executors.newFixedThreadPool(5);

    /**
     * A copy-on-write list, so the send loops can iterate while other threads call addHandler or
     * removeHandler without a ConcurrentModificationException.
     */
    private List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    /**
     * Private, so instances come only from getInstance.
     */
    private TransferTaskManager(Context context)
    {
        this.context = context;
    }

    /**
     * Synchronized lazy creation. The context argument matters only on the first call; later calls
     * ignore it and return the existing instance. FileTransManager.init receives manager and
     * callback before getInstance returns, so transfer callbacks have a target from the start.
     */
    public synchronized static TransferTaskManager getInstance(Context context)
    {
        if (null == manager)
        {
            if (context instanceof Activity)
            {
                context = context.getApplicationContext();
            }
            manager = new TransferTaskManager(context);
            callback = new TransferTaskCallBack(context);
            FileTransManager.getInstance().init(manager, callback);
        }
        return manager;
    }

    /**
     * Queued reload job. FileTransManager.load() must come first so that list() returns the stored
     * nodes. initTasksCache then rebuilds the cache from that list, startAndAllItems registers the
     * items, MessageCenter gets 1073741869 with 1, runLoaded is called, and the handlers get a
     * refresh. The login state is read last.
     */
    public void start()
    {
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                LogUtil.d(TAG, "excute start method to reload the transfer tasks");
                FileTransManager.getInstance().load();
                initTasksCache();
                startAndAllItems();
                //加载完毕，通知ui
                MessageCenter.getInstance().sendMessage(1073741869, Integer.valueOf(1));
                FileTransManager.getInstance().runLoaded();
                refersh();
                isLogin = GlobalConfig.getInstance().isLogined(context);
            }
        });
    }
    
    /**
     * Does nothing once isLogin is true. Otherwise it rereads the login state and calls start()
     * whatever the result, so repeated calls while logged out each queue a full reload.
     */
    public void checkLogin()
    {
        if (!isLogin)
        {
            isLogin = GlobalConfig.getInstance().isLogined(context);
        	start();
        }
    }

    /**
     * Registers each listed node with size 0. Backup nodes and nodes passing isUpload() go to the upload
     * items under node.localPath + node.file.shareGroupId; all others go to the download items under node.file.contentId. A null
     * list does nothing.
     */
    private void startAndAllItems()
    {
        // The nodes come straight from the transfer layer, not from the cache.
        TransNode[] taskList = FileTransManager.getInstance().list();
        if (taskList != null)
        {
            for (TransNode node : taskList)
            {
                // This test differs from the key rule by also sending backup nodes down the upload
                // path, so a backup node gets its item under localPath + shareGroupId even when
                // isUpload is false for it.
                if (com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type) || node.type == TransNode.Type.backup)
                {
                    addUploadItems(node.type, node.localPath + node.file.shareGroupId, 0);
                }
                else
                {
                    addDownloadItems(node.type, node.file.contentId, 0);
                }
            }
        }
    }

    /**
     * Thin wrapper around the cache manager. The key is the content id that downloads are looked
     * up by.
     */
    public void addDownloadItems(TransNode.Type type, String key, int size)
    {
        TransferTaskCacheManager.getInstance().putDownloadItems(type, key, size);
    }

    /**
     * Uses contains, so adding the same Handler twice still gives it one copy of each message.
     */
    public void addHandler(Handler handler)
    {
        if (!handlers.contains(handler))
        {
            handlers.add(handler);
        }
    }
    
    /**
     * MessageCenter gets 822083585 for from 2 or 8 and 822083586 for any other value. The handlers
     * are refreshed only when isSetNull is false. Callers pass true when isAdd matched a node, so
     * a match suppresses the refresh. Example: from 2 with a matching local path sends 822083585
     * and no refresh.
     */
    protected void sendUIMessage(int from,boolean isSetNull){
    	
    	int messageCode = (from == 2 || from ==8) ? 822083585 : 822083586;
    	MessageCenter.getInstance().sendEmptyMessage(messageCode);
    	if(!isSetNull)
    	{
    		refersh();
    	}
    }

    /**
     * 从备份助手列表添加任务
     * 
     * @param saveBase
     * @param from = 2为上传任务，1为下载任务
     */
    public void addTask(final Base saveBase, final int from)
    {
        // Runs on the pool with isShare false, so a matching node can suppress the handler
        // refresh.
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                addFileTask(saveBase, from,false);
            }
        });
    }
    /**
     * 添加多个批量任务
     * @param saveList
     * @param from
     */
    public void addTaskLists(final List<Base> saveList,final int from){
    	
        // Returns at once; the null and empty checks and the batch add happen later on the pool.
        excutorPool.execute(new Runnable() {
			
			@Override
			public void run() {
				 // A null or empty list is dropped without any message, so callers get no failure
				 // code for it.
				 if (saveList != null && saveList.size() > 0)
		            {
		                LogUtil.d(TAG, "transfer task add");
		                // A null flag is passed through to addUploads or addDownloads unchanged.
		                addFileTasks(saveList, from,null);
		            }
			}
		});
    }
    
    /**
     * 添加多个批量任务
     * @param saveList
     * @param from
     */
    public void addTaskListsIgnoreEvent(final List<Base> saveList,final int from){
    	
        // Same as addTaskLists except that the flag string IGNORE_EVENT goes to FileTransManager
        // with the nodes.
        excutorPool.execute(new Runnable() {
			
			@Override
			public void run() {
				 if (saveList != null && saveList.size() > 0)
		            {
		                LogUtil.d(TAG, "transfer task add");
		                addFileTasks(saveList, from,"IGNORE_EVENT");
		            }
			}
		});
    }

    /**
     * 分享 来的任务
     * 
     * @param saveBase
     * @param from = 2为上传任务，1为下载任务
     */
    public void addShareTask(final Base saveBase, final int from)
    {
        // isShare true forces the isSetNull argument of sendUIMessage to false, so shared tasks
        // always refresh the handlers.
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                addFileTask(saveBase, from,true);
            }
        });
    }

    /**
     * Synchronized, so it never overlaps with another add. It builds one FileNode, registers it
     * with FileTransManager under the type chosen by from, records a size-0 cache item, notifies,
     * refreshes the cache and calls exec. sendUIMessage runs once before registration and once
     * more after the try block, and the second call still runs after an exception.
     */
    private synchronized void addFileTask(Base file, int from,boolean isShare)
    {
        FileNode node = null;
        try
        {
            // The id path is combined with the parent catalog id to build the space string for
            // every branch.
            String id = file.getIdPath();
            // Both upload codes use the upload builder; 1, 7 and every other value use the
            // download builder.
            if (2 == from || 8 == from)
            {
                node = TransferUtils.buildUploadTask(context, file, from);
            }
            else
            {
                node = TransferUtils.buildDownloadTask(context, file, from);
            }
            if (node != null)
            {
                // A non-null node is required here; isAdd is skipped for shared tasks because the
                // && short-circuits first.
                this.sendUIMessage(from, !isShare && isAdd(file, from, new FileNode[] { node }));
                if (2 == from)
                {
                    // The item key uses FileNode.localPath + FileNode.shareGroupId, which must
                    // match node.localPath + node.file.shareGroupId used by the lookups for the
                    // same task.
                    FileTransManager.getInstance().addUploads(new FileNode[] { node },
                            TransferUtils.buildSpace(context, file.getParentCatalogId(), id), null, null, TransNode.Type.upload);
                    //缓存逻辑
                    addUploadItems(TransNode.Type.upload, node.localPath + node.shareGroupId, 0);
                }
                else if (8 == from)
                {
                    // Group share uploads take the same key form, but under their own type, so the
                    // two upload types never share an entry.
                    FileTransManager.getInstance().addUploads(new FileNode[] { node },
                            TransferUtils.buildSpace(context, file.getParentCatalogId(), id), null, null, TransNode.Type.groupShareUpload);
                  //缓存逻辑
                    addUploadItems(TransNode.Type.groupShareUpload, node.localPath + node.shareGroupId, 0);
                }
                else
                {
                    if (7 == from)
                    {
                        // Group share downloads are cached under file.getId(). This must equal the
                        // node.file.contentId that the lookups use for this task.
                        FileTransManager.getInstance().addDownloads(new FileNode[] { node },
                                TransferUtils.buildSpace(context, file.getParentCatalogId(), id), null, null, TransNode.Type.groupShareDownload);
                        //缓存逻辑
                        addDownloadItems(TransNode.Type.groupShareDownload, file.getId(), 0);
                    }
                    else
                    {
                        // Every from value other than 2, 7 and 8 ends up here as a plain download.
                        FileTransManager.getInstance().addDownloads(new FileNode[] { node },
                                TransferUtils.buildSpace(context, file.getParentCatalogId(), id), null, null, TransNode.Type.download);
                        //缓存逻辑
                        addDownloadItems(TransNode.Type.download, file.getId(), 0);
                    }
                }
                // MessageCenter gets 1073741870 with 1 and then 1073741853 with from.
                // refershTasksCache runs before exec, so the new node already has a cache entry
                // when exec is called.
                MessageCenter.getInstance().sendMessage(1073741870, Integer.valueOf(1));
                MessageCenter.getInstance().sendMessage(1073741853, Integer.valueOf(from));
                refershTasksCache();
                FileTransManager.getInstance().exec();
            }
            else
            {
                // The builder gave no node: only 1073741863 goes out, and nothing is registered or
                // cached.
                MessageCenter.getInstance().sendEmptyMessage(1073741863);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The node != null test keeps isAdd from running on an array holding a null node after a
        // build failure.
        this.sendUIMessage(from, !isShare && node != null && isAdd(file, from, new FileNode[] { node }));
    }

    /**
     * Batch form of addFileTask. The list must hold at least one element because list.get(0) is
     * read first; both public callers check this. Every node goes into the space built from the
     * first element's parent catalog id and id path. Unlike addFileTask, it writes no cache items
     * itself, and handlers get 1073741861 before and 1073741862 after the registration.
     */
    private synchronized void addFileTasks(final List<Base> list, final int from, final String flag)
    {
        FileNode[] nodes = null;
        // Set to true only when the builder returned a non-empty array. It gates both the
        // registration and the isAdd check at the end.
        boolean isSetNull = false;//add任务标识
        try
        {
			String space;
            String id = list.get(0).getParentCatalogId();
            String idPath = list.get(0).getIdPath();
            if (2 == from || 8 == from)
            {
                nodes = TransferUtils.buildUploadTask(context, list, from);
            }
            else
            {
                nodes = TransferUtils.buildDownloadTask(context, list, from);
            }
            // Null or zero-length arrays both count as nothing to add.
            isSetNull = nodes == null ? false : nodes.length > 0;
            if (isSetNull)
            {
                // getInstance(context) returns this same singleton, so this is a plain handler
                // broadcast.
                getInstance(context).sendMessage(1073741861, Integer.valueOf(from));
                space = TransferUtils.buildSpace(context, id, idPath);
                // Only the upload branches pass extInfo on; both download branches pass null.
                String extInfo = TransferUtils.buildExtInfo(context, id, space, idPath);

                if (2 == from)
                {
                    // Each branch follows registration with handler code 1073741864 carrying from.
                    FileTransManager.getInstance().addUploads(nodes, space, extInfo, flag, TransNode.Type.upload);
                    sendMessage(1073741864, Integer.valueOf(from));
                }
                else if (8 == from)
                {
                    FileTransManager.getInstance().addUploads(nodes, space, extInfo, flag, TransNode.Type.groupShareUpload);
                    sendMessage(1073741864, Integer.valueOf(from));
                }
                else
                {
                    if (7 == from)
                    {
                        FileTransManager.getInstance().addDownloads(nodes, space, null, flag, TransNode.Type.groupShareDownload);
                        sendMessage(1073741864, Integer.valueOf(from));
                    }
                    else
                    {
                        FileTransManager.getInstance().addDownloads(nodes, space, null, flag, TransNode.Type.download);
                        sendMessage(1073741864, Integer.valueOf(from));
                    }
                }
                MessageCenter.getInstance().sendMessage(1073741853, Integer.valueOf(from));
                MessageCenter.getInstance().sendMessage(1073741870, Integer.valueOf(1));
                // Adds cache entries for the new nodes that the transfer layer now lists.
                refershTasksCache();
                getInstance(context).sendMessage(1073741862, Integer.valueOf(from));
                // exec runs on the named ThreadRunner thread instead of inline, so this
                // synchronized method can return before execution starts.
                ThreadRunner.runInDesignatedThread("transfer", new Runnable() {
					
					@Override
					public void run() {
						FileTransManager.getInstance().exec();
					}
				});
            }
            else
            {
                // A null or empty build result leaves only 1073741863, matching the single-task
                // path.
                MessageCenter.getInstance().sendEmptyMessage(1073741863);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // When isSetNull is false the && skips isAdd, so a null nodes array is never iterated.
        sendUIMessage(from, isSetNull && isAdd(list, from, nodes));
    }

    /**
     * 挂起所有任务等待WiFi
     * 
     * @param from = 2为上传任务，7 为群分享下载,1,群相册下载
     */
    public void hangupAllTaskWaitWiFi(final int from)
    {

        // Queued. from 2 or 8 hangs up Type.upload, and 1 or 7 hangs up Type.download. Both group
        // share codes therefore act on the plain types. Any other from hangs nothing up, but
        // handlers still get 1073741864 with from.
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (from == 2 || from==8)
                {
                    FileTransManager.getInstance().hungupTasksOf(TransNode.Type.upload);
                }
                else if(from == 1 || from ==7)
                {
                    FileTransManager.getInstance().hungupTasksOf(TransNode.Type.download);
                }
                sendMessage(1073741864, Integer.valueOf(from));
            }
        });
    }

    /**
     * Hangs up every task. The refresh sits in finally, so handlers refresh even when hungupAll
     * throws.
     */
    public void hangupAllTaskToPendding()
    {
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    FileTransManager.getInstance().hungupAll();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    refersh();
                }
            }
        });
    }

    /**
     * Same as hangupAllTaskToPendding, but it calls hungupAllButCellular so that tasks allowed on
     * cellular are left alone.
     */
    public void hangupAllTaskToPenddingExceptAllow4g()
    {
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    FileTransManager.getInstance().hungupAllButCellular();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    refersh();
                }
            }
        });
    }

    /**
     * 暂停所有任务发message
     * 
     * @param from = 2为上传任务，1为下载任务
     */
    public void pauseAll(final int from)
    {
        // Queued. Before each pause, the matching tempStart method sets fileType to all on the
        // same group of nodes. from 2 or 8 pauses uploads, 1 or 7 pauses downloads, and any other
        // value pauses everything. Handlers then get 1073741855, and record 30300206 is finished.
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (from == 2 || from == 8)
                {
                    tempStartAllUpload();
                    FileTransManager.getInstance().pauseTasksOf(TransNode.Type.upload);
                }
                else if (from == 1 || from ==7)
                {
                    tempStartAllDownload();
                    FileTransManager.getInstance().pauseTasksOf(TransNode.Type.download);
                }
                else
                {
                    tempStartAll();
                    FileTransManager.getInstance().pauseAll();
                }
                sendEmptyMesage(1073741855);
                // 记录上报日志：全部暂停 30300206
                RecordPackageUtils.getInstance().get("30300206").finishSimple(context, true);
            }
        });
    }

    /**
     * 立即开始所有任务
     */
    public void execAll()
    {
        // execAll(2) only queues a job. The 1073741829 message with 3 below is sent at once on the
        // caller's thread, before that job's sleep and refresh.
        execAll(2);
        sendMessage(1073741829, Integer.valueOf(3));
    }

    /**
     * Thin wrapper. The key is expected to be local path plus share group id, as in
     * startAndAllItems.
     */
    public void addUploadItems(TransNode.Type type, String key, int size)
    {
        TransferTaskCacheManager.getInstance().putUploadItems(type, key, size);
    }

    /**
     * 取消一个任务
     * 
     * @param node
     */
    public void deleteTask(final TransNode node)
    {
        // Queued. The key follows the class rule. The task is deleted from FileTransManager first,
        // then onTaskDelete gets the cached info with true and false; that info is null when
        // nothing was cached. The cache entry itself is left in place. Handlers get 1073741831,
        // and record 30300053 is finished.
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (node == null)
                {
                    return;
                }
                String key;
                if (com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type))
                {
                    key = node.localPath + node.file.shareGroupId;
                }
                else
                {
                    key = node.file.contentId;
                }
                FileTransManager.getInstance().deleteTask(new String[] { node.id });
                callback.onTaskDelete(TransferTaskCacheManager.getInstance().getTaskCache(node.type, key), true,false);
                sendEmptyMesage(1073741831);
                //上报删除任务日志
                RecordPackageUtils.getInstance().get("30300053").finishSimple(context, true);
            }
        });
    }

    /**
     * 挂起一个任务
     * 
     * @param node
     */
    public void hangupTask(final TransNode node)
    {
        // Queued. Both branches hang up with false and refresh with 2 for upload types or 1
        // otherwise. Only a cached entry whose status is pendding also fires onTaskPause. fileType
        // is set to all before the call. Record 30300051 is the same one the pause paths finish.
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (node == null)
                {
                    return;
                }
                String key;
                if (com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type))
                {
                    key = node.localPath + node.file.shareGroupId;
                }
                else
                {
                    key = node.file.contentId;
                }
                TransferTaskInfo task = TransferTaskCacheManager.getInstance().getTaskCache(node.type, key);
                node.fileType = FileNode.Type.all;
                if (task != null && task.getMcsStatus() == McsStatus.pendding)
                {
                    FileTransManager.getInstance().hungupTask(node.id, false);
                    callback.onTaskPause(task);
                    // Refresh uses 2 for types passing isUpload() and 1 for all others.
                    refreshTask(com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type) ? 2 : 1);
                }
                else
                {
                    FileTransManager.getInstance().hungupTask(node.id, false);
                    refreshTask(com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type) ? 2 : 1);
                }
                RecordPackageUtils.getInstance().get("30300051").finishSimple(context, true);
            }
        });
    }

    /**
     * 暂停一个任务
     * 
     * @param node
     */
    public void pauseTask(final TransNode node)
    {
        // Same shape as hangupTask, but it calls pauseTask(node.id). onTaskPause fires only for a
        // cached entry in pendding status.
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (node == null)
                {
                    return;
                }
                String key;
                if (com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type))
                {
                    key = node.localPath + node.file.shareGroupId;
                }
                else
                {
                    key = node.file.contentId;
                }
                TransferTaskInfo task = TransferTaskCacheManager.getInstance().getTaskCache(node.type, key);
                node.fileType = FileNode.Type.all;
                if (task != null && task.getMcsStatus() == McsStatus.pendding)
                {
                    FileTransManager.getInstance().pauseTask(node.id);
                    callback.onTaskPause(task);
                    refreshTask(com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type) ? 2 : 1);
                }
                else
                {
                    FileTransManager.getInstance().pauseTask(node.id);
                    refreshTask(com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type) ? 2 : 1);
                }
                // 记录上报日志：暂停 30300051
                RecordPackageUtils.getInstance().get("30300051").finishSimple(context, true);
            }
        });
    }

    /**
     * Unlike the one-argument overload, this one calls onTaskPause for every node, even when the
     * cache lookup returned null. It also passes isAutoRunAllTask on to
     * FileTransManager.pauseTask.
     */
    public void pauseTask(final TransNode node,final boolean isAutoRunAllTask)
    {
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (node == null)
                {
                    return;
                }
                String key;
                if (com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type))
                {
                    key = node.localPath + node.file.shareGroupId;
                }
                else
                {
                    key = node.file.contentId;
                }
                TransferTaskInfo task = TransferTaskCacheManager.getInstance().getTaskCache(node.type, key);
                node.fileType = FileNode.Type.all;
                FileTransManager.getInstance().pauseTask(node.id,isAutoRunAllTask);
                callback.onTaskPause(task);
                refreshTask(com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type) ? 2 : 1);
                // 记录上报日志：暂停 30300051
                RecordPackageUtils.getInstance().get("30300051").finishSimple(context, true);
            }
        });
    }



    /**
     * Null or empty lists return before any message is sent; otherwise 1073741859 and 1073741860
     * bracket the work. Null elements are skipped and onTaskDelete fires once per node. All ids
     * for which StringUtils.isEmpty(node.id) is false go to deleteTasks in a single call together with from.
     */
    public void deleteAllFileTask(final int from, final ArrayList<TransNode> taskList)
    {
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (taskList == null || taskList.isEmpty())
                {
                    return;
                }
                sendEmptyMesage(1073741859);
                ArrayList<String> arr = new ArrayList<String>();
                // key is reused across loop passes and recomputed for each non-null node.
                String key = null;
                for (TransNode node : taskList)
                {
                    if (node == null)
                    {
                        continue;
                    }
                    else
                    {
                        if (com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type))
                        {
                            key = node.localPath + node.file.shareGroupId;
                        }
                        else
                        {
                            key = node.file.contentId;
                        }
                        // onTaskDelete runs before the ids are deleted, and cache entries are not
                        // removed here, unlike in deleteTasks.
                        callback.onTaskDelete(TransferTaskCacheManager.getInstance().getTaskCache(node.type, key), true,false);
                        if (!StringUtils.isEmpty(node.id))
                        {
                            arr.add(node.id);
                        }
                    }
                }
                if (!arr.isEmpty())
                {
                    String[] deleteArr = new String[arr.size()];
                    arr.toArray(deleteArr);
                    // This uses the two-argument deleteTasks with from, where deleteTasks below
                    // uses deleteTask with the ids only.
                    FileTransManager.getInstance().deleteTasks(deleteArr, from);
                }
                sendEmptyMesage(1073741860);
                RecordPackageUtils.getInstance().get("30300053").finishSimple(context, true);
            }
        });
    }

    /**
     * 删除任务发message
     * 
     * @param taskList
     */
    public void deleteTasks(final ArrayList<TransNode> taskList)
    {
        // Queued. Each node's cache entry and item are removed first, then all non-empty ids go to
        // FileTransManager.deleteTask in one call. Handlers get 1073741859 before the loop, then
        // 1073741860 and 1073741864 with -1 after it. Record 30300053 is finished at the end.
        excutorPool.execute(new Runnable()
        {

            @Override
            public void run()
            {
                if (taskList == null || taskList.isEmpty())
                {
                    return;
                }
                
                // The size check is redundant after the early return, so the log always shows the
                // real size.
                LogUtil.i(TAG, "transfer delete start:" + (taskList == null ? 0: taskList.size()));
                sendEmptyMesage(1073741859);
                ArrayList<String> arr = new ArrayList<String>();
                String key = null;
                for (TransNode node : taskList)
                {
                    if (com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type))
                    {
                        key = node.localPath + node.file.shareGroupId;
                    }
                    else
                    {
                        key = node.file.contentId;
                    }
                    if (!StringUtils.isEmpty(node.id))
                    {
                        arr.add(node.id);
                    }
                    // A null entry leaves the item and callback untouched for that node, but its
                    // id still goes into the delete batch.
                    TransferTaskInfo info = TransferTaskCacheManager.getInstance().getTaskCache(node.type, key);
                    if (info != null)
                    {
                        // Types passing isDownload() only drop their download item by content id and skip
                        // onTaskDelete. The rest get onTaskDelete(info, false, true) and, when a
                        // Base is attached, lose the upload item keyed by local path + node.file.shareGroupId.
                        if (com.huawei.mcs.cloud.trans.TransDirection.isDownload(info.getNode().type))
                        {
                            TransferTaskManager.getInstance(context).removeDownloadItem(info.getNode().type, info.getContentId());
                            LogUtil.d("downloadItems","onTaskDelete remove from downItes contentid: "+info.getContentId());
                        }
                        else
                        {
                            callback.onTaskDelete(info,false,true);
                            if(info.getBase()!=null){
                            	TransferTaskManager.getInstance(context).removeUploadItem(info.getNode().type, info.getBase().getLocalPath()+info.getNode().file.shareGroupId);
                            }
                        }
                        // The entry is removed using the node stored in the info, so the key is
                        // recomputed from that node's fields by the same rule.
                        TransferTaskManager.getInstance(context).removeCache(info.getNode());
                    }

                }
                LogUtil.e(TAG, "transfer delete  removecache end");
                if (!arr.isEmpty())
                {
                    String[] deleteArr = new String[arr.size()];
                    arr.toArray(deleteArr);
                    FileTransManager.getInstance().deleteTask(deleteArr);
                }                
                // Built and broadcast through sendMessage(Message), which sets arg1 and posts one
                // copy to each handler.
                Message msg = new Message();
                msg.what = 1073741860;
                sendMessage(msg);
                LogUtil.e(TAG, "transfer delete end");
                sendMessage(1073741864, Integer.valueOf(-1));
                RecordPackageUtils.getInstance().get("30300053").finishSimple(context, true);
            }
        });

    }

    /**
     * A from of 0 reads the upload entries and every other value, including 2, reads
     * groupShareUpload. Example: getTransferTask(2, key) searches the group share uploads.
     */
    public TransferTaskInfo getTransferTask(int from, String id)
    {
        TransNode.Type type = (from == 0) ? TransNode.Type.upload : TransNode.Type.groupShareUpload;
        return TransferTaskCacheManager.getInstance().getTaskCache(type, id);
    }

    /**
     * A from of 1 reads download entries and any other value reads groupShareDownload;
     * deleteDownloadingTasks uses 1 and 7.
     */
    public TransferTaskInfo getTransferDownloadTask(int from, String id)
    {
        TransNode.Type type = (from == 1) ? TransNode.Type.download : TransNode.Type.groupShareDownload;
        return TransferTaskCacheManager.getInstance().getTaskCache(type, id);
    }

    /**
     * get single task info from cache
     * 
     * @param node
     */
    public TransferTaskInfo getTaskInfo(TransNode node)
    {
        // Mutates the cached entry: isAllowCellular takes node.allowCellular, the error code takes node.failResult.mcsCode
        // when q is set, and node replaces the stored node. Returns null when nothing is cached or
        // when any step throws, including for a null node.
        TransferTaskInfo info = null;
        try
        {
            String key = "";
            if (com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type))
            {
                key = node.localPath + node.file.shareGroupId;
            }
            else
            {
                key = node.file.contentId;
            }
            info = TransferTaskCacheManager.getInstance().getTaskCache(node.type, key);
            if(info!=null)
            {
            	info.isAllowCellular = node.allowCellular;
            	//增加状态码
            	if(node.failResult != null)
            	{
            		info.setErrorCode(node.failResult.mcsCode);
            	}
            	info.setNode(node);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * remove from cache
     * 
     * @param node
     * @param key
     */
    public void removeTaskCache(TransNode node, String key)
    {
        // The caller's key is used as given, with no key rule applied; only the node's type is
        // read.
        if (node == null)
        {
            LogUtil.i(TAG, "removeTaskCache fail!  " + "node cloud't be empty");
            return;
        }
        TransferTaskCacheManager.getInstance().removeTaskCache(node.type, key);
    }
    /**
     * 判断传输任务是否成功任务
     * 
     * @param type
     * @param key
     */
    public boolean isSucessUploadTask(int type, String key)
    {
        return isSucessUploadTask(key, type);
    }

    /**
     * 判断是否有正在运行的任务
     * @return
     */
    public boolean hasRunningTask()
    {

        // Returns on the first running node. A null or empty list gives false.
        TransNode[] nodes = FileTransManager.getInstance().list();
        if (nodes != null && nodes.length>0)
        {
            for (TransNode tansNode: nodes)
            {//满足任意一个就返回
                if(tansNode.status==McsStatus.running){
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public boolean hasRunningDownloadTask()
    {

        // Counts only nodes for which isFileDownload holds and whose status is running.
        TransNode[] nodes = FileTransManager.getInstance().list();
        if (nodes != null && nodes.length>0)
        {
            for (TransNode tansNode: nodes)
            {//满足任意一个就返回
                if(com.huawei.mcs.cloud.trans.TransDirection.isFileDownload(tansNode.type)&& tansNode.status==McsStatus.running){
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * 判断传输任务是否都处于暂停或失败状态
     * @return
     */
    public boolean hasTaskAndNoPause(){
    	

        // Returns false as soon as a node is neither paused nor failed. It returns true when every
        // node is paused or failed, and also when the list is null or empty; isRunning is never
        // changed.
        TransNode[] nodes = FileTransManager.getInstance().list();
        boolean isRunning = true;
        if (nodes != null && nodes.length>0)
        {
            for (TransNode tansNode: nodes)
            {//满足任意一个就返回
            	if(tansNode.status != McsStatus.paused && tansNode.status != McsStatus.failed)
            	{
            		return false;
            	}
            }
            return isRunning;
        }
        return true;
    
    }

    public boolean hasTask(int type)
    {
        try
        {
            // type 3 is true for any listed node, 2 needs an upload-type node and 1 needs a
            // download-type node. Any other type, an empty list or an exception gives false.
            TransNode[] nodes =  FileTransManager.getInstance().list();
            if (nodes != null && nodes.length>0)
            {
                if (type == 3)
                    return true;// any ,上传下载一个也没有就false,有一个就true
                boolean isUpload = type == 2;
                boolean isDownload = type == 1;
                for (TransNode node: nodes)
                {
                    if (isUpload && com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type))
                    {
                        return true;
                    }
                    else if (isDownload && com.huawei.mcs.cloud.trans.TransDirection.isDownload(node.type))
                    {
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
        return false;
    }
    
    /**
     * type 2 reads Type.upload, and every other type, including 1, reads groupShareUpload. For
     * types 2 and 8 a stored entry counts only when the file still exists and its lastModified
     * equals the stored value. Example: stored 5000 and a file edited to 6000 gives false. Other
     * types count any stored entry as success.
     */
    public boolean isSucessUploadTask(String path, int type)
    {
    	boolean bl = false;
        try
        {
            TransNode.Type t = (type == 2 ? TransNode.Type.upload : TransNode.Type.groupShareUpload);
            Long size = TransferTaskCacheManager.getInstance().getSucessItem(t, path);
            if (size != null)
            {
                if ((type == 2 || type == 8))//只支持上传文件备份后修改时间的检测
                {
                    File file = new File(path);
                    return file.exists() && (size == file.lastModified());
                }
                return true;
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
        return bl;
    }



    public void removeUploadItem(TransNode.Type type, String key)
    {
        TransferTaskCacheManager.getInstance().removeUploadItems(type, key);
    }

    public void removeDownloadItem(TransNode.Type type, String key)
    {
        TransferTaskCacheManager.getInstance().removeDownloadItems(type, key);
    }

	/**
	 * data is the value isSucessUploadTask later compares with the file's lastModified, so callers
	 * store that timestamp here.
	 */
	public void addSucessTask(String path, long data, TransNode.Type type) {
		TransferTaskCacheManager.getInstance().putSucessItems(type, path, data);
	}

    /**
     * Clears the upload cache through the cache manager; other caches are left alone.
     */
    public void removeUploadAll()
    {
        TransferTaskCacheManager.getInstance().clearUploadCache();
    }

    /**
     * Drops the download cache, leaving upload and success entries.
     */
    public void removeDownALl()
    {
        TransferTaskCacheManager.getInstance().removeDwonloadCache();
    }

    /**
     * Clears only the success entries that isSucessUploadTask reads.
     */
    public void clear()
    {
        TransferTaskCacheManager.getInstance().clearSucessItems();
    }

    /**
     * Uses the class key rule. A null node or null file throws inside the try, is printed and
     * removes nothing.
     */
    public void removeCache(TransNode node)
    {
        try
        {
            String key = "";
            if (com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type))
            {
                key = node.localPath + node.file.shareGroupId;
            }
            else
            {
                key = node.file.contentId;
            }
            TransferTaskCacheManager.getInstance().removeTaskCache(node.type, key);
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
    }
    
    /***更新任务是否是运营商流量网络*/
    public void updateTaskIsCellularState(final List<TransNode> taskList,final boolean isAllowCellular){
    	ThreadRunner.runInNewThread(new Runnable() {
			
			@Override
			public void run() {
				FileTransManager.getInstance().setAllowCellular(taskList, isAllowCellular);
            } 
		});
    }
    
    /**
     * Returns true here, so the searchByExt pause branches in startTask, startAll and
     * startAllByCellularOn run only when a subclass overrides this.
     */
    protected boolean canExec(){
    	return true;
    }
 
    /**
     * Sets fileType to all on every listed node. A null list throws inside the try and changes
     * nothing.
     */
    protected void tempStartAll(){
    	
    	try
        {
            TransNode[] taskList = FileTransManager.getInstance().list();
            int size = taskList.length;
            for (int i=0; i < size;i++){
            	taskList[i].fileType = FileNode.Type.all;
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
    }
    
    /**
     * Marks only nodes for which isUpload holds; a null list is caught the same way.
     */
    protected void tempStartAllUpload(){

        try
        {
            TransNode[] taskList = FileTransManager.getInstance().list();
            for (TransNode node : taskList)
            {
                if (com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type))
                {
                    node.fileType = FileNode.Type.all;
                }
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
    }
    
    
    
    /**
     * 查询初始化任务到缓存
     */
    protected void initTasksCache(){
    	
    	// Called only from start(), after FileTransManager.load().
    	try
    	{
    		 // Rebuilding starts from clearAllCache(). A single try wraps the loop, so an
    		 // exception stops the rebuild partway. Upload-type infos are also stored under their
    		 // preview path when StringUtils.isEmpty(previewPath) is false, so one info can be reachable by two
    		 // keys.
    		 TransferTaskCacheManager.getInstance().clearAllCache();
    		 for (TransNode transNode: FileTransManager.getInstance().list())
    	     {
    	           String key = "";
    	           if (com.huawei.mcs.cloud.trans.TransDirection.isUpload(transNode.type))
    	           {
    	               key = transNode.localPath + transNode.file.shareGroupId;
    	           }
    	           else
    	           {
    	               key = transNode.file.contentId;
    	           }
    	           // Each node gets a new info built from the node and the context, so state held
    	           // by earlier infos is lost in the rebuild.
    	           TransferTaskInfo info = new TransferTaskInfo(transNode,context);
    	           TransferTaskCacheManager.getInstance().putTaskCache(transNode.type, key, info);
    	
    	           if (com.huawei.mcs.cloud.trans.TransDirection.isUpload(transNode.type))
    	           {
    	               if (!StringUtils.isEmpty(info.getPreviewPath()))
    	               {
    	                   TransferTaskCacheManager.getInstance().putTaskCache(transNode.type, info.getPreviewPath(), info);
    	               }
    	           }
    		 }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    /**
     * 刷新缓存数据是否有改变
     */
    protected void refershTasksCache(){
    	// Unlike initTasksCache, this clears nothing and only adds an info when none is stored
    	// under the main key, so existing infos keep their state. Each node has its own try, so a
    	// failing node skips only itself, and a null list returns early.
    	try
    	{
    		TransNode[] taskList = FileTransManager.getInstance().list();
    		if (taskList == null)
    		{
    			return;
    		}
    		for (TransNode transNode: taskList)
   	        {
    			try
    			{
    				String key = "";
    				if (com.huawei.mcs.cloud.trans.TransDirection.isUpload(transNode.type))
                    {
                        key = transNode.localPath + transNode.file.shareGroupId;
                    }
                    else
                    {
                        key = transNode.file.contentId;
                    }
    				if(TransferTaskCacheManager.getInstance().getTaskCache(transNode.type, key)==null)
    				{
    					TransferTaskInfo info = new TransferTaskInfo(transNode,context);
    					TransferTaskCacheManager.getInstance().putTaskCache(transNode.type, key, info);
    					if (com.huawei.mcs.cloud.trans.TransDirection.isUpload(transNode.type))
    	                {
    	                    if (!StringUtils.isEmpty(info.getPreviewPath()))
    	                    {
    	                        // As in the rebuild, a new upload info is also stored under its
    	                        // preview path when that path is not empty.
    	                        TransferTaskCacheManager.getInstance().putTaskCache(transNode.type, info.getPreviewPath(), info);
    	                    }
    	                }
    				}
    			}catch(Exception e){
    				
    				e.printStackTrace();
    			}
   	        }
    	}catch(Exception e){
    		
    		e.printStackTrace();
    	}
    }

    /**
     * Queued. With canExec true it calls startTask(node.id, true); otherwise the node is marked
     * searchByExt and paused. Record 30300052 is finished either way, then handlers refresh with 2
     * for upload types or 1 otherwise.
     */
    public void startTask(final TransNode node)
    {
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (node == null)
                {
                    return;
                }
                if(canExec()){
                    FileTransManager.getInstance().startTask(node.id, true);
                }
                else
                {
                    node.fileType = FileNode.Type.searchByExt;
                    FileTransManager.getInstance().pauseTask(node.id);
                }
                // 记录上报日志：开始 30300052
                RecordPackageUtils.getInstance().get("30300052").finishSimple(context, true);
                refreshTask(com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type) ? 2 : 1);
            }
        });
    }

    /**
     * Queued. A blank id returns before the list is read. canExec is checked once per matching
     * node.
     */
    public void startTask(final String fileId)
    {
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {                
                if (TextUtil.isBlank(fileId))
                {
                    return;
                }
                TransNode[] taskList = FileTransManager.getInstance().list();
                for (TransNode node : taskList)
                {
                    // Starts every node whose file.contentId equals fileId, not just the first.
                    if (fileId.equals(node.file.contentId)&&canExec())
                    {
                        FileTransManager.getInstance().startTask(node.id, true);
                    }
                }
            }
        });
    }

    /**
     * Queued. type 2 or 8 starts uploads and 1 or 7 starts downloads; other values start
     * everything. With ignoreSelectionMode false it calls startTasksOf(type, false) or
     * startPending(false). With it true it calls startTasksOf(true, type) or startAll(true). Items
     * are registered again afterwards, and handlers always get 1073741825.
     */
    public void startAll(final int type, final boolean ignoreSelectionMode)
    {
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (canExec())
                {
                    if (type == 2 || type == 8)
                    {
                        tempStartAllUpload();
                        if (!ignoreSelectionMode)
                        {
                            FileTransManager.getInstance().startTasksOf(TransNode.Type.upload, false);
                        }
                        else
                        {
                            FileTransManager.getInstance().startTasksOf(true, TransNode.Type.upload);
                        }
                    }
                    else if (type == 1 || type ==7)
                    {
                        tempStartAllDownload();
                        if (!ignoreSelectionMode)
                        {
                            FileTransManager.getInstance().startTasksOf(TransNode.Type.download, false);
                        }
                        else
                        {
                            FileTransManager.getInstance().startTasksOf(true, TransNode.Type.download);
                        }
                    }
                    else
                    {
                        tempStartAll();
                        if (!ignoreSelectionMode)
                        {
                            FileTransManager.getInstance().startPending(false);
                        }
                        else
                        {
                            FileTransManager.getInstance().startAll(true);
                        }
                    }
                    startAndAllItems();
                }
                else
                {
                    try
                    {
                        TransNode[] taskList = FileTransManager.getInstance().list();
                        if (taskList != null)
                        {
                            for (TransNode node : taskList)
                            {
                                node.fileType = FileNode.Type.searchByExt;
                                FileTransManager.getInstance().pauseTask(node.id);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                       e.printStackTrace();
                    }
                }
                sendEmptyMesage(1073741825);
            }
        });
    }

    /* 开启除了暂停，大流量暂停的任务 */
    public void startAllTaskExceptPauseAnd4g()
    {
        // Runs on the caller's thread. Only upload nodes are set to all before
        // startPending(false).
        tempStartAllUpload();
        FileTransManager.getInstance().startPending(false);
    }

    public void startAll4GTask()
    {
        // Runs on the caller's thread. Upload nodes are set to all, then startCellularAllowed is
        // called.
        tempStartAllUpload();
        FileTransManager.getInstance().startCellularAllowed();
    }

    /**
     * 允许移动网络后开启所有任务
     */
    public void startAllByCellularOn(){
    	
    	// Queued. With canExec false every node is set to searchByExt and paused instead. Handlers
    	// get 1073741825 in both cases.
    	excutorPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				
				if(canExec())
                {
                    TransNode[] taskList = FileTransManager.getInstance().list();
                    for (TransNode node: taskList)
                    {
                        // Every node is marked all and has its manual flag set before startAll() runs.
                        node.fileType = FileNode.Type.all;
                        node.manual = true;
                    }
                    FileTransManager.getInstance().startAll();
                    // Registers every node again with size 0 after the start.
                    startAndAllItems();
                }
                else
                {
                    try
                    {
                        TransNode[] taskList = FileTransManager.getInstance().list();
                        if (taskList != null)
                        {
                            for (TransNode node : taskList)
                            {
                                node.fileType = FileNode.Type.searchByExt;
                                FileTransManager.getInstance().pauseTask(node.id);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                       e.printStackTrace();
                    }
                }
                sendEmptyMesage(1073741825);
				
			}
		});
       
    }

    /**
     * Argument-order convenience; both overloads end in sendMessage(Message).
     */
    public void sendMessage(int what, Object obj)
    {
        sendMessage(obj, what);
    }

    /**
     * A fresh Message is built; arg1 is set to Constants.TRANSFER_CLOUD by the overload it calls.
     */
    public void sendMessage(Object obj, int what)
    {
        Message msg = new Message();
        msg.obj = obj;
        msg.what = what;
        sendMessage(msg);
    }

    /**
     * Posts a delayed empty message to each handler. Unlike the other senders it sets no arg1.
     */
    public void sendDelayMesage(int what, long delay)
    {
        for (Handler handler : handlers)
        {
            handler.sendEmptyMessageDelayed(what, delay);
        }

    }

    /**
     * Builds a new Message for every handler, because one Message object cannot sit in two queues.
     */
    public void sendEmptyMesage(int what)
    {
        for (Handler handler : handlers)
        {
            Message mesage = new Message();
            mesage.what = what;
            mesage.arg1 = Constants.TRANSFER_CLOUD;
            handler.sendMessage(mesage);
        }
    }

    /**
     * arg1 on the caller's msg is overwritten. Each handler gets a Message.obtain copy, and the
     * original object itself is never queued.
     */
    public void sendMessage(Message msg)
    {
        msg.arg1 = Constants.TRANSFER_CLOUD;
        for (Handler handler : handlers)
        {
            handler.sendMessage(Message.obtain(msg));
        }
    }

    public void removeHandler(Handler handler)
    {
        // Removal uses equals, the same test addHandler uses to reject duplicates.
        handlers.remove(handler);
    }

    /**
     * 完成提示语 (成功+失败)
     * 
     * @param map
     */
    public int[] getItemsResult(Map<String, Integer> map)
    {
        // Index 0 always stays 0. Values of 1 are counted into index 1, values of 2 into index 2,
        // and other values are ignored. Example: values 1, 2, 1, 3 give [0, 2, 1]. A null map
        // gives [0, 0, 0].
        int[] result = new int[3];
        if (map != null)
        {
            int sussNum = 0;
            int failNum = 0;
            LogUtil.d("TransferTaskManager", "Items Map size: " + map.size());
            for (Map.Entry<String, Integer> entry : map.entrySet())
            {
                if (entry.getValue() == 1)
                {
                    sussNum++;
                }
                else if (entry.getValue() == 2)
                {
                    failNum++;
                }
            }
            result[1] = sussNum;
            result[2] = failNum;
            LogUtil.d("TransferTaskManager", "result sussNum : " + sussNum);
            LogUtil.d("TransferTaskManager", "result failNum : " + failNum);
        }
        return result;
    }


    public List<TransferTaskInfo> getTaskList()
    {
        // One element per listed node in list order. Elements are null where getTaskInfo found no
        // entry, and every call updates the cached infos through getTaskInfo.
        List<TransferTaskInfo> list = new ArrayList<TransferTaskInfo>();
        try
        {
            TransNode[] arr = FileTransManager.getInstance().list();
            if (arr != null)
            {
                for (TransNode node : arr)
                {
                    list.add(getTaskInfo(node));
                }
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
        return list;
    }
    
    public Long getWaitWiFiTaskTotalSize() {
		// Sums file.size over nodes whose allowCellular flag, the value getTaskInfo copies into isAllowCellular, is
		// false. Values 100 and 250 with s false plus 999 with s true give 350.
		Long totalSize = 0L;
		TransNode[] tasks = FileTransManager.getInstance().list();
		if (tasks == null) {
			return totalSize;
		}
		for (TransNode tn : tasks) {
			if (!tn.allowCellular) {
				totalSize += tn.file.size;
			}
		}
		return totalSize;
	}

    public List<TransferTaskInfo> getTaskList(boolean isUpload)
    {
        // Keeps only upload-type nodes when isUpload is true, or download-type nodes when it is
        // false. It drops nodes without a cache entry, so the result can be shorter than the node
        // list.
        List<TransferTaskInfo> list = new ArrayList<TransferTaskInfo>();
        try
        {
            TransNode[] arr = FileTransManager.getInstance().list();
            Log.e("TransferCloudUploadPrst", "getTaskList nodes.length: " + arr.length);
            if (arr != null)
            {
                for (TransNode node : arr)
                {
                    if (isUpload)
                    {
                        if (com.huawei.mcs.cloud.trans.TransDirection.isUpload(node.type))
                        {
                            TransferTaskInfo info = getTaskInfo(node);
                            if (info != null)
                            {
                                list.add(info);
                            }
                        }
                    }
                    else
                    {
                        if (com.huawei.mcs.cloud.trans.TransDirection.isDownload(node.type))
                        {
                            TransferTaskInfo info = getTaskInfo(node);
                            if (info != null)
                            {
                                list.add(info);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
        return list;
    }
    
    protected void tempStartAllDownload(){

        // Marks only nodes for which isDownload holds; it pairs with the download pauses and
        // starts.
        try
        {
            TransNode[] taskList = FileTransManager.getInstance().list();
            for (TransNode node : taskList)
            {
                if (com.huawei.mcs.cloud.trans.TransDirection.isDownload(node.type))
                {
                    node.fileType = FileNode.Type.all;
                }
            }
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
    }
    
    

    public void refersh()
    {
        // Broadcasts 1073741894 to the handlers only; MessageCenter is not told.
        sendEmptyMesage(1073741894);
    }
    
    public void refreshTask(int from)
    {
    	// Handlers receive 1073741847 with the direction code as obj: 2 for upload types and 1 for
    	// the rest.
    	sendMessage(1073741847, Integer.valueOf(from));
    }



    //下载任务缓存删除
    public void deleteDownloadingTasks(String contentId)
    {
        // Checks the plain download entry first and the group share entry second, and handles only
        // the first one found. The item and cache entry are removed on the caller's thread before
        // deleteTask is queued, so that job's own lookup runs after the entry is gone.
        TransferTaskInfo downInfo = getInstance(context).getTransferDownloadTask(1, contentId);
        TransferTaskInfo groupInfo = getInstance(context).getTransferDownloadTask(7, contentId);
        if (downInfo != null)
        {
            getInstance(context).removeDownloadItem(downInfo.getNode().type, downInfo.getContentId());
            getInstance(context).removeCache(downInfo.getNode());
            deleteTask(downInfo.getNode());
            sendMessage(1073741864, Integer.valueOf(-1));
        }else if (groupInfo != null) {
            getInstance(context).removeDownloadItem(groupInfo.getNode().type, groupInfo.getContentId());
            getInstance(context).removeCache(groupInfo.getNode());
            deleteTask(groupInfo.getNode());
            sendMessage(1073741864, Integer.valueOf(-1));
        }
    }
    
    /**
     * 更新任务是否允许运营商流量的标识
     * @param task
     * @param isAllowCellular
     */
    public void updateTaskIsCellularState(final TransNode task, final boolean isAllowCellular)
    {
        // Same as the list overload: a new thread, with the call returning before the flag is set.
        ThreadRunner.runInNewThread(new Runnable() {

            @Override
            public void run() {
                FileTransManager.getInstance().setAllowCellular(task, isAllowCellular);
            }
        });
    }
    
    /**
     * 全部开始后执行
     * 
     * @param type
     */
    protected void execAll(final int type)
    {
        // type is not used. The job sleeps 500 ms, marks all nodes and calls startAll() only when
        // SELECTION_MODE is off, and it refreshes in every case.
        excutorPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
            	try
            	{
            		if (!ConfigUtil.TransConfig.SELECTION_MODE)
            		{
            			// This sleep holds one of the five pool threads for its duration.
            			Thread.sleep(500);
            			tempStartAll();
            			FileTransManager.getInstance().startAll();
            		}
            	}
            	catch (Exception e)
            	{
            		e.printStackTrace();
            	}
            	finally
            	{
            		refersh();
            	}
            }
        });
    }
    
    protected boolean isAdd(List<Base> list,int form,FileNode[] nodes){
    	
    	// True when any list element matches any node. An empty list gives false.
    	for (Base saveBase: list)
        {// 判断是否加入第一顺位
            if (this.isAdd(saveBase, form, nodes))
            {
                return true;
            }
        }
    	return false;
    }

    protected boolean isAdd(Base saveBase, int form, FileNode nodes[]){
    	
    	try
    	{
    		// Only form 2 (node.localPath against the local path) and form 1 (node.contentId against the id) can
    		// match. Forms 7 and 8 and any other value give false, so those tasks always refresh;
    		// exceptions also give false.
    		for (FileNode node: nodes)
            {
            	if (form == 2)
                {
                    // Compared with equals on node.localPath, so a null path throws, is caught
                    // below, and gives false.
                    if (node.localPath.equals(saveBase.getLocalPath()))
                    {
                        return true;
                    }
                }
                else if (form == 1 && node.contentId.equals(saveBase.getId()))
                {
                    return true;
                }
            }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return false;
    }
}
