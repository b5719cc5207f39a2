/*
 * Shows the intelligence-feature page in one of two layouts chosen by app id, with a close button
 * that finishes it.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.support.utils.ResUtil;

// 智能手机增强功能
public class AGPIntelligenceActivity extends Activity implements View.OnClickListener {

    private ImageButton ibHeadClose;

    private int ibHeadCloseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app ids 500, 501 and 8217 get the zh2 layout; every other id gets the plain ko
        // layout.
        if (AGPManager.getInstance().getConfig().getAppId().equals("500")
                || AGPManager.getInstance().getConfig().getAppId().equals("501")
                || AGPManager.getInstance().getConfig().getAppId().equals("8217"))
            setContentView(ResUtil.getLayoutId(this, "egls_agp_intelligence_ko_zh2_layout"));
        else
            setContentView(ResUtil.getLayoutId(this, "egls_agp_intelligence_ko_layout"));

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero animations turn off the transition when the page leaves the foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == ibHeadCloseId) {
            finish();
        }
    }

    private void initViews() {
        // 获取控件链接
        ibHeadClose = (ImageButton) findViewById(ibHeadCloseId = ResUtil.getId(this, "ib_head_close"));
        ibHeadClose.setOnClickListener(this);
    }

}
