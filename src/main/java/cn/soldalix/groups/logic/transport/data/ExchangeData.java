/*
 * Public-field holder for a client id and name, old and new AddressInfo, a list of GoodsItem
 * products, and a list of id-and-name reasons.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ExchangeData {
    public Long clientId;
    public String clientName;
    public AddressData.AddressInfo newAddress;
    public AddressData.AddressInfo oldAddress;
    public List<BorrowedGoodsData.GoodsItem> products;
    public List<ExchangeData.ExchangeReason> reasons;

    public static class ExchangeReason {
        public Long id;
        public String name;
    }
}
