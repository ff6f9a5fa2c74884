/*
 * Shows the inherited phone-verification screen under the registration title and, once a number is
 * verified, hands it straight to confirmPhone. getPhoneNumber supplies an empty string rather than
 * a stored number.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.VerifyPhoneFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;

@FragmentName("ComfirePwdFragment")
public class ConfirmPwdFragment extends VerifyPhoneFragment {
    public static Intent createIntent(Context context) {
        return IntentUtils.newIntent(context, ConfirmPwdFragment.class);
    }

    /**
     * Forwards the number it receives to confirmPhone unchanged, with no further checks here.
     */
    @Override
    protected void onPhoneVerified(String fixedPhone) {
        confirmPhone(fixedPhone);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleText = view.findViewById(R.id.title_text);
        // The title is set after super.onViewCreated, so it applies to the view the base class has
        // already set up.
        titleText.setText(R.string.regist_acc_title);
    }

    @Override
    protected String getPhoneNumber() {
        return "";
    }

}
