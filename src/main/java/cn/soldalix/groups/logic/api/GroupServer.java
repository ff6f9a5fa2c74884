package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AppInfos;
import cn.soldalix.groups.logic.transport.data.CourseGroupRequest;
import cn.soldalix.groups.logic.transport.data.GraduateListResp;
import cn.soldalix.groups.logic.transport.data.GroupApplyListResp;
import cn.soldalix.groups.logic.transport.data.GroupInfoRequest;
import cn.soldalix.groups.logic.transport.data.GroupMemberCountResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationRequest;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.PersonMemoReq;
import cn.soldalix.groups.logic.transport.data.PersonMemoResp;
import cn.soldalix.groups.logic.transport.data.RemindSetting;
import cn.soldalix.groups.logic.transport.data.RemindSettingsData;
import cn.soldalix.groups.logic.transport.data.SchoolResp;
import cn.soldalix.groups.logic.transport.data.SeatOperation;
import cn.soldalix.groups.logic.transport.data.SupervisorResp;
import cn.soldalix.groups.logic.transport.data.UserListResp;
import cn.soldalix.groups.logic.transport.data.VisitorResp;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 群组: groups, classes and schools, their members, apps and settings.
 */
public interface GroupServer {

    /**
     * 按群号查找群
     */
    @GET("/v1/group/find/{groupId}")
    Call<GroupResp> findGroupByGroupId(@Path("groupId") String groupId);

    /**
     * 我的群列表
     */
    @GET("/v1/group/list")
    Call<GroupResp> getGroupList(@Query("ts") Long ts);

    /**
     * 群账号列表
     */
    @GET("/v1/group/{groupId}/accounts")
    Call<GroupResp> getGroupAccountList(@Path("groupId") String groupId, @QueryMap Map<String, String> map);

    /**
     * 应用管理员
     */
    @GET("/v1/school/{schoolId}/app/{type}/managers")
    Call<GroupResp> getAppManager(@Path("schoolId") String schoolId, @Path("type") String type, @QueryMap Map<String, String> map);

    /**
     * 群成员(按身份)
     */
    @GET("/v1/group/{groupId}/members")
    Call<GroupResp> getMembers(@Path("groupId") String groupId, @QueryMap Map<String, String> map);

    /**
     * 群成员
     */
    @GET("/v1/group/{groupId}/members")
    Call<GroupResp> getMembers(@Path("groupId") String groupId, @Query("ts") long ts);

    /**
     * 子群列表
     */
    @GET("/v1/group/{groupId}/childs")
    Call<GroupResp> getChildList(@Path("groupId") String groupId, @Query("ts") long ts);

    /**
     * 活动成员
     */
    @GET("/v1/group/{groupId}/activity/members")
    Call<GroupResp> getActivityMembersList(@Path("groupId") String groupId);

    /**
     * 新建/修改/删除群
     */
    @POST("/v1/group/save")
    Call<GroupResp> addGroup(@Body GroupInfoRequest request);

    /**
     * 群信息
     */
    @GET("/v1/group/{groupId}")
    Call<GroupResp> getGroupInfoByGroupId(@Path("groupId") String groupId);

    /**
     * 加入/退出/修改成员关系
     */
    @POST("/v1/group/relation/save")
    Call<GroupResp> joinGroup(@Body GroupRelationRequest request);

    /**
     * 审批群和班级
     */
    @POST("/v1/group/approve")
    Call<GroupResp> approveGroupAndClass(@Body GroupResp resp);

    /**
     * 群元数据
     */
    @POST("/v1/group/metadata/save")
    Call<GroupResp> addGroupMetaData(@Body GroupResp resp);

    /**
     * 申请归属学校
     */
    @POST("/v1/school/belong/apply")
    Call<GroupResp> applyBelong(@Body SchoolResp school);

    /**
     * 座位操作
     */
    @POST("/v1/group/seat/operate")
    Call<GroupResp> operationSeat(@Body SeatOperation operation);

    /**
     * 提醒设置
     */
    @POST("/v1/group/remind/save")
    Call<GroupResp> submitRemindSetting(@Body RemindSetting setting);

    /**
     * 新建课程群
     */
    @POST("/v1/group/course/save")
    Call<GroupResp> addCourseGroup(@Body CourseGroupRequest request);

    /**
     * 全部学校会话
     */
    @GET("/v1/school/conver/list")
    Call<MessageListResp> getAllSchoolConver();

    /**
     * 搜索用户
     */
    @GET("/v1/user/search")
    Call<GroupResp> searchUserByKeyWord(@Query("keyword") String keyword, @Query("page") int page);

    /**
     * 按类型取用户
     */
    @GET("/v1/group/{groupId}/users/type")
    Call<GroupResp> getUserListByType(@Path("groupId") String groupId, @Query("userType") int userType);

    /**
     * 处理入群申请
     */
    @POST("/v1/group/apply/update")
    Call<GroupResp> updateGroupApply(@Body GroupResp resp);

    /**
     * 工时设置
     */
    @POST("/v1/group/manhaur/save")
    Call<GroupResp> setManHaur(@Body MetaData data);

    /**
     * 教师考评子项
     */
    @GET("/v1/appraisal/teacher/{id}/childs")
    Call<GroupResp> getTeacherAppraisalChildList(@Path("id") String id);

    /**
     * 学校信息(按上级)
     */
    @GET("/v1/school/{groupId}/info")
    Call<SchoolResp> getSchoolInfoByGroupIdParentId(@Path("groupId") String groupId, @QueryMap Map<String, String> map);

    /**
     * 成员信息
     */
    @GET("/v1/group/{groupId}/person/{personId}")
    Call<GroupResp> getPersonInfo(@Path("groupId") String groupId, @Path("personId") String personId);

    /**
     * 应用地址
     */
    @GET("/v1/app/{appType}/url")
    Call<GroupResp> getAppUrl(@Path("appType") String appType);

    /**
     * 群应用
     */
    @GET("/v1/group/{groupId}/apps")
    Call<GroupResp> getGroupAppRelations(@Path("groupId") String groupId, @Query("ts") Long ts);

    /**
     * 开关学校应用
     */
    @POST("/v1/school/{schoolId}/app/{appType}")
    Call<GroupResp> setSchoolApp(@Path("schoolId") String schoolId, @Path("appType") String appType, @Query("status") int status);

    /**
     * 推荐学生
     */
    @GET("/v1/group/{groupId}/commend/students")
    Call<GroupResp> getCommendStudent(@Path("groupId") String groupId);

    /**
     * 是否应用管理员
     */
    @GET("/v1/school/{schoolId}/app/{type}/is_manager")
    Call<GroupResp> getIsAppManager(@Path("schoolId") String schoolId, @Path("type") String type, @QueryMap Map<String, String> map);

    /**
     * 申请详情
     */
    @GET("/v1/group/{groupId}/apply/{detailId}")
    Call<GroupResp> getGroupApplyDetail(@Path("groupId") String groupId, @Path("detailId") String detailId);

    /**
     * 在线成员
     */
    @GET("/v1/vc/online/members")
    Call<GroupResp> getVCOnlineMembers(@QueryMap Map<String, String> map);

    /**
     * 学校班级
     */
    @GET("/v1/school/{groupId}/classes")
    Call<GroupResp> getSchoolClassByGroupId(@Path("groupId") String groupId, @QueryMap Map<String, String> map);

    /**
     * 学校列表
     */
    @GET("/v1/school/list")
    Call<SchoolResp> getAllSchoolList(@QueryMap Map<String, String> map);

    /**
     * 更新元数据
     */
    @POST("/v1/metadata/update")
    Call<GroupResp> updateMetaDatas(@Body ArrayList<MetaData> metaDatas);

    /**
     * 群排序
     */
    @POST("/v1/group/sort")
    Call<GroupResp> updateGroupSort(@Body GroupInfoRequest request);

    /**
     * 设置应用管理员
     */
    @POST("/v1/app/managers/save")
    Call<GroupResp> setAppManager(@Body AppInfos infos);

    /**
     * 搜索群
     */
    @GET("/v1/group/search")
    Call<GroupResp> queryGroupByKeywords(@QueryMap Map<String, String> map);

    /**
     * 按类型取群
     */
    @GET("/v1/group/type/list")
    Call<GroupResp> getGroupInfoByType(@QueryMap Map<String, String> map);

    /**
     * 群作品
     */
    @GET("/v1/group/{groupId}/works")
    Call<GroupResp> getGroupWorks(@Path("groupId") String groupId, @Query("ts") long ts);

    /**
     * 群管理员
     */
    @GET("/v1/group/{groupId}/managers")
    Call<GroupResp> getGroupManagers(@Path("groupId") String groupId, @Query("ts") long ts);

    /**
     * 设置学校管理员
     */
    @POST("/v1/school/manager/save")
    Call<GroupResp> setSchoolManager(@Body GroupRelationRequest request);

    /**
     * 半开放审批
     */
    @POST("/v1/group/semiopen/approve")
    Call<GroupResp> approveSemiOpen(@Body GroupResp resp);

    /**
     * 申请认证
     */
    @POST("/v1/group/auth/apply")
    Call<GroupResp> applyAuth(@Body GroupResp resp);

    /**
     * 归属认证
     */
    @POST("/v1/school/belong/auth")
    Call<GroupResp> applyBelongAuth(@Body SchoolResp school);

    /**
     * 申请详情
     */
    @GET("/v1/apply/{applyId}")
    Call<GroupResp> getApplyDetail(@Path("applyId") String applyId);

    /**
     * 项目督导
     */
    @GET("/v1/supervisor/project/{id}")
    Call<SupervisorResp> getSupervisorListByProject(@Path("id") String id);

    /**
     * 督导列表
     */
    @GET("/v1/supervisor/list/{id}")
    Call<SupervisorResp> getSupervisorList(@Path("id") String id);

    /**
     * 应用统计
     */
    @GET("/v1/school/{schoolId}/apps/summary")
    Call<GroupResp> getAppsSummarys(@Path("schoolId") String schoolId);

    /**
     * 提醒设置
     */
    @GET("/v1/remind/{firstId}/{secondId}")
    Call<RemindSettingsData> getRemindSets(@Path("firstId") String firstId, @Path("secondId") String secondId);

    /**
     * 评比群
     */
    @GET("/v1/rating/{groupId}/groups")
    Call<GroupResp> getRattingGroups(@Path("groupId") String groupId, @Query("ratingType") String ratingType);

    /**
     * 评比项 of a rating (ratingNumber), each with the place's own rating (dormitoryRating) when placeId is given
     */
    @GET("/v1/rating/{ratingNumber}/items")
    Call<cn.soldalix.groups.logic.transport.data.RatingItemResp> getRatingItems(@Path("ratingNumber") String ratingNumber,
            @Query("groupNumber") String groupNumber, @Query("placeId") String placeId);

    /**
     * 成员资料
     */
    @GET("/v1/group/{groupId}/userinfos")
    Call<GroupResp> getGroupUserInfos(@Path("groupId") String groupId, @QueryMap Map<String, String> map);

    /**
     * 毕业生
     */
    @GET("/v1/school/graduates")
    Call<GraduateListResp> getGraduateList(@QueryMap Map<String, String> map);

    /**
     * 编辑群应用
     */
    @POST("/v1/group/app/edit")
    Call<GroupResp> editGroupApp(@Body GroupResp resp);

    /**
     * 解除归属
     */
    @POST("/v1/school/belong/remove")
    Call<GroupResp> removeBelongSchool(@Body SchoolResp school);

    /**
     * 共同关系
     */
    @GET("/v1/person/{personId}/relations")
    Call<GroupResp> getCommonRelationsByPersonId(@Path("personId") String personId);

    /**
     * 搜索群成员
     */
    @GET("/v1/group/{groupId}/users/search")
    Call<GroupResp> searchGroupUserByKeyword(@Path("groupId") String groupId, @Query("keyword") String keyword, @Query("page") int page);

    /**
     * 学校信息
     */
    @GET("/v1/school/{groupId}")
    Call<SchoolResp> getSchoolInfoByGroupId(@Path("groupId") String groupId, @Query("ts") long ts);

    /**
     * 包含人员
     */
    @GET("/v1/including/{firstId}/{secondId}")
    Call<GroupResp> getIncludingPeopleList(@Path("firstId") String firstId, @Path("secondId") String secondId);

    /**
     * 学校信息(按类型)
     */
    @GET("/v1/school/{schoolId}/type/{type}")
    Call<GroupResp> getSchoolInfoByType(@Path("schoolId") String schoolId, @Path("type") String type);

    /**
     * 全部老师
     */
    @GET("/v1/group/{groupId}/teachers")
    Call<GroupResp> queryAllTeacher(@Path("groupId") String groupId);

    /**
     * 入群申请
     */
    @GET("/v1/group/{groupId}/applies")
    Call<GroupApplyListResp> getGroupApplyList(@Path("groupId") String groupId);

    /**
     * 禁言数据
     */
    @GET("/v1/forbid/im")
    Call<GroupResp> getForbidImData(@QueryMap Map<String, String> map);

    /**
     * 机构信息
     */
    @GET("/v1/institution/{schoolId}")
    Call<GroupResp> getInstituInfo(@Path("schoolId") String schoolId);

    /**
     * 学校人员
     */
    @GET("/v1/school/{schoolId}/person/{personId}")
    Call<GroupResp> getSchoolPersonInfo(@Path("schoolId") String schoolId, @Path("personId") String personId);

    /**
     * 成员人数
     */
    @GET("/v1/group/{groupId}/members/count")
    Call<GroupMemberCountResp> getGroupMemberCount(@Path("groupId") String groupId);

    /**
     * 归属信息
     */
    @GET("/v1/school/{schoolId}/belong")
    Call<SchoolResp> getSchoolBelongInfo(@Path("schoolId") String schoolId);

    /**
     * 备注名
     */
    @GET("/v1/person/memo/{personId}")
    Call<PersonMemoResp> getPersonMemoName(@Path("personId") String personId);

    /**
     * 组织树
     */
    @GET("/v1/group/tree/{firstId}/{secondId}")
    Call<GroupResp> getTreeGroup(@Path("firstId") String firstId, @Path("secondId") String secondId);

    /**
     * 选座用户
     */
    @GET("/v1/seat/{id}/users")
    Call<GroupResp> getSelectSeatUserList(@Path("id") String id);

    /**
     * 打卡学生
     */
    @GET("/v1/punch/{firstId}/{secondId}/students")
    Call<GroupResp> getPunchCardStudentList(@Path("firstId") String firstId, @Path("secondId") String secondId);

    /**
     * 修改备注名
     */
    @POST("/v1/person/memo/save")
    Call<PersonMemoResp> modifyPersonMemoName(@Body PersonMemoReq request);

    /**
     * 在线应用
     */
    @GET("/v1/school/{schoolId}/apps/online")
    Call<GroupResp> getOnlineAppList(@Path("schoolId") String schoolId);

    /**
     * 学生列表
     */
    @GET("/v1/students/{id}")
    Call<GroupResp> getStudentList(@Path("id") String id);

    /**
     * 班级列表
     */
    @GET("/v1/school/{schoolId}/classlist")
    Call<GroupResp> getSchoolClassList(@Path("schoolId") String schoolId);

    /**
     * 成员关系
     */
    @GET("/v1/group/{groupId}/relation/{userId}")
    Call<GroupResp> queryUserRelation(@Path("groupId") String groupId, @Path("userId") String userId, @QueryMap Map<String, String> map);

    /**
     * 用户全部关系
     */
    @GET("/v1/user/{userId}/relations")
    Call<GroupResp> queryUserRelation(@Path("userId") String userId);

    /**
     * 学校应用
     */
    @GET("/v1/group/{groupId}/schoolapps")
    Call<GroupResp> getSchoolAppList(@Path("groupId") String groupId);

    /**
     * 用户列表
     */
    @GET("/v1/group/{groupId}/userlist")
    Call<UserListResp> getUserList(@Path("groupId") String groupId);

    /**
     * 督导详情
     */
    @GET("/v1/supervisor/detail/{firstId}/{secondId}")
    Call<GroupResp> getSupervisorDetail(@Path("firstId") String firstId, @Path("secondId") String secondId);

    /**
     * 项目督导详情
     */
    @GET("/v1/supervisor/project/detail/{firstId}/{secondId}")
    Call<GroupResp> getSupervisorDetailByProject(@Path("firstId") String firstId, @Path("secondId") String secondId);

    /**
     * 学校基本信息
     */
    @GET("/v1/school/{schoolId}/basic")
    Call<GroupResp> getSchoolBasicInfo(@Path("schoolId") String schoolId, @Query("r") String r);

    /**
     * 班牌发布设置
     */
    @GET("/v1/vscreen/{id}/publish/setting")
    Call<GroupResp> getVScreenPublishSetting(@Path("id") String id);

    /**
     * 学校群
     */
    @GET("/v1/school/groups")
    Call<GroupResp> getSchoolGroupList(@QueryMap Map<String, String> map);

    /**
     * 学校学生
     */
    @GET("/v1/school/{schoolId}/students")
    Call<GroupResp> getSchoolStudentList(@Query("userId") String userId, @Path("schoolId") String schoolId);

    /**
     * 微门户
     */
    @GET("/v1/microportal/{id}")
    Call<GroupResp> queryMicroProtal(@Path("id") String id);

    /**
     * 学校列表
     */
    @GET("/v1/school/{id}/schools")
    Call<GroupResp> querySchoolList(@Path("id") String id);

    /**
     * 归属班级
     */
    @GET("/v1/school/{schoolId}/belong/classes")
    Call<GroupResp> queryBelongtoSchoolsClass(@Path("schoolId") String schoolId);

    /**
     * 待认证
     */
    @GET("/v1/school/{schoolId}/wait_auth")
    Call<GroupResp> getSchoolWaitToAuthList(@Path("schoolId") String schoolId);

    /**
     * 仓库管理员
     */
    @GET("/v1/school/{schoolId}/depot/managers")
    Call<GroupResp> queryDepotManages(@Path("schoolId") String schoolId);

    /**
     * 访客数据
     */
    @GET("/v1/visitor/datas")
    Call<VisitorResp> queryVisitorDatas();

    /**
     * 可发布的群
     */
    @GET("/v1/publish/groups")
    Call<GroupResp> queryPublishGroups(@QueryMap Map<String, String> map);

    /**
     * 未激活成员
     */
    @GET("/v1/group/{groupId}/unactive")
    Call<GroupResp> getUnActiveMember(@Path("groupId") String groupId);

    /**
     * 迎新应用
     */
    @GET("/v1/welcome/app")
    Call<GroupResp> queryWelcomeApp();

    /**
     * 待审核
     */
    @GET("/v1/school/{schoolId}/auth/wait")
    Call<GroupResp> getWaitAuthList(@Path("schoolId") String schoolId);

    /**
     * 任务成员: the user's person record (parentId, class group) for the task message msgId of the group
     */
    @GET("/v1/group/{groupId}/task/{msgId}/person")
    Call<GroupResp> getTaskPerson(@Path("groupId") String groupId, @Path("msgId") String msgId);

    /** 行政区域: the provinces (type "1"), the cities of a province or the areas of a city (parentId) */
    @GET("/v1/region/list")
    Call<cn.soldalix.groups.school.data.RegionResponse> getRegions(@Query("type") String type,
            @Query("parentId") String parentId);

    /** 学校校区: the schools and campuses the user may put a class in, as contact cards */
    @GET("/v1/school/cards")
    Call<cn.soldalix.groups.logic.transport.data.EduInfo> getSchoolCards();

    /** A category list at a full address (the causes a leave message offers ...) */
    @GET
    Call<cn.soldalix.groups.logic.transport.data.CategoryResp> getCategoriesByUrl(@retrofit2.http.Url String url);

    /** 我的课程: the courses the user can put in a group for a message type (groups) */
    @GET("/v1/course/mine")
    Call<cn.soldalix.groups.logic.transport.data.GroupResp> getMyCourses(@Query("groupNumber") String groupNumber,
            @Query("messageType") String messageType, @Query("ts") long ts);

    /** 加入课程: the courses of the body go into its group */
    @POST("/v1/course/join")
    Call<cn.soldalix.groups.logic.transport.data.GroupUpdateRequest2> joinCourses(
            @Body cn.soldalix.groups.logic.transport.data.GroupUpdateRequest2 request);
}
