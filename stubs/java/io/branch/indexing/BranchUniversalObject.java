// Stands in for the Branch SDK's BranchUniversalObject: a plain local stand-in for its link server, which is not on
// this machine. The short link is built here: the app's "io.branch.sdk.LinkBase" meta-data URL with the object's
// fields and metadata as query parameters.
package io.branch.indexing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class BranchUniversalObject {

    public enum CONTENT_INDEX_MODE {
        /**
         * Only PUBLIC exists here; the SDK's enum also has PRIVATE.
         */
        PUBLIC
    }

    private CONTENT_INDEX_MODE mIndexMode;
    private String mTitle;
    private String mDescription;
    private String mImageUrl;
    private final Map<String, String> mMetadata = new LinkedHashMap<>();

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        mIndexMode = indexMode;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        mTitle = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        mDescription = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        mMetadata.put(key, value);
        return this;
    }

    /**
     * The callback runs on the calling thread before this method returns, and linkProperties is
     * ignored; the SDK calls back after a network request to its servers and puts the
     * LinkProperties values such as channel, feature and tags into the link.
     */
    public void generateShortUrl(Context context, LinkProperties linkProperties,
                                 Branch.BranchLinkCreateListener callback) {
        String linkBase = null;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            linkBase = metaData != null ? metaData.getString("io.branch.sdk.LinkBase") : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (linkBase == null) {
            callback.onLinkCreate(null, new BranchError("No io.branch.sdk.LinkBase meta-data in the manifest"));
            return;
        }
        Uri.Builder link = Uri.parse(linkBase).buildUpon();
        for (Map.Entry<String, String> entry : mMetadata.entrySet()) {
            link.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        appendIfSet(link, "title", mTitle);
        appendIfSet(link, "description", mDescription);
        appendIfSet(link, "image_url", mImageUrl);
        callback.onLinkCreate(link.build().toString(), null);
    }

    private static void appendIfSet(Uri.Builder link, String key, String value) {
        if (value != null) {
            link.appendQueryParameter(key, value);
        }
    }
}
