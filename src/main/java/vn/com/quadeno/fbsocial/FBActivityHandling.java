/*
 * Runs a one-shot screen that opens the system content picker for any image, copies the chosen
 * item into a new file in the app's cache folder, and finishes in every case. The absolute path,
 * or an error message, goes to the static callback FBSocialManagement.getimagepath, which must be
 * set before this screen starts.
 */
package vn.com.quadeno.fbsocial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image from the device ("thewaytoget" = "image_from_local_storage"), copies
 * it to the cache folder and reports its path to FBSocialManagement.getimagepath.
 */
public class FBActivityHandling extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other value, or no extra at all, reports an error and closes at once without opening
        // the picker.
        if ("image_from_local_storage".equals(getIntent().getStringExtra("thewaytoget"))) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        } else {
            FBSocialManagement.getimagepath.onError("Unknown image source");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, an empty result or a result without a URI all report an error.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            FBSocialManagement.getimagepath.onError("No image was picked");
        } else {
            // The current time in milliseconds gives each pick a file name of its own.
            File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis());
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                FBSocialManagement.getimagepath.onSuccess(file.getAbsolutePath());
            } catch (Exception e) {
                FBSocialManagement.getimagepath.onError(e.getMessage());
            }
        }
        finish();
    }
}
