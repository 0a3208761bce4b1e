// Stands in for the Facebook SDK's LikeContent: a plain local stand-in for a host service that is not on this machine.
package com.facebook.share.internal;

public class LikeContent {

    private final String mObjectId;

    private LikeContent(String objectId) {
        mObjectId = objectId;
    }

    public static class Builder {

        private String mObjectId;

        public Builder setObjectId(String objectId) {
            mObjectId = objectId;
            return this;
        }

        public LikeContent build() {
            return new LikeContent(mObjectId);
        }
    }
}
