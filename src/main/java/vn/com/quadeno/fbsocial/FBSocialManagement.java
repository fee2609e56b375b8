/*
 * Shares a photo to Facebook through the SDK share dialog, taking the image from a given file
 * path, from a picker activity, or from a screenshot of a view. Each public share method
 * initializes the SDK and replaces the shared static CallbackManager, then routes the image path
 * into sharePhoto2. sharePhoto2 builds the photo content, shows the dialog and forwards its result
 * to the caller's listener. The host activity must pass its activity results to onActivityResult
 * so the dialog's outcome reaches that listener.
 */
package vn.com.quadeno.fbsocial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.m6.dialog.LoadingDialog;
import com.android.m6.enums.EImageType;
import com.android.m6.guestlogin.listener.M6_FBShareTaskCompleted;
import com.android.m6.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.quadeno.mb.sdk.R;

import java.io.File;

public class FBSocialManagement {

    /**
     * Static and shared by every caller; each share call replaces it, so results go only to the
     * manager created by the latest share call.
     */
    public static CallbackManager sCallbackManager;
    private static LoadingDialog progressDialog = null;
    public static M6_GetImagePathCompleted getimagepath = null;

    public FBSocialManagement() {
        super();
    }

    public void onActivityResult(Activity context, int requestCode,
                                 int resultCode, Intent data) {
        // Stays null until a share method has run, so results that arrive earlier are dropped.
        if (sCallbackManager != null) {
            sCallbackManager.onActivityResult(requestCode, resultCode,
                    data);
        }
    }

    public static void sharePhotoToFacebook(final Activity atv, final String path,
                                            final String caption,
                                            final M6_FBShareTaskCompleted listener) {
        FacebookSdk.sdkInitialize(atv.getApplicationContext());
        sCallbackManager = CallbackManager.Factory.create();
        sharePhoto2(atv, path, caption, listener);
    }

    public static void sharePhotoToFacebook(final Activity atv, EImageType type, View child,
                                            final String caption,
                                            final M6_FBShareTaskCompleted listener) {
        FacebookSdk.sdkInitialize(atv.getApplicationContext());
        // The manager must exist before sharePhoto2 registers the dialog callback on it.
        sCallbackManager = CallbackManager.Factory.create();

        // A type other than these two matches neither branch, so nothing is shared and the
        // listener is never called.
        if (type.equals(EImageType.LOCAL_STORAGE)) {
            Intent i = new Intent(atv, FBActivityHandling.class);
            // The extra tells FBActivityHandling which way to obtain the image.
            i.putExtra("thewaytoget", "image_from_local_storage");
            atv.startActivity(i);
            // The picker activity reports the chosen image path through this callback.
            getimagepath = new M6_GetImagePathCompleted() {

                @Override
                public void onSuccess(String path) {
                    sharePhoto2(atv, path, caption, listener);
                }

                @Override
                public void onError(String ex) {
                    // Plain error text is wrapped in FacebookException so the listener gets one
                    // error type on every failure path.
                    listener.onError(new FacebookException(ex));
                }
            };

        } else if (type.equals(EImageType.SCREENSHOT_CAPTURE)) {
            // Screenshot capture reports its saved file path through the same callback interface
            // as the picker.
            Utils.takeScreenshot(atv, child, new M6_GetImagePathCompleted() {

                @Override
                public void onSuccess(String path) {
                    sharePhoto2(atv, path, caption, listener);
                }

                @Override
                public void onError(String ex) {
                    listener.onError(new FacebookException(ex));
                }
            });


        }

    }

    private static void sharePhoto2(final Activity atv, final String path, final String caption,
                                    final M6_FBShareTaskCompleted listener) {
        try {
            progressDialog = new LoadingDialog(atv, false, false);
            progressDialog.show();
            progressDialog.dismiss();

            // A null or empty path skips the dialog and reports an error instead.
            if (!TextUtils.isEmpty(path)) {
                // The local file is passed to the SDK as a file URI rather than as a bitmap.
                Uri uriFile = Uri.fromFile(new File(path));
                SharePhoto photo = new SharePhoto.Builder().setImageUrl(uriFile)
                        .setCaption(caption)
                        .build();

                try {
                    // When the dialog cannot display photo content, only a toast appears and the
                    // listener gets no callback.
                    if (ShareDialog.canShow(SharePhotoContent.class)) {
                        SharePhotoContent content = new SharePhotoContent.Builder()
                                .addPhoto(photo)
                                .build();

                        ShareDialog shareDialog = new ShareDialog(atv);
                        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                        // Bound to the current static manager, which relays the outcome once
                        // onActivityResult forwards the activity result.
                        shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                listener.onSuccess(result);
                            }

                            @Override
                            public void onCancel() {
                                listener.onCancel();
                            }

                            @Override
                            public void onError(FacebookException error) {
                                listener.onError(error);
                            }
                        });


                    } else {
                        Toast.makeText(atv, R.string.mto_no_facebook_app, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // The inner catch covers building and showing the share dialog.
                    System.out.println("Error: " + e.getMessage());
                    listener.onError(new FacebookException(e.getMessage()));
                }
            } else {
                listener.onError(new FacebookException("Local image path not found!"));
            }
        } catch (Exception e) {
            // The outer catch covers the loading dialog and URI creation.
            System.out.println("Exception Error: " + e.getMessage());
            listener.onError(new FacebookException(e.getMessage()));
        }
    }

    /**
     * Delivers a local image file path, or an error message, from the picker or screenshot step to
     * sharePhoto2.
     */
    public interface M6_GetImagePathCompleted {
        void onSuccess(String path);

        void onError(String ex);
    }
}
