/*
 * Extends BaseResp with locker allotments: a list of Allots with their box, plus single and list
 * forms for storage deposit and storage equipment allotments. Each Allot combines a box number and
 * code, group and user names, a user id, a school, two statuses, a category, an id, a name, a
 * value and a readonly flag. Allot is Serializable.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.List;

public class VLockerBoxAllotsResp extends BaseResp {
    private List<VLockerBoxAllotsResp.Allot> allots;
    /**
     * A VLockerBoxsResp.Box read through getBox, with no setter here.
     */
    private VLockerBoxsResp.Box box;
    public Allot storageDepositAllot;
    public List<Allot> storageDepositAllots;
    public Allot storageEquipmentAllot;
    public List<Allot> storageEquipmentAllots;

    public static class Allot implements Serializable {


        /**
         * Public, but also reached through getBoxnum and setBoxnum; both routes touch the same
         * field.
         */
        public String boxnum;
        private String gname;
        private String uname;
        private String userId;
        private Long schoolId;
        /**
         * Private with only a setter, while boxStatus is public; the two are separate fields.
         */
        private String status;
        public String boxStatus;
        public String boxcode;
        public Long categoryId;
        public Long id;
        public String name;
        /**
         * A boxed Boolean, so null is possible alongside true and false.
         */
        public Boolean readonly;
        public String value;

        public String getBoxnum() {
            return boxnum;
        }

        public String getGname() {
            return gname;
        }

        public String getUname() {
            return uname;
        }

        public String getUserId() {
            return userId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setBoxcode(String boxcode) {
            this.boxcode = boxcode;
        }

        public void setBoxnum(String boxnum) {
            this.boxnum = boxnum;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public void setGname(String gname) {
            this.gname = gname;
        }
    }

    public List<VLockerBoxAllotsResp.Allot> getAllots() {
        return allots;
    }

    /**
     * Stores the given list reference itself, so later changes to the caller's list show up here.
     */
    public void setAllots(List<VLockerBoxAllotsResp.Allot> allots) {
        this.allots = allots;
    }

    public VLockerBoxsResp.Box getBox() {
        return box;
    }
}
