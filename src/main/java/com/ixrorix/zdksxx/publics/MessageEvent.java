/*
 * An immutable EventBus message: an int code that subscribers switch on, and an optional payload.
 */
package com.ixrorix.zdksxx.publics;

/** EventBus payload: a code and optional data. */
public class MessageEvent {
    private final int message;
    private final Object data;

    public MessageEvent(int message) {
        // Leaves data null, so subscribers must check it before casting; for example 101 carries
        // the coin balance, while 11003 carries nothing.
        this(message, null);
    }

    public MessageEvent(int message, Object data) {
        this.message = message;
        this.data = data;
    }

    public int getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
