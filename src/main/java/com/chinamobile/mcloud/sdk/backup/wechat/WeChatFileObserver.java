package com.chinamobile.mcloud.sdk.backup.wechat;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;

import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.huawei.mcs.cloud.file.node.FileNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches one WeChat directory: a file written or moved into it is added to the WeChat backup
 * while the automatic backup is on. The backup is started on the handler's thread, not on the
 * observer's.
 */
public class WeChatFileObserver extends FileObserver {

    private static final String TAG = "WeChatFileObserver";

    private final String path;
    private final Handler handler;
    private final Context context;

    public WeChatFileObserver(String path, Handler handler, Context context) {
        super(path, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
        this.path = path;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void onEvent(int event, String name) {
        if (name == null || name.startsWith(".")) {
            return;
        }
        final File file = new File(path, name);
        if (!file.isFile() || !WeChatBackupConfig.hasOpenAutoBackup(context)) {
            return;
        }
        LogUtil.d(TAG, "new file: " + file.getAbsolutePath());
        Runnable add = new Runnable() {
            @Override
            public void run() {
                List<FileNode> data = new ArrayList<>();
                data.add(new FileNode(file));
                WeChatBackupManager.getInstance().addBackup(data);
            }
        };
        if (handler != null) {
            handler.post(add);
        } else {
            add.run();
        }
    }
}
