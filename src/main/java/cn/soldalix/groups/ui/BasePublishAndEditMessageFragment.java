/*
 * Runs a message screen in one of two modes: it publishes a new message, or it edits an existing
 * one when a non-empty "message_id" argument is supplied. Once the activity is created, the
 * message is looked up in two local content URIs. If it is not found, a server request is made,
 * and its response (request id 1034) triggers a second local lookup. A found record is assembled
 * with its attachments, receivers and times into editMessage and handed to the subclass through
 * onMessageReady. Removed files are collected in deletedMedia, and sendMessage merges them into
 * the edited message before calling updateMessage.
 */
package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishAndEditMessageFragment")
public abstract class BasePublishAndEditMessageFragment extends PublishMessageFragment {

    /**
     * Read from the "message_id" argument in onCreate; a non-empty value switches every edit-mode
     * check (restoreDraft) on.
     */
    protected String messageId;
    /** The message being edited, as loaded by loadLocalMessage; null when publishing a new one. */
    protected Message editMessage;
    /**
     * The list most recently passed to attachMediaToMessage; onFileRemoved searches it by file id.
     */
    protected List<Media> attachedMedia;
    /**
     * Media removed by the user, each marked with status "d"; sendMessage adds them to the edited
     * message so the update carries them.
     */
    public ArrayList<Media> deletedMedia;

    @Override
    protected boolean hasChapterInfo() {
        // Edit mode reports chapter info even when the parent would not.
        return restoreDraft() || super.hasChapterInfo();
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    protected Message createMessage() {
        // Reuses the loaded message in edit mode; while it is still null (before loading finishes,
        // or when publishing) the parent builds a fresh one.
        Message m = editMessage;
        return m == null ? super.createMessage() : m;
    }

    @Override
    protected void sendMessage() {
        if (restoreDraft()) {
            // The id is set but the message has not loaded yet, for example while the server fetch
            // is pending, so sending is abandoned after closing the dialog.
            if (editMessage == null) {
                dismissLoadingDialog();
                return;
            }
            // deleted attachments are sent along so the server removes them
            if (Utility.isNotEmpty(deletedMedia)) {
                // This is the copy made in attachMediaToMessage, so appending here leaves
                // attachedMedia unchanged; contains() keeps an entry from being added twice.
                List<Media> medias = editMessage.getMedias();
                if (Utility.isNotEmpty(medias)) {
                    for (Media d : deletedMedia) {
                        if (!medias.contains(d)) {
                            medias.add(d);
                        }
                    }
                } else {
                    // With no media on the message, the deletedMedia list itself becomes the
                    // message's list, so later appends to deletedMedia also show up there.
                    editMessage.setMedias(deletedMedia);
                }
            }
            // Passes this fragment along with the group's message URI.
            MessageService.getInstance(getActivity().getApplicationContext()).updateMessage(editMessage, getUserId(), 4, this, MessageService.getMessageUri(groupNumber));
        } else {
            super.sendMessage();
        }
    }

    @Override
    public String getDisplayFileName(File f, Media media) {
        // Media carrying a server file id show their stored name; local files keep the parent's
        // naming.
        return StringUtils.isEmpty(media.getFileIdValue()) ? super.getDisplayFileName(f, media) : media.getFileName();
    }

    public void copyRecordToMedia(ContentHelper.AttachmentRecord record, Media media) {
        media.setId(record.getId());
        media.setType(record.getType());
        // The file id is parsed out of the stored URL rather than copied.
        media.setFileId(WebUrls.parseFileId(record.getFileUrl()));
        media.setFileName(record.getFileName());
        media.setSize(record.getSize());
        media.setStatus(record.getStatus());
        media.setRemark(record.getRemark());
        media.setExtension(record.getExtension());
        media.setDescription(record.getDescription());

        // Duration and watch time are copied only when non-null, so a null in the record leaves
        // the media's existing value.
        Long l = record.getDuration();
        if (l != null) {
            media.setDuration(l);
        }
        l = record.getWatchTime();
        if (l != null) {
            media.setWatchTime(l);
        }
    }

    /**
     * A null record is ignored. editMessage is set before filling, and onMessageReady is called
     * last so the subclass receives a fully assembled message.
     */
    public void loadLocalMessage(ContentHelper.ChannelRecord record) {
        if (record != null) {
            Message m = new Message();
            editMessage = m;
            Utility.fillMessage(m, record);

            String userId = getUserId();
            ArrayList<ContentHelper.AttachmentRecord> list = ContentHelper.AttachmentRecord.queryList(getActivity(), ContentUris2.MediaUris.CONTENT_URI, messageId, userId);

            // With no attachment rows, attachedMedia and the notify list keep their previous
            // values.
            if (Utility.isNotEmpty(list)) {
                ArrayList<Media> medias = new ArrayList<>();
                for (ContentHelper.AttachmentRecord attachment : list) {
                    Media media = new Media();
                    copyRecordToMedia(attachment, media);
                    medias.add(media);
                }
                attachMediaToMessage(medias, m);
            }

            // toMessageMembers returns null when no rows exist, so toUsers may be null.
            List<MessageReceiver> toUsers = toMessageMembers(ContentHelper.ApprovalMemberRecord.queryList(ContentUris2.MemberUris.CONTENT_URI, getActivity(), messageId, getUserId()));
            editMessage.setToUsers(toUsers);

            List<MsgTime> msgTimes = toMsgTimes(ContentHelper.ContentEntry.query(getActivity(), getUserId(), messageId));
            editMessage.setTimes(msgTimes);

            onMessageReady(m);
        }
    }

    protected abstract void onMessageReady(@NonNull Message m);

    public void attachMediaToMessage(List<Media> medias, Message m) {
        // attachedMedia holds the caller's list, while the message gets its own copy so send-time
        // additions don't leak back.
        attachedMedia = medias;
        setNotifyMedias(attachedMedia);

        ArrayList<Media> media = new ArrayList<Media>();
        media.addAll(attachedMedia);
        m.setMedias(media);
    }

    public String exitDeleteMode() {
        return messageId;
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();

        if (requestId != 1034) {
            super.dispatchResponse(response);
            return;
        }

        dismissLoadingDialog();

        // Only code 1 counts as success; any other result just leaves the dialog closed.
        BaseResp resp = (MessageListResp) response.getData();

        if (resp == null || resp.getCode() != 1) {
            return;
        }

        // The message is read again from local storage rather than from resp; if it is still
        // absent nothing loads.
        ContentHelper.ChannelRecord record = ContentHelper.ChannelRecord.query(getActivity(), MessageService.getMessageUri(groupNumber), messageId, getUserId());
        if (record != null) {
            loadLocalMessage(record);
        }
    }

    protected void focusAndShowInput() {
        // Does nothing when publishing. Otherwise it tries the group's message URI first, then
        // GroupMembersUri.
        if (StringUtils.isNotEmpty(messageId)) {
            ContentHelper.ChannelRecord record = ContentHelper.ChannelRecord.query(getActivity(), MessageService.getMessageUri(groupNumber), messageId, getUserId());
            if (record == null) {
                record = ContentHelper.ChannelRecord.query(getActivity(), ContentUris2.GroupMembersUri.CONTENT_URI, messageId, getUserId());
            }
            if (record == null) {
                // not cached locally, fetch it from the server
                showLoadingById(R.string.loading_data, true);
                // The loading dialog opened here is closed in dispatchResponse, or in sendMessage
                // if the user sends first.
                MessageService.getInstance(getContext()).requestParentGroup(messageId, groupNumber, getUserId(), this);
                return;
            }
            loadLocalMessage(record);
        }
    }

    @Override
    protected void addRecommendCheckBox(View view) {
        // saveDraft is always false in this class, so the checkbox appears only if a subclass
        // overrides it.
        if (saveDraft()) {
            super.addRecommendCheckBox(view);
        }
    }

    public boolean restoreDraft() {
        return StringUtils.isNotEmpty(messageId);
    }

    public boolean saveDraft() {
        return false;
    }

    /**
     * 将记录转换为消息接收人
     *
     * @param records 记录
     * @return 消息接收人列表
     */
    protected List<MessageReceiver> toMessageMembers(List<ContentHelper.ApprovalMemberRecord> records) {
        // Null or empty input yields null; otherwise the loop runs at least once, so the result is
        // a non-null list with one receiver per record.
        if (records == null || records.isEmpty()) {
            return null;
        }
        List<MessageReceiver> messageMembers = null;
        for (ContentHelper.ApprovalMemberRecord m : records) {
            if (messageMembers == null) {
                messageMembers = new ArrayList<>();
            }
            MessageReceiver messageMember = new MessageReceiver();
            messageMember.setId(m.getId());
            messageMember.setUserId(m.getUserId());
            messageMember.setName(m.getName());
            messageMember.setType(m.getType());
            messageMember.setGroupId(m.getGroupId());
            messageMember.setAvatar(m.getAvatar());
            messageMember.setMobileNum(m.getMobile());
            messageMember.setRole(m.role);
            messageMembers.add(messageMember);
        }
        return messageMembers;
    }

    protected List<MsgTime> toMsgTimes(List<ContentHelper.ContentEntry> contentEntries) {
        // Returns null for no entries; each time is turned into text, e.g. 1500 becomes "1500".
        if (Utility.isEmpty(contentEntries)) {
            return null;
        }

        List<MsgTime> msgTimes = new ArrayList<>(contentEntries.size());
        for (ContentHelper.ContentEntry entry : contentEntries) {
            msgTimes.add(new MsgTime(entry.getType(), String.valueOf(entry.getTime())));
        }
        return msgTimes;
    }

    @Override
    public boolean isCurrentAudio(String filePath) {
        // Remote URLs are never treated as the current audio, even if the parent says so.
        return super.isCurrentAudio(filePath) && !StringUtils.isRemoteUrl(filePath);
    }

    @Override
    protected boolean isValidFile(String filePath) {
        // Any non-empty path is accepted, so remote attachment URLs pass too.
        return super.isValidFile(filePath) || StringUtils.isNotEmpty(filePath);
    }

    @Override
    protected void onFileRemoved(String s) {
        super.onFileRemoved(s);
        // An empty list is replaced with a new one, which drops any sharing set up earlier in
        // sendMessage.
        if (Utility.isEmpty(deletedMedia)) {
            deletedMedia = new ArrayList<Media>();
        }
        if (Utility.isNotEmpty(attachedMedia)) {
            for (Media media : attachedMedia) {
                // Matching is by file id, so every attached media with that id is marked and
                // recorded.
                if (media.getFileIdValue().equals(s)) {
                    media.setStatus("d");
                    deletedMedia.add(media);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here because the lookups need getActivity().
        focusAndShowInput();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects an arguments bundle; a missing "message_id" leaves the fragment in publish mode.
        messageId = args.getString("message_id");
    }
}
