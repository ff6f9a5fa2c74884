package com.huawei.mcs.framework.state;

import com.huawei.mcs.base.constant.Constant$McsOperation;
import com.huawei.mcs.base.constant.McsStatus;

/**
 * Which actions an operation may take in which state.
 */
public class StateMachine {

    private StateMachine() {
    }

    public static boolean canTransit(Constant$McsOperation action, McsStatus status) {
        if (action == null || status == null) {
            return false;
        }
        switch (action) {
            case init:
                // a running operation must be stopped first (a new one waits, and may be set up)
                return status != McsStatus.running;
            case start:
                return status == McsStatus.waitting || status == McsStatus.paused || status == McsStatus.pendding
                        || status == McsStatus.failed;
            case pause:
                return status == McsStatus.waitting || status == McsStatus.running || status == McsStatus.pendding;
            case cancel:
                return status != McsStatus.canceled && status != McsStatus.succeed;
            case hungup:
                return status == McsStatus.running || status == McsStatus.waitting;
            case exception:
                return status == McsStatus.running;
            default:
                return false;
        }
    }
}
