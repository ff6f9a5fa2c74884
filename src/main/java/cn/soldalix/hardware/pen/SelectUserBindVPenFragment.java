/*
 * Lists group users who hold a pen card, so one can be picked to connect a pen. A cached user list
 * stored under "12038" is shown in `onInitData`, and a fresh list is requested in
 * `onActivityCreated`. Both pass through `showBindableUsers`, which fills `mBindableUsers`, the
 * list behind the adapter. Tapping a user either connects through `PenManager` using the card's
 * MAC address or opens the connect screen with request code 502. A `RESULT_OK` for 502 returns an
 * empty result to the caller.
 */
package cn.soldalix.hardware.pen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandApi;
import cn.soldalix.groups.logic.transport.data.BandRequest.BindResult;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.PenBindInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.pen.device.PenManager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("SelectUserBindVPenFragment")
public class SelectUserBindVPenFragment extends SimpleListFragment<GroupRelationInfo> {

    public static void start(Context context) {
        Intent intent = BaseFragment.newIntent(context, SelectUserBindVPenFragment.class);
        context.startActivity(intent);
    }

    private BandApi mUserRequest;
    /**
     * Backs the adapter, so `onItemClick` positions index into this list. It stays null until a
     * non-empty user list has been shown.
     */
    private List<GroupRelationInfo> mBindableUsers;

    /**
     * An empty or null list returns early and keeps the current entries. Users without cards are
     * skipped, and a user with several pen cards is added once because of the `break`.
     */
    private void showBindableUsers(UserBaseInfoResp userList) {
        List<GroupRelationInfo> users = userList.users;
        if (Utility.isEmpty((Collection) users))
            return;
        mBindableUsers = new ArrayList<>();
        for (GroupRelationInfo user : users) {
            List<BindResult> cards = user.cards;
            if (Utility.isNotEmpty((Collection) cards)) {
                for (BindResult result : cards) {
                    String cardType = result.cardType;
                    if (CardTypeUtil.isPenCard(cardType)) {
                        mBindableUsers.add(user);
                        break;
                    }
                }
            }
        }
        adapter.setNewData(mBindableUsers);
    }

    /**
     * Shows school name and card id from the first card of type "11". A null card id, or no cards
     * at all, shows the bind prompt instead. If cards exist but none is of type "11", the method
     * returns after clearing the content line and leaves the mac text untouched.
     */
    @Override
    public void convertItem(BaseRVHolderWrapper helper, GroupRelationInfo item) {
        ImageView icon = (ImageView) helper.getView(R.id.icon);
        Activity activity = getActivity();

        ImageLoader.loadAvatar(activity, item.getAvatar(), icon);
        helper.setText(R.id.title, item.getName());
        helper.setText(R.id.content, "");

        List<BindResult> cards = item.cards;
        String macAddress;
        if (Utility.isNotEmpty((Collection) cards)) {
            BindResult bound = null;
            for (BindResult card : cards) {
                if ("11".equals(card.cardType)) {
                    bound = card;
                    break;
                }
            }
            if (bound == null) {
                return;
            }
            macAddress = bound.cardId;
            helper.setText(R.id.content,
                    StringUtils.emptyIfNull(bound.schoolName));
            if (null == macAddress) {
                macAddress = getContext().getString(R.string.band_touch_to_bind);
            }
        } else {
            macAddress = getContext().getString(R.string.band_touch_to_bind);
        }
        helper.setText(R.id.mac, macAddress);
    }

    /**
     * Only request id 12038 is handled. Other responses are not passed on to the superclass.
     */
    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded())
            return;
        Request r = response.getRequestInfo();
        int rId = r.getRequestId();
        if (rId == 12038) {
            dismissLoadingDialog();
            showBindableUsers((UserBaseInfoResp) response.getData());
        }
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        mUserRequest = new BandApi(getAppContext());
        showLoadingMessage(R.string.loading_data);
        // The response comes back through the weak-reference listener to `dispatchResponse` as
        // request id 12038.
        mUserRequest.getAllGroupUserInfo(getCurrentUserId(), new WeakRefResponseListener(SelectUserBindVPenFragment.this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than `RESULT_OK` go to the superclass. Only code 502 with `RESULT_OK`,
        // sent by the connect screen started in `onItemClick`, finishes this screen with an empty
        // intent.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 502:
                returnResult(new Intent());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Only the first pen card of the tapped user is used. A known MAC address connects directly,
     * while a missing one opens the connect screen for that card's school and user and waits for
     * result 502.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        List<BindResult> cards = mBindableUsers.get(position).cards;
        if (Utility.isEmpty((Collection) cards)) {
            return;
        }
        for (BindResult result : cards) {
            String cardType = result.cardType;
            final String address = result.macAddress;
            if (CardTypeUtil.isPenCard(cardType)) {
                if (StringUtils.isNotEmpty(address)) {
                    PenBindInfo bindInfo = new PenBindInfo();
                    bindInfo.mac = address;
                    bindInfo.userId = String.valueOf(result.userId);
                    PenManager.getInstance().connect(bindInfo);
                } else {
                    Intent intent = ConnectVPENFragment.createIntent(getActivity(), result.schoolId, String.valueOf(result.userId), false);
                    startActivityForResult(intent, 502);
                }
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.vpen_item_text);
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        // The cache is keyed by the request id as a string, so the list from an earlier fetch can
        // show before the network reply.
        UserBaseInfoResp cacheUsers = createUtility(UserBaseInfoResp.class, String.valueOf(12038));
        if (null != cacheUsers) {
            showBindableUsers(cacheUsers);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.select_ble_user;
    }
}
