package com.huawei.mcs.ability.net;

/**
 * A network change: its state (stable or not) and its type (Wi-Fi, mobile ...).
 */
public class NetInfo {
    public NetConstant.NetState state;
    public NetConstant.NetType type;
}
