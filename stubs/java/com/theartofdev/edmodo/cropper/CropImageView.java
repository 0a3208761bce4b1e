/* Stand-in for the Android-Image-Cropper library: the resize option the app asks for. */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum RequestSizeOptions {
        /** Scale down, keeping proportions, until the image fits inside the requested size. */
        RESIZE_INSIDE
    }
}
