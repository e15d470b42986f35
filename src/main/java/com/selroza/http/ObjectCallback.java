package com.selroza.http;

/**
 * Callback with object response.
 */

public interface ObjectCallback<T> extends Callback<T> {
    /**
     * Runs on the worker thread before onSuccess, in either callback mode.
     */
    T parse(String response);
}
