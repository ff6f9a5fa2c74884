/*
 * Interest rate settings page: onActivityCreated adds one rate field and asks MessageService to
 * load the group's current setting, whose reply fills the field. Tapping the confirm button checks
 * the text as a number from 0 to 100 and sends it through saveSetting inside an
 * AccumulatePointsResp, reusing the loaded PointsSetting when one arrived. settingManager and
 * interestRateEdit are set only in onActivityCreated, so the click handler depends on that having
 * run.
 */
package points.bank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.AccumulatePointsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseSettingFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 设置利率
 */
@FragmentName("AccumluatePointsBankSetting")
public class AccumulatePointsBankSettingFragment extends BaseSettingFragment {

    private MessageService settingManager;
    private EditText interestRateEdit;

    /**
     * Last setting from the load reply; it is kept so that a save sends it back with only
     * interestRate changed.
     */
    private AccumulatePointsResp.PointsSetting setting;

    /**
     * @param context        上下文
     * @param messageType    消息类型
     * @param groupType      群类型
     * @param groupNumber    群号
     */
    public static Intent createIntent(Context context, String messageType, String groupType, String groupNumber) {
        // Extras go onto the intent from IntentUtils.forFragment under the keys message_type,
        // group_type and group_number.
        return IntentUtils.forFragment(context, AccumulatePointsBankSettingFragment.class).
                putExtra("message_type", messageType).
                putExtra("group_type", groupType).
                putExtra("group_number", groupNumber);
    }

    @Override
    protected void onRightImageClick(View v, int resultCode) {
        super.onRightImageClick(v, resultCode);
        String rate = interestRateEdit.getText().toString();
        // Empty text gets its own hint before any parsing.
        if (StringUtils.isEmpty(rate)) {
            showShortToastResAlt(R.string.interset_rate_hint);
            return;
        } else {
            try {
                // For example, "12.5" passes, "101" or "-1" hits the range toast, and "abc" throws
                // and lands in the catch; the bounds 0 and 100 themselves are allowed.
                Float interestRate = Float.valueOf(rate);
                if (interestRate < 0 || interestRate > 100) {
                    showShortToastResAlt(R.string.interset_rate_range_hint);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                showShortToastResAlt(R.string.interset_right_value_hint);
                return;
            }
        }
        showLoadingMessage(R.string.submitting_data);
        AccumulatePointsResp req = new AccumulatePointsResp();
        // With no loaded setting, for instance after a reply whose code was not 1, a fresh
        // PointsSetting is sent.
        if (setting == null) {
            setting = new AccumulatePointsResp.PointsSetting();
        }
        // The raw text is stored, not the parsed Float.
        setting.interestRate = rate;
        req.setting = setting;
        settingManager.saveSetting(req, new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // A 1093 reply closes the page on success, and a 1094 reply fills the rate field. A
        // null body is handled like a reply with any other code.
        if (requestId == 1093) {
            dismissLoadingDialog();
            AccumulatePointsResp resp = (AccumulatePointsResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                dismissLoadingDialog();
                closeSelf();
            }
        } else if (requestId == 1094) {
            dismissLoadingDialog();
            AccumulatePointsResp resp = (AccumulatePointsResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                // The stored setting is replaced by the one in the reply, which may be null.
                setting = resp.setting;
                if (null != setting) {
                    String interestRate = setting.interestRate;
                    // A null or empty rate shows as "0", as does a missing setting.
                    interestRateEdit.setText(StringUtils.defaultIfEmpty(interestRate, "0"));
                    } else {
                        interestRateEdit.setText("0");
                }
            }
        } else {

            super.dispatchResponse(response);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        interestRateEdit = (EditText) addItemView(R.layout.pref_accumluate_points_settin, 4369,
                R.id.value, R.string.accumluate_points_interest_rate, null);
        ensureHandler();
        showLoadingMessage(R.string.loading_data);
        settingManager = MessageService.getInstance(getAppContext());
        // The request starts only after the field exists, so the reply can fill it.
        settingManager.loadSetting(groupNumber, (Response.ResponseListener) new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);
    }
}
