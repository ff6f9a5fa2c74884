/*
 * Shows the result of one patrol: a header with a card video, the time range, teacher, course and
 * place, and below it a key/value list of evaluation rows. The message id comes from the "msg_id"
 * argument in onCreate. onViewCreated inflates the header and finds its views, and
 * onActivityCreated asks RequestManager.getPatrolResult for that id. The reply, request id 65551,
 * fills the list from datas and the header from tc.
 */
package cn.soldalix.architecture.patrol_class;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.RequestManager;
import cn.soldalix.groups.logic.transport.data.PatrolResultResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.KeyValueRecyclerAdapter;
import cn.soldalix.groups.ui.view.VVisionCardVideoView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 巡课结果
 *
 */
@FragmentName("PatorlClassResultFragment")
public class PatrolClassResultFragment extends KeyValueRecyclerAdapter{
    /**
     * Read in onCreate, which runs before onActivityCreated sends the request that needs it.
     */
    private String messageId ;
    private TextView dateView ;
    private TextView teacherView ;
    private TextView courseView ;
    private TextView placeView ;
    private VVisionCardVideoView videoView ;


    public static final Intent createIntent(Context context, String id) {
        Intent intent = BaseFragment.newIntent(context,PatrolClassResultFragment.class);
        intent.putExtra("msg_id",id);
        return  intent;
    }
    
    /**
     * A null card leaves the header untouched. The time text is the start, then "~" and the end:
     * start S and end E give "S~E", start only gives "S", end only gives "~E", and neither gives
     * an empty string.
     */
    private void showResult(PatrolResultResp.CardVideo tc){
        if(tc == null) return ;
        videoView.setData(tc);
        String date = "";
        if(StringUtils.isNotEmpty(tc.startTime))
            date = DateUtils.formatDateTime( getActivity(),DateUtils.parseDate(getActivity(),tc.startTime));
        if(StringUtils.isNotEmpty(tc.endTime))
            date += "~"+DateUtils.formatDateTime(getActivity(),DateUtils.parseDate(getActivity(),tc.endTime));
        // Each header field goes through a format string, and missing values appear as empty
        // strings.
        dateView.setText(getString(R.string.patrol_item_time_fmt,StringUtils.nullToEmpty(date)));
        teacherView.setText(getString(R.string.patrol_item_teacher_fmt,StringUtils.nullToEmpty(tc.teacherName)));
        courseView.setText(getString(R.string.patrol_item_course_fmt,StringUtils.nullToEmpty(tc.courseName)));
        placeView.setText(getString(R.string.patrol_item_place_fmt,StringUtils.nullToEmpty(tc.groupName)));
    }

    @Override
    protected void dispatchResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 65551:
                dismissLoadingDialog();
                PatrolResultResp r = (PatrolResultResp) response.getData();
                // datas goes to the list and tc to the header, so one reply fills the whole
                // screen.
                PatrolResultResp.CardVideo tc = r.tc ;
                List<Object> results = r.datas;

                getAdapter().setNewData(results);
                showResult(tc);
                break ;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading dialog is closed when reply 65551 is dispatched.
        showLoadingMessage(R.string.loading_data);
        ensureHandler();
        // The reply comes back through a WeakRefResponseListener that wraps this fragment.
        new RequestManager(getAppContext()).getPatrolResult(messageId,new WeakRefResponseListener(this));

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.messageId= getArguments().getString("msg_id");
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.patorl_class_result_title);
        // The header views are found once here. They exist before showResult uses them, because
        // onViewCreated runs before onActivityCreated issues the request.
        View v = addHeader(R.layout.patorl_class_result_header_view);
        videoView = (VVisionCardVideoView) v.findViewById(R.id.video_view);
        dateView = (TextView) v.findViewById(R.id.date);
        teacherView = (TextView) v.findViewById(R.id.teacer);
        placeView = (TextView) v.findViewById(R.id.place);
        courseView = (TextView) v.findViewById(R.id.course);
        UIAction.setSectionTitle(v,R.id.section_item,R.string.classroom_evaluate);
    }
}
