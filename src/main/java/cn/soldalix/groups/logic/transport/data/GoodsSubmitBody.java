/*
 * Builds the JSON body for a goods submission. A caller fills one or more GoodsSubmitParams
 * through setters, attaches them to the enterParams, params or scrapParams slot, and calls toJson
 * to write the whole tree with the shared Gson from JsonUtils. No getters exist, so the fields are
 * read only by Gson through reflection, and each field name is a JSON key.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

import cn.soldalix.groups.utils.JsonUtils;

public class GoodsSubmitBody {
    /**
     * The three slots use the same params type and are set independently, so any of them may be
     * left unset.
     */
    private GoodsSubmitBody.GoodsSubmitParams enterParams;
    private GoodsSubmitBody.GoodsSubmitParams params;
    private GoodsSubmitBody.GoodsSubmitParams scrapParams;

    /**
     * Serializes this object with the Gson instance from JsonUtils, nested params included; how
     * unset fields and names are written depends on that instance's settings.
     */
    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * Shared shape for all three slots: a goods list in two separate keys, a lender and a user, an
     * address, and enter, return and scrap dates as text.
     */
    public static class GoodsSubmitParams {
        private AddressData.AddressInfo address;
        private String enterDate;
        private List<BorrowedGoodsData.GoodsItem> goods;
        /**
         * goods and goodsItems are distinct keys; setting one leaves the other unchanged.
         */
        private List<BorrowedGoodsData.GoodsItem> goodsItems;
        private String lendUserId;
        private String lendUserName;
        private String returnDate;
        private String scrapDate;
        private String userId;
        private String userName;

        public void setAddress(AddressData.AddressInfo address) {
            this.address = address;
        }

        public void setEnterDate(String enterDate) {
            this.enterDate = enterDate;
        }

        public void setGoods(List<BorrowedGoodsData.GoodsItem> goods) {
            this.goods = goods;
        }

        public void setGoodsItems(List<BorrowedGoodsData.GoodsItem> goodsItems) {
            this.goodsItems = goodsItems;
        }

        public void setLendUserId(String lendUserId) {
            this.lendUserId = lendUserId;
        }

        public void setLendUserName(String lendUserName) {
            this.lendUserName = lendUserName;
        }

        public void setReturnDate(String returnDate) {
            this.returnDate = returnDate;
        }

        public void setScrapDate(String scrapDate) {
            this.scrapDate = scrapDate;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    public void setEnterParams(GoodsSubmitBody.GoodsSubmitParams enterParams) {
        this.enterParams = enterParams;
    }

    public void setParams(GoodsSubmitBody.GoodsSubmitParams params) {
        this.params = params;
    }

    public void setScrapParams(GoodsSubmitBody.GoodsSubmitParams scrapParams) {
        this.scrapParams = scrapParams;
    }
}
