/*
 * A plain holder with no checks or defaults. The string settings stay null and the two int
 * settings stay 0 until they are set.
 */
package com.norlavex.platform.model;

/**
 * The settings AGPManager.init reads from the game's manifest and its init call.
 */
public class ServerInfo {

    private String appId;           // EGLS_APP_ID
    /**
     * These are int-valued settings, so an unset one reads as 0, and the getters cannot tell that
     * apart from an explicit 0.
     */
    private int payChannel;         // EGLS_PAY_CHANNEL
    private int serverType;         // EGLS_SERVER_TYPE
    /**
     * Taken from the init call's argument rather than from the manifest, unlike the other fields.
     */
    private String gameVersion;     // the game version given to init
    /**
     * Both client ids are null until they are set.
     */
    private String weChatAppId;     // wx_app_id
    private String googleClientId;  // CHANNEL_SERVER_CLIENT_ID

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getWeChatAppId() {
        return weChatAppId;
    }

    public void setWeChatAppId(String weChatAppId) {
        this.weChatAppId = weChatAppId;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }
}
