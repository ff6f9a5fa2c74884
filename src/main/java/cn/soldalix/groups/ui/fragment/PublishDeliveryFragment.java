/*
 * Screen for publishing or editing a delivery message that links one chosen client to a set of
 * checked categories. Without a "msg_id" argument it starts blank and requests the category list
 * from the server. With one, it reads the stored message, rebuilds the client and the categories
 * from the message's link JSON, and decides whether the current user may edit. Picking a client
 * opens a selection screen and then requests that client's statistics. The shared categories list
 * feeds the adapter, takes the toggles from row clicks and checkboxes, and is turned into the link
 * JSON on submit.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupInfoResp;
import cn.soldalix.groups.logic.transport.data.LinkInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseItemAdapter;
import cn.soldalix.groups.ui.view.GroupMemberItemViews;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.ExtendListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布项目投放信息
 */
@FragmentName("PublishDeliveryFragment")
public class PublishDeliveryFragment extends PublishMessageFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Bound in onViewCreated, which runs before onActivityCreated, so focusAndShowInput and
     * dispatchResponse can write to these views.
     */
    private TextView clientView;
    private TextView lastWeekReachView;
    private TextView upReachView;
    private ExtendListView listView;

    /**
     * Group number from the arguments; used for the message URI, the category request, the
     * edit-permission query and the client picker.
     */
    private String currentGroupNumber;
    /**
     * Copied onto every message built by buildMessage.
     */
    private String messageType;
    /**
     * Kept so focusAndShowInput can hide it when the user may not edit.
     */
    private ImageButton okButton;

    /** 编辑的消息id */
    private String msgId;

    //分类信息
    private List<CategoryResp.Category> categories;
    /**
     * Created lazily by exitDeleteMode, so whether checkboxes get a listener depends on canEdit at
     * the moment of first creation.
     */
    private CategoryAdapter categoryAdapter;

    //小组名称
    private String groupName;
    //客户信息
    private CrmClientInfoResp.ClientInfo clientInfo;
    //是否可以编辑
    private boolean canEdit = true;

    /**
     * Adapter with two row types: categories of type "102" render as section titles and cannot be
     * clicked, and every other category renders as a title with a checkbox that mirrors the item's
     * flag.
     */
    public class CategoryAdapter extends BaseItemAdapter {

        private LayoutInflater inflater;
        private CompoundButton.OnCheckedChangeListener checkListener;

        public CategoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int type) {
            CategoryResp.Category item = (CategoryResp.Category)getItem(position);
            // type comes from getItemViewType, and ListView recycles views per type, so a recycled
            // convertView holds the matching holder in its tag.
            switch (type) {
                case 0:
                    GroupMemberItemViews.SectionHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new GroupMemberItemViews.SectionHolder();
                        holder.titleView = (TextView)convertView.findViewById(R.id.section_title);
                        convertView.setTag(holder);
                    } else {
                        holder = (GroupMemberItemViews.SectionHolder) convertView.getTag();
                    }
                    holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));
                    break;

                case 1:
                    ViewHolder viewHolder;
                    if (convertView == null) {
                        viewHolder = new ViewHolder();
                        convertView = inflater.inflate(R.layout.list_checkbox_item, parent, false);
                        viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                        viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
                        // The listener is attached only when a row view is first inflated; rows
                        // inflated while checkListener is null never receive one.
                        if (checkListener != null) {
                            viewHolder.checkBox.setOnCheckedChangeListener(checkListener);
                        }
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }

                    viewHolder.titleView.setText(StringUtils.nullToEmpty(item.getName()));
                    // The tag is set before setChecked, so a listener fired by rebinding writes to
                    // this row's own item, and writes the value that item already holds.
                    viewHolder.checkBox.setTag(item);
                    // The box is checked only when the flag equals the CHECKED constant as a
                    // string; a null flag or any other value shows unchecked.
                    viewHolder.checkBox.setChecked(String.valueOf(Constants.AnswerFlags.CHECKED).equals(item.getFlag()));
                    break;
            }

            return convertView;
        }

        public void setCheckListener(CompoundButton.OnCheckedChangeListener checkListener) {
            this.checkListener = checkListener;
        }

        @Override
        public int getItemViewType(int position) {
            CategoryResp.Category category = (CategoryResp.Category)getItem(position);
            if (category != null) {
                String type = category.getType();
                if ("102".equals(type)) {
                    return 0;
                }
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // Section rows are disabled, so ListView does not deliver item clicks for them.
            return getItemViewType(position) != 0;
        }

        class ViewHolder {
            TextView titleView;
            CheckBox checkBox;
        }
    }

    public PublishDeliveryFragment() {
    }

    /**
     *  获取分类列表的Adapter，不存在时创建
     */
    private CategoryAdapter exitDeleteMode() {
        // The adapter is built once and later calls return the same instance. In edit mode
        // focusAndShowInput sets canEdit before restoreDraft calls this method, so a user without
        // edit rights gets no checkbox listener.
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(getActivity());
            categoryAdapter.setMultiChoice(true);

            //可编辑时监听勾选
            if (canEdit) {
                categoryAdapter.setCheckListener(this);
            }
        }
        return categoryAdapter;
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
    protected boolean isBlankContentAllowed() {
        return true;
    }

    @Override
    protected void submit() {
        // A non-empty msgId means an existing message is being edited. That message is resent
        // through MessageService with its id, and new messages take the base-class path.
        if (!StringUtils.isEmpty(msgId)) {
            // 直接发送
            Message msg = buildMessage(true);
            // buildMessage(true) returns null after the missing-client toast or when there are no
            // categories, and then nothing is sent.
            if (msg == null) {
                return;
            }

            ensureHandler();
            showLoadingById(R.string.submitting_data, false);
            MessageService messageService = MessageService.getInstance(getActivity().getApplicationContext());
            messageService.sendMessage(msg, getCurrentUserId(),
                    1, new WeakRefResponseListener(this), MessageService.getMessageUri(currentGroupNumber));
        } else {
            super.submit();
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_delivery, container, false);
    }

    private void focusAndShowInput() {
        // If no local record is found for msgId, the screen is left unfilled.
        ContentHelper.ChannelRecord mr = ContentHelper.ChannelRecord.query(getActivity(),
                MessageService.getMessageUri(currentGroupNumber), msgId, getCurrentUserId());
        if (mr == null) {
            return;
        }
        UIAction.setTitle(this, R.string.publish_delivery_title);
        UIAction.setSubtitle(this, mr.getGroupName());

        // 内容
        String messageContent = mr.getMsgJson();
        clientInfo = new CrmClientInfoResp.ClientInfo();
        // 关联信息
        LinkInfo linkInfo = LinkInfo.fromJson(messageContent);
        if (linkInfo == null) {
            return;
        }

        //客户信息
        if(linkInfo.getClientId() != null) {
            clientInfo.setId(linkInfo.getClientId());
            ensureHandler();
            GroupRequestSender sender = new GroupRequestSender(getActivity().getApplicationContext());
            String data = String.valueOf(linkInfo.getClientId());
            sender.getClientStatistics(data, (Response.ResponseListener) new WeakRefResponseListener(this));
        }
        clientInfo.setName(StringUtils.nullToEmpty(linkInfo.getClientName()));
        clientView.setText(StringUtils.nullToEmpty(linkInfo.getClientName()));
        
        //分类信息
        List<CategoryResp.Category> categoryList = linkInfo.getCategories();
        if (categoryList != null && !categoryList.isEmpty()) {
            // The categoryType, categoryName and categoryId fields of the link JSON are mapped
            // back into type, name and id, the reverse of buildMessage. Flags are kept, so stored
            // checked items stay checked.
            categories = new ArrayList<CategoryResp.Category>();
            for (CategoryResp.Category category : categoryList) {
                CategoryResp.Category temp = new CategoryResp.Category();
                temp.setType(category.getCategoryType());
                temp.setName(category.getCategoryName());
                temp.setFlag(category.getFlag());
                temp.setId(category.getCategoryId());
                categories.add(temp);
            }
        }

        mr.getContent();
        String currentUserId = getCurrentUserId();
        String csr = ContentHelper.ContentRecord.queryValue(getActivity(), ContentUris2.AppType.CONTENT_URI, currentGroupNumber, currentUserId);
        // Editing is allowed to the message's author, or when the value queried for this group and
        // user is "1".
        canEdit = StringUtils.isEqual(mr.getUserId(), currentUserId) || "1".equals(csr);
        if (canEdit) {
            okButton.setVisibility(View.VISIBLE);
            listView.setOnItemClickListener(this);
        } else {
            okButton.setVisibility(View.GONE);
        }

        // Must run after canEdit is set, because exitDeleteMode reads canEdit when it first
        // creates the adapter.
        restoreDraft();

        TextView input = getInputEdit();
        input.setText(StringUtils.nullToEmpty(mr.getContent()));
    }

    /**
     * 刷新分类列表
     */
    private void restoreDraft() {
        CategoryAdapter adapter = exitDeleteMode();
        // Binds the adapter and swaps in the current categories. It is used in edit mode and after
        // a successful category reply.
        listView.setAdapter(adapter);
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies can arrive after the fragment is detached; they are dropped then.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 3862: {
                GroupInfoResp resp = (GroupInfoResp) response.getData();
                // Only a non-null reply with code 1 fills the reach views and skips the error
                // display.
                if (resp != null && resp.getCode() == 1) {
                    lastWeekReachView.setText(resp.getReachInfo().getLastWeekReach());
                    upReachView.setText(resp.getReachInfo().getTotalReach());
                    return;
                }
                break;
            }

            // A successful category reply replaces the whole list, dropping any flags toggled
            // before it arrived, and then redraws it.
            case 1280:
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    categories = resp.getCategories();
                    restoreDraft();
                    return;
                }
                break;

            default:
                // Other request ids go to the base class and return here without this class's
                // error display.
                super.dispatchResponse(response);
                return;
        }
        // Reached only when request 3862 or 1280 returned null data or a code other than 1.
        UIAction.showResponseError(this, getActivity(), response, 0);
    }

    @Override
    protected Message buildMessage(boolean validate) {
        // The client check runs only under validation. The empty-categories check below applies
        // either way and returns null without a toast.
        if (validate) {
            if (clientInfo == null) {
                showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_contract_client));
                return null;
            }
        }
        if (categories == null || categories.isEmpty()) {
            return null;
        }
        Message msg = super.buildMessage(validate);
        if (msg == null) {
            return null;
        }

        //LinkInfo关联json
        LinkInfo linkInfo = new LinkInfo();
        linkInfo.setClientId(clientInfo.getId());
        linkInfo.setClientName(clientInfo.getName());
        List<CategoryResp.Category> cateList = new ArrayList<CategoryResp.Category>();
        // Each category is copied into the link form. Id, type and name move to the category*
        // fields, and a null flag becomes UNCHECKED; for example, an entry with flag null is
        // stored as UNCHECKED.
        for (CategoryResp.Category category : categories) {
            CategoryResp.Category tmpCate = new CategoryResp.Category();
            tmpCate.setCategoryId(category.getId());
            tmpCate.setCategoryType(category.getType());
            tmpCate.setCategoryName(category.getName());
            tmpCate.setFlag(category.getFlag() == null ?
                    String.valueOf(Constants.AnswerFlags.UNCHECKED) : category.getFlag());
            cateList.add(tmpCate);
        }
        linkInfo.setCategories(cateList);
        msg.setMsgJson(linkInfo.toJson());

        msg.setType(messageType);
        // When editing, the original id is put on the message, so msgId must parse as a long.
        if (!StringUtils.isEmpty(msgId)) {
            msg.setId(Long.parseLong(msgId));
        }

        return msg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For a new message the adapter is attached empty. dispatchResponse fills it when a
        // successful category reply arrives; "102_103" is passed to the request as it stands.
        if (StringUtils.isEmpty(msgId)) {
            CategoryAdapter adapter = exitDeleteMode();
            listView.setAdapter(adapter);

            // 获取分类列表
            ensureHandler();
            DataRequest request = new DataRequest(getActivity().getApplicationContext());
            request.getCategories(getCurrentUserId(), 0L, "102_103", currentGroupNumber, new WeakRefResponseListener(this));

            listView.setOnItemClickListener(this);
        } else {
            // In edit mode, focusAndShowInput wires item clicks only when the user may edit.
            focusAndShowInput();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled or failed results go to the base class whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // 306 is the request code onClick uses for the client picker; the picked client comes
            // back as JSON in the "text" extra.
            case 306:
            {
                if (data == null) {
                    return;
                }
                String result = data.getStringExtra("text");
                if (StringUtils.isEmpty(result)) {
                    return;
                }
                CrmClientInfoResp.ClientInfo item = CrmClientInfoResp.ClientInfo.fromJson(result);

                if (item == null) {
                    return;
                }

                clientInfo = item;
                clientView.setText(StringUtils.nullToEmpty(clientInfo.getName()));

                //查询客户数据
                Long id = clientInfo.getId();
                ensureHandler();
                GroupRequestSender sender = new GroupRequestSender(getActivity().getApplicationContext());
                String clientId = String.valueOf(id);
                sender.getClientStatistics(clientId, (Response.ResponseListener) new WeakRefResponseListener(this));
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox tag is the row's item, set in createItemView. Its flag is updated first,
        // then every list entry with the same non-zero id receives that flag.
        CategoryResp.Category category = (CategoryResp.Category) buttonView.getTag();
        category.setFlag(String.valueOf((isChecked ? Constants.AnswerFlags.CHECKED : Constants.AnswerFlags.UNCHECKED)));

        Long id = category.getId();
        for (CategoryResp.Category item : categories) {
            if (item.getId() != null && item.getId() != 0) {
                if (item.getId().equals(id)) {
                    item.setFlag(category.getFlag());
                }
            }
        }
        // Resets the items and redraws so the rows show the new flags.
        CategoryAdapter adapter = exitDeleteMode();
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();

        } else if (id == R.id.operation_client_item) {
            // The picked client comes back in onActivityResult under 306.
            Intent intent = NormalActivity.createClientSelectIntent(getActivity(), currentGroupNumber, groupName);
            startActivityForResult(intent, 306);

        } else if (id == R.id.title_right_img_btn) {
            // submit chooses the edit path or the new-message path from msgId.
            submit();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must not be null here. Whether msgId is present decides edit mode for the
        // whole screen.
        Bundle args = getArguments();
        args.getString("group_id");
        currentGroupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        args.getString("group_type");
        messageType = args.getString("message_type");

        msgId = args.getString("msg_id");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header rows; a click on a header gives a negative index and is
        // ignored.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int hc = listView.getHeaderViewsCount();
            int index = position - hc;
            if (index < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Rows without a non-zero id cannot be toggled.
        if (category == null || category.getId() == null || category.getId() == 0) {
            return;
        }
        if (categories == null || categories.isEmpty()) {
            return;
        }

        //选中或者取消该项
        Long categoryId = category.getId();
        // Toggles the first entry with a matching id. A flag that is neither null nor UNCHECKED
        // becomes UNCHECKED, and any other flag becomes CHECKED; for example, null becomes CHECKED
        // and CHECKED becomes UNCHECKED.
        for (CategoryResp.Category item : categories) {
            if (item.getId() != null && item.getId() != 0) {
                if (item.getId().equals(categoryId)) {
                    String selectFlag = item.getFlag();
                    boolean b = (selectFlag != null && !String.valueOf(Constants.AnswerFlags.UNCHECKED).equals(selectFlag));
                    String flag = String.valueOf((b ? Constants.AnswerFlags.UNCHECKED : Constants.AnswerFlags.CHECKED));
                    item.setFlag(flag);
                    break;
                }
            }
        }

        CategoryAdapter adapter = exitDeleteMode();
        adapter.setItems(categories);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleText(this, getString(R.string.add_option_fmt, getString(R.string.publish_delivery_title)));

        // Held in okButton so focusAndShowInput can hide it for users who may not edit.
        okButton = UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);

        listView = (ExtendListView) view.findViewById(R.id.list);
        listView.setInScrollContainer(true);

        //选择客户
        View clientItem = view.findViewById(R.id.operation_client_item);
        TextView keyView = (TextView)clientItem.findViewById(R.id.key);
        keyView.setText(R.string.publish_contract_client);
        clientItem.setOnClickListener(this);
        clientView = (TextView)clientItem.findViewById(R.id.value);
        clientView.setHint(R.string.hint_should);

        //活跃覆盖面
        View lastWeekItem = view.findViewById(R.id.active_reach_item);
        keyView = (TextView)lastWeekItem.findViewById(R.id.key);
        keyView.setText(R.string.last_week_active_reach);
        lastWeekReachView = (TextView)lastWeekItem.findViewById(R.id.value);
        // Reach values are right-aligned, and their text is set by dispatchResponse.
        lastWeekReachView.setGravity(Gravity.RIGHT);

        View upItem = view.findViewById(R.id.up_reach_item);
        keyView = (TextView)upItem.findViewById(R.id.key);
        keyView.setText(R.string.add_up_active_reach);
        upReachView = (TextView)upItem.findViewById(R.id.value);
        upReachView.setGravity(Gravity.RIGHT);
    }

    @Override
    protected int getHintResId() {
        return R.string.add_demand;
    }
}
