/*
 * Builds and sends one group message from text with emoji, mentions and tags, plus images,
 * recorded audio, files, a visibility range and an optional signature. onCreate reads the group
 * and message type from the arguments, onViewCreated wires the views and listeners, and
 * onActivityCreated fills the editor from the arguments, shared content, the stored visibility
 * range and any draft. Pickers are started with request codes 202 to 208, and onActivityResult
 * merges each result back into the editor. buildMessage turns the editor state into a Message with
 * Media entries. submit either sends it over the network through MessageSender and MessageService
 * or saves it locally and syncs or dispatches it, then deletes the draft and finishes; the
 * discarded flag and getDraftFlags decide whether onStop or onSaveInstanceState saves the content.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ContentSyncManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.file.FileSelection;
import cn.soldalix.groups.logic.model.AppItem;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationList;
import cn.soldalix.groups.logic.transport.data.LeaveMessageData;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.RecommendInfo;
import cn.soldalix.groups.logic.transport.data.ShareInfo;
import cn.soldalix.groups.logic.transport.data.VisualRange;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AppsEntryPanel;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.FacePanel;
import cn.soldalix.groups.ui.view.HtmlTextUtils;
import cn.soldalix.groups.ui.view.KeyboardListener;
import cn.soldalix.groups.ui.view.LongPressRecordImageButton;
import cn.soldalix.groups.ui.view.MediaUtils;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageFileListView;
import cn.soldalix.groups.ui.view.RecordView;
import cn.soldalix.groups.ui.view.SpanHelper;
import cn.soldalix.groups.ui.view.TagUtils;
import cn.soldalix.groups.ui.view.VoiceInputLayout;
import cn.soldalix.groups.ui.view.membergrid.FlaggedMemberProvider;
import cn.soldalix.groups.ui.view.membergrid.IconItemViewFactory;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.BitmapLoader;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.ListenerCallback;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.MessageSender;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 发布消息
 *
 */
@FragmentName("PublishMessageFragment")
public class PublishMessageFragment extends BaseResponseFragment implements View.OnClickListener,
        MemberGrid.OnGridItemClickListener, ConditionChecker, DialogInterface.OnClickListener,
        KeyboardListener, DetectKeyboardFooterPanel.OnChildInflateListener, FacePanel.OnFaceSelectListener, FacePanel.OnFaceDeleteListener, AppsEntryViewPager.OnAppClickListener,
        DetectKeyboardFooterPanel.OnChildShowListener, DetectKeyboardFooterPanel.OnChildHideListener, FaceEditText.InputListener, ListenerCallback.RecordSaveCallback, MessageAudiosView.DeleteListener,
        MessageAudiosView.ClickListener, AudioBubbleView.AudioPlayController.AudioPlayCallback, RecordView.RecordCallback,
        MessageSender.SendCallback, MessageFileListView.FileDeleteListener {

    // 群组ID
    protected String groupId;

    // 群组号
    protected String groupNumber;

    // 群组名
    public String groupName;

    // 群组类型
    protected String groupType;

    /**
     * Message type code from the "message_type" argument. It decides isInlineImageType,
     * getMaxImageCount and the visibility-range defaults, and it is part of the draft key. When it
     * is empty, the apps panel treats the current app as "__share".
     */
    protected String messageType;

    /**
     * Copy of keyboardShown taken in onPause; onStart reopens the input method when it was true,
     * so the keyboard comes back when the screen returns to the front.
     */
    private boolean keyboardWasShown;

    protected ScrollView scrollView;

    /**
     * Set when the user confirms leaving and by clearDraftAndFinish. onSaveInstanceState returns
     * early while it is true, and onStop skips the draft.
     */
    protected boolean discarded;

    /**
     * 发送的对象
     */
    protected Message pendingMessage;

    /**
     * 发送状态, true 发送中, false 未发送
     */
    protected boolean sending;

    /**
     * 上一次发送的时间戳
     */
    protected long lastSendTime = 0;

    /**
     * Position handed to MessageSender with pendingMessage. submit resets it to 0 before the
     * network path, and onSendStart and onMessageSent overwrite it with the position they report.
     */
    protected int selectedPosition = 0;

    /**
     * Created lazily by setImages when images first arrive. While it is null, getImages returns
     * null and hasContent, buildMessage and pickImages treat the image list as empty.
     */
    private ImageGridAdapter imageAdapter;

    /**
     * May be null when the layout has no image grid, in which case images from drafts or arguments
     * are not shown. Its flag bit 4 is the delete mode that makes each cell show its delete mark,
     * and setImages sets bit 2 while the grid holds images.
     */
    private MemberGridExtGridView imageGrid;

    protected FaceEditText inputText;

    /**
     * Exit confirmation built by check and by the back button when content exists;
     * onClick(DialogInterface, int) tells it apart from discardDialog by identity.
     */
    private LoadingDialog exitDialog;

    /**
     * Confirmation shown by onAppClick when switching apps would drop the typed content; its
     * positive button leads to onClick(DialogInterface, int), which opens pendingAppKey.
     */
    private LoadingDialog discardDialog;

    private DetectKeyboardRelativeLayout rootLayout;

    /**
     * Updated by onKeyboardShow and onKeyboardHide, and read only by onPause.
     */
    private boolean keyboardShown;

    protected View recordButton;

    protected View faceButton;

    protected View atButton;
    protected View tagButton;

    private View appsButton;

    protected View pickImageButton;

    protected View fileButton;

    protected View visualRangeView;

    protected ImageView visualRangeIcon;

    protected TextView visualRangeDesc;

    private TextView appsDesc;
    private TextView signatureValue;

    private DetectKeyboardFooterPanel footerPanel;

    private FacePanel facePanel;

    private VoiceInputLayout voiceInputLayout;

    AppsEntryPanel appsPanel;

    /**
     * Index of the trigger character the user typed to open the mention or tag picker, set by
     * onAtInput and onTagInput. The result handlers delete that single character after inserting
     * and then reset this to -1. A value of -1 means the picker came from a button, so nothing is
     * deleted.
     */
    private int atInsertPosition = -1;
    
    /**
     * Overlay shown while the apps panel is open. While it is visible, the first click routed to
     * onClick only hides it and brings the keyboard back.
     */
    private FrameLayout opacityLayout;

    /**
     * Text derived by buildMessage: trimmed, with mentions extracted and image tags filtered. It
     * stays null until buildMessage runs with an input field present.
     */
    private String messageText = null;

    private View recordPanel;

    private MessageAudiosView audiosView;

    /**
     * Attached recordings, in the order they were recorded. onRecordPressed refuses new ones once
     * 18 are attached, and onDestroyView empties the list.
     */
    private ArrayList<Audio> audioList;

    private MessageFileListView fileListView;

    /**
     * Attached files and videos. A file chooser result (request 203) replaces the whole list, so
     * the chooser is given the current list as JSON to start from.
     */
    private List<FileSelection.FileInfo> fileItems;

    /**
     * Assigned only at the end of updateVisualRange. When it is null or of type "visual_public",
     * buildMessage leaves the message public.
     */
    private VisualRange visualRange;

    /**
     * Signature chosen on the signature screen (request 208). When it is set, submit merges it
     * into the message JSON and sets the message version to "1".
     */
    private MessageContent.Signature signature;

    /**
     * Exists only when addRecommendCheckBox found recommending enabled for this group and type.
     * When it is checked, buildMessage requires a photo and attaches a RecommendInfo.
     */
    protected CheckBox recommendCheckBox;
    /**
     * Any message sent to this handler scrolls the ScrollView to the bottom. Callers send an empty
     * message after adding images or files so the new items come into view. Returning false leaves
     * the message to the Handler's own handleMessage.
     */
    public Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            if (scrollView != null) {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
            return false;
        }
    });

    protected ImageView voiceInputButton;

    private LongPressRecordImageButton recordImageButton;

    private TextView recordTip;
    /**
     * Taken from the image picker's "select_original" extra. When it is false, buildMessage passes
     * each grid image through BitmapLoader.resolvePath before attaching it; when it is true, the
     * picked path is used unchanged.
     */
    protected boolean selectOriginal;

    /**
     * Parsed from the "share_info" argument in onCreate. onActivityCreated copies its text, image
     * and file into the editor on every creation.
     */
    private ShareInfo shareInfo;

    /**
     * Created on the first audio click and reused for later clicks; stopAudioPlayback releases it
     * but keeps the reference.
     */
    private AudioBubbleView.AudioPlayController audioPlayer;

    /**
     * Path of the clip that is playing, or null when nothing plays. isCurrentAudio compares
     * against it so that a second click on the same clip stops playback.
     */
    private String playingAudioPath;

    private AudioBubbleView audioBubble;

    /**
     * Cached from isInlineImageType in onActivityCreated. When it is true, the image grid is
     * hidden and picked images are inserted into the text as image tags at the cursor instead of
     * being added to the grid.
     */
    private boolean inlineImages;

    /**
     * From the "chapter_info_text" argument. When it is non-empty, submit sends over the network
     * with a loading dialog instead of saving the message locally first.
     */
    private String chapterInfoText;

    /**
     * Target chosen in onAppClick while content existed. It is kept until the discard dialog is
     * confirmed and stays null for AppItem entries.
     */
    private String pendingUrl;
    private String pendingAppKey;

    /**
     * Lets MessageAudiosView read each recording's duration for its bubble.
     */
    private class AudioDurationGetter implements MessageAudiosView.ValueGetter<Audio> {
        @Override
        public long getAudioDuration(Audio dataItem) {
            return dataItem.getDuration();
        }
    }

    /**
     * Supplies the picked images to the MemberGrid. The grid's flags, read through getFlags,
     * decide whether each cell shows its delete mark. The list is held by reference, so edits that
     * callers make to getData() appear after the grid refreshes.
     */
    private class ImageGridAdapter extends FlaggedMemberProvider {

        private ArrayList<Image> images;
        private LayoutInflater inflater;

        public ImageGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(ArrayList<Image> images) {
            this.images = images;
        }

        public ArrayList<Image> getData() {
            return images;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid can be bound before any images exist.
            return images != null ? images.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Expects a list to be set; callers stay below getCount.
            return images.get(position);
        }

        @Override
        public View createItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            ImageGridViewHolder holder;
            // The first use of a cell inflates it and caches its two ImageViews in a holder kept
            // as the view's tag; recycled cells reuse that holder.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.publish_message_images_grid_image_item, parent, false);
                holder = new ImageGridViewHolder();
                convertView.setTag(holder);

                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.del);
            } else {
                holder = (ImageGridViewHolder) convertView.getTag();
            }

            final Image item = (Image)getItem(position);
            ImageLoader2.display(holder.imageView, item.getLocalUri());

            // 编辑状态下显示删除标记
            int flags = getFlags();
            if ((flags & 4) != 0) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ImageGridViewHolder {
            public ImageView imageView;
            public ImageView deleteView;
        }
    }

    /**
     * @return 保存的组的 ID
     */
    protected String getGroupId() {
        return groupId;
    }

    /**
     * @return 保存的组号
     */
    protected String getGroupNumber() {
        return groupNumber;
    }

    /**
     * @return 保存的组名
     */
    protected String getGroupName() {
        return groupName;
    }

    /**
     * @return 保存的组类型
     */
    protected String getGroupType() {
        return groupType;
    }

    /**
     * Returns the adapter's live list, so changes to it affect the grid, or null before any image
     * has been set.
     */
    protected ArrayList<Image> getImages() {
        return imageAdapter != null ? imageAdapter.getData() : null;
    }

    protected int getLayoutId() {
        return R.layout.publish_message;
    }

    /**
     * 获得默认的附加消息类型
     *
     * @return 默认的附加消息类型
     */
    protected String getMessageType() {
        return messageType;
    }

    /**
     * 获取临时保存的标识。详见{@link #onStop()}
     * 位 2: 在 onStop 时保存为草稿; 位 1: 在 onSaveInstanceState 时临时保存
     *
     * @return 临时保存的标识
     */
    protected int getDraftFlags() {
        // The class-name comparison matches only PublishMessageFragment itself. That class returns
        // 2, which saves a draft on stop. Every subclass gets 0, so it saves neither a draft nor
        // instance state unless it overrides this method.
        return PublishMessageFragment.class.getName().equals(getClass().getName()) ? 2 : 0;
    }

    protected String getTitle() {
        return getString(getTitleResId());
    }

    protected int getTitleResId() {
        return R.string.publish_message_title;
    }

    /**
     * viewFlag uses the same panel indices passed to footerPanel.show: 0 is the face panel, 1 the
     * apps panel and 2 the record panel. Closing the apps panel also restores the button label and
     * removes the overlay.
     */
    @Override
    public void onChildHidden(DetectKeyboardFooterPanel panel, View child, int viewFlag) {
        if (viewFlag == 0) {
            faceButton.setSelected(false);
        } else if (viewFlag == 1) {
            appsButton.setSelected(false);
            appsDesc.setText(R.string.publish_message_apps);
            if (opacityLayout != null) {
                opacityLayout.setVisibility(View.GONE);
            }
        } else if (viewFlag == 2) {
            recordButton.setSelected(false);
        }
    }

    protected String getMessageText() {
        return messageText;
    }

    /**
     * Hook that submit calls after the group number, defaults and sender name are set, and before
     * the signature and the send. Subclasses fill type-specific fields here; the default does
     * nothing.
     */
    protected void onPrepareMessage(Message message) {
    }

    /**
     * Rebuilds attachments from stored media when a draft or saved state is restored. "photo"
     * entries go to the image grid, "audio" entries to the recordings and "video" or "file"
     * entries to the file list. Null entries, other types and paths that fail isValidFile are
     * dropped. Each kind replaces the current list only when at least one item of that kind
     * survives and its view exists.
     */
    protected void setNotifyMedias(List<Media> medias) {
        if (medias == null || medias.isEmpty()) {
            return;
        }
        ArrayList<Image> imageList = null;
        ArrayList<Audio> audios = null;
        ArrayList<FileSelection.FileInfo> files = null;
        for (Media media : medias) {
            if (media == null) {
                continue;
            }
            String path = media.getLocalPath();
            if (StringUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            if (!isValidFile(file.getPath())) {
                continue;
            }
            String type = media.getType();
            if ("photo".equals(type)) {
                if (imageList == null) {
                    imageList = new ArrayList<>();
                }
                Image image = new Image();
                image.setLocalUri(path);
                imageList.add(image);
                continue;
            }
            if ("audio".equals(type)) {
                if (audios == null) {
                    audios = new ArrayList<>();
                }
                Audio audio = new Audio();
                audio.setLocalUri(path);
                try {
                    // buildMessage stores an audio clip's duration as a string in the size field,
                    // so it is parsed back here. A missing or non-numeric value leaves the
                    // duration unset.
                    audio.setDuration(Long.parseLong(media.getSize()));
                } catch (Exception e) {
                    // 时长无效时不设置
                }
                audios.add(audio);
                continue;
            }
            if (!"video".equals(type) && !"file".equals(type)) {
                continue;
            }
            if (files == null) {
                files = new ArrayList<>();
            }
            FileSelection.FileInfo fi = new FileSelection.FileInfo();
            fi.setPath(path);
            fi.setName(getDisplayFileName(file, media));
            fi.setSize(media.getFileSize());
            // Only type 1 (video) is set here; files keep the FileInfo default. buildMessage maps
            // type 1 back to "video" and every other type to "file".
            if ("video".equals(type)) {
                fi.setType(1);
            }
            files.add(fi);
        }
        if (imageList != null && imageGrid != null) {
            setImages(imageList);
        }
        if (audios != null && audiosView != null) {
            audioList = audios;
            audiosView.setData(audioList, true, false);
        }
        if (files != null && fileListView != null) {
            fileItems = files;
            fileListView.setDataList(fileItems);
        }
    }

    /**
     * 是否有已输入的内容
     *
     * @return 有文字、图片或文件时返回true, 否则返回false
     */
    protected boolean hasContent() {
        // Checks text, then images, then files, and stops at the first one that is non-empty.
        // Recordings are not checked, so a message holding only audio reports no content.
        boolean result = false;
        if (inputText != null) {
            result = (inputText.length() > 0);
        }
        if (!result && imageAdapter != null) {
            ArrayList<Image> images = imageAdapter.getData();
            result = (images != null && !images.isEmpty());
        }
        if (!result) {
            result = (fileItems != null && !fileItems.isEmpty());
        }
        return result;
    }

    /**
     * Used only on the chapter-info path of submit: returning true sends the message directly even
     * when it carries media, skipping the upload.
     */
    protected boolean skipMediaUpload() {
        return false;
    }

    protected boolean hasChapterInfo() {
        return !StringUtils.isEmpty(chapterInfoText);
    }

    /**
     * 是否是图文消息类型
     *
     * @return 若是图文类型返回{@code true}, 否则返回{@code false}
     */
    protected boolean isInlineImageType() {
        // Compares the message type with three fixed codes. onActivityCreated caches the result in
        // inlineImages, which then decides how picked images are placed.
        return "1016".equals(getMessageType()) ||
                "1011".equals(getMessageType()) || "1017".equals(getMessageType());
    }

    public boolean isSending() {
        return sending;
    }

    /**
     * When false, buildMessage never fills the message's content field, though the text is still
     * parsed for mentions, images and tags.
     */
    protected boolean shouldSetContent() {
        return true;
    }

    /**
     * Passed to MessageService.sendMessage on the network path in sendMessage.
     */
    protected boolean shouldSendDirectly() {
        return true;
    }

    /**
     * Only consulted by onViewCreated when the window resizes; false keeps the keyboard hidden at
     * start.
     */
    protected boolean showKeyboardOnStart() {
        return true;
    }

    /**
     * When false, buildMessage ignores the chosen visibility range and clears the private flag.
     */
    protected boolean shouldBuildVisualRange() {
        return true;
    }

    /**
     * 创建消息
     *
     * @return 消息
     */
    protected Message createMessage() {
        // Factory used by buildMessage. A subclass can return a subtype such as LeaveMessageData,
        // which dispatchMessage sends through its own dispatch overload.
        return new Message();
    }

    /**
     * 提交信息.
     */
    protected void submit() {
        // Returns at once while sending is true. Only the local-save path below sets sending;
        // sendThrottled adds a one-second gap between taps on top of this.
        if (sending) {
            return;
        }

        // buildMessage(true) validates and formats the content. It returns null after showing its
        // own toast when the content is empty, or when a recommend request has no photo.
        Message message = buildMessage(true);
        if (message == null) {
            return;
        }
        hideKeyboard();

        // The message's group field receives the group number, not the group id.
        message.setGroupId(groupNumber);
        Utility.applyDefaults(message);
        applyRecipientInfo(message);
        onPrepareMessage(message);

        MessageService messageService = MessageService.getInstance(getActivity().getApplicationContext());

        // The media list is read before the signature step because that step only rewrites the
        // message JSON.
        List<Media> medias = message.getMedias();
        // Merges the signature into the existing message JSON instead of replacing it. An empty
        // JSON, or one that fromJson cannot turn into content, starts from an empty
        // MessageContent.
        if (signature != null) {
            MessageContent content = null;
            String json = message.getMsgJson();
            if (StringUtils.isNotEmpty(json)) {
                content = MessageContent.fromJson(json);
            }
            if (content == null) {
                content = new MessageContent();
            }
            content.signature = signature;
            message.version = "1";
            message.setMsgJson(content.toJsonString());
        }

        // With chapter info the message goes over the network. Media are handed to MessageSender
        // first, whose onSendStart callback then calls sendMessage; without media, or when
        // skipMediaUpload is true, a ref id is assigned and the message is sent at once.
        // dispatchResponse handles the reply; sending stays false on this path.
        if (hasChapterInfo()) {
            selectedPosition = 0;
            showLoadingById(R.string.submitting_data, false);
            ensureHandler();

            if (medias != null && !medias.isEmpty() && !skipMediaUpload()) {
                pendingMessage = message;
                uploadMedia();
            } else {
                if (StringUtils.isEmpty(message.getRefId())) {
                    message.setRefId(MessageService.newRefId());
                }
                pendingMessage = message;
                sendMessage();
            }
            return;
        }

        // Without chapter info the message is first saved locally. A null channel record leaves
        // the screen open and sending false.
        String fromUserId = getCurrentUserId();
        ContentHelper.ChannelRecord channelRecord = messageService.saveMessage(message, fromUserId);

        if (channelRecord != null) {
            sending = true;
            // Messages with media are handed to ContentSyncManager to sync the saved channel.
            // Text-only messages are dispatched right away, and any recommend request is first
            // marked with flag "1".
            if (medias != null && !medias.isEmpty()) {
                ContentSyncManager.getInstance(getActivity())
                        .syncChannel(channelRecord.getChannelId(), channelRecord.getGroupNumber(), fromUserId);
            } else {
                RecommendInfo recommendInfo = message.getRecommendObj();
                if (recommendInfo != null) {
                    // 标记为申请推荐
                    recommendInfo.setRecommendFlag("1");
                    message.setRecommend(recommendInfo.getRecommendValue());
                }
                dispatchMessage(messageService, message, fromUserId);
            }
            // Runs in both branches, right after the hand-off and without waiting for the network,
            // so the draft is deleted and the screen finishes.
            clearDraftAndFinish();
        }
    }

    protected final void setSending(boolean sending) {
        this.sending = sending;
    }

    /**
     * 上传消息中的媒体
     */
    protected void uploadMedia() {
        // Passes this fragment as the callback, so onSendStart, onSendProgress and onMessageSent
        // drive the rest of the send.
        runMessageTask(this);
    }

    protected void sendMessage() {
        // Needs pendingMessage to be set. An existing ref id is kept, so repeated calls send under
        // the same id; a new one is made only when none exists.
        if (StringUtils.isEmpty(pendingMessage.getRefId())) {
            pendingMessage.setRefId(MessageService.newRefId());
        }
        MessageService.getInstance(getActivity().getApplicationContext())
                .sendMessage(pendingMessage, getCurrentUserId(), shouldSendDirectly(), new WeakRefResponseListener(this));
    }

    /**
     * dispatchResponse calls this on a successful 1026 or 1027 reply, passing the first returned
     * message or null. The default deletes the draft and finishes the screen.
     */
    protected void onMessageSaved(Message message) {
        clearDraftAndFinish();
    }

    /**
     * The message and position reported by MessageSender replace the pending ones before
     * sendMessage runs.
     */
    @Override
    public void onSendStart(Message message, int position) {
        pendingMessage = message;
        selectedPosition = position;
        sendMessage();
    }

    /**
     * Rewrites the loading dialog text with the progress value formatted into the submitting
     * string; the dialog cannot be cancelled.
     */
    @Override
    public void onSendProgress(int progress) {
        showLoading(getString(R.string.submitting_data_fmt, progress), false);
    }

    @Override
    public void onMessageSent(Message message, int position) {
        pendingMessage = message;
        selectedPosition = position;
        showShortToastRes(R.string.action_failed);
        dismissLoadingDialog();
    }

    protected void runMessageTask(MessageSender.SendCallback callback) {
        // The sender is built from the current pendingMessage and selectedPosition, so both must
        // be set before this runs. No reference to it is kept here.
        new MessageSender(getActivity(), pendingMessage, selectedPosition, callback);
    }

    /**
     * 添加用户推荐
     */
    protected void addRecommendCheckBox(View contentView) {
        // The recommend check box is added only when all of these hold: a group number exists, the
        // current user is a member, the layout has a text wrapper, the image grid is visible, the
        // group setting is enabled, and the stored "rcm" value for this type lists "1". Any check
        // that fails returns without adding anything.
        if (StringUtils.isEmpty(groupNumber)) {
            return;
        }
        if (!ContentHelper.GroupMember.isMember(getActivity(), groupNumber,
                getCurrentUserId(), getCurrentUserId())) {
            // 用户不属于此组
            return;
        }

        View wrapper = contentView.findViewById(R.id.text_wrapper);
        if (wrapper == null) {
            // 没有内容布局
            return;
        }

        // 有图片设置，没有不添加
        if (imageGrid == null || imageGrid.getVisibility() != View.VISIBLE) {
            return;
        }

        // An empty message type is looked up as "1068".
        String msgType = messageType;
        if (StringUtils.isEmpty(msgType)) {
            msgType = "1068";
        }
        if (ContentHelper.ContentCache.isEnabled(getActivity(), groupNumber,
                "1051", getCurrentUserId(), "1")) {
            String value = ContentHelper.ContentCache.getValue(getActivity(),
                    "rcm", groupNumber, msgType, getCurrentUserId());
            if (!StringUtils.isEmpty(value)) {
                // The stored value is a comma-separated list, and "1" anywhere in it enables the
                // box. For example "0,1" enables it, while "0,2" and "10" do not.
                String[] values = value.split(",");
                boolean enabled = false;
                for (String item : values) {
                    if ("1".equals(item)) {
                        enabled = true;
                        break;
                    }
                }
                if (enabled) {
                    ViewGroup parent = (ViewGroup) wrapper.getParent();
                    View view = LayoutInflater.from(getActivity())
                            .inflate(R.layout.publish_message_recommend_to_item, parent, false);
                    recommendCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
                    TextView titleView = (TextView) view.findViewById(R.id.key);
                    titleView.setText(R.string.card_message_list_recommend_to_vscreen);
                    // The row is inserted at index 0 of the text wrapper's parent, above the other
                    // rows.
                    parent.addView(view, 0);
                }
            }
        }
    }

    public void hideAllViews() {
        // These fields are only set when the layout has a footer, so this must not run without
        // one. The pick-image button is left visible.
        faceButton.setVisibility(View.GONE);
        appsButton.setVisibility(View.GONE);
        atButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        fileButton.setVisibility(View.GONE);
        tagButton.setVisibility(View.GONE);
        visualRangeView.setVisibility(View.GONE);
        visualRangeIcon.setVisibility(View.GONE);
        visualRangeDesc.setVisibility(View.GONE);
        appsDesc.setVisibility(View.GONE);
        voiceInputButton.setVisibility(View.GONE);
    }

    protected void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity(), getView());
    }

    protected void showInputMethod() {
        // SHOW_IMPLICIT only asks for the keyboard; the system may decline when the user did not
        // request input directly.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Back-press check: an open footer panel is closed first, then content triggers the exit
     * confirmation. Returning true means this method handled the event, and false lets the screen
     * close.
     */
    @Override
    public boolean check() {
        if (hideFooterPanel()) {
            return true;
        }
        if (hasContent()) {
            exitDialog = UIAction.createConfirmDialog((Context) getActivity(), (DialogInterface.OnClickListener) this);
            exitDialog.show();
            return true;
        }
        return false;
    }

    protected boolean isContentClickable() {
        return true;
    }

    protected boolean hasFooterLayout(View contentView) {
        // onViewCreated looks up and wires the footer buttons only when this returns true. A
        // layout without R.id.footer leaves all those fields null.
        return contentView.findViewById(R.id.footer) != null;
    }

    /** Whether the footer offers the menu of apps to attach; by default it does. */
    protected boolean showMenu() {
        // When false, onViewCreated hides the apps button.
        return true;
    }

    @Override
    protected void dispatchResponse(Response r) {
        // Replies can arrive after the fragment has been detached; they are dropped then.
        if (!isAdded()) {
            return;
        }

        // Requests 1026 and 1027 carry a MessageListResp and 3872 carries a GroupInfoResp. A
        // successful case returns early, a failed one breaks out to the shared error handler
        // below, and any other request id goes to the superclass.
        int reqType = r.getRequestInfo().getRequestId();
        switch (reqType) {
            case 1026:
            case 1027: {
                dismissLoadingDialog();

                MessageListResp resp = (MessageListResp) r.getData();
                if (resp != null && resp.getCode() == 1) {
                    // 保存或发送成功
                    List<Message> list = resp.getMessages();
                    Message message = Utility.isNotEmpty(list) ? list.get(0) : null;
                    onMessageSaved(message);
                    return;
                }
            }
            break;

            case 3872: {
                dismissLoadingDialog();
                GroupInfoResp resp = (GroupInfoResp) r.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<GroupRelationInfo> persons = resp.persons;
                    if (Utility.isNotEmpty(persons)) {
                        // onPersonsLoaded is called only for a non-empty list, but an empty
                        // successful reply still returns without showing an error.
                        onPersonsLoaded(persons);
                    }
                    return;
                }
            }
            break;

            default:
                super.dispatchResponse(r);
                return;
        }

        UIAction.handleResponseError(this, getActivity(), r, 0);
    }

    /**
     * Receives the persons from a successful reply to loadPersons; the default ignores them.
     */
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> persons) {

    }

    protected int getEmptyErrorResId() {
        return R.string.publish_message_err_empty_content;
    }

    public boolean hideFooterPanel() {
        // Returns what hideAllChildren reports, or false when there is no footer. check treats
        // true as a back press it has handled.
        return footerPanel != null && footerPanel.hideAllChildren();
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public boolean canShowPanel() {
        return footerPanel != null && footerPanel.canShowPanel();
    }

    @Override
    public void onLayoutChanged(boolean keyboardShown, int viewHeight, int decorHeight, int contentHeight, int windowHeight) {
        if (footerPanel != null) {
            footerPanel.onLayoutChanged(keyboardShown, viewHeight, decorHeight, contentHeight, windowHeight);
        }
    }

    /**
     * With no footer the hide counts as handled (true); either way keyboardShown is cleared first.
     */
    @Override
    public boolean onKeyboardHide(int newKeyboardHeight) {
        keyboardShown = false;
        return footerPanel == null || footerPanel.onKeyboardHide(newKeyboardHeight);
    }

    @Override
    public void onKeyboardShow(int newKeyboardHeight) {
        keyboardShown = true;
        if (footerPanel != null) {
            footerPanel.onKeyboardShow(newKeyboardHeight);
        }
    }

    /**
     * The footer inflates its panels lazily from stubs; each panel is wired here when it is
     * inflated.
     */
    @Override
    public void onChildInflated(DetectKeyboardFooterPanel panel, View child, int viewFlag, int childId) {
        if (childId == R.id.face_panel_stub) {
            facePanel = (FacePanel) child;
            facePanel.init();
            facePanel.setOnFaceSelectListener(this);
            facePanel.setOnDeleteListener(this);
        } else if (childId == R.id.apps_entry_panel_stub) {
            appsPanel = (AppsEntryPanel) child;
            appsPanel.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            AppsEntryViewPager viewPager = appsPanel.getViewPager();
            viewPager.setValueGetter(new AppItem.ValueGetter());
            viewPager.setOnAppClickListener(this);
            // A null app list becomes an empty one so the panel still opens, and an empty message
            // type selects "__share" as the current app.
            ArrayList<ContentHelper.ContentCache> apps = GroupManager.queryGroupApps(getActivity(), groupNumber, "1", getCurrentUserId());
            if (apps == null) {
                apps = new ArrayList<>();
            }
            String currentApp = getMessageType();
            if (StringUtils.isEmpty(currentApp)) {
                currentApp = "__share";
            }
            appsPanel.setApps(apps, currentApp, findPageIndex(apps, currentApp));
        } else if (childId == R.id.record_panel_stub) {
            // The record panel is kept so onRecordPressed can shake it and onPermissionsGranted
            // can tell whether it is showing.
            recordPanel = child;
            LongPressRecordImageButton record = (LongPressRecordImageButton) child.findViewById(R.id.press_to_record);
            record.init();
            record.setFragment(this);
            record.setSimpleRecordCallback(this);
            record.setViewCallback(this);
            recordImageButton = record;
            recordTip = (TextView) child.findViewById(R.id.record_tip);
        } else if (childId == R.id.voice_input_layout) {
            // Voice input writes into the main text field and uses the voice button as its toggle.
            voiceInputLayout = (VoiceInputLayout) child;
            voiceInputLayout.setEditText(inputText);
            voiceInputLayout.setControllView(voiceInputButton);
            voiceInputLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the 1-based position of currentApp in the list, or one past the end when it is absent,
     * and turns it into a 0-based page index. For a page size of 8, position 8 gives 8 / 8 = 1,
     * and because 8 % 8 is 0 the page drops to 0; position 9 gives page 1. A null or empty list
     * gives page 0.
     */
    private int findPageIndex(ArrayList<ContentHelper.ContentCache> data, String currentApp) {
        int currentIndex = 0;
        int pageIndex = 0;
        if (data != null && !data.isEmpty()) {
            currentIndex = 1;
            for (ContentHelper.ContentCache contentCache : data) {
                if (StringUtils.isEqual(contentCache.getAppKey(), currentApp)) {
                    break;
                }
                currentIndex++;
            }

            int pageSize = AppsEntryViewPager.PAGE_SIZE;
            pageIndex = currentIndex / pageSize;
            if (currentIndex % pageSize == 0) {
                pageIndex = pageIndex > 0 ? pageIndex - 1 : 0;
            }
        }
        return pageIndex;
    }

    @Override
    public void onFaceSelected(FacePanel facePanel, String faceName) {
        FaceEditText.insertFace(inputText, facePanel, faceName);
    }

    @Override
    public void onFaceDelete(FacePanel facePanel) {
        FaceEditText.deleteFace(inputText, facePanel);
    }

    /**
     * A footer panel (0 face, 1 apps, 2 record, 4 voice input) is about to show; screens with a
     * picker of their own close it here, so only one of them is open at a time.
     */
    public void onPickerShow(int from) {
    }

    /**
     * Calls onPickerShow first, then keeps the face, apps and record buttons mutually exclusive
     * and switches the apps label while the apps panel is open. Flag 4 (voice input) changes no
     * buttons here; onPermissionsGranted sets them instead.
     */
    @Override
    public void onChildShown(DetectKeyboardFooterPanel panel, View child, int child_flag) {
        onPickerShow(child_flag);
        if (child_flag == 0) {
            faceButton.setSelected(true);
            appsButton.setSelected(false);
            recordButton.setSelected(false);
            appsDesc.setText(R.string.publish_message_apps);
        } else if (child_flag == 1) {
            faceButton.setSelected(false);
            recordButton.setSelected(false);
            appsDesc.setText(R.string.publish_message_select_apps);
        } else if (child_flag == 2) {
            recordButton.setSelected(true);
            faceButton.setSelected(false);
            appsButton.setSelected(false);
            appsDesc.setText(R.string.publish_message_apps);
        }
    }

    /**
     * Switching apps replaces this screen. With content present the target is stored and
     * discardDialog asks for confirmation. Without content the target opens at once, except that
     * choosing the current type, or "__share" when there is no type, only closes the overlay and
     * returns to the keyboard.
     */
    @Override
    public void onAppClick(AppsEntryViewPager pager, GridView gridView, View itemView, int position, Object data) {
        if (data == null) {
            return;
        }
        // The cast runs before the AppItem test, so every item is handled as a ContentCache; the
        // AppItem branches read only the key and leave the URL empty.
        ContentHelper.ContentCache app = (ContentHelper.ContentCache) data;
        String url = null;
        if (hasContent()) {
            if (data instanceof AppItem) {
                pendingAppKey = ((AppItem) data).getAppKey();
                pendingUrl = null;
            } else {
                pendingAppKey = app.getAppKey();
                pendingUrl = app.getUrl();
            }
            // Apps with no URL, other than the two built-in keys, need permission; a refused check
            // drops the click and no dialog appears.
            if (StringUtils.isEmpty(pendingUrl) && !"__share".equals(pendingAppKey) && !"__manager".equals(pendingAppKey)
                    && !Utility.checkAppPermission(getActivity(), pendingAppKey, true, this)) {
                return;
            }
            // 切换应用前确认放弃已输入的内容
            discardDialog = UIAction.createDialog((Context) getActivity());
            discardDialog.setMessage(R.string.publish_message_discard_content_alert_msg);
            discardDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), this);
            discardDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            discardDialog.show();
            return;
        }
        String appKey;
        if (data instanceof AppItem) {
            appKey = ((AppItem) data).getAppKey();
        } else {
            appKey = app.getAppKey();
            url = app.getUrl();
        }
        if (!StringUtils.isEmpty(getMessageType()) && getMessageType().equals(appKey)
                || "__share".equals(appKey) && StringUtils.isEmpty(getMessageType())) {
            if (opacityLayout != null) {
                opacityLayout.setVisibility(View.GONE);
            }
            showKeyboard();
            return;
        }
        Intent intent;
        // URL-backed apps open in a web page that carries the group extras. "__share" opens the
        // plain publish screen, "__manager" opens the manager screen, and any other key opens a
        // publish screen of that type after a permission check. Web and typed apps are recorded as
        // the last publish app.
        if (!StringUtils.isEmpty(url)) {
            intent = ViewWebPage.createIntent(getActivity(), "", url);
            ViewWebPage.addFlags(intent);
            ViewWebPage.setNavigable(intent);
            ViewWebPage.setGroupNumber(intent, groupNumber);
            ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, appKey);
            UserPreferences.setLastPublishApp(getActivity(), getCurrentUserId(), groupNumber, app.getAppKey());
        } else if ("__share".equals(appKey)) {
            intent = PublishMessage.createIntent(getActivity(), groupId, groupNumber, groupName, groupType);
        } else if ("__manager".equals(appKey)) {
            intent = NormalActivity.createManagerIntent(getActivity(), groupId, groupNumber, groupName, groupType);
        } else {
            if (!Utility.checkAppPermission(getActivity(), app.getAppKey(), true, this)) {
                return;
            }
            intent = PublishMessage.createIntent(getActivity(), groupId, groupNumber, groupName, groupType, app.getAppKey());
            UserPreferences.setLastPublishApp(getActivity(), getCurrentUserId(), groupNumber, app.getAppKey());
        }
        // shouldCloseFirst chooses whether this screen closes before or after the next one starts.
        if (shouldCloseFirst()) {
            closeSelf();
            startActivity(intent);
        } else {
            startActivity(intent);
            closeSelf();
        }
    }

    /** Override point: true closes this screen before the next one starts. */
    protected boolean shouldCloseFirst() {
        return false;
    }

    public boolean isCurrentAudio(String path) {
        // An empty path counts as current, so clicking an item that has no file only stops
        // playback.
        return StringUtils.isEmpty(path) || path.equals(playingAudioPath);
    }

    /**
     * Toggles playback: a null item or the clip already playing stops it, and any other clip
     * starts on the shared controller and animates its bubble. The method is synchronized, like
     * stopAudioPlayback, so the path and bubble fields change together.
     */
    @Override
    public synchronized void onAudioClick(MessageAudiosView audioGrid, View convertView, View anchor, Object data) {
        Audio audio = (Audio) data;
        if (audio == null) {
            stopAudioPlayback();
            return;
        }
        String path = audio.getLocalUri();
        if (isCurrentAudio(path)) {
            stopAudioPlayback();
            return;
        }
        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayController(getActivity(), this);
        }
        audioPlayer.play(path, null, null, null);
        playingAudioPath = path;
        audioBubble = (AudioBubbleView) anchor;
        audioBubble.play();
    }

    /**
     * Stops playback first when the deleted clip is the one playing, then removes it from the list
     * and its view, and finally reports its path to onFileRemoved.
     */
    @Override
    public void onAudioDelete(MessageAudiosView audioGrid, View itemView, Object data) {
        if (data == null) {
            return;
        }

        Audio audio = (Audio) data;

        if (playingAudioPath != null && playingAudioPath.equals(audio.getLocalUri())) {
            stopAudioPlayback();
        }

        if (audioList != null) {
            audioList.remove(audio);
        }
        audiosView.removeItemView(itemView);

        onFileRemoved(audio.getLocalUri());
    }

    @Override
    public void onFileDelete(FileSelection.FileInfo fileInfo) {
        // Only passes the removed file's path on to onFileRemoved.
        onFileRemoved(fileInfo.getPath());
    }

    /**
     * Called with the local path after an image, recording or file is removed; the default does
     * nothing.
     */
    protected void onFileRemoved(String path) {
    }

    /**
     * Each step checks for null, so this also works when nothing plays. The controller is released
     * but kept for reuse, and the path and bubble are cleared.
     */
    protected synchronized void stopAudioPlayback() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        playingAudioPath = null;
        if (audioBubble != null) {
            audioBubble.stop();
        }
        audioBubble = null;
    }

    @Override
    public void onPlayStarted(AudioBubbleView.AudioPlayController controller, String itemIdentify, String filePath) {

    }

    /**
     * Resets only when the finished file is the tracked clip, so a late callback for an earlier
     * clip is ignored.
     */
    @Override
    public void onPlayFinished(AudioBubbleView.AudioPlayController controller, String filePath) {
        if (StringUtils.isEqual(filePath, playingAudioPath)) {
            stopAudioPlayback();
        }
    }

    @Override
    public void onPlayProgress(AudioBubbleView.AudioPlayController controller, String itemIdentify, String filePath, String elapsed) {
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayController controller, String filePath) {
        stopAudioPlayback();
    }

    @Override
    public void onRecordStart(RecordView recordView) {
        // The tip becomes visible again once recording has started.
        if (recordTip != null) {
            recordTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRecordTick(RecordView recordView, long duration) {
        if (recordTip != null) {
            recordTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRecordReleased(RecordView recordView) {
    }

    /**
     * Stops any playback before recording. With 18 or more recordings attached it shakes the panel
     * and returns true; otherwise it hides the tip and returns false.
     */
    @Override
    public boolean onRecordPressed(RecordView recordView) {
        stopAudioPlayback();

        if (audioList != null && audioList.size() >= 18) {
            KeyboardUtils.shakeView((ViewGroup) recordPanel);
            return true;
        } else {
            if (recordTip != null) {
                recordTip.setVisibility(View.INVISIBLE);
            }
            return false;
        }
    }

    @Override
    public void onRecordMoved(RecordView recordView) {
    }

    /**
     * A missing or zero-length file is rejected with a toast. Otherwise the recording is appended
     * and the whole list is bound to the view again.
     */
    @Override
    public void onRecordSaved(ListenerCallback listener, String path, long duration, boolean button) {
        File file = new File(path);
        if (!file.exists() || file.length() < 1) {
            showShortToastRes(R.string.chat_record_file_incorrect);
            return;
        }
        Audio audio = new Audio();
        audio.setLocalUri(path);
        audio.setDuration(duration);
        if (audioList == null) {
            audioList = new ArrayList<>();
        }
        audioList.add(audio);
        audiosView.setData(audioList, true, false);
    }

    /**
     * Inserts the chosen tag at the cursor, then deletes the trigger character at atInsertPosition
     * if the picker was opened by typing. The cursor sits after the trigger, so inserting first
     * leaves that index unchanged. For example, with the trigger at 3 and the cursor at 4, the tag
     * goes in at 4 and index 3 is removed. Every exit resets atInsertPosition to -1.
     */
    protected void handleTagResult(Intent data) {
        if (data == null) {
            atInsertPosition = -1;
            return;
        }
        String tag = data.getStringExtra("text");
        if (StringUtils.isEmpty(tag)) {
            atInsertPosition = -1;
            return;
        }
        tag = TagUtils.formatTag(tag, true);
        inputText.getText().insert(inputText.getSelectionStart(), tag);
        if (atInsertPosition >= 0) {
            inputText.getText().delete(atInsertPosition, atInsertPosition + 1);
        }
        inputText.setSelection(inputText.length());
        focusAndShowInput();

        atInsertPosition = -1;
    }

    /**
     * The members picker returns a JSON array of GroupRelationInfo under "text". Unparsable JSON
     * is logged and treated as an empty selection, and every early exit resets atInsertPosition.
     */
    protected void handleMentionResult(Intent data) {
        if (data == null) {
            atInsertPosition = -1;
            return;
        }

        String json = data.getStringExtra("text");
        if (StringUtils.isEmpty(json)) {
            atInsertPosition = -1;
            return;
        }

        ArrayList<GroupRelationInfo> persons = null;
        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
        }.getType();
        try {
            persons = JsonUtils.getGson().fromJson(json, type);
        } catch (Exception e) {
            LogUtils.error("PublishMessageFragment", "at fromJson error", e);
        }
        if (persons == null || persons.isEmpty()) {
            atInsertPosition = -1;
            return;
        }

        // Entries missing an id or a name are skipped; the rest are joined into one string of
        // mention markup built by HtmlTextUtils.
        StringBuilder textBuilder = new StringBuilder();
        for (GroupRelationInfo relationInfo : persons) {
            if (relationInfo == null) {
                continue;
            }

            String id = relationInfo.getUserId();
            String name = relationInfo.getName();
            if (StringUtils.isEmpty(id) || StringUtils.isEmpty(name)) {
                continue;
            }

            // 要提醒的人
            String s = HtmlTextUtils.buildMention(name, id, true);
            textBuilder.append(s);
        }

        if (textBuilder.length() < 1) {
            atInsertPosition = -1;
            return;
        }
        boolean hasAt = atInsertPosition >= 0;

        // A collapsed cursor gets the mentions inserted at it, and a selection is replaced by
        // them. In both cases the trigger character is removed afterwards.
        int start = inputText.getSelectionStart();
        int end = inputText.getSelectionEnd();
        if (start == end) {
            inputText.getText().insert(start, textBuilder.toString());
            if (hasAt) {
                inputText.getText().delete(atInsertPosition, atInsertPosition + 1);
            }
        } else {
            inputText.getText().replace(start, end, textBuilder.toString());
            if (hasAt) {
                inputText.getText().delete(atInsertPosition, atInsertPosition + 1);
            }
        }
        focusAndShowInput();
        atInsertPosition = -1;
    }

    /**
     * Does nothing while the face panel is open, so a picker result does not push the keyboard
     * over it. Otherwise it focuses an EditText, the main input when nothing editable has focus,
     * and asks for the keyboard 50 ms later. At that point it re-reads the view and the focused
     * view, because the fragment may have lost its view in the meantime.
     */
    private void focusAndShowInput() {
        if (facePanel != null && facePanel.getVisibility() == View.VISIBLE) {
            return;
        }

        View view = getView();
        if (view == null) {
            return;
        }

        View focusView = view.findFocus();
        if (!(focusView instanceof EditText) && inputText != null) {
            inputText.requestFocus();
            focusView = inputText;
        }
        if (focusView instanceof EditText) {
            focusView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) {
                        return;
                    }
                    View focusView = getView().findFocus();
                    if (focusView != null) {
                        focusView.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            }, 50L);
        }
    }

    protected void addOkButton(View rootView) {
        UIAction.addActionIcon(rootView, R.drawable.ic_ok, this);
    }

    /**
     * Handles two result shapes: a camera capture under "capture_path", which is appended to the
     * current images, or the picker's full selection under "selected_paths", which replaces them
     * because the picker started from the current paths. For inline types the grid is left alone
     * and image tags are inserted at the cursor instead.
     */
    protected void handleImageResult(Intent data) {
        if (data == null) {
            focusAndShowInput();
            return;
        }
        String[] paths;
        // A capture path that is empty or missing on disk shows a toast and returns without
        // refocusing the input.
        if (data.hasExtra("capture_path")) {
            String capturePath = data.getStringExtra("capture_path");
            if (StringUtils.isEmpty(capturePath) || !new File(capturePath).exists()) {
                showShortToastRes(R.string.action_failed);
                return;
            }
            if (!inlineImages) {
                ArrayList<Image> imageList = imageAdapter != null ? imageAdapter.getData() : null;
                if (imageList == null) {
                    imageList = new ArrayList<>();
                }
                Image image = new Image();
                image.setLocalUri(capturePath);
                imageList.add(image);
                setImages(imageList);
            }
            paths = new String[]{capturePath};
        } else {
            paths = data.getStringArrayExtra("selected_paths");
            selectOriginal = data.getBooleanExtra("select_original", false);

            if (!inlineImages) {
                ArrayList<Image> imageList = imageAdapter != null ? imageAdapter.getData() : null;

                // Clearing and refilling the adapter's own list keeps the same list object that
                // the grid is bound to.
                if (!inlineImages && imageList != null) {
                    imageList.clear();
                }

                if (paths != null && paths.length > 0) {
                    boolean checkExit = inlineImages && imageList != null && !imageList.isEmpty();
                    for (String path : paths) {
                        if (checkExit) {
                            boolean exited = false;
                            for (Image image : imageList) {
                                if (image.getLocalUri().equals(path)) {
                                    exited = true;
                                    break;
                                }
                            }
                            if (exited) {
                                continue;
                            }
                        }
                        if (isValidFile(path)) {
                            Image image = new Image();
                            image.setLocalUri(path);
                            if (imageList == null) {
                                imageList = new ArrayList<Image>();
                            }
                            imageList.add(image);
                        }
                    }
                }
                // With no adapter and nothing valid picked, no grid is set up for an empty list.
                if (imageAdapter == null && (imageList == null || imageList.isEmpty())) {
                    return;
                }
                setImages(imageList);
            }
        }
        // 图文消息: 在光标处插入图片标记
        if (inlineImages && paths != null && paths.length > 0) {
            int start = inputText.getSelectionStart();
            int end = inputText.getSelectionEnd();
            String imageTags = MediaUtils.buildImageTags(paths, true);
            if (start == end) {
                inputText.getText().insert(start, imageTags);
            } else {
                inputText.getText().replace(start, end, imageTags);
            }
        }
        focusAndShowInput();
        // Scrolls to the bottom so the new images come into view.
        scrollHandler.sendEmptyMessage(0);
    }

    /**
     * 创建消息对象
     *
     * @param formatMessage 是否格式化消息, 主要是处理At.
     * @return 消息对象. 当内容为无效的输入时, 返回{@code null}.
     */
    protected Message buildMessage(boolean formatMessage) {
        // Returns null only when the text field, image grid and file list are all missing. With
        // formatMessage true (sending), the text is validated and converted: mentions fill the
        // notify list, image tags become photo media, tags are parsed and recommending is checked.
        // With false (drafts and saved state), nothing is validated and file display names are
        // kept.
        if (inputText == null && imageGrid == null && fileListView == null) {
            return null;
        }
        Editable editable = null;
        if (inputText != null) {
            editable = inputText.getText();
            this.messageText = editable.toString().trim();
        }

        ArrayList<Image> imageList = imageAdapter != null ? imageAdapter.getData() : null;

        // Empty text with no images and no files fails unless blank content is allowed; recordings
        // alone do not count as content here.
        if (formatMessage && !isBlankContentAllowed()) {
            if (messageText != null && messageText.length() < 1
                    && (imageList == null || imageList.isEmpty())) {
                if (fileItems == null || fileItems.isEmpty()) {
                    showShortToastRes(getEmptyErrorResId());
                    return null;
                }
            }
        }

        Message message = createMessage();
        message.setType(getMessageType());
        if (formatMessage) {
            ArrayList<String> ats = new ArrayList<>();
            if (editable != null) {
                String text = HtmlTextUtils.extractMentions(editable, ats);
                if (text != null) {
                    messageText = text.trim();
                }
            }
            if (!ats.isEmpty()) {
                message.setNotify(ats);
            }
        }

        // The media list starts from whatever createMessage placed in the message; later steps
        // append to it and store it back.
        List<Media> medias = message.getMedias();
        if (formatMessage) {
            if (messageText != null && messageText.length() > 0) {
                // Walks every image tag in the text. Text between tags is always copied, but a tag
                // is kept only when its file exists. For example, "A[T1]B[T2]C" with only T1 on
                // disk becomes "A[T1]BC". Each distinct existing path adds one photo media with
                // upload flag "h"; repeated tags for the same file stay in the text but add no
                // second media.
                Matcher m = MediaUtils.imageTagMatcher(messageText);
                boolean found = m.find();
                if (found) {
                    StringBuilder content = new StringBuilder();
                    int start = 0;
                    ArrayList<String> paths = null;
                    for (; found; found = m.find()) {
                        String matchStr = m.group();
                        // Add inline image.
                        content.append(start == 0 ? messageText.substring(0, m.start())
                                : messageText.substring(start, m.start()));
                        start = m.end();
                        String path = MediaUtils.toImagePath(matchStr);
                        File file = new File(path);
                        if (!file.exists()) {
                            continue;
                        }
                        content.append(matchStr);

                        if (paths == null || !paths.contains(path)) {
                            if (paths == null) {
                                paths = new ArrayList<>();
                            }
                            paths.add(path);
                            // Add to media.
                            if (medias == null) {
                                medias = new ArrayList<Media>();
                            }
                            Media media = new Media();
                            media.setType("photo");
                            media.setFileId(file.getPath());
                            media.setFileName(file.getName());
                            media.setSize(String.valueOf(file.length()));
                            media.setUploadFlag("h");
                            medias.add(media);
                        }
                    }

                    // Text after the last tag is appended; when the text ends with a tag there is
                    // nothing left to add.
                    if (start > 0 && start != messageText.length()) {
                        content.append(messageText.substring(start));
                    }
                    messageText = content.toString();
                }
                // With formatMessage true, the media and content are set only for non-empty text;
                // images, recordings and files below set the media list on their own.
                message.setMedias(medias);
                if (shouldSetContent()) {
                    message.setContent(messageText);
                }
            }
        } else {
            // Draft path: the text is taken from extractMentions without collecting ids, falling
            // back to the raw text when that returns null.
            messageText = HtmlTextUtils.extractMentions(editable, null);
            if (messageText == null && editable != null) {
                messageText = editable.toString();
            }
            if (shouldSetContent()) {
                message.setContent(messageText);
            }
        }
    
        // Grid images become photo media with upload flag "1". Unless originals were chosen, each
        // path first goes through BitmapLoader.resolvePath, and paths that resolve to nothing or
        // to a missing file are skipped.
        if (imageList != null && !imageList.isEmpty()) {
            if (medias == null) {
                medias = new ArrayList<Media>();
            }

            for (Image i : imageList) {
                String image = i.getLocalUri();
                if (!selectOriginal) {
                    image = BitmapLoader.resolvePath(getActivity(), image);
                }
                if (StringUtils.isEmpty(image)) {
                    continue;
                }
                File file = new File(image);
                if (!file.exists()) {
                    continue;
                }
                Media media = new Media();
                media.setType("photo");
                media.setFileId(file.getPath());
                media.setFileName(file.getName());
                media.setSize(String.valueOf(file.length()));
                media.setUploadFlag("1");
                medias.add(media);
            }
            message.setMedias(medias);
        }

        // A recommend request needs at least one photo among the media built so far, inline or
        // from the grid. Otherwise it shows a toast and returns null, which stops submit.
        if (formatMessage && recommendCheckBox != null && recommendCheckBox.isChecked()) {
            if (!hasPhotoMedia(medias)) {
                showLongToastRes(R.string.publish_message_add_image_before_recommend);
                return null;
            }
            // 申请推荐
            RecommendInfo recommendInfo = new RecommendInfo();
            recommendInfo.setRecommendType("1");
            message.setRecommendObj(recommendInfo);
            message.setRecommend(recommendInfo.getRecommendValue());
        }

        if (formatMessage) {
            // 解析标签
            List<String> tags = TagUtils.parseTags(messageText);
            if (tags == null || !tags.isEmpty()) {
                message.setTagging(tags);
            }
        }

        // Recordings become audio media whose size field holds the duration; setNotifyMedias
        // parses this value back.
        if (audioList != null && !audioList.isEmpty()) {
            if (medias == null) {
                medias = new ArrayList<Media>();
            }
            for (Audio audio : audioList) {
                String path = audio.getLocalUri();
                if (StringUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }

                Media media = new Media();
                media.setType("audio");
                media.setFileId(file.getPath());
                media.setFileName(file.getName());
                media.setSize(String.valueOf(audio.getDuration()));
                media.setUploadFlag("1");
                medias.add(media);
            }
            message.setMedias(medias);
        }

        // Files become "video" media for type 1 and "file" media otherwise. Missing paths are
        // skipped, and the display name is stored only when formatMessage is false.
        if (fileItems != null && !fileItems.isEmpty()) {
            if (medias == null) {
                medias = new ArrayList<Media>();
            }
            for (FileSelection.FileInfo fi : fileItems) {
                String path = fi.getPath();
                if (StringUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                Media media = new Media();
                media.setType(fi.getType() == 1 ? "video" : "file");
                media.setFileId(file.getPath());
                media.setFileName(file.getName());
                media.setSize(String.valueOf(file.length()));
                if (!formatMessage) {
                    media.setDisplayName(fi.getName());
                }
                media.setUploadFlag("1");
                medias.add(media);
            }
            message.setMedias(medias);
        }

        // Any range other than public marks the message private. Only "private_part_publish" also
        // lists receivers, each with receive type "cc". For group types other than "5" and "9" the
        // receivers are the chosen members; for those two types they are the chosen groups,
        // skipping entries of type "3" and "4".
        if (shouldBuildVisualRange() && visualRange != null && !"visual_public".equals(visualRange.getType())) {
            // 在不对外开放的情况下使用
            message.setIsPrivate("1");
            if ("private_part_publish".equals(visualRange.getType())) {
                ArrayList<MessageReceiver> receivers = new ArrayList<MessageReceiver>();
                GroupRelationList groupRelationList = visualRange.getRange();
                if (groupRelationList != null) {
                    if (!"5".equals(groupType) && !"9".equals(groupType)) {
                        List<GroupRelationInfo> groupRelationInfoList = groupRelationList.getGroupRelations();
                        if (groupRelationInfoList != null && !groupRelationInfoList.isEmpty()) {
                            for (GroupRelationInfo relationInfo : groupRelationInfoList) {
                                MessageReceiver r = new MessageReceiver();
                                receivers.add(r);
                                r.setUserId(relationInfo.getUserIdAsLong());
                                r.setUserName(relationInfo.getName());
                                r.setAvatar(relationInfo.getAvatar());
                                r.setReceiveType("cc");
                                r.setRoleType(relationInfo.getUserType());
                            }
                        }
                    } else {
                        List<GroupInfo> groupInfoList = groupRelationList.getGroupInfos();
                        if (groupInfoList != null && !groupInfoList.isEmpty()) {
                            for (GroupInfo relationInfo : groupInfoList) {
                                // 排除添加/已添加项
                                String relationInfoType = relationInfo.getType();
                                if ("4".equals(relationInfoType) || "3".equals(relationInfoType)) {
                                    continue;
                                }
                                MessageReceiver r = new MessageReceiver();
                                receivers.add(r);
                                r.setUserId(Long.parseLong(relationInfo.getGroupId()));
                                r.setUserName(relationInfo.getName());
                                r.setReceiveType("cc");
                                // A group entry of type "2" gets the role "class"; every other
                                // kept entry gets "group".
                                r.setRoleType("2".equals(relationInfo.getType()) ? "class" : "group");
                            }
                        }
                    }
                    message.setToUsers(receivers);
                }
            }
            return message;
        }
        // No range, or a public one, clears the private flag, so a value set earlier by
        // createMessage does not survive.
        message.setIsPrivate(null);
        return message;
    }

    /**
     * Returns true for the first "photo" entry it finds; a null or empty list gives false.
     */
    protected boolean hasPhotoMedia(List<Media> medias) {
        if (medias != null && !medias.isEmpty()) {
            for (Media m : medias) {
                if ("photo".equals(m.getType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inline types start the picker empty and allow only what remains after counting the image
     * tags already in the text, which are parsed only when the text contains "{". With a limit of
     * 9 and 3 tags present, 6 more are allowed. The grid instead passes its current paths as the
     * starting selection with the full limit, because the result replaces the list. Both use
     * request code 202.
     */
    public void pickImages() {
        if (inlineImages) {
            int currentImageCount = 0;
            String text = inputText.getText().toString();
            if (text.contains("{")) {
                ArrayList<String> tags = MediaUtils.parseImageTags(text);
                if (tags != null) {
                    currentImageCount = tags.size();
                    tags.clear();
                }
            }
            Intent intent = SelectImages.createIntent(getActivity());
            SelectImages.setMultiple(intent, true);
            SelectImages.setShowCamera(intent, true);
            SelectImages.setMaxCount(intent, getMaxImageCount() - currentImageCount);
            startActivityForResult(intent, 202);
        } else {
            ArrayList<String> imageList = null;
            ArrayList<Image> images;
            if (imageAdapter != null && (images = imageAdapter.getData()) != null && !images.isEmpty()) {
                imageList = new ArrayList<>();
                for (Image i : images) {
                    imageList.add(i.getLocalUri());
                }
            }
            String[] imagePaths = imageList != null && !imageList.isEmpty()
                    ? imageList.toArray(new String[imageList.size()]) : null;
            Intent intent = SelectImages.createIntent(getActivity(), imagePaths);
            SelectImages.setMultiple(intent, true);
            SelectImages.setMaxCount(intent, getMaxImageCount());
            SelectImages.setShowCamera(intent, true);
            startActivityForResult(intent, 202);
        }
    }

    protected int getMaxImageCount() {
        return "1068".equals(messageType) ? 30 : 9;
    }

    /**
     * 设置图片列表并刷新图片网格
     */
    private void setImages(ArrayList<Image> images) {
        // Synchronized on this fragment, the same lock used by sendThrottled and the audio
        // methods. The first call creates and binds the adapter; later calls swap the list and
        // refresh the grid. An empty or null list clears bits 2 and 4, which ends delete mode; a
        // non-empty list sets bit 2 unless bit 2 or 4 is already set. Focus returns to the text 50
        // ms later.
        synchronized (this) {
            if (imageGrid == null) {
                return;
            }

            if (imageAdapter == null) {
                imageAdapter = new ImageGridAdapter(getActivity());
                imageAdapter.setData(images);
                imageGrid.setMembers(imageAdapter);
            } else {
                imageAdapter.setData(images);
                imageGrid.refresh();
            }
            int flags = imageGrid.getFlags();
            if (images == null || images.isEmpty()) {
                if ((flags & 4) != 0 || (flags & 2) != 0) {
                    imageGrid.setFlags(flags & ~4 & ~2);
                }
            } else {
                if ((flags & 4) == 0 && (flags & 2) == 0) {
                    imageGrid.setFlags(flags | 2);
                }
            }

            if (inputText != null) {
                inputText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputText.requestFocus();
                    }
                }, 50L);
            }
        }
    }

    /**
     * Ends the grid's delete mode; onStop calls it so the screen comes back in its normal state.
     */
    private void clearImageEditFlag() {
        if (imageGrid != null) {
            int flags = imageGrid.getFlags();
            if ((flags & 4) != 0) {
                imageGrid.setFlags(flags & ~4);
            }
        }
    }

    /**
     * flag tells what was tapped: 1 is the edit icon, which turns on delete mode (bit 4); 0 is the
     * add icon, which opens the picker; 2 is an image. Outside delete mode, tapping an image opens
     * the full-screen viewer at that position. In delete mode it removes the image, reports its
     * path and, once the last image is gone, clears bits 2 and 4.
     */
    @Override
    public boolean onGridItemClick(MemberGrid gridView, int position, int flag, View itemView, Object data) {
        if (flag == 1) {
            gridView.setFlags(gridView.getFlags() | 4);
        } else if (flag == 0) {
            pickImages();
        } else if (flag == 2) {
            int flags = gridView.getFlags();
            if ((flags & 4) == 0) {
                ArrayList<Image> images = imageAdapter != null ? imageAdapter.getData() : null;
                if (images != null && !images.isEmpty()) {
                    // 查看全图
                    ArrayList<ViewImage> imageList = new ArrayList<>();
                    for (Image i : images) {
                        ViewImage image = new ViewImage();
                        fillViewImage(image, i);
                        imageList.add(image);
                    }
                    startActivity(createViewImagesIntent(imageList, position));
                    return true;
                }
                return false;
            }
            if (imageAdapter == null) {
                return false;
            }
            ArrayList<Image> images = imageAdapter.getData();
            if (images == null) {
                return false;
            }
            images.remove(data);

            onFileRemoved(((Image) data).getLocalUri());

            if (images.size() >= 1) {
                gridView.refresh();
            } else {
                // 删除所有
                gridView.setFlags(flags & ~2 & ~4);
            }
        }
        return false;
    }

    /**
     * URL-like paths go to the remote field and all others to the local one; an empty path leaves
     * the ViewImage unset.
     */
    protected void fillViewImage(ViewImage image, Image img) {
        String uri = img.getLocalUri();
        if (StringUtils.isEmpty(uri)) {
            return;
        }
        if (StringUtils.isUrl(uri)) {
            image.setRemoteUri(img.getLocalUri());
        } else {
            image.setLocalUri(img.getLocalUri());
        }
    }

    public Intent createViewImagesIntent(ArrayList<ViewImage> imageList, int position) {
        return ViewImages.createIntent(getActivity(), imageList, position);
    }

    /**
     * setNotifyMedias uses this to name restored files; the default ignores the media and uses the
     * file name on disk.
     */
    public String getDisplayFileName(File file, Media media) {
        return file.getName();
    }

    /**
     * Adds a tappable row that shows the current user's name as the default signature; tapping it
     * opens the signature screen with request 208. Without a group number nothing is added, and
     * the later result then has no row to update.
     */
    public void addSignatureItem(ViewGroup group, int index) {
        if (StringUtils.isEmpty(groupNumber)) {
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item_a, null, false);
        view.setId(R.id.signature);
        ((TextView) view.findViewById(R.id.key)).setText(R.string.signature_item_name);
        signatureValue = (TextView) view.findViewById(R.id.value);
        signatureValue.setText(StringUtils.nullToEmpty(UserInfo.getInstance().getUserName()));
        view.setOnClickListener(this);
        group.addView(view, index);
    }

    /**
     * Dialogs are matched by identity. Confirming the exit marks the screen discarded, deletes the
     * draft when a group number exists and closes the screen. Confirming discardDialog opens the
     * stored app, routed as in onAppClick, and closes this screen.
     */
    @Override
    public void onClick(final DialogInterface dialog, int which) {
        if (dialog == exitDialog) {
            discarded = true;
            if (!StringUtils.isEmpty(groupNumber)) {
                MessageService.deleteDraft(getActivity(), groupNumber, getMessageType(), getCurrentUserId());
            }
            closeSelf();
        } else if (dialog == discardDialog && pendingAppKey != null) {
            Intent intent;
            if (!StringUtils.isEmpty(pendingUrl)) {
                intent = ViewWebPage.createIntent(getActivity(), "", pendingUrl);
                ViewWebPage.addFlags(intent);
                ViewWebPage.setNavigable(intent);
                ViewWebPage.setGroupNumber(intent, groupNumber);
                ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, pendingAppKey);
            } else if ("__share".equals(pendingAppKey)) {
                intent = PublishMessage.createIntent(getActivity(), groupId, groupNumber, groupName, groupType);
            } else if ("__manager".equals(pendingAppKey)) {
                intent = NormalActivity.createManagerIntent(getActivity(), groupId, groupNumber, groupName, groupType);
            } else {
                intent = PublishMessage.createIntent(getActivity(), groupId, groupNumber, groupName, groupType, pendingAppKey);
                UserPreferences.setLastPublishApp(getActivity(), getCurrentUserId(), groupNumber, pendingAppKey);
            }
            startActivityAndClose(intent);
        }
    }

    /**
     * Ignores taps within 1000 ms of the last accepted one. The timestamp is stored before submit,
     * so even a submit that fails validation starts the window: taps at 0 ms and 800 ms submit
     * once, and a tap at 1200 ms submits again.
     */
    protected void sendThrottled() {
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (now - lastSendTime > 1000L) {
                lastSendTime = now;
                submit();
            }
        }
    }

    /**
     * While the apps overlay is visible, the first tap anywhere only closes it and shows the
     * keyboard. Otherwise each control either acts and returns, or chooses an intent and request
     * code that reach startActivityForResult at the end: 203 for files, 204 for mentions, 205 for
     * tags, 206 for the visibility range and 208 for the signature.
     */
    @Override
    public void onClick(View v) {
        if (opacityLayout != null && opacityLayout.getVisibility() == View.VISIBLE) {
            opacityLayout.setVisibility(View.GONE);
            showKeyboard();
            return;
        }

        Intent intent;
        int requestCode;

        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            if (hasContent()) {
                exitDialog = UIAction.createConfirmDialog((Context) getActivity(), (DialogInterface.OnClickListener) this);
                exitDialog.show();
                return;
            }
            closeSelf();
            return;
        } else if (id == R.id.title_right_img_btn) {
            sendThrottled();
            return;
        } else if (id == R.id.pick_image) {
            pickImages();
            return;
        } else if (id == R.id.at) {
            requestCode = 204;
            intent = GroupMembers.createIntent(getActivity(),
                    groupId, groupNumber, groupName, true, null, null);
        } else if (id == R.id.tag) {
            intent = NormalActivity.createTagIntent(getActivity(), groupId, groupNumber);
            requestCode = 205;
        } else if (id == R.id.face) {
            // The face button toggles: with the face panel open it returns to the keyboard;
            // otherwise it hides the keyboard and every other panel and shows panel 0.
            if (facePanel != null && facePanel.getVisibility() == View.VISIBLE) {
                focusInput();
            } else {
                hideKeyboard();
                footerPanel.hideAllChildren();
                footerPanel.show(0);
                v.setSelected(true);
            }
            return;
        } else if (id == R.id.apps) {
            // The apps button toggles the same way as the face button, and it also shows the
            // overlay while panel 1 is open.
            if (appsPanel != null && appsPanel.getVisibility() == View.VISIBLE) {
                showKeyboard();
                return;
            }
            hideKeyboard();
            if (opacityLayout != null) {
                opacityLayout.setVisibility(View.VISIBLE);
            }

            footerPanel.hideAllChildren();
            footerPanel.show(1);
            return;
        } else if (id == R.id.record) {
            // The record panel opens only after the permission result arrives;
            // onPermissionsGranted shows it for any request code other than 2222.
            PermissionHelper permissionHelper = PermissionHelper.getInstance();
            permissionHelper.setShowRationale(false);
            permissionHelper.requestPermission(this, "android.permission.RECORD_AUDIO");
            return;
        } else if (id == R.id.text_wrapper) {
            focusInput();
            return;
        } else if (id == R.id.content) {
            // Taps on the content area focus the text only when nothing is attached; with images,
            // recordings or files attached the tap is ignored.
            if (imageAdapter != null && imageAdapter.getCount() >= 1) {
                return;
            } else if (audioList != null && !audioList.isEmpty()) {
                return;
            } else if (fileItems != null && !fileItems.isEmpty()) {
                return;
            }
            focusInput();
            return;
        } else if (id == R.id.file) {
            // The current files go to the chooser as JSON so it opens with them selected; its
            // result replaces fileItems.
            String filesJson = null;
            if (fileItems != null && !fileItems.isEmpty()) {
                FileSelection.ContentParser parser = new FileSelection.ContentParser();
                parser.setFiles(fileItems);
                filesJson = parser.toJson();
            }

            requestCode = 203;
            intent = FileChooseMainTab.createIntent(getActivity(), getString(R.string.select_file_title), filesJson);
        } else if (id == R.id.opacity_view) {
            if (opacityLayout != null && opacityLayout.getVisibility() == View.VISIBLE) {
                opacityLayout.setVisibility(View.GONE);
            }
            return;
        } else if (id == R.id.visual_range) {
            requestCode = 206;
            intent = NormalActivity.createVisualRangeIntent(getActivity(), getGroupId(),
                    getGroupNumber(), getGroupName(), getGroupType(), messageType);
        } else if (id == R.id.voice_input) {
            PermissionHelper permissionHelper = PermissionHelper.getInstance();
            // Request code 2222 makes onPermissionsGranted open the voice input panel (4) instead
            // of the record panel.
            permissionHelper.setRequestCode(Short.valueOf((short) 2222));
            permissionHelper.setShowRationale(false);
            permissionHelper.requestPermission(this, PermissionHelper.PERMISSIONS_VOICE_INPUT);
            return;
        } else if (id == R.id.signature) {
            String signature = ContentHelper.ContentRecord.queryContent(getActivity(), ContentUris2.AppType.SIGNATURE, groupNumber, getCurrentUserId());
            requestCode = 208;
            intent = SignatureActivity.createIntent(getActivity(), signature);
        } else {
            return;
        }

        startActivityForResult(intent, requestCode);
    }

    /**
     * Runs after onViewCreated, so the views exist. The editor is filled in this order: arguments
     * (only on a fresh start), shared content, the visibility range, then the draft. The draft
     * comes last, so when getDraftFlags has bit 2, a stored draft with text replaces the text set
     * before it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Inline types hide the grid here; picked images then go into the text as tags.
        inlineImages = isInlineImageType();
        if (inlineImages && imageGrid != null) {
            imageGrid.setVisibility(View.GONE);
        }

        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                if (arguments.containsKey("text")) {
                    String text = arguments.getString("text");
                    if (text != null && text.length() > 0) {
                        inputText.setText(text);
                        inputText.setSelection(inputText.length());
                    }
                }

                if (arguments.containsKey("images")) {
                    String[] images = arguments.getStringArray("images");
                    if (images != null && images.length > 0) {
                        ArrayList<Image> imageList = new ArrayList<Image>();
                        for (String path : images) {
                            File file = new File(path);
                            if (file.exists()) {
                                Image image = new Image();
                                image.setLocalUri(path);
                                imageList.add(image);
                            }
                        }
                        setImages(imageList);
                    }
                }
            }
        }

        // Shared content is applied on every creation, including after recreation, and its text
        // replaces any text taken from the arguments.
        if (shareInfo != null) {

            if (!StringUtils.isEmpty(shareInfo.getText())) {
                inputText.setText(shareInfo.getText());
                inputText.setSelection(inputText.length());
            }

            String imagePath = shareInfo.getImagePath();
            if (!StringUtils.isEmpty(imagePath)) {
                File file = new File(imagePath);
                if (file.exists()) {
                    if (!inlineImages) {
                        ArrayList<Image> imageList = imageAdapter != null ? imageAdapter.getData() : null;
                        if (imageList == null) {
                            imageList = new ArrayList<Image>();
                        }

                        Image image = new Image();
                        image.setLocalUri(imagePath);
                        imageList.add(image);
                        setImages(imageList);
                    } else {
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(imagePath);
                        if (inlineImages && paths.size() > 0) {
                            int start = inputText.getSelectionStart();
                            int end = inputText.getSelectionEnd();
                            String imageTags = MediaUtils.buildImageTags(paths.toArray(new String[paths.size()]), true);
                            if (start == end) {
                                inputText.getText().insert(start, imageTags);
                            } else {
                                inputText.getText().replace(start, end, imageTags);
                            }
                        }
                    }
                }
            }

            String filePath = shareInfo.getFilePath();
            // A shared file is added only when no files are attached yet. Judged by its path, its
            // type is 1 for video, 0 for audio and 2 for anything else.
            if (!StringUtils.isEmpty(filePath) && new File(filePath).exists() && fileItems == null) {
                fileItems = new ArrayList<>();
                FileSelection.FileInfo fi = new FileSelection.FileInfo();
                fi.setPath(filePath);
                File file = new File(filePath);
                fi.setName(file.getName());
                fi.setSize(String.valueOf(file.length()));
                if (Utility.isVideoFile(filePath)) {
                    fi.setType(1);
                } else if (Utility.isAudioFile(filePath)) {
                    fi.setType(0);
                } else {
                    fi.setType(2);
                }
                fileItems.add(fi);
                if (fileListView != null) {
                    fileListView.setDataList(fileItems);
                }
            }

            focusAndShowInput();
            scrollHandler.sendEmptyMessage(0);
        }

        // Type "1005" never loads a stored range. Types "1001" and "1235" default to private and
        // store that default the first time; a null range shows as public.
        if (visualRangeView != null && !StringUtils.isEmpty(groupNumber)) {
            VisualRange visualRange = null;
            if (!"1005".equals(messageType)) {
                visualRange = UserPreferences.getVisualRange(getActivity(),
                        getCurrentUserId(), groupNumber, messageType);
                if (visualRange == null && ("1001".equals(messageType) || "1235".equals(messageType))) {
                    visualRange = new VisualRange();
                    visualRange.setType("visual_private");
                    visualRange.setText(getString(R.string.message_visual_private));
                    UserPreferences.setVisualRange(getActivity(), getCurrentUserId(), groupNumber, messageType, visualRange);
                }
            }
            updateVisualRange(visualRange);
        }

        if ((getDraftFlags() & 2) != 0) {
            restoreDraft();
        }
    }

    /**
     * Shows the range on the footer and stores it in visualRange only when it reaches the end. For
     * a partial range of members, entries with a group id count as groups and the rest as persons.
     * For example, 5 entries with 2 group ids show the groups-and-members text with 2 and 3, and 5
     * entries without group ids show the count 5.
     */
    private void updateVisualRange(VisualRange visualRange) {
        if (visualRange == null) {
            visualRangeDesc.setText(getString(R.string.message_visual_public));
            visualRangeIcon.setImageResource(R.drawable.bg_message_open);
            return;
        }
        String type = visualRange.getType();
        if ("visual_public".equals(type)) {
            visualRangeDesc.setText(visualRange.getText());
            visualRangeIcon.setImageResource(R.drawable.bg_message_open);
        } else if ("visual_private".equals(type)) {
            visualRangeDesc.setText(getString(R.string.message_visual_private_tip));
            visualRangeIcon.setImageResource(R.drawable.bg_message_private);
        } else {
            GroupRelationList groupRelationList = visualRange.getRange();
            if (groupRelationList == null) {
                // A partial range with no list, or an empty one, returns before the assignment, so
                // visualRange keeps its previous value.
                return;
            }
            if (!"5".equals(groupType) && !"9".equals(groupType)) {
                List<GroupRelationInfo> personList = groupRelationList.getGroupRelations();
                if (personList == null || personList.isEmpty()) {
                    return;
                }
                int groupCount = 0;
                for (GroupRelationInfo info : personList) {
                    if (!StringUtils.isEmpty(info.getGroupId())) {
                        groupCount++;
                    }
                }
                int personCount = groupCount > 0 ? personList.size() - groupCount : 0;
                // 既有人，又有组
                if (personCount > 0 && groupCount > 0) {
                    visualRangeDesc.setText(getString(R.string.group_and_mem_info_count_fmt, groupCount, personCount));
                    // 只有组
                } else if (personCount == 0 && groupCount > 0) {
                    visualRangeDesc.setText(getString(R.string.group_oney_info_count_fmt, groupCount));
                } else if (groupCount == 0) {
                    visualRangeDesc.setText(getString(R.string.group_info_count_fmt, personList.size()));
                }
            } else {
                // For group types "5" and "9", entries of type "3" or "4" are not counted; a count
                // of zero shows an empty description.
                List<GroupInfo> groupInfoList = groupRelationList.getGroupInfos();
                if (groupInfoList == null || groupInfoList.isEmpty()) {
                    return;
                }
                int groupCount = 0;
                for (GroupInfo info : groupInfoList) {
                    if (!"3".equals(info.getType()) && !"4".equals(info.getType())) {
                        groupCount++;
                    }
                }
                visualRangeDesc.setText(groupCount > 0 ? getString(R.string.group_count_fmt, groupCount) : "");
            }

            if ("private_part_publish".equals(visualRange.getType())) {
                visualRangeIcon.setImageResource(R.drawable.bg_message_see);
            } else {
                visualRangeIcon.setImageResource(R.drawable.bg_message_see_no);
            }
        }
        this.visualRange = visualRange;
    }

    /**
     * Any result other than OK, including a cancelled picker, goes to the superclass without
     * touching the editor. The request codes match those started by onClick, pickImages, onAtInput
     * and onTagInput.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 202: {
                handleImageResult(data);
                break;
            }
            case 203: {
                if (data != null) {
                    String fileJson = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(fileJson)) {
                        FileSelection.ContentParser contentParser = FileSelection.ContentParser.parse(fileJson);
                        // The chooser returns the full selection, so it replaces fileItems; a null
                        // parse result clears the list.
                        fileItems = contentParser == null ? null : contentParser.getFiles();
                        if (fileListView != null) {
                            fileListView.setDataList(fileItems);
                        }
                        scrollHandler.sendEmptyMessage(0);
                        focusAndShowInput();
                        if (inputText != null) {
                            inputText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    inputText.requestFocus();
                                }
                            }, 50L);
                        }
                        // This break skips the focus call below, which has already run in this
                        // branch.
                        break;
                    }
                }
                focusAndShowInput();
                break;
            }

            case 204: {
                handleMentionResult(data);
                break;
            }
            case 205: {
                handleTagResult(data);
                break;
            }
            case 206: {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                // Only non-empty JSON updates the range. A null parse result shows public but
                // keeps the previous visualRange.
                updateVisualRange(VisualRange.parse(json));
                break;
            }
            case 208: {
                if (data == null) {
                    return;
                }
                // Expects signatureValue to exist, since request 208 only starts from the row that
                // addSignatureItem creates. Empty JSON clears the signature and shows the user's
                // name again.
                String json = data.getStringExtra("json_string");
                if (StringUtils.isNotEmpty(json)) {
                    signature = MessageContent.Signature.parse(json);
                    signatureValue.setText(StringUtils.nullToEmpty(signature.groupName));
                } else {
                    signature = null;
                    signatureValue.setText(StringUtils.nullToEmpty(UserInfo.getInstance().getUserName()));
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * When Utility.checkGroupPermission rejects the type, the sender name and avatar are cleared
     * before dispatch. LeaveMessageData goes through its own overload with the extra flag set to
     * true.
     */
    protected void dispatchMessage(MessageService messageService, Message message, String userId) {
        if (!Utility.checkGroupPermission(getMessageType())) {
            message.setFromUserName(null);
            message.setFromUserAvatar(null);
        }

        if (message instanceof LeaveMessageData) {
            messageService.dispatch((LeaveMessageData) message, userId, true, null);
            return;
        }
        messageService.dispatch(message, userId, null);
    }

    /**
     * Copies the current user's member name and avatar in this group onto the message as sender
     * details; when no member record is found they are left unchanged.
     */
    protected void applyRecipientInfo(Message message) {
        ContentHelper.GroupMember member = ContentHelper.GroupMember.query(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        if (member != null) {
            message.setFromUserName(member.getName());
            message.setFromUserAvatar(member.getAvatar());
        }
    }

    /**
     * True when anything exists at the path; a directory also passes.
     */
    protected boolean isValidFile(String path) {
        File file = new File(path);
        return file.exists() || file.isFile();
    }

    /**
     * Reads the group and type arguments before any view exists, and records the type as the last
     * publish app for this group. Shared content is kept only when it parses.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupId = arguments.getString("group_id");
            groupNumber = arguments.getString("group_number");
            groupName = arguments.getString("group_name");
            groupType = arguments.getString("group_type");
            messageType = arguments.getString("message_type");
            if (!StringUtils.isEmpty(groupNumber)) {
                UserPreferences.setLastPublishApp(getActivity(), getCurrentUserId(), groupNumber, messageType);
            }

            if (arguments.containsKey("share_info")) {
                ShareInfo shareInfo = ShareInfo.parse(arguments.getString("share_info"));
                if (shareInfo != null) {
                    this.shareInfo = shareInfo;
                }
            }

            if (arguments.containsKey("chapter_info_text")) {
                chapterInfoText = arguments.getString("chapter_info_text");
            }
        }
    }

    /**
     * Wires the layout: the window input mode, the title bar, the keyboard-detecting root, the
     * text field with its face size and watchers, the image grid and the click targets. When the
     * layout has a footer it also wires the footer buttons, panels, recordings and file list.
     * Without a footer those fields stay null.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Window window = getActivity().getWindow();
        // Without notch support, or on a screen that does not resize, the window pans instead of
        // resizing. Otherwise it resizes, and showKeyboardOnStart() decides whether the keyboard
        // opens.
        if (!supportsNotch() || !isAdjustResize()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else if (showKeyboardOnStart()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        String title = getTitle();
        if (title != null) {
            UIAction.setTitle(this, title);
        }
        String subTitle = groupName;
        if (subTitle != null) {
            UIAction.setSubtitle(this, subTitle);
        }

        UIAction.addBackButton(view, R.drawable.ic_back, this);
        addOkButton(view);

        rootLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        rootLayout.setCallback(this);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !AppConfig.IMMERSIVE_MODE || !supportsNotch()) {
            rootLayout.setDetectOnMeasure(true);
        }

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        inputText = (FaceEditText) view.findViewById(R.id.text);
        inputText.setFaceSize(SpanHelper.SpanStyle.getDefaultSize(getActivity()));
        inputText.addTextChangedListener(new MediaUtils.ImageTextWatcher(getActivity()));
        inputText.init();
        inputText.setInputListener(this);
        inputText.addTextChangedListener(new TagUtils.TagWatcher(getActivity()));
        inputText.addTextChangedListener(new HtmlTextUtils.MentionWatcher(getActivity()));

        inputText.setHint(getHintResId());
        imageGrid = (MemberGridExtGridView) view.findViewById(R.id.image_grid);
        if (imageGrid != null) {
            // The grid's extra cells reuse the image-cell layout. Flag 1 gets the delete icon and
            // flag 0 the add icon, the same flags onGridItemClick receives.
            imageGrid.setOtherItemViewFactory(new IconItemViewFactory() {
                @Override
                protected int getIconRes(int flag) {
                    if (flag == 1) {
                        return R.drawable.ic_images_edit_grid_delete;
                    } else if (flag == 0) {
                        return R.drawable.ic_images_edit_grid_add;
                    }
                    return 0;
                }

                @Override
                protected ImageView findIcon(View convertView) {
                    return (ImageView) convertView.findViewById(R.id.image);
                }

                @Override
                protected int getLayoutRes(int flag) {
                    return R.layout.publish_message_images_grid_image_item;
                }
            });
            imageGrid.setOnGridItemClickListener(this);
            imageGrid.setInScrollContainer(true);
            imageGrid.setClickable(true);
        }

        View v = view.findViewById(R.id.text_wrapper);
        if (v != null) {
            v.setOnClickListener(this);
        }

        if (isContentClickable()) {
            v = view.findViewById(R.id.content);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    
        opacityLayout = (FrameLayout)view.findViewById(R.id.opacity_view);
        if (opacityLayout != null) {
            opacityLayout.setOnClickListener(this);
        }
    
        if (hasFooterLayout(view)) {
            faceButton = view.findViewById(R.id.face);
            faceButton.setOnClickListener(this);
            // The face button starts hidden.
            faceButton.setVisibility(View.GONE);

            pickImageButton = view.findViewById(R.id.pick_image);
            pickImageButton.setOnClickListener(this);

            fileButton = view.findViewById(R.id.file);
            if (fileButton != null) {
                fileButton.setOnClickListener(this);
            }

            atButton = view.findViewById(R.id.at);
            atButton.setOnClickListener(this);

            tagButton = view.findViewById(R.id.tag);
            tagButton.setOnClickListener(this);

            appsButton = view.findViewById(R.id.apps);
            appsButton.setOnClickListener(this);
            if (!showMenu()) {
                appsButton.setVisibility(View.GONE);
            }

            recordButton = view.findViewById(R.id.record);
            recordButton.setOnClickListener(this);

            visualRangeView = view.findViewById(R.id.visual_range);
            visualRangeView.setOnClickListener(this);
            visualRangeIcon = (ImageView) view.findViewById(R.id.visual_rang_ico);
            visualRangeDesc = (TextView) view.findViewById(R.id.visual_range_desc);
            // The visibility-range control is hidden for group types "5" and "9".
            visualRangeView.setVisibility(!"5".equals(groupType) && !"9".equals(groupType) ? View.VISIBLE : View.GONE);

            footerPanel = (DetectKeyboardFooterPanel) view.findViewById(R.id.panels);
            footerPanel.setOnInflateListener(this);
            footerPanel.setOnShowListener(this);
            footerPanel.setOnHideListener(this);
            footerPanel.setDetectKeyboardRelativeLayout(rootLayout);

            appsDesc = (TextView) view.findViewById(R.id.apps_desc);

            audiosView = (MessageAudiosView) view.findViewById(R.id.audios);
            if (audiosView != null) {
                audiosView.setValueGetter(new AudioDurationGetter());
                audiosView.setDeleteListener(this);
                audiosView.setClickListener(this);
            }

            fileListView = (MessageFileListView) view.findViewById(R.id.file_list);
            if (fileListView != null) {
                fileListView.setInScrollContainer(true);
                fileListView.setFileDeleteEvent(this);
            }

            voiceInputButton = (ImageView) view.findViewById(R.id.voice_input);
            if (voiceInputButton != null) {
                voiceInputButton.setOnClickListener(this);
            }
        }

        // Runs last, after the image grid is wired, because it checks the grid's visibility.
        addRecommendCheckBox(view);
    }

    protected int getHintResId() {
        return R.string.publish_message_text_hint;
    }

    /**
     * Saved state is restored only when bit 1 is set without bit 2. With bit 2, onActivityCreated
     * restores the draft instead, and onSaveInstanceState never wrote "save_temp".
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            int flag = getDraftFlags();
            if ((flag & 2) == 0 && (flag & 1) != 0) {
                // 恢复现场
                restoreMessage(savedInstanceState);
            }
        }
    }

    /**
     * Parse failures are logged and leave the editor as it is.
     */
    private void restoreMessage(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("save_temp")) {
            try {
                String messageJson = savedInstanceState.getString("save_temp");
                Message message = Message.fromJson(messageJson);
                if (message == null) {
                    return;
                }
                restoreFromMessage(message);
            } catch (Exception e) {
                LogUtils.error("PublishMessageFragment", String.format("restoreMessageFromViewRestored error, t: %s, gn: %s", messageType, groupNumber), e);
            }
        }
    }

    /**
     * The draft is looked up by group number, message type and current user, the same key that
     * saveDraft and deleteDraft use.
     */
    private void restoreDraft() {
        String to = getCurrentUserId();
        try {
            Message message = MessageService.getDraft(getActivity(), groupNumber, messageType, to);
            if (message == null) {
                return;
            }

            restoreFromMessage(message);
        } catch (Exception e) {
            LogUtils.error("PublishMessageFragment", String.format("restoreMessageFromDraft error, t: %s, gn: %s", messageType, groupNumber), e);
        }
    }

    /**
     * Renders emoji spans in the stored text and moves the cursor to the end; setNotifyMedias
     * rebuilds the media. Other message fields are not restored here.
     */
    protected void restoreFromMessage(Message m) {
        String content = m.getContent();
        if (content != null && content.length() > 0) {
            inputText.setText(Utility.formatFaceText(getActivity(), content, SpanHelper.SpanStyle.getDefaultSize(getActivity())));
            inputText.setSelection(inputText.getText().length());
        }
    
        setNotifyMedias(m.getMedias());
    }

    /**
     * Mirrors onViewStateRestored: "save_temp" is written only when bit 1 is set without bit 2,
     * and not after the content has been discarded.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int flag = getDraftFlags();
        if ((flag & 2) != 0 || (flag & 1) == 0) {
            return;
        }
        if (discarded) {
            return;
        }
        saveMessage(outState);
    }

    /**
     * buildMessage(false) validates nothing and shows no toast. Running out of memory while
     * building the JSON is logged and followed by a request for garbage collection.
     */
    private void saveMessage(Bundle outState) {
        Message message = buildMessage(false);
        if (message == null) {
            // 没有消息, 不用保存
            return;
        }
        try {
            outState.putString("save_temp", message.toJsonString());
        } catch (OutOfMemoryError e) {
            LogUtils.error("PublishMessageFragment", String.format("saveMessageTemporary error, t: %s, gn: %s", messageType, groupNumber), e);
            System.gc();
        } catch (Throwable e) {
            LogUtils.error("PublishMessageFragment", String.format("saveMessageTemporary error, t: %s, gn: %s", messageType, groupNumber), e);
        }
    }

    /**
     * Reopens the keyboard when it was up at the last pause.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (keyboardWasShown) {
            focusAndShowInput();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Delete mode and playback are ended before the draft is saved.
        clearImageEditFlag();
        stopAudioPlayback();
        // discarded is set by the exit dialog and by clearDraftAndFinish, so a deleted draft is not
        // written back.
        if ((getDraftFlags() & 2) != 0 && !discarded) {
            saveDraft();
        }
    }

    /**
     * A null message, meaning no input views exist, saves nothing. Failures, including running out
     * of memory, are logged and the screen continues.
     */
    private void saveDraft() {
        Message message = buildMessage(false);
        if (message == null) {
            // 没有消息, 不用保存
            return;
        }

        String to = getCurrentUserId();
        try {
            MessageService.saveDraft(getActivity(), message, groupNumber, messageType, to);
        } catch (OutOfMemoryError e) {
            LogUtils.error("PublishMessageFragment",
                    String.format("saveMessageToDraft error, t: %s, gn: %s", messageType, groupNumber), e);
            System.gc();
        } catch (Throwable e) {
            LogUtils.error("PublishMessageFragment",
                    String.format("saveMessageToDraft error, t: %s, gn: %s", messageType, groupNumber), e);
        }
    }

    /**
     * Dismisses an open exit dialog with the view and empties the recordings list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        if (audioList != null) {
            audioList.clear();
        }
    }

    /**
     * Stops a recording in progress and remembers whether the keyboard was up, for onStart.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (recordImageButton != null) {
            recordImageButton.stopRecord();
        }

        this.keyboardWasShown = keyboardShown;
    }

    /**
     * When the record panel is already showing and this is not request 2222, it switches back to
     * the keyboard, so a second tap on record toggles the panel. Otherwise request 2222 opens the
     * voice input panel (4) and any other code opens the record panel (2), each selecting its own
     * button.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (recordPanel != null && recordPanel.getVisibility() == View.VISIBLE &&
                2222 != requestCode) {
            showKeyboard();
        } else {
            hideKeyboard();
            if (requestCode == 2222) {
                footerPanel.hideAllChildren();
                footerPanel.show(4);
                recordButton.setSelected(false);
                voiceInputButton.setSelected(true);
            } else {
                footerPanel.hideAllChildren();
                footerPanel.show(2);
                recordButton.setSelected(true);
                voiceInputButton.setSelected(false);
            }
        }
    }

    /**
     * The text field calls this when the tag trigger is typed at position. The picker opens only
     * while the tag button is visible, and the position is stored so handleTagResult can remove
     * the trigger.
     */
    @Override
    public void onTagInput(int position) {
        if (getView() == null) {
            return;
        }
        View view = getView().findViewById(R.id.tag);
        if (view == null) {
            return;
        }
        if (view.getVisibility() == View.VISIBLE) {
            startActivityForResult(NormalActivity.createTagIntent(getActivity(), groupId, groupNumber), 205);
            atInsertPosition = position;
        }
    }

    /**
     * Same as onTagInput, but for the mention trigger: it opens the members picker with request
     * 204 and stores the position for handleMentionResult.
     */
    @Override
    public void onAtInput(int position) {
        if (getView() == null) {
            return;
        }
        View view = getView().findViewById(R.id.at);
        if (view == null) {
            return;
        }
        if (view.getVisibility() == View.VISIBLE) {
            startActivityForResult(GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true, null, null), 204);
            atInsertPosition = position;
        }
    }

    /**
     * Whether the window resizes for the keyboard; screens that return false pan instead.
     */
    protected boolean isAdjustResize() {
        return true;
    }

    protected boolean isBlankContentAllowed() {
        return false;
    }

    /**
     * Sets discarded first so the onStop that follows finishing does not write the draft back.
     */
    protected void clearDraftAndFinish() {
        discarded = true;
        MessageService.deleteDraft(getActivity(), groupNumber, getMessageType(), getCurrentUserId());
        finishWithResult(new Intent());
    }

    /**
     * A disabled field gets neither focus nor the keyboard.
     */
    protected void focusInput() {
        if (inputText != null && inputText.isEnabled()) {
            if (!inputText.isFocused()) {
                inputText.requestFocus();
            }
            showInputMethod();
        }
    }

    /**
     * Like focusAndShowInput, but it asks for the keyboard at once and also while the face panel
     * is open.
     */
    protected void showKeyboard() {
        View view = getView();
        if (view == null) {
            return;
        }
        View focusView = view.findFocus();
        if (!(focusView instanceof EditText) && inputText != null) {
            inputText.requestFocus();
            focusView = inputText;
        }
        if (focusView instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Shows the loading dialog and requests the group's persons for the current type;
     * dispatchResponse passes a successful reply to onPersonsLoaded.
     */
    public void loadPersons() {
        showLoadingDialog();
        ensureHandler();
        new GroupRequestSender(getAppContext()).queryPersons(getMessageType(), getGroupNumber(), new WeakRefResponseListener(this));
    }

    /**
     * The given resource is formatted into the "please input" string and shown as a short toast;
     * showSelectRequired does the same with the "please select" string.
     */
    public void showInputRequired(@StringRes int resId) {
        String tip = String.format(getString(R.string.please_input_fmt), getString(resId));
        showShortToast(tip);
    }

    public void showSelectRequired(@StringRes int resId) {
        String tip = String.format(getString(R.string.please_select_fmt), getString(resId));
        showShortToast(tip);
    }

    protected FaceEditText getInputEdit() {
        return inputText;
    }

}
