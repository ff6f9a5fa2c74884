package cn.soldalix.groups.logic;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads about messages for the home screens.
 */
public class MessageQuery {

    private final Context context;

    public MessageQuery(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Unread messages of the user: per group number, and in all. */
    public static class UnreadStats {
        public final Map<String, Integer> counts = new HashMap<String, Integer>();
        public int total;
    }
}
