/*
 * Runs the screen that creates an account, or attaches a mobile number or e-mail to an existing
 * one. It works in four modes held in operationCode: register or bind, each by mobile or by
 * e-mail. onCreate sets the mode and server type in initData before initViews reads serverType,
 * and onResume redraws the mode-dependent hint and switch button through changeUI. Button presses
 * check the input and call NativeManager to send a verification code or submit the request. The
 * outcome arrives later as a broadcast to NewAccountReceiver, which updates the stored player and
 * then starts login or closes the screen, while NewAccountCDT limits code requests to one per
 * sixty seconds.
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
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.components.AgpTools;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.PlatformConstants.FlowEvent;
import com.norlavex.platform.components.PlatformConstants.LoginType;
import com.norlavex.platform.components.PlatformConstants.RequestType;
import com.norlavex.platform.components.PlatformConstants.ResultCode;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.Logger;
import com.norlavex.platform.database.DbManager;
import com.norlavex.platform.interfaces.AGPProcessListener;
import com.norlavex.platform.model.SecureConfig;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPPermissionUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;
import com.norlavex.support.base.Constants.ServerType;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ResUtil;

public class AGPNewAccountActivity extends Activity implements View.OnClickListener {

	/**
	 * Static so the inner timer and receiver classes can reach a Context. Each initData overwrites
	 * it with the newest instance, which then supplies the context for toasts, resources and
	 * login.
	 */
	private static Activity me = null;
	/**
	 * Static loading dialog, replaced in every initData. It is shown on confirm and dismissed only
	 * by the receiver, so it stays up while a login started after registration is still pending.
	 */
	private static LoadingDialog agpProgress = null;

	/**
	 * Listener handed to AGPManager.login after a successful registration.
	 */
	private AGPProcessListener agpProcessListener = null;
	private NewAccountReceiver newAccountReceiver = null;
	/**
	 * Holds the account and password taken on confirm. The receiver adds the rest before the
	 * player goes to login or to AGPManager.setAccountInfo: the mobile or e-mail, the account type
	 * and, on bind, the fields read from the last player row.
	 */
	private SecureConfig newAccountAGPPlayer = null;
	/**
	 * Sixty-second countdown, created once in initData and reused, so each code request restarts
	 * the same timer.
	 */
	private NewAccountCDT newAccountCDT = null;

	private ImageButton ibHeadClose, ibNewAccountAgreement;
	private Button btnBindNewConfirm, btnNewAccountOtherWay;
	private LinearLayout llNewAccountInputFirst, llNewAccountInputSecond;
	private EglsAutoScaleMinSizeTextView asstvNewAccountGetVerifyCode;
	private TextView tvNewAccountAgreement;
	private EditText etNewAccountInputFirst, etNewAccountInputSecond, etNewAccountInputThird;
	/**
	 * Resource ids resolved by name through ResUtil and kept so onClick can tell views apart by
	 * comparing v.getId().
	 */
	private int ibHeadCloseId, btnBindNewConfirmId, btnNewAccountOtherWayId, asstvNewAccountGetVerifyCodeId, etNewAccountInputFirstId,
			etNewAccountInputSecondId, etNewAccountInputThirdId, ibNewAccountAgreementId, tvNewAccountAgreementId, llNewAccountInputFirstId,
			llNewAccountInputSecondId;
	/**
	 * Starts true, so the agreement counts as accepted until the user taps the checkbox image.
	 */
	private boolean isAgreementChecked = true;
	/**
	 * operationCode holds a FlowEvent ordinal and serverType a ServerType ordinal. Both stay -1
	 * until initData reads them.
	 */
	private int operationCode = -1, serverType = -1;
	private String userAccount, verifyCode, password;
	/**
	 * Set true once the server confirms a code was sent, which blocks further code requests. The
	 * timer's onFinish or a failed send clears it.
	 */
	private boolean isSend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		setContentView(ResUtil.getLayoutId(AGPNewAccountActivity.this, "egls_agp_newaccount_layout"));
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		changeUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Zero for both animations removes the transition when this screen is left or covered.
		this.overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering the receiver and cancelling the timer stops broadcasts and ticks from
		// reaching this screen's views after it is destroyed.
		if (null != newAccountReceiver) {
			unregisterReceiver(newAccountReceiver);
		}
		if (null != newAccountCDT) {
			newAccountCDT.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The overlay permission asked for after login comes back here from the settings screen.
		AGPPermissionUtil.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == asstvNewAccountGetVerifyCodeId) {
			userAccount = etNewAccountInputFirst.getText().toString();
			// A code request is ignored while isSend is true. While the countdown runs, onTick
			// also makes the view unclickable.
			if (!isSend) {
				// An empty account shows a tip chosen by mode and sends nothing: tip 17 for
				// register mobile, 18 for register e-mail, 19 for bind mobile, 20 for bind e-mail.
				if (TextUtils.isEmpty(userAccount)) {
					if (operationCode == FlowEvent.RegisterMobile.ordinal()) {
						Toast.makeText(AGPNewAccountActivity.this, getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_sys_tip_17")),
								Toast.LENGTH_SHORT).show();
					} else if (operationCode == FlowEvent.RegisterEmail.ordinal()) {
						Toast.makeText(AGPNewAccountActivity.this, getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_sys_tip_18")),
								Toast.LENGTH_SHORT).show();
					} else if (operationCode == FlowEvent.BindMobile.ordinal()) {
						Toast.makeText(AGPNewAccountActivity.this, getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_sys_tip_19")),
								Toast.LENGTH_SHORT).show();
					} else if (operationCode == FlowEvent.BindEmail.ordinal()) {
						Toast.makeText(AGPNewAccountActivity.this, getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_sys_tip_20")),
								Toast.LENGTH_SHORT).show();
					}
				} else if (operationCode == FlowEvent.RegisterMobile.ordinal() || operationCode == FlowEvent.BindMobile.ordinal()) {
					if (!FormatUtil.isPhoneNumber(userAccount)) {
						Toast.makeText(AGPNewAccountActivity.this, getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_sys_tip_21")),
								Toast.LENGTH_SHORT).show();
					} else {
						// The countdown starts before the request goes out, so the button locks at
						// once. If the server reports a failure, the receiver calls onFinish and
						// cancel to unlock it.
						newAccountCDT.start();
						if (operationCode == FlowEvent.RegisterMobile.ordinal()) {
							NativeManager.sendMobileRegisterAuthCode(userAccount);
						} else if (operationCode == FlowEvent.BindMobile.ordinal()) {
							NativeManager.sendMobileAuthCode(userAccount);
						}
					}
				} else if (operationCode == FlowEvent.RegisterEmail.ordinal() || operationCode == FlowEvent.BindEmail.ordinal()) {
					if (!FormatUtil.isEmail(userAccount)) {
						Toast.makeText(AGPNewAccountActivity.this, getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_sys_tip_22")),
								Toast.LENGTH_SHORT).show();
					} else {
						// Same order as the mobile branch: lock the button first, then request the
						// code by mail for register or bind.
						newAccountCDT.start();
						if (operationCode == FlowEvent.RegisterEmail.ordinal()) {
							NativeManager.sendMailRegisterAuthCode(userAccount);
						} else if (operationCode == FlowEvent.BindEmail.ordinal()) {
							NativeManager.sendMailAuthCode(userAccount);
						}
					}
				}
			}
		} else if (viewId == ibNewAccountAgreementId) {
			// Flips the flag and swaps the checkbox image, with kr_39 for unchecked and kr_40 for
			// checked.
			if (isAgreementChecked) {
				isAgreementChecked = false;
				ibNewAccountAgreement.setImageResource(ResUtil.getDrawableId(AGPNewAccountActivity.this, "kr_39"));
			} else {
				isAgreementChecked = true;
				ibNewAccountAgreement.setImageResource(ResUtil.getDrawableId(AGPNewAccountActivity.this, "kr_40"));
			}
		} else if (viewId == btnBindNewConfirmId) {
			// Confirm reads all three fields afresh, so whatever text is in them at this moment is
			// what gets submitted.
			userAccount = etNewAccountInputFirst.getText().toString();
			verifyCode = etNewAccountInputSecond.getText().toString();
			password = etNewAccountInputThird.getText().toString();
			// Checks run in a fixed order and stop at the first failure: empty account, account
			// format for the mode, empty code, empty password, then the agreement. Each press
			// therefore shows at most one tip.
			if (TextUtils.isEmpty(userAccount)) {
				if (operationCode == FlowEvent.RegisterMobile.ordinal()) {
					Toast.makeText(AGPNewAccountActivity.this, getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_sys_tip_17")),
							Toast.LENGTH_SHORT).show();
				} else if (operationCode == FlowEvent.RegisterEmail.ordinal()) {
					Toast.makeText(AGPNewAccountActivity.this, getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_sys_tip_18")),
							Toast.LENGTH_SHORT).show();
				} else if (operationCode == FlowEvent.BindMobile.ordinal()) {
					Toast.makeText(AGPNewAccountActivity.this, getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_sys_tip_19")),
							Toast.LENGTH_SHORT).show();
				} else if (operationCode == FlowEvent.BindEmail.ordinal()) {
					Toast.makeText(AGPNewAccountActivity.this, getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_sys_tip_20")),
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			if (operationCode == FlowEvent.RegisterMobile.ordinal() || operationCode == FlowEvent.BindMobile.ordinal()) {
				if (!FormatUtil.isPhoneNumber(userAccount)) {
					Toast.makeText(AGPNewAccountActivity.this, getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_sys_tip_21")),
							Toast.LENGTH_SHORT).show();
					return;
				}
			} else if (operationCode == FlowEvent.RegisterEmail.ordinal() || operationCode == FlowEvent.BindEmail.ordinal()) {
				if (!FormatUtil.isEmail(userAccount)) {
					Toast.makeText(AGPNewAccountActivity.this, getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_sys_tip_22")),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (TextUtils.isEmpty(verifyCode)) {
				Toast.makeText(AGPNewAccountActivity.this, getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_sys_tip_11")),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(AGPNewAccountActivity.this, getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_sys_tip_2")),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// On the tw server the agreement reminder uses its own text, and every other server
			// shows tip 27.
			if (!isAgreementChecked) {
				String str = "";
				if (serverType == ServerType.tw.ordinal()) {
					str = getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_agreement_text_tw2"));
				} else {
					str = getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_sys_tip_27"));
				}
				Toast.makeText(AGPNewAccountActivity.this, str, Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog is shown before the call and is not dismissed in this method; the
			// receiver dismisses it when the result arrives.
			agpProgress.show();
			// Account and password are stored now because the receiver later needs them to log in
			// or to rewrite the saved player after success.
			newAccountAGPPlayer.setUserAccount(userAccount, true);
			newAccountAGPPlayer.setUserPassword(password, true);
			if (operationCode == FlowEvent.RegisterMobile.ordinal()) {
				NativeManager.registerMobile(userAccount, password, verifyCode);
			} else if (operationCode == FlowEvent.RegisterEmail.ordinal()) {
				NativeManager.registerMail(userAccount, password, verifyCode);
			} else if (operationCode == FlowEvent.BindMobile.ordinal()) {
				NativeManager.bindMobile(userAccount, password, verifyCode);
			} else if (operationCode == FlowEvent.BindEmail.ordinal()) {
				NativeManager.bindMail(userAccount, password, verifyCode);
			}
		} else if (viewId == btnNewAccountOtherWayId) {
			// Switches between mobile and e-mail within the same flow, so register stays register
			// and bind stays bind. Mobile uses the kr_117_1 and kr_112_1 input backgrounds; e-mail
			// uses kr_114_1 and kr_118_1.
			if (operationCode == FlowEvent.RegisterMobile.ordinal()) {
				operationCode = FlowEvent.RegisterEmail.ordinal();
				llNewAccountInputFirst.setBackgroundResource(ResUtil.getDrawableId(AGPNewAccountActivity.this, "kr_114_1"));
				llNewAccountInputSecond.setBackgroundResource(ResUtil.getDrawableId(AGPNewAccountActivity.this, "kr_118_1"));
			} else if (operationCode == FlowEvent.RegisterEmail.ordinal()) {
				operationCode = FlowEvent.RegisterMobile.ordinal();
				llNewAccountInputFirst.setBackgroundResource(ResUtil.getDrawableId(AGPNewAccountActivity.this, "kr_117_1"));
				llNewAccountInputSecond.setBackgroundResource(ResUtil.getDrawableId(AGPNewAccountActivity.this, "kr_112_1"));
			} else if (operationCode == FlowEvent.BindMobile.ordinal()) {
				operationCode = FlowEvent.BindEmail.ordinal();
				llNewAccountInputFirst.setBackgroundResource(ResUtil.getDrawableId(AGPNewAccountActivity.this, "kr_114_1"));
				llNewAccountInputSecond.setBackgroundResource(ResUtil.getDrawableId(AGPNewAccountActivity.this, "kr_118_1"));
			} else if (operationCode == FlowEvent.BindEmail.ordinal()) {
				operationCode = FlowEvent.BindMobile.ordinal();
				llNewAccountInputFirst.setBackgroundResource(ResUtil.getDrawableId(AGPNewAccountActivity.this, "kr_117_1"));
				llNewAccountInputSecond.setBackgroundResource(ResUtil.getDrawableId(AGPNewAccountActivity.this, "kr_112_1"));
			}
			// All three fields are cleared so that an account of the old kind is not checked
			// against the new format.
			etNewAccountInputFirst.setText("");
			etNewAccountInputSecond.setText("");
			etNewAccountInputThird.setText("");
			changeUI();
		} else if (viewId == tvNewAccountAgreementId) {
			Intent intent = new Intent(AGPNewAccountActivity.this, AGPAgreementActivity.class);
			startActivity(intent);
		} else if (viewId == ibHeadCloseId) {
			// Leaving a registration opens AGPAlreadyLoginActivity when DbManager holds last-login
			// data, otherwise AGPIndexActivity. Leaving a bind only finishes this screen.
			if (operationCode == FlowEvent.RegisterMobile.ordinal() || operationCode == FlowEvent.RegisterEmail.ordinal()) {
				DbManager dbManager = new DbManager(AGPNewAccountActivity.this);
				Intent intent = null;
				if (dbManager.hasLastData()) {
					intent = new Intent(AGPNewAccountActivity.this, AGPAlreadyLoginActivity.class);
				} else {
					intent = new Intent(AGPNewAccountActivity.this, AGPIndexActivity.class);
				}
				dbManager.close();
				startActivity(intent);
				closeSelf();
			} else if (operationCode == FlowEvent.BindMobile.ordinal() || operationCode == FlowEvent.BindEmail.ordinal()) {
				closeSelf();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled (repeat count 0), and it behaves like the close
		// button. Other keys and repeated presses go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (operationCode == FlowEvent.RegisterMobile.ordinal() || operationCode == FlowEvent.RegisterEmail.ordinal()) {
				DbManager dbManager = new DbManager(AGPNewAccountActivity.this);
				Intent intent = null;
				if (dbManager.hasLastData()) {
					intent = new Intent(AGPNewAccountActivity.this, AGPAlreadyLoginActivity.class);
				} else {
					intent = new Intent(AGPNewAccountActivity.this, AGPIndexActivity.class);
				}
				dbManager.close();
				startActivity(intent);
				closeSelf();
			} else if (operationCode == FlowEvent.BindMobile.ordinal() || operationCode == FlowEvent.BindEmail.ordinal()) {
				closeSelf();
			}
			// The key is consumed even when operationCode matches none of the four modes; in that
			// case the screen stays open.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeSelf() {
		this.finish();
	}

	/**
	 * Sets the account hint and the switch button for the current mode, with the button text built
	 * from text_8 plus a suffix chosen by mode. On servers other than cn, the e-mail modes hide
	 * the button with INVISIBLE, which keeps its layout space, so no switch to mobile is offered
	 * there. Backgrounds are not touched here.
	 */
	private void changeUI() {
		if (operationCode == FlowEvent.RegisterMobile.ordinal()) {
			etNewAccountInputFirst
					.setHint(getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_newaccount_hint_1")));
			asstvNewAccountGetVerifyCode.setVisibility(View.VISIBLE);
			btnNewAccountOtherWay.setVisibility(View.VISIBLE);
			btnNewAccountOtherWay.setText(getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_newaccount_text_8"))
					+ getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_newaccount_text_10")));
		} else if (operationCode == FlowEvent.RegisterEmail.ordinal()) {
			etNewAccountInputFirst.setHint(getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_newaccount_hint_4")));
			asstvNewAccountGetVerifyCode.setVisibility(View.VISIBLE);
			if (serverType == ServerType.cn.ordinal()) {
				btnNewAccountOtherWay.setVisibility(View.VISIBLE);
				btnNewAccountOtherWay.setText(getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_newaccount_text_8"))
						+ getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_newaccount_text_9")));
			} else {
				btnNewAccountOtherWay.setVisibility(View.INVISIBLE);
			}
		} else if (operationCode == FlowEvent.BindMobile.ordinal()) {
			etNewAccountInputFirst
					.setHint(getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_newaccount_hint_1")));
			asstvNewAccountGetVerifyCode.setVisibility(View.VISIBLE);
			btnNewAccountOtherWay.setVisibility(View.VISIBLE);
			btnNewAccountOtherWay.setText(getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_newaccount_text_8"))
					+ getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_newaccount_text_2")));
		} else if (operationCode == FlowEvent.BindEmail.ordinal()) {
			etNewAccountInputFirst.setHint(getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_newaccount_hint_4")));
			asstvNewAccountGetVerifyCode.setVisibility(View.VISIBLE);
			if (serverType == ServerType.cn.ordinal()) {
				btnNewAccountOtherWay.setVisibility(View.VISIBLE);
				btnNewAccountOtherWay.setText(getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_newaccount_text_8"))
						+ getString(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_newaccount_text_1")));
			} else {
				btnNewAccountOtherWay.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void initViews() {
		// Each view's id is looked up by name through ResUtil and stored for onClick. The three
		// input fields and the two input rows get no click listener.
		ibHeadCloseId = ResUtil.getId(AGPNewAccountActivity.this, "ib_head_close");
		ibHeadClose = (ImageButton) findViewById(ibHeadCloseId);
		ibHeadClose.setOnClickListener(this);
		btnBindNewConfirmId = ResUtil.getId(AGPNewAccountActivity.this, "btn_newaccount_confirm");
		btnBindNewConfirm = (Button) findViewById(btnBindNewConfirmId);
		btnBindNewConfirm.setOnClickListener(this);
		btnNewAccountOtherWayId = ResUtil.getId(AGPNewAccountActivity.this, "btn_newaccount_otherway");
		btnNewAccountOtherWay = (Button) findViewById(btnNewAccountOtherWayId);
		btnNewAccountOtherWay.setOnClickListener(this);
		asstvNewAccountGetVerifyCodeId = ResUtil.getId(AGPNewAccountActivity.this, "asstv_newaccount_get_verifycode");
		asstvNewAccountGetVerifyCode = (EglsAutoScaleMinSizeTextView) findViewById(asstvNewAccountGetVerifyCodeId);
		asstvNewAccountGetVerifyCode.setOnClickListener(this);
		tvNewAccountAgreementId = ResUtil.getId(AGPNewAccountActivity.this, "tv_newaccount_agreement");
		tvNewAccountAgreement = (TextView) findViewById(tvNewAccountAgreementId);
		// The agreement link text differs only on the tw server.
		if (serverType == ServerType.tw.ordinal()) {
			tvNewAccountAgreement.setText(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_agreement_text_tw1"));
		} else {
			tvNewAccountAgreement.setText(ResUtil.getStringId(AGPNewAccountActivity.this, "egls_agp_newaccount_text_5"));
		}
		tvNewAccountAgreement.setOnClickListener(this);
		etNewAccountInputFirstId = ResUtil.getId(AGPNewAccountActivity.this, "et_newaccount_input_first");
		etNewAccountInputFirst = (EditText) findViewById(etNewAccountInputFirstId);
		etNewAccountInputSecondId = ResUtil.getId(AGPNewAccountActivity.this, "et_newaccount_input_second");
		etNewAccountInputSecond = (EditText) findViewById(etNewAccountInputSecondId);
		etNewAccountInputThirdId = ResUtil.getId(AGPNewAccountActivity.this, "et_newaccount_input_third");
		etNewAccountInputThird = (EditText) findViewById(etNewAccountInputThirdId);
		ibNewAccountAgreementId = ResUtil.getId(AGPNewAccountActivity.this, "ib_newaccount_agreement");
		ibNewAccountAgreement = (ImageButton) findViewById(ibNewAccountAgreementId);
		ibNewAccountAgreement.setOnClickListener(this);
		llNewAccountInputFirstId = ResUtil.getId(AGPNewAccountActivity.this, "ll_newaccount_input_first");
		llNewAccountInputFirst = (LinearLayout) findViewById(llNewAccountInputFirstId);
		// Initial input backgrounds follow the server, not the mode: cn gets the mobile
		// backgrounds and other servers the e-mail ones. This matches the default mode initData
		// picks for a generic request.
		if (serverType == ServerType.cn.ordinal()) {
			llNewAccountInputFirst.setBackgroundResource(ResUtil.getDrawableId(AGPNewAccountActivity.this, "kr_117_1"));
		} else {
			llNewAccountInputFirst.setBackgroundResource(ResUtil.getDrawableId(AGPNewAccountActivity.this, "kr_114_1"));
		}
		llNewAccountInputSecondId = ResUtil.getId(AGPNewAccountActivity.this, "ll_newaccount_input_second");
		llNewAccountInputSecond = (LinearLayout) findViewById(llNewAccountInputSecondId);
		if (serverType == ServerType.cn.ordinal()) {
			llNewAccountInputSecond.setBackgroundResource(ResUtil.getDrawableId(AGPNewAccountActivity.this, "kr_112_1"));
		} else {
			llNewAccountInputSecond.setBackgroundResource(ResUtil.getDrawableId(AGPNewAccountActivity.this, "kr_118_1"));
		}
	}

	private void initData() {
		// me is set first so the timer and receiver can use it as soon as they exist.
		me = this;
		// A missing extra gives -1, which matches none of the modes.
		operationCode = getIntent().getIntExtra("operationCode", -1);
		serverType = AGPManager.getInstance().getConfig().getServerType();
		// A generic register/bind request picks mobile on the cn server and e-mail elsewhere
		if (operationCode == FlowEvent.Register.ordinal()) {
			if (serverType == ServerType.cn.ordinal()) {
				operationCode = FlowEvent.RegisterMobile.ordinal();
			} else {
				operationCode = FlowEvent.RegisterEmail.ordinal();
			}
		} else if (operationCode == FlowEvent.Bind.ordinal()) {
			if (serverType == ServerType.cn.ordinal()) {
				operationCode = FlowEvent.BindMobile.ordinal();
			} else {
				operationCode = FlowEvent.BindEmail.ordinal();
			}
		}
		// Registered here and unregistered in onDestroy, so the receiver listens for the screen's
		// whole life, not only while it is visible.
		newAccountReceiver = new NewAccountReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norlavex.platform.RECEIVER");
		// From Android 13 (TIRAMISU), registration must state whether the receiver is exported.
		// RECEIVER_NOT_EXPORTED means it gets only broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(newAccountReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(newAccountReceiver, filter);
		}
		newAccountAGPPlayer = new SecureConfig();
		agpProgress = new LoadingDialog(AGPNewAccountActivity.this);
		// Not cancelable, so back cannot dismiss it while a request is pending. It shows progress
		// 1 with the percent hidden.
		agpProgress.setCancelable(false);
		agpProgress.setProgress(1);
		agpProgress.setShowPercent(false);
		// 60 * 1000 ms in total with a tick every 1000 ms gives roughly sixty ticks.
		newAccountCDT = new NewAccountCDT(60 * 1000, 1000);
	}

	/**
	 * Locks the code button and shows the seconds left, then unlocks it and restores the request
	 * text. The receiver also calls onFinish directly to reset the button at once when a send
	 * fails.
	 */
	private class NewAccountCDT extends CountDownTimer {

		public NewAccountCDT(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			asstvNewAccountGetVerifyCode.setClickable(true);
			asstvNewAccountGetVerifyCode.setBackgroundResource(ResUtil.getDrawableId(me, "kr_103_3"));
			asstvNewAccountGetVerifyCode.setText(me.getString(ResUtil.getStringId(me, "egls_agp_newaccount_text_3")));
			// Clearing isSend here lets a new code request through once the minute has passed.
			isSend = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			asstvNewAccountGetVerifyCode.setClickable(false);
			asstvNewAccountGetVerifyCode.setBackgroundResource(ResUtil.getDrawableId(me, "kr_103_3_1"));
			// Seconds come from integer division: 59500 ms left shows 59, and 999 ms shows 0. The
			// number sits between tip 34 and tip 35.
			asstvNewAccountGetVerifyCode.setText(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_34")) + millisUntilFinished / 1000
					+ me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_35")));
		}
	}

	/**
	 * Handles every broadcast with the RECEIVER action. stateCode comes from the intent, but the
	 * request type, result code and message are read from NativeManager, so the branch taken
	 * depends on the request NativeManager last recorded.
	 */
	private class NewAccountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.log("[NewAccountReceiver - onReceive()]");
			int stateCode = intent.getIntExtra("stateCode", 0);
			AGPDebugUtil.printInfo("stateCode = " + stateCode);
			// A stateCode of 0, which is also the value when the extra is missing, or of 2 ends
			// the pending request with the generic tip 5 and no further handling.
			if (stateCode == 2 || stateCode == 0) {
				agpProgress.dismiss();
				Toast.makeText(me, me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")), Toast.LENGTH_SHORT).show();
			} else {
				int requestCode = NativeManager.getPassportRequestType();
				AGPDebugUtil.printInfo("requestCode = " + requestCode);
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (requestCode == RequestType.sendMobileRegisterAuthCode.ordinal() || requestCode == RequestType.sendMobileAuthCode.ordinal()) {
					// Success only marks the code as sent and logs a tip; the countdown keeps
					// running.
					if (resultCode == ResultCode.SUCCESS.ordinal()) {
						isSend = true;
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_16")));
					} else {
						// On failure, onFinish is called by hand to unlock the button and reset
						// its text, and cancel stops further ticks that would lock it again.
						newAccountCDT.onFinish();
						newAccountCDT.cancel();
						isSend = false;
						Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
					}
				} else if (requestCode == RequestType.sendMailRegisterAuthCode.ordinal() || requestCode == RequestType.sendMailAuthCode.ordinal()) {
					if (resultCode == ResultCode.SUCCESS.ordinal()) {
						isSend = true;
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_12")));
					} else {
						newAccountCDT.onFinish();
						newAccountCDT.cancel();
						isSend = false;
						Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
					}
				} else if (requestCode == RequestType.registerMobile.ordinal()) {
					// After registering, the typed account is recorded as the mobile, the account
					// type is set to the EGLS ordinal as text, and login starts. The dialog is
					// left showing, and the login and queryAccount branches below dismiss it.
					if (resultCode == ResultCode.SUCCESS.ordinal()) {
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_28")));
						newAccountAGPPlayer.setMobile(newAccountAGPPlayer.getUserAccount(), false);
						newAccountAGPPlayer.setAccountType(LoginType.EGLS.ordinal() + "");
						AGPManager.getInstance().login(me, false, newAccountAGPPlayer, agpProcessListener);
					} else {
						agpProgress.dismiss();
						Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
					}
					// If AGPManager has a register listener, it hears the result code and message
					// whether or not registration succeeded.
					if (null != AGPManager.getInstance().getRegisterListener()) {
						AGPManager.getInstance().getRegisterListener().onRegisterProcess(resultCode, NativeManager.getPassportMessage());
					}
				} else if (requestCode == RequestType.registerMail.ordinal()) {
					resultCode = NativeManager.getPassportResponse();
					AGPDebugUtil.printInfo("resultCode = " + resultCode);
					if (resultCode == ResultCode.SUCCESS.ordinal()) {
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_28")));
						// Same as the mobile branch, except that the typed account is recorded as
						// the e-mail.
						newAccountAGPPlayer.setEmail(newAccountAGPPlayer.getUserAccount(), false);
						newAccountAGPPlayer.setAccountType(LoginType.EGLS.ordinal() + "");
						AGPManager.getInstance().login(me, false, newAccountAGPPlayer, agpProcessListener);
					} else {
						agpProgress.dismiss();
						Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
					}
					if (null != AGPManager.getInstance().getRegisterListener()) {
						AGPManager.getInstance().getRegisterListener().onRegisterProcess(resultCode, NativeManager.getPassportMessage());
					}
				} else if (requestCode == RequestType.bindMobile.ordinal() || requestCode == RequestType.bindMail.ordinal()) {
					resultCode = NativeManager.getPassportResponse();
					AGPDebugUtil.printInfo("resultCode = " + resultCode);
					// A successful bind rebuilds the saved player from the row marked last. Its
					// login type, account, uid and token are copied into newAccountAGPPlayer along
					// with the newly bound mobile or e-mail.
					if (resultCode == ResultCode.SUCCESS.ordinal()) {
						AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_29")));
						DbManager dbManager = new DbManager(me);
						Cursor cursor = dbManager.queryPlayerWithLast();
						// With no last row the database is left as it is, yet setAccountInfo below
						// still receives the player holding only the typed account and password.
						if (cursor.moveToFirst()) {
							String loginType = LoginType.EGLS.ordinal() + "";
							newAccountAGPPlayer.setAccountType(loginType);
							loginType = cursor.getString(cursor.getColumnIndex("login_type"));
							newAccountAGPPlayer.setLoginType(loginType);
							String account = cursor.getString(cursor.getColumnIndex("egls_account"));
							newAccountAGPPlayer.setEglsAccount(account, false);
							String uid = cursor.getString(cursor.getColumnIndex("egls_uid"));
							newAccountAGPPlayer.setEglsUid(uid);
							String token = cursor.getString(cursor.getColumnIndex("egls_token"));
							newAccountAGPPlayer.setEglsToken(token);
							if (requestCode == RequestType.bindMobile.ordinal()) {
								newAccountAGPPlayer.setMobile(newAccountAGPPlayer.getUserAccount(), false);
							} else if (requestCode == RequestType.bindMail.ordinal()) {
								newAccountAGPPlayer.setEmail(newAccountAGPPlayer.getUserAccount(), false);
							}
							// The nickname is the typed account passed through
							// AgpTools.decryptDes.
							newAccountAGPPlayer.setNickName(AgpTools.decryptDes(newAccountAGPPlayer.getUserAccount()));
							// The last marker is reset to this account, and the old player row
							// with the same egls_account is deleted before replacePlayer writes
							// the updated player.
							dbManager.clearLast();
							dbManager.replaceLast(account);
							dbManager.deletePlayer("egls_account", newAccountAGPPlayer.getEglsAccount());
							dbManager.replacePlayer(newAccountAGPPlayer);
						}
						if (null != cursor) {
							cursor.close();
						}
						dbManager.close();
						AGPManager.getInstance().setAccountInfo(newAccountAGPPlayer);
						agpProgress.dismiss();
						Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
						closeSelf();
					} else if (resultCode == ResultCode.ACCOUNT_REPEAT.ordinal()) {
						agpProgress.dismiss();
						Toast.makeText(me, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_30")), Toast.LENGTH_LONG).show();
					} else {
						agpProgress.dismiss();
						Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
					}
				} else if (requestCode == RequestType.login.ordinal() || requestCode == RequestType.queryAccount.ordinal()) {
					// Login results go to AGPManager first. The dialog is dismissed here only when
					// login fails, and always for queryAccount.
					AGPManager.getInstance().handleLoginResult(me, newAccountAGPPlayer, requestCode, resultCode, NativeManager.getPassportMessage());
					if (requestCode == RequestType.login.ordinal()) {
						if (resultCode != ResultCode.SUCCESS.ordinal()) {
							agpProgress.dismiss();
						}
					} else if (requestCode == RequestType.queryAccount.ordinal()) {
						agpProgress.dismiss();
						if (resultCode == ResultCode.SUCCESS.ordinal()) {
							// A successful account query ends the flow by asking for the
							// SYSTEM_ALERT_WINDOW permission.
							AGPManager.getInstance().requestPermission(me, Manifest.permission.SYSTEM_ALERT_WINDOW);
						}
					}
				}
			}
		}
	}

}
