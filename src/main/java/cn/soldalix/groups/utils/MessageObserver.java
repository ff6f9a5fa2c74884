package cn.soldalix.groups.utils;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * 数据变化的观察者：每次变化向 handler 发一条 what 消息（obj 为变化的 uri，可能为 null）。
 * Changes that come while an earlier message is still queued are merged into it.
 */
public class MessageObserver extends ContentObserver {

    private final Handler handler;
    private final int what;

    public MessageObserver(Handler handler, int what) {
        super(handler);
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (handler != null && !handler.hasMessages(what)) {
            handler.obtainMessage(what, uri).sendToTarget();
        }
    }
}
