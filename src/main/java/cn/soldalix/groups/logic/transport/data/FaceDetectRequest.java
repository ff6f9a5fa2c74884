package cn.soldalix.groups.logic.transport.data;

public class FaceDetectRequest {
    public String detects;

    public static class Detect {
        public String face;
        public String schoolId;
    }
}
