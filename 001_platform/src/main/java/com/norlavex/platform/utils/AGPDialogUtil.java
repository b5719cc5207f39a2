/*
 * Builds and shows a CustomDialog with a positive button and, only when a negative callback is
 * given, a negative one. show is the one-button form and passes null for the negative text and
 * callback. Null title and message become empty strings, and a null button text is filled from the
 * egls_agp_dialog_text_2 or egls_agp_dialog_text_3 resource. The builder and dialog sit in static
 * fields that each call overwrites, so they refer only to the most recent dialog.
 */
package com.norlavex.platform.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.norlavex.platform.components.CustomDialog;
import com.norlavex.platform.interfaces.AGPDialogCallBack;
import com.norlavex.support.utils.ResUtil;

/**
 * Dialog tools
 */
public class AGPDialogUtil
{
    private static CustomDialog.Builder dialogBuilder = null;
    private static CustomDialog dialog = null;

    // Show only the confirm button
    public static void show(final Context context, String title, String message, String positiveButtonText, final AGPDialogCallBack positiveCallback)
    {
        showWithCallbacks(context, title, message, positiveButtonText, positiveCallback, null, null);
    }

    // Show the confirm and cancel buttons
    public static void showWithCallbacks(final Context context,
                                         String title,
                                         String message,
                                         String positiveButtonText,
                                         final AGPDialogCallBack positiveCallback,
                                         String negativeButtonText,
                                         final AGPDialogCallBack negativeCallback)
    {
        dialogBuilder = new CustomDialog.Builder(context);

        if (null == title)
        {
            title = "";
        }

        dialogBuilder.setTitle(title);

        if (null == message)
        {
            message = "";
        }

        dialogBuilder.setMessage(message);

        if (null == positiveButtonText)
        {
            // If the resource lookup throws, the stack trace is printed and the text stays null,
            // which is then passed to the builder as is.
            try
            {
                positiveButtonText = context.getResources().getString(ResUtil.getStringId(context, "egls_agp_dialog_text_2"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        dialogBuilder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Pressing the button only forwards to the callback when one is given; nothing
                // here dismisses the dialog, so callbacks call dismiss themselves.
                if (null != positiveCallback)
                {
                    positiveCallback.dialogCallBack(dialog, which);
                }
            }
        });

        // A negative text given without a callback is ignored, because the negative button is only
        // added when negativeCallback is set.
        if (null != negativeCallback)
        {
            if (null == negativeButtonText)
            {
                try
                {
                    negativeButtonText = context.getResources().getString(ResUtil.getStringId(context, "egls_agp_dialog_text_3"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            dialogBuilder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (null != negativeCallback)
                    {
                        negativeCallback.dialogCallBack(dialog, which);
                    }
                }
            });
        }
        else
        {
            // The one-button dialog is marked non-cancelable, leaving the positive button as its
            // exit.
            dialogBuilder.setCancelable(false); // Disable cancel
        }

        dialog = dialogBuilder.create();

        // The dialog is still built when context is null, but show is skipped.
        if (null != context)
        {
            dialog.show();
        }
    }
}
