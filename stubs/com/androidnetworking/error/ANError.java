/*
 * Stand-in for the networking library that no registry serves: why a request failed.
 */
package com.androidnetworking.error;

/**
 * Keeps only the detail text; the library's class also has getErrorCode and getErrorBody.
 */
public class ANError extends Exception {
    public ANError(String errorDetail) {
        super(errorDetail);
    }

    /**
     * "requestCancelledError", "connectionError" or "responseFromServerError".
     */
    public String getErrorDetail() {
        return getMessage();
    }
}
