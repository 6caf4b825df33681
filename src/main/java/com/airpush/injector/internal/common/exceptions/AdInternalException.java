package com.airpush.injector.internal.common.exceptions;

/**
 * An ad failure caused inside the SDK.
 */
public class AdInternalException extends AdException {
    public AdInternalException() {
    }

    public AdInternalException(String message) {
        super(message);
    }
}
