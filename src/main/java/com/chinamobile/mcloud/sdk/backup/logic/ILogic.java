package com.chinamobile.mcloud.sdk.backup.logic;

import android.content.Context;
import android.os.Handler;

/**
 * A piece of backup logic, created once by the logic builder and shared by the screens, which
 * receive its results through their handlers.
 */
public interface ILogic {

    void init(Context context);

    void addHandler(Handler handler);

    void removeHandler(Handler handler);
}
