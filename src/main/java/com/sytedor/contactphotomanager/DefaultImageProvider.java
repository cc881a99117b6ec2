/*
 * Abstract hook that fills an ImageView with a fallback image, told whether it is circular and
 * full-size.
 */
package com.sytedor.contactphotomanager;

import android.widget.ImageView;

public abstract class DefaultImageProvider {
    /** Default constructor for public use. */
    public DefaultImageProvider() {
    }

    public abstract void applyDefaultImage(ImageView view,
            boolean isCircular, boolean fullSize);
}
