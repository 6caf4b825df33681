package com.airpush.injector.internal.common.exceptions;

/**
 * Checked exception for an ad that can't be loaded or shown.
 */
public class AdException extends Exception {
    public AdException() {
    }

    public AdException(String message) {
        super(message);
    }
}
