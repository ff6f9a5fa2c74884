package cn.soldalix.groups.logic.transport.data;

public class DetectFacesData {

    public static class DetectItem {

    }

    public static class FaceImage {

    }
}
