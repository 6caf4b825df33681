package com.airpush.injector.internal.parser;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

/**
 * One ad from the ad server, ready to be shown once prepare succeeds.
 */
public interface ICreative {
    /**
     * Downloads what the creative shows. Blocking, to be run on a worker thread.
     *
     * @return true when the creative can be shown
     */
    @WorkerThread
    boolean prepare(@NonNull Context ctx);

    /**
     * @return the "type" of the ad server's answer that this creative is made from
     */
    int getAdTypeId();

    boolean containsOptOut();

    /**
     * @return the parser that makes this creative from the ad server's answer
     */
    Class<? extends ICreativeParser> getParser();
}
