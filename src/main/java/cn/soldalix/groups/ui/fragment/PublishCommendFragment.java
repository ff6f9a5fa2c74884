/*
 * Builds and sends a commendation message from a chosen commendation type, a set of selected
 * people and the text typed in the base template. Each picker is started with its own request
 * code: 1 for a template, 305 for people, 307 for the type, and 306 for the publish confirm
 * screen. Their results update the shared fields commendType and selectedMembers. The next-step
 * button calls submit, which needs at least one person and then runs buildMessage before opening
 * the confirm screen. The chosen type is saved per user, group and message type, and
 * onActivityCreated restores it when the screen opens.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishTemplateFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 发布表扬信
 */
@FragmentName("PublishCommendFragment")
public class PublishCommendFragment extends PublishTemplateFragment {

    /**
     * The current commendation type, or null if none is set. It can come from saved preferences,
     * the type picker or onMessageReady. A type named like the school-level or class-level string
     * is not sent as a category; the group name is used as the title instead.
     */
    private CategoryResp.Category commendType;
    private TextView commendTypeView;
    private TextView commendPersonView;
    /**
     * People chosen in the person picker. hasContent, submit, buildMessage and the picker
     * preselection all read this field.
     */
    private List<GroupRelationInfo> selectedMembers;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_commend;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_commend_title;
    }

    @Override
    protected int getHintResId() {
        return R.string.commend_content;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.please_input_commend_content;
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    protected boolean hasContent() {
        // Selected people count as content even when no text is typed, so the base class treats
        // the screen as having content.
        List<GroupRelationInfo> sm = selectedMembers;
        return ((sm != null && !sm.isEmpty()) || super.hasContent());
    }

    @Override
    protected boolean shouldBuildVisualRange() {
        return false;
    }

    @Override
    protected void submit() {
        // Stops a second confirm screen from opening while a send is already in progress.
        if (isSending()) {
            return;
        }
        List<GroupRelationInfo> sm = selectedMembers;
        // People are checked before buildMessage runs, so the base text validation only happens
        // once someone is chosen.
        if (sm == null || sm.isEmpty()) {
            showShortToastResAlt(R.string.please_select_commend_person);
            return;
        }

        // buildMessage(true) returns null when the base validation fails. In that case nothing
        // opens; the feedback is left to the base class.
        Message message = buildMessage(true);
        if (message != null) {
            // The same rule as in buildMessage. For a type named "X" that matches neither level
            // string, the confirm title is the type's value; otherwise it is the group name.
            boolean isCategory = commendType != null
                    && !(getString(R.string.scholl_level).equals(commendType.getName())
                    || getString(R.string.class_level).equals(commendType.getName()));
            // On RESULT_OK, request 306 makes onActivityResult call goBack and close this screen.
            startActivityForResult(NormalActivity.getPublishConfirmIntent(getActivity(), message
                    , isCategory ? commendType.getValue() : getGroupName(), groupNumber, getGroupType()), 306);
        }
    }

    /**
     * Only id and name are copied from a message that carries a category id, the name also standing
     * as the value that titles the confirm screen and the content; without one the current type is
     * kept.
     */
    @Override
    protected void onMessageReady(@NonNull Message msg) {
        Long categoryId = msg.getCategoryId();
        String categoryName = msg.getCategoryName();
        if (categoryId != null) {
            commendType = new CategoryResp.Category();
            commendType.setName(categoryName);
            commendType.setId(categoryId);
            commendType.setValue(categoryName);
            commendTypeView.setText(StringUtils.emptyIfNull(commendType.getName()));
        }
    }

    @Override
    protected Message buildMessage(boolean checkValid) {
        // Returns null as soon as the base message fails validation, before any receivers or
        // content are built.
        Message message = super.buildMessage(checkValid);
        if (message == null) {
            return null;
        }

        hideKeyboard();

	// Created only when the first usable member is found, so it stays null if no member has both
	// an id and a name.
	ArrayList<MessageReceiver> otherReceivers = null;
        // The member ids that become the message's toUserIds.
        ArrayList<String> members = new ArrayList<>();
        // Collects only the receivers whose relation type is non-empty. These receivers drive the
        // duplicate removal below.
        LinkedList<MessageReceiver> userReceivers = new LinkedList<>();
        List<GroupRelationInfo> sm = selectedMembers;
        if (sm != null) {
            for (GroupRelationInfo info : sm) {
                if (info == null) {
                    continue;
                }
                String id = info.getMemberId();
                String name = info.getName();
                // A member missing its id or its name is dropped completely: it adds neither an id
                // nor a receiver.
                if (StringUtils.isEmpty(id) || StringUtils.isEmpty(name)) {
                    continue;
                }
                members.add(id);

                MessageReceiver receiver = new MessageReceiver();
                receiver.setSendType("to");
                receiver.setTargetId(info.getTargetId());
                receiver.setName(name);
                receiver.setAvatar(info.getAvatar());
                receiver.setState("1");
                // Relation type "2" maps to "class", "18" stays "18" and "1" maps to "group". Any
                // other non-empty type, for example "5", leaves the target type unset but still
                // counts as a typed receiver.
                String type = info.getRelationType();
		if (!StringUtils.isEmpty(type)) {
			if ("2".equals(type)) {
				receiver.setTargetType("class");
			} else if ("18".equals(type)) {
				receiver.setTargetType("18");
			} else if ("1".equals(type)) {
				receiver.setTargetType("group");
			}
			userReceivers.add(receiver);
		} else {
			// With an empty relation type the raw value is copied unchanged into the target type.
			receiver.setTargetType(info.getRelationType());
		}
		if (otherReceivers == null) {
			otherReceivers = new ArrayList<>();
		}
		otherReceivers.add(receiver);
            }
        }

        // This list can only be non-empty if otherReceivers was also created, so the inner loop
        // never runs over a null list.
        if (!userReceivers.isEmpty()) {
            LinkedList<MessageReceiver> toRemove = new LinkedList<>();
            for (MessageReceiver toReceiver : userReceivers) {
                for (MessageReceiver otherReceiver : otherReceivers) {
                    // For every typed receiver, each receiver with the same target id and no
                    // target type is marked for removal. Example: a class entry and an entry with
                    // no type, both with target id 10; the entry with no type is dropped. A typed
                    // receiver whose type was unmapped also has no target type, so it matches
                    // itself and is dropped as well.
                    if (toReceiver.getTargetId().equals(otherReceiver.getTargetId()) && otherReceiver.getTargetType() == null) {
                        toRemove.add(otherReceiver);
                    }
                }
            }

            otherReceivers.removeAll(toRemove);
            toRemove.clear();
            userReceivers.clear();
        }

        // The same category rule as in submit. The category id and name go on the message only
        // when this is true.
        boolean isCategory = commendType != null
                && !(getString(R.string.scholl_level).equals(commendType.getName())
                || getString(R.string.class_level).equals(commendType.getName()));
        if (isCategory) {
            message.setCategoryId(commendType.getId());
            message.setCategoryName(commendType.getName());
        }
        // A new local id is generated on every call, so each built message gets its own id.
        message.setLocalId(MessageService.generateLocalId());
        message.setToUserIds(members);
        Utility.initMessage(message);
        applyRecipientInfo(message);

        message.setType(getMessageType());
        message.setGroupNumber(getGroupNumber());

        MessageContent content = new MessageContent();
        // The content title follows the same rule as the confirm title: the type's value for a
        // real category, otherwise the group name.
        content.setTitle(isCategory ? commendType.getValue() : getGroupName());
        content.setGroupNumber(getGroupNumber());
        content.setGroupId(getGroupId());
        content.setGroupType(getGroupType());

	// Plan info is looked up for this message type and the current user, then stored with the rest
	// of the content as JSON.
	content.setPlanInfo(ContentHelper.PlanInfo.get(getActivity(), getMessageType(), getCurrentUserId()));
        message.setData(content.toJson());

	// The receivers built here are added after any receivers the message already has; a list is
	// created if the message has none.
	if (otherReceivers != null && !otherReceivers.isEmpty()) {
		List<MessageReceiver> mr = message.getReceivers();
		if (mr == null) {
			mr = new ArrayList<>();
			message.setReceivers(mr);
		}
		mr.addAll(otherReceivers);
	}
        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every existing footer child is hidden, and a single image button with id custom_id is
        // added in their place. In onClick, custom_id opens the template list with request 1.
        ViewGroup v = (ViewGroup) getView().findViewById(R.id.footer);
        final int count = v.getChildCount();
        for (int i = 0; i < count; i++) {
            v.getChildAt(i).setVisibility(View.GONE);
        }

        ImageButton r = new ImageButton(getActivity());
        r.setOnClickListener(this);
        r.setId(R.id.custom_id);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int margin = getResources().getDimensionPixelSize(R.dimen.card_message_margin_top);
        params.setMargins(margin, 0, margin, margin);

        r.setLayoutParams(params);

        r.setBackgroundResource(R.drawable.bg_select_text_temple);

        v.addView(r);

        // Restores the type last saved for this user, group and message type. The picker saves it
        // under request 307, so the previous choice comes back the next time the screen opens.
        CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getCurrentUserId(), groupNumber, getMessageType());
        if (category == null) {
            return;
        }
        commendType = category;
        commendTypeView.setText(StringUtils.emptyIfNull(commendType.getName()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title image button is hidden and a next-step text action is added. Its clicks are
        // routed to this fragment's onClick.
        view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);

        UIAction.setTitleRightText(view, R.string.next_step, this);

        // The type row opens the category picker and the person row opens a member picker. Both
        // rows show the picked value in their value text view.
        View typeView = view.findViewById(R.id.item_commend_type);
        UIAction.setItemTitle(typeView, R.string.commend_type);
        commendTypeView = (TextView) typeView.findViewById(R.id.value);
	UIAction.setItemHint(typeView, R.string.please_select_commend_type);
        typeView.setOnClickListener(this);

        View childView = view.findViewById(R.id.item_commend_person);
        UIAction.setItemTitle(childView, R.string.commend_person);
        commendPersonView = (TextView) childView.findViewById(R.id.value);
        UIAction.setItemHint(childView, R.string.please_select_commend_person);
        childView.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are ignored, because the views and
        // getString need an attached fragment.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A picked template arrives as category JSON, and its name replaces the input
                // text.
                case 1:
                    if (data == null) {
                        return;
                    }
                    String text = data.getStringExtra("text");

                    CategoryResp.Category category = JsonUtils.getGson().fromJson(StringUtils.emptyIfNull(text), CategoryResp.Category.class);

                    inputText.setText(StringUtils.emptyIfNull(category.getName()));
                    break;
                case 305:
                    if (data == null) {
                        return;
                    }
                    text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        commendPersonView.setText("");
                        return;
                    }
                    // A non-empty list replaces selectedMembers. An empty or unparsable result
                    // only clears the label.
                    List<GroupRelationInfo> selectedMembers = Utility.parseJsonList(text, GroupRelationInfo.class);
                    if (selectedMembers == null || selectedMembers.isEmpty()) {
                        commendPersonView.setText("");
                        return;
                    }
                    this.selectedMembers = selectedMembers;

                    // Entries with relation type "2" are left out of the shown count. Example: 5
                    // entries, 2 of them type "2", shows 3.
                    int gc = 0;
                    for (GroupRelationInfo info : this.selectedMembers) {
                        String type = info.getRelationType();

                        if ("2".equals(type)) {
                            gc++;
                        }
                    }

                    commendPersonView.setText(getString(R.string.publish_notice_members_fmt,
                            selectedMembers.size() - gc));
                    break;
                // The confirm screen reported success, so this screen closes.
                case 306:
                    goBack();
                    break;
                case 307:
                    if (data == null) {
                        return;
                    }
                    String categoryJson = data.getStringExtra("text");
                    if (StringUtils.isEmpty(categoryJson)) {
                        return;
                    }
                    CategoryResp.Category cat = CategoryResp.Category.fromJson(categoryJson);
                    if (cat == null) {
                        return;
                    }
                    // The picked type is saved under the current user, group and message type,
                    // which is what onActivityCreated reads back.
                    commendType = cat;
                    commendTypeView.setText(StringUtils.emptyIfNull(commendType.getName()));
                    UserPreferences.setCategory(
                            getActivity(), getCurrentUserId(), groupNumber, getMessageType(), commendType);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            // Results that are not RESULT_OK go to the base class for every request code.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_commend_type) {
            // The current type's id and name are passed along so the picker can show the current
            // choice. With no type, both stay null.
            String typeId = null;
            String typeName = null;
            if (commendType != null) {
                typeId = String.valueOf(commendType.getId());
                typeName = commendType.getName();
            }
            Intent intent = NormalActivity.getCategoryListIntent(getActivity()
                    , typeId, typeName, groupNumber, false, R.string.commend_type, "108");
            startActivityForResult(intent, 307);

        } else if (id == R.id.item_commend_person) {
            Intent intent = null;
            int requestCode = -1;
            // Group type "2" opens a multi-select member list preselected with the distinct member
            // ids already chosen. Group type "5" opens person selection with the current list as
            // JSON. Any other group type opens nothing.
            if ("2".equals(getGroupType())) {
                ArrayList<String> members = null;
                List<GroupRelationInfo> slm = selectedMembers;
                if (slm != null && !slm.isEmpty()) {
                    members = new ArrayList<>();
                    for (GroupRelationInfo info : slm) {
                        String groupId =info.getMemberId();
                        if (!members.contains(groupId)) {
                            members.add(groupId);
                        }
                    }
                }

                intent = GroupMembers.getSelectIntent(getActivity(), getGroupId(), getGroupNumber(),
                        getGroupName(), true,
                        members,
                        null, getGroupType(), null);
                intent.putExtra("select_type", 18);
                GroupMembers.putSelectMode(intent, 0);
                GroupMembers.putMultiSelect(intent, true);

                requestCode = 305;
            } else if ("5".equals(getGroupType())) {
                String slm = null;

                if (selectedMembers != null && !selectedMembers.isEmpty()) {
                    slm = JsonUtils.getGson().toJson(selectedMembers);
                }

                intent = NormalActivity.getPersonSelectIntent(getActivity(),
                        getGroupId(), getGroupNumber(), slm, false, null);
                requestCode = 305;
            }
            if (requestCode == -1) {
                return;
            }

            startActivityForResult(intent, requestCode);

        } else if (id == R.id.title_right_btn) {
            // A tap within 1000 ms of the last accepted tap is ignored. Example: taps at 0 ms and
            // 600 ms submit once; a tap at 1200 ms submits again.
            synchronized (this) {
                long time = System.currentTimeMillis();
                if (time - lastSendTime > 1000) {
                    lastSendTime = time;
                    submit();
                }
            }

        } else if (id == R.id.custom_id) {
            // The template list result comes back as request 1 and fills the input text.
            startActivityForResult(
                    NormalActivity.getTemplateListIntent(getActivity(),
                            groupNumber, "142", null, null), 1);

        } else {
            super.onClick(v);
        }
    }
}
