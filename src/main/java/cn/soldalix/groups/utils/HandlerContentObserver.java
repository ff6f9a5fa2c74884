package cn.soldalix.groups.utils;

import android.os.Handler;

/**
 * 数据变化时向 handler 发 what 消息（同 {@link MessageObserver}）。
 */
public class HandlerContentObserver extends MessageObserver {

    public HandlerContentObserver(Handler handler, int what) {
        super(handler, what);
    }
}
