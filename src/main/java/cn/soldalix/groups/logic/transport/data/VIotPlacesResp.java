package cn.soldalix.groups.logic.transport.data;

public class VIotPlacesResp {

    public static class VIotPlace {

    }
}
