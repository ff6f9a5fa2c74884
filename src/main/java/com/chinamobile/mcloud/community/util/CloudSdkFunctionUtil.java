/*
 * Builds the function card item for one module type. Each of four handled types gets a fixed id, a
 * name and a message. FILE, FAMILY and SHARE_GROUP read some of that text from
 * SharePreferencesUtil under fixed keys, with built-in defaults, while BACKUP uses fixed text
 * only. No state is kept, and each call returns a new bean.
 */
package com.chinamobile.mcloud.community.util;

import com.chinamobile.mcloud.sdk.base.data.sdk.McsCloudModuleType;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.common.data.SdkCardFunctionBean;

/**
 * The function card's item of each module, with the name and message it showed last time.
 */
public class CloudSdkFunctionUtil {

    // the ids of CloudSdkFunctionCardView: ID_PERSONAL, ID_BACKUP, ID_FAMILY, ID_SHARE_GROUP
    private static final int ID_PERSONAL = 1;
    private static final int ID_BACKUP = 2;
    private static final int ID_FAMILY = 3;
    private static final int ID_SHARE_GROUP = 4;

    private CloudSdkFunctionUtil() {
    }

    /**
     * The module's item, or null for a module that has none (ALL, MEMBER).
     */
    public static SdkCardFunctionBean getFunctionBean(McsCloudModuleType type) {
        // Switching on a null enum would throw NullPointerException, so a null type returns before
        // the switch.
        if (type == null) {
            return null;
        }
        SdkCardFunctionBean bean = new SdkCardFunctionBean();
        // Every item built here has type 0; the default branch discards this bean.
        bean.type = 0;
        switch (type) {
            case FILE:
                bean.id = ID_PERSONAL;
                bean.name = "个人云";
                bean.message = SharePreferencesUtil.getString("function_card_personal_message", "已用空间：--");
                return bean;
            case BACKUP:
                bean.id = ID_BACKUP;
                bean.name = "手机备份";
                // The backup message is fixed text and is not read from preferences.
                bean.message = "未备份";
                return bean;
            case FAMILY:
                bean.id = ID_FAMILY;
                // Here the name, as well as the message, can come from preferences.
                bean.name = SharePreferencesUtil.getString("function_card_family_name", "家庭云");
                bean.message = SharePreferencesUtil.getString("function_card_family_message", "创建家庭后轻松共享各类文件");
                return bean;
            case SHARE_GROUP:
                bean.id = ID_SHARE_GROUP;
                bean.name = SharePreferencesUtil.getString("function_card_share_group_name", "共享群");
                bean.message = SharePreferencesUtil.getString("function_card_share_group_message", "创建群组后轻松共享各类文件");
                return bean;
            default:
                return null;
        }
    }
}
