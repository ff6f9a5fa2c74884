/*
 * Describes a network address setup: the assignment mode, stored as an enum ordinal, plus dotted
 * IP, prefix, gateway and DNS strings. The object can be stored as JSON through fromJson and
 * toJson. getBluetoothData packs it into a byte array, one byte for DHCP and eighteen for any
 * other mode.
 */
package cn.soldalix.groups.logic.transport.data;

import android.util.Log;

import java.io.Serializable;

import cn.soldalix.groups.utils.JsonUtils;

public class IpConfigurationInfo implements Serializable {

    /**
     * ipAssignment stores the ordinal of these constants: STATIC is 0, DHCP 1, PPPOE 2 and
     * UNASSIGNED 3. Reordering or inserting constants changes stored values and the first byte
     * getBluetoothData produces.
     */
    public enum IpAssignment {
        STATIC,
        DHCP,
        PPPOE,
        UNASSIGNED
    }

    /**
     * ip获取方式:IpAssignment.ordinal
     */
    public int ipAssignment;

    /**
     * ip
     */
    public String ip;
    /**
     * 子网掩码的网络前缀长度，比如255.255.255.0的网络前缀长度是24
     */
    public String networkPrefix;
    /**
     * 网关
     */
    public String gateway;
    /**
     * dns1
     */
    public String dns1;
    /**
     * dns2
     */
    public String dns2;

    /**
     * Leaves every string null, which is also the state Gson starts from. For a non-DHCP mode,
     * getBluetoothData needs all four address strings set, because split on null throws
     * NullPointerException and its catch does not cover that.
     */
    public IpConfigurationInfo() {
    }

    /**
     * Empty strings instead of null let getBluetoothData run in any mode. For a non-DHCP mode,
     * every address byte and the prefix byte then stay 0.
     */
    public IpConfigurationInfo(int ipAssignment) {
        this.ipAssignment = ipAssignment;
        ip = "";
        networkPrefix = "";
        gateway = "";
        dns1 = "";
        dns2 = "";
    }

    public IpConfigurationInfo(int ipAssignment, String ip, String networkPrefix, String gateway, String dns1, String dns2) {
        this.ipAssignment = ipAssignment;
        this.ip = ip;
        this.networkPrefix = networkPrefix;
        this.gateway = gateway;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }

    /**
     * Any parse error is swallowed and null is returned, so callers can't tell bad JSON from
     * missing input.
     */
    public static IpConfigurationInfo fromJson(String json) {
        IpConfigurationInfo result = null;
        try {
            result = JsonUtils.getGson().fromJson(json, IpConfigurationInfo.class);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns null if Gson throws.
     */
    public static String toJson(IpConfigurationInfo ipInfo) {
        String json = null;
        try {
            json = JsonUtils.getGson().toJson(ipInfo);
        } catch (Exception e) {
        }
        return json;
    }

    public byte[] getBluetoothData() {
        byte[] data;
        // DHCP needs no addresses, so only the mode byte is produced. STATIC, PPPOE and UNASSIGNED
        // all get the full 18-byte form.
        if (ipAssignment == IpAssignment.DHCP.ordinal()) {
            data = new byte[1];
            data[0] = (byte) ipAssignment;
        } else {
            data = new byte[18];
            // split drops trailing empty parts, so "192.168.1." gives three segments. Its four
            // bytes then stay 0, as with any address that doesn't have exactly four parts.
            String[] ipSegment = ip.split("\\.");                   //IP分段
            String[] gatewaySegment = gateway.split("\\.");         //网关分段
            String[] dns1Segment = dns1.split("\\.");               //DNS1分段
            String[] dns2Segment = dns2.split("\\.");               //DNS2分段

            //0: IP分配方式，1-4:IP，5:子网掩码网络前缀，6-9:网关，10-13:DNS1，14-17:DNS2
            for (int i = 0; i < data.length; i++) {
                try {
                    switch (i) {
                        case 0:
                            data[i] = (byte) ipAssignment;
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if(ipSegment.length == 4){
                                data[i] = (byte) Integer.parseInt(ipSegment[i - 1]);
                            }
                            break;
                        case 5:
                            // A prefix of "24" gives byte 24. An empty or non-numeric prefix
                            // throws NumberFormatException, which is caught below and leaves the
                            // byte at 0.
                            data[i] = (byte) Integer.parseInt(networkPrefix);
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            if(gatewaySegment.length == 4) {
                                data[i] = (byte) Integer.parseInt(gatewaySegment[i - 6]);
                            }
                            break;
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            if(dns1Segment.length == 4) {
                                data[i] = (byte) Integer.parseInt(dns1Segment[i - 10]);
                            }
                            break;
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            if(dns2Segment.length == 4){
                                data[i] = (byte) Integer.parseInt(dns2Segment[i - 14]);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (NumberFormatException e) {
                    // A bad number only logs its index; that byte stays 0 and the loop continues
                    // with the next one.
                    Log.d("NumberFormatException", "getBluetoothData data index: " + i);
                }
            }
        }
        return data;
    }

    @Override
    public String toString() {
        return "IpConfigurationInfo{" +
                "ipAssignment=" + ipAssignment +
                ", ip='" + ip + '\'' +
                ", networkPrefix='" + networkPrefix + '\'' +
                ", gateway='" + gateway + '\'' +
                ", dns1='" + dns1 + '\'' +
                ", dns2='" + dns2 + '\'' +
                '}';
    }
}
