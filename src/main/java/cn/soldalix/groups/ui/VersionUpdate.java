/*
 * Shows a new version of the app, read from the intent's JSON, and sends its download link to
 * whatever app handles ACTION_VIEW. onCreate parses the info after the base class has run and
 * wires two buttons, hiding "later" when the status is the forced value 5. For a forced update,
 * onBackPressed moves the task to the back instead of finishing.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * A new version of the app: its download opens in the browser. A forced update (status 5) can
 * only be downloaded; otherwise it may wait.
 */
public class VersionUpdate extends MGBaseFragmentActivity implements View.OnClickListener {

    private static final String EXTRA_VERSION_INFO = "version_info";
    private static final int STATUS_FORCED = 5;

    private CheckVersionUpdateResp.VersionInfo versionInfo;

    /**
     * The whole VersionInfo is written with the shared Gson, and onCreate reads it back with the
     * same instance.
     */
    public static Intent createIntent(Context context, CheckVersionUpdateResp.VersionInfo versionInfo) {
        return new Intent(context, VersionUpdate.class)
                .putExtra(EXTRA_VERSION_INFO, JsonUtils.getGson().toJson(versionInfo));
    }

    @Override
    protected boolean hasRequiredExtras() {
        return getIntent().hasExtra(EXTRA_VERSION_INFO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base onCreate has already finished the activity, nothing is parsed or laid out.
        if (isFinishing()) {
            return;
        }
        versionInfo = JsonUtils.getGson().fromJson(getIntent().getStringExtra(EXTRA_VERSION_INFO),
                CheckVersionUpdateResp.VersionInfo.class);
        setContentView(R.layout.version_update);
        findViewById(R.id.update).setOnClickListener(this);
        View later = findViewById(R.id.later);
        later.setOnClickListener(this);
        // Status 5 gives GONE, so a forced update offers only the download button; any other
        // status shows both.
        later.setVisibility(versionInfo.getStatus() == STATUS_FORCED ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.update) {
            // No finish follows, so when the user comes back from the browser this page is still
            // shown.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getDownloadUri())));
        } else if (v.getId() == R.id.later) {
            finish();
        }
    }

    /** A forced update is not left by going back: the app goes to the background. */
    @Override
    public void onBackPressed() {
        // versionInfo is still null when onCreate returned early, so back then takes the default
        // handling.
        if (versionInfo != null && versionInfo.getStatus() == STATUS_FORCED) {
            moveTaskToBack(true);
            return;
        }
        super.onBackPressed();
    }
}
