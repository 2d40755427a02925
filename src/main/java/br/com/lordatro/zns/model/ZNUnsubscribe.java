/*
 * Unsubscribe request body holding the user id and the id from DeviceUtils.getDeviceId, read when
 * the object is built. toString renders them as JSON with platform ANDROID.
 */
package br.com.lordatro.zns.model;

import br.com.lordatro.zns.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ZNUnsubscribe {
    private String userId;
    private String deviceId;

    /**
     * Class constructor specifying details of the unsubscribe
     */
    public ZNUnsubscribe(String userId) {
        this.userId = userId;
        this.deviceId = DeviceUtils.getDeviceId();
    }

    public String toString() {
        JSONObject json = new JSONObject();

        try {
            json.put("userId", userId);
            json.put("deviceId", deviceId);
            json.put("platform", "ANDROID");
        } catch (JSONException e) { }

        return json.toString();
    }
}
