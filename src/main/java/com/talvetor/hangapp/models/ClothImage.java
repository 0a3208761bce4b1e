/*
 * An image of a cloth item that comes either from a remote URL in JSON or from a Bitmap held in
 * memory. bitmap and bytesFile are transient, so Java serialization and Gson's default settings
 * both leave them out and only id and the URL travel. isEmpty reports when neither source is set,
 * and setBytesFile turns a held bitmap into a byte file through a converter callback.
 */
package com.talvetor.hangapp.models;

import android.content.Context;
import android.graphics.Bitmap;

import com.talvetor.hangapp.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClothImage implements Serializable {

    @SerializedName("id") private int id;
    @SerializedName("image") private String imageUrl;
    private transient Bitmap bitmap;
    private transient FileUtils.BytesFile bytesFile;

    public ClothImage() {

    }

    public ClothImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ClothImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Parses the JSON as a Cloth and returns a Cloth, not a ClothImage.
     */
    public static Cloth fromJson(String json) {
        return new Gson().fromJson(json, Cloth.class);
    }

    /**
     * Inserts size just before the last dot, e.g. "img/shirt.jpg" with "-thumbnail(50x50)" becomes
     * "img/shirt-thumbnail(50x50).jpg"; requires imageUrl to be non-null and to contain a dot.
     */
    public String getThumbnailUrl(String size) {
        int index = imageUrl.lastIndexOf(".");

        return imageUrl.substring(0, index) + size + imageUrl.substring(index, imageUrl.length());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * A ClothImage built with the no-argument constructor stays empty until a URL or bitmap is
     * set.
     */
    public boolean isEmpty() {
        return bitmap == null && imageUrl == null;
    }

    /**
     * bytesFile is assigned only when FileUtils calls onConverted, so getBytesFile may return null
     * until then; with no bitmap nothing changes.
     */
    public void setBytesFile(Context context) {
        if (bitmap != null) {
            FileUtils.bitmapToBytes(bitmap, new FileUtils.FileByteConverter() {
                @Override
                public void onConverted(FileUtils.BytesFile convertedFile) {
                    bytesFile = convertedFile;
                }
            });
        }
    }

    public FileUtils.BytesFile getBytesFile() {
        return bytesFile;
    }
}
