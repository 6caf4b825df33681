package com.airpush.injector.internal.ads.actions;

import java.io.Serializable;

/**
 * What a click on an ad opens.
 */
public abstract class OnAdClickAction implements Serializable {
}
