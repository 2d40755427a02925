/*
 * Carries the fields of a received notification; it is built only through the nested Builder and
 * read through getters. Any field may be null, since the parser in ZNPushManagerImpl can stop
 * early or skip absent keys.
 */
package br.com.lordatro.zns.model;

import java.util.Map;

/**
 * ZNS client model for push notification data
 */
public class ZNPush {
    private String title;
    private String message;
    private String pushId;
    private String actionId;
    private String actionName;
    /**
     * Boxed; null means no value was set, which is distinct from false.
     */
    private Boolean notifyUser;
    private Map<String, Object> userData;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPushId() {
        return pushId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public Boolean getNotifyUser() {
        return notifyUser;
    }

    public Map<String, Object> getUserData() {
        return userData;
    }

    /**
     * Helper class for creating ZNPush instances
     */
    public static class Builder {
        /**
         * The Builder fills this single instance in place and build returns that same object, so
         * setter calls after build still change a ZNPush already handed out.
         */
        private ZNPush instance;

        public Builder() {
            instance = new ZNPush();
        }

        public Builder setTitle(String title){
            this.instance.title = title;
            return this;
        }

        public Builder setMessage(String message){
            this.instance.message = message;

            return this;
        }

        public Builder setPushId(String pushId){
            this.instance.pushId = pushId;
            return this;
        }

        public Builder setActionId(String actionId){
            this.instance.actionId = actionId;
            return this;
        }

        public Builder setActionName(String actionName){
            this.instance.actionName = actionName;
            return this;
        }

        public Builder setNotifyUser(Boolean notifyUser){
            this.instance.notifyUser = notifyUser;
            return this;
        }

        public Builder setUserData(Map<String, Object> userData){
            this.instance.userData = userData;
            return this;
        }

        public ZNPush build() {
            return this.instance;
        }
    }
}
