/*
 * Builds a message tied to a chosen project, with an optional single photo, a list of approvers
 * and one executor. Each row tap in onClick opens a picker under request codes 400 to 403.
 * onActivityResult parses the JSON or paths each picker returns into the fields scheme, members,
 * executor and photoPath, and updates the matching row. buildMessage then adds those fields to the
 * message the parent class builds. onActivityCreated starts loading persons, and onPersonsLoaded
 * shows the approvers already chosen again.
 */
package cn.soldalix.architecture.crm.publish2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ApprovalScheme;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.fragment.AuditPersonPicker;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.MessageUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * pageName: PublishSchemeFragment
 */
@FragmentName("PublishSchemeFragment")
public class PublishSchemeFragment extends PublishMessageFragment {
    /**
     * Row views are assigned in onViewCreated; showMembers and onActivityResult write into them,
     * so they must not run before the view exists.
     */
    private TextView projectView;
    private ImageView photoView;
    private TextView personView;
    private TextView executorView;

    /**
     * The project from request 400. buildMessage refuses to build while this is null.
     */
    private ApprovalScheme.ProjectInfo scheme;
    /**
     * The approvers from request 401. They are passed back to AuditPersonPicker as the current
     * selection and added to the message as "to" receivers.
     */
    private List<GroupRelationInfo> members;
    /**
     * The executor from request 402. It is reset to null when the returned JSON does not parse.
     */
    private GroupRelationInfo executor;

    /**
     * Local path of the image picked under request 403. It stays null until one is chosen.
     */
    private String photoPath;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_scheme_fragment;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_scheme_title;
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    protected int getHintResId() {
        return R.string.input_content_please;
    }

    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> persons) {
        super.onPersonsLoaded(persons);
        // Passes the field, not the loaded persons, so the chosen approvers are shown again; with
        // none chosen, showMembers returns early.
        showMembers(members);
    }

    /**
     * 显示选人的文字
     *
     * @param members 选后的人
     */
    @SuppressWarnings("unchecked")
    public void showMembers(List<GroupRelationInfo> members) {
        // A null or empty list leaves both the field and the row text as they were, so an empty
        // result cannot clear an earlier choice.
        if (Utility.isEmpty(members)) {
            return;
        }

        this.members = members;

        // A single member shows its name, or empty text for a null name; two or more show the
        // count format, e.g. three members fill the format with 3.
        personView.setText(this.members.size() > 1 ? getString(R.string.group_person_count_fmt, this.members.size())
                : StringUtils.emptyIfNull(this.members.get(0).getName()));
    }

    @Override
    protected Message buildMessage(boolean isSendAction) {
        // 先用父类的创建
        Message message = super.buildMessage(isSendAction);
        // The parent returns null when its own checks fail, and null is passed on so nothing is
        // sent.
        if (null == message) {
            return null;
        }
        // The toast fills the "please select" format with the project label.
        if (null == scheme) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_project));
            return null;
        }

        // The list must exist before the photo can be inserted into it.
        List<Media> medias = message.getMedias();
        if (null == medias) {
            medias = new ArrayList<>();
            message.setMedias(medias);
        }

        // The photo goes in at index 0, ahead of any media the parent collected. Its file id ends
        // up as File.getPath(), and its size as the byte length in text.
        if (photoPath != null) {
            Media media = new Media();
            media.setType("photo");
            media.setFileId(photoPath);
            File f = new File(photoPath);
            media.setFileId(f.getPath());
            media.setFileName(f.getName());
            media.setType("photo");
            media.setSize(String.valueOf(f.length()));
            media.setMediaFlag("1");
            medias.add(0, media);
        }

        // Only the project id is written into the message JSON.
        BorrowedGoodsData goodsData = new BorrowedGoodsData();
        goodsData.setProjectId(scheme.getProjectId());
        message.setMsgJson(goodsData.toJson());

        // Each approver becomes a "to" receiver whose sort value is copied from the member's
        // level.
        MessageUtils.addReceivers(message, members, new MessageUtils.MessageExtraSetter() {
            @Override
            public void apply(MessageReceiver receiver, GroupRelationInfo groupRelationInfo) {
                receiver.sort = groupRelationInfo.level;
                receiver.setReceiverType("to");
            }
        });

        // The executor is appended after all approvers, under the role "executor".
        message.getToUsers().add(MessageReceiver.fromGroupRelation(executor, "executor"));
        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPersons();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, because its views may be
        // gone.
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            String json;
            switch (requestCode) {
                // A missing intent, empty "text" or unparseable JSON returns early and keeps the
                // previous project.
                case 400: { // 选择项目
                    if (data == null) {
                        return;
                    }
                    json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    ApprovalScheme.ProjectInfo projectInfo = ApprovalScheme.ProjectInfo.fromJson(json);
                    if (projectInfo == null) {
                        return;
                    }
                    scheme = projectInfo;
                    projectView.setText(StringUtils.emptyIfNull(scheme.getProjectName()));
                    break;
                }
                case 401: { // 选审批人
                    // The "text" extra holds a JSON array; an empty or unparseable list keeps the
                    // previous approvers.
                    json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    List<GroupRelationInfo> msgFieldItemList = Utility.parseList(json,
                            GroupRelationInfo.class);
                    if (Utility.isEmpty(msgFieldItemList)) {
                        return;
                    }
                    showMembers(msgFieldItemList);
                    break;
                }
                case 402: // 执行人
                    json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    // Unlike the other cases, a failed parse here clears both the executor and its
                    // row text.
                    executor = GroupRelationInfo.fromJson(json);
                    if (executor == null) {
                        executorView.setText("");
                        return;
                    }
                    executorView.setText(StringUtils.emptyIfNull(executor.getName()));
                    break;
                case 403: { // 选择图片
                    String[] paths = data.getStringArrayExtra("selected_paths");
                    // Only the first returned path is kept; the picker is opened for one image at
                    // most.
                    if (paths != null && paths.length > 0) {
                        photoPath = paths[0];
                        ImageLoader.displayLocalImage(getActivity(), photoPath, photoView);
                    }
                    break;
                }
                default:
                    // Unknown request codes and all non-OK results fall through to the parent's
                    // handling.
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.project_item) {
            // Request code 400 must match the project case in onActivityResult.
            startActivityForResult(NormalActivity.createProjectSelectIntent(getActivity(), null, null, groupNumber, 1), 400);
        } else if (id == R.id.wechat_group_item) {
            Intent i = SelectImages.createIntent(getActivity(), null);
            // Single select with a maximum count of 1, so at most one path comes back under 403.
            SelectImages.setSingleSelect(i, true);
            SelectImages.setMaxCount(i, 1);
            startActivityForResult(i, 403);
        } else if (id == R.id.audit_item) {
            // The current members are passed in so the picker opens with them preselected.
            startActivityForResult(AuditPersonPicker.createIntent(getActivity(), groupNumber, groupName, groupId, members), 401);
        } else if (id == R.id.excutor_item) {
            // The current executor's user id is sent as the preselected id; null when none has
            // been chosen.
            ArrayList<String> selectedIds = executor == null ? null : new ArrayList<String>();
            if (selectedIds != null) {
                selectedIds.add(executor.getUserId());
            }
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, selectedIds);
            GroupMembers.setSelectMode(intent, 9);
            startActivityForResult(intent, 402);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each row is registered with this fragment as its click listener, which routes taps to
        // onClick.
        projectView = UIAction.setupTextItem(view, R.id.project_item, R.string.crm_contract_project, this, false);
        photoView = UIAction.setupImageItem(view, R.id.wechat_group_item, R.string.wechat_group_qrcode, this);
        personView = UIAction.setupTextItem(view, R.id.audit_item, R.string.publish_approval_person, this, false);
        executorView = UIAction.setupTextItem(view, R.id.excutor_item, R.string.approval_executor_title, this, false);
    }
}
