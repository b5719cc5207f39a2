/*
 * Shows the policy text from Settings in a scrolling text view. The only control is a close
 * button, which finishes the activity through onPressCross.
 */
package com.norlavex.platform.account;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.support.base.Settings;

public class EglsPolicyActivity extends EglsBaseActivity implements View.OnClickListener {

    private ImageButton ibPolicyClose;
    private TextView tvPolicyContent;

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

    @Override
    protected void changeUI(View convertView) {
        // Uses the view found in initViews, so it must run after it. The text is whatever
        // Settings.policyText holds at that moment, and this class does not refresh it later.
        tvPolicyContent.setText(Settings.policyText);
        tvPolicyContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_policy_layout);
        ibPolicyClose = (ImageButton) findViewById(R.id.ib_policy_close);
        ibPolicyClose.setOnClickListener(this);
        tvPolicyContent = (TextView) findViewById(R.id.tv_policy_content);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // The isPressQuit value makes no difference, since onPressCross here always finishes.
        if (v.equals(ibPolicyClose)) {
            onPressCross(false);
        }
    }
}
