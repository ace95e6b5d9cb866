package com.briradex.engine.orm;

/** A Facebook friend who uses the app, as the graph friends request lists it. */
public class GraphUserNq {
    public String name;
    public String facebookId;

    /**
     * Both fields are null until assigned; nothing here checks them.
     */
    public GraphUserNq() {
    }
}
