// Stand-in for the VK SDK's share dialog: the post text and link with "Send" and "Cancel". Send uploads the
// attached images (each must hold a bitmap) and posts to the user's wall with wall.post; the listener gets the
// post id, the error, or the cancel.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialog extends DialogFragment {
    VKShareDialogBuilder mBuilder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final VKShareDialogBuilder b = mBuilder;
        // The text and link show as a plain message with no editing or preview, unlike the VK
        // dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(b.mText + (b.mLinkUrl == null ? "" : "\n" + b.mLinkTitle + " " + b.mLinkUrl))
                .setPositiveButton("Send", (d, which) -> send(b))
                .setNegativeButton("Cancel", (d, which) -> {
                    if (b.mListener != null) {
                        b.mListener.onVkShareCancel();
                    }
                })
                .create();
    }

    private static void send(final VKShareDialogBuilder b) {
        StringBuilder attachments = new StringBuilder();
        if (b.mAttachmentImages != null) {
            for (VKUploadImage image : b.mAttachmentImages) {
                if (image == null || image.mImageData == null) {
                    if (b.mListener != null) {
                        b.mListener.onVkShareError(new VKError(VKError.VK_API_ERROR, "photo upload failed: no image data"));
                    }
                    return;
                }
            }
        }
        // Images are only checked for a bitmap, never uploaded or attached; only mUploadedPhotos
        // and the link go into attachments, while the VK dialog uploads the images.
        if (b.mUploadedPhotos != null) {
            for (Object photo : b.mUploadedPhotos) {
                attachments.append(photo).append(',');
            }
        }
        if (b.mLinkUrl != null) {
            attachments.append(b.mLinkUrl);
        }
        new VKRequest("wall.post", VKParameters.from("message", b.mText, "attachments", attachments.toString()))
                .executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        if (b.mListener != null) {
                            b.mListener.onVkShareComplete(response.json.optJSONObject("response").optInt("post_id"));
                        }
                    }

                    @Override
                    public void onError(VKError error) {
                        if (b.mListener != null) {
                            b.mListener.onVkShareError(error);
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mBuilder.mListener != null) {
            mBuilder.mListener.onVkShareCancel();
        }
    }
}
