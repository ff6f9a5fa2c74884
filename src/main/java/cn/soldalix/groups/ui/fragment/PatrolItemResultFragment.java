/*
 * Edits the result of one patrol item: the user marks it normal or abnormal, writes text, attaches
 * media and picks related classes and members, and the fragment sends back a JSON message of type
 * "121602" to the calling screen. onCreate reads the item, any earlier message and earlier
 * selections from the arguments. onViewCreated binds the views and shows those selections, and
 * onActivityCreated sets the checkboxes and fills the form from the earlier message. The two
 * picker screens return JSON through onActivityResult, and buildMessage turns the selections into
 * receivers, deferring to a media upload when media are attached.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.PatrolResp.PatrolResultInfo;
import cn.soldalix.groups.ui.BasePublishAndEditMessageFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ButtonDrawableCenterCheckbox;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("PatrolItemResultFragment")
public class PatrolItemResultFragment extends BasePublishAndEditMessageFragment {

    private final String tag = PatrolItemResultFragment.class.getSimpleName();

    private CheckableLinearLayout normalLayout;
    private CheckableLinearLayout unnormalLayout;

    private ButtonDrawableCenterCheckbox normalCheckbox;
    private ButtonDrawableCenterCheckbox unnormalCheckbox;

    private View classItem;
    private View userItem;

    private TextView classCountText;
    private TextView memberCountText;

    private List<GroupInfo> classList;
    private List<MessageReceiver> memberList;

    /**
     * Content URI built in onCreate from the group number and user id; it is handed to the class
     * picker.
     */
    private String contentUri;

    /**
     * Classes the picker returned; when this is empty, the picker is instead seeded with
     * classList, the classes read from the earlier message.
     */
    private List<GroupInfo> selectedClasses;
    private List<GroupRelationInfo> selectedMembers = new ArrayList<GroupRelationInfo>();
    private PatrolResultInfo resultInfo;
    private Message sourceMessage;

    private String classJson;
    private String memberJson;
    /**
     * Picked members keyed by Integer, as the member picker returns them; showMembers flattens the
     * values into selectedMembers.
     */
    private HashMap<Integer, ArrayList<GroupRelationInfo>> memberGroups = new HashMap<Integer, ArrayList<GroupRelationInfo>>();

    @Override
    protected int getLayoutId() {
        return R.layout.patrol_item_result;
    }

    @Override
    protected int getTitleResId() {
        return R.string.patrol;
    }

    @Override
    protected int getHintResId() {
        return R.string.patrol_content_hint;
    }

    @Override
    protected boolean isAdjustResize() {
        return  false;
    }

    @Override
    protected void addRecommendCheckBox(View groupView){
    	
    }
    
    /**
     * Sends back the message JSON with the pass status, the raw picker JSON and the item's
     * position and id, so the caller can find the item and reopen this screen with the same
     * choices.
     */
    private void returnMessage(Message message) {
        final Intent intent = new Intent();
        intent.putExtra("text", message.toJsonString());
        intent.putExtra("status", resultInfo.getStatus());
        intent.putExtra("class_json", classJson);
        intent.putExtra("member_json", memberJson);
        intent.putExtra("extra_position", resultInfo.getPosition());
        intent.putExtra("extra_item_id", resultInfo.getItemId());
        returnResult(intent);
    }

    @Override
    public void onSendStart(Message message, int position) {
    	returnMessage(message);
    }

    @Override
    protected void focusAndShowInput() {
        // The keyboard is shown only for a new result; when an earlier message is being edited the
        // input keeps its restored text.
        if (sourceMessage == null) {
            super.focusAndShowInput();
        }
    }

    @Override
    protected void onMessageReady(Message message) {
        // Restores the form from an earlier message: receivers with status "d" were removed before
        // and are skipped, class receivers become GroupInfo entries holding only the copied id,
        // and all other receivers are kept as members.
        if (message != null) {
            inputText.setText(message.getContent());
            List<MessageReceiver> messageReceivers = message.getToUsers();
            if (messageReceivers != null) {
                int classCount = 0;
                int memberCount = 0;
                for (MessageReceiver m : messageReceivers) {
                    if ("d".equals(m.getStatus())) {
                        continue;
                    }
                    if ("class".equals(m.getCategory())) {
                        GroupInfo groupInfo = new GroupInfo();
                        groupInfo.setGroupIdCopy(m.getId().toString());
                        classList.add(groupInfo);
                        classCount++;
                    } else {
                        memberList.add(m);
                        memberCount++;
                    }
                }

                // A label is set only when its count is above zero, so a message with, say, two
                // class receivers and no members shows "2" classes and leaves the member label
                // unchanged.
                if (classCount > 0) {
                    classCountText.setText(String.format(getString(R.string.patrol_class_count),
                            classCount));
                }
                if (memberCount > 0) {
                    memberCountText.setText(String.format(getString(R.string.patrol_member_count),
                            memberCount));
                }
            }
            // Media are restored only when editing an earlier message.
            if (sourceMessage != null) {
                List<Media> medias = message.getMedias();
                if (medias != null) {
                    setNotifyMedias(medias);
                }
            }
        }
    }

    @Override
    protected Message buildMessage(boolean send) {
        Message msg = super.buildMessage(send);
        if (msg == null) {
            msg = new Message();
        }

        // Without a patrol item there is nothing to fill in, so the base message is returned bare.
        if (resultInfo == null) {
            return msg;
        }

        msg.setRefId(MessageService.newRefId());
        applyRecipientInfo(msg);
        Utility.initMessage(msg);

        msg.setType("121602");
        msg.setGroupId(groupNumber);
        msg.setCategoryId(Long.valueOf(resultInfo.getItemId()));

        List<String> notifyList = new ArrayList<String>();
        List<MessageReceiver> newReceiverList = new ArrayList<MessageReceiver>();
        // Receivers are rebuilt from the current picks: classes get category "class", members keep
        // their own category when set, and each member's user id also goes into the notify list.
        if (selectedClasses != null && !selectedClasses.isEmpty()) {
            // 选中的班级作为接收者
            for (GroupInfo g : selectedClasses) {
                MessageReceiver receiver = new MessageReceiver();
                receiver.setId(g.getId());
                receiver.setName(g.getName());
                receiver.setCategory("class");
                newReceiverList.add(receiver);
            }
        }
        if (selectedMembers != null && !selectedMembers.isEmpty()) {
            for (GroupRelationInfo r : selectedMembers) {
                MessageReceiver receiver = new MessageReceiver();
                receiver.setId(r.getMemberId());
                receiver.setName(r.getName());
                receiver.setAvatar(r.getAvatar());
                if (!StringUtils.isEmpty(r.getCategory())) {
                    receiver.setCategory(r.getCategory());
                }
                newReceiverList.add(receiver);
                notifyList.add(r.getUserId());
            }
        }
        // 原有接收者标记为删除后一并提交
        if (Utility.isNotEmpty(newReceiverList)) {
            final List<MessageReceiver> tempReceiver = sourceMessage != null ? sourceMessage.getToUsers() : null;
            if (Utility.isNotEmpty(tempReceiver)) {
                for (MessageReceiver m : tempReceiver) {
                    m.setStatus("d");
                    newReceiverList.add(m);
                }
            }
            msg.setToUsers(newReceiverList);
        }
        if (Utility.isNotEmpty(notifyList)) {
            msg.setNotify(notifyList);
        }

        final List<Media> medias = msg.getMedias();
        // With media attached the message is stored in pendingMessage and uploadMedia is started,
        // and null is returned, so the title-button click does not return a result yet.
        if (Utility.isNotEmpty(medias)) {
            showLoadingById(R.string.submitting_data, false);
            pendingMessage = msg;
            uploadMedia();
            return null;
        }
        return msg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Status "2" means abnormal; any other value, including none, shows the item as normal.
        if ("2".equals(resultInfo.getStatus())) {
            unnormalCheckbox.setChecked(false);
            unnormalCheckbox.setChecked(true);
        } else {
            normalCheckbox.setChecked(true);
            unnormalCheckbox.setChecked(false);
        }
        // Runs after onViewCreated, which creates classList and memberList that onMessageReady
        // adds to.
        onMessageReady(sourceMessage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    // These request codes match the ones the class and member pickers are started
                    // with in onClick; both pickers return their choice as "json_string", which is
                    // kept so it can be sent back and used to reopen the pickers.
                    case 45083:
                        classJson = data.getStringExtra("json_string");
                        showClasses(classJson);
                        break;
                    case 45084:
                        memberJson = data.getStringExtra("json_string");
                        showMembers(memberJson);
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 两个选项点击时互相切换
            case R.id.check_normal:
                // Clicking either option always flips both boxes, so exactly one stays checked,
                // and the status follows: "1" for normal, "2" for abnormal.
                if (!normalCheckbox.isChecked()) {
                    normalCheckbox.setChecked(true);
                    unnormalCheckbox.setChecked(false);
                    resultInfo.setStatus("1");
                } else {
                    normalCheckbox.setChecked(false);
                    unnormalCheckbox.setChecked(true);
                    resultInfo.setStatus("2");
                }
                break;
            case R.id.check_unnormal:
                if (unnormalCheckbox.isChecked()) {
                    normalCheckbox.setChecked(true);
                    unnormalCheckbox.setChecked(false);
                    resultInfo.setStatus("1");
                } else {
                    normalCheckbox.setChecked(false);
                    unnormalCheckbox.setChecked(true);
                    resultInfo.setStatus("2");
                }

                break;
            case R.id.item_class:
                // The class picker opens on the current selection, or on the classes from the
                // earlier message if nothing was picked yet.
                if (!Utility.isEmpty(selectedClasses)) {
                    classJson = JsonUtils.getGson().toJson(selectedClasses);
                } else {
                    classJson = JsonUtils.getGson().toJson(classList);
                }
                intent = NormalActivity.createSelectClassIntent(getActivity(), contentUri, classJson);
                startActivityForResult(intent, 45083);
                break;
            case R.id.item_user:
                intent = NormalActivity.createSelectMemberIntent(getActivity(), groupNumber, memberJson);
                startActivityForResult(intent, 45084);
                break;
            case R.id.title_right_img_btn:
                // buildMessage returns null while media are uploading, in which case nothing is
                // returned here.
                final Message message = buildMessage(false);
                if (message != null) {
                    returnMessage(message);
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // "json_string" holds the patrol item, "msgJson_text" an earlier message to edit, and
            // "class_json" and "member_json" the picker results from an earlier visit.
            String json = bundle.getString("json_string");
            if (!StringUtils.isEmpty(json)) {
                resultInfo = PatrolResultInfo.fromJson(json);
            }

            String content = bundle.getString("msgJson_text");
            if (!StringUtils.isEmpty(content)) {
                sourceMessage = Message.fromJson(content);
            }

            classJson = bundle.getString("class_json");
            memberJson = bundle.getString("member_json");
        }

        contentUri = ContentHelper.ContentRecord.getUri(getActivity(),
                ContentUris2.AppType.CONTENT_URI, groupNumber, getUserId());

        // Without a patrol item the screen cannot work, so it shows a failure toast and closes.
        if (resultInfo == null) {
            showShortToastResAlt(R.string.action_failed);
            closeSelf();
        }
    }

    private void showClasses(String json) {
        // An empty or unreadable list clears the class label.
        selectedClasses = Utility.fromJsonList(json, GroupInfo.class);
        if (Utility.isNotEmpty(selectedClasses)) {
            classCountText.setText(String.format(getString(R.string.patrol_class_count),
                    selectedClasses.size()));
        } else {
            classCountText.setText("");
        }
    }

    private void showMembers(String json) {
        // If parsing throws, memberGroups keeps its previous value and the members shown before
        // stay selected.
        try {
            memberGroups = JsonUtils.getGson().fromJson(json,
                    new TypeToken<Map<Integer, ArrayList<GroupRelationInfo>>>() {
                    }.getType());
        } catch (Exception e) {
            LogUtils.error(tag, " fromJson error", e);
        }

        // The list is rebuilt only from a non-empty map; for example {1: [a, b], 2: [c]} gives
        // three selected members and the label shows 3.
        if (memberGroups != null && !memberGroups.isEmpty()) {
            selectedMembers.clear();
            Collection<ArrayList<GroupRelationInfo>> collection = memberGroups.values();
            for (ArrayList<GroupRelationInfo> l : collection) {
                if (l != null && !l.isEmpty()) {
                    selectedMembers.addAll(l);
                }
            }
        }

        if (Utility.isNotEmpty(selectedMembers)) {
            memberCountText.setText(String.format(getString(R.string.patrol_member_count),
                    selectedMembers.size()));
        } else {
            memberCountText.setText("");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, resultInfo.getTitle());

        normalLayout = (CheckableLinearLayout) view.findViewById(R.id.check_normal);
        unnormalLayout = (CheckableLinearLayout) view.findViewById(R.id.check_unnormal);

        normalLayout.setOnClickListener(this);
        unnormalLayout.setOnClickListener(this);

        TextView textNormal =  (TextView) normalLayout.findViewById(R.id.key);
        textNormal.setText(getString(R.string.status_normal));

        TextView textunNormal =  (TextView) unnormalLayout.findViewById(R.id.key);
        textunNormal.setText(getString(R.string.status_unnormal));

        normalCheckbox = (ButtonDrawableCenterCheckbox) normalLayout.findViewById(R.id.checkbox);
        unnormalCheckbox = (ButtonDrawableCenterCheckbox) unnormalLayout.findViewById(R.id.checkbox);

        classItem = view.findViewById(R.id.item_class);
        userItem = view.findViewById(R.id.item_user);

        classItem.setOnClickListener(this);
        userItem.setOnClickListener(this);

        classCountText = UIAction.setupItem(view, R.id.item_class,
                R.string.patrol_relative_class, true);
        memberCountText = UIAction.setupItem(view, R.id.item_user, R.string.action_message_relative, true);

        // Earlier picker results from the arguments are shown before any new pick.
        if (StringUtils.isNotEmpty(classJson)) {
            showClasses(classJson);
        }

        if (StringUtils.isNotEmpty(memberJson)) {
            showMembers(memberJson);
        }

        // Created after the labels are set up and before onActivityCreated calls onMessageReady,
        // which fills them.
        classList = new ArrayList<GroupInfo>();
        memberList = new ArrayList<MessageReceiver>();
    }
}
