package com.briradex.engine.network;

/** A push notification as the admin tools hand it to the platform. */
public class PushMessage {
    /**
     * Has no fields, so every instance is alike.
     */
    public PushMessage() {
    }
}
