package br.com.lordatro.zns.exception;

/**
 * List of possible errors in the SDK
 */
public class Errors {
    /**
     * Codes carried by ZNException. getInstance() uses ZNS_NOT_INITIALIZED.
     */
    public static String ZNS_NOT_INITIALIZED = "ZNS_NOT_INITIALIZED";

    public static String PARSE_ERROR = "PARSE_ERROR";

    public static String CONNECTION_ERROR = "CONNECTION_ERROR";

}
