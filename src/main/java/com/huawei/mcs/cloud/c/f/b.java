package com.huawei.mcs.cloud.c.f;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.cloud.file.data.d.c_2;
import com.huawei.mcs.e.e_2;

/**
 * Asks for the details of several catalogs and files: input a, answer b_3.
 */
public class b extends com.huawei.mcs.cloud.a {
    public com.huawei.mcs.cloud.file.data.d.b a;
    public Output b_3;

    /** The answer: the catalogs and files found. */
    public static class Output {
        public c_2 a;
    }

    public b(Object invoker, com.huawei.mcs.b.f.b callback) {
        super(invoker, callback);
    }

    @Override
    protected String getRequestUrl() throws McsException {
        return ISBORequestURLPrefix + "/openApi/getContentInfos";
    }

    @Override
    protected com.huawei.mcs.api.patch.a getHttpClient() throws McsException {
        return com.huawei.mcs.b.a.b();
    }

    @Override
    protected String getRequestBody() throws McsException {
        if (a == null || a.a == null) {
            throw new McsException(McsError.IllegalInputParam, "account is empty", 0);
        }
        return new e_2().a(a);
    }

    @Override
    protected int onSuccess() {
        try {
            b_3 = new Output();
            b_3.a = new e_2().a(mcsResponse, c_2.class);
        } catch (RuntimeException e) {
            result.mcsError = McsError.IllegalOutputParam;
            result.description = "parse json error";
        }
        return 0;
    }
}
