package cn.soldalix.groups.logic.transport.data;

public class DoodleData {

    public static class DoodleDispatch {

    }

    public static class DoodleImage {

    }

    public static class DoodleItem {

    }

    public static class DoodlePoint {

    }

    public static class DoodleTask {

    }

    public static class PageInfo {
        private String answer;

        public String getAnswer() {
            return answer;
        }
    }

    public static class PaintConfig {
        private String color;
        private Integer size;

        public void setColor(String color) {
            this.color = color;
        }

        public void setSize(Integer size) {
            this.size = size;
        }
    }

    public static class RollCallInfo {

    }

    public static class RollCallItem {

    }

    public static class ScreenInfo {

    }
}
