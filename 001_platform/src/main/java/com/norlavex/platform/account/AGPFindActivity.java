/*
 * Runs the password-reset screen, where the user gets a verification code by email or by mobile
 * and then submits it. The intent extras pick the mode. Tapping the verify view checks the
 * account, starts a 60-second countdown and asks NativeManager to send a code. Confirm submits the
 * account and code and shows a loading dialog. Results arrive as "com.norlavex.platform.RECEIVER"
 * broadcasts, which FindPasswordReceiver handles by reading the request type, response and message
 * from NativeManager. On a successful reset it blanks the locally saved password and closes the
 * screen. The receiver and timer are created in initData and released in onDestroy.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norlavex.platform.components.AgpTools;
import com.norlavex.platform.components.PlatformConstants;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.Logger;
import com.norlavex.platform.database.DbManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ResUtil;

public class AGPFindActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Set in initData and used by the timer and receiver for context and string lookups; it always
	 * points at the most recently created instance.
	 */
	private static Activity me;
	
	/**
	 * Mode flags read from the intent; if both stay false, a non-empty account passes every check
	 * but no request is sent.
	 */
	private boolean isFindByEmail = false;
	private boolean isFindByMobile = false;
	
	private int ibHeadCloseId;
	private ImageButton ibHeadClose;
	
	private int asstvFindVerifyId;
	private EglsAutoScaleMinSizeTextView asstvFindVerify;
	
	private int btnFindConfirmId;
	private Button btnFindConfirm;
	
	private int etFindAccountId;
	private EditText etFindAccount;
	private int etFindVerifyId;
	private EditText etFindVerify;
	
	private TimeCount timeCount;
	private FindPasswordReceiver findPasswordReceiver;
	
	private String userAccount;
	private String verificationCode;
	
	private boolean isFindSuccess = false;
	
	/**
	 * Static dialog replaced on each creation; it is shown after a reset request and dismissed by
	 * the receiver.
	 */
	private static LoadingDialog agpProgress = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initData();
		setContentView(ResUtil.getLayoutId(this, "egls_agp_find_layout"));
		// Must follow setContentView, because findViewById only finds views once the layout is
		// inflated.
		initViews();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Zero resource ids turn off the transition animation when the screen is left.
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters the receiver registered in initData, so broadcasts stop reaching a destroyed
		// activity.
		if(null != findPasswordReceiver) {
			unregisterReceiver(findPasswordReceiver);
		}
		if(null != timeCount) {
			// Cancelling stops onTick and onFinish from updating views after destruction.
			timeCount.cancel();
		}
	}
	
	public void onClick(View v) {
		int viewId = v.getId();
		
		if(viewId == ibHeadCloseId) {
			closeSelf();
		} else if(viewId == asstvFindVerifyId) {
			userAccount = etFindAccount.getText().toString();
			// An empty account gets a tip; otherwise the format check for the active mode must
			// pass before the timer starts, so a malformed entry leaves the view clickable.
			if(!TextUtils.isEmpty(userAccount)) {
				if(isFindByEmail) { // 邮箱
					if(FormatUtil.isEmail(userAccount)) {
						// The countdown starts before the request is sent and disables the view
						// for 60 seconds whatever the server answers.
						timeCount.start();
						NativeManager.sendPasswordResetAuthCode(userAccount, "mail");
					} else {
						Toast.makeText(this, getString(ResUtil.getStringId(this, "egls_agp_sys_tip_22")), Toast.LENGTH_SHORT).show();
					}
				}
				if(isFindByMobile) { // 手机
					if(FormatUtil.isPhoneNumber(userAccount)) {
						timeCount.start();
						NativeManager.sendPasswordResetAuthCode(userAccount, "mobile");
					} else {
						Toast.makeText(this, getString(ResUtil.getStringId(this, "egls_agp_sys_tip_21")), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this, getString(ResUtil.getStringId(this, "egls_agp_sys_tip_10")), Toast.LENGTH_SHORT).show();
			}
		} else if(viewId == btnFindConfirmId) {
			userAccount = etFindAccount.getText().toString();
			verificationCode = etFindVerify.getText().toString();
			// Fields are checked in order, so only the first empty one is reported.
			if(TextUtils.isEmpty(userAccount)) {
				Toast.makeText(this, getString(ResUtil.getStringId(this, "egls_agp_sys_tip_10")), Toast.LENGTH_SHORT).show();
				return;
			} else if(TextUtils.isEmpty(verificationCode)) {
				Toast.makeText(this, getString(ResUtil.getStringId(this, "egls_agp_sys_tip_11")), Toast.LENGTH_SHORT).show();
				return;
			} else {
				if(isFindByEmail) { // 邮箱
					if(FormatUtil.isEmail(userAccount)) {
						NativeManager.resetPasswordMail(userAccount, verificationCode);
						// Returning here skips the other mode's check; the dialog stays up until
						// the receiver handles the response.
						agpProgress.show();
						return;
					} else {
						Toast.makeText(this, getString(ResUtil.getStringId(this, "egls_agp_sys_tip_22")), Toast.LENGTH_SHORT).show();
					}
				}
				if(isFindByMobile) { // 手机
					if(FormatUtil.isPhoneNumber(userAccount)) {
						NativeManager.resetPasswordMail(userAccount, verificationCode);
						agpProgress.show();
						return;
					} else {
						Toast.makeText(this, getString(ResUtil.getStringId(this, "egls_agp_sys_tip_21")), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	private void closeSelf() {
		finish();
	}
	
	private void initData() {
		me = this;
		
		isFindByEmail = getIntent().getBooleanExtra("isFindByEmail", false);
		isFindByMobile = getIntent().getBooleanExtra("isFindByMobile", false);
		
		// 60000 ms total with a 1000 ms interval, so onTick fires about once per second.
		timeCount = new TimeCount(60000, 1000); // 60 秒
		
		findPasswordReceiver = new FindPasswordReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.norlavex.platform.RECEIVER");
		// RECEIVER_NOT_EXPORTED exists only from API 33, and with it the receiver takes only
		// broadcasts from this app; older versions use the two-argument overload.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(findPasswordReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(findPasswordReceiver, intentFilter);
		}
		
		agpProgress = new LoadingDialog(this);
		// Not cancelable, so the user cannot dismiss it before the result broadcast arrives.
		agpProgress.setCancelable(false);
		agpProgress.setProgress(1);
		agpProgress.setShowPercent(false);
	}
	
	private void initViews() {
		// Ids are resolved by name at runtime and kept in fields so onClick can match the clicked
		// view.
		ibHeadCloseId = ResUtil.getId(this, "ib_head_close");
		ibHeadClose = (ImageButton)findViewById(ibHeadCloseId);
		ibHeadClose.setOnClickListener(this);
		
		asstvFindVerifyId = ResUtil.getId(this, "asstv_find_verify");
		asstvFindVerify = (EglsAutoScaleMinSizeTextView)findViewById(asstvFindVerifyId);
		asstvFindVerify.setOnClickListener(this);
		
		btnFindConfirmId = ResUtil.getId(this, "btn_find_confirm");
		btnFindConfirm = (Button)findViewById(btnFindConfirmId);
		btnFindConfirm.setOnClickListener(this);
		
		etFindAccountId = ResUtil.getId(this, "et_find_account");
		etFindAccount = (EditText)findViewById(etFindAccountId);
		etFindVerifyId = ResUtil.getId(this, "et_find_verify");
		etFindVerify = (EditText)findViewById(etFindVerifyId);
	}
	
	/**
	 * Countdown for the verify view: each tick disables it and shows the seconds left, and the
	 * finish callback re-enables it with its normal look and label.
	 */
	private class TimeCount extends CountDownTimer {
		
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		// 计时过程显示
		@Override
		public void onTick(long millisUntilFinished) {
			asstvFindVerify.setClickable(false);
			asstvFindVerify.setBackgroundResource(ResUtil.getDrawableId(me, "kr_103_3_1"));
			// Integer division drops the fraction, so 42500 ms shows as 42 between the two tip
			// strings.
			asstvFindVerify.setText(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_34")) + millisUntilFinished / 1000 + me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_35")));
		}
		
		// 计时完毕的方法
		@Override
		public void onFinish() {
			asstvFindVerify.setClickable(true);
			asstvFindVerify.setBackgroundResource(ResUtil.getDrawableId(me, "kr_103_3"));
			asstvFindVerify.setText(me.getString(ResUtil.getStringId(me, "egls_agp_find_text_2")));
		}
		
	}
	
	/**
	 * Handles the result broadcast for both request types, updates the local account store after a
	 * successful reset and shows NativeManager's message.
	 */
	private class FindPasswordReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log("[FindPasswordReceiver][onReceive():START]");
			
			// A missing extra defaults to 0, which, like 2, goes to the generic failure branch
			// below.
			int stateCode = intent.getIntExtra("stateCode", 0);
			AGPDebugUtil.printInfo("stateCode = " + stateCode);
			
			if(stateCode != 2 && stateCode != 0) {
				// 票据请求类型-PlatformConstants.RequestType
				int requestCode = NativeManager.getPassportRequestType();
				AGPDebugUtil.printInfo("requestCode = " + requestCode);
				
				if(requestCode == PlatformConstants.RequestType.sendPasswordResetAuthCode.ordinal()) 	{ // 发送重设密码验证码
					// A send-code response is only logged; the toast below gives the user
					// feedback.
					int resultCode = NativeManager.getPassportResponse();
					AGPDebugUtil.printInfo("resultCode = " + resultCode);
				} else if(requestCode == PlatformConstants.RequestType.resetPasswordMail.ordinal()) { // 重设密码
					int resultCode = NativeManager.getPassportResponse();
					if(resultCode==PlatformConstants.ResultCode.SUCCESS.ordinal()) { // successed
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_13")));
						
						// Ends up holding the name of the first column, of user_account, extra_1
						// and extra_2 in that order, whose stored value matches the account.
						String userName = null;
						DbManager dbManager = new DbManager(me);
						
						// find the column that stores the account, then clear its saved password
						if(null == userName) {
							// Stored accounts are DES-encrypted, so the typed account is encrypted
							// the same way before comparing.
							Cursor cursor = dbManager.queryPlayer("user_account", AgpTools.encryptDes(userAccount));
							if(null != cursor && cursor.moveToFirst()) {
								userName = "user_account";
							}
							if(null != cursor) cursor.close();
						}
						if(null == userName) {
							Cursor cursor = dbManager.queryPlayer("extra_1", AgpTools.encryptDes(userAccount));
							if(null != cursor && cursor.moveToFirst()) {
								userName = "extra_1";
							}
							if(null != cursor) cursor.close();
						}
						if(null == userName) {
							Cursor cursor = dbManager.queryPlayer("extra_2", AgpTools.encryptDes(userAccount));
							if(null != cursor && cursor.moveToFirst()) {
								userName = "extra_2";
							}
							if(null != cursor) cursor.close();
						}
						
						ContentValues updateValues = new ContentValues();
						// An empty string replaces the saved password on the row whose matched
						// column equals the encrypted account.
						updateValues.put("user_password", "");
						dbManager.updatePlayer(updateValues, userName, new String[]{AgpTools.encryptDes(userAccount)});
						dbManager.close();
						
						// Read below so the screen closes only after the result toast is shown.
						isFindSuccess = true;
					}
					// Dismissed for every reset response, success or not; send-code responses
					// leave the dialog alone.
					agpProgress.dismiss();
				}
				
				// 接收票据返回至平台UI的信息，数据字符串
				String message = NativeManager.getPassportMessage();
				Toast.makeText(me, message, Toast.LENGTH_SHORT).show();
				
				if(isFindSuccess) {
					closeSelf();
				}
			} else {
				agpProgress.dismiss();
				Toast.makeText(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")), Toast.LENGTH_LONG).show();
			}
		}
	}

}
