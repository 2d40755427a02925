/*
 * Pairs a push message id with a status and an optional date, and serializes them as a JSON body.
 * The same type also holds the status history entries that ZNMessage parses, where only date and
 * status are filled.
 */
package br.com.lordatro.zns.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ZNStatusUpdate {
    private String pushMessageId;
    private String status;
    private String date;

    public ZNStatusUpdate(String pushMessageId, String status) {
        this.pushMessageId = pushMessageId;
        this.status = status;
    }

    public ZNStatusUpdate(String pushMessageId, String status, String date) {
        this.pushMessageId = pushMessageId;
        this.status = status;
        this.date = date;
    }

    /**
     * org.json's put drops the key when the value is null, so an update built with the
     * two-argument constructor serializes without date.
     */
    public String toString() {
        JSONObject json = new JSONObject();

        try {
            json.put("pushMessageId", pushMessageId);
            json.put("status", status);
            json.put("date", date);
        } catch (JSONException e) { }

        return json.toString();
    }

    public String getPushMessageId() {
        return pushMessageId;
    }

    public void setPushMessageId(String pushMessageId) {
        this.pushMessageId = pushMessageId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
