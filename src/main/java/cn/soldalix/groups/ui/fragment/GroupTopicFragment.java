package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The topics of a group (createTopicIntent: the group page's "__topic" panel entry; "group_id", "group_number",
 * "group_name", "group_type"): the topics ("#topic#", as TextSpanConverter marks them) of the group's messages that
 * the search finds (request 1085, keyword "#"), each with its count of messages; a row lists that topic's messages
 * in the group as a tap on a topic in a message does (SearchMessage, search type 1).
 */
@FragmentName("GroupTopicFragment")
public class GroupTopicFragment extends BaseListFragment3 {

    private static final Pattern TOPIC = Pattern.compile("#([^#\\n]+)#");

    private TopicAdapter adapter;
    /** The rows {topic, count}, counted over the pages the search has answered so far. */
    private final List<String[]> topics = new ArrayList<>();

    @Override
    protected int getTitleRes() {
        return R.string.main_right_menu_filter_topic;
    }

    @Override
    protected int getEmptyTip() {
        return R.string.list_empty;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        adapter = new TopicAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareRequest();
        showLoading();
        search(0);
    }

    /** Asks page page of the group's messages that the search finds for "#" (request 1085). */
    private void search(int page) {
        Message keyword = new Message();
        keyword.setContent("#");
        keyword.setGroupNumbers(getArguments().getString("group_number"));
        MessageService.getInstance(getAppContext()).searchByKeyword(keyword, getCurrentUserId(), page, 0, null,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 1085) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        MessageListResp resp = (MessageListResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        for (Message m : resp.getMessages() == null ? new ArrayList<Message>() : resp.getMessages()) {
            List<String> own = new ArrayList<>();
            Matcher matcher = TOPIC.matcher(StringUtils.emptyIfNull(m.getTitle()) + "\n" + StringUtils.emptyIfNull(m.getContent()));
            while (matcher.find()) {
                if (!own.contains(matcher.group(1))) {
                    own.add(matcher.group(1));
                    count(topics, matcher.group(1));
                }
            }
        }
        if (NumberUtils.orZero(resp.hasMoreMsg).intValue() > 0) {
            // more messages are left: the next page counts on
            search(((MessageService.RequestData) response.getRequestInfo().getData()).getPage() + 1);
            return;
        }
        adapter.setData(topics);
        adapter.notifyDataSetChanged();
    }

    /** One more message of topic: its row {topic, count} counts up, or a new row is added. */
    private static void count(List<String[]> topics, String topic) {
        for (String[] row : topics) {
            if (row[0].equals(topic)) {
                row[1] = String.valueOf(Integer.parseInt(row[1]) + 1);
                return;
            }
        }
        topics.add(new String[]{topic, "1"});
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = getArguments();
        MessageSearchFragment.HonorRecordArgs search = new MessageSearchFragment.HonorRecordArgs(args.getString("group_id"),
                args.getString("group_number"), args.getString("group_type"), args.getString("group_name"));
        String topic = adapter.getItem(position)[0];
        search.setSearchType(1);
        search.setKeyword(topic);
        search.setTitle("#" + topic + "#");
        startActivity(SearchMessage.newIntent(getActivity(), search));
    }

    /** The rows: a topic and how many of the messages found name it. */
    static class TopicAdapter extends BaseListAdapter<String[]> {

        TopicAdapter(android.content.Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.pref_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.key)).setText("#" + getItem(position)[0] + "#");
            ((TextView) convertView.findViewById(R.id.value)).setText(
                    convertView.getContext().getString(R.string.group_topic_count_fmt, Integer.parseInt(getItem(position)[1])));
            return convertView;
        }
    }
}
