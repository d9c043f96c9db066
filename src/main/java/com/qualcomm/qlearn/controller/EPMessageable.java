package com.qualcomm.qlearn.controller;

import android.os.Handler;

/**
 * Interface for objects that can send and receive messages.
 */
public interface EPMessageable {

    /**
     * Overridden by the host of an object that can handle messages
     *
     * @param messageId
     *            The message to handle
     *
     * @return {@code true} if message was handled, {@code false} if not.
     */
    boolean handleMessage(int messageId);

    /**
     * Overridden by the host of an object that can handle messages with data.
     *
     * @param messageId
     *            The message to handle
     * @param data
     *            The data for the message to handle
     *
     * @return {@code true} if message was handled, {@code false} if not.
     */
    boolean handleMessage(int messageId, Object data);

    /**
     * Adds a handler for out-bound messages from a controller.
     * @param handler The out-bound messages handler.
     */
    void addOutHandler(Handler handler);

    /**
     * Removes a handler for out-bound messages.
     * @param handler The out-bound messages handler.
     */
    void removeOutHandler(Handler handler);

    /**
     * Destroys the object and cleans up any resources it holds.
     */
    void destroy();
}
