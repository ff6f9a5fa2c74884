package cn.soldalix.groups.logic.transport.data;

public class FaceDetectRequest {

    public static class Detect {

    }
}
