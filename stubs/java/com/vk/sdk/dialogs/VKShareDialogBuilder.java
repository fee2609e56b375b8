// Stand-in for the VK SDK's share dialog builder (com.vk.sdk.dialogs.VKShareDialogBuilder). show() adds the
// stand-in share dialog VKShareDialog under the given tag.
package com.vk.sdk.dialogs;

import android.app.FragmentManager;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialogBuilder {
    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();

        void onVkShareError(VKError error);
    }

    CharSequence mText;
    VKPhotoArray mUploadedPhotos;
    VKUploadImage[] mAttachmentImages;
    String mLinkTitle, mLinkUrl;
    VKShareDialogListener mListener;

    public VKShareDialogBuilder setText(CharSequence text) {
        mText = text;
        return this;
    }

    public VKShareDialogBuilder setUploadedPhotos(VKPhotoArray photos) {
        mUploadedPhotos = photos;
        return this;
    }

    public VKShareDialogBuilder setAttachmentImages(VKUploadImage[] images) {
        mAttachmentImages = images;
        return this;
    }

    public VKShareDialogBuilder setAttachmentLink(String linkTitle, String linkUrl) {
        mLinkTitle = linkTitle;
        mLinkUrl = linkUrl;
        return this;
    }

    public VKShareDialogBuilder setShareDialogListener(VKShareDialogListener listener) {
        mListener = listener;
        return this;
    }

    public void show(FragmentManager manager, String tag) {
        VKShareDialog dialog = new VKShareDialog();
        dialog.mBuilder = this;
        dialog.show(manager, tag);
    }
}
