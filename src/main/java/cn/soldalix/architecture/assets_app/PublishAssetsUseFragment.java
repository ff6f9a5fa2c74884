/*
 * Records taking a quantity of a consumable asset for a person and sends it as one message. The
 * person defaults to the current user in onActivityCreated and can be changed through the group
 * member picker. The category comes from SelectAssetsTypeFragment opened with "2", and the amount
 * is typed into a number field. buildMessage checks the three fields, parses the amount and sends
 * a wrapper ApplyRequest holding one item under msgType "3".
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.ApplyRequest;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.MessageContentUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.GroupSelectIntents;

import java.util.ArrayList;

@FragmentName("PublishAssetsUseFragment")
public class PublishAssetsUseFragment extends PublishMessageFragment {

    /**
     * Category label from the "category_type" argument, used only in the title.
     */
    private String categoryType;

    private TextView usePersonView;

    private TextView assetsTypeView;

    private EditText useNumView;

    /**
     * Set only when SelectAssetsTypeFragment returns a non-empty result; buildMessage reads its
     * id.
     */
    private CategoryResp.Category selectedCategory;

    //选中的领用人的 userId
    private String selectedUserId;

    /**
     * Resolved from the current user and group in onActivityCreated and passed to the member
     * picker.
     */
    private String orgId;

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    public static Intent createIntent(Context context, String type) {
        return IntentUtils.createFragmentIntent(context, PublishAssetsUseFragment.class).putExtra("category_type", type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.assets_user_layout;
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    @Override
    protected Message buildMessage(boolean isFromSms) {
        String userPerson = usePersonView.getText().toString();
        String assetsType = assetsTypeView.getText().toString();
        String userNum = useNumView.getText().toString();
        // A check that returns true ends the build with null. The person and type values are read
        // from their row labels, and the amount from the edit field.
        if (validateNotEmpty(userPerson, 1, R.string.use_person)) {
            return null;
        }
        if (validateNotEmpty(assetsType, 1, R.string.assets_type)) {
            return null;
        }
        if (validateNotEmpty(userNum, 0, R.string.crm_contract_num)) {
            return null;
        }

        Message message = super.buildMessage(isFromSms);
        message.setMsgType("3");

        ApplyRequest applyRequest = new ApplyRequest();
        //将当前的 “使用记录”保存到资产请求类的集合里并传入服务器
        applyRequest.applys = new ArrayList<>();
        ApplyRequest apply = new ApplyRequest();
        // The single item carries the chosen category id, the parsed amount, the sender as
        // fromUserId, the group number and the chosen person.
        apply.categoryId = selectedCategory.getId();
        // The field accepts only digits; digit strings beyond the int range are asked for again.
        try {
            // For example, "12" becomes 12, while "3000000000" is above the int maximum of
            // 2147483647, so parsing fails and the toast asks for the amount.
            apply.applyAmount = Integer.parseInt(userNum);
        } catch (NumberFormatException e) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_contract_num));
            return null;
        }
        apply.fromUserId = getCurrentUserId();
        apply.asseType = "2";//资产类型：2 为消耗资产
        apply.groupId = groupNumber;
        apply.userId = selectedUserId;
        // The item's type is "3", the same string the message gets as msgType above.
        apply.type = "3";

        applyRequest.applys.add(apply);

        message.setMsgJson(JsonUtils.getGson().toJson(applyRequest));
        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // orgId and the default person are set here, after onViewCreated has created the views.
        // selectedUserId starts as the current user, so a form whose person is never changed sends
        // that id.
        super.onActivityCreated(savedInstanceState);
        orgId = Utility.getOrgId(getActivity(), getCurrentUserId(), groupNumber);
        usePersonView.setText(UserInfo.getInstance().getName());
        selectedUserId = getCurrentUserId();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        int requestCode = 0;
        BaseResponseFragment.ActivityResultCallback cb = null;

        int id = v.getId();
        // The person and category rows each fill intent, requestCode and cb; other ids go to the
        // superclass and return, so only these two start an activity.
        if (R.id.use_person_item == id) {
            intent = GroupSelectIntents.createSelectIntent(getActivity(), groupId, orgId, groupName, false,
                    false, 22, null, null);
            requestCode = 4108;
            cb = new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // An empty result keeps the current person.
                    final String theText = data.getStringExtra("text");
                    if (StringUtils.isEmpty(theText)) {
                        return;
                    } else {
                        // 返回的是Json格式数据
                        GroupRelationInfo selectPerson = GroupRelationInfo.fromJson(theText);
                        usePersonView.setText(selectPerson.getName());
                        selectedUserId = selectPerson.getUserId();
                    }
                }
            };
        } else if (R.id.assets_type_layout == id) {
            // The argument "2" is the same value buildMessage sends as asseType for consumable
            // assets.
            intent = SelectAssetsTypeFragment.createIntent(getActivity(), "2");
            requestCode = 36866;
            cb = new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    String itemText = data.getStringExtra("text");
                    if (StringUtils.isEmpty(itemText)) {
                        return;
                    } else {
                        selectedCategory = JsonUtils.getGson().fromJson(itemText, CategoryResp.Category.class);
                        MessageContentUtils.MessageContentBuilder builder = MessageContentUtils.newBuilder();
                        // The label is built from the parent category name, a hyphen and the
                        // category name.
                        builder.append(new String[]{selectedCategory.getParentName(), "-", selectedCategory.getName()});
                        assetsTypeView.setText(builder.build());

                    }
                }
            };
        } else {
            super.onClick(v);
            return;
        }
        if (intent != null) {
            startActivityForResultWithCallback(intent, requestCode, cb);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the "category_type" extra set by createIntent; the group fields
        // come from AppSession, and messageType is fixed to "130501".
        Bundle bundle = getArguments();

        groupId = AppSession.getGroupId();
        groupType = AppSession.getGroupType();
        groupName = AppSession.getGroupName();
        groupNumber = AppSession.getGroupNumber();
        messageType = "130501";

        categoryType = bundle.getString("category_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, String.format(getString(R.string.add_option_fmt), categoryType));

        usePersonView = UIAction.setupItem(view, R.id.use_person_item, R.string.use_person, this, false);
        assetsTypeView = UIAction.setupItem(view, R.id.assets_type_layout, R.string.assets_type, this, false);
        // The amount row is cast to EditText and switched to number input, since buildMessage
        // parses its text with Integer.parseInt.
        useNumView = (EditText) UIAction.setupItem(view, R.id.use_num_item, R.string.crm_contract_num, this, false);
        useNumView.setInputType(InputType.TYPE_CLASS_NUMBER);

        inputText.setHint(R.string.input_content_please);
    }
}
