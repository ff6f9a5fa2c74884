/*
 * Shows a workspace on/off switch and four style checkboxes that act as a single choice, saving
 * each change to UserPreferences as it happens. The checkboxes start from the stored style, and
 * each preview image opens a full-screen viewer of all four high-level style backgrounds at the
 * tapped position. One-of-four selection is kept by detaching the change listener, clearing every
 * box, checking the chosen one, then attaching the listener again; bindListener performs both
 * halves. When the view is destroyed after a recorded change, a local "style_change" broadcast is
 * sent.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("StyleSettingFragment")
public class StyleSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private CheckBox workSpaceBox;
    private CheckBox styleOneBox;
    private CheckBox styleTwoBox;
    private CheckBox styleThreeBox;
    private CheckBox styleFourBox;
    /**
     * Set true by any checkbox or switch change except one coming from the fourth style box; read
     * once in onDestroyView to decide whether to broadcast.
     */
    private boolean changed;

    public static Intent createIntent(Context context) {
        return IntentUtils.newIntent(context, StyleSettingFragment.class);
    }

    @Override
    protected int popBackStackSelf() {
        // Returns the layout resource for this screen.
        return R.layout.style_setting_item;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.sytle_setting_title);

        // The switch starts from UserPreferences.isWorkspace, and its toggles arrive in
        // onCheckedChanged.
        workSpaceBox = UIAction.addSwitchItem(view, R.id.work_space_layout, R.string.work_space, UserPreferences.isWorkspace(), this);

        styleOneBox = (CheckBox) view.findViewById(R.id.cb_one);
        styleTwoBox = (CheckBox) view.findViewById(R.id.cb_two);
        styleThreeBox = (CheckBox) view.findViewById(R.id.cb_three);
        styleFourBox = (CheckBox) view.findViewById(R.id.cb_four);
        // Values 0, 1 and 2 select the first three boxes; anything else selects the fourth.
        // Example: 2 checks styleThreeBox, while 7 or -1 checks styleFourBox.
        int style = UserPreferences.getStyle();
        CheckBox checkBox;
        if (0 == style) {
            checkBox = styleOneBox;
        } else if (1 == style) {
            checkBox = styleTwoBox;
        } else if (2 == style) {
            checkBox = styleThreeBox;
        } else {
            checkBox = styleFourBox;
        }
        // Done before bindListener attaches this fragment, so the initial selection is not written
        // back or counted as a change.
        checkBox.setChecked(true);
        view.findViewById(R.id.iv_style_one).setOnClickListener(this);
        view.findViewById(R.id.iv_style_two).setOnClickListener(this);
        view.findViewById(R.id.iv_style_three).setOnClickListener(this);
        view.findViewById(R.id.iv_style_four).setOnClickListener(this);
        bindListener(this);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_style_one || id == R.id.iv_style_two || id == R.id.iv_style_three || id == R.id.iv_style_four) {

            // Maps the tapped preview to a 0-based index that matches the order the images are
            // added below.
            int position = 0;
            if (id != R.id.iv_style_one) {
                if (id == R.id.iv_style_two) {
                    position = 1;
                } else if (id == R.id.iv_style_three) {
                    position = 2;
                } else if (id == R.id.iv_style_four) {
                    position = 3;
                }
            }

            // The list is built on the first preview tap and reused on later taps.
            if (images == null) {
                images = new ArrayList<>();
                images.add(createViewImage(R.drawable.bg_style_one_hight_level));
                images.add(createViewImage(R.drawable.bg_style_two_hight_level));
                images.add(createViewImage(R.drawable.bg_style_three_hight_level));
                images.add(createViewImage(R.drawable.bg_style_four_hight_level));
            }

            // position picks the image the viewer opens on; tapping the third preview passes 2.
            startActivity(ViewImages.newIntent(getActivity(), images, position));

            return;
        }
        super.onClick(v);
    }

    /**
     * The four preview images in style order; null until the first preview tap.
     */
    private ArrayList<ViewImage> images;

    private ViewImage createViewImage(int res) {
        ViewImage viewImage = new ViewImage();
        viewImage.setResourceId(res);
        return  viewImage;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (styleFourBox != buttonView) {
            changed = true;
        }
        int style = 0;
        if (workSpaceBox == buttonView) { //打开关闭工作台
            int value;
            if (isChecked) {
                value = 1;
            } else {
                value = 0;
            }
            // Stores 1 when the switch is on and 0 when it is off.
            UserPreferences.setWorkspace(Integer.parseInt(String.valueOf(value)));
        } else { //选择风格
            // Detaching first means clearing all four boxes and checking the chosen one cannot
            // re-enter this method, and exactly one box ends up checked. isChecked is not
            // consulted here, so tapping the box that is already selected leaves it checked.
            bindListener(null);
            CheckBox checkBox;
            if (styleThreeBox == buttonView) {
                checkBox = styleThreeBox;
                style = 2;
            } else if ( styleTwoBox == buttonView) {
                checkBox = styleTwoBox;
                style = 1;
            } else if (styleFourBox == buttonView) {
                checkBox = styleFourBox;
                style = 3;
            } else {
                // The remaining case is styleOneBox, which keeps style at 0.
                checkBox = styleOneBox;
            }
            checkBox.setChecked(true);

            UserPreferences.setStyle(style);
            bindListener(this);
        }
    }




    /**
     * With a listener it only attaches it; with null it also unchecks all four boxes, which
     * onCheckedChanged relies on before checking the chosen one.
     */
    private void bindListener(CompoundButton.OnCheckedChangeListener listener) {
        styleOneBox.setOnCheckedChangeListener(listener);
        styleTwoBox.setOnCheckedChangeListener(listener);
        styleThreeBox.setOnCheckedChangeListener(listener);
        styleFourBox.setOnCheckedChangeListener(listener);
        if (null == listener) {
            styleOneBox.setChecked(false);
            styleTwoBox.setChecked(false);
            styleThreeBox.setChecked(false);
            styleFourBox.setChecked(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (changed) {
            // The broadcast goes out once, when the view is torn down, rather than on every
            // toggle.
            MGReceiver.sendLocalBroadcast("style_change", 0);
        }
    }
}
