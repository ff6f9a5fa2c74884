/*
 * Version check reply: on top of BaseResp it holds a nested VersionInfo with a download URI and an
 * int status.
 */
package cn.soldalix.groups.logic.transport.data;

public class CheckVersionUpdateResp extends BaseResp {
    private CheckVersionUpdateResp.VersionInfo versionInfo;

    public static class VersionInfo {
        private String downloadUri;
        /**
         * Primitive int, so a missing status reads as 0.
         */
        private int status;

        public String getDownloadUri() {
            return downloadUri;
        }

        public int getStatus() {
            return status;
        }
    }

    public CheckVersionUpdateResp.VersionInfo getVersionInfo() {
        return versionInfo;
    }
}
