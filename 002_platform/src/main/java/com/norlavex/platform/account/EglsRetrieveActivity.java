/*
 * Runs the password recovery screen. A base view offers recovery by mobile or by email, and each
 * choice shows a shared pair of account and verification-code fields. The int field action holds
 * the current Action.UI ordinal, and onClick, onPressCross, changeUI and the text watcher all
 * branch on it. Clicks check the input and send captcha or reset requests through
 * EglsPlatformHelper. Replies arrive in handleResultFromHelper, which on a successful reset clears
 * the saved password in the local player database for the account kept in userAccount, while a
 * nested CountDownTimer locks the send-code button until the resend interval ends.
 */
package com.norlavex.platform.account;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.database.DatabaseManager;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.ClientConfig;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

public class EglsRetrieveActivity extends EglsBaseActivity implements View.OnClickListener {

    /**
     * Ordinal of the current Action.UI screen; it holds 0 until initData sets RETRIEVE_BASE.
     */
    private int action = 0;
    /**
     * Account taken from the latest send-code or confirm click; starts empty.
     */
    private String userAccount = "";
    /**
     * Created in initData, so a send-code click before initData has run would find it null.
     */
    private VerifyViewCDT mVerifyViewCDT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleResultFromHelper(int business, int action, int result, String message) {
        // 处理找回密码消息
        if (action == Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal()) {
            // Send-captcha replies only show their message, whatever the result; the countdown
            // started at the click is not touched here.
            LogUtil.toast(this, message);
        } else if (action == Action.Request.RESET_PASSWORD.ordinal()) {
            // A successful reset closes the progress, shows the message and finishes the activity;
            // a failed one closes the progress and shows the message so the user can try again.
            if (result == Action.Response.SUCCESS.ordinal()) {
                // Stays null until one of the three lookups below finds a row, so the first null
                // check always runs.
                String currentColumn = null;
                // 找回密码的时，更新本地账号数据库存储的密码字段
                DatabaseManager dm = new DatabaseManager(EglsRetrieveActivity.this);
                // Columns are tried in the order user_account, extra_1, extra_2, and the first
                // whose query returns at least one row wins; for example, an account stored only
                // in extra_1 makes the update below match on extra_1. Each lookup passes the
                // account through AppUtil.enCode, the same form the update uses.
                if (null == currentColumn) {
                    Cursor rslt = dm.queryPlayer("user_account",
                            AppUtil.enCode(userAccount));
                    if (null != rslt) {
                        if (rslt.moveToFirst()) {
                            currentColumn = "user_account";
                        }
                        // The cursor is closed whether or not a row was found.
                        rslt.close();
                    }
                }
                if (null == currentColumn) {
                    Cursor rslt = dm.queryPlayer("extra_1",
                            AppUtil.enCode(userAccount));
                    if (null != rslt) {
                        if (rslt.moveToFirst()) {
                            currentColumn = "extra_1";
                        }
                        rslt.close();
                    }
                }
                if (null == currentColumn) {
                    Cursor rslt = dm.queryPlayer("extra_2",
                            AppUtil.enCode(userAccount));
                    if (null != rslt) {
                        if (rslt.moveToFirst()) {
                            currentColumn = "extra_2";
                        }
                        rslt.close();
                    }
                }
                // Writes an empty string over user_password in the matched row, selected by the
                // chosen column and the encoded account.
                ContentValues cv = new ContentValues();
                cv.put("user_password", "");
                dm.updatePlayer(cv, currentColumn, new String[]{AppUtil.enCode(userAccount)});
                // The database is closed after the update and before the progress is hidden and
                // the activity finishes.
                dm.close();
                // 提交修改密码成功之后，关闭loading，并提示，并且关闭界面
                hideProgress();
                LogUtil.toast(this, message);
                closeSelf();
            } else {
                hideProgress();
                LogUtil.toast(this, message);
            }
        }
    }

    @Override
    protected void onPressCross(boolean isBackKey) {
        // The close button and back key step back one level: the base view finishes the activity,
        // and either verify view returns to the base view. Any other action value does nothing.
        if (action == Action.UI.RETRIEVE_BASE.ordinal()) {
            closeSelf();
        } else if (action == Action.UI.RETRIEVE_VERIFY_MOBILE.ordinal()) {
            action = Action.UI.RETRIEVE_BASE.ordinal();
            // changeUI reads only the action field, so the view passed here is not used.
            changeUI(ibRetrieveClose);
        } else if (action == Action.UI.RETRIEVE_VERIFY_EMAIL.ordinal()) {
            action = Action.UI.RETRIEVE_BASE.ordinal();
            changeUI(ibRetrieveClose);
        }
    }

    @Override
    protected void changeUI(View view) {
        // Each branch hides the other two views first and shows the target last. The order matters
        // because all three helpers set tvRetrieveTitle, and the email and mobile helpers share
        // the account and verify fields and their icons, so the last call decides their final
        // state.
        if (action == Action.UI.RETRIEVE_BASE.ordinal()) {
            setRetrieveUI4Email(View.GONE);
            setRetrieveUI4Mobile(View.GONE);
            setRetrieveUI4Base(View.VISIBLE);
        } else if (action == Action.UI.RETRIEVE_VERIFY_MOBILE.ordinal()) {
            setRetrieveUI4Email(View.GONE);
            setRetrieveUI4Base(View.GONE);
            setRetrieveUI4Mobile(View.VISIBLE);
        } else if (action == Action.UI.RETRIEVE_VERIFY_EMAIL.ordinal()) {
            setRetrieveUI4Mobile(View.GONE);
            setRetrieveUI4Base(View.GONE);
            setRetrieveUI4Email(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        // The layout must be set before any findViewById call, or every lookup would find nothing.
        setContentView(R.layout.egls_agp_retrieve_layout);

        clRetrieveFrame = findViewById(R.id.cl_retrieve_frame);
        ibRetrieveClose = findViewById(R.id.ib_retrieve_close);
        ibRetrieveClose.setOnClickListener(this);
        tvRetrieveTitle = findViewById(R.id.tv_retrieve_title);
        tvRetrieveTip = findViewById(R.id.tv_retrieve_tip);
        btnRetrieveMobile = findViewById(R.id.btn_retrieve_mobile);
        btnRetrieveMobile.setOnClickListener(this);
        ivRetrieveMobile = findViewById(R.id.iv_retrieve_mobile);
        asmstvRetrieveMobile = findViewById(R.id.asmstv_retrieve_mobile);
        btnRetrieveEmail = findViewById(R.id.btn_retrieve_email);
        btnRetrieveEmail.setOnClickListener(this);
        ivRetrieveEmail = findViewById(R.id.iv_retrieve_email);
        asmstvRetrieveEmail = findViewById(R.id.asmstv_retrieve_email);

        ivRetrieveAccount = findViewById(R.id.iv_retrieve_account);
        tvRetrieveAreaCode = findViewById(R.id.tv_retrieve_area_code);
        tvRetrieveAreaCode.setOnClickListener(this);
        etRetrieveAccount = findViewById(R.id.et_retrieve_account);
        etRetrieveAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher acts only in mobile mode; in the other modes typing changes no
                // layout.
                if (action == Action.UI.RETRIEVE_VERIFY_MOBILE.ordinal()) {
                    // Outside the CN publishment and with mobile sign-in on, a valid phone number
                    // shows the area-code view and narrows the field to 150dp to leave room for
                    // it. Any other text hides the area-code view and widens the field back to
                    // 180dp.
                    if (FormatUtil.isPhoneNumber(s.toString())) {
                        if (!EglsSupport.getInstance().isCNPublishment() && ClientConfig.isEnableMobileSignIn) {
                            tvRetrieveAreaCode.setVisibility(View.VISIBLE);
                            // Copies the frame's current constraints, changes only the field width
                            // and applies them back, so all other constraints are kept.
                            ConstraintSet set = new ConstraintSet();
                            set.clone(clRetrieveFrame);
                            set.constrainWidth(etRetrieveAccount.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_150));
                            set.applyTo(clRetrieveFrame);
                        }
                    } else {
                        if (!EglsSupport.getInstance().isCNPublishment() && ClientConfig.isEnableMobileSignIn) {
                            tvRetrieveAreaCode.setVisibility(View.GONE);
                            ConstraintSet set = new ConstraintSet();
                            set.clone(clRetrieveFrame);
                            set.constrainWidth(etRetrieveAccount.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_180));
                            set.applyTo(clRetrieveFrame);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ivRetrieveVerify = findViewById(R.id.iv_retrieve_verify);
        etRetrieveVerify = findViewById(R.id.et_retrieve_verify);
        asmstvRetrieveVerify = findViewById(R.id.asmstv_retrieve_verify);
        asmstvRetrieveVerify.setOnClickListener(this);
        btnRetrieveConfirm = findViewById(R.id.btn_retrieve_confirm);
        btnRetrieveConfirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        action = Action.UI.RETRIEVE_BASE.ordinal();
        // The countdown lasts verifyIntervalTime seconds, converted to milliseconds, and ticks
        // about once a second.
        mVerifyViewCDT = new VerifyViewCDT(ClientConfig.verifyIntervalTime * 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        // Checks run in this order: an empty account gives tip_10, then an empty code gives
        // tip_11, and only then is the format checked for the current mode.
        if (v.equals(btnRetrieveConfirm)) {
            // Kept in a field so that handleResultFromHelper updates the database with the same
            // account the request used. For mobile this is the area code plus the normalized number,
            // as sign-in stored it.
            userAccount = etRetrieveAccount.getText().toString();
            String verify = etRetrieveVerify.getText().toString();
            if (TextUtils.isEmpty(userAccount)) {
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_10));
            } else if (!TextUtils.isEmpty(verify)) {
                // In the base mode neither branch matches, so nothing is sent.
                if (action == Action.UI.RETRIEVE_VERIFY_EMAIL.ordinal()) {
                    if (FormatUtil.isEmail(userAccount)) {
                        EglsPlatformHelper.getInstance().resetPassword(userAccount, verify, null);
                        showProgress();
                    } else {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
                    }
                }
                if (action == Action.UI.RETRIEVE_VERIFY_MOBILE.ordinal()) {
                    if (FormatUtil.isPhoneNumber(userAccount)) {
                        // The normalized number is written back into the field, which also runs
                        // the text watcher. The area code from EglsPlatformHelper is then prefixed
                        // to form the account that is both sent and kept for the database update.
                        userAccount = EglsPlatformHelper.getInstance().normalizePhoneNumber(userAccount);
                        etRetrieveAccount.setText(userAccount);
                        userAccount = EglsPlatformHelper.getInstance().getAreaCode() + userAccount;
                        EglsPlatformHelper.getInstance().resetPassword(userAccount, verify, null);
                        showProgress();
                    } else {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_21));
                    }
                }
            } else {
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_11));
            }
        } else if (v.equals(asmstvRetrieveVerify)) {
            // Sending a code needs only the account field; the code field is not read.
            userAccount = etRetrieveAccount.getText().toString();
            if (!TextUtils.isEmpty(userAccount)) {
                if (action == Action.UI.RETRIEVE_VERIFY_EMAIL.ordinal()) {
                    if (FormatUtil.isEmail(userAccount)) {
                        // The timer starts before the request is made, so the button stays locked
                        // for the whole interval even if sending fails.
                        mVerifyViewCDT.start();
                        EglsPlatformHelper.getInstance().requestPasswordResetCaptcha(userAccount, null);
                    } else {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
                    }
                }
                if (action == Action.UI.RETRIEVE_VERIFY_MOBILE.ordinal()) {
                    if (FormatUtil.isPhoneNumber(userAccount)) {
                        mVerifyViewCDT.start();
                        // Here userAccount keeps the number without the area code, while the
                        // request gets the prefixed value. A confirm click rebuilds userAccount
                        // from the field anyway.
                        userAccount = EglsPlatformHelper.getInstance().normalizePhoneNumber(userAccount);
                        etRetrieveAccount.setText(userAccount);
                        EglsPlatformHelper.getInstance().requestPasswordResetCaptcha(EglsPlatformHelper.getInstance().getAreaCode() + userAccount, null);
                    } else {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_21));
                    }
                }
            } else {
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_10));
            }
        } else if (v.equals(btnRetrieveEmail)) {
            action = Action.UI.RETRIEVE_VERIFY_EMAIL.ordinal();
            changeUI(v);
        } else if (v.equals(btnRetrieveMobile)) {
            action = Action.UI.RETRIEVE_VERIFY_MOBILE.ordinal();
            changeUI(v);
        } else if (v.equals(ibRetrieveClose)) {
            onPressCross(false);
        } else if (v.equals(tvRetrieveAreaCode)) {
            showPopSelectorDialog(new PopSelectorCallback() {
                @Override
                public void onItemClicked(Dialog dialog, int which) {
                    // which is used directly as an index into areaCodeInfos. It is stored as the
                    // selected area code, and the label is refreshed from the helper. The dialog
                    // is dismissed in every case, including when the list is null.
                    if (null != Settings.areaCodeInfos) {
                        LogUtil.debug(Settings.areaCodeInfos[which].getName());
                        LogUtil.debug(Settings.areaCodeInfos[which].getCode());
                        EglsPlatformHelper.getInstance().setSelectedAreaCode(which);
                        tvRetrieveAreaCode.setText(EglsPlatformHelper.getInstance().getAreaCodeForUI());
                    }
                    dialog.dismiss();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void closeSelf() {
        finish();
    }

    /**
     * Toggles the email form. The icon changes and the text reset run whatever the visibility, so
     * hiding this form also empties the account field.
     */
    private void setRetrieveUI4Email(int visibility) {
        tvRetrieveTitle.setVisibility(visibility);
        ivRetrieveAccount.setVisibility(visibility);
        ivRetrieveAccount.setImageResource(R.drawable.kr_114_1);
        etRetrieveAccount.setVisibility(visibility);
        etRetrieveAccount.setText("");
        ivRetrieveVerify.setVisibility(visibility);
        ivRetrieveVerify.setImageResource(R.drawable.kr_118_1);
        etRetrieveVerify.setVisibility(visibility);
        asmstvRetrieveVerify.setVisibility(visibility);
        asmstvRetrieveVerify.setVisibility(visibility);
        btnRetrieveConfirm.setVisibility(visibility);
        btnRetrieveConfirm.setVisibility(visibility);
    }

    /**
     * Works like the email helper but sets the mobile icons. When area codes apply, hiding the
     * form also resets the selection to index 0, because changeUI calls this helper with GONE when
     * switching to the base or email view.
     */
    private void setRetrieveUI4Mobile(int visibility) {
        tvRetrieveTitle.setVisibility(visibility);
        // The area-code view is touched only when areaCodeInfos is non-null, and it and the
        // selected area code default to the first entry's code.
        if (!EglsSupport.getInstance().isCNPublishment() && ClientConfig.isEnableMobileSignIn && null != Settings.areaCodeInfos) {
            tvRetrieveAreaCode.setVisibility(visibility);
            tvRetrieveAreaCode.setText(FormatUtil.getUnderLineSpanned(Settings.areaCodeInfos[0].getCodeForUI()));
            EglsPlatformHelper.getInstance().setSelectedAreaCode(0);
        }
        ivRetrieveAccount.setVisibility(visibility);
        ivRetrieveAccount.setImageResource(R.drawable.kr_117_1);
        etRetrieveAccount.setVisibility(visibility);
        etRetrieveAccount.setText("");
        ivRetrieveVerify.setVisibility(visibility);
        ivRetrieveVerify.setImageResource(R.drawable.kr_112_1);
        etRetrieveVerify.setVisibility(visibility);
        asmstvRetrieveVerify.setVisibility(visibility);
        asmstvRetrieveVerify.setVisibility(visibility);
        btnRetrieveConfirm.setVisibility(visibility);
        btnRetrieveConfirm.setVisibility(visibility);
    }

    private void setRetrieveUI4Base(int visibility) {
        tvRetrieveTitle.setVisibility(visibility);
        tvRetrieveTip.setVisibility(visibility);
        // The mobile choice is forced GONE when mobile sign-in is off, yet its icon and label
        // below still follow the visibility argument.
        if (ClientConfig.isEnableMobileSignIn) {
            btnRetrieveMobile.setVisibility(visibility);
        } else {
            btnRetrieveMobile.setVisibility(View.GONE);
        }
        ivRetrieveMobile.setVisibility(visibility);
        asmstvRetrieveMobile.setVisibility(visibility);
        btnRetrieveEmail.setVisibility(visibility);
        ivRetrieveEmail.setVisibility(visibility);
        asmstvRetrieveEmail.setVisibility(visibility);
    }

    /**
     * View references assigned in initViews; they are null until it runs.
     */
    private ConstraintLayout clRetrieveFrame;
    private ImageButton ibRetrieveClose;
    private TextView tvRetrieveTitle;
    private TextView tvRetrieveTip;
    private ImageView btnRetrieveMobile;
    private ImageView ivRetrieveMobile;
    private EglsAutoScaleMinSizeTextView asmstvRetrieveMobile;
    private ImageView btnRetrieveEmail;
    private ImageView ivRetrieveEmail;
    private EglsAutoScaleMinSizeTextView asmstvRetrieveEmail;
    private ImageView ivRetrieveAccount;
    private TextView tvRetrieveAreaCode;
    private EditText etRetrieveAccount;
    private ImageView ivRetrieveVerify;
    private EditText etRetrieveVerify;
    private EglsAutoScaleMinSizeTextView asmstvRetrieveVerify;
    private Button btnRetrieveConfirm;

    /**
     * Counts down the resend interval on the send-code button, started from onClick each time a
     * valid send-code click is made.
     */
    private class VerifyViewCDT extends CountDownTimer {
        /**
         * Set true on the first tick and false again in onFinish.
         */
        private boolean isStarted = false;

        public VerifyViewCDT(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public boolean isStarted() {
            return isStarted;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks change the button only when the view reference has been assigned.
            if (null != asmstvRetrieveVerify) {
                isStarted = true;
                asmstvRetrieveVerify.setClickable(false);
                asmstvRetrieveVerify.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_shape_r12_666666);
                // The remaining seconds come from integer division: 45300 ms left shows 45, placed
                // between the tip_34 and tip_35 strings.
                asmstvRetrieveVerify.setText(getString(R.string.egls_agp_sys_tip_34) + millisUntilFinished / 1000 + getString(R.string.egls_agp_sys_tip_35));
            }
        }

        @Override
        public void onFinish() {
            // Makes the button clickable again and restores its normal background and send-code
            // label.
            asmstvRetrieveVerify.setClickable(true);
            asmstvRetrieveVerify.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_selector_common_button_r12);
            asmstvRetrieveVerify.setText(getString(R.string.egls_agp_newaccount_text_3));
            isStarted = false;
        }
    }

}
