package cn.soldalix.hardware.pen.device;

import com.midera.tqlpencomm.Dot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dots received from each pen this session, kept per user, pen address and page, so a page
 * can be counted or redrawn. PenManager fills it as dots arrive; clear() empties it.
 */
public class PenDataCache {

    private static final PenDataCache INSTANCE = new PenDataCache();

    private final Map<String, List<Dot>> pages = new HashMap<String, List<Dot>>();

    public static PenDataCache getInstance() {
        return INSTANCE;
    }

    private static String key(String userId, String mac, int pageId) {
        return userId + "|" + (mac == null ? "" : mac.toUpperCase()) + "|" + pageId;
    }

    synchronized void addDot(String userId, String mac, Dot dot) {
        String key = key(userId, mac, dot.PageID);
        List<Dot> dots = pages.get(key);
        if (dots == null) {
            dots = new ArrayList<Dot>();
            pages.put(key, dots);
        }
        dots.add(dot);
    }

    /**
     * A copy of the page's dots in arrival order; empty for a page with none.
     */
    public synchronized List<Dot> getDots(String userId, String mac, int pageId) {
        List<Dot> dots = pages.get(key(userId, mac, pageId));
        return dots == null ? new ArrayList<Dot>() : new ArrayList<Dot>(dots);
    }

    public synchronized void clear() {
        pages.clear();
    }
}
