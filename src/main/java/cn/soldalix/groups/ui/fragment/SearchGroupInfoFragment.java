/*
 * Shows a school or company card passed in as JSON and lets the user apply to join it. onCreate
 * reads the arguments and parses the card, closing the fragment when the card is absent or
 * unparseable. onViewCreated binds the views and adapts the title and rows to selectType, and
 * onActivityCreated fills them from the card. Tapping the auth row sends a join application
 * through GroupManager; dispatchResponse handles request 290 by returning an empty result on
 * success or showing an error.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.EduInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SearchGroupInfoFragment")
public class SearchGroupInfoFragment extends BaseResponseFragment implements View.OnClickListener {

    /**
     * From the "select_type" argument, default 0: 0 gives the school title and any other value the
     * company title, while only exactly 1 also hides the type row.
     */
    private int selectType;
    protected String groupId;
    protected String groupNumber;
    private TextView groupNameView;
    private TextView schoolFullNameView;
    private TextView schoolAreaView;
    private View schoolAreaLayout;
    private View schoolTypeLayout;
    private TextView schoolTypeView;
    /**
     * Card parsed from the "text" argument in onCreate; when it is null the fragment is closing
     * and the views are left empty.
     */
    protected EduInfo.ContactCard groupInfo;

    private ImageView avatarView;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_group_info, container, false);
    }

    /**
     * Builds a GroupResp holding one GroupInfo with the given group number, the card's group id
     * and identify "1", and sends it with applyAuth for the current user. A missing card or group
     * id sends nothing and shows no message.
     */
    protected void submitJoinRequest(EduInfo.ContactCard groupInfo, String groupNumber) {
        if (null == groupInfo || null == groupInfo.getGroupId()) {
            return;
        }
        GroupInfo notify = new GroupInfo();
        notify.setGroupNumber(groupNumber);
        notify.setGroupId(groupInfo.getGroupId());
        notify.setIdentify("1");
        List<GroupInfo> list = new ArrayList<GroupInfo>();
        list.add(notify);
        GroupResp result = new GroupResp();
        result.setGroups(list);
        ensureHandler();
        showLoadingById(R.string.submitting_data, false);
        GroupManager manager = new GroupManager(getActivity());
        manager.applyAuth(result, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Responses that reach a fragment that is no longer added are dropped before any view or
        // activity is touched.
        if (!isAdded()) {
            return;
        }
        int id = response.getRequestInfo().getRequestId();
        if (id != 290) {
            super.dispatchResponse(response);
        } else {
            // Only code 1 counts as success; anything else, including a null body, goes to
            // showError and the page stays open.
            BaseResp resq = (BaseResp) response.getData();
            if (resq == null || resq.getCode() != 1) {
                UIAction.showError(this, getActivity(), response, 0);
                return;
            }
            // The caller gets an empty intent, so it learns only that the application went
            // through.
            Intent data = new Intent();
            returnResult(data);
        }
    }

    /**
     * Fills the views from groupInfo, and does nothing when it is null, since onCreate closes the
     * fragment when the card is missing or cannot be parsed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (groupInfo == null) {
            return;
        }
        groupNameView.setText(StringUtils.emptyIfNull(groupInfo.getName()));
        schoolFullNameView.setText(StringUtils.emptyIfNull(groupInfo.getFullName()));
        schoolAreaView.setText(StringUtils.emptyIfNull(groupInfo.getArea()));
        schoolTypeView.setText(StringUtils.emptyIfNull(groupInfo.getType()));
        String icon = groupInfo.getLogo();
        // The logo is loaded only when the card has one and external storage is ready. The small
        // school cover serves as the image while loading, for an empty URI and on failure, and the
        // loaded image is drawn in a circle.
        if (!StringUtils.isEmpty(icon) && FileUtils.isExternalStorageReady()) {

            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = ImageLoader2.DisplayOptions.builder();
            builder.resetViewBeforeLoading(true);
            builder.cacheInMemory(true);
            builder.considerExifParams(true);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.showImageOnLoading(R.drawable.ic_school_cover_small);
            builder.showImageForEmptyUri(R.drawable.ic_school_cover_small);
            builder.showImageOnFail(R.drawable.ic_school_cover_small);

            builder.displayer(new ImageLoader2.CircleDisplayer(true));
            com.nostra13.universalimageloader.core.DisplayImageOptions options = builder.build();

            // The stored logo value is turned into a full address by WebUrls before loading.
            String avatarUrl = WebUrls.getLogoUrl(icon);
            ImageLoader2.displayImage(avatarView, avatarUrl, options);
        } else {
            // Without a logo, the view is cleared through ImageLoader2 and then given the default
            // cover directly.
            ImageLoader2.clear(avatarView);
            avatarView.setImageResource(R.drawable.ic_school_cover_small);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                return;
            case R.id.auth_item:
                submitJoinRequest(groupInfo, groupNumber);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The fragment expects arguments; they are read here without a null check.
        groupId = arguments.getString("group_id");
        arguments.getString("group_name");
        groupNumber = arguments.getString("group_number");
        selectType = arguments.getInt("select_type", 0);
        String infoStr = arguments.getString("text");
        // An empty or missing card closes the fragment before parsing; an unparseable card closes
        // it after parsing.
        if (StringUtils.isEmpty(infoStr)) {
            closeSelf();
            return;
        }
        groupInfo = EduInfo.ContactCard.fromJson(infoStr);
        if (groupInfo == null) {
            closeSelf();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, popBackStackSelf());
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        avatarView = (ImageView)view.findViewById(R.id.avatar);
        groupNameView = (TextView) view.findViewById(R.id.group_name);
        schoolFullNameView = (TextView) view.findViewById(R.id.school_full_name);
        schoolAreaView = (TextView) view.findViewById(R.id.school_area);
        schoolAreaLayout = view.findViewById(R.id.school_area_layout);
        schoolTypeLayout = view.findViewById(R.id.school_type_layout);
        schoolTypeView = (TextView) view.findViewById(R.id.school_type);
        view.findViewById(R.id.auth_item).setOnClickListener(this);

        // With selectType 1 the area row becomes the last visible row, so its background is
        // switched to the one without a divider and the type row is hidden.
        if (1 == selectType) {
            UIAction.setBackgroundResource(schoolAreaLayout, R.drawable.bg_pref_item_divider_none);
            schoolTypeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the title used in onViewCreated: school info for selectType 0, company info for any
     * other value.
     */
    protected String popBackStackSelf() {
        return getString(selectType == 0 ? R.string.school_info_title : R.string.company_info_title);
    }

}
