/*
 * Carries a result code, a message and a typed payload, with code 0 (SUCCESS) meaning success;
 * isSuccess looks only at the code. There are no setters, so succ and the fail overloads build
 * each instance.
 */
package com.jd.loginSdk.model;

/**
 * The envelope of every answer, as the server sends it and as the SDK hands it on: code 0 is
 * success.
 */
public class BaseResponse<T> {
    public static final int SUCCESS = 0;

    private int code;
    private String message;
    private T result;

    public static <T> BaseResponse<T> succ(String message, T result) {
        BaseResponse<T> response = new BaseResponse<>();
        response.code = SUCCESS;
        response.message = message;
        response.result = result;
        return response;
    }

    /**
     * Leaves the payload null.
     */
    public static <T> BaseResponse<T> fail(int code, String message) {
        return fail(code, message, null);
    }

    /**
     * A failure can still carry a payload. Passing SUCCESS as the code would make isSuccess return
     * true.
     */
    public static <T> BaseResponse<T> fail(int code, String message, T result) {
        BaseResponse<T> response = new BaseResponse<>();
        response.code = code;
        response.message = message;
        response.result = result;
        return response;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
