/*
 * Full-screen two-pane channel screen: a left and a right fragment fill the containers of
 * channel_main, both built from the launching intent that carries msg_id, group_id and
 * group_number. The left fragment is given the right container view and the right fragment is
 * given the left fragment, so the left one is set up first. Fragments that the fragment manager
 * restored are reused instead of added again.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChannelRightFragment;
import cn.soldalix.groups.ui.fragment.ChannelLeftFragment;

@SuppressWarnings("unused")
public class ChannelMain extends MGBaseFragmentActivity {
    public static Intent createIntent(Context context, String id, String gId, String gNumber) {
        Intent intent = new Intent(context, ChannelMain.class);
        intent.putExtra("msg_id", id);
        intent.putExtra("group_id", gId);
        intent.putExtra("group_number", gNumber);
        return intent;
    }

    @Override
    protected void configureWindow() {
        // requestWindowFeature only has effect before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_main);
        ChannelLeftFragment leftFragment = (ChannelLeftFragment) getSupportFragmentManager().findFragmentById(R.id.channel_left);
        boolean addLeft = leftFragment == null;
        if (addLeft) {
            leftFragment = MGBaseFragmentActivity.newFragment(ChannelLeftFragment.class, getIntent());
        }
        // This is called on restored fragments too, since a recreated fragment is a new instance
        // without this view reference.
        leftFragment.setRightContainer((FrameLayout) findViewById(R.id.channel_right));
        if (addLeft) {
            getSupportFragmentManager().beginTransaction().add(R.id.channel_left, leftFragment).commit();
        }

        ChannelRightFragment rightFragment = (ChannelRightFragment) getSupportFragmentManager().findFragmentById(R.id.channel_right);
        boolean addRight = rightFragment == null;
        if (addRight) {
            rightFragment = MGBaseFragmentActivity.newFragment(ChannelRightFragment.class, getIntent());
        }
        // Needs leftFragment from above, whether it was just built or restored.
        rightFragment.setLeftFragment(leftFragment);
        if (addRight) {
            getSupportFragmentManager().beginTransaction().add(R.id.channel_right, rightFragment).commit();
        }
    }
}
