package com.briradex.engine.orm;

/** A user as the admin tools track them; the ban and mute calls take it whole. */
public class UserTrackerWrapper {
    /**
     * Holds no fields, so instances differ only by identity.
     */
    public UserTrackerWrapper() {
    }
}
