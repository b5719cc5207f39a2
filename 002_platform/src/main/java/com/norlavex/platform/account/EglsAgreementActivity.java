/*
 * Shows the agreement text from Settings in a scrolling text view, with a close button that
 * finishes the activity. A caller can pass the boolean intent extra "isHideRootBG" to make the
 * root layout transparent. initData reads that flag and changeUI applies it.
 */
package com.norlavex.platform.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.support.base.Settings;

public class EglsAgreementActivity extends EglsBaseActivity implements View.OnClickListener {

    private ConstraintLayout clAgreementRoot;
    private ImageView ivAgreementFrame;
    private ImageButton ibAgreementClose;
    private TextView tvAgreementContent;
    private ConstraintSet rootConstraintSet = new ConstraintSet();

    /**
     * Defaults to false, so the root keeps its layout background unless the intent extra is true.
     */
    private boolean isHideRootBg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleResultFromHelper(int state, int request, int response, String message) {

    }

    @Override
    protected void onPressCross(boolean isPressQuit) {
        finish();
    }

    /**
     * Uses the views found in initViews, so it must run after them. The background flag only takes
     * effect if initData has already run.
     */
    @Override
    protected void changeUI(View convertView) {
        if (isHideRootBg) {
            clAgreementRoot.setBackgroundColor(Color.TRANSPARENT);
        }
        tvAgreementContent.setText(Settings.agreementText);
        // Without this movement method the TextView does not scroll, and agreement text longer
        // than the view would be cut off.
        tvAgreementContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_eglsagreement_layout);
        clAgreementRoot = (ConstraintLayout) findViewById(R.id.cl_agreement_root);
        ivAgreementFrame = (ImageView) findViewById(R.id.iv_agreement_frame);
        ibAgreementClose = (ImageButton) findViewById(R.id.ib_agreement_close);
        ibAgreementClose.setOnClickListener(this);
        tvAgreementContent = (TextView) findViewById(R.id.tv_agreement_content);
    }

    @Override
    protected void initData() {
        // A missing extra yields false. The key is case sensitive and must match the caller's
        // spelling exactly.
        isHideRootBg = getIntent().getBooleanExtra("isHideRootBG", false);
    }

    @Override
    public void onClick(View v) {
        // Only the close button has this listener. The false argument marks a tap on the cross,
        // but onPressCross here finishes either way.
        if (v.equals(ibAgreementClose)) {
            onPressCross(false);
        }
    }
}
