package com.huawei.mcs.ability.net;

/**
 * The network as the backup's net listeners see it: its state (stable or not).
 */
public class NetStateInfo {
    public NetConstant.NetState state;
}
