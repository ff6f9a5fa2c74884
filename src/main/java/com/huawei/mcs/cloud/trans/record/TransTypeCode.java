package com.huawei.mcs.cloud.trans.record;

import com.huawei.mcs.cloud.trans.node.TransNode;

/**
 * Number a kind of transfer is stored under in the transfer records: 1 download, 2 upload,
 * 5 safe-box download, 6 safe-box upload or shot, 7 group-share download, 8 group-share upload,
 * 4 anything else.
 */
public class TransTypeCode {
    private TransTypeCode() {
    }

    public static int of(TransNode.Type type) {
        if (type == null) {
            return 4;
        }
        switch (type) {
            case upload:
                return 2;
            case download:
                return 1;
            case safeBoxDownload:
                return 5;
            case safeBoxUpload:
            case safeBoxShoot:
                return 6;
            case groupShareUpload:
                return 8;
            case groupShareDownload:
                return 7;
            default:
                return 4;
        }
    }
}
