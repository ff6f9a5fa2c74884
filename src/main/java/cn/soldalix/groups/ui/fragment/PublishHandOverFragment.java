/*
 * Builds and validates a hand-over message form in which the user picks a post, people included in
 * the hand-over, inheritors, a condition category and free text. onViewCreated binds the views and
 * click targets. onActivityCreated then restores saved text and requests the category list, whose
 * reply fills the condition picker and sets its default. Each selection screen returns JSON that
 * onActivityResult routes by request code 0, 1 or 2 into fields and labels. buildMessage checks
 * those fields and adds relations JSON and a HandOverInfo extension to the message built by the
 * parent class.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.GroupSettings;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.HandOverInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

@FragmentName("PublishHandOverFragment")
public class PublishHandOverFragment extends PublishMessageFragment implements OptionPicker.OnOptionSelectedListener {
    private View rootView;
    private TextView postText;
    private TextView includingPeopleText;
    private TextView inheritorPeopleText;
    private TextView handOverConditionText;
    private FaceEditText contentEditText;
    private Context context;
    /**
     * Created lazily by getDialog and dropped in onDestroyView, so each new view gets a picker
     * bound to the current activity.
     */
    private OptionPicker dialog;
    private DataRequest requestManager;
    private String groupNumber;
    private String messageType;
    /**
     * Hand-over condition: first set to the default found in the category reply, then overwritten
     * by any picker choice; both values go into the HandOverInfo extension.
     */
    private String categoryId;
    private String categoryName;
    /**
     * Filled from the post-selection result (request code 0); postId also limits the
     * including-people member picker to that post.
     */
    private String postId;
    private String postName;
    /**
     * Parsed from the JSON that the member pickers return; buildMessage turns included people into
     * relation type "0" and inheritors into type "1".
     */
    private ArrayList<GroupRelationInfo> includingPeople;
    private ArrayList<GroupRelationInfo> inheritorPeople;

    private OptionPicker getDialog() {
        if (dialog == null) {
            dialog = new OptionPicker(getActivity());
            dialog.setOnOptionSelectedListener(this);
        }
        return dialog;
    }

    /**
     * The unchecked cast lets callers assign the result to any view field, and a wrong type fails
     * with ClassCastException at the assignment. It reads rootView, so it only works after
     * onViewCreated.
     */
    public <T> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * Registers this fragment as the click listener, so taps arrive in onClick; returns null while
     * no view exists.
     */
    public View findClickableView(int id) {
        if (rootView != null) {
            View v = rootView.findViewById(id);
            v.setOnClickListener(this);
            return v;
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_hand_over;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_hand_over_title;
    }

    /**
     * Reports unsaved input by comparing each label with its starting text: a changed post,
     * inheritor or condition label, or non-blank content, counts as content.
     */
    @Override
    protected boolean hasContent() {
        String strHint = getString(R.string.hint_should);
        String strOptionalHint = getString(R.string.hint_optional);
        String strDefault = getString(R.string.student_weight_2);
        return
                ((!strHint.equals(postText.getText().toString()))
                        || (!strOptionalHint.equals(inheritorPeopleText.getText().toString()))
                        || (!strDefault.equals(handOverConditionText.getText().toString()))
                        || (!contentEditText.getText().toString().trim().isEmpty()));
    }

    @Override
    protected int getHintResId() {
        return R.string.publish_hand_over_content_hint;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        categoryName = item.getText().toString();
        categoryId = String.valueOf(item.getId());
        handOverConditionText.setText(categoryName);
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Request id 1280 is handled here as a CategoryResp; every other id goes straight to the
        // parent.
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1280) {
            CategoryResp data = (CategoryResp) response.getData();
            ArrayList<OptionPicker.OptionItem> appList = new ArrayList<>();
            ArrayList<CategoryResp.Category> category = data.getCategories();
            if (category != null && !category.isEmpty()) {
                for (CategoryResp.Category item : category) {
                    // The first pass picks as the default condition the category whose name equals
                    // the student_weight_2 string, the same text hasContent treats as unchanged.
                    // If several categories match, the last one wins.
                    if (getString(R.string.student_weight_2).equals(item.getName())) {
                        categoryId = item.getId() + "";
                        categoryName = item.getName();
                    }
                }
                // The second pass adds one picker item per category, with the category id as the
                // item id.
                for (CategoryResp.Category item : category) {
                    appList.add(OptionPicker.newItem(getDialog(), 0, item.getName(), item.getId()));
                }
                getDialog().setItems(appList);
                // Success returns without calling the parent. A null or empty list reports failure
                // and then also falls through to the parent handler.
                return;
            } else {
                UIAction.handleFailure(this, getActivity(), response, 0);
            }
        }

        super.dispatchResponse(response);
    }

    @Override
    protected Message buildMessage(boolean isSend) {
        String strHint = getString(R.string.hint_should);
        String strOptionalHint = getString(R.string.hint_optional);

        // A post is required, and at least one of the two people labels must differ from the
        // optional hint; each failed check shows a toast and returns null before the parent builds
        // anything.
        if (strHint.equals(postText.getText().toString())) {
            showToast(getString(R.string.publish_hand_over_chose_post));
            return null;
        }
        if (strOptionalHint.equals(includingPeopleText.getText().toString()) && strOptionalHint.equals(inheritorPeopleText.getText().toString())) {
            showToast(getString(R.string.publish_hand_over_must_chose_one));
            return null;
        }
        // The parent may also reject and return null; only a non-null message gets the group, type
        // and source filled in.
        Message msg = super.buildMessage(isSend);
        if (msg == null) {
            return null;
        }
        Utility.initMessage(msg);
        Utility.setupMessage(getActivity(), msg, groupNumber, getCurrentUserId());
        msg.setType(messageType);
        msg.setSource(MessageService.getSource());
        //发布到用户群组
        msg.setGroupNumber(groupNumber);

        // Each selected person is copied into a new relation that holds only user id, name and
        // type. For example, one included person and two inheritors give three entries with types
        // "0", "1", "1", written as one JSON array.
        ArrayList<GroupRelationInfo> infos = new ArrayList<>();
        if (includingPeople != null) {
            for (GroupRelationInfo item : includingPeople) {
                GroupRelationInfo info = new GroupRelationInfo();
                info.setUserId(item.getId() + "");
                info.setRelationType("0");
                info.setUserName(item.getName());
                infos.add(info);
            }
        }
        if (inheritorPeople != null) {
            for (GroupRelationInfo item : inheritorPeople) {
                GroupRelationInfo info = new GroupRelationInfo();
                info.setUserId(item.getId() + "");
                info.setRelationType("1");
                info.setUserName(item.getName());
                infos.add(info);
            }
        }

        // The TypeToken keeps the generic list type, so Gson serializes the elements as
        // GroupRelationInfo.
        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
        }.getType();
        msg.setRelations(JsonUtils.getGson().toJson(infos, type));


        // 额外
        HandOverInfo extra = new HandOverInfo();
        extra.setPostId(postId);
        extra.setPostName(postName);
        extra.setCategoryId(categoryId);
        extra.setCategoryName(categoryName);
        String strContent = contentEditText.getText().toString();
        extra.setContent(strContent);
        msg.setExtension(extra.toJson());

        // The text is saved each time a message is built, and onActivityCreated reads it back to
        // prefill the next form.
        GroupSettings.saveHandOverContent(context, strContent);

        return msg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so contentEditText and context are already bound when the
        // saved text is restored.
        groupNumber = getGroupNumber();
        messageType = getMessageType();

        String strContent = GroupSettings.getHandOverContent(context);
        contentEditText.setText(strContent);

        requestManager = new DataRequest(getActivity().getApplicationContext());

        ensureHandler();
        // The category list is fetched on every creation, and the 1280 branch of dispatchResponse
        // fills the picker from the reply.
        requestManager.loadCategories(getCurrentUserId(), 0L, "115", new
                WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are ignored, because getString and
        // label updates need it attached.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Each picker returns its choice as JSON in the "text" extra; text stays null when no
        // intent comes back.
        String text = null;
        if (data != null) {
            text = data.getStringExtra("text");
        }

        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
        }.getType();
        switch (requestCode) {
            case 0:
                // Request code 0: the post picker returns one category, and data that can't be
                // parsed leaves the current post unchanged.
                CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                if (category == null) {
                    return;
                }
                postName = category.getName();
                postId = String.valueOf(category.getId());
                postText.setText(category.getName());
                break;
            case 1:
                try {
                    // Request code 1: a parse error is logged and the previous list is kept. The
                    // label shows the name for one person and the count format otherwise, so three
                    // people display the format filled with 3.
                    includingPeople = JsonUtils.getGson().fromJson(text, type);
                } catch (Exception e) {
                    LogUtils.error("PublishHandOverFragment", " fromJson error", e);
                }
                if (includingPeople == null) {
                    return;
                }
                if (includingPeople.size() == 1) {
                    includingPeopleText.setText(includingPeople.get(0).getName());
                } else {
                    includingPeopleText.setText(getString(R.string.publish_notice_members_fmt, includingPeople.size()));
                }

                break;
            case 2:
                // Request code 2 uses the same label rule as code 1, and the parent also receives
                // the result.
                inheritorPeople = JsonUtils.getGson().fromJson(text, type);
                if (inheritorPeople != null) {
                    if (inheritorPeople.size() == 1) {
                        inheritorPeopleText.setText(inheritorPeople.get(0).getName());
                    } else {
                        inheritorPeopleText.setText(getString(R.string.publish_notice_members_fmt, inheritorPeople.size()));
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        int requestCode = 0;
        if (id == R.id.post_view) {
            intent = NormalActivity.newPostSelectIntent(getActivity(), groupNumber, messageType);
            requestCode = 0;
        } else if (id == R.id.including_people_view) {
            // Included people are chosen from the members of the selected post, so a post must be
            // picked first.
            if ((postName == null) && (postId == null)) {
                showToast(getString(R.string.publish_hand_over_chose_post_first));
                return;
            }

            startActivityForResult(GroupMembers.newPostMembersIntent(context, groupNumber, postId, true), 1);
            return;
        } else if (id == R.id.inheritor_people_view) {
            intent = GroupMembers.newSelectMembersIntent(context, null, groupNumber, groupName, true, null, null);
            // Together with request code 2, this routes the returned list to the inheritor branch
            // of onActivityResult.
            GroupMembers.setSelectType(intent, 12);
            requestCode = 2;
        } else if (id == R.id.hand_over_condition_view) {
            getDialog().show();
            return;
        } else {
            super.onClick(v);
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing keeps the dialog from outliving its view, and clearing the field lets
        // getDialog build a new one next time.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must be set before the calls below, because findView and findClickableView read
        // it.
        this.rootView = view;
        context = getActivity();

        findClickableView(R.id.post_view);
        findClickableView(R.id.including_people_view);
        findClickableView(R.id.inheritor_people_view);
        findClickableView(R.id.hand_over_condition_view);

        postText = findView(R.id.tv_post);
        includingPeopleText = findView(R.id.tv_including_people);
        inheritorPeopleText = findView(R.id.tv_inheritor_people);
        handOverConditionText = findView(R.id.tv_hand_over_condition);
        contentEditText = findView(R.id.text);
    }
}
