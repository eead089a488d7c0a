package com.cyvotor.android.api.model;

/**
 * Result of a background request: code 0 means success and carries a result, code 1 means error
 * and carries the throwable.
 */
public class Response<T> {

    private int code;
    private T result;
    private Throwable throwable;

    public Response(int code) {
        this.code = code;
    }

    public Response(int code, Throwable throwable) {
        this.code = code;
        this.throwable = throwable;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
