/*
 * Base for presenters that keep a room's reply list, storing replies locally and turning server
 * responses into list updates for the attached view. The view given to the constructor must be
 * non-null, because its activity supplies the session and the participant registry. After
 * detachView, every path that reaches the view does nothing. requestData sends through the session
 * with this presenter as the listener, and onResponse moves itself to the main thread before it
 * reads the result.
 */
package cn.soldalix.groups.liveroom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.soldalix.groups.liveroom.callback.TrtcViewCallback;
import cn.soldalix.groups.trtc.signal.ParticipantRegistry;
import cn.soldalix.groups.logic.ImSession;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.LiveRoomData;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseReplyPresenter implements Response.ResponseListener{


    /**
     * Cleared by detachView; apart from the constructor, every method reads it into a local and
     * checks it for null.
     */
    public TrtcViewCallback view;
    public final ImSession context;
    public final ParticipantRegistry replyHelper;

    public BaseReplyPresenter(TrtcViewCallback view) {
        this.view = view;
        context = ImSession.getInstance(this.view.getActivity().getApplicationContext());
        // Runs after view is assigned, because getContext reads it through getView.
        replyHelper = ParticipantRegistry.getInstance(getContext(), this.view);
    }

    public Context getContext() {
        TrtcViewCallback view = getView();
        // Returns null once the view is detached.
        return view != null ? view.getActivity() : null;
    }

    /**
     * 加入消息失败时的回调
     */
    public abstract void onReplyFailed(int status, String message);

    /**
     * 其他接口请求失败时回调
     */
    public abstract void onRequestFailed(int requestId, String jsonData, String message);

    /**
     * 添加本地的消息
     *
     */
    public void addReply(Reply replies) {
        TrtcViewCallback view = this.view;
        if (view != null && replies != null) {
            // Wrapped in a one-element list because saveReplies takes a list; the reply is stored
            // with status SENT, and the view is told after the save call returns.
            List<Reply> list = new ArrayList<>(1);
            list.add(replies);
            MessageService.saveReplies(view.getActivity(), list, getUserId(), ContentUris2.ReplyStatus.SENT,false);
            view.onReplyAdded(replies);
        }
    }

    /**
     * 根据文本生成消息并添加到本地
     */
    public void sendReplyText(String text) {
        // The text is parsed as JSON; if that gives null, addReply does nothing.
        Reply send = Reply.fromJson(text);
        addReply(send);
    }


    /**
     * 异步请求数据(请求结果会在onResponse方法中回调)
     */
    public void requestData(String method, String uri) {
        context.sendRequest(method, uri, new WeakRefResponseListener(this));
    }

    /**
     * 当前持有的 View 对象
     */
    public TrtcViewCallback getView() {
        return view;
    }

    /**
     * 获取当前用户的 ID
     *
     */
    public String getUserId() {
        return UserInfo.getInstance().getUserId();
    }

    /**
     * 释放资源, View 对象
     */
    public void detachView() {
        view = null;
    }

    @Override
    public void onResponse(Response response) {
        // Replies arrive on the http engine's thread: the view is called on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posts the same response to the main looper; the second call passes this check and
            // carries on.
            new Handler(Looper.getMainLooper()).post(() -> onResponse(response));
            return;
        }
        if (response == null) {
            return;
        }
        Request requestInfo = response.getRequestInfo();
        Object data = response.getData();
        if (data == null) {
            return;
        }
        BaseResp resp = (BaseResp) data;
        // Only a code of 1 is handled; any other code, a null response or null data is dropped
        // without telling the view.
        if (resp.getCode() != 1) {
            return;
        }
        int requestId = requestInfo.getRequestId();

        // 消息列表请求
        if (requestId == 73731) {
            LiveRoomData entity = (LiveRoomData) resp;
            List<Reply> list = entity.getReplies();
            // More pages are assumed only when a full page came back: 10 or more replies gives
            // true, and 9 or none gives false.
            boolean canLoadMore = ((Utility.isNotEmpty(list) && list.size() >= 10));
            // Read again here because the view may have been detached while the response was in
            // flight.
            TrtcViewCallback view = getView();
            if (view != null) {
                view.onRepliesLoaded(list, canLoadMore, entity.replyCount);
            }
        }
    }
}
