/*
 * Consumption history paged by month: details groups ConsumptionRecord entries under a month
 * string, and pageNum carries the page.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.List;

public class ConsumptionRecordResp {
    public List<ConsumptionRecordResp.ConsumptionMonth> details;
    public Integer pageNum;

    public static class ConsumptionMonth {
        public String month;
        public List<ConsumptionRecord> records;

        public static class ConsumptionRecord implements MultiItemEntity {
            /**
             * Returns the plain itemType field, set by the caller or parsed, so a multi-type list
             * adapter can pick each record's row layout.
             */
            @Override
            public int getItemType() {
                return itemType;
            }

            public String amount;
            public String balance;
            public String card;
            public int itemType;
            public String remark;
            public String tradeTime;
        }
    }
}
