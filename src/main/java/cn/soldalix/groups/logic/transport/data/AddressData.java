/*
 * Carries a goods delivery as JSON. fromJson and toJson turn the whole body to and from text. The
 * nested DeliveryInfo holds the contract, agent, client, amounts, goods list and an AddressInfo
 * for the destination. AddressInfo can also be parsed on its own, and getContact and getSummary
 * build display text from whichever of its text fields are set, skipping null ones. Nothing is
 * validated: setters store values as given.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * Message body of a goods delivery: where the goods go and what is sent.
 */
public class AddressData {
    /**
     * The only root field; null when the JSON has no deliveryInfo and setDeliveryInfo was never
     * called.
     */
    private DeliveryInfo deliveryInfo;

    /**
     * Any exception from the parse is swallowed and turns into null, so callers must check the
     * result rather than catch.
     */
    public static AddressData fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, AddressData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the body, with the nested DeliveryInfo and AddressInfo, as JSON through the Gson from
     * JsonUtils.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * Receiver or proposer address with its contact.
     */
    public static class AddressInfo {
        /**
         * Public and without accessors; it travels in the JSON beside the private address fields.
         */
        public GroupRelationInfo userInfo;
        private String consignee;
        private String mobile;
        private String area;
        private String address;

        /**
         * Parses an address on its own and, like AddressData.fromJson, gives null on any parse
         * failure.
         */
        public static AddressInfo fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, AddressInfo.class);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * The consignee and phone number, the way a contact is written.
         */
        public String getContact() {
            // Returns the empty string, never null, when both parts are null. Consignee "X" with
            // mobile "123" gives "X 123", and either part alone is returned bare.
            StringBuilder sb = new StringBuilder();
            if (consignee != null) {
                sb.append(consignee);
            }
            if (mobile != null) {
                // Without this check a null consignee would leave a leading space before the
                // mobile.
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(mobile);
            }
            return sb.toString();
        }

        /**
         * Contact, then area and street on the next line.
         */
        public String getSummary() {
            // Starts from getContact so the two stay in step. Area and address are then joined
            // with no separator: area "X" and address "Y 1" give "XY 1".
            StringBuilder sb = new StringBuilder(getContact());
            // Null parts count as empty, so a missing area or street never prints as "null".
            String place = (area == null ? "" : area) + (address == null ? "" : address);
            // With neither area nor address, the summary is just the contact, with no trailing
            // newline.
            if (place.length() > 0) {
                // The newline goes in only after a non-empty contact, so an address with no
                // contact starts on the first line.
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(place);
            }
            return sb.toString();
        }

        public String getConsignee() {
            return consignee;
        }

        public void setConsignee(String consignee) {
            this.consignee = consignee;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    /**
     * Several fields here can only be set (contract id, date, amounts, goods, remark) and
     * contractMsgId can only be read, so it is filled only by parsing.
     */
    public static class DeliveryInfo {
        private Long contractId;
        private String deliveryDate;
        private String agentId;
        private String agentName;
        private Long clientId;
        private String clientName;
        private Long contractMsgId;
        private String contractName;
        /**
         * Inside this class, AddressInfo is the nested class above, not the package's top-level
         * AddressInfo.
         */
        private AddressInfo addressInfo;
        /**
         * amount and deposit are primitive doubles, so values missing from the JSON read as 0.0,
         * not null.
         */
        private double amount;
        private double deposit;
        private String logisticsNumber;
        /**
         * Goods use BorrowedGoodsData.GoodsItem, the same item type ApprovalScheme.ProjectInfo
         * uses for moneyItems.
         */
        private List<BorrowedGoodsData.GoodsItem> products;
        private String remark;

        public void setContractId(Long contractId) {
            this.contractId = contractId;
        }

        public void setDeliveryDate(String deliveryDate) {
            this.deliveryDate = deliveryDate;
        }

        public String getAgentId() {
            return agentId;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public String getAgentName() {
            return agentName;
        }

        public void setAgentName(String agentName) {
            this.agentName = agentName;
        }

        public Long getClientId() {
            return clientId;
        }

        public void setClientId(Long clientId) {
            this.clientId = clientId;
        }

        public String getClientName() {
            return clientName;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }

        public Long getContractMsgId() {
            return contractMsgId;
        }

        public String getContractName() {
            return contractName;
        }

        public void setContractName(String contractName) {
            this.contractName = contractName;
        }

        public void setAddressInfo(AddressInfo addressInfo) {
            this.addressInfo = addressInfo;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setDeposit(double deposit) {
            this.deposit = deposit;
        }

        public void setLogisticsNumber(String logisticsNumber) {
            this.logisticsNumber = logisticsNumber;
        }

        public void setProducts(List<BorrowedGoodsData.GoodsItem> products) {
            this.products = products;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(DeliveryInfo deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }
}
