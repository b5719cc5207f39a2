/*
 * Builds the floating menu as a row of text items, each reporting a fixed position to the
 * callback. Items 3 and 4 are added only when their condition holds, so the menu has three to five
 * children. A position stays the same when items before it are left out.
 */
package com.norlavex.platform.views;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.ClientConfig;
import com.norlavex.support.components.EglsSupport;

/**
 * The menu that opens beside the floating icon. Items, by position: 0 user centre (or bind),
 * 1 agreement, 2 policy, 3 Naver cafe (KR publishment only), 4 logout (when enabled).
 */
public class FloatMenuView extends LinearLayout {

    private static final int ITEM_WIDTH_DP = 64;
    private static final int ITEM_HEIGHT_DP = 48;

    private final Activity activity;
    private OnFloatMenuClickCallback callback;

    public FloatMenuView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(HORIZONTAL);
        addItem(0, R.string.egls_agp_floatmenu_usercenter);
        addItem(1, R.string.egls_agp_floatmenu_agreement);
        addItem(2, R.string.egls_agp_floatmenu_policy);
        if (EglsSupport.getInstance().isKRPublishment()) {
            addItem(3, R.string.egls_agp_floatmenu_navercafe);
        }
        if (ClientConfig.isEnableFloateMenuLogout) {
            addItem(4, R.string.egls_agp_floatmenu_logout);
        }
        // Must run after the last addItem, since the width counts the children.
        setLayoutParams(new LayoutParams(getDisplayWidth(), dp(ITEM_HEIGHT_DP)));
    }

    public void setOnFloatMenuClickCallback(OnFloatMenuClickCallback callback) {
        this.callback = callback;
    }

    public int getDisplayWidth() {
        // For example, four items at density 2 give 4 × 128 = 512 px.
        return getChildCount() * dp(ITEM_WIDTH_DP);
    }

    public void setBackground(int drawableRes) {
        setBackgroundResource(drawableRes);
    }

    private void addItem(final int position, int textRes) {
        TextView item = new TextView(activity);
        item.setText(textRes);
        item.setGravity(Gravity.CENTER);
        // The callback is read at click time, so it can be set after construction; with none set,
        // taps do nothing.
        item.setOnClickListener(v -> {
            if (callback != null) {
                callback.onItemClick(position);
            }
        });
        addView(item, new LayoutParams(dp(ITEM_WIDTH_DP), LayoutParams.MATCH_PARENT));
    }

    private int dp(int value) {
        // For example, 48 dp at density 1.5 rounds to 72 px.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    public interface OnFloatMenuClickCallback {
        void onItemClick(int position);
    }
}
