/*
 * Builds and submits an asset scrap request from a form. The user first picks a scrap type
 * (typeFix or typeCost) in an OptionPicker, then picks assets on a separate selection screen. The
 * chosen assets are kept per type in assetsByType, so switching type brings back that type's
 * earlier picks. On submit, buildMessage checks that a type and at least one asset are chosen. It
 * then turns each asset into an ApplyRequest and stores the whole list as JSON on a type "5"
 * message. onCreate must run before buildMessage, since it fills the group fields the requests
 * copy.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ApplyRequest;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.AssetsListResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资产管理 - 报废
 */
@FragmentName("PublishScrappedFragment")
public class PublishScrappedFragment extends PublishMessageFragment {

    /**
     * Category label read from the launch arguments; it is only used to format the screen title.
     */
    private String categoryType;
    /**
     * Option ids for the type picker; whichever one the user picks is copied into scrappedType,
     * and 1 selects the per-item request layout in buildMessage.
     */
    public int typeFix = 1;
    public int typeCost = 2;

    private OptionPicker typePicker;

    private TextView scrappedTypeText;
    /**
     * Stays 0 until an option is picked, and both buildMessage and the asset-list click treat 0 as
     * "no type chosen".
     */
    private int scrappedType;

    private List<AssetsListResp.AssetCategory.AssetItem> selectedAssets;

    private TextView assetsTypeText;

    /**
     * Asset selections keyed by scrap type; capacity 2 matches the two picker options.
     */
    private Map<Integer, List<AssetsListResp.AssetCategory.AssetItem>> assetsByType = new HashMap<>(2);

    public static Intent newIntent(Context context, String categoryType) {
        Intent intent = IntentUtils.createIntent(context, PublishScrappedFragment.class);
        intent.putExtra("category_type", categoryType);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.assets_scrapped_layout;
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected Message buildMessage(boolean isQuick) {
        // No type picked yet, so the user is prompted and null is returned instead of a message.
        if (scrappedType == 0) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.teacher_leave_type_title));
            return null;
        }
        // A true result from validateNotEmpty on the selected list stops the build and returns
        // null.
        if (validateNotEmpty(selectedAssets, 1, R.string.srapped_type))
            return null;
        Message message = super.buildMessage(isQuick);
        message.setMsgType("5");
        ApplyRequest request = new ApplyRequest();
        List<ApplyRequest> list = request.applys = new ArrayList<>();
        // Same as scrappedType == 1. For example, type 1 with an asset whose count is 3 still
        // sends applyAmount 1 plus its model and serial; type 2 sends applyAmount 3 and no model
        // or serial.
        boolean isOne = "1".equals(String.valueOf(scrappedType));
        for (AssetsListResp.AssetCategory.AssetItem asset : selectedAssets) {
            ApplyRequest applyRequest = new ApplyRequest();
            applyRequest.asseType = String.valueOf(scrappedType);
            applyRequest.inventoryId = asset.id;
            applyRequest.fromUserId = getCurrentUserId();
            applyRequest.groupId = groupNumber;
            applyRequest.type = "5";
            applyRequest.categoryId = asset.categoryId;
            applyRequest.applyAmount = isOne ? 1 : asset.count;
            if (isOne) {
                applyRequest.modelName = asset.modelName;
                applyRequest.serialNumber = asset.serialNumber;
            }
            list.add(applyRequest);
        }
        // The wrapper request carries only the applys list, and that list becomes the message
        // JSON.
        message.setMsgJson(JsonUtils.getGson().toJson(request));
        return message;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scrapped_type_item) {
            // The picker and its listener are built on the first tap only and then reused.
            if (typePicker == null) {
                typePicker = new OptionPicker(getActivity());
                typePicker.addItem(typeFix, R.string.type_fix);
                typePicker.addItem(typeCost, R.string.type_cost);
                typePicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem optionItem) {
                        scrappedTypeText.setText(optionItem.getText());
                        scrappedType = optionItem.getId();
                        // Swaps in the list saved for the newly chosen type; when there is none,
                        // the count text is cleared.
                        selectedAssets = assetsByType.get(scrappedType);
                        assetsTypeText.setText(Utility.isEmpty(selectedAssets) ? null : getString(R.string.grow_record_item_fmt, selectedAssets.size()));
                    }
                });
            }
            typePicker.show();
        } else if (id == R.id.assets_type_layout) {
            if (scrappedType == 0) {
                showShortToast(getFormattedString(R.string.please_select_fmt, R.string.teacher_leave_type_title));
                return;
            }
            List<AssetsListResp.AssetCategory.AssetItem> assetItems = assetsByType.get(scrappedType);
            // Any earlier picks for this type are passed on as JSON, or null when there are none.
            String selected = Utility.isNotEmpty(assetItems) ? JsonUtils.getGson().toJson(assetItems) : null;
            Intent i = SelectScappedAssetsTypeFragment.newIntent(getActivity(), selected, String.valueOf(scrappedType));
            startActivityForResultWithCallback(i, 36866, new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    String text = data.getStringExtra("text");
                    // An empty "text" result leaves the current selection unchanged.
                    if (StringUtils.isEmpty(text))
                        return;
                    selectedAssets = Utility.fromJsonList(text, AssetsListResp.AssetCategory.AssetItem.class);
                    // Saved under the type that is current when the result comes back, replacing
                    // that type's earlier list.
                    assetsByType.put(scrappedType, selectedAssets);
                    assetsTypeText.setText(getString(R.string.grow_record_item_fmt, selectedAssets.size()));
                }
            });
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // Group identity comes from the session rather than the launch arguments; groupNumber is
        // later copied into every ApplyRequest.
        groupId = AppSession.getGroupId();
        groupType = AppSession.getGroupType();
        groupName = AppSession.getGroupName();
        groupNumber = AppSession.getGroupNumber();
        messageType = "130501";
        // Reads the value that newIntent stored under "category_type".
        categoryType = arg.getString("category_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is built by inserting categoryType into the add_option_fmt string.
        UIAction.setTitle(this, String.format(getString(R.string.add_option_fmt), categoryType));
        scrappedTypeText = UIAction.initItemView(view, R.id.scrapped_type_item, R.string.teacher_leave_type_title, this, false);
        assetsTypeText = UIAction.initItemView(view, R.id.assets_type_layout, R.string.srapped_type, this, false);
        inputText.setHint(R.string.input_content_please);
    }
}
