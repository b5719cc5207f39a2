/*
 * Shows a spinner in a padded horizontal row, followed by an optional message and a percentage
 * text, which callers update while the dialog is showing.
 */
package com.norlavex.platform.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small progress dialog: a spinner, an optional message and an optional percentage.
 */
public class LoadingDialog extends Dialog {

    private TextView mMessage;
    private TextView mPercent;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // This is 16 dp truncated to whole pixels, for example 48 px at density 3.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        mMessage.setPadding(padding, 0, 0, 0);
        // The message stays hidden until setMessage is given non-empty text.
        mMessage.setVisibility(View.GONE);
        layout.addView(mMessage);
        mPercent = new TextView(context);
        mPercent.setPadding(padding, 0, 0, 0);
        layout.addView(mPercent);
        setContentView(layout);
        // The percentage starts out visible as "0%", and setShowPercent(false) hides it.
        setProgress(0);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
        // Null or "" hides the message view, so no empty gap sits next to the spinner.
        mMessage.setVisibility(null == message || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setProgress(int progress) {
        // The value is not clamped: 150 shows "150%" and -5 shows "-5%".
        mPercent.setText(progress + "%");
    }

    public void setShowPercent(boolean show) {
        mPercent.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
