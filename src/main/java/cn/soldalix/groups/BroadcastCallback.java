package cn.soldalix.groups;

import android.content.Intent;

/**
 * 应用内广播的接收者：由 MGApp.registerCallback 按 action 登记，收到该 action 时调用。
 */
public interface BroadcastCallback {

    void onBroadcast(Intent intent);
}
