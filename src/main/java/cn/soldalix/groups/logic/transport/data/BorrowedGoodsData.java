/*
 * Carries CRM goods data both ways: replies are parsed into it with fromJson or parse, and
 * requests or message bodies are built by calling setters and then toJson. Outgoing fields such as
 * the client, project, agent, dates, managers and products have setters. The goods lists, hints,
 * price and total have only getters, so they are filled only by parsing. GoodsItem is the line
 * type of the goods, component and product lists here and of other contracts' product lists;
 * PaymentInfo holds one payment.
 */
package cn.soldalix.groups.logic.transport.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * CRM goods: lent and returned goods, products and their components, budgets and contracts.
 * As a message body it carries the contract or scheme the goods belong to.
 */
public class BorrowedGoodsData extends BaseResp {
    /**
     * These are written only through setters and go out when toJson serialises the object; there
     * are no getters for them.
     */
    private Long agentId;
    private Double amount;
    private Long clientId;
    private String overDate;
    private Long projectId;
    private Long referralClientId;
    private String referralClientName;
    private String signDate;
    /**
     * Callers read and write the public fields directly, and toJson serialises them like the
     * private ones.
     */
    public List<GoodsItem> components;
    public String messageGroupNumber;
    public String requestPrice;
    public String discount;
    public String deliveryDate;
    public String remark;
    public Long renewContractId;
    public String renewContractName;
    /**
     * totalAmount is a primitive double, so it reads 0 when the key is missing, whereas amount and
     * price are boxed and read null.
     */
    public double totalAmount;
    public List<PaymentInfo> payments;
    /**
     * These are four lists of the same line type, each filled only from its own JSON key by
     * parsing. Those whose keys a reply lacks stay null.
     */
    private List<GoodsItem> goods;
    private List<GoodsItem> goodsItems;
    private List<GoodsItem> goodsList;
    private List<GoodsItem> items;
    private String hint;
    private String tip;
    private String summary;
    private String agentName;
    private String clientName;
    private String projectName;
    private Double price;
    /**
     * total is a BigDecimal, so it keeps the decimal digits exactly as sent, unlike the Double
     * price.
     */
    private BigDecimal total;
    private String contractType;
    private String contractTypeValue;
    private List<GroupRelationInfo> managers;
    private String name;
    private ArrayList<GoodsItem> products;
    private Double yearFee;

    public static BorrowedGoodsData fromJson(String json) {
        // Any exception during parsing is swallowed and gives null, so the caller has to test the
        // result.
        try {
            return JsonUtils.getGson().fromJson(json, BorrowedGoodsData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as fromJson.
     */
    public static BorrowedGoodsData parse(String json) {
        return fromJson(json);
    }

    public String toJson() {
        // Writes the object out with the shared Gson. This is how values given through the setters
        // leave the app.
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * A product, component, budget line or payment. count is what is held, number what is
     * entered, returnCount what is given back; status "d" removes it.
     */
    public static class GoodsItem {
        /**
         * displayName, productName and selected have setters but no getters, so they are filled in
         * for sending and leave only through serialisation.
         */
        private String displayName;
        private String productName;
        private String selected;
        public Long componentId;
        public String componentName;
        public String groupId;
        public String name;
        public String type;
        public String status;
        /**
         * id, key, spec, unit and holdCount have only getters and come solely from parsed JSON.
         */
        private Long id;
        private String key;
        private Long productId;
        private String spec;
        private String unit;
        /**
         * The counts and price are boxed, so each is null rather than 0 when the JSON lacks it.
         * Callers doing arithmetic must check first.
         */
        private Integer holdCount;
        private Integer count;
        private Integer number;
        private Double price;
        private Integer returnCount;
        /**
         * totalPrice is stored as set or sent; it is not computed from price and count here.
         */
        private Double totalPrice;

        public String getName() {
            return name;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setSelected(String selected) {
            this.selected = selected;
        }

        public Long getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public Long getProductId() {
            return productId;
        }

        public void setProductId(Long productId) {
            this.productId = productId;
        }

        public String getSpec() {
            return spec;
        }

        public String getUnit() {
            return unit;
        }

        public Integer getHoldCount() {
            return holdCount;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public Integer getNumber() {
            return number;
        }

        public void setNumber(Integer number) {
            this.number = number;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public Integer getReturnCount() {
            return returnCount;
        }

        public void setReturnCount(Integer returnCount) {
            this.returnCount = returnCount;
        }

        public Double getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(Double totalPrice) {
            this.totalPrice = totalPrice;
        }
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public void setOverDate(String overDate) {
        this.overDate = overDate;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public void setReferralClientId(Long referralClientId) {
        this.referralClientId = referralClientId;
    }

    public void setReferralClientName(String referralClientName) {
        this.referralClientName = referralClientName;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public List<GoodsItem> getGoods() {
        return goods;
    }

    public List<GoodsItem> getGoodsItems() {
        return goodsItems;
    }

    public List<GoodsItem> getGoodsList() {
        return goodsList;
    }

    public List<GoodsItem> getItems() {
        return items;
    }

    public String getHint() {
        return hint;
    }

    public String getTip() {
        return tip;
    }

    public String getSummary() {
        return summary;
    }

    public String getAgentName() {
        return agentName;
    }

    /**
     * agentName, clientName and projectName are the only outer fields with both a getter and a
     * setter, so they can be read back after setting.
     */
    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public Double getPrice() {
        return price;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setContractType(String contractType) {
        this.contractType = contractType;
    }

    public void setContractTypeValue(String contractTypeValue) {
        this.contractTypeValue = contractTypeValue;
    }

    public void setManagers(List<GroupRelationInfo> managers) {
        this.managers = managers;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes an ArrayList, matching the field's declared type, and keeps the caller's list itself,
     * so later changes to it show up in toJson output.
     */
    public void setProducts(ArrayList<GoodsItem> products) {
        this.products = products;
    }

    public void setYearFee(Double yearFee) {
        this.yearFee = yearFee;
    }

    /**
     * One payment of a contract, as the pay type editor gives it back in JSON and the contract
     * sends it in payments.
     */
    public static class PaymentInfo {
        /** The way of paying (shown as the row's name). */
        public String name;
        /** The sum paid this way. */
        public Double amount;
    }
}
