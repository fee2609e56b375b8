/*
 * Covers the steps that can follow a login: the extra-information form and the promotion page that
 * sit between the login and its result, and the event button with its support and event pages. It
 * also covers the news page, SDK dialogs shown on their own, and logout. Pages shown in dialogs
 * are reached through ShadowDialog.getLatestDialog() and searched with find, and private static
 * views are read by reflection through field. Server fields such as infoForm, infoBypass, popupUrl
 * and eventButtons are set before init and login so that these steps appear.
 */
package com.android.m6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.android.m6.dialog.LoginDialog;
import com.android.m6.dialog.MessageConfirmDialog;
import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.ui.ShowWebView;
import com.android.m6.utils.ShareReference;
import com.quadeno.mb.sdk.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.M6LoginServer;

import vn.com.quadeno.drageventbutton.ExpandableSelector;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

/** The extra-info form, the promotion, support and news pages, the event button, the dialogs, and logout. */
@RunWith(RobolectricTestRunner.class)
public class M6PagesTest extends M6TestBase {

    @Test
    public void newAccountFillsTheInfoFormThenSeesThePromotion() throws Exception {
        // The form has a required "name" field and an optional "dob" field whose value is "0";
        // with infoBypass false the form is shown after the guest button.
        server.infoForm = new JSONObject("{\"fullname\":{\"index\":5,\"text\":\"Full name\",\"value\":\"\",\"type\":\"name\",\"required\":true},"
                + "\"birthday\":{\"index\":9,\"text\":\"Birthday\",\"value\":\"0\",\"type\":\"dob\",\"required\":false}}");
        server.infoBypass = false;
        server.popupUrl = server.base() + "promo";
        M6_LoginManager m = init();
        m.login(game);
        MTO_MainLoginActivity screen = started(game, MTO_MainLoginActivity.class);
        click(screen.findViewById(1000));
        // View 90022 is the form's submit button, awaited because the form appears only after a
        // server round; view 9011 must not be present.
        await(() -> screen.findViewById(90022) != null);
        assertNull(screen.findViewById(9011));
        // The Button with id 2 opens a DatePickerDialog.
        click(find(screen.getWindow().getDecorView(), 2, Button.class));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        click(screen.findViewById(90022));
        // Submitting with the required field empty shows the empty-value message built from that
        // field's "text".
        assertEquals(screen.getString(R.string.mto_updateinfo_emptyvalue, "Full name"), dialogText(R.id.payment_message_textview));
        ((EditText) screen.findViewById(1)).setText("Nguyen Van A");
        // Once view 1 holds a name, submitting saves it on the server, but the login result is
        // still held back.
        click(screen.findViewById(90022));
        await(() -> "Your information was saved".equals(dialogText(R.id.payment_message_textview)));
        assertEquals("Nguyen Van A", server.users.get("1001").info.getString("fullname"));
        ok();

        // After ok(), a dialog with a WebView loads popupUrl, and no login result exists yet.
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), View.NO_ID, WebView.class) != null);
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), View.NO_ID, WebView.class);
        assertEquals(server.base() + "promo", shadowOf(page).getLastLoadedUrl());
        assertTrue(events.isEmpty());
        // Clicking GrossPromotion's static m_btnClose releases the guest result and finishes the
        // login screen.
        click((View) field(com.android.m6.guestlogin.ui.GrossPromotion.class, "m_btnClose"));
        assertTrue(last(), last().startsWith("success 1001 Guest1001 GU_VN"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eventButtonOpensTheSupportAndEventPages() throws Exception {
        // Two event-button entries are served; the values of the second (1500, an event address
        // and 2) are checked later as the stored button_2 value and the loaded page.
        server.eventButtons.add(new String[]{"-1", "", "1"});
        server.eventButtons.add(new String[]{"1500", server.base() + "event", "2"});
        M6_LoginManager m = init();
        m.login(game);
        click(started(game, MTO_MainLoginActivity.class).findViewById(1000));
        // The test waits for the guest result so that EventButton.show goes out with user id 1001.
        await(() -> !events.isEmpty());
        final int[] closed = {0};
        // The close callback passed to VNGButtonShow must run exactly once, when the event page is
        // closed.
        m.VNGButtonShow(game, 5, () -> closed[0]++);
        assertEquals("1001", request("EventButton.show").get("userID"));
        await(() -> find(game.getWindow().getDecorView(), View.NO_ID, ExpandableSelector.class) != null);
        ExpandableSelector selector = find(game.getWindow().getDecorView(), View.NO_ID, ExpandableSelector.class);
        // The ExpandableSelector starts with its third child hidden; clicking the first child
        // expands it.
        assertEquals(View.GONE, selector.getChildAt(2).getVisibility());
        click(selector.getChildAt(0));
        assertTrue(selector.isExpanded());
        // The third child loads the event address and stores 1500 under button_2.
        click(selector.getChildAt(2));
        assertEquals(server.base() + "event", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("1500", ShareReference.get(game, "button_2"));
        click((View) field(com.android.m6.guestlogin.ui.GrossPromotion.class, "m_btnClose"));
        assertEquals(1, closed[0]);

        // The second child opens the support page, whose address carries userId=1001 and a
        // signature. Fetching that address returns the page, while changing only the user id makes
        // the server answer "Invalid signature".
        click(selector.getChildAt(1));
        String support = shadowOf(webView()).getLastLoadedUrl();
        assertTrue(support, support.startsWith(server.base() + "?do=Cskh.show") && support.contains("userId=1001"));
        assertTrue(get(support).contains("<h1>Support</h1>"));
        assertTrue(get(support.replace("userId=1001", "userId=1002")).contains("Invalid signature"));
        // VNGButtonHide detaches the selector from its parent view.
        m.VNGButtonHide();
        assertNull(selector.getParent());

        // ShowWebView.show builds an address containing do=WebView.show and roleID=r-9, and the
        // server answers it with the News page.
        ShowWebView.show(game, "Hero", "30", "Guild", "S1", "r-9", null);
        String news = shadowOf(webView()).getLastLoadedUrl();
        assertTrue(news, news.contains("do=WebView.show") && news.contains("roleID=r-9"));
        assertTrue(get(news).contains("<h1>News</h1>"));
    }

    @Test
    public void dialogsOfTheSdk() throws Exception {
        init();
        // MessageConfirmDialog writes its text into the shared message view and closes when
        // btnDongY is clicked.
        MessageConfirmDialog confirm = new MessageConfirmDialog(game);
        confirm.setText("Sure?");
        confirm.show();
        assertEquals("Sure?", dialogText(R.id.payment_message_textview));
        click(confirm.findViewById(R.id.btnDongY));
        assertFalse(confirm.isShowing());

        // Account 77 is stored directly on the server with an md5-hashed password, so that
        // LoginDialog can sign in by e-mail and password and report through M6_RecoverListener.
        M6LoginServer.User u = new M6LoginServer.User();
        u.id = "77";
        u.channel = "guest";
        u.socialID = "d";
        u.email = "old@mail.example";
        u.password = M6LoginServer.md5("secret12");
        server.users.put("77", u);
        final String[] recovered = {null};
        LoginDialog login = new LoginDialog(game, true, new M6_RecoverListener() {
            public void onResult(String userID, String accountName, String email, String sessionID) {
                recovered[0] = userID + " " + email;
            }

            public void onError(String errorCode, String description) {
            }
        });
        login.show();
        ((EditText) login.findViewById(R.id.edtEM)).setText("old@mail.example");
        ((EditText) login.findViewById(R.id.showPasswordAsPlainText)).setText("secret12");
        // After btnRegister, the listener receives the user id and e-mail, and a preference under
        // ".3382743" exists.
        click(login.findViewById(R.id.btnRegister));
        await(() -> recovered[0] != null);
        assertEquals("77 old@mail.example", recovered[0]);
        assertTrue(ShareReference.isExist(game, ".3382743"));

        // forgotPass opens another dialog with an EditText and a Button; submitting an e-mail
        // shows the reset-password message naming that address.
        click(login.findViewById(R.id.forgotPass));
        Dialog forgot = ShadowDialog.getLatestDialog();
        find(forgot.getWindow().getDecorView(), View.NO_ID, EditText.class).setText("old@mail.example");
        click(find(forgot.getWindow().getDecorView(), View.NO_ID, Button.class));
        await(() -> dialogText(R.id.payment_message_textview).equals(game.getString(R.string.mto_txtmsg_resetpassword, "old@mail.example")));
    }

    @Test
    public void logoutForgetsTheSession() {
        // After a Facebook login, an FB_VN preference exists. Logout returns true, runs its
        // callback before returning, and removes FB_VN, userId and the current Facebook token.
        M6_LoginManager m = init();
        m.login(game);
        MTO_MainLoginActivity screen = started(game, MTO_MainLoginActivity.class);
        click(screen.findViewById(1003));
        facebook(screen, true, null);
        await(() -> !events.isEmpty());
        assertTrue(ShareReference.isExist(game, "FB_VN"));
        final boolean[] done = {false};
        assertTrue(m.Logout(game, () -> done[0] = true));
        assertTrue(done[0]);
        assertFalse(ShareReference.isExist(game, "FB_VN"));
        assertFalse(ShareReference.isExist(game, "userId"));
        assertNull(com.facebook.AccessToken.getCurrentAccessToken());
    }

    /**
     * Returns the first WebView inside the most recently shown dialog.
     */
    private WebView webView() {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), View.NO_ID, WebView.class);
    }

    /**
     * Returns the whole body at that URL as a string decoded with the platform default charset;
     * try-with-resources closes the stream even if reading fails.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    /**
     * Returns a static field's value by name, even when it is private; the null target passed to
     * get only works for static fields.
     */
    private static Object field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** The first view of that type (with that id, unless NO_ID) under root. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, int id, Class<T> type) {
        // Depth-first, pre-order search: the root is checked before its children and the first
        // match returns at once. For example, with NO_ID and WebView.class, the first WebView met
        // in child order wins; null comes back when nothing matches.
        if (type.isInstance(root) && (id == View.NO_ID || root.getId() == id)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), id, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void anEmptyOptionalBirthdayIsSavedAndCancellingThePromotionEndsTheLogin() throws Exception {
        // Same setup as the first form test, except the optional birthday value is empty; it must
        // be saved as an empty string.
        server.infoForm = new JSONObject("{\"fullname\":{\"index\":5,\"text\":\"Full name\",\"value\":\"\",\"type\":\"name\",\"required\":true},"
                + "\"birthday\":{\"index\":9,\"text\":\"Birthday\",\"value\":\"\",\"type\":\"dob\",\"required\":false}}");
        server.infoBypass = false;
        server.popupUrl = server.base() + "promo";
        M6_LoginManager m = init();
        m.login(game);
        MTO_MainLoginActivity screen = started(game, MTO_MainLoginActivity.class);
        click(screen.findViewById(1000));
        await(() -> screen.findViewById(90022) != null);
        ((EditText) screen.findViewById(1)).setText("Nguyen Van A");
        click(screen.findViewById(90022));
        await(() -> "Your information was saved".equals(dialogText(R.id.payment_message_textview)));
        assertEquals("", server.users.get("1001").info.getString("birthday"));
        ok();

        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), View.NO_ID, WebView.class) != null);
        // Cancelling the promotion dialog also releases the guest result.
        ShadowDialog.getLatestDialog().cancel(); // a touch outside the promotion page
        await(() -> !events.isEmpty());
        assertTrue(last(), last().startsWith("success 1001 Guest1001 GU_VN"));
    }
}
