package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.EditNameFragment;
import cn.soldalix.groups.ui.fragment.EditLimits;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The user's own rows on a group's info page: the name the user goes by in the group (tapping it
 * opens EditNameFragment for request 1001) and, when asked for, the user's type in the group. The
 * rows come from the stored member row; with none the view stays hidden.
 */
public class PersonInfoEditView extends LinearLayout implements View.OnClickListener {

    /** The request the host passes back to handleActivityResult. */
    public static final int REQUEST_EDIT_NAME = 1001;

    private BaseResponseFragment host;
    private String groupNumber;
    private String groupType;
    private ContentHelper.GroupMember member;
    private boolean displayUserType;

    private View nicknameItem;
    private TextView nicknameText;
    private View userTypeItem;
    private TextView userTypeText;

    public PersonInfoEditView(Context context) {
        super(context);
        init(context);
    }

    public PersonInfoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PersonInfoEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.person_info_edit_view, this, true);
        nicknameItem = findViewById(R.id.nickname_item);
        nicknameText = UIAction.addItem(this, R.id.nickname_item, R.string.person_info_group_nickname, this, false);
        userTypeItem = findViewById(R.id.user_type_item);
        userTypeText = UIAction.addItem(this, R.id.user_type_item, R.string.person_info_user_type, null, false);
        setVisibility(GONE);
    }

    /** Whether the user's type in the group is shown too. */
    public void setDisplayUserType(boolean display) {
        displayUserType = display;
        userTypeItem.setVisibility(display && member != null ? VISIBLE : GONE);
    }

    /** Shows the rows of person personId in the group numbered groupNumber, as loginId keeps them. */
    public void bind(BaseResponseFragment fragment, String loginId, String personId, String groupNumber,
                     String groupType) {
        this.host = fragment;
        this.groupNumber = groupNumber;
        this.groupType = groupType;
        member = StringUtils.isEmpty(groupNumber) ? null
                : ContentHelper.GroupMember.query(getContext(), groupNumber, personId, loginId);
        if (member == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        String nickname = member.getNickname();
        nicknameText.setText(StringUtils.isEmpty(nickname) ? StringUtils.emptyIfNull(member.getName()) : nickname);
        String userType = member.getUserType();
        userTypeText.setText("2".equals(userType) ? getContext().getString(R.string.group_members_teacher)
                : StringUtils.emptyIfNull(member.getRole()));
        userTypeItem.setVisibility(displayUserType ? VISIBLE : GONE);
    }

    /** The same as bind. */
    public void init(BaseResponseFragment fragment, String loginId, String personId, String groupNumber,
                     String groupType) {
        bind(fragment, loginId, personId, groupNumber, groupType);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.nickname_item || host == null || member == null) {
            return;
        }
        Intent intent = NormalActivity.createEditNicknameIntent(getContext(), member.getId(), groupNumber,
                member.getName(), member.getNickname(), member.getMemberType(), groupType, EditNameFragment.class);
        String hint = getContext().getString(R.string.set_my_info_in_group_hint_name);
        EditSingleText.putExtras(intent, getContext().getString(R.string.person_info_group_nickname),
                member.getNickname(), hint, R.string.set_my_info_in_group_hint_name, hint, 1, true,
                EditLimits.NAME_MAX_LENGTH);
        host.startActivityForResult(intent, REQUEST_EDIT_NAME);
    }

    /** The result of the name editor: the new name is shown. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_EDIT_NAME || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String name = data.getStringExtra("text");
        if (!StringUtils.isEmpty(name)) {
            nicknameText.setText(name);
        }
    }

    /** The same as handleActivityResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }
}
