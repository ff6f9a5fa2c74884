/*
 * Lists the device kinds the user can still bind and starts binding the one tapped. onViewCreated
 * fills the adapter with three fixed kinds. A tap stores the kind in selected and asks the server
 * for the user's base info. handleResponse then uses that reply to open either the pen connection
 * screen or the wearer-info form. The tap and the reply share selected, so the reply acts on the
 * kind tapped last.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandApi;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.band.InputBaseInfoFragment;
import cn.soldalix.hardware.pen.ConnectVPENFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他硬件：当前用户还能绑定的设备种类——智能手环（"9"）、胸牌（"13"）、智能笔（"11"）。点一种，先取用户的
 * 基本信息（BandApi.getUserBaseInfo，请求 12039），再像硬件列表（HardwareSummaryFragment）那样打开绑定：
 * 笔去连接页，手环/胸牌先填佩戴人信息（带上已有的性别、生日、身高、体重和学校）。
 */
@FragmentName("OtherHardwareFragment")
public class OtherHardwareFragment extends BaseListFragment<OtherHardwareFragment.Kind> {

    /** A kind of device: its card type and its name. */
    public static class Kind {
        /**
         * The card type is sent with the base-info request and checked again in handleResponse.
         * "11" leads to the pen screen, and "13" marks the form as being for a badge.
         */
        final String cardType;
        final int nameRes;

        Kind(String cardType, int nameRes) {
            this.cardType = cardType;
            this.nameRes = nameRes;
        }
    }

    /**
     * Null until the first tap. While it is null, a 12039 reply is passed to the base class
     * instead.
     */
    private Kind selected;

    public static Intent newIntent(Context context) {
        return BaseFragment.newIntent(context, OtherHardwareFragment.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.other_hare);
        // The order added here is the order the rows appear: band, badge, pen.
        List<Kind> kinds = new ArrayList<>();
        kinds.add(new Kind("9", R.string.about_band_title));
        kinds.add(new Kind("13", R.string.ble_badge_title));
        kinds.add(new Kind("11", R.string.vpen_item_text));
        getAdapter().setNewData(kinds);
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, Kind item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, getString(item.nameRes));
        // Each row shows only the kind's name and an arrow; the value column stays hidden.
        holder.setVisible(R.id.value, false);
        holder.setVisible(R.id.arrow, true);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Kind kind = (Kind) adapter.getItem(position);
        String userId = getCurrentUserId();
        // When there is no kind at the position or no current user id, nothing is sent. A present
        // id is parsed as a Long below.
        if (kind == null || StringUtils.isEmpty(userId)) {
            return;
        }
        selected = kind;
        showLoadingById(R.string.please_wait, false);
        // The loading dialog shown above stays up until handleResponse answers request 12039.
        new BandApi(getAppContext()).getUserBaseInfo(Long.valueOf(userId), kind.cardType, getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 12039 || selected == null) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        UserBaseInfoResp resp = (UserBaseInfoResp) response.getData();
        // A missing reply or body leaves data null. Both screens still open, just without
        // prefilled values.
        UserBaseInfoResp.UserBaseData data = resp == null ? null : resp.getUserBaseData();
        String userId = getCurrentUserId();
        if ("11".equals(selected.cardType)) {
            // The pen screen gets only the first school's id, or null when there are no schools.
            Long schoolId = data != null && Utility.isNotEmpty(data.schools) ? data.schools.get(0).id : null;
            startActivity(ConnectVPENFragment.newIntent(getActivity(), schoolId, userId, true));
            return;
        }
        // info stays null when there is no data, and then no JSON is passed for the wearer.
        BandRequest.UserInfo info = null;
        if (data != null) {
            info = new BandRequest.UserInfo();
            info.name = data.getName();
            info.sex = data.sex;
            info.birthDay = data.birthDay;
            // A missing height or weight is sent as 0.
            info.height = data.height == null ? 0 : data.height.intValue();
            info.weight = data.weight == null ? 0 : data.weight.intValue();
        }
        Intent intent = InputBaseInfoFragment.newIntent(getActivity(),
                info == null ? null : JsonUtils.getGson().toJson(info), userId, null, null);
        intent.putExtra("cancle_ble_connect", true);
        // All of the user's schools go as one JSON array under "json_string", or null when there
        // are none.
        intent.putExtra("json_string", data != null && Utility.isNotEmpty(data.schools)
                ? JsonUtils.getGson().toJson(data.schools) : null);
        // This flag is true only for the badge kind "13". The band "9" opens the same form with
        // false.
        intent.putExtra("from_vbadge", "13".equals(selected.cardType));
        startActivity(intent);
    }
}
