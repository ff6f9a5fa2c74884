/*
 * Lays out one row per audio item, each row taken from a shared cache of row views or inflated
 * from message_audio_item. setData returns every current row to the cache and then binds one row
 * per item. bindItem tags the row, the bubble and the delete mark with the item, so onClick reads
 * the item back from the clicked view and passes it, with its parent row, to the delete or click
 * listener. Rows go back to the cache on setData and removeItemView, so one row can later show an
 * item of another message.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;

/**
 * 一条消息（或发布页）里的语音列表，一段一行：语音气泡（AudioBubbleView，显示时长）和可编辑时的删除
 * 标记。时长由 ValueGetter 从数据项取（毫秒），点气泡交给 ClickListener，点删除交给 DeleteListener；
 * 每行绑定后交给 ValueBinder，好让列表按播放状态改气泡。setViewCaches 给的列表在多条消息间共用行视图。
 */
public class MessageAudiosView extends LinearLayout implements View.OnClickListener {

    public interface ClickListener {
        void onAudioClick(MessageAudiosView audiosView, View itemView, View bubbleView, Object item);
    }

    public interface DeleteListener {
        void onAudioDelete(MessageAudiosView audiosView, View itemView, Object item);
    }

    /** 数据项的时长，毫秒 */
    public interface ValueGetter<T> {
        long getAudioDuration(T item);
    }

    public interface ValueBinder {
        void onAudioViewBound(MessageAudiosView audiosView, View itemView, View bubbleView, Object item);
    }

    private ClickListener clickListener;
    private DeleteListener deleteListener;
    private ValueGetter valueGetter;
    private ValueBinder valueBinder;
    /**
     * A shared list of detached rows; when it is null, removed rows are simply dropped.
     */
    private ArrayList<View> viewCaches;
    private boolean editable;
    private boolean onlineRecord;

    public MessageAudiosView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MessageAudiosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public MessageAudiosView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setClickListener(ClickListener l) {
        this.clickListener = l;
    }

    public void setDeleteListener(DeleteListener l) {
        this.deleteListener = l;
    }

    public void setValueGetter(ValueGetter getter) {
        this.valueGetter = getter;
    }

    public void setValueBinder(ValueBinder binder) {
        this.valueBinder = binder;
    }

    public void setViewCaches(ArrayList<View> viewCaches) {
        this.viewCaches = viewCaches;
    }

    /**
     * 按 items 重建各行。editable 时每行有删除标记；onlineRecord（在线录音消息）时气泡占满一行。
     */
    public void setData(List<?> items, boolean editable, boolean onlineRecord) {
        this.editable = editable;
        this.onlineRecord = onlineRecord;
        // Current rows are cached before new ones are taken, so setData can pull them straight
        // back out. Null items leaves the view empty.
        recycleItemViews();
        if (items == null) {
            return;
        }
        for (Object item : items) {
            View itemView = obtainItemView();
            bindItem(itemView, item);
            addView(itemView);
        }
    }

    /** 去掉一行（其数据已由调用方删除） */
    public void removeItemView(View itemView) {
        // Ignores null and rows that are not children of this view, so a second call for the same
        // row does nothing.
        if (itemView == null || itemView.getParent() != this) {
            return;
        }
        removeView(itemView);
        cacheItemView(itemView);
    }

    private void bindItem(View itemView, Object item) {
        // The item is stored on the row, the bubble and the delete mark, because onClick reads it
        // from whichever view was clicked.
        itemView.setTag(R.id.tag_obj, item);
        AudioBubbleView bubble = (AudioBubbleView) itemView.findViewById(R.id.audio_bubble);
        bubble.setTag(R.id.tag_obj, item);
        bubble.setOnClickListener(this);
        // Rows are reused, so the bubble is reset before showing this item.
        bubble.reset();
        // Without a getter every bubble shows 0''.
        long duration = valueGetter != null ? valueGetter.getAudioDuration(item) : 0L;
        bubble.setDuration(formatDuration(duration));
        ViewGroup.LayoutParams lp = bubble.getLayoutParams();
        lp.width = onlineRecord ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        bubble.setLayoutParams(lp);

        View delete = itemView.findViewById(R.id.audio_delete);
        delete.setTag(R.id.tag_obj, item);
        delete.setVisibility(editable ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(this);

        // The binder runs last, so what it sets on the bubble is not overwritten by this method.
        if (valueBinder != null) {
            valueBinder.onAudioViewBound(this, itemView, bubble, item);
        }
    }

    /** 时长文字：秒数向上取整，如 12'' */
    private static String formatDuration(long durationMs) {
        // Rounds up to whole seconds: 12001 ms gives 13'', 12000 ms gives 12'', 1 ms gives 1'' and
        // 0 gives 0''.
        long seconds = (durationMs + 999L) / 1000L;
        return seconds + "''";
    }

    @Override
    public void onClick(View v) {
        // The bubble and the delete mark are taken to be direct children of the row, so their
        // parent is the row handed to the listeners.
        View itemView = (View) v.getParent();
        Object item = v.getTag(R.id.tag_obj);
        if (v.getId() == R.id.audio_delete) {
            if (deleteListener != null) {
                deleteListener.onAudioDelete(this, itemView, item);
            }
        } else if (clickListener != null) {
            clickListener.onAudioClick(this, itemView, v, item);
        }
    }

    private View obtainItemView() {
        if (viewCaches != null && !viewCaches.isEmpty()) {
            // Pops the last cached row. A row still attached to some parent is dropped from the
            // cache, and a new row is inflated instead.
            View cached = viewCaches.remove(viewCaches.size() - 1);
            if (cached.getParent() == null) {
                return cached;
            }
        }
        // Inflated with this view as parent but not attached, so the row gets this layout's params
        // and setData adds it itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.message_audio_item, this, false);
    }

    private void recycleItemViews() {
        // Walks backwards so removeViewAt(i) does not shift the indices still to visit.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            removeViewAt(i);
            cacheItemView(child);
        }
    }

    private void cacheItemView(View itemView) {
        if (viewCaches != null) {
            // Only the row's own tag is cleared; the bubble and delete tags are overwritten on the
            // next bind.
            itemView.setTag(R.id.tag_obj, null);
            viewCaches.add(itemView);
        }
    }
}
