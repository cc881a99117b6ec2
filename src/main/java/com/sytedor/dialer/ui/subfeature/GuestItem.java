package com.sytedor.dialer.ui.subfeature;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.fridaybase.utils.TinyItem;

/**
 * A guest contact: a row of table 118 (see TinyItem) with the name to show for it.
 */
public class GuestItem extends TinyItem {

	public GuestItem() {
	}

	public GuestItem(Parcel in) {
		super(in);
	}

	/**
	 * The stored name, else the phone book's name for the number, else the number itself.
	 */
	public String getname(Context context) {
		if (!TextUtils.isEmpty(name)) {
			return name;
		}
		String cached = ContactInfoCache.getInstance(context).getName(number);
		return TextUtils.isEmpty(cached) ? number : cached;
	}

	/** Its own creator, so a GuestItem comes back from a Parcel as a GuestItem. */
	public static final Parcelable.Creator<GuestItem> CREATOR = new Parcelable.Creator<GuestItem>() {
		public GuestItem createFromParcel(Parcel in) {
			return new GuestItem(in);
		}

		public GuestItem[] newArray(int size) {
			return new GuestItem[size];
		}
	};
}
