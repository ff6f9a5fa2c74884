/*
 * Shows a ranking list for one message in a group, one row per member with avatar, name and a
 * value. onCreate reads the group, the message and the navigation options from the arguments, and
 * decides whether rows may be opened. onActivityCreated fills the list from a cached response and
 * then asks the server again. When request id 4354 answers, dispatchResponse replaces the rows and
 * the title. The adapter's arrow and onItemClick use the same test, viewable equal to "1" plus the
 * readed flag, so an arrow shows exactly on the rows that open a member's answers.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupRequest;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.PraxisRankResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.view.GroupMemberItemViews;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("PraxisRankFragment")
public class PraxisRankFragment extends BaseListFragment3
        implements View.OnClickListener, AdapterView.OnItemClickListener{

    private String groupNumber;
    private String msgId;
    private PraxisRankAdapter adapter;
    private String messageType;
    private boolean fromVc;
    /**
     * Read from the arguments only when fromVc is true, and passed on to the user-answer intent
     * only in that case.
     */
    private String parentId;
    /**
     * Set together with messageType only when the arguments carry message_type. Otherwise both
     * stay null, and taps go to the user-answer screen.
     */
    private String type;
    /**
     * True when the current user's group role is "2" or the is_readed argument matches
     * AnswerFlags.READ. Without it no row shows an arrow or reacts to taps.
     */
    private boolean readed;
    /**
     * Optional title from the arguments; when it is empty, onViewCreated uses the default rank
     * title string.
     */
    private String title;

    /**
     * Called for both the cached response and the server reply on the same adapter, so the second
     * call replaces the rows of the first.
     */
    private void showItems(List<PraxisRankResp.PraxisRankItem> items){
        PraxisRankAdapter adapter = getAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Created lazily so that showItems and onActivityCreated share one instance, whichever of them
     * runs first.
     */
    private PraxisRankAdapter getAdapter(){
        if(adapter == null){
            adapter = new PraxisRankAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A reply can arrive after the fragment is detached, when getActivity() is null and there
        // is nothing to update.
        if(!isAdded()){
            return;
        }
        int requestId  = response.getRequestInfo().getRequestId();
        // Only request id 4354 is handled here; every other reply goes to the base fragment.
        if(requestId != 4354){
            super.dispatchResponse(response);
        }else {
            PraxisRankResp praxisRankResp = (PraxisRankResp) response.getData();
            // A missing body, or any code other than 1, is reported through
            // UIAction.handleResponseError and leaves the current rows in place, including cached
            // ones.
            if(praxisRankResp == null || praxisRankResp.getCode() != 1){
                UIAction.handleResponseError(this, getActivity(), response, 0);
                return;
            }
            PraxisRankResp.PraxisRankData resData = praxisRankResp.getRankData();
            String rankTitle;
            // The top-level title wins and the rank data's title is only a fallback. For example,
            // a top title of "" and a data title of "A" gives "A". If both are empty, the current
            // title is kept.
            if(StringUtils.isEmpty(praxisRankResp.getTitle())){
                rankTitle = resData != null ? resData.getTitle() : null;
            }else{
                rankTitle = praxisRankResp.getTitle();
            }
            if(!StringUtils.isEmpty(rankTitle)){
                UIAction.setTitle(this, rankTitle);
            }
            // Without rank data the list is left as it is rather than cleared.
            if(resData != null){
                showItems(resData.getItems());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assumes the fragment was given arguments; getArguments() returning null would throw
        // here.
        groupNumber = args.getString("group_number");
        msgId = args.getString("msg_id");
        args.getString("text");
        String myId = getCurrentUserId();
        fromVc = args.getBoolean("from_vc");
        if(fromVc){
            parentId = args.getString("parent_id");
        }
        if(args.containsKey("message_type")){
            messageType = args.getString("message_type");
            type = args.getString("type");
        }
        // Defaults to 0 when the argument is absent, so in that case only the role check can set
        // readed.
        int isReaded = args.getInt("is_readed", 0);
        if("2".equals(ContentHelper.GroupMember.queryUserRole(getActivity(), groupNumber, myId, myId))
                ||(Constants.AnswerFlags.READ.intValue() == isReaded)){
            readed = true;
        }
        if(args.containsKey("title")){
            title = args.getString("title");
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The cached load and dispatchResponse later overwrite this title whenever they carry a
        // non-empty one.
        if(StringUtils.isEmpty(title)){
            UIAction.setTitle(this, R.string.praxis_rank_title);
        }else{
            UIAction.setTitle(this, title);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String myId  = getCurrentUserId();
        ContentHelper.ChannelRecord channelRecord =
                ContentHelper.ChannelRecord.query(getActivity(), MessageService.getGroupId(groupNumber), msgId, myId);
        //判读用户是否交卷，没交卷要在title下提示
        if(channelRecord != null){
            String status = channelRecord.getType();
            // The tip shows if either condition holds: status "1047" on the user's own record, or
            // status "1069" with a known group where the user's role is "2".
            if(("1047".equals(status)&&StringUtils.isSame(channelRecord.getUserId(),myId))
                    || ("1069".equals(status)&&!StringUtils.isEmpty(groupNumber) &&"2".equals(ContentHelper.GroupMember.queryUserRole(getActivity(), groupNumber, myId, myId)))){
                UIAction.showTopTip(getView(), R.string.remind_un_commit, this);
            }
        }
        ListView listView = getListView();
        // The adapter is attached before any data arrives, so the cached rows below appear at
        // once.
        listView.setAdapter(getAdapter());
        // The cache key is built from the same user, "praxis_rank" tag, group and message as the
        // request below, with the remaining parts null.
        String content = GroupRequest.buildCacheKey(myId,
                "praxis_rank", groupNumber, msgId, null, null, null, null, null, null, null);
        PraxisRankResp praxisRankResp =
                Utility.loadCachedResponse(getActivity(), myId, content, PraxisRankResp.class);
        // Cached data is shown only when its code is 1. The title choice here follows the same
        // order as in dispatchResponse.
        if(praxisRankResp != null && praxisRankResp.getCode() == 1){
            PraxisRankResp.PraxisRankData resData = praxisRankResp.getRankData();
            if(resData != null){
                showItems(resData.getItems());
                if(!StringUtils.isEmpty(praxisRankResp.getTitle())){
                    UIAction.setTitle(this, praxisRankResp.getTitle());
                }else if(!StringUtils.isEmpty(resData.getTitle())){
                    UIAction.setTitle(this, resData.getTitle());
                }
            }
        }
        // The loading dialog shows even when cached rows are already visible, because the fresh
        // request is always sent. The request uses the application context.
        showLoadingDialog();
        GroupRequest groupRequest = new GroupRequest(getActivity().getApplicationContext());
        groupRequest.requestRankList(myId,groupNumber, msgId,
                "praxis_rank", true, new WeakRefResponseListener(this));
    }

    @Override
    protected int getLayoutResId() {
        // fromVc selects the layout with an action bar; otherwise the preference list layout is
        // used.
        return !fromVc ? R.layout.pref_list_view : R.layout.action_bar_list_view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.title_right_btn){
            Intent answerSheetIntent =
                    NormalActivity.createAnswerSheetIntent(getActivity(), msgId, groupNumber);
            // messageType is null when the arguments had no message_type.
            answerSheetIntent.putExtra("message_type", messageType);
            startActivity(answerSheetIntent);
        }else{
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent instanceof ListView){
            // A tap on a header view gives a negative data index and is ignored.
            if(position - ((ListView) parent).getHeaderViewsCount() < 0){
                return;
            }
        }
        // ListView.getItemAtPosition already accounts for header views, so the raw position is
        // passed.
        PraxisRankResp.PraxisRankItem item = (PraxisRankResp.PraxisRankItem) parent.getItemAtPosition(position);
        if(item == null){
            return;
        }
        //可以跳转
        if("1".equals(item.getViewable()) && readed ){
            Intent intent;
            // For example, a missing message_type, or any type other than "18", opens the single
            // user's answer. Only a non-empty message type together with type "18" opens the
            // member answer screen, with contact_id set to the row's user.
            if(StringUtils.isEmpty(messageType) || !"18".equals(type)){
                intent = NormalActivity.createUserAnswerIntent(getActivity(), msgId, item.getUserId(),
                        item.getName());
                // With fromVc, the flag, the parent id and the group number are also copied into
                // the intent.
                if(fromVc){
                    NormalActivity.setFromVc(intent, true);
                    NormalActivity.setParentId(intent, parentId);
                    NormalActivity.setGroupNumber(intent, groupNumber);
                }

            }else{
                intent = NormalActivity.createMemberAnswerIntent(getActivity(),msgId, groupNumber, item.getName(), messageType);
                intent.putExtra("contact_id", item.getUserId());
            }
            if(intent != null){
                startActivity(intent);
            }
        }
    }

    public class PraxisRankAdapter extends BaseListAdapter<PraxisRankResp.PraxisRankItem>{

        private Resources resources;

        public PraxisRankAdapter(Context context) {
            super(context);
            resources = context.getResources();
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // Inflated rows keep their views in a ViewHolder tag, so recycled rows skip the
            // findViewById calls.
            ViewHolder viewHolder = null;
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.praxis_rank_item, parent, false);
                viewHolder.item = convertView.findViewById(R.id.item);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.key = (TextView) convertView.findViewById(R.id.key);
                viewHolder.value = (TextView) convertView.findViewById(R.id.value);
                viewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PraxisRankResp.PraxisRankItem item = getItem(position);
            ImageLoader2.displayAvatar(viewHolder.icon, item.getAvatar());
            viewHolder.key.setText(StringUtils.nullToEmpty(item.getName()));
            viewHolder.value.setText(StringUtils.nullToEmpty(item.getValue()));
            String itemStatus = item.getStatus();
            // Any status whose text differs from AnswerFlags.READ, including null, is drawn in the
            // warning colour.
            if(!StringUtils.isEqual( String.valueOf(Constants.AnswerFlags.READ), itemStatus )){
                viewHolder.value.setTextColor(resources.getColor(R.color.text_warn));
            }else{
                viewHolder.value.setTextColor(resources.getColor(R.color.pref_item_value_normal));
            }
            // This is the same test as in onItemClick, so the arrow marks exactly the rows that
            // can be opened.
            if("1".equals(item.getViewable()) && readed){
                viewHolder.arrow.setVisibility(View.VISIBLE);
            }else {
                viewHolder.arrow.setVisibility(View.GONE);
            }
            UIAction.setBackground(viewHolder.item, getItemBackground(position));
            return convertView;
        }

        @Override
        protected int getItemBackground(int position) {
            // The last row gets the background without a divider; every other row uses the list
            // item background.
            if(position == getCount() - 1){
                return R.drawable.bg_pref_item_divider_none;
            }
            return R.drawable.bg_notify_list_item;
        }

        /**
         * Only icon is declared here; item, key, value and arrow come from ViewHolderBase.
         */
        class ViewHolder extends GroupMemberItemViews.ViewHolderBase{
            ImageView icon;

        }
    }

}
