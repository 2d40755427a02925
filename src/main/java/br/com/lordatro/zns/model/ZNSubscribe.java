/*
 * Subscription request body: the caller's user id, optional customer id and push token, plus the
 * id from DeviceUtils.getDeviceId and a fixed ANDROID platform, rendered as JSON by toString.
 */
package br.com.lordatro.zns.model;

import br.com.lordatro.zns.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ZNSubscribe {
    private String userId;
    private String customerId;
    private String deviceId;
    private String token;

    /**
     * Class constructor specifying details of the subscriber
     */
    public ZNSubscribe(String userId, String customerId, String token) {
        this.userId = userId;
        this.customerId = customerId;
        this.deviceId = DeviceUtils.getDeviceId();
        this.token = token;
    }

    public String toString() {
        JSONObject json = new JSONObject();

        try {
            json.put("userId", userId);
            json.put("deviceId", deviceId);
            // customerId is left out entirely when null rather than sent as a null value.
            if(customerId != null) json.put("customerId", customerId);
            json.put("token", token);
            json.put("platform", "ANDROID");
        } catch (JSONException e) { }

        return json.toString();
    }
}
