/*
 * Holds the checked flag for a view that implements CheckableHost, so the host can forward its
 * Checkable calls here. Each real change asks the host to refresh its drawable state and passes
 * the new value on to an optional child Checkable.
 */
package cn.soldalix.ui.comm_view;

import android.widget.Checkable;

/**
 * <p>功能描述: 可选定的虚拟实现</p><br>
 */
public class CheckableDelegate {
    /**
     * <p>功能描述: 接口</p>
     */
    public static interface CheckableHost extends Checkable{
        public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

        public void setCheckableChild(Checkable child);

        void refreshDrawableState();
    }
    private CheckableHost host;
    private Checkable checkable;
    private boolean checked = false;
    public CheckableDelegate(CheckableHost host) {
        super();
        this.host = host;
    }

    public void setCheckable(Checkable checkable){
        this.checkable = checkable;
    }

    public void setChecked(boolean checked) {
        // Returning early on an unchanged value avoids a needless drawable refresh and child
        // update.
        if(checked == this.checked)
            return;
        this.checked = checked;
        host.refreshDrawableState();
        if(null != checkable)
            checkable.setChecked(checked);
    }

    public boolean isChecked() {
        return checked;
    }
    public void toggle() {
        setChecked(checked?false:true);
    }


}
