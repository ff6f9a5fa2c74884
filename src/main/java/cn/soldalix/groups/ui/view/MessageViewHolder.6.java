package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.ActionItem;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.LinkInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.ui.MultipleEncourageView;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the views of one message row. Each bind method shows or hides one optional section, so
 * every bind must also hide its section when the model has nothing for it, or a recycled row keeps
 * stale content.
 */
public class MessageViewHolder extends RecyclerView.y {

    private TextView moreText;

    private Type genericType;

    private MultipleEncourageView encourageView;

    private boolean expanded;

    public View contentView;

    public View footerView;

    public ImageView iconImage;

    public TextView nameText;

    public TextView timeText;

    public ViewStub atStub;

    public ViewStub imagesStub;

    public ImageView statusImage;

    public ImageButton actionButton;

    public TextView replyCountText;

    public TextView contentText4;

    public ViewStub extraStub;

    public TextView columnNameText;

    private View praiseDivider;

    private ImageView arrowIcon;

    private TextView contentText2;

    private ViewStub contentStub;

    private final TextView privateText;

    /**
     * Clickable span for the category name. It reads its listener from the widget tag that
     * bindNameSpans sets, so a click does nothing when no listener was tagged or the model is
     * null.
     */
    public static class CategoryNameSpan extends ClickableSpan {

        private MessageModel model;

        public CategoryNameSpan(MessageModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View widget) {
            ModelClickListener l = (ModelClickListener) widget.getTag(R.id.tag_on_category_name_listener);
            if (l != null && model != null) {
                l.onCategoryNameClick(model);
            }
        }

        // 保持原有文字样式
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        public interface ModelClickListener {
            void onCategoryNameClick(MessageModel model);
        }
    }

    /**
     * Clickable span for the group name. Its listener comes from the widget tag
     * R.id.tag_on_group_name_listener, and a click does nothing when that tag is absent.
     */
    public static class GroupNameSpan extends ClickableSpan {
        private String groupId;
        private String groupName;

        public GroupNameSpan(String groupId, String groupName) {
            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public void onClick(View widget) {
            OnGroupNameClickListener l = (OnGroupNameClickListener) widget.getTag(R.id.tag_on_group_name_listener);
            if (l != null) {
                l.onGroupNameClick(groupId, groupName);
            }
        }

        // 保持原有文字样式
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        public interface OnGroupNameClickListener {
            void onGroupNameClick(String groupId, String groupName);
        }
    }

    /**
     * bindAvatar uses texts[0] as the avatar URL only when the array has exactly two entries.
     */
    public interface AvatarUrlResolver {
        String[] getTexts(MessageModel message, String categoryId);
    }

    /**
     * 绑定图片附件
     */
    public void bindImages(MessageModel model, ImagesView.OnImageClickListener listener, d.c.a.b.m.a_2 l,
                           ArrayList<String> averageList, boolean showPlayIcon, ArrayList<String> expandList, String userId, boolean isSelfMade) {
        String categoryId = model.getType();
        ArrayList<ContentHelper.AttachmentRecord> attachments = model.getAttachments();
        String s = model.getSubType();
        if ("1040".equals(categoryId) && String.valueOf(Constants.AnswerFlags.QR_CODE).equals(s)
                && (model.getUserId().equals(userId) || isSelfMade) && Utility.isNotEmpty(attachments)) {
            // Only the first attachment is rewritten, in place, so the model's own record becomes
            // a "qrCode" entry that shows the local drawable.
            ContentHelper.AttachmentRecord attachmentRecord = attachments.get(0);
            attachmentRecord.setType("qrCode");
            attachmentRecord.setData(Integer.valueOf(R.drawable.ic_qr_code));
        }

        // With the play icon, the single-image view is used and the method returns early, so no
        // category or position records are added on this path.
        if (showPlayIcon) {
            LinearLayout videoLayout = getImagesView(false);
            if (videoLayout != null) {
                videoLayout.setVisibility(View.GONE);
            }

            if (attachments != null && !attachments.isEmpty()) {
                SingleImageView v = getImageSingleView(true);
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                    v.setData(attachments, l, averageList);
                }
                return;
            }
            SingleImageView v = getImageSingleView(false);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            return;
        }

        CategoryResp.Category category = getCategory(model);
        if (("1005".equals(model.getType()) || "114401".equals(model.getType()) || "126401".equals(model.getType()))
                && attachments != null && !attachments.isEmpty() && category != null) {
            ArrayList<CategoryResp.Category> cs = new ArrayList<>();
            // Sub-categories take precedence. The category itself becomes the only entry when it
            // has no sub-categories.
            List<CategoryResp.Category> c = category.getDatas();
            if (c != null && !c.isEmpty()) {
                cs.addAll(c);
            } else {
                cs.add(category);
            }
            if (!cs.isEmpty()) {
                ArrayList<ContentHelper.AttachmentRecord> l2;
                if (attachments == null) {
                    l2 = new ArrayList<>();
                } else {
                    l2 = attachments;
                }

                // 先去掉已有的分类附件，再按分类重新添加
                ArrayList<ContentHelper.AttachmentRecord> c2 = new ArrayList<>();
                if (l2.size() > 0) {
                    for (ContentHelper.AttachmentRecord item : l2) {
                        if (!"category".equals(item.getType())) {
                            c2.add(item);
                        }
                    }
                }
                // The model receives c2 before the category records are added, but it is the same
                // list object, so the model ends up with the non-category records followed by one
                // "category" record per entry in cs.
                model.setAttachments(c2);
                for (CategoryResp.Category item : cs) {
                    ContentHelper.AttachmentRecord a = new ContentHelper.AttachmentRecord();
                    a.setType("category");
                    a.setData(item);
                    c2.add(a);
                }
                attachments = c2;
            }
        }

        if ("1033".equals(categoryId) || "1083".equals(model.getType()) || "1098".equals(model.getType()) || "1082".equals(model.getType())
                || "1119".equals(model.getType()) || "1120".equals(model.getType()) || "1198".equals(model.getType())
                || "123701".equals(model.getType())) {
            //位置标签
            ArrayList<MessageModel.MessageTag> tags = model.getTags();
            if (tags != null && !tags.isEmpty()) {
                ContentHelper.AttachmentRecord record2 = null;
                if (attachments == null) {
                    attachments = new ArrayList<>();
                }
                if (attachments.size() > 0) {
                    record2 = attachments.get(0);
                }
                // A "position" record already at index 0 means an earlier bind already inserted
                // it, so the coordinates are not added a second time.
                if (record2 == null || !"position".equals(record2.getType())) {
                    // At most two tags are turned into coordinates. Any further tags are ignored.
                    double coordinate[][] = new double[Math.min(2, tags.size())][];
                    for (int i = 0; i < coordinate.length; i++) {
                        MessageModel.MessageTag tag = tags.get(i);
                        if (StringUtils.isEmpty(tag.getLatitude()) && StringUtils.isEmpty(tag.getLongitude())) {
                            // This returns from the whole method, so neither image view's
                            // visibility is changed for this bind.
                            return;
                        }
                        coordinate[i] = new double[2];
                        try {
                            // A latitude or longitude that fails to parse stays at 0.0 in the
                            // array. It does not abort the record.
                            coordinate[i][0] = Double.parseDouble(tag.getLatitude());
                        } catch (Exception e) {
                        }
                        try {
                            coordinate[i][1] = Double.parseDouble(tag.getLongitude());
                        } catch (Exception e) {
                        }
                    }

                    ContentHelper.AttachmentRecord a = new ContentHelper.AttachmentRecord();
                    a.setType("position");
                    a.setData(coordinate);
                    // The position record always goes to index 0 and is stored on the model, which
                    // is what lets the check above detect it next time.
                    attachments.add(0, a);
                    model.setAttachments(attachments);
                }
            }
        }

        if (attachments != null && !attachments.isEmpty()) {
            ImagesView v = getImagesView(true);
            if (v == null) {
                return;
            }
            if (expandList != null) {
                v.setExpandKeys(expandList);
            }

            v.setOnClickListener(listener);
            v.setData(attachments, l, averageList, model.getMessageId(), model);
            v.setTag(model);
            v.setVisibility(View.VISIBLE);
        } else {
            LinearLayout videoLayout = getImagesView(false);
            if (videoLayout != null) {
                videoLayout.setVisibility(View.GONE);
            }
        }

        // After the multi-image path, the single-image view is always hidden.
        SingleImageView v = getImageSingleView(false);
        if (v == null) {
            return;
        }
        v.setVisibility(View.GONE);
    }

    /**
     * 显示赞
     */
    public void bindPraise(MessageModel model,
                           PraiseShowView.OnPraiseClickListener listener,
                           PraiseShowView.PraiseItem.OnItemClickListener itemClickListener) {
        ArrayList<MessageModel.Praise> praises = model.getPraises();
        String type = model.getType();
        // Praises are hidden for courseware types and 124401 even when present. The divider always
        // follows the praise view's visibility.
        if (praises == null || praises.isEmpty() || MessageService.isCoursewareType(type)
                || "124401".equals(type)) {
            PraiseShowView view = obtainPraiseView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            if (praiseDivider != null) {
                praiseDivider.setVisibility(View.GONE);
            }
            return;
        }
        PraiseShowView view = obtainPraiseView(true);
        if (view != null) {
            view.setPraises(praises, listener, itemClickListener);
            view.setVisibility(View.VISIBLE);
            if (praiseDivider != null) {
                praiseDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    public void bindQuestion(MessageModel model, QuestionView.OnQuestionClickListener listener) {
        LinearLayout view = getQuestionView(true);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 显示卡片网格
     */
    public void bindCardGrid(MessageModel message, ShowCardGridTwo.OnCardClickListener listener, d.c.a.b.m.a_2 imageLoadingListener,
                             ArrayList<String> averageList) {
        ArrayList<ContentHelper.AttachmentRecord> records = message.getAttachments();
        if (records == null || records.isEmpty()) {
            LinearLayout view = getCardGridView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return;
        }
        ShowCardGridLayout view = getCardGridView(true);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setData(message, records, listener, averageList, imageLoadingListener);
        }
    }

    /**
     * 绑定会议记录
     */
    public void bindMeetingNote(MessageModel model, FileListView.Holder.OnFileClickListener listener, LinkListView.Holder.OnLinkClickListener l,
                                MeetingNoteView.OnSignClickListener signListener, int position, String userId) {
        // The meeting note is shown only for type 1040.
        if (model == null || (!"1040".equals(model.getType()))) {

            LinearLayout view = getMeetingNoteView(false, listener, l, signListener);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return;
        }
        MeetingNoteView view = getMeetingNoteView(true, listener, l, signListener);
        if (view != null) {
            view.bind(model, userId, position);
        }
    }

    public void bindTeacherDesign(MessageModel model, FileListView.Holder.OnFileClickListener listener, LinkListView.Holder.OnLinkClickListener l,
                                  PlanLogView.OnPlanUrlClickListener planUrlListener, int position, boolean isAdmin) {
        // The teacher design is shown only to admins and only for type 1031.
        if (model == null || (!isAdmin) || !("1031".equals(model.getType()))) {
            LinearLayout v = getTeacherDesignView(false, listener, l, planUrlListener);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            return;
        }

        TeacherDesignView teacherDesignView = getTeacherDesignView(true, listener, l, planUrlListener);
        if (teacherDesignView != null) {
            teacherDesignView.bind(model, position);
        }
    }

    /**
     * 绑定计划
     */
    public void bindPlanLog(MessageModel model, FileListView.Holder.OnFileClickListener listener, LinkListView.Holder.OnLinkClickListener l,
                            PlanLogView.OnPlanUrlClickListener planUrlListener, int position, boolean isNeedHandle, String userId) {
        // The plan log is shown only for type 1034.
        if (model == null || (!"1034".equals(model.getType()))) {

            LinearLayout view = getPlanLogView(false, listener, l, planUrlListener);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return;
        }

        getPlanLogView(true, listener, l, planUrlListener).bind(model, position, isNeedHandle, userId);
    }

    /**
     * 绑定描述文字
     *
     * @param model    实体对象
     * @param listener 点击查看的监听器
     */
    public void bindSubtitle(MessageModel model, String className, View.OnClickListener listener, boolean isAdmin) {
        String type = model.getType();
        // The listed types and className "5" never get a subtitle. Every other type may show one.
        boolean show = ("5".equals(className) || "1001".equals(type) || "1039".equals(type)
                || "1235".equals(type) || CardTypeUtil.isCardType(type) || "1075".equals(type) || "1077".equals(type)
                || "1079".equals(type) || "1094".equals(type) || "1111".equals(type)
                || "1109".equals(type) || "1117".equals(type) || "1112".equals(type) || "1113".equals(type) || "1114".equals(type)
                || "1115".equals(type) || "1116".equals(type) || "1121".equals(type) || "1107".equals(type)
                || "1149".equals(type) || "1170".equals(type) || "1185".equals(type)
                || "1048".equals(type) || "121201".equals(type) || "1142".equals(type) || "1198".equals(type) || "1248".equals(type)
        || "123701".equals(type) || "129001".equals(type))  ? false : true;
        if (show) {
            TextView view = getSubtitleView(true, listener);
            if (view == null) {
                return;
            }
            String a = model.getCategoryId();
            // An empty category id hides the subtitle, except for types that take their text from
            // the description, a link title or the content data.
            if (StringUtils.isEmpty(a) && !"1065".equals(type) && !"1081".equals(type) && !"1084".equals(type)
                    && !"1083".equals(type) && !"1098".equals(type) && !"1095".equals(type)
                    && !"1102".equals(type) && !"1119".equals(type) && !"1126".equals(type)) {
                view.setVisibility(View.GONE);
                return;
            }
            String content = model.getCategoryName();
            // For 1033, the text is the name of the first group in the content JSON. Missing data
            // at any step hides the view.
            if ("1033".equals(type)) {
                String pay = model.getContentData();
                if(StringUtils.isEmpty(pay)){
                    view.setVisibility(View.GONE);
                    return;
                }
                MessageContent messageContent = MessageContent.fromJson(pay);
                if(messageContent == null){
                    view.setVisibility(View.GONE);
                    return;
                }
                List<GroupInfo> group  = messageContent.getGroups();
                if (group == null || group.isEmpty()) {
                    view.setVisibility(View.GONE);
                    return;
                }
                GroupBaseInfo groupInfo = group.get(0);
                if(groupInfo == null){
                    view.setVisibility(View.GONE);
                    return;
                }
                content = groupInfo.getName();
            }else if ("1065".equals(type) || "1081".equals(type) || "1084".equals(type)
                    || "1083".equals(type) || "1098".equals(type) || "1095".equals(type)
                    || "1102".equals(type) || "1119".equals(type)) {
                content = model.getDescription();
            } else if ("1126".equals(type)) {
                String pay = model.getContentData();
                if (!StringUtils.isEmpty(pay)) {
                    LinkInfo linkInfo = LinkInfo.fromJson(pay);
                    if (linkInfo != null) {
                        // If the link JSON gives nothing, the category name is kept.
                        content = linkInfo.getTitle();
                    }
                }
            }else if("1002".equals(type)){
                String json = model.getExtData();
                if(!StringUtils.isEmpty(json)){
                    Message.Appraise appraise = Message.Appraise.fromJson(json);
                    if(appraise != null){
                        content = appraise.getCategoryName();
                    } else {
                        // For 1002, only the appraise category name is used. With no ext data or a
                        // failed parse, the subtitle is hidden.
                        content = null;
                    }
                } else {
                    content = null;
                }
            }
            if (StringUtils.isEmpty(content)) {
                view.setVisibility(View.GONE);
                return;
            }
            view.setVisibility(View.VISIBLE);
            view.setText(StringUtils.formatText(content));
            // The model is tagged so the click listener can tell which message was tapped.
            view.setTag(model);
        } else {
            TextView view = getSubtitleView(false, listener);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void bindReturn(MessageModel model, String from, ReturnView.ReturnListener listener) {
        int status = model.getStatus();
        String type = model.getType();
        // Only type 1105 shows the return view, and not for statuses -14, -12 or -13.
        boolean show = ("1105".equals(type) && status != -14
                && status != -12 && status != -13);
        if (show) {
            ReturnView view = getReturnView(true);
            if (view != null) {
                view.bind(model, from, listener);
            }
        } else {
            LinearLayout view = getReturnView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示群组名称和分类名称
     *
     * @param model                    消息实体
     * @param onGroupNameClickListener 点击群组名称
     * @param onModelClickListener     点击分类名称
     */
    public void bindNameSpans(MessageModel model, String from, GroupNameSpan.OnGroupNameClickListener onGroupNameClickListener, CategoryNameSpan.ModelClickListener onModelClickListener) {
        if(columnNameText == null){
            return;
        }
        // The group name is shown only when from is "10", and the category name only for
        // courseware types.
        boolean showGroup = "10".equals(from);
        boolean isCourseware = MessageService.isCoursewareType(model.getType());
        if (!showGroup && !isCourseware) {
            columnNameText.setVisibility(View.GONE);
            return;
        }
        String groupName = model.getGroupName();
        boolean isGroupNone = !showGroup || StringUtils.isEmpty(groupName);
        String categoryName = model.getCategoryName();
        // The title stands in for the category name when that name is empty, and always for types
        // 1051 and 1292.
        if (StringUtils.isEmpty(categoryName) || "1051".equals(model.getType()) || "1292".equals(model.getType())) {
            categoryName = model.getTitle();
        }
        boolean isCategoryNone = !isCourseware || StringUtils.isEmpty(categoryName);
        if (isGroupNone && isCategoryNone) {
            columnNameText.setVisibility(View.GONE);
        } else {
            StringBuilder sb = new StringBuilder();
            if (!isGroupNone) {
                sb.append(groupName).append(" ");
            }
            if (!isCategoryNone) {
                sb.append(categoryName).append(" ");
            }
            // At least one part was appended at this point, so sb is never empty. Deleting the
            // last char removes the trailing space, e.g. "AB " + "CD " becomes "AB CD".
            sb.deleteCharAt(sb.length() - 1);

            SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
            if (!isGroupNone) {
                builder.setSpan(new GroupNameSpan(model.getGroupId(), groupName), 0, groupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (!isCategoryNone) {
                // 分类名称排在群组名称和空格之后
                int categoryStart = isGroupNone ? 0 : groupName.length() + 1;
                builder.setSpan(new CategoryNameSpan(model), categoryStart, categoryStart + categoryName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            columnNameText.setVisibility(View.VISIBLE);
            columnNameText.setText(builder);

            // A null listener leaves any tag set by an earlier bind on this view in place.
            if (onGroupNameClickListener != null) {
                columnNameText.setTag(R.id.tag_on_group_name_listener, onGroupNameClickListener);
            }
            if (onModelClickListener != null) {
                columnNameText.setTag(R.id.tag_on_category_name_listener, onModelClickListener);
            }
            // ClickableSpan only receives clicks when the TextView has a link movement method. It
            // is installed once per view.
            if (columnNameText.getMovementMethod() == null) {
                columnNameText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * 绑定头像
     */
    public void bindAvatar(MessageModel model, String from, AvatarUrlResolver resolver) {
        ImageView avatarImage = iconImage;
        if (avatarImage == null) {
            return;
        }

        String type = model.getType();
        // Courseware types return before the tag and visibility are set at the end. When not
        // expanded, the avatar is hidden.
        if (MessageService.isCoursewareType(type)) {
            if (expanded) {
                String url = model.getAvatar();
                if (url != null) {
                    ImageLoader.loadImage(avatarImage.getContext(),
                            url, avatarImage, R.drawable.white);
                }
            } else {
                avatarImage.setVisibility(View.GONE);
            }
            return;
        } else if (StringUtils.isEmpty(type) || "0".equals(type) || "1068".equals(type)
                || "1019".equals(type) || "1060".equals(type) || "1182".equals(type)
                || "1187".equals(type) || "120801".equals(type) || "1193".equals(type)
                || "1090".equals(type) || "1076".equals(type) || "1067".equals(type)
                || "1071".equals(type) || "1091".equals(type) || "1107".equals(type)
                || "1130".equals(type) || "115001".equals(type) || "122101".equals(type)
                || "122104".equals(type) || "121602".equals(type) || "122102".equals(type)
                || "122103".equals(type) || "125501".equals(type) || "125701".equals(type)
                || Utility.isSystemType(type)) {
            String avatarUrl = model.getAvatar();
            // For 1193, an anonymous flag of "1" replaces the model's avatar with an empty URL.
            if ("1193".equals(type)) {
                String content = model.getContentData();
                if (!StringUtils.isEmpty(content)) {
                    MessageContent messageContent = MessageContent.fromJson(content);
                    String flag = messageContent.getAnonymousFlag();
                    if (StringUtils.isEqual(flag, "1")) {
                        avatarUrl = "";
                    }
                }
            }
            ImageLoader.loadImage(iconImage.getContext(),
                    avatarUrl, iconImage, R.drawable.white);
        } else if ("1072".equals(type)) {
            String avatarUrl = null;
            String[] texts = resolver.getTexts(model, type);
            if (texts != null) {
                if (texts.length == 2) {
                    avatarUrl = texts[0];
                }
            }
            ImageLoader.loadImage(iconImage.getContext(),
                    avatarUrl, iconImage, R.drawable.white);
        } else if ("10029".equals(type)) {
            String avatarUrl = model.getAvatar();
            if (avatarUrl != null) {
                ImageLoader.loadImage(iconImage.getContext(),
                        avatarUrl, iconImage, R.drawable.white);
            }
        } else if ("1159".equals(type)) {
            String avatarUrl = model.getAvatar();
            if (avatarUrl != null) {
                ImageLoader.loadImage(iconImage.getContext(),
                        avatarUrl, iconImage, R.drawable.white);
            }
        } else {
            String avatarUrl = null;
            String[] texts = resolver.getTexts(model, type);
            if (texts != null) {
                if (texts.length == 2) {
                    avatarUrl = texts[0];
                }
            }

            // The model's own avatar is the fallback when the resolver gives no URL.
            if (StringUtils.isEmpty(avatarUrl)) {
                avatarUrl = model.getAvatar();
                ImageLoader.loadImage(iconImage.getContext(),
                        avatarUrl, iconImage, R.drawable.white);
            } else {
                ImageLoader.loadImage(iconImage.getContext(),
                        avatarUrl, iconImage, R.drawable.white);
            }
        }
        // The model is stored under R.id.avatar so avatar clicks can find the message.
        iconImage.setTag(R.id.avatar, model);
        avatarImage.setVisibility(View.VISIBLE);
    }

    /**
     * 绑定任务时间
     */
    public void bindTaskTime(MessageModel model, String from,
                             boolean showCallback,
                             TaskTimeView.OnItemClickListener itemClickListener) {
        int status = model.getStatus();
        String type = model.getType();
        String userId = model.getReceiverId();
        // Task times show only for type 1039 with the same three excluded statuses as bindReturn.
        // The receiver id is what is passed as the user id.
        boolean show = ("1039".equals(type) && status != -14
                && status != -12 && status != -13);
        if (show) {
            TaskTimeView view = obtainTaskTimeView(true);
            if (view != null) {
                view.bind(model.getContent(), type, model.getMessageId(), from, userId,
                        showCallback, itemClickListener, model);
            }
        } else {
            LinearLayout view = obtainTaskTimeView(false);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定Action items
     */
    public void bindActionItems(final MessageModel model, final ArrayList<View> views, View.OnClickListener clickListener) {
        List<ActionItem> items = model.getActionItems();
        if (items == null) {
            String content = model.getActionItemsJson();
            if (content != null && content.length() > 0) {
                try {
                    if (genericType == null) {
                        // The Gson type token is built once per holder and reused on later binds.
                        genericType = new TypeToken<List<ActionItem>>() {
                        }.getType();
                    }
                    items = JsonUtils.getGson().fromJson(content, genericType);

                    try {
                        // Storing the parsed list on the model means later binds skip JSON parsing
                        // for this message.
                        model.setActionItems(items);
                    } catch (Exception ignored) {
                    }
                } catch (Exception e) {
                    // 解析失败时按没有操作项处理
                }
            }
        }

        CardActionItemsView view;
        if (items != null && !items.isEmpty()) {
            view = getCardActionItemsView(true, views);
            if (view == null) {
                return;
            }
            // The view may still hold items from a recycled row, so they are cleared before
            // adding.
            view.removeAllItems();
            for (ActionItem item : items) {
                if (item == null) {
                    continue;
                }
                view.addItem(item.getName(), clickListener).setTag(R.id.tag_obj, item);
            }

            // If every item was null, nothing was added, and control falls through to hide the
            // view.
            if (view.getChildCount() > 0) {
                view.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // The views list is only passed when the view is being created.
            view = getCardActionItemsView(false, (ArrayList<View>) null);
            if (view == null) {
                return;
            }
        }

        view.setVisibility(View.GONE);
    }

    /**
     * 显示数量
     *
     * @param model  消息实体
     * @param isShow 是否显示
     */
    public void bindCounts(MessageModel model,
                           boolean isShow) {
        TextView cforTextView = contentText4;
        TextView contentTextView2 = replyCountText;
        if (cforTextView == null || contentTextView2 == null) {
            return;
        }

        // The view count turns INVISIBLE and keeps its space, while the reply count turns GONE and
        // gives its space up.
        cforTextView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        contentTextView2.setVisibility(isShow ? View.VISIBLE : View.GONE);

        if (isShow) {
            // A zero count is hidden the same way as when isShow is false.
            cforTextView.setVisibility(model.getViewCount() == 0 ?
                    View.INVISIBLE : View.VISIBLE);
            contentTextView2.setVisibility(model.getReplyCount() == 0 ?
                    View.GONE : View.VISIBLE);

            cforTextView.setText(String.valueOf(model.getViewCount()));
            contentTextView2.setText(String.valueOf(model.getReplyCount()));
        }
    }

    public void bindStatus(MessageModel model, boolean isShow, Context context, View.OnClickListener onClickListener, String tag) {
        // The private label is shown only when the flag is exactly "1".
        boolean isPrivate = "1".equals(model.getPrivateFlag());
        ViewUtil.setVisible(privateText, isPrivate);
    }
}
