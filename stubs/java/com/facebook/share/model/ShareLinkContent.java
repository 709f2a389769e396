// Stand-in for the Facebook SDK's ShareLinkContent (the Facebook SDK is not here).
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the Facebook SDK class, which extends ShareContent and is Parcelable, this stub holds
 * just these four fields and cannot be written to a Parcel.
 */
public final class ShareLinkContent {

    private final Uri m_contentUrl;
    private final String m_quote;
    private final String m_contentTitle;
    private final String m_contentDescription;

    private ShareLinkContent(Builder builder) {
        m_contentUrl = builder.m_contentUrl;
        m_quote = builder.m_quote;
        m_contentTitle = builder.m_contentTitle;
        m_contentDescription = builder.m_contentDescription;
    }

    public Uri getContentUrl() {
        return m_contentUrl;
    }

    public String getQuote() {
        return m_quote;
    }

    public String getContentTitle() {
        return m_contentTitle;
    }

    public String getContentDescription() {
        return m_contentDescription;
    }

    public static final class Builder {

        private Uri m_contentUrl;
        private String m_quote;
        private String m_contentTitle;
        private String m_contentDescription;

        public Builder setContentUrl(Uri contentUrl) {
            m_contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            m_quote = quote;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            m_contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            m_contentDescription = contentDescription;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
