package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The account names logged in with on this device, the latest first, each once, at most MAX, kept
 * in SharedPreferences.
 */
public class AccountHistory {

    private static final String PREFS = "account_history";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final int MAX = 10;

    /** Puts accountName first in the history; an empty name is not kept. */
    public static synchronized void add(Context context, String accountName) {
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_ACCOUNTS, "");
        List<String> names = new ArrayList<>();
        names.add(accountName);
        if (!TextUtils.isEmpty(saved)) {
            for (String name : saved.split("\n")) {
                if (!name.isEmpty() && !name.equals(accountName) && names.size() < MAX) {
                    names.add(name);
                }
            }
        }
        prefs.edit().putString(KEY_ACCOUNTS, TextUtils.join("\n", names)).apply();
    }
}
