/*
 * Parses a contract reply into BackPayContract through the shared Gson. Besides the public id and
 * name, callers read the contract's id, name, amount, deposit, detail and product lines through
 * getters.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * CRM contracts that payments, deliveries and renewals refer to.
 */
public class BackPayData {

    public static class BackPayContract {
        public Long id;
        public String name;
        /**
         * No setter writes these private fields, so they hold values only after parsing JSON. Each
         * stays null when its key is missing.
         */
        private Long contractId;
        private String contractName;
        private String amount;
        private Double deposit;
        private String detail;
        private List<BorrowedGoodsData.GoodsItem> products;

        public static BackPayContract fromJson(String json) {
            // Any exception during parsing yields null instead of propagating.
            try {
                return JsonUtils.getGson().fromJson(json, BackPayContract.class);
            } catch (Exception e) {
                return null;
            }
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Long getContractId() {
            return contractId;
        }

        public String getContractName() {
            return contractName;
        }

        public String getAmount() {
            return amount;
        }

        public Double getDeposit() {
            return deposit;
        }

        public String getDetail() {
            return detail;
        }

        public List<BorrowedGoodsData.GoodsItem> getProducts() {
            return products;
        }
    }
}
