/*
 * Paths relative to the environment's base URL and the names of the two application headers,
 * visible only within the service package.
 */
package br.com.lordatro.zns.service;

class ZNServiceConstants {

    public static final String BASE_PATH = "v1/";
    /**
     * Resolves to "v1/subscriptions". subscribe and unsubscribe share it and differ only by POST
     * and DELETE.
     */
    public static final String SUBSCRIPTION_URL = BASE_PATH + "subscriptions";
    public static final String UPDATE_STATUS_URL = BASE_PATH + "status";
    public static final String MESSAGES_URL = BASE_PATH + "messages";
    public static final String X_APPLICATION_KEY_HEADER = "X-Application-Key";
    public static final String X_APPLICATION_ID = "X-Application-Id";

}
