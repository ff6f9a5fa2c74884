package cn.soldalix.groups.logic.transport.data;

public class VScreenSpacesResp {

    public static class Category {

    }
}
