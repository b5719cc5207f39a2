/*
 * Runs a three-step flow for binding an email address: enter the address, enter a verification
 * code, then a finished screen. The Next button reads the single shared input field and acts
 * according to the isInputMail, isInputVerification and isComplete flags. NativeManager sends the
 * code and performs the bind. Each outcome arrives later as a broadcast, and BindEmailReceiver
 * reads the request type and result back from NativeManager. After a successful bind it stores the
 * address on the most recent player row in the local database, and the activity finishes with a
 * FlowEvent ordinal as its result.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.components.PlatformConstants;
import com.norlavex.platform.components.Logger;
import com.norlavex.platform.database.DbManager;
import com.norlavex.platform.model.SecureConfig;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ResUtil;

public class AGPBindEmailActivity extends Activity implements View.OnClickListener {
	/**
	 * Set to the current instance in initData, and used by the receiver and the countdown timer
	 * for strings, toasts and database access.
	 */
	private static Activity me;
	/**
	 * Registered in initData before the layout is set, and unregistered in onDestroy.
	 */
	private BindEmailReceiver bindEmailReceiver;// 绑定邮箱广播接收器
	/**
	 * Started only when a broadcast reports that the code was sent successfully.
	 */
	private CountTime time;// 倒计时
	private Button btnBindEmailBack;
	private Button btnBindEmailNext;
	private Button btnBindEmailSend;
	private ImageButton ibBindEmailReturn;
	private ImageView ivBindEmailInputDot;
	private ImageView ivBindEmailProgress1;
	private ImageView ivBindEmailVerify;
	private ImageView ivBindEmailVerifyDot;
	private ImageView ivBindEmailProgress2;
	private ImageView ivBindEmailFinish;
	private ImageView ivBindEmailFinishDot;
	private ImageView ivBindEmailAccount;
	private TextView tvBindEmailVerify;
	private TextView tvBindEmailFinish;
	private TextView tvBindEmailTip;
	private EditText etBindEmailInput;
	private LinearLayout llBindEmailInput;
	/**
	 * These ids are resolved by name at runtime through ResUtil rather than from generated
	 * constants, which is why onClick compares against these stored ints.
	 */
	private int btnBindEmailBackId;
	private int btnBindEmailNextId;
	private int btnBindEmailSendId;
	private int ibBindEmailReturnId;
	private int ivBindEmailInputDotId;
	private int ivBindEmailProgress1Id;
	private int ivBindEmailVerifyId;
	private int ivBindEmailVerifyDotId;
	private int ivBindEmailProgress2Id;
	private int ivBindEmailFinishId;
	private int ivBindEmailFinishDotId;
	private int ivBindEmailAccountId;
	private int tvBindEmailVerifyId;
	private int tvBindEmailFinishId;
	private int tvBindEmailTipId;
	private int etBindEmailInputId;
	private int llBindEmailInputId;
	/**
	 * In the transitions shown, at most one of the three step flags is true; the flow starts in
	 * the email step.
	 */
	private boolean isInputMail = true; // 输入邮箱
	private boolean isInputVerification = false; // 输入验证码
	private boolean isComplete = false; // 绑定完成
	/**
	 * While this is true, Next does not send another code, so going back and forward again within
	 * the countdown does not resend; it is cleared on a send failure or when the countdown ends.
	 */
	private boolean isSendSuccess = false; // 是否发送验证码成功
	/**
	 * Holds the address after spaces are removed, and is reused by the Send button and by backStep
	 * to refill the field.
	 */
	private String bindEmail; // 绑定的邮箱号码
	private String verification; // 验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("[AGPBindEmailActivity][onCreate():START]");
		initData();
		setContentView(ResUtil.getLayoutId(getApplicationContext(), "egls_agp_bindemail_layout"));
		initViews();
		// 60000 ms in total with a 1000 ms tick, so the button label counts down in whole seconds.
		time = new CountTime(60 * 1000, 1000);
		Logger.debug("[AGPBindEmailActivity][onCreate():END]");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing 0, 0 removes the transition animation when this screen is left.
		overridePendingTransition(0, 0); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != bindEmailReceiver) {
			unregisterReceiver(bindEmailReceiver);
		}
		// Cancelling the timer stops onTick from touching the send button after the activity is
		// destroyed.
		if (null != time) {
			time.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 返回
		if (id == ibBindEmailReturnId) {
			// The result code is the enum's ordinal, so reordering PlatformConstants.FlowEvent changes the
			// value the caller receives.
			if (isComplete) {
				setResult(PlatformConstants.FlowEvent.BindEmailSuccess.ordinal());
			} else {
				setResult(PlatformConstants.FlowEvent.BindEmailCancel.ordinal());
			}
			closeSelf();
		}
		// 发送验证码
		else if (id == btnBindEmailSendId) {
			// The Send button is visible only in the verification step, so bindEmail has already
			// been set here; the result comes back through BindEmailReceiver.
			NativeManager.sendMailAuthCode(bindEmail);
		}
		// 下一步
		else if (id == btnBindEmailNextId) {
			// The same field holds the address in step one and the code in step two, so the
			// current flags decide what content means.
			String content = etBindEmailInput.getText().toString();
			if (isInputMail) {
				if (null != content && !content.equals("")) {
					if (!FormatUtil.isEmail(content)) {
						Toast.makeText(this, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_22")), Toast.LENGTH_SHORT).show();
					} else {
						String[] strs = FormatUtil.spliteWithSpace(content);
						if (strs.length > 1) {
							String mail = "";
							for (int i = 0; i < strs.length; i++) {
								mail += strs[i];
							}
							content = mail;
							etBindEmailInput.setText(content);
						}
						bindEmail = content;
						ivBindEmailProgress1.setBackgroundColor(Color.parseColor("#E3820E"));
						ivBindEmailVerify.setBackgroundResource(ResUtil.getDrawableId(getApplicationContext(), "kr_11"));
						tvBindEmailVerify.setTextColor(Color.rgb(227, 126, 12));
						etBindEmailInput.setHint(getString(ResUtil.getStringId(me, "egls_agp_bindemobile_hint_2")));
						// Clearing the field fires the watcher while isInputMail is still true,
						// because the flags are only switched two lines below, so the email step's
						// dot is marked, not the verification dot.
						etBindEmailInput.setText("");
						btnBindEmailBack.setVisibility(View.VISIBLE);
						btnBindEmailBack.setClickable(true);
						btnBindEmailSend.setVisibility(View.VISIBLE);
						btnBindEmailSend.setClickable(true);
						ivBindEmailAccount.setVisibility(View.GONE);
						isInputMail = false;
						isInputVerification = true;
						// 尚未成功发送时发送验证码
						if (!isSendSuccess) {
							NativeManager.sendMailAuthCode(bindEmail);
						}
					}
				} else {
					Toast.makeText(this, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_26")), Toast.LENGTH_SHORT).show();
				}
			} else if (isInputVerification) {
				// An empty code shows a toast and stays in this step without calling the native
				// bind.
				if (null != content && !content.equals("")) {
					String[] strs = FormatUtil.spliteWithSpace(content);
					if (strs.length > 1) {
						String mail = "";
						for (int i = 0; i < strs.length; i++) {
							mail += strs[i];
						}
						content = mail;
						etBindEmailInput.setText(content);
					}
					// The code has spaces removed the same way as the address; success or failure
					// of the bind arrives later as a bindMail broadcast.
					verification = content;
					// 绑定邮箱
					NativeManager.bindMail(bindEmail, "", verification);
				} else {
					Toast.makeText(this, getString(ResUtil.getStringId(this, "egls_agp_sys_tip_11")), Toast.LENGTH_SHORT).show();
				}
			} else if (isComplete) {
				setResult(PlatformConstants.FlowEvent.BindEmailSuccess.ordinal());
				closeSelf();
			}

		}
		// 上一步
		else if (id == btnBindEmailBackId) {
			backStep();
		}
	}

	/**
	 * 物理返回键的控制
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring a repeat count of 0 acts only on the first press of a held back key; returning
		// true consumes it so the default finish does not run as well.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (isComplete) {
				setResult(PlatformConstants.FlowEvent.BindEmailSuccess.ordinal());
			} else {
				setResult(PlatformConstants.FlowEvent.BindEmailCancel.ordinal());
			}
			closeSelf();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 转到上一步（输入当前的验证码输入状态-->输入号码的状态）
	 */
	private void backStep() {
		// Does nothing outside the verification step; it is also called by the receiver when
		// sending the code fails.
		if (isInputVerification) {
			tvBindEmailVerify.setTextColor(Color.rgb(153, 153, 153));
			ivBindEmailVerify.setBackgroundResource(ResUtil.getDrawableId(getApplicationContext(), "kr_08"));
			btnBindEmailSend.setVisibility(View.INVISIBLE);
			ivBindEmailProgress1.setBackgroundColor(Color.rgb(153, 153, 153));
			btnBindEmailBack.setVisibility(View.INVISIBLE);
			btnBindEmailBack.setClickable(false);
			etBindEmailInput.setHint(getString(ResUtil.getStringId(this, "egls_agp_bindemail_hint_1")));
            // Restoring the address fires the watcher while isInputVerification is still true,
            // which changes the verification dot; the next line then resets that dot, so this
            // order matters.
            etBindEmailInput.setText(bindEmail); 
            ivBindEmailVerifyDot.setBackgroundResource(ResUtil.getDrawableId(getApplicationContext(), "kr_15"));
			ivBindEmailAccount.setVisibility(View.VISIBLE);
			isInputVerification = false;
			isInputMail = true;
		}
	}

	/**
	 * 关闭当前界面
	 */
	private void closeSelf() {
		finish();
	}

	private void initData() {
		me = this;
		bindEmailReceiver = new BindEmailReceiver();
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.norlavex.platform.RECEIVER");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bindEmailReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bindEmailReceiver, intent);
		}
	}

	private void initViews() {
		ibBindEmailReturnId = ResUtil.getId(this, "ib_bindemail_return");
		ibBindEmailReturn = (ImageButton) findViewById(ibBindEmailReturnId);
		ibBindEmailReturn.setOnClickListener(this);
		btnBindEmailBackId = ResUtil.getId(this, "btn_bindemail_back");
		btnBindEmailBack = (Button) findViewById(btnBindEmailBackId);
		btnBindEmailBack.setOnClickListener(this);
		btnBindEmailNextId = ResUtil.getId(this, "btn_bindemail_next");
		btnBindEmailNext = (Button) findViewById(btnBindEmailNextId);
		btnBindEmailNext.setOnClickListener(this);
		btnBindEmailSendId = ResUtil.getId(this, "btn_bindemail_send");
		btnBindEmailSend = (Button) findViewById(btnBindEmailSendId);
		btnBindEmailSend.setOnClickListener(this);
		ivBindEmailInputDotId = ResUtil.getId(this, "iv_bindemail_inputdot");
		ivBindEmailInputDot = (ImageView) findViewById(ivBindEmailInputDotId);
		ivBindEmailProgress1Id = ResUtil.getId(this, "iv_bindemail_progress1");
		ivBindEmailProgress1 = (ImageView) findViewById(ivBindEmailProgress1Id);
		ivBindEmailVerifyId = ResUtil.getId(this, "iv_bindemail_verify");
		ivBindEmailVerify = (ImageView) findViewById(ivBindEmailVerifyId);
		ivBindEmailVerifyDotId = ResUtil.getId(this, "iv_bindemail_verifydot");
		ivBindEmailVerifyDot = (ImageView) findViewById(ivBindEmailVerifyDotId);
		ivBindEmailProgress2Id = ResUtil.getId(this, "iv_bindemail_progress2");
		ivBindEmailProgress2 = (ImageView) findViewById(ivBindEmailProgress2Id);
		ivBindEmailFinishId = ResUtil.getId(this, "iv_bindemail_finish");
		ivBindEmailFinish = (ImageView) findViewById(ivBindEmailFinishId);
		ivBindEmailFinishDotId = ResUtil.getId(this, "iv_bindemail_finishdot");
		ivBindEmailFinishDot = (ImageView) findViewById(ivBindEmailFinishDotId);
		ivBindEmailAccountId = ResUtil.getId(this, "iv_bindemail_account");
		ivBindEmailAccount = (ImageView) findViewById(ivBindEmailAccountId);
		tvBindEmailVerifyId = ResUtil.getId(this, "tv_bindemail_verify");
		tvBindEmailVerify = (TextView) findViewById(tvBindEmailVerifyId);
		tvBindEmailFinishId = ResUtil.getId(this, "tv_bindemail_finish");
		tvBindEmailFinish = (TextView) findViewById(tvBindEmailFinishId);
		tvBindEmailTipId = ResUtil.getId(this, "tv_bindemail_tip");
		tvBindEmailTip = (TextView) findViewById(tvBindEmailTipId);
		etBindEmailInputId = ResUtil.getId(this, "et_bindemail_input");
		etBindEmailInput = (EditText) findViewById(etBindEmailInputId);
		// The watcher fires both on typing and on the programmatic setText calls elsewhere in this
		// class.
		etBindEmailInput.addTextChangedListener(watcher);
		llBindEmailInputId = ResUtil.getId(this, "ll_bindemail_input");
		llBindEmailInput = (LinearLayout) findViewById(llBindEmailInputId);
	}

	/*
	 *修改输入框的状态
	 */
	private TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Any change, including clearing the field, marks the dot of the current step; nothing
		// here sets the dot back.
		public void afterTextChanged(Editable s) {
			if (isInputMail) {
				ivBindEmailInputDot.setBackgroundResource(ResUtil.getDrawableId(getApplicationContext(), "kr_16"));
			} else {
				if (isInputVerification) {
					ivBindEmailVerifyDot.setBackgroundResource(ResUtil.getDrawableId(getApplicationContext(), "kr_16"));
				}
			}
		}
	};

	/**
	 * 倒计时
	 */
	private class CountTime extends CountDownTimer {
		public CountTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnBindEmailSend.setClickable(false);
			btnBindEmailSend.setTextColor(Color.rgb(153, 153, 153));
			// The label is two strings with the whole seconds between them, e.g. 42500 ms left
			// gives 42.
			btnBindEmailSend.setText(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_34")) + (millisUntilFinished / 1000) + me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_35")));
		}

		@Override
		public void onFinish() {
			btnBindEmailSend.setClickable(true);
			btnBindEmailSend.setTextColor(Color.parseColor("#E3820E"));
			btnBindEmailSend.setText(me.getString(ResUtil.getStringId(me, "egls_agp_bindemail_text_7")));
			isSendSuccess = false;
		}
	}

	/**
	 * 处理绑定接手后台返回的信息
	 */
	private class BindEmailReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug("[BindEmailReceiver][onReceive():START]");
			// A missing stateCode reads as 0, and both 0 and 2 only show a generic toast without
			// checking any request result.
			int stateCode = intent.getIntExtra("stateCode", 0);
			AGPDebugUtil.printInfo("stateCode = " + stateCode);
			if ((stateCode == 2) || (stateCode == 0)) {
				Toast.makeText(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")), Toast.LENGTH_LONG).show();
			} else {
				// The request type and result come from NativeManager, not from the intent, and
				// are compared with enum ordinals, so reordering RequestType or ResultCode changes
				// the matches.
				int requestCode = NativeManager.getPassportRequestType();
				AGPDebugUtil.printInfo("requestCode = " + requestCode);
				if (requestCode == PlatformConstants.RequestType.sendMailAuthCode.ordinal()) {
					int resultCode = NativeManager.getPassportResponse();
					AGPDebugUtil.printInfo("resultCode = " + resultCode);
					if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
						isSendSuccess = true;
						time.start();
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_12")));
					} else {
						isSendSuccess = false;
						// A failed send returns the UI to the email step with the address refilled
						// and shows the native message.
						backStep();
						Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
					}
				} else if (requestCode == PlatformConstants.RequestType.bindMail.ordinal()) {
					int resultCode = NativeManager.getPassportResponse();
					AGPDebugUtil.printInfo("resultCode = " + resultCode);
					if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_29")));
						// Switches the screen to the finished state, hiding the input row and the
						// back and send buttons.
						ivBindEmailProgress2.setBackgroundColor(Color.parseColor("#E3820E"));
						ivBindEmailFinish.setBackgroundResource(ResUtil.getDrawableId(me, "kr_12"));
						tvBindEmailFinish.setTextColor(Color.rgb(227, 126, 12));
						tvBindEmailTip.setVisibility(View.VISIBLE);
						etBindEmailInput.setVisibility(View.INVISIBLE);
						etBindEmailInput.setClickable(false);
						btnBindEmailBack.setVisibility(View.INVISIBLE);
						btnBindEmailBack.setClickable(false);
						btnBindEmailSend.setVisibility(View.INVISIBLE);
						btnBindEmailNext.setText(me.getString(ResUtil.getStringId(me, "egls_agp_text_finish")));
						ivBindEmailFinishDot.setBackgroundResource(ResUtil.getDrawableId(me, "kr_16"));
						llBindEmailInput.setVisibility(View.INVISIBLE);
						// 修改数据库的绑定信息
						DbManager dbm = new DbManager(me);
						// Only the first row of the query is used; a null or empty cursor leaves
						// accountName null, and then no update is made.
						Cursor account = dbm.queryPlayerWithLast();
						String accountName = null;
						if (null != account && account.moveToFirst()) {
							accountName = account.getString(account.getColumnIndex("egls_account"));
						}
						if (null != accountName) {
							SecureConfig secureConfig = new SecureConfig();
							// The value stored in extra_2 is whatever SecureConfig returns after
							// setEmail, and every row whose egls_account matches is updated.
							secureConfig.setEmail(bindEmail, true);
							ContentValues values = new ContentValues();
							values.put("extra_2", secureConfig.getEmail());
							dbm.updatePlayer(values, "egls_account", new String[] { accountName });
						}
						// The cursor and DbManager are closed whether or not an update happened.
						if (null != account) {
							account.close();
						}
						dbm.close();
						isInputVerification = false;
						// With isComplete set, both the Next and return buttons finish the
						// activity with BindEmailSuccess.
						isComplete = true;
					} else {
						// A failed bind keeps the verification step so the user can enter the code
						// again.
						Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			Logger.debug("[BindEmailReceiver][onReceive():END]");
		}
	}
}
