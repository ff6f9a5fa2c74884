/*
 * Lets the user choose one login region after a login reply lists several, then returns the chosen
 * login as JSON. The phone number and the raw JSON reply come in as arguments; onCreate parses the
 * JSON into loginResp. onActivityCreated lists the reply's regions, and if parsing failed or the
 * code is not 1, it returns the input text unchanged. Picking a region copies that region's
 * account hosts and user id into the reply's user. The login is then saved and applied, and the
 * changed JSON is returned under the same "text" key.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.RecyclerListFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AccountHistory;
import cn.soldalix.groups.logic.PrefsManager;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.utils.CacheManager;
import cn.soldalix.groups.logic.transport.data.LoginRegionInfo;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.FragmentIntents;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 选择登录区域界面
 */
@FragmentName("SelectLoginRegionFragment")
public class SelectLoginRegionFragment extends RecyclerListFragment<LoginRegionInfo.Region> {

    @SimpleAutowire("phone")
    String mAccountName;

    @SimpleAutowire("text")
    String mJsonInfo;

    /**
     * Set in onCreate from the JSON argument. Every later step needs it to be non-null.
     */
    private LoginResp loginResp;

    /**
     * 创建选择登录区域界面的Intent
     * "phone","text"
     */
    public static Intent createIntent(Context context, String mountName, String jsonInfo) {
        Intent intent = FragmentIntents.create(context, SelectLoginRegionFragment.class);
        FragmentArgs.put(intent, SelectLoginRegionFragment.class, mountName, jsonInfo);
        return intent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.select_region_text);

        // onCreate may already have asked to finish with a null or unparseable reply. This check
        // keeps that case, and a failed code, from reaching the list.
        if (loginResp == null || loginResp.getCode() != 1) {
            finishWithText(mJsonInfo);
            return;
        }

        List<LoginRegionInfo.Region> data = loginResp.getRegions();
        getAdapter().setNewData(data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty argument is returned unchanged as the result, so the caller gets back what it
        // sent.
        if (StringUtils.isEmpty(mJsonInfo)) {
            finishWithText(mJsonInfo);
            return;
        }

        loginResp = Utility.fromJson(mJsonInfo, LoginResp.class);
        if (loginResp == null) {
            finishWithText(mJsonInfo);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper wrapper, LoginRegionInfo.Region item) {
        super.bindItem(wrapper, item);
        wrapper.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
    }


    /**
     * The result uses the key "text", the same key as the incoming argument, whether the input is
     * returned unchanged or rewritten.
     */
    private void finishWithText(String text) {
        Intent intent = new Intent();
        intent.putExtra("text", text);
        finishWithResult(intent);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        LoginRegionInfo.Region item = (LoginRegionInfo.Region) adapter.getItem(position);
        // A missing row or a region with no account does nothing, so the screen stays open.
        if (item == null)
            return;

        LoginRegionInfo.Account info = item.getAccount();
        if (info == null)
            return;

        // A region with no id is saved as an empty string.
        PrefsManager.saveRegionId(getAppContext(), getCurrentUserId(), item.getId() == null ? "" : String.valueOf(item.getId()));

        CacheManager.getInstance(getAppContext()).clear();

        CacheManager.getInstance(getAppContext());

        // Only the user object is changed; the region list and the other fields of the reply stay
        // as they were parsed.
        LoginResp.User user = loginResp.getUser();
        if (user != null) {
            user.setUserId(info.getUserId());
            user.setRegionCode(info.getRegionCode());
            user.setApiHost(info.getApiHost());
            user.setFileHost(info.getFileHost());
            user.setWebHost(info.getWebHost());

            user.setPushHost(info.getPushHost());
            user.setChatHost(info.getPushHost());
        }

        loginResp.setUser(user);

        Response resp = new Response();
        resp.setData(loginResp);

        PrefsManager.saveLastUpdateTime(getAppContext(), getUserId(), 0L);

        // The login is saved, added to account history, and only then applied. All three use the
        // same changed reply and phone number.
        UserManager um = new UserManager(getAppContext());
        um.saveLogin(loginResp, mAccountName);
        AccountHistory.add(getActivity(), mAccountName);
        um.applyLogin(loginResp, mAccountName);

        // Returns the rewritten reply, so the caller gets the user with the chosen region's hosts,
        // not the original JSON.
        finishWithText(Utility.toJson(this.loginResp));
    }
}
