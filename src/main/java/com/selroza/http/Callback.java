/*
 * Receives a request's outcome, tagged with the task id that execute returned.
 */
package com.selroza.http;

public interface Callback<T> {

    void onSuccess(int id, T response);


    void onError(int id, int errorCode, String errorMessage);

}
