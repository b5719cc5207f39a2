/*
 * Shows one promotion prompt, chosen by the activityType extra, and opens the matching store,
 * Facebook or LINE page. initData reads the extras, initViews binds the buttons, and changeUI
 * fills in the title and text and shows the buttons for that type. Each action button maps to one
 * callback slot in EglsPlatformHelper, and the button's visibility records whether the action is
 * still unanswered: answering hides the button, and closing answers only the visible ones, so no
 * action is answered twice.
 */
package com.norlavex.platform.others;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.utils.LogUtil;

/**
 * Operation screen of EglsPlatform.Social: five-star review, Facebook join/share or LINE friend.
 * Each action answers the callback stored for it with onAction(0, opened uri); closing the screen
 * answers every action still shown with onAction(1, "").
 */
public class EglsOperationActivity extends EglsBaseActivity implements View.OnClickListener {

    private ImageButton ibOperationClose;
    private TextView tvOperationTitle;
    private TextView tvOperationContent;
    private Button btnOperationRate;
    private Button btnOperationLater;
    private Button btnOperationJoin;
    private Button btnOperationShare;
    private Button btnOperationLine;

    /**
     * "APP_RATING", "FACEBOOK_OPERATION" or "LINE_PROMOTION".
     */
    private String activityType = "";
    /**
     * These flags are read only in the Facebook flow, where each one decides whether its button
     * appears.
     */
    private boolean isEnableJoin = false;
    private boolean isEnableShare = false;

    /**
     * Nothing on this screen sends a helper request, so replies are left unhandled.
     */
    @Override
    protected void handleResultFromHelper(int state, int request, int response, String message) {

    }

    @Override
    protected void onPressCross(boolean isBackKey) {
        // The actions not taken are answered as declined.
        for (Button button : new Button[]{btnOperationRate, btnOperationJoin, btnOperationShare, btnOperationLine}) {
            // Visibility at close time tells which actions are still open. An action already taken
            // through handleAction has its button hidden, so it is not answered again.
            if (button.getVisibility() == View.VISIBLE && null != getCallback(button)) {
                getCallback(button).onAction(1, "");
            }
        }
        finish();
    }

    @Override
    protected void changeUI(View view) {
        // An unknown or missing type matches no branch, which leaves the title, text and buttons
        // as the layout has them.
        if ("APP_RATING".equals(activityType)) {
            tvOperationTitle.setText(getString(R.string.egls_agp_operation_rating_title));
            tvOperationContent.setText(getString(R.string.egls_agp_operation_rating_content));
            btnOperationRate.setVisibility(View.VISIBLE);
            btnOperationLater.setVisibility(View.VISIBLE);
        } else if ("FACEBOOK_OPERATION".equals(activityType)) {
            tvOperationTitle.setText(getString(R.string.egls_agp_operation_facebook_title));
            tvOperationContent.setText(getString(R.string.egls_agp_operation_facebook_content));
            // When both flags are false, neither Facebook button is shown.
            btnOperationJoin.setVisibility(isEnableJoin ? View.VISIBLE : View.GONE);
            btnOperationShare.setVisibility(isEnableShare ? View.VISIBLE : View.GONE);
        } else if ("LINE_PROMOTION".equals(activityType)) {
            tvOperationTitle.setText(getString(R.string.egls_agp_operation_line_title));
            tvOperationContent.setText(getString(R.string.egls_agp_operation_line_content));
            btnOperationLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_operation_layout);
        ibOperationClose = (ImageButton) findViewById(R.id.ib_operation_close);
        ibOperationClose.setOnClickListener(this);
        tvOperationTitle = (TextView) findViewById(R.id.tv_operation_title);
        tvOperationContent = (TextView) findViewById(R.id.tv_operation_content);
        btnOperationRate = (Button) findViewById(R.id.btn_operation_rate);
        btnOperationRate.setOnClickListener(this);
        btnOperationLater = (Button) findViewById(R.id.btn_operation_later);
        btnOperationLater.setOnClickListener(this);
        btnOperationJoin = (Button) findViewById(R.id.btn_operation_join);
        btnOperationJoin.setOnClickListener(this);
        btnOperationShare = (Button) findViewById(R.id.btn_operation_share);
        btnOperationShare.setOnClickListener(this);
        btnOperationLine = (Button) findViewById(R.id.btn_operation_line);
        btnOperationLine.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String type = getIntent().getStringExtra("activityType");
        // A missing extra becomes "", which matches no prompt type.
        activityType = null == type ? "" : type;
        isEnableJoin = getIntent().getBooleanExtra("isEnableJoin", false);
        isEnableShare = getIntent().getBooleanExtra("isEnableShare", false);
    }

    @Override
    public void onClick(View v) {
        // Built on every click. It serves as the rating fallback and as the link that the share
        // action posts.
        String storePage = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // "Later" declines just as closing does: every visible action gets onAction(1, ""), and
        // then the screen ends.
        if (v.equals(ibOperationClose) || v.equals(btnOperationLater)) {
            onPressCross(false);
        } else if (v.equals(btnOperationRate)) {
            // The store app first, the store's web page when no store app is there.
            handleAction(btnOperationRate, "market://details?id=" + getPackageName(), storePage);
        } else if (v.equals(btnOperationJoin)) {
            // The page path is this app's package name.
            handleAction(btnOperationJoin, "https://www.facebook.com/" + getPackageName());
        } else if (v.equals(btnOperationShare)) {
            // Uri.encode escapes the ':', '/', '?' and '=' in the store address, so the whole
            // address arrives as a single value of the u parameter.
            handleAction(btnOperationShare, "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(storePage));
        } else if (v.equals(btnOperationLine)) {
            handleAction(btnOperationLine, "https://line.me/R/ti/p/@" + getPackageName());
        }
    }

    /**
     * The callback each action answers, in the helper slot EglsPlatform.Support stored it in.
     */
    private OnSimpleActionCallback getCallback(Button button) {
        if (button.equals(btnOperationRate)) {
            // The rating answer goes to the login slot, join to logout, share to bind and the LINE
            // action to unbind. The slot is read on every call, so an empty slot simply skips the
            // answer.
            return EglsPlatformHelper.getInstance().getLoginCallback();
        } else if (button.equals(btnOperationJoin)) {
            return EglsPlatformHelper.getInstance().getLogoutCallback();
        } else if (button.equals(btnOperationShare)) {
            return EglsPlatformHelper.getInstance().getBindCallback();
        } else {
            // Any other button falls into this branch, which covers the LINE action.
            return EglsPlatformHelper.getInstance().getUnbindCallback();
        }
    }

    /**
     * Opens the first page that some app can show. The action is answered once: its button goes,
     * and the screen closes when no action is left.
     */
    private void handleAction(Button button, String... uris) {
        // The uris are tried in order, and only ActivityNotFoundException moves on to the next
        // one, so the first uri that starts is the one reported. For example, rating on a device
        // without a store app opens the web store page and answers onAction(0, that web address).
        for (String uri : uris) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (ActivityNotFoundException e) {
                LogUtil.debug("EglsOperationActivity -> handleAction():" + e.getMessage());
                continue;
            }
            button.setVisibility(View.GONE);
            if (null != getCallback(button)) {
                getCallback(button).onAction(0, uri);
            }
            // The screen closes once neither Facebook button is showing. In the Facebook flow with
            // both buttons enabled, joining leaves share visible, so the screen stays until share
            // is also used or the screen is closed.
            if (btnOperationJoin.getVisibility() != View.VISIBLE && btnOperationShare.getVisibility() != View.VISIBLE) {
                finish();
            }
            return;
        }
        // When no uri opens, the button stays and the action stays unanswered, so the user can
        // retry it or decline it by closing.
        LogUtil.toast(this, getString(R.string.egls_agp_operation_no_app));
    }
}
