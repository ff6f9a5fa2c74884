/*
 * Sends the content-details request over the HTTPS client with input serialized as JSON. Sending
 * fails before any request when input or its account is null. onSuccess parses the answer into
 * output.contents. A parse failure sets result.mcsError, so McsJsonRequest reports an error event
 * instead of success.
 */
package com.huawei.mcs.cloud.file.request;

import com.huawei.mcs.api.patch.McsHttpClient;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsException;
import com.huawei.mcs.cloud.McsJsonRequest;
import com.huawei.mcs.cloud.file.data.GetContentInfosInput;
import com.huawei.mcs.cloud.file.data.GetContentInfosOutput;
import com.huawei.mcs.core.HttpClients;
import com.huawei.mcs.core.request.McsCallback;
import com.huawei.mcs.util.JsonSerializer;

/**
 * Asks for the details of several catalogs and files: input, answer output.
 */
public class GetContentInfos extends McsJsonRequest {
    public GetContentInfosInput input;
    /**
     * Null until onSuccess runs; holds the parsed catalogs and files.
     */
    public Output output;

    /** The answer: the catalogs and files found. */
    public static class Output {
        public GetContentInfosOutput contents;
    }

    public GetContentInfos(Object invoker, McsCallback callback) {
        super(invoker, callback);
    }

    @Override
    protected String getRequestUrl() throws McsException {
        return ISBORequestURLPrefix + "/openApi/getContentInfos";
    }

    @Override
    protected McsHttpClient getHttpClient() throws McsException {
        return HttpClients.https();
    }

    @Override
    protected String getRequestBody() throws McsException {
        // Only the account is required; the catalog id and content id arrays may be null.
        if (input == null || input.a == null) {
            throw new McsException(McsError.IllegalInputParam, "account is empty", 0);
        }
        return new JsonSerializer().toJson(input);
    }

    @Override
    protected int onSuccess() {
        try {
            // Created before parsing, so after a parse failure output is non-null with null
            // contents.
            output = new Output();
            output.contents = new JsonSerializer().fromJson(mcsResponse, GetContentInfosOutput.class);
        } catch (RuntimeException e) {
            // Setting mcsError here is what makes sendNow send an error event rather than success.
            result.mcsError = McsError.IllegalOutputParam;
            result.description = "parse json error";
        }
        return 0;
    }
}
