/*
 * A persistent queue of statistics events, each addressed by the id it gets when stored.
 */
package com.airpush.injector.internal.statistics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Queue of statistics events waiting to be sent.
 */
public interface IStatisticsStorage {
    /**
     * Returns null once the queue is empty, which ends a sending round.
     */
    @Nullable
    StatisticsEvent getOldestEvent();

    void incrementSendAttemptsCount(int id);

    void updateCreatedAtToNow(int id);

    void add(@NonNull StatisticsEvent event);

    boolean remove(int id);
}
