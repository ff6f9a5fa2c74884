package com.chinamobile.mcloud.sdk.backup.logic;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;

/**
 * Plain logic base: keeps the context and hands handlers to the message bus.
 */
public class BasicLogic implements ILogic {

    protected Context mContext;

    @Override
    public void init(Context context) {
        this.mContext = context;
    }

    @Override
    public void addHandler(Handler handler) {
        MessageCenter.getInstance().addHandler(handler);
    }

    @Override
    public void removeHandler(Handler handler) {
        MessageCenter.getInstance().removeHandler(handler);
    }
}
