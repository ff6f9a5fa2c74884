package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * Signing up a new account (the registration form, UserRegistFragment).
 */
public class Register extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, Register.class);
    }

    @Override
    protected Fragment createFragment() {
        return createNamedFragment("cn.soldalix.oem.UserRegistFragment");
    }

    /** The fragment named fragmentClassName (named, not linked: the screen does not build on it). */
    private Fragment createNamedFragment(String fragmentClassName) {
        try {
            return MGBaseFragmentActivity.instantiateFragment(
                    Class.forName(fragmentClassName).asSubclass(Fragment.class), getIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No fragment " + fragmentClassName, e);
        }
    }
}
