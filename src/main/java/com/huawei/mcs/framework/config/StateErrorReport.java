package com.huawei.mcs.framework.config;

/**
 * Whether an operation asked for something its state forbids reports a stateError to its
 * callback (on) or just ignores the request (off). Read from McsConfig "Mcs_StateError_Report".
 */
public class StateErrorReport {

    private StateErrorReport() {
    }

    public static boolean isEnabled() {
        return "true".equalsIgnoreCase(McsConfig.get("Mcs_StateError_Report"));
    }
}
