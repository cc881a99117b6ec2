package com.sytedor.contactphotomanager;

import android.content.Context;

/**
 * Entry point of the photo loader: the application hands out its one instance as the system
 * service "contactPhotos".
 */
public abstract class ContactPhotoManager implements IContactPhotoManager {

	public static final String CONTACT_PHOTO_SERVICE = "contactPhotos";

	public static ContactPhotoManager getInstance(Context context) {
		return (ContactPhotoManager) context.getApplicationContext().getSystemService(CONTACT_PHOTO_SERVICE);
	}
}
