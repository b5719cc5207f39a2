/*
 * Runs the terms-acceptance screen in one of two modes, chosen by KR publishment or the CR sign-in
 * switch. In that mode the user ticks separate agreement and policy boxes. Otherwise a single
 * agreement text has agree and disagree buttons. Acceptance is kept in the static ClientConfig
 * flags. Once the user accepts, goIndex starts the sign-in activity, records a tracking event,
 * tells the SDK action handler true and finishes. Close and disagree tell the handler false. The
 * refresh methods let other code push newly loaded Settings text into whichever view the current
 * mode uses.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.Group;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.ClientConfig;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.components.EglsTracker;

public class EglsCheckRulesActivity extends EglsBaseActivity implements View.OnClickListener {

    private ImageButton ibCheckRulesClose;
    private Group gCheckRules;
    private TextView tvCheckRulesAgreement; // Global TextView, used to show the terms text
    private Button btnCheckRulesDisagree;
    private Button btnCheckRulesAgree;
    private Group gCheckRulesKR;
    private ImageButton ibCheckRulesAgreementKR;
    private TextView tvCheckRulesAgreementKR;
    private ImageButton ibCheckRulesPolicyKR;
    private TextView tvCheckRulesPolicyKR;
    private TextView tvCheckRulesFooterKR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleResultFromHelper(int state, int request, int response, String message) {

    }

    @Override
    protected void onPressCross(boolean isPressQuit) {
        // In KR or CR mode a partial acceptance is dropped: if only one of the two boxes is
        // checked, both flags go back to false, while a fully checked pair is kept.
        if (EglsSupport.getInstance().isKRPublishment() || ClientConfig.isEnableCRSignIn) {
            if (!ClientConfig.isCheckedAgreement || !ClientConfig.isCheckedPolicy) {
                ClientConfig.isCheckedAgreement = false;
                ClientConfig.isCheckedPolicy = false;
            }
        }
        // When isPressQuit is true nothing more happens here: the handler is not told and the
        // screen stays open.
        if (!isPressQuit) {
            // The handler hears false for a close, the counterpart of the true sent by goIndex.
            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                EglsSupport.getInstance().getSDKActionHandler().onHandleAgreement(false);
            }
            finish();
        }
    }

    @Override
    protected void changeUI(View convertView) {
        ibCheckRulesClose.setOnClickListener(this);
        if (EglsSupport.getInstance().isKRPublishment() || ClientConfig.isEnableCRSignIn) {
            gCheckRulesKR.setVisibility(View.VISIBLE);

            ibCheckRulesAgreementKR.setOnClickListener(this);
            tvCheckRulesAgreementKR.setText(Settings.agreementText);
            tvCheckRulesAgreementKR.setMovementMethod(ScrollingMovementMethod.getInstance());
            ibCheckRulesPolicyKR.setOnClickListener(this);
            tvCheckRulesPolicyKR.setText(Settings.policyText);
            tvCheckRulesPolicyKR.setMovementMethod(ScrollingMovementMethod.getInstance());
            // The footer shows for KR publishment alone. With CR sign-in enabled it is hidden even
            // when KR is also on.
            if (ClientConfig.isEnableCRSignIn) {
                tvCheckRulesFooterKR.setVisibility(View.GONE);
            } else {
                tvCheckRulesFooterKR.setVisibility(View.VISIBLE);
            }
        } else {
            gCheckRules.setVisibility(View.VISIBLE);

            tvCheckRulesAgreement.setText(Settings.agreementText);
            tvCheckRulesAgreement.setMovementMethod(ScrollingMovementMethod.getInstance());
            btnCheckRulesDisagree.setOnClickListener(this);
            btnCheckRulesAgree.setOnClickListener(this);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_checkrules_layout);
        ibCheckRulesClose = (ImageButton) findViewById(R.id.ib_checkrules_close);
        gCheckRules = (Group) findViewById(R.id.g_checkrules);
        tvCheckRulesAgreement = (TextView) findViewById(R.id.tv_checkrules_agreement);
        btnCheckRulesDisagree = (Button) findViewById(R.id.btn_checkrules_disagree);
        btnCheckRulesAgree = (Button) findViewById(R.id.btn_checkrules_agree);
        gCheckRulesKR = (Group) findViewById(R.id.g_checkrules_kr);
        ibCheckRulesAgreementKR = (ImageButton) findViewById(R.id.ib_checkrules_agreement_kr);
        tvCheckRulesAgreementKR = (TextView) findViewById(R.id.tv_checkrules_agreement_kr);
        ibCheckRulesPolicyKR = (ImageButton) findViewById(R.id.ib_checkrules_policy_kr);
        tvCheckRulesPolicyKR = (TextView) findViewById(R.id.tv_checkrules_policy_kr);
        tvCheckRulesFooterKR = (TextView) findViewById(R.id.tv_checkrules_footer_kr);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibCheckRulesClose)) {
            onPressCross(false);
        } else if (v.equals(btnCheckRulesAgree)) {
            // Agree in the plain layout sets only the agreement flag and leaves the policy flag as
            // it was, then goes straight on to sign-in.
            ClientConfig.isCheckedAgreement = true;
            goIndex();
        } else if (v.equals(btnCheckRulesDisagree)) {
            // Disagree clears the flag before closing, so the handler is told false and the
            // activity finishes.
            ClientConfig.isCheckedAgreement = false;
            onPressCross(false);
        } else if (v.equals(ibCheckRulesAgreementKR)) {
            // a short text means the agreement has not been loaded yet
            if (Settings.agreementText.length() > 100) {
                // Each tap flips the flag and swaps the checkbox image. The policy flag is not
                // touched.
                if (ClientConfig.isCheckedAgreement) {
                    ClientConfig.isCheckedAgreement = false;
                    ibCheckRulesAgreementKR.setImageResource(R.drawable.kr_74);
                } else {
                    ClientConfig.isCheckedAgreement = true;
                    ibCheckRulesAgreementKR.setImageResource(R.drawable.kr_40);
                }
                // Sign-in opens as soon as both flags are true, with no separate confirm button.
                // For example, if the policy is already checked, this tap checking the agreement
                // moves on at once.
                if (ClientConfig.isCheckedAgreement && ClientConfig.isCheckedPolicy) {
                    goIndex();
                }
            } else {
                // Nothing is toggled while the text is short. The tap only requests the text, so
                // the user must tap again after it has loaded.
                EglsPlatformHelper.getInstance().loadAgreement();
            }
        } else if (v.equals(ibCheckRulesPolicyKR)) {
            if (Settings.policyText.length() > 100) {
                if (ClientConfig.isCheckedPolicy) {
                    ClientConfig.isCheckedPolicy = false;
                    ibCheckRulesPolicyKR.setImageResource(R.drawable.kr_74);
                } else {
                    ClientConfig.isCheckedPolicy = true;
                    ibCheckRulesPolicyKR.setImageResource(R.drawable.kr_40);
                }
                if (ClientConfig.isCheckedAgreement && ClientConfig.isCheckedPolicy) {
                    goIndex();
                }
            } else {
                // Same as the agreement branch: a short policy text triggers a load instead of a
                // toggle.
                EglsPlatformHelper.getInstance().loadPolicy();
            }
        }
    }

    /**
     * The policy view exists only in the KR / CR layout. The null check covers a call that arrives
     * before initViews.
     */
    public void refreshOperationPolicy() {
        if ((EglsSupport.getInstance().isKRPublishment() || ClientConfig.isEnableCRSignIn) && null != tvCheckRulesPolicyKR) {
            EglsTester.printDebug("EglsCheckRulesActivity -> refreshOperationPolicy()");
            // Only the text is replaced. The scrolling movement method set in changeUI stays on
            // the view.
            tvCheckRulesPolicyKR.setText(Settings.policyText);
        }
    }

    /**
     * The view is chosen as changeUI chooses the layout.
     */
    public void refreshAgreement() {
        if (EglsSupport.getInstance().isKRPublishment() || ClientConfig.isEnableCRSignIn) {
            if (null != tvCheckRulesAgreementKR) {
                EglsTester.printDebug("EglsCheckRulesActivity -> refreshAgreement()");
                tvCheckRulesAgreementKR.setText(Settings.agreementText);
            }
        } else {
            if (null != tvCheckRulesAgreement) {
                EglsTester.printDebug("EglsCheckRulesActivity -> refreshAgreement()");
                tvCheckRulesAgreement.setText(Settings.agreementText);
            }
        }
    }

    private void goIndex() {
        // Starts sign-in, records the agree event, tells the handler true and then finishes this
        // screen. The ClientConfig flags stay set after this screen closes.
        startActivity(new Intent(this, EglsSignInActivity.class));
        EglsTracker.trackEventCustom("event_terms_agree", null);
        if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleAgreement(true);
        }
        finish();
    }
}
