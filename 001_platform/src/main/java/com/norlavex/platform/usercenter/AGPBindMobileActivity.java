/*
 * Runs a three-step screen that binds a phone number: the user enters the number, then a
 * verification code, then sees a finished state. The step lives in the isInputPhone,
 * isInputVerification and isComplete flags. onClick reads them to choose what Next does, backStep
 * rewinds them, and BindMobileReceiver advances them. Requests go out through NativeManager, and
 * their outcomes come back later as broadcasts on the platform action. BindMobileReceiver then
 * asks NativeManager which request finished and with what result. onCreate registers the receiver
 * through initData, and onDestroy unregisters it and cancels the resend countdown.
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

/**
 * 绑定手机
 */
public class AGPBindMobileActivity extends Activity implements View.OnClickListener {
	private int ibBindMobileReturnId;
	private ImageButton ibBindMobileReturn; //返回
	private int btnBindMobileSendId;
	private Button btnBindMobileSend; //发送验证码
	private int btnBindMobileBackId;
	private Button btnBindMobileBack; //上一步
	private int btnBindMobileNextId;
	private Button btnBindMobileNext; //下一步
	private int ivBindMobileInputDotId;
	private ImageView ivBindMobileInputDot; //输入手机号码的小圆点
	private int ivBindMobileVerifyDotId;
	private ImageView ivBindMobileVerifyDot; //输入验证码的小圆点
	private int ivBindMobileFinishDotId;
	private ImageView ivBindMobileFinishDot; //完成的小圆点
	private int ivBindMobileProgress1Id;
	private ImageView ivBindMobileProgress1; //第一步进度条
	private int ivBindMobileProgress2Id;
	private ImageView ivBindMobileProgress2; //第二步进度条
	private int ivBindMobileNumberId;
	private ImageView ivBindMobileNumber; //手机表示
	private int ivBindMobileVerifyId;
	private ImageView ivBindMobileVerify; //验证码
	private int ivBindMobileFinishId;
	private ImageView ivBindMobileFinish; //完成
	private int tvBindMobileVerifyId;
	private TextView tvBindMobileVerify; //验证
	private int tvBindMobileFinishId;
	private TextView tvBindMobileFinish; //完成
	private int tvBindMobileTipId;
	private TextView tvBindMobileTip; //完成提示
	private int etBindMobileInputId;
	private EditText etBindMobileInput; //输入框
	private int llBindMobileInputId;
	private LinearLayout llBindMobileInput;
	/**
	 * The code changes the step flags together so that one is true at a time: phone first, then
	 * verification, then complete. backStep only rewinds verification to phone.
	 */
	private boolean isInputPhone = true;
	private boolean isInputVerification = false;
	private boolean isComplete = false;
	/**
	 * Static handle to the current instance, set in initData; the timer and the receiver use it as
	 * context for toasts and string lookups.
	 */
	private static Activity me;
	private BindMobileReceiver bindMobileReceiver;
	private CountTime time;
	/**
	 * Phone number accepted in step one after its spaces are joined away; it is reused for
	 * resending, binding, the back step and the database write.
	 */
	private String bindMobile;
	private String verificationCode;
	/**
	 * Set only after a successful send and cleared when the countdown finishes or a send fails.
	 * While it is true, entering step two does not request another code.
	 */
	private boolean isSendSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log("[AGPBindMobileActivity][onCreate():START]");
		initData();

		setContentView(ResUtil.getLayoutId(getApplicationContext(),
				"egls_agp_bindmobile_layout"));
		initViews();
		// Resend cooldown of 60 000 ms in 1 000 ms ticks. Only the receiver starts it, after a
		// send succeeds; backStep does not stop it.
		time = new CountTime(60 * 1000, 1 * 1000);
		Logger.log("[AGPBindMobileActivity][onCreate():END]");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 修改Activity动画
		this.overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != bindMobileReceiver) {
			unregisterReceiver(bindMobileReceiver);
		}
		if (null != time) {
			time.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The return button and the back key both report BindMobileSuccess once binding has
		// completed, even though the user left without pressing Finish.
		if (viewId == ibBindMobileReturnId) {
			// 返回
			if (isComplete) {
				setResult(PlatformConstants.FlowEvent.BindMobileSuccess.ordinal());
			} else {
				setResult(PlatformConstants.FlowEvent.BindMobileCancel.ordinal());
			}
			closeSelf();
		} else if (viewId == btnBindMobileSendId) {
			//发送验证码
			NativeManager.sendMobileAuthCode(bindMobile);
		} else if (viewId == btnBindMobileNextId) {
			//下一页
			String content = etBindMobileInput.getText().toString();
			// Step one: the number is checked, its space-separated parts are joined, and the
			// shared input field is switched over to code entry.
			if (isInputPhone) {
				if (null != content && !content.equals("")) {
					if (!FormatUtil.isPhoneNumber(content)) {
						Toast.makeText(this,
								getString(ResUtil.getStringId(this, "egls_agp_sys_tip_21")),
								Toast.LENGTH_SHORT).show();
					} else {
						// The parts returned by FormatUtil.spliteWithSpace are concatenated with
						// no separator; a single part leaves the text unchanged.
						String[] temp = FormatUtil.spliteWithSpace(content);
						if (temp.length > 1) {
							content = "";
							for (int i = 0; i < temp.length; i++) {
								content += temp[i];
							}
							// setText fires the watcher, which is still in the phone step here and
							// so marks the phone dot.
							etBindMobileInput.setText(content);
						}
						bindMobile = content;
						ivBindMobileProgress1.setBackgroundColor(Color
								.parseColor("#E3820E"));
						ivBindMobileVerify
								.setBackgroundResource(ResUtil.getDrawableId(
										getApplicationContext(), "kr_11"));
						tvBindMobileVerify.setTextColor(Color.rgb(227, 126, 12));
						etBindMobileInput
								.setHint(getString(ResUtil.getStringId(me, "egls_agp_bindemobile_hint_2")));
						// The field is cleared before the flags flip, so this edit also lands on
						// the phone dot and not the verification dot.
						etBindMobileInput.setText("");
						btnBindMobileBack.setVisibility(View.VISIBLE);
						btnBindMobileBack.setClickable(true);
						btnBindMobileSend.setVisibility(View.VISIBLE);
						btnBindMobileSend.setClickable(true);
						ivBindMobileNumber.setVisibility(View.GONE);
						isInputPhone = false;
						isInputVerification = true;
						// Auto-sends a code only when no countdown from an earlier send is
						// running, so going back and forward within the cooldown sends nothing
						// new.
						if (!isSendSuccess) {
							NativeManager.sendMobileAuthCode(bindMobile);
						}
					}
				} else {
					Toast.makeText(this,
							getString(ResUtil.getStringId(this, "egls_agp_sys_tip_19")),
							Toast.LENGTH_SHORT).show();
				}
			} else if (isInputVerification) {
				// Step two: the code is joined the same way and submitted. The flags stay
				// unchanged until the receiver reports success.
				if (null != content && !content.equals("")) {
					String[] temp = FormatUtil.spliteWithSpace(content);
					if (temp.length > 1) {
						content = "";
						for (int i = 0; i < temp.length; i++) {
							content += temp[i];
						}
						etBindMobileInput.setText(content);
					}
					verificationCode = content;
					// The second argument is passed empty. The outcome arrives asynchronously in
					// BindMobileReceiver, which moves to the complete step on success.
					NativeManager.bindMobile(bindMobile, "", verificationCode);
				} else {
					Toast.makeText(this,
							getString(ResUtil.getStringId(me, "egls_agp_sys_tip_11")),
							Toast.LENGTH_SHORT).show();
				}
			} else if (isComplete) {
				// In the complete step, Next (relabelled as finish by the receiver) reports
				// success and closes.
				setResult(PlatformConstants.FlowEvent.BindMobileSuccess.ordinal());
				closeSelf();
			}
		} else if (viewId == btnBindMobileBackId) {
			//上一步
			backStep();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled; held-key repeats and all other keys go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// 返回
			if (isComplete) {
				setResult(PlatformConstants.FlowEvent.BindMobileSuccess.ordinal());
			} else {
				setResult(PlatformConstants.FlowEvent.BindMobileCancel.ordinal());
			}
			closeSelf();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 监听输入变化更换小圆点
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit, including a programmatic setText, switches the current step's dot to the
			// filled drawable. Only backStep puts the verification dot back.
			if (isInputPhone) {
				ivBindMobileInputDot
						.setBackgroundResource(ResUtil.getDrawableId(
								getApplicationContext(), "kr_16"));
			} else if (isInputVerification) {
				ivBindMobileVerifyDot
						.setBackgroundResource(ResUtil.getDrawableId(
								getApplicationContext(), "kr_16"));
			}
		}
	};

	private class CountTime extends CountDownTimer {
		public CountTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables sending and clears isSendSuccess, so the next move into step two sends a
			// code automatically again.
			btnBindMobileSend.setClickable(true);
			btnBindMobileSend
					.setTextColor(Color.parseColor("#E3820E"));
			btnBindMobileSend.setText(me.getString(ResUtil.getStringId(me,
					"egls_agp_bindemobile_text_7")));
			isSendSuccess = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The label is a prefix, whole seconds and a suffix; integer division turns 59 999 ms
			// into 59.
			btnBindMobileSend.setClickable(false);
			btnBindMobileSend.setTextColor(Color.rgb(153, 153, 153));
			btnBindMobileSend.setText(me.getString(ResUtil.getStringId(me,
					"egls_agp_sys_tip_34"))
					+ millisUntilFinished / 1000
					+ me.getString(ResUtil.getStringId(me,
					"egls_agp_sys_tip_35")));
		}
	}

	private class BindMobileReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log("[BindMobileReceiver][onReceive():START]");
			// A missing extra reads as 0. Both 0 and 2 show the generic failure toast without
			// looking at which request was made.
			int stateCode = intent.getIntExtra("stateCode", 0);
			AGPDebugUtil.printInfo("stateCode = " + stateCode);
			if (stateCode == 2 || stateCode == 0) {
				Toast.makeText(me, me.getString(ResUtil.getStringId(me,
						"egls_agp_sys_tip_5")), Toast.LENGTH_LONG).show();
			} else {
				// The finished request type and its result are read from NativeManager rather than
				// from the intent, so they come from whatever state the native side last stored.
				int requestCode = NativeManager.getPassportRequestType();
				AGPDebugUtil.printInfo("requestCode = " + requestCode);
				int resultCode = -1;
				// Request types and result codes are compared by enum ordinal, so any reordering
				// of those enums changes the matching.
				if (requestCode == PlatformConstants.RequestType.sendMobileAuthCode.ordinal()) {
					resultCode = NativeManager.getPassportResponse();
					AGPDebugUtil.printInfo("resultCode = " + resultCode);
					// Only a sent code is marked as sent and starts the countdown; a failure shows
					// the server message and leaves sending open.
					if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
						isSendSuccess = true;
						time.start();
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me,
										"egls_agp_sys_tip_12")));
					} else {
						isSendSuccess = false;
						Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
					}
				} else if (requestCode == PlatformConstants.RequestType.bindMobile.ordinal()) {
					resultCode = NativeManager.getPassportResponse();
					AGPDebugUtil.printInfo("resultCode = " + resultCode);
					// On success the input row, back button and send button are hidden, the tip is
					// shown, and Next becomes the finish button.
					if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
						AGPDebugUtil.printInfo(me
								.getString(ResUtil.getStringId(me,
										"egls_agp_sys_tip_29")));
						ivBindMobileProgress2.setBackgroundColor(Color
								.parseColor("#E3820E"));
						ivBindMobileFinish
								.setBackgroundResource(ResUtil.getDrawableId(
										me, "kr_12"));
						tvBindMobileFinish
								.setTextColor(Color.rgb(227, 126, 12));
						tvBindMobileTip.setVisibility(View.VISIBLE);
						etBindMobileInput.setVisibility(View.INVISIBLE);
						etBindMobileInput.setClickable(false);
						btnBindMobileBack.setVisibility(View.INVISIBLE);
						btnBindMobileBack.setClickable(false);
						btnBindMobileSend.setVisibility(View.INVISIBLE);
						llBindMobileInput.setVisibility(View.INVISIBLE);
						btnBindMobileNext.setText(me.getString(ResUtil
								.getStringId(me, "egls_agp_text_finish")));
						ivBindMobileFinishDot
								.setBackgroundResource(ResUtil.getDrawableId(
										getApplicationContext(), "kr_16"));
						// 写入绑定成功后的本地数据库中
						DbManager dbManager = new DbManager(me);
						// Takes the most recent player row. If it has an egls_account, the mobile
						// value produced by SecureConfig is written to that row's extra_1 column.
						Cursor cursor = dbManager.queryPlayerWithLast();
						String last = null;
						if (null != cursor && cursor.moveToFirst()) {
							last = cursor.getString(cursor
									.getColumnIndex("egls_account"));
						}
						if (null != last) {
							SecureConfig secureConfig = new SecureConfig();
							secureConfig.setMobile(bindMobile, true);
							ContentValues values = new ContentValues();
							values.put("extra_1", secureConfig.getMobile());
							dbManager.updatePlayer(values, "egls_account",
									new String[] { last });
						}
						// The cursor is closed only when one was returned; the manager is closed
						// either way.
						if (null != cursor) {
							cursor.close();
						}
						dbManager.close();
						// 标记
						isInputVerification = false;
						isComplete = true;
					} else {
						Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			Logger.log("[BindMobileReceiver][onReceive():END]");
		}
	}

	// 按钮的上一步功能
	private void backStep() {
		// Acts only in the verification step; in the phone and complete steps the back button does
		// nothing.
		if (isInputVerification) {
			// 修改文字颜色
			tvBindMobileVerify.setTextColor(Color.rgb(153, 153, 153));
			// 修改验证码图标
			ivBindMobileVerify.setBackgroundResource(ResUtil.getDrawableId(
					getApplicationContext(), "kr_08"));
			// 让发送按钮消失
			btnBindMobileSend.setVisibility(View.INVISIBLE);
			// 恢复第一步进度条颜色
			ivBindMobileProgress1.setBackgroundColor(Color.rgb(153, 153, 153));
			// 上一步消失
			btnBindMobileBack.setVisibility(View.INVISIBLE);
			// Hidden and made unclickable, matching the state it had before step two was entered.
			btnBindMobileBack.setClickable(false);
			// 更换文字提示
			etBindMobileInput
					.setHint(getString(ResUtil
							.getStringId(this, "egls_agp_bindemobile_hint_1")));
			// The number is restored while the flags still say verification, so the watcher fills
			// the verification dot; the next statement then resets that dot.
			etBindMobileInput.setText(bindMobile);
			// 更换小圆点
			ivBindMobileVerifyDot.setBackgroundResource(ResUtil
					.getDrawableId(getApplicationContext(), "kr_15"));
			// 显示手机图标
			ivBindMobileNumber.setVisibility(View.VISIBLE);
			// 标记
			isInputVerification = false;
			// The countdown keeps running, so the send button may still show a cooldown when step
			// two is reached again.
			isInputPhone = true;
		}
	}

	/**
	 * Every exit path sets a result before calling this.
	 */
	private void closeSelf() {
		this.finish();
	}

	private void initData() {
		// The static handle is assigned before the receiver is registered, because the receiver's
		// callbacks use it.
		me = this;
		bindMobileReceiver = new BindMobileReceiver();
		IntentFilter bindMobileIntentFilter = new IntentFilter();
		bindMobileIntentFilter.addAction("com.norlavex.platform.RECEIVER");
		// From API 33 the receiver is registered as not exported, so other apps cannot deliver
		// this action to it; older versions use the plain registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bindMobileReceiver, bindMobileIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bindMobileReceiver, bindMobileIntentFilter);
		}
	}

	/**
	 * View ids are resolved by name through ResUtil and stored in fields, because onClick tells
	 * the buttons apart by comparing ids.
	 */
	private void initViews() {

		this.ibBindMobileReturnId = ResUtil.getId(this, "ib_bindmobile_return");
		this.ibBindMobileReturn = (ImageButton) findViewById(ibBindMobileReturnId);
		this.ibBindMobileReturn.setOnClickListener(this);
		this.btnBindMobileSendId = ResUtil.getId(this, "btn_bindmobile_send");
		this.btnBindMobileSend = (Button) findViewById(btnBindMobileSendId);
		this.btnBindMobileSend.setOnClickListener(this);
		this.btnBindMobileBackId = ResUtil.getId(this, "btn_bindmobile_back");
		this.btnBindMobileBack = (Button) findViewById(btnBindMobileBackId);
		this.btnBindMobileBack.setOnClickListener(this);
		this.btnBindMobileNextId = ResUtil.getId(this, "btn_bindmobile_next");
		this.btnBindMobileNext = (Button) findViewById(btnBindMobileNextId);
		this.btnBindMobileNext.setOnClickListener(this);

		ivBindMobileNumberId = ResUtil.getId(this, "iv_bindmobile_number");
		ivBindMobileNumber = (ImageView) findViewById(ivBindMobileNumberId);
		ivBindMobileInputDotId = ResUtil.getId(this, "iv_bindmobile_inputdot");
		ivBindMobileInputDot = (ImageView) findViewById(ivBindMobileInputDotId);
		ivBindMobileProgress1Id = ResUtil.getId(this, "iv_bindmobile_progress1");
		ivBindMobileProgress1 = (ImageView) findViewById(ivBindMobileProgress1Id);
		ivBindMobileVerifyId = ResUtil.getId(this, "iv_bindmobile_verify");
		ivBindMobileVerify = (ImageView) findViewById(ivBindMobileVerifyId);
		ivBindMobileVerifyDotId = ResUtil.getId(this, "iv_bindmobile_verifydot");
		ivBindMobileVerifyDot = (ImageView) findViewById(ivBindMobileVerifyDotId);
		ivBindMobileProgress2Id = ResUtil.getId(this, "iv_bindmobile_progress2");
		ivBindMobileProgress2 = (ImageView) findViewById(ivBindMobileProgress2Id);
		ivBindMobileFinishId = ResUtil.getId(this, "iv_bindmobile_finish");
		ivBindMobileFinish = (ImageView) findViewById(ivBindMobileFinishId);
		ivBindMobileFinishDotId = ResUtil.getId(this, "iv_bindmobile_finishdot");
		ivBindMobileFinishDot = (ImageView) findViewById(ivBindMobileFinishDotId);

		//文字
		ResUtil.getId(this, "tv_bindmobile_input");
		// The id looked up just above is not stored; the verify, finish and tip text views are the
		// ones the flow changes.
		tvBindMobileVerifyId = ResUtil.getId(this, "tv_bindmobile_verify");
		tvBindMobileVerify= (TextView) findViewById(tvBindMobileVerifyId);
		tvBindMobileFinishId = ResUtil.getId(this, "tv_bindmobile_finish");
		tvBindMobileFinish= (TextView) findViewById(tvBindMobileFinishId);
		tvBindMobileTipId = ResUtil.getId(this, "tv_bindmobile_tip");
		tvBindMobileTip = (TextView) findViewById(tvBindMobileTipId);

		etBindMobileInputId = ResUtil.getId(this, "et_bindmobile_input");
		etBindMobileInput = (EditText) findViewById(etBindMobileInputId);
		// This one field serves both the phone step and the code step, so the watcher decides from
		// the flags which dot to mark.
		etBindMobileInput.addTextChangedListener(watcher);
		llBindMobileInputId = ResUtil.getId(this, "ll_bindmobile_input");
		llBindMobileInput = (LinearLayout) findViewById(llBindMobileInputId);
	}
}
