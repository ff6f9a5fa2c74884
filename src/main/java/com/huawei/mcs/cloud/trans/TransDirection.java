package com.huawei.mcs.cloud.trans;

import com.huawei.mcs.cloud.trans.node.TransNode;

/**
 * Which direction a kind of transfer goes.
 */
public class TransDirection {
    private TransDirection() {
    }

    /** Moves a file down from the cloud. */
    public static boolean isDownload(TransNode.Type type) {
        return type == TransNode.Type.download || type == TransNode.Type.groupShareDownload
                || type == TransNode.Type.downloadURL || type == TransNode.Type.downloadThumbnail
                || type == TransNode.Type.safeBoxDownload || type == TransNode.Type.restore;
    }

    /** Puts a file into the cloud. */
    public static boolean isUpload(TransNode.Type type) {
        return type == TransNode.Type.upload || type == TransNode.Type.groupShareUpload || type == TransNode.Type.shoot
                || type == TransNode.Type.safeBoxUpload || type == TransNode.Type.safeBoxShoot
                || type == TransNode.Type.weChatUpload;
    }

    /** A download from the user's own or a shared cloud (not a URL or a restore). */
    public static boolean isFileDownload(TransNode.Type type) {
        return type == TransNode.Type.download || type == TransNode.Type.groupShareDownload;
    }

    /** A transfer of a share group. */
    public static boolean isGroupShare(TransNode.Type type) {
        return type == TransNode.Type.groupShareUpload || type == TransNode.Type.groupShareDownload;
    }
}
