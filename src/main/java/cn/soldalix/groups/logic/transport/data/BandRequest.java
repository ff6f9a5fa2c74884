package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Requests about bound devices (bands, badges, pens, cards): binding one (vdevice), unbinding a
 * card, and uploading band measurements (details). The reply is a plain result.
 */
public class BandRequest extends BaseResp {
    public BindResult vdevice;
    public CardInfo card;
    public String groupId;
    public List<BandDetail> details;

    public static class BandDetail {
        public Long userId;
        public int step;
        public String heartRate;
    }

    /**
     * A device bound to a user. itemType 1 marks a section header in the hardware list.
     */
    public static class BindResult implements Serializable, MultiItemEntity {
        public Long id;
        public String name;
        public String type;
        public String cardType;
        public String cardId;
        public String macAddress;
        public Long userId;
        public Long schoolId;
        public String schoolName;
        public String studentNumber;
        public String descrition;
        public String isUpdate;
        public Integer count;
        public int itemType;

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    public static class CardInfo {
        public String id;
        /** "d" unbinds the card. */
        public String status;
    }

    /**
     * The wearer's body data a band is set up with.
     */
    public static class UserInfo extends BandInfo {
        public String sex;
        public String birthDay;
        public int weight;
        public int height;
    }

    /**
     * The person a band is being bound for, as the binding screen is handed it in JSON (the device
     * record's info).
     */
    public static class BandInfo {
        public String name;
    }
}
