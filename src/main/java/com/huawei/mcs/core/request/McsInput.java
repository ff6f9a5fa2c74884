package com.huawei.mcs.core.request;

import com.huawei.mcs.base.constant.McsException;

/**
 * A request body of the cloud service: pack() checks the input and writes it as XML.
 */
public abstract class McsInput {

    public abstract String pack() throws McsException;
}
