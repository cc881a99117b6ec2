/*
 * Declares how callers ask for a contact photo to be shown in an ImageView, either by photo Uri or
 * by contact id. Each request takes circular and dark-theme flags and, optionally, a
 * DefaultImageProvider for the fallback image. Extending ComponentCallbacks2 makes implementations
 * receive memory-trim callbacks, and pause, resume, refreshCache and preloadPhotosInBackground
 * control loading and caching around those requests.
 */
package com.sytedor.contactphotomanager;

import android.content.ComponentCallbacks2;
import android.net.Uri;
import android.widget.ImageView;

public interface IContactPhotoManager extends ComponentCallbacks2 {
    public void loadPhoto(ImageView imageView, Uri photoUri,
            boolean isCircular, boolean darkTheme);

    public abstract void loadPhoto(ImageView imageView, Uri photoUri,
            boolean isCircular, boolean darkTheme,
            DefaultImageProvider defaultProvider);

    @Deprecated
    public abstract void
            loadPhotoFromContactUri(ImageView imageView, Uri contactUri,
                    boolean isCircular, boolean darkTheme);

    public void loadPhoto(ImageView imageView, long contactId,
            boolean isCircular, boolean darkTheme);

    public abstract void loadPhoto(ImageView imageView, long contactId,
            boolean isCircular, boolean darkTheme,
            DefaultImageProvider defaultProvider);

    public void removePhoto(ImageView imageView);

    public void refreshCache();

    public void pause();

    public void resume();

    public void preloadPhotosInBackground();
}
