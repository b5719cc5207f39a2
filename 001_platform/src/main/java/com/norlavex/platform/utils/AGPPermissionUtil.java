/*
 * Requests one Android runtime permission at a time and reports the outcome to an
 * OnPermissionCallback through onActive, onClosed or onContinue. requestRuntimePermission stores
 * the callback in a static field and starts either the overlay settings screen or a system
 * permission request, both with request code 86868. The host activity must forward
 * onActivityResult and onRequestPermissionsResult here, and those methods act only on that code. A
 * refusal leads to a warning dialog offering close (onClosed with false) or continue (onContinue),
 * while a permanent refusal ends in onClosed with true. Dialog texts depend on whether AGPManager
 * reports being initialized.
 */
package com.norlavex.platform.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.Logger;
import com.norlavex.platform.interfaces.AGPDialogCallBack;
import com.norlavex.platform.interfaces.OnPermissionCallback;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.ResUtil;

public class AGPPermissionUtil
{
    /**
     * Shared by all methods below; each request replaces it, so a result arriving after a newer
     * request goes to the newer caller's callback.
     */
    private static OnPermissionCallback permissionCallback = null;

    public static int getPermissionState(Activity activity, String permissionName)
    {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED as reported by
        // ContextCompat.
        return ContextCompat.checkSelfPermission(activity, permissionName);
    }

    public static void requestRuntimePermission(final Activity activity, final String permissionName, OnPermissionCallback callback)
    {
        Logger.log("[AGPTools - requestRuntimePermission():permissionName = " + permissionName + "]");

        permissionCallback = callback;

        // No request is made when runtime permissions do not apply or the permission is already
        // granted; onActive is called at once if a callback is set. For example, a device on API
        // 30 running an app that targets 22 makes needsRuntimeRequest false, so no dialog appears.
        if (!needsRuntimeRequest(activity, permissionName) || (getPermissionState(activity, permissionName) == PackageManager.PERMISSION_GRANTED))
        {
            if (null != permissionCallback)
            {
                permissionCallback.onActive(activity, permissionName);
            }

            return;
        }

        // Special judgment needs OVERLAY permission
        if (permissionName.equals(Manifest.permission.SYSTEM_ALERT_WINDOW))
        {
            if (Settings.canDrawOverlays(activity)) // DEVICE HAS BEEN AUTHORIZED
            {
                if (null != permissionCallback)
                {
                    permissionCallback.onActive(activity, permissionName);
                }

                return;
            }
            else
            {
                // THE USER HAS REFUSED THE OVERLAY PERMISSION BEFORE, REPORT IT AS CLOSED WITHOUT ASKING AGAIN
                if (isOverlayRefused() && null != permissionCallback && !AGPManager.getInstance().isInitialized())
                {
                    permissionCallback.onClosed(activity, permissionName, true);

                    return;
                }

                String title = activity.getString(ResUtil.getStringId(activity, "egls_agp_dialog_text_1"));
                String message = activity.getString(ResUtil.getStringId(activity, "egls_agp_permission_request_systemalertwindow"));
                String positiveText = activity.getString(ResUtil.getStringId(activity, "egls_agp_dialog_text_2"));
                String negativeText = activity.getString(ResUtil.getStringId(activity, "egls_agp_dialog_text_3"));

                AGPDialogUtil.showWithCallbacks(activity, title, message, positiveText, new AGPDialogCallBack()
                {
                    @Override
                    public void dialogCallBack(DialogInterface dialog, int which)
                    {
                        // Opens the overlay settings page for this package; the return is handled
                        // in onActivityResult under request code 86868.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);

                        intent.setData(Uri.parse("package:" + activity.getPackageName()));

                        activity.startActivityForResult(intent, 86868);

                        dialog.dismiss();
                    }
                }, negativeText, new AGPDialogCallBack()
                {
                    @Override
                    public void dialogCallBack(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        // SHOW PERMISSION ALART
                        showPermissionWarning(activity, permissionName);
                    }
                });
            }
        }
        else // Other permissions
        {
            // Activity.requestPermissions exists from API 23; this branch is reached only when
            // needsRuntimeRequest is true, which for these permissions requires API 23 or later,
            // and the answer arrives in onRequestPermissionsResult.
            activity.requestPermissions(new String[]{permissionName}, 86868);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        Logger.log("[AGPTools - onActivityResult():permissionName = " + Manifest.permission.SYSTEM_ALERT_WINDOW + "]");

        // Only 86868 is handled, and the outcome is decided by Settings.canDrawOverlays, so
        // resultCode and data are not consulted; a refusal shows the warning rather than reporting
        // onClosed directly.
        switch (requestCode)
        {
            case 86868: // REQUEST PERMISSION SPECIAL
                if (Settings.canDrawOverlays(activity)) // PERMISSION IS OPEN(PASS)
                {
                    if (null != permissionCallback)
                    {
                        permissionCallback.onActive(activity, Manifest.permission.SYSTEM_ALERT_WINDOW);
                    }
                }
                else // PERMISSION IS NOT OPEN(REJECT)
                {
                    showPermissionWarning(activity, Manifest.permission.SYSTEM_ALERT_WINDOW);
                }
                break;
        }
    }

    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 86868:
                // An empty permissions array means the request was interrupted; no callback is
                // invoked, so the caller hears nothing for this request.
                if (permissions.length == 0) // THE REQUEST WAS INTERRUPTED
                {
                    break;
                }

                // Only the first entry is examined, matching the single-name array built in
                // requestRuntimePermission.
                final String permissionName = permissions[0];

                Logger.log("[AGPTools - onRequestPermissionsResult():permissionName = " + permissionName + "]");

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (null != permissionCallback)
                    {
                        permissionCallback.onActive(activity, permissionName);
                    }
                }
                else // PERMISSION IS REJECTED
                {
                    // After a denial, shouldShowRequestPermissionRationale is true while the
                    // system still allows asking again, so the warning is shown; false means
                    // further requests are blocked and the final dialog below is used.
                    if (activity.shouldShowRequestPermissionRationale(permissionName))
                    {
                        showPermissionWarning(activity, permissionName);
                    }
                    else // PERMANENTLY REJECT THIS PERMISSION
                    {
                        String message = "";
                        
                        if (AGPManager.getInstance().isInitialized())
                        {
                            message = activity.getString(ResUtil.getStringId(activity, "egls_agp_permission_nolonger_exit"));
                        }
                        else
                        {
                            message = activity.getString(ResUtil.getStringId(activity, "egls_agp_permission_nolonger"));
                        }

                        // A null button text makes AGPDialogUtil use its default label; the single
                        // button reports onClosed with true, marking the refusal as final.
                        AGPDialogUtil.show(activity, activity.getString(ResUtil.getStringId(activity, "egls_agp_dialog_text_1")), message, null, new AGPDialogCallBack()
                        {
                            @Override
                            public void dialogCallBack(DialogInterface dialog, int which)
                            {
                                if (null != permissionCallback)
                                {
                                    permissionCallback.onClosed(activity, permissionName, true);
                                }

                                dialog.dismiss();
                            }
                        });
                    }
                }

                break;
        }
    }
    
    private static boolean isOverlayRefused()
    {
        // The player properties file is reloaded on every call so a value written since the last
        // load is seen. Null or empty properties, a missing key or an empty value give false;
        // otherwise Boolean.parseBoolean decides, so only "true" in any letter case gives true and
        // "yes" gives false.
        boolean isRefused = false;

        // reload props
        FileUtil.loadPropFile(AGPManager.getInstance().getPlayerPropFile(), AGPManager.getInstance().getPlayerProps());

        if (null != AGPManager.getInstance().getPlayerProps() && AGPManager.getInstance().getPlayerProps().size() > 0)
        {
            String refusedValue = AGPManager.getInstance().getPlayerProps().get("isRefusedDrawOverlays");

            if (TextUtils.isEmpty(refusedValue))
            {
                isRefused = false;
            }
            else
            {
                isRefused = Boolean.parseBoolean(refusedValue);
            }
        }

        return isRefused;
    }

    private static boolean needsRuntimeRequest(Activity activity, String permissionName)
    {
        boolean needsRuntime = false;

        // Overlay depends only on the device level, API 23 or later. Other permissions need both
        // device and targetSdkVersion at 23 or later; for example device 33 with target 22 returns
        // false, so requestRuntimePermission reports onActive without asking.
        int targetApiVersion = activity.getApplicationInfo().targetSdkVersion;
        int deviceApiVersion = Build.VERSION.SDK_INT;

        AGPDebugUtil.printInfo("target api version = " + targetApiVersion);
        AGPDebugUtil.printInfo("device api version = " + deviceApiVersion);

        if (permissionName.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) // OVERLAY PERMISSION HAS ITS OWN LOGIC, FROM API 23 WHATEVER THE TARGET
        {
            return deviceApiVersion >= Build.VERSION_CODES.M;
        }

        if (deviceApiVersion >= Build.VERSION_CODES.M && targetApiVersion >= Build.VERSION_CODES.M)
        {
            needsRuntime = true;
        }

        return needsRuntime;
    }

    private static void showPermissionWarning(final Activity activity, final String permissionName)
    {
        String title = activity.getString(ResUtil.getStringId(activity, "egls_agp_dialog_text_1"));
        // Once AGPManager is initialized, one generic message is used for every permission; before
        // that GET_ACCOUNTS, SYSTEM_ALERT_WINDOW and WRITE_EXTERNAL_STORAGE each get their own
        // text and any other permission a generic one.
        String message = "";

        // Warning text depends on the SDK state and the permission
        if (AGPManager.getInstance().isInitialized())
        {
            message = activity.getString(ResUtil.getStringId(activity, "egls_agp_permission_warning_nec_perms"));
        }
        else
        {
            if (permissionName.equals(Manifest.permission.GET_ACCOUNTS))
            {
                message = activity.getString(ResUtil.getStringId(activity, "egls_agp_permission_warning_getaccounts"));
            }
            else if (permissionName.equals(Manifest.permission.SYSTEM_ALERT_WINDOW))
            {
                message = activity.getString(ResUtil.getStringId(activity, "egls_agp_permission_warning_systemalertwindow"));
            }
            else if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                message = activity.getString(ResUtil.getStringId(activity, "egls_agp_permission_warning_writeexternalstorage"));
            }
            else
            {
                message = activity.getString(ResUtil.getStringId(activity, "egls_agp_permission_warning"));
            }
        }

        String positiveText = "";
        String negativeText = "";

        // Button labels also switch on initialization: close and request once initialized, the
        // default dialog texts before.
        if (AGPManager.getInstance().isInitialized())
        {
            positiveText = activity.getString(ResUtil.getStringId(activity, "egls_agp_permission_dialog_close"));
            negativeText = activity.getString(ResUtil.getStringId(activity, "egls_agp_permission_dialog_request"));
        }
        else
        {
            positiveText = activity.getString(ResUtil.getStringId(activity, "egls_agp_dialog_text_2"));
            negativeText = activity.getString(ResUtil.getStringId(activity, "egls_agp_dialog_text_3"));
        }

        // The positive button reports onClosed with false, a refusal that is not final, and the
        // negative button reports onContinue so the caller can ask again; both dismiss the dialog
        // after the callback.
        AGPDialogUtil.showWithCallbacks(activity, title, message, positiveText, new AGPDialogCallBack()
        {
            @Override
            public void dialogCallBack(DialogInterface dialog, int which)
            {
                if (null != permissionCallback)
                {
                    permissionCallback.onClosed(activity, permissionName, false);
                }

                dialog.dismiss();
            }
        }, negativeText, new AGPDialogCallBack()
        {
            @Override
            public void dialogCallBack(DialogInterface dialog, int which)
            {
                if (null != permissionCallback)
                {
                    permissionCallback.onContinue(activity, permissionName);
                }

                dialog.dismiss();
            }
        });
    }
}
