package cn.soldalix.architecture.crm;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.JsonParser2;
import cn.soldalix.groups.utils.StringUtils;

/**
 * A CRM picker (agents, contracts, projects, products): rows of pref_item_a that one request (requestId) fills when
 * the screen opens, the empty view on an error or no rows; a tap gives the row's item back as JSON under "text".
 */
public abstract class CrmPickerFragment<T> extends SimpleListFragment<T> {

    private final int requestId;

    protected CrmPickerFragment(int requestId) {
        this.requestId = requestId;
    }

    /** Sends the request that lists the items. */
    protected abstract void load(WeakRefResponseListener listener);

    /** The items of a good answer. */
    protected abstract List<T> items(BaseResp resp);

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        showLoadingDialog();
        load(new WeakRefResponseListener(this));
    }

    /** Lists the group's messages of the type (request 1087). */
    protected void loadMessages(String groupNumber, String type, WeakRefResponseListener listener) {
        GetMessageListOptions options = new GetMessageListOptions();
        options.setGroupNumber(groupNumber);
        MessageService.getInstance(getAppContext()).getMessageList(options, 1, type, getCurrentUserId(), 1, null, listener);
    }

    /** The message's msgJson as an object (empty when it has none). */
    protected static JsonObject msgJson(Message m) {
        JsonElement json = StringUtils.isEmpty(m.getMsgJson()) ? null : JsonParser2.parse(m.getMsgJson());
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != requestId) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            showEmptyView();
            return;
        }
        List<T> items = items(resp);
        setItems(items);
        if (items == null || items.isEmpty()) {
            showEmptyView();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        T item = (T) adapter.getItem(position);
        if (item != null) {
            finishWithItem(item);
        }
    }
}
