package com.airpush.injector.internal.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a creative from the ad server's answer. Implementations have a public no-argument
 * constructor.
 */
public interface ICreativeParser {
    ICreative parse(JSONObject json) throws JSONException;
}
