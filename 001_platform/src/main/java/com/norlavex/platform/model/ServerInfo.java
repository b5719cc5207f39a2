package com.norlavex.platform.model;

/**
 * The settings AGPManager.init reads from the game's manifest and its init call.
 */
public class ServerInfo {

    private String serverName;  // EGLS_APP_ID
    private int port;           // EGLS_PAY_CHANNEL
    private int serverType;     // EGLS_SERVER_TYPE
    private String token;       // the game version given to init
    private String serverUrl;   // wx_app_id
    private String serverKey;   // CHANNEL_SERVER_CLIENT_ID

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }
}
