/*
 * Builds in code a top banner with a message and an optional switch button, laid out for a
 * FrameLayout parent. The owner calls setup and setMessage, then reset before playShowAnimation.
 * reset is needed because the hide animation keeps the banner moved off the top after it ends.
 */
package com.norlavex.platform.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.platform.R;

/**
 * The banner that slides in at the top after a sign-in: the welcome message and, when switching
 * is enabled, a button that opens the sign-in screen to change the account.
 */
public class EglsFloateBannerView extends LinearLayout {

    private static final long ANIMATION_MS = 300;

    private final TextView message;
    private final Button switchButton;

    public EglsFloateBannerView(Activity activity) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.argb(0xCC, 0x20, 0x20, 0x20));
        message = new TextView(activity);
        message.setTextColor(Color.WHITE);
        // Zero width with weight 1 gives the message all the width the button leaves.
        addView(message, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchButton = new Button(activity);
        switchButton.setText(R.string.egls_agp_banner_switch);
        addView(switchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** With switching enabled the button is shown and calls the listener. */
    public void setup(boolean enableSwitch, View.OnClickListener listener) {
        switchButton.setVisibility(enableSwitch ? VISIBLE : GONE);
        // The listener is set even when the button is GONE; a gone button gets no taps.
        switchButton.setOnClickListener(listener);
    }

    public void reset() {
        clearAnimation();
        setVisibility(VISIBLE);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void playShowAnimation() {
        // Slides from one banner height above its place down to its place in 300 ms.
        TranslateAnimation show = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        show.setDuration(ANIMATION_MS);
        startAnimation(show);
    }

    public void playHideAnimation(Animation.AnimationListener listener) {
        TranslateAnimation hide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        hide.setDuration(ANIMATION_MS);
        // Keeps the banner above the top after the slide ends; visibility is unchanged, and the
        // listener learns when the slide has ended.
        hide.setFillAfter(true);
        hide.setAnimationListener(listener);
        startAnimation(hide);
    }
}
