/*
 * Holds one private message between two users as values fixed at construction, plus one mutable
 * flag recording whether a popover has already shown it.
 */
package com.briradex.engine.network;

import com.briradex.engine.orm.UserCG;

/** A private message between two users. */
public class PrivateMessage {
    int id;
    UserCG fromUser;
    UserCG toUser;
    String message;
    long time;
    /** Set once a popover has shown the message, so it floats only once. */
    boolean hasBeenFloated;

    /**
     * A null message is stored as an empty string, so getMessage never returns null.
     */
    public PrivateMessage(int id, UserCG fromUser, UserCG toUser, String message, long time) {
        this.id = id;
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.message = message != null ? message : "";
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public UserCG getFromUser() {
        return fromUser;
    }

    public UserCG getToUser() {
        return toUser;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    /**
     * Returns false until setHasBeenFloated(true) is called, since a boolean field starts out
     * false.
     */
    public boolean hasBeenFloated() {
        return hasBeenFloated;
    }

    public void setHasBeenFloated(boolean hasBeenFloated) {
        this.hasBeenFloated = hasBeenFloated;
    }
}
