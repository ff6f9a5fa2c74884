package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import cn.soldalix.groups.utils.JsonUtils;

public class EnterOptionData implements Serializable {


    // TODO getTypeName(android.support.v4.app.FragmentActivity,java.lang.String): EditSelectTypeFragment.java:90 helper.setText(R.id.text, EnterOptionData.getTypeName(getActivity(), item)); | EditSelectTypeFragment.java:181 startActivityForResult(SelectOptionListFragment.newIntent(getActivity(),selectedOptions, EnterOptionData.getTypeName(getActivity(), type)),  | PublishEnterMessageSettingFragment.java:114 typeView.setText(EnterOptionData.getTypeName(getActivity(),optionData.type));
    public String options;
    public String required;
    public String type;

    public static EnterOptionData fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, EnterOptionData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }
    // TODO getTypeName(android.support.v4.app.FragmentActivity,java.lang.String): EditSelectTypeFragment.java:90 helper.setText(R.id.text, EnterOptionData.getTypeName(getActivity(), item)); | EditSelectTypeFragment.java:181 startActivityForResult(SelectOptionListFragment.newIntent(getActivity(),selectedOptions, EnterOptionData.getTypeName(getActivity(), type)), 
}
