/*
 * Runs the SDK's sign-in screen as one activity whose visible page is the top entry of
 * pageActionStack, a stack of Action.UI ordinals. initData picks the first page, or starts
 * EglsCheckRulesActivity and finishes when the agreements are unchecked; initViews binds the
 * shared layout only once that check has cleared isNeedCheckRules. Clicks in onClick push pages or
 * start login, registration and code requests on the EglsPlatformHelper singleton, and its replies
 * arrive in handleResultFromHelper, which toasts, redraws through changeUI or closes the screen.
 * changeUI hides every page group and then shows the top one, because the groups share widgets. In
 * fast or auto login mode the root stays hidden while a saved account or a guest logs in without
 * user input.
 */
package com.norlavex.platform.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.R;
import com.norlavex.platform.adapter.PlayerListAdapter;
import com.norlavex.platform.components.ClientConfig;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.components.FloatMenuManager;
import com.norlavex.platform.database.DatabaseManager;
import com.norlavex.platform.userinfo.AccountInfo;
import com.norlavex.platform.usercenter.EglsAuthenticationActivity;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsDialog;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

import java.util.ArrayList;
import java.util.Stack;

/**
 * This class is to show sign in page for EGLS SDK.
 */
public class EglsSignInActivity
    extends EglsBaseActivity
    implements View.OnClickListener {
  /**
   * Outer container. changeUI sets it GONE while a fast or auto login runs without the user and
   * VISIBLE when the user must act, so the whole screen can be hidden without touching the page
   * groups inside it.
   */
  private LinearLayout llSigninRoot;
  /**
   * ConstraintLayout that the account-field text watcher and setSignInUI4Base clone into a
   * ConstraintSet and apply back to, changing widths and links of the input widgets at run time.
   */
  private ConstraintLayout clSignInFrame;
  // region K
  private ImageButton ibSignInClose;
  /**
   * Confirm button whose action depends on the page on top of pageActionStack; tvSignInConfirm
   * carries its label, which each page setter rewrites.
   */
  private ImageView ivSignInConfirm;                  //通用ui
  /**
   * Guest image on the base page. It gets no click listener in initViews, so guest login from the
   * base page goes through ivSignInConfirm instead.
   */
  private ImageView ivSignInGuest;                    //通用ui
  private TextView tvSignInConfirm;                   //通用ui
  /**
   * Text link reused by several pages: from the base page onClick opens the account/password page
   * with it, from the player-info page the channel selector.
   */
  private Button btnSignInChannel;
  private TextView tvSignInHyphen1;
  /**
   * Also reused: on the base page it starts the CR or LINE login that setSignInUI4Base labels it
   * with, on any other page it opens the registration page.
   */
  private Button btnSignInRegister;
  private TextView tvSignInHyphen2;
  /**
   * Opens EglsRetrieveActivity on top of this screen.
   */
  private Button btnSignInForget;
  /**
   * Text buttons on the base page; onClick treats them the same as the ibSignInGoogle and
   * ibSignInFacebook icons.
   */
  private Button btnSignInGoogle;                     //通用ui
  private Button btnSignInFacebook;                   //通用ui
  // endregion
  //region 账号+密码登录
  private ImageView ivSignInInput1;                   //通用ui
  /**
   * Frame behind the first input row; only the KR GamePlus base layout gives it a drawable
   * background and explicit size.
   */
  private ImageView ivSigninInputFrame1;
  /**
   * Area-code label. Tapping it opens the area-code picker when mobile sign-in is enabled, and the
   * KR GamePlus base layout turns it into a fixed "010" label.
   */
  private TextView tvSignInAreaCode;
  /**
   * Account field shared by login, registration and GamePlus entry; phone numbers are written back
   * into it in normalized form before a request is sent.
   */
  private EditText etSignInInput1;                    //通用ui
  //endregion
  //region 注册输入验证码界面
  private ImageView ivSignInInput2;
  /**
   * Verification-code field; handleResultFromHelper clears and focuses it after an AUTH_CODE_WRONG
   * reply.
   */
  private EditText etSignInInput2;
  /**
   * Button that requests a verification code; VerifyViewCDT disables and relabels it while the
   * countdown runs.
   */
  private EglsAutoScaleMinSizeTextView asmstvSignInGetVerifyCode;     //通用ui
  //endregion
  //region 账号+密码/注册-输入密码共用UI
  private ImageView ivSignInInput3;
  /**
   * Password field shared by the account/password page and both registration pages.
   */
  private EditText etSignInInput3;                     //通用ui
  //endregion
  //region 欧美协议
  private LinearLayout llSignInAgreement;
  /**
   * Agreement checkbox drawn with two drawables; its state lives in isAgreementChecked.
   */
  private ImageButton ibSignInCheck;
  /**
   * Opens EglsAgreementActivity with isHideRootBG set to true.
   */
  private TextView tvSignInAgreement2;
  //endregion
  //region 欧美登录界面
  private ImageView ivSignInHead;
  /**
   * Filled by setNickName with the saved account's display name.
   */
  private TextView tvSignInNickName;
  /**
   * Shown on the CN base page and on the channel selector.
   */
  private TextView tvSignInTip;
  private ImageButton ibSignInGuest;                  //通用ui
  /**
   * Opens the saved player list when initData loaded one, otherwise the account/password page.
   */
  private ImageButton ibSignInEgls;
  private ImageButton ibSignInGoogle;                 //通用ui
  private ImageButton ibSignInFacebook;               //通用ui
  private ImageButton ibSignInCR;
  private ImageButton ibSignInLine;
  //endregion
  //region 国内选人界面
  private ListView lvSignInList;
  /**
   * From the player list it opens the account/password page to add another account.
   */
  private Button btnSignInAdd;
  private ImageView ivSignInAdd;
  /**
   * WeChat and QQ icons, shown only for CN publishment on the base page and the channel selector.
   */
  private ImageButton ibSignInWeChat;
  private ImageButton ibSignInQQ;
  /**
   * Divider lines and their label, shown only on the CN base page.
   */
  private ImageView ivSignInLineLeft;
  private ImageView ivSignInLineRight;
  private TextView tvSignInOR;
  //endregion
  //region 韩国登陆
  private Button btnSignInGuestKR;
  /**
   * Divider and warning text of the KR base page; the GamePlus variant replaces the warning text.
   */
  private ImageView ivSignInLineKR;
  private TextView tvSignInWarningKR;
  // endregion
  private boolean isPasswordChanged = false;
  /**
   * Agreement checkbox state. It starts true, is reset to true each time
   * setSignInUI4RegisterVerify runs, and registration is refused while it is false.
   */
  private boolean isAgreementChecked = true;

  /**
   * Starts true, so initViews, changeUI and the guest branch of onCreate do nothing until initData
   * has passed the agreement check and cleared it; it stays true when initData redirects to
   * EglsCheckRulesActivity.
   */
  private boolean isNeedCheckRules = true;                    // 是否需要显示协议界面
  /**
   * Countdown for the code button, created in initData. onClick and handleResultFromHelper call it
   * directly, so it must exist before the code button is tapped or a code reply arrives.
   */
  private VerifyViewCDT mVerifyViewCDT = null;
  /**
   * Intent for EglsCheckRulesActivity, set only on the redirect paths of initData.
   */
  private Intent checkRulesIntent = null;
  /**
   * Players read from the database in initData. It stays null for KR publishment, without a saved
   * account, or when the query returns no rows, and null makes ibSignInEgls open the
   * account/password page and setSignInUI4PlayerList do nothing.
   */
  private ArrayList<AccountInfo> eglsAgpPlayerList = null;
  /**
   * Navigation history as Action.UI ordinals: the top picks the page changeUI shows, a push opens
   * a page and onPressCross pops back until one entry is left. Comparing peek() with an int
   * unboxes the Integer, so the comparisons are by value.
   */
  private Stack<Integer> pageActionStack = new Stack<>();

  /**
   * After the base setup, starts a login without user input when the settings allow it. With a
   * saved account, fast or auto mode replays it through loginLastAccount; without one, only fast
   * mode logs in a guest, and only once isNeedCheckRules is false. A disabled overlay blocks every
   * case and leaves the page to the user.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (EglsPlatformHelper.getInstance().getSavedAccount() != null) {
      if (EglsPlatform.isFastLogin()) {
        // Fast and auto mode are handled alike here. showProgress runs first, so the spinner
        // covers the screen until handleResultFromHelper hides it.
        if (EglsPlatformHelper.getInstance().isOverlayDisabled() == false) {
          showProgress();
          EglsPlatformHelper.getInstance().loginLastAccount(this, true);
        }
      } else if (EglsPlatform.isAutoLogin()) {
        if (EglsPlatformHelper.getInstance().isOverlayDisabled() == false) {
          showProgress();
          EglsPlatformHelper.getInstance().loginLastAccount(this, true);
        }
      }
    } else if (isNeedCheckRules == false) {
      // The tracker event is sent on this path even when fast login is off and no login follows.
      EglsTracker.trackEventCustom("event_one_call_login", null);
      if (EglsPlatform.isFastLogin()) {
        if (EglsPlatformHelper.getInstance().isOverlayDisabled() == false) {
          showProgress();
          EglsPlatformHelper.getInstance().loginGuest(this, true);
        }
      }
    }
  }

  /**
   * Forwards every activity result to LINEHelper when LINE sign-in is enabled, so its login flow
   * can complete; otherwise the result only reaches the superclass.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (EglsPlatform.isEnableLineSignIn) {
      LINEHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
  }


  /**
   * Receives replies from EglsPlatformHelper, where requestAction and responseAction are
   * Action.Request and Action.Response ordinals. A failed login the user chose redraws the current
   * page with changeUI(null); in fast or auto mode, where the root may be hidden, most failures
   * close the screen instead. Success replies to the login requests take no action in this method;
   * QUERY_ACCOUNT success is the branch that closes the screen.
   */
  @Override
  protected void handleResultFromHelper(int state, int requestAction, int responseAction, String message) {
    LogUtil.debug("EglsSignInActivity -> handleResultFromHelper():state = " + state);
    LogUtil.debug("EglsSignInActivity -> handleResultFromHelper():requestAction = " + requestAction);
    LogUtil.debug("EglsSignInActivity -> handleResultFromHelper():responseAction = " + responseAction);
    LogUtil.debug("EglsSignInActivity -> handleResultFromHelper():message = " + message);
    if (requestAction == Action.Request.QUERY_ACCOUNT.ordinal()) {
      if (responseAction == Action.Response.SUCCESS.ordinal()) {
        // When no identity number is stored and both the CN publishment and government flags hold,
        // EglsAuthenticationActivity is started with its root background kept, before this screen
        // closes.
        if (FormatUtil.isEmpty(EglsNative.getUserIdentityNumber()) &&
            EglsSupport.getInstance().isCNPublishment() && EglsPlatform.isGovernment()) {
          Intent intent = new Intent(EglsSignInActivity.this, EglsAuthenticationActivity.class);
          intent.putExtra("isHideRootBG", false);
          startActivity(intent);
        }

        hideProgress();

        // The banner text prefers the last-account display name and falls back to the decoded
        // display account, the same choice setNickName makes; the string egls_agp_sys_tip_72 is
        // put in front.
        String tempTipStr = "";
        if (FormatUtil.isEmpty(EglsPlatformHelper.getInstance().getSavedAccount().getDisplayLastAccount(true))) {
          tempTipStr = AppUtil.deCode(EglsPlatformHelper.getInstance().getSavedAccount().getDisplayAccount(true, true));
        } else {
          tempTipStr = EglsPlatformHelper.getInstance().getSavedAccount().getDisplayLastAccount(true);
        }
        tempTipStr = this.getString(R.string.egls_agp_sys_tip_72) + tempTipStr;
        EglsPlatformHelper.getInstance().setBannerParams(true, tempTipStr);
        // Re-enables the overlay and shows the floating menu for the logged-in session, then ends
        // this screen through closeSelf.
        EglsPlatformHelper.getInstance().setOverlayDisabled(false);
        FloatMenuManager.getInstance().show(this);

        LogUtil.toast(this, message);
        closeSelf();

      } else {
        // In fast or auto mode changeUI may have hidden the root, so a failed query closes the
        // screen; otherwise the user stays on the current page with a toast.
        if (EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()) {
          hideProgress();
          LogUtil.toast(this, message);
          closeSelf();
        } else {
          hideProgress();
          LogUtil.toast(this, message);
        }
      }
    } else if (requestAction == Action.Request.LOGIN_QUICK.ordinal()) {// 登录
      if (responseAction == Action.Response.SUCCESS.ordinal()) {

      } else {
        // Outside fast and auto mode the failure redraws the top page so the user can choose
        // another way to log in.
        if (EglsPlatform.isFastLogin() || EglsPlatform.isAutoLogin()) {
          hideProgress();
          LogUtil.toast(this, message);
          closeSelf();
        } else {
          hideProgress();
          LogUtil.toast(this, message);
          changeUI(null);
        }
      }
    } else if (requestAction == Action.Request.LOGIN.ordinal()) {// 登录
      if (responseAction == Action.Response.SUCCESS.ordinal()) {

      } else if (responseAction == Action.Response.AUTHENTICATION_FAIL.ordinal()) {
        // AUTHENTICATION_FAIL opens the account/password page unless it is already on top.
        // isPasswordChanged is set before changeUI, so changeUI makes the root visible and
        // setSignInUI4Egls fills the account field from the current account.
        if (pageActionStack.peek() == Action.UI.SIGN_IN_EGLS.ordinal()) {
          LogUtil.toast(this, message);
        } else {
          LogUtil.toast(this, this.getString(R.string.egls_agp_sys_tip_9));
          pageActionStack.push(Action.UI.SIGN_IN_EGLS.ordinal());
        }
        isPasswordChanged = true;
        hideProgress();
        LogUtil.toast(this, message);
        changeUI(null);
      } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
        // A LOGIN_FAIL reply redraws the page whatever the login mode, so the screen stays open.
        hideProgress();
        LogUtil.toast(this, message);
        changeUI(null);
      } else {
        if (EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()) {
          hideProgress();
          LogUtil.toast(this, message);
          closeSelf();
        } else {
          hideProgress();
          LogUtil.toast(this, message);
        }
      }
    } else if (requestAction == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
      // The third-party replies below share one pattern: LOGIN_FAIL redraws the page, other
      // failures close the screen in fast or auto mode and otherwise only toast.
      if (responseAction == Action.Response.SUCCESS.ordinal()) {

      } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
        hideProgress();
        LogUtil.toast(this, message);
        changeUI(null);
      } else {
        if (EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()) {
          hideProgress();
          LogUtil.toast(this, message);
          closeSelf();
        } else {
          hideProgress();
          LogUtil.toast(this, message);
        }
      }
    } else if (requestAction == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
      if (responseAction == Action.Response.SUCCESS.ordinal()) {

      } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
        hideProgress();
        LogUtil.toast(this, message);
        changeUI(null);
      } else {
        if (EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()) {
          hideProgress();
          LogUtil.toast(this, message);
          closeSelf();
        } else {
          hideProgress();
          LogUtil.toast(this, message);
        }
      }
    } else if (requestAction == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
      if (responseAction == Action.Response.SUCCESS.ordinal()) {

      } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
        hideProgress();
        LogUtil.toast(this, message);
        changeUI(null);
      } else {
        if (EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()) {
          hideProgress();
          LogUtil.toast(this, message);
          closeSelf();
        } else {
          hideProgress();
          LogUtil.toast(this, message);
        }
      }
    } else if (requestAction == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
      if (responseAction == Action.Response.SUCCESS.ordinal()) {

      } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
        hideProgress();
        LogUtil.toast(this, message);
        changeUI(null);
      } else {
        if (EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()) {
          hideProgress();
          LogUtil.toast(this, message);
          closeSelf();
        } else {
          hideProgress();
          LogUtil.toast(this, message);
        }
      }
    } else if (requestAction == Action.Request.LOGIN_THIRD_CR.ordinal()) {
      if (responseAction == Action.Response.SUCCESS.ordinal()) {

      } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
        hideProgress();
        LogUtil.toast(this, message);
        changeUI(null);
      } else {
        if (EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()) {
          hideProgress();
          LogUtil.toast(this, message);
          closeSelf();
        } else {
          hideProgress();
          LogUtil.toast(this, message);
        }
      }
    } else if (requestAction == Action.Request.LOGIN_THIRD_LINE.ordinal()) {
      if (responseAction == Action.Response.SUCCESS.ordinal()) {

      } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
        hideProgress();
        LogUtil.toast(this, message);
        changeUI(null);
      } else {
        if (EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()) {
          hideProgress();
          LogUtil.toast(this, message);
          closeSelf();
        } else {
          hideProgress();
          LogUtil.toast(this, message);
        }
      }
    } else if (requestAction == Action.Request.LOGIN_THIRD_GAMEPLUS.ordinal()) {
      if (responseAction == Action.Response.SUCCESS.ordinal()) {

      } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
        // Every non-success GamePlus reply ends in showGamePlusDialog, whose button clears the
        // number field; the reply message is not toasted.
        hideProgress();
        showGamePlusDialog();
      } else {
        if (EglsPlatform.isAutoLogin() || EglsPlatform.isFastLogin()) {
          hideProgress();
          showGamePlusDialog();
        } else {
          hideProgress();
          showGamePlusDialog();
        }
      }
    } else if (requestAction == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE.ordinal()) {
      // A successful code request only toasts; the countdown started in onClick keeps running.
      if (responseAction == Action.Response.SUCCESS.ordinal()) {
        LogUtil.toast(this, message);
      } else {
        // On failure onFinish restores the button and clears isStarted at once, and cancel stops
        // further onTick calls, which would otherwise disable the button again.
        mVerifyViewCDT.onFinish();
        mVerifyViewCDT.cancel();
        LogUtil.toast(this, message);
      }
    } else if (requestAction == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE.ordinal()) {
      if (responseAction == Action.Response.SUCCESS.ordinal()) {
        LogUtil.toast(this, message);
      } else {
        mVerifyViewCDT.onFinish();
        mVerifyViewCDT.cancel();
        LogUtil.toast(this, message);
      }
    } else if (requestAction == Action.Request.REGISTER_MOBILE.ordinal()) {
      if (responseAction == Action.Response.SUCCESS.ordinal()) {

      } else if (responseAction == Action.Response.AUTH_CODE_WRONG.ordinal()) {
        // A wrong code empties and focuses the code field with the caret at 0, keeping account and
        // password so only the code has to be typed again.
        hideProgress();
        etSignInInput2.setFocusable(true);
        etSignInInput2.requestFocus();
        etSignInInput2.setText("");
        etSignInInput2.setSelection(0);
        LogUtil.toast(this, message);
      } else {
        hideProgress();
        LogUtil.toast(this, message);
      }
    } else if (requestAction == Action.Request.REGISTER_MAIL.ordinal()) {
      if (responseAction == Action.Response.SUCCESS.ordinal()) {

      } else if (responseAction == Action.Response.AUTH_CODE_WRONG.ordinal()) {
        hideProgress();
        etSignInInput2.setFocusable(true);
        etSignInInput2.requestFocus();
        etSignInInput2.setText("");
        etSignInInput2.setSelection(0);
        LogUtil.toast(this, message);
      } else {
        hideProgress();
        LogUtil.toast(this, message);
      }
    }
  }


  /**
   * Dispatches each click by comparing the view with the bound fields. Several widgets mean
   * different things per page, so most branches read the top of pageActionStack. Every login or
   * registration branch shows the spinner first; handleResultFromHelper hides it when the reply
   * arrives.
   */
  @Override
  public void onClick(View v) {
    if (v.equals(ibSignInClose)) {
      // onPressCross(false) pops one page, or closes the screen from the last one.
      this.onPressCross(false);
    } else if (v.equals(ibSignInEgls)) {
      if (null != eglsAgpPlayerList) {
        pageActionStack.push(Action.UI.SIGN_IN_PLAYER_LIST.ordinal());
      } else {
        pageActionStack.push(Action.UI.SIGN_IN_EGLS.ordinal());
      }
      changeUI(v);
    } else if (v.equals(btnSignInChannel)) {
      // From the base page this link opens the account/password page, from player info the channel
      // selector; on any other page nothing is pushed and changeUI only redraws the current page.
      if (pageActionStack.peek() == Action.UI.SIGN_IN_BASE.ordinal()) {
        pageActionStack.push(Action.UI.SIGN_IN_EGLS.ordinal());
      } else if (pageActionStack.peek() == Action.UI.SIGN_IN_PLAYER_INFO.ordinal()) {
        pageActionStack.push(Action.UI.SIGN_IN_CHANNEL_SELECT.ordinal());
      }
      changeUI(v);
    } else if (v.equals(btnSignInRegister)) {
      // On the base page this button is the CR or LINE entry that setSignInUI4Base labels; CR is
      // chosen when both are enabled, matching that labelling. The code passed to
      // setThirdPartyNeedLogout is the same string setHeadImage compares with the saved account
      // status.
      if (pageActionStack.peek() == Action.UI.SIGN_IN_BASE.ordinal()) {
        if (EglsPlatform.isEnableCRSignIn) {
          showProgress();
          EglsPlatformHelper.getInstance().setThirdPartyNeedLogout("6");
          EglsPlatformHelper.getInstance().loginWithCrunchyroll(this, true);

        } else if (EglsPlatform.isEnableLineSignIn) {
          showProgress();
          EglsPlatformHelper.getInstance().setThirdPartyNeedLogout("8");
          EglsPlatformHelper.getInstance().loginWithLine(this, true);

        }
      } else {
        // Any page other than the base page opens registration from this button.
        pageActionStack.push(Action.UI.SIGN_IN_REGISTER_VERIFY.ordinal());
        changeUI(v);
      }
    } else if (v.equals(btnSignInForget)) {
      Intent intent = new Intent(this, EglsRetrieveActivity.class);
      startActivity(intent);
    } else if (v.equals(ibSignInCheck)) {
      // kr_40 is the checked image, the one setSignInUI4RegisterVerify sets together with
      // isAgreementChecked = true.
      if (isAgreementChecked == true) {
        isAgreementChecked = false;
        ibSignInCheck.setImageResource(R.drawable.kr_39);
      } else {
        isAgreementChecked = true;
        ibSignInCheck.setImageResource(R.drawable.kr_40);
      }
    } else if (v.equals(tvSignInAgreement2)) {
      Intent intent = new Intent(this, EglsAgreementActivity.class);
      intent.putExtra("isHideRootBG", true);
      startActivity(intent);
    } else if (v.equals(asmstvSignInGetVerifyCode)) {
      // Taps are ignored while the countdown runs, so one request goes out per interval. The
      // empty-field message depends on ClientConfig.isEnableMobileSignIn here, while the
      // registration confirm branch picks it from the CN publishment.
      if (mVerifyViewCDT.isStarted() == false) {
        String account = etSignInInput1.getText().toString();
        if (TextUtils.isEmpty(account)) {
          if (ClientConfig.isEnableMobileSignIn) {
            LogUtil.toast(this, this.getString(R.string.egls_agp_sys_tip_73));
          } else {
            LogUtil.toast(this, this.getString(R.string.egls_agp_sys_tip_18));
          }
          return;
        } else {
          boolean isPhone = FormatUtil.isPhoneNumber(account);
          boolean isMail = FormatUtil.isEmail(account);
          if (ClientConfig.isEnableMobileSignIn) {
            if (isPhone || isMail) {
              // The timer starts before the request, so the button is disabled while the request
              // is in flight, and a failure reply resets it. A phone number is normalized, written
              // back into the field and sent with the selected area code in front.
              mVerifyViewCDT.start();
              if (isPhone) {
                String fixedPhoneNum = EglsPlatformHelper.getInstance().normalizePhoneNumber(account);
                etSignInInput1.setText(fixedPhoneNum);
                EglsPlatformHelper.getInstance().requestMobileRegisterCode(EglsPlatformHelper.getInstance().getAreaCode() + fixedPhoneNum, null);
              } else if (isMail) {
                EglsPlatformHelper.getInstance().requestMailRegisterCode(account, null);
              }
            } else {
              LogUtil.toast(this, this.getString(R.string.egls_agp_sys_tip_74));
              return;
            }
          } else {
            // Without mobile sign-in only an e-mail address is accepted for a code.
            if (isMail) {
              mVerifyViewCDT.start();
              EglsPlatformHelper.getInstance().requestMailRegisterCode(account, null);
            } else {
              LogUtil.toast(this, this.getString(R.string.egls_agp_sys_tip_22));
              return;
            }
          }
        }
      }
    } else if (v.equals(btnSignInAdd)) {
      // Adding an account from the player list opens the account/password page above it, so back
      // returns to the list.
      pageActionStack.push(Action.UI.SIGN_IN_EGLS.ordinal());
      changeUI(v);
    } else if (v.equals(ivSignInConfirm)) {
      // Base page: with GamePlus sign-in the literal "010" is put before the typed digits,
      // otherwise a guest login runs. A null Editable sends an empty string instead.
      if (pageActionStack.peek() == Action.UI.SIGN_IN_BASE.ordinal()) {
        showProgress();
        if (ClientConfig.isEnableGamePlusSignIn) {
          EglsPlatformHelper.getInstance().loginWithGamePlus(this, (etSignInInput1.getText() == null ? "" : "010" + etSignInInput1.getText().toString()), true);
        } else {
          EglsPlatformHelper.getInstance().loginGuest(this, true);
        }
      } else if (pageActionStack.peek() == Action.UI.SIGN_IN_PLAYER_INFO.ordinal()) {
        // Player-info page: confirm logs in the saved last account.
        showProgress();
        EglsPlatformHelper.getInstance().loginLastAccount(this, true);
      } else if (pageActionStack.peek() == Action.UI.SIGN_IN_EGLS.ordinal()) {
        // Account/password page: account and password must both be non-empty before the spinner is
        // shown and a request is sent.
        String account = etSignInInput1.getText().toString();
        String psw = etSignInInput3.getText().toString();
        if (FormatUtil.isEmpty(account)) {
          LogUtil.toast(this, this.getString(R.string.egls_agp_sys_tip_1));
        } else {
          // Spaces are removed: when FormatUtil.spliteWithSpace returns more than one piece, the
          // pieces are joined with nothing between them, trimmed, and written back so the field
          // shows what is sent.
          String[] tempArr = FormatUtil.spliteWithSpace(account);
          if (tempArr.length > 1) {
            String nameTemp = "";
            for (int i = 0; i < tempArr.length; i++) {
              nameTemp = nameTemp + tempArr[i];
            }
            account = nameTemp.trim();
            etSignInInput1.setText(account);
          }
          if (null == psw || psw.equals("")) {
            LogUtil.toast(this, this.getString(R.string.egls_agp_sys_tip_2));
          } else {
            showProgress();
            // Phone accounts are sent with the area code in front of the normalized number; any
            // other account text is sent as typed.
            if (FormatUtil.isPhoneNumber(account)) {
              String fixedPhoneNum = EglsPlatformHelper.getInstance().normalizePhoneNumber(account);
              etSignInInput1.setText(fixedPhoneNum);
              EglsPlatformHelper.getInstance().loginWithAccount(this, EglsPlatformHelper.getInstance().getAreaCode() + fixedPhoneNum, psw, true);
            } else {
              EglsPlatformHelper.getInstance().loginWithAccount(this, account, psw, true);
            }
          }
        }
      } else if (pageActionStack.peek() == Action.UI.SIGN_IN_REGISTER_VERIFY.ordinal()) {
        // Registration page. Checks run in this order and stop at the first failure: account
        // present, account format, code, password, agreement.
        String account = etSignInInput1.getText().toString();
        String authCode = etSignInInput2.getText().toString();
        String password = etSignInInput3.getText().toString();
        if (TextUtils.isEmpty(account)) {
          if (EglsSupport.getInstance().isCNPublishment()) {
            LogUtil.toast(this, this.getString(R.string.egls_agp_sys_tip_73));
          } else {
            LogUtil.toast(this, this.getString(R.string.egls_agp_sys_tip_18));
          }
          return;
        } else {
          boolean isPhone = FormatUtil.isPhoneNumber(account);
          boolean isMail = FormatUtil.isEmail(account);
          if (ClientConfig.isEnableMobileSignIn) {
            if (!isPhone && !isMail) {
              LogUtil.toast(this, this.getString(R.string.egls_agp_sys_tip_74));
              return;
            }
          } else {
            if (!isMail) {
              LogUtil.toast(this, this.getString(R.string.egls_agp_sys_tip_22));
              return;
            }
          }
        }
        if (TextUtils.isEmpty(authCode)) {
          LogUtil.toast(this, this.getString(R.string.egls_agp_sys_tip_11));
        } else if (TextUtils.isEmpty(password)) {
          LogUtil.toast(this, this.getString(R.string.egls_agp_sys_tip_2));
        } else if (isAgreementChecked == false) {
          LogUtil.toast(this, this.getString(R.string.egls_agp_sys_tip_27));
        } else {
          showProgress();
          // Format is tested again after the checks; when both tests pass the phone branch is
          // taken, and the checks above make sure at least one of them holds.
          boolean isPhone = FormatUtil.isPhoneNumber(account);
          boolean isMail = FormatUtil.isEmail(account);
          if (isPhone) {
            String fixedPhoneNum = EglsPlatformHelper.getInstance().normalizePhoneNumber(account);
            etSignInInput1.setText(fixedPhoneNum);
            EglsPlatformHelper.getInstance().registerWithMobile(EglsPlatformHelper.getInstance().getAreaCode() + fixedPhoneNum, authCode, password);
          } else if (isMail) {
            EglsPlatformHelper.getInstance().registerWithMail(account, authCode, password);
          }

        }
      }
    } else if (v.equals(ibSignInGuest) || v.equals(btnSignInGuestKR)) {
      // Guest login shared by the guest icon and the KR guest button.
      showProgress();
      EglsPlatformHelper.getInstance().loginGuest(this, true);
    } else if (v.equals(ibSignInWeChat)) {
      showProgress();
      // Each third-party branch records its code through setThirdPartyNeedLogout before starting
      // that login; the codes 4, 5, 2, 3, 6 and 8 are also status values setHeadImage recognises.
      EglsPlatformHelper.getInstance().setThirdPartyNeedLogout("4");
      EglsPlatformHelper.getInstance().loginWithWeChat(this, true);
    } else if (v.equals(ibSignInQQ)) {
      showProgress();
      EglsPlatformHelper.getInstance().setThirdPartyNeedLogout("5");
      EglsPlatformHelper.getInstance().loginWithQQ(this, true);

    } else if (v.equals(btnSignInGoogle) || v.equals(ibSignInGoogle)) {
      showProgress();
      EglsPlatformHelper.getInstance().setThirdPartyNeedLogout("2");
      EglsPlatformHelper.getInstance().loginWithGoogle(this, true);

    } else if (v.equals(btnSignInFacebook) || v.equals(ibSignInFacebook)) {
      showProgress();
      EglsPlatformHelper.getInstance().setThirdPartyNeedLogout("3");
      EglsPlatformHelper.getInstance().loginWithFacebook(this, true);

    } else if (v.equals(ibSignInCR)) {
      showProgress();
      EglsPlatformHelper.getInstance().setThirdPartyNeedLogout("6");
      EglsPlatformHelper.getInstance().loginWithCrunchyroll(this, true);

    } else if (v.equals(ibSignInLine)) {
      showProgress();
      EglsPlatformHelper.getInstance().setThirdPartyNeedLogout("8");
      EglsPlatformHelper.getInstance().loginWithLine(this, true);

    } else if (v.equals(tvSignInAreaCode) && EglsPlatform.isEnableMobileSignIn) {
      // Area-code picker, shown only when EglsPlatform.isEnableMobileSignIn is set. The clicked
      // position indexes Settings.areaCodeInfos and becomes the selected area code; if that array
      // is null the dialog just closes.
      showPopSelectorDialog(
          new PopSelectorCallback() {

            @Override
            public void onItemClicked(Dialog dialog, int position) {
              if (null != Settings.areaCodeInfos) {
                LogUtil.debug(Settings.areaCodeInfos[position].getName());
                LogUtil.debug(Settings.areaCodeInfos[position].getCode());
                EglsPlatformHelper.getInstance().setSelectedAreaCode(position);
                tvSignInAreaCode.setText(EglsPlatformHelper.getInstance().getAreaCodeForUI());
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

  /**
   * Inflates and binds the shared layout only when isNeedCheckRules is false; on the redirect path
   * nothing is bound, and changeUI returns early for the same reason. Each clickable widget
   * registers this activity, so all clicks reach onClick.
   */
  @Override
  protected void initViews() {
    if (isNeedCheckRules == false) {
      setContentView(R.layout.egls_agp_signin_layout);

      llSigninRoot = findViewById(R.id.ll_signin_root);
      clSignInFrame = findViewById(R.id.cl_signin_frame);

      //region 返回键
      ibSignInClose = findViewById(R.id.ib_signin_close);
      ibSignInClose.setOnClickListener(this);
      // endregion
      //region 通用UI
      ivSignInConfirm = findViewById(R.id.iv_signin_confirm);
      ivSignInConfirm.setOnClickListener(this);
      ivSignInGuest = findViewById(R.id.iv_signin_guest);
      tvSignInConfirm = findViewById(R.id.tv_signin_confirm);
      btnSignInChannel = findViewById(R.id.btn_signin_channel);
      btnSignInChannel.setOnClickListener(this);
      tvSignInHyphen1 = findViewById(R.id.tv_signin_hyphen1);
      btnSignInRegister = findViewById(R.id.btn_signin_register);
      btnSignInRegister.setOnClickListener(this);
      tvSignInHyphen2 = findViewById(R.id.tv_signin_hyphen2);
      btnSignInForget = findViewById(R.id.btn_signin_forget);
      btnSignInForget.setOnClickListener(this);
      btnSignInGoogle = findViewById(R.id.btn_signin_google);
      btnSignInGoogle.setOnClickListener(this);
      btnSignInFacebook = findViewById(R.id.btn_signin_facebook);
      btnSignInFacebook.setOnClickListener(this);
      //endregion
      //region 未登陆欧美
      tvSignInTip = findViewById(R.id.tv_signin_tip);
      ibSignInGuest = findViewById(R.id.ib_signin_guest);
      ibSignInGuest.setOnClickListener(this);
      ibSignInEgls = findViewById(R.id.ib_signin_egls);
      ibSignInEgls.setOnClickListener(this);
      ibSignInGoogle = findViewById(R.id.ib_signin_google);
      ibSignInGoogle.setOnClickListener(this);
      ibSignInFacebook = findViewById(R.id.ib_signin_facebook);
      ibSignInFacebook.setOnClickListener(this);
      ibSignInCR = findViewById(R.id.ib_signin_cr);
      ibSignInCR.setOnClickListener(this);
      ibSignInLine = findViewById(R.id.ib_signin_line);
      ibSignInLine.setOnClickListener(this);
      //endregion
      //region 国内选人
      lvSignInList = findViewById(R.id.lv_signin_list);
      btnSignInAdd = findViewById(R.id.btn_signin_add);
      btnSignInAdd.setOnClickListener(this);
      ivSignInAdd = findViewById(R.id.iv_signin_add);
      //endregion
      //region 账号+密码 UI
      ivSignInInput1 = findViewById(R.id.iv_signin_input1);
      ivSigninInputFrame1 = findViewById(R.id.iv_signin_input_frame1);
      tvSignInAreaCode = findViewById(R.id.tv_signin_area_code);
      tvSignInAreaCode.setOnClickListener(this);
      etSignInInput1 = findViewById(R.id.et_signin_input1);
      // With mobile sign-in the account field's icons follow what is typed. The watcher is
      // attached before ivSignInInput2 is bound further down, so its null check skips changes that
      // arrive earlier.
      if (ClientConfig.isEnableMobileSignIn) {
        etSignInInput1.setHint(this.getString(R.string.egls_agp_accountLogin_hint_1));
        etSignInInput1.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (null != s && null != ivSignInInput2) {
              if (FormatUtil.isPhoneNumber(s.toString())) {//手机格式
                ivSignInInput1.setImageResource(R.drawable.kr_117_1);
                ivSignInInput2.setImageResource(R.drawable.kr_112_1);
                // Outside CN, a phone number shows the area-code label and narrows the field to
                // dp_150; e-mail or other text hides the label and widens the field to dp_180, so
                // label and field share the row.
                if (!EglsSupport.getInstance().isCNPublishment() && ClientConfig.isEnableMobileSignIn) {
                  tvSignInAreaCode.setVisibility(View.VISIBLE);
                  ConstraintSet constraintSet = new ConstraintSet();
                  constraintSet.clone(clSignInFrame);
                  constraintSet.constrainWidth(etSignInInput1.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_150));
                  constraintSet.applyTo(clSignInFrame);
                }
              } else if (FormatUtil.isEmail(s.toString())) {//邮箱格式
                ivSignInInput1.setImageResource(R.drawable.kr_114_1);
                ivSignInInput2.setImageResource(R.drawable.kr_118_1);
                if (!EglsSupport.getInstance().isCNPublishment() && ClientConfig.isEnableMobileSignIn) {
                  tvSignInAreaCode.setVisibility(View.GONE);
                  ConstraintSet constraintSet = new ConstraintSet();
                  constraintSet.clone(clSignInFrame);
                  constraintSet.constrainWidth(etSignInInput1.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_180));
                  constraintSet.applyTo(clSignInFrame);
                }
              } else {
                // Text that is neither phone nor e-mail, including the empty text that
                // setSignInUI4RegisterVerify sets on each redraw, resets only the first icon; the
                // second icon keeps its last image.
                ivSignInInput1.setImageResource(R.drawable.kr_115_1);
                if (!EglsSupport.getInstance().isCNPublishment() && ClientConfig.isEnableMobileSignIn) {
                  tvSignInAreaCode.setVisibility(View.GONE);
                  ConstraintSet constraintSet = new ConstraintSet();
                  constraintSet.clone(clSignInFrame);
                  constraintSet.constrainWidth(etSignInInput1.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_180));
                  constraintSet.applyTo(clSignInFrame);
                }
              }
            }
          }

          @Override
          public void afterTextChanged(Editable s) {

          }
        });
      } else {
        // Without mobile sign-in only this hint is set and no watcher is attached, so the icons
        // keep their layout images.
        etSignInInput1.setHint(this.getString(R.string.egls_agp_accountLogin_hint_3));
      }
      // The filter stays on this field for every page, not only the GamePlus base page, since it
      // is set once and never removed.
      if (ClientConfig.isEnableGamePlusSignIn) {
        etSignInInput1.setFilters(new InputFilter[]{new GamePlusInputFilter()});
      }
      //endregion
      //region 注册+验证码 UI
      ivSignInInput2 = findViewById(R.id.iv_signin_input2);
      etSignInInput2 = findViewById(R.id.et_signin_input2);
      asmstvSignInGetVerifyCode = findViewById(R.id.asmstv_signin_getverifycode);
      asmstvSignInGetVerifyCode.setOnClickListener(this);
      //endregion
      //region 账号+密码 注册+密码共用UI
      ivSignInInput3 = findViewById(R.id.iv_signin_input3);
      etSignInInput3 = findViewById(R.id.et_signin_input3);
      //endregion
      //region 欧美协议
      llSignInAgreement = findViewById(R.id.ll_signin_agreement);
      ibSignInCheck = findViewById(R.id.ib_signin_check);
      ibSignInCheck.setOnClickListener(this);
      tvSignInAgreement2 = findViewById(R.id.tv_signin_agreement2);
      tvSignInAgreement2.setOnClickListener(this);
      //endregion
      //region 国内登录按钮
      ivSignInHead = findViewById(R.id.iv_signin_head);
      tvSignInNickName = findViewById(R.id.tv_signin_nickname);
      ibSignInWeChat = findViewById(R.id.ib_signin_wechat);
      ibSignInWeChat.setOnClickListener(this);
      ibSignInQQ = findViewById(R.id.ib_signin_qq);
      ibSignInQQ.setOnClickListener(this);
      ivSignInLineLeft = findViewById(R.id.iv_signin_line_left);
      ivSignInLineRight = findViewById(R.id.iv_signin_line_right);
      tvSignInOR = findViewById(R.id.tv_signin_or);
      //endregion
      //region 韩国独有按钮
      btnSignInGuestKR = findViewById(R.id.btn_signin_guest_kr);
      btnSignInGuestKR.setOnClickListener(this);
      ivSignInLineKR = findViewById(R.id.iv_signin_line_kr);
      tvSignInWarningKR = findViewById(R.id.tv_signin_warning_kr);
      //endregion
    }
  }

  /**
   * Chooses the first page and creates the countdown. With a saved account the rules check is
   * skipped: KR publishment starts on the base page, others on player info with saved players
   * loaded. Without one, an unchecked agreement (KR also needs the policy) starts
   * EglsCheckRulesActivity and finishes this screen with the stack empty; otherwise the base page
   * is pushed.
   */
  @Override
  protected void initData() {
    // verifyIntervalTime is taken as seconds and the timer ticks once a second; for example 60
    // gives a 60000 ms timer and about 60 onTick calls.
    mVerifyViewCDT = new VerifyViewCDT(EglsPlatform.verifyIntervalTime * 1000, 1000);
    if (EglsPlatformHelper.getInstance().getSavedAccount() != null) {
      isNeedCheckRules = false;
      if (EglsSupport.getInstance().isKRPublishment()) {
        // KR publishment skips the player list and starts on the base page even with a saved
        // account.
        pageActionStack.push(Action.UI.SIGN_IN_BASE.ordinal());
      } else {
        //region 刷人名单
        pageActionStack.push(Action.UI.SIGN_IN_PLAYER_INFO.ordinal());
        DatabaseManager databaseManager = new DatabaseManager(this);
        // Each cursor row becomes one AccountInfo, filled column by column as written below. The
        // list is created only when a first row exists, and the cursor is closed whether or not it
        // had rows.
        Cursor mCursor = databaseManager.queryPlayersByAccountType();
        if (null != mCursor && mCursor.moveToFirst()) {
          eglsAgpPlayerList = new ArrayList<AccountInfo>();
          do {
            AccountInfo tempPlayer = new AccountInfo();
            tempPlayer.setStatus(mCursor.getString(mCursor.getColumnIndex("account_type")));
            tempPlayer.setUserName(mCursor.getString(mCursor.getColumnIndex("login_type")));
            tempPlayer.setAccount(mCursor.getString(mCursor.getColumnIndex("user_account")), false);
            tempPlayer.setToken(mCursor.getString(mCursor.getColumnIndex("egls_account")));
            tempPlayer.setPassword(mCursor.getString(mCursor.getColumnIndex("user_password")), false);
            tempPlayer.setOpenId(mCursor.getString(mCursor.getColumnIndex("egls_uid")));
            tempPlayer.setAccessToken(mCursor.getString(mCursor.getColumnIndex("channel_uid")));
            tempPlayer.setRefreshToken(mCursor.getString(mCursor.getColumnIndex("egls_token")));
            tempPlayer.setAvatarUrl(mCursor.getString(mCursor.getColumnIndex("channel_token")));
            tempPlayer.setLastAccount(mCursor.getString(mCursor.getColumnIndex("extra_3")));
            tempPlayer.setExtraInfo(mCursor.getString(mCursor.getColumnIndex("extra_4")));
            eglsAgpPlayerList.add(tempPlayer);
          } while (mCursor.moveToNext());
        }
        if (null != mCursor) {
          mCursor.close();
        }
        //endregion
      }
    } else {
      if (EglsSupport.getInstance().isKRPublishment()) {
        if (EglsPlatform.isCheckedAgreement == false || EglsPlatform.isCheckedPolicy == false) {
          isNeedCheckRules = true;
          checkRulesIntent = new Intent(this, EglsCheckRulesActivity.class);
          startActivity(checkRulesIntent);
          // finish plus return leaves isNeedCheckRules true and the stack empty, so the rest of
          // setup draws nothing.
          finish();
          return;
        }
      } else {
        if (EglsPlatform.isCheckedAgreement == false) {
          isNeedCheckRules = true;
          checkRulesIntent = new Intent(this, EglsCheckRulesActivity.class);
          startActivity(checkRulesIntent);
          finish();
          return;
        }
      }
      // Rules accepted and no saved account: the base page is the first page.
      isNeedCheckRules = false;
      pageActionStack.push(Action.UI.SIGN_IN_BASE.ordinal());
    }
  }

  /**
   * Back or close. With one page left it reports the close to the SDK action handler, when one is
   * set, through onHandleLogin with code 1, then closes; otherwise it pops and redraws the page
   * beneath.
   */
  @Override
  protected void onPressCross(boolean isDisableWarning) {
    // A size of 1 means only the first page pushed by initData is left.
    if (this.pageActionStack.size() == 1) {//最后一页
      if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
        EglsSupport.getInstance().getSDKActionHandler().onHandleLogin(1, null, null, null, null, "");
      }
      closeSelf();
    } else {
      pageActionStack.pop();
      // ibSignInClose is passed as the trigger view, but changeUI does not read its argument.
      changeUI(ibSignInClose);
    }
  }

  /**
   * Root visibility comes first: while the overlay is enabled and no password change is pending,
   * fast mode hides the root and auto mode hides it only with a saved account, and with neither
   * mode the root keeps its current state. A disabled overlay or a pending password change makes
   * it visible.
   */
  @Override
  protected void changeUI(View v) {
    if (isNeedCheckRules == false) {
      if (EglsPlatformHelper.getInstance().isOverlayDisabled() == false && !isPasswordChanged) {
        if (EglsPlatform.isFastLogin()) {
          llSigninRoot.setVisibility(View.GONE);
        } else if (EglsPlatform.isAutoLogin()) {
          if (EglsPlatformHelper.getInstance().getSavedAccount() != null) {
            llSigninRoot.setVisibility(View.GONE);
          }
        }
      } else {
        llSigninRoot.setVisibility(View.VISIBLE);
      }

      // All other page groups are hidden first and the chosen one is shown last, because groups
      // share widgets such as etSignInInput1 and ivSignInConfirm; the last call sets their final
      // visibility and text. Hiding also resets state, since setSignInUI4RegisterVerify(GONE)
      // empties the first two inputs on each redraw of another page.
      if (pageActionStack.size() > 0) {
        if (this.pageActionStack.peek() == Action.UI.SIGN_IN_BASE.ordinal()) {
          setSignInUI4Egls(View.GONE);
          setSignInUI4RegisterVerify(View.GONE);
          setSignInUI4RegisterInfo(View.GONE);
          setSignInUI4PlayerInfo(View.GONE);
          setSignInUI4ChannelSelect(View.GONE);
          setSignInUI4PlayerList(View.GONE);
          setSignInUI4Base(View.VISIBLE);
        } else if (this.pageActionStack.peek() == Action.UI.SIGN_IN_EGLS.ordinal()) {
          setSignInUI4Base(View.GONE);
          setSignInUI4RegisterVerify(View.GONE);
          setSignInUI4RegisterInfo(View.GONE);
          setSignInUI4PlayerInfo(View.GONE);
          setSignInUI4ChannelSelect(View.GONE);
          setSignInUI4PlayerList(View.GONE);
          setSignInUI4Egls(View.VISIBLE);
        } else if (this.pageActionStack.peek() == Action.UI.SIGN_IN_REGISTER_VERIFY.ordinal()) {
          setSignInUI4Base(View.GONE);
          setSignInUI4Egls(View.GONE);
          setSignInUI4RegisterInfo(View.GONE);
          setSignInUI4PlayerInfo(View.GONE);
          setSignInUI4ChannelSelect(View.GONE);
          setSignInUI4PlayerList(View.GONE);
          setSignInUI4RegisterVerify(View.VISIBLE);
        } else if (this.pageActionStack.peek() == Action.UI.SIGN_IN_REGISTER_INFO.ordinal()) {
          setSignInUI4Base(View.GONE);
          setSignInUI4Egls(View.GONE);
          setSignInUI4RegisterVerify(View.GONE);
          setSignInUI4PlayerInfo(View.GONE);
          setSignInUI4ChannelSelect(View.GONE);
          setSignInUI4PlayerList(View.GONE);
          setSignInUI4RegisterInfo(View.VISIBLE);
        } else if (this.pageActionStack.peek() == Action.UI.SIGN_IN_PLAYER_INFO.ordinal()) {
          setSignInUI4Egls(View.GONE);
          setSignInUI4RegisterVerify(View.GONE);
          setSignInUI4RegisterInfo(View.GONE);
          setSignInUI4Base(View.GONE);
          setSignInUI4ChannelSelect(View.GONE);
          setSignInUI4PlayerList(View.GONE);
          setSignInUI4PlayerInfo(View.VISIBLE);
        } else if (this.pageActionStack.peek() == Action.UI.SIGN_IN_CHANNEL_SELECT.ordinal()) {
          setSignInUI4Egls(View.GONE);
          setSignInUI4RegisterVerify(View.GONE);
          setSignInUI4RegisterInfo(View.GONE);
          setSignInUI4Base(View.GONE);
          setSignInUI4PlayerInfo(View.GONE);
          setSignInUI4PlayerList(View.GONE);
          setSignInUI4ChannelSelect(View.VISIBLE);
        } else if (this.pageActionStack.peek() == Action.UI.SIGN_IN_PLAYER_LIST.ordinal()) {
          setSignInUI4Egls(View.GONE);
          setSignInUI4RegisterVerify(View.GONE);
          setSignInUI4RegisterInfo(View.GONE);
          setSignInUI4Base(View.GONE);
          setSignInUI4PlayerInfo(View.GONE);
          setSignInUI4ChannelSelect(View.GONE);
          setSignInUI4PlayerList(View.VISIBLE);
        }
      }
    }
  }

  /**
   * Returns the top page ordinal; Stack.peek throws EmptyStackException when the stack is empty,
   * which happens only after the redirect path of initData.
   */
  public int getAction() {
    return this.pageActionStack.peek().intValue();
  }

  /**
   * Opens a page chosen from outside by pushing its ordinal and redrawing; a later back press
   * returns to the page below it.
   */
  public void setAction(int a) {
    this.pageActionStack.push(a);
    changeUI(null);
  }

  /**
   * Set from outside to force the root visible in changeUI and to prefill the account field in
   * setSignInUI4Egls; closeSelf resets it.
   */
  public void setPasswordChanged(boolean isChanged) {
    this.isPasswordChanged = isChanged;
  }

  /**
   * Every path that ends this screen goes through here except the rules redirect in initData,
   * which calls finish directly.
   */
  private void closeSelf() {
    isPasswordChanged = false;
    this.finish();
  }

  /**
   * Shows the last-account display name, or the decoded display account when that is empty;
   * without a saved account the label is left unchanged.
   */
  private void setNickName() {
    String nickName = "";
    if (EglsPlatformHelper.getInstance().getSavedAccount() != null) {
      if (FormatUtil.isEmpty(EglsPlatformHelper.getInstance().getSavedAccount().getDisplayLastAccount(true))) {
        nickName = AppUtil.deCode(EglsPlatformHelper.getInstance().getSavedAccount().getDisplayAccount(true, true));
      } else {
        nickName = EglsPlatformHelper.getInstance().getSavedAccount().getDisplayLastAccount(true);
      }
      tvSignInNickName.setText(nickName);
    }
  }

  /**
   * Picks the avatar drawable from the saved account's status string; values other than the ones
   * listed leave the current image.
   */
  private void setHeadImage() {
    if (EglsPlatformHelper.getInstance().getSavedAccount() != null) {
      String tempStatus = EglsPlatformHelper.getInstance().getSavedAccount().getStatus();
      if ("0".equals(tempStatus)) {
        ivSignInHead.setImageResource(R.drawable.kr_76);
      } else if ("1".equals(tempStatus)) {
        ivSignInHead.setImageResource(R.drawable.kr_75);
      } else if ("4".equals(tempStatus)) {
        ivSignInHead.setImageResource(R.drawable.kr_111);
      } else if ("5".equals(tempStatus)) {
        ivSignInHead.setImageResource(R.drawable.kr_102);
      } else if ("2".equals(tempStatus)) {
        ivSignInHead.setImageResource(R.drawable.kr_70_1);
      } else if ("3".equals(tempStatus)) {
        ivSignInHead.setImageResource(R.drawable.kr_69);
      } else if ("6".equals(tempStatus)) {
        ivSignInHead.setImageResource(R.drawable.kr_136);
      } else if ("8".equals(tempStatus)) {
        ivSignInHead.setImageResource(R.drawable.kr_137);
      }
    }
  }

  /**
   * 设置欧美 国内界面
   *
   * @param visibility
   */
  private void setSignInUI4PlayerInfo(int visibility) {
    //头像
    setHeadImage();
    // Avatar and nickname are refreshed even when hiding, since changeUI calls every page setter
    // on each redraw. The register link is touched only when EGLS sign-in is enabled, so otherwise
    // it keeps the state another setter gave it.
    ivSignInHead.setVisibility(visibility);

    //昵称
    setNickName();
    tvSignInNickName.setVisibility(visibility);

    //确认
    ivSignInConfirm.setVisibility(visibility);
    tvSignInConfirm.setText(this.getString(R.string.egls_agp_newaccount_text_7));

    //切换帐号
    btnSignInChannel.setVisibility(visibility);
    // On this page onClick sends the channel link to the channel selector.
    btnSignInChannel.setText(R.string.egls_agp_loggedin_text_2);

    if (ClientConfig.isEnableEglsSignIn) {
      tvSignInHyphen1.setVisibility(visibility);
      btnSignInRegister.setVisibility(visibility);
      btnSignInRegister.setText(R.string.egls_agp_loggedin_text_3);
    }
  }

  /**
   * Password-only page: the first two inputs and the code button are hidden whatever the argument,
   * and the password field is emptied on every call.
   */
  private void setSignInUI4RegisterInfo(int visibility) {
    ivSignInInput1.setVisibility(View.GONE);
    etSignInInput1.setVisibility(View.GONE);

    ivSignInInput2.setVisibility(View.GONE);
    etSignInInput2.setVisibility(View.GONE);
    asmstvSignInGetVerifyCode.setVisibility(View.GONE);

    ivSignInInput3.setVisibility(visibility);
    etSignInInput3.setVisibility(visibility);
    etSignInInput3.setText("");

    //确认
    ivSignInConfirm.setVisibility(visibility);
    tvSignInConfirm.setText(this.getString(R.string.egls_agp_newaccount_text_7));
  }

  /**
   * Does nothing when no players were loaded. Each call, visible or not, builds a new
   * PlayerListAdapter and click listener; a click logs in with the AccountInfo at that position.
   */
  private void setSignInUI4PlayerList(int visibility) {
    if (null != eglsAgpPlayerList) {
      lvSignInList.setVisibility(visibility);
      lvSignInList.setAdapter(new PlayerListAdapter(this, eglsAgpPlayerList));
      lvSignInList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          if (null != eglsAgpPlayerList) {
            if (null != eglsAgpPlayerList.get(position)) {
              showProgress();
              EglsPlatformHelper.getInstance().loginWithAccountInfo(EglsSignInActivity.this, true, eglsAgpPlayerList.get(position));
            }
          }
        }
      });
      // The add button and its icon appear only with the list, both inside the null check.
      btnSignInAdd.setVisibility(visibility);
      ivSignInAdd.setVisibility(visibility);
    }
  }

  /**
   * Needs a saved account, otherwise nothing changes. The guest icon is left alone when the saved
   * account has status zero, and the provider icons follow the publishment: WeChat and QQ for CN,
   * Google and Facebook for KR, and these two plus CR and LINE for any other publishment.
   */
  private void setSignInUI4ChannelSelect(int visibility) {
    if (null != EglsPlatformHelper.getInstance().getSavedAccount()) {
      //通用
      tvSignInTip.setVisibility(visibility);

      if (!EglsPlatformHelper.getInstance().getSavedAccount().isStatusZero()) {
        ibSignInGuest.setVisibility(visibility);
      }
      //按需
      if (ClientConfig.isEnableEglsSignIn) {
        ibSignInEgls.setVisibility(visibility);
      }
      if (EglsSupport.getInstance().isCNPublishment()) {
        if (EglsPlatform.isEnableWeChatSignIn) {
          ibSignInWeChat.setVisibility(visibility);
        }
        if (EglsPlatform.isEnableQQSignIn) {
          ibSignInQQ.setVisibility(visibility);
        }
      } else if (EglsSupport.getInstance().isKRPublishment()) {
        if (EglsPlatform.isEnableGoogleSignIn) {
          ibSignInGoogle.setVisibility(visibility);
        }
        if (EglsPlatform.isEnableFacebookSignIn) {
          ibSignInFacebook.setVisibility(visibility);
        }
      } else {
        if (EglsPlatform.isEnableGoogleSignIn) {
          ibSignInGoogle.setVisibility(visibility);
        }
        if (EglsPlatform.isEnableFacebookSignIn) {
          ibSignInFacebook.setVisibility(visibility);
        }

        if (EglsPlatform.isEnableCRSignIn) {
          ibSignInCR.setVisibility(visibility);
        }
        if (EglsPlatform.isEnableLineSignIn) {
          ibSignInLine.setVisibility(visibility);
        }
      }
    }
  }

  /**
   * Registration page. Account and code fields are cleared and the agreement reset to checked on
   * each call; the password field is shown but not cleared here.
   */
  private void setSignInUI4RegisterVerify(int visibility) {
    ivSignInInput1.setVisibility(visibility);
    ivSigninInputFrame1.setVisibility(visibility);
    // The area code label and the selected area code are reset to the first entry of
    // Settings.areaCodeInfos, when that list exists.
    if (!EglsSupport.getInstance().isCNPublishment() && ClientConfig.isEnableMobileSignIn && null != Settings.areaCodeInfos) {
      tvSignInAreaCode.setText(FormatUtil.getUnderLineSpanned(Settings.areaCodeInfos[0].getCodeForUI()));
      EglsPlatformHelper.getInstance().setSelectedAreaCode(0);
    }
    etSignInInput1.setVisibility(visibility);
    etSignInInput1.setText("");

    ivSignInInput2.setVisibility(visibility);
    etSignInInput2.setVisibility(visibility);
    etSignInInput2.setText("");
    asmstvSignInGetVerifyCode.setVisibility(visibility);

    ivSignInInput3.setVisibility(visibility);
    etSignInInput3.setVisibility(visibility);

    //确认
    ivSignInConfirm.setVisibility(visibility);
    tvSignInConfirm.setText(this.getString(R.string.egls_agp_register_text_4));

    llSignInAgreement.setVisibility(visibility);
    tvSignInAgreement2.setText(this.getString(R.string.egls_agp_newaccount_text_5));
    isAgreementChecked = true;
    ibSignInCheck.setImageResource(R.drawable.kr_40);

  }

  /**
   * Account/password page. After AUTHENTICATION_FAIL, isPasswordChanged prefills the account and
   * puts the caret at its end; otherwise the field is emptied. Code input and code button stay
   * hidden. Both saved-account branches set the links the same way: channel link hidden, register
   * and forget links following the argument.
   */
  private void setSignInUI4Egls(int visibility) {
    ivSignInInput1.setVisibility(visibility);
    ivSigninInputFrame1.setVisibility(visibility);
    if (!EglsSupport.getInstance().isCNPublishment() && ClientConfig.isEnableMobileSignIn && null != Settings.areaCodeInfos) {
      tvSignInAreaCode.setText(FormatUtil.getUnderLineSpanned(Settings.areaCodeInfos[0].getCodeForUI()));
      EglsPlatformHelper.getInstance().setSelectedAreaCode(0);
    }
    etSignInInput1.setVisibility(visibility);
    if (isPasswordChanged) {
      // getCurrentAccount is read here, not the saved account the other setters read.
      etSignInInput1.setText(AppUtil.deCode(EglsPlatformHelper.getInstance().getCurrentAccount().getDisplayAccount(false, false)));
      etSignInInput1.setFocusable(true);
      etSignInInput1.requestFocus();
      etSignInInput1.setSelection(etSignInInput1.getText().toString().length());
    } else {
      etSignInInput1.setText("");
    }
    ivSignInInput2.setVisibility(View.GONE);
    etSignInInput2.setVisibility(View.GONE);
    asmstvSignInGetVerifyCode.setVisibility(View.GONE);

    ivSignInInput3.setVisibility(visibility);
    etSignInInput3.setVisibility(visibility);
    etSignInInput3.setText("");

    //确认
    ivSignInConfirm.setVisibility(visibility);

    tvSignInConfirm.setText(this.getString(R.string.egls_agp_accountLogin_text_1));
    if (EglsPlatformHelper.getInstance().getSavedAccount() != null) {// 登出或更换密码时不显示渠道选择
      btnSignInChannel.setVisibility(View.GONE);
      tvSignInHyphen1.setVisibility(View.GONE);
      btnSignInRegister.setVisibility(visibility);
      tvSignInHyphen2.setVisibility(visibility);
      btnSignInForget.setVisibility(visibility);
    } else {
      btnSignInChannel.setVisibility(View.GONE);
      tvSignInHyphen1.setVisibility(View.GONE);
      btnSignInRegister.setVisibility(visibility);
      tvSignInHyphen2.setVisibility(visibility);
      btnSignInForget.setVisibility(visibility);
    }
  }

  /**
   * Base page, in three variants by publishment. The KR GamePlus variant restyles shared widgets
   * and rebuilds their constraints on every call, even when hiding; the other variants only set
   * visibility and labels.
   */
  private void setSignInUI4Base(int visibility) {
    if (EglsSupport.getInstance().isKRPublishment()) {
      if (EglsPlatform.isEnableGamePlusSignIn) {
        ivSignInInput1.setVisibility(visibility);
        ivSignInInput1.setBackgroundColor(0);
        ivSignInInput1.setImageBitmap(null);
        ivSigninInputFrame1.setVisibility(visibility);

        ivSigninInputFrame1.setBackground(this.getDrawable(R.drawable.egls_agp_shape_1));
        tvSignInAreaCode.setVisibility(visibility);
        // Fixed "010" label, the same prefix the confirm button puts before the typed digits.
        tvSignInAreaCode.setText("010");
        tvSignInAreaCode.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvSignInAreaCode.setTextColor(Color.parseColor("#464646"));
        tvSignInAreaCode.setTextSize(16);//sp
        etSignInInput1.setVisibility(visibility);
        etSignInInput1.setHint(this.getString(R.string.egls_agp_bindemobile_text_2));
        etSignInInput1.setTextSize(16);//sp
        etSignInInput1.setPadding(this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_8),
            this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_8),
            this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_8),
            this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_8));

        ivSignInInput2.setVisibility(View.GONE);
        ivSignInInput2.setBackgroundColor(0);
        ivSignInInput2.setImageBitmap(null);
        etSignInInput2.setVisibility(View.GONE);
        etSignInInput2.setBackground(this.getDrawable(R.drawable.egls_agp_shape_1));
        etSignInInput2.setTextSize(16);//sp
        etSignInInput2.setPadding(this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_8),
            this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_8),
            this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_8),
            this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_8));

        asmstvSignInGetVerifyCode.setVisibility(View.GONE);
        asmstvSignInGetVerifyCode.setBackground(this.getDrawable(R.drawable.egls_agp_shape_3));
        asmstvSignInGetVerifyCode.setTextColor(Color.parseColor("#ffffff"));

        //确认
        ivSignInConfirm.setVisibility(visibility);
        ivSignInConfirm.setBackground(this.getDrawable(R.drawable.egls_agp_shape_3));
        tvSignInConfirm.setVisibility(visibility);
        tvSignInConfirm.setText(this.getString(R.string.egls_agp_accountLogin_text_1));
        tvSignInConfirm.setTextColor(Color.parseColor("#ffffff"));

        // INVISIBLE keeps the guest button's space in the layout while hiding it, and its text is
        // emptied.
        btnSignInGuestKR.setVisibility(View.INVISIBLE);
        btnSignInGuestKR.setText("");
        tvSignInWarningKR.setText("Game Plus 가입하신 핸드폰 번호를 입력해주세요");

        // One input row: ivSignInInput1 spans dp_240 and holds the frame (dp_168) and the confirm
        // button (dp_56) side by side, 224 of the 240; inside the frame the label (dp_36) and the
        // input (dp_132) fill exactly 168. All are dp_44 high and centered vertically.
        ConstraintSet cs = new ConstraintSet();
        cs.clone(clSignInFrame);

        cs.constrainWidth(ivSignInInput1.getId(), this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_240));
        cs.constrainHeight(ivSignInInput1.getId(), this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_44));
        cs.setMargin(ivSignInInput1.getId(), ConstraintSet.TOP, this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_20));
        cs.centerVertically(ivSignInInput1.getId(), clSignInFrame.getId());

        cs.constrainWidth(ivSigninInputFrame1.getId(), this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_168));
        cs.constrainHeight(ivSigninInputFrame1.getId(), this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_44));
        cs.connect(ivSigninInputFrame1.getId(), ConstraintSet.TOP, ivSignInInput1.getId(), ConstraintSet.TOP);
        cs.connect(ivSigninInputFrame1.getId(), ConstraintSet.START, ivSignInInput1.getId(), ConstraintSet.START);
        cs.connect(ivSigninInputFrame1.getId(), ConstraintSet.END, ivSignInConfirm.getId(), ConstraintSet.START);
        cs.connect(ivSigninInputFrame1.getId(), ConstraintSet.BOTTOM, ivSignInInput1.getId(), ConstraintSet.BOTTOM);
        cs.centerVertically(ivSigninInputFrame1.getId(), ivSignInInput1.getId());

        cs.constrainWidth(tvSignInAreaCode.getId(), this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_36));
        cs.constrainHeight(tvSignInAreaCode.getId(), this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_44));
        cs.connect(tvSignInAreaCode.getId(), ConstraintSet.TOP, ivSigninInputFrame1.getId(), ConstraintSet.TOP);
        cs.connect(tvSignInAreaCode.getId(), ConstraintSet.START, ivSigninInputFrame1.getId(), ConstraintSet.START);
        cs.connect(tvSignInAreaCode.getId(), ConstraintSet.END, etSignInInput1.getId(), ConstraintSet.START);
        cs.connect(tvSignInAreaCode.getId(), ConstraintSet.BOTTOM, ivSigninInputFrame1.getId(), ConstraintSet.BOTTOM);
        cs.centerVertically(tvSignInAreaCode.getId(), ivSigninInputFrame1.getId());

        cs.constrainWidth(etSignInInput1.getId(), this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_132));
        cs.constrainHeight(etSignInInput1.getId(), this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_44));
        cs.connect(etSignInInput1.getId(), ConstraintSet.TOP, ivSigninInputFrame1.getId(), ConstraintSet.TOP);
        cs.connect(etSignInInput1.getId(), ConstraintSet.START, tvSignInAreaCode.getId(), ConstraintSet.END);
        cs.connect(etSignInInput1.getId(), ConstraintSet.END, ivSigninInputFrame1.getId(), ConstraintSet.END);
        cs.connect(etSignInInput1.getId(), ConstraintSet.BOTTOM, ivSigninInputFrame1.getId(), ConstraintSet.BOTTOM);
        cs.centerVertically(etSignInInput1.getId(), ivSigninInputFrame1.getId());

        cs.constrainWidth(ivSignInConfirm.getId(), this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_56));
        cs.constrainHeight(ivSignInConfirm.getId(), this.getResources().getDimensionPixelSize(R.dimen.egls_support_dp_44));
        cs.connect(ivSignInConfirm.getId(), ConstraintSet.TOP, ivSignInInput1.getId(), ConstraintSet.TOP);
        cs.connect(ivSignInConfirm.getId(), ConstraintSet.START, ivSigninInputFrame1.getId(), ConstraintSet.END);
        cs.connect(ivSignInConfirm.getId(), ConstraintSet.END, ivSignInInput1.getId(), ConstraintSet.END);
        cs.connect(ivSignInConfirm.getId(), ConstraintSet.BOTTOM, ivSignInInput1.getId(), ConstraintSet.BOTTOM);
        cs.centerVertically(ivSignInConfirm.getId(), ivSignInInput1.getId());

        // None of the constraint changes take effect until they are applied to clSignInFrame here.
        cs.applyTo(clSignInFrame);

      } else {
        if (EglsPlatform.isEnableGoogleSignIn) {
          btnSignInGoogle.setVisibility(visibility);
        }
        if (EglsPlatform.isEnableFacebookSignIn) {
          btnSignInFacebook.setVisibility(visibility);
        }
        // The KR guest button is hidden with INVISIBLE when guest sign-in is off, so the row keeps
        // its spacing.
        if (EglsPlatform.isEnableGuestSignIn) {
          btnSignInGuestKR.setVisibility(visibility);
        } else {
          btnSignInGuestKR.setVisibility(View.INVISIBLE);
        }
      }
      // Divider and warning text appear in both KR variants; the link row is hidden for KR.
      ivSignInLineKR.setVisibility(visibility);
      tvSignInWarningKR.setVisibility(visibility);

      btnSignInChannel.setVisibility(View.GONE);
      tvSignInHyphen1.setVisibility(View.GONE);
      btnSignInRegister.setVisibility(View.GONE);
      tvSignInHyphen2.setVisibility(View.GONE);
      btnSignInForget.setVisibility(View.GONE);

    } else if (EglsSupport.getInstance().isCNPublishment()) {
      // CN base page: tip, provider icons and the divider with its label. tvSignInConfirm is set
      // VISIBLE whatever the argument; the other page setters only change its text.
      tvSignInTip.setVisibility(visibility);
      if (ClientConfig.isEnableEglsSignIn) {
        ibSignInEgls.setVisibility(visibility);
      }
      if (EglsPlatform.isEnableWeChatSignIn) {
        ibSignInWeChat.setVisibility(visibility);
      }
      if (EglsPlatform.isEnableQQSignIn) {
        ibSignInQQ.setVisibility(visibility);
      }
      ivSignInLineLeft.setVisibility(visibility);
      ivSignInLineRight.setVisibility(visibility);
      tvSignInOR.setVisibility(visibility);

      //确认
      ivSignInConfirm.setVisibility(visibility);
      tvSignInConfirm.setText(R.string.egls_agp_index_text_1);

      ivSignInGuest.setVisibility(visibility);
      tvSignInConfirm.setVisibility(View.VISIBLE);

      btnSignInChannel.setVisibility(View.GONE);
      tvSignInHyphen1.setVisibility(View.GONE);
      btnSignInRegister.setVisibility(View.GONE);
      tvSignInHyphen2.setVisibility(View.GONE);
      btnSignInForget.setVisibility(View.GONE);
    } else {//欧美版
      // Any other publishment: the channel link opens the account/password page when EGLS sign-in
      // is enabled, and the register link becomes the CR or LINE entry handled in onClick.
      if (EglsPlatform.isEnableGoogleSignIn) {
        btnSignInGoogle.setVisibility(visibility);
      }
      if (EglsPlatform.isEnableFacebookSignIn) {
        btnSignInFacebook.setVisibility(visibility);
      }

      //确认
      ivSignInConfirm.setVisibility(visibility);
      tvSignInConfirm.setText(R.string.egls_agp_index_text_1);

      ivSignInGuest.setVisibility(visibility);
      tvSignInConfirm.setVisibility(View.VISIBLE);

      if (ClientConfig.isEnableEglsSignIn) {
        btnSignInChannel.setVisibility(visibility);
        btnSignInChannel.setText(this.getString(R.string.egls_agp_index_text_2));
      }
      if (EglsPlatform.isEnableCRSignIn) {
        tvSignInHyphen1.setVisibility(visibility);
        btnSignInRegister.setVisibility(visibility);
        btnSignInRegister.setText(this.getString(R.string.egls_agp_index_text_6));
      } else if (EglsPlatform.isEnableLineSignIn) {
        tvSignInHyphen1.setVisibility(visibility);
        btnSignInRegister.setVisibility(visibility);
        btnSignInRegister.setText(this.getString(R.string.egls_agp_index_text_7));
      } else {
        btnSignInRegister.setVisibility(View.GONE);
      }
      tvSignInHyphen2.setVisibility(View.GONE);
      btnSignInForget.setVisibility(View.GONE);

    }
  }

  /**
   * The Class VerifyViewCDT.
   */
  private class VerifyViewCDT
      extends CountDownTimer {

    /**
     * Set by the first onTick and cleared in onFinish; onClick reads it to ignore taps during the
     * countdown.
     */
    private boolean isStarted = false;

    /**
     * Instantiates a new verify view cdt.
     *
     * @param millisInFuture    the millis in future
     * @param countDownInterval the count down interval
     */
    public VerifyViewCDT(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    /**
     * Checks if is started.
     *
     * @return true, if is started
     */
    public boolean isStarted() {
      return isStarted;
    }

    @Override
    public void onTick(long millisUntilFinished) {
      if (null != asmstvSignInGetVerifyCode) {
        // Each tick disables the button and shows the remaining whole seconds between two tip
        // strings; for example 42500 ms left shows 42.
        isStarted = true;
        asmstvSignInGetVerifyCode.setClickable(false);
        asmstvSignInGetVerifyCode.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_shape_r12_666666);
        asmstvSignInGetVerifyCode.setText(EglsSignInActivity.this.getString(R.string.egls_agp_sys_tip_34) + (millisUntilFinished / 1000) + EglsSignInActivity.this.getString(R.string.egls_agp_sys_tip_35));
      }

    }

    @Override
    public void onFinish() {
      // Also called directly from handleResultFromHelper after a failed request, so it restores
      // the button before the timer has run out.
      asmstvSignInGetVerifyCode.setClickable(true);
      asmstvSignInGetVerifyCode.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_selector_common_button_r12);
      asmstvSignInGetVerifyCode.setText(EglsSignInActivity.this.getString(R.string.egls_agp_newaccount_text_3));
      isStarted = false;
    }

  }

  /*
   * Game Plus 手机号输入过滤：仅允许数字，最多 8 位
   */

  private class GamePlusInputFilter
      implements InputFilter {

    /**
     * Caps the GamePlus number at eight characters. Example: with 1234567 in the field and 89
     * typed at the end, room is 8 - 7 = 1, so only 8 is kept. Deleting still works on a full
     * field, because the replaced range frees room and empty text is what a deletion inserts
     * anyway.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      // Keeps at most 8 characters: the replaced selection frees its room, and a longer digit chunk
      // is cut to what fits. Any inserted chunk that FormatUtil.isNumber rejects is dropped whole.
      int room = 8 - (dest.length() - (dend - dstart));
      if (room <= 0) {
        return "";
      } else {
        if (!FormatUtil.isNumber(source.toString())) {
          return "";
        }
        // Returning source unchanged accepts the insertion as typed.
        return end - start > room ? source.subSequence(start, start + room) : source;
      }
    }
  }

  /**
   * Game Plus 提示对话框
   */
  private void showGamePlusDialog() {
    // Non-cancelable notice with fixed Korean title, message and button text. The button is the
    // only way out, and it clears the number field so the user types it again.
    String title = "게임플러스 안내";
    String message = "게임 플러스에 등록된 휴대폰 번호를 정확히 입력해주세요\n게임플러스 회원이 아닌 경우 www.gameplus.kr 에서\n가입하실 수 있습니다.";
    String buttonText = "확인";
    EglsDialog.Builder builder = new EglsDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setCancelable(false);
    builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        etSignInInput1.setText("");
      }
    });
    builder.create().show();
  }
}
