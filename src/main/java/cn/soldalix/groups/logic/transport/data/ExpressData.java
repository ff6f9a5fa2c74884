package cn.soldalix.groups.logic.transport.data;

public class ExpressData {

    public static class ExpressInfo {
        public String address;
        public String area;
    }
}
