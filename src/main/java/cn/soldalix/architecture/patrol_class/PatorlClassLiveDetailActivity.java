/*
 * Full-screen activity that hosts PatrolClassLiveDetailFragment. createIntent packs the group
 * number, the school id and a GroupInfo into extras, and createFragment builds the fragment from
 * the activity's own intent.
 */
package cn.soldalix.architecture.patrol_class;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.UIAction;

/**
 * 巡堂课-直播详情
 *
 */
public class PatorlClassLiveDetailActivity extends MGBaseFragmentActivity {
    public static Intent createIntent(Context context, String url, String requestUrl, VVisionResp.GroupInfo data) {
        Intent intent = new Intent(context, PatorlClassLiveDetailActivity.class);
        // The first two parameters are stored under "group_number" and "school_id";
        // SelectPlaceFragment passes its group number and school id here.
        intent.putExtra("group_number", url);
        intent.putExtra("school_id", requestUrl);
        intent.putExtra("data",data);
        return intent;
    }

    public static PatrolClassLiveDetailFragment getFragment(Intent intent) {
        return MGBaseFragmentActivity.instantiateFragment(PatrolClassLiveDetailFragment.class, intent);
    }

    @Override
    protected Fragment createFragment() {
        return getFragment(getIntent());
    }

    @Override
    public void onBackPressed() {
        // UIAction.handleBackPressed gets the first chance; only when it returns false does the
        // activity take its default back action.
        if (!UIAction.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar is removed and the full-screen flag is set before super.onCreate, because
        // Android requires window features to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

}
