/*
 * Picks one of five card kinds for each group of recent changes, using the content type of the
 * group's first usable item. Pictures and videos get the grid layout; audio, documents and other
 * files get the list layout. On bind, the card gets the first eight characters of that item's
 * update time as its current date, then fills itself from the whole group. getItemViewType and
 * onCreateViewHolder must agree on the TYPE_ values, and both rely on firstItem so that they judge
 * the same item.
 */
package com.chinamobile.mcloud.sdk.main.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.McsContentItem;
import com.chinamobile.mcloud.sdk.base.data.qryResentChange.McsTypeChangeInfo;
import com.chinamobile.mcloud.sdk.main.R;
import com.chinamobile.mcloud.sdk.main.adapter.viewholder.DocumentViewHolder;
import com.chinamobile.mcloud.sdk.main.adapter.viewholder.MainNewsBaseViewHolder;
import com.chinamobile.mcloud.sdk.main.adapter.viewholder.MusicViewHolder;
import com.chinamobile.mcloud.sdk.main.adapter.viewholder.OtherViewHolder;
import com.chinamobile.mcloud.sdk.main.adapter.viewholder.PictureViewHolder;
import com.chinamobile.mcloud.sdk.main.adapter.viewholder.VideoViewHolder;

/**
 * The personal "latest" tab: one card per group of recent changes, a picture, video, audio,
 * document or other-files card by the type of the group's contents. Each card carries the day
 * of its group (yyyyMMdd) for its "more" link.
 */
public class MainPersonalNewsFragmentAdapter extends RecyclerBaseAdapter<McsTypeChangeInfo, MainNewsBaseViewHolder> {

    /**
     * These view types are returned by getItemViewType and switched on in onCreateViewHolder. Any
     * value not handled there falls through to the other-files card.
     */
    private static final int TYPE_PICTURE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_MUSIC = 3;
    private static final int TYPE_DOCUMENT = 4;
    private static final int TYPE_OTHER = 5;

    /**
     * Returns the first item that carries content info, skipping null items and items without it.
     * It returns null for a null group, a null list, or a list with no such item. For example,
     * [null, item without info, item A] gives item A.
     */
    private static McsContentItem firstItem(McsTypeChangeInfo info) {
        if (info == null || info.contentItems == null) {
            return null;
        }
        for (McsContentItem item : info.contentItems) {
            if (item != null && item.contentInfo != null) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        McsContentItem item = firstItem(getItem(position));
        // A group with no usable item is shown as an other-files card.
        if (item == null) {
            return TYPE_OTHER;
        }
        // Only the first usable item decides the card, even when the group mixes content types.
        long type = item.contentInfo.contentType;
        if (type == Constant.TYPE_CONTENT_IMAGE) {
            return TYPE_PICTURE;
        } else if (type == Constant.TYPE_CONTENT_VIDEO) {
            return TYPE_VIDEO;
        } else if (type == Constant.TYPE_CONTENT_AUDIO) {
            return TYPE_MUSIC;
        } else if (type == Constant.TYPE_CONTENT_DOCUMENT || type == Constant.TYPE_CONTENT_SHARED_EDIT
                || type == Constant.TYPE_CONTENT_SHARED_EXCEL || type == Constant.TYPE_CONTENT_SHARED_PPT) {
            // The plain document type and the three shared editing types all share the document
            // card.
            return TYPE_DOCUMENT;
        }
        // Content types matched by none of the checks above, for example anything not image,
        // video, audio or document, get the other-files card.
        return TYPE_OTHER;
    }

    @NonNull
    @Override
    public MainNewsBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_PICTURE:
                return new PictureViewHolder(inflater.inflate(R.layout.adapter_main_news_grid, parent, false));
            case TYPE_VIDEO:
                return new VideoViewHolder(inflater.inflate(R.layout.adapter_main_news_grid, parent, false));
            case TYPE_MUSIC:
                return new MusicViewHolder(inflater.inflate(R.layout.adapter_main_news_list, parent, false));
            case TYPE_DOCUMENT:
                return new DocumentViewHolder(inflater.inflate(R.layout.adapter_main_news_list, parent, false));
            default:
                return new OtherViewHolder(inflater.inflate(R.layout.adapter_main_news_list, parent, false));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull MainNewsBaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        McsTypeChangeInfo info = getItem(position);
        // A null group skips binding, so the holder keeps its previous date and contents.
        if (info == null) {
            return;
        }
        McsContentItem item = firstItem(info);
        // Only the first usable item's time is used. A group with no such item gets a null date.
        String time = item == null ? null : item.contentInfo.updateTime;
        // The time is cut to its first eight characters. For example, "20190315093000" becomes
        // "20190315". A time shorter than eight characters is kept whole, and null stays null.
        holder.mCurrentDate = time != null && time.length() >= 8 ? time.substring(0, 8) : time;
        holder.onBindViewHolder(info);
    }
}
