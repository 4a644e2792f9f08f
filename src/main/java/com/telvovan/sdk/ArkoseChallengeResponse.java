/*
 * Pairs the data object of a page event with the Throwable behind it, if any.
 * ChallengeJavascriptInterface builds each one with the message's data and a null cause.
 */
package com.telvovan.sdk;

import org.json.JSONObject;

/**
 * The data that the challenge page reported with an event.
 */
public class ArkoseChallengeResponse {
    private final JSONObject response;
    /** What made the SDK report this response, where it came from an exception; may be null. */
    private final Throwable cause;

    public ArkoseChallengeResponse(JSONObject response, Throwable cause) {
        this.response = response;
        this.cause = cause;
    }

    public JSONObject getResponse() {
        return response;
    }
}
