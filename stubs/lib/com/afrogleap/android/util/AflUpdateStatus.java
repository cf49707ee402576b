/* Stand-in for the maker's client library (not served): the update-check server's answer. */
package com.afrogleap.android.util;

public class AflUpdateStatus {

    public enum State { upToDate, updateRequired, updateOptional, error }

    private final State state;
    private final String action;
    private final String message;

    public AflUpdateStatus(State state, String action, String message) {
        this.state = state;
        this.action = action;
        this.message = message;
    }

    public State getState() {
        return state;
    }

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }
}
