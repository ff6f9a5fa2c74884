/*
 * Opens the message search screen and hosts MessageSearchFragment on it. Every factory ends in
 * createIntent, which turns the search arguments into JSON under "options". The activity counts
 * its extras as complete only when that key is present, and createFragment hands the whole intent
 * to the fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;

/**
 * The messages found for a search's options (MessageSearchFragment, the options as JSON under
 * "options", as NormalActivity.createMessageIntent passes them).
 */
public class SearchMessage extends MGBaseFragmentActivity {

    /**
     * The args are turned into JSON once, here; a null args throws before any intent is built.
     */
    public static Intent createIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return new Intent(context, SearchMessage.class).putExtra("options", args.toJson());
    }

    /**
     * newIntent, buildIntent, createListIntent and newTableIntent all return exactly what
     * createIntent builds, so a change to its extras changes them all.
     */
    public static Intent newIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return createIntent(context, args);
    }

    public static Intent buildIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return createIntent(context, args);
    }

    public static Intent createListIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return createIntent(context, args);
    }

    public static Intent newTableIntent(Context context, BaseListFragment2.HonorRecordArgs args) {
        return createIntent(context, args);
    }

    /** With the intent flags given (Intent.FLAG_ACTIVITY_...). */
    public static Intent createIntentWithFlags(Context context, BaseListFragment2.HonorRecordArgs args, int flags) {
        // addFlags ORs the given flags into the intent's flags; passing 0 leaves the intent
        // unchanged.
        return createIntent(context, args).addFlags(flags);
    }

    @Override
    protected boolean hasRequiredExtras() {
        // Only the key's presence is checked, so a null or malformed JSON value still passes here.
        return getIntent().hasExtra("options");
    }

    @Override
    protected Fragment createFragment() {
        // The fragment gets this same intent and reads "options" itself.
        return MGBaseFragmentActivity.newFragment(cn.soldalix.groups.ui.fragment.MessageSearchFragment.class, getIntent());
    }
}
