/*
 * Lets the user sign in with an account name and password, or leave for the already-logged-in
 * screen or the index screen, and shows a register entry only for the cn server type. onCreate
 * runs initData before setContentView and initViews, because the views depend on isOtherAccount,
 * serverType and the prefilled SecureConfig. Submitting starts AGPManager.login with the shared
 * SecureConfig while a loading dialog is shown. The outcome comes back through a broadcast caught
 * by AccountLoginReceiver, which reads the result from NativeManager, hands login and queryAccount
 * results to AGPManager and decides when the dialog closes.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.components.AgpTools;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.PlatformConstants;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.Logger;
import com.norlavex.platform.database.DbManager;
import com.norlavex.platform.interfaces.AGPProcessListener;
import com.norlavex.platform.model.SecureConfig;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPPermissionUtil;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ResUtil;

/**
 * 账户登录界面
 */
public class AGPAccountLoginActivity extends Activity implements View.OnClickListener {
    /**
     * Set to this instance in initData; the receiver uses it as the Context for toasts, string
     * lookups and AGPManager calls.
     */
    private static Activity me;
	// 是否需要切换账号
	private boolean isOtherAccount = false;
	/**
	 * Prefilled in initData when the account is fixed, filled again on submit, then passed to both
	 * login and handleLoginResult so both see the same account.
	 */
	private SecureConfig accountLoginAgpPlayer = null;
	/**
	 * Created in initData; it is closed only by the login error and cancel callbacks and by the
	 * receiver.
	 */
	private LoadingDialog agpProgress = null;
	private String currentUserAccount = null;
	// 服务器类型
	private int serverType = -1;

	private EditText etAccountLoginUsername;
	private int etAccountLoginUsernameId;
	private EditText etAccountLoginPassword;
	private int etAccountLoginPasswordId;

	private ImageButton ibHeadClose;
	private int ibHeadCloseId;
	private Button btnAccountLoginForget;
	private int btnAccountLoginForgetId;
	private Button btnAccountLoginSubmit;
	private int btnAccountLoginSubmitId;
	private Button btnAccountLoginRegister;
	private int btnAccountLoginRegisterId;
	private TextView tvAccountLoginLine;
	private int tvAccountLoginLineId;

	// 广播接受者
	private AccountLoginReceiver accountLoginReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must come first: initViews reads isOtherAccount, serverType and
		// accountLoginAgpPlayer, and the receiver has to be registered before any login can send
		// its result.
		Logger.log("[AGPAccountLoginActivity][onCreate():START]");
		initData();
		setContentView(ResUtil.getLayoutId(this, "egls_agp_accountlogin_layout"));
		initViews();
		Logger.log("[AGPAccountLoginActivity][onCreate():END]");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing 0 for both animations turns off the transition when this screen is left.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The receiver is registered in initData, so it is unregistered here once, at the end of
		// the activity's life.
		super.onDestroy();
		// 解注册AccountLoginReceive
		if (null != accountLoginReceiver)
			unregisterReceiver(accountLoginReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Forwarded so that AGPPermissionUtil can finish the permission request started after a
		// successful queryAccount.
		AGPPermissionUtil.onActivityResult(this, requestCode, resultCode, intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		AGPPermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();

		// Closing goes back to AGPAlreadyLoginActivity when DbManager holds data from an earlier
		// login, and to AGPIndexActivity otherwise; the database is closed before the next screen
		// starts.
		if (vId == ibHeadCloseId) {
			Intent intent = null;
			DbManager dbManager = new DbManager(this);
			if (dbManager.hasLastData()) {
				intent = new Intent(AGPAccountLoginActivity.this,
						AGPAlreadyLoginActivity.class);
			} else {
				intent = new Intent(AGPAccountLoginActivity.this,
						AGPIndexActivity.class);
			}
			dbManager.close();
			startActivity(intent);
			closeSelf();
		} else if (vId == btnAccountLoginForgetId) {
			// This screen is not finished here, so its receiver stays registered while the reset
			// screens are open.
			Intent intent = new Intent(this, AGPForgetActivity.class);
			startActivity(intent);
		} else if (vId == btnAccountLoginRegisterId) {
			Intent intent = new Intent(this, AGPNewAccountActivity.class);
			// The Register ordinal tells the new-account screen which flow to run; this screen
			// then closes.
			intent.putExtra("operationCode", PlatformConstants.FlowEvent.Register.ordinal());
			startActivity(intent);
			closeSelf();
		} else if (vId == btnAccountLoginSubmitId) {
			currentUserAccount = etAccountLoginUsername.getText().toString();
			String userPassword = etAccountLoginPassword.getText().toString();
			if (null != currentUserAccount && !currentUserAccount.equals("")) {
				// When the split gives more than one piece, the pieces are joined with nothing
				// between them, so pieces "ab" and "cd" become "abcd", and the field is updated to
				// show the joined value.
				String []tempCurrentUserAccount = FormatUtil.spliteWithSpace(currentUserAccount);
				if(tempCurrentUserAccount.length > 1){
					String currentUserAccountStr = "";
					for(int i=0;i<tempCurrentUserAccount.length;i++){//去掉输入账户中的空格
						currentUserAccountStr += tempCurrentUserAccount[i];
					}
					currentUserAccount = currentUserAccountStr;
					etAccountLoginUsername.setText(currentUserAccount);
				}
				// An empty account shows tip_1 and an empty password shows tip_2; login only
				// starts when both are filled.
				if (null != userPassword && !userPassword.equals("")) {
					accountLoginAgpPlayer.setUserAccount(currentUserAccount, true);
					accountLoginAgpPlayer.setUserPassword(userPassword, true);
					// 显示进度条
					agpProgress.show();
					// 调用登录操作
					accountLoginAgpPlayer.setAccountType(PlatformConstants.LoginType.EGLS.ordinal()+"");
					AGPManager.getInstance().login(AGPAccountLoginActivity.this, AGPManager
							.getInstance().isLoginInProgress(), accountLoginAgpPlayer,
							new AGPProcessListener() {
								// Nothing happens on finish; the receiver decides whether the
								// dialog closes once the result arrives.
								@Override
								public void onFinish(Bundle result) {
								}

								@Override
								public void onError(Bundle error) {
									agpProgress.dismiss();
								}

								@Override
								public void onCancel(Bundle cancel) {
									agpProgress.dismiss();
								}
							});
				} else {
					Toast.makeText(AGPAccountLoginActivity.this, 
							getString(ResUtil.getStringId(this, "egls_agp_sys_tip_2")),Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AGPAccountLoginActivity.this, 
						getString(ResUtil.getStringId(this, "egls_agp_sys_tip_1")),Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so holding the key does not start the next screen
		// again. It routes the same way as the close button and returns true so the default back
		// action does not also run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = null;
			DbManager dbManager = new DbManager(this);
			if (dbManager.hasLastData()) {
				intent = new Intent(AGPAccountLoginActivity.this,
						AGPAlreadyLoginActivity.class);
			} else {
				intent = new Intent(AGPAccountLoginActivity.this,
						AGPIndexActivity.class);
			}
			dbManager.close();
			startActivity(intent);
			closeSelf();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 关闭Activity
	 */
	private void closeSelf() {
		finish();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
	    // On API 33 and later the receiver is registered as not exported, so it only takes
	    // broadcasts sent from within this app.
	    me = this;
		// 注册AccountLoginReceive
		accountLoginReceiver = new AccountLoginReceiver();
		IntentFilter accountLoginFilter = new IntentFilter();
		accountLoginFilter.addAction("com.norlavex.platform.RECEIVER");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(accountLoginReceiver, accountLoginFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(accountLoginReceiver, accountLoginFilter);
		}

		accountLoginAgpPlayer = new SecureConfig();

		// A missing extra counts as true, which leaves the username free to edit. With false, the
		// passed account type and account name are preset and the field is locked in initViews.
		isOtherAccount = getIntent().getBooleanExtra("isOtherAccount", true);
		String accountType = getIntent().getStringExtra("accountType");
		currentUserAccount = getIntent().getStringExtra("userAccount");
		if (!isOtherAccount) {
			accountLoginAgpPlayer.setAccountType(accountType);
			// initViews passes getUserAccount() through decryptDes, so this value is read back in
			// decrypted form.
			accountLoginAgpPlayer.setUserAccount(currentUserAccount, false);
		}
		serverType = AGPManager.getInstance().getConfig().getServerType();

		agpProgress = new LoadingDialog(this);
		// Not cancelable, so the user cannot close it while a request is pending.
		agpProgress.setCancelable(false);
		agpProgress.setProgress(1);
		agpProgress.setShowPercent(false);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		etAccountLoginUsernameId = ResUtil.getId(this, "et_accountlogin_username");
		etAccountLoginUsername = (EditText) findViewById(etAccountLoginUsernameId);
		etAccountLoginPasswordId = ResUtil.getId(this, "et_accountlogin_password");
		etAccountLoginPassword = (EditText) findViewById(etAccountLoginPasswordId);

		ibHeadCloseId = ResUtil.getId(this, "ib_head_close");
		ibHeadClose = (ImageButton) findViewById(ibHeadCloseId);
		ibHeadClose.setOnClickListener(this);

		btnAccountLoginForgetId = ResUtil.getId(this, "btn_accountlogin_forget");
		btnAccountLoginForget = (Button) findViewById(btnAccountLoginForgetId);
		btnAccountLoginForget.setOnClickListener(this);
		btnAccountLoginSubmitId = ResUtil.getId(this, "btn_accountlogin_submit");
		btnAccountLoginSubmit = (Button) findViewById(btnAccountLoginSubmitId);
		btnAccountLoginSubmit.setOnClickListener(this);

		// The username field shows the stored account but cannot be edited, which leaves only the
		// password to enter.
		if (!isOtherAccount) {
			etAccountLoginUsername.setText(AgpTools.decryptDes(accountLoginAgpPlayer.getUserAccount()));
			etAccountLoginUsername.setEnabled(false);
			etAccountLoginPassword.setFocusable(true);
		}

		// 针对国服显示注册账户
		if (serverType == Constants.ServerType.cn.ordinal()) {
			// These views are looked up only for the cn server type; for other types the register
			// id stays 0 and the button is never wired.
			btnAccountLoginRegisterId = ResUtil.getId(this, "btn_accountlogin_register");
			btnAccountLoginRegister = (Button) findViewById(btnAccountLoginRegisterId);
			btnAccountLoginRegister.setOnClickListener(this);
			btnAccountLoginRegister.setVisibility(View.VISIBLE);
			tvAccountLoginLineId = ResUtil.getId(this, "tv_accountlogin_line");
			tvAccountLoginLine = (TextView) findViewById(tvAccountLoginLineId);
			tvAccountLoginLine.setVisibility(View.VISIBLE);
		}

	}

	private class AccountLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            Logger.log("[AccountLoginReceiver][onReceive():START]");
            // A missing stateCode reads as 0, so it takes the same path as 2: the dialog closes
            // and tip_5 is shown without reading any result.
            int stateCode = intent.getIntExtra("stateCode", 0);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);
            if (stateCode == 2 || stateCode == 0) {
                // Hide progress dialog
                agpProgress.dismiss();
                // Show Toast tip.
                Toast.makeText(me,
                        me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")),
                        Toast.LENGTH_LONG).show();
            } else {
                // Get requestCode
                int requestCode = NativeManager.getPassportRequestType();
                AGPDebugUtil.printInfo("requestCode = " + requestCode);
                // Get resultCode
                int resultCode = NativeManager.getPassportResponse();
                AGPDebugUtil.printInfo("resultCode = " + resultCode);
                // Get Message
                String msg = NativeManager.getPassportMessage();
                // Call base handle process, for this screen's own requests only: the password
                // reset screens opened over it get their results on the same action.
                if (requestCode == PlatformConstants.RequestType.login.ordinal()
                        || requestCode == PlatformConstants.RequestType.queryAccount.ordinal()) {
                    AGPManager.getInstance().handleLoginResult(me,
                            accountLoginAgpPlayer, requestCode, resultCode, msg);
                }
                // Only dialog handling and the permission request differ between the two.
                if (requestCode == PlatformConstants.RequestType.login.ordinal()) {
                    // After a successful login the dialog stays open; it closes here only when the
                    // result is not SUCCESS.
                    if (resultCode != PlatformConstants.ResultCode.SUCCESS.ordinal()) {
                        agpProgress.dismiss();
                    }
                } else if (requestCode == PlatformConstants.RequestType.queryAccount.ordinal()) {
                    // A queryAccount result always closes the dialog, and a successful one then
                    // asks for SYSTEM_ALERT_WINDOW, which ends in the permission callbacks
                    // forwarded above.
                    agpProgress.dismiss();
                    if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
                        AGPManager.getInstance().requestPermission(me, Manifest.permission.SYSTEM_ALERT_WINDOW);
                    }
                }
            }
            Logger.log("[AccountLoginReceiver][onReceive():END]");
		}
	}

}
