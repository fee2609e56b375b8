/*
 * Walks the login sequence the way a game uses it: init, then login(Activity). login queries the
 * server bootstrap, opens MTO_MainLoginActivity and reports each outcome as a text line that
 * last() returns. request(...) looks up a sent request by its action name and gives back its
 * parameters. On the login screen, button 1000 starts a guest login, 1003 starts a Facebook login
 * and 1005 opens the account-and-password form. Fields set on server before init or login shape
 * the server's replies, such as a notice, a ban, an outage or an extra channel.
 */
package com.android.m6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.utils.ShareReference;
import com.appsflyer.AppsFlyerLib;
import com.quadeno.mb.sdk.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

/** M6_LoginManager.init and login(Activity) with the login screen, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class M6LoginFlowTest extends M6TestBase {

    @Test
    public void initStoresTheSettingsAndSendsTheDeviceTokenAndOpenAppLog() {
        M6_LoginManager m = init();
        // init returns the same instance that getInstance() hands out afterwards.
        assertSame(m, M6_LoginManager.getInstance());
        assertEquals("mlbbvn", ShareReference.get(game, "gameID"));
        String token = ShareReference.get(game, "GCM_ID");
        assertNotNull(token);
        assertEquals(token, request("DeviceToken.push").get("devicetoken"));
        assertEquals(app.getPackageName(), request("Log.writeLogOpenApp").get("package_name"));
        assertEquals("mlbbvn", AppsFlyerLib.getInstance().events.get(AppsFlyerLib.getInstance().events.size() - 1).get("installation"));
    }

    @Test
    public void guestLogsInFromTheLoginScreenAndComesBackToTheSameAccount() {
        M6_LoginManager m = init();
        m.login(game);
        assertEquals("android", request("Bootstrap.show").get("os"));
        MTO_MainLoginActivity screen = started(game, MTO_MainLoginActivity.class);
        assertNotNull(screen.findViewById(1003));
        assertNotNull(screen.findViewById(1005));
        assertNotNull(screen.findViewById(R.id.support));
        // On the first guest login the result line holds user id 1001, the name Guest1001 and the
        // GU_VN channel, and a Log.writeLog request carries that id.
        click(screen.findViewById(1000));
        String first = last();
        assertTrue(first, first.startsWith("success 1001 Guest1001 GU_VN"));
        assertEquals("1001", request("Log.writeLog").get("userID"));
        assertTrue(screen.isFinishing());

        // A second login on the same device must come back to account 1001: the guest button now
        // sends createGameSession/guest, and events then holds two results.
        m.login(game);
        screen = started(game, MTO_MainLoginActivity.class);
        click(screen.findViewById(1000));
        await(() -> events.size() == 2);
        assertEquals("1001", request("createGameSession/guest").get("userID"));
        assertTrue(last(), last().startsWith("success 1001 "));
    }

    @Test
    public void zingIdFormChecksItsFieldsAndLogsIn() {
        M6_LoginManager m = init();
        m.login(game);
        MTO_MainLoginActivity screen = started(game, MTO_MainLoginActivity.class);
        // Button 1005 shows the form inside the same screen; no new activity is started.
        click(screen.findViewById(1005));
        View form = screen.findViewById(R.id.loginZingIDForm);
        assertEquals(View.VISIBLE, form.getVisibility());
        // Submitting the empty form shows the enter-account message in the SDK's message dialog.
        click(form.findViewById(R.id.submit));
        assertEquals(screen.getString(R.string.mto_mgs_enter_acc), dialogText(R.id.payment_message_textview));
        ((EditText) form.findViewById(R.id.userName)).setText("zinguser");
        ((EditText) form.findViewById(R.id.userPass)).setText("wrong-pass");
        // A wrong password shows the server's message text and produces no login result. Only the
        // correct password yields success on channel ZM_VN, with the account name at the end of
        // the line.
        click(form.findViewById(R.id.submit));
        await(() -> dialogText(R.id.payment_message_textview).equals("Wrong Zing ID or password"));
        assertTrue(events.isEmpty());
        ((EditText) form.findViewById(R.id.userPass)).setText("zingpass1");
        click(form.findViewById(R.id.submit));
        assertTrue(last(), last().startsWith("success 1001 zinguser ZM_VN"));
        assertTrue(last().endsWith(" zinguser"));
    }

    @Test
    public void facebookLoginGoesThroughTheFacebookScreen() {
        M6_LoginManager m = init();
        m.login(game);
        MTO_MainLoginActivity screen = started(game, MTO_MainLoginActivity.class);
        click(screen.findViewById(1003));
        // The Facebook button is answered through facebook(...) with no callback manager. The SDK
        // then sends createUser/facebook with the current token as oauthCode, and the result line
        // has an empty name (hence the two spaces) and ends with the socialID that was sent.
        facebook(screen, true, null);
        Map<String, String> create = request("createUser/facebook");
        assertEquals(com.facebook.AccessToken.getCurrentAccessToken().getToken(), create.get("oauthCode"));
        assertTrue(last(), last().startsWith("success 1001  FB_VN"));
        assertTrue(last().endsWith(" " + create.get("socialID")));
    }

    @Test
    public void noticeIsShownFirstAndABanStopsTheLogin() {
        // The notice appears before anything else, and the login screen starts only after ok()
        // dismisses it.
        server.notice = "Maintenance tonight";
        M6_LoginManager m = init();
        m.login(game);
        assertEquals("Maintenance tonight", dialogText(R.id.payment_message_textview));
        assertEquals(null, shadowOf(game).peekNextStartedActivity());
        ok();
        started(game, MTO_MainLoginActivity.class);

        server.notice = null;
        // For a ban, the dialog shows its text; confirming it opens the ban address as an Intent's
        // data and no other activity follows, so the login goes no further.
        server.banUrl = "https://store.example/app";
        server.banText = "Please update the game";
        m.login(game);
        await(() -> "Please update the game".equals(dialogText(R.id.payment_message_textview)));
        ok();
        assertEquals("https://store.example/app", shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals(null, shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void backCancelsAndAServerErrorFailsTheLogin() {
        M6_LoginManager m = init();
        m.login(game);
        MTO_MainLoginActivity screen = started(game, MTO_MainLoginActivity.class);
        click(screen.findViewById(1005));
        // The first back press only leaves the account form and keeps the screen open; the second
        // cancels the login and finishes the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertEquals("canceled", last());
        assertTrue(screen.isFinishing());

        // With the server down, the next login ends in a result line starting with "failed 400".
        server.down = true;
        m.login(game);
        await(() -> last().startsWith("failed 400"));
    }

    @Test
    public void aNewServerChannelBesideAKnownOneStillShowsTheLoginScreen() {
        // An extra channel entry is added beside the known one; the login screen must still offer
        // the guest button and the account form.
        server.channels.add(new String[]{"2", "2", "AP"});
        M6_LoginManager m = init();
        m.login(game);
        MTO_MainLoginActivity screen = started(game, MTO_MainLoginActivity.class);
        assertNotNull(screen.findViewById(1000));
        assertNotNull(screen.findViewById(1005));
    }
}
