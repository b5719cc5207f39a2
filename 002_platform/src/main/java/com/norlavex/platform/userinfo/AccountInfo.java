/*
 * Holds one user's account record as a serializable bean: identity strings, tokens, contact
 * details, a status code and login-type numbers. The setters can store account, password, phone
 * and email through AppUtil.enCode. The display getters pass the stored value through
 * AppUtil.deCode, then format it for the screen. Formatting depends on whether the value is a
 * phone number or an email, and on whether the build is the CN publishment. Outside CN, a phone
 * value carries a five-character prefix that the display getters split off and show as "+prefix
 * number".
 */
package com.norlavex.platform.userinfo;

import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    /**
     * Holds a code as a string. The isStatus methods compare it with "0" to "6", "8" and "9".
     */
    private String status;
    private String userName;
    private String account;
    private String token;
    private String password;
    private String openId;
    private String accessToken;
    private String refreshToken;
    private String avatarUrl;
    private String phone;
    private String email;
    private String lastAccount;
    private String extraInfo;
    private String userId;
    private String serverTag;
    private String channelId;
    private String channelExtra;
    private int registerType;
    private int validateType;
    private int lastLoginType;

    private int retryCount = 0;

    public AccountInfo() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Returns the decoded account ready to show. Outside CN a phone number loses its prefix, is
     * masked if isHide, and gets the "+prefix " form only when isInternational. In CN only masking
     * applies. Emails can be masked, and anything else comes back decoded but unformatted.
     */
    public String getDisplayAccount(boolean isHide, boolean isInternational) {
        String deAccount = AppUtil.deCode(account);
        if (FormatUtil.isPhoneNumber(deAccount)) {
            if (!EglsSupport.getInstance().isCNPublishment()) {
                // the first five characters hold the country calling code
                String preCode = deAccount.substring(0, 5);
                // Assumes the decoded phone has at least five characters, since substring throws
                // on a shorter one. Example: "0008613800000000" splits into "00086" and
                // "13800000000".
                deAccount = deAccount.substring(5, deAccount.length());
                if (isHide) {
                    deAccount = FormatUtil.hidePhoneNumber(deAccount);
                }
                if (isInternational) {
                    // The result is "+", then the prefix after FormatUtil.deleteFrontZero, a
                    // space, and the possibly masked number.
                    deAccount = "+" + FormatUtil.deleteFrontZero(preCode) + " " + deAccount;
                }
            } else {
                if (isHide) {
                    deAccount = FormatUtil.hidePhoneNumber(deAccount);
                }
            }
        } else if (FormatUtil.isEmail(deAccount)) {
            if (isHide) {
                deAccount = FormatUtil.hideEmail(deAccount);
            }
        }
        return deAccount;
    }

    /**
     * With isEncode false the value is stored as given. getAccount returns exactly what was
     * stored, while getDisplayAccount always decodes it.
     */
    public void setAccount(String account, boolean isEncode) {
        if (isEncode) {
            this.account = AppUtil.enCode(account);
        } else {
            this.account = account;
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password, boolean isEncode) {
        if (isEncode) {
            this.password = AppUtil.enCode(password);
        } else {
            this.password = password;
        }
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Unlike getDisplayAccount, outside CN this always adds the "+prefix " form. A decoded value
     * that is not a phone number is replaced by the caller's globalDesPhone instead of being
     * returned.
     */
    public String getDisplayPhone(boolean isHide, String globalDesPhone) {
        String dePhone = AppUtil.deCode(phone);
        if (FormatUtil.isPhoneNumber(dePhone)) {
            if (!EglsSupport.getInstance().isCNPublishment()) {
                String preCode = dePhone.substring(0, 5);
                dePhone = dePhone.substring(5, dePhone.length());
                if (isHide) {
                    dePhone = FormatUtil.hidePhoneNumber(dePhone);
                }
                dePhone = "+" + FormatUtil.deleteFrontZero(preCode) + " " + dePhone;
            } else {
                dePhone = isHide ? FormatUtil.hidePhoneNumber(dePhone) : dePhone;
            }
        } else {
            dePhone = globalDesPhone;
        }
        return dePhone;
    }

    public void setPhone(String phone, boolean isEncode) {
        if (isEncode) {
            this.phone = AppUtil.enCode(phone);
        } else {
            this.phone = phone;
        }
    }

    public String getEmail() {
        return email;
    }

    /**
     * Follows the getDisplayPhone pattern: a decoded value that is not an email is swapped for
     * globalDesEmail, and masking applies only with isHide.
     */
    public String getDisplayEmail(boolean isHide, String globalDesEmail) {
        String deEmail = AppUtil.deCode(email);
        if (FormatUtil.isEmail(deEmail)) {
            deEmail = isHide ? FormatUtil.hideEmail(deEmail) : deEmail;
        } else {
            deEmail = globalDesEmail;
        }
        return deEmail;
    }

    public void setEmail(String email, boolean isEncode) {
        if (isEncode) {
            this.email = AppUtil.enCode(email);
        } else {
            this.email = email;
        }
    }

    /**
     * Works on lastAccount as stored, without decoding, and compares it with the decoded account.
     * Phone formatting applies only when the two match. A phone that differs is returned unchanged
     * unless it also passes the email check. Emails are masked whether or not they match the
     * account.
     */
    public String getDisplayLastAccount(boolean isHide) {
        String lastAc = lastAccount;
        if (FormatUtil.isPhoneNumber(lastAc) && lastAc.equals(AppUtil.deCode(account))) {
            if (!EglsSupport.getInstance().isCNPublishment()) {
                String preCode = lastAc.substring(0, 5);
                lastAc = lastAc.substring(5, lastAc.length());
                if (isHide) {
                    lastAc = FormatUtil.hidePhoneNumber(lastAc);
                }
                lastAc = "+" + FormatUtil.deleteFrontZero(preCode) + " " + lastAc;
            } else {
                if (isHide) {
                    lastAc = FormatUtil.hidePhoneNumber(lastAc);
                }
            }
        } else if (FormatUtil.isEmail(lastAc)) {
            if (isHide) {
                lastAc = FormatUtil.hideEmail(lastAc);
            }
        }
        return lastAc;
    }

    public String getLastAccount() {
        return lastAccount;
    }

    public void setLastAccount(String lastAc) {
        lastAccount = lastAc;
    }

    public String getExtraInfo() {
        // Never returns null: anything FormatUtil.isEmpty treats as empty comes back as "".
        return FormatUtil.isEmpty(extraInfo) ? "" : extraInfo;
    }

    public void setExtraInfo(String data) {
        extraInfo = data;
    }

    /**
     * Each status check calls equals on status, so status must be set first or these throw
     * NullPointerException.
     */
    public boolean isStatusZero() {
        return status.equals("0");
    }

    public boolean isStatusOne() {
        return status.equals("1");
    }

    public boolean isStatusFour() {
        return status.equals("4");
    }

    public boolean isStatusFive() {
        return status.equals("5");
    }

    public boolean isStatusTwo() {
        return status.equals("2");
    }

    public boolean isStatusThree() {
        return status.equals("3");
    }

    public boolean isStatusSix() {
        return status.equals("6");
    }

    public boolean isStatusEight() {
        return status.equals("8");
    }

    public boolean isStatusNine() {
        return status.equals("9");
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String s) {
        userId = s;
    }

    public void setServerTag(String s) {
        serverTag = s;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String s) {
        channelId = s;
    }

    public void setChannelExtra(String s) {
        channelExtra = s;
    }

    public int getRegisterType() {
        return registerType;
    }

    public void setRegisterType(int i) {
        registerType = i;
    }

    public void setValidateType(int i) {
        validateType = i;
    }

    public int getLastLoginType() {
        return lastLoginType;
    }

    public void setLastLoginType(int i) {
        lastLoginType = i;
    }
}
