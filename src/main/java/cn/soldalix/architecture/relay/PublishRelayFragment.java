/*
 * Publishes a new relay message on top of the shared publish template. The user picks a relay type
 * and a question with options on SelectRelayTypeFragment, which is launched with request code
 * 20000; its result sets question and type here. buildMessage stores the type as the message type
 * and a visibility flag as the remark. Unless the type is 1, it also stores the question, titled
 * with the input text, as JSON in the message body. onMessageReady reverses this mapping when an
 * existing message is loaded into the form.
 */
package cn.soldalix.architecture.relay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishTemplateFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishRelayFragment")
public class PublishRelayFragment extends PublishTemplateFragment {

    /**
     * Question edited on the type screen; it is required whenever type is not 1.
     */
    private QuestionInfo.Question question;
    private TextView relayTypeText;
    private CheckBox visibleCheckBox;
    /**
     * Relay type code: 1 after onActivityCreated, then whatever the type screen returns or a
     * loaded message stores.
     */
    private Integer type;

    /**
     * Records the type and shows its label: 2 gets the single label and 1 the synthesize label. 0,
     * 3 and any other value, such as -1 from the type screen, get the multiple label.
     */
    private void setRelayType(int type) {
        this.type = type;
        int stringId;
        switch (this.type) {
            case 0:
            case 3:
            default:
                stringId = R.string.relay_select_type_multiple;
                break;
            case 1:
                stringId = R.string.relay_select_type_synthesize;
                break;
            case 2:
                stringId = R.string.relay_select_type_single;
                break;
        }
        relayTypeText.setText(stringId);
    }

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        Intent localIntent = NormalActivity.newIntent(context, PublishRelayFragment.class);
        NormalActivity.putGroupExtras(localIntent, groupId, groupNumber, groupName, groupType);
        return localIntent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_relay_fragment;
    }

    @Override
    protected String getMessageType() {
        return "1257";
    }

    @Override
    protected int getTitleResId() {
        return R.string.new_relay;
    }

    @Override
    protected void addRecommendCheckBox(View view) {
    }

    @Override
    protected void onMessageReady(@NonNull Message msg) {
        if (msg != null) {
            String content = msg.getMsgJson();
            if (StringUtils.isNotEmpty(content)) {
                MessageContent messageContent = MessageContent.fromJson(content);
                List<QuestionInfo.Question> questions = messageContent.getQuestions();
                if (Utility.isNotEmpty(questions)) {
                    this.question = questions.get(0);
                }
            }
            // An empty message type falls back to 1; a non-numeric one makes Integer.valueOf throw
            // NumberFormatException.
            setRelayType(Integer.valueOf(StringUtils.defaultIfEmpty(msg.getMsgType(), String.valueOf(1))));
            // Remark "1" checks the content-visible box; any other remark unchecks it.
            visibleCheckBox.setChecked("1".equals(msg.getRemark()));
        }
    }

    @Override
    protected Message buildMessage(boolean checkValidity) {
        final Message message = super.buildMessage(checkValidity);
        if (message != null) {
            // Returns null when type is missing, or when type is not 1 and no question was chosen;
            // both checks report under the relay_type label.
            if (validateNotEmpty(type, 1, R.string.relay_type)
                    || ((1 != type) && validateNotEmpty(question, 1, R.string.relay_type))) {
                return null;
            }
            if (1 != type) {
                MessageContent messageContent = new MessageContent();
                ArrayList<QuestionInfo.Question> questions = new ArrayList<>(1);
                questions.add(question);
                // The question title is taken from the trimmed input text and set on the question
                // object before it is serialized into the body.
                question.setTitle(inputText.getText().toString().trim());
                messageContent.setQuestions(questions);
                message.setMsgJson(messageContent.toJson());
            }
            // Stored as a decimal string, for example 2 becomes "2", which onMessageReady parses
            // back.
            message.setMsgType(String.valueOf(type));
            // The checkbox state becomes "1" or "0", matching what onMessageReady reads.
            message.setRemark(visibleCheckBox.isChecked() ? "1" : "0");
            return message;
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Defaults the type to 1 and shows its label, so a relay published without opening the
        // type screen passes the type check and gets no question body.
        type = 1;
        relayTypeText.setText(R.string.relay_select_type_synthesize);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(!isAdded()) {
            return;
        }
        // Non-OK results, and request codes other than 20000, go to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 20000:
                if (data != null) {
                    String questionStr = data.getStringExtra("json_string");
                    if (StringUtils.isNotEmpty(questionStr)) {
                        // An empty json_string keeps the previous question, but the type is still
                        // updated, defaulting to 1 when absent.
                        question = QuestionInfo.Question.fromJson(questionStr);
                    }
                    setRelayType(data.getIntExtra("type", 1));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected int getHintResId() {
        return R.string.input_content_please;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_relay_item) {
            Intent intent = SelectRelayTypeFragment.newIntent(getActivity());
            // The type and question are passed only once a question exists, so on the first visit
            // the type screen starts from its own default options and type 1.
            if (question != null) {
                intent.putExtra("type", type);
                intent.putExtra("json_string", question.toJson());
            }
            startActivityForResult(intent, 20000);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The returned TextView shows the chosen type's label; setRelayType writes into it.
        relayTypeText = UIAction.setupPrefItem(view, R.id.select_relay_item, R.string.relay_type, this, Boolean.valueOf(false));
        visibleCheckBox = UIAction.setupCheckItem(view, R.id.relay_visible_item, R.string.relay_content_visible, true);
        // Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
        // keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
