package cn.soldalix.groups.ui.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import cn.soldalix.groups.utils.FooterPanel;
import cn.soldalix.groups.utils.PermissionHelper;

import java.util.List;

/**
 * The reply bar of the chat-like screens (a message's detail): a FooterPanel whose recorder asks for
 * the microphone first. A switch to the voice panel without RECORD_AUDIO asks for it through the
 * screen that hosts the bar (its media panel callback, a fragment); the panel opens when the screen
 * passes the grant on to onPermissionsGranted.
 */
public class ImFooterPanel extends FooterPanel {

    /** The request code of the microphone permission asked for the recorder. */
    public static final short REQUEST_RECORD_AUDIO = 0x7a11;

    private MediaPanelCallback host;
    private int pendingPanel = -1;

    public ImFooterPanel(Context context) {
        super(context);
    }

    public ImFooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMediaPanelCallback(MediaPanelCallback callback) {
        super.setMediaPanelCallback(callback);
        this.host = callback;
    }

    @Override
    public void onPanelSwitch(int checkId) {
        if (checkId == PANEL_VOICE && getPanelsView().getShowViewIndex() != PANEL_VOICE
                && host instanceof Fragment && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            pendingPanel = checkId;
            PermissionHelper helper = PermissionHelper.getInstance();
            helper.setRequestCode(REQUEST_RECORD_AUDIO);
            helper.requestPermissions((Fragment) host, PermissionHelper.PERMISSIONS_VOICE_INPUT);
            return;
        }
        super.onPanelSwitch(checkId);
    }

    /** The host's granted permissions: the panel that waited on the microphone opens. */
    public void onPermissionsGranted(int requestCode, List<String> granted) {
        if (requestCode != REQUEST_RECORD_AUDIO || pendingPanel < 0 || granted == null
                || !granted.contains(Manifest.permission.RECORD_AUDIO)) {
            return;
        }
        int panel = pendingPanel;
        pendingPanel = -1;
        super.onPanelSwitch(panel);
    }
}
