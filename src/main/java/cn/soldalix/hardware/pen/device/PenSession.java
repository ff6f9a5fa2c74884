package cn.soldalix.hardware.pen.device;

import java.util.HashMap;
import java.util.Map;

/**
 * The pen's state in the running session (held by the Bluetooth service): which page each
 * user's pen has open. A page reported open ("1") puts the session in recording mode (1), in
 * which the screen keeps every raw dot; reporting it closed ("0") ends that mode (0). The
 * listener hears each change of mode.
 */
public class PenSession {

    public interface PenSessionListener {
        void onModeChanged(int mode);
    }

    private final Map<String, String> pageStates = new HashMap<String, String>();
    private PenSessionListener listener;
    private int mode;

    public void setListener(PenSessionListener listener) {
        this.listener = listener;
    }

    /** Opens a new session (Main, once location permission is granted): no page is open yet. */
    public void start() {
        clear();
    }

    /** Ends the session (Main closing): every open page is dropped, which ends recording mode. */
    public void stop() {
        clear();
    }

    private void clear() {
        synchronized (pageStates) {
            pageStates.clear();
        }
        if (mode != 0) {
            mode = 0;
            PenSessionListener l = listener;
            if (l != null) {
                l.onModeChanged(mode);
            }
        }
    }

    public void reportPageState(String userId, String mac, String pageId, String state) {
        String key = userId + "|" + (mac == null ? "" : mac.toUpperCase()) + "|" + pageId;
        int newMode;
        synchronized (pageStates) {
            if ("0".equals(state)) {
                pageStates.remove(key);
            } else {
                pageStates.put(key, state);
            }
            newMode = pageStates.isEmpty() ? 0 : 1;
        }
        if (newMode != mode) {
            mode = newMode;
            PenSessionListener l = listener;
            if (l != null) {
                l.onModeChanged(mode);
            }
        }
    }
}
