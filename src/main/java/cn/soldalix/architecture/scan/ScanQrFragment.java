package cn.soldalix.architecture.scan;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.architecture.scancode.ScanBaseFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The QR code tab of SmartScanTabFragment and the plain scan screen (NormalActivity.createScanIntent):
 * scans with the camera (ScanBaseFragment) and returns the code read under "text", the extra scan
 * callers read. With "scan_result" and no caller waiting for the result (the home opens the scan
 * with startActivity), a link read opens in the web page screen instead.
 */
@FragmentName("ScanQrFragment")
public class ScanQrFragment extends ScanBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scan_qr;
    }

    @Override
    protected void handleScanResult(String result) {
        if (StringUtils.isEmpty(result)) {
            return;
        }
        Bundle args = getArguments();
        if (args != null && args.getBoolean("scan_result") && getActivity().getCallingActivity() == null
                && (result.startsWith("http://") || result.startsWith("https://"))) {
            startActivityAndClose(ViewWebPage.createIntent(getActivity(), "", result));
            return;
        }
        Intent data = new Intent();
        data.putExtra("text", result);
        returnResult(data);
    }
}
