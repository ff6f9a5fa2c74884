package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.List;

/**
 * Request of the assets app (borrow, use, return, scrap, storage). The same shape is used for
 * one applied item and for the list that carries them (applys).
 */
public class ApplyRequest implements Serializable {
    public Long id;
    public Long borrowId;
    public Long inventoryId;
    public Long categoryId;
    public String categoryName;
    public String pName;
    public String modelName;
    public String serialNumber;
    public String asseType;
    public String type;
    public int applyAmount;
    public String fromUserId;
    public String userId;
    public String groupId;
    public String predictGiveBackTime;
    public String giveBackTime;
    public List<ApplyRequest> applys;
}
