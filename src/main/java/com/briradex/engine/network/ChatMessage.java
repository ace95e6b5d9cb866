package com.briradex.engine.network;

import com.briradex.engine.orm.UserCG;

/** A line said in a chat room: who said it, what, and when. */
public class ChatMessage {
    UserCG user;
    String message;
    long time;

    public ChatMessage(UserCG user, String message, long time) {
        this.user = user;
        // A null text becomes "" so getMessage never returns null. The user and time are kept as
        // given, so the user may be null.
        this.message = message != null ? message : "";
        this.time = time;
    }

    public UserCG getUser() {
        return user;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}
