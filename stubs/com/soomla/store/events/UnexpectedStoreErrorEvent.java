// Stand-in for Soomla's UnexpectedStoreErrorEvent: the kind of error.
package com.soomla.store.events;

public class UnexpectedStoreErrorEvent {
    private final ErrorCode errorCode;

    public UnexpectedStoreErrorEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public enum ErrorCode {
        GENERAL,
        PURCHASE_FAIL
    }
}
