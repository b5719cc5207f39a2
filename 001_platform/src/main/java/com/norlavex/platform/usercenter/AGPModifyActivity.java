/*
 * Lets a signed-in user change their password. The account row named by the "userAccount" intent
 * extra is loaded into a SecureConfig. The three typed fields are checked against each other and
 * against the stored password, and the change is handed to NativeManager. The outcome is read
 * later in ModifyReceiver, which is registered in onCreate and unregistered in onDestroy. On
 * success the receiver rewrites the local account row and finishes with ModifyPasswordSuccess; the
 * return button finishes with ModifyPasswordCancel.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norlavex.platform.components.AgpTools;
import com.norlavex.platform.components.PlatformConstants;
import com.norlavex.platform.components.Logger;
import com.norlavex.platform.database.DbManager;
import com.norlavex.platform.model.SecureConfig;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.utils.ResUtil;

/**
 * Acts as its own click listener; onClick tells the two buttons apart by the runtime ids saved in
 * initViews.
 */
public class AGPModifyActivity extends Activity implements View.OnClickListener
{
    private ImageButton ibModifyReturn;
    private Button btnModifySubmit;

    private EditText etModifyOldPassword;
    private EditText etModifyNewPassword;
    private EditText etModifyConfirmPassword;

    private ModifyReceiver modifyReceiver;

    /**
     * Ids are looked up by resource name through ResUtil rather than compile-time constants, so
     * they are kept in fields for onClick to match against v.getId().
     */
    private int ibModifyReturnId;
    private int btnModifySubmitId;
    private int etModifyOldPasswordId;
    private int etModifyNewPasswordId;
    private int etModifyConfirmPasswordId;

    /**
     * Filled in setModifyAGPPlayer; its stored password is the reference for the old-password
     * check, and after a successful change this object is written back to the database.
     */
    private SecureConfig modifyAGPPlayer = null;

    private String newPassword = null;

    /**
     * Static reference to the current instance, set first in initData; the receiver uses it for
     * toasts and string lookups, as do some tip lookups in onClick and callbackReLogin.
     */
    private static Activity me;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Logger.log("[AGPModifyActivity][onCreate():START]");

        // initData runs before the layout is set, so the receiver is registered and the account
        // loaded before any view exists.
        initData();

        setContentView(ResUtil.getLayoutId(this, "egls_agp_modify_layout"));

        initViews();

        Logger.log("[AGPModifyActivity][onCreate():END]");
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Passing 0 for both animations suppresses the transition animation when this screen is
        // left.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // modifyReceiver is assigned in initData; the null check covers an instance where that
        // assignment was not reached.
        if (null != modifyReceiver)
        {
            unregisterReceiver(modifyReceiver);
        }
    }

    /**
     * click event
     */
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == ibModifyReturnId) // [RETURN BUTTON]
        {
            // The caller gets the FlowEvent ordinal as the result code, so ModifyPasswordCancel
            // here and ModifyPasswordSuccess in callbackReLogin tell the two exits apart.
            setResult(PlatformConstants.FlowEvent.ModifyPasswordCancel.ordinal());

            closeSelf();
        }
        else if (id == btnModifySubmitId) // [SUBMIT BUTTON]
        {
            String oldPass = etModifyOldPassword.getText().toString();
            newPassword = etModifyNewPassword.getText().toString();
            String confirmPass = etModifyConfirmPassword.getText().toString();

            // Checks run in this order and the first failure shows its tip and returns without
            // sending anything: old empty, new empty, confirm empty, then mismatch; for example
            // old "a", new "b", confirm "c" passes the three empty checks and stops at tip 56.
            if (null == oldPass || oldPass.equals(""))
            {
                Toast.makeText(this, getString(ResUtil.getStringId(this, "egls_agp_sys_tip_49")), Toast.LENGTH_SHORT).show();
                return;
            }

            if (null == newPassword || newPassword.equals(""))
            {
                Toast.makeText(this, getString(ResUtil.getStringId(this, "egls_agp_sys_tip_50")), Toast.LENGTH_SHORT).show();
                return;
            }

            if (null == confirmPass || confirmPass.equals(""))
            {
                Toast.makeText(this, getString(ResUtil.getStringId(this, "egls_agp_sys_tip_52")), Toast.LENGTH_SHORT).show();

                return;
            }

            if (!confirmPass.equals(newPassword))
            {
                Toast.makeText(this, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_56")), Toast.LENGTH_SHORT).show();

                return;
            }

            // The stored password is decrypted with AgpTools.decryptDes and must equal the typed
            // old password exactly before the change is sent; the result is not returned here but
            // read in ModifyReceiver when a broadcast arrives.
            if (AgpTools.decryptDes(modifyAGPPlayer.getUserPassword()).equals(oldPass))
            {
                NativeManager.changePassword(oldPass, newPassword);
            }
            else
            {
                Toast.makeText(this, getString(ResUtil.getStringId(this, "egls_agp_sys_tip_55")), Toast.LENGTH_SHORT).show();

                return;
            }
        }
    }

    /**
     * callback re-login
     */
    private void callbackReLogin(int loginType)
    {
        // Every listed login type picks the same tip 53 string; a type matching none of them
        // leaves msg empty, so an empty toast is shown, and either way the result is
        // ModifyPasswordSuccess and the screen closes.
        String msg = "";

        if (loginType == PlatformConstants.LoginType.Quick.ordinal())
        {
            msg = getString(ResUtil.getStringId(me, "egls_agp_sys_tip_53"));
        }
        else if (loginType == PlatformConstants.LoginType.EGLS.ordinal())
        {
            msg = getString(ResUtil.getStringId(me, "egls_agp_sys_tip_53"));
        }
        else if (loginType == PlatformConstants.LoginType.GooglePlus.ordinal())
        {
            msg = getString(ResUtil.getStringId(me, "egls_agp_sys_tip_53"));
        }
        else if (loginType == PlatformConstants.LoginType.Facebook.ordinal())
        {
            msg = getString(ResUtil.getStringId(me, "egls_agp_sys_tip_53"));
        }

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        setResult(PlatformConstants.FlowEvent.ModifyPasswordSuccess.ordinal());

        closeSelf();
    }

    private void closeSelf()
    {
        finish();
    }

    /**
     * Receives broadcasts with the action registered in initData; as an inner class it reaches
     * modifyAGPPlayer and callbackReLogin of the enclosing activity.
     */
    private class ModifyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.log("[ModifyReceiver][onReceive():START]");

            // Handle broadcast events
            int stateCode = intent.getIntExtra("stateCode", 0);
            AGPDebugUtil.printInfo("stateCode = " + stateCode);

            // A missing stateCode extra defaults to 0 and is handled like 2: tip 5 is shown and no
            // native response is read.
            if (stateCode == 2 || stateCode == 0)
            {
                Toast.makeText(me, getString(ResUtil.getStringId(me, "egls_agp_sys_tip_5")), Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Only a response whose native request type is changePassword is acted on; any
                // other request type passes through with nothing shown.
                int requestCode = NativeManager.getPassportRequestType();
                AGPDebugUtil.printInfo("requestCode = " + requestCode);

                int resultCode = -1;

                if (requestCode == PlatformConstants.RequestType.changePassword.ordinal()) // Change Password
                {
                    resultCode = NativeManager.getPassportResponse();
                    AGPDebugUtil.printInfo("resultCode = " + resultCode);

                    if (resultCode == PlatformConstants.ResultCode.SUCCESS.ordinal())
                    {
                        AGPDebugUtil.printInfo(me.getString(ResUtil.getStringId(me, "egls_agp_sys_tip_57")));

                        // On success the cached password is set to an empty string before the
                        // account is saved.
                        modifyAGPPlayer.setUserPassword("", false);

                        DbManager dbManager = new DbManager(me);
                        // The row is deleted by egls_account and then written back with
                        // replacePlayer, so the saved record carries the emptied password; the
                        // manager is closed before the screen is left.
                        dbManager.deletePlayer("egls_account", modifyAGPPlayer.getEglsAccount());
                        dbManager.replacePlayer(modifyAGPPlayer);
                        dbManager.close();

                        // The account type string is parsed and compared against LoginType
                        // ordinals in callbackReLogin; Integer.parseInt throws
                        // NumberFormatException if it is null or not a decimal integer.
                        callbackReLogin(Integer.parseInt(modifyAGPPlayer.getAccountType()));
                    }
                    else
                    {
                        // On failure the native message is shown and the screen stays open for
                        // another attempt.
                        Toast.makeText(me, NativeManager.getPassportMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            Logger.log("[ModifyReceiver][onReceive():END]");
        }
    }

    /**
     * Initialize data
     */
    private void initData()
    {
        // Assigned first because the receiver registered next relies on it.
        me = this;

        // Registered broadcast receiver
        modifyReceiver = new ModifyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norlavex.platform.RECEIVER");
        // From API 33 a dynamically registered receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(modifyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(modifyReceiver, filter);
        }

        Intent intent = getIntent();
        String userAccount = intent.getStringExtra("userAccount");

        // A fresh SecureConfig is filled from the database; if no row matches the account, its
        // fields keep whatever the constructor set.
        modifyAGPPlayer = new SecureConfig();
        setModifyAGPPlayer(userAccount);
    }

    private void setModifyAGPPlayer(String username)
    {
        DbManager dbManager = new DbManager(this);

        // Looks up by the user_account column; only the first matching row is read.
        Cursor cursor = dbManager.queryPlayer("user_account", username);

        String s = null;

        if (cursor.moveToFirst())
        {
            s = cursor.getString(cursor.getColumnIndex("account_type"));
            modifyAGPPlayer.setAccountType(s);

            s = cursor.getString(cursor.getColumnIndex("login_type"));
            modifyAGPPlayer.setLoginType(s);

            // The account name is taken from the intent extra rather than from the cursor.
            s = username;
            modifyAGPPlayer.setUserAccount(s, false);

            s = cursor.getString(cursor.getColumnIndex("egls_account"));
            modifyAGPPlayer.setEglsAccount(s, false);

            s = cursor.getString(cursor.getColumnIndex("user_password"));
            modifyAGPPlayer.setUserPassword(s, false);

            s = cursor.getString(cursor.getColumnIndex("egls_uid"));
            modifyAGPPlayer.setEglsUid(s);

            s = cursor.getString(cursor.getColumnIndex("channel_uid"));
            modifyAGPPlayer.setChannelUid(s);

            s = cursor.getString(cursor.getColumnIndex("egls_token"));
            modifyAGPPlayer.setEglsToken(s);

            s = cursor.getString(cursor.getColumnIndex("channel_token"));
            modifyAGPPlayer.setChannelToken(s);

            // The extra_1, extra_2 and extra_3 columns hold mobile, email and nickname
            // respectively.
            s = cursor.getString(cursor.getColumnIndex("extra_1"));
            modifyAGPPlayer.setMobile(s, false);

            s = cursor.getString(cursor.getColumnIndex("extra_2"));
            modifyAGPPlayer.setEmail(s, false);

            s = cursor.getString(cursor.getColumnIndex("extra_3"));
            modifyAGPPlayer.setNickName(s);
        }

        if (null != cursor)
        {
            cursor.close();
        }

        dbManager.close();
    }

    /**
     * Initialize Views
     */
    private void initViews()
    {
        // Only the two buttons get this activity as click listener; the three password fields are
        // read directly in onClick.
        ibModifyReturnId = ResUtil.getId(this, "ib_modify_return");
        ibModifyReturn = (ImageButton) findViewById(ibModifyReturnId);
        ibModifyReturn.setOnClickListener(this);

        btnModifySubmitId = ResUtil.getId(this, "btn_modify_submit");
        btnModifySubmit = (Button) findViewById(btnModifySubmitId);
        btnModifySubmit.setOnClickListener(this);

        etModifyOldPasswordId = ResUtil.getId(this, "et_modify_old_password");
        etModifyOldPassword = (EditText) findViewById(etModifyOldPasswordId);

        etModifyNewPasswordId = ResUtil.getId(this, "et_modify_new_password");
        etModifyNewPassword = (EditText) findViewById(etModifyNewPasswordId);

        etModifyConfirmPasswordId = ResUtil.getId(this, "et_modify_confirm_password");
        etModifyConfirmPassword = (EditText) findViewById(etModifyConfirmPasswordId);
    }
}
