/*
 * Drives a form for composing a contract message inside a group. The user sets type, name, client,
 * project, agent, recipient, confirmer, dates, products and payment items, mostly through child
 * screens whose results return to onActivityResult by request code and are stored in fields.
 * onActivityCreated finds the product category id, loads cached categories and asks the server for
 * categories; dispatchResponse routes each reply by request id. buildMessage checks the required
 * fields in a fixed order, stops at the first missing one with a toast, and packs the rest into a
 * BorrowedGoodsData JSON body with the confirmer as its receiver. One date picker is shared by
 * three date rows, and dateMode records which row opened it.
 */
package cn.soldalix.architecture.crm.contract;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.AgentData;
import cn.soldalix.groups.logic.transport.data.ApprovalScheme;
import cn.soldalix.groups.logic.transport.data.BackPayData;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.CustomFieldFragment;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.KeyboardListener;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonParser2;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.ProductUtils;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for clicks, date picker events, option picks and keyboard
 * callbacks, so every child screen and picker reports back into the fields below, which
 * buildMessage and hasContent read.
 */
@FragmentName("PublishCrmContractFragment")
public class PublishCrmContractFragment extends PublishMessageFragment implements View.OnClickListener,
        PickerBase.PickerListener, ConditionChecker, DialogInterface.OnClickListener,
        OptionPicker.OnOptionSelectedListener, KeyboardListener {
    /**
     * Group name, number and id come from the arguments in onCreate; the number is used as the
     * message group and for client, agent and member pickers, the id only for member pickers.
     */
    protected String groupName3;
    protected String groupNumber4;
    protected String groupId3;
    private DataRequest categoryRequest;
    /**
     * Raw "address" argument, parsed by focusAndShowInput into renewContract when it is non-empty.
     */
    private String addressJson;
    protected DatePicker datePicker;
    protected TextView typeView;
    protected EditText nameInput;
    protected TextView clientView;
    /**
     * Filled from the cached category response in onActivityCreated and from response 1280, but
     * the picker reads categoryList instead, so this list alone shows no options.
     */
    private List<CategoryResp.Category> categories;
    /**
     * A non-empty id switches the title to edit mode and makes removeProduct mark items as deleted
     * instead of dropping them from productMap.
     */
    protected String messageId;
    protected TextView toView;
    protected TextView projectView;
    protected TextView overDateView;
    protected TextView signDateView;
    /**
     * signDate is held at start of day and overDate at end of day, so onConfirm can allow both on
     * the same calendar day while rejecting an end before the start.
     */
    protected Date signDate;
    protected Date overDate;
    protected GroupRelationInfo confirmer;
    protected TextView confirmView;
    protected AgentData.AgentInfo agent;
    /**
     * Every path that fills this list adds at most one member, so it holds the single recipient;
     * buildMessage sends it as the managers list.
     */
    protected List<GroupRelationInfo> toMembers;
    /**
     * Cleared when the client is changed to a different one, since a project is picked from the
     * current client's projects.
     */
    protected ApprovalScheme.ProjectInfo project;
    /**
     * Required by buildMessage only when the type is the referral contract type.
     */
    private CrmClientInfoResp.ClientInfo referralClient;
    protected TextView referralClientView;
    protected CrmClientInfoResp.ClientInfo client;
    protected LinearLayout productListLayout;
    protected TextView agentView;
    protected TextView moneyView;
    /**
     * Created on first use and dismissed and nulled in onDestroyView and onDestroy, so a later
     * call builds a fresh one.
     */
    private OptionPicker categoryPicker;
    /**
     * The options shown by showCategoryPicker; setCategories replaces it only with a non-empty
     * list.
     */
    private List<CategoryResp.Category> categoryList;
    /**
     * Product keys handed to the product picker and to ProductUtils.addProducts; removeProduct
     * drops the key of a deleted row.
     */
    protected ArrayList<String> productKeys;
    /**
     * Products keyed by the same type string that removeProduct receives; created lazily on the
     * first edit result and sent whole by buildMessage.
     */
    protected Map<String, BorrowedGoodsData.GoodsItem> productMap;
    /**
     * Content id found through the content record lookups in onActivityCreated; used for the
     * category request and the product picker, and stays null when any lookup fails.
     */
    private String productCategoryId;
    /**
     * Recomputed by ProductUtils after each product edit or removal and converted to a double when
     * the message is built.
     */
    protected BigDecimal totalAmount;
    protected List<ContentHelper.ApprovalMemberRecord> products;
    private View yearFeeView;
    protected EditText yearFeeInput;
    protected View referralClientItem;
    /**
     * Trimmed name and value of the picked category; the name is sent as the contract type and
     * compared with string resources to toggle rows.
     */
    protected String categoryValue;
    protected String categoryName;
    protected View relativeContractItem;
    protected TextView relativeContractView;
    protected BackPayData.BackPayContract renewContract;
    protected TextView planDateView;
    /**
     * Optional delivery date; buildMessage does not require it, unlike the sign and over dates.
     */
    protected Date planDate;
    protected BorrowedGoodsData contract;
    protected LinearLayout payTypeContainer;
    /**
     * Payment items keyed by row position, created on the first payment result.
     */
    protected Map<Integer, BorrowedGoodsData.PaymentInfo> payments;
    /**
     * Row position of an existing payment that was tapped; while set, the next payment result
     * updates that row instead of adding one.
     */
    private Integer pendingPayTypePosition;
    /**
     * Child index of the last tapped product row, read from its R.id.value tag, used to update or
     * remove that row when the editor returns.
     */
    private Integer productIndex;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_crm_contract, container, false);
    }

    // 1: sign date, 2: over date, 3: plan date
    public Integer dateMode = null;

    /**
     * Closes the picker when no date is chosen. On a range violation it returns with a toast and
     * leaves the picker open so another date can be picked. Example: over date is the 10th at end
     * of day and the 12th is picked as sign date; overDate.before(12th) is true, so the sign date
     * is not set.
     */
    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        if (date == null) {
            if (datePicker != null) {
                datePicker.hide();
            }
            return;
        }
        if (dateMode == 1) {
            if (overDate != null && overDate.before(date)) {
                showShortToastResAlt(R.string.crm_contract_start_before_end_toast);
                return;
            }
            signDate = date;
            // Normalizing to start of day means an over date picked on the same day is never
            // before it, so one-day contracts pass the check at the second branch.
            signDate = DateUtils.startOfDay(signDate);
            signDateView.setText(DateUtils.formatDate(getActivity(), signDate));
        } else if (dateMode == 2) {
            if (signDate != null && date.before(signDate)) {
                showShortToastResAlt(R.string.crm_contract_end_before_start_toast);
                return;
            }
            overDate = date;
            overDate = DateUtils.endOfDay(overDate);
            overDateView.setText(DateUtils.formatDate(getActivity(), overDate));
        } else if (dateMode == 3) {
            // The plan date has no range check and keeps the picker's time unchanged.
            planDate = date;
            planDateView.setText(DateUtils.formatDate(getActivity(), planDate));
        }
        datePicker.hide();
    }

    /**
     * Id 101 is the cancel option added last by showCategoryPicker and does nothing. Options whose
     * data or id is missing are ignored.
     */
    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        if (picker == categoryPicker) {
            if (item.getId() == 101) {
                return;
            }
            CategoryResp.Category category = (CategoryResp.Category) item.getData();
            if (category != null && category.getId() != null) {
                // Both fields are stored before the name check, so a category with an empty name
                // updates them but leaves the type text and row visibility unchanged.
                categoryName = StringUtils.emptyIfNull(category.getName()).trim();
                categoryValue = StringUtils.emptyIfNull(category.getValue()).trim();
                if (!StringUtils.isEmpty(category.getName())) {
                    typeView.setText(category.getName());
                } else {
                    return;
                }

                // The referral client row and the relative contract row each show only when the
                // category name equals their localized label; any other type hides them.
                setVisibilityIfPresent(categoryName, referralClientItem, R.string.crm_referral_contract);
                setVisibilityIfPresent(categoryName, relativeContractItem, R.string.crm_contract_relative_continut);
            }
        }
    }

    /**
     * Shows itemView when categoryName equals the string resource and sets it to GONE otherwise,
     * so it also hides a row shown for an earlier choice.
     */
    protected void setVisibilityIfPresent(String categoryName, View itemView, int id) {
        itemView.setVisibility(StringUtils.isEqual(categoryName, getString(id)) ? View.VISIBLE : View.GONE);
    }


    /**
     * Picker layout changes need no handling here.
     */
    @Override
    public void onLayoutChanged(boolean scrolled, int selectedIndex, int month, int year, int selectedDay) {

    }

    /**
     * Returning false leaves keyboard hide handling to the caller.
     */
    @Override
    public boolean onKeyboardHide(int shouldInterceptPicker) {
        return false;
    }

    /**
     * Dismisses the shared date picker when the picker reports being shown.
     */
    @Override
    public void onPickerShow(int selectedDay) {
        datePicker.dismiss();
    }

    /**
     * Empty hook called near the end of onActivityCreated; being protected, a subclass may
     * override it.
     */
    protected void exitDeleteMode() {

    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies can arrive after the fragment is detached, when its views are no longer usable,
        // so they are dropped.
        if (!isAdded()) {
            return;
        }

        Object data = response.getData();
        int requestId = response.getRequestInfo().getRequestId();
        // Routes by request id: 264 carries group relations, 1280 and 1294 carry categories, 1026
        // and 1027 carry the send result, and any other id goes to the superclass.
        if (requestId != 264) {
            if (requestId != 1280) {
                if (requestId != 1294) {
                    if (requestId != 1026 && requestId != 1027) {
                        super.dispatchResponse(response);
                    } else {
                        // A code of 1 closes the screen with an empty result intent; any other
                        // reply, including a null body, shows the response error.
                        dismissLoadingDialog();
                        MessageListResp resp = (MessageListResp) response.getData();
                        if (resp != null && resp.getCode() == 1) {
                            Intent intent = new Intent();
                            returnResult(intent);
                        } else {
                            UIAction.showResponseError(this, getActivity(), response, 0);
                        }

                    }
                } else {
                    if (data == null) {
                        return;
                    }
                    // Categories from this reply are stored only when the list is non-empty.
                    CategoryResp resp = (CategoryResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        setCategories(resp);
                    }

                }
            } else {
                if (data == null) {
                    return;
                }
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // The list is stored in categories before the type check, but it reaches the
                    // picker only when its first entry has type "99", the same type that
                    // onActivityCreated requests.
                    categories = resp.getCategories();
                    if (categories == null || categories.isEmpty()) return;
                    if (!"99".equals(categories.get(0).getType())) {
                        return;
                    }
                    setCategories(resp);
                }
            }
        } else if (data != null) {
            // The first relation becomes the sole recipient, replacing any value restoreDraft took
            // from the cache.
            GroupResp resp = (GroupResp) response.getData();
            if (resp.getCode() == 1) {
                List<GroupRelationInfo> members = resp.getRelations();
                if (members != null && !members.isEmpty()) {
                    toMembers = new ArrayList<>();
                    GroupRelationInfo info = members.get(0);
                    toMembers.add(info);
                    toView.setText(StringUtils.emptyIfNull(info.getName()));

                }
            }
        }


    }

    /**
     * A null or empty list leaves the previous categoryList in place, so the picker keeps showing
     * earlier options.
     */
    private void setCategories(CategoryResp resp) {
        if (resp.getCategories() != null && !resp.getCategories().isEmpty()) {
            categoryList = resp.getCategories();
        }
    }

    /**
     * Each check shows a toast naming the missing field and returns null, in this order: type,
     * renew contract or referral client when that type needs it, name, client, project, agent,
     * recipient, confirmer, sign date, over date, products, payments. Types are compared with
     * localized labels, so the check follows the label shown in typeView.
     */
    @Override
    protected Message buildMessage(boolean saveMessage) {
        String type = typeView.getText().toString().trim();
        if (StringUtils.isEmpty(type)) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_type));
            return null;
        }
        if (StringUtils.isEqual(type, getString(R.string.crm_contract_relative_continut))) {
            if (renewContract == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_relative));
                return null;
            }
        }
        if (StringUtils.isEqual(type, getString(R.string.crm_referral_contract))) {
            if (referralClient == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_referral_client));
                return null;
            }
        }
        String name = nameInput.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_contract_name_hint));
            return null;
        }

        if (client == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_client));
            return null;
        }

        if (project == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_project));
            return null;
        }

        if (agent == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_client_info_v1p1_channel));
            return null;
        }

        if (Utility.isEmpty(toMembers)) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_to));
            return null;
        }

        if (confirmer == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_confirm_title));
            return null;
        }

        if (signDate == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_sign_date));
            return null;
        }

        if (overDate == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_over_date));
            return null;
        }

        if (Utility.isEmpty(productMap)) {
            showShortToastResAlt(R.string.crm_contract_product_empty_toast);
            return null;
        }

        if (Utility.isEmpty(payments)) {
            showShortToastResAlt(R.string.cmr_contract_pay_type);
            return null;
        }

        // After the superclass builds the base message, the type, group number, a fresh ref id and
        // source type "3" replace its values before the contract data is attached.
        Message message = super.buildMessage(saveMessage);
        Utility.prepareMessage(message);
        message.setType("106501");
        message.setGroupId(groupNumber4);
        message.setRefId(MessageService.newRefId());
        message.setSourceType("3");
        applyRecipientInfo(message);
        BorrowedGoodsData data = new BorrowedGoodsData();
        data.setManagers(toMembers);
        data.setAgentId(agent.getAgentId());
        data.setAgentName(agent.getAgentName());
        // The referral client is sent whenever one was picked, even if the type was later changed,
        // because switching the category only hides its row.
        if ((referralClient != null)) {
            data.setReferralClientId(referralClient.getId());
            data.setReferralClientName(referralClient.getName());
        }
        // The BigDecimal total is converted through its string form, for example 1234.50 becomes
        // the double 1234.5.
        data.totalAmount = Double.parseDouble(totalAmount.toString());
        data.setContractType(categoryName);
        data.setContractTypeValue(categoryValue);
        data.setClientId(client.getId());
        data.setClientName(client.getName());
        data.setProjectId(project.getProjectId());
        data.setProjectName(project.getProjectName());
        data.deliveryDate = DateUtils.formatForServer(getActivity(), planDate);
        // The year fee is optional; the decimal watcher keeps the input to forms such as "12.5" or
        // "0.25" that parse as doubles.
        String yearFee = yearFeeInput.getText().toString().trim();
        if (!StringUtils.isEmpty(yearFee)) {
            data.setYearFee(Double.valueOf(Double.parseDouble(yearFee)));
        }
        data.setName(name);
        data.setSignDate(DateUtils.formatForServer(getActivity(), signDate));
        data.setOverDate(DateUtils.formatForServer(getActivity(), overDate));
        if (renewContract != null) {
            data.renewContractId = renewContract.getContractId();
            data.renewContractName = renewContract.getContractName();
        }
        // Copies every map value, so in edit mode items marked with status "d" are also sent.
        data.setProducts(new ArrayList<>(productMap.values()));
        data.payments = new ArrayList<>(payments.values());
        // The remark comes from the inherited input field and is left unset when blank.
        String remark = getInputEdit().getText().toString().trim();
        if (!StringUtils.isEmpty(remark)) {
            data.remark = remark;
        }
        message.setMsgJson(data.toJson());
        // The check above guarantees a confirmer here. It becomes the only receiver, with role
        // "executor" and state "1".
        if (confirmer != null) {
            List<MessageReceiver> receivers = new ArrayList<>();
            MessageReceiver receiver = new MessageReceiver();
            receiver.setUserId(confirmer.getUserIdAsLong());
            receiver.setUserType(confirmer.getUserType());
            receiver.setRole("executor");
            receiver.setState("1");
            receiver.setName(confirmer.getName());
            receivers.add(receiver);
            message.setToUsers(receivers);
        }
        return message;
    }

    @Override
    protected void hideKeyboard() {
        KeyboardUtils.hideSoftInput(getActivity(), getView());
    }

    @Override
    public boolean isKeyboardSupported() {
        return true;
    }

    /**
     * Follows a chain of local content records: the record for this group number, its parent id,
     * then the parent's child of type "5", whose content id becomes productCategoryId. If any link
     * is missing the method returns early, so no category request is sent and the "address"
     * contract is not preselected.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        ContentHelper.ContentRecord groupContentContentRecord = ContentHelper.ContentRecord.queryByGroupNumber(getActivity(),
                ContentUris2.AppType.CONTENT_URI, groupNumber4, userId);

        if (groupContentContentRecord == null) return;
        String pGroupContentId = groupContentContentRecord.getParentId();
        if (StringUtils.isEmpty(pGroupContentId)) {
            return;
        }
        ContentHelper.ContentRecord productContentRecord = ContentHelper.ContentRecord.queryByParentId(getActivity(),
                ContentUris2.AppType.CONTENT_URI, pGroupContentId, userId, "5");
        if (productContentRecord == null) return;
        productCategoryId = productContentRecord.getContentId();
        // Cached categories are looked up under a key built from the user and product category id,
        // and are used only when their code is 1.
        String categoriesJson = DataRequest.buildCategoryKey(getCurrentUserId(), productCategoryId, null, "54", null, null, null, null);
        CategoryResp resp = Utility.loadCache(getActivity(), userId, categoriesJson, CategoryResp.class);
        if (resp != null) {
            if (resp.getCode() == 1) {
                categories = resp.getCategories();
            }
        }

        // The handler is set up before the request; the reply reaches dispatchResponse with the
        // fragment as the listener.
        ensureHandler();
        categoryRequest = new DataRequest(getActivity().getApplicationContext());
        categoryRequest.requestCategories(userId, 0L, "99", productCategoryId, false, new WeakRefResponseListener(this));
        exitDeleteMode();
        focusAndShowInput();

    }

    // Preselects the renewed contract passed in the "address" argument
    private void focusAndShowInput() {
        if (StringUtils.isEmpty(addressJson)) {
            return;
        }
        JsonObject obj = JsonParser2.parse(addressJson).getAsJsonObject();
        Long contractId = JsonParser2.getMember(obj, "contractId").getAsLong();
        String contractName = JsonParser2.getMember(obj, "name").getAsString();
        renewContract = new BackPayData.BackPayContract();
        renewContract.id = contractId;
        renewContract.name = contractName;
        relativeContractItem.setVisibility(View.VISIBLE);
        relativeContractView.setText(renewContract.name);

    }

    /**
     * Non-OK results and unknown request codes go to the superclass. Every handled result carries
     * its payload as JSON in the "text" extra, and an empty or unparsable payload leaves the
     * fields unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 306: {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                CrmClientInfoResp.ClientInfo client = CrmClientInfoResp.ClientInfo.fromJson(json);
                if (client == null) {
                    return;
                }
                // The project is cleared only when a project exists and the previous client
                // differs or had no id. Example: client A with project P, then client B picked,
                // clears P; picking A again keeps it.
                if (project != null && this.client != null && (this.client.getId() == null || !this.client.getId().equals(client.getId()))) {
                    project = null;
                    projectView.setText("");

                }
                // The recipient is reloaded from the client's managers when none is set, or when a
                // different client replaces one that had a recipient. Re-picking the same client,
                // or a first pick while a recipient was already chosen, keeps the current
                // recipient.
                if (toMembers == null || toMembers.isEmpty() || this.client == null
                        || this.client.getId() != null && this.client.getId().equals(client.getId())) {
                    this.client = client;
                    if (toMembers == null || toMembers.isEmpty()) {
                        restoreDraft();
                    }
                } else {
                    this.client = client;
                    restoreDraft();
                }
                this.client = client;
                clientView.setText(StringUtils.emptyIfNull(this.client.getName()));
                // The agent comes from the client's "m_client_agent" meta entry, whose id becomes
                // the agent id. The loop returns on the first match. A non-empty list without that
                // key leaves the agent as it was; an empty or null list clears only the agent
                // text, not the agent field.
                List<MetaData> meta = this.client.getMetaDataList();
                if (meta != null && !meta.isEmpty()) {
                    for (MetaData metaData : meta) {
                        if ("m_client_agent".equals(metaData.getMetaKey())) {
                            agentView.setText(metaData.getMetaValue());
                            if (this.agent == null) {
                                this.agent = new AgentData.AgentInfo();
                            }
                            this.agent.setAgentId(metaData.getId());
                            this.agent.setAgentName(metaData.getMetaValue());
                            return;
                        }
                    }
                    return;
                }
                agentView.setText("");

            }
            break;

            case 310: {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                CrmClientInfoResp.ClientInfo client = CrmClientInfoResp.ClientInfo.fromJson(json);
                if (client == null) {
                    return;
                }
                // The referral client is independent of the main client and touches no other
                // field.
                this.referralClient = client;
                referralClientView.setText(StringUtils.emptyIfNull(this.referralClient.getName()));
            }
            break;

            case 307: {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                // The recipient list is replaced even when the JSON fails to parse, leaving it
                // empty, which buildMessage treats as no recipient.
                GroupRelationInfo info = GroupRelationInfo.fromJson(json);
                this.toMembers = new ArrayList<>();
                if (info != null) {
                    this.toMembers.add(info);
                }
                Utility.setMemberText(getActivity(), toView, toMembers, R.string.group_info_count_fmt);
            }
            break;

            case 308: {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                ApprovalScheme.ProjectInfo info = ApprovalScheme.ProjectInfo.fromJson(json);
                if (info == null) {
                    return;
                }
                // The project picked here was filtered by the current client when the picker
                // opened.
                project = info;
                projectView.setText(StringUtils.emptyIfNull(project.getProjectName()));
            }
            break;

            case 309: {
                if (data == null) {
                    return;
                }

                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                GroupRelationInfo info = GroupRelationInfo.fromJson(json);
                if (info == null) {
                    return;
                }
                // The confirmer becomes the single receiver in buildMessage.
                confirmer = info;
                confirmView.setText(StringUtils.emptyIfNull(confirmer.getName()));
            }
            break;

            case 1111: {
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                // The parse result is assigned before the null check, so a payload that fails to
                // parse leaves agent null.
                agent = AgentData.AgentInfo.fromJson(json);
                if (agent == null) {
                    return;
                }
                agentView.setText(StringUtils.emptyIfNull(agent.getAgentName()));

            }
            break;

            case 4102: {
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                BackPayData.BackPayContract renewContract = BackPayData.BackPayContract.fromJson(json);
                if (renewContract == null) {
                    return;
                }
                // Replaces any contract preselected from the "address" argument.
                this.renewContract = renewContract;
                relativeContractView.setText(this.renewContract.getContractName());

            }
            break;

            case 4105: {
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                BorrowedGoodsData.PaymentInfo paymentInfo = JsonUtils.getGson().fromJson(json, BorrowedGoodsData.PaymentInfo.class);
                if (paymentInfo == null) {
                    return;
                }
                if (payments == null) {
                    payments = new HashMap<>();
                }
                // A pending position means an existing row was tapped, so that row and its map
                // entry are updated; the position is cleared so the next result adds a new row
                // instead.
                if (pendingPayTypePosition != null) {
                    ProductUtils.updatePayment(payTypeContainer, paymentInfo, payments, pendingPayTypePosition);
                    pendingPayTypePosition = null;
                } else {
                    ProductUtils.addPayment(getActivity(), payments, paymentInfo, payTypeContainer, this);
                }
            }
            break;

            case 28672: {
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                // The picked products are turned into rows with this fragment as their click
                // listener, using productKeys.
                List<BorrowedGoodsData.GoodsItem> goodsItems = Utility.parseList(json, BorrowedGoodsData.GoodsItem.class);
                ProductUtils.addProducts(getActivity(), goodsItems, productListLayout, this, productKeys);

            }
            break;

            case 1112: {
                String text = data.getStringExtra("text");
                String type = data.getStringExtra("type");
                // The map is created here, before the first product edit writes to it.
                if (productMap == null) {
                    productMap = new HashMap<>();
                }
                // A returned type means the product was deleted
                if (!StringUtils.isEmpty(type)) {
                    removeProduct(type);
                    return;
                }
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                BorrowedGoodsData.GoodsItem goodsItem = JsonUtils.getGson().fromJson(text, BorrowedGoodsData.GoodsItem.class);
                if (goodsItem == null) {
                    return;
                }

                // Replaces the row at productIndex with the edited item, updates productMap and
                // recomputes the total shown in moneyView.
                totalAmount = ProductUtils.updateProduct(getActivity(), goodsItem, productListLayout, productIndex, moneyView, productMap);

            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses productIndex, set when the row was tapped, to find the row to remove.
     */
    private void removeProduct(String type) {
        productListLayout.removeViewAt(productIndex);
        productKeys.remove(type);
        if (StringUtils.isEmpty(messageId)) {
            // A new contract drops the item outright; when editing, it stays in the map with
            // status "d" so buildMessage still sends it.
            productMap.remove(type);
        } else {
            // When editing, mark as deleted instead of removing
            BorrowedGoodsData.GoodsItem item = productMap.get(type);
            item.status = "d";
        }
        // Removing a row shifts later rows down, so each child's index tag is rewritten. Example:
        // after removing child 3 of 5, the old child 4 is now child 3 and its tag becomes 3, so
        // tapping it later edits the right row.
        int childCount = productListLayout.getChildCount();
        for (int k = 0; k < childCount; k++) {
            View v = productListLayout.getChildAt(k);
            v.setTag(R.id.value, k);
        }

        // The total is recomputed from productMap after the removal.
        totalAmount = ProductUtils.computeTotal(getActivity(), productMap, moneyView);
    }

    /**
     * Cancel closes the picker without changing any date.
     */
    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click first hides the date picker, so a date row reopens it fresh with its own mode
        // and starting date.
        int id = v.getId();
        if (datePicker != null) {
            datePicker.hide();
        }
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.crm_contract_sign_date_item) {
            dateMode = 1;
            Date mDate;
            if (signDate != null) {
                mDate = signDate;
            } else {
                mDate = new Date();
            }
            showDatePick(mDate);

        } else if (id == R.id.crm_contract_over_date_item) {
            // The over date needs a sign date first; the picker starts at the existing over date
            // if there is one, otherwise at the sign date.
            dateMode = 2;
            Date mDate;
            if (signDate != null) {
                mDate = signDate;
                if (overDate != null) {
                    mDate = overDate;
                }
            } else {
                showShortToastResAlt(R.string.crm_contract_sign_date_toast);
                return;
            }
            showDatePick(mDate);

        } else if (id == R.id.crm_contract_client_item) {
            // Main and referral client use the same picker; only the request codes 306 and 310
            // tell their results apart.
            Intent intent = NormalActivity.pickCrmClient(getActivity(), groupNumber4, groupName3);
            startActivityForResult(intent, 306);
        } else if (id == R.id.crm_referral_client_item) {
            Intent intent = NormalActivity.pickCrmClient(getActivity(), groupNumber4, groupName3);
            startActivityForResult(intent, 310);
        } else if (id == R.id.crm_contract_to_item) {
            // Picking a recipient requires a client. Existing recipients are passed as preselected
            // user ids, with duplicates skipped, and the member screen is set to single selection.
            if (client == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_client));
                return;
            }
            ArrayList<String> userIds = null;
            if (toMembers != null && !toMembers.isEmpty()) {
                userIds = new ArrayList<>();
                for (GroupRelationInfo info : toMembers) {
                    String userId = info.getUserId();
                    if (!userIds.contains(userId)) {
                        userIds.add(userId);
                    }
                }
            }
            Intent intent = GroupMembers.createIntent(getActivity(), groupId3,
                    groupNumber4, groupName3, false, userIds, null);

            GroupMembers.setSelectType(intent, 0);
            GroupMembers.setMultiSelect(intent, false);
            startActivityForResult(intent, 307);
        } else if (id == R.id.crm_contract_project_item) {
            if (client == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_client));
                return;
            }
            // Projects are listed for the current client's id and name.
            Intent intent = NormalActivity.pickCrmProject(getActivity(), String.valueOf(client.getId()),
                    client.getName(), groupNumber4, Integer.valueOf(1));
            startActivityForResult(intent, 308);
        } else if (id == R.id.crm_contract_confirm_item) {
            // The current confirmer's user id is passed as the preselected manager.
            ArrayList<String> managers = null;
            if (confirmer != null) {
                managers = new ArrayList<>();
                managers.add(confirmer.getUserId());
            }
            Intent intent = GroupMembers.createIntent(getActivity(), String.valueOf(groupId3),
                    groupNumber4, groupName3, false, null, managers);
            startActivityForResult(intent, 309);
        } else if (id == R.id.crm_contract_client_type_item) {
            showCategoryPicker();

        } else if (id == R.id.agent) {
            Intent intent = NormalActivity.pickAgent(getActivity(), groupNumber4, 2);
            startActivityForResult(intent, 1111);
        } else if (id == R.id.custom_id) {
            // A product row keeps its item in the plain tag and its child index under R.id.value.
            // The editor uses the item's own group id when the item has a type, otherwise this
            // group's number.
            BorrowedGoodsData.GoodsItem item = (BorrowedGoodsData.GoodsItem) v.getTag();
            if (item == null) {
                return;
            }
            productIndex = (Integer) v.getTag(R.id.value);
            String content = JsonUtils.getGson().toJson(item);
            String group = groupNumber4;
            if (!StringUtils.isEmpty(item.type)) {
                group = item.groupId;
            }
            Intent intent = NormalActivity.editCustomField(getActivity(), content, group, item.type,
                    CustomFieldFragment.class);
            startActivityForResult(intent, 1112);

        } else if (id == R.id.crm_relative_contract_item) {
            if (client == null) {
                showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.crm_contract_client));
                return;
            }
            // The relative contract picker is limited to the current client's contracts.
            Intent intent = NormalActivity.pickRelativeContract(getActivity(), client.getId().toString());
            startActivityForResult(intent, 4102);

        } else if (id == R.id.action) {
            // R.id.action is the add row that saveDraft builds; the current keys go to the product
            // picker.
            Intent intent = NormalActivity.pickProducts(getActivity(), productKeys, productCategoryId);
            startActivityForResult(intent, 28672);

        } else if (id == R.id.pay_type_container) {
            // R.id.pay_type_container is the id of the add row from initPayTypeSection; a null
            // payload asks for a new payment item.
            Intent intent = NormalActivity.editPayType(getActivity(), null);
            startActivityForResult(intent, 4105);
        } else if (id == R.id.tag_message_id) {
            // A payment row keeps its item in the plain tag and its position under R.id.position,
            // remembered so the result updates that row.
            BorrowedGoodsData.PaymentInfo item = (BorrowedGoodsData.PaymentInfo) v.getTag();
            if (item == null) {
                return;
            }
            pendingPayTypePosition = (Integer) v.getTag(R.id.position);
            String content = JsonUtils.getGson().toJson(item);
            Intent intent = NormalActivity.editPayType(getActivity(), content);
            startActivityForResult(intent, 4105);
        } else if (id == R.id.crm_contract_plan_date_item) {
            dateMode = 3;
            Date mDate;
            if (planDate != null) {
                mDate = planDate;
            } else {
                mDate = new Date();
            }
            showDatePick(mDate);
        } else {
            super.onClick(v);
        }
    }

    /**
     * The keyboard is hidden after showing the picker so the two are not on screen together.
     */
    private void showDatePick(Date mDate) {
        datePicker.setDate(mDate);
        datePicker.show();
        hideKeyboard();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were supplied; "msg_id" is read only when present, so messageId stays
        // null for a new contract.
        Bundle bundle = getArguments();
        groupId3 = bundle.getString("group_id");
        groupNumber4 = bundle.getString("group_number");
        groupName3 = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        if (bundle.containsKey("msg_id")) {
            messageId = bundle.getString("msg_id");
        }
        addressJson = bundle.getString("address");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The picker is dismissed and nulled in both teardown steps; the null lets
        // showCategoryPicker build a new one tied to the current activity.
        if (categoryPicker != null) {
            categoryPicker.dismiss();
            categoryPicker = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (categoryPicker != null) {
            categoryPicker.dismiss();
            categoryPicker = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.crm_contract_new_title);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);
        UIAction.setSubtitle(this, StringUtils.emptyIfNull(groupName3));

        View clientItem = view.findViewById(R.id.crm_contract_client_item);
        clientItem.setOnClickListener(this);
        referralClientItem = view.findViewById(R.id.crm_referral_client_item);
        referralClientItem.setOnClickListener(this);
        clientView = (TextView) view.findViewById(R.id.crm_contract_client);
        referralClientView = (TextView) view.findViewById(R.id.crm_referral_client);
        toView = (TextView) view.findViewById(R.id.crm_contract_to);
        View typeItem = view.findViewById(R.id.crm_contract_client_type_item);
        typeItem.setOnClickListener(this);
        View toItem = view.findViewById(R.id.crm_contract_to_item);
        toItem.setOnClickListener(this);
        View confirmItem = view.findViewById(R.id.crm_contract_confirm_item);
        confirmItem.setOnClickListener(this);
        confirmView = (TextView) view.findViewById(R.id.crm_contract_confirm);
        signDateView = (TextView) view.findViewById(R.id.crm_contract_sign_date);
        View signDateItem = view.findViewById(R.id.crm_contract_sign_date_item);
        signDateItem.setOnClickListener(this);
        overDateView = (TextView) view.findViewById(R.id.crm_contract_over_date);
        View overDateItem = view.findViewById(R.id.crm_contract_over_date_item);
        overDateItem.setOnClickListener(this);
        // The plan date row is built by UIAction and returns the text view that shows the chosen
        // date.
        planDateView = UIAction.setupPrefItem(view, R.id.crm_contract_plan_date_item, R.string.crm_contract_plan, this, false);

        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // The date picker starts hidden and allows future dates, since contract end and plan dates
        // usually lie ahead.
        datePicker.hide();
        datePicker.setSelectFutureEnabled(true);
        datePicker.setPickerEventListener(this);

        productListLayout = (LinearLayout) view.findViewById(R.id.product_list);
        nameInput = (EditText) view.findViewById(R.id.crm_contract_name);
        typeView = (TextView) view.findViewById(R.id.crm_contract_type);
        projectView = (TextView) view.findViewById(R.id.crm_contract_project);
        View projectItem = view.findViewById(R.id.crm_contract_project_item);
        projectItem.setOnClickListener(this);

        yearFeeView = view.findViewById(R.id.crm_year_fee);
        TextView key = (TextView) yearFeeView.findViewById(R.id.key);
        key.setText(R.string.crm_contract_year_fee);
        yearFeeInput = (EditText) yearFeeView.findViewById(R.id.value);
        yearFeeInput.setHint(R.string.hint_should);
        // Number input with a decimal point; the watcher below limits decimals and leading zeros.
        yearFeeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        yearFeeInput.addTextChangedListener(new DecimalTextWatcher(yearFeeInput));
        TextView unit = (TextView) yearFeeView.findViewById(R.id.unit);
        unit.setText(R.string.crm_contract_service_fee_unit);

        DetectKeyboardRelativeLayout windowLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        windowLayout.setCallback(this);
        // Keyboard detection on measure is enabled unless the device is SDK 19 or newer with
        // immersive mode enabled and notch support.
        if (!((Build.VERSION.SDK_INT >= 19) && AppConfig.IMMERSIVE_ENABLED && supportsNotch())) {
            windowLayout.setDetectOnMeasure(true);
        }
        hideAllViews();

        // A message id means an existing contract is opened, so the title changes to the edit
        // title.
        if (!StringUtils.isEmpty(messageId)) {
            UIAction.setTitle(this, R.string.edit_contract_title);
        }
        View agentItem = view.findViewById(R.id.agent);
        agentView = (TextView) agentItem.findViewById(R.id.value);
        agentItem.setOnClickListener(this);

        UIAction.setPrefKey(agentItem, R.string.crm_contract_relative_agent);
        UIAction.setPrefHint(agentItem, R.string.hint_should);

        relativeContractItem = view.findViewById(R.id.crm_relative_contract_item);
        relativeContractView = (TextView) relativeContractItem.findViewById(R.id.crm_relative_contract);
        relativeContractItem.setOnClickListener(this);
        // Must run after productListLayout is assigned, because saveDraft returns early while it
        // is null.
        saveDraft();
        initPayTypeSection(view);


    }

    // Fills the "to" field with the client's first manager, from cache and then from the server
    private void restoreDraft() {
        // The old recipient is cleared first so a recipient from the previous client does not stay
        // when the lookup finds nothing.
        toMembers = null;
        toView.setText("");
        String uid = getCurrentUserId();
        String key = GroupManager.buildGroupFileKey(uid, "managers", client.getClientGroupNumber(), null);
        GroupResp resp = Utility.loadCache(getActivity(), getCurrentUserId(), key, GroupResp.class);
        if (resp != null) {
            List<GroupRelationInfo> members = resp.getRelations();
            if (members != null && !members.isEmpty()) {
                GroupRelationInfo info = members.get(0);
                toMembers = new ArrayList<>();
                toMembers.add(info);
                toView.setText(StringUtils.emptyIfNull(info.getName()));

            }


        }

        // The server request runs even after a cache hit; its reply is delivered to
        // dispatchResponse and can replace the cached pick.
        GroupManager manager = new GroupManager(getActivity());
        manager.requestGroupManagers(uid, client.getClientGroupNumber(),
                "managers", true, 0L, new WeakRefResponseListener(this));
    }

    // Builds the product section: header, total amount row and the "add" row
    private void saveDraft() {
        // Returns when the list layout is not yet found; otherwise it resets productKeys and
        // removes all rows before rebuilding.
        if (productListLayout == null) {
            return;
        }
        productKeys = new ArrayList<>();
        productListLayout.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.list_section_item, productListLayout, false);
        productListLayout.addView(v);

        v = inflater.inflate(R.layout.pref_item_a, productListLayout, false);
        TextView key = (TextView) v.findViewById(R.id.key);
        // The label takes the free width through weight 1 and width 0, while the amount wraps its
        // content, keeping the total at the row's end.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) key.getLayoutParams();
        layoutParams.weight = 1.0f;
        layoutParams.width = 0;
        key.setLayoutParams(layoutParams);
        key.setText(R.string.compact_money_hint);
        key.setGravity(Gravity.LEFT);
        v.findViewById(R.id.arrow).setVisibility(View.GONE);
        moneyView = (TextView) v.findViewById(R.id.value);
        layoutParams = (LinearLayout.LayoutParams) moneyView.getLayoutParams();
        layoutParams.weight = 0.0f;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        moneyView.setLayoutParams(layoutParams);
        // The amount view starts with only the money unit until a product update writes a total.
        moneyView.setText(R.string.unit_money);
        productListLayout.addView(v);

        v = inflater.inflate(R.layout.pref_item_a, productListLayout, false);
        v.setOnClickListener(this);
        // Giving the add row the id R.id.action routes its click to the product picker in onClick.
        v.setId(R.id.action);
        UIAction.setBackground(v, R.drawable.bg_pref_item_divider_none);
        key = (TextView) v.findViewById(R.id.key);
        key.setText(R.string.add_category_course_title);
        ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
        arrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_pressed));
        productListLayout.addView(v);

    }

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    @Override
    protected int getHintResId() {
        // The inherited remark input uses this hint.
        return R.string.crm_back_pay_remark;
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
    protected int getMaxImageCount() {
        // Allows up to 100 images in the inherited attachment area.
        return 100;
    }

    /**
     * Returns true as soon as any of type, name, client, sign date, over date, products, recipient
     * or year fee is set; only when all are empty is the superclass asked. Project, agent,
     * confirmer, payments and plan date are not checked here.
     */
    @Override
    protected boolean hasContent() {
        String type = typeView.getText().toString().trim();
        if (StringUtils.isEmpty(type)) {
            String name = nameInput.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                if (client == null && signDate == null && overDate == null) {
                    if (productMap == null || productMap.isEmpty()) {
                        if (toMembers == null || toMembers.isEmpty()) {
                            String content = yearFeeInput.getText().toString().trim();
                            if (StringUtils.isEmpty(content)) {
                                return super.hasContent();
                            }
                        }
                    }

                }
            }
        }
        return true;

    }

    private void initPayTypeSection(View root) {
        // Builds the payment section title and one add row whose id makes onClick open the payment
        // editor for a new item.
        View section = root.findViewById(R.id.pay_type_section);
        TextView title = (TextView) section.findViewById(R.id.section_title);
        title.setText(R.string.crm_pay_type);
        payTypeContainer = (LinearLayout) root.findViewById(R.id.pay_type_container);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.pref_item, payTypeContainer, false);
        view.setOnClickListener(this);
        view.setId(R.id.pay_type_container);
        TextView key = (TextView) view.findViewById(R.id.key);
        key.setText(R.string.add_category_course_title);
        payTypeContainer.addView(view);
    }

    private void showCategoryPicker() {
        // A second tap while the picker shows does nothing, and there is nothing to show until a
        // category reply filled categoryList.
        if (categoryPicker != null && categoryPicker.isShowing()) {
            return;
        }
        if (categoryList == null || categoryList.isEmpty()) {
            return;
        }

        if (categoryPicker == null) {
            categoryPicker = new OptionPicker(getActivity());
            categoryPicker.setOnOptionSelectedListener(this);
        }
        // Options are cleared and rebuilt from the current list each time, each with id 0 and its
        // category as data, then the cancel option with id 101 that onOptionSelected ignores.
        categoryPicker.clear();
        for (CategoryResp.Category category : categoryList) {
            categoryPicker.addOption(0, category.getName(), category);
        }

        categoryPicker.addOption(101, R.string.cancel);

        categoryPicker.show();
    }

    // Keeps at most two decimal places and strips a redundant leading zero
    /**
     * The contract screen for the group; "msg_id" (put only when non-empty) opens the contract
     * message to edit, as onCreate reads it.
     */
    public static Intent createIntent(android.content.Context context, String groupNumber, String groupId,
            String groupName, String groupType, String msgId) {
        Intent intent = NormalActivity.createIntent(context, PublishCrmContractFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        if (StringUtils.isNotEmpty(msgId)) {
            intent.putExtra("msg_id", msgId);
        }
        return intent;
    }

    /**
     * Worked cases: "12.345" becomes "12.34", "." becomes "0.", "07" becomes "7", while "0.5" is
     * left unchanged.
     */
    private class DecimalTextWatcher extends SimpleTextWatcher {

        private EditText editText;

        public DecimalTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().contains(".")) {
                // The count of digits after the point is length minus one minus its index. For
                // "12.345" that is 6 - 1 - 2 = 3, above 2, so the text is cut at index 2 + 3 = 5,
                // giving "12.34".
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    // setText fires this watcher again, but the new text already passes every
                    // check, so that call changes nothing.
                    editText.setText(s);
                    editText.setSelection(s.length());
                }
            }

            // A lone point gains a leading zero, and the cursor is placed after it at index 2.
            if (s.toString().trim().equals(".")) {
                s = "0" + s;
                editText.setText(s);
                editText.setSelection(2);
            }

            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                // A leading zero followed by another character that is not the point is dropped,
                // so "0.5" stays and "05" becomes "5", with the cursor moved to the end.
                if (!s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.toString().substring(1));
                    editText.setSelection(editText.getText().length());
                }
            }

        }
    }
}
