/*
 * Response carrying one ContactCard, a list of them and a timestamp, on top of what BaseResp
 * holds. A ContactCard has area, campus, school and sub-campus names, a full name, group id and
 * number, logo, and type strings, and can also be parsed alone from JSON with fromJson. Cards are
 * mostly read-only; only groupId, groupNumber and name can be changed after parsing.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

public class EduInfo extends BaseResp {
    private EduInfo.ContactCard contactCard;
    /** A list of cards (the schools and campuses to pick from). */
    private java.util.List<EduInfo.ContactCard> contactCards;

    public java.util.List<EduInfo.ContactCard> getContactCards() {
        return contactCards;
    }
    /**
     * timestamp is boxed and stays null when the response omits it.
     */
    private Long timestamp;

    public static class ContactCard {
        private String area;
        private String campusId;
        private String campusName;
        private String fullName;
        private String groupId;
        private String groupNumber;
        /**
         * id is public, unlike the other card fields, so it can be read or changed directly as
         * well as through getId.
         */
        public Long id;
        private String logo;
        private String name;
        private String schoolName;
        private String schoolType;
        private String subCampusName;
        private String type;
        private String typeName;

        /**
         * Parses a single card; any Gson failure, such as malformed JSON, gives null instead of an
         * exception.
         */
        public static ContactCard fromJson(String json) {
            try {
                return JsonUtils.getGson().fromJson(json, ContactCard.class);
            } catch (Exception e) {
                return null;
            }
        }

        public String getArea() {
            return area;
        }

        public String getCampusId() {
            return campusId;
        }

        public String getCampusName() {
            return campusName;
        }

        public String getFullName() {
            return fullName;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupNumber() {
            return groupNumber;
        }

        public Long getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getSchoolType() {
            return schoolType;
        }

        public String getSubCampusName() {
            return subCampusName;
        }

        public String getType() {
            return type;
        }

        public String getTypeName() {
            return typeName;
        }

        /**
         * Only groupId, groupNumber and name have setters, so these three can be changed on a
         * parsed card without building a new one.
         */
        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public EduInfo.ContactCard getContactCard() {
        return contactCard;
    }

    public void setContactCard(EduInfo.ContactCard contactCard) {
        this.contactCard = contactCard;
    }

    public void setContactCards(java.util.List<EduInfo.ContactCard> contactCards) {
        this.contactCards = contactCards;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
