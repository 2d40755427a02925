/*
 * Pairs an error code with the message, so callers can tell failures apart; tests compare
 * getCode() with Errors constants.
 */
package br.com.lordatro.zns.exception;

/**
 * Unchecked error of the SDK. Its code is one of the values in Errors.
 */
public class ZNException extends RuntimeException {

    private String code;

    public ZNException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
