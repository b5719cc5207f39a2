/*
 * Holds one stored account's columns as strings, one field per column. Five setters (account, egls
 * account, password, mobile and e-mail) take an encrypt flag: true stores AgpTools.encryptDes of
 * the value, and false stores the value unchanged. Every getter returns the field exactly as
 * stored, so values set with true come back in encrypted form, and no method here decrypts.
 */
package com.norlavex.platform.model;

import com.norlavex.platform.components.AgpTools;

/**
 * One stored account (a PLAYER row). Setters with an encrypt flag run AgpTools.encryptDes first.
 */
public class SecureConfig {

    /**
     * Holds a LoginType ordinal written in decimal, for example "2" for WeChat, since Quick, EGLS
     * and WeChat have ordinals 0, 1 and 2.
     */
    private String accountType; // account_type
    private String loginType; // login_type
    private String userAccount; // user_account
    /**
     * This field is the row's key and holds whatever form it was set in, so setting the same
     * account with a different encrypt flag gives a different stored value.
     */
    private String eglsAccount; // egls_account (key)
    private String userPassword; // user_password
    private String eglsUid; // egls_uid
    private String channelUid; // channel_uid
    private String eglsToken; // egls_token
    private String channelToken; // channel_token
    private String mobile; // extra_1, the bound mobile
    private String email; // extra_2, the bound e-mail
    private String nickName; // extra_3, the name shown for the account

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUserAccount() {
        return userAccount;
    }

    /**
     * With encrypt true the field never holds the plain text. Pass false only with a value that is
     * already in the form it should be stored in.
     */
    public void setUserAccount(String userAccount, boolean encrypt) {
        this.userAccount = encrypt ? AgpTools.encryptDes(userAccount) : userAccount;
    }

    public String getEglsAccount() {
        return eglsAccount;
    }

    public void setEglsAccount(String eglsAccount, boolean encrypt) {
        this.eglsAccount = encrypt ? AgpTools.encryptDes(eglsAccount) : eglsAccount;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword, boolean encrypt) {
        this.userPassword = encrypt ? AgpTools.encryptDes(userPassword) : userPassword;
    }

    public String getEglsUid() {
        return eglsUid;
    }

    /**
     * Stored as given, unlike the account and contact setters.
     */
    public void setEglsUid(String eglsUid) {
        this.eglsUid = eglsUid;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getEglsToken() {
        return eglsToken;
    }

    public void setEglsToken(String eglsToken) {
        this.eglsToken = eglsToken;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile, boolean encrypt) {
        this.mobile = encrypt ? AgpTools.encryptDes(mobile) : mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email, boolean encrypt) {
        this.email = encrypt ? AgpTools.encryptDes(email) : email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /** A profile text; no column holds one, so it is empty. */
    public String getIntroduction() {
        return "";
    }
}
