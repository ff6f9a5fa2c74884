package cn.soldalix.hardware.terminal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

/**
 * Adds a campus terminal: the configuration form with empty inputs, the scan button (title right
 * button) to read the serial number and address off the device, and the confirm icon that saves
 * it, as a screen (special type), a box (face type) or a terminal (any other type).
 * Arguments: "school_id", "group_number", "message_type" (the terminal type).
 */
@FragmentName("AddTerminalFragment")
public class AddTerminalFragment extends TerminalConfigFragment {
    @SimpleAutowire("school_id")
    private String mSchoolId;
    @SimpleAutowire("group_number")
    private String mGroupNumber;
    @SimpleAutowire("message_type")
    private String mMessageType;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The type must be known before the base decides which rows to show.
        setGroupId(mGroupNumber);
        setTerminalType(mMessageType);
        setSchoolId(mSchoolId);
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.smart_terminal_add_title);
        UIAction.setTitleRightIcon(view, R.drawable.ic_ok, this);
        UIAction.setTitleRightButton(view, R.string.smart_terminal_scan, this);
        setupItemsVisibility();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            if (isSpecialType()) {
                submitScreenTerminal();
            } else if (isFaceType()) {
                submitVLockerBox();
            } else {
                submitTerminal();
            }
            return;
        }
        super.onClick(v);
    }
}
