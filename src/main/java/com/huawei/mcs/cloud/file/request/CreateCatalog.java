package com.huawei.mcs.cloud.file.request;

import com.huawei.mcs.core.request.McsCallback;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.util.JsonSerializer;

/**
 * Creates a catalog in the user's cloud: input; on success catalogInfo is the catalog made (from the
 * answer's catalogInfo), or null when the answer names none.
 */
public class CreateCatalog extends com.huawei.mcs.cloud.McsJsonRequest {
    public com.huawei.mcs.cloud.file.data.CreateCatalogInput input;
    public com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo catalogInfo;

    /** The answer: the catalog made. */
    static class Answer {
        com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo catalogInfo;
    }

    public CreateCatalog(Object invoker, McsCallback callback) {
        super(invoker, callback);
    }

    @Override
    protected String getRequestUrl() throws McsException {
        return ISBORequestURLPrefix + "/openApi/createCatalogExt";
    }

    @Override
    protected com.huawei.mcs.api.patch.McsHttpClient getHttpClient() throws McsException {
        return com.huawei.mcs.core.HttpClients.https();
    }

    @Override
    protected String getRequestBody() throws McsException {
        if (input == null || input.b == null || input.b.length() == 0) {
            throw new McsException(McsError.IllegalInputParam, "catalog name is empty", 0);
        }
        return new JsonSerializer().toJson(input);
    }

    @Override
    protected int onSuccess() {
        Answer answer = com.chinamobile.mcloud.sdk.base.util.JsonUtil.parseJsonObject(mcsResponse, Answer.class);
        catalogInfo = answer == null ? null : answer.catalogInfo;
        return 0;
    }
}
