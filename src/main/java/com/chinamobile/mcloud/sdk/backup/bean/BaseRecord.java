/*
 * Holds one operation record of mostly string fields and serializes it as a flat sequence of
 * XML-style elements for reporting. Records are filled through the nested Builder, whose
 * setDefault resets the per-operation fields and fills device, client and network fields from
 * RecordConstant.Business. getRecord then hands out the same record the builder keeps changing.
 * format turns one record into a tag string, and the list overload maps each record in order to
 * one string, so the array index matches the list index.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.mcs.core.config.SdkSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseRecord implements Cloneable {
    /**
     * Strings stay null until set. format writes a null among its always-written fields as the
     * text null, while optional tags are skipped when their field is null or, for coid, caid and
     * contentType, empty.
     */
    private String key, duration, owner, result, clientVer, netType, coid, caid, contentType, other, devModel, devType, os, fileName, reqChunnel, channel;
    /**
     * Read by format as milliseconds since the epoch, through new Date(time).
     */
    private long oprStartTime, oprEndTime;
    /**
     * id is written by neither toString nor format; bodySize appears in format only when above
     * zero.
     */
    private int id, count, bodySize;

    /**
     * Every new record starts with reqChunnel and channel from RecordConstant.Business, so these
     * two are set even without setDefault.
     */
    public BaseRecord() {
        setReqChunnel(RecordConstant.Business.getReqChunnel());
        setChannel(RecordConstant.Business.getChannel());
    }

    /**
     * super.clone copies every field as it stands, so the copy shares the same String objects,
     * which is harmless because Strings cannot change.
     */
    @Override
    protected Object clone() {
        BaseRecord record = null;
        try {
            record = (BaseRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return record;
    }

    public int getBodySize() {
        return bodySize;
    }

    public String getCaid() {
        return caid;
    }

    public String getChannel() {
        return channel;
    }

    public String getClientVer() {
        return clientVer;
    }

    public String getCoid() {
        return coid;
    }

    public String getContentType() {
        return contentType;
    }

    public int getCount() {
        return count;
    }

    public String getDevModel() {
        return devModel;
    }

    public String getDevType() {
        return devType;
    }

    public String getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getNetType() {
        return netType;
    }

    public long getOprEndTime() {
        return oprEndTime;
    }

    public long getOprStartTime() {
        return oprStartTime;
    }

    public String getOs() {
        return os;
    }

    public String getOther() {
        return other;
    }

    public String getOwner() {
        return owner;
    }

    public String getReqChunnel() {
        return reqChunnel;
    }

    public String getResult() {
        return result;
    }

    public void setBodySize(int bodySize) {
        this.bodySize = bodySize;
    }

    public void setCaid(String caid) {
        this.caid = caid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setClientVer(String clientVer) {
        this.clientVer = clientVer;
    }

    public void setCoid(String coid) {
        this.coid = coid;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setOprEndTime(long oprEndTime) {
        this.oprEndTime = oprEndTime;
    }

    public void setOprStartTime(long oprStartTime) {
        this.oprStartTime = oprStartTime;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setReqChunnel(String reqChunnel) {
        this.reqChunnel = reqChunnel;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Wraps a single BaseRecord; each setter changes that record and returns the builder so calls
     * can be chained.
     */
    public static class Builder implements Cloneable {
        private BaseRecord baseRecord = null;

        public Builder() {
            this.baseRecord = new BaseRecord();
        }

        /**
         * The record is cloned as well, so a copied builder can be changed without touching the
         * original's record; super.clone alone would leave both builders pointing at one record.
         */
        @Override
        public Object clone() {
            Builder builder = null;
            try {
                builder = (Builder) super.clone();
                builder.baseRecord = (BaseRecord) baseRecord.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return builder;
        }

        /**
         * Returns the builder's own record, not a copy, so later builder calls still change a
         * record already handed out; clone the builder first to keep a snapshot.
         */
        public BaseRecord getRecord() {
            return baseRecord;
        }

        public Builder setBodySize(int value) {
            baseRecord.setBodySize(value);
            return this;
        }

        public Builder setCaid(String value) {
            baseRecord.setCaid(value);
            return this;
        }

        public Builder setChannel(String value) {
            baseRecord.setChannel(value);
            return this;
        }

        public Builder setClientVer(String value) {
            baseRecord.setClientVer(value);
            return this;
        }

        public Builder setCoid(String value) {
            baseRecord.setCoid(value);
            return this;
        }

        public Builder setContentType(String value) {
            baseRecord.setContentType(value);
            return this;
        }

        public Builder setCount(int value) {
            baseRecord.setCount(value);
            return this;
        }

        /**
         * Clears the per-operation fields and sets count to 1, so format omits fid, bodySize,
         * coid, caid, contenttype and both other tags until they are set again; key, result and id
         * are left as they were. The remaining fields come from RecordConstant.Business, with the
         * context passed to the calls for client version, network type and owner.
         */
        public Builder setDefault(Context context) {
            this.setCoid(null);
            this.setCaid(null);
            this.setContentType(null);
            this.setOprStartTime(0);
            this.setOprEndTime(0);
            this.setDuration(null);
            this.setOther(null);
            this.setCount(1);
            this.setFileName(null);
            this.setBodySize(0);
            this.setClientVer(RecordConstant.Business.getClientVer(context));
            this.setDevType(RecordConstant.Business.getDevType());
            this.setOs(RecordConstant.Business.getOS());
            this.setDevModel(RecordConstant.Business.getDevModel());
            this.setNetType(RecordConstant.Business.getNetType(context));
            this.setOwner(RecordConstant.Business.getOwner(context));
            this.setReqChunnel(RecordConstant.Business.getReqChunnel());
            this.setChannel(RecordConstant.Business.getChannel());
            return this;
        }

        public Builder setDevModel(String value) {
            baseRecord.setDevModel(value);
            return this;
        }

        public Builder setDevType(String value) {
            baseRecord.setDevType(value);
            return this;
        }

        public Builder setDuration(String value) {
            baseRecord.setDuration(value);
            return this;
        }

        public Builder setFileName(String value) {
            baseRecord.setFileName(value);
            return this;
        }

        public Builder setId(int value) {
            baseRecord.setId(value);
            return this;
        }



        public Builder setKey(String value) {
            baseRecord.setKey(value);
            return this;
        }

        public Builder setNetType(String value) {
            baseRecord.setNetType(value);
            return this;
        }

        public Builder setOprEndTime(long value) {
            baseRecord.setOprEndTime(value);
            return this;
        }

        public Builder setOprStartTime(long value) {
            baseRecord.setOprStartTime(value);
            return this;
        }

        public Builder setOs(String value) {
            baseRecord.setOs(value);
            return this;
        }

        public Builder setOther(String value) {
            baseRecord.setOther(value);
            return this;
        }

        public Builder setOwner(String value) {
            baseRecord.setOwner(value);
            return this;
        }

        public Builder setReqChunnel(String value) {
            baseRecord.setReqChunnel(value);
            return this;
        }

        public Builder setResult(String value) {
            baseRecord.setResult(value);
            return this;
        }
    }

    /**
     * Debug text only: it leaves out id, reqChunnel, channel, coid, caid, contentType, fileName
     * and bodySize, and prints times as raw numbers.
     */
    @Override
    public String toString() {
        return "key=" + key + ",oprStartTime=" + oprStartTime + ",oprEndTime=" + oprEndTime + ",owner=" + owner
                + ",result=" + result + ",devType=" + devType + ",os=" + os + ",clientVer=" + clientVer + ",netType="
                + netType + ",devModel=" + devModel + ",duration=" + duration + ",count=" + count + ",other=" + other;
    }

    /**
     * Builds the tag string in a fixed order: a fixed set of elements is always written, then the
     * optional ones. Any exception, such as a null record failing at getKey, makes the method
     * return an empty string instead of a partial one.
     */
    public static String format(BaseRecord record) {
        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("<key>");
            buffer.append(record.getKey());
            buffer.append("</key>");
            buffer.append("<oprStartTime>");
            // Start time goes through getTimeFormat, so a start of 0 from setDefault is written as
            // the epoch date, not left out.
            buffer.append(getTimeFormat(record.getOprStartTime()));
            buffer.append("</oprStartTime>");
            // The end time is written under the time tag, not oprEndTime.
            buffer.append("<time>");
            buffer.append(getTimeFormat(record.getOprEndTime()));
            buffer.append("</time>");
            buffer.append("<owner>");
            buffer.append(record.getOwner());
            buffer.append("</owner>");
            buffer.append("<result>");
            buffer.append(record.getResult());
            buffer.append("</result>");
            buffer.append("<devType>");
            buffer.append(record.getDevType());
            buffer.append("</devType>");
            buffer.append("<os>");
            buffer.append(record.getOs());
            buffer.append("</os>");
            buffer.append("<clientVer>");
            buffer.append(record.getClientVer());
            buffer.append("</clientVer>");
            buffer.append("<netType>");
            buffer.append(record.getNetType());
            buffer.append("</netType>");
            // count is written under the oprCount tag; after setDefault it is 1.
            buffer.append("<oprCount>");
            buffer.append(record.getCount());
            buffer.append("</oprCount>");
            buffer.append("<devModel>");
            buffer.append(record.getDevModel());
            buffer.append("</devModel>");
            buffer.append("<reqChunnel>");
            buffer.append(record.getReqChunnel());
            buffer.append("</reqChunnel>");
            buffer.append("<channel>");
            buffer.append(record.getChannel());
            buffer.append("</channel>");
            // MMSource repeats the channel value, so both tags always carry the same text.
            buffer.append("<MMSource>");
            buffer.append(record.getChannel());
            buffer.append("</MMSource>");
            // The file name is written under the fid tag.
            if (record.getFileName() != null) {
                buffer.append("<fid>");
                buffer.append(record.getFileName());
                buffer.append("</fid>");
            }

            if (record.getBodySize() > 0) {
                buffer.append("<bodySize>");
                buffer.append(record.getBodySize());
                buffer.append("</bodySize>");
            }
            // duration is written under an other tag; if other is also set, the output holds two
            // other elements, with duration's first.
            if (record.getDuration() != null) {
                buffer.append("<other>");
                buffer.append(record.getDuration());
                buffer.append("</other>");
            }
            // An empty string is treated like null here and for caid and contentType, but not for
            // fileName, duration or other, where an empty value still yields an empty element.
            if (record.getCoid() != null && record.getCoid().length() > 0) {
                buffer.append("<coid>");
                buffer.append(record.getCoid());
                buffer.append("</coid>");
            }
            if (record.getCaid() != null && record.getCaid().length() > 0) {
                buffer.append("<caid>");
                buffer.append(record.getCaid());
                buffer.append("</caid>");
            }
            if (record.getContentType() != null && record.getContentType().length() > 0) {
                buffer.append("<contenttype>");
                buffer.append(record.getContentType());
                buffer.append("</contenttype>");
            }
            if (record.getOther() != null) {
                buffer.append("<other>");
                buffer.append(record.getOther());
                buffer.append("</other>");
            }
            // Device info is added only when SdkSettings.get returns a non-empty value.
            String clientDeviceInfo = SdkSettings.get("DEVICE_INFO");
            if (!TextUtils.isEmpty(clientDeviceInfo)) {
                buffer.append("<clientDeviceInfo>");
                buffer.append(clientDeviceInfo);
                buffer.append("</clientDeviceInfo>");
            }

            return buffer.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A null or empty list gives an empty array; a null element becomes an empty string through
     * the exception path in format(BaseRecord).
     */
    public static String[] format(List<BaseRecord> records) {
        if (records == null || records.size() == 0)
            return new String[0];
        int size = records.size();
        String[] array = new String[size];
        // Each record is formatted independently, so a failure in one yields an empty string only
        // at its own index.
        for (int i = 0; i < size; i++) {
            array[i] = format(records.get(i));
        }
        return array;
    }

    /**
     * Formats epoch milliseconds as fourteen digits, year to second, in the default time zone;
     * Locale.US keeps the digits ASCII. For example, 0 gives 19700101000000 when the default zone
     * is UTC.
     */
    private static String getTimeFormat(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
    }
}
