/*
 * A public-field record that binds a pen device, given by MAC address and name, to a user and a
 * student number.
 */
package cn.soldalix.groups.logic.transport.data;

public class PenBindInfo {
    public String deviceName;
    public BandRequest.BandInfo info;
    public boolean isNeedWriteVBand;
    public String mac;
    public String studenNumber;
    public int type;
    public String userId;
}
