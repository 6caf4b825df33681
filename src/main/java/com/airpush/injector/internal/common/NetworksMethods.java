package com.airpush.injector.internal.common;

/**
 * HTTP methods of the requests the SDK sends.
 */
public enum NetworksMethods {
    GET, POST;

    public static NetworksMethods fromString(String method) {
        return valueOf(method);
    }
}
