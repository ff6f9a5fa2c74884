/*
 * Shows a group's message templates and hands the chosen one's message JSON back to the caller.
 * onCreate copies the group fields from the arguments that makeIntent packed. onActivityCreated
 * then calls loadData, and handleResponse turns the reply for request 1079 into MessageModel rows
 * for the adapter. Tapping a row returns that template through returnResult. The title's right
 * button opens the fragment named by targetClassName for request 30000, and an OK result for that
 * request loads the list again.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.TemplateItem;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectTemplateFragment")
public class SelectTemplateFragment extends BaseListFragment2{
    /**
     * Read from the "BASE_PARAMETER" argument in onCreate; it supplies the group fields and the
     * messageType that loadData sends.
     */
    ParameterEntity parameter;
    /**
     * Fully qualified name of a Fragment subclass, read from the "package_name" argument; onClick
     * resolves it by reflection.
     */
    private String targetClassName;
    /**
     * Holds the last template list received; onItemClick indexes into it, so its order must match
     * the rows given to the adapter.
     */
    private List<TemplateItem> templates;
    private String cacheKey;
    /**
     * Created lazily and shared by createMessageCache and createModelCache, so both return the
     * same record.
     */
    private ContentHelper.ContentRecord messageCache;
    
    /**
     * The extra keys written here must match the ones onCreate reads back from getArguments.
     */
    public static final Intent makeIntent(Context context, ParameterEntity parameter, String targetClassName) {
        Intent i = NormalActivity.createIntent(context, SelectTemplateFragment.class);
        i.putExtra("BASE_PARAMETER", parameter);
        i.putExtra("package_name", targetClassName);
        return i;
    }

    /**
     * Needs onCreate to have run first, because it uses cacheKey and parameter; the reply arrives
     * later in handleResponse, which dismisses the loading message shown here.
     */
    private void loadData() {
        ensureHandler();
        showLoadingMessage(R.string.loading_data);
        MessageService.getInstance(getAppContext()).loadTemplates(cacheKey,parameter.messageType, new WeakRefResponseListener(this));
    }

    @Override
    protected void refreshData() {
        loadData();
    }

    /**
     * Left empty; reloading happens through refreshData and through onActivityResult for request
     * 30000.
     */
    @Override
    protected void onReload() {

    }

    @Override
    protected ContentHelper.ContentRecord createMessageCache(final String groupNumber, Message message) {
        if (cn.soldalix.groups.utils.StringUtils.isEmpty(this.groupNumber)) {
            return null;
        }
        if (messageCache == null) {
            messageCache = ContentHelper.ContentRecord.obtain(getActivity(),
                    ContentUris2.MessageTable.URI, this.groupNumber, getCurrentUserId());
        }
        return messageCache;
    }

    @Override
    protected void handleResponse(Response response) {
        // Only replies to request id 1079 are handled here; every other reply goes to the base
        // class unchanged.
        if (response.getRequestInfo().getRequestId() != 1079){
            super.handleResponse(response);
            return;
        }
        refreshListView.finishLoading();
        MessageListResp data = (MessageListResp) response.getData();
        // A missing body or any code other than 1 counts as failure: the loading dialog closes and
        // the error goes to UIAction before any list state changes.
        if (data == null || data.getCode() != 1) {
            dismissLoadingDialog();
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        templates = data.templates;
        if (Utility.isNotEmpty(templates)) {
            List<MessageModel> messageModels = new ArrayList<MessageModel>(templates.size());
            for (TemplateItem item : templates) {
                Message message = item.message;
                MessageModel model = new MessageModel();
                Utility.fillMessageModel(getActivity(), model, message);
                model.setBusinessLogo(message.businessLogo);
                model.setTemplateItem(item);
                // The template's createTime string is parsed by DateUtils and stored as epoch
                // milliseconds.
                model.setCreateTime(DateUtils.parse(getActivity(),item.createTime).getTime());
                model.setSubtitle(null);
                messageModels.add(model);
            }
            dataList = messageModels;
            adapter.setData(messageModels);
            adapter.setEmptyView(emptyView);
        } else {
            // On an empty or missing list only the adapter is cleared; dataList keeps whatever it
            // held before.
            adapter.setData(null);
        }
        adapter.notifyDataSetChanged();
        dismissLoadingDialog();
    }

    /**
     * Works like createMessageCache: the userId argument is not used, and the record is keyed by
     * the field groupNumber and the current user.
     */
    @Override
    protected ContentHelper.ContentRecord createModelCache(final String userId, MessageModel model) {
        if (cn.soldalix.groups.utils.StringUtils.isEmpty(groupNumber)) {
            return null;
        }
        if (messageCache == null) {
            messageCache = ContentHelper.ContentRecord.obtain(getActivity(),
                    ContentUris2.MessageTable.URI, this.groupNumber, getCurrentUserId());
        }
        return messageCache;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can arrive after the fragment is detached, so nothing is done then.
        if(!isAdded()){
            return;
        }
        if(resultCode != Activity.RESULT_OK){
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode){
            // Request 30000 is the one started from the title's right button, so an OK result from
            // it reloads the templates.
            case 30000:
                loadData();
                break;
            default:
                super.onActivityResult(requestCode,resultCode,data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_right_img_btn:
                Class<?> targetClass = null;
                try {
                    targetClass = Class.forName(targetClassName);
                    // asSubclass throws ClassCastException if the named class is not a support
                    // Fragment; only ClassNotFoundException is caught below.
                    Intent intent = NormalActivity.createIntent(getActivity(), targetClass.asSubclass(android.support.v4.app.Fragment.class));
                    NormalActivity.putGroupInfo(intent,groupId,groupNumber,groupName,groupType);
                    // The target opens with publish state 1, and its OK result comes back through
                    // onActivityResult.
                    intent.putExtra(PublishTemplateFragment.publishStateKey,1);
                    startActivityForResult(intent,30000);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must contain "BASE_PARAMETER", because parameter is used at once; the
        // inherited group fields copied here feed onClick, the subtitle and the cache methods.
        Bundle args = getArguments();
        parameter = args.getParcelable("BASE_PARAMETER");
        targetClassName = args.getString("package_name");
        groupId = parameter.groupId;
        groupNumber = parameter.groupNumber;
        groupType = parameter.groupType;
        groupName = parameter.groupName;
        messageType = parameter.messageType;
        // The cache key depends on groupNumber, so it is computed after that field is set.
        cacheKey = ContentHelper.ContentRecord.getCacheKey(getActivity(), groupNumber);
        sendType = "1";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows are ignored. With one header, position 3 maps to templates index 2.
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        TemplateItem item = templates.get(position - ((ListView) parent).getHeaderViewsCount());
        Intent intent = new Intent();
        intent.putExtra("json_string",item.message.toJsonString());
        returnResult(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Templates arrive in a single reply, so loading more is turned off.
        refreshListView.setCanLoadMore(false);
        UIAction.setTitle(this, R.string.template_title);
        UIAction.setSubtitle(this, StringUtils.nonNull(groupName));
    }
}
