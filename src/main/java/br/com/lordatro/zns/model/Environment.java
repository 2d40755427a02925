/*
 * Normalizes the server address parts so they can be joined directly: hostname always ends with
 * one slash, and path never starts with one but always ends with one.
 */
package br.com.lordatro.zns.model;

/**
 * ZNS client model for environment
 */
public class Environment {

    /**
     * Destination and authentication parameters
     */
    private String hostname;
    private String path;
    private String xApplicationKey;
    private String xApplicationID;

    public Environment(String hostname, String path, String xApplicationKey, String xApplicationID) {

        hostname = hostname.substring(hostname.length()-1).equals("/") ? hostname : hostname + "/";
        this.hostname = hostname;

        if(path != null){
            // e.g. "/zns" becomes "zns" and then "zns/"; a null path falls back to "zns/".
            path = path.substring(0,1).equals("/") ? path.substring(1) : path;
            path = path.substring(path.length()-1).equals("/") ? path : path + "/";
            this.path = path;
        } else {
            this.path = "zns/";
        }


        this.xApplicationKey = xApplicationKey;
        this.xApplicationID = xApplicationID;
    }

    public String getXApplicationKey() {
        return xApplicationKey;
    }

    public String getXApplicationID() {
        return xApplicationID;
    }

    public String getHostname() {
        return hostname;
    }

    public String getPath() {
        return path;
    }
}
