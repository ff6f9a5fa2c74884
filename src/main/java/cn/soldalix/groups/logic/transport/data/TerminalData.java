/*
 * Wraps BindInfo, a device binding read from JSON, with a bind id, device name, device number and
 * status, all read-only.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class TerminalData {

    public static class BindInfo {
        private String bindId;
        private String deviceName;
        private String deviceNo;
        private String status;

        /**
         * Any exception during parsing is caught and turned into null, so a caller must check the
         * result before calling the getters.
         */
        public static BindInfo parse(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, BindInfo.class);
            } catch (Exception e) {
                return null;
            }
        }

        public String getBindId() {
            return bindId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceNo() {
            return deviceNo;
        }

        public String getStatus() {
            return status;
        }
    }
}
