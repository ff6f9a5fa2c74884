/*
 * Receives a scanned tag code, checks it, and forwards it with the group details to the tag-code
 * screen. onCreate takes the base tag-code JSON from the "text" argument and closes the screen
 * when that text is empty. A scan result then goes through handleScanResult, while the title's
 * next-step button forwards the stored data unchanged. Both paths parse the stored text into a
 * BookInfo and stop silently if the parse gives null.
 */
package cn.soldalix.architecture.scancode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TagCodeInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName("ScanTagCodeFragment")
public class ScanTagCodeInputFragment extends ScanBaseFragment {

    private String tagCode;

    @Override
    protected int getLayoutId() {
        return R.layout.scan_tag_code;
    }

    @Override
    protected String getDefaultText() {
        return "";
    }

    @Override
    protected void handleScanResult(String result) {

        // An empty result is ignored and the screen stays open; a result under 24 characters, for
        // example one of 20, shows the error toast and closes the screen.
        if (StringUtils.isEmpty(result)) {
            return;
        }
        if (result.length() < 24) {
            showShortToastResAlt(R.string.tag_code_error);
            closeSelf();
            return;
        }

        TagCodeInfo.BookInfo info = TagCodeInfo.BookInfo.parse(tagCode);
        if (info == null) {
            return;
        }

        // The BookInfo parsed from the argument text gets the scanned result as its tag code
        // before it is serialized for the next screen.
        info.setTagCode(result);

        startActivityAndClose(NormalActivity.createTagCodeIntent(getActivity(), info.toJson(), groupId, groupNumber,
                groupName, messageType));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            TagCodeInfo.BookInfo info = TagCodeInfo.BookInfo.parse(tagCode);
            if (info == null) {
                return;
            }

            startActivityAndClose(NormalActivity.createTagCodeIntent(getActivity(), info.toJson(), groupId, groupNumber,
                    groupName, messageType));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        tagCode = bundle.getString("text");
        if (StringUtils.isEmpty(tagCode)) {
            closeSelf();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleRightTextButton(view,R.string.next_step,this);
        // Only the text button is used in this title, so the title's image button is hidden.
        View v = view.findViewById(R.id.title_right_img_btn);
        v.setVisibility(View.GONE);
    }
}
