package com.airpush.injector.internal.parser;

/**
 * The ad server's answer when it has no ad now: ask again after the delay.
 */
public class Delay {
    private final long delay;

    /**
     * @param delay - in seconds
     */
    public Delay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
