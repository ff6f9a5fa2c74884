package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.data.ScreenSpaceListResp;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxAllotsResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxsResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 终端: a school's places and screen spaces, saving, updating, unbinding and rebooting terminals
 * (attendance, VPos, screens, special), and locker boxes with their allotments.
 */
public interface TerminalServer {

    /** 场所 of a school, of one type when given */
    @GET("/v1/terminal/places")
    Call<PlacesResp> getPlaces(@Query("schoolId") String schoolId, @Query("type") String type);

    @GET("/v1/terminal/screen/spaces")
    Call<ScreenSpaceListResp> getScreenSpaces(@Query("schoolId") String schoolId);

    /** 保存终端 of a kind (attendance, vpos) */
    @POST("/v1/terminal/{kind}/save")
    Call<BaseResp> save(@Path("kind") String kind, @Body TerminalResp.TerminalInfo info);

    @POST("/v1/terminal/screens/save")
    Call<BaseResp> saveScreens(@Body TerminalResp screens);

    @POST("/v1/terminal/update")
    Call<BaseResp> update(@Body TerminalResp terminals);

    /** 解绑: by terminal id, of a kind (terminal, screen ...) */
    @POST("/v1/terminal/{kind}/unbind")
    Call<BaseResp> unbind(@Path("kind") String kind, @Query("id") String id);

    /** 重启 a terminal of a kind (vpos, attendance, special) */
    @POST("/v1/terminal/{kind}/reboot")
    Call<BaseResp> reboot(@Path("kind") String kind, @Query("id") String id);

    @POST("/v1/locker/box/save")
    Call<BaseResp> saveBox(@Body VLockerBoxsResp.Box box);

    @POST("/v1/locker/box/remove")
    Call<BaseResp> removeBox(@Body VLockerBoxsResp.Box box);

    @POST("/v1/locker/boxes/save")
    Call<BaseResp> saveBoxes(@Body VLockerBoxsResp boxes);

    /** 格口分配 of a box, with the box */
    @GET("/v1/locker/box/{id}/allots")
    Call<VLockerBoxAllotsResp> getAllots(@Path("id") Long boxId);

    /** 修改分配 (of a kind: update, equipment, deposit) */
    @POST("/v1/locker/allots/{kind}")
    Call<BaseResp> updateAllots(@Path("kind") String kind, @Body VLockerBoxAllotsResp allots);
}
