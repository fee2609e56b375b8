// Stand-in for the Facebook SDK's shared photo (com.facebook.share.model.SharePhoto).
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto {
    /**
     * The SDK gives these through getImageUrl() and getCaption(); this stub has public fields.
     */
    public final Uri imageUrl;
    public final String caption;

    private SharePhoto(Uri imageUrl, String caption) {
        this.imageUrl = imageUrl;
        this.caption = caption;
    }

    public static final class Builder {
        private Uri imageUrl;
        private String caption;

        public Builder setImageUrl(Uri url) {
            imageUrl = url;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(imageUrl, caption);
        }
    }
}
