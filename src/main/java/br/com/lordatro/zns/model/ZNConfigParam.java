/*
 * Plain holder for the six boolean flags of a message's configParams object, filled by ZNMessage's
 * parser. Every flag starts false, so a flag the parser never reached reads as false rather than
 * showing that it was absent.
 */
package br.com.lordatro.zns.model;

public class ZNConfigParam {
    /**
     * Each field mirrors the JSON key of the same name that ZNMessage.parseConfigParam reads with
     * getBoolean, in this declaration order.
     */
    private boolean sandboxEnable;
    private boolean callbackEnabled;
    private boolean offlineMessage;
    private boolean notifyUser;
    private boolean asyncEnabled;
    private boolean unsubscribeUser;

    public boolean isSandboxEnable() {
        return sandboxEnable;
    }

    public boolean isCallbackEnabled() {
        return callbackEnabled;
    }

    public boolean isOfflineMessage() {
        return offlineMessage;
    }

    public boolean isNotifyUser() {
        return notifyUser;
    }

    public boolean isAsyncEnabled() {
        return asyncEnabled;
    }

    public boolean isUnsubscribeUser() {
        return unsubscribeUser;
    }

    public void setSandboxEnable(boolean sandboxEnable) {
        this.sandboxEnable = sandboxEnable;
    }

    public void setCallbackEnabled(boolean callbackEnabled) {
        this.callbackEnabled = callbackEnabled;
    }

    public void setOfflineMessage(boolean offlineMessage) {
        this.offlineMessage = offlineMessage;
    }

    public void setNotifyUser(boolean notifyUser) {
        this.notifyUser = notifyUser;
    }

    public void setAsyncEnabled(boolean asyncEnabled) {
        this.asyncEnabled = asyncEnabled;
    }

    public void setUnsubscribeUser(boolean unsubscribeUser) {
        this.unsubscribeUser = unsubscribeUser;
    }
}
