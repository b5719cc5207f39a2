/*
 * Builds the SDK's message dialog. Builder collects a title, a message, a cancelable flag and up
 * to two button texts with their listeners; create() then makes the themed dialog, fills its views
 * and wires each button through setButton. A button with a null text is hidden. A button with a
 * listener passes the dialog and its BUTTON_POSITIVE or BUTTON_NEGATIVE code to that listener, and
 * a button without one just dismisses. Builder changes made after create() do not reach a dialog
 * that already exists.
 */
package com.norlavex.support.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlavex.support.R;

/**
 * The SDK's message dialog: a title, a message and one or two buttons. Build it with Builder.
 */
public class EglsDialog extends Dialog {

    /**
     * The constructor is private, so only Builder.create makes dialogs. The content view is set
     * here so that the findViewById calls in create and setButton can find the title, message and
     * button views.
     */
    private EglsDialog(Context context) {
        super(context, R.style.EglsSupportDialogTheme);
        setContentView(R.layout.egls_support_dialog_layout);
    }

    /** A button that calls listener with the dialog, or is hidden without a text. */
    private void setButton(int id, final int which, String text, final DialogInterface.OnClickListener listener) {
        Button button = (Button) findViewById(id);
        // Only null hides the button. An empty string still shows a blank button.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener replaces the default dismiss. The dialog stays open unless the
                // listener dismisses it itself.
                if (listener != null) {
                    listener.onClick(EglsDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        /**
         * Defaults to true, so the back key cancels the dialog unless setCancelable(false) is
         * called.
         */
        private boolean mCancelable = true;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * A later call replaces the text and the listener. Passing a null text hides the positive
         * button.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public EglsDialog create() {
            EglsDialog dialog = new EglsDialog(mContext);
            ((TextView) dialog.findViewById(R.id.tv_egls_support_dialog_title)).setText(mTitle);
            ((TextView) dialog.findViewById(R.id.tv_egls_support_dialog_message)).setText(mMessage);
            // The which code given here is what the listener receives, so a single listener can
            // tell the two buttons apart.
            dialog.setButton(R.id.btn_egls_support_dialog_positive, DialogInterface.BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            dialog.setButton(R.id.btn_egls_support_dialog_negative, DialogInterface.BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }
}
