package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class LiveRoomData {

    public static class CustomCmd {

    }

    public static class CustomCmdBody {

        public static CustomCmdBody fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, CustomCmdBody.class);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class LiveCommand {

    }

    public static class LiveUserInfo {
        private boolean micOpen;

        public void setMicOpen(boolean micOpen) {
            this.micOpen = micOpen;
        }
    }
}
