package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.utils.StringUtils;

/**
 * What a click on a part of a message card opens: its link, the message itself, its images.
 * Each starts the screen from the fragment the card is shown in.
 */
public class MessageActions {

    /**
     * The page the message links to (its link url, else its url); a message without one opens the CRM client it names
     * (openClient), else nothing.
     */
    public static void openLink(Fragment fragment, Activity activity, MessageModel msg) {
        if (msg == null || activity == null) {
            return;
        }
        String url = StringUtils.firstNotEmpty(msg.getLinkUrl(), msg.getUrl());
        if (StringUtils.isEmpty(url)) {
            openClient(fragment, activity, msg, msg.getGroupNumber());
            return;
        }
        String title = StringUtils.firstNotEmpty(msg.getShareTitle(), msg.getTitle());
        fragment.startActivity(ViewWebPage.newIntent(activity, title, url));
    }

    /**
     * The CRM client the message names (clientId / clientName of its extra data, as the card's client
     * line shows them): the client group's info page, opened from the message's group.
     */
    public static void openClient(Fragment fragment, Activity activity, MessageModel msg, String groupNumber) {
        if (msg == null || activity == null || StringUtils.isEmpty(msg.getExtraData())) {
            return;
        }
        String clientId;
        try {
            com.google.gson.JsonObject o = new com.google.gson.JsonParser().parse(msg.getExtraData()).getAsJsonObject();
            clientId = o.has("clientId") && !o.get("clientId").isJsonNull() ? o.get("clientId").getAsString() : null;
        } catch (RuntimeException e) {
            return;
        }
        if (StringUtils.isEmpty(clientId)) {
            return;
        }
        // the page reads the client group kept locally by its number
        ContentHelper.ContentRecord client = ContentHelper.ContentRecord.load(activity, ContentUris2.Groups.CONTENT_URI, clientId,
                UserInfo.get().getUserId());
        fragment.startActivity(cn.soldalix.groups.ui.NormalActivity.crmClientDetail(activity,
                client == null ? null : client.getNumber(), clientId, null, groupNumber));
    }

    /** The greeting-card page of a 1071 message: the page it links to, where a card is picked and paid for. */
    public static void openGreetingCard(Fragment fragment, Activity activity, MessageModel msg, String groupNumber) {
        openLink(fragment, activity, msg);
    }

    /** The detail page of the message, in the group it was sent to. */
    public static void openMessage(Fragment fragment, Activity activity, MessageModel msg, String groupId,
                                   String groupNumber, String groupName, String groupType) {
        if (msg == null || activity == null) {
            return;
        }
        fragment.startActivity(ViewMessage.createIntent(activity, groupId, groupNumber, groupType, groupName,
                msg.getMsgId()));
    }

    /** All images of the message, from the first. */
    public static void openImages(Fragment fragment, Activity activity, MessageModel msg, ImagesView imagesView, View v) {
        if (msg == null || activity == null) {
            return;
        }
        Intent intent = ViewImages.newIntent(activity, msg.getMsgId(), 0);
        ViewImages.setFromMessage(intent, true);
        fragment.startActivity(intent);
    }

    /**
     * The images of the card's grid, opened at the one clicked. Only photos are shown: the records
     * a card adds (position, category, QR code) are skipped, and the index follows.
     */
    public static void openImageAt(Fragment fragment, Activity activity, MessageModel msg, ImagesView imagesView,
                                   AdapterView<?> parent, View v, int position) {
        if (activity == null || imagesView == null || imagesView.getRecords() == null) {
            return;
        }
        ArrayList<ViewImage> images = new ArrayList<>();
        int index = 0;
        ArrayList<ContentHelper.AttachmentRecord> records = imagesView.getRecords();
        for (int i = 0; i < records.size(); i++) {
            ContentHelper.AttachmentRecord r = records.get(i);
            String type = r.getType();
            if ("position".equals(type) || "category".equals(type) || "qrCode".equals(type)) {
                continue;
            }
            if (i == position) {
                index = images.size();
            }
            String url = r.getPath();
            if (!StringUtils.isEmpty(url) && !url.startsWith("http")) {
                url = WebUrls.getFullUrl(url);
            }
            Long id = r.getId();
            images.add(new ViewImage(r.getLocalPath(), url, id == null ? 0L : id));
        }
        if (images.isEmpty()) {
            return;
        }
        fragment.startActivity(ViewImages.newIntent(activity, images, index));
    }
}
