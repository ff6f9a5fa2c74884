/*
 * A purchase on a given date that lists its products and its components as goods items.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class Purchase {
    public List<BorrowedGoodsData.GoodsItem> components;
    public List<BorrowedGoodsData.GoodsItem> products;
    public String purchaseDate;
}
