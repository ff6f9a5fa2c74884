/*
 * Wraps one ExpressInfo holding address, area and phone strings in public fields.
 */
package cn.soldalix.groups.logic.transport.data;

public class ExpressData {
    public ExpressData.ExpressInfo express;

    public static class ExpressInfo {
        public String address;
        public String area;
        public String phone;
    }
}
