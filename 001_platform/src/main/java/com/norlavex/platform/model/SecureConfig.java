package com.norlavex.platform.model;

import com.norlavex.platform.components.AgpTools;

/**
 * One stored account (a PLAYER row). Setters with an encrypt flag run AgpTools.encryptDes first.
 */
public class SecureConfig {

    private String name; // account_type
    private String title; // login_type
    private String phone; // user_account
    private String email; // egls_account (key)
    private String idCard; // user_password
    private String address; // egls_uid
    private String nickname; // channel_uid
    private String avatarUrl; // egls_token
    private String city; // channel_token
    private String bankCard; // extra_1, the bound mobile
    private String mobile; // extra_2, the bound e-mail
    private String remark; // extra_3, the name shown for the account

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone, boolean encrypt) {
        this.phone = encrypt ? AgpTools.encryptDes(phone) : phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email, boolean encrypt) {
        this.email = encrypt ? AgpTools.encryptDes(email) : email;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard, boolean encrypt) {
        this.idCard = encrypt ? AgpTools.encryptDes(idCard) : idCard;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBankCard() {
        return bankCard;
    }

    public void setBankCard(String bankCard, boolean encrypt) {
        this.bankCard = encrypt ? AgpTools.encryptDes(bankCard) : bankCard;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile, boolean encrypt) {
        this.mobile = encrypt ? AgpTools.encryptDes(mobile) : mobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** A profile text; no column holds one, so it is empty. */
    public String getIntroduction() {
        return "";
    }
}
