/*
 * Shows a window where the signed-in player binds a platform account or a WeChat, Google or
 * Facebook account, with the rows shown chosen by server type. The platform button hands over to
 * AGPNewAccountActivity. Each of the three provider buttons shows a progress dialog, runs that
 * provider's sign-in, fills bindFreeAccountAGPPlayer with the returned token and id, and passes
 * the token to NativeManager.channelBind. The outcome arrives later as a broadcast on the action
 * registered in initData: BindAccountReceiver reads the request type and result code back from
 * NativeManager and sets bindThirdSuccess, and on success afterChannelBind merges the
 * last-logged-in account row into the object, stores it, hands it to AGPManager and closes the
 * window.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norlavex.platform.account.AGPNewAccountActivity;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.PlatformConstants;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.Logger;
import com.norlavex.platform.database.DbManager;
import com.norlavex.platform.model.SecureConfig;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPPermissionUtil;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.wechat.WeChatHelper;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.ResUtil;
import com.facebook.FacebookException;

import org.json.JSONObject;

/**
 * Acts as the single click listener for every button; onClick tells the buttons apart by comparing
 * the clicked view id with the ids looked up in initViews.
 */
public class AGPBindAccountActivity extends Activity implements View.OnClickListener {

    // 资源ID
    private int ibHeadCloseId;
    /**
     * These ids are resolved by name through ResUtil at runtime and stay 0 until initViews runs;
     * onClick compares clicked view ids against them.
     */
    private int ibBindAccountEGLSId;
    private int ibBindAccountGooglePlusId;
    private int ibBindAccountFacebookId;
    private int ibBindAccountWeChatId;
    private int llBindAccountEGLSId;
    private int llBindAccountGooglePlusId;
    private int llBindAccountFacebookId;
    private int llBindAccountWeChatId;

    // 控件
    private ImageButton ibHeadClose;
    /**
     * Each button gets this activity as its click listener in initViews, so all their clicks reach
     * onClick.
     */
    private ImageButton ibBindAccountEGLS;
    private ImageButton ibBindAccountGooglePlus;
    private ImageButton ibBindAccountFacebook;
    private ImageButton ibBindAccountWeChat;

    /**
     * Rows wrapping each option, kept only so initViews can switch their visibility by server
     * type; they have no listeners.
     */
    private LinearLayout llBindAccountEGLS;
    private LinearLayout llBindAccountGooglePlus;
    private LinearLayout llBindAccountFacebook;
    
    private LinearLayout llBindAccountWeChat;
    
    // 用于转圈提示用户正在等待
    private LoadingDialog agpProgress = null;

    /**
     * Static reference set in initData and used by the receiver and afterChannelBind as the
     * Context for toasts, strings and the database; it points at the most recently created
     * instance.
     */
    private static Activity me;
    /**
     * Registered in initData and unregistered in onDestroy, so bind results are delivered only
     * between those two calls.
     */
    private BindAccountReceiver bindAccountReceiver;
    /**
     * Collects the account being bound: each provider login replaces it with a fresh object and
     * fills the channel fields, the WeChat user info callback adds the nick name, and
     * afterChannelBind adds the platform account fields before saving it.
     */
    private SecureConfig bindFreeAccountAGPPlayer = null;
    /**
     * Ordinal of the FlowEvent for the last chosen action; it starts at -1, becomes Bind in
     * initData and is sent to AGPNewAccountActivity as the operationCode extra.
     */
    private int operationCode = -1;

    // 绑定第三方账号是否成功标志
    private boolean bindThirdSuccess = false;
    /**
     * Ordinal of Constants.ServerType read from the AGPManager config in initData; -1 before that,
     * a value initViews would treat as neither tw nor kr.
     */
    private int serverType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("[AGPBindAccountActivity][onCreate():START]");

        // Runs before setContentView and initViews because initViews reads serverType and the
        // click handlers use agpProgress, and both are set here.
        initData();

        setContentView(ResUtil.getLayoutId(this, "egls_agp_bindaccount_layout"));

        initViews();

        Logger.debug("[AGPBindAccountActivity][onCreate():END]");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition when the window leaves the
        // foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the unregister in case initData never created the receiver.
        if (null != bindAccountReceiver) {
            this.unregisterReceiver(bindAccountReceiver);
        }
    }

    /** 处理onActivityResult回调 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to AGPPermissionUtil after the default handling, with this
        // activity as the context.
        AGPPermissionUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    /** 处理onRequestPermissionsResult回调 */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AGPPermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Activity onClick回调
     */
    @Override
    public void onClick(View v) {
        int id  = v.getId();
        // The ids are runtime values from ResUtil, not constants, so an if-chain is used instead
        // of a switch.
        if (id == ibHeadCloseId) { // 关闭绑定第三方账号窗口
            closeSelf();
        } else if (id == ibBindAccountEGLSId) { // 绑定平台账号
            operationCode = PlatformConstants.FlowEvent.Bind.ordinal();
            Intent intent = new Intent(this, AGPNewAccountActivity.class);
            intent.putExtra("operationCode", operationCode);
            startActivity(intent);
            // The window finishes right after starting the account screen, so going back from
            // there does not return here.
            closeSelf();
        } else if (id == ibBindAccountWeChatId) { // 微信登录
            operationCode = PlatformConstants.FlowEvent.BindWeChat.ordinal();
            // The dialog is not cancelable, so it stays up until a sign-in callback or the
            // receiver dismisses it.
            agpProgress.show();
            // The receiver sets this flag to true after a LOGIN_FAIL or ACCOUNT_REPEAT result and
            // to false after SUCCESS.
            loginWeChat(AGPManager.getInstance().isLoginInProgress());
        } else if (id == ibBindAccountGooglePlusId) { // 谷歌登录
            operationCode = PlatformConstants.FlowEvent.BindGoogle.ordinal();
            agpProgress.show();
            loginGooglePlus(AGPManager.getInstance().isLoginInProgress());
        } else if (id == ibBindAccountFacebookId) { // Facebook登录
            operationCode = PlatformConstants.FlowEvent.BindFacebook.ordinal();
            agpProgress.show();
            loginFacebook(AGPManager.getInstance().isLoginInProgress());
        }
    }

    /** 关闭绑定第三方账号窗口 */
    private void closeSelf() {
        finish();
    }

    /** 初始化相关资源ID */
    private void initViews() {
        // Each view is found by a name resolved through ResUtil; findViewById needs the layout
        // that onCreate sets before calling this method.
        ibHeadCloseId = ResUtil.getId(this, "ib_head_close");
        ibHeadClose = (ImageButton) findViewById(ibHeadCloseId);
        ibHeadClose.setOnClickListener(this);

        ibBindAccountEGLSId = ResUtil.getId(this, "ib_bindaccount_egls");
        ibBindAccountEGLS = (ImageButton) findViewById(ibBindAccountEGLSId);
        ibBindAccountEGLS.setOnClickListener(this);

        ibBindAccountWeChatId = ResUtil.getId(this, "ib_bindaccount_wechat");
        ibBindAccountWeChat = (ImageButton) findViewById(ibBindAccountWeChatId);
        ibBindAccountWeChat.setOnClickListener(this);

        ibBindAccountGooglePlusId = ResUtil.getId(this, "ib_bindaccount_googleplus");
        ibBindAccountGooglePlus = (ImageButton) findViewById(ibBindAccountGooglePlusId);
        ibBindAccountGooglePlus.setOnClickListener(this);

        ibBindAccountFacebookId = ResUtil.getId(this, "ib_bindaccount_facebook");
        ibBindAccountFacebook = (ImageButton) findViewById(ibBindAccountFacebookId);
        ibBindAccountFacebook.setOnClickListener(this);

        llBindAccountEGLSId = ResUtil.getId(this, "ll_bindaccount_egls");
        llBindAccountEGLS = (LinearLayout) findViewById(llBindAccountEGLSId);

        llBindAccountWeChatId = ResUtil.getId(this, "ll_bindaccount_wechat");
        llBindAccountWeChat = (LinearLayout) findViewById(llBindAccountWeChatId);

        llBindAccountGooglePlusId = ResUtil.getId(this, "ll_bindaccount_googleplus");
        llBindAccountGooglePlus = (LinearLayout) findViewById(llBindAccountGooglePlusId);

        llBindAccountFacebookId = ResUtil.getId(this, "ll_bindaccount_facebook");
        llBindAccountFacebook = (LinearLayout) findViewById(llBindAccountFacebookId);

        // Example: with serverType equal to tw's ordinal, Google and Facebook are shown and WeChat
        // is hidden; kr does the same and also hides the platform row.
        if (serverType == Constants.ServerType.tw.ordinal()) {
            llBindAccountWeChat.setVisibility(View.GONE);
            llBindAccountGooglePlus.setVisibility(View.VISIBLE);
            llBindAccountFacebook.setVisibility(View.VISIBLE);
        } else if (serverType == Constants.ServerType.kr.ordinal()) {
            llBindAccountWeChat.setVisibility(View.GONE);
            llBindAccountGooglePlus.setVisibility(View.VISIBLE);
            llBindAccountFacebook.setVisibility(View.VISIBLE);
            llBindAccountEGLS.setVisibility(View.GONE);
        } else {
            // For any other server type, including -1, Google and Facebook are hidden and WeChat
            // appears only when isCnServer is true; the platform row keeps its visibility from the
            // layout.
            if (AGPManager.getInstance().isCnServer()) {
                llBindAccountWeChat.setVisibility(View.VISIBLE);
            } else {
                llBindAccountWeChat.setVisibility(View.GONE);
            }
            llBindAccountGooglePlus.setVisibility(View.GONE);
            llBindAccountFacebook.setVisibility(View.GONE);
        }
    }
    
    /** 登录失败消息提示 */
    private void callbackReLogin(int type) {
        // Builds the message as tip_3 + provider name + tip_4 for the four listed login types; any
        // other type leaves the text empty, yet the toast is still shown and the dialog still
        // dismissed.
        String loginType ="" ;
        if (type == PlatformConstants.LoginType.Quick.ordinal()) {
			loginType = this.getString(ResUtil.getStringId(this,"egls_agp_sys_tip_3"))
			+ this.getString(ResUtil.getStringId(this, "egls_agp_text_guest"))
			+ this.getString(ResUtil.getStringId(this,"egls_agp_sys_tip_4"));
		} else if (type == PlatformConstants.LoginType.EGLS.ordinal()) {
			loginType = this.getString(ResUtil.getStringId(this,"egls_agp_sys_tip_3"))
			+ this.getString(ResUtil.getStringId(this, "egls_agp_text_egls"))
			+ this.getString(ResUtil.getStringId(this,"egls_agp_sys_tip_4"));
		} else if (type == PlatformConstants.LoginType.GooglePlus.ordinal()) {
			loginType = this.getString(ResUtil.getStringId(this,"egls_agp_sys_tip_3"))
			+ this.getString(ResUtil.getStringId(this, "egls_agp_text_google"))
			+ this.getString(ResUtil.getStringId(this,"egls_agp_sys_tip_4"));
		} else if (type == PlatformConstants.LoginType.Facebook.ordinal()) {
			loginType = this.getString(ResUtil.getStringId(this,"egls_agp_sys_tip_3"))
			+ this.getString(ResUtil.getStringId(this, "egls_agp_text_facebook"))
			+ this.getString(ResUtil.getStringId(this,"egls_agp_sys_tip_4"));
		}
		Toast.makeText(this, loginType, Toast.LENGTH_SHORT).show();
		agpProgress.dismiss();
    }

    /**
     * 初始化数据：注册广播接收器，创建账号信息对象和进度框，读取服务器类型
     */
    private void initData() {
        me = this;
        // Default action until one of the provider buttons is clicked.
        operationCode = PlatformConstants.FlowEvent.Bind.ordinal();
        bindAccountReceiver = new BindAccountReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norlavex.platform.RECEIVER");
        // On TIRAMISU and later a flag is required; RECEIVER_NOT_EXPORTED stops other apps from
        // delivering this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(bindAccountReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(bindAccountReceiver, filter);
        }
        bindFreeAccountAGPPlayer = new SecureConfig();
        agpProgress = new LoadingDialog(this);
        // With cancel turned off, progress fixed at 1 and the percentage hidden, the dialog closes
        // only when the code dismisses it.
        agpProgress.setCancelable(false);
        agpProgress.setProgress(1);
        agpProgress.setShowPercent(false);
        // Read once here, so a later config change does not alter the rows laid out in initViews.
        serverType = AGPManager.getInstance().getConfig().getServerType();
    }

    /** 微信登录 */
    private void loginWeChat(boolean isLogin) {
        agpProgress.show();
        // A fresh object for each attempt keeps fields left by an earlier, failed attempt out of
        // the new binding.
        bindFreeAccountAGPPlayer = new SecureConfig();
        AGSManager.getWeChatHelper().requestLogin(this, new WeChatHelper.WeChatSignInCallback() {
            @Override
            public void onSuccess(String data) {
                Logger.info("[WeChatSignInCallback][onSuccess():data received]");
                // Field mapping used by every provider: the token or data goes into channelToken, the id
                // into channelUid and the email into nickName. afterChannelBind adds the account
                // fields and stores the whole object.
                bindFreeAccountAGPPlayer.setChannelToken(data);
                // WeChat returns no user id at this step, so the uid is blanked; the nick name is
                // filled in later from the user info request in the receiver.
                bindFreeAccountAGPPlayer.setChannelUid("");
                bindFreeAccountAGPPlayer.setUserAccount("", false);
                // The request type goes as the decimal text of its ordinal; the receiver later
                // matches NativeManager.getPassportRequestType() against the same ordinal to route
                // the result.
                NativeManager.channelBind(PlatformConstants.RequestType.bindThirdWeChat.ordinal() + "", data);
            }

            @Override
            public void onError(int errCode, String message) {
                // Errors and cancels only dismiss the dialog; no toast is shown and the window
                // stays open for another try.
                agpProgress.dismiss();
                Logger.info("[WeChatSignInCallback][onCancel():login error]");
                Logger.error("errCode = " + errCode);
                Logger.error("message = " + message);
            }

            @Override
            public void onCancel() {
                agpProgress.dismiss();
                Logger.info("[WeChatSignInCallback][onCancel():login cancel]");
            }
        });
    }

    /** 谷歌登录 */
    private void loginGooglePlus(boolean isLogin) {
        Logger.debug("AGPBindAccountActivity - loginGooglePlus():executed");
        bindFreeAccountAGPPlayer = new SecureConfig();
        // isLogin carries AGPManager's login-in-progress flag from onClick.
        AGSManager.getGoogleSignInHelper().requestLogin(this, 1, isLogin, new GoogleSignInHelper.GoogleSignInCallback() {
            @Override
            public void onSuccess(String token, String id, String email) {
                bindFreeAccountAGPPlayer.setChannelToken(token);
                bindFreeAccountAGPPlayer.setChannelUid(id);
                bindFreeAccountAGPPlayer.setNickName(email);
                bindFreeAccountAGPPlayer.setUserAccount("", false);
                // Only the token goes to channelBind; the id and email stay in the local object
                // until afterChannelBind stores it.
                NativeManager.channelBind(PlatformConstants.RequestType.bindThirdGoogle.ordinal() + "", token);
                Logger.info("[GooglePlusHelperIICallback][googleLoginCallback():uid =" + id + "]");
                Logger.info("[GooglePlusHelperIICallback][googleLoginCallback():data received]");
            }

            @Override
            public void onError() {
                agpProgress.dismiss();
                Logger.info("[GooglePlusHelperIICallback][onCancel():login error]");
            }

            @Override
            public void onCancel() {
                agpProgress.dismiss();
                Logger.info("[GooglePlusHelperIICallback][onCancel():login cancel]");
            }
        });
    }

    /** Facebook登录 */
    private void loginFacebook(boolean isLogin) {
        Logger.debug("AGPBindAccountActivity - loginFacebook():executed");
        // A Facebook request is made only when isCafeEnabled returns true. Otherwise this method
        // sends nothing and lets go of the progress that onClick showed.
        if (AGPManager.getInstance().isCafeEnabled()) {
            bindFreeAccountAGPPlayer = new SecureConfig();
            AGSManager.getFacebookHelper().requestLogin(this, 1, isLogin,
                    new FacebookHelper.FacebookSignInCallback() {
                        @Override
                        public void onSuccess(String token, String id, String email) {
                            bindFreeAccountAGPPlayer.setChannelToken(token);
                            bindFreeAccountAGPPlayer.setChannelUid(id);
                            bindFreeAccountAGPPlayer.setNickName(email);
                            bindFreeAccountAGPPlayer.setUserAccount("", false);
                            NativeManager.channelBind(
                                    PlatformConstants.RequestType.bindThirdFacebook.ordinal() + "", token);
                            Logger.info("[FacebookHelperCallback][onSuccess():uid =" + id + "]");
                            Logger.info("[FacebookHelperCallback][onSuccess():token received]");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            agpProgress.dismiss();
                            Logger.info("[FacebookHelperCallback][onError():exception ="
                                    + exception.getMessage() + "]");
                        }

                        @Override
                        public void onCancel() {
                            agpProgress.dismiss();
                            Logger.info("[FacebookHelperCallback][onCancel():login cancel]");
                        }
                    });
        } else {
            agpProgress.dismiss();
        }
    }

    /**
     * 绑定第三方账号成功后，用最后登录账号的信息更新本地数据库中的账号记录，提示结果并关闭窗口
     * @param thirdLoginType 登录类型
     */
    private void afterChannelBind(int thirdLoginType) {
        // Does nothing unless the receiver has set bindThirdSuccess; every failure branch sets it
        // false, so a failed bind returns here at once.
        if (bindThirdSuccess) {
            DbManager helper = new DbManager(me);
            // 获取主账号信息
            Cursor cursor = helper.queryPlayerWithLast();
            if (null != cursor && cursor.moveToFirst()) {
                // accountType takes the provider's LoginType ordinal as text, for example
                // GooglePlus's ordinal, while loginType keeps the value stored for the existing
                // account.
                bindFreeAccountAGPPlayer.setAccountType(thirdLoginType + "");
                String headLoginType = cursor.getString(cursor.getColumnIndex("login_type"));
                bindFreeAccountAGPPlayer.setLoginType(headLoginType);
                String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
                bindFreeAccountAGPPlayer.setEglsAccount(eglsAccount, false);
                String eglsUid = cursor.getString(cursor.getColumnIndex("egls_uid"));
                bindFreeAccountAGPPlayer.setEglsUid(eglsUid);
                String eglsToken = cursor.getString(cursor.getColumnIndex("egls_token"));
                bindFreeAccountAGPPlayer.setEglsToken(eglsToken);
                // 更新最后登录账号，删除旧记录后重新写入账号信息
                helper.clearLast();
                helper.replaceLast(eglsAccount);
                // The row for this account is deleted and written again from
                // bindFreeAccountAGPPlayer, so the stored record also holds the channel token, uid
                // and nick name.
                helper.deletePlayer("egls_account", bindFreeAccountAGPPlayer.getEglsAccount());
                helper.replacePlayer(bindFreeAccountAGPPlayer);
            }
            if (null != cursor) {
                cursor.close();
            }
            helper.close();
            // AGPManager receives the object built during this bind whether or not a database row
            // was found.
            AGPManager.getInstance().setAccountInfo(bindFreeAccountAGPPlayer);
            // Dismissing and toasting go through runOnUiThread because this method is also reached
            // from the WeChat user info callback, which may run on a different thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agpProgress.dismiss();
                    // The toast shows the message NativeManager holds from the last passport
                    // response.
                    Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT)
                            .show();
                }
            });
            // Only a successful bind closes the window; failures return earlier and leave it open.
            closeSelf();
        }
    }
    
    /**
     * 接收绑定请求结果的广播，根据请求类型和结果代码更新状态并提示用户
     */
    private class BindAccountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("[BindAccountReceiver][onReceive():START]");
            // A missing extra reads as 0 and is handled like stateCode 2: a generic tip_5 toast
            // and no further processing.
            int stateCode = intent.getIntExtra("stateCode", 0);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);
            if (stateCode==2 || stateCode==0) {
            	agpProgress.dismiss();
                Toast.makeText(me, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")), Toast.LENGTH_LONG).show();
            } else {
                int requestCode;
                int resultCode;
                int thirdLoginType = 0;
                // The broadcast carries only stateCode; which bind it answers and how it went are
                // read from NativeManager.
                requestCode = NativeManager.getPassportRequestType();
                AGPDebugUtil.printInfo("requestCode = " + requestCode);
                if (requestCode == PlatformConstants.RequestType.bindThirdWeChat.ordinal()) { // 微信绑定
                    resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);
                    thirdLoginType = PlatformConstants.LoginType.WeChat.ordinal();
                    if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
                        // 登录成功，可以更新UI
                        AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_29")));
                        String accessToken = "";
                        String openId = "";
                        // ext should be JSON with accessToken and openId; if parsing fails, both
                        // stay empty and requestUserInfo is still called with them.
                        try {
                            String ext = NativeManager.getExt();
                            JSONObject json = new JSONObject(ext);
                            accessToken = json.optString("accessToken", "");
                            openId = json.optString("openId", "");
                        } catch (Exception ex) {
                            // Ignore
                        }
                        Logger.debug("accessToken received = " + !accessToken.isEmpty());
                        Logger.debug("openId = " + openId);
                        // For WeChat, success is set only inside this callback, after the user
                        // info data is stored as the nick name, and the callback then calls
                        // afterChannelBind itself.
                        AGSManager.getWeChatHelper().requestUserInfo(accessToken, openId,
                                new WeChatHelper.RequestUserInfoCallback() {
                                    @Override
                                    public void onResponse(String data, int errCode, String errInfo) {
                                        bindFreeAccountAGPPlayer.setNickName(data);
                                        bindThirdSuccess = true;
                                        AGPManager.getInstance().setLoginInProgress(false);
                                        afterChannelBind(PlatformConstants.LoginType.WeChat.ordinal());
                                    }
                                });
                    } else if (resultCode == PlatformConstants.ResultCode.LOGIN_FAIL.ordinal()) {
                        // LOGIN_FAIL sets the login flag to true again, and that flag goes with
                        // the next Google or Facebook sign-in request.
                        bindThirdSuccess = false;
                        AGPManager.getInstance().setLoginInProgress(true);
                        callbackReLogin(thirdLoginType);
                    } else if (resultCode == PlatformConstants.ResultCode.ACCOUNT_REPEAT.ordinal()) {
                        // Each provider shows its own string for ACCOUNT_REPEAT: tip_60 here,
                        // tip_31 for Google and tip_32 for Facebook.
                        bindThirdSuccess = false;
                        AGPManager.getInstance().setLoginInProgress(true);
                        agpProgress.dismiss();
                        Toast.makeText(me, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_60")), Toast.LENGTH_LONG).show();
                    } else {
                        // Any other result code leaves the login flag unchanged and shows
                        // NativeManager's message.
                        bindThirdSuccess = false;
                        agpProgress.dismiss();
                        Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (requestCode == PlatformConstants.RequestType.bindThirdGoogle.ordinal()) { // 谷歌绑定
                    resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);
                    thirdLoginType = PlatformConstants.LoginType.GooglePlus.ordinal();
                    if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
                        // 登录成功，可以更新UI
                        AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_29")));
                        // Unlike WeChat, success is set right away, so the shared afterChannelBind
                        // call after the branches performs the save.
                        bindThirdSuccess = true;
                        AGPManager.getInstance().setLoginInProgress(false);
                    } else if (resultCode == PlatformConstants.ResultCode.LOGIN_FAIL.ordinal()) {
                        bindThirdSuccess = false;
                        AGPManager.getInstance().setLoginInProgress(true);
                        callbackReLogin(thirdLoginType);
                    } else if (resultCode == PlatformConstants.ResultCode.ACCOUNT_REPEAT.ordinal()) {
                        bindThirdSuccess = false;
                        AGPManager.getInstance().setLoginInProgress(true);
                        agpProgress.dismiss();
                        Toast.makeText(me, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_31")), Toast.LENGTH_LONG).show();
                    } else {
                        bindThirdSuccess = false;
                        agpProgress.dismiss();
                        Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (requestCode == PlatformConstants.RequestType.bindThirdFacebook.ordinal()) { // Facebook绑定
                    resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);
                    thirdLoginType = PlatformConstants.LoginType.Facebook.ordinal();
                    if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
                        // 登录成功，可以更新UI
                        AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_29")));
                        bindThirdSuccess = true;
                        AGPManager.getInstance().setLoginInProgress(false);
                    } else if (resultCode == PlatformConstants.ResultCode.LOGIN_FAIL.ordinal()) {
                        bindThirdSuccess = false;
                        AGPManager.getInstance().setLoginInProgress(true);
                        callbackReLogin(thirdLoginType);
                    } else if (resultCode == PlatformConstants.ResultCode.ACCOUNT_REPEAT.ordinal()) {
                        bindThirdSuccess = false;
                        AGPManager.getInstance().setLoginInProgress(true);
                        agpProgress.dismiss();
                        Toast.makeText(me, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_32")), Toast.LENGTH_LONG).show();
                    } else {
                        bindThirdSuccess = false;
                        agpProgress.dismiss();
                        Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                /* 更新当前绑定的第三方信息和dismiss*/
                afterChannelBind(thirdLoginType);
            }
            Logger.debug("[BindAccountReceiver][onReceive():END]");
        }

    }

}
