package com.airpush.injector.internal.statistics;

import com.airpush.injector.internal.common.NetworksMethods;

/**
 * One request to the statistics or tracking servers. A new event has id 0 until it is stored.
 */
public class StatisticsEvent {
    private final String url;
    private final NetworksMethods method;
    private final byte[] postBody;
    private final int sendAttemptsCount;
    private final int id;

    public StatisticsEvent(String url, NetworksMethods method, byte[] postBody, int sendAttemptsCount, int id) {
        this.url = url;
        this.method = method;
        this.postBody = postBody;
        this.sendAttemptsCount = sendAttemptsCount;
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * @return the method's name, as it is stored
     */
    public String getMethod() {
        return method.name();
    }

    public byte[] getPostBody() {
        return postBody;
    }

    public int getSendAttemptsCount() {
        return sendAttemptsCount;
    }

    public int getId() {
        return id;
    }
}
