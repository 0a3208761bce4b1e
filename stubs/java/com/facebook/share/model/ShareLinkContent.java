// Stands in for the Facebook SDK's ShareLinkContent: a plain local stand-in for a host service that is not on this
// machine.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    private final String mQuote;
    private final Uri mContentUrl;

    private ShareLinkContent(Builder builder) {
        mQuote = builder.mQuote;
        mContentUrl = builder.mContentUrl;
    }

    public static class Builder {

        private String mQuote;
        private Uri mContentUrl;

        public Builder setQuote(String quote) {
            mQuote = quote;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
