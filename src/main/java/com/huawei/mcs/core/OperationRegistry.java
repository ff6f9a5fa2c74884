package com.huawei.mcs.core;

import com.huawei.mcs.base.operation.McsOperation;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Operations of the cloud SDK that have been set up, so they can all be stopped at sign-out.
 */
public class OperationRegistry {
    private static final Set<McsOperation> OPERATIONS = Collections.newSetFromMap(new WeakHashMap<McsOperation, Boolean>());

    private OperationRegistry() {
    }

    public static synchronized void add(McsOperation operation) {
        if (operation != null) {
            OPERATIONS.add(operation);
        }
    }
}
