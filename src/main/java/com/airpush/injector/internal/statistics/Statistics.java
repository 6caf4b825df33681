package com.airpush.injector.internal.statistics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.airpush.injector.internal.common.Logger;
import com.airpush.injector.internal.common.NetworksMethods;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues statistics events in the storage and sends them, oldest first, on one worker thread.
 */
public class Statistics {
    /**
     * An event that has failed this many times is dropped.
     */
    static final int MAX_SEND_ATTEMPTS = 5;

    private static Statistics instance;
    private final IStatisticsStorage storage;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    private Statistics(IStatisticsStorage storage) {
        this.storage = storage;
    }

    /**
     * Initialise Statistics instance. Later calls keep the first instance.
     */
    public static synchronized void init(@NonNull Context ctx) {
        if (instance == null) instance = new Statistics(new StatisticsDbStorage(ctx));
    }

    public static synchronized Statistics getInstance() {
        if (instance == null) {
            throw new IllegalStateException(Statistics.class.getSimpleName() + " is not initialized, call init(Context ctx) method first.");
        }
        return instance;
    }

    /**
     * Queues the events and wakes the sender. A null list adds nothing.
     */
    public void logEvent(List<StatisticsEvent> events) {
        if (events != null) {
            for (StatisticsEvent event : events) {
                storage.add(event);
            }
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                sendQueue();
            }
        });
    }

    /**
     * Sends until the queue is empty or a send fails. A failed event goes to the end of the queue
     * with its attempt count raised, and the round stops until the next logEvent.
     */
    @WorkerThread
    private void sendQueue() {
        StatisticsEvent event;
        while ((event = storage.getOldestEvent()) != null) {
            if (send(event)) {
                storage.remove(event.getId());
            } else {
                if (event.getSendAttemptsCount() + 1 >= MAX_SEND_ATTEMPTS) {
                    storage.remove(event.getId());
                } else {
                    storage.incrementSendAttemptsCount(event.getId());
                    storage.updateCreatedAtToNow(event.getId());
                }
                return;
            }
        }
    }

    @WorkerThread
    private boolean send(StatisticsEvent event) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(event.getUrl()).openConnection();
            connection.setRequestMethod(event.getMethod());
            if (NetworksMethods.POST.name().equals(event.getMethod()) && event.getPostBody() != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(event.getPostBody());
                out.close();
            }
            return connection.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            Logger.logInternalError(e);
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
