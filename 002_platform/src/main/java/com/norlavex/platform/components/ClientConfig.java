/*
 * Holds process-wide static settings that other platform code reads and writes. These cover
 * sign-in channel toggles, payment toggles, UI behaviour switches, and the integer login and bind
 * modes. The build-status and publisher checks compare Settings.clientVersionStatus and
 * Settings.gamePublisher at call time, so they follow whatever those fields hold when asked. A
 * shared countdown timer clears isCanOperate while it runs and sets it back when it finishes,
 * which lets callers block input for a short window.
 */
package com.norlavex.platform.components;

import android.os.CountDownTimer;

import com.norlavex.support.base.Settings;

public class ClientConfig {
    public static int verifyIntervalTime = 150; //验证码时间
    /**
     * Private and changed only through setLoginMode. The values 0, 1 and 2 select common, auto and
     * fast login; any other value makes all three checks return false.
     */
    private static int loginMode = 0; //登录模式
    /**
     * Public, so it can be written directly as well as through setBindMode. 0 means single bind
     * and 1 means multi bind; any other value makes both checks false.
     */
    public static int bindMode = 0; //绑定模式

    public static boolean isWebMode = false; //是否是Web模式
    public static boolean isCheckedAgreement = false; //是否默认选中条款
    public static boolean isCheckedPolicy = false; //是否默认选中政策
    public static boolean isEnableGuestSignIn = true; //是否启用游客帐号
    public static boolean isEnableEglsSignIn = true; //是否启用EGLS帐号
    public static boolean isEnableWeChatSignIn = false; //是否启用微信帐号
    public static boolean isEnableQQSignIn = false; //是否启用QQ帐号
    public static boolean isEnableGoogleSignIn = false; //是否启用Google帐号
    public static boolean isEnableFacebookSignIn = false; //是否启用Facebook帐号
    public static boolean isEnableCRSignIn = false; //是否启用CR帐号
    public static boolean isEnableLineSignIn = false; //是否启用LINE帐号
    public static boolean isEnableGamePlusSignIn = false; //是否启用GamePlus帐号
    public static boolean isEnableAliPay = true; //是否启用AliPay支付
    public static boolean isEnableWeChatPay = true; //是否启用WeChat支付
    public static boolean isEnableBannerSwitch = false; //是否启用Banner开关
    public static boolean isEnableFloateMenuLogout = false; //是否启用悬浮菜单注销
    public static boolean isEnableOpenNaverCafeOnEnterGame = false; //是否在游戏启动时同时打开官方论坛
    public static boolean isEnableMobileSignIn = false; //启用Mobile帐号
    public static boolean isEnableShowChannelBindAfterPurchase = true; //是否在购买后提示绑定帐号 默认为true
    public static boolean isCanOperate = true; // 是否可以操作
    /**
     * One shared instance with a 1500 ms total and a 1000 ms tick. Nothing happens until start()
     * is called on it.
     */
    public static OperationCountDownTimer mOperationCDT = new OperationCountDownTimer(1500, 1000); //倒计时器

    public static boolean isRelease() {
        // The literal is the receiver of equals, so a null clientVersionStatus gives false instead
        // of throwing; the same holds for the three checks below.
        if("RELEASE".equals(
                Settings.clientVersionStatus)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isBeta() {
        if("BETA".equals(
                Settings.clientVersionStatus)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isReview() {
        if("REVIEW".equals(
                Settings.clientVersionStatus)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isGovernment() {
        if("GOVERNMENT".equals(
                Settings.clientVersionStatus)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCommonLogin() {
        return (0 == loginMode);
    }

    public static boolean isAutoLogin() {
        return (1 == loginMode);
    }

    public static boolean isFastLogin() {
        return (2 == loginMode);
    }

    public static boolean isSingleBind() {
        return (0 == bindMode);
    }

    public static boolean isMultiBind() {
        return (1 == bindMode);
    }

    public static void setLoginMode(int login_mode) {
        loginMode = login_mode;
    }

    public static void setBindMode(int bind_mode) {
        bindMode = bind_mode;
    }

    /**
     * 是否是EGLS游戏发行商
     */
    public static boolean isEglsPublisher() {
        return (0 == Settings.gamePublisher);
    }

    /**
     * Publisher 0 is EGLS and 1 is ELive; any other value makes both checks false.
     */
    public static boolean isELivePublisher() {
        return (1 == Settings.gamePublisher);
    }

    /**
     * 倒计时器，计时期间不可操作
     */
    public static class OperationCountDownTimer extends CountDownTimer {

        public OperationCountDownTimer(long millisInFuture,
                                       long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick, so the flag stays false for the whole countdown.
            isCanOperate = false;
        }

        @Override
        public void onFinish() {
            // Only reached when the timer runs to the end; CountDownTimer.cancel() skips onFinish,
            // so a cancelled timer leaves isCanOperate false.
            isCanOperate = true;
        }
    }
}
