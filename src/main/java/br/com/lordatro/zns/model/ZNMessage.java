/*
 * Holds one push message returned by the server and converts JSON into it. Parsing descends from
 * the array to each message, then to its configParams object, its endpoints and each endpoint's
 * status entries. Every parse method catches its own exceptions and returns whatever it built so
 * far, so callers always get an object or list, never an exception. A missing key shows up only as
 * null or default fields.
 */
package br.com.lordatro.zns.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZNMessage {
    private String userId;
    private String appId;
    private String title;
    private String message;
    private String creationDate;
    private String lastUpdate;
    /**
     * Delivery targets of this message, each carrying its own status history.
     */
    private ArrayList<ZNEndpoint> endpoints;
    private String slug;
    private ZNConfigParam configParams;
    private String status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public ArrayList<ZNEndpoint> getEndpoints() {
        return endpoints;
    }

    public void setEndpoints(ArrayList<ZNEndpoint> endpoints) {
        this.endpoints = endpoints;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public ZNConfigParam getConfigParams() {
        return configParams;
    }

    public void setConfigParams(ZNConfigParam configParams) {
        this.configParams = configParams;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * A null array gives an empty list. An element that is not a JSON object throws, so the list
     * keeps only the messages before it. Each element is passed on as a fresh JSONObject built
     * from its text.
     */
    public static ArrayList<ZNMessage> parseArrayZNMessage(JSONArray jsonArray){
        ArrayList<ZNMessage> znMessageList = new ArrayList<>();
        try{
            if(jsonArray != null){
                for(int i = 0; i < jsonArray.length(); i++ ){
                    znMessageList.add(parseZNMessage(new JSONObject(jsonArray.getJSONObject(i).toString())));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return znMessageList;
    }

    /**
     * Copies the required keys in order; getString throws on the first missing one, leaving it and
     * every later field null. For example, JSON lacking slug yields userId through lastUpdate set
     * but slug, status, configParams and endpoints null. A null input returns an empty message.
     */
    public static ZNMessage parseZNMessage(JSONObject jsonObject){
        ZNMessage znMessage = new ZNMessage();
        try{
            if(jsonObject != null){
                znMessage.setUserId(jsonObject.getString("userId"));
                znMessage.setAppId(jsonObject.getString("appId"));
                znMessage.setTitle(jsonObject.getString("title"));
                znMessage.setMessage(jsonObject.getString("message"));
                znMessage.setCreationDate(jsonObject.getString("creationDate"));
                znMessage.setLastUpdate(jsonObject.getString("lastUpdate"));
                znMessage.setSlug(jsonObject.getString("slug"));
                znMessage.setStatus(jsonObject.getString("status"));

                // configParams is read before endpoints, so a missing configParams object also
                // leaves endpoints null.
                znMessage.setConfigParams(parseConfigParam(jsonObject.getJSONObject("configParams")));
                znMessage.setEndpoints(parseEndpoints(jsonObject.getJSONArray("endpoints")));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return znMessage;
    }

    /**
     * Called only with the result of getJSONObject, which throws rather than return null. Flags
     * read before a missing or non-boolean key keep their values and the rest stay false; e.g.
     * lacking notifyUser leaves notifyUser, asyncEnabled and unsubscribeUser false.
     */
    private static ZNConfigParam parseConfigParam(JSONObject jsonObject){
        ZNConfigParam znConfigParam = new ZNConfigParam();
        try {
            znConfigParam.setSandboxEnable(jsonObject.getBoolean("sandboxEnable"));
            znConfigParam.setCallbackEnabled(jsonObject.getBoolean("callbackEnabled"));
            znConfigParam.setOfflineMessage(jsonObject.getBoolean("offlineMessage"));
            znConfigParam.setNotifyUser(jsonObject.getBoolean("notifyUser"));
            znConfigParam.setAsyncEnabled(jsonObject.getBoolean("asyncEnabled"));
            znConfigParam.setUnsubscribeUser(jsonObject.getBoolean("unsubscribeUser"));
        }catch (Exception e){
            e.printStackTrace();
        }

        return znConfigParam;
    }

    /**
     * Same loop as parseArrayZNMessage: null gives an empty list, and a non-object element stops
     * the loop while keeping the endpoints already parsed.
     */
    private static ArrayList<ZNEndpoint> parseEndpoints(JSONArray jsonArray){
        ArrayList<ZNEndpoint> znEndpointList = new ArrayList<>();
        try{
            if(jsonArray != null){
                for(int i = 0; i < jsonArray.length(); i++ ){
                    znEndpointList.add(parseZNEndPoint(new JSONObject(jsonArray.getJSONObject(i).toString())));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return znEndpointList;
    }

    private static ZNEndpoint parseZNEndPoint(JSONObject jsonObject){
        ZNEndpoint znEndpoint = new ZNEndpoint();
        try{
            if(jsonObject != null){
                znEndpoint.setNotificationId(jsonObject.getString("notificationId"));
                znEndpoint.setPushId(jsonObject.getString("pushId"));
                znEndpoint.setMessageId(jsonObject.getString("messageId"));
                znEndpoint.setEndpoint(jsonObject.getString("endpoint"));
                znEndpoint.setPlatform(jsonObject.getString("platform"));
                znEndpoint.setProtocol(jsonObject.getString("protocol"));
                znEndpoint.setDeviceId(jsonObject.getString("deviceId"));

                // Read last, so any missing earlier string key leaves status null, while an empty
                // status array gives an empty list.
                znEndpoint.setStatus(parseStatus(jsonObject.getJSONArray("status")));

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return znEndpoint;
    }

    private static ArrayList<ZNStatusUpdate> parseStatus(JSONArray jsonArray){
        ArrayList<ZNStatusUpdate> znStatusUpdateList = new ArrayList<>();
        try{
            if(jsonArray != null){
                for(int i = 0; i < jsonArray.length(); i++ ){
                    znStatusUpdateList.add(parseZNStatusUpdate(new JSONObject(jsonArray.getJSONObject(i).toString())));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return znStatusUpdateList;
    }

    private static ZNStatusUpdate parseZNStatusUpdate(JSONObject jsonObject){
        // Starts from empty strings because only date and status are taken from the JSON, so
        // pushMessageId stays "". A missing date leaves both "", and a missing status keeps the
        // date already read.
        ZNStatusUpdate znStatusUpdate = new ZNStatusUpdate("","","");
        try{
            if(jsonObject != null){
                znStatusUpdate.setDate(jsonObject.getString("date"));
                znStatusUpdate.setStatus(jsonObject.getString("status"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return znStatusUpdate;
    }
}
