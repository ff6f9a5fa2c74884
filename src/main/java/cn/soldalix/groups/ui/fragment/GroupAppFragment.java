/*
 * Shows only a blank view: in onActivityCreated it builds one entry intent from the arguments,
 * starts it and closes. createEntryIntent searches the group's stored apps for one whose type
 * matches message_type. A matching app's url leads to a web page; without a url, the publish
 * screen of that type opens with the group's details.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * An app of a group (NormalActivity.createAppIntent, newGroupAppIntent): opens the app's own entry
 * screen by its type (message_type), the publish screen of that type (PublishMessage), or, for an app
 * kept with a page of its own (its url), that page as a web page; then closes.
 */
@FragmentName("GroupAppFragment")
public class GroupAppFragment extends BaseResponseFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved state means the page is being recreated after the entry was already started, so
        // it only closes instead of starting the entry a second time.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            startActivity(createEntryIntent(args.getString("message_type"), args.getString("title"),
                    args.getString("group_id"), args.getString("group_number"), args.getString("group_name"),
                    args.getString("group_type")));
        }
        closeSelf();
    }

    private Intent createEntryIntent(String messageType, String title, String groupId, String groupNumber,
            String groupName, String groupType) {
        String url = null;
        // With no group number there is no lookup, so the publish screen is chosen.
        List<ContentHelper.ContentCache> apps = groupNumber == null ? null
                : GroupManager.queryGroupApps(getActivity(), groupNumber, null, getCurrentUserId());
        if (apps != null) {
            // The loop does not stop at the first match, so url comes from the last app of that
            // type. The title comes from the first matching app that has a name, and only when the
            // caller gave none. For example, matches ("A", "u1") then ("B", "u2") with no title
            // give title "A" and url "u2".
            for (ContentHelper.ContentCache app : apps) {
                if (StringUtils.isEqual(app.getType(), messageType)) {
                    url = app.getUrl();
                    if (StringUtils.isEmpty(title)) {
                        title = app.getName();
                    }
                }
            }
        }
        // An empty url, whether no app matched or the matching app has none, falls back to
        // publishing.
        if (StringUtils.isEmpty(url)) {
            return PublishMessage.createIntent(getActivity(), groupId, groupNumber, groupName, groupType, messageType);
        }
        // The stored url is passed through WebUrls.getFullUrl, and the group's details ride along
        // on the web page intent.
        Intent intent = ViewWebPage.newIntent(getActivity(), StringUtils.nullToEmpty(title), WebUrls.getFullUrl(url));
        ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, messageType);
        return intent;
    }
}
