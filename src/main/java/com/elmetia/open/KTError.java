package com.elmetia.open;

/**
 * An error handed to listeners: code (server or plugin code, -1 for a failed connection) and texts.
 */
public class KTError {

    public int code;
    public String description;
    public String failureReason;
    public String recoverySuggestion;
    /** What the failed call was about (e.g. the SNS user id or token). */
    public Object context;

    public KTError(String description, String failureReason, String recoverySuggestion) {
        this.description = description;
        this.failureReason = failureReason;
        this.recoverySuggestion = recoverySuggestion;
    }

    @Override
    public String toString() {
        return "KTError(" + code + ", " + description + ")";
    }
}
