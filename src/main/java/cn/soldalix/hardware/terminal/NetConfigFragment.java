/*
 * Fills the form from the shared static TerminalConfigFragment.ipConfigInfo, shows or hides the
 * fixed-address rows with the DHCP box, and on save checks the fields before anything leaves the
 * screen. A valid save replaces that static field, sends the settings through the static
 * TerminalConfigFragment.bleConnector when one is set, and returns a result to the caller. Both
 * statics are read as they stand when the screen opens or saves: with no settings the form starts
 * on DHCP, and with no connector nothing is sent.
 */
package cn.soldalix.hardware.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.IpConfigurationInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The network settings of the terminal being configured: automatic (DHCP) or a fixed address with
 * its prefix length, gateway and two DNS servers. It starts from the settings the terminal sent
 * (TerminalConfigFragment.ipConfigInfo); saving keeps them there for the caller and writes them
 * to the terminal over the open Bluetooth link.
 */
@FragmentName("NetConfigFragment")
public class NetConfigFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private CheckBox dhcpCheckBox;
    private View staticGroup;
    private EditText ipEdit;
    private EditText prefixEdit;
    private EditText gatewayEdit;
    private EditText dns1Edit;
    private EditText dns2Edit;

    /**
     * The caller finds the saved settings in TerminalConfigFragment.ipConfigInfo, where the save
     * stores them.
     */
    public static void startForResult(Fragment from, int requestCode) {
        Intent intent = BaseFragment.newIntent(from.getContext(), NetConfigFragment.class);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.net_config_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.smart_terminal_net_config);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleRightButton(view, R.string.smart_terminal_net_save, this);
        dhcpCheckBox = (CheckBox) view.findViewById(R.id.dhcp_check_box);
        staticGroup = view.findViewById(R.id.static_group);
        ipEdit = (EditText) view.findViewById(R.id.ip_edit);
        prefixEdit = (EditText) view.findViewById(R.id.prefix_edit);
        gatewayEdit = (EditText) view.findViewById(R.id.gateway_edit);
        dns1Edit = (EditText) view.findViewById(R.id.dns1_edit);
        dns2Edit = (EditText) view.findViewById(R.id.dns2_edit);

        IpConfigurationInfo info = TerminalConfigFragment.ipConfigInfo;
        // No settings or a DHCP setting starts with the box checked; any other assignment,
        // UNASSIGNED included, shows the fixed fields.
        boolean dhcp = info == null || info.ipAssignment == IpConfigurationInfo.IpAssignment.DHCP.ordinal();
        // The fields are filled even for DHCP, so unchecking the box shows the terminal's last
        // values.
        if (info != null) {
            ipEdit.setText(StringUtils.nullToEmpty(info.ip));
            prefixEdit.setText(StringUtils.nullToEmpty(info.networkPrefix));
            gatewayEdit.setText(StringUtils.nullToEmpty(info.gateway));
            dns1Edit.setText(StringUtils.nullToEmpty(info.dns1));
            dns2Edit.setText(StringUtils.nullToEmpty(info.dns2));
        }
        dhcpCheckBox.setChecked(dhcp);
        staticGroup.setVisibility(dhcp ? View.GONE : View.VISIBLE);
        // The listener is attached after the first setChecked, so setting the start state does not
        // call onCheckedChanged.
        dhcpCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        staticGroup.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    private static String text(EditText edit) {
        // Trimmed so leading or trailing spaces do not fail the checks below.
        return edit.getText().toString().trim();
    }

    private static boolean isIpv4(String s) {
        String[] parts = s.split("\\.");
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            try {
                int n = Integer.parseInt(part);
                if (n < 0 || n > 255) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts 0 to 32 inclusive; empty or non-numeric text fails.
     */
    private static boolean isPrefix(String s) {
        try {
            int n = Integer.parseInt(s);
            return n >= 0 && n <= 32;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        IpConfigurationInfo info;
        if (dhcpCheckBox.isChecked()) {
            info = new IpConfigurationInfo(IpConfigurationInfo.IpAssignment.DHCP.ordinal());
        } else {
            String ip = text(ipEdit);
            String prefix = text(prefixEdit);
            String gateway = text(gatewayEdit);
            String dns1 = text(dns1Edit);
            String dns2 = text(dns2Edit);
            // The address, prefix, gateway and first DNS are required; the second DNS may be blank
            // but must be a valid address when given, and any failure shows one toast and keeps
            // the screen open.
            if (!isIpv4(ip) || !isPrefix(prefix) || !isIpv4(gateway)
                    || !isIpv4(dns1) || (StringUtils.isNotEmpty(dns2) && !isIpv4(dns2))) {
                showShortToastResAlt(R.string.smart_terminal_net_invalid);
                return;
            }
            // A blank second DNS is stored as empty text.
            info = new IpConfigurationInfo(IpConfigurationInfo.IpAssignment.STATIC.ordinal(), ip, prefix, gateway, dns1,
                    StringUtils.nullToEmpty(dns2));
        }
        // Stored before sending, so the caller sees the new settings even when no Bluetooth link
        // exists.
        TerminalConfigFragment.ipConfigInfo = info;
        if (TerminalConfigFragment.bleConnector != null) {
            TerminalConfigFragment.bleConnector.sendIpConfig(info);
        }
        returnResult(createResultIntent());
    }
}
