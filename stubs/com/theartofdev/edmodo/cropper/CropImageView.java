/*
 * Stand-in for the cropper library's CropImageView, which no registry serves: only the options
 * that callers pass to CropImage.activity(...).
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum CropShape {
        OVAL
    }

    public enum Guidelines {
        ON
    }
}
