// Stand-in for the Facebook SDK's link content (com.facebook.share.model.ShareLinkContent).
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    /**
     * The SDK reads these through getters such as getContentUrl(); this stub exposes public
     * fields.
     */
    public final String title, description;
    public final Uri contentUrl, imageUrl;

    private ShareLinkContent(Builder b) {
        title = b.title;
        description = b.description;
        contentUrl = b.contentUrl;
        imageUrl = b.imageUrl;
    }

    @Override
    public String toString() {
        return title + " " + contentUrl;
    }

    public static final class Builder {
        private String title, description;
        private Uri contentUrl, imageUrl;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            contentUrl = url;
            return this;
        }

        public Builder setImageUrl(Uri url) {
            imageUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
