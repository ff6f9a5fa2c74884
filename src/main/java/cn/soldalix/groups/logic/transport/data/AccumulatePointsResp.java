package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * Points bank: the accounts of the children a parent can deposit for, and the bank's setting.
 * The same body carries the setting back when it is saved.
 */
public class AccumulatePointsResp extends BaseResp {
    public List<AccountItem> datas;
    public PointsSetting setting;

    /**
     * One child's account. value and amount are the two limits a deposit is checked against.
     */
    public static class AccountItem {
        public Long id;
        public String name;
        public String title;
        public String avatar;
        public String value;
        public String amount;

        public static AccountItem fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, AccountItem.class);
            } catch (Exception e) {
                return null;
            }
        }

        public String toJson() {
            return JsonUtils.getGson().toJson(this);
        }
    }

    public static class PointsSetting {
        /**
         * Kept as the text the user typed.
         */
        public String interestRate;
    }
}
