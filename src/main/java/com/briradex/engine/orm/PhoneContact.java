package com.briradex.engine.orm;

import com.briradex.engine.EngineController;

/** One name and phone number from the device's contacts, for SMS invites. */
public class PhoneContact {
    EngineController engine;
    public String name;
    public String phoneNumber;

    public PhoneContact(EngineController engine) {
        this.engine = engine;
    }

    /**
     * Stores the values as given; null or unformatted numbers are not checked here.
     */
    public void init(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }
}
