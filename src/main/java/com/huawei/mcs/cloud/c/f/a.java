package com.huawei.mcs.cloud.c.f;

import com.huawei.mcs.b.f.b;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.e.e_2;

/**
 * Creates a catalog in the user's cloud: input a.
 */
public class a extends com.huawei.mcs.cloud.a {
    public com.huawei.mcs.cloud.file.data.b.a a;

    public a(Object invoker, b callback) {
        super(invoker, callback);
    }

    @Override
    protected String getRequestUrl() throws McsException {
        return ISBORequestURLPrefix + "/openApi/createCatalogExt";
    }

    @Override
    protected com.huawei.mcs.api.patch.a getHttpClient() throws McsException {
        return com.huawei.mcs.b.a.b();
    }

    @Override
    protected String getRequestBody() throws McsException {
        if (a == null || a.b == null || a.b.length() == 0) {
            throw new McsException(McsError.IllegalInputParam, "catalog name is empty", 0);
        }
        return new e_2().a(a);
    }

    @Override
    protected int onSuccess() {
        return 0;
    }
}
