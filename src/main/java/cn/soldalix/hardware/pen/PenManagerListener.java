package cn.soldalix.hardware.pen;

import com.midera.tqlpencomm.Dot;
import com.midera.tqlpencomm.StrokeFilter;

import java.util.List;

/**
 * Receives what PenManager hears from the connected pen. Every raw dot arrives in onReceiveDot,
 * which passes it through a StrokeFilter (dropping stray "fly" points) and hands each dot that
 * survives to onDrawDot; subclasses draw there.
 */
public abstract class PenManagerListener {

    private final StrokeFilter strokeFilter = new StrokeFilter();

    public void onReceiveDot(Dot dot) {
        List<Dot> filtered = strokeFilter.filterPoint(dot);
        if (filtered == null) {
            return;
        }
        for (Dot d : filtered) {
            onDrawDot(d);
        }
    }

    /**
     * A dot that passed the stroke filter, in the order the pen wrote them.
     */
    protected void onDrawDot(Dot dot) {
    }

    /**
     * The pen reported how many packages of offline (stored) data it holds; it is sent once the
     * link is up.
     */
    public void onOfflineDataList(int packageCount) {
    }

    public void onDisconnected() {
    }

    public void onConnectFailed() {
    }
}
