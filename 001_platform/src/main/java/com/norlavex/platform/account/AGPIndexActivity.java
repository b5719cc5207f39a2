/*
 * Shows the login entry screen and routes each tap to a sign-in path chosen by the configured
 * server type. The kr server gets its own layout with two consent checkboxes; the other servers
 * share one layout, where the cn branch adds its own account and WeChat rows. initData must run
 * before setContentView because the layout choice reads serverType; initViews then looks up the
 * views and stores their ids so onClick can match taps. Channel taps set the account type on a
 * shared SecureConfig and start AGPManager.login behind a loading dialog, and IndexReceiver later
 * gets the outcome by broadcast, reads the native passport result and closes the dialog when
 * needed. Static fields hold the consent flags, the current activity and the kr text views, so the
 * static handler and the receiver can reach them.
 */
package com.norlavex.platform.account;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.PlatformConstants;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.Logger;
import com.norlavex.platform.interfaces.AGPProcessListener;
import com.norlavex.platform.model.SecureConfig;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPPermissionUtil;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.ResUtil;

/**
 * Every tappable view is wired to this one listener, and onClick tells the views apart by
 * comparing the clicked id with the id fields filled in initViews.
 */
public class AGPIndexActivity extends Activity implements View.OnClickListener {
    // UI
    private ImageButton ibHeadClose;

    private LinearLayout llIndexBottomSquare;

    private LinearLayout llIndexQuickLogin;

    private LinearLayout llIndexAgreement;

    private LinearLayout llIndexChannelFacebook;

    private LinearLayout llIndexChannelGooglePlus;

    private LinearLayout llIndexAccountLogin;

    private LinearLayout llIndexLine;

    private Button btnIndexAccountLogin;

    private Button btnIndexRegister;

    private LinearLayout llIndexChannelEgls;

    private LinearLayout llIndexChannelWeChat;

    private TextView tvIndexTip;

    private ImageButton ibIndexAgreementCheck;

    private ImageButton ibIndexIntelligenceCheck;

    /**
     * Static so the static uiHandler can fill it; it is assigned only in the kr branch of
     * initViews, which is why the handler checks it for null first.
     */
    private static TextView tvIndexLeft;

    private static TextView tvIndexRight;

    // ID
    private int ibHeadCloseId;

    private int llIndexBottomSquareId;

    private int llIndexQuickLoginId;

    private int llIndexAgreementId;

    private int llIndexChannelFacebookId;

    private int llIndexChannelGooglePlusId;

    private int llIndexAccountLoginId;

    private int llIndexLineId;

    private int btnIndexAccountLoginId;

    private int btnIndexRegisterId;

    private int llIndexChannelEglsId;

    private int llIndexChannelWeChatId;

    private int tvIndexTipId;

    private int ibIndexAgreementCheckId;

    private int ibIndexIntelligenceCheckId;

    private int tvIndexLeftId;

    private int tvIndexRightId;

    // Object
    private LoadingDialog agpProgress = null;

    private AGPProcessListener agpProcessListener;

    /**
     * Read from the config in initData; it is -1 only until then, and it is compared with
     * ServerType ordinals to pick the layout, the views and the close behaviour.
     */
    private int serverType = -1;

    /**
     * Set to the newest instance in initData; the static handler and IndexReceiver use it for
     * string lookups, toasts and as the activity they pass to AGPManager.
     */
    private static Activity currentActivity = null;

    /**
     * Static, so consent survives finishing and reopening this screen within the process: once
     * both flags are true, later kr screens open straight on the login panel.
     */
    private static boolean isCheckedAgreement = false;

    private static boolean isCheckedIntelligence = false;

    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private IndexReceiver indexReceiver;

    /**
     * Carries the chosen account type into AGPManager.login and is passed again to
     * handleLoginResult when the result broadcast arrives.
     */
    private SecureConfig indexAGPPlayer = null;

    /**
     * Fills the kr consent texts: initViews posts what 0 for the left text and what 1 for the
     * right text from executor tasks, and the text is set when this handler runs the message; any
     * other value is ignored.
     */
    private static Handler uiHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                // 智能手机增强功能
                case 0:

                    if (null != tvIndexLeft) {

                        // The app ids 500, 501 and 8217 get the _zh2 string variant; every
                        // other id gets the plain one.
                        if (AGPManager.getInstance().getConfig().getAppId().equals("500")
                                || AGPManager.getInstance().getConfig().getAppId().equals("501")
                                || AGPManager.getInstance().getConfig().getAppId().equals("8217"))
                            tvIndexLeft.setText(currentActivity.getString(ResUtil
                                    .getStringId(currentActivity, "egls_agp_intelligence_text_ko_zh2")));
                        else
                            tvIndexLeft.setText(currentActivity.getString(ResUtil
                                    .getStringId(currentActivity, "egls_agp_intelligence_text_ko")));
                    }

                    break;
                // 服务条款
                case 1:
                    if (null != tvIndexRight) {
                        // Same app-id choice as case 0, applied to the right-hand text.
                        if (AGPManager.getInstance().getConfig().getAppId().equals("500")
                                || AGPManager.getInstance().getConfig().getAppId().equals("501")
                                || AGPManager.getInstance().getConfig().getAppId().equals("8217"))
                            tvIndexRight.setText(currentActivity.getString(ResUtil
                                    .getStringId(currentActivity, "egls_agp_agreement_text_ko_zh2")));
                        else
                            tvIndexRight.setText(currentActivity.getString(ResUtil
                                    .getStringId(currentActivity, "egls_agp_agreement_text_ko")));
                    }
                    break;

                default:
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.log("[AGPIndexActivity][onCreate():START]");
        super.onCreate(savedInstanceState);
        initData();

        // initData must already have run here, because serverType is still -1 before it and would
        // always select the non-kr layout.
        if (serverType == Constants.ServerType.kr.ordinal())
            setContentView(ResUtil.getLayoutId(this, "egls_agp_index_ko_layout"));
        else
            setContentView(ResUtil.getLayoutId(this, "egls_agp_index_layout"));

        // Must follow setContentView, since findViewById searches the layout set here.
        initViews();
        Logger.log("[AGPIndexActivity][onCreate():END]");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the transition when this screen leaves the
        // foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData; the null check only covers a receiver that was
        // never created.
        if (null != indexReceiver)
            unregisterReceiver(indexReceiver);
    }

    @Override
    // 系统页面回调
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from system screens are forwarded to AGPPermissionUtil together with this
        // activity.
        AGPPermissionUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    // 权限申请回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission grants and denials are handed to AGPPermissionUtil in the same way.
        AGPPermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Close reports onLoginCancel to the login listener on every layout when a listener is
        // set, then finishes the screen.
        if (viewId == ibHeadCloseId) {
            // 韩国特殊处理
            if (serverType == Constants.ServerType.kr.ordinal()) {

                if (null != AGPManager.getInstance().getLoginListener())
                    AGPManager.getInstance().getLoginListener().onLoginCancel();

                // Consent is all or nothing: with only one box ticked, for example agreement true
                // and intelligence false, both flags are cleared so the next screen shows two
                // empty boxes; with both ticked they stay true.
                if (!isCheckedAgreement || !isCheckedIntelligence) {
                    isCheckedAgreement = false;
                    isCheckedIntelligence = false;
                }

                closeSelf();
            } else {
                if (null != AGPManager.getInstance().getLoginListener())
                    AGPManager.getInstance().getLoginListener().onLoginCancel();

                closeSelf();
            }
        } else if (viewId == ibIndexAgreementCheckId) {

            // Each checkbox toggles its flag and swaps between the kr_74 image for unticked and
            // the kr_40 image for ticked.
            if (isCheckedAgreement) {
                isCheckedAgreement = false;
                ibIndexAgreementCheck.setImageResource(ResUtil.getDrawableId(this, "kr_74"));
            } else {
                isCheckedAgreement = true;
                ibIndexAgreementCheck.setImageResource(ResUtil.getDrawableId(this, "kr_40"));

                // Ticking the second box completes consent: the agreement panel is hidden, the
                // login panel is shown and the terms-agree event is sent.
                if (isCheckedAgreement && isCheckedIntelligence) {
                    llIndexAgreement.setVisibility(View.GONE);
                    llIndexAccountLogin.setVisibility(View.VISIBLE);

                    AGPManager.getInstance().getIgawHelper().eventIgawTermsAgree();
                }
            }
        } else if (viewId == ibIndexIntelligenceCheckId) {
            // Mirror of the agreement checkbox above, for the intelligence flag.
            if (isCheckedIntelligence) {
                isCheckedIntelligence = false;
                ibIndexIntelligenceCheck.setImageResource(ResUtil.getDrawableId(this, "kr_74"));
            } else {
                isCheckedIntelligence = true;
                ibIndexIntelligenceCheck.setImageResource(ResUtil.getDrawableId(this, "kr_40"));

                if (isCheckedAgreement && isCheckedIntelligence) {
                    llIndexAgreement.setVisibility(View.GONE);
                    llIndexAccountLogin.setVisibility(View.VISIBLE);

                    AGPManager.getInstance().getIgawHelper().eventIgawTermsAgree();
                }
            }
        } else if (viewId == llIndexChannelEglsId || viewId == btnIndexAccountLoginId) {

            // The cn account row and the account-login button lead to the same screen, and this
            // screen finishes after starting it.
            startActivity(new Intent(this, AGPAccountLoginActivity.class));
            closeSelf();
        } else if (viewId == btnIndexRegisterId) {

            Intent intent = new Intent(this, AGPNewAccountActivity.class);
            // The new-account screen reads operationCode to select the Register flow; the value is
            // the enum ordinal, not its name.
            intent.putExtra("operationCode", PlatformConstants.FlowEvent.Register.ordinal());
            startActivity(intent);
            closeSelf();
        } else if (viewId == llIndexQuickLoginId) {
            // Each channel login shows the non-cancelable dialog, stores the LoginType ordinal as
            // a decimal string in the shared SecureConfig (ordinal 2 becomes "2") and calls login
            // with the current in-progress flag; agpProcessListener or IndexReceiver closes the
            // dialog later.
            agpProgress.show();

            // 游客
            indexAGPPlayer.setAccountType(PlatformConstants.LoginType.Quick.ordinal() + "");
            AGPManager.getInstance().login(this, AGPManager.getInstance().isLoginInProgress(), indexAGPPlayer, agpProcessListener);
        } else if (viewId == llIndexChannelWeChatId) {
            // The WeChat row exists only on the cn branch of initViews.
            agpProgress.show();

            // 微信
            indexAGPPlayer.setAccountType(PlatformConstants.LoginType.WeChat.ordinal() + "");
            AGPManager.getInstance().login(this, AGPManager.getInstance().isLoginInProgress(), indexAGPPlayer, agpProcessListener);
        } else if (viewId == llIndexChannelGooglePlusId) {
            // The Google+ row is shown in initViews only when isKrServer is true.
            agpProgress.show();

            // Google+
            indexAGPPlayer.setAccountType(PlatformConstants.LoginType.GooglePlus.ordinal() + "");
            AGPManager.getInstance().login(this, AGPManager.getInstance().isLoginInProgress(), indexAGPPlayer, agpProcessListener);
        } else if (viewId == llIndexChannelFacebookId) {
            // The Facebook row is shown in initViews only when isCafeEnabled is true.
            agpProgress.show();

            // Facebook
            indexAGPPlayer.setAccountType(PlatformConstants.LoginType.Facebook.ordinal() + "");
            AGPManager.getInstance().login(this, AGPManager.getInstance().isLoginInProgress(), indexAGPPlayer, agpProcessListener);
        }
    }

    // 键盘监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 reacts only to the first press, so holding the key does not cancel
        // twice; the branches mirror the close button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 韩国特殊处理
            if (serverType == Constants.ServerType.kr.ordinal()) {

                if (null != AGPManager.getInstance().getLoginListener())
                    AGPManager.getInstance().getLoginListener().onLoginCancel();

                if (!isCheckedAgreement || !isCheckedIntelligence) {
                    isCheckedAgreement = false;
                    isCheckedIntelligence = false;
                }

                closeSelf();
            } else {
                if (null != AGPManager.getInstance().getLoginListener())
                    AGPManager.getInstance().getLoginListener().onLoginCancel();

                closeSelf();
            }
            // Returning true consumes the key, so the default back handling does not run on top of
            // closeSelf.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void closeSelf() {
        finish();
    }

    private void initData() {
        // Runs before setContentView: it sets the static activity, reads serverType and registers
        // the receiver before any view exists.
        currentActivity = this;

        serverType = AGPManager.getInstance().getConfig().getServerType();

        indexReceiver = new IndexReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norlavex.platform.RECEIVER");
        // From Android 13 a receiver registered at runtime needs an export flag;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(indexReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(indexReceiver, filter);

        // One SecureConfig per screen instance, reused for every channel tap.
        indexAGPPlayer = new SecureConfig();

        agpProgress = new LoadingDialog(this);
        // Not cancelable, so the user cannot dismiss it while a login is running; it shows no
        // percentage.
        agpProgress.setCancelable(false);
        agpProgress.setProgress(1);
        agpProgress.setShowPercent(false);

        // onFinish leaves the dialog showing; here only onError and onCancel dismiss it, and
        // IndexReceiver also dismisses it for some broadcast results.
        agpProcessListener = new AGPProcessListener() {

            @Override
            public void onFinish(Bundle extras) {
            }

            @Override
            public void onError(Bundle extras) {
                agpProgress.dismiss();
            }

            @Override
            public void onCancel(Bundle extras) {
                agpProgress.dismiss();
            }

        };

    }

    private void initViews() {
        // 获取控件链接
        ibHeadClose = (ImageButton) findViewById(ibHeadCloseId = ResUtil.getId(this, "ib_head_close"));
        ibHeadClose.setOnClickListener(AGPIndexActivity.this);

        llIndexQuickLogin = (LinearLayout) findViewById(llIndexQuickLoginId = ResUtil.getId(this, "ll_index_quick_login"));
        llIndexQuickLogin.setOnClickListener(AGPIndexActivity.this);

        // 非中文服务器
        if (serverType != Constants.ServerType.cn.ordinal()) {

            llIndexChannelFacebook = (LinearLayout) findViewById(llIndexChannelFacebookId = ResUtil.getId(this,
                    "ll_index_channel_facebook"));
            llIndexChannelFacebook.setOnClickListener(AGPIndexActivity.this);
            // Facebook visibility follows isCafeEnabled; the row still gets the click listener
            // while hidden.
            if (AGPManager.getInstance().isCafeEnabled())
                llIndexChannelFacebook.setVisibility(View.VISIBLE);
            else
                llIndexChannelFacebook.setVisibility(View.GONE);

            llIndexChannelGooglePlus = (LinearLayout) findViewById(llIndexChannelGooglePlusId = ResUtil.getId(this,
                    "ll_index_channel_googleplus"));
            llIndexChannelGooglePlus.setOnClickListener(AGPIndexActivity.this);
            if (AGPManager.getInstance().isKrServer())
                llIndexChannelGooglePlus.setVisibility(View.VISIBLE);
            else
                llIndexChannelGooglePlus.setVisibility(View.GONE);

            // 非韩国特殊处理
            if (serverType != Constants.ServerType.kr.ordinal()) {
                llIndexBottomSquare = (LinearLayout) findViewById(llIndexBottomSquareId = ResUtil.getId(this,
                        "ll_index_bottom_square"));
                llIndexBottomSquare.setVisibility(View.VISIBLE);

                btnIndexAccountLogin = (Button) findViewById(btnIndexAccountLoginId = ResUtil.getId(this, "btn_index_account_login"));
                btnIndexAccountLogin.setOnClickListener(AGPIndexActivity.this);

                btnIndexRegister = (Button) findViewById(btnIndexRegisterId = ResUtil.getId(this, "btn_index_register"));
                btnIndexRegister.setOnClickListener(AGPIndexActivity.this);
            } else {
                // 获取韩国服务器特殊控件

                llIndexAgreement = (LinearLayout) findViewById(llIndexAgreementId = ResUtil.getId(this, "ll_index_agreement"));

                llIndexAccountLogin = (LinearLayout) findViewById(llIndexAccountLoginId = ResUtil.getId(this,
                        "ll_index_account_login"));

                // Because the flags are static, a kr screen reopened after full consent starts on
                // the login panel.
                if (isCheckedAgreement && isCheckedIntelligence) {
                    llIndexAgreement.setVisibility(View.GONE);
                    llIndexAccountLogin.setVisibility(View.VISIBLE);
                } else {
                    llIndexAgreement.setVisibility(View.VISIBLE);
                    llIndexAccountLogin.setVisibility(View.GONE);
                }

                tvIndexLeft = (TextView) findViewById(tvIndexLeftId = ResUtil.getId(this, "tv_index_left"));
                tvIndexLeft.setMovementMethod(ScrollingMovementMethod.getInstance());
                // 手动触发
                AGPManager.getInstance().getExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            uiHandler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                tvIndexRight = (TextView) findViewById(tvIndexRightId = ResUtil.getId(this, "tv_index_right"));
                tvIndexRight.setMovementMethod(ScrollingMovementMethod.getInstance());
                // Posted after tvIndexRight is assigned, so handler case 1 finds it non-null.
                AGPManager.getInstance().getExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            uiHandler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                ibIndexAgreementCheck = (ImageButton) findViewById(ibIndexAgreementCheckId = ResUtil.getId(this,
                        "ib_index_agreement_check"));
                ibIndexAgreementCheck.setOnClickListener(AGPIndexActivity.this);

                ibIndexIntelligenceCheck = (ImageButton) findViewById(ibIndexIntelligenceCheckId = ResUtil.getId(this,
                        "ib_index_intelligence_check"));
                ibIndexIntelligenceCheck.setOnClickListener(AGPIndexActivity.this);
            }
        } else {
            // 中文服务器
            llIndexChannelEgls = (LinearLayout) findViewById(llIndexChannelEglsId = ResUtil.getId(this, "ll_index_channel_egls"));
            // On cn the account row takes the place of the account-login button, and onClick
            // treats both ids alike.
            llIndexChannelEgls.setOnClickListener(AGPIndexActivity.this);
            llIndexChannelEgls.setVisibility(View.VISIBLE);

            llIndexChannelWeChat = (LinearLayout) findViewById(llIndexChannelWeChatId = ResUtil.getId(this, "ll_index_channel_wechat"));
            llIndexChannelWeChat.setOnClickListener(AGPIndexActivity.this);
            // WeChat visibility follows isCnServer, which is checked separately from serverType.
            if (AGPManager.getInstance().isCnServer())
                llIndexChannelWeChat.setVisibility(View.VISIBLE);
            else
                llIndexChannelWeChat.setVisibility(View.GONE);

            llIndexLine = (LinearLayout) findViewById(llIndexLineId = ResUtil.getId(this, "ll_index_line"));
            llIndexLine.setVisibility(View.VISIBLE);

            tvIndexTip = (TextView) findViewById(tvIndexTipId = ResUtil.getId(this, "tv_index_tip"));
            tvIndexTip.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Handles results sent on the com.norlavex.platform.RECEIVER action while this screen is
     * registered.
     */
    private class IndexReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("[IndexReceiver][onReceive():START]");
            // A missing stateCode reads as 0 and so takes the failure branch.
            int stateCode = intent.getIntExtra("stateCode", 0);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);

            // States 0 and 2 dismiss the dialog and show the egls_agp_sys_tip_5 toast without
            // reading native results; every other state reads them.
            if (stateCode == 2 || stateCode == 0) {
                agpProgress.dismiss();

                Toast.makeText(currentActivity,
                        currentActivity.getString(ResUtil.getStringId(currentActivity, "egls_agp_sys_tip_5")), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The request type, response code and message come from NativeManager rather than
                // from the intent, and go to handleLoginResult with the SecureConfig used for the
                // login.
                int requestCode = NativeManager.getPassportRequestType();
                AGPDebugUtil.printInfo("requestCode = " + requestCode);

                int resultCode = NativeManager.getPassportResponse();
                AGPDebugUtil.printInfo("resultCode = " + resultCode);

                AGPManager.getInstance().handleLoginResult(currentActivity, indexAGPPlayer, requestCode, resultCode,
                        NativeManager.getPassportMessage());

                // For the four login requests the dialog closes only on a non-success result, so a
                // successful login leaves it showing here.
                if (requestCode == PlatformConstants.RequestType.loginQuick.ordinal()
                        || requestCode == PlatformConstants.RequestType.loginThirdWeChat.ordinal()
                        || requestCode == PlatformConstants.RequestType.loginThirdGoogle.ordinal()
                        || requestCode == PlatformConstants.RequestType.loginThirdFacebook.ordinal()) {

                    if (resultCode != PlatformConstants.ResultCode.SUCCESS.ordinal())
                        agpProgress.dismiss();

                } else if (requestCode == PlatformConstants.RequestType.queryAccount.ordinal()) {
                    // An account query always closes the dialog, and on success it asks for
                    // SYSTEM_ALERT_WINDOW through AGPManager.
                    agpProgress.dismiss();
                    // 账号查询回调
                    if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal())
                        AGPManager.getInstance().requestPermission(currentActivity, Manifest.permission.SYSTEM_ALERT_WINDOW);
                }

            }
            Logger.log("[IndexReceiver][onReceive():END]");
        }
    }

}
