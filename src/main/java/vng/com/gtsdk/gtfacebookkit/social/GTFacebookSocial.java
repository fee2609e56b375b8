package vng.com.gtsdk.gtfacebookkit.social;

import android.app.Activity;

import com.android.m6.guestlogin.listener.IFBProfileCompleted;
import com.android.m6.utils.SocialManagement;
import com.facebook.Profile;

import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.social.SocialListener;

/**
 * The Facebook kit's profile call, on the login SDK's Facebook profile request. When that has to sign
 * in first, the activity's result reaches it through GTLoginManager.shared.onActivityResult.
 */
public class GTFacebookSocial {
    public static void getProfile(Activity activity, final SocialListener<SocialUserInfo> listener) {
        SocialManagement.getInstance().GetFBProfile(activity, new IFBProfileCompleted() {
            @Override
            public void onSuccess(Profile profile) {
                listener.onSuccess(new SocialUserInfo(profile.getName()));
            }

            @Override
            public void onFailure(int code, String message) {
                // -1003 is the user's cancel
                if (code == -1003) listener.onCancel();
                else listener.onFail(message);
            }
        });
    }
}
