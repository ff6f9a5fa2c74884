/*
 * Shows a two-tab screen that swaps a face-scan page and a QR-code scan page in one container,
 * passing the school id to each. start launches it with the id as an intent extra. onViewCreated
 * wires up the tabs, then simulates a click on the tab saved in GroupSettings. onClick updates the
 * selected states, replaces the child fragment and saves the choice for next time.
 */
package cn.soldalix.architecture.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupSettings;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.BackgroundHelper;
import cn.soldalix.groups.utils.CompareUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ResourceUtils;

import com.soldalix.SimpleAutowire;

@FragmentName("SmartScanTabFragment")
public class SmartScanTabFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Puts the id under "school_id", the key that mSchoolId's annotation names.
     */
    public static void start(Context context, String schoolId){
        Intent localIntent = BaseFragment.newIntent(context, SmartScanTabFragment.class);
        localIntent.putExtra("school_id", schoolId);
        context.startActivity(localIntent);
    }

    @SimpleAutowire("school_id")
    private String mSchoolId;
    protected LinearLayout faceTab;
    protected LinearLayout qrCodeTab;
    private ScanQrFragment qrFragment;
    private ScanFaceFragment faceFragment;

    /**
     * Builds a state-list background: a rounded link_text rectangle when selected, and a rounded
     * white one otherwise. The empty state array matches any state, so it is added after the
     * selected entry as the fallback.
     */
    private void applyTabBackground(View view){
        BackgroundHelper.BackgroundBuilder builder = BackgroundHelper.newBuilder();
        builder.target(view);
        builder.useStateList();
        builder.addState(new BackgroundHelper.StateDrawableProvider() {
            @Override
            public Drawable createDrawable() {
                GradientDrawable result = new GradientDrawable();
                result.setShape(GradientDrawable.RECTANGLE);
                result.setCornerRadius(ResourceUtils.getDimension(R.dimen.image_cover_radius));
                result.setColor(ResourceUtils.getColor(R.color.link_text));
                return result;
            }
        }, new int[]{android.R.attr.state_selected});
        builder.addState(new BackgroundHelper.StateDrawableProvider() {
            @Override
            public Drawable createDrawable() {
                GradientDrawable result = new GradientDrawable();
                result.setShape(GradientDrawable.RECTANGLE);
                result.setCornerRadius(ResourceUtils.getDimension(R.dimen.image_cover_radius));
                result.setColor(ResourceUtils.getColor(R.color.white));
                return result;
            }
        }, new int[]{});
        builder.apply();
    }

    private void initViews(){
        FrameLayout contentFrame = (FrameLayout) findViewInRoot(R.id.content_frame);
        faceTab = (LinearLayout) findViewInRoot(R.id.face);
        faceTab.setOnClickListener(this);
        qrCodeTab = (LinearLayout) findViewInRoot(R.id.qr_code);
        qrCodeTab.setOnClickListener(this);
        applyTabBackground(faceTab);
        applyTabBackground(qrCodeTab);
    }

    /**
     * Clicking the tab that is already selected returns early, so the current scan fragment is not
     * recreated. Both the tab and its first child change selection, so the child's own drawables
     * follow the tab. Ids other than the two tabs go to the base class and leave the saved choice
     * unchanged.
     */
    @Override
    public void onClick(View v) {
        // remembered tab: "1" = face scan, "0" = QR code scan
        String settingsValue;
        switch (v.getId()){
            case R.id.face:
                if (faceTab.isSelected()) {
                    return;
                }
                faceTab.setSelected(true);
                qrCodeTab.setSelected(false);
                faceTab.getChildAt(0).setSelected(true);
                qrCodeTab.getChildAt(0).setSelected(false);
                faceFragment = ScanFaceFragment.newInstance();
                Bundle faceBundle = new Bundle();
                faceBundle.putString("school_id", mSchoolId);
                faceFragment.setArguments(faceBundle);
                // commitAllowingStateLoss lets the swap go through even after state has been
                // saved, at the cost of the transaction being lost on restore.
                getFragmentManager().beginTransaction().replace(R.id.content, faceFragment).commitAllowingStateLoss();
                settingsValue = "1";
                break;
            case R.id.qr_code:
                if (qrCodeTab.isSelected()) {
                    return;
                }
                faceTab.setSelected(false);
                qrCodeTab.setSelected(true);
                faceTab.getChildAt(0).setSelected(false);
                qrCodeTab.getChildAt(0).setSelected(true);
                qrFragment = new ScanQrFragment();
                Bundle qrCodeBundle = new Bundle();
                qrCodeBundle.putString("school_id", mSchoolId);
                // Only the QR page gets the "scan_result" flag; both pages get the school id.
                qrCodeBundle.putBoolean("scan_result", true);
                qrFragment.setArguments(qrCodeBundle);
                getFragmentManager().beginTransaction().replace(R.id.content, qrFragment).commitAllowingStateLoss();
                settingsValue = "0";
                break;
            default:
                super.onClick(v);
                return;
        }
        GroupSettings.setScanTab(settingsValue);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // reopen the tab that was selected last time
        View mainTab = CompareUtils.Strings.isEqual(GroupSettings.getScanTab(), "0") ? qrCodeTab : faceTab;
        mainTab.performClick();
    }

    /**
     * Supplies the layout resource for this screen.
     */
    @Override
    protected int popBackStackSelf() {
        return R.layout.fragment_smart_scan_tab;
    }
}
