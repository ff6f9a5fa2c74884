/*
 * Reads the saved lock settings when the view is built to preset the checkbox and one of the
 * generated radio buttons, and on the right button writes a new settings object built from those
 * two controls back to the preferences before finishing the activity. Each radio button carries
 * its minute count as its tag, which is how the choice is read back.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.TimeLockConfig;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The screen time lock of the user: on or off, and after how many minutes of use the lock page
 * (TimeLockConfirm, opened by TimeLockJobServer) shows. OK saves it in the user's preferences and
 * starts the count again.
 */
@FragmentName("TimeLockerFragment")
public class TimeLockerFragment extends BaseFragment {

    /** The minutes offered. */
    private static final int[] DURATIONS = {15, 30, 45, 60, 90, 120};

    private CheckBox enabledCheck;
    private RadioGroup durationGroup;

    public static Intent createIntent(Context context) {
        return IntentUtils.newIntent(context, TimeLockerFragment.class);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.time_locker;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.time_locker);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightTextButton(view, R.string.ok, this);
        enabledCheck = (CheckBox) view.findViewById(R.id.check);
        durationGroup = (RadioGroup) view.findViewById(R.id.durations);

        TimeLockConfig config = UserPreferences.getUserTimeLocker(getActivity(), getCurrentUserId());
        // With no saved settings the lock starts unchecked and the current duration counts as 0.
        int current = config == null ? 0 : config.getDuration();
        enabledCheck.setChecked(config != null && config.isEnabled());
        for (int minutes : DURATIONS) {
            RadioButton button = new RadioButton(getActivity());
            // A generated id gives each button a distinct id, which check and
            // getCheckedRadioButtonId rely on.
            button.setId(View.generateViewId());
            button.setTag(minutes);
            button.setText(getString(R.string.time_locker_fmt, String.valueOf(minutes)));
            durationGroup.addView(button);
            // The button matching the saved minutes is checked; with 0 (nothing saved) the first,
            // 15, is checked. A saved value outside DURATIONS, such as 20, with a non-zero value
            // checks no button.
            if (minutes == current || (current == 0 && minutes == DURATIONS[0])) {
                durationGroup.check(button.getId());
            }
        }
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        super.onRightButtonClick(v, id);
        // When no button is checked the id is -1, findViewById returns null and the duration falls
        // back to 15.
        View checked = durationGroup.findViewById(durationGroup.getCheckedRadioButtonId());
        TimeLockConfig config = new TimeLockConfig();
        config.setEnabled(enabledCheck.isChecked());
        config.setDuration(checked == null ? DURATIONS[0] : (Integer) checked.getTag());
        // Stored as JSON under the current user's id.
        UserPreferences.setUserTimeLocker(getActivity(), getCurrentUserId(), config.toJson());
        getActivity().finish();
    }
}
