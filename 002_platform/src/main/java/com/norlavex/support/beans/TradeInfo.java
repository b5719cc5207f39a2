/*
 * Holds one purchase as plain fields that the purchase flow sets and reads through getters and
 * setters. isTradeInfoReady is the one method with logic: it checks the fields a purchase needs
 * before it can go on.
 */
package com.norlavex.support.beans;

import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.FormatUtil;

/**
 * One purchase on the purchase screen: what the game asked for, the role that buys it, and the
 * order data of the pay channel.
 */
public class TradeInfo {
    private String amount;
    private String productId;
    private String productName;
    private String cpOrderInfo;
    private boolean sandBox;
    private String otherParam;
    private int flag;
    private String serverId;
    private String roleId;
    private int roleLevel;
    private int vipLevel;
    private String purchaseType;
    private String eglsOrderInfo;
    /**
     * Both request codes start at -1 until a pay channel sets them.
     */
    private int googlePlayRequestCode = -1;
    private int onestoreRequestCode = -1;

    /** Amount, product id and name are given, and the CP order info for a CP game. */
    public boolean isTradeInfoReady() {
        // Any of amount, product id or name that FormatUtil.isEmpty reports as empty makes the
        // trade not ready.
        if (FormatUtil.isEmpty(amount) || FormatUtil.isEmpty(productId) || FormatUtil.isEmpty(productName)) {
            return false;
        }
        // Only a CP game needs the CP order info. For example, a non-CP game with amount, id and
        // name set is ready even with cpOrderInfo null, while a CP game with empty cpOrderInfo is
        // not.
        return !EglsSupport.getInstance().isCPGame() || !FormatUtil.isEmpty(cpOrderInfo);
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCpOrderInfo() {
        return cpOrderInfo;
    }

    public void setCpOrderInfo(String cpOrderInfo) {
        this.cpOrderInfo = cpOrderInfo;
    }

    public boolean isSandBox() {
        return sandBox;
    }

    public void setSandBox(boolean sandBox) {
        this.sandBox = sandBox;
    }

    public void setOtherParam(String otherParam) {
        this.otherParam = otherParam;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getEglsOrderInfo() {
        return eglsOrderInfo;
    }

    public void setEglsOrderInfo(String eglsOrderInfo) {
        this.eglsOrderInfo = eglsOrderInfo;
    }

    public int getGooglePlayRequestCode() {
        return googlePlayRequestCode;
    }

    public void setGooglePlayRequestCode(int googlePlayRequestCode) {
        this.googlePlayRequestCode = googlePlayRequestCode;
    }

    public int getOnestoreRequestCode() {
        return onestoreRequestCode;
    }

    public void setOnestoreRequestCode(int onestoreRequestCode) {
        this.onestoreRequestCode = onestoreRequestCode;
    }
}
