/*
 * Moves pen dots from the caller's thread to a background writer through a queue. start picks the
 * file (the current time in ms plus ".dat") and gives a fresh queue to a new thread. addDot queues
 * dots, and stop queues the END marker. The thread encodes each dot with DotDecoder.encode until
 * END, then posts success or failure to the listener. release interrupts the thread instead, so
 * the listener hears nothing.
 */
package cn.soldalix.hardware.pen.device;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.midera.tqlpencomm.Dot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Records a user's raw pen dots to a pen-data file (DotDecoder's layout), one file per start, under
 * the pen SDK's folder (external storage /TQL/USERID/). A background thread writes the dots in the
 * order addDot received them; stop() lets it write what is queued and closes the file. The
 * listener hears, on the main thread, that the file is complete or that writing failed.
 */
public class PenDataRecorder {

    public interface PenDataListener {
        void onComplete();

        void onSyncError();
    }

    /**
     * A marker compared by identity: it ends the writer's loop and is never written.
     */
    private static final Dot END = new Dot();

    /**
     * volatile because addDot reads it without the lock while start replaces it.
     */
    private volatile BlockingQueue<Dot> queue = new LinkedBlockingQueue<Dot>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String userId;
    private PenDataListener listener;
    private Thread writer;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setListener(PenDataListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (writer != null) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "TQL/" + (userId == null ? "" : userId));
        final File target = new File(dir, System.currentTimeMillis() + ".dat");
        // Each start gets its own queue, so a writer that is still draining after stop keeps its
        // END marker and is never fed the next session's dots.
        final BlockingQueue<Dot> dots = new LinkedBlockingQueue<Dot>();
        queue = dots;
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                write(target, dots);
            }
        }, "PenDataRecorder");
        writer.start();
    }

    public void addDot(Dot dot) {
        // Dots given before start or after stop are dropped.
        if (writer != null && dot != null) {
            queue.offer(dot);
        }
    }

    public synchronized void stop() {
        if (writer != null) {
            queue.offer(END);
            // Cleared at once while the thread keeps writing until it reaches END, so a new start
            // can begin before the old file is closed.
            writer = null;
        }
    }

    public synchronized void release() {
        listener = null;
        if (writer != null) {
            // The interrupt breaks take() with InterruptedException, so write returns without a
            // callback, and queued dots are discarded.
            writer.interrupt();
            writer = null;
            queue.clear();
        }
    }

    private void write(File target, BlockingQueue<Dot> queue) {
        boolean ok;
        OutputStream out = null;
        try {
            target.getParentFile().mkdirs();
            out = new FileOutputStream(target);
            while (true) {
                // Blocks until a dot or END arrives.
                Dot dot = queue.take();
                if (dot == END) {
                    break;
                }
                out.write(DotDecoder.encode(dot));
            }
            out.flush();
            ok = true;
        } catch (IOException e) {
            ok = false;
        } catch (InterruptedException e) {
            // An interrupted write ends with no callback. The finally block still closes the
            // stream.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        final boolean success = ok;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when this runs on the main thread, so a release() before
                // then suppresses the callback.
                PenDataListener l = listener;
                if (l == null) {
                    return;
                }
                if (success) {
                    l.onComplete();
                } else {
                    l.onSyncError();
                }
            }
        });
    }
}
