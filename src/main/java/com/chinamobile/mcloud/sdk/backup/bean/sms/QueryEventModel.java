/*
 * Shared filter state for querying timeline events: one eagerly created instance holds per-type
 * filter flags, a type filter string, and a begin and end time. The is... methods work out whether
 * a time filter or a type filter is active, and resetModel restores the defaults.
 */
package com.chinamobile.mcloud.sdk.backup.bean.sms;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;

import java.util.Arrays;
import java.util.Calendar;

public class QueryEventModel {

    /**
     * The instance is created when the class loads, so the application's global context must
     * already exist by then.
     */
    private static QueryEventModel instance = new QueryEventModel();

    public boolean[] filterStatus;

    public String invoker;

    public String account;

    /**
     * This default value, which resetModel also restores, means no type filter; isQueryByType
     * compares against this exact text.
     */
    public String eventSort = "100000000000000000000000000000";

    public String bTime;

    public String eTime;

    private QueryEventModel() {
        String[] eventTypeArray = CloudSdkApplication.getInstance().getGlobalContext().getResources().getStringArray(R.array.timeline_filter);
        filterStatus = new boolean[eventTypeArray.length];
        Arrays.fill(filterStatus, true);
    }

    public static QueryEventModel getInstance() {
        return instance;
    }

    // 是否有过滤条件
    public boolean isFilterStatus() {
        return isQueryByTime() || isQueryByType();
    }

    /**
     * 是否是时间查询
     * @return
     */
    public boolean isQueryByTime() {
        return DateUtil.isSameMonth(bTime,eTime);
    }

    /**
     * 是否是类型查询
     * @return
     */
    public boolean isQueryByType() {
        return !"100000000000000000000000000000".equals(eventSort);
    }

    /**
     * 是否只有时间查询
     * @return
     */
    public boolean onlyQueryByTime() {
        return !isQueryByType() && isQueryByTime();
    }

    /**
     * 重置model
     */
    public void resetModel() {
        if (filterStatus != null && filterStatus.length > 0) {
            Arrays.fill(filterStatus, true);
        }

        eventSort = "100000000000000000000000000000";
        // bTime comes from DateUtil's two-months-ago helper, and eTime is the current time
        // formatted as yyyyMMddHHmmss, a 14-digit string. Before the first reset both are null
        // unless a caller sets them.
        bTime = DateUtil.getTwoMonthAgoTimestamp(Calendar.getInstance());
        eTime =DateUtil.format( Calendar.getInstance().getTimeInMillis(), "yyyyMMddHHmmss");
    }

    @Override
    public String toString() {
        return "QueryEventModel [filterStatus=" + Arrays.toString(filterStatus) + ", invoker=" + invoker + ", account="
                + account + ", eventSort=" + eventSort + ", bTime=" + bTime + ", eTime=" + eTime + "]";
    }

}
