/*
 * Drives the SDK's Facebook entry points and checks which listener outcome each one reaches: game
 * invites, feed and link shares, the friend list, the profile, and photo shares. Each test calls
 * init() first and then starts an SDK call. It then calls facebook(...) with the activity and the
 * callback manager that call uses, and reads the "what" extra of the returned Intent to see what
 * was asked of Facebook. Every listener appends one line to got, so the assertions index got in
 * the order the calls were made within the test.
 */
package com.android.m6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.m6.enums.EFBFriends;
import com.android.m6.enums.EImageType;
import com.android.m6.guestlogin.M6_CustomFBActivity;
import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.listener.IFBProfileCompleted;
import com.android.m6.guestlogin.listener.M6_FBInviteTaskCompleted;
import com.android.m6.guestlogin.listener.M6_FBShareTaskCompleted;
import com.android.m6.utils.SocialManagement;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.quadeno.fbsocial.FBActivityHandling;
import vn.com.quadeno.fbsocial.FBSocialManagement;

/** The Facebook calls of the SDK on the Facebook stand-in; the game hands the activity results on. */
@RunWith(RobolectricTestRunner.class)
public class M6FacebookTest extends M6TestBase {
    /**
     * A thread-safe list, so listener callbacks can append while the test reads without extra
     * locking; got.get(n) assumes each SDK call above it added exactly one entry.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    /**
     * One share listener is reused by every share call in this class; each outcome becomes a
     * single line: "shared <postId>", "cancelled" or "error <message>".
     */
    private final M6_FBShareTaskCompleted share = new M6_FBShareTaskCompleted() {
        public void onSuccess(Sharer.Result r) {
            got.add("shared " + r.getPostId());
        }

        public void onCancel() {
            got.add("cancelled");
        }

        public void onError(FacebookException e) {
            got.add("error " + e.getMessage());
        }
    };

    @Test
    public void inviteAndShareLinks() {
        init();
        // The message and the friend filter are expected to appear together in the request text,
        // as "Join me (APP_USERS)".
        M6_LoginManager.InviteFriendFB(game, "Join me", EFBFriends.APP_USERS, new M6_FBInviteTaskCompleted() {
            public void onSuccess(GameRequestDialog.Result r) {
                got.add("invited " + r.getRequestId());
            }

            public void onCancel() {
                got.add("cancelled");
            }

            public void onError(FacebookException e) {
                got.add("error");
            }
        });
        // Invite and feed-share callbacks are routed through the static
        // M6_LoginManager.sCallbackManager, so that manager is the one passed to facebook(...).
        assertTrue(facebook(game, true, M6_LoginManager.sCallbackManager).getStringExtra("what").contains("Join me (APP_USERS)"));
        assertTrue(got.get(0), got.get(0).startsWith("invited "));

        M6_LoginManager.shareFacebookFeed(game, "https://game.example/", "Title", "https://img.example/a.png", "Text", share);
        // Here facebook(...) gets false and the listener records "cancelled" at index 1, not an
        // error line.
        facebook(game, false, M6_LoginManager.sCallbackManager);
        assertEquals("cancelled", got.get(1));

        M6_LoginManager.shareFBLinkWithPublishAction(game, "https://game.example/", "Title", "https://img.example/a.png", "Text", share);
        // This share takes two facebook(...) rounds: the first request names the publish_actions
        // permission and the second carries the share page address, so permission is asked before
        // the link is shared.
        assertTrue(facebook(game, true, M6_LoginManager.sCallbackManager).getStringExtra("what").contains("publish_actions"));
        assertTrue(facebook(game, true, M6_LoginManager.sCallbackManager).getStringExtra("what").contains("https://login.mlbbvn.games.example/share.php/"));
        // The post id must start with the current token's user id followed by an underscore.
        assertTrue(got.get(2), got.get(2).startsWith("shared " + AccessToken.getCurrentAccessToken().getUserId() + "_"));

        // After the current token is replaced, the WEB-mode link share needs two facebook(...)
        // rounds before a result arrives; the request text of the second round starts with the
        // mode name.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "1", 0));
        M6_LoginManager.getInstance().shareFacebookLink(game, ShareDialog.Mode.WEB, "https://game.example/", "Title", "https://img.example/a.png", "Text", share);
        facebook(game, true, M6_LoginManager.sCallbackManager);
        assertTrue(facebook(game, true, M6_LoginManager.sCallbackManager).getStringExtra("what").startsWith("WEB "));
        assertTrue(got.get(3), got.get(3).startsWith("shared "));
    }

    @Test
    public void friendListAndProfile() {
        init();
        final JSONArray[] friends = {null};
        // The friend list goes through its own M6_CustomFBActivity screen, which is answered with
        // no callback manager; the one-slot array lets the lambda store the result, since a lambda
        // cannot assign a local variable.
        M6_LoginManager.FBFriendList(game, data -> friends[0] = data);
        M6_CustomFBActivity screen = started(game, M6_CustomFBActivity.class);
        facebook(screen, true, null);
        await(() -> friends[0] != null);
        // An empty JSONArray is the expected friend list, and the screen finishes itself once it
        // has delivered it.
        assertEquals(0, friends[0].length());
        assertTrue(screen.isFinishing());

        IFBProfileCompleted profile = new IFBProfileCompleted() {
            public void onSuccess(Profile p) {
                got.add("profile " + p.getId());
            }

            public void onFailure(int code, String message) {
                got.add("failed " + code);
            }
        };
        // With a current token, GetFBProfile succeeds without any facebook(...) round, and the
        // profile id equals the token's user id.
        SocialManagement.getInstance().GetFBProfile(game, profile);
        assertEquals("profile " + AccessToken.getCurrentAccessToken().getUserId(), got.get(0));
        // After logOut the same call needs a Facebook round through
        // SocialManagement.fbsocialcallback; a cancel there reaches onFailure with code -1003.
        LoginManager.getInstance().logOut();
        SocialManagement.getInstance().GetFBProfile(game, profile);
        facebook(game, false, SocialManagement.fbsocialcallback);
        assertEquals("failed -1003", got.get(1));
    }

    @Test
    public void sharePhotosFromAFileTheScreenAndThePicker() throws Exception {
        init();
        // Three bytes are enough because the share request only has to name the file's Uri.
        File photo = new File(game.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        FBSocialManagement.sharePhotoToFacebook(game, photo.getPath(), "My photo", share);
        assertTrue(facebook(game, true, FBSocialManagement.sCallbackManager).getStringExtra("what").contains(Uri.fromFile(photo).toString()));
        assertTrue(got.get(0), got.get(0).startsWith("shared "));

        View screen = game.getWindow().getDecorView();
        // SCREENSHOT_CAPTURE shares an image taken from the given view, here the activity's decor
        // view; the request names a file containing "screenshot_".
        FBSocialManagement.sharePhotoToFacebook(game, EImageType.SCREENSHOT_CAPTURE, screen, "Screen", share);
        assertTrue(facebook(game, true, FBSocialManagement.sCallbackManager).getStringExtra("what").contains("screenshot_"));
        assertTrue(got.get(1), got.get(1).startsWith("shared "));

        // LOCAL_STORAGE with a null view goes through the FBActivityHandling screen: the test
        // answers its pending start-for-result with RESULT_OK and the photo Uri. The share request
        // then names a "picked_" file, and the picker finishes itself.
        FBSocialManagement.sharePhotoToFacebook(game, EImageType.LOCAL_STORAGE, null, "Picked", share);
        FBActivityHandling picker = started(game, FBActivityHandling.class);
        Intent ask = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(facebook(game, true, FBSocialManagement.sCallbackManager).getStringExtra("what").contains("picked_"));
        assertTrue(got.get(2), got.get(2).startsWith("shared "));
        assertTrue(picker.isFinishing());
    }
}
