/*
 * Marker interface with no methods, implemented by TencentTrtcProxy.
 */
package cn.soldalix.groups.liveroom.callback;

public interface TrtcProxyMarker {
}
