/*
 * Sets up and coordinates a game platform SDK through one shared singleton. init reads manifest
 * meta-data into the config, loads property files, picks server flags and starts a
 * runtime-permission flow. When the storage permission is granted, the shared permission callback
 * sends device and config values to NativeManager, starts a network service and registers
 * PolicyReceiver, which reports the init result to the init listener. login sends a request to the
 * native layer or a social sign-in helper by account type, and handleLoginResult runs a second
 * queryAccount step before it saves the account and notifies the login listener. Callers must run
 * init first and forward the host activity's lifecycle calls.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.norlavex.platform.account.AGPAccountLoginActivity;
import com.norlavex.platform.account.AGPPermissionActivity;
import com.norlavex.platform.analytics.AnalyticsHelper;
import com.norlavex.platform.backend.AGPNetworkCommunicationService;
import com.norlavex.platform.database.DbManager;
import com.norlavex.platform.igaw.IgawHelper;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.platform.interfaces.AGPProcessListener;
import com.norlavex.platform.interfaces.AGPRegisterProcessListenter;
import com.norlavex.platform.interfaces.OnPermissionCallback;
import com.norlavex.platform.model.RecordInfo;
import com.norlavex.platform.model.SecureConfig;
import com.norlavex.platform.model.ServerInfo;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.overlay.OverlayManager;
import com.norlavex.platform.usercenter.AGPAuthenticationActivity;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPPermissionUtil;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.utils.AGSLogUtil;
import com.norlavex.socialization.wechat.WeChatHelper;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.ResUtil;
import com.facebook.FacebookException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 描述：EGLS SDK管理类
 */
public class AGPManager {

  /**
   * Host activity stored by init. The receiver, the permission callback, initPlayerProperties and
   * onDestroy all dereference it, so init must run before them.
   */
  private Activity activity = null;
  private AGPInitProcessListener initListener = null;
  private AGPLoginProcessListener loginListener = null;
  private AGPRegisterProcessListenter registerListener = null;
  private AGPClientPayProcessListener payListener = null;
  /**
   * Non-null only while registered. It is registered on the background thread in onActive and
   * cleared either by its own successful policy response or in onDestroy.
   */
  private PolicyReceiver policyReceiver = null;
  /**
   * Set only after a successful queryAccount result. The overlay-permission branch of onActive
   * reads its account type, so that branch expects a completed login.
   */
  private SecureConfig accountInfo = null;
  /**
   * Permissions requested one at a time after each grant, indexed by permissionIndex. The getter
   * returns this list itself, so callers fill it directly.
   */
  private List<String> permissionQueue = new ArrayList<String>();
  /**
   * Position of the next queued permission. It is post-incremented in onActive, so it equals the
   * number of queued permissions already requested.
   */
  private int permissionIndex = 0;
  private String channelTag = "";
  /**
   * Value sent to NativeManager.setSdkVersion. It comes from manifest meta-data in onActive, with
   * a fixed fallback.
   */
  private String sdkVersion = null;

  /**
   * Read once when the singleton is built. On an 8-core device this gives a pool of 8 threads.
   */
  private final int threadCount = Runtime.getRuntime().availableProcessors();

  private boolean loginInProgress = false;
  private boolean payInProgress = false;

  /**
   * The next three flags are written together by init from the server type.
   */
  private boolean isCnServer = false;
  private boolean isKrServer = false;
  private boolean isCafeEnabled = false;

  private boolean googlePlayEnabled = false;
  private boolean myCardEnabled = false;
  private boolean oneStoreEnabled = false;
  private boolean gashEnabled = false;
  private boolean isWeChatEnabled = false;

  /**
   * Set true by init before the permission flow. onActive checks it before running the SDK
   * bootstrap and before walking the queue, and onClosed checks it before closing the host.
   */
  private boolean initialized = false;
  /**
   * Only ever set false, in the overlay-granted branch of onActive.
   */
  private boolean authInProgress = false;

  /**
   * Stays true until init applies the server type.
   */
  private boolean isDefaultEnabled = true;

  /**
   * Created lazily by getConfig, so it is never null to callers.
   */
  private ServerInfo config = null;
  private RecordInfo serverConfig = null;
  /**
   * Non-cancelable loading dialog created in init and dropped in onDestroy.
   */
  private LoadingDialog progressDialog = null;

  private File globalPropFile;
  private File playerPropFile;

  private HashMap<String, String> globalProps;
  private HashMap<String, String> playerProps;

  /**
   * Exposed through getExecutor. Nothing in this class submits work to it.
   */
  private ExecutorService executor = Executors.newFixedThreadPool(threadCount);

  private static AGPManager instance = null;

  /**
   * Synchronized lazy creation. All shared state lives on this one instance, and even the
   * instance's own code reaches it through getInstance.
   */
  public synchronized static AGPManager getInstance() {

    if (null == instance) {

      instance = new AGPManager();
    }
    return instance;
  }

  /**
   * Private so getInstance is the only way to obtain the manager.
   */
  private AGPManager() {

  }

  /**
   * Configures the SDK from manifest meta-data and starts permissions. When it returns early, the
   * listener is never called. After a full run, the init result arrives later, through
   * PolicyReceiver, once the storage permission is granted.
   */
  public void init(final Activity activity, String gameVersion, final AGPInitProcessListener listener) {

    // If either argument is null, nothing happens and no callback fires.
    if (null != activity && null != listener) {

      // A missing or empty app id makes init stop silently.
      String appId = AppUtil.getAppMeta(activity).getString("EGLS_APP_ID", "");

      if (TextUtils.isEmpty(appId)) {

        return;

      }

      // A server type of 0 is the absent-key default and is treated as not configured.
      int serverType = AppUtil.getAppMeta(activity).getInt("EGLS_SERVER_TYPE", 0);

      if (serverType == 0) {

        return;

      }

      // Tells Logger whether the version meta-data key is present and non-empty.
      if (TextUtils.isEmpty(AppUtil.getAppMeta(activity).getString("EGLS_AGP_VERSION", ""))) {

        Logger.setHasAgpVersion(false);

      } else {

        Logger.setHasAgpVersion(true);
      }

      // Global properties load before the debug check below, so a debug switch in the property
      // file can enable Logger in time to keep native printing on.
      AGPManager.getInstance().initGlobalProperties();

      NativeManager.init();

      // Native printing stays off unless debug was enabled.
      if (!Logger.isDebugEnabled()) {

        NativeManager.setPrint(false, 0);
      }

      Logger.info("[AGPHelper - onCreate()]");

      if (null != activity) {

        AGPManager.getInstance().setActivity(activity);
      }

      if (null != listener) {

        AGPManager.getInstance().setInitListener(listener);
      }

      // Defaults to -1 when the key is absent. No enum ordinal is negative, so initPaySetting
      // later turns all four pay flags off.
      int payChannel = AppUtil.getAppMeta(AGPManager.getInstance().getActivity()).getInt("EGLS_PAY_CHANNEL", -1);

      // These config values are read back in onActive and sent to NativeManager.
      AGPManager.getInstance().getConfig().setAppId(appId);
      AGPManager.getInstance().getConfig().setPayChannel(payChannel);
      AGPManager.getInstance().getConfig().setServerType(serverType);
      AGPManager.getInstance().getConfig().setGameVersion(gameVersion);

      String weChatAppId = AppUtil.getAppMeta(activity).getString("wx_app_id", "");

      AGPManager.getInstance().getConfig().setWeChatAppId(weChatAppId);

      String googleClientId = AppUtil.getAppMeta(activity).getString("CHANNEL_SERVER_CLIENT_ID", "");

      AGPManager.getInstance().getConfig().setGoogleClientId(googleClientId);

      // Needs the activity stored just above, because the player directory name comes from the
      // package name.
      AGPManager.getInstance().initPlayerProperties();

      AGPManager.getInstance().getSdkCore().init(activity);

      AGPManager.getInstance().getIgawHelper().checkState(activity);

      AGSManager.initSDK(activity);

      // cn turns off the kr, cafe and default flags. kr turns on kr, cafe and default. Any other
      // non-zero type turns on kr and cafe but leaves default off.
      if (serverType == Constants.ServerType.cn.ordinal()) {

        AGPManager.getInstance().setCnServer(true);

        AGPManager.getInstance().setKrServer(false);
        AGPManager.getInstance().setCafeEnabled(false);

        AGPManager.getInstance().setDefaultEnabled(false);

      } else if (serverType == Constants.ServerType.kr.ordinal()) {

        AGPManager.getInstance().setCnServer(false);
        AGPManager.getInstance().setKrServer(true);
        AGPManager.getInstance().setCafeEnabled(true);

        AGPManager.getInstance().setDefaultEnabled(true);

      } else {

        AGPManager.getInstance().setCnServer(false);
        AGPManager.getInstance().setKrServer(true);
        AGPManager.getInstance().setCafeEnabled(true);

        AGPManager.getInstance().setDefaultEnabled(false);
      }

      // Not cancelable, so the user cannot dismiss it by pressing back.
      progressDialog = new LoadingDialog(activity);
      progressDialog.setCancelable(false);
      progressDialog.setProgress(0x1);
      progressDialog.setShowPercent(false);

      // Set before the permission flow, because the storage grant in onActive runs the bootstrap
      // only when this is true.
      initialized = true;

      // 首次运行且为运行时权限系统时，先进入权限画面
      if (DeviceInfo.checkFirstRun(AGPManager.this.activity)) {

        // On first run, with both the target SDK and the device at API 23 or higher, init hands
        // off to the permission screen and skips the direct storage request.
        int targetSdkVersion = AGPManager.this.activity.getApplicationInfo().targetSdkVersion;
        int sdkVersion = Build.VERSION.SDK_INT;

        if (targetSdkVersion >= Build.VERSION_CODES.M && sdkVersion >= Build.VERSION_CODES.M) {

          activity.startActivity(new Intent(activity, AGPPermissionActivity.class));

          return;

        }
      }

      // Granting this permission leads to the permissionCallback's onActive, which continues the
      // SDK bootstrap.
      AGPManager.getInstance().requestPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");

      return;
    }
  }

  // Activity周期托管函数 - 【必须调用】
  public void onResume() {

    // The overlay appears only when the native layer reports a logged-in session.
    if (NativeManager.isLogin()) {

      OverlayManager.getInstance().show(AGPManager.this.activity);
    }

    getSdkCore().activateApp();
    getIgawHelper().onResume();
  }

  // Activity周期托管函数 - 【必须调用】
  public void onPause() {

    // Hides the overlay on pause, matching its display in onResume.
    OverlayManager.getInstance().hideIfShown(AGPManager.this.activity);

    getSdkCore().deactivateApp();
    getIgawHelper().onPause();
  }

  // Activity周期托管函数 - 【必须调用】
  public void onDestroy() {

    // Without a stored activity, the overlay and service cleanup are skipped.
    if (null != activity) {

      AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_text_end")));

      OverlayManager.getInstance().destroy(activity);

      // serviceIntent is set only once the background bootstrap thread has run, so an earlier
      // destroy has no service to stop.
      if (null != serviceIntent) {

        activity.stopService(serviceIntent);
      }
    }

    progressDialog = null;

    // The receiver unregisters itself after a successful policy response, so this only covers a
    // pending or failed one.
    if (null != policyReceiver) {

      AGPManager.getInstance().getActivity().unregisterReceiver(policyReceiver);
      policyReceiver = null;
    }

    AGSManager.onDestory();

    NativeManager.destroy();
  }

  public void onNewIntent(Intent intent) {

    // Forwards the new intent to the IgawHelper singleton.
    getInstance().getIgawHelper().onNewIntent(intent);
  }

  // Activity周期托管函数 - 【必须调用】
  public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    // Routes permission results to AGPPermissionUtil, which reports outcomes to
    // permissionCallback.
    AGPPermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
  }

  // Activity周期托管函数 - 【必须调用】
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Gives AGPPermissionUtil the result first, then the Facebook helper, so each one can handle
    // its own request codes.
    AGPPermissionUtil.onActivityResult(activity, requestCode, resultCode, data);

    AGSManager.getFacebookHelper().onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Finishes the stored host activity. permissionCallback uses it when a permission is refused
   * after init.
   */
  public void closeActivity() {
    if (null != activity) {
      activity.finish();
    }

  }

  /**
   * Every request shares permissionCallback, so its outcome always reaches onContinue, onClosed or
   * onActive below.
   */
  public void requestPermission(Activity activity, String permission) {

    AGPPermissionUtil.requestRuntimePermission(activity, permission, permissionCallback);

  }

  /**
   * Starts a login by the numeric account type, compared against LoginType ordinals. A type that
   * matches no branch does nothing. Native calls only start the request, and handleLoginResult
   * handles what comes back.
   */
  public void login(final Activity activity, final boolean loginFlag,final SecureConfig secureConfig, final AGPProcessListener processListener) {

    // parseInt throws NumberFormatException on a null or non-numeric account type.
    int currentType = Integer.parseInt(secureConfig.getAccountType());

    if (currentType == PlatformConstants.LoginType.Quick.ordinal()) {

      // Guest logins get the localized guest label as their nickname.
      secureConfig.setNickName(activity.getString(ResUtil.getStringId(activity, "egls_agp_text_guest")));

      // 向进程发出游客登录请求

      NativeManager.loginQuick(AgpTools.getAgmFreeAccount());

    } else if (currentType == PlatformConstants.LoginType.EGLS.ordinal()) {

      // A null or empty stored password sends the user back to the account-login screen, finishes
      // the calling activity and reports onError with null.
      if (null == secureConfig.getUserPassword() || secureConfig.getUserPassword().length() == 0) {

        Toast.makeText(activity, activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_9")), Toast.LENGTH_SHORT).show();

        Bundle data = new Bundle();
        data.putBoolean("isOtherAccount", false);
        data.putString("accountType", secureConfig.getAccountType());
        // 账号
        data.putString("userAccount", secureConfig.getUserAccount());

        Intent intent = new Intent(activity, AGPAccountLoginActivity.class);
        intent.putExtras(data);

        activity.startActivity(intent);
        activity.finish();

        if (null != processListener) {

          processListener.onError(null);
        }

      } else {

        // The stored account and password go through AgpTools.decryptDes before they are used as
        // the nickname and native credentials.
        secureConfig.setNickName(AgpTools.decryptDes(secureConfig.getUserAccount()));

        // 向进程发出EGLS登录请求

        NativeManager.login(AgpTools.decryptDes(secureConfig.getUserAccount()), AgpTools.decryptDes(secureConfig.getUserPassword()));
      }

    } else if (currentType == PlatformConstants.LoginType.GooglePlus.ordinal()) {

      // Google sign-in uses request code 0x1. On success it stores the token, uid and role, clears
      // the plain account, and sends the request-type ordinal as a decimal string to the native
      // layer.
      AGSManager.getGoogleSignInHelper().requestLogin(activity, 0x1, loginFlag, new GoogleSignInHelper.GoogleSignInCallback() {

        @Override
        public void onSuccess(String data, String uid, String role) {

          secureConfig.setChannelToken(data);
          secureConfig.setChannelUid(uid);
          secureConfig.setNickName(role);

          secureConfig.setUserAccount("", false);

          // 向进程发出Google登录请求
          NativeManager.channelLogin(PlatformConstants.RequestType.loginThirdGoogle.ordinal() + "", uid, data);

          Logger.debug("[GoogleSignInCallback][onSuccess():uid = " + uid + "]");
          Logger.debug("[GoogleSignInCallback][onSuccess():data = ***]");

          // onFinish reports that the channel request was sent, not that the server accepted it.
          if (null != processListener) {

            processListener.onFinish(null);
          }
        }

        @Override
        public void onError() {

          if (null != processListener) {

            processListener.onError(null);
          }
        }

        @Override
        public void onCancel() {

          if (null != processListener) {

            processListener.onCancel(null);
          }
        }
      });

    } else if (currentType == PlatformConstants.LoginType.Facebook.ordinal()) {

      // Facebook follows the same steps as Google. It stores the token, uid and role, then sends
      // the request through channelLogin.
      AGSManager.getFacebookHelper().requestLogin(activity, 0x1, loginFlag, new FacebookHelper.FacebookSignInCallback() {

        @Override
        public void onSuccess(String data, String uid, String role) {

          secureConfig.setChannelToken(data);
          secureConfig.setChannelUid(uid);
          secureConfig.setNickName(role);

          secureConfig.setUserAccount("", false);

          // 向进程发出Facebook登录请求
          NativeManager.channelLogin(PlatformConstants.RequestType.loginThirdFacebook.ordinal() + "", uid, data);

          Logger.debug("[FacebookHelperCallback][onSuccess():uid = " + uid + "]");
          Logger.debug("[FacebookHelperCallback][onSuccess():token = ***]");

          if (null != processListener) {

            processListener.onFinish(null);
          }
        }

        @Override
        public void onError(FacebookException exception) {

          if (null != processListener) {

            processListener.onError(null);
          }
        }

        @Override
        public void onCancel() {

          if (null != processListener) {

            processListener.onCancel(null);
          }
        }
      });

    } else if (currentType == PlatformConstants.LoginType.WeChat.ordinal()) {

      // The WeChat callback returns only a token, so the uid is sent empty. The openId is read
      // later from the native ext JSON in handleLoginResult.
      AGSManager.getWeChatHelper().requestLogin(activity, new WeChatHelper.WeChatSignInCallback() {

        @Override
        public void onSuccess(String data) {

          secureConfig.setChannelToken(data);
          secureConfig.setChannelUid("");

          secureConfig.setUserAccount("", false);

          // 向进程发出微信登录请求
          NativeManager.channelLogin(PlatformConstants.RequestType.loginThirdWeChat.ordinal() + "", "", data);

          if (null != processListener) {

            processListener.onFinish(null);
          }
        }

        @Override
        public void onError(int errorCode, String description) {

          if (null != processListener) {

            processListener.onError(null);
          }
        }

        @Override
        public void onCancel() {

          if (null != processListener) {

            processListener.onCancel(null);
          }
        }
      });
    }
  }

  /**
   * Handles native results in two stages. A successful login request of any type clears
   * loginInProgress and triggers queryAccount with the login token. A successful queryAccount
   * saves the account and notifies the login listener. Other result codes show a toast and report
   * failure.
   */
  public void handleLoginResult(final Activity activity, final SecureConfig secureConfig, int requestCode, int resultCode, String message) {

    // Result codes are compared against ResultCode ordinals. Any unmatched code falls through to
    // the generic error branch at the end.
    if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {

      if (requestCode == PlatformConstants.RequestType.loginQuick.ordinal()) {

        AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_6")));

        AGPManager.getInstance().setLoginInProgress(false);

        NativeManager.queryAccount(NativeManager.getLoginToken());

      } else if (requestCode == PlatformConstants.RequestType.login.ordinal()) {

        AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_6")));

        AGPManager.getInstance().setLoginInProgress(false);

        NativeManager.queryAccount(NativeManager.getLoginToken());

      } else if (requestCode == PlatformConstants.RequestType.loginThirdWeChat.ordinal()) {

        AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_6")));

        AGPManager.getInstance().setLoginInProgress(false);

        // Token and openId stay empty if ext is missing or is not valid JSON, because the parse
        // error is only printed.
        String token = "";
        String openId = "";

        try {

          String ext = NativeManager.getExt();

          Logger.info("ext = ***");

          JSONObject jsonObject = new JSONObject(ext);

          token = jsonObject.optString("accessToken", "");
          openId = jsonObject.optString("openId", "");

        } catch (Exception e) {

          e.printStackTrace();
        }

        Logger.info("accessToken = ***");
        Logger.info("openId = " + openId);

        // For WeChat, queryAccount waits for the user-info response, which also fixes the nickname
        // and WeChat account type before the account is saved.
        AGSManager.getWeChatHelper().requestUserInfo(token, openId, new WeChatHelper.RequestUserInfoCallback() {

          @Override
          public void onResponse(String nickname, int userId, String userName) {

            secureConfig.setNickName(nickname);

            secureConfig.setAccountType(PlatformConstants.LoginType.WeChat.ordinal() + "");

            NativeManager.queryAccount(NativeManager.getLoginToken());
          }
        });

      } else if (requestCode == PlatformConstants.RequestType.loginThirdGoogle.ordinal()) {

        AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_6")));

        AGPManager.getInstance().setLoginInProgress(false);

        NativeManager.queryAccount(NativeManager.getLoginToken());

      } else if (requestCode == PlatformConstants.RequestType.loginThirdFacebook.ordinal()) {

        AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_6")));

        AGPManager.getInstance().setLoginInProgress(false);

        NativeManager.queryAccount(NativeManager.getLoginToken());

      } else if (requestCode == PlatformConstants.RequestType.queryAccount.ordinal()) {

        // 保存并跳入游戏
        AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_8")));

        // Copies the native session into secureConfig so the database and listener below see the
        // same values.
        secureConfig.setEglsToken(NativeManager.getLoginToken());

        secureConfig.setEglsUid(NativeManager.getLoginPassportAccountId());

        secureConfig.setEglsAccount(NativeManager.getLoginPassportAccount(), true);

        secureConfig.setMobile(NativeManager.getAccountMobile(), true);

        secureConfig.setEmail(NativeManager.getAccountMail(), true);

        // clearLast runs before replaceLast, so this account is left as the recorded last login.
        // replacePlayer stores the full record, then the handle is closed.
        DbManager dbManager = new DbManager(activity);

        dbManager.clearLast();

        dbManager.replaceLast(secureConfig.getEglsAccount());

        dbManager.replacePlayer(secureConfig);

        dbManager.close();

        // This stored record later supplies the account type to the overlay-permission branch of
        // onActive.
        AGPManager.getInstance().setAccountInfo(secureConfig); // 登录信息

        // The analytics "login" event carries the result code, the session ids and the server
        // message.
        Map<String,Object> data = new HashMap<String, Object>();

        data.put("resultCode", resultCode);

        data.put("eglsToken", secureConfig.getEglsToken());
        data.put("eglsUid", secureConfig.getEglsUid());
        data.put("eglsAccount",secureConfig.getEglsAccount());

         data.put("msg", message);

        AGPManager.getInstance().getSdkCore().trackEvent(activity, "login", data);
        AGPManager.getInstance().getIgawHelper().eventIgawSocialLogin();

        // The fourth argument is the account type. The generic error branch passes the message in
        // that position instead.
        if (null != AGPManager.getInstance().getLoginListener()) {

          // 参数：登录结果（resultCode），TOKEN(token)，UID(uid)，登录类型

          AGPManager.getInstance().getLoginListener().onLoginProcess(resultCode, secureConfig.getEglsToken(), secureConfig.getEglsUid(), secureConfig.getAccountType());
        }
      }

    } else if (resultCode == PlatformConstants.ResultCode.AUTHENTICATION_FAIL.ordinal()) {

      // On authentication failure, the user returns to the account-login screen without any
      // listener callback.
      Toast.makeText(activity, activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_9")), Toast.LENGTH_SHORT).show();

      Bundle data = new Bundle();
      data.putBoolean("isOtherAccount", false);
      data.putString("accountType", secureConfig.getAccountType());
      // 账号
      data.putString("userAccount", secureConfig.getUserAccount());

      Intent intent = new Intent(activity, AGPAccountLoginActivity.class);
      intent.putExtras(data);

      activity.startActivity(intent);
      activity.finish();


    } else if (resultCode == PlatformConstants.ResultCode.LOGIN_FAIL.ordinal()) {

      // Builds the toast from a prefix, the label for the login type and a suffix. WeChat and any
      // other type leave the message empty.
      AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_7")));

      AGPManager.getInstance().setLoginInProgress(true);

      String tipMessage = "";

      // parseInt again, so a non-numeric account type throws here too.
      int currentType = Integer.parseInt(secureConfig.getAccountType());

      if (currentType == PlatformConstants.LoginType.Quick.ordinal()) {

        tipMessage = activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_3")) + activity.getString(ResUtil.getStringId(activity, "egls_agp_text_guest")) + activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_4"));

      } else if (currentType == PlatformConstants.LoginType.EGLS.ordinal()) {

        tipMessage = activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_3")) + activity.getString(ResUtil.getStringId(activity, "egls_agp_text_egls")) + activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_4"));

      } else if (currentType == PlatformConstants.LoginType.GooglePlus.ordinal()) {

        tipMessage = activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_3")) + activity.getString(ResUtil.getStringId(activity, "egls_agp_text_google")) + activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_4"));

      } else if (currentType == PlatformConstants.LoginType.Facebook.ordinal()) {

        tipMessage = activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_3")) + activity.getString(ResUtil.getStringId(activity, "egls_agp_text_facebook")) + activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_4"));
      }

      Toast.makeText(activity, tipMessage, Toast.LENGTH_SHORT).show();

      // The listener is told through onTokenFailure instead of onLoginProcess.
      if (null != AGPManager.getInstance().getLoginListener()) {

        AGPManager.getInstance().getLoginListener().onTokenFailure();
      }

    } else {

      // 错误提示
      Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

      // The server message is shown as a toast and is also passed to the listener with null token
      // and uid.
      if (null != AGPManager.getInstance().getLoginListener()) {

        AGPManager.getInstance().getLoginListener().onLoginProcess(resultCode, null, null, message);
      }
    }
  }

  public boolean isCnServer() {

    return isCnServer;
  }

  public void setCnServer(boolean cnServer) {

    isCnServer = cnServer;
  }

  public boolean isKrServer() {

    return isKrServer;
  }

  public void setKrServer(boolean krServer) {

    isKrServer = krServer;
  }

  public boolean isGooglePlayEnabled() {

    return googlePlayEnabled;
  }

  public void setGooglePlayEnabled(boolean googlePlayEnabled) {

    this.googlePlayEnabled = googlePlayEnabled;
  }

  public boolean isMyCardEnabled() {

    return myCardEnabled;
  }

  public void setMyCardEnabled(boolean myCardEnabled) {

    this.myCardEnabled = myCardEnabled;
  }

  public boolean isOneStoreEnabled() {

    return oneStoreEnabled;
  }

  public void setOneStoreEnabled(boolean oneStoreEnabled) {

    this.oneStoreEnabled = oneStoreEnabled;
  }

  public boolean isGashEnabled() {

    return gashEnabled;
  }

  public void setGashEnabled(boolean gashEnabled) {

    this.gashEnabled = gashEnabled;
  }

  public boolean isCafeEnabled() {

    return isCafeEnabled;
  }

  public void setCafeEnabled(boolean cafeEnabled) {

    isCafeEnabled = cafeEnabled;
  }

  public boolean isWeChatEnabled() {

    return isWeChatEnabled;
  }

  public void setWeChatEnabled(boolean weChatEnabled) {

    isWeChatEnabled = weChatEnabled;
  }

  /**
   * No field is involved, because this returns the AnalyticsHelper singleton directly.
   */
  public AnalyticsHelper getSdkCore() {

    return AnalyticsHelper.getInstance();
  }

  public IgawHelper getIgawHelper() {

    return IgawHelper.getInstance();
  }

  /**
   * Forwards code and param to the social helper with both trailing boolean arguments set to
   * false.
   */
  public void requestNaverCafe(Activity activity, int code, String param) {

    AGSManager.getNaverHelper().requestNaverCafe(activity, code, param, false, false);
  }

  public boolean isDefaultEnabled() {

    return isDefaultEnabled;
  }

  public void setDefaultEnabled(boolean defaultEnabled) {

    isDefaultEnabled = defaultEnabled;
  }

  /**
   * Builds a directory under external storage whose name is the package name passed through
   * AgpTools.encryptDes. It creates player.prop there if missing and loads it into playerProps.
   * The activity must already be set.
   */
  public void initPlayerProperties() {

    String gameDirString = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ("EGLS");
    /*
     * 判断游戏目录是否存在
     */
    File gameDir = new File(gameDirString);
    if (null != gameDir && !gameDir.exists()) {
      gameDir.mkdirs();
    }
    String packageDirString = gameDir.getAbsolutePath() + File.separator + AgpTools.encryptDes(activity.getPackageName());
    /*
     * 游戏属性文件所在目录
     */
    File packageDir = new File(packageDirString);
    if (null != packageDir && !packageDir.exists()) {
      packageDir.mkdirs();
    }
    String playerConfigFilePath = packageDir.getAbsolutePath() + File.separator + ("player.prop");
    /*
     * 游戏属性文件
     */
    playerPropFile = new File(playerConfigFilePath);
    // If createNewFile fails, the error is only printed. The file then does not exist, the load
    // below is skipped and the map stays empty.
    if (null != playerPropFile && !playerPropFile.exists()) {
      try {
        playerPropFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Loads only a regular file, so a directory at that path leaves the map untouched.
    if (playerPropFile.exists() && playerPropFile.isFile()) {

      FileUtil.loadPropFile(playerPropFile, AGPManager.getInstance().getPlayerProps());

    }
    if (null != AGPManager.getInstance().getPlayerProps() && AGPManager.getInstance().getPlayerProps().size() > 0) {

      /**
       * 本地文件属性操作结束
       */

    }
  }

  /**
   * Assigned on the bootstrap thread in onActive and used by onDestroy to stop the service.
   */
  Intent serviceIntent = null;

  /**
   * Receives the network service's broadcast for the policy request. A state code of 0 or 2
   * reports failure. Otherwise, only a requestPolicy response is handled. Success saves the policy
   * host, sets pay flags, reports code 0 and unregisters the receiver. Failure reports code 2 and
   * leaves the receiver registered.
   */
  private class PolicyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

      Logger.info("[PolicyReceiver][onReceive():START]");

      AGPDebugUtil.printInfo(activity.getString(ResUtil.getStringId(activity, "egls_agp_sys_tip_38")));

      int code = 0X00;

      // A broadcast without the stateCode extra gets 0 and is treated as failure.
      int stateCode = intent.getIntExtra("stateCode", 0x00);

      AGPDebugUtil.printInfo("stateCode = " + stateCode);

      if (stateCode == 0x02 || stateCode == 0x00) {

        Toast.makeText(AGPManager.this.activity, AGPManager.this.activity.getString(ResUtil.getStringId(AGPManager.this.activity, "egls_agp_sys_tip_5")), Toast.LENGTH_LONG).show();

        if (null != AGPManager.getInstance().getInitListener()) {

          AGPManager.getInstance().getInitListener().onInitSDK(2, NativeManager.getPassportMessage());
        }

      } else {

        // Responses to any other request type are ignored here.
        int requestCode = NativeManager.getPassportRequestType();

        AGPDebugUtil.printInfo("requestCode = " + requestCode);

        String message = null;

        if (requestCode == PlatformConstants.RequestType.requestPolicy.ordinal()) {

          code = NativeManager.getPassportResponse();

          AGPDebugUtil.printInfo("resultCode = " + code);

          if (code == PlatformConstants.ResultCode.SUCCESS.ordinal()) {

            AGPDebugUtil.printInfo(AGPManager.this.activity.getString(ResUtil.getStringId(AGPManager.this.activity, "egls_agp_sys_tip_39")));

            String agpPolicy = NativeManager.getPassportHost();

            Logger.info("agpPolicy = " + agpPolicy);

            // Saves the policy host string to shared preferences under this key.
            FileUtil.setSPString(activity, "egls_agp_policy", agpPolicy);

            // Pay flags are set before the listener is notified, so onInitSDK(0) already sees
            // them.
            initPaySetting(AGPManager.getInstance().getConfig().getPayChannel());

            AGPManager.getInstance().getInitListener().onInitSDK(0, NativeManager.getPassportMessage());

          } else {

            message = NativeManager.getPassportMessage();

            // 初始化失败时提示用户
            Toast.makeText(AGPManager.this.activity, message, Toast.LENGTH_SHORT).show();

            AGPDebugUtil.printInfo(AGPManager.this.activity.getString(ResUtil.getStringId(AGPManager.this.activity, "egls_agp_sys_tip_40")));

            AGPManager.getInstance().getInitListener().onInitSDK(2, NativeManager.getPassportMessage());
          }

          // Unregisters only on success, so a failed policy request keeps receiving broadcasts.
          if (code == PlatformConstants.ResultCode.SUCCESS.ordinal()) {

            if (null != AGPManager.this.policyReceiver) {

              AGPManager.this.activity.unregisterReceiver(policyReceiver);
              AGPManager.this.policyReceiver = null;
            }

          }

        }

      }

      Logger.info("[PolicyReceiver][onReceive():END]");

    }

  }

  public Activity getActivity() {

    return activity;
  }

  public void setActivity(Activity activity) {

    this.activity = activity;
  }

  public void setPayListener(AGPClientPayProcessListener payListener) {

    this.payListener = payListener;
  }

  public boolean isLoginInProgress() {

    return loginInProgress;
  }

  public void setLoginInProgress(boolean loginInProgress) {

    this.loginInProgress = loginInProgress;
  }

  public boolean isPayInProgress() {

    return payInProgress;
  }

  public void setPayInProgress(boolean payInProgress) {

    this.payInProgress = payInProgress;
  }

  public AGPInitProcessListener getInitListener() {

    return initListener;
  }

  public void setInitListener(AGPInitProcessListener initListener) {

    this.initListener = initListener;
  }

  public AGPLoginProcessListener getLoginListener() {

    return loginListener;
  }

  public void setLoginListener(AGPLoginProcessListener loginListener) {

    this.loginListener = loginListener;
  }

  public AGPRegisterProcessListenter getRegisterListener() {

    return registerListener;
  }

  public void setRegisterListener(AGPRegisterProcessListenter registerListener) {

    this.registerListener = registerListener;
  }

  public AGPClientPayProcessListener getPayListener() {

    return payListener;
  }

  public boolean isInitialized() {

    return initialized;
  }

  public SecureConfig getAccountInfo() {

    return accountInfo;
  }

  public void setAccountInfo(SecureConfig accountInfo) {

    this.accountInfo = accountInfo;
  }

  public LoadingDialog getProgressDialog() {

    return progressDialog;
  }

  public List<String> getPermissionQueue() {

    return permissionQueue;
  }

  public String getChannelTag() {

    return channelTag;
  }

  public void setChannelTag(String channelTag) {

    this.channelTag = channelTag;
  }

  public ExecutorService getExecutor() {

    return executor;
  }

  /**
   * Lazily created. init fills it, and onActive and PolicyReceiver read it back.
   */
  public ServerInfo getConfig() {

    if (null == config) {

      config = new ServerInfo();
    }
    return config;
  }

  public RecordInfo getServerConfig() {

    if (null == serverConfig) {

      serverConfig = new RecordInfo();
    }
    return serverConfig;
  }

  /**
   * Lazily created, so loadPropFile always has a map to fill.
   */
  public HashMap<String, String> getGlobalProps() {

    if (null == globalProps) {

      globalProps = new HashMap<String, String>();
    }
    return globalProps;
  }

  public HashMap<String, String> getPlayerProps() {

    if (null == playerProps) {

      playerProps = new HashMap<String, String>();
    }
    return playerProps;
  }

  public File getPlayerPropFile() {

    return playerPropFile;
  }

  /**
   * Same directory setup as initPlayerProperties, but egls.prop sits directly in the shared
   * directory, so it does not depend on the package or the activity. Its debug key can turn
   * logging on.
   */
  public void initGlobalProperties() {

    String gameDirString = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ("EGLS");
    /*
     * 判断游戏目录是否存在
     */
    File gameDir = new File(gameDirString);
    if (null != gameDir && !gameDir.exists()) {
      gameDir.mkdirs();
    }
    String globalConfigFilePath = gameDir.getAbsolutePath() + File.separator + ("egls.prop");
    /*
     * 游戏属性文件
     */
    globalPropFile = new File(globalConfigFilePath);
    if (null != globalPropFile && !globalPropFile.exists()) {
      try {
        globalPropFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (globalPropFile.exists() && globalPropFile.isFile()) {

      FileUtil.loadPropFile(globalPropFile, AGPManager.getInstance().getGlobalProps());

    }

    if (null != AGPManager.getInstance().getGlobalProps() && AGPManager.getInstance().getGlobalProps().size() > 0) {

      /**
       * 本地全局属性文件
       */
      try {

        // parseBoolean gives true only for "true" in any letter case. A missing key gives null and
        // so false.
        boolean isEnable = Boolean.parseBoolean(AGPManager.getInstance().getGlobalProps().get("OpenGodModeForGoodGuy"));

        // Only turns logging on, never off, so an absent or false key leaves the current settings
        // as they are.
        if (isEnable) {

          Logger.setDebugEnabled(isEnable);

          AGPDebugUtil.setEnable(isEnable);
          AGSLogUtil.setEnable(isEnable);
        }

      } catch (Exception e) {

        e.printStackTrace();
      }
    }
  }

  /**
   * Forwards the package name to ResUtil.setFlavorsBasePackage.
   */
  public void setBasePackage(String packageName) {

    ResUtil.setFlavorsBasePackage(packageName);
  }

  /**
   * Each of the four flags is true only when payChannel equals that enum's ordinal, so at most one
   * is on. For example, payChannel equal to MyCard.ordinal() turns on only myCardEnabled, and -1
   * turns all four off.
   */
  private void initPaySetting(int payChannel) {

    Logger.info("initPaySetting():payChannel = " + payChannel);

    // Constants.PayChannel.GooglePlay为常量
    if (payChannel == Constants.PayChannel.GooglePlay.ordinal()) {

      AGPManager.getInstance().setGooglePlayEnabled(true);

    } else {

      AGPManager.getInstance().setGooglePlayEnabled(false);
    }

    // Constants.PayChannel.MyCard为常量
    if (payChannel == Constants.PayChannel.MyCard.ordinal()) {

      AGPManager.getInstance().setMyCardEnabled(true);

    } else {

      AGPManager.getInstance().setMyCardEnabled(false);
    }

    // Constants.PayChannel.OneStore为常量
    if (payChannel == Constants.PayChannel.OneStore.ordinal()) {

      AGPManager.getInstance().setOneStoreEnabled(true);

    } else {

      AGPManager.getInstance().setOneStoreEnabled(false);
    }

    // Constants.PayChannel.Gash为常量
    if (payChannel == Constants.PayChannel.Gash.ordinal()) {

      AGPManager.getInstance().setGashEnabled(true);

    } else {

      AGPManager.getInstance().setGashEnabled(false);
    }
  }

  /**
   * Shared by every requestPermission call. The callback methods decide what happens after the
   * user grants, refuses or retries a permission.
   */
  private OnPermissionCallback permissionCallback = new OnPermissionCallback() {

    @Override
    public void onContinue(Activity activity, String permission) {

      // Requests the same permission again, using this same callback.
      AGPManager.getInstance().requestPermission(activity, permission);
    }

    @Override
    public void onClosed(Activity activity, String permission, boolean isDetailsCancel) {

      // A refused overlay permission is saved as "true" in player.prop. Before init completes, the
      // popup is shown and the calling activity finishes. After init, the host activity closes.
      if (permission.equals("android.permission.SYSTEM_ALERT_WINDOW")) {

        AGPManager.getInstance().getPlayerProps().put("isRefusedDrawOverlays", "true");

        FileUtil.savePropFile(AGPManager.getInstance().getPlayerPropFile(), AGPManager.getInstance().getPlayerProps());

        if (AGPManager.getInstance().isInitialized()) {

          AGPManager.getInstance().closeActivity();

        } else {

          AGPManager.getInstance().getIgawHelper().showIgawPopUp(AGPManager.getInstance().getActivity(), IgawHelper.SPACE_KEY_EGLS_LOGIN);

          activity.finish();
        }
      } else {

        // Any other refused permission closes the host only once initialized is set.
        if (AGPManager.getInstance().isInitialized()) {

          AGPManager.getInstance().closeActivity();
        }
      }
    }

    @Override
    public void onActive(Activity activity, String permission) {

      // A storage grant during init runs the SDK bootstrap. The native parameters are all set
      // before the policy request at the end of the thread.
      if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {

        if (AGPManager.getInstance().isInitialized()) {

          // 显示浮标
          OverlayManager.getInstance().create(AGPManager.getInstance().getActivity());

          NativeManager.setPackageName(AGPManager.getInstance().getActivity().getPackageName());
          NativeManager.setPlatformDevice(DeviceInfo.getModel());
          NativeManager.setPlatformVersion(DeviceInfo.getOsVersion());

          // 设置登录固有参数
          NativeManager.setMacAddress(AgpTools.getAgpFreeAccount());
          // EGLS App ID
          NativeManager.setAppId(AGPManager.getInstance().getConfig().getAppId());
          // 微信 ID
          NativeManager.setWeChatAppId(AGPManager.getInstance().getConfig().getWeChatAppId());
          // Google Client ID
          NativeManager.setGoogleClientId(AGPManager.getInstance().getConfig().getGoogleClientId());
          // 游戏版本号
          NativeManager.setVersion(AGPManager.getInstance().getConfig().getGameVersion());
          // 设置登录固定参数，设备的唯一标识
          NativeManager.setUdid(DeviceInfo.getUniqueNumber());
          // 设备信息
          NativeManager.setLocale(DeviceInfo.getLocale(AGPManager.getInstance().getActivity()));
          // 设置sdkVersion
          AGPManager.getInstance().sdkVersion = AppUtil.getAppMeta(AGPManager.getInstance().getActivity()).getString("AGP_USE_HISTORY_VERSION", "4.1.7");
          // 如果历史版本号为空 默认 4.1.7
          if (TextUtils.isEmpty(AGPManager.getInstance().sdkVersion)) {

            // getString's default applies only when the key is absent. A key that is present but
            // empty is replaced here with the same fallback.
            AGPManager.getInstance().sdkVersion = "4.1.7";

          }
          // 设置 sdkVersion
          NativeManager.setSdkVersion(AGPManager.getInstance().sdkVersion);
          // 设备是否ROOT
          NativeManager.setPlatformIsRoot(DeviceInfo.isRooted() + "");
          // 支付产品包名
          NativeManager.setPayAppId(AGPManager.getInstance().getActivity().getPackageName());

          // Runs on a new thread because the advertising-id lookup must not run on the main
          // thread.
          new Thread() {

            @Override
            public void run() {

              // Google Play服务是否可用
              try {

                // The advertising id is set only when Play services are available. Any failure is
                // only printed, so the service still starts.
                if (AGSManager.isGooglePlayServicesAvailable(AGPManager.getInstance().getActivity())) {

                  NativeManager.setAdid(AdvertisingIdClient.getAdvertisingIdInfo(AGPManager.getInstance().getActivity()).getId());
                }

              } catch (Exception e) {

                e.printStackTrace();
              }

              // 设置请求政策的参数
              serviceIntent = new Intent(AGPManager.getInstance().getActivity(), AGPNetworkCommunicationService.class);
              serviceIntent.setAction("com.norlavex.platform.SERVICE");
              serviceIntent.setPackage(AGPManager.getInstance().getActivity().getPackageName());

              AGPManager.getInstance().getActivity().startService(serviceIntent);

              // Registered before requestPolicy, so the response broadcast has a receiver when it
              // arrives.
              policyReceiver = new PolicyReceiver();
              IntentFilter filter = new IntentFilter();
              filter.addAction("com.norlavex.platform.RECEIVER");
              AGPManager.getInstance().getActivity().registerReceiver(policyReceiver, filter);
              // The server type from init is sent as its decimal string.
              NativeManager.requestPolicy(AGPManager.getInstance().getConfig().getServerType() + "");

              Logger.info("[AGPManager][initSDK():END]");
            }

          }.start();
        }

      } else if (permission.equals("android.permission.SYSTEM_ALERT_WINDOW")) {

        // A granted overlay permission is saved as "false" under the same key that onClosed sets.
        AGPManager.getInstance().getPlayerProps().put("isRefusedDrawOverlays", "false");

        FileUtil.savePropFile(AGPManager.getInstance().getPlayerPropFile(), AGPManager.getInstance().getPlayerProps());

        if (!AGPManager.getInstance().isInitialized()) {

          AGPManager.getInstance().getIgawHelper().showIgawPopUp(AGPManager.getInstance().getActivity(), IgawHelper.SPACE_KEY_EGLS_LOGIN);

          int serverType = AGPManager.getInstance().getConfig().getServerType();

          // Needs accountInfo from a completed queryAccount. Otherwise getAccountType is called on
          // null.
          String accountType = AGPManager.getInstance().getAccountInfo().getAccountType();

          if (serverType == Constants.ServerType.cn.ordinal() && !accountType.equals(PlatformConstants.LoginType.Quick.ordinal() + "")) {

            String identityNumber = NativeManager.getIdentityNumber();

            Logger.warn("getIdentityNumber():" + identityNumber);

            // An empty identity number, or the literal text "null", counts as not verified.
            if (TextUtils.isEmpty(identityNumber) || identityNumber.equals("null")) {

              // 未进行实名制
              activity.startActivity(new Intent(activity, AGPAuthenticationActivity.class));
            }
          }

          AGPManager.getInstance().authInProgress = false;

          activity.finish();
        }
      }

      // After each grant during init, the next queued permission is requested. With a queue of 2,
      // the first grant requests item 0, the second requests item 1, and the third clears
      // initialized, which changes how onClosed and the storage branch act later.
      if (AGPManager.getInstance().isInitialized()) {

        if (AGPManager.getInstance().permissionIndex < AGPManager.getInstance().getPermissionQueue().size()) {

          // 队列中还有权限
          String nextPermission = AGPManager.getInstance().getPermissionQueue().get(AGPManager.getInstance().permissionIndex++);

          AGPManager.getInstance().requestPermission(activity, nextPermission);

        } else {

          AGPManager.getInstance().initialized = false;
        }
      }
    }
  };
}
