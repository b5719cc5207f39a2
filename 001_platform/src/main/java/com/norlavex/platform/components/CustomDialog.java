/*
 * Builds a titled message dialog in code rather than from a layout. The Builder collects the
 * texts, buttons and cancelability, and create() lays out a vertical column of title, message and
 * a horizontal row of buttons, then wires each button to its listener together with the dialog and
 * its DialogInterface button constant. Nothing here shows the dialog: the caller calls show() on
 * what create() returns.
 */
package com.norlavex.platform.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain message dialog with a title and up to two buttons, made through its Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // This call must come before any content is set, and create() calls setContentView only
        // after construction, which keeps that order. The title is drawn by its own TextView
        // instead of the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * Defaults to true, so the back key closes the dialog unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // This is 16 dp converted to pixels and truncated, so at density 2.0 it is 32 px. It
            // pads the whole column and also sits above and below the message.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            layout.addView(titleView);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setPadding(0, padding, 0, padding);
            layout.addView(messageView);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // A button appears only when its listener is non-null, so text set without a listener
            // gives no button. The negative button is added first, so it sits to the left of the
            // positive one.
            if (null != negativeButtonClickListener) {
                buttons.addView(button(dialog, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE));
            }
            if (null != positiveButtonClickListener) {
                buttons.addView(button(dialog, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE));
            }
            layout.addView(buttons);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private Button button(final CustomDialog dialog, String text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pressing a button does not dismiss the dialog. The listener must call
                    // dismiss() on the dialog it receives if the dialog should close.
                    listener.onClick(dialog, which);
                }
            });
            return button;
        }
    }
}
