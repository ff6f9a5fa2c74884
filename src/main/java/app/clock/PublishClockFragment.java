/*
 * Runs a publish form for a message of type "1255" that carries a title, a visibility checkbox and
 * a period: a MessageContent holding a day count, a remind time and a list of weekday categories.
 * onActivityCreated fills the period with defaults, and onMessageReady replaces it from an
 * existing message's JSON. Tapping the date row opens SelectClockPeriodFragment with the current
 * period as JSON under request code 1, and onActivityResult parses the returned JSON back into
 * period. buildMessage checks period and title, then writes the title, a "1"/"0" remark and the
 * period's JSON into the message the superclass builds.
 */
package app.clock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.ui.PublishTemplateFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishClockFragment")
public class PublishClockFragment extends PublishTemplateFragment {
    private TextView titleText;
    private TextView dateText;
    private CheckBox visibleBox;
    /**
     * Working period that is serialized into msgJson by buildMessage; a selection result or a
     * loaded message replaces it whole instead of editing it in place.
     */
    private MessageContent period;
    /**
     * Tracks period.punchCategorys; it is reassigned wherever period is set or replaced.
     */
    private List<CategoryResp.Category> categories;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_clock_fragment;
    }

    @Override
    protected int getHintResId() {
        return R.string.input_content_please;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_commuter_title;
    }

    /**
     * Left empty so this form gets no recommend checkbox from the template.
     */
    @Override
    protected void addRecommendCheckBox(View view) {
    }

    /**
     * The visibility box is only updated when the stored period has non-empty punch categories; a
     * remark of "1" checks it and any other value, including null, unchecks it.
     */
    @Override
    protected void onMessageReady(@NonNull Message message) {
        titleText.setText(StringUtils.emptyIfNull(message.getTitle()));
        if (message != null) {
            period = MessageContent.fromJson(message.getMsgJson());
            dateText.setText(getString(R.string.task_time_input_fmt, period.getDayCount()));
            List<CategoryResp.Category> punchCategorys = period.punchCategorys;
            if (Utility.isNotEmpty(punchCategorys)) {
                categories = punchCategorys;
                List<CategoryResp.Category> objList = new ArrayList<>();
                for (CategoryResp.Category category : categories) {
                    objList.add(category);
                }
                visibleBox.setChecked("1".equals(message.getRemark()));
            }
        }
    }

    /**
     * The message is filled only when both validateNotEmpty calls return false; because of the
     * short-circuit ||, the title is checked only after the period check has returned false. Any
     * other outcome returns null, just as when the superclass returns null.
     */
    @Override
    protected Message buildMessage(boolean oid) {
        final Message message = super.buildMessage(oid);
        if (message == null) return message;
        String title = titleText.getText().toString();
        boolean visible = visibleBox.isChecked();
        if (!(validateNotEmpty(period, 1, R.string.reservation_time)
                || validateNotEmpty(title, 0, R.string.questionnaire_title))) {
            message.setTitle(title);
            // Visibility travels in the remark as "1" or "0", which onMessageReady reads back.
            message.setRemark(visible ? "1" : "0");
            message.setMsgJson(period.toJson());
            return message;
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Defaults for a new form: 21 days and a reminder at 18:00; dateText is already bound
        // because onViewCreated runs before onActivityCreated.
        period = new MessageContent();
        period.setDayCount("21");
        period.setRemindTime("18:00");

        // Default weekday list with values "1" to "7"; the selection screen matches checkboxes to
        // categories by these values, not by id.
        categories = new ArrayList<>();
        categories.add(new CategoryResp.Category(2351804L, "每周一", "1"));
        categories.add(new CategoryResp.Category(2351805L, "每周二", "2"));
        categories.add(new CategoryResp.Category(2351806L, "每周三", "3"));
        categories.add(new CategoryResp.Category(2351807L, "每周四", "4"));
        categories.add(new CategoryResp.Category(2351808L, "每周五", "5"));
        categories.add(new CategoryResp.Category(2351809L, "每周六", "6"));
        categories.add(new CategoryResp.Category(2351810L, "每周七", "7"));

        period.punchCategorys = categories;
        dateText.setText(getString(R.string.task_time_input_fmt, period.getDayCount()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Only an OK result for request code 1 is handled here; every other request code and any
        // non-OK result goes to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    if (data != null) {
                        String jsonString = data.getStringExtra("json_string");
                        if (StringUtils.isNotEmpty(jsonString)) {
                            // The returned JSON replaces the whole period, including remind time
                            // and punch categories; an empty string keeps the old period, and
                            // categories is re-read from it either way.
                            period = MessageContent.fromJson(jsonString);
                            dateText.setText(getString(R.string.task_time_input_fmt, period.getDayCount()));
                        }
                        categories = period.punchCategorys;
                    }

                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.clock_date:
                // Request code 1 must match the case in onActivityResult, or the chosen period is
                // never applied.
                Intent intent = SelectClockPeriodFragment.newIntent(getActivity());
                if (period != null) {
                    intent.putExtra("json_string", period.toJson());
                }
                startActivityForResult(intent, 1);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the type is in place before any message is built.
        messageType = "1255";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = UIAction.bindClickableItem(view, R.id.clock_title, R.string.questionnaire_title, this, Boolean.valueOf(false));
        dateText = UIAction.bindClickableItem(view, R.id.clock_date, R.string.reservation_time, this, Boolean.valueOf(false));
        visibleBox = UIAction.bindCheckItem(view, R.id.clock_visible, R.string.clock_visible, true);
    }
}
