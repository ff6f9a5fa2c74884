/*
 * Settings screen for one group and message type: it reads the message type, group type and group
 * number from its arguments, looks up the group id, and builds a vertical list of tappable rows.
 * Rows carry String tags that onClick maps to the remind editor or to web pages for table
 * settings, while views without a String tag fall through to the base title-bar handling. When a
 * group number is present, a remind settings request is sent and its reply fills the remind row's
 * text.
 */
package cn.soldalix.groups.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ChartUrlBuilder;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.RemindSettingsData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ViewUtil;

@FragmentName("BaseSettingFragment")
public class BaseSettingFragment extends BaseFragment  {

    protected String messageType;
    protected String groupType;
    protected String groupNumber;
    protected String groupId;

    /**
     * Set in onViewCreated; the add-row methods use it together with itemContainer, so rows can
     * only be added after the view exists.
     */
    private LayoutInflater inflater;
    private LinearLayout itemContainer;
    private RemindSettingsData.RemindSet remindSet;
    private TextView remindView;

    /**
     * The extra keys written here are the same ones onCreate reads back from getArguments.
     */
    public static Intent createIntent(Context context, Class c, String messageType, String groupType,
                                      String groupNumber) {
        return IntentUtils.newIntent(context, c)
                .putExtra("message_type", messageType)
                .putExtra("group_type", groupType)
                .putExtra("group_number", groupNumber);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.base_setting_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here; a missing key leaves the matching field null.
        Bundle arguments = getArguments();
        messageType = arguments.getString("message_type");
        groupType = arguments.getString("group_type");
        groupNumber = arguments.getString("group_number");
        // groupId is looked up in the content store by group number and current user, so it
        // depends on groupNumber having been read first.
        groupId = ContentHelper.ContentRecord.getGroupId(getActivity(), ContentUris2.AppType.CONTENT_URI, groupNumber, getCurrentUserId());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inflater = LayoutInflater.from(getContext());
        itemContainer = (LinearLayout) findViewInRoot(R.id.setting_items);
        // When the layout has no setting_items view, rows go into a new vertical LinearLayout
        // outside the view hierarchy; initSettingItems returns it so a caller can place it.
        if (itemContainer == null) {
            itemContainer = new LinearLayout(getActivity());
            itemContainer.setOrientation(LinearLayout.VERTICAL);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof String) {
            // Opens the remind editor for this group and message type; once remind settings have
            // loaded with an id, that id is added as the book_id extra.
            if ("tag_remind".equals(tag)) {
                Intent i = SetRemindFragment.createRemindIntent(getActivity(), groupId, messageType);
                if (remindSet != null) {
                    Long bookId = remindSet.id;
                    if (bookId != null) {
                        i.putExtra("book_id", bookId);
                    }
                }
                // Request code 8738 ties the result to this callback, which copies the returned
                // text extra into remindView only when that row is visible and the text is not
                // empty.
                startActivityForResultWithCallback(i, 8738, new ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        String content = data.getStringExtra("text");
                        if (ViewUtil.isVisible(remindView) && StringUtils.isNotEmpty(content)) {
                            remindView.setText(content);
                        }
                    }
                });
            } else if ("tag_table_setting".equals(tag)) {
                // Both web pages get a URL from ChartUrlBuilder built with the session user id and
                // message type, plus the session token, user id, device id and user name as
                // extras.
                String url = ChartUrlBuilder.getInstance()
                        .buildUrl(getActivity(), ChartUrlBuilder.getInstance().tableSettingUrl, AppSession.getUserId(), messageType);
                Intent i = ViewWebPage.createIntent(getActivity(),
                        getActivity().getString(R.string.summary_setting),
                        url);
                ViewWebPage.putSessionExtras(i, AppSession.getToken(), AppSession.getUserId(), AppSession.getDeviceId(), AppSession.getUserName(), messageType);
                startActivity(i);

            } else if ("tag_add_new_table".equals(tag)) {
                String url = ChartUrlBuilder.getInstance()
                        .buildUrl(getActivity(), ChartUrlBuilder.getInstance().addTableUrl, AppSession.getUserId(), messageType);
                Intent i = ViewWebPage.createIntent(getActivity(),
                        getActivity().getString(R.string.summary_setting),
                        url);
                ViewWebPage.putSessionExtras(i, AppSession.getToken(), AppSession.getUserId(), AppSession.getDeviceId(), AppSession.getUserName(), messageType);
                startActivity(i);
            }
            // Every String-tagged click ends here, including tags not matched above, so super only
            // sees views without a String tag.
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.exam_score_grade_set);
        // isSettingEnabled returns true by default, so only subclasses that return false get the
        // default rows.
        if (!isSettingEnabled()) {
            initSettingItems();
        }
    }

    public ViewGroup initSettingItems() {
        // 提醒
        remindView = addTextItemWithTag(R.string.app_remind_fmt, this, "tag_remind");
        addTextItemWithTag(R.string.summary_setting, this, "tag_table_setting");
        addTextItemWithTag(R.string.table_add, this, "tag_add_new_table");
        // The remind request is sent only when a group number is present; dispatchResponse reads
        // request 351 as RemindSettingsData and writes its description into remindView.
        if (groupNumber != null) {
            ensureHandler();
            new GroupManager(getActivity().getApplicationContext())
                    .requestRemindSettings(groupId, messageType, getCurrentUserId(), createResponseListener());
        }
        return itemContainer;
    }

    public TextView addTextItemWithTag(@StringRes int key, View.OnClickListener l, Object tag) {
        return addTaggedItemView(R.layout.pref_item_a, R.id.value, key, l, tag);
    }

    /**
     * @return 为 true 时不添加默认的设置项, 默认是 true
     */
    public boolean isSettingEnabled() {
        return true;
    }

    public TextView addTextItemWithId(@NonNull int index, @StringRes int key,  View.OnClickListener l) {
        return addItemView(R.layout.pref_item_a, index, R.id.value, key, l);
    }

    public <T> T addTaggedItemView(@LayoutRes int layout, @IdRes int id, @StringRes int key,
                                   @Nullable View.OnClickListener listener, Object tag) {
        // Inflating with itemContainer as parent gives the row proper layout params without
        // attaching it; addView then appends it last. The layout must contain a TextView with id
        // key.
        View v = inflater.inflate(layout, itemContainer, false);
        v.setOnClickListener(listener);
        TextView keyView = (TextView) v.findViewById(R.id.key);
        keyView.setText(key);
        v.setTag(tag);
        itemContainer.addView(v);
        // The cast is unchecked, so the caller's T must match the view found under the given id.
        return (T) v.findViewById(id);
    }

    public <T> T addItemView(@LayoutRes int layout, @NonNull int index, @IdRes int id, @StringRes int key,
                             @Nullable View.OnClickListener listener) {
        View v = inflater.inflate(layout, itemContainer, false);
        // The row's own id is set to index so that click handlers can tell rows apart by id.
        v.setId(index);
        v.setOnClickListener(listener);
        TextView keyView = (TextView) v.findViewById(R.id.key);
        keyView.setText(key);
        itemContainer.addView(v);
        return (T) v.findViewById(id);
    }

    @Override
    protected void dispatchResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 351: {
                RemindSettingsData data = (RemindSettingsData) response.getData();
                remindSet = data.remindSets;
                // remindSet is stored before the null check, so a reply without settings also
                // drops any earlier set, and onClick then adds no book_id.
                if (remindSet == null) return;
                String text = remindSet.description;
                if (ViewUtil.isVisible(remindView) && StringUtils.isNotEmpty(text)) {
                    remindView.setText(text);
                }
                break;
            }
            default:
                super.dispatchResponse(response);
                break;
        }
    }
    /**
     * The row gets no click listener; the caller reads or sets its state through the returned
     * CheckBox.
     */
    public CheckBox addCheckBoxItem(@NonNull int index, @StringRes int key) {
        return addItemView(R.layout.pref_item_check, index, R.id.chk_is_work_on, key, null);
    }

}
