package com.briradex.engine.input;

/** Told when the user submits an InputField (enter / done on the keyboard). */
public interface InputCallback {

    /**
     * Runs right after the submit flag is set, on the thread that fired the submit.
     */
    void onSubmit();
}
