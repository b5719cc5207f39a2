/*
 * Coordinates sign-in, account binding, registration, password recovery, payments and SDK start-up
 * through a lazily created singleton that forwards each request to EglsNative and receives every
 * server result as a broadcast. Public entry points fill currentAccount and call a send or request
 * method. The native answer arrives in EventReceiver, which passes state, request code, response
 * code and message to handlePlatformResult, where the request code picks a success, error, cancel
 * or token-failure handler. A successful login reaches the game only after a follow-up account
 * query returns; at that point the account is written through DatabaseManager and becomes
 * savedAccount. onGameCreate must run first: it configures EglsNative, restores savedAccount from
 * the last stored player, registers the receiver and starts the profile request, while the onPage
 * methods keep activityStack and currentActivity in step with the SDK's own pages so results reach
 * the page on top.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.norlavex.nat.components.EglsNative;
import com.norlavex.payment.adyen.AdyenHelper;
import com.norlavex.payment.components.EglsPayment;
import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsChannelBindActivity;
import com.norlavex.platform.account.EglsCheckRulesActivity;
import com.norlavex.platform.account.EglsSignInActivity;
import com.norlavex.platform.database.DatabaseManager;
import com.norlavex.platform.payment.EglsPurchaseActivity;
import com.norlavex.platform.userinfo.AccountInfo;
import com.norlavex.support.appsflyer.AppsFlyerHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.beans.AreaCodeInfo;
import com.norlavex.support.beans.TradeInfo;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.crunchyroll.CrunchyRollHelper;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.facebook.FacebookLogger;
import com.norlavex.support.gameplus.GamePlusHelper;
import com.norlavex.support.google.signin.GoogleSignInHelper;
import com.norlavex.support.interfaces.BaseInitProcessListener;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.sina.WeiBoHelper;
import com.norlavex.support.talkingdata.TalkingDataHelper;
import com.norlavex.support.tencent.TencentHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.utils.StringUtil;
import com.norlavex.support.views.EglsWebView;
import com.norlavex.support.wechat.WeChatSocialHelper;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance is the only synchronized member; every other field is a plain field shared by the UI
 * calls, the broadcast receiver and the worker threads started in this class.
 */
public class EglsPlatformHelper {
	/**
	 * Set by startKeepAlive when the first login succeeds. While it is true the keep-alive thread
	 * keeps looping, and a later call sees it set and starts no second thread.
	 */
	private boolean keepAliveRunning = false;
	/**
	 * Seconds until the next keep-alive request, decremented once per second by the keep-alive
	 * thread. Starting at 1800 means the first request goes out about thirty minutes after login,
	 * not at once; after each send it is reset to 30 * 60, the same value.
	 */
	private int keepAliveCountdown = 1800;
	/**
	 * Within this class the first four callbacks are only stored and returned by their accessors.
	 * The next eight are set by the request methods and called from the result handlers with 0 for
	 * success and 2 for failure.
	 */
	private OnSimpleActionCallback loginCallback = null;
	private OnSimpleActionCallback logoutCallback = null;
	private OnSimpleActionCallback bindCallback = null;
	private OnSimpleActionCallback unbindCallback = null;
	private OnSimpleActionCallback mobileRegisterCallback = null;
	private OnSimpleActionCallback mobileBindCallback = null;
	private OnSimpleActionCallback mailRegisterCallback = null;
	private OnSimpleActionCallback mailBindCallback = null;
	private OnSimpleActionCallback accountQueryCallback = null;
	private OnSimpleActionCallback changePasswordCallback = null;
	private OnSimpleActionCallback passwordResetCaptchaCallback = null;
	private OnSimpleActionCallback resetPasswordCallback = null;
	/**
	 * When true, requestSdkProfile asks for server index "0", and a successful profile sets
	 * Settings.passportUrl to a fixed sandbox host (one for TW publishment, another otherwise) and
	 * pushes it into EglsNative.
	 */
	public boolean sandboxMode = false;
	/**
	 * Passed to the purchase page as isSandboxMode by openPurchaseActivity; setSandboxPayMode is
	 * its only setter here.
	 */
	public boolean sandboxPayMode = false;
	/**
	 * Gates the floating menu in onGameResume. A token failure sets it to true; a successful login
	 * or channel bind sets it back to false, so the menu returns only after the player is signed
	 * in again.
	 */
	private boolean overlayDisabled = false;
	
	/**
	 * Keeps requestSdkProfile from starting a second profile request while one is pending. It is
	 * cleared only when a REQUEST_POLICY result reaches handlePlatformResult, which is also where
	 * the three-second retry is scheduled.
	 */
	private boolean policyRequesting = false;
	/**
	 * True while a login or registration waits for its closing account query. It decides whether a
	 * QUERY_ACCOUNT result finishes a login or answers queryAccount's callback, and whether a
	 * transport failure is reported as a login error. The login methods copy autoSelect into it,
	 * so with autoSelect false a successful login ends in the query-callback branch.
	 */
	private boolean loginRequested = false;
	/**
	 * Server index for the profile request; -1, or any negative value, means
	 * Settings.eglsPlatformServer is used. Sandbox mode ignores it.
	 */
	private int profileServerOverride = -1;
	private long lastRequestTime = 0;
	/**
	 * Number of SDK pages started but not yet stopped: onPageStart adds one and onPageStop removes
	 * one.
	 */
	private int pageStartCount = 0;
	/**
	 * SDK pages in the order they were last brought forward, most recent on top. onPageStart and
	 * onPageResume move a page to the top and onPageDestroy removes it; pause, stop and destroy
	 * look the page up here, so it must already be on the stack.
	 */
	private Stack<EglsBaseActivity> activityStack = new Stack<EglsBaseActivity>();
	/**
	 * Page that the result handlers notify through handleResultFromHelper and that
	 * isSignInPageActive and isChannelBindPageActive inspect; the latest onPageCreate,
	 * onPageStart, onPageResume or onPageResult call sets it.
	 */
	private EglsBaseActivity currentActivity = null;
	/**
	 * Registered in onGameCreate and unregistered in release; setting it to null there makes a
	 * second release skip the unregister call.
	 */
	private EventReceiver eventReceiver = null;
	private BaseInitProcessListener initProcessListener = null;
	/**
	 * Created only by initWebView, which onGameCreate calls in web mode. loadUrl dereferences it,
	 * so it must exist before a portal URL is loaded.
	 */
	private EglsWebView webView;

	/**
	 * Account being signed in, registered or bound right now. Entry points replace it before
	 * sending, channel sign-in callbacks fill it in later, and it becomes savedAccount only after
	 * the server confirms.
	 */
	private AccountInfo currentAccount = null;
	/**
	 * Last confirmed account. It is restored from the database in onGameCreate and replaced after
	 * a successful login query or a guest-to-channel bind. Channel binding, password change and
	 * purchase all need it to be non-null.
	 */
	private AccountInfo savedAccount = null;
	
	/**
	 * Set by setBannerParams; the next onGameResume shows the banner at bannerPosition once and
	 * then clears the flag.
	 */
	private boolean bannerPending = false;
	private String bannerPosition = "";
	
	private EglsPlatformHelper() {}
	private static EglsPlatformHelper egls = null;
	
	/**
	 * Creates the single instance on first use; because the method is synchronized, two threads
	 * calling at the same moment cannot each create one. The worker threads in this class also
	 * reach the instance through this method.
	 */
	public synchronized static EglsPlatformHelper getInstance() {
		if(null == egls) {
			egls = new EglsPlatformHelper();
		}
		
		return egls;
	}
	
	/**
	 * Initialises the support, native and payment modules with the Application, support first; no
	 * Activity is needed, so it can run before any screen exists.
	 */
	public void initSdk(Application app, int sdkType, String sdkVersion, String appVersionName) {
		EglsSupport.getInstance().initApplication(app, sdkType, sdkVersion, appVersionName, 86868);
		EglsNative.initApplication(app);
		EglsPayment.getInstance().initApplication(app);
	}
	
	/**
	 * The handler receives onHandleLogin, onHandleChannelBind, onHandleProfile, onHandleInit and
	 * onHandleTokenFailure from the result handlers. Each call site checks isHaveSDKActionHandler
	 * first, so leaving it unset silences those reports without errors.
	 */
	public void setSdkActionHandler(SDKActionHandler handler) {
		EglsSupport.getInstance().setSDKActionHandler(handler);
	}
	
	/**
	 * The activity is finished when one is given, then System.exit(0) ends the whole process, so
	 * nothing placed after this call runs. onGameCreate's init listener also calls it for action
	 * 2.
	 */
	public void exitGame(Activity a) {
		if(null != a) {
			a.finish();
		}
		
		System.exit(0);
	}
	
	/**
	 * Every login entry point follows one pattern: copy autoSelect into loginRequested, build a
	 * fresh AccountInfo whose status string picks the branch in handleLoginRequest, and call it
	 * with isBind false. Guest is "0"; the others used here are "1" account, "2" Google, "3"
	 * Facebook, "4" WeChat, "5" QQ, "6" Crunchyroll, "8" LINE and "9" GamePlus.
	 */
	public void loginGuest(Activity a, boolean autoSelect) {
		this.loginRequested = autoSelect;
		
		AccountInfo player = new AccountInfo();
		player.setStatus("0");
		handleLoginRequest(a, false, player);
	}
	
	/**
	 * User name and password go in through the setters with true; handleLoginRequest later runs
	 * getAccount and getPassword through AppUtil.deCode before sending them.
	 */
	public void loginWithAccount(Activity a, String userName, String password, boolean autoSelect) {
		this.loginRequested = autoSelect;
		
		AccountInfo player = new AccountInfo();
		player.setStatus("1");
		player.setAccount(userName, true);
		player.setPassword(password, true);
		handleLoginRequest(a, false, player);
	}
	
	public void loginWithWeChat(Activity a, boolean autoSelect) {
		this.loginRequested = autoSelect;
		
		AccountInfo player = new AccountInfo();
		player.setStatus("4");
		handleLoginRequest(a, false, player);
	}
	
	public void loginWithQQ(Activity a, boolean autoSelect) {
		this.loginRequested = autoSelect;
		
		AccountInfo player = new AccountInfo();
		player.setStatus("5");
		handleLoginRequest(a, false, player);
	}
	
	public void loginWithGoogle(Activity a, boolean autoSelect) {
		this.loginRequested = autoSelect;
		
		AccountInfo player = new AccountInfo();
		player.setStatus("2");
		handleLoginRequest(a, false, player);
	}
	
	public void loginWithFacebook(Activity a, boolean autoSelect) {
		this.loginRequested = autoSelect;
		
		AccountInfo player = new AccountInfo();
		player.setStatus("3");
		handleLoginRequest(a, false, player);
	}
	
	public void loginWithCrunchyroll(Activity a, boolean autoSelect) {
		this.loginRequested = autoSelect;
		
		AccountInfo player = new AccountInfo();
		player.setStatus("6");
		handleLoginRequest(a, false, player);
	}
	
	public void loginWithLine(Activity a, boolean autoSelect) {
		this.loginRequested = autoSelect;
		
		AccountInfo player = new AccountInfo();
		player.setStatus("8");
		handleLoginRequest(a, false, player);
	}
	
	/**
	 * The token is the only sign-in credential that comes from the caller. handleLoginRequest
	 * passes it to GamePlusHelper.requestLogin, and the string that call returns, not this token,
	 * is what gets sent to the server.
	 */
	public void loginWithGamePlus(Activity a, String token, boolean autoSelect) {
		this.loginRequested = autoSelect;
		
		AccountInfo player = new AccountInfo();
		player.setAccessToken(token);
		player.setStatus("9");
		handleLoginRequest(a, false, player);
	}
	
	/**
	 * The supplied account's status must be non-null, because handleLoginRequest calls equals on
	 * it. It must also be one of the strings handled there; any other status sends no request and
	 * fires no callback.
	 */
	public void loginWithAccountInfo(Activity a, boolean autoSelect, AccountInfo player) {
		this.loginRequested = autoSelect;
		
		handleLoginRequest(a, false, player);
	}
	
	/**
	 * Replays savedAccount, as restored in onGameCreate, through handleLoginRequest, or falls back
	 * to a guest login when nothing is stored. For Crunchyroll, the stored channel uid, username
	 * and expiry let handleLoginRequest skip the sign-in screen.
	 */
	public void loginLastAccount(Activity a, boolean autoSelect) {
		this.loginRequested = autoSelect;
		
		if(null != getSavedAccount()) {
			EglsTester.printDebug("handleLastLoginRequest():last player account type = " + getSavedAccount().getStatus());
			handleLoginRequest(a, false, getSavedAccount());
		} else {
			loginGuest(a, autoSelect);
		}
	}

	/**
	 * Flags the channel helper that matches the status string for logout. Any other value, such as
	 * "0", "1" or "9", flags all six helpers. status must not be null, because equals is called on
	 * it.
	 */
	public void setThirdPartyNeedLogout(String status) {
		if(status.equals("4")) {
			WeChatSocialHelper.getInstance().setNeedLogout(true);
		} else if(status.equals("5")) {
			TencentHelper.getInstance().setNeedLogout(true);
		} else if(status.equals("2")) {
			GoogleSignInHelper.getInstance().setNeedLogout(true);
		} else if(status.equals("3")) {
			FacebookHelper.getInstance().setNeedLogout(true);
		} else if(status.equals("6")) {
			CrunchyRollHelper.getInstance().setNeedLogout(true);
		} else if(status.equals("8")) {
			LINEHelper.getInstance().setNeedLogout(true);
		} else {
			WeChatSocialHelper.getInstance().setNeedLogout(true);
			TencentHelper.getInstance().setNeedLogout(true);
			GoogleSignInHelper.getInstance().setNeedLogout(true);
			FacebookHelper.getInstance().setNeedLogout(true);
			CrunchyRollHelper.getInstance().setNeedLogout(true);
			LINEHelper.getInstance().setNeedLogout(true);
		}
	}
	
	/**
	 * Each request method stores its callback before sending, overwriting any earlier one. The
	 * result handler for that request code calls whatever is stored when the answer arrives, so
	 * with two overlapping requests of one kind both results go to the later callback.
	 */
	public void requestMobileRegisterCode(String mobile, OnSimpleActionCallback callback) {
		mobileRegisterCallback = callback;
		
		sendMobileRegisterVerify(mobile);
	}
	
	public void requestMailRegisterCode(String mail, OnSimpleActionCallback callback) {
		mailRegisterCallback = callback;
		
		sendMailRegisterVerify(mail);
	}
	
	/**
	 * Sets up currentAccount as an account-type ("1") login and turns loginRequested on before
	 * sending. A successful REGISTER_MOBILE result logs in at once with the same credentials, and
	 * that login completes through the usual account query. The code goes only into the register
	 * request, not into the account.
	 */
	public void registerWithMobile(String mobile, String code, String password) {
		AccountInfo player = new AccountInfo();
		player.setStatus("1");
		player.setAccount(mobile, true);
		player.setPassword(password, true);
		player.setLastAccount(AppUtil.deCode(player.getAccount()));
		currentAccount = player;
		loginRequested = true;
		
		sendMobileRegister(mobile, password, code);
	}

    /**
     * Mail counterpart of registerWithMobile; on REGISTER_MAIL success the address is stored with
     * setEmail instead of setPhone before the automatic login.
     */
    public void registerWithMail(String email, String code, String password) {
        AccountInfo player = new AccountInfo();
        player.setStatus("1");
        player.setAccount(email, true);
        player.setPassword(password, true);
        player.setLastAccount(AppUtil.deCode(player.getAccount()));
        currentAccount = player;
        loginRequested = true;

        sendMailRegister(email, password, code);
    }
	
	/**
	 * Without a stored user record the callback is answered at once with 2 and "{}". Otherwise the
	 * answer comes through the QUERY_ACCOUNT branch of handlePlatformResult, which uses this
	 * callback only while loginRequested is false and clears it after one answer.
	 */
	public void queryAccount(OnSimpleActionCallback callback) {
		accountQueryCallback = callback;
		
		if(EglsNative.isHaveUserRecord()) {
			queryAccountInfo();
		} else {
			if(null != accountQueryCallback) {
				accountQueryCallback.onAction(2, "{}");
			}
		}
	}

	/**
	 * The request is sent only for a saved account of type "1". For guests, channel accounts, or
	 * when no record exists, nothing is sent and the stored callback is not called. The
	 * CHANGE_PASSWORD result calls it with 0 or 2 and the server message.
	 */
	public void changePassword(String oldPassword, String newPassword, OnSimpleActionCallback callback) {
		changePasswordCallback = callback;
		
		if(EglsNative.isHaveUserRecord() && null != getSavedAccount()) {
			if(getSavedAccount().getStatus().equals("1")) {
				sendPasswordModify(oldPassword, newPassword);
			}
		}
	}

	/**
	 * The account string picks the captcha channel: "MOBILE" when FormatUtil.isPhoneNumber accepts
	 * it, "MAIL" for anything else. The request ordinal goes along as a decimal string, and the
	 * CAPTCHA_SEND_FOR_PASSWORD_RESET branch of handlePlatformResult answers the callback.
	 */
	public void requestPasswordResetCaptcha(String account, OnSimpleActionCallback callback) {
		passwordResetCaptchaCallback = callback;
		
		if(FormatUtil.isPhoneNumber(account)) {
			sendCaptcha(account, "MOBILE", Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal() + "");
		} else {
			sendCaptcha(account, "MAIL", Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal() + "");
		}
	}

	/**
	 * The captcha is passed as the second argument of sendPasswordReset; the RESET_PASSWORD result
	 * answers the stored callback with 0 or 2.
	 */
	public void resetPassword(String account, String captcha, OnSimpleActionCallback callback) {
		resetPasswordCallback = callback;
		
		sendPasswordReset(account, captcha);
	}

	/**
	 * Without a saved account the callback is stored but no code is requested, so it is not
	 * called.
	 */
	public void requestMobileBindCode(String mobile, OnSimpleActionCallback callback) {
		mobileBindCallback = callback;
		
		if(null != getSavedAccount()) {
			sendMobileBindVerify(mobile);
		}
	}

    public void requestMailBindCode(String mail, OnSimpleActionCallback callback) {
        mailBindCallback = callback;

        if(null != getSavedAccount()) {
            sendMailBindVerify(mail);
        }
    }
	
	/**
	 * Builds an account-type AccountInfo for the number and makes it currentAccount. After
	 * BIND_MOBILE succeeds, handleChannelBindSuccess reads its status, nickname and account and
	 * copies the account into the phone field. An empty string is sent as the user id.
	 */
	public void bindMobile(String mobile, String captcha, String password) {
		if(null != getSavedAccount()) {
			AccountInfo player = new AccountInfo();
			player.setStatus("1");
			player.setAccount(mobile, true);
			player.setPassword(password, true);
			player.setLastAccount(AppUtil.deCode(player.getAccount()));
			currentAccount = player;
			
			sendMobileBind("", mobile, captcha, password);
		}
	}

    /**
     * Mail counterpart of bindMobile; after BIND_MAIL succeeds, the account string is copied into
     * the email field instead.
     */
    public void bindMail(String email, String captcha, String password) {
        if(null != getSavedAccount()) {
            AccountInfo player = new AccountInfo();
            player.setStatus("1");
            player.setAccount(email, true);
            player.setPassword(password, true);
            player.setLastAccount(AppUtil.deCode(player.getAccount()));
            currentAccount = player;

            sendMailBind("", email, captcha, password);
        }
    }

	/**
	 * Picks the channel like requestPasswordResetCaptcha, phone numbers by "MOBILE" and everything
	 * else by "MAIL", but the ordinal sent with it is CAPTCHA_SEND_FOR_MOBILE_BIND or
	 * CAPTCHA_SEND_FOR_MAIL_BIND to match the channel.
	 */
	public void requestBindCaptcha(String account) {
		if(FormatUtil.isPhoneNumber(account)) {
			sendCaptcha(account, "MOBILE", Action.Request.CAPTCHA_SEND_FOR_MOBILE_BIND.ordinal() + "");	
		} else {
			sendCaptcha(account, "MAIL", Action.Request.CAPTCHA_SEND_FOR_MAIL_BIND.ordinal() + "");
		}
	}

    /**
     * Unlike bindMobile and bindMail, it neither checks savedAccount nor replaces currentAccount,
     * so a later bind success works with whatever currentAccount already holds.
     */
    public void bindMobileAccount(boolean isMobile, String account, String password, String code) {
        if (isMobile) {
            sendMobileBind("", account, code, password);
        } else {
            sendMailBind("", account, code, password);
        }
    }

	/**
	 * Same channel choice as requestBindCaptcha, with the rebind request ordinals instead.
	 */
	public void requestRebindCaptcha(String account) {
		if(FormatUtil.isPhoneNumber(account)) {
			sendCaptcha(account, "MOBILE", Action.Request.CAPTCHA_SEND_FOR_MOBILE_REBIND.ordinal() + "");
		} else {
			sendCaptcha(account, "MAIL", Action.Request.CAPTCHA_SEND_FOR_MAIL_REBIND.ordinal() + "");
		}
	}

    public void validateCaptcha(String code) {
        sendCaptchaValidate(code);
    }

    /**
     * The isMobile flag, not the format of the account string, picks the mobile or the mail rebind
     * request.
     */
    public void rebindAccount(boolean isMobile, String account, String code) {
        if (isMobile) {
            sendMobileRebind(account, code);
        } else {
            sendMailRebind(account, code);
        }
    }

	/**
	 * Channel binds share one pattern: require a saved account, make a fresh AccountInfo with the
	 * channel's status into currentAccount, flag the channel helper for logout, and enter
	 * handleLoginRequest with isBind true, which sends a bind request instead of a login.
	 * loginRequested is not changed here.
	 */
	public void bindWeChat(Activity a) {
		if(null != getSavedAccount()) {
			AccountInfo player = new AccountInfo();
			player.setStatus("4");
			currentAccount = player;
			WeChatSocialHelper.getInstance().setNeedLogout(true);
			
			EglsPlatformHelper.getInstance().handleLoginRequest(a, true, player);
		}
	}

	public void bindQQ(Activity a) {
		if(null != getSavedAccount()) {
			AccountInfo player = new AccountInfo();
			player.setStatus("5");
			currentAccount = player;
			TencentHelper.getInstance().setNeedLogout(true);
			
			EglsPlatformHelper.getInstance().handleLoginRequest(a, true, player);
		}
	}

	public void bindGoogle(Activity a) {
		if(null != getSavedAccount()) {
			AccountInfo player = new AccountInfo();
			player.setStatus("2");
			currentAccount = player;
			GoogleSignInHelper.getInstance().setNeedLogout(true);
			
			EglsPlatformHelper.getInstance().handleLoginRequest(a, true, player);
		}
	}

	public void bindFacebook(Activity a) {
		if(null != getSavedAccount()) {
			AccountInfo player = new AccountInfo();
			player.setStatus("3");
			currentAccount = player;
			FacebookHelper.getInstance().setNeedLogout(true);
			
			EglsPlatformHelper.getInstance().handleLoginRequest(a, true, player);
		}
	}
	
	/**
	 * Setting the need-logout flag makes handleLoginRequest take the interactive Crunchyroll
	 * sign-in branch, because that branch checks isNeedLogout; isBind true forces that branch as
	 * well.
	 */
	public void bindCrunchyroll(Activity a) {
		if(null != getSavedAccount()) {
			AccountInfo player = new AccountInfo();
			player.setStatus("6");
			currentAccount = player;
			CrunchyRollHelper.getInstance().setNeedLogout(true);
			
			EglsPlatformHelper.getInstance().handleLoginRequest(a, true, player);
		}
	}
	
	public void bindLine(Activity a) {
		if(null != getSavedAccount()) {
			AccountInfo player = new AccountInfo();
			player.setStatus("8");
			currentAccount = player;
			LINEHelper.getInstance().setNeedLogout(true);
			
			EglsPlatformHelper.getInstance().handleLoginRequest(a, true, player);
		}
	}
	
	/**
	 * Dispatches on currentAccount's status string. Guest and account logins go straight to the
	 * server. The channel types first run the channel SDK's sign-in and, in its success callback,
	 * store the channel identifiers in currentAccount and send a channel bind or a channel auth.
	 * Channel SDK failures and cancels are reported with type 1 and a FAIL response through the
	 * login or bind handlers. A status with no branch sends nothing.
	 */
	private void handleLoginRequest(final Activity a, final boolean isBind, AccountInfo player) {
		EglsTester.printDebug("handleLoginRequest(" + isBind + "):accountType = " + player.getStatus());
		currentAccount = player;
		
		String accountType = currentAccount.getStatus();
		// A guest gets the localized guest label as nickname and is identified by the device
		// serial number followed by the unique number, the same concatenation onGameCreate passes
		// to EglsNative.setMac.
		if(accountType.equals("0")) {
			currentAccount.setLastAccount(a.getString(R.string.egls_agp_text_guest));
			sendGuestLogin(Settings.deviceSerialNumber + Settings.deviceUniqueNumber);
		} else if(accountType.equals("1")) {
			// On the sign-in page, which isSignInPageActive has confirmed so the casts hold, an
			// empty password stops the login before any request: a toast shows, the progress
			// indicator is hidden, and the page is switched back to the account sign-in UI with
			// its password-changed flag set. A non-empty password clears that flag.
			if(isSignInPageActive()) {
				if(null == currentAccount.getPassword() || currentAccount.getPassword().length() == 0) {
					Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_9), Toast.LENGTH_SHORT).show();
					currentActivity.hideProgress();
					
					((EglsSignInActivity)currentActivity).setPasswordChanged(true);
					((EglsSignInActivity)currentActivity).setAction(Action.UI.SIGN_IN_EGLS.ordinal());
					
					return;
				} else {
					((EglsSignInActivity)currentActivity).setPasswordChanged(false);
				}
			}
			
			// getAccount and getPassword are run through AppUtil.deCode before use, as on every
			// path where an account-type login or registration reaches EglsNative.
			currentAccount.setLastAccount(AppUtil.deCode(currentAccount.getAccount()));
			sendAccountLogin(AppUtil.deCode(currentAccount.getAccount()), AppUtil.deCode(currentAccount.getPassword()));
		} else if(accountType.equals("4")) {
			// WeChat returns only an authorization code. It is kept in the avatarUrl slot and sent
			// in the access-token position with an empty id; the nickname is fetched with
			// requestUserInfo only after the server accepts the login.
			WeChatSocialHelper.getInstance().requestLogin(a, new WeChatSocialHelper.WeChatSignInCallback() {
				@Override
				public void onSuccess(String code) {
					EglsTester.printDebug("WeChatSignInCallback -> onSuccess():data = ***");
					
					currentAccount.setAvatarUrl(code);
					currentAccount.setAccessToken("");
					currentAccount.setAccount("", false);
					
					if(isBind) {
						sendChannelBind(Action.Request.BIND_THIRD_WE_CHAT.ordinal() + "", "", code, "");
					} else {
						sendChannelAuth(Action.Request.LOGIN_THIRD_WE_CHAT.ordinal() + "", "", code, "");
					}
				}
				
				@Override
				public void onError(int errCode, String errMsg) {
					EglsTester.printDebug("WeChatSignInCallback -> onError():errCode = " + errCode);
					EglsTester.printDebug("WeChatSignInCallback -> onError():message = " + errMsg);
					
					if(isBind) {
						// Bind and login failures both report the LOGIN_THIRD_WE_CHAT request
						// code, with the WeChat error code as the message text.
						handleChannelBindError(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), errCode + "");
					} else {
						handleLoginError(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), errCode + "");
					}
				}
				
				@Override
				public void onCancel() {
					EglsTester.printDebug("WeChatSignInCallback -> onCancel()");

					if(isBind) {
						handleChannelBindCancel(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					} else {
						handleLoginCancel(1, Action.Request.LOGIN_THIRD_WE_CHAT.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					}
				}
			});
		} else if(accountType.equals("5")) {
			// The AccountInfo slots are reused across channels: avatarUrl holds the channel token,
			// accessToken the channel uid, lastAccount the display name, and the account is
			// emptied. onGameCreate restores avatarUrl and accessToken from the channel_token and
			// channel_uid columns, so these slots must keep this meaning.
			TencentHelper.getInstance().requestLogin(a, new TencentHelper.TencentSignInCallback() {
				@Override
				public void onSuccess(String uid, String token, String name) {
					EglsTester.printDebug("TencentSignInCallback -> onSuccess():openId = " + uid);
					EglsTester.printDebug("TencentSignInCallback -> onSuccess():token = ***");
					
					currentAccount.setAvatarUrl(token);
					currentAccount.setAccessToken(uid);
					currentAccount.setLastAccount(name);
					currentAccount.setAccount("", false);
					
					if(isBind) {
						sendChannelBind(Action.Request.BIND_THIRD_QQ.ordinal() + "", uid, token, "");
					} else {
						sendChannelAuth(Action.Request.LOGIN_THIRD_QQ.ordinal() + "", uid, token, "");
					}
				}
				
				@Override
				public void onError() {
					EglsTester.printDebug("TencentSignInCallback -> onError()");

					if(isBind) {
						handleChannelBindError(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "error");
					} else {
						handleLoginError(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "error");
					}
				}
				
				@Override
				public void onCancel() {
					EglsTester.printDebug("TencentSignInCallback -> onCancel()");
					
					if(isBind) {
						handleChannelBindCancel(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					} else {
						handleLoginCancel(1, Action.Request.LOGIN_THIRD_QQ.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					}
				}
			});
		} else if(accountType.equals("2")) {
			// Google can return either an ID token or a server auth code. Both are stored in
			// avatarUrl and sent in the same argument position, so the server receives whichever
			// one arrived.
			GoogleSignInHelper.getInstance().requestLogin(a, new GoogleSignInHelper.GoogleSignInCallback() {
				@Override
				public void onGetIdToken(String idToken, String uid, String name) {
					EglsTester.printDebug("GoogleSignInCallback -> onSuccess():idToken = ***");
					EglsTester.printDebug("GoogleSignInCallback -> onSuccess():uid = " + uid);
					EglsTester.printDebug("GoogleSignInCallback -> onSuccess():name = " + name);
					
					currentAccount.setAvatarUrl(idToken);
					currentAccount.setAccessToken(uid);
					currentAccount.setLastAccount(name);
					currentAccount.setAccount("", false);
					
					if(isBind) {
						sendChannelBind(Action.Request.BIND_THIRD_GOOGLE.ordinal() + "", uid, idToken, "");
					} else {
						sendChannelAuth(Action.Request.LOGIN_THIRD_GOOGLE.ordinal() + "", uid, idToken, "");
					}
				}

				@Override
				public void onGetAuthCode(String authCode, String uid, String name) {
					EglsTester.printDebug("GoogleSignInCallback -> onSuccess():authCode = ***");
					EglsTester.printDebug("GoogleSignInCallback -> onSuccess():uid = " + uid);
					EglsTester.printDebug("GoogleSignInCallback -> onSuccess():name = " + name);

					currentAccount.setAvatarUrl(authCode);
					currentAccount.setAccessToken(uid);
					currentAccount.setLastAccount(name);
					currentAccount.setAccount("", false);

					if(isBind) {
						sendChannelBind(Action.Request.BIND_THIRD_GOOGLE.ordinal() + "", uid, authCode, "");
					} else {
						sendChannelAuth(Action.Request.LOGIN_THIRD_GOOGLE.ordinal() + "", uid, authCode, "");
					}
				}

				@Override
				public void onError(String uid) {
					EglsTester.printDebug("GoogleSignInCallback -> onError()");

					if(isBind) {
						handleChannelBindError(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), uid);
					} else {
						handleLoginError(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), uid);
					}
				}
				
				@Override
				public void onCancel() {
					EglsTester.printDebug("GoogleSignInCallback -> onCancel()");

					if(isBind) {
						handleChannelBindError(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					} else {
						handleLoginCancel(1, Action.Request.LOGIN_THIRD_GOOGLE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					}
				}
			});
		} else if(accountType.equals("3")) {
			// Same slot use as QQ: the Facebook token goes in avatarUrl and the user id in
			// accessToken, and the user id is sent as the id argument.
			FacebookHelper.getInstance().requestLogin(a, new FacebookHelper.FacebookSignInCallback() {
				@Override
				public void onSuccess(String accessToken, String userId, String name) {
					EglsTester.printDebug("FacebookSignInCallback -> onSuccess():uid = " + userId);
					EglsTester.printDebug("FacebookSignInCallback -> onSuccess():token = ***");
					
					currentAccount.setAvatarUrl(accessToken);
					currentAccount.setAccessToken(userId);
					currentAccount.setLastAccount(name);
					currentAccount.setAccount("", false);
					
					if(isBind) {
						sendChannelBind(Action.Request.BIND_THIRD_FACEBOOK.ordinal() + "", userId, accessToken, "");
					} else {
						sendChannelAuth(Action.Request.LOGIN_THIRD_FACEBOOK.ordinal() + "", userId, accessToken, "");
					}
				}

				@Override
				public void onError() {
					EglsTester.printDebug("FacebookSignInCallback -> onError()");
					
					if(isBind) {
						handleChannelBindError(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "error");
					} else {
						handleLoginError(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "error");
					}
				}

				@Override
				public void onCancel() {
					EglsTester.printDebug("FacebookSignInCallback -> onCancel()");
					
					if(isBind) {
						handleChannelBindError(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					} else {
						handleLoginCancel(1, Action.Request.LOGIN_THIRD_FACEBOOK.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					}
				}
			});
		} else if(accountType.equals("6")) {
			// A fresh Crunchyroll sign-in is needed when the helper is flagged for logout, when
			// binding, or when any of uid (accessToken), username (avatarUrl) or expiry
			// (extraInfo) is empty. Otherwise the values restored with the saved account are sent
			// again without the sign-in UI; for example, loginLastAccount after a restart with all
			// three columns filled goes straight to sendChannelAuth.
			if(CrunchyRollHelper.getInstance().isNeedLogout() || isBind || FormatUtil.isEmpty(currentAccount.getAccessToken())
					|| FormatUtil.isEmpty(currentAccount.getAvatarUrl()) || FormatUtil.isEmpty(currentAccount.getExtraInfo())) {
				CrunchyRollHelper.getInstance().requestLogin(a, EglsNative.getPassportUrl(), new CrunchyRollHelper.CRSignInCallback() {
					@Override
					public void onSuccess(String username, String userId, String expire) {
						EglsTester.printDebug("CRSignInCallback -> onSuccess()");
						
						currentAccount.setAvatarUrl(username);
						currentAccount.setAccessToken(userId);
						currentAccount.setLastAccount("Crunchyroll Player");
						currentAccount.setAccount("", false);
						// Expiry is kept in extraInfo so a later login can reuse it; only login
						// sends it as the fourth argument, while bind sends an empty string.
						currentAccount.setExtraInfo(expire);

						if(isBind) {
							sendChannelBind(Action.Request.BIND_THIRD_CR.ordinal() + "", userId, username, "");
						} else {
							sendChannelAuth(Action.Request.LOGIN_THIRD_CR.ordinal() + "", userId, username, expire);
						}
					}
					
					@Override
					public void onError() {
						EglsTester.printDebug("CRSignInCallback -> onError()");
						
						if(isBind) {
							handleChannelBindError(1, Action.Request.BIND_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "error");
						} else {
							handleLoginError(1, Action.Request.LOGIN_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "error");
						}
					}
					
					@Override
					public void onCancel() {
						EglsTester.printDebug("CRSignInCallback -> onCancel()");

						if(isBind) {
							handleChannelBindCancel(1, Action.Request.BIND_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
						} else {
							handleLoginCancel(1, Action.Request.LOGIN_THIRD_CR.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
						}
					}
				});
			} else {
				String userId = currentAccount.getAccessToken(); 
				String username = currentAccount.getAvatarUrl(); 
				String expire = currentAccount.getExtraInfo();
				
				sendChannelAuth(Action.Request.LOGIN_THIRD_CR.ordinal() + "", userId, username, expire);
			}
		} else if(accountType.equals("8")) {
			// LINE stores mid in avatarUrl and the token in accessToken, the reverse of QQ and
			// Facebook, and sends mid as the id argument.
			LINEHelper.getInstance().requestLogin(a, new LINEHelper.LINESignInCallback() {
				@Override
				public void onSuccess(String mid, String token, String name) {
					EglsTester.printDebug("LINESignInCallback -> onSuccess()");
					
					currentAccount.setAvatarUrl(mid);
					currentAccount.setAccessToken(token);
					currentAccount.setLastAccount(name);
					currentAccount.setAccount("", false);
					
					if(isBind) {
						sendChannelBind(Action.Request.BIND_THIRD_LINE.ordinal() + "", mid, token, "");
					} else {
						sendChannelAuth(Action.Request.LOGIN_THIRD_LINE.ordinal() + "", mid, token, "");
					}
				}

				@Override
				public void onCancel() {
					EglsTester.printDebug("LINESignInCallback -> onCancel()");
					
					if(isBind) {
						handleChannelBindCancel(1, Action.Request.BIND_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					} else {
						handleLoginCancel(1, Action.Request.LOGIN_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "cancel");
					}
				}

				@Override
				public void onError(String uid) {
					EglsTester.printDebug("LINESignInCallback -> onError()");
					
					if(isBind) {
						handleChannelBindError(1, Action.Request.BIND_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "error");
					} else {
						handleLoginError(1, Action.Request.LOGIN_THIRD_LINE.ordinal(), Action.Response.FAIL.ordinal(), "error");
					}
				}
			});
		} else if(accountType.equals("9")) {
			// Only login is handled: with isBind true, a success or an error is dropped and no
			// bind handler runs. The result string from GamePlus becomes both accessToken and the
			// id sent to the server.
			GamePlusHelper.getInstance().requestLogin(a, player.getAccessToken(), new GamePlusHelper.GamePlusSignInCallback() {
				@Override
				public void onSuccess(String result) {
					EglsTester.printDebug("GamePlusSignInCallback -> onSuccess()");
					
					currentAccount.setAvatarUrl("");
					currentAccount.setAccessToken(result);
					currentAccount.setLastAccount("Gameplus Player");
					currentAccount.setAccount("", false);
					
					if(!isBind) {
						sendChannelAuth(Action.Request.LOGIN_THIRD_GAMEPLUS.ordinal() + "", result, "", "");
					}
				}

				@Override
				public void onError(String errCode, String errMsg) {
					EglsTester.printDebug("GamePlusSignInCallback -> onError()");

					if(!isBind) {
						handleLoginError(1, Action.Request.LOGIN_THIRD_GAMEPLUS.ordinal(), Action.Response.FAIL.ordinal(), "error");
					}
				}
			});
		}
	}

	/**
	 * The server accepted a login. The overlay is re-enabled, a registration event labelled
	 * "guest" is logged when the native new-user flag parses to 0 (a non-numeric flag would
	 * throw), and the account query is sent; the game hears about the login only when that query
	 * returns. The keep-alive loop starts on the first success.
	 */
	private void handleLoginSuccess(int type, int request, int response, String extra) {
		EglsTester.printDebug("handleLoginSuccess(" + type + "," + request + "," + response + "," + extra + ")");
		
		setOverlayDisabled(false);
		
		String newFlag = EglsNative.getUserNewSign();
		if(!FormatUtil.isEmpty(newFlag) && Integer.parseInt(newFlag) == 0) {
			FacebookLogger.getInstance().logCompletedRegistrationEvent("guest");
		}
		
		queryAccountInfo();
		
		startKeepAlive(true);
	}

	/**
	 * Starts at most one keep-alive thread, because later calls see keepAliveRunning already true.
	 * The thread ticks once a second and sends a keep-alive when the countdown reaches zero.
	 * Trace: 1800 reaches 0 after 1800 ticks, the request goes out, the value is reset to 1800,
	 * and that tick's decrement leaves 1799.
	 */
	private void startKeepAlive(boolean isStart) {
		if(!keepAliveRunning) {
			keepAliveRunning = isStart;
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					while(keepAliveRunning) {
						try {
							if(keepAliveCountdown == 0) {
								sendKeepAlive();
								
								keepAliveCountdown = 30 * 60; //30Min
							}
							
							Thread.sleep(1 * 1000); //1Sec
							keepAliveCountdown--;
						} catch(InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * Maps the request code back to the status string the login methods use and reports
	 * onHandleLogin with 1 and that status. A request with no case, such as LOGIN_THIRD_GAMEPLUS,
	 * reports a null status. Unlike handleLoginError, it leaves loginRequested set.
	 */
	private void handleLoginCancel(int type, int request, int response, String extra) {
		EglsTester.printDebug("handleLoginCancel(" + type + "," + request + "," + response + "," + extra + ")");
		
		String status = null;
		if(request == Action.Request.LOGIN_QUICK.ordinal()) {
			status = "0";
		} else if(request == Action.Request.LOGIN.ordinal()) {
			status = "1";
		} else if(request == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
			status = "2";
		} else if(request == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
			status = "3";
		} else if(request == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
			status = "4";
		} else if(request == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
			status = "5";
		} else if(request == Action.Request.LOGIN_THIRD_CR.ordinal()) {
			status = "6";
		} else if(request == Action.Request.LOGIN_THIRD_LINE.ordinal()) {
			status = "8";
		}
		
		if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
			EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(1, null, null, status, null, extra);
		}
		
		if(null != currentActivity) {
			currentActivity.handleResultFromHelper(type, request, response, extra);
		}
	}
	
	/**
	 * Same mapping as handleLoginCancel, but it reports 2 and clears loginRequested, so a later
	 * account query is handled as a plain query rather than the end of a login.
	 */
	private void handleLoginError(int type, int request, int response, String extra) {
		EglsTester.printDebug("handleLoginError(" + type + "," + request + "," + response + "," + extra + ")");
		
		String status = null;
		if(request == Action.Request.LOGIN_QUICK.ordinal()) {
			status = "0";
		} else if(request == Action.Request.LOGIN.ordinal()) {
			status = "1";
		} else if(request == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
			status = "2";
		} else if(request == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
			status = "3";
		} else if(request == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
			status = "4";
		} else if(request == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
			status = "5";
		} else if(request == Action.Request.LOGIN_THIRD_CR.ordinal()) {
			status = "6";
		} else if(request == Action.Request.LOGIN_THIRD_LINE.ordinal()) {
			status = "8";
		}
		
		if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
			EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(2, null, null, status, null, extra);
		}
		
		loginRequested = false;
		
		if(null != currentActivity) {
			currentActivity.handleResultFromHelper(type, request, response, extra);
		}
	}
	
	/**
	 * Used when the server answers LOGIN_FAIL for a login. The floating menu is switched off, the
	 * matching channel helper is flagged for logout (for Crunchyroll this forces the interactive
	 * sign-in in handleLoginRequest), and the game receives onHandleTokenFailure instead of
	 * onHandleLogin.
	 */
	private void handleTokenFailure(int type, int request, int response, String extra) {
		EglsTester.printDebug("handleTokenFailure(" + type + "," + request + "," + response + "," + extra + ")");
		
		EglsPlatformHelper.getInstance().setOverlayDisabled(true);
		
		String status = null;
		if(request == Action.Request.LOGIN_QUICK.ordinal()) {
			status = "0";
		} else if(request == Action.Request.LOGIN.ordinal()) {
			status = "1";
		} else if(request == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
			status = "2";
			GoogleSignInHelper.getInstance().setNeedLogout(true);
		} else if(request == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
			status = "3";
			FacebookHelper.getInstance().setNeedLogout(true);
		} else if(request == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
			status = "4";
			WeChatSocialHelper.getInstance().setNeedLogout(true);
		} else if(request == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
			status = "5";
			TencentHelper.getInstance().setNeedLogout(true);
		} else if(request == Action.Request.LOGIN_THIRD_CR.ordinal()) {
			status = "6";
			CrunchyRollHelper.getInstance().setNeedLogout(true);
		} else if(request == Action.Request.LOGIN_THIRD_LINE.ordinal()) {
			status = "8";
			LINEHelper.getInstance().setNeedLogout(true);
		}
		
		if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
			EglsSupport.getInstance().getSDKActionHandler().onHandleTokenFailure();
		}
		
		loginRequested = false;
		
		if(null != currentActivity) {
			currentActivity.handleResultFromHelper(type, request, response, extra);
		}
	}
	
	/**
	 * Status and nickname are read from currentAccount before anything changes, then its server
	 * identifiers are filled from the last stored player row. Only when that row is a guest ("0")
	 * does the bound account take over: the last-player marker and the player rows are rewritten
	 * and savedAccount becomes currentAccount. Binding onto a non-guest only logs. The game then
	 * gets 0, the page is notified, and the account query runs again.
	 */
	private void handleChannelBindSuccess(int type, int request, int response, String extra) {
		EglsTester.printDebug("handleChannelBindSuccess(" + type + "," + request + "," + response + "," + extra + ")");
		
		String bindAccountType = currentAccount.getStatus();
		String bindNickname = currentAccount.getLastAccount();
		EglsTester.printDebug("handleChannelBindSuccess():bindAccountType = " + bindAccountType);
		EglsTester.printDebug("handleChannelBindSuccess():bindNickname = " + bindNickname);
		
		DatabaseManager dbm = new DatabaseManager(EglsSupport.getInstance().getApplication());
		Cursor cursor = dbm.queryPlayersWithLast();
		// A missing cursor or an empty result skips the copy, but the success is still reported
		// below.
		if(null != cursor && cursor.moveToFirst()) {
			String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
			String userName = cursor.getString(cursor.getColumnIndex("login_type"));
			currentAccount.setUserName(userName);
			
			String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
			currentAccount.setToken(eglsAccount);
			
			String eglsUid = cursor.getString(cursor.getColumnIndex("egls_uid"));
			currentAccount.setOpenId(eglsUid);
			
			String eglsToken = cursor.getString(cursor.getColumnIndex("egls_token"));
			currentAccount.setRefreshToken(eglsToken);
			
			// For mobile and mail binds, the account string set by bindMobile or bindMail is
			// copied into the phone or email field.
			if(request == Action.Request.BIND_MOBILE.ordinal()) {
				currentAccount.setPhone(currentAccount.getAccount(), true);
			} else if(request == Action.Request.BIND_MAIL.ordinal()) {
				currentAccount.setEmail(currentAccount.getAccount(), true);
			}
			
			if(accountType.equals("0")) {
				dbm.clearLast();
				dbm.replaceLast(eglsAccount);
				
				dbm.deletePlayer("egls_account", currentAccount.getEmail());
				dbm.replacePlayer(currentAccount);
				
				savedAccount = currentAccount;
				
				EglsTester.printDebug("handleChannelBindSuccess():guest account has changed");
			} else {
				EglsTester.printDebug("handleChannelBindSuccess():channel account has added");
			}
		}
		
		// Cursor and database are closed before any callback runs, on both the guest and non-guest
		// paths.
		if(null != cursor) {
			cursor.close();
		}
		
		dbm.close();
		
		if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
			EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(0, bindAccountType, bindNickname, extra);
		}
		
		if(null != currentActivity) {
			currentActivity.handleResultFromHelper(type, request, response, extra);
		}
		
		queryAccountInfo();
	}
	
	/**
	 * A cancelled bind is reported as 1 with no status or nickname.
	 */
	private void handleChannelBindCancel(int type, int request, int response, String extra) {
		EglsTester.printDebug("handleChannelBindCancel(" + type + "," + request + "," + response + "," + extra + ")");
		
		if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
			EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(1, null, null, extra);
		}
		
		if(null != currentActivity) {
			currentActivity.handleResultFromHelper(type, request, response, extra);
		}
	}
	
	/**
	 * Code 3 marks an already-bound case (MAIL_BOUND, MOBILE_BOUND or BIND_CHANNEL_PRESENT);
	 * everything else, including channel SDK failures sent with FAIL, is 2. currentAccount must be
	 * set, because its status goes with the report.
	 */
	private void handleChannelBindError(int type, int request, int response, String extra) {
		EglsTester.printDebug("handleChannelBindError(" + type + "," + request + "," + response + "," + extra + ")");
		
		int errCode = 2;
		if(response == Action.Response.MAIL_BOUND.ordinal() || response == Action.Response.MOBILE_BOUND.ordinal() || response == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
			errCode = 3;
		}
		
		if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
			EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(errCode, currentAccount.getStatus(), null, extra);
		}
		
		if(null != currentActivity) {
			currentActivity.handleResultFromHelper(type, request, response, extra);
		}
	}

	/**
	 * The request code decides which of the two register callbacks gets 0; the page is notified
	 * either way, even when that callback is null.
	 */
	private void handleRegisterVerifySuccess(int type, int request, int response, String extra) {
		EglsTester.printDebug("handleRegisterVerifySuccess(" + type + "," + request + "," + response + "," + extra + ")");
		
		if(request == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal()) {
			if(null != mobileRegisterCallback) {
				mobileRegisterCallback.onAction(0, extra);
			}
		} else if(request == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal()) {
            if(null != mailRegisterCallback) {
                mailRegisterCallback.onAction(0, extra);
            }
        }
		
		if(null != currentActivity) {
			currentActivity.handleResultFromHelper(type, request, response, extra);
		}
	}
	
	/**
	 * Mirror of handleRegisterVerifySuccess with code 2 and the server message.
	 */
	private void handleRegisterVerifyError(int type, int request, int response, String extra) {
		EglsTester.printDebug("handleRegisterVerifyError(" + type + "," + request + "," + response + "," + extra + ")");
		
		if(request == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal()) {
			if(null != mobileRegisterCallback) {
				mobileRegisterCallback.onAction(2, extra);
			}
		} else if(request == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal()) {
            if(null != mailRegisterCallback) {
                mailRegisterCallback.onAction(2, extra);
            }
        }
		
		if(null != currentActivity) {
			currentActivity.handleResultFromHelper(type, request, response, extra);
		}
	}
	
	/**
	 * Same dispatch for bind codes: SEND_MOBILE_AUTH_CODE goes to mobileBindCallback and
	 * SEND_MAIL_AUTH_CODE to mailBindCallback, with 0 here and 2 in the error handler.
	 */
	private void handleBindVerifySuccess(int type, int request, int response, String extra) {
		EglsTester.printDebug("handleBindVerifySuccess(" + type + "," + request + "," + response + "," + extra + ")");
		
		if(request == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
			if(null != mobileBindCallback) {
				mobileBindCallback.onAction(0, extra);
			}
		} else if(request == Action.Request.SEND_MAIL_AUTH_CODE.ordinal()) {
            if(null != mailBindCallback) {
                mailBindCallback.onAction(0, extra);
            }
        }
		
		if(null != currentActivity) {
			currentActivity.handleResultFromHelper(type, request, response, extra);
		}
	}
	
	private void handleBindVerifyError(int type, int request, int response, String extra) {
		EglsTester.printDebug("handleBindVerifyError(" + type + "," + request + "," + response + "," + extra + ")");
		
		if(request == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
			if(null != mobileBindCallback) {
				mobileBindCallback.onAction(2, extra);
			}
		} else if(request == Action.Request.SEND_MAIL_AUTH_CODE.ordinal()) {
            if(null != mailBindCallback) {
                mailBindCallback.onAction(2, extra);
            }
        }
		
		if(null != currentActivity) {
			currentActivity.handleResultFromHelper(type, request, response, extra);
		}
	}

	/**
	 * Central router for every native result. A type of 0 or 2 takes the failure path and ignores
	 * the response: a profile request schedules a retry, and any other request becomes a generic
	 * error with response -1. Other types are dispatched on the request code below; request codes
	 * without a branch go to the current page unchanged.
	 */
	private void handlePlatformResult(int type, int request, int response, String extra) {
		EglsTester.printDebug("handleResultFromPlatfrom(" + type + "," + request + "," + response + (FormatUtil.isEmpty(extra) ? "" : "," + extra) + ")");
		
		if(type == 2 || type == 0) {
			int responseCode = -1;
			
			// A profile failure reports onHandleProfile 2 and, while no passport host is known,
			// retries after three seconds on a new thread. policyRequesting is cleared first so
			// the retry passes requestSdkProfile's guard; once an earlier success has set a host,
			// no retry is made.
			if(request == Action.Request.REQUEST_POLICY.ordinal()) {
				policyRequesting = false;
				
				if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
					EglsSupport.getInstance().getSDKActionHandler().onHandleProfile(2, null);
				}
				
				if(FormatUtil.isEmpty(Settings.passportUrl)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(3 * 1000); //3Sec
							} catch(InterruptedException e) {
								e.printStackTrace();
							}
							
							EglsPlatformHelper.getInstance().requestSdkProfile();
						}
					}).start();
				}
			} else {
				String errString = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_5);
				
				// Only a pending login is failed here; otherwise the page alone sees the generic
				// message.
				if(loginRequested) {
					handleLoginError(type, request, responseCode, errString);
					
					loginRequested = false;
				}
				
				if(null != currentActivity) {
					currentActivity.handleResultFromHelper(type, request, responseCode, errString);
				}
			}
		} else {
			if(request == Action.Request.REQUEST_POLICY.ordinal()) {
				policyRequesting = false;
				
				// A successful profile fixes the passport host (the sandbox host or the one the
				// native layer received) and saves it under "egls_passport_host", then reads
				// version status, agreement and policy URIs and area codes before starting the
				// loads and callbacks that depend on them.
				if(response == Action.Response.SUCCESS.ordinal()) {
					if(sandboxMode) {
						if(EglsSupport.getInstance().isTWPublishment()) {
							Settings.passportUrl = "twsandbox.passport.example";
						} else {
							Settings.passportUrl = "sandbox.passport.example";
						}
						
						EglsNative.setPassportUrl(Settings.passportUrl);
					} else {
						Settings.passportUrl = EglsNative.getPassportUrl();
					}
					
					FileUtil.setSPString(EglsSupport.getInstance().getApplication(), "egls_passport_host", Settings.passportUrl);
					
					Settings.clientVersionStatus = EglsNative.getClientVersionStatus();
					
					Settings.agreementUri = EglsNative.getAgreementURI();
					// gamePublisher follows the agreement URI text: containing "egls" gives 0,
					// else containing "elive" gives 1, anything else 0. "egls" is tested first, so
					// a URI containing both gives 0; an empty URI leaves the previous value.
					if(!TextUtils.isEmpty(Settings.agreementUri)) {
						if(Settings.agreementUri.contains("egls")) {
							Settings.gamePublisher = 0;
						} else if(Settings.agreementUri.contains("elive")) {
							Settings.gamePublisher = 1;
						} else {
							Settings.gamePublisher = 0;
						}
					}
	
					// Both loads build their address from passportUrl, so they must follow the
					// assignment above.
					loadAgreement();
					
					Settings.policyUri = EglsNative.getPolicyURI();
					loadPolicy();
					
					// Area codes arrive as JSON strings with "name" and "code". The array is sized
					// to the native list, 0 when that is null, and an entry that fails to parse
					// stays null; this replaces the single default entry installed in
					// onGameCreate.
					int areaCodesLenth = 0;
					if(null != EglsNative.getAreaCodeInfos()) {
						areaCodesLenth = EglsNative.getAreaCodeInfos().length;
					}
					
					Settings.areaCodeInfos = new AreaCodeInfo[areaCodesLenth];
					
					for(int i = 0; i < Settings.areaCodeInfos.length; i++) {
						try {
							JSONObject areaCodeObject = new JSONObject(EglsNative.getAreaCodeInfos()[i]);
							
							Settings.areaCodeInfos[i] = new AreaCodeInfo(areaCodeObject.optString("name"), areaCodeObject.optString("code"));
							LogUtil.debug("areaCodeInfos[" + i + "].name = " + Settings.areaCodeInfos[i].getName());
							LogUtil.debug("areaCodeInfos[" + i + "].code = " + Settings.areaCodeInfos[i].getCode());
						} catch(JSONException e) {
							e.printStackTrace();
						}
					}
					
					sendSdkActivity("");
					
					// The portal address is read only in web mode; the QUERY_ACCOUNT success
					// branch appends the login parameters to it.
					if(EglsPlatform.isWebMode) {
						Settings.portalURL = EglsNative.getPortalURL();
					}
					
					if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
						EglsSupport.getInstance().getSDKActionHandler().onHandleProfile(0, null);
					}
					
					// With init mode 0 the game is told init finished only here, after the
					// profile. Mode 1 reports it earlier, from onGameCreate's advertising-id
					// thread.
					if(Settings.sdkInitMode == 0) {
						if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
							EglsSupport.getInstance().getSDKActionHandler().onHandleInit(0, "");
						}
					}
				} else {
					// A server-side profile failure gets the same report and three-second retry as
					// a transport failure.
					if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
						EglsSupport.getInstance().getSDKActionHandler().onHandleProfile(2, null);
					}
					
					if(FormatUtil.isEmpty(Settings.passportUrl)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(3 * 1000); //3Sec
								} catch(InterruptedException e) {
									e.printStackTrace();
								}
								
								EglsPlatformHelper.getInstance().requestSdkProfile();
							}
						}).start();
					}
				}
			} else if(request == Action.Request.QUERY_ACCOUNT.ordinal()) {
				// Last step of a login: the native token, uid, passport, mobile and mail are
				// copied into currentAccount. The account then becomes the last stored player and
				// savedAccount, analytics ids are set from the token, and onHandleLogin reports 0
				// with nickname, token and status.
				if(response == Action.Response.SUCCESS.ordinal()) {
					if(loginRequested) {
						String eglsToken = EglsNative.getUserToken();
						currentAccount.setRefreshToken(eglsToken);
						
						String eglsUid = EglsNative.getUserId();
						currentAccount.setOpenId(eglsUid);
						
						String ticket = EglsNative.getUserPassport();
						currentAccount.setToken(ticket);
						
						String mobile = EglsNative.getUserMobile();
						currentAccount.setPhone(mobile, true);
						
						String mail = EglsNative.getUserMail();
						currentAccount.setEmail(mail, true);

						// clearLast and replaceLast make this account the one onGameCreate
						// restores on the next start; replacePlayer stores its row.
						DatabaseManager dbm = new DatabaseManager(EglsSupport.getInstance().getApplication());
						dbm.clearLast();
						dbm.replaceLast(currentAccount.getToken());
						dbm.replacePlayer(currentAccount);
						dbm.close();
						
						savedAccount = currentAccount;

						AppsFlyerHelper.getInstance().setCustomerUserId(currentAccount.getRefreshToken());
						TalkingDataHelper.getInstance().setAccount(currentAccount.getStatus(), currentAccount.getRefreshToken());
						
						// In web mode the portal URL is loaded with the ticket and account as
						// query parameters, which needs the web view made by initWebView.
						if(EglsPlatform.isWebMode) {
							getInstance().loadUrl(Settings.portalURL + 
									"?eglsticket=" + currentAccount.getToken() + 
									"&eglsaccount=" + currentAccount.getRefreshToken() + 
									"&userToken=" + "123456");
						}
						
						if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
							EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(0, currentAccount.getLastAccount(), currentAccount.getRefreshToken(), currentAccount.getStatus(), currentAccount.getLastAccount(), extra);
						}
						
						loginRequested = false;
					} else {
						// Outside a login, the answer goes to queryAccount's callback as JSON with
						// eglsUid, eglsToken, bindMobile and bindEmail, using empty strings when
						// no mobile or mail is bound. The callback is then cleared so it fires
						// only once.
						if(null != accountQueryCallback) {
							JSONObject obj = new JSONObject();
							try {
								obj.put("eglsUid", EglsNative.getUserId());
								obj.put("eglsToken", EglsNative.getUserToken());
								obj.put("bindMobile", FormatUtil.isEmpty(EglsNative.getUserMobile()) ? "" : EglsNative.getUserMobile());
								obj.put("bindEmail", FormatUtil.isEmpty(EglsNative.getUserMail()) ? "" : EglsNative.getUserMail());
								
								accountQueryCallback.onAction(0, obj.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								accountQueryCallback.onAction(2, "{}");
							}
	
							accountQueryCallback = null;
						}
					}
					
					if(null != currentActivity) {
						currentActivity.handleResultFromHelper(type, request, response, extra);
					}
				} else {
					// A failed query fails a pending login with the current status; otherwise it
					// answers the query callback with 2 and "{}" and clears it.
					if(loginRequested) {
						if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
							EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(2, null, null, currentAccount.getStatus(), null, extra);
						}
						
						loginRequested = false;
					} else {
						if(null != accountQueryCallback) {
							accountQueryCallback.onAction(2, "{}");
							accountQueryCallback = null;
						}
					}
					
					if(null != currentActivity) {
						currentActivity.handleResultFromHelper(type, request, response, extra);
					}
				}
			} else if(request == Action.Request.LOGIN_QUICK.ordinal()) {
				// Login results share one shape: SUCCESS continues to handleLoginSuccess;
				// LOGIN_FAIL becomes a token failure with a message built from tip 3, the
				// channel's name string and tip 4; any other response is a login error carrying
				// the server message.
				if(response == Action.Response.SUCCESS.ordinal()) {
					handleLoginSuccess(type, request, response, extra);
				} else if(response == Action.Response.LOGIN_FAIL.ordinal()) {
					String failString = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_guest);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4);
					
					handleTokenFailure(type, request, response, failString);
				} else {
					handleLoginError(type, request, response, extra);
				}
			} else if(request == Action.Request.LOGIN.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					handleLoginSuccess(type, request, response, extra);
				} else if(response == Action.Response.AUTHENTICATION_FAIL.ordinal()) {
					handleLoginError(type, request, response, extra);
				} else if(response == Action.Response.LOGIN_FAIL.ordinal()) {
					String failString = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_egls);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4);
					
					handleTokenFailure(type, request, response, failString);
				} else {
					handleLoginError(type, request, response, extra);
				}
			} else if(request == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
				// For WeChat the nickname comes from a user-info request made with the channel
				// token and open id the native layer now holds. The login completes inside that
				// callback, and status is set to "4" again there.
				if(response == Action.Response.SUCCESS.ordinal()) {
					String channelToken = EglsNative.getChannelAccessToken();
					String channelOpenId = EglsNative.getChannelOpenId();
					
					WeChatSocialHelper.getInstance().requestUserInfo(channelToken, channelOpenId, new WeChatSocialHelper.RequestUserInfoCallback() {
						@Override
						public void onResponse(String nickName, int sex, String headImgUrl) {
							currentAccount.setLastAccount(nickName);
							currentAccount.setStatus("4");
							
							handleLoginSuccess(type, request, response, extra);
						}
					});
				} else if(response == Action.Response.LOGIN_FAIL.ordinal()) {
					String failString = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_wechat);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4);
					
					handleTokenFailure(type, request, response, failString);
				} else {
					handleLoginError(type, request, response, extra);
				}
			} else if(request == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					handleLoginSuccess(type, request, response, extra);
				} else if(response == Action.Response.LOGIN_FAIL.ordinal()) {
					String failString = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_qq);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4);
					
					handleTokenFailure(type, request, response, failString);
				} else {
					handleLoginError(type, request, response, extra);
				}
			} else if(request == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					handleLoginSuccess(type, request, response, extra);
				} else if(response == Action.Response.LOGIN_FAIL.ordinal()) {
					String failString = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_google);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4);
					
					handleTokenFailure(type, request, response, failString);
				} else {
					handleLoginError(type, request, response, extra);
				}
			} else if(request == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					handleLoginSuccess(type, request, response, extra);
				} else if(response == Action.Response.LOGIN_FAIL.ordinal()) {
					String failString = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_facebook);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4);
					
					handleTokenFailure(type, request, response, failString);
				} else {
					handleLoginError(type, request, response, extra);
				}
			} else if(request == Action.Request.LOGIN_THIRD_CR.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					handleLoginSuccess(type, request, response, extra);
				} else if(response == Action.Response.LOGIN_FAIL.ordinal()) {
					String failString = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_cr);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4);
					
					handleTokenFailure(type, request, response, failString);
				} else {
					handleLoginError(type, request, response, extra);
				}
			} else if(request == Action.Request.LOGIN_THIRD_LINE.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					handleLoginSuccess(type, request, response, extra);
				} else if(response == Action.Response.LOGIN_FAIL.ordinal()) {
					String failString = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_line);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4);
					
					handleTokenFailure(type, request, response, failString);
				} else {
					handleLoginError(type, request, response, extra);
				}
			} else if(request == Action.Request.LOGIN_THIRD_GAMEPLUS.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					handleLoginSuccess(type, request, response, extra);
				} else if(response == Action.Response.LOGIN_FAIL.ordinal()) {
					String failString = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_3);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_gameplus);
					failString += EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_4);
					
					handleTokenFailure(type, request, response, failString);
				} else {
					handleLoginError(type, request, response, extra);
				}
			} else if(request == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					handleRegisterVerifySuccess(type, request, response, extra);
				} else {
					handleRegisterVerifyError(type, request, response, extra);
				}
			} else if(request == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal()) {
                if(response == Action.Response.SUCCESS.ordinal()) {
                    handleRegisterVerifySuccess(type, request, response, extra);
                } else {
                    handleRegisterVerifyError(type, request, response, extra);
                }
            } else if(request == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					handleBindVerifySuccess(type, request, response, extra);
				} else {
					handleBindVerifyError(type, request, response, extra);
				}
			} else if(request == Action.Request.SEND_MAIL_AUTH_CODE.ordinal()) {
                if(response == Action.Response.SUCCESS.ordinal()) {
                    handleBindVerifySuccess(type, request, response, extra);
                } else {
                    handleBindVerifyError(type, request, response, extra);
                }
            } else if(request == Action.Request.REGISTER_MOBILE.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					currentAccount.setPhone(currentAccount.getAccount(), true);
					currentAccount.setStatus("1");
					
					sendAccountLogin(AppUtil.deCode(currentAccount.getAccount()), AppUtil.deCode(currentAccount.getPassword()));
				} else {
					handleLoginError(type, request, response, extra);
				}
			} else if(request == Action.Request.REGISTER_MAIL.ordinal()) {
                if(response == Action.Response.SUCCESS.ordinal()) {
                    currentAccount.setEmail(currentAccount.getAccount(), true);
                    currentAccount.setStatus("1");

                    sendAccountLogin(AppUtil.deCode(currentAccount.getAccount()), AppUtil.deCode(currentAccount.getPassword()));
                } else {
                    handleLoginError(type, request, response, extra);
                }
            } else if(request == Action.Request.BIND_MOBILE.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					handleChannelBindSuccess(type, request, response, extra);
				} else {
					handleChannelBindError(type, request, response, extra);
				}
			} else if (request == Action.Request.BIND_MAIL.ordinal()) {
                if(response == Action.Response.SUCCESS.ordinal()) {
                    handleChannelBindSuccess(type, request, response, extra);
                } else {
                    handleChannelBindError(type, request, response, extra);
                }
            } else if(request == Action.Request.BIND_THIRD_WE_CHAT.ordinal()) {
				// The nickname is fetched first, so re-enabling the overlay and the bind success
				// both happen inside the user-info callback. BIND_CHANNEL_PRESENT replaces the
				// server message with a channel-specific text.
				if(response == Action.Response.SUCCESS.ordinal()) {
					String channelToken = EglsNative.getChannelAccessToken();
					String channelOpenId = EglsNative.getChannelOpenId();
					
					WeChatSocialHelper.getInstance().requestUserInfo(channelToken, channelOpenId, new WeChatSocialHelper.RequestUserInfoCallback() {
						@Override
						public void onResponse(String nickName, int sex, String headImgUrl) {
							setOverlayDisabled(false);
							
							currentAccount.setLastAccount(nickName);
							
							handleChannelBindSuccess(type, request, response, extra);
						}
					});
				} else if(response == Action.Response.LOGIN_FAIL.ordinal()) {
					handleChannelBindError(type, request, response, extra);
				} else if(response == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
					String tipString = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_60);
					handleChannelBindError(type, request, response, tipString);
				} else {
					handleChannelBindError(type, request, response, extra);
				}
			} else if(request == Action.Request.BIND_THIRD_QQ.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					setOverlayDisabled(false);
					
					handleChannelBindSuccess(type, request, response, extra);
				} else if(response == Action.Response.LOGIN_FAIL.ordinal()) {
					handleChannelBindError(type, request, response, extra);
				} else if(response == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
					String tipString = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_66);
					handleChannelBindError(type, request, response, tipString);
				} else {
					handleChannelBindError(type, request, response, extra);
				}
			} else if(request == Action.Request.BIND_THIRD_GOOGLE.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					setOverlayDisabled(false);
					
					handleChannelBindSuccess(type, request, response, extra);
				} else if(response == Action.Response.LOGIN_FAIL.ordinal()) {
					handleChannelBindError(type, request, response, extra);
				} else if(response == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
					String tipString = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_31);
					handleChannelBindError(type, request, response, tipString);
				} else {
					handleChannelBindError(type, request, response, extra);
				}
			} else if(request == Action.Request.BIND_THIRD_FACEBOOK.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					setOverlayDisabled(false);
					
					handleChannelBindSuccess(type, request, response, extra);
				} else if(response == Action.Response.LOGIN_FAIL.ordinal()) {
					handleChannelBindError(type, request, response, extra);
				} else if(response == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
					String tipString = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_32);
					handleChannelBindError(type, request, response, tipString);
				} else {
					handleChannelBindError(type, request, response, extra);
				}
			} else if(request == Action.Request.BIND_THIRD_CR.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					setOverlayDisabled(false);
					
					handleChannelBindSuccess(type, request, response, extra);
				} else if(response == Action.Response.LOGIN_FAIL.ordinal()) {
					handleChannelBindError(type, request, response, extra);
				} else if(response == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
					String tipString = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_sys_tip_77);
					handleChannelBindError(type, request, response, tipString);
				} else {
					handleChannelBindError(type, request, response, extra);
				}
			} else if(request == Action.Request.BIND_THIRD_LINE.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					setOverlayDisabled(false);
					
					handleChannelBindSuccess(type, request, response, extra);
				} else if(response == Action.Response.LOGIN_FAIL.ordinal()) {
					handleChannelBindError(type, request, response, extra);
				} else if(response == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
					handleChannelBindError(type, request, response, extra);
				} else {
					handleChannelBindError(type, request, response, extra);
				}
			} else if(request == Action.Request.CHANGE_PASSWORD.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					if(null != changePasswordCallback) {
						changePasswordCallback.onAction(0, extra);
					}
				} else {
					if(null != changePasswordCallback) {
						changePasswordCallback.onAction(2, extra);
					}
				}
				
				if(null != currentActivity) {
					currentActivity.handleResultFromHelper(type, request, response, extra);
				}
			} else if(request == Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					if(null != passwordResetCaptchaCallback) {
						passwordResetCaptchaCallback.onAction(0, extra);
					}
				} else {
					if(null != passwordResetCaptchaCallback) {
						passwordResetCaptchaCallback.onAction(2, extra);
					}
				}
				
				if(null != currentActivity) {
					currentActivity.handleResultFromHelper(type, request, response, extra);
				}
			} else if(request == Action.Request.RESET_PASSWORD.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
					if(null != resetPasswordCallback) {
						resetPasswordCallback.onAction(0, extra);
					}
				} else {
					if(null != resetPasswordCallback) {
						resetPasswordCallback.onAction(2, extra);
					}
				}
				
				if(null != currentActivity) {
					currentActivity.handleResultFromHelper(type, request, response, extra);
				}
			} else if(request == Action.Request.SDK_ACTIVITY.ordinal()) {
				if(response == Action.Response.SUCCESS.ordinal()) {
				
				}
			} else if(request == Action.Request.REAL_NAME_AUTHENTICATION.ordinal()) {
				if(null != currentActivity) {
					if(response == Action.Response.SUCCESS.ordinal()) {
						currentActivity.handleResultFromHelper(type, request, response, extra);
						queryAccountInfo();

					} else {
						currentActivity.handleResultFromHelper(type, request, response, extra);
					}
				}
			} else {
				if(null != currentActivity) {
					currentActivity.handleResultFromHelper(type, request, response, extra);
				}
			}
		}
	}
	
	/**
	 * The payment entry points share one check. With an Activity, a ready TradeInfo is forwarded
	 * to its channel request; otherwise the generic tip 45 toast is shown. A null Activity does
	 * nothing.
	 */
	public void payWithAliPay(Activity a, TradeInfo ti) {
		if(null != a) {
			if(null != ti && ti.isTradeInfoReady()) {
				requestAliPay(ti.getProductId(), ti.getAmount(), ti.getCpOrderInfo());
			} else {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void payWithWeChatPay(Activity a, TradeInfo ti) {
		if (null != a) {
			if(null != ti && ti.isTradeInfoReady()) {
				requestWxPay(ti.getProductId(), ti.getAmount(), ti.getCpOrderInfo());
			} else {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void payWithGooglePay(Activity a, TradeInfo ti) {
		if(null != a) {
			if(null != ti && ti.isTradeInfoReady()) {
				requestGooglePay(ti.getProductId(), ti.getAmount(), ti.getCpOrderInfo());
			} else {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void payWithMyCard(Activity a, TradeInfo ti) {
		if(null != a) {
			if(null != ti && ti.isTradeInfoReady()) {
				// payWithMyCard and payWithMyCardAlt differ only in the type string, "1" here and
				// "2" there; the sandbox flag travels as "true" or "false".
				requestMyCardPay(ti.getProductId(), ti.getAmount(), ti.getCpOrderInfo(), ti.getProductName(), "1", ti.isSandBox() + "");
			} else {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void payWithOneStore(Activity a, TradeInfo ti) {
		if(null != a) {
			if(null != ti && ti.isTradeInfoReady()) {
				requestOneStorePay(ti.getProductId(), ti.getAmount(), ti.getCpOrderInfo());
			} else {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void payWithGash(Activity a, TradeInfo ti) {
		if(null != a) {
			if(null != ti && ti.isTradeInfoReady()) {
				// Currency is fixed to "TWD", and the device's IPv4 address goes with the request.
				requestGashPay(ti.getProductId(), ti.getAmount(), ti.getCpOrderInfo(), "TWD", AppUtil.getDeviceIPv4());
			} else {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Adyen first needs a payment session, so the native request is sent later, from
	 * requestAdyenPay's callback.
	 */
	public void payWithAdyen(Activity a, TradeInfo ti) {
		if(null != a) {
			if(null != ti && ti.isTradeInfoReady()) {
				requestAdyenPay(a, ti.getProductId(), ti.getAmount(), ti.getCpOrderInfo());
			} else {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void payWithMyCardAlt(Activity a, TradeInfo ti) {
		if(null != a) {
			if(null != ti && ti.isTradeInfoReady()) {
				requestMyCardPay(ti.getProductId(), ti.getAmount(), ti.getCpOrderInfo(), ti.getProductName(), "2", ti.isSandBox() + "");
			} else {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void payWithEcPay(Activity a, TradeInfo ti) {
		if (null != a) {
			if (null != ti && ti.isTradeInfoReady()) {
				requestEcPay(ti.getProductId(), ti.getAmount(), ti.getCpOrderInfo());
			} else {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void payWithEbPay(Activity a, TradeInfo ti) {
		if (null != a) {
			if (null != ti && ti.isTradeInfoReady()) {
				requestEbPay(ti.getProductId(), ti.getAmount(), ti.getCpOrderInfo());
			} else {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Checks run in order and stop at the first problem: missing CP order info in a CP game,
	 * missing price or product, missing serial (tip 46), missing PIN (tip 47). The carrier step is
	 * then mapped to a one-letter code, and an unmatched carrier sends an empty code.
	 */
	public void payWithCarrier(Activity a, int carrier, String price, String productId, String cpOrderInfo, String serialNumber, String pinCode) {
		if(null != a) {
			if(EglsSupport.getInstance().isCPGame() && FormatUtil.isEmpty(cpOrderInfo)) {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			if(FormatUtil.isEmpty(price) || FormatUtil.isEmpty(productId)) {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
				
				return;
			}

			if(FormatUtil.isEmpty(serialNumber)) {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_46), Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			if(FormatUtil.isEmpty(pinCode)) {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_47), Toast.LENGTH_SHORT).show();
				
				return;
			}

			String carrierCode = "";
			if(carrier == Action.Step.MOBILE_PAY.ordinal()) {
				carrierCode = "m";
			} else if(carrier == Action.Step.UNICOM_PAY.ordinal()) {
				carrierCode = "u";
			} else if(carrier == Action.Step.TELECOM_PAY.ordinal()) {
				carrierCode = "t";
			} else if(carrier == Action.Step.J_CARD_PAY.ordinal()) {
				carrierCode = "j";
			}
			
			requestCardPay(price, productId, cpOrderInfo, carrierCode, serialNumber, pinCode);
		}
	}
	
	/**
	 * Sends at most one profile request at a time. The server index is "0" in sandbox mode;
	 * otherwise it is the override when that is 0 or more, else Settings.eglsPlatformServer.
	 * Example: an override of 2 outside sandbox sends "2", and -1 uses the configured server.
	 */
	public void requestSdkProfile() {
		if(!policyRequesting) {
			policyRequesting = true;
			
			lastRequestTime = System.currentTimeMillis();
			
			if(!sandboxMode) {
				if(profileServerOverride >= 0) {
					EglsNative.requestEglsSdkProfile(profileServerOverride + "", Settings.eglsDomain);
				} else {
					EglsNative.requestEglsSdkProfile(Settings.eglsPlatformServer + "", Settings.eglsDomain);
				}
			} else {
				EglsNative.requestEglsSdkProfile("0", Settings.eglsDomain);
			}
		}
	}
	
	private void sendMobileRegisterVerify(String mobile) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.requestEglsMobileVerifyForRegister(mobile);
	}

	private void sendMobileRegister(String mobile, String pwd, String code) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.requestEglsMobileRegister(mobile, pwd, code);
	}
	
	private void sendMobileBindVerify(String phone) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.requestEglsMobileVerifyForBind(phone);
	}

	private void sendMobileBind(String userId, String mobile, String verifyCode, String password) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.requestEglsMobileBind(userId, mobile, verifyCode, password);
	}
	
	private void sendMobileRebind(String userId, String verifyCode) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.requestEglsMobileRebind(userId, verifyCode);
	}

    private void sendMailRegisterVerify(String mail) {
        lastRequestTime = System.currentTimeMillis();

        EglsNative.requestEglsMailVerifyForRegister(mail);
    }

    private void sendMailRegister(String mail, String pwd, String code) {
        lastRequestTime = System.currentTimeMillis();

        EglsNative.requestEglsMailRegister(mail, pwd, code);
    }

    private void sendMailBindVerify(String mail) {
        lastRequestTime = System.currentTimeMillis();

        EglsNative.requestEglsMailVerifyForBind(mail);
    }

    private void sendMailBind(String userId, String mail, String verifyCode, String password) {
        lastRequestTime = System.currentTimeMillis();

        EglsNative.requestEglsMailBind(userId, mail, verifyCode, password);
    }

    private void sendMailRebind(String userId, String verifyCode) {
        lastRequestTime = System.currentTimeMillis();

        EglsNative.requestEglsMailRebind(userId, verifyCode);
    }

	/**
	 * Login requests set the ad source on EglsNative first, so guest, account and channel logins
	 * all carry Settings.adFrom; sendChannelBind does not set it.
	 */
	private void sendAccountLogin(String userName, String password) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.setFrom(Settings.adFrom);
		
		EglsNative.requestEglsAccountLogin(userName, password);
	}
	
	private void sendGuestLogin(String udid) {
		lastRequestTime = System.currentTimeMillis();

		EglsNative.setFrom(Settings.adFrom);
		
		EglsNative.requestEglsGuestLogin(udid);
	}

	private void sendChannelAuth(String extra, String oauthId, String oauthAccessToken, String oauthRefreshToken) {
		lastRequestTime = System.currentTimeMillis();

		EglsNative.setFrom(Settings.adFrom);
		
		EglsNative.requestChannelAuth(extra, oauthId, oauthAccessToken, oauthRefreshToken);
	}

	private void sendChannelBind(String extra, String oauthId, String oauthAccessToken, String oauthRefreshToken) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.requestChannelBind(extra, oauthId, oauthAccessToken, oauthRefreshToken);
	}

    private void sendCaptcha(String account, String type, String extra) {
        lastRequestTime = System.currentTimeMillis();

        EglsNative.requestEglsCaptchaSend(account, type, extra);
    }

	private void sendCaptchaValidate(String code) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.requestEglsCaptchaValidate(code);
	}
	
	private void sendPasswordReset(String account, String newPassword) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.requestEglsPasswordReset(account, newPassword);
	}
	
	private void sendPasswordModify(String oldPassword, String newPassword) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.requestEglsPasswordModify(oldPassword, newPassword);
	}
	
	public void queryAccountInfo() {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.requestEglsAccountQuery();
	}
	
	public void verifyIdentityCard(String name, String idCard) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.requestIdentityCardVerify(name, idCard);
	}

	public void sendSdkActivity(String eglsActivityId) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.requestEglsSdkActivity(eglsActivityId);
	}
	
	public void sendKeepAlive() {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.requestEglsKeepAlive();
	}
	
	private void requestAliPay(String eproductId, String costAmount, String goodString) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.aliPay(eproductId, costAmount, goodString);
	}

	private void requestWxPay(String eproductId, String costAmount, String goodString) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.wxPay(eproductId, costAmount, goodString);
	}
	
	private void requestCardPay(String price, String productId, String cpOrderInfo, String carrierCode, String serialNumber, String pinCode) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.cardPay(price, productId, cpOrderInfo, carrierCode, serialNumber, pinCode);
	}
	
	private void requestGooglePay(String productId, String cost, String goodString) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.googlePay(productId, cost, goodString);
	}
	
	private void requestMyCardPay(String productId, String amount, String cpOrderInfo, String productName, String type, String isSandbox) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.myCardPay(productId, amount, cpOrderInfo, productName, type, isSandbox);
	}
	
	private void requestOneStorePay(String productId, String cost, String productInfo) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.oneStorePay(productId, cost, productInfo);
	}
	
	private void requestGashPay(String productId, String cost, String productInfo, String currency, String ip) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.gashPay(productId, cost, productInfo, currency, ip);
	}
	
	/**
	 * Status 0 from the session callback sends the Adyen payment with country, locale, PSP
	 * reference and session. Any other status goes to the purchase handler's onError with the
	 * status in the message, and nothing is sent.
	 */
	private void requestAdyenPay(final Activity a, final String productId, final String cost, final String cpOrderInfo) {
		AdyenHelper.getInstance().requestPurchase(a, new AdyenHelper.OnRequestPaymentSessionHandler() {
			@Override
			public void onRequestPaymentSession(int status, String pspReference, String paymentSession) {
				if(status == 0) {
					lastRequestTime = System.currentTimeMillis();
					
					EglsNative.adyenPay(productId, cost, cpOrderInfo, Settings.country, Settings.locale, pspReference, paymentSession);
				} else {
					if(EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
						EglsSupport.getInstance().getSDKPurchaseHandler().onError(a, true, "Adyen Pay Session Error(" + status + ")", true);
					}
				}
			}
		});
	}
	
	private void requestEcPay(String productId, String amount, String cpOrderInfo) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.ecPay(productId, amount, cpOrderInfo);
	}
	
	private void requestEbPay(String productId, String amount, String cpOrderInfo) {
		lastRequestTime = System.currentTimeMillis();
		
		EglsNative.ebPay(productId, amount, cpOrderInfo);
	}

	/**
	 * In single-bind mode only a saved guest account (isStatusZero) may open the bind page. In
	 * multi-bind mode the page opens when at least one channel offered for the publishment area is
	 * enabled and not yet bound. Otherwise the game gets onHandleChannelBind 2 with
	 * "CHANNEL_BIND_UNAVAILABLE".
	 */
	public void startChannelBind(Activity a) {
		if(ClientConfig.isSingleBind()) {
			if(null != EglsPlatformHelper.getInstance().getSavedAccount() && EglsPlatformHelper.getInstance().getSavedAccount().isStatusZero()) {
				a.startActivity(new Intent(a, EglsChannelBindActivity.class));
			} else {
				if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
					EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(2, "", "", "CHANNEL_BIND_UNAVAILABLE");
				}
			}
		} else if(ClientConfig.isMultiBind()) {
			int count = 0;
			
			if(EglsSupport.getInstance().isCNPublishment()) {
				if(ClientConfig.isEnableEglsSignIn) {
					if(ClientConfig.isMultiBind()) {
                        // The own account counts as bindable only while neither a mail address nor
                        // a mobile number is bound.
                        if (!EglsNative.isMultiBindMail() && !EglsNative.isMultiBindMobile()) {
                            count++;
                        }
					} else {
						count++;
					}
				}
				
				if(ClientConfig.isEnableWeChatSignIn) {
					if(!ClientConfig.isMultiBind() || !EglsNative.isMultiBindWechat()) {
						count++;
					}
				}
				
				if(ClientConfig.isEnableQQSignIn) {
					if(!ClientConfig.isMultiBind() || !EglsNative.isMultiBindQQ()) {
						count++;
					}
				}
			} else if(EglsSupport.getInstance().isKRPublishment()) {
				if(ClientConfig.isEnableGoogleSignIn) {
					if(!ClientConfig.isMultiBind() || !EglsNative.isMultiBindGoogle()) {
						count++;
					}
				}
				
				if(ClientConfig.isEnableFacebookSignIn) {
					if(!ClientConfig.isMultiBind() || !EglsNative.isMultiBindFacebook()) {
						count++;
					}
				}
			} else {
				// Example outside CN and KR: with Google and Facebook enabled, Google already
				// bound and everything else disabled, the count is 1 and the page opens. With
				// Facebook bound as well, the count is 0 and the unavailable report is sent.
				if(ClientConfig.isEnableEglsSignIn) {
					if(ClientConfig.isMultiBind()) {
                        if (!EglsNative.isMultiBindMail() && !EglsNative.isMultiBindMobile()) {
                            count++;
                        }
					} else {
						count++;
					}
				}
				
				if(ClientConfig.isEnableGoogleSignIn) {
					if(!ClientConfig.isMultiBind() || !EglsNative.isMultiBindGoogle()) {
						count++;
					}
				}
				
				if(ClientConfig.isEnableFacebookSignIn) {
					if(!ClientConfig.isMultiBind() || !EglsNative.isMultiBindFacebook()) {
						count++;
					}
				}
				
				if(ClientConfig.isEnableCRSignIn) {
					if(!ClientConfig.isMultiBind() || !EglsNative.isMultiBindCR()) {
						count++;
					}
				}
				
				if(ClientConfig.isEnableLineSignIn) {
					if(!ClientConfig.isMultiBind() || !EglsNative.isMultiBindLINE()) {
						count++;
					}
				}
			}
			
			if(count > 0) {
				a.startActivity(new Intent(a, EglsChannelBindActivity.class));
			} else {
				if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
					EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(2, "", "", "CHANNEL_BIND_UNAVAILABLE");
				}
			}
		}
	}

	/**
	 * Requires a stored user record and a non-null savedAccount, whose server id, role id, role
	 * level and VIP level, as written by updateUserInfo, go into the purchase page's extras. Every
	 * failed check shows a toast and opens nothing.
	 */
	public void openPurchaseActivity(Activity a, String costAmount, String eproductId, String goodName, String cpOrderInfo, String purchaseType, int purchaseFlag) {
		if(EglsNative.isHaveUserRecord()) {
			if(EglsSupport.getInstance().isNonePay()) {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			// The amount must be digits with an optional fractional part and must not be "0",
			// "0.0" or "0.00": "12.5" passes, while "-1", ".5" and "1e3" fail the pattern.
			if(FormatUtil.isEmpty(costAmount) || !costAmount.matches("[0-9]+(\\.[0-9]+)?") || costAmount.equals("0") || costAmount.equals("0.0") || costAmount.equals("0.00")) {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			if(FormatUtil.isEmpty(eproductId)) {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			if(FormatUtil.isEmpty(goodName)) {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
				
				return;
			}
			
			if(EglsSupport.getInstance().isCPGame() && FormatUtil.isEmpty(cpOrderInfo)) {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_45), Toast.LENGTH_SHORT).show();
				
				return;
			}

			String payUnit = Settings.eglsPayCurrency;
			boolean isSandbox = sandboxPayMode;
			// Extra parameter read from the app metadata key EGLS_PAY_OTHER_PARAM, empty when
			// absent; purchaseType defaults to "inapp".
			String otherParam = AppUtil.getAppMeta(a).getString("EGLS_PAY_OTHER_PARAM", "");
			
			Bundle bundle = new Bundle();
			bundle.putString("amount", costAmount);
			bundle.putString("productId", eproductId);
			bundle.putString("productName", goodName);
			bundle.putString("cpOrderInfo", cpOrderInfo);
			bundle.putString("payUnit", payUnit);
			bundle.putBoolean("isSandboxMode", isSandbox);
			bundle.putString("otherParam", otherParam);
			bundle.putInt("flag", purchaseFlag);
			bundle.putString("serverId", getSavedAccount().getUserId());
			bundle.putString("roleId", getSavedAccount().getChannelId());
			bundle.putInt("roleLevel", getSavedAccount().getRegisterType());
			bundle.putInt("vipLevel", getSavedAccount().getLastLoginType());
			bundle.putString("purchaseType", FormatUtil.isEmpty(purchaseType) ? "inapp" : purchaseType);

			Intent payIntent = new Intent(a, EglsPurchaseActivity.class);
			payIntent.putExtras(bundle);
			a.startActivity(payIntent);
		} else {
			if(null != a) {
				Toast.makeText(a, a.getString(R.string.egls_agp_sys_tip_78), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Installs the listener that performs platform initialisation, then lets EglsSupport and
	 * EglsPayment handle the activity's creation. The listener is installed first so it is already
	 * set when EglsSupport.onCreate runs.
	 */
	public void onGameCreate(final Activity a) {
		LogUtil.debug("EglsPlatformHelper -> onGameCreate(" + a.getClass().getSimpleName() + ")");
		
		EglsSupport.getInstance().setPlatformBaseInitProcessListener(new BaseInitProcessListener() {
			@Override
			public void onInitProcess(Activity a, int action) {
				LogUtil.debug("PlatformBaseInitProcessListener -> onInitProcess(" + action + ")");
				
				switch(action) {
				// Action 0 runs the full initialisation: default texts, sign-in options by
				// publishment area, device and app identifiers for EglsNative, restoring
				// savedAccount, registering the result receiver, and starting the profile request
				// once the advertising id has been tried.
				case 0:
					Settings.agreementText = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_loading);
					Settings.policyText = EglsSupport.getInstance().getApplication().getString(R.string.egls_agp_text_loading);
					
					if(EglsSupport.getInstance().isCNPublishment()) {
						ClientConfig.isEnableMobileSignIn = true;
					} else if(ClientConfig.isEnableMobileSignIn) {
						Settings.selectedAreaCodeIndex = 0;
						Settings.areaCodeInfos = new AreaCodeInfo[] { new AreaCodeInfo("臺灣", "00886") };
					}
					
					// WeChat and QQ sign-in are enabled only for CN publishment, Google and
					// Facebook only outside it.
					if(EglsSupport.getInstance().isCNPublishment()) {
						EglsPlatform.isEnableWeChatSignIn = true;
						EglsPlatform.isEnableQQSignIn = true;
						EglsPlatform.isEnableGoogleSignIn = false;
						EglsPlatform.isEnableFacebookSignIn = false;
					} else {
						EglsPlatform.isEnableWeChatSignIn = false;
						EglsPlatform.isEnableQQSignIn = false;
						EglsPlatform.isEnableGoogleSignIn = true;
						EglsPlatform.isEnableFacebookSignIn = true;
					}
					
					// EglsNative receives the log switch, package, versions, device details and
					// channel app ids here, before the profile request at the end of this case;
					// IMEI and Android id are set to empty strings.
					EglsNative.setEnableLog(LogUtil.isEnable() + "");
					EglsNative.setPackage(Settings.packageName);
					EglsNative.setClientVersion(AppUtil.getVersionName(EglsSupport.getInstance().getApplication()));
					EglsNative.setSdkVersion(Settings.useSdkVersion);
					EglsNative.setMac(Settings.deviceSerialNumber + Settings.deviceUniqueNumber);
					EglsNative.setUdid(AppUtil.getUniqueNumber(EglsSupport.getInstance().getApplication()));
					EglsNative.setDevice(AppUtil.getModelName());
					EglsNative.setBrand(Settings.deviceBrand);
					EglsNative.setChip(Settings.deviceCoreModel);
					EglsNative.setImei("");
					EglsNative.setAndroidId("");
					EglsNative.setSerialNo(Settings.deviceSerialNumber);
					EglsNative.setPlatformVersion(AppUtil.getPlatformVersion());
					EglsNative.setPlatformIsRoot(AppUtil.isRootSystem() + "");
					EglsNative.setLocale(Settings.locale);
					EglsNative.setAppId(Settings.eglsAppId);
					EglsNative.setWeChatAppId(Settings.wxAppId);
					EglsNative.setQQAppId(Settings.qqAppId);
					EglsNative.setGoogleClientId(Settings.googleClientId);
					EglsNative.setFacebookApplicationId(Settings.facebookAppId);
					EglsNative.setAliAppId(Settings.alipayAppId);
					EglsNative.setOneStoreAppId(Settings.oneStoreAppId);
					
					DatabaseManager dbm = new DatabaseManager(EglsSupport.getInstance().getApplication());
					Cursor cursor = null;
					// savedAccount is rebuilt from the last stored player row; for example
					// channel_token goes into avatarUrl, channel_uid into accessToken, extra_3
					// into lastAccount and extra_4 into extraInfo. If the last-player marker
					// exists but no row is returned, savedAccount stays an empty AccountInfo.
					if(dbm.hasLastData()) {
						savedAccount = new AccountInfo();

						cursor = dbm.queryPlayersWithLast();
						if(cursor.moveToFirst()) {
							String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
							savedAccount.setStatus(accountType);
							
							String userName = cursor.getString(cursor.getColumnIndex("login_type"));
							savedAccount.setUserName(userName);
							
							String userAccount = cursor.getString(cursor.getColumnIndex("user_account"));
							// Stored account and password are set with false, unlike the true used
							// for user input in the login methods.
							savedAccount.setAccount(userAccount, false);
							
							String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
							savedAccount.setToken(eglsAccount);
							
							String userPassword = cursor.getString(cursor.getColumnIndex("user_password"));
							savedAccount.setPassword(userPassword, false);
							
							String eglsUid = cursor.getString(cursor.getColumnIndex("egls_uid"));
							savedAccount.setOpenId(eglsUid);

							String channelUid = cursor.getString(cursor.getColumnIndex("channel_uid"));
							savedAccount.setAccessToken(channelUid);
							
							String eglsToken = cursor.getString(cursor.getColumnIndex("egls_token"));
							savedAccount.setRefreshToken(eglsToken);
							
							String channelToken = cursor.getString(cursor.getColumnIndex("channel_token"));
							savedAccount.setAvatarUrl(channelToken);
							
							String nickName = cursor.getString(cursor.getColumnIndex("extra_3"));
							savedAccount.setLastAccount(nickName);
							
							String extraInfo = cursor.getString(cursor.getColumnIndex("extra_4"));
							savedAccount.setExtraInfo(extraInfo);
						}
					}
					
					if(null != cursor) {
						cursor.close();
					}
					
					dbm.close();
					
					if(EglsSupport.getInstance().isKRPublishment()) {
						EglsPlatform.isEnableOpenNaverCafeOnEnterGame = true;
					}
					
					eventReceiver = new EventReceiver();

					IntentFilter filter = new IntentFilter();
					filter.addAction("com.norlavex.support.RECEIVER");
					filter.addAction("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
					filter.addAction("com.norlavex.support.RECEIVER_LOADED_POLICY");
					filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
					// From TIRAMISU on, runtime registration takes an export flag;
					// RECEIVER_NOT_EXPORTED limits delivery to this app, which is why
					// loadAgreement and loadPolicy set their package on the broadcast.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						EglsSupport.getInstance().getApplication().registerReceiver(eventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
					} else {
						EglsSupport.getInstance().getApplication().registerReceiver(eventReceiver, filter);
					}
					
					EglsTester.printDebug("continueInit():eglsAppId = " + Settings.eglsAppId);
					EglsTester.printDebug("continueInit():eglsPublishmentArea = " + Settings.eglsPublishmentArea);
					EglsTester.printDebug("continueInit():eglsPlatformServer = " + Settings.eglsPlatformServer);
					EglsTester.printDebug("continueInit():eglsPayChannel = " + Settings.eglsPayChannel);
					EglsTester.printDebug("continueInit():devicePhysicalWidth = " + Settings.devicePhysicalWidth);
					EglsTester.printDebug("continueInit():devicePhysicalHeight = " + Settings.devicePhysicalHeight);
					
					if(EglsPlatform.isWebMode) {
						initWebView(a);
					}

					// The advertising-id lookup blocks and must not run on the main thread, so it
					// runs here. The finally block runs even after the catch's return, so the
					// profile request is always started, and in init mode 1 the game is told right
					// away that init finished.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								AdvertisingIdClient.Info adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(a);
								if(null != adIdInfo) {
									Settings.adid = adIdInfo.getId();
								}
	
								EglsTester.printDebug("Runnable -> run():AAID = " + Settings.adid);
								EglsNative.setAdid(Settings.adid);
							} catch(Exception e) {
								e.printStackTrace();
								
								EglsNative.setAdid("");
								return;
							} finally {
								EglsPlatformHelper.getInstance().requestSdkProfile();
								
								if(Settings.sdkInitMode == 1) {
									if(EglsSupport.getInstance().isHaveSDKActionHandler()) {
										EglsSupport.getInstance().getSDKActionHandler().onHandleInit(0, "");
									}
								}
							}
						}
					}).start();
					
					break;
				// Action 2 ends the game through exitGame.
				case 2:
					exitGame(a);
					
					break;
				default:
					break;
				}
			}
		});
		
		EglsSupport.getInstance().onCreate(a, true);
		
		EglsPayment.getInstance().onCreate(a);
	}

	/**
	 * The floating menu resumes only while the overlay is enabled. A pending banner is shown once
	 * if the app metadata allows it (default true), and in fast-login mode it is held back on the
	 * first run; bannerPending is cleared even when nothing was shown.
	 */
	public void onGameResume(Activity a) {
		LogUtil.debug("EglsPlatformHelper -> onGameResume(" + a.getClass().getSimpleName() + ")");
		
		EglsSupport.getInstance().onResume(a);
		
		EglsPayment.getInstance().onResume(a);
		
		if(!overlayDisabled) {
			FloatMenuManager.getInstance().onGameResume(a);
		}
		
		if(bannerPending) {
			if(AppUtil.getAppMeta(EglsSupport.getInstance().getApplication()).getBoolean("isEnableShowBanner", true)) {
				if(EglsPlatform.isFastLogin()) {
					if(!AppUtil.isFirstRun()) {
						FloatBannerManager.getInstance().show(a, bannerPosition, EglsPlatform.isEnableBannerSwitch);
					}
				} else {
					FloatBannerManager.getInstance().show(a, bannerPosition, EglsPlatform.isEnableBannerSwitch);
				}
			}
			
			bannerPending = false;
		}
	}

	/**
	 * Hides the banner and pauses menu, payment and support in the reverse of onGameResume's
	 * order.
	 */
	public void onGamePause(Activity a) {
		LogUtil.debug("EglsPlatformHelper -> onGamePause(" + a.getClass().getSimpleName() + ")");
		
		FloatMenuManager.getInstance().onGamePause(a);
		
		EglsPayment.getInstance().onPause(a);
		
		EglsSupport.getInstance().onPause(a);
		
		FloatBannerManager.getInstance().hide(a);
	}

	/**
	 * All twelve stored callbacks are dropped, so results that arrive after the game's activity is
	 * gone reach none of them; payment is then destroyed before support.
	 */
	public void onGameDestroy(Activity a) {
		LogUtil.debug("EglsPlatformHelper -> onGameDestroy(" + a.getClass().getSimpleName() + ")");
		
		loginCallback = null;
		logoutCallback = null;
		bindCallback = null;
		unbindCallback = null;
		mobileRegisterCallback = null;
		mobileBindCallback = null;
		mailRegisterCallback = null;
		mailBindCallback = null;
		accountQueryCallback = null;
		changePasswordCallback = null;
		passwordResetCaptchaCallback = null;
		resetPasswordCallback = null;

		EglsPayment.getInstance().onDestroy(a);
		
		EglsSupport.getInstance().onDestroy(a);
	}

	/**
	 * The receiver is unregistered first, so native results are no longer routed into the helper
	 * while payment, native and support are released.
	 */
	public void release(Activity a) {
		LogUtil.debug("EglsPlatformHelper -> release(" + a.getClass().getSimpleName() + ")");
		
		if(null != eventReceiver) {
			EglsSupport.getInstance().getApplication().unregisterReceiver(eventReceiver);
			eventReceiver = null;
		}
		
		EglsPayment.getInstance().release(a);
		
		EglsNative.release();

		EglsSupport.getInstance().release(a);
	}
	
	public void setBannerParams(boolean isReady, String position) {
		bannerPending = isReady;
		bannerPosition = position;
	}

	/**
	 * Pushes the new page and makes it current, then runs its setup in the order initData,
	 * initViews, and changeUI with null.
	 */
	public void onPageCreate(EglsBaseActivity a) {
		if(null != a) {
			currentActivity = a;
			
			activityStack.push(currentActivity);
			EglsTester.printDebug("onPageCreate():" + activityStack.peek().getClass().getSimpleName());
			
			currentActivity.initData();
			currentActivity.initViews();
			currentActivity.changeUI(null);
		}
	}
	
	/**
	 * Moves the page to the top of activityStack. Stack.search counts from the top starting at 1,
	 * so size minus search is the index from the bottom: with [A, B, C] and C on top, search(A) is
	 * 3 and the index is 3 - 3 = 0, so A is removed and pushed again, giving [B, C, A].
	 */
	public void onPageStart(EglsBaseActivity a) {
		if(null != a) {
			currentActivity = a;
			
			if(!activityStack.contains(currentActivity)) {
				activityStack.push(currentActivity);
			} else {
				if(!currentActivity.equals(activityStack.peek())) {
					int index = activityStack.size() - activityStack.search(currentActivity);
					activityStack.remove(index);
					
					activityStack.push(currentActivity);					
				}
			}
			
			EglsTester.printDebug("onPageStart():" + activityStack.peek().getClass().getSimpleName());
			
			pageStartCount++;
		}
	}

	/**
	 * Same move-to-top rule as onPageStart, without touching pageStartCount.
	 */
	public void onPageResume(EglsBaseActivity a) {
		if(null != a) {
			currentActivity = a;
			
			if(!activityStack.contains(currentActivity)) {
				activityStack.push(currentActivity);
			} else {
				if(!currentActivity.equals(activityStack.peek())) {
					int index = activityStack.size() - activityStack.search(currentActivity);
					activityStack.remove(index);
					
					activityStack.push(currentActivity);
				}
			}
			
			EglsTester.printDebug("onPageResume():" + activityStack.peek().getClass().getSimpleName());
		}
	}

	/**
	 * The page is looked up only for logging, so it must already be on the stack: search returns
	 * -1 for a missing page, the index becomes size + 1 and elementAt throws. The zero-duration
	 * transition removes the exit animation.
	 */
	public void onPagePause(EglsBaseActivity a) {
		if(null != a) {
			int index = activityStack.size() - activityStack.search(a);
			EglsTester.printDebug("onPagePause():" + activityStack.elementAt(index).getClass().getSimpleName());
			
			a.overridePendingTransition(0, 0);
		}
	}
	
	/**
	 * pageStartCount drops by one for each stop, matching the increments in onPageStart; the same
	 * lookup rule as onPagePause applies.
	 */
	public void onPageStop(EglsBaseActivity a) {
		if(null != a) {
			pageStartCount--;
			
			int index = activityStack.size() - activityStack.search(a);
			EglsTester.printDebug("onPageStop():" + activityStack.elementAt(index).getClass().getSimpleName());

			if(pageStartCount == 0) {
			}
		}
	}

	/**
	 * Removes the page from wherever it sits in activityStack; currentActivity is not changed
	 * here.
	 */
	public void onPageDestroy(EglsBaseActivity a) {
		if(null != a) {
			int index = activityStack.size() - activityStack.search(a);
			EglsTester.printDebug("onPageDestroy():" + activityStack.elementAt(index).getClass().getSimpleName());
			
			activityStack.remove(index);
		}
	}
	
	/**
	 * Activity results go to the Weibo and Tencent helpers only while the sign-in or channel bind
	 * page is current.
	 */
	public void onPageResult(EglsBaseActivity a, int requestCode, int resultCode, Intent data) {
		currentActivity = a;
		
		if(isSignInPageActive() || isChannelBindPageActive()) {
			EglsTester.printDebug("onPageResult():" + activityStack.peek().getClass().getSimpleName());

			WeiBoHelper.getInstance().onActivityResult(requestCode, resultCode, data);
			
			TencentHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Fetches the agreement over http from the passport host, stores it in Settings.agreementText,
	 * and broadcasts RECEIVER_LOADED_AGREEMENT limited to this package; EventReceiver then
	 * refreshes an open check-rules page.
	 */
	public void loadAgreement() {
		StringUtil.uriToString("http://" + Settings.passportUrl + Settings.agreementUri, new StringUtil.OnLoadStringCallback() {
			@Override
			public void onLoaded(String value) {
				Settings.agreementText = value;
				
				Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
				intent.setPackage(EglsSupport.getInstance().getApplication().getPackageName());
				EglsSupport.getInstance().getApplication().sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Policy counterpart of loadAgreement, ending in RECEIVER_LOADED_POLICY and a refresh of the
	 * operation policy.
	 */
	public void loadPolicy() {
		StringUtil.uriToString("http://" + Settings.passportUrl + Settings.policyUri, new StringUtil.OnLoadStringCallback() {
			@Override
			public void onLoaded(String value) {
				Settings.policyText = value;
				
				Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_POLICY");
				intent.setPackage(EglsSupport.getInstance().getApplication().getPackageName());
				EglsSupport.getInstance().getApplication().sendBroadcast(intent);
			}
		});
	}
	
	/**
	 * Null until onGameCreate finds a stored last player or a login completes.
	 */
	public AccountInfo getSavedAccount() {
		return savedAccount;
	}
	
	public AccountInfo getCurrentAccount() {
		return currentAccount;
	}

	public void setFlavorsBasePackage(String basePackage) {
		ResUtil.setFlavorsBasePackage(basePackage);
	}
	
	/**
	 * Returns true for a major version below 4, or major 4 with minor 8 or less: "4.8.1" gives
	 * true, "4.9" false, "3.12" true. The string needs at least a numeric major and minor part;
	 * fewer parts or non-digits throw.
	 */
	public boolean isOverVersion(String version) {
		boolean result = false;
		String[] versions = version.split("[.]");
		int major = Integer.parseInt(versions[0]);
		int minor = Integer.parseInt(versions[1]);
		if(4 > major || (4 == major && 8 >= minor)) {
			result = true;
		}
		
		EglsTester.printDebug("isOverVersion(" + version + "):result = " + result);
		
		return result;
	}
	
	/**
	 * The index is kept only outside CN with mobile sign-in on; otherwise it becomes -1, which
	 * getAreaCode and getAreaCodeForUI turn into an empty string. A kept value must be a valid
	 * index into Settings.areaCodeInfos, because those getters index it directly.
	 */
	public void setSelectedAreaCode(int value) {
		if(!EglsSupport.getInstance().isCNPublishment() && ClientConfig.isEnableMobileSignIn) {
			Settings.selectedAreaCodeIndex = value;
		} else {
			Settings.selectedAreaCodeIndex = -1;
		}
	}

	public String getAreaCode() {
		if(Settings.selectedAreaCodeIndex >= 0) {
			return Settings.areaCodeInfos[Settings.selectedAreaCodeIndex].getCode();
		} else {
			return "";
		}
	}
	
	/**
	 * With "00886" selected, a nine-digit number gets a leading zero: "912345678" becomes
	 * "0912345678". Other lengths, other codes and null pass through unchanged.
	 */
	public String normalizePhoneNumber(String value) {
		String phone = value;
		if(getAreaCode().equals("00886")) {
			if(null != phone && phone.length() == 9) {
				phone = "0" + phone;
			}
		}
		
		return phone;
	}

	public String getAreaCodeForUI() {
		if(Settings.selectedAreaCodeIndex >= 0) {
			return Settings.areaCodeInfos[Settings.selectedAreaCodeIndex].getCodeForUI();
		} else {
			return "";
		}
	}
	
	public void setProfileServerOverride(int index) {
		profileServerOverride = index;
	}
	
	public void setPayCurrency(String unit) {
		Settings.eglsPayCurrency = unit;
	}
	
	public void setSandboxPayMode(boolean isSandbox) {
		sandboxPayMode = isSandbox;
	}
	
	public boolean isOverlayDisabled() {
		return overlayDisabled;
	}
	
	public void setOverlayDisabled(boolean disabled) {
		overlayDisabled = disabled;
	}
	
	/**
	 * Replaces the activity's whole content with the web view, so in web mode the portal page
	 * fills the game's screen.
	 */
	public void initWebView(Activity activity) {
		webView = new EglsWebView(activity);
		activity.setContentView(webView);
	}
	
	/**
	 * Empty or null URLs are ignored; any other URL needs initWebView to have run.
	 */
	public void loadUrl(String url) {
		if(!FormatUtil.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}
	
	public WebView getWebView() {
		return webView;
	}
	
	/**
	 * Copies the game's role data into savedAccount and the native layer. Field names differ from
	 * the keys: serverId to userId, serverName to serverTag, roleId to channelId, roleName to
	 * channelExtra, roleLevel to registerType, roleBalance to validateType, vipLevel to
	 * lastLoginType. Missing keys become "0", "" or 0. Without a saved account nothing happens;
	 * with one, extras must be non-null.
	 */
	public void updateUserInfo(Bundle extras) {
		if(null != savedAccount) {
			savedAccount.setUserId(extras.getString("serverId", "0"));
			EglsNative.setUserSubgame(savedAccount.getUserId());
			
			savedAccount.setServerTag(extras.getString("serverName", ""));
			
			savedAccount.setChannelId(extras.getString("roleId", "0"));
			EglsNative.setUserRoleId(savedAccount.getChannelId());

			savedAccount.setChannelExtra(extras.getString("roleName", ""));
			
			savedAccount.setRegisterType(extras.getInt("roleLevel", 0));
			EglsNative.setUserLevel(savedAccount.getRegisterType() + "");
			
			savedAccount.setValidateType(extras.getInt("roleBalance", 0));
			
			savedAccount.setLastLoginType(extras.getInt("vipLevel", 0));
			EglsNative.setUserVipLevel(savedAccount.getLastLoginType() + "");
		}
	}
	
	public OnSimpleActionCallback getLoginCallback() {
		return loginCallback;
	}

	public void setLoginCallback(OnSimpleActionCallback loginCallback) {
		this.loginCallback = loginCallback;
	}

	public OnSimpleActionCallback getLogoutCallback() {
		return logoutCallback;
	}

	public void setLogoutCallback(OnSimpleActionCallback logoutCallback) {
		this.logoutCallback = logoutCallback;
	}

	public OnSimpleActionCallback getBindCallback() {
		return bindCallback;
	}

	public void setBindCallback(OnSimpleActionCallback bindCallback) {
		this.bindCallback = bindCallback;
	}

	public OnSimpleActionCallback getUnbindCallback() {
		return unbindCallback;
	}

	public void setUnbindCallback(OnSimpleActionCallback unbindCallback) {
		this.unbindCallback = unbindCallback;
	}
	
	/**
	 * handleLoginRequest checks this before casting currentActivity to EglsSignInActivity.
	 */
	private boolean isSignInPageActive() {
		return (null != currentActivity) && (currentActivity instanceof EglsSignInActivity);
	}
	
	private boolean isChannelBindPageActive() {
		return (null != currentActivity) && (currentActivity instanceof EglsChannelBindActivity);
	}
	
	/**
	 * Entry point for native results and loaded texts. A RECEIVER intent carries state,
	 * requestCode and responseCode (each 0 when absent) plus an optional message, and goes to
	 * handlePlatformResult. The two LOADED actions refresh the agreement or policy text only when
	 * the current page is a check-rules page.
	 */
	private class EventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent){
			if(null != intent && null != intent.getAction()) {
				if(intent.getAction().equals("com.norlavex.support.RECEIVER")) {
					int type = intent.getIntExtra("state", 0);
					int request = intent.getIntExtra("requestCode", 0);
					int response = intent.getIntExtra("responseCode", 0);
					String extra = intent.getStringExtra("message");
					
					handlePlatformResult(type, request, response, extra);
				} else if(intent.getAction().equals("com.norlavex.support.RECEIVER_LOADED_AGREEMENT")) {
					if(currentActivity instanceof EglsCheckRulesActivity) {
						((EglsCheckRulesActivity)currentActivity).refreshAgreement();
					}
				} else if(intent.getAction().equals("com.norlavex.support.RECEIVER_LOADED_POLICY")) {
					if(currentActivity instanceof EglsCheckRulesActivity) {
						if(currentActivity instanceof EglsCheckRulesActivity) {
							((EglsCheckRulesActivity)currentActivity).refreshOperationPolicy();
						}					
					}
				} else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					ConnectivityManager connManager = (ConnectivityManager)EglsSupport.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
					
					if(null == networkInfo || networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					}
				}
			}
		}
	}
}
