package cn.soldalix.architecture.scan;

import android.content.Intent;

import cn.soldalix.architecture.scancode.ScanBaseFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The QR code tab of SmartScanTabFragment: scans with the camera (ScanBaseFragment) and returns
 * the code read under "text", the extra scan callers read.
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
        Intent data = new Intent();
        data.putExtra("text", result);
        returnResult(data);
    }
}
