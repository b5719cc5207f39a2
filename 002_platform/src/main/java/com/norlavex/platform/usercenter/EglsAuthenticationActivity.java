/*
 * Collects a name and an identity number and sends them through
 * EglsPlatformHelper.verifyIdentityCard while a progress indicator is up. When the helper's reply
 * to the real-name request arrives, the screen ends with the matching step ordinal as its activity
 * result. Closing with the cross reports cancel instead.
 */
package com.norlavex.platform.usercenter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.utils.LogUtil;

/**
 * Real-name check screen: sends the entered name and identity number for verification and returns
 * Action.Step.REAL_NAME_AUTHENTICATION_SUCCESS, _FAILED or _CANCEL to its caller.
 */
public class EglsAuthenticationActivity extends EglsBaseActivity implements View.OnClickListener {

    private LinearLayout llRealNameRoot;
    private ImageButton ibRealNameClose;
    private EditText etRealNameName;
    private EditText etRealNameNumber;
    private Button btnRealNameSubmit;

    /**
     * Set from the "isHideRootBG" extra, with capital BG. When false, the layout's own background
     * is kept.
     */
    private boolean isHideRootBg = false;

    @Override
    protected void handleResultFromHelper(int state, int request, int response, String message) {
        // Only the check's own answer ends the screen. On success the helper also queries the
        // account, whose answer goes to whichever screen is current by then.
        if (request == Action.Request.REAL_NAME_AUTHENTICATION.ordinal()) {
            hideProgress();
            LogUtil.toast(this, message);
            // Any response other than success counts as failed, not just one specific failure
            // code.
            if (response == Action.Response.SUCCESS.ordinal()) {
                // The result is set before closeSelf, so the caller's onActivityResult receives
                // this ordinal as its resultCode.
                setResult(Action.Step.REAL_NAME_AUTHENTICATION_SUCCESS.ordinal());
            } else {
                setResult(Action.Step.REAL_NAME_AUTHENTICATION_FAILED.ordinal());
            }
            closeSelf();
        }
    }

    @Override
    protected void onPressCross(boolean isBackKey) {
        // The close button also comes here, so both ways of leaving report cancel.
        setResult(Action.Step.REAL_NAME_AUTHENTICATION_CANCEL.ordinal());
        closeSelf();
    }

    @Override
    protected void changeUI(View view) {
        // The user centre keeps its own backdrop behind this screen, so it asks for none here.
        if (isHideRootBg) {
            llRealNameRoot.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_realname_layout);
        llRealNameRoot = (LinearLayout) findViewById(R.id.ll_realname_root);
        ibRealNameClose = (ImageButton) findViewById(R.id.ib_realname_close);
        ibRealNameClose.setOnClickListener(this);
        etRealNameName = (EditText) findViewById(R.id.et_realname_name);
        etRealNameNumber = (EditText) findViewById(R.id.et_realname_number);
        btnRealNameSubmit = (Button) findViewById(R.id.btn_realname_submit);
        btnRealNameSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        isHideRootBg = getIntent().getBooleanExtra("isHideRootBG", false);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibRealNameClose)) {
            onPressCross(false);
        } else if (v.equals(btnRealNameSubmit)) {
            // Both inputs are trimmed, so input made only of spaces counts as empty and nothing is
            // sent.
            String name = etRealNameName.getText().toString().trim();
            String idCard = etRealNameNumber.getText().toString().trim();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
                LogUtil.toast(this, getString(R.string.egls_agp_realname_tip_empty));
            } else {
                // The progress shown here is hidden only when the real-name reply comes back in
                // handleResultFromHelper.
                showProgress();
                EglsPlatformHelper.getInstance().verifyIdentityCard(name, idCard);
            }
        }
    }

    /**
     * This only finishes the screen, so any result must already have been set by whoever calls it.
     */
    private void closeSelf() {
        finish();
    }
}
