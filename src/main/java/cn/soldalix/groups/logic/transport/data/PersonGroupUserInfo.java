/*
 * Holds one user's id, type, name and avatar as a shared singleton that can also be sent through
 * an Android Parcel. getInstance creates the shared object on first use under a class lock.
 * Unparceling through CREATOR builds a fresh object and makes it the shared one, so after a Parcel
 * is read getInstance returns that copy. writeToParcel and readFromParcel must use the same field
 * order.
 */
package cn.soldalix.groups.logic.transport.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonGroupUserInfo implements Parcelable {
    /**
     * Set both by getInstance and by the Parcel constructor, so the most recently unparceled
     * object replaces any earlier one.
     */
    private static PersonGroupUserInfo mInstance;
    private String userId;
    private String userType;
    private String userName;
    private String userAvatar;

    private PersonGroupUserInfo() {
    }

    private PersonGroupUserInfo(Parcel parcel) {
        this.readFromParcel(parcel);
        mInstance = this;
    }

    public static PersonGroupUserInfo getInstance() {
        if (mInstance == null) {
            synchronized (PersonGroupUserInfo.class) {
                if (mInstance == null) {
                    mInstance = new PersonGroupUserInfo();
                }
            }
        }
        return mInstance;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, name, avatar, type, which is not the declaration order; readFromParcel
        // must read in exactly this order or values land in the wrong fields.
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userAvatar);
        dest.writeString(userType);
    }

    protected void readFromParcel(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        userAvatar = in.readString();
        userType = in.readString();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonGroupUserInfo> CREATOR = new Creator<PersonGroupUserInfo>() {
        @Override
        public PersonGroupUserInfo createFromParcel(Parcel in) {
            return new PersonGroupUserInfo(in);
        }

        @Override
        public PersonGroupUserInfo[] newArray(int size) {
            return new PersonGroupUserInfo[size];
        }
    };
}
