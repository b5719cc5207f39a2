/*
 * Shows a notice with the app's label, version and icon, plus optional channel text, and offers a
 * single OK button. The back key's first press is swallowed, so OK is the way out: it asks
 * AGPManager for WRITE_EXTERNAL_STORAGE on the AGPManager activity and then finishes the notice.
 */
package com.norlavex.platform.account;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.ResUtil;

// 提示
public class AGPPermissionActivity extends Activity implements View.OnClickListener {

    private TextView tvPermissionAppName;

    private TextView tvPermissionVersionName;

    private TextView tvPermissionContent;

    private ImageView ivPermissionAppIcon;

    private Button btnPermissionOK;

    /**
     * Ids are stored as each view is looked up; only btnPermissionOKId is compared in onClick.
     */
    private int tvPermissionAppNameId;

    private int tvPermissionVersionNameId;

    private int tvPermissionContentId;

    private int ivPermissionAppIconId;

    private int btnPermissionOKId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "egls_agp_permission_layout"));
        initViews();
    }

    // 键盘监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first back press is consumed so the notice cannot be dismissed; repeated events from
        // a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 屏蔽返回键
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == btnPermissionOKId) {
            // The request is made on the activity held by AGPManager rather than on this notice,
            // which finishes right after.
            AGPManager.getInstance().requestPermission(AGPManager.getInstance().getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            finish();
        }
    }

    private void initViews() {
        tvPermissionAppName = (TextView) findViewById(tvPermissionAppNameId = ResUtil.getId(this, "tv_permission_app_name"));
        // The label and the icon both come from AppUtil.getAppInfo, resolved through this
        // activity's package manager.
        tvPermissionAppName.setText(AppUtil.getAppInfo(this).loadLabel(getPackageManager()));

        tvPermissionVersionName = (TextView) findViewById(tvPermissionVersionNameId = ResUtil.getId(this, "tv_permission_version_name"));
        tvPermissionVersionName.setText(AppUtil.getVersionName(this));

        tvPermissionContent = (TextView) findViewById(tvPermissionContentId = ResUtil.getId(this, "tv_permission_content"));
        // Without a channel tag the content view keeps the text set in the layout.
        if (!TextUtils.isEmpty(AGPManager.getInstance().getChannelTag()))
            tvPermissionContent.setText(AGPManager.getInstance().getChannelTag());

        ivPermissionAppIcon = (ImageView) findViewById(ivPermissionAppIconId = ResUtil.getId(this, "iv_permission_app_icon"));
        ivPermissionAppIcon.setImageDrawable(AppUtil.getAppInfo(this).loadIcon(getPackageManager()));

        btnPermissionOK = (Button) findViewById(btnPermissionOKId = ResUtil.getId(this, "btn_permission_ok"));
        btnPermissionOK.setOnClickListener(this);
    }

}
