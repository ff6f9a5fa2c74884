/*
 * routes() lists fourteen screens by path. register first adds ARouter's own group. It then splits
 * the paths into groups by their first segment, keeping first-seen order, and adds each group as
 * an IRouteGroup whose loadInto writes one activity RouteMeta per path. Every group, including
 * ARouter's, goes through add, which is the only place LogisticsCenter is called.
 */
package com.chinamobile.mcloud.sdk.base.manager;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.chinamobile.mcloud.community.activity.CloudSdkDocumentPreviewActivity;
import com.chinamobile.mcloud.community.activity.CloudSdkPicDetailUploadActivity;
import com.chinamobile.mcloud.community.activity.CloudSdkQrCodeInviteActivity;
import com.chinamobile.mcloud.community.activity.CloudSdkZoomActivity;
import com.chinamobile.mcloud.sdk.backup.activity.NewCloudBackupActivity;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.common.activity.CloudSdkWebViewActivity;
import com.chinamobile.mcloud.sdk.common.file.filelist.CloudSdkFileListActivity;
import com.chinamobile.mcloud.sdk.sharegroup.CloudSdkShareGroupActivity;
import com.chinamobile.mcloud.sdk.trans.uploadui.CloudSdkUploadLocPictureActivity;
import com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyGalleryCreateActivity;
import com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilyMembersActivity;
import com.chinamobile.mcloud.sdk.family.activity.FamilyMainActivity;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMainActivity;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMoreNewsActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's route table: each screen's @Route path and its class, by group (the path's first
 * segment). The build generates no ARouter tables (no annotation processing) and finds none by
 * scanning, so CloudSdkApplication hands these to ARouter before ARouter.init, together with
 * ARouter's own group (its interceptor service, which init looks up by path).
 */
public final class CloudSdkRouteTable {

    private static final String TAG = "CloudSdkRouteTable";

    private CloudSdkRouteTable() {
    }

    /** Path -> screen, as the screens' @Route annotations give them. */
    static Map<String, Class<?>> routes() {
        // LinkedHashMap keeps this order, and the order decides which groups register creates
        // first.
        Map<String, Class<?>> routes = new LinkedHashMap<>();
        routes.put("/community/cloudSdk/CloudSdkDocumentPreviewActivity", CloudSdkDocumentPreviewActivity.class);
        // Callers navigate by the path, so the path need not match the class name, as it does not
        // here.
        routes.put("/community/cloudSdk/CloudSdkShareGroupInviteActivity", CloudSdkQrCodeInviteActivity.class);
        routes.put("/community/cloudSdk/CloudSdkPicDetailUploadActivity", CloudSdkPicDetailUploadActivity.class);
        routes.put("/family/cloudSdk/CloudSdkFamilyMembersActivity", CloudSdkFamilyMembersActivity.class);
        routes.put("/family/cloudSdk/FamilyMainActivity", FamilyMainActivity.class);
        routes.put("/family/cloudSdk/CloudSdkFamilyGalleryCreateActivity", CloudSdkFamilyGalleryCreateActivity.class);
        routes.put("/main/cloudSdk/CloudSdkMainActivity", CloudSdkMainActivity.class);
        routes.put("/main/cloudSdk/CloudSdkMoreNewsActivity", CloudSdkMoreNewsActivity.class);
        routes.put("/backup/cloudSdk/NewCloudBackupActivity", NewCloudBackupActivity.class);
        routes.put("/file/cloudSdk/CloudSdkFileListActivity", CloudSdkFileListActivity.class);
        routes.put("/common/cloudSdk/CloudSdkWebViewActivity", CloudSdkWebViewActivity.class);
        routes.put("/shareGroup/cloudSdk/CloudSdkShareGroupActivity", CloudSdkShareGroupActivity.class);
        routes.put("/trans/cloudSdk/CloudSdkUploadLocPictureActivity", CloudSdkUploadLocPictureActivity.class);
        routes.put("/community/cloudSdk/CloudSdkZoomActivity", CloudSdkZoomActivity.class);
        return routes;
    }

    /** Loads the routes into ARouter; a group that fails to load is logged and the rest still load. */
    public static void register() {
        // Added first and separately from routes(); no SDK route uses the group name "arouter".
        add("arouter", new ARouter$$Group$$arouter());
        final Map<String, Map<String, Class<?>>> groups = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> route : routes().entrySet()) {
            // The group is the first path segment: "/community/cloudSdk/CloudSdkZoomActivity"
            // splits into "", "community", "cloudSdk", "CloudSdkZoomActivity", so index 1 is
            // "community". A path must start with "/", or index 1 is the second segment or out of
            // range.
            String group = route.getKey().split("/")[1];
            // Groups are created in first-seen order: community, family, main, backup, file,
            // common, shareGroup, trans. The Zoom route, listed last, joins community.
            if (!groups.containsKey(group)) {
                groups.put(group, new LinkedHashMap<String, Class<?>>());
            }
            groups.get(group).put(route.getKey(), route.getValue());
        }
        for (final Map.Entry<String, Map<String, Class<?>>> group : groups.entrySet()) {
            // Each anonymous group captures its own final map entry, so loadInto writes only that
            // group's paths into the atlas ARouter passes in.
            add(group.getKey(), new IRouteGroup() {
                @Override
                public void loadInto(Map<String, RouteMeta> atlas) {
                    for (Map.Entry<String, Class<?>> route : group.getValue().entrySet()) {
                        // Every route is an ACTIVITY with no declared parameter types. Priority -1
                        // and extra Integer.MIN_VALUE are the defaults of ARouter's @Route.
                        atlas.put(route.getKey(), RouteMeta.build(RouteType.ACTIVITY, route.getValue(),
                                route.getKey(), group.getKey(), null, -1, Integer.MIN_VALUE));
                    }
                }
            });
        }
    }

    /**
     * Only Exception is caught; an Error thrown while adding a group still passes through and
     * stops register.
     */
    private static void add(String group, IRouteGroup routes) {
        try {
            LogisticsCenter.addRouteGroupDynamic(group, routes);
        } catch (Exception e) {
            Logger.e(TAG, "route group " + group + " not loaded", e);
        }
    }
}
