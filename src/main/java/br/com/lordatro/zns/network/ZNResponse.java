/*
 * Carries an HTTP status, the raw body text and, for failures, an ErrorCode. It also holds an
 * optional parsed object of type T, which a task sets after parsing the body.
 */
package br.com.lordatro.zns.network;

public class ZNResponse<T> {

    private int code;
    private String rawValue;
    private ErrorCode errorCode;
    private T responseObject;

    /**
     * Code 0 with an empty body marks a request that never got a response. HttpAsyncTask treats it
     * as a failure.
     */
    public ZNResponse() {
        this(0, "");
    }

    public ZNResponse(int code, String rawValue) {
        this.code = code;
        this.rawValue = rawValue;
    }

    public ZNResponse(int code, String rawValue, ErrorCode errorCode) {
        this.code = code;
        this.rawValue = rawValue;
        this.errorCode = errorCode;
    }

    public int getCode() {
        return code;
    }

    public String getRawValue() {
        return rawValue;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public T getResponseObject() {
        return responseObject;
    }

    public void setResponseObject(T responseObject) {
        this.responseObject = responseObject;
    }
}
