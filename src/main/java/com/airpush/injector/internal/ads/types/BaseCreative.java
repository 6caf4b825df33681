package com.airpush.injector.internal.ads.types;

import com.airpush.injector.internal.parser.ICreative;

/**
 * Base of the SDK's creatives.
 */
public abstract class BaseCreative implements ICreative {
}
