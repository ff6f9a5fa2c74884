/*
 * Carries one product package's price and discount fields and can travel by Java serialization or
 * as an Android Parcel. hasDiscount counts a discount only when its value lies in 0 through 99 and
 * the current clock falls inside the window parsed from the two yyyyMMddHHmmss strings.
 * writeToParcel and the Parcel constructor handle the same nine fields in the same order, and
 * CREATOR relies on that order to rebuild instances.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;

import java.io.Serializable;
import java.util.Date;

public class CloudProductInfo implements Serializable, Parcelable {
    private static final String TIME_FORMAT = "yyyyMMddHHmmss";

    public static final int PAYED_NO_NEED = 0;
    public static final int PAYED_NO = 1;
    public static final int PAYED_ON_DEMAND = 2;
    public static final int PAYED_ON_MONTHLY = 3;

    public static final int TYPE_CHARGE_MONTHLY = 2; // 包月

    public String productId;//产品包编码
    public String originalPrice;//产品包原价
    public int payed;
    public int chargeType;
    public int orgPrice;

    public int discount = 100;//该产品包折扣力度，100表示无折扣

    public String discountDesc;//产品包折扣描述
    public String discountBeginTime;//产品包折扣开始时间
    public String discountEndTime;//产品包折扣结束时间


    /**
     * An empty or unparsable time leaves that side of the window open, so with both times missing
     * the discount counts as active.
     */
    private boolean isDiscountUnactive() {
        boolean isUnactive = false;
        Date now = new Date(System.currentTimeMillis());
        if (TransStringUtil.isNotEmpty(discountBeginTime)) {
            Date beginDate = DateUtil.getDateFromString(discountBeginTime, TIME_FORMAT);
            // A begin time still in the future settles the result at once, and the end time is
            // never checked.
            if (beginDate != null && now.before(beginDate)) {
                return true;
            }
        }

        if (TransStringUtil.isNotEmpty(discountEndTime)) {
            Date endDate = DateUtil.getDateFromString(discountEndTime, TIME_FORMAT);
            if (endDate != null) {
                isUnactive = now.after(endDate);
            }
        }
        return isUnactive;
    }

    public boolean hasDiscount() {
        // Example: discount 80 with both times empty gives true; 100, the default, or 120 gives
        // false whatever the times; 0 also counts as a discount.
        return discount >= 0 && discount < 100 && !isDiscountUnactive();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor exactly; a new field has to go at the
        // same position in both.
        dest.writeString(productId);
        dest.writeString(originalPrice);
        dest.writeInt(payed);
        dest.writeInt(chargeType);
        dest.writeInt(orgPrice);

        dest.writeInt(discount);
        dest.writeString(discountDesc);
        dest.writeString(discountBeginTime);
        dest.writeString(discountEndTime);
    }

    private CloudProductInfo(Parcel in) {
        productId = in.readString();
        originalPrice = in.readString();
        payed = in.readInt();
        chargeType = in.readInt();
        orgPrice = in.readInt();

        discount = in.readInt();
        discountDesc = in.readString();
        discountBeginTime = in.readString();
        discountEndTime = in.readString();
    }

    /**
     * Leaves discount at 100, which hasDiscount treats as no discount.
     */
    public CloudProductInfo() {
    }

    public static final Parcelable.Creator<CloudProductInfo> CREATOR = new Parcelable.Creator<CloudProductInfo>() {
        @Override
        public CloudProductInfo createFromParcel(Parcel source) {
            return new CloudProductInfo(source);
        }

        @Override
        public CloudProductInfo[] newArray(int size) {
            return new CloudProductInfo[size];
        }

    };

}
