/*
 * Carries the group and message parameters a send screen needs, built with the fluent Builder or
 * the create shortcuts and passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor handle the twelve fields in one fixed order, and CREATOR is the hook
 * Android uses to rebuild an instance. The Builder creates its entity lazily on the first setter
 * and hands back that same instance from build.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发送消息携带参数
 */
public class ParameterEntity implements Parcelable {

    public String groupNumber;

    public String groupId;

    public String groupName;

    public String messageType;

    public String groupType;

    public Boolean isManager;

    public String mTitle;

    public String messageId;

    /**
     * userType has no Builder setter, so it is set only by direct assignment or by unparceling.
     */
    public String userType;

    public String type;

    public String text;

    public String mParentId;

    public ParameterEntity() {
    }

    /**
     * Reads in exactly the order that writeToParcel writes; adding, removing or moving a field on
     * one side only shifts every later value into the wrong field.
     */
    protected ParameterEntity(Parcel in) {
        groupNumber = in.readString();
        groupId = in.readString();
        groupName = in.readString();
        messageType = in.readString();
        groupType = in.readString();
        // writeValue and readValue round-trip a null Boolean as null, so an unset isManager
        // survives the parcel.
        isManager = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mTitle = in.readString();
        messageId = in.readString();
        userType = in.readString();
        type = in.readString();
        text = in.readString();
        mParentId = in.readString();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fills the four group fields; createWithMessageId builds on this and adds messageId.
     */
    public static Builder create(String groupId, String groupNumber, String groupType, String groupName) {
        return builder().setGroupId(groupId).setGroupNumber(groupNumber).setGroupType(groupType).setGroupName(groupName);
    }

    public static Builder createWithMessageId(String groupId, String groupNumber, String groupType, String groupName, String messageId) {
        return create(groupId, groupNumber, groupType, groupName).setMessageId(messageId);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupNumber);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(messageType);
        dest.writeString(groupType);
        dest.writeValue(isManager);
        dest.writeString(mTitle);
        dest.writeString(messageId);
        dest.writeString(userType);
        dest.writeString(type);
        dest.writeString(text);
        dest.writeString(mParentId);
    }

    /**
     * Android finds this field by name when it unparcels, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<ParameterEntity> CREATOR = new Creator<ParameterEntity>() {
        @Override
        public ParameterEntity createFromParcel(Parcel in) {
            return new ParameterEntity(in);
        }

        @Override
        public ParameterEntity[] newArray(int size) {
            return new ParameterEntity[size];
        }
    };

    public static class Builder {

        /**
         * Stays null until the first setter runs; build() called before any setter therefore
         * returns null.
         */
        ParameterEntity mEntity = null;

        private void ensureEntity() {
            if (mEntity == null) {
                mEntity = new ParameterEntity();
            }
        }

        public Builder setIsManager(Boolean isManager) {
            ensureEntity();
            mEntity.isManager = isManager;
            return this;
        }

        public Builder setGroupId(String groupId) {
            ensureEntity();
            mEntity.groupId = groupId;
            return this;
        }

        /**
         * Returns the same instance every time rather than a copy, so setters called after build()
         * change the entity that was already handed out.
         */
        public ParameterEntity build() {
            return mEntity;
        }

        public Builder setGroupName(String groupName) {
            ensureEntity();
            mEntity.groupName = groupName;
            return this;
        }

        public Builder setGroupNumber(String groupNumber) {
            ensureEntity();
            mEntity.groupNumber = groupNumber;
            return this;
        }

        public Builder setGroupType(String groupType) {
            ensureEntity();
            mEntity.groupType = groupType;
            return this;
        }

        public Builder setMessageId(String messageId) {
            ensureEntity();
            mEntity.messageId = messageId;
            return this;
        }

        public Builder setMessageType(String type) {
            ensureEntity();
            mEntity.messageType = type;
            return this;
        }

        public Builder setParentId(String parentId) {
            ensureEntity();
            mEntity.mParentId = parentId;
            return this;
        }

        public Builder setText(String text) {
            ensureEntity();
            mEntity.text = text;
            return this;
        }

        public Builder setTitle(String title) {
            ensureEntity();
            mEntity.mTitle = title;
            return this;
        }

        public Builder setType(String type) {
            ensureEntity();
            mEntity.type = type;
            return this;
        }

        /**
         * Same as setGroupId(String).
         */
        public Builder groupId(String groupId) {
            return setGroupId(groupId);
        }

        /**
         * Same as setGroupName(String).
         */
        public Builder groupName(String groupName) {
            return setGroupName(groupName);
        }

        /**
         * Same as setGroupNumber(String).
         */
        public Builder groupNumber(String groupNumber) {
            return setGroupNumber(groupNumber);
        }

        /**
         * Same as setMessageId(String).
         */
        public Builder setMsgId(String msgId) {
            return setMessageId(msgId);
        }
    }
}
