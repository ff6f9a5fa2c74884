package cn.soldalix.groups.logic.transport.data;

public class EnterOptionData {
    // TODO getTypeName(android.support.v4.app.FragmentActivity,java.lang.String): EditSelectTypeFragment.java:90 helper.setText(R.id.text, EnterOptionData.getTypeName(getActivity(), item)); | EditSelectTypeFragment.java:181 startActivityForResult(SelectOptionListFragment.newIntent(getActivity(),selectedOptions, EnterOptionData.getTypeName(getActivity(), type)),  | PublishEnterMessageSettingFragment.java:114 typeView.setText(EnterOptionData.getTypeName(getActivity(),optionData.type));
}
