/*
 * Edits the title and category of a report message already sent, then saves it. onCreate parses
 * the category JSON and reads the message and group ids, and onViewCreated fills the title field
 * and category label from them. Tapping the category row requests categories, and dispatchResponse
 * fills a reused picker whose choice is written back into the same category object.
 * onRightButtonClick builds a new Message from the title and that category and sends the update,
 * and its 1027 reply closes the screen on success.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryManager;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Edits a daily report (1185) the user sent (a card's 编辑, NormalActivity.createEditReportIntent): its category as
 * JSON under "text" (the category's id, the report's title as name, the category's name, the message's extra as
 * extension), msg_id and group_number. The title is changed here and another report category (type 69, request
 * 1280) may be picked; 保存 sends the message as edited (request 1027) and closes once the platform has it.
 */
@FragmentName("PublishReportFragment")
public class PublishReportFragment extends BaseFragment implements OptionPicker.OnOptionSelectedListener {

    /**
     * Holds the report's title in its name field and the category's own name in categoryName;
     * onOptionSelected changes only id and categoryName, so the title survives a new pick.
     */
    private CategoryResp.Category category;
    private String msgId;
    private String groupNumber;
    private EditText titleEdit;
    private TextView categoryView;
    private OptionPicker picker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        category = JsonUtils.getGson().fromJson(args.getString("text"), CategoryResp.Category.class);
        msgId = args.getString("msg_id");
        groupNumber = args.getString("group_number");
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.publish_report;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.edit);
        UIAction.addButton(view, R.string.save, this);
        titleEdit = (EditText) view.findViewById(R.id.title);
        titleEdit.setText(StringUtils.nullToEmpty(category.getName()));
        categoryView = (TextView) view.findViewById(R.id.category_name);
        categoryView.setText(StringUtils.nullToEmpty(category.getCategoryName()));
        view.findViewById(R.id.category_item).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.category_item) {
            ensureHandler();
            // Each tap sends a new request for report categories (type "69") of this group; the
            // list shows only when its 1280 reply arrives.
            new CategoryManager(getAppContext()).requestCategories(getCurrentUserId(), 0L, "69", groupNumber, false,
                    createResponseListener());
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        // When validateNotEmpty returns true the save stops before any request is sent.
        String title = UIAction.getText(titleEdit);
        if (validateNotEmpty(title, 0, R.string.report_title)) {
            return;
        }
        Message message = new Message();
        // msg_id must hold a decimal number, since Long.valueOf throws otherwise. Only the fields
        // set below go into the update message; its content is not set here.
        message.setId(Long.valueOf(msgId));
        message.setType("1185");
        message.setGroupNumbers(groupNumber);
        message.setTitle(title);
        message.setCategoryId(category.getId());
        message.setCategoryName(category.getCategoryName());
        message.setExtension(category.getExtension());
        showLoadingById(R.string.please_wait, false);
        ensureHandler();
        // The loading dialog shown above is dismissed when the 1027 reply reaches
        // dispatchResponse.
        MessageService.getInstance(getAppContext()).updateMessage(message, getCurrentUserId(), 0, createResponseListener(), null);
    }

    @Override
    public void onOptionSelected(OptionPicker p, OptionPicker.OptionItem item) {
        CategoryResp.Category picked = (CategoryResp.Category) item.getData();
        category.setId(picked.getId());
        // The picked category's name goes into categoryName, not name, because name holds the
        // report's title.
        category.setCategoryName(picked.getName());
        categoryView.setText(StringUtils.nullToEmpty(picked.getName()));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Only replies 1280 (category list) and 1027 (update) are acted on; any other id is
        // ignored here.
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1280) {
            CategoryResp resp = (CategoryResp) response.getData();
            // A reply with a code other than 1, or with no list, shows the error and opens no
            // picker.
            if (resp == null || resp.getCode() != 1 || resp.getData() == null) {
                UIAction.handleResponseError(this, getActivity(), response, 0);
                return;
            }
            // The picker is made once and reused; clear empties it each time, so tapping the row
            // again does not add the same categories twice.
            if (picker == null) {
                picker = new OptionPicker(getActivity());
                picker.setOnOptionSelectedListener(this);
            }
            picker.clear();
            for (CategoryResp.Category c : resp.getData()) {
                picker.addTextItemWithData(0, c.getName(), c);
            }
            picker.show();
        } else if (requestId == 1027) {
            dismissLoadingDialog();
            BaseResp resp = (BaseResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                showShortToast(getString(R.string.action_successful));
                closeSelf();
                return;
            }
            UIAction.handleResponseError(this, getActivity(), response, 0);
        }
    }
}
