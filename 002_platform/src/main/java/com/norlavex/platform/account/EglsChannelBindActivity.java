/*
 * Lets a user who already has a stored user record bind that record to another sign-in channel:
 * either a third-party channel through EglsPlatformHelper, or an Egls account given as a phone
 * number or mail address with a verification code and a password. The int field action selects one
 * of two panels, the channel buttons (base) or the account form, and changeUI swaps them from that
 * value alone. Clicks send requests through EglsPlatformHelper while a progress indicator shows.
 * Outcomes come back through handleResultFromHelper, which hides progress, shows the message,
 * unlocks the code button when a code request fails, and closes the screen on success or on an
 * already-bound reply. The VerifyViewCDT countdown locks the get-code button between code
 * requests.
 */
package com.norlavex.platform.account;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.ClientConfig;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

public class EglsChannelBindActivity extends EglsBaseActivity
        implements View.OnClickListener {

    private LinearLayout llChannelBindRoot;

    /**
     * The form's ConstraintLayout. The account field's text watcher clones this layout's
     * constraints and applies them back to change that field's width.
     */
    private ConstraintLayout clGuestBindFrame;

    private TextView tvGuestBindTitle;

    private TextView tvGuestBindTip;

    private ImageButton ibGuestBindClose;

    private ImageButton ibGuestBindEgls;

    private ImageButton ibGuestBindWeChat;

    private ImageButton ibGuestBindQQ;

    private ImageButton ibGuestBindGoogle;

    private ImageButton ibGuestBindFacebook;

    private ImageButton ibGuestBindCR;

    private ImageButton ibGuestBindLINE;

    private ImageView ivGuestBindInput1;

    /**
     * Area-code label. Only the text watcher shows it, and only for phone-number input outside the
     * CN publishment with mobile sign-in on. Tapping it opens the area-code picker.
     */
    private TextView tvGuestBindAreaCode;

    /**
     * Account field. Its text decides whether the phone path or the mail path is taken, both when
     * a code is requested and on confirm.
     */
    private EditText etGuestBindInput1;

    private ImageView ivGuestBindInput2;

    /**
     * Verification-code field. It is cleared and refocused when the bind reply is AUTH_CODE_WRONG.
     */
    private EditText etGuestBindInput2;

    /**
     * Get-code button. VerifyViewCDT controls its clickability, background and text.
     */
    private EglsAutoScaleMinSizeTextView asmstvGuestBindGetVerifyCode;

    private ImageView ivGuestBindInput3;

    private EditText etGuestBindInput3;

    private Button btnGuestBindConfirm;

    private LinearLayout llGuestBindAgreement;

    private ImageButton ibGuestBindCheck;

    private TextView tvGuestBindAgreement2;

    /**
     * Ordinal of the current Action.UI panel. It is -1 until initData sets GUEST_BIND_BASE, and
     * changeUI and onPressCross do nothing for any value other than GUEST_BIND_BASE or
     * GUEST_BIND_EGLS.
     */
    private int action = -1;

    /**
     * A single countdown, built in initData and restarted for each code request. Its isStarted
     * flag blocks repeated requests while it runs.
     */
    private VerifyViewCDT mVerifyViewCDT;

    /**
     * Starts true and is flipped by the check button. setGuestBindUI4Egls sets it back to true
     * each time it runs, and confirm sends nothing while it is false.
     */
    private boolean isAgreementChecked = true;

    /**
     * Incremented once for each enabled channel whose button setGuestBindUI4Base sets to the
     * passed visibility. This happens even when that visibility is GONE.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EglsNative reports whether a stored user record exists. Without one there is nothing to
        // bind, so the activity finishes.
        if (!EglsNative.isHaveUserRecord()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would otherwise keep ticking on the closed screen's views.
        mVerifyViewCDT.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The LINE bind is started with bindLine(this), so its activity result arrives here. The
        // result is handed to LINEHelper only while LINE sign-in is enabled on EglsPlatform.
        if (EglsPlatform.isEnableLineSignIn) {
            LINEHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void handleResultFromHelper(int state, int requestAction, int actionResponse, String message) {
        LogUtil.debug("EglsChannelBindActivity -> handleResultFromHelper():state = " + state);
        LogUtil.debug("EglsChannelBindActivity -> handleResultFromHelper():requestAction = " + requestAction);
        LogUtil.debug("EglsChannelBindActivity -> handleResultFromHelper():responseAction = " + actionResponse);
        LogUtil.debug("EglsChannelBindActivity -> handleResultFromHelper():message = " + message);
        // Progress is hidden before the dispatch, so every branch below ends with the indicator
        // gone. The dispatch is on requestAction first and then on actionResponse.
        hideProgress();
        // Code requests by phone or mail. On success only the message is shown, and the countdown
        // started in onClick keeps running.
        if (requestAction == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
            if (actionResponse == Action.Response.SUCCESS.ordinal()) {
                LogUtil.toast(this, message);
            } else {
                // CountDownTimer.cancel does not call onFinish. So onFinish is called by hand
                // first to unlock the button and clear isStarted, and cancel then stops the
                // remaining ticks.
                mVerifyViewCDT.onFinish();
                mVerifyViewCDT.cancel();
                LogUtil.toast(this, message);
            }
        } else if (requestAction == Action.Request.SEND_MAIL_AUTH_CODE.ordinal()) {
            if (actionResponse == Action.Response.SUCCESS.ordinal()) {
                LogUtil.toast(this, message);
            } else {
                // The failure handling for a mail code request is the same as for a phone code
                // request above.
                mVerifyViewCDT.onFinish();
                mVerifyViewCDT.cancel();
                LogUtil.toast(this, message);
            }
        } else if (requestAction == Action.Request.BIND_MOBILE.ordinal()
                || requestAction == Action.Request.BIND_MAIL.ordinal()) {
            if (actionResponse == Action.Response.SUCCESS.ordinal()) {
                // The activity result is the Action.Step ordinal, so the caller can tell a mobile
                // bind from a mail bind. The third-party branch further down sets no result.
                if (requestAction == Action.Request.BIND_MOBILE.ordinal()) {
                    setResult(Action.Step.BIND_MOBILE_SUCCESS.ordinal());
                } else if (requestAction == Action.Request.BIND_MAIL.ordinal()) {
                    setResult(Action.Step.BIND_EMAIL_SUCCESS.ordinal());
                }
                LogUtil.toast(this, message);
                closeSelf();
            } else if (actionResponse == Action.Response.AUTH_CODE_WRONG.ordinal()) {
                // A wrong code keeps the screen open: the code field is emptied and focused with
                // the cursor at 0, while the account and password fields keep their text.
                hideProgress();
                etGuestBindInput2.setFocusable(true);
                etGuestBindInput2.requestFocus();
                etGuestBindInput2.setText("");
                etGuestBindInput2.setSelection(0);
                // The helper has already reported the failure to the game.
                LogUtil.toast(this, message);
            } else if (actionResponse == Action.Response.ACCOUNT_REPEAT.ordinal()) {
                // A repeated account leaves the form open with its inputs unchanged, so the user
                // can enter another account.
                hideProgress();
                LogUtil.toast(this, message);
            } else if (actionResponse == Action.Response.MAIL_BOUND.ordinal()
                    || actionResponse == Action.Response.MOBILE_BOUND.ordinal()
                    || actionResponse == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
                // Already-bound and channel-present replies close the screen without showing the
                // message.
                hideProgress();
                closeSelf();
            } else {
                hideProgress();
                LogUtil.toast(this, message);
            }
        } else {
            // Every other request reaches here, which covers the third-party channel binds started
            // from the base panel. Success shows the message and closes without calling setResult.
            if (actionResponse == Action.Response.SUCCESS.ordinal()) {
                LogUtil.toast(this, message);
                closeSelf();
            } else if (actionResponse == Action.Response.MAIL_BOUND.ordinal()
                    || actionResponse == Action.Response.MOBILE_BOUND.ordinal()
                    || actionResponse == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
                hideProgress();
                closeSelf();
            } else {
                // Any other failure only shows the message, and the base panel stays open so
                // another channel can be chosen.
                LogUtil.toast(this, message);
            }
        }
    }

    @Override
    protected void onPressCross(boolean isFromButton) {
        // On the account form the cross goes back to the base panel. On the base panel it reports
        // a cancel and closes. For any other action value it does nothing.
        if (action == Action.UI.GUEST_BIND_EGLS.ordinal()) {
            action = Action.UI.GUEST_BIND_BASE.ordinal();
            changeUI(ibGuestBindClose);
        } else if (action == Action.UI.GUEST_BIND_BASE.ordinal()) {
            // The cancel goes to the SDK action handler only when EglsSupport has one registered.
            // The screen closes in either case.
            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                EglsSupport.getInstance().getSDKActionHandler()
                        .onHandleChannelBind(1, null, null, "cancel");
            }
            closeSelf();
        }
    }

    /**
     * The panel is chosen from action alone. The outgoing panel is hidden before the other is
     * shown.
     */
    @Override
    protected void changeUI(View v) {
        // Going back to the base panel, setGuestBindUI4Egls(GONE) hides the form and also resets
        // the agreement to checked. setGuestBindUI4Base(VISIBLE) then shows the title, the tip and
        // each enabled channel button that is still allowed.
        if (action == Action.UI.GUEST_BIND_BASE.ordinal()) {
            setGuestBindUI4Egls(View.GONE);
            setGuestBindUI4Base(View.VISIBLE);
        } else if (action == Action.UI.GUEST_BIND_EGLS.ordinal()) {
            setGuestBindUI4Base(View.GONE);
            setGuestBindUI4Egls(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        // Every clickable view gets this activity as its listener, and onClick tells them apart by
        // identity.
        setContentView(R.layout.egls_agp_channelbind_layout);
        llChannelBindRoot = findViewById(R.id.ll_channelbind_root);
        clGuestBindFrame = findViewById(R.id.cl_guestbind_frame);
        tvGuestBindTitle = findViewById(R.id.tv_guestbind_title);
        tvGuestBindTip = findViewById(R.id.tv_guestbind_tip);
        ibGuestBindClose = findViewById(R.id.ib_guestbind_close);
        ibGuestBindClose.setOnClickListener(this);
        ibGuestBindEgls = findViewById(R.id.ib_guestbind_egls);
        ibGuestBindEgls.setOnClickListener(this);
        ibGuestBindWeChat = findViewById(R.id.ib_guestbind_wechat);
        ibGuestBindWeChat.setOnClickListener(this);
        ibGuestBindQQ = findViewById(R.id.ib_guestbind_qq);
        ibGuestBindQQ.setOnClickListener(this);
        ibGuestBindGoogle = findViewById(R.id.ib_guestbind_google);
        ibGuestBindGoogle.setOnClickListener(this);
        ibGuestBindFacebook = findViewById(R.id.ib_guestbind_facebook);
        ibGuestBindFacebook.setOnClickListener(this);
        ibGuestBindCR = findViewById(R.id.ib_guestbind_cr);
        ibGuestBindCR.setOnClickListener(this);
        ibGuestBindLINE = findViewById(R.id.ib_guestbind_line);
        ibGuestBindLINE.setOnClickListener(this);
        ivGuestBindInput1 = findViewById(R.id.iv_guestbind_input1);
        tvGuestBindAreaCode = findViewById(R.id.tv_guestbind_area_code);
        tvGuestBindAreaCode.setOnClickListener(this);
        etGuestBindInput1 = findViewById(R.id.et_guestbind_input1);
        // With mobile sign-in on, the field takes a phone number or a mail address, and a watcher
        // restyles the form as the text is typed. With it off, there is only a mail hint and no
        // watcher, so icons and width stay as the layout sets them.
        if (ClientConfig.isEnableMobileSignIn) {
            etGuestBindInput1.setHint(getString(R.string.egls_agp_accountLogin_hint_1));
            etGuestBindInput1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // ivGuestBindInput2 is only looked up after this watcher is attached, so this
                    // check keeps an early text change from reaching a null view.
                    if (null != s && null != ivGuestBindInput2) {
                        // Phone input switches both icons, shows the area-code label and narrows
                        // the field to dp_150 to make room for the label. Mail input hides the
                        // label and widens the field to dp_180.
                        if (FormatUtil.isPhoneNumber(s.toString())) {
                            ivGuestBindInput1.setImageResource(R.drawable.kr_117_1);
                            ivGuestBindInput2.setImageResource(R.drawable.kr_112_1);
                            if (!EglsSupport.getInstance().isCNPublishment()) {
                                if (ClientConfig.isEnableMobileSignIn) {
                                    tvGuestBindAreaCode.setVisibility(View.VISIBLE);
                                    // Cloning copies every existing constraint of the frame first,
                                    // so applyTo replaces only the account field's width and
                                    // leaves the rest of the layout as it was.
                                    ConstraintSet constraintSet = new ConstraintSet();
                                    constraintSet.clone(clGuestBindFrame);
                                    constraintSet.constrainWidth(etGuestBindInput1.getId(),
                                            getResources().getDimensionPixelSize(R.dimen.egls_support_dp_150));
                                    constraintSet.applyTo(clGuestBindFrame);
                                }
                            }
                        } else if (FormatUtil.isEmail(s.toString())) {
                            ivGuestBindInput1.setImageResource(R.drawable.kr_114_1);
                            ivGuestBindInput2.setImageResource(R.drawable.kr_118_1);
                            if (!EglsSupport.getInstance().isCNPublishment()) {
                                if (ClientConfig.isEnableMobileSignIn) {
                                    tvGuestBindAreaCode.setVisibility(View.GONE);
                                    ConstraintSet constraintSet = new ConstraintSet();
                                    constraintSet.clone(clGuestBindFrame);
                                    constraintSet.constrainWidth(etGuestBindInput1.getId(),
                                            getResources().getDimensionPixelSize(R.dimen.egls_support_dp_180));
                                    constraintSet.applyTo(clGuestBindFrame);
                                }
                            }
                        } else {
                            // Text that is neither a phone number nor a mail address changes only
                            // the first icon. The second icon keeps whatever the last match set.
                            ivGuestBindInput1.setImageResource(R.drawable.kr_115_1);
                            if (!EglsSupport.getInstance().isCNPublishment()) {
                                if (ClientConfig.isEnableMobileSignIn) {
                                    tvGuestBindAreaCode.setVisibility(View.GONE);
                                    ConstraintSet constraintSet = new ConstraintSet();
                                    constraintSet.clone(clGuestBindFrame);
                                    constraintSet.constrainWidth(etGuestBindInput1.getId(),
                                            getResources().getDimensionPixelSize(R.dimen.egls_support_dp_180));
                                    constraintSet.applyTo(clGuestBindFrame);
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            etGuestBindInput1.setHint(getString(R.string.egls_agp_accountLogin_hint_3));
        }
        // These views are looked up after the watcher above is attached, which is why the watcher
        // checks ivGuestBindInput2 for null.
        ivGuestBindInput2 = findViewById(R.id.iv_guestbind_input2);
        etGuestBindInput2 = findViewById(R.id.et_guestbind_input2);
        asmstvGuestBindGetVerifyCode = findViewById(R.id.asmstv_guestbind_getverifycode);
        asmstvGuestBindGetVerifyCode.setOnClickListener(this);
        ivGuestBindInput3 = findViewById(R.id.iv_guestbind_input3);
        etGuestBindInput3 = findViewById(R.id.et_guestbind_input3);
        btnGuestBindConfirm = findViewById(R.id.btn_guestbind_confirm);
        btnGuestBindConfirm.setOnClickListener(this);
        llGuestBindAgreement = findViewById(R.id.ll_guestbind_agreement);
        ibGuestBindCheck = findViewById(R.id.ib_guestbind_check);
        ibGuestBindCheck.setOnClickListener(this);
        tvGuestBindAgreement2 = findViewById(R.id.tv_guestbind_agreement2);
        tvGuestBindAgreement2.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The screen opens on the channel-button panel.
        action = Action.UI.GUEST_BIND_BASE.ordinal();
        // ClientConfig.verifyIntervalTime is in seconds and becomes milliseconds here, with one
        // tick per second. For example, 60 gives 60000 ms, so the button counts down from about 60
        // and then onFinish unlocks it.
        mVerifyViewCDT = new VerifyViewCDT(ClientConfig.verifyIntervalTime * 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibGuestBindClose)) {
            onPressCross(false);
        } else if (v.equals(ibGuestBindEgls)) {
            action = Action.UI.GUEST_BIND_EGLS.ordinal();
            changeUI(v);
        } else if (v.equals(ibGuestBindWeChat)) {
            // Each third-party button shows progress and passes this activity to its bind call on
            // EglsPlatformHelper. handleResultFromHelper hides the progress again.
            showProgress();
            EglsPlatformHelper.getInstance().bindWeChat(this);
        } else if (v.equals(ibGuestBindQQ)) {
            showProgress();
            EglsPlatformHelper.getInstance().bindQQ(this);
        } else if (v.equals(ibGuestBindGoogle)) {
            showProgress();
            EglsPlatformHelper.getInstance().bindGoogle(this);
        } else if (v.equals(ibGuestBindFacebook)) {
            showProgress();
            EglsPlatformHelper.getInstance().bindFacebook(this);
        } else if (v.equals(ibGuestBindCR)) {
            showProgress();
            EglsPlatformHelper.getInstance().bindCrunchyroll(this);
        } else if (v.equals(ibGuestBindLINE)) {
            showProgress();
            EglsPlatformHelper.getInstance().bindLine(this);
        } else if (v.equals(ibGuestBindCheck)) {
            // Toggles the flag together with its icon. Reopening the account form sets both back
            // to checked.
            if (isAgreementChecked) {
                isAgreementChecked = false;
                ibGuestBindCheck.setImageResource(R.drawable.kr_39);
            } else {
                isAgreementChecked = true;
                ibGuestBindCheck.setImageResource(R.drawable.kr_40);
            }
        } else if (v.equals(tvGuestBindAgreement2)) {
            // Opens the agreement screen with the isHideRootBG extra set to true. This screen
            // stays underneath.
            Intent intent = new Intent(this, EglsAgreementActivity.class);
            intent.putExtra("isHideRootBG", true);
            startActivity(intent);
        } else if (v.equals(asmstvGuestBindGetVerifyCode)) {
            String account = etGuestBindInput1.getText().toString();
            // Taps are ignored while the countdown is started. isStarted turns true at the first
            // tick and false again in onFinish.
            if (!mVerifyViewCDT.isStarted()) {
                // An empty account shows a tip that depends on whether this is the CN publishment,
                // and sends no request.
                if (TextUtils.isEmpty(account)) {
                    if (EglsSupport.getInstance().isCNPublishment()) {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_75));
                    } else {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_20));
                    }
                } else {
                    boolean isPhoneNumber = FormatUtil.isPhoneNumber(account);
                    boolean isEmail = FormatUtil.isEmail(account);
                    // With mobile sign-in on (always so in CN) a code can be sent to either a
                    // phone number or a mail address. Otherwise only mail is accepted here, and a
                    // phone number gets the tip_22 toast.
                    if (ClientConfig.isEnableMobileSignIn) {
                        if (isPhoneNumber || isEmail) {
                            // The countdown starts before the request is sent. A failed reply then
                            // resets it through handleResultFromHelper.
                            mVerifyViewCDT.start();
                            if (isPhoneNumber) {
                                // The normalized number is written back into the field. The
                                // request carries getAreaCode() joined directly in front of the
                                // number, with no separator.
                                String mobile = EglsPlatformHelper.getInstance()
                                        .normalizePhoneNumber(account);
                                etGuestBindInput1.setText(mobile);
                                EglsPlatformHelper.getInstance().requestMobileBindCode(
                                        EglsPlatformHelper.getInstance().getAreaCode() + mobile, null);
                            } else if (isEmail) {
                                EglsPlatformHelper.getInstance().requestMailBindCode(account, null);
                            }
                        } else {
                            // Text that matches neither format shows tip_74, and no countdown or
                            // request starts.
                            LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_74));
                        }
                    } else {
                        // With mobile sign-in off, only a mail address starts the countdown and
                        // gets a code.
                        if (isEmail) {
                            mVerifyViewCDT.start();
                            EglsPlatformHelper.getInstance().requestMailBindCode(account, null);
                        } else {
                            LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
                        }
                    }
                }
            }
        } else if (v.equals(btnGuestBindConfirm)) {
            // Checks run in order: account present, account format, code present, password
            // present, agreement checked. The first failure shows its tip and returns without
            // sending anything. For example, a valid phone number with an empty code field shows
            // only tip_11.
            String account = etGuestBindInput1.getText().toString();
            String captcha = etGuestBindInput2.getText().toString();
            String password = etGuestBindInput3.getText().toString();
            if (TextUtils.isEmpty(account)) {
                if (EglsSupport.getInstance().isCNPublishment()) {
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_75));
                } else {
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_20));
                }
            } else {
                // The format rules mirror the code request: with mobile sign-in on, phone or mail
                // passes, and otherwise only mail.
                boolean isPhoneNumber = FormatUtil.isPhoneNumber(account);
                boolean isEmail = FormatUtil.isEmail(account);
                if (ClientConfig.isEnableMobileSignIn) {
                    if (!isPhoneNumber && !isEmail) {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_74));
                        return;
                    }
                } else {
                    if (!isEmail) {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
                        return;
                    }
                }
                if (TextUtils.isEmpty(captcha)) {
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_11));
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_2));
                    return;
                }
                if (!isAgreementChecked) {
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_27));
                    return;
                }
                // Progress appears only once every check has passed.
                showProgress();
                // Phone is tried before mail. With mobile sign-in off only a mail address gets this
                // far, because the check above has already returned for anything else.
                if (isPhoneNumber) {
                    // As with the code request, the number is normalized, written back into the
                    // field and sent with the area code joined in front.
                    String mobile = EglsPlatformHelper.getInstance().normalizePhoneNumber(account);
                    etGuestBindInput1.setText(mobile);
                    EglsPlatformHelper.getInstance().bindMobile(
                            EglsPlatformHelper.getInstance().getAreaCode() + mobile, captcha, password);
                } else if (isEmail) {
                    EglsPlatformHelper.getInstance().bindMail(account, captcha, password);
                }
            }
        } else if (v.equals(tvGuestBindAreaCode)) {
            // The picker's selectedPosition is used as an index into Settings.areaCodeInfos. When
            // that array is null the selection is dropped, but the dialog is still dismissed.
            showPopSelectorDialog(new PopSelectorCallback() {

                @Override
                public void onItemClicked(Dialog dialog, int selectedPosition) {
                    if (null != Settings.areaCodeInfos) {
                        LogUtil.debug(Settings.areaCodeInfos[selectedPosition].getName());
                        LogUtil.debug(Settings.areaCodeInfos[selectedPosition].getCode());
                        // The helper stores the selection first, so the label is then refreshed
                        // from getAreaCodeForUI and shows the code that later requests will use.
                        EglsPlatformHelper.getInstance().setSelectedAreaCode(selectedPosition);
                        tvGuestBindAreaCode.setText(
                                EglsPlatformHelper.getInstance().getAreaCodeForUI());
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
     * Shows or hides the Egls account form. Either way the agreement is reset to checked and its
     * text reset. Outside CN with mobile sign-in on, the area code label and the selected area
     * code fall back to the first entry of Settings.areaCodeInfos.
     */
    private void setGuestBindUI4Egls(int visibility) {
        // This method never changes the area-code label's visibility. The account field's text
        // watcher decides that.
        ivGuestBindInput1.setVisibility(visibility);
        if (!EglsSupport.getInstance().isCNPublishment()) {
            if (ClientConfig.isEnableMobileSignIn) {
                if (null != Settings.areaCodeInfos) {
                    tvGuestBindAreaCode.setText(
                            FormatUtil.getUnderLineSpanned(Settings.areaCodeInfos[0].getCodeForUI()));
                    EglsPlatformHelper.getInstance().setSelectedAreaCode(0);
                }
            }
        }
        etGuestBindInput1.setVisibility(visibility);
        ivGuestBindInput2.setVisibility(visibility);
        etGuestBindInput2.setVisibility(visibility);
        asmstvGuestBindGetVerifyCode.setVisibility(visibility);
        ivGuestBindInput3.setVisibility(visibility);
        etGuestBindInput3.setVisibility(visibility);
        btnGuestBindConfirm.setVisibility(visibility);
        llGuestBindAgreement.setVisibility(visibility);
        tvGuestBindAgreement2.setText(getString(R.string.egls_agp_newaccount_text_5));
        isAgreementChecked = true;
        ibGuestBindCheck.setImageResource(R.drawable.kr_40);
    }

    /**
     * Only channels enabled in ClientConfig are touched. The CN publishment uses ibGuestBindEgls,
     * ibGuestBindWeChat and ibGuestBindQQ. The KR publishment uses ibGuestBindGoogle and
     * ibGuestBindFacebook. Any other publishment uses ibGuestBindEgls, ibGuestBindGoogle,
     * ibGuestBindFacebook, ibGuestBindCR and ibGuestBindLINE. Buttons that are not touched keep
     * their layout visibility.
     */
    private void setGuestBindUI4Base(int visibility) {
        tvGuestBindTitle.setVisibility(visibility);
        tvGuestBindTip.setVisibility(visibility);
        if (EglsSupport.getInstance().isCNPublishment()) {
            if (ClientConfig.isEnableEglsSignIn) {
                // With multi-bind on, a channel that EglsNative reports as already bound is set to
                // GONE whatever visibility is passed. The Egls button is hidden if either mail or
                // mobile is bound. With multi-bind off, every enabled button takes the passed
                // visibility.
                if (ClientConfig.isMultiBind()) {
                    if (EglsNative.isMultiBindMail() || EglsNative.isMultiBindMobile()) {
                        ibGuestBindEgls.setVisibility(View.GONE);
                    } else {
                        ibGuestBindEgls.setVisibility(visibility);
                        count++;
                    }
                } else {
                    ibGuestBindEgls.setVisibility(visibility);
                    count++;
                }
            }
            if (ClientConfig.isEnableWeChatSignIn) {
                if (ClientConfig.isMultiBind()) {
                    if (EglsNative.isMultiBindWechat()) {
                        ibGuestBindWeChat.setVisibility(View.GONE);
                    } else {
                        ibGuestBindWeChat.setVisibility(visibility);
                        count++;
                    }
                } else {
                    ibGuestBindWeChat.setVisibility(visibility);
                    count++;
                }
            }
            if (ClientConfig.isEnableQQSignIn) {
                if (ClientConfig.isMultiBind()) {
                    if (EglsNative.isMultiBindQQ()) {
                        ibGuestBindQQ.setVisibility(View.GONE);
                    } else {
                        ibGuestBindQQ.setVisibility(visibility);
                        count++;
                    }
                } else {
                    ibGuestBindQQ.setVisibility(visibility);
                    count++;
                }
            }
        } else if (EglsSupport.getInstance().isKRPublishment()) {
            if (ClientConfig.isEnableGoogleSignIn) {
                if (ClientConfig.isMultiBind()) {
                    if (EglsNative.isMultiBindGoogle()) {
                        ibGuestBindGoogle.setVisibility(View.GONE);
                    } else {
                        ibGuestBindGoogle.setVisibility(visibility);
                        count++;
                    }
                } else {
                    ibGuestBindGoogle.setVisibility(visibility);
                    count++;
                }
            }
            if (ClientConfig.isEnableFacebookSignIn) {
                if (ClientConfig.isMultiBind()) {
                    if (EglsNative.isMultiBindFacebook()) {
                        ibGuestBindFacebook.setVisibility(View.GONE);
                    } else {
                        ibGuestBindFacebook.setVisibility(visibility);
                        count++;
                    }
                } else {
                    ibGuestBindFacebook.setVisibility(visibility);
                    count++;
                }
            }
        } else {
            // For example, outside CN and KR with multi-bind on, bound mail and an enabled,
            // unbound Google channel: the ibGuestBindEgls button becomes GONE and
            // ibGuestBindGoogle becomes visible.
            if (ClientConfig.isEnableEglsSignIn) {
                if (ClientConfig.isMultiBind()) {
                    if (EglsNative.isMultiBindMail() || EglsNative.isMultiBindMobile()) {
                        ibGuestBindEgls.setVisibility(View.GONE);
                    } else {
                        ibGuestBindEgls.setVisibility(visibility);
                        count++;
                    }
                } else {
                    ibGuestBindEgls.setVisibility(visibility);
                    count++;
                }
            }
            if (ClientConfig.isEnableGoogleSignIn) {
                if (ClientConfig.isMultiBind()) {
                    if (EglsNative.isMultiBindGoogle()) {
                        ibGuestBindGoogle.setVisibility(View.GONE);
                    } else {
                        ibGuestBindGoogle.setVisibility(visibility);
                        count++;
                    }
                } else {
                    ibGuestBindGoogle.setVisibility(visibility);
                    count++;
                }
            }
            if (ClientConfig.isEnableFacebookSignIn) {
                if (ClientConfig.isMultiBind()) {
                    if (EglsNative.isMultiBindFacebook()) {
                        ibGuestBindFacebook.setVisibility(View.GONE);
                    } else {
                        ibGuestBindFacebook.setVisibility(visibility);
                        count++;
                    }
                } else {
                    ibGuestBindFacebook.setVisibility(visibility);
                    count++;
                }
            }
            if (ClientConfig.isEnableCRSignIn) {
                if (ClientConfig.isMultiBind()) {
                    if (EglsNative.isMultiBindCR()) {
                        ibGuestBindCR.setVisibility(View.GONE);
                    } else {
                        ibGuestBindCR.setVisibility(visibility);
                        count++;
                    }
                } else {
                    ibGuestBindCR.setVisibility(visibility);
                    count++;
                }
            }
            if (ClientConfig.isEnableLineSignIn) {
                if (ClientConfig.isMultiBind()) {
                    if (EglsNative.isMultiBindLINE()) {
                        ibGuestBindLINE.setVisibility(View.GONE);
                    } else {
                        ibGuestBindLINE.setVisibility(visibility);
                        count++;
                    }
                } else {
                    ibGuestBindLINE.setVisibility(visibility);
                    count++;
                }
            }
        }
    }

    /**
     * An inner class so its callbacks can reach the activity's get-code button and strings. It
     * keeps its own isStarted flag because CountDownTimer has no query for whether it is running.
     */
    private class VerifyViewCDT extends CountDownTimer {

        private boolean isStarted = false;

        public VerifyViewCDT(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public boolean isStarted() {
            return isStarted;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (null != asmstvGuestBindGetVerifyCode) {
                // The flag is set inside the null check, so it becomes true only once a tick has
                // reached the button.
                isStarted = true;
                asmstvGuestBindGetVerifyCode.setClickable(false);
                asmstvGuestBindGetVerifyCode.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_shape_r12_666666);
                // The label is tip_34, then whole seconds left, then tip_35. Integer division
                // rounds down, so for example 42350 ms left shows 42.
                asmstvGuestBindGetVerifyCode.setText(getString(R.string.egls_agp_sys_tip_34)
                        + millisUntilFinished / 1000 + getString(R.string.egls_agp_sys_tip_35));
            }
        }

        @Override
        public void onFinish() {
            // Also called by hand from handleResultFromHelper when a code request fails. It
            // restores the clickable background and the original text, and clears the flag last.
            asmstvGuestBindGetVerifyCode.setClickable(true);
            asmstvGuestBindGetVerifyCode.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_selector_common_button_r12);
            asmstvGuestBindGetVerifyCode.setText(getString(R.string.egls_agp_newaccount_text_3));
            isStarted = false;
        }
    }

}
