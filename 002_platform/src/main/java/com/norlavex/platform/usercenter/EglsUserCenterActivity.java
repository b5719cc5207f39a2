/*
 * Shows a user center screen with a security tab, a recharge record tab and a password-change
 * panel. It switches between them by setting the integer action to an Action.UI ordinal and
 * calling changeUI, which shows and hides view groups through the setUserCenterUI4* helpers.
 * Account data comes from EglsPlatformHelper.queryAccountInfo and the EglsNative getters.
 * handleResultFromHelper reacts to query-account, query-pay and change-password results by
 * updating the bind flags, filling the record list or closing the screen. Bind and real-name
 * buttons start child activities for result with Action.Step ordinals as request codes; the main
 * frame is hidden while they run, and onActivityResult shows it again and re-queries the account
 * after a success.
 */
package com.norlavex.platform.usercenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.R;
import com.norlavex.platform.adapter.TradeListAdapter;
import com.norlavex.platform.database.DatabaseManager;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.ClientConfig;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every clickable view registers this activity as its listener in initViews, and onClick tells
 * them apart by view identity.
 */
public class EglsUserCenterActivity extends EglsBaseActivity implements View.OnClickListener {

    /**
     * Header views of the base layout. setUserCenterUI4Base toggles most of them together, while
     * the bottom line, tip, modify and contact buttons are driven by the record and security
     * helpers instead.
     */
    private ConstraintLayout clUserCenterFrame;
    private ImageButton ibUserCenterClose;
    private ImageView ivUserCenterGuide;
    private ImageView ivUserCenterHead;
    private EglsAutoScaleMinSizeTextView asmstvUserCenterSecurity;
    private EglsAutoScaleMinSizeTextView asmstvUserCenterRechargeRecord;
    private ImageView ivUserCenterTopLine;
    private TextView tvUserCenterVersion;
    private TextView tvUserCenterNickname;
    private ImageView ivUserCenterBottomLine;
    private TextView tvUserCenterBottomTip;
    private ImageButton ibUserCenterBottomModify;
    private ImageButton ibUserCenterBottomContact;

    /**
     * Mobile binding row. It is shown only in the security tab for status-one accounts, under the
     * publishment and mobile-sign-in conditions checked in setUserCenterUI4Security.
     */
    private ImageView ivSecurityInfoBindMobileFrame;
    private ImageView ivSecurityInfoBindMobileIcon;
    private EglsAutoScaleMinSizeTextView asmstvSecurityInfoBindMobileTip;
    private EglsAutoScaleMinSizeTextView asmstvSecurityInfoBindMobileContent;
    private ImageButton ibSecurityInfoBindMobile;

    /**
     * Mail binding row, shown for every status-one account whenever the security tab is visible.
     */
    private ImageView ivSecurityInfoBindMailFrame;
    private ImageView ivSecurityInfoBindMailIcon;
    private EglsAutoScaleMinSizeTextView asmstvSecurityInfoBindMailTip;
    private EglsAutoScaleMinSizeTextView asmstvSecurityInfoBindMailContent;
    private ImageButton ibSecurityInfoBindMail;

    /**
     * Channel row, used instead of the mobile and mail rows when the saved account is not status
     * one; its tip text is picked from the account's status.
     */
    private ImageView ivSecurityInfoBindChannelFrame;
    private ImageView ivSecurityInfoBindChannelIcon;
    private EglsAutoScaleMinSizeTextView asmstvSecurityInfoBindChannelTip;

    /**
     * Gets a new TradeListAdapter each time a pay query succeeds with at least one record.
     */
    private ListView lvRechargeRecordList;

    /**
     * Password-change panel, shown only while action is USER_CENTER_MODIFY; the submit handler
     * checks the three password fields.
     */
    private ImageView ivModifyLock;
    private TextView tvModifyTitle;
    private ImageView ivModifyTopLine;
    private EditText etModifyOldPassword;
    private EditText etModifyNewPassword;
    private EditText etModifyRecheckPassword;
    private Button btnModifySubmit;
    private TextView tvModifyTip;

    /**
     * Real-name row, shown only for CN publishment in a government config when no identity number
     * is recorded.
     */
    private ImageView ivSecurityIdentityFrame;
    private ImageView ivSecurityIdentityIcon;
    private EglsAutoScaleMinSizeTextView asmstvSecurityIdentityTip;
    private EglsAutoScaleMinSizeTextView asmstvSecurityIdentityContent;
    private ImageButton ibSecurityIdentity;

    /**
     * Rebuilt on each successful pay query rather than updated in place.
     */
    private TradeListAdapter mEglsRechargeRecordAdapter;

    /**
     * Raw values from the last successful account query. They may be empty or the text "null", and
     * they are passed unchanged to the bind activity in both bind and rebind intents.
     */
    private String bindMobile;
    private String bindEmail;

    /**
     * True only when the matching value above is non-empty and not the text "null". It selects
     * rebind versus bind in onClick and the bound or unbound look in the security tab.
     */
    private boolean isBindMobile  = false;
    private boolean isBindMail = false;

    // 状态
    private int action = 0;

    /**
     * The account query runs only when a user record exists; without one, no query is sent and the
     * bind flags keep their false defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(EglsNative.isHaveUserRecord()){
            showProgress();
            EglsPlatformHelper.getInstance().queryAccountInfo();
        }
    }

    /**
     * Request codes are the Action.Step ordinals that onClick passes to startActivityForResult,
     * and result codes are compared against Step ordinals as well. Each handled result shows the
     * frame that onClick hid, and success results also re-query the account so the bind flags can
     * be refreshed. Result codes not listed here leave the frame as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == Action.Step.BIND_EMAIL.ordinal() || requestCode == Action.Step.REBIND_EMAIL.ordinal()){
            if(resultCode == Action.Step.BIND_EMAIL_SUCCESS.ordinal() || resultCode == Action.Step.REBIND_EMAIL_SUCCESS.ordinal()){
                clUserCenterFrame.setVisibility(View.VISIBLE);
                showProgress();
                if(EglsNative.isHaveUserRecord()){
                    EglsPlatformHelper.getInstance().queryAccountInfo();
                }
            }else if(resultCode == Action.Step.BIND_CANCEL.ordinal()){
                clUserCenterFrame.setVisibility(View.VISIBLE);
            }
        }else if(requestCode == Action.Step.BIND_MOBILE.ordinal() || requestCode == Action.Step.REBIND_MOBILE.ordinal()){
            if(resultCode == Action.Step.BIND_MOBILE_SUCCESS.ordinal() || resultCode == Action.Step.REBIND_MOBILE_SUCCESS.ordinal()){
                clUserCenterFrame.setVisibility(View.VISIBLE);
                showProgress();
                if(EglsNative.isHaveUserRecord()){
                    EglsPlatformHelper.getInstance().queryAccountInfo();
                }
            }else if(resultCode == Action.Step.BIND_CANCEL.ordinal()){
                clUserCenterFrame.setVisibility(View.VISIBLE);
            }
        }else if(requestCode == Action.Step.REAL_NAME_AUTHENTICATION.ordinal()){
            if(resultCode == Action.Step.REAL_NAME_AUTHENTICATION_SUCCESS.ordinal()){
                clUserCenterFrame.setVisibility(View.VISIBLE);
                showProgress();
                if(EglsNative.isHaveUserRecord()){
                    EglsPlatformHelper.getInstance().queryAccountInfo();
                }
            }else if(resultCode == Action.Step.REAL_NAME_AUTHENTICATION_CANCEL.ordinal()){
                clUserCenterFrame.setVisibility(View.VISIBLE);
            }else if(resultCode == Action.Step.REAL_NAME_AUTHENTICATION_FAILED.ordinal()){
                clUserCenterFrame.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Dispatches first on the request ordinal, then on the response ordinal. The account and pay
     * branches hide the progress indicator; the change-password branch has none to hide, because
     * onClick shows none before sending that request.
     */
    @Override
    protected void handleResultFromHelper(int source,int request,int response,String message) {

        if(request == Action.Request.QUERY_ACCOUNT.ordinal()){

            if(response == Action.Response.SUCCESS.ordinal()){

                // The saved account gets the raw value before the "null" check, so even the text
                // "null" is stored there. Example: getUserMobile returns "null", the account
                // stores "null", isBindMobile becomes false, and the row later shows the unbind
                // text.
                bindMobile = EglsNative.getUserMobile();
                EglsPlatformHelper.getInstance().getSavedAccount().setPhone(bindMobile,true);
                if(!TextUtils.isEmpty(bindMobile) && !bindMobile.equals("null")){
                    isBindMobile = true;
                }else{
                    isBindMobile = false;
                }

                bindEmail = EglsNative.getUserMail();
                EglsPlatformHelper.getInstance().getSavedAccount().setEmail(bindEmail,true);
                if(!TextUtils.isEmpty(bindEmail) && !bindEmail.equals("null")){
                    isBindMail = true;
                }else{
                    isBindMail = false;
                }

                hideProgress();

                // A successful account query always lands on the security tab, whichever tab was
                // open before.
                action = Action.UI.USER_CENTER_SECURITY.ordinal();
                changeUI(asmstvUserCenterSecurity);

            }else if(response == Action.Response.LOGIN_FAIL.ordinal()){
                hideProgress();
                LogUtil.toast(this, message);
                if(EglsSupport.getInstance().isHaveSDKActionHandler()){
                    EglsSupport.getInstance().getSDKActionHandler().onHandleTokenFailure();
                }
                finish();
            }else if(response == Action.Response.TOKEN_FAIL.ordinal()){
                hideProgress();
                LogUtil.toast(this, message);
                if(EglsSupport.getInstance().isHaveSDKActionHandler()){
                    EglsSupport.getInstance().getSDKActionHandler().onHandleTokenFailure();
                }
                finish();
            }else{
                hideProgress();
                LogUtil.toast(this, message);
            }
        }else if(request == Action.Request.QUERY_PAY.ordinal()){

            if(response == Action.Response.SUCCESS.ordinal()){
                // The charge detail is read as one record per line, each line holding order, date,
                // cost and status separated by commas.
                String PayResultStrList = EglsNative.getChargeDetail();
                EglsTester.printDebug("pay result content = " + PayResultStrList);

                if(!TextUtils.isEmpty(PayResultStrList)){

                    // Example: "A1,d1,6,ok\nB2" gives two rows: one with A1, d1, 6 and ok, and one
                    // with all four fields empty, both with channelType 1. Fields beyond the
                    // fourth on a line are ignored.
                    String[] PayResultStrArray = PayResultStrList.split("\n");
                    if(null != PayResultStrArray){
                        EglsTester.printDebug("pay result sum  = " + PayResultStrArray.length);
                    }else{
                        EglsTester.printDebug("pay result sum  = " + 0);
                    }

                    List<Map<String, Object>> listPayInfo = new ArrayList<Map<String, Object>>();
                    for(int i = 0; i < PayResultStrArray.length; i++){
                        Map<String, Object> map = new HashMap<String, Object>();

                        String[] PayResultStrInfo = PayResultStrArray[i].split(",");
                        // A line with fewer than four fields still adds a row of empty strings, so
                        // the list length equals the number of lines after splitting.
                        if(PayResultStrInfo.length >= 4){
                            map.put("channelType", 1);
                            map.put("purchaseOrder", PayResultStrInfo[0]);
                            map.put("purchaseDate", PayResultStrInfo[1]);
                            map.put("purchaseCost", PayResultStrInfo[2]);
                            map.put("purchaseStatus", PayResultStrInfo[3]);
                        }else{
                            map.put("channelType", 1);
                            map.put("purchaseOrder", "");
                            map.put("purchaseDate", "");
                            map.put("purchaseCost", "");
                            map.put("purchaseStatus", "");
                        }
                        listPayInfo.add(map);

                    }
                    EglsTester.printDebug("pay result list  = " + listPayInfo.size());
                    // The list can be empty even for non-empty text, because String.split drops
                    // trailing empty strings. Text made only of newlines, such as "\n\n", yields
                    // zero lines and the no-record toast.
                    if(listPayInfo.size() == 0){
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_59));
                    }else{
                        mEglsRechargeRecordAdapter = new TradeListAdapter(this,listPayInfo);
                        mEglsRechargeRecordAdapter.notifyDataSetChanged();
                        lvRechargeRecordList.setAdapter(mEglsRechargeRecordAdapter);
                    }
                }else{
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_59));
                }
                hideProgress();
            }else{
                hideProgress();
                LogUtil.toast(this, message);
            }
        }else if (request == Action.Request.CHANGE_PASSWORD.ordinal()) {

            // The saved account is changed before the database write, so replacePlayer receives
            // the account as modified here.
            if(response == Action.Response.SUCCESS.ordinal()){

                // update this player password
                EglsPlatformHelper.getInstance().getSavedAccount().setPassword("", false);

                // update database
				DatabaseManager mDM = new DatabaseManager(this);
                // The last-player marker is cleared before the saved account is written back.
                mDM.clearLast();
                mDM.replacePlayer(EglsPlatformHelper.getInstance().getSavedAccount());
                mDM.close();
                LogUtil.toast(this,getString(R.string.egls_agp_sys_tip_53));

                // After a password change the SDK handler receives the same onHandleTokenFailure
                // call as on a token failure.
                if(EglsSupport.getInstance().isHaveSDKActionHandler()){
                    EglsSupport.getInstance().getSDKActionHandler().onHandleTokenFailure();
                }

                closeSelf();
            }else{

                // On failure the modify panel stays open with the typed values, so the user can
                // submit again.
                LogUtil.toast(this, message);
            }
        }
    }

    /**
     * What the cross does depends on the open panel: modify returns to the security tab, the
     * record and security tabs close the activity, and the base state does nothing. isCross is not
     * read.
     */
    @Override
    protected void onPressCross(boolean isCross){

        if(action == Action.UI.USER_CENTER_MODIFY.ordinal()){
            action = Action.UI.USER_CENTER_SECURITY.ordinal();
            changeUI(ibUserCenterClose);
        }else if(action == Action.UI.USER_CENTER_RECORD.ordinal()){
            closeSelf();
        }else if(action == Action.UI.USER_CENTER_SECURITY.ordinal()){
            closeSelf();
        }
    }

    /**
     * The order of the helper calls matters because several views are set by more than one helper.
     * ibUserCenterClose is toggled by both the base and modify helpers, and the record and
     * security helpers both set the tab backgrounds. In each branch the helper called last decides
     * the close button's visibility and which tab is highlighted. The view argument is not read.
     */
    @Override
    protected void changeUI(View objView){

        if(action == Action.UI.USER_CENTER_MODIFY.ordinal()){
            // Example: in modify, the base helper called with GONE hides the close button, and the
            // modify helper called with VISIBLE then shows it again, so the panel keeps its close
            // button. The security helper runs after the record helper here, so the security label
            // ends up highlighted.
            setUserCenterUI4Record(View.GONE);
            setUserCenterUI4Security(View.GONE);
            setUserCenterUI4Base(View.GONE);
            setUserCenterUI4Modify(View.VISIBLE);
        }else if(action == Action.UI.USER_CENTER_RECORD.ordinal()){
            // The security helper runs before the record helper, so the record label's highlight
            // wins; both keep the close button visible through the base helper called after the
            // modify helper.
            setUserCenterUI4Modify(View.GONE);
            setUserCenterUI4Security(View.GONE);
            setUserCenterUI4Base(View.VISIBLE);
            setUserCenterUI4Record(View.VISIBLE);
        }else if(action == Action.UI.USER_CENTER_SECURITY.ordinal()){
            setUserCenterUI4Modify(View.GONE);
            setUserCenterUI4Record(View.GONE);
            setUserCenterUI4Base(View.VISIBLE);
            setUserCenterUI4Security(View.VISIBLE);
        }else if(action == Action.UI.USER_CENTER_BASE.ordinal()){
            // The base state only shows the header views and hides no other group, so those stay
            // as the layout declares them.
            setUserCenterUI4Base(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        // Binds every view once; all helper methods assume these fields are already set.
        setContentView(R.layout.egls_agp_eglsusercenter_layout);
        clUserCenterFrame = (ConstraintLayout) findViewById(R.id.cl_usercenter_frame);
        ibUserCenterClose = (ImageButton) findViewById(R.id.ib_usercenter_close);
        ibUserCenterClose.setOnClickListener(this);
        ivUserCenterGuide = (ImageView) findViewById(R.id.iv_usercenter_guide);
        ivUserCenterHead = (ImageView) findViewById(R.id.iv_usercenter_head);
        asmstvUserCenterSecurity = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_usercenter_security);
        asmstvUserCenterSecurity.setOnClickListener(this);
        asmstvUserCenterRechargeRecord = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_usercenter_rechargerecord);
        asmstvUserCenterRechargeRecord.setOnClickListener(this);
        ivUserCenterTopLine = (ImageView) findViewById(R.id.iv_usercenter_topline);
        tvUserCenterVersion = (TextView) findViewById(R.id.tv_usercenter_version);
        tvUserCenterNickname = (TextView) findViewById(R.id.tv_usercenter_nickname);
        ivUserCenterBottomLine = (ImageView) findViewById(R.id.iv_usercenter_bottomline);
        tvUserCenterBottomTip = (TextView) findViewById(R.id.tv_usercenter_bottomtip);
        ibUserCenterBottomModify = (ImageButton) findViewById(R.id.ib_usercenter_bottommodify);
        ibUserCenterBottomModify.setOnClickListener(this);
        ibUserCenterBottomContact = (ImageButton) findViewById(R.id.ib_usercenter_bottomcontact);
        ibUserCenterBottomContact.setOnClickListener(this);

        // phone
        ivSecurityInfoBindMobileFrame = (ImageView) findViewById(R.id.iv_security_infobind_mobile_frame);
        ivSecurityInfoBindMobileIcon = (ImageView) findViewById(R.id.iv_security_infobind_mobile_icon);
        asmstvSecurityInfoBindMobileTip = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_security_infobind_mobile_tip);
        asmstvSecurityInfoBindMobileContent = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_security_infobind_mobile_content);
        ibSecurityInfoBindMobile = (ImageButton) findViewById(R.id.ib_security_infobind_mobile);
        ibSecurityInfoBindMobile.setOnClickListener(this);

        // mail
        ivSecurityInfoBindMailFrame = (ImageView) findViewById(R.id.iv_security_infobind_mail_frame);
        ivSecurityInfoBindMailIcon = (ImageView) findViewById(R.id.iv_security_infobind_mail_icon);
        asmstvSecurityInfoBindMailTip = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_security_infobind_mail_tip);
        asmstvSecurityInfoBindMailContent = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_security_infobind_mail_content);
        ibSecurityInfoBindMail = (ImageButton) findViewById(R.id.ib_security_infobind_mail);
        ibSecurityInfoBindMail.setOnClickListener(this);

        // channel
        ivSecurityInfoBindChannelFrame = (ImageView) findViewById(R.id.iv_security_infobind_channel_frame);
        ivSecurityInfoBindChannelIcon = (ImageView) findViewById(R.id.iv_security_infobind_channel_icon);
        asmstvSecurityInfoBindChannelTip = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_security_infobind_channel_tip);

        // identity
        ivSecurityIdentityFrame =  (ImageView) findViewById(R.id.iv_security_identity_frame);
        ivSecurityIdentityIcon = (ImageView) findViewById(R.id.iv_security_identity_icon);
        asmstvSecurityIdentityTip = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_security_identity_tip);
        asmstvSecurityIdentityContent = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_security_identity_content);
        ibSecurityIdentity = (ImageButton) findViewById(R.id.ib_security_identity);
        ibSecurityIdentity.setOnClickListener(this);

        // record
        lvRechargeRecordList = (ListView)findViewById(R.id.lv_rechargerecord_list);

        // modify
        ivModifyLock = (ImageView)findViewById(R.id.iv_modify_lock);
        tvModifyTitle = (TextView)findViewById(R.id.tv_modify_title);
        ivModifyTopLine = (ImageView)findViewById(R.id.iv_modify_topline);
        etModifyOldPassword = (EditText)findViewById(R.id.et_modify_old_password);
        etModifyNewPassword = (EditText)findViewById(R.id.et_modify_new_password);
        etModifyRecheckPassword = (EditText)findViewById(R.id.et_modify_recheck_password);
        btnModifySubmit = (Button)findViewById(R.id.btn_modify_submit);
        btnModifySubmit.setOnClickListener(this);
        tvModifyTip = (TextView)findViewById(R.id.tv_modify_tip);
    }

    @Override
    protected void initData() {
        // Starts in the base state; a tab is chosen only by a click or by a successful account
        // query.
        action = Action.UI.USER_CENTER_BASE.ordinal();
    }

    @Override
    public void onClick(View v) {
        if(v.equals(ibUserCenterClose)){
            onPressCross(false);
        }else if(v.equals(asmstvUserCenterSecurity)){
            action = Action.UI.USER_CENTER_SECURITY.ordinal();
            changeUI(asmstvUserCenterSecurity);
        }else if(v.equals(asmstvUserCenterRechargeRecord)){
            action = Action.UI.USER_CENTER_RECORD.ordinal();
            changeUI(asmstvUserCenterRechargeRecord);
        }else if(v.equals(ibSecurityIdentity)){
            // Bind and identity launches hide the main frame; onActivityResult shows it again for
            // the results it handles.
            Intent mIntent = new Intent(this,EglsAuthenticationActivity.class);
            mIntent.putExtra("isHideRootBG", true);
            startActivityForResult(mIntent,Action.Step.REAL_NAME_AUTHENTICATION.ordinal());
            clUserCenterFrame.setVisibility(View.GONE);
        }else if(v.equals(ibSecurityInfoBindMobile)){
            // The bound state picks the rebind step as both the clientAction extra and the request
            // code, with isChangeBindMode true. The current mobile and email are passed either
            // way.
            Intent mIntent = new Intent(this,EglsInfoBindActivity.class);
            if(isBindMobile){
                mIntent.putExtra("clientAction",Action.Step.REBIND_MOBILE.ordinal());
                mIntent.putExtra("isChangeBindMode", true);
                mIntent.putExtra("bind_mobile", bindMobile);
                mIntent.putExtra("bind_email", bindEmail);
                startActivityForResult(mIntent,Action.Step.REBIND_MOBILE.ordinal());
            }else{
                mIntent.putExtra("clientAction",Action.Step.BIND_MOBILE.ordinal());
                mIntent.putExtra("isChangeBindMode", false);
                mIntent.putExtra("bind_mobile", bindMobile);
                mIntent.putExtra("bind_email", bindEmail);
                startActivityForResult(mIntent,Action.Step.BIND_MOBILE.ordinal());
            }
            clUserCenterFrame.setVisibility(View.GONE);
        }else if(v.equals(ibSecurityInfoBindMail)){
            Intent mIntent = new Intent(this,EglsInfoBindActivity.class);
            if(isBindMail){
                mIntent.putExtra("clientAction",Action.Step.REBIND_EMAIL.ordinal());
                mIntent.putExtra("isChangeBindMode", true);
                mIntent.putExtra("bind_mobile", bindMobile);
                mIntent.putExtra("bind_email", bindEmail);
                startActivityForResult(mIntent,Action.Step.REBIND_EMAIL.ordinal());
            }
            else{
                mIntent.putExtra("clientAction",Action.Step.BIND_EMAIL.ordinal());
                mIntent.putExtra("isChangeBindMode", false);
                mIntent.putExtra("bind_mobile", bindMobile);
                mIntent.putExtra("bind_email", bindEmail);
                startActivityForResult(mIntent,Action.Step.BIND_EMAIL.ordinal());
            }
            clUserCenterFrame.setVisibility(View.GONE);
        }else if(v.equals(ibUserCenterBottomModify)){
            action = Action.UI.USER_CENTER_MODIFY.ordinal();
            changeUI(ibUserCenterBottomModify);
        }else if(v.equals(btnModifySubmit)){

            // The checks run in order and stop at the first failure: empty old, empty new, empty
            // recheck, then recheck differing from new. Example: old "a", new "b", recheck "c"
            // passes the empty checks and stops at the mismatch toast.
            String strOldPassword = etModifyOldPassword.getText().toString();
            String strNewPassword = etModifyNewPassword.getText().toString();
            String strRecheckPassword = etModifyRecheckPassword.getText().toString();

            if(strOldPassword == null || strOldPassword.equals("")){
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_49));
                return;
            }else if(strNewPassword == null || strNewPassword.equals("")){
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_50));
                return;
            }else if(strRecheckPassword == null || strRecheckPassword.equals("")){
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_52));
                return;
            }else{
                if(!strRecheckPassword.equals(strNewPassword)){
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_56));
                    return;
                }
            }
            // The typed old password must equal the decoded stored password before any request is
            // sent; a mismatch shows a toast and sends nothing. The new password is not compared
            // with the old one.
            String strPassword = AppUtil.deCode(EglsPlatformHelper.getInstance().getSavedAccount().getPassword());

            if (strPassword.equals(strOldPassword)) {
                EglsPlatformHelper.getInstance().changePassword(strOldPassword, strNewPassword, null);
            }else{
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_55));
                return;
            }
        }else if(v.equals(ibUserCenterBottomContact)){
            // The contact button dials a fixed number through AppUtil.
            AppUtil.makePhoneCall(this,"4000000000");
        }
    }

    private void closeSelf(){
        finish();
    }

    /**
     * Modify panel group, including the close button that the base group also toggles.
     */
    private void setUserCenterUI4Modify(int mode){
        ibUserCenterClose.setVisibility(mode);
        ivModifyLock.setVisibility(mode);
        tvModifyTitle.setVisibility(mode);
        ivModifyTopLine.setVisibility(mode);
        etModifyOldPassword.setVisibility(mode);
        etModifyNewPassword.setVisibility(mode);
        etModifyRecheckPassword.setVisibility(mode);
        btnModifySubmit.setVisibility(mode);
        tvModifyTip.setVisibility(mode);
    }
    /**
     * Called on every tab change, not only for the record tab. It always highlights the record
     * label, and only a VISIBLE call starts a pay query.
     */
    private void setUserCenterUI4Record(int mode){

        asmstvUserCenterRechargeRecord.setBackgroundColor(Color.parseColor("#ff6600"));
        asmstvUserCenterSecurity.setBackgroundColor(Color.TRANSPARENT);

        lvRechargeRecordList.setVisibility(mode);

        // In CN publishment the record tab uses the bottom strip for the contact button and hides
        // the modify button.
        if(EglsSupport.getInstance().isCNPublishment()){
            ivUserCenterBottomLine.setVisibility(mode);
            tvUserCenterBottomTip.setVisibility(mode);
            ibUserCenterBottomModify.setVisibility(View.GONE);
            ibUserCenterBottomContact.setVisibility(mode);
        }
        // queryPay runs on a new background thread, and each visit to the tab starts another
        // query. The QUERY_PAY branch of handleResultFromHelper is where hideProgress is called
        // for pay results.
        if(mode == View.VISIBLE){
            showProgress();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    EglsNative.queryPay();
                }
            }).start();
        }
    }
    /**
     * Draws the security tab from the bind flags and the saved account's status. It also runs with
     * mode GONE, so the row texts and icons are refreshed on every tab change.
     */
    private void setUserCenterUI4Security(int mode)
    {
        asmstvUserCenterSecurity.setBackgroundColor(Color.parseColor("#ff6600"));
        asmstvUserCenterRechargeRecord.setBackgroundColor(Color.TRANSPARENT);
        // Status-one accounts get the mobile, mail and optional identity rows plus the modify
        // button; any other status gets only the channel row.
        if(EglsPlatformHelper.getInstance().getSavedAccount().isStatusOne()){
            ivUserCenterBottomLine.setVisibility(mode);
            tvUserCenterBottomTip.setVisibility(mode);

            ibUserCenterBottomModify.setVisibility(mode);
            ibUserCenterBottomContact.setVisibility(View.GONE);

            if(EglsSupport.getInstance().isCNPublishment()){

                // phone
                ivSecurityInfoBindMobileFrame.setVisibility(mode);
                ivSecurityInfoBindMobileIcon.setVisibility(mode);
                asmstvSecurityInfoBindMobileTip.setVisibility(mode);
                asmstvSecurityInfoBindMobileContent.setVisibility(mode);
                ibSecurityInfoBindMobile.setVisibility(mode);

                // The identity row is handled only in government config; once an identity number
                // is recorded it stays hidden regardless of mode. Outside that config its
                // visibility is left unchanged.
                if(ClientConfig.isGovernment()){
                    if(!FormatUtil.isEmpty(EglsNative.getUserIdentityNumber())){
                        ivSecurityIdentityFrame.setVisibility(View.GONE);
                        ivSecurityIdentityIcon.setVisibility(View.GONE);
                        asmstvSecurityIdentityTip.setVisibility(View.GONE);
                        asmstvSecurityIdentityContent.setVisibility(View.GONE);
                        ibSecurityIdentity.setVisibility(View.GONE);
                    }else{
                        ivSecurityIdentityFrame.setVisibility(mode);
                        ivSecurityIdentityIcon.setVisibility(mode);
                        asmstvSecurityIdentityTip.setVisibility(mode);
                        asmstvSecurityIdentityContent.setVisibility(mode);
                        ibSecurityIdentity.setVisibility(mode);
                    }
                }

            }else{

                // Outside CN publishment the mobile row appears only when mobile sign-in is
                // enabled; otherwise its visibility is left unchanged.
                if (ClientConfig.isEnableMobileSignIn) {

                    // phone
                    ivSecurityInfoBindMobileFrame.setVisibility(mode);
                    ivSecurityInfoBindMobileIcon.setVisibility(mode);
                    asmstvSecurityInfoBindMobileTip.setVisibility(mode);
                    asmstvSecurityInfoBindMobileContent.setVisibility(mode);
                    ibSecurityInfoBindMobile.setVisibility(mode);
                }
            }

            // mail
            ivSecurityInfoBindMailFrame.setVisibility(mode);
            ivSecurityInfoBindMailIcon.setVisibility(mode);
            asmstvSecurityInfoBindMailTip.setVisibility(mode);
            asmstvSecurityInfoBindMailContent.setVisibility(mode);
            ibSecurityInfoBindMail.setVisibility(mode);

            // This runs after the mode-based visibility above. For a bound mobile, the button
            // follows mode for this publishment and is hidden elsewhere.
            if(isBindMobile){
                // The bound mobile is shown through getDisplayPhone, with the unbind string as its
                // second argument.
                asmstvSecurityInfoBindMobileContent.setText(EglsPlatformHelper.getInstance().getSavedAccount().getDisplayPhone(true, getString(R.string.egls_agp_text_unbind )));
                ibSecurityInfoBindMobile.setImageResource(R.drawable.kr_132);
                if(EglsSupport.getInstance().isCNPublishment()){
                    ibSecurityInfoBindMobile.setVisibility(mode);
                }else{
                    ibSecurityInfoBindMobile.setVisibility(View.GONE);
                }
            }else{
                // An unbound mobile keeps the button visibility set by mode above and only swaps
                // text and icon.
                asmstvSecurityInfoBindMobileContent.setText(getString(R.string.egls_agp_text_unbind));
                ibSecurityInfoBindMobile.setImageResource(R.drawable.kr_131);
            }
            if(isBindMail){
                asmstvSecurityInfoBindMailContent.setText(EglsPlatformHelper.getInstance().getSavedAccount().getDisplayEmail(true, getString(R.string.egls_agp_text_unbind)));
                ibSecurityInfoBindMail.setImageResource(R.drawable.kr_132);

                // For a bound mail, the button also follows mode for this publishment and is
                // hidden elsewhere.
                ibSecurityInfoBindMail.setVisibility(View.INVISIBLE);
                if(EglsSupport.getInstance().isCNPublishment()){
                    ibSecurityInfoBindMail.setVisibility(mode);
                }else{
                    ibSecurityInfoBindMail.setVisibility(View.GONE);
                }
            }else{
                // An unbound mail likewise keeps the mode-based button visibility and only swaps
                // text and icon.
                asmstvSecurityInfoBindMailContent.setText(getString(R.string.egls_agp_text_unbind));
                ibSecurityInfoBindMail.setImageResource(R.drawable.kr_129);
            }
        }else{
            // channel
            ivSecurityInfoBindChannelFrame.setVisibility(mode);
            ivSecurityInfoBindChannelIcon.setVisibility(mode);
            asmstvSecurityInfoBindChannelTip.setVisibility(mode);

            // The first matching status wins; if none of these statuses matches, the tip keeps its
            // previous text.
            if(EglsPlatformHelper.getInstance().getSavedAccount().isStatusFour()){
                asmstvSecurityInfoBindChannelTip.setText(getString(R.string.egls_agp_sys_tip_68));

            }else if(EglsPlatformHelper.getInstance().getSavedAccount().isStatusFive()){
                asmstvSecurityInfoBindChannelTip.setText(getString(R.string.egls_agp_sys_tip_69));

            }else if(EglsPlatformHelper.getInstance().getSavedAccount().isStatusTwo()){
                asmstvSecurityInfoBindChannelTip.setText(getString(R.string.egls_agp_sys_tip_70));

            }else if(EglsPlatformHelper.getInstance().getSavedAccount().isStatusThree()){
                asmstvSecurityInfoBindChannelTip.setText(getString(R.string.egls_agp_sys_tip_71));

            }else if(EglsPlatformHelper.getInstance().getSavedAccount().isStatusSix()){
                asmstvSecurityInfoBindChannelTip.setText(getString(R.string.egls_agp_sys_tip_76));
            }else if(EglsPlatformHelper.getInstance().getSavedAccount().isStatusEight()){
                asmstvSecurityInfoBindChannelTip.setText(getString(R.string.egls_agp_sys_tip_80));
            }
        }
    }
    /**
     * Header group; it also reloads the nickname from the saved account on every call, whatever
     * the mode.
     */
    private void setUserCenterUI4Base(int mode){
        ibUserCenterClose.setVisibility(mode);
        ivUserCenterGuide.setVisibility(mode);
        ivUserCenterHead.setVisibility(mode);

        asmstvUserCenterSecurity.setVisibility(mode);
        asmstvUserCenterRechargeRecord.setVisibility(mode);

        ivUserCenterTopLine.setVisibility(mode);

        tvUserCenterVersion.setVisibility(mode);
        tvUserCenterVersion.setText("V4.8.931");

        tvUserCenterNickname.setVisibility(mode);
        String text = "";
        // The display last account is preferred; when it is empty, the display account is used
        // instead, passed through AppUtil.deCode.
        if(FormatUtil.isEmpty(EglsPlatformHelper.getInstance().getSavedAccount().getDisplayLastAccount(true))){
            text = AppUtil.deCode(EglsPlatformHelper.getInstance().getSavedAccount().getDisplayAccount(true, true));
        }else{
            text = EglsPlatformHelper.getInstance().getSavedAccount().getDisplayLastAccount(true);
        }
        tvUserCenterNickname.setText(text);
    }
}
