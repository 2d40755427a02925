/*
 * Categories that HttpAsyncTask attaches to non-2xx responses, chosen from the HTTP status.
 */
package br.com.lordatro.zns.network;

public enum ErrorCode {

    UNEXPECTED_ERROR,
    FORBIDDEN,
    BAD_CONFIGURATION,
    NOT_FOUND,
    BUSINESS_RULES_ERROR,

}
