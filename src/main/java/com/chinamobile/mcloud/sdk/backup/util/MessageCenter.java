/*
 * Fans Handler messages out across the process. Handlers register with addHandler, and each send
 * posts a separate Message on every registered handler, so one handler consuming or recycling its
 * copy leaves the others untouched. The list is copy-on-write, so adding or removing a handler
 * during a send does not disturb the loop in progress. cancelAll drops both queued messages and
 * registrations, so handlers must register again afterwards.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The backup SDK's message bus: every message sent here goes to each registered handler (the
 * screens and logics listening), each getting its own copy.
 */
public final class MessageCenter {

    private static volatile MessageCenter instance;

    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    private MessageCenter() {
    }

    public static MessageCenter getInstance() {
        // Double-checked locking; the volatile field makes the built instance visible to threads
        // that skip the lock.
        if (instance == null) {
            synchronized (MessageCenter.class) {
                if (instance == null) {
                    instance = new MessageCenter();
                }
            }
        }
        return instance;
    }

    public void addHandler(Handler handler) {
        // A handler added twice still gets one copy per send; null is ignored.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** Drops every pending message and every registered handler (on sign-out). */
    public void cancelAll() {
        for (Handler handler : handlers) {
            handler.removeCallbacksAndMessages(null);
        }
        handlers.clear();
    }

    public void sendEmptyMessage(int what) {
        sendMessageDelayed(what, null, 0);
    }

    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        sendMessageDelayed(what, null, delayMillis);
    }

    public void sendMessage(int what, Object obj) {
        sendMessageDelayed(what, obj, 0);
    }

    public void sendMessage(Message message) {
        sendMessageDelayed(message, 0);
    }

    public void sendMessageDelayed(int what, Object obj, long delayMillis) {
        for (Handler handler : handlers) {
            // Each copy carries the same obj reference, so receivers share that object.
            handler.sendMessageDelayed(handler.obtainMessage(what, obj), delayMillis);
        }
    }

    public void sendMessageDelayed(Message message, long delayMillis) {
        if (message == null) {
            return;
        }
        for (Handler handler : handlers) {
            // copyFrom takes what, args, obj and data but not the target, so the copy goes to the
            // handler that obtained it; the message passed in is never itself sent.
            Message copy = handler.obtainMessage();
            copy.copyFrom(message);
            handler.sendMessageDelayed(copy, delayMillis);
        }
    }
}
