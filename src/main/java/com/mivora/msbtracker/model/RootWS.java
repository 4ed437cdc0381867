package com.mivora.msbtracker.model;

import com.google.gson.JsonObject;

/**
 * Body of every API answer: the body's own status code and its result object.
 */
public class RootWS {

    /**
     * The body's own status code, separate from the HTTP code of the response.
     */
    private int statusCode;
    private JsonObject resultData;

    public int getStatusCode() {
        return statusCode;
    }

    public JsonObject getResultData() {
        return resultData;
    }
}
