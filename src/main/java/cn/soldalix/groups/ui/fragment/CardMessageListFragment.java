package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageQuery;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.utils.FragmentName;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's content: the message list of the group chosen in the left menu, under the
 * home screen's own title bar. The home screen binds the group ({@link #bindGroup}) and passes
 * on its drawer and title bar events.
 */
@FragmentName("CardMessageListFragment")
public class CardMessageListFragment extends MessageListFragment {

    private DrawerLayout drawerLayout;
    private String role;
    private String ownerId;
    private List<ContentHelper.GroupSetting> settings;
    private String groupAvatar;

    @Override
    protected int getLayoutId() {
        return R.layout.card_message_list;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The publish button (CustomImageButton): the publish screen of the current group, whose app
        // panel leads to each app's own publish screen.
        view.findViewById(R.id.publish_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupNumber != null) {
                    startActivity(PublishMessage.createIntent(getActivity(), groupId, groupNumber, groupName, groupType));
                }
            }
        });
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSettings(List<ContentHelper.GroupSetting> settings) {
        this.settings = settings;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /** Shows the messages of the group. */
    public void bindGroup(String id, String number, String name, String type, String avatar, boolean mute,
                          ArrayList<ContentHelper.ContentCache> groups, String appId) {
        groupAvatar = avatar;
        setGroup(id, number, name, type);
    }

    /** New unread counts of the group: the list is asked for again. */
    public void updateUnreadStats(MessageQuery.UnreadStats stats) {
        requestMessages();
    }

    public void onOpenMenu() {
    }

    public void onDrawerShown() {
    }

    public void onDrawerSettling() {
    }

    /** The title bar's right button (about): the drawer closes, the page of the group opens. */
    public void onTitleRightClick() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        if (TextUtils.isEmpty(groupNumber)) {
            return;
        }
        Intent intent = NormalActivity.buildGroupIntent(getActivity(), groupId, groupNumber, groupName, groupType);
        if (!TextUtils.isEmpty(groupAvatar)) {
            intent.putExtra("group_avatar", groupAvatar);
        }
        startActivity(intent);
    }
}
