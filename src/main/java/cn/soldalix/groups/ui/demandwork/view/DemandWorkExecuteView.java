/*
 * A horizontal row that shows a GroupRelationInfo's job and name as a label beside a decimal
 * number field, and writes each edit of that field straight back into the info's value. setData
 * binds the info and fills both views. From then on afterTextChanged keeps value in step with the
 * text, so getGroupRelationInfo returns the edited object. Clicks are passed on to an
 * ExecuteEventListener when one is set.
 */
package cn.soldalix.groups.ui.demandwork.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.StringUtils;

public class DemandWorkExecuteView extends LinearLayout implements View.OnClickListener, TextWatcher {

    private TextView keyView;

    private EditText valueView;

    private GroupRelationInfo relationInfo;

    ExecuteEventListener listener;

    public DemandWorkExecuteView(Context context) {
        this(context, null);
    }

    public DemandWorkExecuteView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DemandWorkExecuteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates into this view itself, so the layout's children become children of this row.
        View view = inflater.inflate(R.layout.pref_item_edit_text, this);
        this.keyView = (TextView) view.findViewById(R.id.key);
        this.valueView = (EditText) view.findViewById(R.id.value);
        this.valueView.addTextChangedListener(this);
        // Lets the field take digits and a decimal point, with no sign.
        this.valueView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.valueView.setHint("输入工时");
    }

    /**
     * Writes into relationInfo, so setData has to run before any text reaches the field.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        this.relationInfo.value = editable.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    public GroupRelationInfo getGroupRelationInfo() {
        return relationInfo;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        }
        // The listener is optional; with none set, a click does nothing further.
        if (listener != null) {
            listener.onExecuteViewClick(this);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    public void setData(GroupRelationInfo o) {
        // Assigned before the setText call below, because setText fires afterTextChanged and that
        // change has to land in this info rather than in the one bound before it.
        this.relationInfo = o;

        // The label reads "job name" when a job is set, and only the name otherwise; a null name
        // adds nothing.
        StringBuilder sb = new StringBuilder();
        String job = o.getJob();
        if (StringUtils.isNotEmpty(job)) {
            sb.append(job).append(" ");
        }
        sb.append(StringUtils.nullToEmpty(o.getName()));
        this.keyView.setText(sb.toString());

        String value = o.value;
        this.valueView.setText(StringUtils.nullToEmpty(value));
        // 职务为 PM 时隐藏输入框
        if ("PM".equals(o.getJob())) {
            this.valueView.setVisibility(View.GONE);
        }
    }

    public void setEventListener(ExecuteEventListener listener) {
        this.listener = listener;
    }

    public interface ExecuteEventListener {
        void onExecuteViewClick(DemandWorkExecuteView view);
    }
}
