/*
 * Lists the beds of one dormitory and lets the current user claim a free one. onActivityCreated
 * rejects a missing dorm id and requests the beds; handleResponse fills the list for request
 * 143371. A tap on a free bed opens a confirm dialog, and its OK button calls saveBed, which sends
 * the publish, message, dorm, bed and user ids. The reply to that save (143372) closes the screen
 * with an empty result intent. isTaken drives the click filter, the row text and the arrow alike,
 * so only rows with an arrow react to taps.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormitoryManager;
import cn.soldalix.groups.logic.transport.data.dd.dormitory.BedInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.CustomDialog;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

/**
 * 宿舍床位：一间宿舍（dormId）的床位（请求 143371），有人的床位显示其姓名，不能选；点空床位确认后
 * 保存为这个学生在这次发布（publishId、msgId）里的床位（143372），以 RESULT_OK 关闭。
 */
@FragmentName("DormitoryInfoFragment")
public class DormitoryInfoFragment extends BaseListFragment<BedInfoResp.Bed> {

    @SimpleAutowire("publishId")
    private String mPublishId;

    @SimpleAutowire("dorm_id")
    private String mDormId;

    @SimpleAutowire("msg_id")
    private String mMsgId;

    /**
     * The values are passed in the same order as the three autowired fields below.
     */
    public static Intent newIntent(Context context, String publishId, String dormId, String msgId) {
        Intent intent = BaseFragment.createIntent(context, DormitoryInfoFragment.class);
        FragmentArgs.putArgs(intent, DormitoryInfoFragment.class, publishId, dormId, msgId);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.dormitory_list_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Besides empty, the literal text "null" is rejected, which String.valueOf gives for a
        // null id. This also keeps Long.valueOf in saveBed from seeing either value.
        if (StringUtils.isEmpty(mDormId) || "null".equals(mDormId)) {
            finish();
            return;
        }
        // The loading dialog opened here is closed in handleResponse for request 143371.
        showLoadingById(R.string.loading_data, true);
        new DormitoryManager(getAppContext()).loadBeds(mDormId, getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 143371) {
            dismissLoadingDialog();
            BedInfoResp r = (BedInfoResp) response.getData();
            // A missing body or any code other than 1 shows the error and leaves the current list
            // as it is.
            if (r == null || r.getCode() != 1) {
                showResponseError(response);
                return;
            }
            adapter.setNewData(r.getBeds());
            if (r.getBeds() == null || r.getBeds().isEmpty()) {
                showEmptyView();
            }
            return;
        }
        if (requestId == 143372) {
            dismissLoadingDialog();
            // The empty intent is what DormitorySelectFragment forwards as its own result.
            finishWithResult(new Intent());
            return;
        }
        super.handleResponse(response);
    }

    private static boolean isTaken(BedInfoResp.Bed bed) {
        // A bed counts as taken whenever it has a non-empty student id; its student name is not
        // checked.
        return !StringUtils.isEmpty(bed.getStudentId());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        final BedInfoResp.Bed bed = (BedInfoResp.Bed) adapter.getItem(position);
        // Rows with no bed, no bed id or an occupant are ignored, so saveBed always gets a free
        // bed with an id.
        if (bed == null || bed.getId() == null || isTaken(bed)) {
            return;
        }
        CustomDialog dialog = (CustomDialog) UIAction.createDialog(getActivity());
        dialog.setMessage(getString(R.string.dormitory_bed_confirm_fmt, StringUtils.nullToEmpty(bed.getBedNo())));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                saveBed(bed);
            }
        });
        // The cast selects the listener overload of setButton, which a bare null could not
        // resolve.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    private void saveBed(BedInfoResp.Bed bed) {
        BedInfoResp choice = new BedInfoResp();
        choice.publishId = mPublishId;
        choice.msgId = mMsgId;
        // mDormId was already checked in onActivityCreated against empty and "null" before this
        // parse.
        choice.dormId = Long.valueOf(mDormId);
        choice.bedId = bed.getId();
        // The bed is always booked for the logged-in user, not for a chosen student.
        choice.studentId = getUserId();
        showLoadingById(R.string.please_wait, false);
        new DormitoryManager(getAppContext()).saveBed(choice, getResponseListener());
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, BedInfoResp.Bed item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, getString(R.string.bed_no_fmt, StringUtils.nullToEmpty(item.getBedNo())));
        // For example, a bed with student id set shows the student's name, while one without shows
        // the free label.
        holder.setText(R.id.value, isTaken(item) ? StringUtils.nullToEmpty(item.getStudentName())
                : getString(R.string.dormitory_bed_free));
        // The arrow appears only on free beds, the same rows onItemClick accepts.
        holder.setVisible(R.id.arrow, !isTaken(item));
    }
}
