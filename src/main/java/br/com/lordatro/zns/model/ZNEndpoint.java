/*
 * Holds one delivery endpoint of a ZNMessage as filled by ZNMessage.parseZNEndPoint, which copies
 * seven string keys and then a status array. A missing key stops that parser, so every field after
 * it stays null.
 */
package br.com.lordatro.zns.model;

import java.util.ArrayList;

public class ZNEndpoint {
    private String notificationId;
    private String pushId;
    private String messageId;
    private String endpoint;
    private String platform;
    private String protocol;
    private String deviceId;
    /**
     * Status history for this endpoint; entries come from parseZNStatusUpdate, which fills only
     * date and status and leaves pushMessageId as an empty string. Empty list when the JSON array
     * had no entries, null when parsing stopped before reaching it.
     */
    private ArrayList<ZNStatusUpdate> status;

    public String getNotificationId() {
        return notificationId;
    }

    public String getPushId() {
        return pushId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getPlatform() {
        return platform;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ArrayList<ZNStatusUpdate> getStatus() {
        return status;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setStatus(ArrayList<ZNStatusUpdate> status) {
        this.status = status;
    }
}
