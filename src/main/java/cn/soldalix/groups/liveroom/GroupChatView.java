package cn.soldalix.groups.liveroom;

import android.view.View;

import cn.soldalix.groups.logic.transport.data.LiveRoomData;

import java.util.List;

/**
 * Screen-side operations for a group live room: view updates, counters, member lookup, messages
 * and cleanup.
 */
public interface GroupChatView {


    /**
     * 刷新列表
     */
    void reload();

    /**
     * 显示控件
     */
    <T extends View> void showView(T view);

    /**
     * 更新 控件 背景
     */
    <T extends View> void setViewResource(T view, int id);

    /**
     * 更新 控件 文案
     */
    <T extends View> void setViewText(T view, String text);

    /**
     * 发送文本消息
     *
     */
    void sendMessage(String message, String toUserId);

    /**
     * 更新 观众队列，举手请求
     *
     */
    void updateCounts(int audienceCount, int requestCount, int alertCount);

    /**
     * 清空消息列表
     */
    void clearItems();

    /**
     * 设置 View 专用 标记
     */
    <T extends View> void setViewTag(T view, String userId);

    /**
     * 设置 View 文案提示
     */
    <T extends View> void setViewHint(T view, String text);

    /**
     * 查找 用户 列表
     *
     */
    List<String> getMemberIds();

    /**
     * 更新 请求按钮 文案
     *
     */
    <T extends View> void setViewDescription(T view, String description);

    /**
     * 获取 用户 总数
     *
     */
    int getMemberCount();

    /**
     * 根据 Id 查找 用户数据
     */
    LiveRoomData.LiveUserInfo getUserInfo(String userId);

    /**
     * 用户 退出
     */
    void onUserExit(String userId,int type);

    /**
     * 释放资源
     */
    void release();

    /**
     * 显示提示
     *
     */
    void showMessage(int requestType, String extra);

    /**
     * Position of a user, found by ID. What an unknown ID yields is left to the implementation.
     */
    int indexOfUser(String userId);
}
