/*
 * Robolectric tests of M6_LoginManager.login that drive a fake server and the started activities
 * through helpers of M6TestBase, checking the event string recorded for each login. Each test
 * starts from init(), asserts which activity a call starts, waits with await for the expected
 * number of events, and reads the latest one with last(). The tests cover direct guest and Zing ID
 * logins followed by auto login, auto login falling back to the login screen, and a cancelled
 * Facebook login. They also cover guest account protection, recovery and password reset, and the
 * forced protection when the guest login limit is passed.
 */
package com.android.m6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.android.m6.enums.ELoginOption;
import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.model.ZingIDModel;
import com.quadeno.mb.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.quadeno.corelogin.data.M6_AutoLoginHandle;
import vn.com.quadeno.corelogin.data.M6_DirectLogin;
import vn.com.quadeno.corelogin.data.MTO_ForcePAActivity;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

/** login(Activity, ELoginOption) through M6_DirectLogin and M6_AutoLoginHandle, and the support screens. */
@RunWith(RobolectricTestRunner.class)
public class M6DirectLoginTest extends M6TestBase {

    @Test
    public void directGuestAndZingIdLoginsAndAutoLogin() {
        M6_LoginManager m = init();
        m.login(game, ELoginOption.GUEST);
        started(game, M6_DirectLogin.class);
        // The first guest login is user 1001, and its event line starts with success, then the id,
        // the name Guest1001 and GU_VN.
        assertTrue(last(), last().startsWith("success 1001 Guest1001 GU_VN"));
        m.login(game, ELoginOption.AUTO_LOGIN);
        started(game, M6_AutoLoginHandle.class);
        // The auto-login result is not there at once, so the test waits for the second event; the
        // session request then carries the guest's id.
        await(() -> events.size() == 2);
        assertEquals("1001", request("createGameSession/guest").get("userID"));

        ZingIDModel zing = new ZingIDModel();
        zing.userName = "zinguser";
        zing.passWord = "zingpass1";
        m.login(game, ELoginOption.ZINGID_VIA_API, zing);
        started(game, M6_DirectLogin.class);
        await(() -> events.size() == 3);
        assertTrue(last(), last().startsWith("success 1002 zinguser ZM_VN"));
        m.login(game, ELoginOption.AUTO_LOGIN);
        started(game, M6_AutoLoginHandle.class);
        await(() -> events.size() == 4);
        // After auto login the name field is empty, which is why two spaces stand between 1002 and
        // ZM_VN.
        assertTrue(last(), last().startsWith("success 1002  ZM_VN"));
        assertEquals("1002", request("createGameSession/zing").get("userID"));

        m.login(game, ELoginOption.ZINGID_VIA_API);
        // A Zing ID login by API with no ZingIDModel fails with -1001, and the test checks it
        // without waiting.
        assertTrue(last(), last().startsWith("failed -1001"));
    }

    @Test
    public void autoLoginFallsBackToTheLoginScreen() {
        M6_LoginManager m = init();
        m.login(game, ELoginOption.AUTO_LOGIN);
        // With no saved login, the auto-login activity hands over to the main login screen, which
        // it starts itself.
        started(started(game, M6_AutoLoginHandle.class), MTO_MainLoginActivity.class);

        m.login(game, ELoginOption.GUEST);
        started(game, M6_DirectLogin.class);
        await(() -> !events.isEmpty());
        // Clearing the server's users makes the saved session invalid, so auto login shows the
        // error dialog and, after OK, opens the login screen and finishes itself.
        server.users.clear();
        m.login(game, ELoginOption.AUTO_LOGIN);
        M6_AutoLoginHandle auto = started(game, M6_AutoLoginHandle.class);
        assertEquals("The session is no longer valid", dialogText(R.id.payment_message_textview));
        ok();
        started(auto, MTO_MainLoginActivity.class);
        assertTrue(auto.isFinishing());
    }

    @Test
    public void cancelledDirectFacebookLoginFails() {
        M6_LoginManager m = init();
        m.login(game, ELoginOption.FACEBOOK);
        M6_DirectLogin direct = started(game, M6_DirectLogin.class);
        // The Facebook result given here ends in the cancel event asserted below, and the
        // direct-login activity finishes.
        facebook(direct, false, null);
        assertEquals("failed -1001 User cancels facebook login", last());
        assertTrue(direct.isFinishing());
    }

    @Test
    public void guestProtectsRecoversAndResetsThePassword() {
        M6_LoginManager m = init();
        m.login(game);
        click(started(game, MTO_MainLoginActivity.class).findViewById(1000));
        await(() -> events.size() == 1);

        MTO_MainLoginActivity screen = support(m);
        View form = screen.findViewById(R.id.email_guard_container);
        click(screen.findViewById(R.id.register_guest));
        assertEquals(View.VISIBLE, form.getVisibility());
        type(form, R.id.email_guard, "player@mail.example");
        type(form, R.id.emailPass, "secret12");
        // The confirmation does not match on purpose, so the first submit must show the mismatch
        // message.
        type(form, R.id.emailPassconfirm, "secret13");
        click(form.findViewById(R.id.submit_email_guard));
        assertEquals(screen.getString(R.string.title_validate_pass_ismatch_protect_account), dialogText(R.id.payment_message_textview));
        type(form, R.id.emailPassconfirm, "secret12");
        click(form.findViewById(R.id.submit_email_guard));
        await(() -> dialogText(R.id.payment_message_textview).equals(screen.getString(R.string.mto_txtmsg_protectaccount, "player@mail.example")));
        ok();
        await(() -> events.size() == 2);
        // Protecting the account adds its email to the event line, followed by a trailing space.
        assertEquals("success 1001 Guest1001 GU_VN player@mail.example ", last());

        MTO_MainLoginActivity again = support(m);
        View recover = again.findViewById(R.id.recover_guest);
        click(again.findViewById(R.id.recovery_guest));
        type(recover, R.id.email_guard, "player@mail.example");
        type(recover, R.id.emailPass, "secret12");
        click(recover.findViewById(R.id.submit_email_guard));
        await(() -> events.size() == 3);
        // Recovering with the same email and password logs user 1001 in again.
        assertTrue(last(), last().startsWith("success 1001 Guest1001 GU_VN player@mail.example "));

        MTO_MainLoginActivity third = support(m);
        click(third.findViewById(R.id.recovery_guest));
        click(third.findViewById(R.id.title_forget_pass));
        View forgot = third.findViewById(R.id.forgot_pass);
        type(forgot, R.id.email_recovery, "player@mail.example");
        click(forgot.findViewById(R.id.submit_email_recovery));
        // A known email gets the reset message, while an unknown one gets the server's error text.
        await(() -> dialogText(R.id.payment_message_textview).equals(third.getString(R.string.mto_txtmsg_resetpassword, "player@mail.example")));
        type(forgot, R.id.email_recovery, "nobody@mail.example");
        click(forgot.findViewById(R.id.submit_email_recovery));
        await(() -> dialogText(R.id.payment_message_textview).equals("No account has this email"));
    }

    @Test
    public void directGuestPastTheLoginLimitMustProtectTheAccount() {
        // With guestCounter set to 1, the second guest login below goes to MTO_ForcePAActivity
        // instead of logging in.
        server.guestCounter = 1;
        M6_LoginManager m = init();
        m.login(game, ELoginOption.GUEST);
        started(game, M6_DirectLogin.class);
        await(() -> events.size() == 1);
        m.login(game, ELoginOption.GUEST);
        MTO_ForcePAActivity protect = started(started(game, M6_DirectLogin.class), MTO_ForcePAActivity.class);
        // No event is recorded while the protection screen is open.
        assertTrue(events.size() == 1);
        View root = protect.getWindow().getDecorView();
        type(root, R.id.etemail, "second@mail.example");
        type(root, R.id.etpassword, "secret12");
        type(root, R.id.etpasswordconfirm, "secret12");
        click(protect.findViewById(R.id.btnAgree));
        assertTrue(dialogText(R.id.payment_message_textview).endsWith("[second@mail.example] th\u00e0nh c\u00f4ng"));
        ok();
        await(() -> events.size() == 2);
        // The server stores the protection email on user 1001, and the login that follows has an
        // empty name.
        assertEquals("second@mail.example", server.users.get("1001").email);
        assertTrue(last(), last().startsWith("success 1001  GU_VN"));
    }

    /**
     * Logs in with no option, which starts the main login screen, then opens its support section
     * and checks that it is visible.
     */
    private MTO_MainLoginActivity support(M6_LoginManager m) {
        m.login(game);
        MTO_MainLoginActivity screen = started(game, MTO_MainLoginActivity.class);
        click(screen.findViewById(R.id.support));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.support_container).getVisibility());
        return screen;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }
}
