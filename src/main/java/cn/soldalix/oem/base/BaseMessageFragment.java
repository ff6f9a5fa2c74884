package cn.soldalix.oem.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageQuery;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MessageItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.oem.acvtivity.MainActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the home tabs (HomeFragment, LYHomeFragment, VcourseHomeFragment): the user's groups in a
 * list under the search bar, each row with the group's latest message and its new-message hint.
 * The groups are those the local store holds once the group list reply (request 259,
 * GroupManager.loadGroups, asked when the tab starts) is saved; the latest messages and the unread
 * counts are read from the local store (MessageQuery). A tapped row becomes the current group, of
 * the tab and of the home (MainActivity.switchGroup), which the tabs' broadcasts are applied to.
 */
public abstract class BaseMessageFragment extends SimpleListFragment<GroupInfo>
        implements BaseQuickAdapter.OnItemLongClickListener {

    protected GroupManager groupManager;

    /** The group whose row was tapped last; null until then. */
    protected GroupInfo currentGroup;

    /** The rows of the list, in the order of the reply. */
    protected List<GroupInfo> groupList = new ArrayList<>();

    /** Unread messages per group id. */
    protected Map<String, Integer> newMessageCounts = new HashMap<>();

    /** Open to-dos per group id; a positive count is shown instead of the new-message hint. */
    protected Map<String, Integer> todoCounts = new HashMap<>();

    /** The latest stored message per group id. */
    protected Map<String, MessageItem.Data> latestMessages = new HashMap<>();

    private MessageQuery messageQuery;

    /**
     * The reply the logic classes cached under keys, in the order they build a cache key: keys[0]
     * names the cache (the user), the rest make the key ("cache_" and the rest joined by "_", the
     * empty ones left out); null when nothing is cached.
     */
    protected <T> T loadCachedResponse(Class<T> type, String[] keys) {
        StringBuilder key = new StringBuilder("cache");
        for (int i = 1; i < keys.length; i++) {
            if (!StringUtils.isEmpty(keys[i])) {
                key.append('_').append(keys[i]);
            }
        }
        return Utility.loadCachedResponse(getActivity(), keys[0], key.toString(), type);
    }

    /**
     * Registers the broadcasts the tab listens to; subclasses add theirs after calling super.
     */
    protected void registerActions() {
    }

    /** The handler is made here, on the main thread, before the tabs send their first request. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        registerActions();
        new GroupManager(getActivity().getApplication()).loadGroups(createResponseListener());
    }

    /** The user's groups as the local store holds them (removed ones and ones without a number left out). */
    protected ArrayList<GroupInfo> queryStoredGroups() {
        ArrayList<GroupInfo> groups = new ArrayList<>();
        for (ContentHelper.ContentRecord record : ContentHelper.ContentRecord.queryList(getAppContext(),
                ContentUris2.Groups.CONTENT_URI, getCurrentUserId())) {
            if (StringUtils.isEmpty(record.getNumber()) || "d".equals(record.getStatus())) {
                continue;
            }
            GroupInfo group = new GroupInfo();
            group.setId(StringUtils.isEmpty(record.getId()) ? null : Long.valueOf(record.getId()));
            group.setGroupId(record.getNumber());
            group.setName(record.getName());
            group.setType(record.getType());
            group.setLogo(record.getAvatar());
            group.schoolId = StringUtils.isEmpty(record.getSchoolId()) ? null : Long.valueOf(record.getSchoolId());
            groups.add(group);
        }
        return groups;
    }

    /**
     * The groups of the reply are now the rows. The latest messages and counts are read again, so
     * the hints follow the new list.
     */
    protected void onHomeDataLoaded(ArrayList<GroupInfo> list) {
        groupList = list;
        loadMessageStates();
        getAdapter().setNewData(list);
    }

    /** Reads the latest message and the unread count of each group from the local store. */
    protected void loadMessageStates() {
        if (messageQuery == null) {
            messageQuery = new MessageQuery(getAppContext());
        }
        String userId = getCurrentUserId();
        latestMessages = messageQuery.queryLatestMessages(userId);
        // The stats count per group number, which a group of the list carries as its groupId.
        Map<String, Integer> byNumber = messageQuery.queryUnreadStats(userId).counts;
        Map<String, Integer> counts = new HashMap<>();
        for (GroupInfo group : groupList) {
            Integer count = byNumber.get(group.getGroupId());
            if (group.getGroupId() != null && count != null) {
                counts.put(group.getGroupId(), count);
            }
        }
        newMessageCounts = counts;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, GroupInfo item) {
        String id = item.getGroupId();
        holder.setText(R.id.name, StringUtils.nullToEmpty(item.getName()));
        MessageItem.Data latest = id == null ? null : latestMessages.get(id);
        holder.setText(R.id.des, latest == null ? "" : StringUtils.nullToEmpty(latest.content));
        Integer count = id == null ? null : newMessageCounts.get(id);
        holder.setText(R.id.hint, getString(count != null && count > 0
                ? R.string.has_newest_mess : R.string.do_not_has_newest_mess));
        ImageLoader.displayAvatar(getActivity(), item.getAvatar(), (ImageView) holder.getView(R.id.avatar),
                R.drawable.bg_default_class_cover_image);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        if (item instanceof GroupInfo) {
            currentGroup = (GroupInfo) item;
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).switchGroup(String.valueOf(currentGroup.getId()),
                        currentGroup.getGroupId(), currentGroup.getName(), currentGroup.getType(), currentGroup.getAvatar());
            }
        }
    }

    /**
     * Long presses on the tab's lists are not handled here; false lets the click follow.
     */
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        return false;
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (response.getRequestInfo().getRequestId() == 259) {
            GroupResp resp = (GroupResp) response.getData();
            // the reply is saved by then; a reply asked from the stored ts holds only what changed
            if (resp != null && resp.getCode() == 1) {
                onHomeDataLoaded(queryStoredGroups());
            }
            return;
        }
        super.dispatchResponse(response);
    }
}
