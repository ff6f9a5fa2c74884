/*
 * Offers a single-choice pick from the list ClientInfoListFragment shows, with its multi-select
 * and submit modes turned off in onCreate. The OK button returns the current selection, serialized
 * by Gson, as JSON text.
 */
package cn.soldalix.architecture.crm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * CRMEditClientInfoField 类型 1：从 CRM 群组的一类分类里选一个，不保存，选中的分类（Category 列表）
 * 以 JSON 放在 "text" 里返回。
 */
@FragmentName("ClientInfoSelectFragment")
public class ClientInfoSelectFragment extends ClientInfoListFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multiSelect = false;
        submit = false;
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        returnJsonText(JsonUtils.getGson().toJson(getSelected()));
    }
}
