/*
 * Shows a login screen that offers a quick login with the most recently used stored account or a
 * choice of other login methods. The choice depends on the configured server type. onCreate runs
 * initData first, which reads the last player row from the database, registers a receiver for the
 * app's login broadcast and prepares the progress dialog; only then is a layout chosen and bound.
 * Each login button fills a SecureConfig and hands it to AGPManager.login, which reports results
 * through a "com.norlavex.platform.RECEIVER" broadcast. The receiver passes each result, with the
 * player chosen by isOtherAccountPlayer, to AGPManager.handleLoginResult. When the
 * "isEglsAutoLogin" extra is set, the screen may skip its layout and log in with the stored
 * account at once.
 */
package com.norlavex.platform.account;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.model.SecureConfig;
import com.norlavex.platform.components.Logger;
import com.norlavex.platform.components.PlatformConstants;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.interfaces.AGPProcessListener;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPPermissionUtil;
import com.norlavex.platform.database.DbManager;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.ResUtil;

public class AGPAlreadyLoginActivity extends Activity implements View.OnClickListener {
    /**
     * Static handle to the most recently created instance. The receiver uses it as the context for
     * its Toast and for handleLoginResult.
     */
    private static Activity me;
    private static boolean isLoginFailed = false;

    // 广播接收器
    private AlreadyLoginReceiver alreadyLoginReceiver;

    /**
     * These buttons are looked up only for non-kr layouts. With the kr layout they stay null, and
     * so do their ids (left at 0).
     */
    private Button btnAlreadyLoginEnter, btnAlreadyLoginRegister, btnAlreadyLoginOtherAccount; // 进入游戏按钮|注册EGLS账号|其它账号登录
    private int btnAlreadyLoginEnterId, btnAlreadyLoginRegisterId, btnAlreadyLoginOtherAccountId;

    private ImageButton ibHeadClose; // 关闭按钮ImageButton
    private int ibHeadCloseId;

    private TextView tvAlreadyLoginFirstAccount; // 最近一次登录的名称
    private ImageView ivAlreadyLoginFirstIcon; // 最近一次登录的图标
    private int tvAlreadyLoginFirstAccountId,ivAlreadyLoginFirstIconId;

    private LinearLayout llAlreadyLoginLastAccount, llAlreadyLoginOtherAccount; // 最近一次登录的名称与图标，其它方式登录
    private int llAlreadyLoginLastAccountId, llAlreadyLoginOtherAccountId;

    private LinearLayout llAlreadyLoginGuest, llAlreadyLoginEGLS, llAlreadyLoginWeChat; // 游客登录|通行证|微信
    private LinearLayout llAlreadyLoginGooglePlus, llAlreadyLoginFacebook; // 谷歌|Facebook
    private int llAlreadyLoginGuestId, llAlreadyLoginEGLSId, llAlreadyLoginWeChatId;
    private int llAlreadyLoginGooglePlusId, llAlreadyLoginFacebookId;

    // 数据操作
    private SecureConfig lastAlreadyLoginAGPPlayer = null; // 最近一次登录玩家信息
    /**
     * Replaced by a new SecureConfig on each guest, WeChat, Google or Facebook tap, so a result
     * always pairs with the latest attempt.
     */
    private SecureConfig otherAccountAGPPlayer = null; // 其它登录方式玩家信息

    /**
     * Tells the receiver which player to pass to handleLoginResult. It is true after the guest,
     * WeChat, Google and Facebook taps, and false for the last-account login and the passport
     * route.
     */
    private boolean isOtherAccountPlayer = false;

    private AGPProcessListener agpProcessListener;

    private LoadingDialog agpProgress = null; // 进度条
    private String lastNickName = null;

    /**
     * Stays -1 until initData reads it from the config. It is then compared with
     * Constants.ServerType ordinals to pick the layout and which login options appear.
     */
    private int serverType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first, because the branch below and lastAccountLogin need the stored player,
        // the progress dialog and the listener that initData creates.
        initData();

        // In this path no content view is set and initViews never runs, so every view field stays
        // null. onKeyDown and the receiver's failure branch allow for this.
        if(AGPManager.getInstance().isPayInProgress() == true && AGPManager.getInstance().isLoginInProgress() == false){
            lastAccountLogin();
            return;
        }

        // The kr layout gets a reduced binding in initViews: only the close button, guest, Google,
        // Facebook and the other-account container are bound.
        if(serverType == Constants.ServerType.kr.ordinal()){
            setContentView(ResUtil.getLayoutId(this, "egls_agp_alreadylogin_ko_layout"));
        }else{
            setContentView(ResUtil.getLayoutId(this, "egls_agp_alreadylogin_layout"));
        }
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Passing 0 for both animations removes the transition each time the activity is paused,
        // for example when it finishes or starts another screen.
        super.onPause();
        // 去动画效果
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in initData. Because this check is not null, an activity
        // that skipped its layout is still unregistered.
        if (null != alreadyLoginReceiver) {
            unregisterReceiver(alreadyLoginReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both permission callbacks only forward their data, with this activity, to
        // AGPPermissionUtil; nothing in this class inspects the results.
        AGPPermissionUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AGPPermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved at runtime by name through ResUtil rather than being compile-time
        // constants, so dispatch is an if/else chain over the stored ids.
        int id = v.getId();

        // 关闭
        if (id == ibHeadCloseId) {
            // 判断其它登录方式界面是否显示，显示的话直接返回上一级此位置点击事件
            if (llAlreadyLoginOtherAccount.getVisibility() == View.VISIBLE) {

                // The kr layout never binds the last-account panel or the enter button, so there
                // is no previous panel to return to; closing cancels the whole login instead.
                if(serverType == Constants.ServerType.kr.ordinal()){

                    if (null != AGPManager.getInstance().getLoginListener()) {
                        AGPManager.getInstance().getLoginListener().onLoginCancel();
                    }
                    closeSelf();
                }else{
                    // 其它登录方式界面切换上一级操作
                    btnAlreadyLoginEnter.setClickable(true);
                    // Undoes the other-account step: re-enables Enter and swaps the panels back.
                    llAlreadyLoginLastAccount.setVisibility(View.VISIBLE);
                    llAlreadyLoginOtherAccount.setVisibility(View.GONE);
                }

            } else {

                // The listener is told about the cancel only if one is set; the activity finishes
                // either way.
                if (null != AGPManager.getInstance().getLoginListener()) {
                    AGPManager.getInstance().getLoginListener().onLoginCancel();
                }
                closeSelf();
            }
        }

        // 注册
        else if (id == btnAlreadyLoginRegisterId) {
            // Registration is done by AGPNewAccountActivity, started with the Register flow
            // ordinal as "operationCode". This screen closes, which also unregisters its receiver.
            Intent intent = new Intent(this, AGPNewAccountActivity.class);
            intent.putExtra("operationCode", PlatformConstants.FlowEvent.Register.ordinal());
            startActivity(intent);
            closeSelf();
        }

        // 进入游戏，使用最后一次登录方式登录
        else if (id == btnAlreadyLoginEnterId) {
            lastAccountLogin();
        }

        // 其他方式登录
        else if (id == btnAlreadyLoginOtherAccountId) {
            // Enter is disabled while the other-account panel is up. Both the close button and
            // Back re-enable it when they swap the panels back.
            btnAlreadyLoginEnter.setClickable(false);
            llAlreadyLoginLastAccount.setVisibility(View.GONE);
            llAlreadyLoginOtherAccount.setVisibility(View.VISIBLE);
        }

        // 游客登录
        else if (id == llAlreadyLoginGuestId) {
            // Makes the receiver pair the coming result with otherAccountAGPPlayer rather than the
            // stored account.
            isOtherAccountPlayer = true;

            // A fresh SecureConfig is made for each attempt. Its account type carries the login type as
            // the LoginType ordinal in decimal, the same encoding that stored account_type values
            // are compared with in initViews.
            otherAccountAGPPlayer = new SecureConfig();
            otherAccountAGPPlayer.setNickName(getString(ResUtil.getStringId(this, "egls_agp_text_guest"))); // 游客昵称来源于资源文件
            otherAccountAGPPlayer.setAccountType(PlatformConstants.LoginType.Quick.ordinal() + "");

            // 显示进度条
            agpProgress.show();

            // 开始游客登录
            AGPManager.getInstance().login(AGPAlreadyLoginActivity.this, true, otherAccountAGPPlayer, agpProcessListener);
        }

        // 通行证
        else if (id == llAlreadyLoginEGLSId) {
            // No login happens here. The passport route opens AGPAccountLoginActivity with
            // isOtherAccount true and empty accountType and userAccount, then finishes this
            // activity.
            isOtherAccountPlayer = false;

            Bundle bundle = new Bundle();
            bundle.putBoolean("isOtherAccount", true);
            bundle.putString("accountType", "");
            bundle.putString("userAccount", "");

            Intent intent = new Intent(AGPAlreadyLoginActivity.this, AGPAccountLoginActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

            closeSelf();
        }

        // 微信登录
        else if (id == llAlreadyLoginWeChatId) {

            // Unlike the guest branch, no nickname is set; only the account type, WeChat's ordinal
            // in decimal, goes to login.
            isOtherAccountPlayer = true;

            otherAccountAGPPlayer = new SecureConfig();
            otherAccountAGPPlayer.setAccountType(PlatformConstants.LoginType.WeChat.ordinal() + "");

            // 显示进度条
            agpProgress.show();

            AGPManager.getInstance().login(AGPAlreadyLoginActivity.this, true, otherAccountAGPPlayer, agpProcessListener);
        }

        // Google+登录
        else if (id == llAlreadyLoginGooglePlusId) {

            isOtherAccountPlayer = true;

            otherAccountAGPPlayer = new SecureConfig();
            otherAccountAGPPlayer.setAccountType(PlatformConstants.LoginType.GooglePlus.ordinal() + "");

            // 显示进度条
            agpProgress.show();

            // 切换账号时先退出Google Games成就登录
            if(AGSManager.getGoogleGamesHelper().isInitAchievement() && AGPManager.getInstance().isLoginInProgress()){
                AGSManager.getGoogleGamesHelper().signOutAchievement();
            }

            // On kr the second login argument follows isLoginInProgress, while other server types
            // always pass true. The Facebook branch below follows the same rule.
            if(serverType == Constants.ServerType.kr.ordinal()){
                AGPManager.getInstance().login(AGPAlreadyLoginActivity.this, AGPManager.getInstance().isLoginInProgress(), otherAccountAGPPlayer, agpProcessListener);

            }else{
                // 开始Google+登录
                AGPManager.getInstance().login(AGPAlreadyLoginActivity.this, true, otherAccountAGPPlayer, agpProcessListener);
            }
        }

        // Facebook登录
        else if (id == llAlreadyLoginFacebookId) {

            isOtherAccountPlayer = true;

            otherAccountAGPPlayer = new SecureConfig();
            // Same steps as Google: a fresh config with the Facebook ordinal, the dialog shown,
            // and a sign-out of the Google Games achievements when they are initialised during a
            // login in progress.
            otherAccountAGPPlayer.setAccountType(PlatformConstants.LoginType.Facebook.ordinal() + "");

            // 显示进度条
            agpProgress.show();

            // 切换账号时先退出Google Games成就登录
            if(AGSManager.getGoogleGamesHelper().isInitAchievement() && AGPManager.getInstance().isLoginInProgress()){
                AGSManager.getGoogleGamesHelper().signOutAchievement();
            }

            if(serverType == Constants.ServerType.kr.ordinal()){
                AGPManager.getInstance().login(AGPAlreadyLoginActivity.this, AGPManager.getInstance().isLoginInProgress(), otherAccountAGPPlayer, agpProcessListener);

            }else{
                // 开始Facebook登录
                AGPManager.getInstance().login(AGPAlreadyLoginActivity.this, true, otherAccountAGPPlayer, agpProcessListener);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回按钮
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            // 判断其它登录方式界面是否显示，显示的话直接返回上一级此位置点击事件
            // (after a failed auto-login no layout is set and Back cancels)
            if (null != llAlreadyLoginOtherAccount && llAlreadyLoginOtherAccount.getVisibility() == View.VISIBLE) {

                // Same rule as the close button: kr cancels and finishes, and other server types
                // step back to the last-account panel.
                if(serverType == Constants.ServerType.kr.ordinal()){

                    if (null != AGPManager.getInstance().getLoginListener()) {
                        AGPManager.getInstance().getLoginListener().onLoginCancel();
                    }
                    closeSelf();
                }else{
                    // 其它登录方式界面切换上一级操作
                    btnAlreadyLoginEnter.setClickable(true);
                    llAlreadyLoginLastAccount.setVisibility(View.VISIBLE);
                    llAlreadyLoginOtherAccount.setVisibility(View.GONE);
                }

            } else {

                if (null != AGPManager.getInstance().getLoginListener()) {
                    AGPManager.getInstance().getLoginListener().onLoginCancel();
                }
                closeSelf();
            }

            // Only the first Back event is consumed; repeated events (repeat count above 0) and
            // other keys go to the default handling.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every exit path goes through this method. finish() leads to onDestroy, which unregisters the
     * receiver.
     */
    private void closeSelf() {
        finish();
    }

    // 使用最后一次登录方式登录
    private void lastAccountLogin() {

        // Set to false so the receiver pairs the result with lastAlreadyLoginAGPPlayer. This
        // method can run from onCreate before any view exists, because it uses only the dialog,
        // the stored player and the listener.
        isOtherAccountPlayer = false;
        // 显示登录进度条
        agpProgress.show();

        // 开始最后一次登录方式登录
        AGPManager.getInstance().login(AGPAlreadyLoginActivity.this, AGPManager.getInstance().isLoginInProgress(), lastAlreadyLoginAGPPlayer, agpProcessListener);
    }

    private void initData() {

        // Set before the receiver is registered, so any broadcast that arrives can already use it.
        me = this;

        // The intent extra defaults to false. It is stored in AGPManager and read again both in
        // onCreate and after a failed login in the receiver.
        AGPManager.getInstance().setPayInProgress(getIntent().getBooleanExtra("isEglsAutoLogin", false)); // 设置是否EGLS自动登录的值
        Logger.debug("isEglsAutoLogin = "+AGPManager.getInstance().isPayInProgress());
        Logger.debug("isLoginFailed = "+isLoginFailed);

        // 广播通知接收
        alreadyLoginReceiver = new AlreadyLoginReceiver();

        IntentFilter filter = new IntentFilter();
        // The receiver listens only for this one action. On Android 13 (TIRAMISU) and later it is
        // registered as not exported, so broadcasts from other apps do not reach it; earlier
        // versions use the two-argument overload.
        filter.addAction("com.norlavex.platform.RECEIVER");

        // (BroadcastReceiver, IntentFilter)：注册一个要通过filter过滤接收的BroadcastReceiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(alreadyLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(alreadyLoginReceiver, filter);
        }

        // 设置上次成功登录的账号
        setLastAlreadyLoginAGPPlayer();

        // The dialog cannot be cancelled by the user. Only the listener's onError and onCancel and
        // the receiver's branches dismiss it.
        agpProgress = new LoadingDialog(this); // 设置登录进度条
        agpProgress.setCancelable(false);
        agpProgress.setProgress(1);
        agpProgress.setShowPercent(false);

        // 国家的服务器类型
        serverType = AGPManager.getInstance().getConfig().getServerType();

        // 初始化登录监听事件
        agpProcessListener = new AGPProcessListener() {

            // Nothing is done on finish, so after a successful login the dialog stays up unless a
            // later broadcast, such as a queryAccount result, dismisses it.
            @Override
            public void onFinish(Bundle bundle) {
            }

            @Override
            public void onError(Bundle bundle) {
                // 取消进度条
                agpProgress.dismiss();
            }

            @Override
            public void onCancel(Bundle bundle) {
                // 取消进度条
                agpProgress.dismiss();
            }
        };
    }

    private void initViews() {
        // The close button is bound for both layouts, so closing works even on the kr screen.
        ibHeadCloseId = ResUtil.getId(this, "ib_head_close");
        ibHeadClose = findViewById(ibHeadCloseId);
        ibHeadClose.setOnClickListener(AGPAlreadyLoginActivity.this);

        // This block binds the last-account panel, its icon and nickname, and the Enter, Register,
        // other-account, passport and WeChat controls, none of which the kr layout uses.
        if(serverType != Constants.ServerType.kr.ordinal()){
            // 上一次登录昵称
            tvAlreadyLoginFirstAccountId  = ResUtil.getId (this, "tv_alreadylogin_firstaccount");
            tvAlreadyLoginFirstAccount = findViewById(tvAlreadyLoginFirstAccountId);
            tvAlreadyLoginFirstAccount.setText(lastNickName);

            // 上一次登录的图标样式
            ivAlreadyLoginFirstIconId = ResUtil.getId(this, "iv_alreadylogin_firsticon");
            ivAlreadyLoginFirstIcon = findViewById(ivAlreadyLoginFirstIconId);
            ivAlreadyLoginFirstIcon.setOnClickListener(AGPAlreadyLoginActivity.this);

            // The stored account type is compared as a decimal string with each LoginType ordinal.
            // For example, a row whose account_type equals the WeChat ordinal shows "kr_111". A
            // type that matches none of the five keeps the layout's own image.
            if ((PlatformConstants.LoginType.Quick.ordinal() + "").equals(lastAlreadyLoginAGPPlayer.getAccountType())) { // 游客登录
                ivAlreadyLoginFirstIcon.setImageResource(ResUtil.getDrawableId(this, "kr_76"));
            } else if ((PlatformConstants.LoginType.EGLS.ordinal() + "").equals(lastAlreadyLoginAGPPlayer.getAccountType())) { // 通行证登录
                ivAlreadyLoginFirstIcon.setImageResource(ResUtil.getDrawableId(this, "kr_75"));
            } else if ((PlatformConstants.LoginType.WeChat.ordinal() + "").equals(lastAlreadyLoginAGPPlayer.getAccountType())) { // 微信登录
                ivAlreadyLoginFirstIcon.setImageResource(ResUtil.getDrawableId(this, "kr_111"));
            } else if ((PlatformConstants.LoginType.GooglePlus.ordinal() + "").equals(lastAlreadyLoginAGPPlayer.getAccountType())) { // Google+登录
                ivAlreadyLoginFirstIcon.setImageResource(ResUtil.getDrawableId(this, "kr_70_1"));
            } else if ((PlatformConstants.LoginType.Facebook.ordinal() + "").equals(lastAlreadyLoginAGPPlayer.getAccountType())) { // Facebook登录
                ivAlreadyLoginFirstIcon.setImageResource(ResUtil.getDrawableId(this, "kr_69"));
            }

            // 进入游戏按钮
            btnAlreadyLoginEnterId = ResUtil.getId (this, "btn_alreadylogin_enter");
            btnAlreadyLoginEnter = findViewById(btnAlreadyLoginEnterId);
            btnAlreadyLoginEnter.setOnClickListener(AGPAlreadyLoginActivity.this);

            // 注册Button
            btnAlreadyLoginRegisterId = ResUtil.getId (this, "btn_alreadylogin_register");
            btnAlreadyLoginRegister = findViewById(btnAlreadyLoginRegisterId);
            btnAlreadyLoginRegister.setOnClickListener(AGPAlreadyLoginActivity.this);

            // 其它登录方式方式
            btnAlreadyLoginOtherAccountId = ResUtil.getId (this, "btn_alreadylogin_otheraccount");
            btnAlreadyLoginOtherAccount = findViewById(btnAlreadyLoginOtherAccountId);
            btnAlreadyLoginOtherAccount.setOnClickListener(AGPAlreadyLoginActivity.this);

            // 最近一次登录的名称与图标
            llAlreadyLoginLastAccountId = ResUtil.getId (this, "ll_alreadylogin_lastaccount");
            llAlreadyLoginLastAccount = findViewById(llAlreadyLoginLastAccountId);

            // 通行证登录
            llAlreadyLoginEGLSId = ResUtil.getId (this, "ll_alreadylogin_egls");
            llAlreadyLoginEGLS = findViewById(llAlreadyLoginEGLSId);
            llAlreadyLoginEGLS.setOnClickListener(AGPAlreadyLoginActivity.this);

            // 微信登录
            llAlreadyLoginWeChatId = ResUtil.getId (AGPAlreadyLoginActivity.this, "ll_alreadylogin_wechat");
            llAlreadyLoginWeChat = findViewById(llAlreadyLoginWeChatId);
            llAlreadyLoginWeChat.setOnClickListener(AGPAlreadyLoginActivity.this);

            // WeChat is shown only when both the server type is cn and AGPManager.isCnServer() is
            // true. Every other combination hides it.
            if(serverType == Constants.ServerType.cn.ordinal()){
                if(AGPManager.getInstance().isCnServer()){
                    llAlreadyLoginWeChat.setVisibility(View.VISIBLE);

                }else{
                    llAlreadyLoginWeChat.setVisibility(View.GONE);
                }
            }else{
                llAlreadyLoginWeChat.setVisibility(View.GONE); // 其它国家目前不支持微信登录
            }
        }

        // 游客登录
        llAlreadyLoginGuestId = ResUtil.getId (this, "ll_alreadylogin_guest");
        llAlreadyLoginGuest = findViewById(llAlreadyLoginGuestId);
        llAlreadyLoginGuest.setOnClickListener(AGPAlreadyLoginActivity.this);
        // Only non-kr screens hide guest login, and only when the last login was a guest login.
        // For example, a stored type equal to the Quick ordinal hides it, so guest is never
        // offered twice. kr screens always show it.
        if(serverType != Constants.ServerType.kr.ordinal()){
            // 上次为游客登录时，不显示游客登录方式
            if(lastAlreadyLoginAGPPlayer.getAccountType().equals(PlatformConstants.LoginType.Quick.ordinal() + "")){
                llAlreadyLoginGuest.setVisibility(View.GONE);
            }
        }

        // Google+登录
        llAlreadyLoginGooglePlusId = ResUtil.getId (this, "ll_alreadylogin_googleplus");
        llAlreadyLoginGooglePlus = findViewById(llAlreadyLoginGooglePlusId);
        llAlreadyLoginGooglePlus.setOnClickListener(AGPAlreadyLoginActivity.this);
        // Google is hidden for cn. For other server types it is shown only when
        // AGPManager.isKrServer() is true.
        if(serverType == Constants.ServerType.cn.ordinal()){
            llAlreadyLoginGooglePlus.setVisibility(View.GONE);
        }else{
            if(AGPManager.getInstance().isKrServer()){
                llAlreadyLoginGooglePlus.setVisibility(View.VISIBLE);

            }else{
                llAlreadyLoginGooglePlus.setVisibility(View.GONE);
            }
        }

        // Facebook登录
        llAlreadyLoginFacebookId = ResUtil.getId (this, "ll_alreadylogin_facebook");
        llAlreadyLoginFacebook = findViewById(llAlreadyLoginFacebookId);
        llAlreadyLoginFacebook.setOnClickListener(AGPAlreadyLoginActivity.this);
        // Facebook is hidden for cn. For other server types it is shown only when
        // AGPManager.isCafeEnabled() is true.
        if(serverType == Constants.ServerType.cn.ordinal()){
            llAlreadyLoginFacebook.setVisibility(View.GONE);
        }else{
            if(AGPManager.getInstance().isCafeEnabled()){
                llAlreadyLoginFacebook.setVisibility(View.VISIBLE);

            }else{
                llAlreadyLoginFacebook.setVisibility(View.GONE);
            }
        }

        // 其它登录方式界面
        llAlreadyLoginOtherAccountId = ResUtil.getId (this, "ll_alreadylogin_otheraccount");
        // Bound last for both layouts. onClick and onKeyDown read its visibility to decide between
        // stepping back and cancelling.
        llAlreadyLoginOtherAccount = findViewById(llAlreadyLoginOtherAccountId);
    }

    // 上次登录成功的账号信息，放到临时对象中
    private void setLastAlreadyLoginAGPPlayer() {

        // A fresh config is created even when the table has no row. In that case its fields stay
        // unset, lastNickName stays null and AGPManager.setAccountInfo is not called.
        lastAlreadyLoginAGPPlayer = new SecureConfig();
        DbManager dbManager = new DbManager(AGPAlreadyLoginActivity.this);
        Cursor cursor = dbManager.queryPlayerWithLast();
        // Only the first row of the query is read.
        if (cursor.moveToFirst()) {
            // Columns are copied into SecureConfig fields one by one. For example, account_type
            // becomes the account type that is compared with LoginType ordinals, and extra_3 the
            // shown nickname.
            String accountType = cursor.getString(cursor.getColumnIndex("account_type"));
            lastAlreadyLoginAGPPlayer.setAccountType(accountType);

            String loginType = cursor.getString(cursor.getColumnIndex("login_type"));
            lastAlreadyLoginAGPPlayer.setLoginType(loginType);

            String userAccount = cursor.getString(cursor.getColumnIndex("user_account"));
            lastAlreadyLoginAGPPlayer.setUserAccount(userAccount, false);

            String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
            lastAlreadyLoginAGPPlayer.setEglsAccount(eglsAccount, false);

            String userPassword = cursor.getString(cursor.getColumnIndex("user_password"));
            lastAlreadyLoginAGPPlayer.setUserPassword(userPassword, false);

            String eglsUid = cursor.getString(cursor.getColumnIndex("egls_uid"));
            lastAlreadyLoginAGPPlayer.setEglsUid(eglsUid);

            String channelUid = cursor.getString(cursor.getColumnIndex("channel_uid"));
            lastAlreadyLoginAGPPlayer.setChannelUid(channelUid);

            String eglsToken = cursor.getString(cursor.getColumnIndex("egls_token"));
            lastAlreadyLoginAGPPlayer.setEglsToken(eglsToken);

            String channelToken = cursor.getString(cursor.getColumnIndex("channel_token"));
            lastAlreadyLoginAGPPlayer.setChannelToken(channelToken);

            lastNickName = cursor.getString(cursor.getColumnIndex("extra_3"));
            lastAlreadyLoginAGPPlayer.setNickName(lastNickName);

            // 放入AGPManager临时存储，以供调用
            AGPManager.getInstance().setAccountInfo(lastAlreadyLoginAGPPlayer);
        }
        if (null != cursor) {
            cursor.close();
        }
        // The cursor is closed before its DbManager.
        dbManager.close();
    }

    // 广播接收器
    private class AlreadyLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("[AlreadyLoginReceiver][onReceive():START]");

            // A missing "stateCode" extra reads as 0 and takes the same path as 2: the dialog is
            // dismissed and the tip toast is shown.
            int stateCode = intent.getIntExtra("stateCode", 0);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);
            if (stateCode == 2 || stateCode == 0) {

                // 取消登录进度条
                agpProgress.dismiss();

                // 提醒
                Toast.makeText(me, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")), Toast.LENGTH_LONG).show();

            } else {

                // 请求码
                int requestCode = NativeManager.getPassportRequestType();
                AGPDebugUtil.printInfo("requestCode = " + requestCode);

                // 响应码
                int resultCode = NativeManager.getPassportResponse();
                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                // 处理登录结果
                if (isOtherAccountPlayer) {
                    // The request and response codes, and the message, come from NativeManager.
                    // The player passed along is the one chosen by the last tap.
                    AGPManager.getInstance().handleLoginResult(AGPAlreadyLoginActivity.me, otherAccountAGPPlayer, requestCode, resultCode, NativeManager.getPassportMessage());
                } else {
                    AGPManager.getInstance().handleLoginResult(AGPAlreadyLoginActivity.me, lastAlreadyLoginAGPPlayer, requestCode, resultCode, NativeManager.getPassportMessage());
                }

                // These five request types count as login attempts. On any result other than
                // SUCCESS the dialog is dismissed, and the screen closes when the auto-login flag
                // is set.
                if (requestCode == PlatformConstants.RequestType.loginQuick.ordinal() ||
                    requestCode == PlatformConstants.RequestType.login.ordinal() ||
                    requestCode == PlatformConstants.RequestType.loginThirdWeChat.ordinal() ||
                    requestCode == PlatformConstants.RequestType.loginThirdGoogle.ordinal() ||
                    requestCode == PlatformConstants.RequestType.loginThirdFacebook.ordinal()) {

                    if (resultCode != PlatformConstants.ResultCode.SUCCESS.ordinal()) {

                        // 取消进度条
                        agpProgress.dismiss();

                        // In the auto-login path started from onCreate the activity has no content
                        // view, so it finishes rather than staying open after the failure.
                        if(AGPManager.getInstance().isPayInProgress()){
                            closeSelf();
                        }
                    }
                } else if (requestCode == PlatformConstants.RequestType.queryAccount.ordinal()) {

                    // 取消登录进度条
                    agpProgress.dismiss();

                    // For a queryAccount result the dialog is always dismissed. Only a SUCCESS
                    // result then asks AGPManager to request the SYSTEM_ALERT_WINDOW permission.
                    if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {

                        // 申请悬浮窗权限
                        AGPManager.getInstance().requestPermission(me, Manifest.permission.SYSTEM_ALERT_WINDOW);
                    }
                }
            }
            Logger.debug("[AlreadyLoginReceiver][onReceive():END]");
        }
    }
}
