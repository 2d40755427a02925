package br.com.lordatro.zns;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import br.com.lordatro.zns.exception.Errors;
import br.com.lordatro.zns.exception.ZNException;
import br.com.lordatro.zns.model.Environment;
import br.com.lordatro.zns.model.ZNMessage;
import br.com.lordatro.zns.model.ZNPush;
import br.com.lordatro.zns.service.ZNCallback;
import br.com.lordatro.zns.util.SdkController;

import java.util.ArrayList;
import java.util.Map;

/**
 * ZNS client api entry point for managing push options.
 */
public abstract class ZNPushManager {

    /**
     * Single shared instance. It is null until configure() runs, and every later call to
     * configure() replaces it.
     */
    static private ZNPushManager sInstance;

    /**
     * Creates a new ZNPushManager instance with the hostname destination and authentication parameters
     * @param hostname (example: https://zns.example)
     * @param path (example: /zns/)
     * @param xApplicationKey (application key provided by ZNS)
     * @param xApplicationID (application id provided by ZNS)
     */
    public static void configure(Context context, String hostname, String path, String xApplicationKey, String xApplicationID, boolean subscribeManager){
        // Environment normalises the slashes of hostname and path. A null path falls back to
        // "zns/".
        Environment environment = new Environment(hostname, path, xApplicationKey, xApplicationID);
        // Runs before sInstance is replaced, so a new manager is published only after
        // SdkController.init has returned without throwing.
        SdkController.init(context, environment, subscribeManager);
        // Each call builds a new manager with its own PushService. References taken from an
        // earlier getInstance() keep the old one.
        sInstance = new ZNPushManagerImpl();
    }

    /**
     * Retrieves the ZNS Push Manager instance
     * @return ZNPushManager
     */
    public static ZNPushManager getInstance() {
        // Throws ZNException with ZNS_NOT_INITIALIZED instead of returning null when configure()
        // has never been called.
        if(sInstance == null){
            throw new ZNException(Errors.ZNS_NOT_INITIALIZED,"ZNSPushManager error: you should call ZNSPushManager.configure()");
        }
        return sInstance;
    }
    /**
     * Register the user for notifications
     * @param userId Object ID unique identifier in the customer application
     * @param deviceToken Push token
     * @param headers Optional
     * @param callback Optional
     */
    public abstract void subscribe(String userId, String customerId, @Nullable String deviceToken, @Nullable Map<String, String> headers, @Nullable ZNCallback<Void> callback);

    /**
     * Unregister the user for notifications
     * @param userId Object ID unique identifier in the customer application
     * @param headers Optional
     * @param callback Optional
     */
    public abstract void unsubscribe(String userId, @Nullable Map<String, String> headers, @Nullable ZNCallback<Void> callback);

    /**
     * Update status for a notification
     * @param pushMessageId Notification ID by push message
     * @param status Status
     * @param headers Optional
     * @param callback Optional
     */
    public abstract void updateStatus(String pushMessageId, String status, @Nullable Map<String, String> headers, @Nullable ZNCallback<Void> callback);

    /**
     * Gets all push messages sent to you for a specific month
     * @param userId Object ID unique identifier in the customer application
     * @param month Month
     * @param year Year
     * @param status List of status
     * @param headers Optional
     * @param callback Optional
     */
    public abstract void getMessagesByMonth(String userId, String month, String year, ArrayList<String> status, @Nullable Map<String, String> headers, @Nullable ZNCallback<ArrayList<ZNMessage>> callback);

    /**
     * Handle and parse a received notification, reporting it as received
     * @param push Notification data bundle
     * @return ZNPush
     */
    public abstract ZNPush handleAndParseNotification(Bundle push);

    /**
     * Updates an environment destination and authentication parameters
     * @param hostname (example: https://zns.example)
     * @param path (example: /zns/)
     * @param xApplicationKey (application key provided by ZNS)
     * @param xApplicationID (application id provided by ZNS)
     */
    public abstract void updateEnvironment(String hostname, @Nullable String path, String xApplicationKey, String xApplicationID);
}
