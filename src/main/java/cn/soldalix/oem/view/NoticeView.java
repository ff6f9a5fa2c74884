/*
 * A ViewFlipper of notice pages, two rows per page, whose texts and new-marks come from a
 * NoticeItemProvider. Tapping a row reads the Message in that row's tag, shows the fragment's
 * loading message and requests the message's parent group; onResponse closes the loading indicator
 * and, if the reply is accepted, opens the tapped message's screen. selectedMessage carries the
 * tapped row from onClick to onResponse, so a second tap before the reply arrives makes that reply
 * open the second message.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.StringUtils;

public class NoticeView<T> extends ViewFlipper implements View.OnClickListener,  Response.ResponseListener {


    /**
     * getItemText receives the row view itself, and onClick later reads that row's tag as a
     * Message.
     */
    public interface NoticeItemProvider {
        /**
         * 获取文本
         *
         * @param position 位置
         * @return 文本
         */
        String getItemText(View child, int position);

        /**
         * 是否为新
         *
         * @param position 位置
         * @return 是否为新
         */
        boolean isItemNew(int position);
    }

    /**
     * Fragment used only to show and dismiss the loading indicator; both calls are skipped while
     * it is null.
     */
    private BaseResponseFragment listener;

    private Message selectedMessage;


    public NoticeView(Context context) {
        super(context);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 单项绑定
     *
     * @param view         item view布局
     * @param position     当前位置
     * @param viewId       item容器id, 绑定滑动监听
     * @param titleId      item标题id
     * @param markId       item标记id
     * @param noticeitemProvider 提供文本和标记
     */
    private void bindItem(View view, int position, int viewId, int titleId, int markId, NoticeItemProvider noticeitemProvider) {

            View child = view.findViewById(viewId);
            child.setOnTouchListener(touchListener);
            // setNotices passes the same id for the container and the title, so the row found here
            // is itself the TextView written below.
            String title = noticeitemProvider.getItemText(child, position);
            child.setOnClickListener(this);
            if(StringUtils.isNotEmpty(title)) {
                boolean isNew = noticeitemProvider.isItemNew(position);

                ((TextView) view.findViewById(titleId)).setText(title);
                int dotResId = isNew ? R.drawable.notice_dot : R.drawable.ic_newest;
                ((ImageView) view.findViewById(markId)).setImageResource(dotResId);
            }
            // Rows with empty text are hidden, which covers positions past the last notice.
            child.setVisibility(StringUtils.isNotEmpty(title) ? VISIBLE : GONE);
    }

    /**
     * 滚动平台通知栏: 每页两条
     * @param fragment fragment
     * @param count 数量
     * @param provider provider
     * @param duration 自动切换间隔
     */
    public void setNotices(BaseResponseFragment fragment, int count,  final int duration,  NoticeItemProvider provider) {
        this.listener = fragment;
        setAnimateFirstView(false);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Pages step two positions at a time; with count 3 they cover 0-1 and 2-3, so the provider
        // is asked for position 3 and must return empty text to hide that row.
        for (int position = 0; position < count; position+=2) {
            View view = inflater.inflate(R.layout.notice_item_view, this, false);
            bindItem(view, position, R.id.content1, R.id.content1, R.id.image1, provider);
            bindItem(view, position+1, R.id.content2, R.id.content2, R.id.image2, provider);
            addView(view);
        }
        // Flipping starts only with at least two pages; count 2 gives one static page.
        if(count >= 3) {
            setFlipInterval(duration);
            startFlipping();
        }
    }

    /**
     * Returning false leaves the event to the row, so its click still fires; pressing stops
     * automatic flipping and releasing advances one page.
     */
    private View.OnTouchListener touchListener  = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    stopFlipping();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setDisplayedChild(getDisplayedChild()+1); // 手松开后切换到下一页
                    break;
            }

            return false;
        }
    };

    @Override
    public void onClick(View v) {
        selectedMessage = (Message)v.getTag();
        // A message without an ID cannot be looked up, so the tap is ignored before any loading
        // indicator appears.
        if (selectedMessage.getId() == null) {
            return;
        }

        if(null != listener) {
            listener.showLoadingMessage(R.string.please_wait);
        }

        MessageService.getInstance(getContext().getApplicationContext()).requestParentGroup(String.valueOf(selectedMessage.getId()), null,
                UserInfo.get().getUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onResponse(Response response) {
        MessageListResp resp = (MessageListResp) response.getData();
        if (null != listener) {
            // Dismissed before the result is checked, so the indicator also closes on failed or
            // empty replies.
            listener.dismissLoadingDialog();
        }

        if (null == resp || resp.getCode() != 1) return;

        Message message = resp.getMessage();
        if (message != null) {
            String viewType = message.getStatus();
            Long id = message.getId();
            // Status "d" or a missing ID in the reply stops navigation; otherwise the reply only
            // gates the jump, and the intent is built from the tapped message.
            if ("d".equals(viewType) || id == null) {
                return;
            }

            Intent intent = ViewOfficalAccountMessage.newIntent(getContext(), null, selectedMessage.getGroupIdValue(), selectedMessage.getType(), selectedMessage.getGroupName(),
                    String.valueOf(selectedMessage.getId()), MessageService.getMessageUri(selectedMessage.getGroupIdValue()), false);
            getContext().startActivity(intent);
        }
    }
}
