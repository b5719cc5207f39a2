/*
 * Shows the service agreement, choosing its layout from the configured server type and, for kr,
 * from the app id, with a close button that finishes the screen. initData runs before
 * setContentView because the layout choice depends on serverType.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.support.base.Constants;
import com.norlavex.support.utils.ResUtil;

/**
 * 服务协议界面
 */
public class AGPAgreementActivity extends Activity implements View.OnClickListener {
    // 服务器类型
    private int serverType = -1;
	
	private ImageButton ibHeadClose;
	private int ibHeadCloseId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    initData();
	    // For kr, app ids "500", "501" and "8217" use the zh2 agreement layout and every other id
	    // uses the ko layout; tw has its own layout and all other server types use the default
	    // one.
	    if (serverType == Constants.ServerType.kr.ordinal()) {
	        if(AGPManager.getInstance().getConfig().getAppId().equals("500")
	                ||AGPManager.getInstance().getConfig().getAppId().equals("501")
	                ||AGPManager.getInstance().getConfig().getAppId().equals("8217")){
	            setContentView(ResUtil.getLayoutId(this, "egls_agp_agreement_ko_zh2_layout"));
	        }else{
	            setContentView(ResUtil.getLayoutId(this, "egls_agp_agreement_ko_layout"));
	        }
        } else if (serverType == Constants.ServerType.tw.ordinal()) {
            setContentView(ResUtil.getLayoutId(this, "egls_agp_agreement_tw_layout"));
        } else {
            setContentView(ResUtil.getLayoutId(this, "egls_agp_agreement_layout"));
        }
		
        initViews();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Turns off the transition animation when the screen is left.
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		
		if(vId == ibHeadCloseId){
			this.finish();
		}
	}	
	
	/**
     * 初始化数据
     */
	private void initData(){
	    serverType = AGPManager.getInstance().getConfig().getServerType();
	}
	
	/**
     * 初始化视图
     */
	private void initViews(){
		// Run after setContentView, because the close button only exists once the chosen layout is
		// set.
		ibHeadCloseId = ResUtil.getId(this, "ib_head_close");
		ibHeadClose = (ImageButton) findViewById(ibHeadCloseId);
		ibHeadClose.setOnClickListener(this);
	}
}
