/*
 * Receives campus card replies: the card list under cards, a single card under vcard or
 * cardDetail, and payment results as payId and payParams. All are filled by parsing, and callers
 * can also write the public fields directly.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Campus cards of a user, one card's detail, and the payment order made to top one up.
 */
public class CardListData extends BaseResp {
    /**
     * cards and vcard are public and can be set directly, while the private fields below have
     * getters only.
     */
    public List<CardDetail> cards;
    public CardDetail vcard;
    private CardDetail cardDetail;
    private List<CardDetail> cardDetails;
    private GroupDetail groupDetail;
    /**
     * payId is boxed and null when the reply carries none.
     */
    private Long payId;
    private GroupDetail payParams;

    public List<CardDetail> getCards() {
        return cards;
    }

    /**
     * status "2" marks a lost (locked) card.
     */
    public static class CardDetail {
        /**
         * Callers can assign the public fields as well as parse them; the private ones that follow
         * are filled only from JSON.
         */
        public String cardId;
        public String cardType;
        public String macAddress;
        public Long schoolId;
        public Long userId;
        public String userName;
        public String status;
        private Long id;
        private String name;
        private String groupName;
        private String schoolName;
        private String studentNo;
        private String cardNumber;
        /**
         * amount and balance are boxed Doubles, null rather than 0 when missing.
         */
        private Double amount;
        private Double balance;
        private Long payItemId;

        public String getCardId() {
            return cardId;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getStudentNo() {
            return studentNo;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public Double getAmount() {
            return amount;
        }

        public Double getBalance() {
            return balance;
        }

        public Long getPayItemId() {
            return payItemId;
        }
    }

    public static class GroupDetail {
    }

    public CardDetail getCardDetail() {
        return cardDetail;
    }

    public List<CardDetail> getCardDetails() {
        return cardDetails;
    }

    public GroupDetail getGroupDetail() {
        return groupDetail;
    }

    public Long getPayId() {
        return payId;
    }

    public GroupDetail getPayParams() {
        return payParams;
    }
}
