/*
 * Registers itself with the NetMgr singleton during init and forwards each network change to
 * onNetChangeFromLogic, an empty hook that subclasses override to react.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.net.NetMgr;
import com.chinamobile.mcloud.sdk.backup.logic.BasicLogic;
import com.huawei.mcs.ability.net.NetStateInfo;

public class NetLogic extends BasicLogic implements NetMgr.INetChangeListener{

    @Override
    public void onNetChange(NetStateInfo netInfo) {
        onNetChangeFromLogic(netInfo);
    }

    protected void onNetChangeFromLogic(NetStateInfo netInfo) {}

    @Override
    public void init(Context ctx) {
        super.init(ctx);
        // Registration happens here, so no changes are delivered before init runs.
        NetMgr.getInstance().reg(this);
    }
}
