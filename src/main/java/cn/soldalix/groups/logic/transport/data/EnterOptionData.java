/*
 * Holds an option list, a required flag kept as a string, and a type string. It travels between
 * Android components as a Parcelable and to and from JSON through the shared Gson, while
 * getTypeName turns a type string into a display label.
 */
package cn.soldalix.groups.logic.transport.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.JsonUtils;
import java.util.ArrayList;

/** A sign-up entry's input options; handed between the sign-up screens as a Parcelable ("data"). */
public class EnterOptionData implements Parcelable {

    /**
     * Builds the object field by field in the same order writeToParcel writes them: options,
     * required, type; reordering either side mixes up the values.
     */
    public static final Creator<EnterOptionData> CREATOR = new Creator<EnterOptionData>() {
        public EnterOptionData createFromParcel(Parcel in) {
            EnterOptionData data = new EnterOptionData();
            data.options = in.createStringArrayList();
            data.required = in.readString();
            data.type = in.readString();
            return data;
        }

        public EnterOptionData[] newArray(int size) {
            return new EnterOptionData[size];
        }
    };

    public ArrayList<String> options;
    /**
     * required is a string, not a boolean, and is carried through the Parcel and JSON unchanged.
     */
    public String required;
    public String type;

    /**
     * 0 since only strings are written, no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeStringList(options);
        out.writeString(required);
        out.writeString(type);
    }

    /**
     * Returns null on any Gson failure, for example malformed JSON.
     */
    public static EnterOptionData fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, EnterOptionData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    /**
     * The label of an entry's input type (textArea, date, imageArea, select, multi_select). Any
     * other type is shown as it is.
     */
    public static String getTypeName(Context context, String type) {
        // equals is called on the literal, so a null type matches nothing and comes back as null
        // without an exception; matching is case-sensitive, so "TextArea" is returned unchanged as
        // "TextArea".
        if ("textArea".equals(type)) {
            return context.getString(R.string.enter_type_text_area);
        } else if ("date".equals(type)) {
            return context.getString(R.string.enter_type_date);
        } else if ("imageArea".equals(type)) {
            return context.getString(R.string.enter_type_image_area);
        } else if ("select".equals(type)) {
            return context.getString(R.string.enter_type_select);
        } else if ("multi_select".equals(type)) {
            return context.getString(R.string.enter_type_multi_select);
        }
        return type;
    }
}
