/*
 * Shows the detail of one evaluation as a flat list of items and their scores, with a running
 * total. onCreate reads the group, message and person arguments and looks up the group name
 * locally. onViewCreated sets the titles, the total-score row and the adapter, and
 * onActivityCreated then requests the detail, so the views exist before any reply arrives.
 * dispatchResponse passes a reply with request id 1306 and code 1 to bindDetailData, which
 * rebuilds the list with each item followed by its scores, sums the score values and, once per
 * view, adds the evaluation text and media as a footer. onDestroyView releases that footer view
 * and allows it to be added again.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseCategoryRequest;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.EvaluateResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseItemAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 自评详情
 */
@FragmentName("SelfEvaluateDetailFragment")
public class SelfEvaluateDetailFragment extends BaseResponseFragment implements View.OnClickListener {

    private ListView listView;

    private TextView totalScoreView;

    private EvaluateDetailAdapter detailAdapter;

    /**
     * Flat list shown by the adapter, in which each evaluation item is followed by one synthetic
     * row per score.
     */
    private List<EvaluateResp.EvaluateData.EvaluateItem> detailItems;

    private String msgId;

    /**
     * Group name from the local member record; used as the subtitle when no person name was
     * passed, while groupTitle from the arguments goes to the footer view.
     */
    private String groupName;

    private String groupTitle;
    private String groupNumber;
    private String personName;
    private String messageType;

    private CourseCategoryRequest evaluateService;

    private MessageHeaderView headerView;

    /**
     * Set once the footer has been added, so later replies do not add it again; onDestroyView
     * clears it.
     */
    private boolean headerShown;

    /**
     * Sum of score values from the latest bind; reset to 0 before each rebuild.
     */
    private int prizeCount;

    private MessageModel buildEvaluateModel(Message evaluate) {
        if (evaluate == null) {
            return null;
        }

        MessageModel msg = new MessageModel();
        Utility.fillMessageModel(getActivity(), msg, evaluate);
        return msg;
    }

    /**
     * Adds the footer only when the reply has text or at least one media; otherwise headerShown
     * stays false and a later reply can still add it.
     */
    private void showEvaluateHeader(EvaluateResp responses) {
        if (headerShown) {
            return;
        }

        String content = responses.getContent();
        List<Media> mediaList = responses.getMedias();
        if (!StringUtils.isEmpty(content) || (mediaList != null && !mediaList.isEmpty())) {
            Message evaluate = new Message();
            // msgId must parse as a long here, or Long.valueOf throws NumberFormatException.
            evaluate.setId(Long.valueOf(msgId));
            evaluate.setContent(StringUtils.nullToEmpty(content));
            evaluate.setMedias(mediaList);
            MessageModel m = buildEvaluateModel(evaluate);
            if (m == null) {
                return;
            }

            // The layout is inflated against the list for its layout parameters but not attached;
            // only the inner view found by id is added to the list.
            View container = LayoutInflater.from(getActivity()).inflate(R.layout.message_header_view, listView, false);
            headerView = (MessageHeaderView) container.findViewById(R.id.message_header_view);
            TextView tv = (TextView) headerView.findViewById(R.id.section_title);
            tv.setText(R.string.evaluation_content);
            // Although named a header, it is added as a non-selectable footer, so it appears below
            // all rows.
            listView.addFooterView(headerView, null, false);
            headerView.setFromEvaluate(true);
            headerView.bind(this, m, getCurrentUserId(), msgId, "", groupNumber, groupTitle, "");
            headerShown = true;
        }
    }

    private void bindDetailData(EvaluateResp response) {
        List<EvaluateResp.EvaluateData.EvaluateItem> list = response.getItems();
        // The field is null only on the first bind, when it gets a fresh list; later binds clear
        // and refill the same list.
        List<EvaluateResp.EvaluateData.EvaluateItem> detailItems = this.detailItems;
        if (detailItems == null) {
            this.detailItems = new ArrayList<>();

        } else {
            detailItems.clear();
        }
        prizeCount = 0;
        if (list != null && !list.isEmpty()) {
            // The footer is considered only when the reply has at least one item.
            showEvaluateHeader(response);
            for (EvaluateResp.EvaluateData.EvaluateItem info : list) {
                // 按项目增加
                this.detailItems.add(info);
                List<EvaluateResp.EvaluateData.EvaluateItem.EvaluateScore> scoreList = info.getScores();
                if (scoreList != null && !scoreList.isEmpty()) {
                    EvaluateResp.EvaluateData.EvaluateItem item;
                    int index = 0;
                    for (EvaluateResp.EvaluateData.EvaluateItem.EvaluateScore score : scoreList) {
                        // Each score becomes a row carrying its parent id; getItemViewType shows
                        // rows with a non-empty parent id as measurement rows and all others as
                        // section titles.
                        item = new EvaluateResp.EvaluateData.EvaluateItem();
                        //添加测量项
                        item.setId(score.getId());
                        item.setParentId(score.getParentId());
                        item.setValue(score.getValue());
                        item.setName(score.getName());
                        item.setMeasureStatus("true");//测量项状态
                        if (StringUtils.isNotEmpty(score.getValue())) {
                            // Values are parsed as integers, so a non-numeric value throws
                            // NumberFormatException, while empty values are skipped; for example,
                            // "3", "" and "5" give a total of 8.
                            prizeCount += Integer.valueOf(score.getValue());
                        }
                        // Only the final score row of each item is flagged last, which selects its
                        // background in getView.
                        if (index == scoreList.size() - 1) {
                            item.setLast(true);
                        }
                        this.detailItems.add(item);
                        index++;
                    }
                }
            }
        }
        // The total and the list are updated even when the reply has no items, which clears
        // earlier rows and shows 0.
        updateTotalScore();
        EvaluateDetailAdapter adapter = getDetailAdapter();
        adapter.setItems(this.detailItems);
        adapter.notifyDataSetChanged();
    }

    private void updateTotalScore() {
        // totalScoreView is set in onViewCreated, which runs before the request is made in
        // onActivityCreated.
        totalScoreView.setText(getString(R.string.evaluate_prize_count, prizeCount));
    }

    // 测评明细项适配器
    private class EvaluateDetailAdapter extends BaseItemAdapter {

        private LayoutInflater inflater;

        public EvaluateDetailAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected boolean isItemEnabled(int position) {
            return true;
        }

        class SectionHolder {

            public TextView sectionTitleView;
        }

        class ItemHolder {

            TextView titleView;

            TextView contentView;

            TextView valueView;

            ImageView arrowView;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, int type) {
            EvaluateResp.EvaluateData.EvaluateItem sm = (EvaluateResp.EvaluateData.EvaluateItem) getItem(position);
            switch (type) {
                case 0: {
                    SectionHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_read_section_item, parent, false);
                        holder = new SectionHolder();
                        holder.sectionTitleView = (TextView) convertView.findViewById(R.id.section_title);
                        convertView.setTag(holder);
                    } else {
                        holder = (SectionHolder) convertView.getTag();
                    }
                    holder.sectionTitleView.setText(StringUtils.nullToEmpty(sm.getName()) + " " + StringUtils.nullToEmpty(sm.getDescription()));
                }
                break;

                case 1: {
                    ItemHolder itemHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_template_item, parent, false);
                        itemHolder = new ItemHolder();
                        itemHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                        itemHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                        itemHolder.valueView = (TextView) convertView.findViewById(R.id.value);
                        itemHolder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                        convertView.setTag(itemHolder);
                    } else {
                        itemHolder = (ItemHolder) convertView.getTag();
                    }
                    // The content line and the arrow of the preference layout are hidden, the
                    // title may wrap, and the value is shown through the measurement format
                    // string.
                    itemHolder.contentView.setVisibility(View.GONE);
                    itemHolder.titleView.setSingleLine(false);
                    itemHolder.titleView.setText(StringUtils.nullToEmpty(sm.getName()) + " " + StringUtils.nullToEmpty(sm.getDescription()));
                    itemHolder.valueView.setText(getString(R.string.publish_subject_measurement_value, StringUtils.nullToEmpty(sm.getValue())));
                    itemHolder.arrowView.setVisibility(View.GONE);
                    // The last score row of an item takes getItemBackground with false and every
                    // other score row takes it with true.
                    if (sm.isLast()) {
                        convertView.setBackgroundResource(getItemBackground(position, false));
                    } else {
                        convertView.setBackgroundResource(getItemBackground(position, true));
                    }
                }
                break;

            }
            return convertView;
        }


        @Override
        public int getItemViewType(int position) {
            EvaluateResp.EvaluateData.EvaluateItem evaluateItem = (EvaluateResp.EvaluateData.EvaluateItem) getItem(position);
            if (StringUtils.isEmpty(evaluateItem.getParentId())) {
                return 0; // 显示专业标题,标题
            } else {
                return 1; //显示测量项
            }
        }
    }

    /**
     * Lazily created so onViewCreated and bindDetailData share one adapter instance.
     */
    private EvaluateDetailAdapter getDetailAdapter() {
        if (detailAdapter == null) {
            detailAdapter = new EvaluateDetailAdapter(getActivity());
        }
        return detailAdapter;
    }

    // 获取网路请求服务类
    private CourseCategoryRequest getEvaluateService() {
        if (evaluateService == null) {
            // Built once with the application context and reused for later requests.
            evaluateService = new CourseCategoryRequest(getActivity().getApplicationContext());
        }
        return evaluateService;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_new_evaluate_pref_list_view, container, false);
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        if (requestId == 1306) {
            EvaluateResp responses = (EvaluateResp) response.getData();
            if (responses != null && responses.getCode() == 1) {
                bindDetailData(responses);
            } else {
                UIAction.handleResponseError(this, getActivity(), response, 0);
            }
        } else {
            super.dispatchResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        String type = "107301";
        // message_type must be present, since a null value throws here; any type other than
        // "107301" requests "myself_eva_datial".
        if (!messageType.equals("107301")) {
            type = "myself_eva_datial";
        }
        getEvaluateService().getEvaluateDetail(getCurrentUserId(),
                type, false, msgId, groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        // Without arguments all fields stay null, and the member lookup below then runs with a
        // null group number.
        if (data != null) {
            groupNumber = data.getString("group_number");
            groupTitle = data.getString("group_name");
            msgId = data.getString("msg_id");
            personName = data.getString("extra_person_name");
            messageType = data.getString("message_type");
        }
        ContentHelper.GroupMember m = ContentHelper.GroupMember.query(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        if (m != null) {
            groupName = m.getGroupName();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The footer view is released and headerShown reset, so a recreated view adds a new footer
        // on its next bind.
        if (headerView != null) {
            headerView.release();
        }
        headerShown = false;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.summary_evaluation);
        // The subtitle prefers the person name and falls back to the locally stored group name.
        UIAction.setSubTitle(this, StringUtils.isEmpty(personName) ? groupName : personName);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        totalScoreView = UIAction.initPrefItem(view, R.id.evaluate_total_score, R.string.total_score, null);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(getDetailAdapter());
    }
}
