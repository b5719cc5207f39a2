/*
 * Robolectric tests of the Egls user centre, reached through EglsPlatform on a game host that
 * EglsAccountSteps starts. One test opens it from the float menu and walks the recharge list, the
 * contact dial, and the real-name check against a server that asks for it. Others bind an e-mail
 * and rebind the mobile with sent codes, and change the password until onTokenFailure and then
 * again through pwdModifyLightly. The last shows that nothing opens before a sign-in. cnAccount
 * and openedWithEglsUserCenter give the signed-in CN host and the opened screen, and settle is
 * called after each step that waits on the server.
 */
package com.norlavex.platform.usercenter;

import static com.norlavex.platform.account.EglsAccountSteps.click;
import static com.norlavex.platform.account.EglsAccountSteps.elapse;
import static com.norlavex.platform.account.EglsAccountSteps.guestBound;
import static com.norlavex.platform.account.EglsAccountSteps.into;
import static com.norlavex.platform.account.EglsAccountSteps.launchForResult;
import static com.norlavex.platform.account.EglsAccountSteps.returnResult;
import static com.norlavex.platform.account.EglsAccountSteps.settle;
import static com.norlavex.platform.account.EglsAccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.EglsHost;
import com.norlavex.platform.R;
import com.norlavex.platform.account.EglsAccountSteps;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.views.FloatIconView;
import com.norlavex.platform.views.FloatMenuView;
import com.norlavex.stubs.passport.PassportServer;
import com.norlavex.stubs.passport.PassportServer.Status;
import com.norlavex.support.base.Constants;
import com.norlavex.support.base.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EglsUserCenterActivityTest {

    /** A CN game whose account 13800001111 (password pw12345) was a guest bound to that mobile. */
    private static EglsHost cnAccount() throws Exception {
        EglsHost host = EglsAccountSteps.start(Constants.ServerType.cn.ordinal());
        Settings.selectedAreaCodeIndex = -1; // CN numbers carry no area code
        guestBound(host, "13800001111", "pw12345");
        return host;
    }

    /**
     * Lets the platform ask for the user centre from the game, then builds that activity in
     * Robolectric and settles before handing the screen back.
     */
    private static EglsUserCenterActivity openedWithEglsUserCenter(EglsHost host) throws Exception {
        EglsPlatform.Account.eglsUserCenter(host.game);
        EglsUserCenterActivity uc = EglsHost.launch(EglsUserCenterActivity.class);
        settle();
        return uc;
    }

    @Test
    public void floatMenuOpensSecurityRecordsContactAndRealNameCheck() throws Exception {
        PassportServer.get().clientVersionStatus = "GOVERNMENT"; // a server that asks for the real-name check
        EglsHost host = cnAccount();
        PassportServer.get().createOrder(EglsNative.getUserToken(), "gem_60", "30", "ALIPAY");
        PassportServer.get().createOrder(EglsNative.getUserToken(), "gem_300", "150", "WECHAT");
        // Hiding first drops menu views an earlier game activity may have left in the singleton.
        EglsPlatform.Support.hideFloateMenu(host.game);
        EglsPlatform.Support.showFloateMenu(host.game);
        EglsPlatform.onResume(host.game);
        View decor = host.game.getWindow().getDecorView();
        find(decor, FloatIconView.class).performClick();
        ((ViewGroup) find(decor, FloatMenuView.class)).getChildAt(0).performClick();
        EglsUserCenterActivity uc = EglsHost.launch(EglsUserCenterActivity.class);
        settle();
        // The mobile is masked to its first three and last two digits, so 13800001111 shows as
        // 138******11.
        assertEquals("138******11", text(uc, R.id.asmstv_security_infobind_mobile_content));
        assertEquals(uc.getString(R.string.egls_agp_text_unbind), text(uc, R.id.asmstv_security_infobind_mail_content));

        click(uc, R.id.asmstv_usercenter_rechargerecord);
        settle();
        assertEquals(View.GONE, uc.findViewById(R.id.ib_security_infobind_mobile).getVisibility()); // rebind hidden with its section
        ListView records = uc.findViewById(R.id.lv_rechargerecord_list);
        assertEquals(2, records.getAdapter().getCount());
        // Both rows are made without a recycled view, then row 0 is bound again into its own view.
        // Row 1's view must still show item 1's purchaseOrder, so rebinding one row leaves another
        // row's view alone.
        View first = records.getAdapter().getView(0, null, records);
        View second = records.getAdapter().getView(1, null, records);
        records.getAdapter().getView(0, first, records); // the first row is bound again, as on a scroll
        assertEquals(((Map<?, ?>) records.getAdapter().getItem(1)).get("purchaseOrder"),
                ((TextView) second.findViewById(R.id.tv_usercenter_rechargerecord_order)).getText().toString());
        click(uc, R.id.ib_usercenter_bottomcontact);
        // The bottom contact button starts a dial intent rather than opening a screen of its own.
        assertEquals(Intent.ACTION_DIAL, shadowOf(uc).getNextStartedActivity().getAction());

        click(uc, R.id.asmstv_usercenter_security);
        click(uc, R.id.ib_security_identity);
        EglsAuthenticationActivity check = launchForResult(uc, EglsAuthenticationActivity.class);
        type(check, R.id.et_realname_name, "Li Lei");
        // A ten-digit number comes back from the stub as "identity not verified"; after the result
        // returns, the identity button stays visible for another try.
        type(check, R.id.et_realname_number, "1101011990");
        click(check, R.id.btn_realname_submit);
        settle();
        assertEquals("identity not verified", ShadowToast.getTextOfLatestToast());
        returnResult(uc, check);
        assertEquals(View.VISIBLE, uc.findViewById(R.id.ib_security_identity).getVisibility());

        click(uc, R.id.ib_security_identity);
        check = launchForResult(uc, EglsAuthenticationActivity.class);
        type(check, R.id.et_realname_name, "Li Lei");
        // An 18-character number passes; after the result is handed back, the user centre frame
        // shows and the identity button is hidden.
        type(check, R.id.et_realname_number, "11010119900307123X");
        click(check, R.id.btn_realname_submit);
        settle();
        returnResult(uc, check);
        settle();
        assertEquals(View.VISIBLE, uc.findViewById(R.id.cl_usercenter_frame).getVisibility());
        assertEquals(View.GONE, uc.findViewById(R.id.ib_security_identity).getVisibility());
    }

    @Test
    public void userCenterOpensNothingBeforeASignIn() throws Exception {
        // With no sign-in on the TW host, asking for the user centre starts no activity at all.
        EglsHost host = EglsAccountSteps.start(Constants.ServerType.tw.ordinal());
        EglsPlatform.Account.eglsUserCenter(host.game);
        assertNull(shadowOf(host.game).getNextStartedActivity());
    }

    @Test
    public void bindsAMailAndRebindsTheMobileWithCodes() throws Exception {
        EglsUserCenterActivity uc = openedWithEglsUserCenter(cnAccount());
        click(uc, R.id.ib_security_infobind_mail);
        EglsInfoBindActivity bind = launchForResult(uc, EglsInfoBindActivity.class);
        type(bind, R.id.et_infobind_account, "ann@example.com");
        click(bind, R.id.btn_infobind_getcode);
        settle();
        // A wrong code gets the server's refusal toast and leaves the bind screen open.
        type(bind, R.id.et_infobind_code, "000000");
        click(bind, R.id.btn_infobind_confirm);
        settle();
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        type(bind, R.id.et_infobind_code, PassportServer.get().lastCode("ann@example.com"));
        click(bind, R.id.btn_infobind_confirm);
        settle();
        assertTrue(bind.isFinishing());
        returnResult(uc, bind);
        settle();
        assertEquals("an***@example.com", text(uc, R.id.asmstv_security_infobind_mail_content));

        // The same bind screen serves the mobile rebind; the shown number changes to the new one,
        // masked as 139******22.
        click(uc, R.id.ib_security_infobind_mobile);
        bind = launchForResult(uc, EglsInfoBindActivity.class);
        type(bind, R.id.et_infobind_account, "13900002222");
        click(bind, R.id.btn_infobind_getcode);
        settle();
        type(bind, R.id.et_infobind_code, PassportServer.get().lastCode("13900002222"));
        click(bind, R.id.btn_infobind_confirm);
        settle();
        returnResult(uc, bind);
        settle();
        assertEquals("139******22", text(uc, R.id.asmstv_security_infobind_mobile_content));
    }

    @Test
    public void changesThePasswordThenAsksToSignInAgain() throws Exception {
        EglsHost host = cnAccount();
        EglsUserCenterActivity uc = openedWithEglsUserCenter(host);
        // The password change happens inside the user centre itself, so the fields are typed into
        // uc, not into a new activity.
        click(uc, R.id.ib_usercenter_bottommodify);
        type(uc, R.id.et_modify_old_password, "pw12345");
        type(uc, R.id.et_modify_new_password, "newpw1");
        // A recheck that differs from the new password gets tip_56 without any wait.
        type(uc, R.id.et_modify_recheck_password, "newpw2");
        click(uc, R.id.btn_modify_submit);
        assertEquals(uc.getString(R.string.egls_agp_sys_tip_56), ShadowToast.getTextOfLatestToast());
        type(uc, R.id.et_modify_recheck_password, "newpw1");
        click(uc, R.id.btn_modify_submit);
        // Blocks until the host's listener reports tokenFailure; by then the screen has finished
        // and the stub accepts the new password.
        assertEquals("tokenFailure", host.await("tokenFailure"));
        assertTrue(uc.isFinishing());
        assertEquals(Status.OK, PassportServer.get().login("13800001111", "newpw1").status);

        List<String> answers = new ArrayList<>();
        // elapse is called before pwdModifyLightly, whose single answer lands in answers as "0
        // password changed"; the stub then accepts newpw2.
        elapse();
        EglsPlatform.Account.pwdModifyLightly("newpw2", into(answers));
        settle();
        assertEquals("[0 password changed]", answers.toString());
        assertEquals(Status.OK, PassportServer.get().login("13800001111", "newpw2").status);
    }

    /**
     * Reads a view's text by resource id; the view must be a TextView or the cast throws.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree in child order. It returns the root itself if it
     * matches, otherwise the first matching descendant, or null when none is found.
     */
    private static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
