/*
 * Phone-number input field that limits entry to 11 characters and shows a phone keyboard. It also
 * offers a static check that shows a toast and returns false for an empty or badly formed number.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.soldalix.ui.R;
import cn.soldalix.ui.toast.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description  验证手机号码的
 */
public class CheckPhoneEditText extends EditText {
    public CheckPhoneEditText(Context context) {
        super(context);
        setupInput();
    }

    public CheckPhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupInput();
    }

    public CheckPhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupInput();
    }

    public CheckPhoneEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupInput();
    }

    public static boolean validatePhone(Context mContext, String edPhone) {
        if (TextUtils.isEmpty(edPhone)) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.register_input_mobile_hint_mobile_num));
            return false;
        }
        // 验证手机号
        Pattern p = Pattern.compile("^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(18[0,2-9]))\\d{8}$");
        Matcher m = p.matcher(edPhone);
        if (!m.matches()) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.input_right_phone_num));
            return false;
        }
        return true;
    }

    /**
     * 对于输入框的一些设置
     */
    public void setupInput() {
        // 手机号仅允许输入11位
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        // Sets the phone keyboard. Together with the 11-character filter above, this runs in every
        // constructor and replaces any input type or filters set in XML.
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

}
