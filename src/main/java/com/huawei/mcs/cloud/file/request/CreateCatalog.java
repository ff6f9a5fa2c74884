/*
 * Sends the create-catalog request over the HTTPS client. getRequestBody checks input and
 * serializes it as JSON, throwing before sending when the name is empty. McsJsonRequest turns that
 * exception into an error event. onSuccess reads the answer's catalogInfo into the public field.
 */
package com.huawei.mcs.cloud.file.request;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.huawei.mcs.api.patch.McsHttpClient;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.cloud.McsJsonRequest;
import com.huawei.mcs.cloud.file.data.CreateCatalogInput;
import com.huawei.mcs.core.HttpClients;
import com.huawei.mcs.core.request.McsCallback;
import com.huawei.mcs.util.JsonSerializer;

/**
 * Creates a catalog in the user's cloud: input; on success catalogInfo is the catalog made (from the
 * answer's catalogInfo), or null when the answer names none.
 */
public class CreateCatalog extends McsJsonRequest {
    /**
     * Must be set before send(); b is the new catalog's name.
     */
    public CreateCatalogInput input;
    public McsCatalogInfo catalogInfo;

    /** The answer: the catalog made. */
    static class Answer {
        McsCatalogInfo catalogInfo;
    }

    public CreateCatalog(Object invoker, McsCallback callback) {
        super(invoker, callback);
    }

    @Override
    protected String getRequestUrl() throws McsException {
        return ISBORequestURLPrefix + "/openApi/createCatalogExt";
    }

    @Override
    protected McsHttpClient getHttpClient() throws McsException {
        return HttpClients.https();
    }

    @Override
    protected String getRequestBody() throws McsException {
        // Null input or a null or "" name fails; a name of only spaces passes.
        if (input == null || input.b == null || input.b.length() == 0) {
            throw new McsException(McsError.IllegalInputParam, "catalog name is empty", 0);
        }
        return new JsonSerializer().toJson(input);
    }

    @Override
    protected int onSuccess() {
        // A null answer leaves catalogInfo null, and result.mcsError stays unset, so the request
        // still reports success.
        Answer answer = JsonUtil.parseJsonObject(mcsResponse, Answer.class);
        catalogInfo = answer == null ? null : answer.catalogInfo;
        // sendNow ignores this return value.
        return 0;
    }
}
