/*
 * Publishes a site-share message as a child of the message whose id arrives in the "parent_id"
 * argument. The message must have both text and at least one media item before it is sent.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtil;

import java.util.List;

@FragmentName("PublishSiteShareMessageFragment")
public class PublishSiteShareFragment extends PublishMessageFragment {

    /**
     * Read in onCreate; it must be a numeric string, because buildMessage parses it with
     * Long.parseLong.
     */
    private String parentId;

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getHintResId() { return R.string.publish_site_share_hint; }

    @Override
    protected int getEmptyErrorResId() { return R.string.publish_site_share_toast; }

    @Override
    protected int getTitleResId() { return R.string.publish_site_share_title; }

    @Override
    protected Message buildMessage(boolean tempMsg) {
        Message message = super.buildMessage(tempMsg);
        if (message == null) {
            return message;
        }

        List<Media> medias = message.getMedias();
        // Text is checked before media, so an empty message with no media shows only the
        // empty-text toast.
        if (StringUtil.isEmpty(message.getContent())) {
            showShortToastResAlt(getEmptyErrorResId());
            return null;
        }

        if (medias == null || medias.isEmpty()) {
            showShortToastResAlt(R.string.publish_site_media_empty);
            return null;
        }
        // After both checks pass, the message is given the parent id, send flag "1" and a fresh
        // ref id.
        message.setParentId(Long.parseLong(parentId));
        message.setSendFlag("1");
        message.setRefId(MessageService.newRefId());

        return message;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentId = getArguments().getString("parent_id");
    }
}
