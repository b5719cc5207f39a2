/*
 * Collects a real name and ID number, sends them to the native layer, and closes itself according
 * to the broadcasts that come back. onCreate registers the receiver and builds the loading dialog,
 * then sets the layout and binds the views. A submit click shows the dialog and calls
 * NativeManager, and each broadcast is read by AuthenticationReceiver, which asks NativeManager
 * for the request type, response code and message. A successful authentication sets isComplete and
 * starts an account query, and that query's broadcast sets the result and closes the page;
 * onDestroy unregisters the receiver.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.PlatformConstants;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.Logger;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.utils.ResUtil;

/**
 * Real-name authentication page. It passes the entered name and ID number to NativeManager and
 * waits for the outcome on the "com.norlavex.platform.RECEIVER" broadcast. It reports the outcome to
 * the caller through setResult with FlowEvent ordinals, so reordering that enum changes the codes
 * the caller sees.
 */
public class AGPAuthenticationActivity extends Activity implements View.OnClickListener {

    // 当前页面引用
    private Activity me = null;
    // 加载进度页面
    private LoadingDialog agpProgress = null;
    // 是否实名认证完成
    private boolean isComplete = false;
    // 接收实名认证广播的广播接受者
    private AuthenticationReceiver authenticationReceiver = null;
    // 是否注册广播
    private boolean isRegisterReceiver = false;

    // 关闭当前页面的按钮
    private ImageButton ibHeadClose;

    /**
     * Each view's resource ID is kept beside the view so onClick can tell the clicked view by
     * comparing IDs that ResUtil resolved by name at runtime.
     */
    private int ibHeadCloseId;

    // 真实姓名输入框
    private EditText etAuthenticationRealName;

    private int etAuthenticationRealNameId;

    // 身份证号输入框
    private EditText etAuthenticationNumber;

    private int etAuthenticationNumberId;

    // 认证按钮对象
    private Button btnAuthenticationSubmit;

    private int btnAuthenticationSubmitId;

    /**
     * initData runs before setContentView, so the receiver is live before the page is shown;
     * initViews must come after setContentView because findViewById only finds views once the
     * layout is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("[AGPModifyActivity][onCreate():START]");
        // 初始化数据
        initData();
        // 设置布局内容
        this.setContentView(ResUtil.getLayoutId(this, "egls_agp_authentication_layout"));
        // 初始化控件
        initViews();
        Logger.log("[AGPModifyActivity][onCreate():END]");
    }

    @Override
    protected void onPause() {
        // Passing 0 for both animations turns off the transition animation when this page is
        // paused or finished.
        super.onPause();
        // 设置关闭动画为空
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both checks keep the receiver from being unregistered twice or while null; an exception
        // from unregisterReceiver is ignored, so the page still finishes being destroyed.
        if (null != authenticationReceiver && isRegisterReceiver) {
            try {
                unregisterReceiver(authenticationReceiver);
                isRegisterReceiver = false;
                authenticationReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();

        // The IDs compared here come from initViews; a click on any other view does nothing.
        if (clickId == ibHeadCloseId) {
            // 关闭当前页
            closeSelf();
        } else if (clickId == btnAuthenticationSubmitId) {
            // 获取输入框输入的内容
            String realNameStr = etAuthenticationRealName.getText().toString();
            String idCardStr = etAuthenticationNumber.getText().toString();
            // 提交需要时间,显示进度图标
            agpProgress.setCancelable(false);
            // The dialog is made non-cancelable so the user cannot dismiss it while the request
            // runs; only the receiver dismisses it.
            agpProgress.show();
            // 如果为空赋值
            realNameStr = TextUtils.isEmpty(realNameStr) ? "" : realNameStr;
            idCardStr = TextUtils.isEmpty(idCardStr) ? "" : idCardStr;
            // 真实信息验证
            if (!isComplete) {
                NativeManager.realNameAuthentication(realNameStr, idCardStr);
            }
        }
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 restricts this to the first event of a press, so a held Back key
        // does not run it again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // With authentication complete, the success code is set but the page is not closed
            // here; returning true below consumes the key, so the default Back handling does not
            // finish it either.
            if (isComplete) {
                // 完成后点击返回
                setResult(PlatformConstants.FlowEvent.realNameAuthenticationSuccess.ordinal());
            } else {
                // 未完成点击返回
                setResult(PlatformConstants.FlowEvent.realNameAuthenticationCancel.ordinal());
                // 关闭当前页
                closeSelf();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        ibHeadCloseId = ResUtil.getId(this, "ib_head_close");
        ibHeadClose = (ImageButton) findViewById(ibHeadCloseId);
        ibHeadClose.setOnClickListener(this);

        etAuthenticationRealNameId = ResUtil.getId(this, "et_authentication_realname");
        etAuthenticationRealName = (EditText) findViewById(etAuthenticationRealNameId);

        etAuthenticationNumberId = ResUtil.getId(this, "et_authentication_number");
        etAuthenticationNumber = (EditText) findViewById(etAuthenticationNumberId);

        btnAuthenticationSubmitId = ResUtil.getId(this, "btn_authentication_submit");
        btnAuthenticationSubmit = (Button) findViewById(btnAuthenticationSubmitId);
        btnAuthenticationSubmit.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        me = this;

        // 广播初始化
        authenticationReceiver = new AuthenticationReceiver();
        IntentFilter fiterLoginSuccess = new IntentFilter();
        fiterLoginSuccess.addAction("com.norlavex.platform.RECEIVER");
        // From Android 13 a dynamically registered receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(authenticationReceiver, fiterLoginSuccess, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(authenticationReceiver, fiterLoginSuccess);
        }
        isRegisterReceiver = true;

        // 初始化加载进度页面
        agpProgress = new LoadingDialog(this);
        agpProgress.setCancelable(false);
        // The percentage is hidden, so the dialog works as an indeterminate spinner.
        agpProgress.setProgress(1);
        agpProgress.setShowPercent(false);
    }

    /**
     * An inner class, so it reads and writes the page's fields directly; it is registered without
     * a handler, so onReceive runs on the main thread.
     */
    private class AuthenticationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 广播状态码
            int stateCode = intent.getIntExtra("stateCode", 0);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);
            // Any code other than 0 or 2 means the native side has a response ready, so the
            // handling depends on which request that response is for.
            if (stateCode != 2 && stateCode != 0) {
                // 返回请求编码
                int requestCode = NativeManager.getPassportRequestType();
                AGPDebugUtil.printInfo("requestCode = " + requestCode);
                // Request and result types are compared by enum ordinal, so the order of
                // PlatformConstants.RequestType and ResultCode must match the native side.
                if (requestCode == PlatformConstants.RequestType.realNameAuthentication.ordinal()) {
                    // 判断编码是否成功
                    int resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);
                    if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
                        isComplete = true;
                        // Success does not close the page yet; the account query reports back
                        // through another broadcast, which the queryAccount branch handles.
                        NativeManager.queryAccount(AGPManager.getInstance().getAccountInfo().getEglsToken());
                    } else {
                        isComplete = false;
                        agpProgress.dismiss();
                        // The failure code is set, but the page stays open so the user can correct
                        // the fields and submit again.
                        me.setResult(PlatformConstants.FlowEvent.realNameAuthenticationFailed.ordinal());
                        me.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else if (requestCode == PlatformConstants.RequestType.queryAccount.ordinal()) {
                    // This response belongs to the account query started after a successful
                    // authentication.
                    int resultCode = NativeManager.getPassportResponse();
                    if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
                        // 查询信息成功
                        agpProgress.dismiss();
                        me.setResult(PlatformConstants.FlowEvent.realNameAuthenticationSuccess.ordinal());
                        me.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        closeSelf();
                    } else {
                        // 查询信息失败
                        agpProgress.dismiss();
                        // This branch sets the same success code as the branch above; the two
                        // differ only in which message the native side returns for the toast.
                        me.setResult(PlatformConstants.FlowEvent.realNameAuthenticationSuccess.ordinal());
                        me.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        closeSelf();
                    }
                }
            } else {
                // 状态码为0或2时提示并关闭当前页
                agpProgress.dismiss();
                // The tip text is looked up by resource name at runtime through ResUtil.
                Toast.makeText(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")), Toast.LENGTH_LONG).show();
                closeSelf();
            }
        }
    }

    /**
     * 关闭当前页
     */
    private void closeSelf() {
        // finish returns whatever setResult last stored to the caller; if nothing was set, the
        // caller gets the default RESULT_CANCELED.
        this.finish();
    }
}
