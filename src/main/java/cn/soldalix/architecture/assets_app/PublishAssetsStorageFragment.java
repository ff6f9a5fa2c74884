/*
 * Collects a list of assets to put into storage and sends them as one message. The user first
 * picks an asset type, fixed (1) or consumable (2), through an OptionPicker built on first use.
 * Only then can items be added through CreateStorageGoodsFragment, which returns each item as
 * JSON. Each item becomes a row in storageContainer and an entry in itemsByCategory keyed by that
 * row, and the row's plain tag keeps the item JSON so a later click reopens the editor with it.
 * Clicking a row edits or deletes it, switching type drops rows of the other type, and
 * buildMessage sends copies of the map's values under msgType "1".
 */
package cn.soldalix.architecture.assets_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.ApplyRequest;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.MessageContentUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@FragmentName("PublishAssetsStorageFragment")
public class PublishAssetsStorageFragment extends PublishMessageFragment {

    private LinearLayout storageContainer;

    /**
     * One-based position of the row last clicked for editing; kept in a field because the result
     * callback runs later and uses it to find the row again.
     */
    private int clickedItemIndex;

    private TextView typeView;

    /**
     * Built on the first click of the type row and reused afterwards; dismissed in onDestroyView.
     */
    private OptionPicker typePicker;

    //资产的类型:固定资产(1)还是消耗资产(2)
    private int assetsType;
    /**
     * Option ids given to typePicker and compared against assetsType; an assetsType of 0 means no
     * type has been picked yet.
     */
    public int typeFix = 1;
    public int typeCost = 2;

    /**
     * Category label from the "category_type" argument, used only in the title.
     */
    private String categoryType;

    /**
     * One entry per row, keyed by the row's view, so items of the same category are all kept. Only
     * the values of this map are sent.
     */
    private Map<View, ApplyRequest> itemsByCategory = new HashMap<>();

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    public static Intent createIntent(Context context, String type) {
        return IntentUtils.createFragmentIntent(context, PublishAssetsStorageFragment.class).putExtra("category_type", type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.assets_storage_layout;
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    /**
     * Inflates one row, fills it from the item, registers it in itemsByCategory and returns it so
     * callers can set its plain tag to the item JSON. The key text is the name and category name
     * on two lines. The value is the model and serial number for fixed assets and the amount
     * otherwise, so the assetsType current at call time decides the format.
     */
    public View addStorageItemView(ApplyRequest item) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View storageItemView = inflater.inflate(R.layout.pref_item_a, storageContainer, false);
        storageItemView.setId(R.id.custom_item);//点击时按此 Id 识别条目
        storageItemView.setOnClickListener(this);

        TextView keyView = (TextView) storageItemView.findViewById(R.id.key);
        MessageContentUtils.MessageContentBuilder builder = MessageContentUtils.newBuilder();
        //名称 + 换行 + 资产类型
        builder.append(new String[]{item.pName, "\n", item.categoryName});
        keyView.setText(builder.build());

        TextView valueView = (TextView) storageItemView.findViewById(R.id.value);
        valueView.setSingleLine(false);//使value换行显示
        String teacherItemStr = null;
        if (assetsType == typeFix) {
            //型号 + 换行 + 序列号
            builder = MessageContentUtils.newBuilder();
            builder.append(new String[]{item.modelName, "\n", item.serialNumber});
            teacherItemStr = builder.build();
        } else {
            teacherItemStr = String.valueOf(item.applyAmount);
        }
        valueView.setText(teacherItemStr);

        // The key and value TextViews are stored under keyed tags so an edit can rewrite the text
        // without searching the row; these keyed tags are separate from the plain tag set with
        // setTag(Object).
        storageItemView.setTag(R.id.key, keyView);
        storageItemView.setTag(R.id.value, valueView);
        // Stores the row's one-based position at insertion time: the first row in an empty
        // container gets 1, the next gets 2.
        storageItemView.setTag(R.id.custom_item, storageContainer.getChildCount() + 1);

        storageContainer.addView(storageItemView);

        itemsByCategory.put(storageItemView, item);

        return storageItemView;
    }

    @Override
    protected Message buildMessage(boolean isFromSms) {
        // An int field starts at 0, so 0 here means the type picker was never used, and the toast
        // asks for the asset type.
        if (assetsType == 0) {
            String assetsTypeStr = getFormattedString(R.string.hint_input_what, R.string.assets_type);
            showShortToast(assetsTypeStr);
            return null;
        }
        // An empty map means there are no rows, because each added row goes into the map and each
        // deleted row leaves it.
        if (Utility.isEmpty(itemsByCategory)) {
            showShortToastResAlt(R.string.hint_add_assets);
            return null;
        }
        Message message = super.buildMessage(isFromSms);
        message.setMsgType("1");

        Collection<ApplyRequest> itemsValues = itemsByCategory.values();

        // Gson leaves null fields out by default, so clearing these display-only names keeps them
        // out of the payload. Only copies are cleared, so the stored items keep their names.
        ArrayList<ApplyRequest> sendItems = new ArrayList<>();
        for (ApplyRequest li : itemsValues) {
            ApplyRequest copy = JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(li), ApplyRequest.class);
            copy.categoryName = null;
            copy.pName = null;
            sendItems.add(copy);
        }

        // The payload is a wrapper ApplyRequest whose applys list holds the copies; their order
        // follows the HashMap's iteration order, not the order of rows on screen.
        ApplyRequest applyRequest = new ApplyRequest();
        applyRequest.applys = new ArrayList<>();
        applyRequest.applys.addAll(sendItems);
        message.setMsgJson(JsonUtils.getGson().toJson(applyRequest));
        return message;
    }

    @Override
    public void onClick(View v) {
        // Each branch fills intent, requestCode and cb for the shared call at the end. The type
        // branch leaves intent null and the last branch returns early, so only adding or editing
        // an item starts an activity.
        boolean isSelectGoods = false;
        boolean isEdit = false;

        Intent intent = null;
        int requestCode = 0;
        BaseResponseFragment.ActivityResultCallback cb = null;

        int id = v.getId();
        if (id == R.id.add_item_layout) {
            // 添加物品
            if (assetsType == 0) {
                String assetsType = getFormattedString(R.string.please_select_fmt, R.string.teacher_leave_type_title);
                showShortToast(assetsType);
                return;
            }
            // Fixed assets open the editor in edit mode and consumables do not; a new item passes
            // no JSON.
            isEdit = assetsType == typeFix ? true : false;
            intent = CreateStorageGoodsFragment.createIntent(getActivity(), null, isSelectGoods, isEdit);
            requestCode = 24576;

            cb = new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // An empty result leaves the list unchanged; otherwise the item becomes a new
                    // row whose plain tag holds its JSON for later edits.
                    String itemText = data.getStringExtra("text");
                    if (StringUtils.isEmpty(itemText)) {
                        return;
                    } else {
                        ApplyRequest item = JsonUtils.getGson().fromJson(itemText, ApplyRequest.class);

                        View teacherView = addStorageItemView(item);

                        teacherView.setTag(itemText);
                    }
                }
            };
        } else if (R.id.custom_item == id) {
            // 编辑或移除添加的物品
            clickedItemIndex = storageContainer.indexOfChild(v) + 1;
            // The row's plain tag holds the JSON from when it was added or last edited, so the
            // editor opens with the current values. For example, the third row has child index 2,
            // so clickedItemIndex becomes 3 and the callback reads getChildAt(2).
            isSelectGoods = true;
            isEdit = assetsType == typeFix ? true : false;
            intent = CreateStorageGoodsFragment.createIntent(getActivity(), (String) v.getTag(), isSelectGoods, isEdit);
            requestCode = 4108;
            cb = new BaseResponseFragment.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // A deleted result removes the row and its entry; otherwise a non-empty "text"
                    // result replaces the item in place, and an empty one changes nothing.
                    boolean isDeleted = data.getBooleanExtra("IS_DELETED", false);
                    View teacherView = storageContainer.getChildAt(clickedItemIndex - 1);
                    if (isDeleted) {
                        storageContainer.removeView(teacherView);
                        // Deletion removes the row and its map entry.
                        itemsByCategory.remove(teacherView);
                    } else {
                        String itemText = data.getStringExtra("text");
                        if (StringUtils.isEmpty(itemText)) {
                            return;
                        } else {
                            ApplyRequest item = JsonUtils.getGson().fromJson(itemText, ApplyRequest.class);

                            // Saving the new JSON as the plain tag makes the next edit start from
                            // the edited values.
                            teacherView.setTag(itemText);

                            // The edited item replaces the row's map entry. Its row
                            // text is then rewritten through the tagged views.
                            itemsByCategory.put(teacherView, item);

                            TextView keyView = (TextView) teacherView.getTag(R.id.key);
                            MessageContentUtils.MessageContentBuilder builder = MessageContentUtils.newBuilder();
                            //名称 + 换行 + 资产类型
                            builder.append(new String[]{item.pName, "\n", item.categoryName});
                            keyView.setText(builder.build());

                            String teacherItemStr = null;
                            // The value text follows the current assetsType, the same rule
                            // addStorageItemView uses.
                            if (assetsType == typeFix) {
                                TextView valueView = (TextView) teacherView.getTag(R.id.value);
                                //型号 + 换行 + 序列号
                                builder = MessageContentUtils.newBuilder();
                                builder.append(new String[]{item.modelName, "\n", item.serialNumber});
                                teacherItemStr = builder.build();
                                valueView.setText(teacherItemStr);
                            } else {
                                TextView valueViewer = (TextView) teacherView.getTag(R.id.value);
                                teacherItemStr = String.valueOf(item.applyAmount);
                                valueViewer.setText(teacherItemStr);
                            }

                        }
                    }
                }
            };
        } else if (R.id.assets_type_layout == id) {
            // Created once; the listener set below runs on this and every later selection.
            if (typePicker == null) {
                typePicker = new OptionPicker(getActivity());
                typePicker.addOption(typeFix, R.string.type_fix);
                typePicker.addOption(typeCost, R.string.type_cost);
                typePicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem optionItem) {
                        typeView.setText(optionItem.getText());
                        //保存资产类型
                        assetsType = optionItem.getId();
                        //将原有的条目都显示的类型  清空
                        Collection<ApplyRequest> itemsValues = new ArrayList<>(itemsByCategory.values());
                        // Changing the type redraws only the items whose asseType matches the
                        // chosen type as a string. Items of the other type are removed from the
                        // screen and from itemsByCategory.
                        if (Utility.isNotEmpty(itemsValues)) {
                            // Rows are rebuilt from the list copied above. That copy is needed
                            // because values() is a live view of the map, and clear would empty it
                            // too.
                            storageContainer.removeAllViews();
                            itemsByCategory.clear();
                            //按照资产类型 来展示条目信息
                            String assetsTypeStr = String.valueOf(assetsType);
                            // With assetsType 2 the string is "2", so an item whose asseType is
                            // "2" is redrawn and one with "1" is dropped; a null asseType never
                            // matches. Redrawn rows follow the map's iteration order and get a
                            // fresh JSON plain tag.
                            for (Iterator<ApplyRequest> it = itemsValues.iterator(); it.hasNext(); ) {
                                ApplyRequest li = it.next();
                                if (assetsTypeStr.equals(li.asseType)) {
                                    View teacherView = addStorageItemView(li);
                                    teacherView.setTag(JsonUtils.getGson().toJson(li));
                                } else {
                                    it.remove();
                                }
                            }
                        }
                    }
                });
            }
            // Shown on every click of the type row, whether the picker was just built or reused.
            typePicker.show();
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
        // The arguments must hold the "category_type" extra from createIntent; the group fields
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
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing the picker together with the view keeps it from staying on screen after the
        // view is gone.
        if (typePicker != null) {
            typePicker.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, String.format(getString(R.string.add_option_fmt), categoryType));

        // The type row shows the chosen option's text, and the add row, like each item row, sends
        // its clicks back to onClick.
        typeView = UIAction.setupItem(view, R.id.assets_type_layout, R.string.teacher_leave_type_title, this, false);
        storageContainer = (LinearLayout) view.findViewById(R.id.storage_container_layout);
        UIAction.setupActionItem(view, R.id.add_item_layout, R.string.add, this);

        inputText.setHint(R.string.input_content_please);
    }
}
