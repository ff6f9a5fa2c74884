package com.huawei.mcs.b.f;

import com.huawei.mcs.base.constant.McsException;

/**
 * A request body of the cloud service: pack() checks the input and writes it as XML.
 */
public abstract class c_2 {

    public abstract String pack() throws McsException;
}
