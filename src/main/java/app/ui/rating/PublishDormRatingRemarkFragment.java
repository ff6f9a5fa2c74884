/*
 * Composes a rating remark message in one of two modes: a score remark when ratingType is "point",
 * otherwise a category or dormitory remark chosen through a picker screen. onCreate reads the mode
 * and starting values from the arguments, onViewCreated wires the select row and the point picker,
 * and onActivityCreated labels the row and, in point mode, opens the picker at once. Picks made
 * through the picker or through the request 1 and 2 results update score, categoryId,
 * categoryName, groupNumber, placeId and place, which buildMessage packs into the message JSON.
 * After a save, onMessageSaved either broadcasts or opens the next evaluation screen.
 */
package app.ui.rating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.ClassRatingPointPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.List;

/**
 * 宿舍评价信息
 */
@FragmentName("PublishDormRatingRemarkFragment")
public class PublishDormRatingRemarkFragment extends PublishMessageFragment implements PickerBase.PickerListener {
    /**
     * "point" selects the score mode; any other value, including null, selects the category or
     * dormitory mode.
     */
    private String ratingType;
    private String ratingNumber;
    private String categoryId;
    private String parentGroupNumber;
    private float score;
    /**
     * 2 picks a dormitory through request 1; 1 and 3 pick a category through request 2; after a
     * save, 3 goes to the parent handling like point mode.
     */
    private int ratingBy = 1;
    private String categoryName;
    private String time;
    private RatingItem ratingData;
    private TextView keyView;
    private TextView valueView;
    private ClassRatingPointPicker pointPicker;
    private List<GroupRelationInfo> relationInfos;
    /**
     * Bounds for the point picker, overridden by the "max" and "min" arguments and passed to
     * setRange in point mode.
     */
    private int maxScore = 10;
    private int minScore;

    /**
     * Starts from the arguments and is replaced by a request 1 result; it is written into the JSON
     * in the category and point modes and set as every built message's extension type.
     */
    private String placeId;
    private DormRatingData.Place place;

    @Override
    protected int getTitleResId() {
        return "point".equals(ratingType) ? R.string.publish_group_evaluate_remark_point_title : R.string.publish_group_evaluate_remark_title;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean shouldSendDirectly() {
        return false;
    }

    @Override
    protected boolean isAdjustResize() {
        return !"point".equals(ratingType);
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return "point".equals(ratingType);
    }

    @Override
    protected int getHintResId() {
        return R.string.publish_group_evaluate_remark_hint;
    }

    @Override
    public boolean check() {
        // While the picker is open, it is only closed and true is returned, so the parent check
        // does not run.
        if (pointPicker != null && pointPicker.isPickerShowing()) {
            pointPicker.hide();
            return true;
        }
        return super.check();
    }

    @Override
    public void onConfirm() {
        // Whole numbers are shown without decimals and positives get a plus sign: 3 gives "+3", -2
        // gives "-2", 1.5 gives "+1.5", -0.5 gives "-0.5", and 0 gives "0".
        score = pointPicker.getValue();
        String value;
        if (score == 0) {
            value = "0";
        } else if (score % 1 == 0) {
            if (score > 0) {
                value = "+" + (int) score;
            } else {
                value = String.valueOf((int) score);
            }
        } else {
            if (score > 0) {
                value = String.format("+%.1f", score);
            } else {
                value = String.format("%.1f", score);
            }
        }
        valueView.setText(getString(R.string.publish_group_evaluate_remark_score_fmt, value));
        pointPicker.hide();
    }

    @Override
    protected void onMessageSaved(Message message) {
        // Point mode notifies listeners through a local broadcast before the parent handling; the
        // other modes open the next evaluation screen and close this one, except ratingBy 3.
        if ("point".equals(ratingType)) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.cmcc.smartschool.action.SAVE_GROUP_EVALUATES"));
            super.onMessageSaved(message);
        } else {

            if (ratingBy == 2) {
                // The dormitory flow passes the parent group, the category id and the category
                // name with mode 2; the category flow below passes the picked group with mode 1.
                Intent intent = PublishGroupEvaluateActivity.newIntent(getActivity(), parentGroupNumber, groupName, String.valueOf(categoryId), categoryName, parentGroupNumber, 2);
                intent.putExtra("from_where", "1");
                startActivityAndClose(intent);
            } else if (3 == ratingBy) {
                super.onMessageSaved(message);
            } else {
                Intent intent = PublishGroupEvaluateActivity.newIntent(getActivity(), groupNumber, categoryName, null, null, parentGroupNumber, 1);
                intent.putExtra("from_where", "1");
                startActivityAndClose(intent);
            }
        }
    }

    @Override
    public void onPickerShow(int value) {
        super.onPickerShow(value);
        // The point picker is dismissed once the parent has handled the show event.
        pointPicker.dismiss();
    }

    @Override
    protected Message buildMessage(boolean hasAttachment) {
        Message msg = super.buildMessage(hasAttachment);
        // The rating JSON is added only when hasAttachment is true and the parent built a message;
        // returning null stops the send after the toast.
        if (hasAttachment && msg != null) {
            if (!"point".equals(ratingType)) {
                if (ratingBy == 1) {
                    // Category mode needs a picked or supplied category, because categoryId is
                    // parsed as a long next.
                    if (StringUtils.isEmpty(categoryId)) {
                        showShortToastRes(R.string.publish_group_evaluate_remark_err_empty_category);
                        return null;
                    }
                    JsonObject json = new JsonObject();
                    msg.setCategoryId(Long.parseLong(categoryId));
                    json.addProperty("placeId", placeId);
                    // The score always carries one decimal, so 2 is sent as "2.0".
                    json.addProperty("score", String.format("%.1f", score));
                    json.addProperty("type", categoryName);
                    msg.setMsgJson(json.toString());
                } else {
                    // groupNumber is set by a request 1 result, so this check means a dormitory
                    // has been picked or was inherited.
                    if (StringUtils.isEmpty(groupNumber)) {
                        showShortToastRes(R.string.publish_dorm_rating_remark_err_empty_dorm);
                        return null;
                    }
                    JsonObject json = new JsonObject();
                    // place is set only by the request 1 result; without a picked dormitory the
                    // category name is used.
                    json.addProperty("type", place != null ? place.name : categoryName);
                    msg.setMsgJson(json.toString());
                    msg.setCategoryId(Long.valueOf(categoryId));
                    msg.setCategoryName(categoryName);
                }
            } else {
                // Point mode expects the category_id argument to hold a number.
                msg.setCategoryId(Long.parseLong(categoryId));
                JsonObject json = new JsonObject();
                json.addProperty("score", String.format("%.1f", score));
                json.addProperty("type", categoryName);
                json.addProperty("placeId", placeId);
                msg.setMsgJson(json.toString());
                // The time argument is carried as the message extension only when present.
                if (!StringUtils.isEmpty(time)) {
                    msg.setExtension(time);
                }
                if (Utility.isNotEmpty((Collection<?>) relationInfos)) {
                    cn.soldalix.groups.utils.MessageUtils.addReceivers(msg, relationInfos);
                }
            }
        }
        if (msg != null) {
            // Set for every non-null message, including when the rating JSON was skipped.
            msg.setExtensionType(placeId);
        }
        return msg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are already bound by onViewCreated here; point mode starts the label at "0" and
        // shows the picker straight away.
        if ("point".equals(ratingType)) {
            keyView.setText(R.string.publish_group_evaluate_remark_point);
            valueView.setText(getString(R.string.publish_group_evaluate_remark_score_fmt, "0"));
            pointPicker.setRange(maxScore, minScore);
            pointPicker.show();
        } else {
            keyView.setText(ratingBy == 2 ? R.string.dormitory_title : R.string.publish_group_evaluate_remark_category);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the fragment is detached; views and getString would then be
        // unusable.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // The picked place supplies the group, so the buildMessage check passes, and
                    // supplies the id later sent as placeId.
                    place = data.getParcelableExtra("data");
                    groupNumber = place.groupId;
                    placeId = place.id;
                    valueView.setText(StringUtils.nullToEmpty(place.name));
                    break;
                case 2:
                    String json = data.getStringExtra("data");
                    ratingData = RatingItem.fromJson(json);
                    categoryId = String.valueOf(ratingData.id);
                    categoryName = ratingData.getName();
                    valueView.setText(StringUtils.nullToEmpty(ratingData.getName()));
                    // A category that carries an existing dormitory rating seeds score, which the
                    // category JSON and the next picker opening then use.
                    RatingItem dormitoryRating = ratingData.dormitoryRating;
                    if (dormitoryRating != null) {
                        score = dormitoryRating.getScore();
                    }
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);

                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel() {
        pointPicker.hide();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select:
                if ("point".equals(ratingType)) {
                    // The picker reopens at the last confirmed or seeded score.
                    if (!pointPicker.isPickerShowing()) {
                        pointPicker.setValue(score);
                        pointPicker.show();
                    }
                } else {
                    Intent intent;
                    int requestCode;
                    // Request codes 1 and 2 match the cases handled in onActivityResult.
                    if (ratingBy == 2) {
                        intent = CategoryPickerActivity.newIntent(getActivity(), parentGroupNumber);
                        requestCode = 1;
                    } else {
                        intent = DormRatingActivity.newIntent(getActivity(), parentGroupNumber);
                        intent.putExtra("ratingNumber", ratingNumber);
                        intent.putExtra("placeId", placeId);
                        requestCode = 2;
                    }
                    startActivityForResult(intent, requestCode);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            ratingType = bundle.getString("ratingType");
            ratingNumber = bundle.getString("ratingNumber");
            // Missing arguments fall back to category mode, a 0 to 10 score range and null
            // strings.
            ratingBy = bundle.getInt("rating_by", 1);
            categoryId = bundle.getString("category_id");
            parentGroupNumber = bundle.getString("parent_group_number");
            maxScore = bundle.getInt("max", 10);
            minScore = bundle.getInt("min", 0);
            categoryName = bundle.getString("category_name");
            time = bundle.getString("time");
            placeId = bundle.getString("placeId");
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_group_evaluate_remark;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The composer's other input entries are hidden so only text and the select row remain.
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
        View select = view.findViewById(R.id.select);
        select.setOnClickListener(this);
        keyView = (TextView) select.findViewById(R.id.key);
        valueView = (TextView) select.findViewById(R.id.value);
        pointPicker = (ClassRatingPointPicker) view.findViewById(R.id.point_picker);
        // Routes the picker's confirm and cancel to onConfirm and onCancel.
        pointPicker.setPickerEventListener(this);
    }

}
