/*
 * Home page with a search bar, a banner carousel and, for logged-in users, three entry rows above
 * the inherited message list. onActivityCreated calls getAllSchoolConver, and request id 360
 * responses fill the banner. Tapping a banner item requests its message; the id 1086 reply opens
 * it in the official-account viewer when a local content record matches. Local
 * "action_lastest_message" broadcasts that carry new text are written into the message store for
 * the current group. Clicks are routed by view id: the search bar opens group search, views with
 * id R.id.window open the area school search, and the right image button opens login or the
 * create/join screen depending on login state.
 */
package cn.soldalix.oem;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageQuery;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageItem;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.oem.base.BaseMessageFragment;
import cn.soldalix.oem.view.BannerView;
import cn.soldalix.oem.view.IndexBannerView;

import java.util.ArrayList;
import java.util.List;

@FragmentName("VcourseHomeFragment")
public class VcourseHomeFragment extends BaseMessageFragment implements BannerView.OnBannerItemClickListener {

    /**
     * Sits inside the banner header; item clicks arrive in onBannerItemClick.
     */
    private IndexBannerView bannerView;
    private MGReceiver receiver8;
    /**
     * Created on the first broadcast that needs a write, then reused.
     */
    private MessageQuery messageQuery;

    /**
     * 工厂方法
     *
     * @return fragment insetance
     */
    public static VcourseHomeFragment newInstance() {
        // Starts the fragment with an empty arguments bundle.
        Bundle args = new Bundle();
        VcourseHomeFragment fragment = new VcourseHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int popBackStackSelf() {
        // Returns the layout resource for this screen.
        return R.layout.home_search_layout;
    }

    @Override
    protected int getItemLayoutId() {
        // Also used for the three entry rows that onViewCreated adds as headers.
        return R.layout.home_page_item;
    }

    @Override
    protected void registerActions() {
        super.registerActions();
        // Deliveries for this action arrive in onBroadcastReceived.
        registerLocalReceiver(new String[]{"action_lastest_message"});
        MGReceiver receiver = receiver8;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));

        UIAction.addRightImageButton(view, R.drawable.ic_home_page_add, this);
        View bannerLayout = addHeader(R.layout.banner_view);
        TextView tv = (TextView) view.findViewById(R.id.hint);
        // The hint is a format string filled with the home page title.
        String s = getString(R.string.search_message_hint, getString(R.string.home_page_title));
        tv.setText(s);

        view.findViewById(R.id.container).setOnClickListener(this);

        bannerView = (IndexBannerView) bannerLayout.findViewById(R.id.banner);
        bannerView.setItemClickListener(this);

        // The rows are added only if the user is logged in when the view is created; a later login
        // does not add them until the view is rebuilt.
        if (UserInfo.getInstance().loggedIn) {
            View header = addHeader(getItemLayoutId());
            View classHeader = addHeader(getItemLayoutId());
            View spaceHeader = addHeader(getItemLayoutId());

            fillHomeItem(header, R.string.add_or_create_school, R.string.school_des);
            fillHomeItem(classHeader, R.string.join_class, R.string.class_des);
            fillHomeItem(spaceHeader, R.string.add_person_space, R.string.person_space_des);
        }
    }

    /**
     * Sets the title and description text, a default cover image and a pressed background on the
     * window view, and makes this fragment the row's click listener.
     */
    public void fillHomeItem(View header, int title, int des) {
        View window = header.findViewById(R.id.window);
        window.setBackgroundResource(R.drawable.bg_home_item_pressed);
        TextView tv = (TextView) header.findViewById(R.id.name);
        tv.setText(title);
        tv = (TextView) header.findViewById(R.id.des);
        tv.setText(des);
        ImageView iv = (ImageView) header.findViewById(R.id.avatar);
        iv.setImageResource(R.drawable.bg_default_class_cover_image);
        header.setOnClickListener(this);

    }

    @Override
    public void onBannerItemClick(BannerView.BannerItem item) {
        showLoadingMessage( R.string.please_wait);
        // Banner items are cast to Media, which matches the medias list handed to the banner under
        // request id 360.
        Media m = (Media) item;
                // Sends the banner item's message id as a string; the reply returns as request id
                // 1086.
                MessageService.newInstance(getAppContext()).requestMessage(String.valueOf(m.getMsgId()),
                        createResponseListener());
    }

    @Override
    public void onBroadcastReceived(Intent intent) {
        super.onBroadcastReceived(intent);
        // Without a current group there is no group to attach the text to, so only the base
        // handling runs.
        if (currentGroup == null) {
            return;
        }

        String info = intent.getStringExtra("text");
        // The last known message for the group is the comparison point, so repeated text is not
        // inserted twice; a missing entry becomes an empty Data so the comparison still works.
        MessageItem.Data state = latestMessages.get(currentGroup.getGroupId());
        if (state == null) {
            state = new MessageItem.Data();
        }

        if (StringUtils.isNotEmpty(info) && !info.equals(state.content)) {

            // A missing time extra gives 0, which is what gets formatted.
            long time = intent.getLongExtra("create_course_by_apply ", 0);
            MessageItem.Data item = new MessageItem.Data();
            ArrayList<MessageItem.Data> list = new ArrayList<>();
            list.add(item);
            item.content = info;
            item.groupId = currentGroup.getGroupId();
            item.createTime = DateUtils.formatTime(getActivity(), time);
            if (messageQuery == null) {
                messageQuery = new MessageQuery(getContext());
            }
            // Inserts the single new item for the current user.
            messageQuery.insertMessages(list, getCurrentUserId(), 1);
        }

    }

    @Override
    protected void onHomeDataLoaded(ArrayList<GroupInfo> itemList) {
        // Only delegates to the base class.
        super.onHomeDataLoaded(itemList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored in the inherited groupManager field before the request is made.
        groupManager = new GroupManager(getActivity().getApplication());
        groupManager.getAllSchoolConver(createResponseListener());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;
        if (id == R.id.container) { //搜索栏 --- 搜索群组
            intent = SearchAllGroupFragment.newIntent(getActivity());

        } else if (id == R.id.window) {

            intent = SearchSchoolByAreaFragment.createIntent(getActivity());
        } else {
            super.onClick(v);
            return;
        }

        // intent is never null here, because the only branch that leaves it unset returns before
        // this line.
        startActivity(intent);
    }

    @Override
    protected void onRightImageClick(View v, int which) { //创建加入 学校群
        super.onRightImageClick(v, which);
        Intent intent;
        // Logged-out users are sent to Login instead of the create/join screen.
        if (!UserInfo.getInstance().loggedIn) {
            intent = Login.buildIntent(getActivity());
        } else {
            intent = CreateClassJoinSchoolFragment.createIntent(getActivity());
        }
        startActivity(intent);
    }

    @Override
    protected void dispatchResponse(Response r) {

        switch (r.getRequestInfo().getRequestId()) {

            case 360: {
                dismissLoadingDialog();
                MessageListResp response = (MessageListResp) r.getData();
                // A null response or an empty medias list leaves the banner as it was.
                List<Media> medias = response == null ? null : response.medias;
                if (Utility.isNotEmpty(medias)) {
                    bannerView.setDatas(medias);
                }
            }
            break;
            case 1086: {
                dismissLoadingDialog();
                MessageListResp response = (MessageListResp) r.getData();
                Message m = response == null ? null : response.getMessage();
                if (m != null) {

                    String s = m.getGroupIdValue();
                    // Looks up the local official-account record by the message's group id value
                    // and the current user.
                    ContentHelper.ContentRecord record = ContentHelper.ContentRecord.find(getActivity(), ContentUris2.AppType.OFFICIAL_ACCOUNT,
                            s, getCurrentUserId());
                    // With no matching record nothing is opened; the dialog has already been
                    // dismissed.
                    if (record == null) {
                        return;
                    }


                    startActivity(ViewOfficalAccountMessage.newIntent(getActivity(), record.getGroupId(),
                            record.getAccountId(), record.getTitle(), record.getAvatarUrl(),
                            String.valueOf(m.getId()), MessageService.getMessageUri(record.getAccountId()), false));
                }
            }
            break;
            default:
                // All other ids go to the base message handling.
                super.dispatchResponse(r);

                break;


        }
    }
}
