package com.qualcomm.qlearn.controller;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract class to implement a controller.
 */
public abstract class EPController implements EPMessageable {

    /** Log tag. */
    private static final String TAG = EPController.class.getSimpleName();

    /** List of handlers for out-bound messages. */
    private final List<Handler> outHandlers = new ArrayList<>();

    /**
     * Handles a message that has no data. This is a convenience method, and also saves
     * cut'n'paste by subclasses.
     *
     * @param messageId The message identifier message with no data.
     *
     * @return {@code true} if message was handled, {@code false} if not.
     */
    @Override
    public boolean handleMessage(int messageId) {
        // Passes null as data, so this overload only suits messages that ignore their data.
        return handleMessage(messageId, null);
    }

    /**
     * Adds an out-bound handler.
     *
     * @param handler The out-bound handler to add.
     */
    @Override
    public final void addOutHandler(Handler handler) {
        // Duplicates are allowed. A handler added twice receives every message twice.
        outHandlers.add(handler);
    }

    /**
     * Removes an out-bound handler.
     *
     * @param handler The out-bound handler to remove.
     */
    @Override
    public final void removeOutHandler(Handler handler) {
        // Removes only one occurrence of the handler.
        outHandlers.remove(handler);
    }

    /**
     * Destroys the controller. Does nothing by default.
     *
     * Note: Some controllers won't need to kill threads etc. so shouldn't need to over-ride
     * destroy().
     */
    @Override
    public void destroy() {
    }

    /**
     * Sends an out-bound message to all registered handlers.
     *
     * @param messageId The message identifier.
     * @param arg1 Message argument 1.
     * @param arg2 Message argument 2.
     * @param obj Message data object.
     */
    protected final void notifyOutHandlers(int messageId, int arg1, int arg2, Object obj) {
        // The list is iterated without a lock, so it must not change while a notification is being
        // sent.
        if (!outHandlers.isEmpty()) {
            for (Handler handler : outHandlers) {
                // A Message can be sent only once, so each handler gets its own Message. All of
                // them share the same obj reference.
                Message msg = Message.obtain(handler, messageId, arg1, arg2, obj);
                msg.sendToTarget();
            }
        }
    }
}
