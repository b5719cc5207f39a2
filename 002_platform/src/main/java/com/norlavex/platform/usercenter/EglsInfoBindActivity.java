/*
 * Runs the screen that binds the mobile number or mail address of the account, or in rebind mode
 * replaces the bound one. initData reads the intent extras that choose mobile or mail and bind or
 * rebind, changeUI lays the screen out from them, and onClick sends code and bind requests through
 * EglsPlatformHelper. Answers come back in handleResultFromHelper. In bind mode a confirm first
 * validates the code, and only a valid code sends the bind, using the values saved at confirm
 * time. A successful bind or rebind finishes the screen with a *_SUCCESS step as its result.
 */
package com.norlavex.platform.usercenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

/**
 * User-centre screen that binds a mobile number or mail address to the account, or moves the bound
 * one to a new value, with a code sent to that value.
 */
public class EglsInfoBindActivity extends EglsBaseActivity implements View.OnClickListener {

    private ImageButton ibInfoBindClose;
    private TextView tvInfoBindTitle;
    private TextView tvInfoBindCurrent;
    private EditText etInfoBindAccount;
    private EditText etInfoBindCode;
    private Button btnInfoBindGetCode;
    private EditText etInfoBindPassword;
    private Button btnInfoBindConfirm;

    /**
     * An Action.Step ordinal: BIND_MOBILE, REBIND_MOBILE, BIND_EMAIL or REBIND_EMAIL.
     */
    private int clientAction = 0;
    /**
     * Taken only from the isChangeBindMode extra, not from clientAction, so it alone decides
     * between the bind and the rebind requests, layout and success step.
     */
    private boolean isChangeBindMode = false;
    /**
     * True only for the steps BIND_MOBILE and REBIND_MOBILE; it picks phone or mail validation,
     * the hints, the titles and the success step.
     */
    private boolean isMobile = false;
    /**
     * Extras with the values bound now; they are shown only in rebind mode and are null when the
     * intent lacks them.
     */
    private String bindMobile;
    private String bindEmail;

    /**
     * What the confirm click sent, kept for the bind request that follows a valid code.
     */
    private String userAccount = "";
    private String userCode = "";
    private String userPassword = "";

    /**
     * Dispatches helper answers by the request ordinal; requests of any other kind are ignored
     * here.
     */
    @Override
    protected void handleResultFromHelper(int state, int request, int response, String message) {
        // Code-send answers only end the progress and show the helper's message, whether the send
        // worked or not.
        if (request == Action.Request.CAPTCHA_SEND_FOR_MOBILE_BIND.ordinal()
                || request == Action.Request.CAPTCHA_SEND_FOR_MAIL_BIND.ordinal()
                || request == Action.Request.CAPTCHA_SEND_FOR_MOBILE_REBIND.ordinal()
                || request == Action.Request.CAPTCHA_SEND_FOR_MAIL_REBIND.ordinal()) {
            hideProgress();
            LogUtil.toast(this, message);
        } else if (request == Action.Request.CAPTCHA_VALIDATE.ordinal()) {
            // A valid code goes on to the bind itself; the progress stays up until its answer.
            if (response == Action.Response.SUCCESS.ordinal()) {
                // Uses the fields saved at confirm, not the edit boxes, so text changed while the
                // check runs does not change what is bound.
                EglsPlatformHelper.getInstance().bindMobileAccount(isMobile, userAccount, userPassword, userCode);
            } else {
                hideProgress();
                // Clearing the code makes the user enter it again, because a confirm with an empty
                // code stops at the code tip.
                etInfoBindCode.setText("");
                LogUtil.toast(this, message);
            }
        } else if (request == Action.Request.BIND_MOBILE.ordinal()
                || request == Action.Request.BIND_MAIL.ordinal()
                || request == Action.Request.REBIND_MOBILE.ordinal()
                || request == Action.Request.REBIND_MAIL.ordinal()) {
            hideProgress();
            LogUtil.toast(this, message);
            if (response == Action.Response.SUCCESS.ordinal()) {
                // For example, a mail bind in bind mode returns BIND_EMAIL_SUCCESS, ordinal 5.
                setResult(getSuccessStep());
                closeSelf();
            } else if (response == Action.Response.AUTH_CODE_WRONG.ordinal()) {
                etInfoBindCode.setText("");
            }
        }
    }

    @Override
    protected void onPressCross(boolean isBackKey) {
        // The caller gets BIND_CANCEL, ordinal 8, which differs from every success step and from
        // the 0 of RESULT_CANCELED.
        setResult(Action.Step.BIND_CANCEL.ordinal());
        closeSelf();
    }

    @Override
    protected void changeUI(View view) {
        // Reads isMobile and isChangeBindMode, so initData must have run and initViews must have
        // bound the views before this.
        if (isMobile) {
            etInfoBindAccount.setHint(getString(R.string.egls_agp_infobind_hint_mobile));
        } else {
            etInfoBindAccount.setHint(getString(R.string.egls_agp_infobind_hint_mail));
        }
        // A rebind shows the value bound now and needs no password; a bind may set one.
        if (isChangeBindMode) {
            tvInfoBindTitle.setText(getString(isMobile ? R.string.egls_agp_infobind_title_rebind_mobile
                    : R.string.egls_agp_infobind_title_rebind_mail));
            tvInfoBindCurrent.setText(getString(R.string.egls_agp_infobind_current, isMobile ? bindMobile : bindEmail));
            tvInfoBindCurrent.setVisibility(View.VISIBLE);
            etInfoBindPassword.setVisibility(View.GONE);
        } else {
            tvInfoBindTitle.setText(getString(isMobile ? R.string.egls_agp_infobind_title_bind_mobile
                    : R.string.egls_agp_infobind_title_bind_mail));
            tvInfoBindCurrent.setVisibility(View.GONE);
            etInfoBindPassword.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_infobind_layout);
        ibInfoBindClose = (ImageButton) findViewById(R.id.ib_infobind_close);
        ibInfoBindClose.setOnClickListener(this);
        tvInfoBindTitle = (TextView) findViewById(R.id.tv_infobind_title);
        tvInfoBindCurrent = (TextView) findViewById(R.id.tv_infobind_current);
        etInfoBindAccount = (EditText) findViewById(R.id.et_infobind_account);
        etInfoBindCode = (EditText) findViewById(R.id.et_infobind_code);
        btnInfoBindGetCode = (Button) findViewById(R.id.btn_infobind_getcode);
        btnInfoBindGetCode.setOnClickListener(this);
        etInfoBindPassword = (EditText) findViewById(R.id.et_infobind_password);
        btnInfoBindConfirm = (Button) findViewById(R.id.btn_infobind_confirm);
        btnInfoBindConfirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A missing extra falls back to BIND_MOBILE, which gives a mobile screen.
        clientAction = getIntent().getIntExtra("clientAction", Action.Step.BIND_MOBILE.ordinal());
        isChangeBindMode = getIntent().getBooleanExtra("isChangeBindMode", false);
        bindMobile = getIntent().getStringExtra("bind_mobile");
        bindEmail = getIntent().getStringExtra("bind_email");
        isMobile = clientAction == Action.Step.BIND_MOBILE.ordinal()
                || clientAction == Action.Step.REBIND_MOBILE.ordinal();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibInfoBindClose)) {
            onPressCross(false);
        } else if (v.equals(btnInfoBindGetCode)) {
            String account = readAccount();
            // A null account means readAccount has already shown the reason, so nothing is sent.
            if (null != account) {
                showProgress();
                if (isChangeBindMode) {
                    EglsPlatformHelper.getInstance().requestRebindCaptcha(account);
                } else {
                    EglsPlatformHelper.getInstance().requestBindCaptcha(account);
                }
            }
        } else if (v.equals(btnInfoBindConfirm)) {
            String account = readAccount();
            if (null == account) {
                return;
            }
            String code = etInfoBindCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                LogUtil.toast(this, getString(R.string.egls_agp_infobind_tip_code));
                return;
            }
            showProgress();
            if (isChangeBindMode) {
                // A rebind sends the code with the request in one call, with no separate validate
                // step.
                EglsPlatformHelper.getInstance().rebindAccount(isMobile, account, code);
            } else {
                // The code is checked first; the bind is sent when the check succeeds.
                userAccount = account;
                userCode = code;
                // The password is taken untrimmed and may be empty; nothing checks it here.
                userPassword = etInfoBindPassword.getText().toString();
                EglsPlatformHelper.getInstance().validateCaptcha(code);
            }
        }
    }

    /**
     * The entered mobile number (with the selected area code) or mail address, or null after a
     * toast when it is not one.
     */
    private String readAccount() {
        String input = etInfoBindAccount.getText().toString().trim();
        if (isMobile) {
            if (FormatUtil.isPhoneNumber(input)) {
                // Joins the selected area code and the normalized number with no separator.
                return EglsPlatformHelper.getInstance().getAreaCode()
                        + EglsPlatformHelper.getInstance().normalizePhoneNumber(input);
            }
            LogUtil.toast(this, getString(R.string.egls_agp_infobind_tip_mobile));
        } else {
            if (FormatUtil.isEmail(input)) {
                return input;
            }
            LogUtil.toast(this, getString(R.string.egls_agp_infobind_tip_mail));
        }
        return null;
    }

    /**
     * Maps the two flags to one of the four success steps, ordinals 4 to 7, so a success is never
     * mistaken for ordinal 0.
     */
    private int getSuccessStep() {
        if (isMobile) {
            return (isChangeBindMode ? Action.Step.REBIND_MOBILE_SUCCESS : Action.Step.BIND_MOBILE_SUCCESS).ordinal();
        }
        return (isChangeBindMode ? Action.Step.REBIND_EMAIL_SUCCESS : Action.Step.BIND_EMAIL_SUCCESS).ordinal();
    }

    private void closeSelf() {
        finish();
    }
}
