package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseActivity;

/**
 * The screen time lock's page: TimeLockJobServer opens it when the minutes counted reach the
 * user's limit. The user confirms it to go on.
 */
public class TimeLockConfirm extends MGBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_lock_confirm);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            finish();
        }
    }
}
