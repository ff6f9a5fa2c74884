package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.DetectFacesData;
import cn.soldalix.groups.logic.transport.data.FaceDetectRequest;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 人脸: the faces registered for the user and those they care for, registering an uploaded face,
 * and finding the user a captured face belongs to.
 */
public interface FaceServer {

    /** 已登记的人脸 (detects: userId, face) */
    @GET("/v1/face/list")
    Call<DetectFacesData> getFaces();

    /** 登记人脸: each detect names a user and the file id of the face */
    @POST("/v1/face/register")
    Call<BaseResp> registerFaces(@Body DetectFacesData data);

    /** 人脸识别: the face (Base64 JPEG) in a school; the reply is the user's base info */
    @POST("/v1/face/detect")
    Call<UserBaseInfoResp> detectFace(@Body FaceDetectRequest request);
}
