package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.RecognitionResp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 书写识别: a word written with the pen, as the pen's decoded strokes, recognised as a font image
 * (base64 PNG) with its lattice, drawn width by height.
 */
public interface HandwritingServer {

    @FormUrlEncoded
    @POST("/v1/handwriting/recognize")
    Call<RecognitionResp> recognize(@Field("data") String data, @Field("width") String width,
            @Field("height") String height);
}
