/*
 * Shows a group's QR code, drawn on the device from the group's stored record. onCreate takes the
 * group number and an optional content URI from the arguments, falling back to
 * ContentUris2.AppType.CONTENT_URI. onViewCreated queries that URI for the record and fills in the
 * avatar and name when it is found. It then encodes the record's qrcode, or the bare group number
 * when there is no record or no qrcode.
 */
package cn.soldalix.groups.ui.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.ui.base.BaseLayoutFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.QrCodeUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The QR code of the group numbered "group_number", as stored in "content_uri" (the groups by
 * default): the group's avatar, name and number over a code of its QR content (the group's qrcode,
 * or its number when it has none).
 */
@FragmentName("GroupQrCodeFragment")
public class GroupQrCodeFragment extends BaseLayoutFragment {

    private String groupNumber;
    /**
     * Names the stored table the record is looked up in; onCreate makes sure it is not null.
     */
    private Uri contentUri;

    @Override
    protected int getLayoutResId() {
        return R.layout.group_qr_code;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            contentUri = args.getParcelable("content_uri");
        }
        // Covers both missing arguments and arguments without a "content_uri" entry.
        if (contentUri == null) {
            contentUri = ContentUris2.AppType.CONTENT_URI;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.group_qr_code_title);
        ContentHelper.ContentRecord group = StringUtils.isEmpty(groupNumber) ? null
                : ContentHelper.ContentRecord.query(getActivity(), contentUri, groupNumber, getCurrentUserId());
        // The group number is the fallback content: it is kept when no record is found or the
        // record's qrcode is empty.
        String content = groupNumber;
        if (group != null) {
            ImageLoader2.displayAvatar((ImageView) view.findViewById(R.id.avatar), group.getAvatar());
            ((TextView) view.findViewById(R.id.name)).setText(StringUtils.emptyIfNull(group.getName()));
            if (!StringUtils.isEmpty(group.getQrcode())) {
                content = group.getQrcode();
            }
        }
        ((TextView) view.findViewById(R.id.number)).setText(StringUtils.emptyIfNull(groupNumber));
        // When no bitmap comes back, the image view keeps whatever the layout gave it.
        Bitmap code = QrCodeUtils.createQrCode(getActivity(), content);
        if (code != null) {
            ((ImageView) view.findViewById(R.id.qr_code_image)).setImageBitmap(code);
        }
    }
}
