/*
 * Collects a card number and password, starts a native card payment and waits for the outcome.
 * onCreate reads the order from the intent and registers a broadcast receiver before it builds the
 * views. The submit button validates input and calls NativeManager.cardPay. The receiver later
 * reads the native result and shows a dialog whose confirmation sets the screen's result. Static
 * fields hold the newest screen and its loading dialog so the receiver and the toast helper can
 * reach them, and each onCreate replaces both.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.components.PlatformConstants.Category;
import com.norlavex.platform.components.PlatformConstants.FlowEvent;
import com.norlavex.platform.components.PlatformConstants.RequestType;
import com.norlavex.platform.components.PlatformConstants.ResultCode;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.Logger;
import com.norlavex.platform.interfaces.AGPDialogCallBack;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.AGPDialogUtil;
import com.norlavex.support.utils.ResUtil;

/**
 * Card payment screen for four card types chosen by the "operationCode" extra. The outcome is
 * returned through setResult as FlowEvent ordinals. The payment result arrives as a
 * "com.norlavex.platform.RECEIVER" broadcast.
 */
public class AGPPaymentCardActivity extends Activity implements View.OnClickListener {

    /**
     * Static and shared across instances; initData creates a new one every time, and it stays
     * shown while a payment request is outstanding.
     */
    private static LoadingDialog agpProgress = null;
    /**
     * Set to the newest screen in initData; the receiver and showWarningToast use it for toasts,
     * string lookups and setResult.
     */
    private static Activity me;


    private int tvPaymentCardTitleId;
    private TextView tvPaymentCardTitle;

    private int tvPaymentCardTipId;
    private TextView tvPaymentCardTip;

    private int btnPaymentCardReturnId;
    private Button btnPaymentCardReturn;

    private int btnPaymentCardSubmitId;
    private Button btnPaymentCardSubmit;


    private int etPaymentCardNumberId;
    private EditText etPaymentCardNumber;

    private int etPaymentCardPasswordId;
    private EditText etPaymentCardPassword;

    /**
     * Registered in initData during onCreate and unregistered in onDestroy, so it only receives
     * broadcasts while this screen exists.
     */
    private PaymentCardReceiver paymentCardReceiver;

    private String productId;
    private String amount;
    private String cpOrderInfo;
    private String number;
    private String password;

    /**
     * FlowEvent ordinal taken from the intent, or -1 when the extra is absent; it selects the
     * title, the card type sent to the native call, and which Cancel, Finish or Failed result is
     * set.
     */
    private int operationCode;
    /**
     * Name of the Category constant that matches operationCode; for any other code it stays null,
     * so every submit then ends at the warning toast.
     */
    private String cardType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("[AGPPaymentCardActivity][onCreate():START]");
        // initData must run first, because initViews reads operationCode for the title and amount
        // for the tip.
        initData();
        setContentView(ResUtil.getLayoutId(this, "egls_agp_paymentcard_layout"));
        initViews();
        Logger.log("[AGPPaymentCardActivity][onCreate():END]");

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Passing zero for both animations turns off the transition when the screen leaves the
        // foreground.
        overridePendingTransition(0, 0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != paymentCardReceiver){
        	unregisterReceiver(paymentCardReceiver);
        }
    }

    @Override
    public void onClick(View view) {
        final int clickViewId = view.getId();

        // Return button: sets the Cancel result that matches the card type, then finishes; with an
        // unmatched operationCode the screen finishes with no explicit result.
        if (clickViewId == this.btnPaymentCardReturnId) {

            if (operationCode == FlowEvent.MobilePay.ordinal()) {
                setResult(FlowEvent.MobilePayCancel.ordinal());
            } else if(operationCode == FlowEvent.UnicomPay.ordinal()){
                setResult(FlowEvent.UnicomPayCancel.ordinal());
            } else if(operationCode == FlowEvent.TelecomPay.ordinal()){
                setResult(FlowEvent.TelecomPayCancel.ordinal());
            } else if(operationCode == FlowEvent.JCardPay.ordinal()){
                setResult(FlowEvent.JCardPayCancel.ordinal());
            }

            closeSelf();

        } else if (clickViewId == this.btnPaymentCardSubmitId) {

            // Both fields are read again on each submit, so the stored number and password reflect
            // the latest input.
            this.number = this.etPaymentCardNumber.getText().toString();
            this.password = this.etPaymentCardPassword.getText().toString();

            // An empty number and an empty password each get their own toast and stop before the
            // login check.
            if(TextUtils.isEmpty(this.number)){
                Toast.makeText(this,this.getString(ResUtil.getStringId(this,"egls_agp_sys_tip_46")),Toast.LENGTH_SHORT).show();
                return;
            }

            if(TextUtils.isEmpty(this.password)){
                Toast.makeText(this,this.getString(ResUtil.getStringId(this,"egls_agp_sys_tip_47")),Toast.LENGTH_SHORT).show();
                return;
            }            
            
            // When the user is not logged in, submit does nothing further: no dialog and no toast.
            if (NativeManager.isLogin()) {
            	// The loading dialog is shown before the remaining checks; each path that rejects
            	// the order calls showWarningToast, which dismisses it again.
            	agpProgress.setCancelable(false);
				agpProgress.show();
            	
            	// All five of these values must be non-empty; cpOrderInfo is checked on its own
            	// below.
            	if(!TextUtils.isEmpty(this.productId) && !TextUtils.isEmpty(this.amount) &&
                        !TextUtils.isEmpty(this.cardType) && !TextUtils.isEmpty(this.number) && !TextUtils.isEmpty(this.password)){

            		// the order info may only be left empty in debug mode
            		if(!Logger.isDebugEnabled()){
            			if(!TextUtils.isEmpty(this.cpOrderInfo)){
                             // Starts the payment; PaymentCardReceiver picks up the result when
                             // the broadcast arrives, and the loading dialog stays shown until
                             // then.
                             NativeManager.cardPay(this.productId,this.amount,this.cpOrderInfo,this.cardType,this.number,this.password);
                        }else{
                        	showWarningToast();
                        }
            		}else{
            			 NativeManager.cardPay(this.productId,this.amount,this.cpOrderInfo,this.cardType,this.number,this.password);  
            		}
                     

                 }else{
                	 showWarningToast();
                 }                             

			}

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press is handled, so auto-repeat while the key is held does not
        // finish twice; the result mapping is the same as for the return button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (operationCode == FlowEvent.MobilePay.ordinal()) {
                setResult(FlowEvent.MobilePayCancel.ordinal());
            } else if(operationCode == FlowEvent.UnicomPay.ordinal()){
                setResult(FlowEvent.UnicomPayCancel.ordinal());
            } else if(operationCode == FlowEvent.TelecomPay.ordinal()){
                setResult(FlowEvent.TelecomPayCancel.ordinal());
            }else if(operationCode == FlowEvent.JCardPay.ordinal()){
                setResult(FlowEvent.JCardPayCancel.ordinal());
            }

            closeSelf();

            return true;

        } else {

            return super.onKeyDown(keyCode, event);

        }
    }

    private void closeSelf() {
        finish();
    }
    
    /**
     * Shows the invalid-order toast through the static me and dismisses the loading dialog that
     * onClick showed just before.
     */
    private void showWarningToast(){
    	Toast.makeText(me, me.getString(ResUtil.getStringId(
                me, "egls_agp_sys_tip_45")), Toast.LENGTH_SHORT).show();
        if(null != agpProgress){
        	agpProgress.dismiss();
        }
    }

    private void initViews() {
        this.tvPaymentCardTitleId = ResUtil.getId(this, "tv_paymentcard_title");
        this.tvPaymentCardTitle = (TextView) findViewById(this.tvPaymentCardTitleId);

        // With an unmatched operationCode setText is never called, so the layout's own title text
        // stays.
        if (operationCode == FlowEvent.MobilePay.ordinal()) {
            this.tvPaymentCardTitle.setText(getString(ResUtil.getStringId(this, "egls_agp_text_chinamobile")));
        } else if(operationCode == FlowEvent.UnicomPay.ordinal()){
        	this.tvPaymentCardTitle.setText(getString(ResUtil.getStringId(this, "egls_agp_text_chinaunicom")));
        } else if(operationCode == FlowEvent.TelecomPay.ordinal()){
        	this.tvPaymentCardTitle.setText(getString(ResUtil.getStringId(this, "egls_agp_text_chinatelecom")));
        } else if(operationCode == FlowEvent.JCardPay.ordinal()){
        	this.tvPaymentCardTitle.setText(getString(ResUtil.getStringId(this, "egls_agp_text_jcard")));
        }

        this.tvPaymentCardTipId = ResUtil.getId(this, "tv_paymentcard_tip");
        this.tvPaymentCardTip = (TextView) findViewById(this.tvPaymentCardTipId);
        // The tip is the resource string followed directly by the raw amount and a currency
        // suffix; a null amount appears as the text "null" through string concatenation.
        this.tvPaymentCardTip.setText(getString(ResUtil.getStringId(this,"egls_agp_sys_tip_48")) + this.amount + " 元");

        this.btnPaymentCardReturnId = ResUtil.getId(this, "btn_paymentcard_return");
        this.btnPaymentCardReturn = (Button) findViewById(this.btnPaymentCardReturnId);
        this.btnPaymentCardReturn.setOnClickListener(this);

        this.btnPaymentCardSubmitId = ResUtil.getId(this, "btn_paymentcard_submit");
        this.btnPaymentCardSubmit = (Button) findViewById(this.btnPaymentCardSubmitId);
        this.btnPaymentCardSubmit.setOnClickListener(this);

        this.etPaymentCardNumberId = ResUtil.getId(this, "et_paymentcard_number");
        this.etPaymentCardNumber = (EditText) findViewById(this.etPaymentCardNumberId);

        this.etPaymentCardPasswordId = ResUtil.getId(this, "et_paymentcard_password");
        this.etPaymentCardPassword = (EditText) findViewById(this.etPaymentCardPasswordId);

    }

    private void initData() {

        me = this;
        this.paymentCardReceiver = new PaymentCardReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.norlavex.platform.RECEIVER");
        // From Android 13 (TIRAMISU) the not-exported flag keeps other apps from sending to this
        // receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.paymentCardReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.paymentCardReceiver, intentFilter);
        }



        // Each extra is read as a string; a missing one stays null and fails the non-empty check
        // at submit.
        this.productId = getIntent().getStringExtra("productId");
        this.amount = getIntent().getStringExtra("amount");
        this.cpOrderInfo = getIntent().getStringExtra("cpOrderInfo");

        // -1 matches no FlowEvent ordinal, so a missing extra leaves cardType null.
        this.operationCode = getIntent().getIntExtra("operationCode",-1);

        if (operationCode == FlowEvent.MobilePay.ordinal()) {
            this.cardType = Category.m.toString();
        } else if (operationCode == FlowEvent.UnicomPay.ordinal()) {
            this.cardType = Category.u.toString();
        } else if(operationCode == FlowEvent.TelecomPay.ordinal()){
             this.cardType = Category.t.toString();
        } else if(operationCode == FlowEvent.JCardPay.ordinal()){
             this.cardType = Category.j.toString();
        }
        
        // A new dialog for each screen, set non-cancelable with progress 1 and no percent label.
        agpProgress = new LoadingDialog(this);
        agpProgress.setCancelable(false);
        agpProgress.setProgress(1);
        agpProgress.setShowPercent(false);

    }

    /**
     * As an inner class it reads the operationCode of the screen that registered it, while me and
     * agpProgress refer to the newest screen.
     */
    private class PaymentCardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.log("[PaymentCardReceiver][onReceive():START]");

            // A missing stateCode reads as 0 and is handled the same as 2: the progress dialog is
            // dismissed and a toast is shown.
            int stateCode = intent.getIntExtra("stateCode", 0);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);

            if (stateCode == 2 || stateCode == 0) {

                agpProgress.dismiss();
                Toast.makeText(me, me.getString(ResUtil.getStringId(
                        me, "egls_agp_sys_tip_5")),Toast.LENGTH_LONG).show();

            } else {

                // Any other stateCode defers to the native side: the request type decides whether
                // this broadcast belongs to a card payment, and other types are left alone with
                // the loading dialog still shown.
                int requestCode = NativeManager.getPassportRequestType();

                AGPDebugUtil.printInfo("requestCode = " + requestCode);

                if (requestCode == RequestType.cardPay.ordinal()) {

                    int responseCode = NativeManager.getPassportResponse();

                    AGPDebugUtil.printInfo("resultCode = " + responseCode);

                    // On success the native message is shown in a dialog; confirming sets the
                    // Finish result, dismisses the loading dialog and closes the screen.
                    if (responseCode == ResultCode.SUCCESS.ordinal()) {

                        String message = NativeManager.getPassportMessage();
                        String title = AGPPaymentCardActivity.this.getString(ResUtil.getStringId(
                                me, "egls_agp_dialog_text_1"));
                        String confirm = AGPPaymentCardActivity.this.getString(ResUtil.getStringId(
                                me, "egls_agp_dialog_text_2"));

                        AGPDialogUtil.show(me, title, message, confirm,
                                new AGPDialogCallBack() {
                                    @Override
                                    public void dialogCallBack(DialogInterface dialog,
                                                               int even) {

                                        dialog.dismiss();
                                        
                                        if(operationCode == FlowEvent.MobilePay.ordinal()){
                                            me.setResult(FlowEvent.MobilePayFinish.ordinal());
                                        } else if(operationCode == FlowEvent.UnicomPay.ordinal()){
                                            me.setResult(FlowEvent.UnicomPayFinish.ordinal());
                                        } else if(operationCode == FlowEvent.TelecomPay.ordinal()){
                                            me.setResult(FlowEvent.TelecomPayFinish.ordinal());
                                        } else if(operationCode == FlowEvent.JCardPay.ordinal()){
                                            me.setResult(FlowEvent.JCardPayFinish.ordinal());
                                        }
                                        
                                        // The loading dialog stays behind the result dialog until
                                        // the user confirms.
                                        agpProgress.dismiss();

                                        closeSelf();


                                    }

                                }

                        );

                    } else {

                        // On failure, confirming sets the Failed result and dismisses both dialogs
                        // but keeps the screen open with its fields; a later return or back press
                        // replaces that result with Cancel.
                        String message = NativeManager.getPassportMessage();
                        String title = AGPPaymentCardActivity.this.getString(ResUtil.getStringId(
                                me, "egls_agp_dialog_text_1"));
                        String confirm = AGPPaymentCardActivity.this.getString(ResUtil.getStringId(
                                me, "egls_agp_dialog_text_2"));

                        AGPDialogUtil.show(me, title, message, confirm,
                                new AGPDialogCallBack() {
                                    @Override
                                    public void dialogCallBack(DialogInterface dialog,
                                                               int even) {
                                        
                                        if (operationCode == FlowEvent.MobilePay.ordinal()) {
                                            me.setResult(FlowEvent.MobilePayFailed.ordinal());
                                        } else if(operationCode == FlowEvent.UnicomPay.ordinal()){
                                            me.setResult(FlowEvent.UnicomPayFailed.ordinal());
                                        } else if(operationCode == FlowEvent.TelecomPay.ordinal()){
                                            me.setResult(FlowEvent.TelecomPayFailed.ordinal());
                                        } else if(operationCode == FlowEvent.JCardPay.ordinal()){
                                            me.setResult(FlowEvent.JCardPayFailed.ordinal());
                                        }
                                        
                                        agpProgress.dismiss();

                                        dialog.dismiss();

                                    }
                                }
                        );

                    }

                }

            }

            Logger.log("[PaymentCardReceiver][onReceive():END]");

        }
    }



}
