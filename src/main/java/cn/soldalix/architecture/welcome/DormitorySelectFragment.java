/*
 * Drives a two-level picker, floors then dorms, in one adapter typed Object. The loaded floors are
 * cached, and currentFloor marks that the dorm level is showing. A floor tap loads its dorms, and
 * back from the dorm level re-shows the cached floors without a new request. A dorm tap opens
 * DormitoryInfoFragment for a result, and a RESULT_OK from it closes this screen with the same
 * data. convertItem and onItemClick both branch on the item's runtime class, so floors and dorms
 * can share the list.
 */
package cn.soldalix.architecture.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormitoryManager;
import cn.soldalix.groups.logic.transport.data.dd.dormitory.DormsResp;
import cn.soldalix.groups.logic.transport.data.dd.dormitory.FloorInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 选宿舍：这次发布（publishId）开放的楼层（请求 143369），点楼层列出该层的宿舍（143370，返回键回到
 * 楼层），点宿舍打开它的床位（DormitoryInfoFragment）；床位选好（RESULT_OK）后以同样的结果关闭。
 */
@FragmentName("DormitorySelectFragment")
public class DormitorySelectFragment extends BaseListFragment<Object> {

    /**
     * This only matches the bed screen's result in onActivityResult.
     */
    private static final int REQUEST_BED = 1;

    @SimpleAutowire("publishId")
    private String mPublishId;

    @SimpleAutowire("msg_id")
    private String mMsgId;

    /**
     * This is filled only by the 143369 response, so showFloors can redraw the floor level without
     * reloading.
     */
    private final List<Object> floors = new ArrayList<>();
    /**
     * This is non-null exactly while the dorm level is meant to show; onBackPressed uses it to
     * decide whether to step back.
     */
    private FloorInfoResp.Floor currentFloor;

    public static Intent newIntent(Context context, String publishId, String msgId) {
        Intent intent = BaseFragment.createIntent(context, DormitorySelectFragment.class);
        FragmentArgs.putArgs(intent, DormitorySelectFragment.class, publishId, msgId);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.dormitory_select_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both the floor and dorm requests need publishId, so without it the screen closes at
        // once.
        if (StringUtils.isEmpty(mPublishId)) {
            finish();
            return;
        }
        showLoadingById(R.string.loading_data, true);
        new DormitoryManager(getAppContext()).loadFloors(mPublishId, getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 143369) {
            dismissLoadingDialog();
            FloorInfoResp r = (FloorInfoResp) response.getData();
            // A failed reply keeps the previous list and cache.
            if (r == null || r.getCode() != 1) {
                showResponseError(response);
                return;
            }
            // Clearing first makes a reload replace the cache instead of appending duplicates.
            floors.clear();
            if (r.getFloors() != null) {
                floors.addAll(r.getFloors());
            }
            showFloors();
            return;
        }
        if (requestId == 143370) {
            dismissLoadingDialog();
            DormsResp r = (DormsResp) response.getData();
            if (r == null || r.getCode() != 1) {
                showResponseError(response);
                return;
            }
            // Dorms go into a fresh list so the cached floors stay intact for back navigation.
            List<Object> dorms = new ArrayList<>();
            if (r.getDorms() != null) {
                dorms.addAll(r.getDorms());
            }
            adapter.setNewData(dorms);
            if (dorms.isEmpty()) {
                showEmptyView();
            }
            return;
        }
        super.handleResponse(response);
    }

    private void showFloors() {
        currentFloor = null;
        setTitleText(R.string.dormitory_select_title);
        // The adapter gets a copy, so changes inside the adapter never alter the cache.
        adapter.setNewData(new ArrayList<>(floors));
        if (floors.isEmpty()) {
            showEmptyView();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object item = adapter.getItem(position);
        if (item instanceof FloorInfoResp.Floor) {
            FloorInfoResp.Floor floor = (FloorInfoResp.Floor) item;
            // A floor without an id sends no request and leaves the level unchanged.
            if (floor.getId() == null) {
                return;
            }
            // This is set before the dorms arrive, so the title and back handling switch to the
            // dorm level immediately.
            currentFloor = floor;
            // For example, building "North" and floor "3F" give the title "North3F".
            UIAction.setTitle(this, floorName(floor));
            showLoadingById(R.string.loading_data, true);
            new DormitoryManager(getAppContext()).loadDorms(mPublishId, String.valueOf(floor.getId()),
                    getResponseListener());
        } else if (item instanceof DormsResp.Dorm) {
            DormsResp.Dorm dorm = (DormsResp.Dorm) item;
            if (dorm.getId() == null) {
                return;
            }
            // publishId and msgId are passed on so the bed screen can save the choice against the
            // same publish.
            startActivityForResult(DormitoryInfoFragment.newIntent(getActivity(), mPublishId,
                    String.valueOf(dorm.getId()), mMsgId), REQUEST_BED);
        }
    }

    @Override
    public boolean onBackPressed() {
        // 宿舍列表时返回楼层
        if (currentFloor != null) {
            // Returning true consumes the back press so the activity stays open.
            showFloors();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel or any other result falls through, leaving the user on the current list.
        if (requestCode == REQUEST_BED && resultCode == Activity.RESULT_OK) {
            // A null result is replaced with an empty intent so the caller always receives one.
            finishWithResult(data == null ? new Intent() : data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static String floorName(FloorInfoResp.Floor floor) {
        return StringUtils.nullToEmpty(floor.getBuildingName()) + StringUtils.nullToEmpty(floor.getName());
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, Object item) {
        super.convertItem(holder, item);
        if (item instanceof FloorInfoResp.Floor) {
            FloorInfoResp.Floor floor = (FloorInfoResp.Floor) item;
            holder.setText(R.id.key, StringUtils.nullToEmpty(floor.getName()));
            holder.setText(R.id.value, StringUtils.nullToEmpty(floor.getBuildingName()));
        } else if (item instanceof DormsResp.Dorm) {
            DormsResp.Dorm dorm = (DormsResp.Dorm) item;
            holder.setText(R.id.key, StringUtils.nullToEmpty(dorm.getName()));
            // A null free count leaves the value blank; zero still formats as a count.
            holder.setText(R.id.value, dorm.getFreeCount() == null ? ""
                    : getString(R.string.dormitory_free_beds_fmt, dorm.getFreeCount()));
        }
        // Both levels lead somewhere on tap, so every row shows the arrow.
        holder.setVisible(R.id.arrow, true);
    }
}
