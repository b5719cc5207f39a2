/*
 * Stand-in for the missing native library libeglssdk behind the AGP part: a Robolectric shadow of
 * NativeManager, registered for every test and example in robolectric.properties. It replaces the
 * static block (no System.loadLibrary) and serves each native method. A request is handed to the
 * in-memory PassportServer stand-in at once; its answer waits in a queue until run() (looped by
 * AGPNetworkCommunicationService) takes it, sets the getters on the main looper and returns the
 * stateCode 1, which the service broadcasts. The getters hold that answer until the next one.
 * Request and result codes are PlatformConstants.RequestType / ResultCode ordinals. Payments create an
 * order; the stand-in charges nothing.
 */
package com.norlavex.platform.natives;

import android.os.Handler;
import android.os.Looper;

import com.norlavex.platform.components.PlatformConstants.RequestType;
import com.norlavex.platform.components.PlatformConstants.ResultCode;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.stubs.passport.PassportServer.Account;
import com.norlavex.stubs.passport.PassportServer.Result;
import com.norlavex.stubs.passport.PassportServer.Status;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Most request methods turn a PassportServer Result into an Answer through of(), which maps each
 * Status to a ResultCode ordinal; the Answer is stamped with its request type and added to the
 * static queue, so a request method answers nothing directly. run() blocks on the queue it read on
 * entry, so a reset() that swaps in a new queue leaves an already-blocked run() waiting on the old
 * one, and an interrupt makes it return 0 with the thread's interrupt flag set again. The answer
 * is published by a post to the main looper, so the getters keep showing the previous answer until
 * that looper runs the post. The static token is set only by signIn() on an OK result and is what
 * the bind, changePassword, realNameAuthentication, isLogin, queryPay and payment calls act on;
 * before any sign-in, and after reset(), it is null.
 */
@Implements(NativeManager.class)
public class ShadowNativeManager {

    /** One finished request: what the getters show once run() hands it on. */
    private static final class Answer {
        int requestType;
        int response;
        String message = "";
        Account account;
        String token;
        String ext = "";
        String host = "";
        String queryPayResult = "";
        String payResult = "";
    }

    private static BlockingQueue<Answer> queue = new LinkedBlockingQueue<>();
    private static volatile Answer current = new Answer();
    private static volatile String token;

    /** Forgets the session and the pending answers, and starts a new passport server. */
    public static synchronized void reset() {
        queue = new LinkedBlockingQueue<>();
        current = new Answer();
        token = null;
        PassportServer.reset();
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void init() {
    }

    @Implementation
    protected static void destroy() {
    }

    /** Waits until a request has finished, shows its answer and returns the stateCode 1. */
    @Implementation
    protected static int run() {
        BlockingQueue<Answer> waitingOn = queue;
        try {
            final Answer answer = waitingOn.take();
            new Handler(Looper.getMainLooper()).post(() -> current = answer);
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        }
    }

    // ---- account requests ----

    @Implementation
    protected static void sendMobileRegisterAuthCode(String mobile) {
        sendCode(RequestType.sendMobileRegisterAuthCode, mobile);
    }

    @Implementation
    protected static void sendMailRegisterAuthCode(String mail) {
        sendCode(RequestType.sendMailRegisterAuthCode, mail);
    }

    @Implementation
    protected static void sendMobileAuthCode(String mobile) {
        sendCode(RequestType.sendMobileAuthCode, mobile);
    }

    @Implementation
    protected static void sendMailAuthCode(String mail) {
        sendCode(RequestType.sendMailAuthCode, mail);
    }

    @Implementation
    protected static void sendPasswordResetAuthCode(String destination, String type) {
        sendCode(RequestType.sendPasswordResetAuthCode, destination);
    }

    @Implementation
    protected static void registerMobile(String mobile, String password, String code) {
        answer(RequestType.registerMobile, signIn(PassportServer.get().register(mobile, password, code)));
    }

    @Implementation
    protected static void registerMail(String mail, String password, String code) {
        answer(RequestType.registerMail, signIn(PassportServer.get().register(mail, password, code)));
    }

    @Implementation
    protected static void login(String user, String password) {
        answer(RequestType.login, signIn(PassportServer.get().login(user, password)));
    }

    @Implementation
    protected static void loginQuick(String deviceId) {
        answer(RequestType.loginQuick, signIn(PassportServer.get().guestLogin(deviceId)));
    }

    /** channel is the RequestType ordinal of the channel's login, echoed as the request type. */
    @Implementation
    protected static void loginThird(String channel, String channelUserId, String channelToken) {
        int request = Integer.parseInt(channel);
        String user = channelUser(channelUserId, channelToken);
        Answer a = signIn(PassportServer.get().channelLogin(channelName(request), user));
        a.ext = wechatExt(channelToken, user);
        answer(request, a);
    }

    @Implementation
    protected static void bindThird(String channel, String channelUserId) {
        int request = Integer.parseInt(channel);
        String user = channelUser(null, channelUserId);
        Answer a = of(PassportServer.get().bindChannel(token, channelName(request), user));
        a.ext = wechatExt(channelUserId, user);
        answer(request, a);
    }

    @Implementation
    protected static void bindMobile(String mobile, String password, String code) {
        answer(RequestType.bindMobile, of(PassportServer.get().bind(token, mobile, password, code)));
    }

    @Implementation
    protected static void bindMail(String mail, String password, String code) {
        answer(RequestType.bindMail, of(PassportServer.get().bind(token, mail, password, code)));
    }

    /** Resets the password of the account with the code sent to it (the callers pass account, code). */
    @Implementation
    protected static void resetPasswordMail(String account, String code) {
        answer(RequestType.resetPasswordMail, of(PassportServer.get().resetPassword(account, code)));
    }

    @Implementation
    protected static void changePassword(String oldPassword, String newPassword) {
        answer(RequestType.changePassword, of(PassportServer.get().changePassword(token, oldPassword, newPassword)));
    }

    @Implementation
    protected static void queryAccount(String loginToken) {
        answer(RequestType.queryAccount, of(PassportServer.get().query(loginToken)));
    }

    @Implementation
    protected static void realNameAuthentication(String name, String identity) {
        answer(RequestType.realNameAuthentication, of(PassportServer.get().verifyIdentity(token, name, identity)));
    }

    @Implementation
    protected static boolean isLogin() {
        return token != null && PassportServer.get().query(token).status == Status.OK;
    }

    @Implementation
    protected static void requestPolicy(String serverType) {
        Answer a = new Answer();
        a.host = PassportServer.get().textHost();
        a.message = "policy";
        answer(RequestType.requestPolicy, a);
    }

    @Implementation
    protected static void queryPay() {
        Answer a = of(PassportServer.get().query(token));
        StringBuilder sb = new StringBuilder();
        for (PassportServer.Order o : PassportServer.get().orders(token)) {
            sb.append(sb.length() == 0 ? "" : "\n").append(o.id).append(',').append(o.date).append(',')
                    .append(o.amount).append(',').append(o.status);
        }
        a.queryPayResult = sb.toString();
        answer(RequestType.queryPay, a);
    }

    // ---- payments: each creates an order and hands out what the pay channel needs to start ----

    @Implementation
    protected static void aliPay(String productId, String amount, String cpOrderInfo) {
        pay(RequestType.aliPay, productId, amount, "ALIPAY", null);
    }

    @Implementation
    protected static void aliPayWeb(String productId, String amount, String cpOrderInfo) {
        pay(RequestType.aliPayWeb, productId, amount, "ALIPAY_WEB", "http://%s/pay?order=%s");
    }

    @Implementation
    protected static void googlePay(String productId, String amount, String cpOrderInfo) {
        pay(RequestType.googlePay, productId, amount, "GOOGLE", null);
    }

    @Implementation
    protected static void myCardPay(String productId, String amount, String cpOrderInfo, String productName,
                                    String otherParam, String sandbox) {
        pay(RequestType.myCardPay, productId, amount, "MYCARD", null);
    }

    @Implementation
    protected static void oneStorePay(String productId, String amount, String cpOrderInfo) {
        pay(RequestType.oneStorePay, productId, amount, "ONESTORE", null);
    }

    @Implementation
    protected static void gashPay(String productId, String amount, String cpOrderInfo, String currency, String ip) {
        pay(RequestType.gashPay, productId, amount, "GASH", "%2$s|" + currency + ":" + amount);
    }

    /** Carrier card: the server checks the card, which holds no balance here. */
    @Implementation
    protected static void cardPay(String productId, String amount, String cpOrderInfo, String cardType,
                                  String cardNumber, String cardPassword) {
        Answer a = of(PassportServer.get().query(token));
        if (a.response == ResultCode.SUCCESS.ordinal()) {
            PassportServer.get().createOrder(token, productId, amount, "CARD_" + cardType);
            a.response = ResultCode.AUTHENTICATION_FAIL.ordinal();
            a.message = "card not accepted: the card has no balance";
        }
        answer(RequestType.cardPay, a);
    }

    // ---- setters: stored by the real core only ----

    @Implementation
    protected static void setShowLog(String status, String level) {
    }

    // ---- getters ----

    @Implementation
    protected static int getPassportRequestType() {
        return current.requestType;
    }

    @Implementation
    protected static int getPassportResponse() {
        return current.response;
    }

    @Implementation
    protected static String getPassportMessage() {
        return current.message;
    }

    @Implementation
    protected static String getPassportHost() {
        return current.host;
    }

    @Implementation
    protected static String getLoginPassportAccount() {
        return current.account == null ? "" : current.account.name;
    }

    @Implementation
    protected static String getLoginPassportAccountId() {
        return current.account == null ? "" : current.account.uid;
    }

    @Implementation
    protected static String getLoginToken() {
        return current.token == null ? "" : current.token;
    }

    @Implementation
    protected static String getExt() {
        return current.ext;
    }

    @Implementation
    protected static String getIdentityNumber() {
        return current.account == null ? "" : current.account.identityNumber;
    }

    @Implementation
    protected static String getAccountRegisterTime() {
        return current.account == null ? "" : current.account.registerTime;
    }

    @Implementation
    protected static String getAccountDeviceId() {
        return current.account == null || current.account.guestDeviceId == null ? "" : current.account.guestDeviceId;
    }

    @Implementation
    protected static String getAccountMobile() {
        return current.account == null ? "" : current.account.mobile;
    }

    @Implementation
    protected static String getAccountMail() {
        return current.account == null ? "" : current.account.mail;
    }

    @Implementation
    protected static String getQueryPayResult() {
        return current.queryPayResult;
    }

    @Implementation
    protected static String getPayResult() {
        return current.payResult;
    }

    // ---- internals ----

    private static void answer(RequestType request, Answer a) {
        answer(request.ordinal(), a);
    }

    private static void answer(int request, Answer a) {
        a.requestType = request;
        queue.add(a);
    }

    private static void sendCode(RequestType request, String destination) {
        PassportServer.get().sendCode(destination);
        Answer a = new Answer();
        a.message = "verification code sent";
        answer(request, a);
    }

    /** A login answer: the session becomes this account's. */
    private static Answer signIn(Result r) {
        if (r.status == Status.OK) {
            token = r.token;
        }
        return of(r);
    }

    private static Answer of(Result r) {
        Answer a = new Answer();
        a.account = r.account;
        a.token = r.token;
        a.message = r.message;
        switch (r.status) {
            case OK:
                a.response = ResultCode.SUCCESS.ordinal();
                break;
            case WRONG_PASSWORD:
            case UNKNOWN_ACCOUNT:
                a.response = ResultCode.AUTHENTICATION_FAIL.ordinal();
                break;
            case WRONG_CODE:
                a.response = ResultCode.VERIFY_CODE_FAIL.ordinal();
                break;
            case TAKEN:
            case CHANNEL_TAKEN:
                a.response = ResultCode.ACCOUNT_REPEAT.ordinal();
                break;
            default:
                a.response = ResultCode.LOGIN_FAIL.ordinal();
                break;
        }
        return a;
    }

    /**
     * The channel user: the id the SDK gave, else the one its token or code carries (the sign-in
     * stand-ins issue "<user id>:<random>").
     */
    private static String channelUser(String channelUserId, String credential) {
        if (channelUserId != null && !channelUserId.isEmpty()) {
            return channelUserId;
        }
        int colon = credential == null ? -1 : credential.indexOf(':');
        return colon > 0 ? credential.substring(0, colon) : String.valueOf(credential);
    }

    private static String channelName(int request) {
        return RequestType.values()[request].name().replace("loginThird", "").replace("bindThird", "");
    }

    /** WeChat answers carry the access token and open id (getExt). */
    private static String wechatExt(String accessToken, String openId) {
        try {
            return new JSONObject().put("accessToken", accessToken).put("openId", openId).toString();
        } catch (org.json.JSONException e) {
            return "";
        }
    }

    private static void pay(RequestType request, String productId, String amount, String channel, String format) {
        Answer a = of(PassportServer.get().query(token));
        PassportServer.Order o = PassportServer.get().createOrder(token, productId, amount, channel);
        if (o != null) {
            a.payResult = format == null ? o.id : String.format(format, PassportServer.get().textHost(), o.id);
        }
        answer(request, a);
    }
}
