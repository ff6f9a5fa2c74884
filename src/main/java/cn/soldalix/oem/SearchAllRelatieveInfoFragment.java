/*
 * Runs a keyword search inside a group and shows the results in two parts: a RecyclerView header
 * with matching members and group apps sits above the inherited message list. Typing calls
 * onSearchTextChanged, which cancels any running search, clears the old rows and sends
 * messageManager.search. The reply arrives in handleResponse. There, bindRelations rebuilds the
 * header from the returned members, addMatchingContacts appends apps from the list loaded in
 * onActivityCreated, and a footer row is added or removed according to hasMoreMsg. While
 * isSearchLoading is true (it is raised by startSearch and lowered at the end of
 * onSearchTextChanged), responses skip all header building. Taps on header rows reach onItemClick,
 * and a tap on the footer reaches onClick.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.ui.fragment.GroupDetailFragment;
import cn.soldalix.groups.utils.AppHelper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SearchAllRelatieveInfoFragment")
public class SearchAllRelatieveInfoFragment extends BaseListFragment2 implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;

    private AppAndContactAdaper contactAdapter;

    /**
     * Group apps loaded once in onActivityCreated. addMatchingContacts filters this list by the
     * current keyword on every successful search response and tags the matching entries with item
     * type 3 in place.
     */
    private List<ContentHelper.ContentCache> contacts;

    /**
     * True from startSearch until onSearchTextChanged next finishes. While it is true,
     * bindRelations and addMatchingContacts return at once, and handleResponse hands a successful
     * reply to the base class without adding the message-record title or touching the footer.
     */
    private boolean isSearchLoading;

    /**
     * Non-null exactly while the "more messages" footer is attached to the list. handleResponse
     * checks it so that it never adds a second footer, and uses it to know which view to remove.
     */
    private View footerView;

    /**
     * Serializes the arguments to JSON and puts them under the "options" extra of an intent that
     * opens this fragment.
     */
    public static Intent newIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return IntentUtils.createIntent(context, SearchAllRelatieveInfoFragment.class).putExtra("options", args.toJson());
    }

    /**
     * GroupArgs is accepted by newIntent, so group arguments are serialized the same way under
     * "options".
     */
    public static Intent buildIntent(Context context, GroupDetailFragment.GroupArgs args) {
        return newIntent(context, args);
    }

    /**
     * Replaces the header rows with the members from the response. The adapter is emptied first.
     * Then, only if the list is non-empty, a type-1 title is put in front, and a type-2 "more" row
     * is appended when hasMoreUser is above zero (null counts as 0). For three members and
     * hasMoreUser 1 the adapter ends with five rows: title, three members, more-row. The inserts
     * change the response's own list. With no members the header stays empty, though
     * addMatchingContacts may still append apps.
     */
    private void bindRelations(MessageListResp z) {
        if (isSearchLoading)
            return;

        List<GroupRelationInfo> relations = z.relations;
        contactAdapter.getData().clear();
        contactAdapter.notifyDataSetChanged();
        if (Utility.isNotEmpty(relations)) {
            GroupRelationInfo app = new GroupRelationInfo();
            app.itemType = 1;
            app.groupName = getString(R.string.main_right_menu_act_add_members);
            relations.add(0, app);

            if (NumberUtils.orZero(z.hasMoreUser).intValue() > 0) {
                GroupRelationInfo moreUser = new GroupRelationInfo();
                moreUser.itemType = 2;
                moreUser.groupName = getString(R.string.more_contact_fmt);
                relations.add(moreUser);
            }
            contactAdapter.addData(relations);
        }
    }

    /**
     * Appends group apps whose non-empty name contains the current keyword, after the member rows.
     * The test is a case-sensitive substring match, while onSearchTextChanged compares keywords
     * ignoring case. The size check comes after the add, so at most four apps are kept: the fourth
     * match makes the size 4, which is above 3, and ends the loop.
     */
    private void addMatchingContacts() {
        if (isSearchLoading) {
            return;
        }
        if (Utility.isNotEmpty(contacts)) {
            List<ContentHelper.ContentCache> contentCaches = new ArrayList<>();
            for (ContentHelper.ContentCache contentCache : contacts) {
                if (!StringUtils.isNotEmpty(contentCache.getName()))
                    continue;
                if (contentCache.getName().contains(currentKeyword)) {
                    contentCaches.add(contentCache);
                    // The type is written onto the cached object itself, so the entry in contacts
                    // keeps type 3 afterwards; convert draws type-3 rows as apps.
                    contentCache.itemType = 3;
                    //超过三个匹配的应用后停止查找
                    if (contentCaches.size() > 3)
                        break;
                }
            }
            //如果存在匹配的应用列表，需要添加标题
            if (Utility.isNotEmpty(contentCaches)) {
                // This title is a ContentCache, not a GroupRelationInfo, which is why the
                // adapter's type-1 branch checks the class before reading the title text.
                ContentHelper.ContentCache section = new ContentHelper.ContentCache();
                section.itemType = 1;
                section.setTitle(getString(R.string.apps));
                contentCaches.add(0, section);
                contactAdapter.addData(contentCaches);
            }

        }
    }

    /**
     * Left empty, so clearing the box does not reset the header rows or the list here.
     */
    @Override
    protected void onSearchCleared() {

    }

    /**
     * Sends a search for the trimmed box text with the next sequence number and raises
     * isSearchLoading. Its response therefore goes to the base class without rebuilding the
     * header, and the flag stays up until onSearchTextChanged runs again.
     */
    @Override
    protected void startSearch() {
        super.startSearch();
        hideKeyboard();
        isSearchLoading = true;
        String kw = keywordInput.getText().toString().trim();
        searchCall = messageManager.search(kw, groupNumber, getCurrentUserId(), ++searchSequence, getSearchType(),
                getContentUri(), createResponseListener());

    }

    /**
     * Returns false and sends nothing when the trimmed input is empty. A keyword that differs from
     * the current one, ignoring case, bumps searchSequence, cancels the pending call, empties the
     * message list, shows the progress bar and deletes the rows at getContentUri. A change only in
     * case, such as "abc" then "ABC", skips that reset and resends with the same sequence number.
     * In both cases the loader restarts and isSearchLoading is lowered, so the coming response
     * rebuilds the header.
     */
    @Override
    protected boolean onSearchTextChanged() {
        String kw = keywordInput.getText().toString().trim();
        if (kw.length() < 1) {
            return false;
        }

        if (!kw.equalsIgnoreCase(currentKeyword)) {
            searchSequence++;
            if (searchCall != null) {
                searchCall.cancel();
            }
            if (messageAdapter != null) {
                messageAdapter.swapData(null);
                messageAdapter.notifyDataSetChanged();
            }
            clearEmptyView();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            getActivity().getContentResolver().delete(getContentUri(), null, null);
        }
        // Updated even when only the case changed; addMatchingContacts and the footer tap both
        // read it.
        currentKeyword = kw;

        searchCall = messageManager.search(currentKeyword, groupNumber, getCurrentUserId(), searchSequence,
                getSearchType(), getContentUri(), createResponseListener());

        restartLoader();
        isSearchLoading = false;

        return true;
    }

    // 处理服务器反馈结果
    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Responses to this request id are cast to MessageListResp. A reply with code 1
            // rebuilds the header (members, then apps), and unless isSearchLoading is set a type-1
            // message-record title follows. A null reply or other code changes no header rows. On
            // every path the base class then handles the response and load-more is switched off,
            // so the list itself never pages and further messages are reached through the footer.
            case 1085:
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {

                    bindRelations(resp);
                    addMatchingContacts();

                    if (isSearchLoading) {
                        super.handleResponse(response);
                        refreshListView.setLoadMoreVisible(false);
                        refreshListView.setCanLoadMore(false);
                        return;
                    }
                    GroupRelationInfo section = new GroupRelationInfo();
                    section.itemType = 1;
                    section.groupName = getString(R.string.msg_record_fmt);
                    contactAdapter.addData(section);

                    // Adds the footer only when hasMoreMsg is above zero and none is attached, and
                    // removes it when hasMoreMsg is zero or null and one is attached. For example,
                    // hasMoreMsg 5 in two replies adds one footer, and a later 0 removes it.
                    if (NumberUtils.orZero(resp.hasMoreMsg).intValue() > 0 && ViewUtil.isNull(footerView)) {
                        //不包含就添加footview
                        footerView = LayoutInflater.from(getActivity().getApplication()).inflate(
                                R.layout.pref_item_add_with_img, getListView(), false);
                        // onClick uses this id to tell the footer apart from other tapped views.
                        footerView.setId(R.id.custom_id);

                        UIAction.setItemKey(footerView, R.string.more_msg_recored_fmt);
                        ((ImageView) footerView.findViewById(R.id.add)).setImageResource(R.drawable.ico_search_normal);
                        footerView.setOnClickListener(this);
                        getListView().addFooterView(footerView);
                    } else if (NumberUtils.orZero(resp.hasMoreMsg).intValue() <= 0 && ViewUtil.isNotNull(footerView)) {
                        getListView().removeFooterView(footerView);
                        footerView = null;
                    }
                }
                super.handleResponse(response);
                refreshListView.setLoadMoreVisible(false);
                refreshListView.setCanLoadMore(false);
                break;
            // A null reply or a code other than 1 goes to UIAction.handleError and nothing is
            // recorded. Otherwise AppHelper records whether the returned manager list has any
            // entries. An AndroidRuntimeException from AppHelper is printed and swallowed, so this
            // branch does not throw.
            case 309:
                dismissLoadingDialog();
                GroupResp appManagerResp = (GroupResp) response.getData();
                if (appManagerResp == null || appManagerResp.getCode() != 1) {
                    UIAction.handleError(this, getActivity(), response, 0);
                    return;
                }
                List<AppInfo> appInfos = appManagerResp.getAppManagers();
                try {
                    AppHelper.getInstance(getActivity().getApplicationContext())
                            .setHasAppManager(groupName, groupId, groupNumber, groupType,
                                    appInfos != null && !appInfos.isEmpty());
                } catch (AndroidRuntimeException e) {
                    e.printStackTrace();
                }
                break;
            // Only the first relation of a successful reply is used, to open that user's message
            // history in this group. A null or empty relation list, or a null first entry, opens
            // nothing.
            case 10506:
                dismissLoadingDialog();
                SubscriberResp subscriber = (SubscriberResp) response.getData();
                if (subscriber == null || subscriber.getCode() != 1) {
                    UIAction.handleError(this, getActivity(), response, 0);
                    return;
                }
                List<GroupRelationInfo> relations = subscriber.getRelations();
                if (relations == null || relations.isEmpty()) {
                    return;
                }
                GroupRelationInfo info = relations.get(0);
                if (info == null) {
                    return;
                }
                BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, groupName);
                args.setType(2);
                args.setFrom("history");
                args.setMessageType("1005");
                args.setUserId(info.getUserId());
                args.setUserName(info.getName());
                startActivity(NormalActivity.createMessageIntent(getActivity(), args));
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * The group apps are loaded only here, so addMatchingContacts keeps filtering this same list
     * for as long as this fragment lives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        hideKeyboard();
        initLoader();
        contacts = AppHelper.getInstance(getActivity().getApplication()).getGroupApps(getActivity(),
                groupNumber, getCurrentUserId(), groupType, groupCategory);

    }

    /**
     * Only the footer carries custom_id; tapping it opens the keyword message search with type 0
     * for currentKeyword. Any other view goes to the base class.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id != R.id.custom_id) {
            super.onClick(v);
        } else {
            BaseListFragment2.HonorRecordArgs args = new BaseListFragment2.HonorRecordArgs(groupId, groupNumber, groupType, groupName);
            args.setType(0);
            args.setKeyword(currentKeyword);
            startActivity(SearchMessageByKeywordFragment.newIntent(getActivity(), args));
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Dispatches on the header view type. Type 2 opens the full member search for the current
        // keyword and type 3 opens the app. Section titles (type 1) open nothing, and other items
        // open a person page only if they are GroupRelationInfo.
        int itemType = adapter.getItemViewType(position);
        Object object = adapter.getItem(position);
        switch (itemType) {
            case 2:
                //查看跟当前关键字相关的
                Intent intent = SearchUserByKeyWord.buildIntent(getActivity(), groupNumber, currentKeyword);
                startActivity(intent);
                break;
            case 3:
                // Type-3 rows are created only by addMatchingContacts, so this item is a
                // ContentCache. openLinkContent is passed as false.
                ContentHelper.ContentCache cache = (ContentHelper.ContentCache) object;
                boolean openLinkContent = false;
                AppHelper.getInstance(getAppContext())
                        .openApp(getActivity(), cache, groupNumber, groupType, groupId, groupName, getCurrentUserId(),
                                openLinkContent, AppSession.getSessionId(), AppSession.getClientId(), this);
                break;
            case 1:
                break;
            default:
                if (!(object instanceof GroupRelationInfo))
                    return;
                GroupRelationInfo relationInfo = (GroupRelationInfo) object;
                startActivity(NormalActivity.createPersonInfoIntent(getContext(), relationInfo.getUserId(),
                        relationInfo.getGroupNumber(), relationInfo.getName(), false));
                break;

        }

    }

    /**
     * Shows the search bar and turns off pull-to-refresh and load-more; handleResponse turns
     * load-more off again after each search reply.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View searchLayout = view.findViewById(R.id.search_layout);
        searchLayout.setVisibility(View.VISIBLE);
        keywordInput.setHint(R.string.publish_model_essay_key_word_hint);
        refreshListView.setCanLoadMore(false);
        refreshListView.setCanRefresh(false);
    }

    /**
     * Builds the header that holds the member and app rows: a RecyclerView with
     * AppAndContactAdaper inside a vertical LinearLayout, added as a header of the base list so
     * that both scroll together. bindRelations and addMatchingContacts use contactAdapter, so they
     * depend on this having run first.
     */
    @Override
    protected void initListHeader() {
        LinearLayout headLayout = new LinearLayout(getActivity());
        headLayout.setOrientation(LinearLayout.VERTICAL);

        recyclerView = new RecyclerView(getActivity());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        contactAdapter = new AppAndContactAdaper(new ArrayList<>());
        contactAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(contactAdapter);

        headLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        getListView().addHeaderView(headLayout);
    }

    /**
     * Draws the header rows by item type: 1 is a section title, 2 the "more members" link, 3 an
     * app, and 0 or any other type a member.
     */
    public class AppAndContactAdaper extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

        public AppAndContactAdaper(List<MultiItemEntity> data) {
            super(data);
            addItemType(1, R.layout.list_section_item);
            addItemType(0, R.layout.group_member_list_item);
            addItemType(3, R.layout.pref_item_group_chat);
            addItemType(2, R.layout.pref_item_img_key_a);
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            switch (helper.getItemViewType()) {
                case 1:
                    // Titles come from two model classes. The GroupRelationInfo titles from
                    // bindRelations and handleResponse carry their text in groupName, while the
                    // ContentCache title from addMatchingContacts carries it in getTitle.
                    String sectionTitle = "";
                    if (item instanceof GroupRelationInfo) {
                        sectionTitle = ((GroupRelationInfo) item).groupName;
                    } else {
                        sectionTitle = ((ContentHelper.ContentCache) item).getTitle();
                    }
                    helper.setText(R.id.section_title, sectionTitle);
                    break;
                case 2: //更多用户
                    // Type-2 rows are only made by bindRelations, always as GroupRelationInfo with
                    // the text in groupName.
                    helper.setText(R.id.key, ((GroupRelationInfo) item).groupName);
                    helper.setImageResource(R.id.icon, R.drawable.ico_search_normal);
                    break;
                case 3://应用信息
                    ContentHelper.ContentCache group = (ContentHelper.ContentCache) item;
                    helper.setText(R.id.key, group.getName());
                    String iconUrl = group.getIconUrl();
                    ImageLoader.loadIcon(getActivity(), iconUrl, (ImageView) helper.getView(R.id.icon));
                    break;
                default://其他的都当成老师就行
                    // The member layout also has a checkbox, which is hidden here; the avatar is
                    // loaded into the icon view.
                    GroupRelationInfo relationInfo = (GroupRelationInfo) item;
                    helper.setText(R.id.name, relationInfo.name);
                    helper.setText(R.id.mobile_num, relationInfo.mobile);
                    helper.setGone(R.id.checkbox, false);
                    ImageLoader.loadAvatar(getActivity(), relationInfo.getAvatar(), (ImageView) helper.getView(R.id.icon));
                    break;
            }

        }
    }
}
