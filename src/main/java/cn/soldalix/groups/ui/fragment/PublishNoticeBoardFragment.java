/*
 * Composes a notice-board column post, or edits an existing one. onCreate reads the "text"
 * category JSON and the "msg_id" arguments. If both are empty, onViewCreated switches to local
 * mode: the user picks a column (request 471), and the choice is saved under type "1184".
 * Otherwise the column is fixed by the passed JSON, the title is prefilled, and submit sends the
 * message directly, then handles the response in dispatchResponse. An expiration row can require a
 * date. That date comes from the date picker and is stored in the category's extension.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.SpanHelper;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;

/**
 * 发布栏目信息
 */
@FragmentName("PublishNoticeBoardFragment")
public class PublishNoticeBoardFragment extends PublishMessageFragment implements PickerBase.PickerListener {

    /**
     * When non-empty, this switches the title to the modify title. Remote submit parses it as the
     * message id.
     */
    private String msgId;
    private String jsonText;

    private TextView columnView;
    private TextView expirationView;
    private DatePickerBase datePicker;
    private View expirationItem;
    private CategoryResp.Category category;
    private Date expirationDate;

    /**
     * Starts true and becomes false only when both arguments are empty. onViewCreated sets it
     * before onActivityCreated reads it.
     */
    private boolean isRemote = true;

    @Override
    protected int getLayoutId() {
        return R.layout.notice_board;
    }

    @Override
    protected int getTitleResId() {
        return StringUtils.isEmpty(msgId) ? R.string.notice_board_title : R.string.notice_board_modify_title;
    }

    @Override
    protected int getHintResId() {
        return R.string.notice_board_input_title;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.notice_board_input_title_toast;
    }

    @Override
    protected boolean hasChapterInfo() {
        return  true;
    }

    @Override
    protected void submit() {
        // In remote mode the message goes through MessageService with the parsed message id and
        // the fixed argument 3. The listener is weak, and the response comes back in
        // dispatchResponse as request 1027.
        if (isRemote) {
            Message message = buildMessage(true);
            if (message == null) {
                return;
            }
            message.setMsgId(Long.parseLong(msgId));
            ensureHandler();
            showLoadingById(R.string.submitting_data, true);
            MessageService messageService = MessageService.getInstance(getActivity().getApplicationContext());
            messageService.sendMessage(message, getCurrentUserId(), 3,
                    new WeakRefResponseListener(this), MessageService.getMessageUri(groupNumber));

        } else {
            // Local mode uses the base send path.
            super.submit();
        }
    }

    /**
     * Left empty, so the recommend checkbox is never added to the toolbar.
     */
    @Override
    protected void addRecommendCheckBox(View toolbar) {
    }

    @Override
    protected Message buildMessage(boolean checkValid) {
        Message message = super.buildMessage(checkValid);
        // A column must be shown. If the expiration row is hidden, only the category and type
        // "1184" are set. If the row is visible, a picked date is also required and is sent as the
        // expire time. Every other case shows a toast and returns null.
        if (!StringUtils.isEmpty(columnView.getText().toString().trim())) {
            if (expirationItem.getVisibility() != View.VISIBLE) {
                message.setCategoryId(category.getId());
                message.setCategoryName(category.getName());
                message.setType("1184");
                return message;
            } else if (expirationDate != null) {
                message.setExpireTime(DateUtils.formatDate(getActivity(), expirationDate));
                message.setCategoryId(category.getId());
                message.setCategoryName(category.getName());
                message.setType("1184");
                return message;
            } else {
                showShortToastResAlt(R.string.question_modify_select_time);
            }
        } else {
            showShortToastResAlt(R.string.notice_board_select_column_title_toast);
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the at, record, visual-range and tag controls, which this post type does not use.
        atButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);

        visualRangeView.setVisibility(View.GONE);
        visualRangeIcon.setVisibility(View.GONE);
        visualRangeDesc.setVisibility(View.GONE);

        tagButton.setVisibility(View.GONE);

        // In remote mode the passed JSON supplies both values: its category name labels the
        // column, and its name becomes the input text through SpanHelper. If the JSON does not
        // parse, the method returns early.
        if (isRemote) {
            CategoryResp.Category category = CategoryResp.Category.fromJson(jsonText);
            if (category == null) {
                return;
            }
            this.category = category;
            columnView.setText(StringUtils.emptyIfNull(this.category.getCategoryName()));
            String title = this.category.getName();
            SpanHelper helper = SpanHelper.getInstance(getActivity());
            CharSequence name = helper.toSpannable(title, 0, title.length());
            getInputEdit().setText(name);
        } else {
            // In local mode the column last saved under "1184" for this user and group is
            // restored.
            CategoryResp.Category category = UserPreferences.getCategory(getActivity(), getCurrentUserId(), groupNumber, "1184");
            if (category != null) {
                this.category = category;
                columnView.setText(this.category.getName());
            }
        }
        if (category == null) {
            return;
        }

        // Sets the expiration row's visibility from the column value before the saved date is
        // checked.
        exitDeleteMode();

        String durationTime = category.getExtension();
        // A saved expiration date from the extension shows the row even when the column value is
        // not "2".
        if (!StringUtils.isEmpty(durationTime)) {
            expirationDate = DateUtils.parseDate(getActivity(), durationTime);
            expirationView.setText(DateUtils.formatDisplayDate(getActivity(), expirationDate));
            expirationItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (StringUtils.isEmpty(jsonText) && StringUtils.isEmpty(msgId)) {
            isRemote = false;
        }
        View columnItem = view.findViewById(R.id.column_item);
        // In remote mode the column cannot be changed, so its arrow is hidden and the row gets no
        // click listener.
        if (!isRemote) {
            columnItem.setOnClickListener(this);
        } else {
            columnItem.findViewById(R.id.arrow).setVisibility(View.GONE);
        }
        UIAction.setItemTitle(columnItem, R.string.main_right_menu_school_column);
        columnView = (TextView) columnItem.findViewById(R.id.value);
        UIAction.setItemHint(columnItem, R.string.hint_should);

        expirationItem = view.findViewById(R.id.expiration_item);
        expirationItem.setOnClickListener(this);
        UIAction.setItemTitle(expirationItem, R.string.publish_task_time);
        expirationView = (TextView) expirationItem.findViewById(R.id.value);
        UIAction.setItemHint(expirationItem, R.string.hint_should);
        // The row stays hidden until a column with value "2" or a saved expiration date shows it.
        expirationItem.setVisibility(View.GONE);

        datePicker = (DatePickerBase) view.findViewById(R.id.picker);
        // The picker starts at the current time.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only results that are RESULT_OK and carry data are handled here; request 471 is the
        // picked column.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 471) {
                String categoryJson = data.getStringExtra("text");
                if (StringUtils.isEmpty(categoryJson)) {
                    return;
                }
                CategoryResp.Category cat = CategoryResp.Category.fromJson(categoryJson);
                if (cat == null) {
                    return;
                }
                this.category = cat;
                columnView.setText(StringUtils.emptyIfNull(this.category.getName()));
                // The column is saved under "1184", and the row visibility is updated to match its
                // value.
                UserPreferences.setCategory(getActivity(), getCurrentUserId(), groupNumber, "1184", this.category);
                exitDeleteMode();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.column_item) {
            // The school id is passed in place of a group number. The result comes back as request
            // 471.
            String schoolId = Utility.getSchoolId(getActivity(), getCurrentUserId(), groupNumber);
            Intent intent = NormalActivity.getCategoryListIntent(getActivity(), null, null, schoolId,
                    false, R.string.notice_board_select_column_title, "138");
            startActivityForResult(intent, 471);
        } else if (id == R.id.expiration_item) {
            datePicker.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        // A date earlier than now is rejected with a toast, and the picker stays open. Example:
        // picking yesterday keeps the old date.
        if (date.before(new Date())) {
            showShortToastResAlt(R.string.notice_board_expiration_time_toast);
        } else {
            expirationDate = date;
            datePicker.hide();
            if (expirationView != null) {
                expirationView.setText(DateUtils.formatDisplayDate(getActivity(), expirationDate));
                // The chosen date is written into the category's extension and saved.
                // onActivityCreated reads it back on the next visit.
                category.setExtension(DateUtils.formatDate(getActivity(), expirationDate));
                UserPreferences.setCategory(getActivity(), getCurrentUserId(), groupNumber, "1184", category);
            }
        }
    }

    @Override
    public void onCancel() {
        // Cancelling only hides the picker and leaves the current expiration date unchanged.
        datePicker.hide();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Reads the arguments before any view exists, so onViewCreated can decide the mode from
        // them.
        jsonText = bundle.getString("text");
        msgId = bundle.getString("msg_id");
    }

    // The expiration item is only shown for columns whose value is "2".
    private void exitDeleteMode() {
        String pramentId = category.getValue();
        // An empty value hides the row in the same way as any value other than "2".
        expirationItem.setVisibility(StringUtils.isEmpty(pramentId) ? View.GONE : "2".equals(pramentId) ?
                View.VISIBLE : View.GONE);
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // On request 1027, code 1 closes the screen. In remote mode it also sends a local
        // "refresh_list" broadcast so list screens can reload. Any other result is shown as an
        // error through UIAction.
        if (response.getRequestInfo().getRequestId() == 1027) {
            dismissLoadingDialog();
            BaseResp resp = (MessageListResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                closeSelf();
                if (isRemote) {
                    Intent i = new Intent();
                    i.setAction("refresh_list");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                }
            } else {
                UIAction.handleResponseError(this, getActivity(), response, 0);
            }
        } else {
            super.dispatchResponse(response);
        }
    }
}
