package cn.soldalix.groups.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The password change page of ChangePwd (account_name, old_pwd and token in its arguments). Only
 * its class is in use so far.
 */
public class ChangePwdFragment extends Fragment {
}
