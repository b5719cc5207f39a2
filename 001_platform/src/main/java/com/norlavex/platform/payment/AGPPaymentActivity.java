/*
 * Hosts the in-app payment screen: it reads the order from the launching Intent, then either shows
 * a picker of card and Alipay options or, for the GooglePlay, MyCard, OneStore and Gash channels,
 * starts that channel's purchase at once without showing the picker. Purchase requests go out
 * through NativeManager, and the replies arrive as broadcasts on "com.norlavex.platform.RECEIVER",
 * which PaymentReceiver routes by NativeManager.getPassportRequestType() to the matching
 * AGSManager helper. Store and card sub-screens report back through onActivityResult, and the
 * final outcome comes through the OnAGSDataSubmitCallback registered in initData, which notifies
 * the pay listener and finishes. The static me, the shared agpProgress dialog and appsFlyerParams
 * tie these paths together, so initData must run before initViews, which may fire a request
 * straight away.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.AgpTools;
import com.norlavex.platform.components.PlatformConstants;
import com.norlavex.platform.components.DeviceInfo;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.Logger;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.net.AGPBrowserAcitivity;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.socialization.alipay.AliPayHelper;
import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.interfaces.OnAGSDataSubmitCallback;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ResUtil;

import java.util.HashMap;
import java.util.Map;

public class AGPPaymentActivity extends Activity implements
		android.view.View.OnClickListener {
	/**
	 * Static reference to the latest created instance, used by the receiver, the submit callback
	 * and the anonymous Alipay callback as their Context and for runOnUiThread; each onCreate
	 * overwrites it.
	 */
	private static Activity me = null;
	private PaymentReceiver paymentReceiver = null;
	private LinearLayout llPaymentRow2, llPaymentMain, llPaymentBox2, llPaymentBox3, llPaymentBox4, llPaymentBox5, llPaymentBox6;
	private Button btnPaymentReturn;
	private TextView tvPaymentAmount;
	private ImageButton ibPaymentMobile, ibPaymentUnicom, ibPaymentTelecom, ibPaymentJcard, ibPaymentAlipay;
	private String eglsUid, cpOrderInfo, amount, productId, productName;
	/**
	 * isReceiverRegistered guards the unregister in onDestroy and is checked by
	 * requestChannelPurchase before a store request is sent.
	 */
	private boolean isSandboxMode = false, isProductMode = false, isReceiverRegistered = false;
	private String serverId, roleId;
	private int roleLevel, vipLevel;
	/**
	 * These view ids are looked up by resource name through ResUtil at runtime, and onClick
	 * compares v.getId() against them, so they must be set in initViews before any click arrives.
	 */
	private int llPaymentMainId, llPaymentRow2Id, llPaymentBox2Id, llPaymentBox3Id, llPaymentBox4Id, llPaymentBox5Id, llPaymentBox6Id,
			btnPaymentReturnId, tvPaymentAmountId, ibPaymentMobileId, ibPaymentUnicomId, ibPaymentTelecomId, ibPaymentJcardId, ibPaymentAlipayId;
	/**
	 * Holds -1 until the googlePay reply draws a code from getRequestCode (101 to 999);
	 * onActivityResult matches the store result against this value.
	 */
	private int googlePlayRequestCode = -1;
	private int payChannel = -1;
	private String payUnit, otherParam;
	/**
	 * Built by PaymentReceiver only when tracking is enabled, and handed to trackEvent on
	 * SubmitSuccess; if tracking is off it keeps whatever value it last had, which is null for a
	 * fresh instance.
	 */
	private Map<String, Object> appsFlyerParams = null;
	/**
	 * One dialog shared by every flow; each branch that ends a request dismisses it, and
	 * showWarningToast checks it for null because it can run from paths that start before the
	 * dialog is configured.
	 */
	private LoadingDialog agpProgress = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("[AGPPaymentActivity][onCreate():START]");

		// initData comes first because it registers the receiver and builds agpProgress, both of
		// which initViews can use at once when it starts a store purchase.
		initData();
		setContentView(ResUtil.getLayoutId(this, "egls_agp_payment_layout"));
		// For store channels with a logged-in user this call already sends the purchase request,
		// so the layout must be set by this point.
		initViews();

		Logger.debug("[AGPPaymentActivity][onCreate():END]");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing 0 for both animations removes the transition whenever the screen is paused or
		// closed.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each instance unregisters the receiver it registered in onCreate. Any exception from
		// unregistering is swallowed.
		if (null != paymentReceiver && isReceiverRegistered) {
			try {
				unregisterReceiver(paymentReceiver);
				isReceiverRegistered = false;
				paymentReceiver = null;
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.info("[AGPPaymentActivity][onActivityResult():requestCode = " + requestCode
				+ "]");
		Logger.info("[AGPPaymentActivity][onActivityResult():resultCode = " + resultCode
				+ "]");
		// Branches are tested in order, so a fixed FlowEvent ordinal is matched before
		// googlePlayRequestCode, 9999 or 1 are checked.
		if (requestCode == PlatformConstants.FlowEvent.realNameAuthentication.ordinal()) {
			if (resultCode == PlatformConstants.FlowEvent.realNameAuthenticationSuccess.ordinal()) {
				// Only success reveals the picker; any result code other than success or cancel
				// leaves the screen open with the picker still hidden.
				llPaymentMain.setVisibility(View.VISIBLE);
			} else if (resultCode == PlatformConstants.FlowEvent.realNameAuthenticationCancel.ordinal()) {
				closeSelf();
			}
		} else if (requestCode == PlatformConstants.FlowEvent.MobilePay.ordinal()) {
			// A card sub-screen that returns without its finish code leaves this screen open with
			// the buttons unlocked, so the user can choose another card type.
			agpProgress.dismiss();
			unlockButton();
			if (resultCode == PlatformConstants.FlowEvent.MobilePayFinish.ordinal()) {
				closeSelf();
			}
		} else if (requestCode == PlatformConstants.FlowEvent.UnicomPay.ordinal()) {
			agpProgress.dismiss();
			unlockButton();
			if (resultCode == PlatformConstants.FlowEvent.UnicomPayFinish.ordinal()) {
				closeSelf();
			}
		} else if (requestCode == PlatformConstants.FlowEvent.TelecomPay.ordinal()) {
			agpProgress.dismiss();
			unlockButton();
			if (resultCode == PlatformConstants.FlowEvent.TelecomPayFinish.ordinal()) {
				closeSelf();
			}
		} else if (requestCode == PlatformConstants.FlowEvent.JCardPay.ordinal()) {
			agpProgress.dismiss();
			unlockButton();
			if (resultCode == PlatformConstants.FlowEvent.JCardPayFinish.ordinal()) {
				closeSelf();
			}
		} else if (requestCode == googlePlayRequestCode) {
			// A store result is ignored when the channel has been disabled, in which case the
			// dialog stays up and nothing finishes the activity.
			if (AGPManager.getInstance().isGooglePlayEnabled()) {
				// Result code 0 forwards the data to the helper, which completes the purchase and
				// reports through the submit callback; any other code is reported as SubmitCancel
				// and the screen closes.
				if (0 == resultCode) {
					agpProgress.setMessage(getString(ResUtil.getStringId(this, "egls_agp_sys_tip_43")));
					AGSManager.getGooglePlayHelper().onActivityResult(requestCode, resultCode, data);
				} else {
					agpProgress.dismiss();
					AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
							AGSGlobal.AGSOperationCode.SubmitCancel.ordinal(), null);
					closeSelf();
				}
			}
		} else if (requestCode == 9999) {
			// MyCard result
			if (AGPManager.getInstance().isMyCardEnabled()) {
				if (Activity.RESULT_OK == resultCode) {
					agpProgress.setMessage(getString(ResUtil.getStringId(this, "egls_agp_sys_tip_43")));
					AGSManager.getMyCardHelper().onActivityResult(me, requestCode, resultCode, data);
				} else {
					agpProgress.dismiss();
					AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
							AGSGlobal.AGSOperationCode.SubmitCancel.ordinal(), null);
					closeSelf();
				}
			}
		} else if (requestCode == 1) {
			// Gash result
			if (AGPManager.getInstance().isGashEnabled()) {
				// Here only result code 1 is forwarded to the Gash helper; every other code goes
				// down the cancel path.
				if (1 == resultCode) {
					agpProgress.setMessage(getString(ResUtil.getStringId(this, "egls_agp_sys_tip_43")));
					AGSManager.getGashHelper().onActivityResult(this, requestCode, resultCode, data);
				} else {
					agpProgress.dismiss();
					AGSHelper.onAGSDataSubmitCallback.onDataSubmit(
							AGSGlobal.AGSOperationCode.SubmitCancel.ordinal(), null);
					closeSelf();
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// Clicks are told apart by comparing the view id with the ids resolved in initViews.
		if (vId == btnPaymentReturnId) {
			closeSelf();
		} else if (vId == ibPaymentAlipayId) {
			// 支付宝支付
			agpProgress.setCancelable(false);
			// The dialog stays up until a broadcast reply, the submit callback or showWarningToast
			// dismisses it.
			agpProgress.show();
			lockButton();
			
			final String userId = NativeManager.getLoginPassportAccount();
			// In non-debug builds an empty cpOrderInfo is rejected; with debug logging on, an
			// empty value is allowed through.
			if (!Logger.isDebugEnabled() && TextUtils.isEmpty(cpOrderInfo)) {
				showWarningToast();
			} else if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(productId) 
					&& !TextUtils.isEmpty(amount)) {
					
                // The account check is asynchronous; the native aliPay or aliPayWeb request is
                // sent from its callback, and the reply comes back to PaymentReceiver as a
                // broadcast.
                AGSManager.getAliPayHelper().checkAccountIfExist(me,
                		new AliPayHelper.CheckAccountIfExistCallback() {
                            @Override
                            public void onCallback(boolean isExist) {
                            	// The installed-app route is taken only when the account exists
                            	// and the app is installed; otherwise the web route is used, and
                            	// its reply is a URL opened in AGPBrowserAcitivity.
                            	if (isExist && AGSManager.getAliPayHelper()
                                                         .checkInstallation(me)) {
                            		NativeManager.aliPay(productId, amount, cpOrderInfo);
                            	} else {
                            		NativeManager.aliPayWeb(productId, amount, cpOrderInfo);
                            	}
                            }
                        });
			} else {
				showWarningToast();
			}
		} else if (vId == ibPaymentMobileId) {
			// 移动卡充值
			if (isHaveProduct(amount, PlatformConstants.AMOUNTS_PRIMARY)) {
				// Locking happens only once the amount is supported, so an unsupported amount
				// shows a toast and leaves the buttons usable.
				lockButton();
				
				Intent intent = new Intent(this, AGPPaymentCardActivity.class);
				intent.putExtra("eglsUid", eglsUid);
				intent.putExtra("productId", productId);
				intent.putExtra("amount", amount);
				intent.putExtra("cpOrderInfo", cpOrderInfo);
				intent.putExtra("operationCode", PlatformConstants.FlowEvent.MobilePay.ordinal());
				intent.putExtra("extraData", otherParam);
				// Using the FlowEvent ordinal as the request code lets onActivityResult match the
				// result to this card type; the same value is passed as operationCode for the
				// sub-screen.
				startActivityForResult(intent, PlatformConstants.FlowEvent.MobilePay.ordinal());
			} else {
				// The toast takes a string resource id, which Toast.makeText resolves itself.
				Toast.makeText(this,
						ResUtil.getStringId(this, "egls_agp_sys_tip_44"),
						Toast.LENGTH_LONG).show();
			}
		} else if (vId == ibPaymentUnicomId) {
			// 联通卡充值
			if (isHaveProduct(amount, PlatformConstants.AMOUNTS_SECONDARY)) {
				// Same flow as the mobile card, but the amount is checked against
				// AMOUNTS_SECONDARY and UnicomPay codes are used.
				lockButton();
				
				Intent intent = new Intent(this, AGPPaymentCardActivity.class);
				intent.putExtra("eglsUid", eglsUid);
				intent.putExtra("productId", productId);
				intent.putExtra("amount", amount);
				intent.putExtra("cpOrderInfo", cpOrderInfo);
				intent.putExtra("operationCode", PlatformConstants.FlowEvent.UnicomPay.ordinal());
				intent.putExtra("extraData", otherParam);
				startActivityForResult(intent, PlatformConstants.FlowEvent.UnicomPay.ordinal());
			} else {
				Toast.makeText(this,
						ResUtil.getStringId(this, "egls_agp_sys_tip_44"),
						Toast.LENGTH_LONG).show();
			}
		} else if (vId == ibPaymentTelecomId) {
			// 电信卡充值
			if (isHaveProduct(amount, PlatformConstants.AMOUNTS_SHORT)) {
				// Same flow, checked against AMOUNTS_SHORT with TelecomPay codes.
				lockButton();
				
				Intent intent = new Intent(this, AGPPaymentCardActivity.class);
				intent.putExtra("eglsUid", eglsUid);
				intent.putExtra("productId", productId);
				intent.putExtra("amount", amount);
				intent.putExtra("cpOrderInfo", cpOrderInfo);
				intent.putExtra("operationCode", PlatformConstants.FlowEvent.TelecomPay.ordinal());
				intent.putExtra("extraData", otherParam);
				startActivityForResult(intent, PlatformConstants.FlowEvent.TelecomPay.ordinal());
			} else {
				Toast.makeText(this,
						ResUtil.getStringId(this, "egls_agp_sys_tip_44"),
						Toast.LENGTH_LONG).show();
			}
		} else if (vId == ibPaymentJcardId) {
			// 网游点卡充值
			if (isHaveProduct(amount, PlatformConstants.AMOUNTS_EXTENDED)) {
				// Same flow, checked against AMOUNTS_EXTENDED with JCardPay codes.
				lockButton();
				
				Intent intent = new Intent(this, AGPPaymentCardActivity.class);
				intent.putExtra("eglsUid", eglsUid);
				intent.putExtra("productId", productId);
				intent.putExtra("amount", amount);
				intent.putExtra("cpOrderInfo", cpOrderInfo);
				intent.putExtra("operationCode", PlatformConstants.FlowEvent.JCardPay.ordinal());
				intent.putExtra("extraData", otherParam);
				startActivityForResult(intent, PlatformConstants.FlowEvent.JCardPay.ordinal());
			} else {
				Toast.makeText(this,
						ResUtil.getStringId(this, "egls_agp_sys_tip_44"),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down event of a back press closes the screen; auto-repeated events
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			closeSelf();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishing here does not notify the pay listener; only the submit callback paths report an
	 * outcome.
	 */
	private void closeSelf() {
		finish();
	}
	
	/**
	 * Because this always returns false, initViews shows the picker for every channel outside the
	 * store channels.
	 */
	private boolean isNeedRealNameAuthentication() {
		return false;
	}
	
	private void initData() {
		me = this;
		// The order must be in the launching Intent's extras; amount is later parsed as a number
		// by isHaveProduct and on SubmitSuccess.
		Bundle paramValues = getIntent().getExtras();
		amount = paramValues.getString("amount");
		productId = paramValues.getString("productId");
		productName = paramValues.getString("productName");
		// A missing cpOrderInfo becomes "", so the emptiness checks in the purchase paths see an
		// empty string rather than null.
		cpOrderInfo = paramValues.getString("cpOrderInfo", "");
		payChannel = paramValues.getInt("payChannel");
		payUnit = paramValues.getString("payUnit");
		isSandboxMode = paramValues.getBoolean("isSandboxMode", false);
		isProductMode = paramValues.getBoolean("isProductMode", false);
		otherParam = paramValues.getString("otherParam");
		serverId = paramValues.getString("serverId", null);
		roleId = paramValues.getString("roleId", null);
		roleLevel = paramValues.getInt("roleLevel", 0);
		// The default of -1 marks a VIP level as absent, so a level of 0 is still pushed;
		// roleLevel instead uses 0 as absent and pushes only values above it.
		vipLevel = paramValues.getInt("vipLevel", -1);
		// Role context is pushed to NativeManager only for the values the caller supplied, and any
		// context already stored there is left alone for the rest.
		if (!TextUtils.isEmpty(serverId)) {
			NativeManager.setSubgame(serverId);
		}
		if (!TextUtils.isEmpty(roleId)) {
			NativeManager.setRoleId(roleId);
		}
		if (roleLevel > 0) {
			NativeManager.setLevel(roleLevel + "");
		}
		if (vipLevel >= 0) {
			NativeManager.setVipLevel(vipLevel + "");
		}
		
		// The receiver must be registered before initViews can trigger a store purchase, or the
		// native reply broadcast would arrive with nobody listening.
		paymentReceiver = new PaymentReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.norlavex.platform.RECEIVER");
		// On API 33 and later a flag is required for runtime receivers; RECEIVER_NOT_EXPORTED
		// keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(paymentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(paymentReceiver, intentFilter);
		}
		isReceiverRegistered = true;
		
		// The cancel branches of onActivityResult call AGSHelper.onAGSDataSubmitCallback to report
		// SubmitCancel, which then takes the cancel path below.
		setOnAGSDataSubmitCallback();
		
		// Progress is fixed at 1 with the percentage hidden, so the dialog acts as a busy
		// indicator whose message the callbacks update.
		agpProgress = new LoadingDialog(this);
		agpProgress.setCancelable(false);
		agpProgress.setProgress(1);
		agpProgress.setShowPercent(false);
	}
	
	private void setOnAGSDataSubmitCallback() {
		AGSHelper.getInstance().setOnAGSDataSubmitCallback(
				new OnAGSDataSubmitCallback() {
					@Override
					public void onDataSubmit(int operationCode, ContentValues contentValues) {
						// Start and retry only change the dialog text, posted to the UI thread
						// because the callback may arrive on another thread.
						if (operationCode == AGSGlobal.AGSOperationCode.SubmitStart
								.ordinal()) {
							me.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									agpProgress.setMessage(getString(ResUtil.getStringId(me, "egls_agp_sys_tip_43")));
								}
							});
						} else if (operationCode == AGSGlobal.AGSOperationCode.SubmitSuccess
								.ordinal()) {
							// Success first reports the tracking and purchase events; amount is
							// parsed as a double, so "4.99" is sent as 4.99 with a quantity of 1.
							AGPManager.getInstance().getSdkCore()
									.trackEvent(me, "af_purchase", appsFlyerParams);
							AGPManager.getInstance().getIgawHelper()
									.eventIgawPurchase(me, productId, productName, null,
											Double.parseDouble(amount), 1, cpOrderInfo);
							me.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									agpProgress.dismiss();
									Toast.makeText(me,
											me.getString(ResUtil.getStringId(me, "egls_agp_text_operation_finish")),
											Toast.LENGTH_LONG).show();
								}
							});
							// The order id comes from contentValues when the helper supplies it;
							// it is "" when contentValues is null or reading it throws.
							if (null != AGPManager.getInstance().getPayListener()) {
								String eglsOrderId = "";
								try {
									if (null != contentValues) {
										eglsOrderId = contentValues.getAsString("eglsOrderId");
										AGPDebugUtil.printInfo("eglsOrderId = " + eglsOrderId);
									}
								} catch (Exception e) {
									eglsOrderId = "";
								}
								AGPManager.getInstance().getPayListener().onClientPayFinish(eglsOrderId);
							}
							// finish runs after the listener call, so the listener is notified
							// before the screen goes away.
							finish();
						} else if (operationCode == AGSGlobal.AGSOperationCode.SubmitAgain
								.ordinal()) {
							me.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									agpProgress.setMessage(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_43")));
								}
							});
						} else if (operationCode == AGSGlobal.AGSOperationCode.SubmitFailed
								.ordinal()) {
							// Failure and cancel dismiss the dialog, notify the listener through
							// its matching method, and then finish.
							agpProgress.dismiss();
							if (null != AGPManager.getInstance().getPayListener()) {
								AGPManager.getInstance().getPayListener().onClientPayError();
							}
							finish();
						} else if (operationCode == AGSGlobal.AGSOperationCode.SubmitCancel
								.ordinal()) {
							agpProgress.dismiss();
							if (null != AGPManager.getInstance().getPayListener()) {
								AGPManager.getInstance().getPayListener().onClientPayCancel();
							}
							finish();
						}
					}
				});
	}
	
	private void initViews() {
		llPaymentMainId = ResUtil.getId(this, "ll_payment_main");
		llPaymentMain = (LinearLayout) findViewById(llPaymentMainId);
		// Store channels keep the picker hidden because their purchase starts automatically
		// further down in this method.
		if (payChannel == Constants.PayChannel.GooglePlay.ordinal()
				|| payChannel == Constants.PayChannel.MyCard.ordinal()
				|| payChannel == Constants.PayChannel.OneStore.ordinal()
				|| payChannel == Constants.PayChannel.Gash.ordinal()) {
			llPaymentMain.setVisibility(View.GONE);
		}else{
			if (!isNeedRealNameAuthentication()) {
				llPaymentMain.setVisibility(View.VISIBLE);
			}
		}
		
		llPaymentRow2Id = ResUtil.getId(this, "ll_payment_row2");
		llPaymentRow2 = (LinearLayout) findViewById(llPaymentRow2Id);
		// In product mode the second row and boxes 2 to 6 are hidden, and outside it they are
		// shown.
		if (isProductMode) {
			llPaymentRow2.setVisibility(View.GONE);
		} else {
			llPaymentRow2.setVisibility(View.VISIBLE);
		}

		llPaymentBox2Id = ResUtil.getId(this, "ll_payment_box2");
		llPaymentBox2 = (LinearLayout) findViewById(llPaymentBox2Id);
		if (isProductMode) {
			llPaymentBox2.setVisibility(View.GONE);
		} else {
			llPaymentBox2.setVisibility(View.VISIBLE);
		}

		llPaymentBox3Id = ResUtil.getId(this, "ll_payment_box3");
		llPaymentBox3 = (LinearLayout) findViewById(llPaymentBox3Id);
		if (isProductMode) {
			llPaymentBox3.setVisibility(View.GONE);
		} else {
			llPaymentBox3.setVisibility(View.VISIBLE);
		}

		llPaymentBox4Id = ResUtil.getId(this, "ll_payment_box4");
		llPaymentBox4 = (LinearLayout) findViewById(llPaymentBox4Id);
		if (isProductMode) {
			llPaymentBox4.setVisibility(View.GONE);
		} else {
			llPaymentBox4.setVisibility(View.VISIBLE);
		}

		llPaymentBox5Id = ResUtil.getId(this, "ll_payment_box5");
		llPaymentBox5 = (LinearLayout) findViewById(llPaymentBox5Id);
		if (isProductMode) {
			llPaymentBox5.setVisibility(View.GONE);
		} else {
			llPaymentBox5.setVisibility(View.VISIBLE);
		}

		llPaymentBox6Id = ResUtil.getId(this, "ll_payment_box6");
		llPaymentBox6 = (LinearLayout) findViewById(llPaymentBox6Id);
		if (isProductMode) {
			llPaymentBox6.setVisibility(View.GONE);
		} else {
			llPaymentBox6.setVisibility(View.VISIBLE);
		}

		ibPaymentMobileId = ResUtil.getId(this, "ib_payment_mobile");
		ibPaymentMobile = (ImageButton) findViewById(ibPaymentMobileId);
		ibPaymentMobile.setOnClickListener(this);
		// Each card button gets one of two drawables depending on whether the order amount is in
		// that card's list; the button stays clickable either way, and onClick checks again.
		if (isHaveProduct(amount, PlatformConstants.AMOUNTS_PRIMARY)) {
			ibPaymentMobile.setImageResource(ResUtil.getDrawableId(this, "ts_09"));
		} else {
			ibPaymentMobile.setImageResource(ResUtil.getDrawableId(this, "ts_14"));
		}

		ibPaymentUnicomId = ResUtil.getId(this, "ib_payment_unicom");
		ibPaymentUnicom = (ImageButton) findViewById(ibPaymentUnicomId);
		ibPaymentUnicom.setOnClickListener(this);
		if (isHaveProduct(amount, PlatformConstants.AMOUNTS_SECONDARY)) {
			ibPaymentUnicom.setImageResource(ResUtil.getDrawableId(this, "ts_10"));
		} else {
			ibPaymentUnicom.setImageResource(ResUtil.getDrawableId(this, "ts_15"));
		}

		ibPaymentTelecomId = ResUtil.getId(this, "ib_payment_telecom");
		ibPaymentTelecom = (ImageButton) findViewById(ibPaymentTelecomId);
		ibPaymentTelecom.setOnClickListener(this);
		if (isHaveProduct(amount, PlatformConstants.AMOUNTS_SHORT)) {
			ibPaymentTelecom.setImageResource(ResUtil.getDrawableId(this, "ts_07"));
		} else {
			ibPaymentTelecom.setImageResource(ResUtil.getDrawableId(this, "ts_12"));
		}

		ibPaymentJcardId = ResUtil.getId(this, "ib_payment_jcard");
		ibPaymentJcard = (ImageButton) findViewById(ibPaymentJcardId);
		ibPaymentJcard.setOnClickListener(this);
		if (isHaveProduct(amount, PlatformConstants.AMOUNTS_EXTENDED)) {
			ibPaymentJcard.setImageResource(ResUtil.getDrawableId(this, "ts_06"));
		} else {
			ibPaymentJcard.setImageResource(ResUtil.getDrawableId(this, "ts_11"));
		}
		
		ibPaymentAlipayId = ResUtil.getId(this, "ib_payment_alipay");
		ibPaymentAlipay = (ImageButton) findViewById(ibPaymentAlipayId);
		// The Alipay button gets no amount check here; onClick validates only the user, product
		// and amount strings.
		ibPaymentAlipay.setOnClickListener(this);

		btnPaymentReturnId = ResUtil.getId(this, "btn_payment_return");
		btnPaymentReturn = (Button) findViewById(btnPaymentReturnId);
		btnPaymentReturn.setOnClickListener(this);

		tvPaymentAmountId = ResUtil.getId(this, "tv_payment_amount");
		tvPaymentAmount = (TextView) findViewById(tvPaymentAmountId);
		// Shows the unit and amount joined by a space, for example payUnit "USD" and amount "4.99"
		// give "USD 4.99".
		tvPaymentAmount.setText(payUnit + " " + amount);
		
		// When no user is logged in, eglsUid stays null and no store purchase is started
		// automatically.
		if (NativeManager.isLogin()) {
			eglsUid = NativeManager.getLoginPassportAccountId();
			NativeManager.setUid(eglsUid);
			
			if (payChannel == Constants.PayChannel.GooglePlay.ordinal()
					|| payChannel == Constants.PayChannel.MyCard.ordinal()
					|| payChannel == Constants.PayChannel.OneStore.ordinal()
					|| payChannel == Constants.PayChannel.Gash.ordinal()) {
				requestChannelPurchase();
			}
		}
	}
	
	/**
	 * Sends the native purchase request for the current store channel; the reply is handled in
	 * PaymentReceiver, and a disabled channel sends nothing and shows no dialog.
	 */
	private void requestChannelPurchase() {
		// finish() only schedules the close, so the channel branches below still run in the same
		// call.
		if (!isReceiverRegistered) {
			finish();
		}
		if (payChannel == Constants.PayChannel.GooglePlay.ordinal()) {
			if (AGPManager.getInstance().isGooglePlayEnabled()) {
				agpProgress.setCancelable(false);
				agpProgress.show();
				if (!Logger.isDebugEnabled() && TextUtils.isEmpty(cpOrderInfo)) {
					showWarningToast();
				} else if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(amount)) {
					NativeManager.googlePay(productId, amount, cpOrderInfo);
				} else {
					showWarningToast();
				}
			}
		} else if (payChannel == Constants.PayChannel.MyCard.ordinal()) {
			if (AGPManager.getInstance().isMyCardEnabled()) {
				agpProgress.setCancelable(false);
				agpProgress.show();
				// MyCard also needs a logged-in account name, a product name and otherParam; if
				// any is empty, the warning path closes the screen.
				final String userId = NativeManager.getLoginPassportAccount();
				if (!Logger.isDebugEnabled() && TextUtils.isEmpty(cpOrderInfo)) {
					showWarningToast();
				} else if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(productId) 
						&& !TextUtils.isEmpty(amount)
						&& !TextUtils.isEmpty(productName) && !TextUtils.isEmpty(otherParam)
						&& !TextUtils.isEmpty(isSandboxMode + "")) {
					// The sandbox flag is sent as the text "true" or "false".
					NativeManager.myCardPay(productId, amount, cpOrderInfo, 
							productName, otherParam, isSandboxMode + "");
				} else {
					showWarningToast();
				}
			}
		} else if (payChannel == Constants.PayChannel.OneStore.ordinal()) {
			if (AGPManager.getInstance().isOneStoreEnabled()) {
				agpProgress.setCancelable(false);
				agpProgress.show();
				if (!Logger.isDebugEnabled() && TextUtils.isEmpty(cpOrderInfo)) {
					showWarningToast();
				} else if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(amount)) {
					NativeManager.oneStorePay(productId, amount, cpOrderInfo);
				} else {
					showWarningToast();
				}
			}
		} else if (payChannel == Constants.PayChannel.Gash.ordinal()) {
			if (AGPManager.getInstance().isGashEnabled()) {
				agpProgress.setCancelable(false);
				agpProgress.show();
				if (!Logger.isDebugEnabled() && TextUtils.isEmpty(cpOrderInfo)) {
					showWarningToast();
				} else if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(amount)) {
					// Gash requests are always sent in "TWD" together with the device's local IP
					// from DeviceInfo.
					NativeManager.gashPay(productId, amount, cpOrderInfo, "TWD", DeviceInfo.getLocalIp());
				} else {
					showWarningToast();
				}
			}
		}
	}
	
	
	/**
	 * Only the four card buttons are locked; the Alipay and return buttons stay clickable while a
	 * request is pending.
	 */
	private void lockButton() {
		ibPaymentMobile.setClickable(false);
		ibPaymentUnicom.setClickable(false);
		ibPaymentTelecom.setClickable(false);
		ibPaymentJcard.setClickable(false);
	}
	
	private void unlockButton() {
		ibPaymentMobile.setClickable(true);
		ibPaymentUnicom.setClickable(true);
		ibPaymentTelecom.setClickable(true);
		ibPaymentJcard.setClickable(true);
	}
	
	/**
	 * Reports whether the order amount is one of the card's allowed values; an empty array returns
	 * false without parsing, while a null or non-numeric amount throws once the first element is
	 * compared.
	 */
	private boolean isHaveProduct(String amount, int[] amounts) {
		for (int a : amounts) {
			// The int is widened to float for the comparison, so "30" and "30.0" both match 30,
			// while "30.5" matches no entry.
			if (a == Float.parseFloat(amount)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * This receiver handles the native layer's replies on the "com.norlavex.platform.RECEIVER" action.
	 * It runs on the main thread, so it may touch the dialog and toasts directly.
	 */
	private class PaymentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug("[PaymentReceiver][onReceive():START]");
			// A missing stateCode reads as 0, which is handled as a failure just like 2.
			int stateCode = intent.getIntExtra("stateCode", 0);
			AGPDebugUtil.printInfo("stateCode = " + stateCode);
			if (stateCode == 2 
					|| stateCode == 0) {
				agpProgress.dismiss();
				Toast.makeText(me, 
						me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")), 
						Toast.LENGTH_LONG).show();
				closeSelf();
				Logger.debug("[PaymentReceiver][onReceive():END]");
				return;
			}
			// The broadcast carries no type of its own, so NativeManager tells which request this
			// reply belongs to.
			int requestCode = NativeManager.getPassportRequestType();
			AGPDebugUtil.printInfo("requestCode = " + requestCode);
			if (requestCode == PlatformConstants.RequestType.aliPay.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				// On success the order string is handed to the Alipay helper, and the result later
				// comes back through the submit callback.
				if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
					String orderString = NativeManager.getPayResult();
					Logger.debug("orderString = " + orderString);
					if (TextUtils.isEmpty(orderString)) {
						showWarningToast();
					} else {
						AGSManager.getAliPayHelper().requestPurchase(me, orderString);
					}
				} else {
					// On failure the message from the native layer is shown, and the screen stays
					// open with the buttons unlocked for another try.
					agpProgress.dismiss();
					unlockButton();
					Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == PlatformConstants.RequestType.aliPayWeb.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
					String result = NativeManager.getPayResult();
					Logger.debug("orderString = " + result);
					if (TextUtils.isEmpty(result)) {
						showWarningToast();
					} else {
						// The web route opens the returned URL in the in-app browser and closes
						// this screen right away, so no submit callback result is waited for here.
						Intent browserIntent = new Intent(me, AGPBrowserAcitivity.class);
						browserIntent.putExtra("url", result);
						startActivity(browserIntent);
						unlockButton();
						closeSelf();
					}
				} else {
					agpProgress.dismiss();
					unlockButton();
					Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == PlatformConstants.RequestType.googlePay.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
					String developPayload = NativeManager.getPayResult();
					Logger.info("developPayload = " + developPayload);
					// The random code is stored before the checks so onActivityResult can
					// recognise the store's result; it is always above 100, so it never equals the
					// literal codes 1 or 9999.
					googlePlayRequestCode = getRequestCode();
					if (null == productId || productId.length() == 0) {
						showWarningToast();
						return;
					}
					// The payload must be non-empty and pass FormatUtil.isEGLSOrderId; otherwise
					// the warning path closes the screen.
					if (!verifyPayload(developPayload)) {
						showWarningToast();
						return;
					}
					if (googlePlayRequestCode <= 0) {
						showWarningToast();
						return;
					}
					// The tracking map is rebuilt per purchase, and the payload is stored under
					// extraData so the success event carries it.
					if (AGPManager.getInstance().getSdkCore().isTrackingEnabled()) {
						appsFlyerParams = new HashMap<String, Object>();
						appsFlyerParams.put("af_revenue", amount);
						appsFlyerParams.put("af_currency", AgpTools.getCurrencyCode(AGPManager.getInstance().getConfig().getServerType()));
						appsFlyerParams.put("google_play_purchase", "success");
						appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
						appsFlyerParams.put("productId", productId);
						appsFlyerParams.put("productName", productName);
						appsFlyerParams.put("extraData", developPayload);
					}
					// The Google Play helper starts the purchase with the stored request code, so
					// the result arrives in onActivityResult.
					AGSManager.getGooglePlayHelper().requestPurchase(
							me, productId, developPayload, googlePlayRequestCode);
				} else {
					agpProgress.dismiss();
					closeSelf();
				}
			} else if (requestCode == PlatformConstants.RequestType.myCardPay.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
					// Only whether an auth code arrived is logged, not its value.
					String authCode = NativeManager.getPayResult();
					Logger.info("authCode received = " + !TextUtils.isEmpty(authCode));
					if (null == authCode || authCode.length() == 0) {
						showWarningToast();
						return;
					}
					if (AGPManager.getInstance().getSdkCore().isTrackingEnabled()) {
						appsFlyerParams = new HashMap<String, Object>();
						appsFlyerParams.put("af_revenue", amount);
						appsFlyerParams.put("af_currency", AgpTools.getCurrencyCode(AGPManager.getInstance().getConfig().getServerType()));
						appsFlyerParams.put("mycard_purchase", "success");
						appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
						appsFlyerParams.put("productId", productId);
						appsFlyerParams.put("productName", productName);
						appsFlyerParams.put("extraData", authCode);
					}
					AGSManager.getMyCardHelper().requestPurchase(me, authCode);
				} else {
					agpProgress.dismiss();
					closeSelf();
				}
			} else if (requestCode == PlatformConstants.RequestType.oneStorePay.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
					// OneStore needs both the returned order id and the product id before the
					// purchase is started.
					String orderId = NativeManager.getPayResult();
					Logger.info("orderId = " + orderId);
					if (null == orderId || orderId.length() == 0) {
						showWarningToast();
						return;
					}
					if (null == productId || productId.length() == 0) {
						showWarningToast();
						return;
					}
					if (AGPManager.getInstance().getSdkCore().isTrackingEnabled()) {
						appsFlyerParams = new HashMap<String, Object>();
						appsFlyerParams.put("af_revenue", amount);
						appsFlyerParams.put("af_currency", AgpTools.getCurrencyCode(AGPManager.getInstance().getConfig().getServerType()));
						appsFlyerParams.put("onestore_purchase", "success");
						appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
						appsFlyerParams.put("productId", productId);
						appsFlyerParams.put("productName", productName);
						appsFlyerParams.put("extraData", orderId);
					}
					AGSManager.getOneStoreHelper().requestPurchase(me, orderId, productId);
				} else {
					agpProgress.dismiss();
					closeSelf();
				}
			} else if (requestCode == PlatformConstants.RequestType.gashPay.ordinal()) {
				int resultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo("resultCode = " + resultCode);
				if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal()) {
					String result = NativeManager.getPayResult();
					System.out.println("result received = " + !TextUtils.isEmpty(result));
					if (!TextUtils.isEmpty(result)) {
						String resultString = NativeManager.getPayResult();
						// The result is split on "|", so "A1|tk" gives COID "A1" and TOKEN "tk";
						// with fewer than two parts nothing is requested and the warning below
						// runs.
						String[] array = resultString.split("\\|");
						if (array.length > 1) {
							String COID = array[0];
							String TOKEN = array[1];
							Logger.info("COID = " + COID);
							Logger.info("TOKEN received = " + !TextUtils.isEmpty(TOKEN));
							if (AGPManager.getInstance().getSdkCore().isTrackingEnabled()) {
								appsFlyerParams = new HashMap<String, Object>();
								appsFlyerParams.put("af_revenue", amount);
								appsFlyerParams.put("af_currency", AgpTools.getCurrencyCode(AGPManager.getInstance().getConfig().getServerType()));
								appsFlyerParams.put("gash_purchase", "success");
								appsFlyerParams.put("cpOrderInfo", cpOrderInfo);
								appsFlyerParams.put("productId", productId);
								appsFlyerParams.put("productName", productName);
								appsFlyerParams.put("extraData", COID);
							}
							AGSManager.getGashHelper().requestPurchase(me, COID, TOKEN);
							return;
						}
					}
					// Reached for an empty result or a result without a separator, because the
					// successful path returns early.
					showWarningToast();
				} else {
					agpProgress.dismiss();
					closeSelf();
				}
			}
			
			Logger.debug("[PaymentReceiver][onReceive():END]");
		}
	}
	
	/**
	 * Common exit for bad or missing order data: it shows a toast, dismisses the dialog and
	 * unlocks the card buttons.
	 */
	private void showWarningToast() {
		Toast.makeText(me, 
				me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_45")),
				Toast.LENGTH_SHORT).show();
		if (null != agpProgress) {
			agpProgress.dismiss();
		}
		unlockButton();
		// For the EGLS channel the picker stays open so the user can retry; every other channel
		// closes the screen.
		if (payChannel != Constants.PayChannel.EGLS.ordinal()) {
			closeSelf();
		}
	}
	
	/**
	 * Math.random()*999 truncates to 0 to 998, and adding 1 gives 1 to 999; values of 100 or less
	 * are redrawn, so 0.05 gives 50 and is drawn again, while 0.5 gives 500 and is returned.
	 */
	private static int getRequestCode() {
		int requestCode = -1;
		while (true) {
			if (requestCode <= 100) {
				requestCode = (int)(Math.random() * 999) + 1;
			} else {
				break;
			}
		}
		return requestCode;
	}
	
	/**
	 * An empty or null payload fails at once; anything else is accepted only if
	 * FormatUtil.isEGLSOrderId accepts its format.
	 */
	private boolean verifyPayload(String developPayload) {
		Logger.debug("verifyPayload(): developPayload = " + developPayload);
		if (TextUtils.isEmpty(developPayload)) {
			return false;
		} else {
			return FormatUtil.isEGLSOrderId(developPayload);
		}
	}
}
