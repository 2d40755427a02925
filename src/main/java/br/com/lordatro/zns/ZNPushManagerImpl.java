/*
 * Concrete push manager that configure() installs as the singleton. Each public operation except
 * parsing passes its arguments unchanged to the current PushService. handleAndParseNotification
 * turns a received Bundle into a ZNPush and only then reports it through updateStatus, so parsing
 * always precedes the report. updateEnvironment pushes new settings into SdkController and then
 * swaps in a fresh PushService, so later calls go through the replacement.
 */
package br.com.lordatro.zns;

import android.os.Bundle;
import android.support.annotation.Nullable;

import br.com.lordatro.zns.model.Environment;
import br.com.lordatro.zns.model.ZNMessage;
import br.com.lordatro.zns.model.ZNPush;
import br.com.lordatro.zns.service.PushService;
import br.com.lordatro.zns.service.ZNCallback;
import br.com.lordatro.zns.util.CollectionUtil;
import br.com.lordatro.zns.util.SdkController;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ZNPushManagerImpl is a internal implementation of the ZNPushManager.
 */
class ZNPushManagerImpl extends ZNPushManager {

    /**
     * Created with the manager, and again by updateEnvironment. Every public call below delegates
     * to it.
     */
    private PushService mPushService;

    public ZNPushManagerImpl() {
        mPushService = new PushService();
    }

    @Override
    public void subscribe(String userId, @Nullable String customerId, String deviceToken, @Nullable Map<String, String> headers, @Nullable ZNCallback<Void> callback) {
        mPushService.subscribe(userId, customerId, deviceToken, headers, callback);
    }

    @Override
    public void unsubscribe(String userId, @Nullable Map<String, String> headers, @Nullable ZNCallback<Void> callback) {
        mPushService.unsubscribe(userId, headers, callback);
    }

    @Override
    public void updateStatus(String pushMessageId, String status, @Nullable Map<String, String> headers, @Nullable ZNCallback<Void> callback) {
        mPushService.updateStatus(pushMessageId, status, headers, callback);
    }

    @Override
    public void getMessagesByMonth(String userId, String month, String year, ArrayList<String> status, @Nullable Map<String, String> headers, @Nullable ZNCallback<ArrayList<ZNMessage>> callback) {
        mPushService.getMessagesByMonth(userId, month, year, status, headers, callback);
    }

    @Override
    public ZNPush handleAndParseNotification(Bundle push){
        // The RECEIVED report is sent without headers or callback, so the caller never sees its
        // outcome. A push without an id has nothing to report it for.
        ZNPush znPush = parse(push);
        if (znPush.getPushId() != null) updateStatus(znPush.getPushId(), "RECEIVED", null, null);
        return znPush;
    }

    @Override
    public void updateEnvironment(String hostname, @Nullable String path, String xApplicationKey, String xApplicationID){
        Environment environment = new Environment(hostname, path, xApplicationKey, xApplicationID);
        SdkController.getInstance().updateEnvironment(environment);
        // Created only after the SdkController update above, so the replacement service is built
        // once the new environment is in place.
        mPushService = new PushService();
    }

    /**
     * Builds a ZNPush from the Bundle's title and message strings plus the optional JSON string
     * under metadata. A JSONException ends parsing early but keeps the fields already set, and the
     * builder's result is still returned, so the caller never gets an exception from malformed
     * metadata.
     */
    private ZNPush parse(Bundle push) {
        ZNPush.Builder znPushBuilder = new ZNPush.Builder();

        try {
            znPushBuilder.setTitle(push.getString("title")).setMessage(push.getString("message"));

            if(push.containsKey("metadata")) {
                JSONObject metadata = new JSONObject(push.getString("metadata"));

                // getString throws when pushId is absent, which skips every optional field below;
                // e.g. metadata {"actionId":"a1"} yields a push with title and message but no id
                // and no action.
                znPushBuilder.setPushId(metadata.getString("pushId"));

                if(metadata.has("actionId")) znPushBuilder.setActionId(metadata.getString("actionId")) ;
                if(metadata.has("actionName")) znPushBuilder.setActionName(metadata.getString("actionName"));
                // isNull is true both for a missing key and for a JSON null, so notifyUser stays
                // null in either case instead of defaulting to false.
                if(!metadata.isNull("notifyUser")) znPushBuilder.setNotifyUser(metadata.getBoolean("notifyUser"));
                if(metadata.has("userData"))
                    znPushBuilder.setUserData(CollectionUtil.toMap(metadata.getJSONObject("userData")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  znPushBuilder.build();
    }
}
