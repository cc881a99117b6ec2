package com.sytedor.dialer.ui.favorites;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sytedor.dialer.utils.StringUtil;

/**
 * One phone number of a contact as the phone-row adapters show it. Parcelable, so that
 * SearchActivity can return a picked number to its caller (extra "data").
 */
public class PhoneBookItem implements Parcelable {

	/** Row of the adapter that made this item. */
	public int position = -1;
	/** Contact the number belongs to; -1 when unknown. */
	public long contact_id = -1;
	public String number;
	/** Phone type (ContactsContract.CommonDataKinds.Phone.TYPE_*); -1 when unknown. */
	public int number_type = -1;
	public String name;
	/** True for the first number of a contact; further numbers of the same contact are false. */
	public boolean isFirstEntry = true;
	/** True when the item starts a new letter section. */
	private boolean mFirstOfSection = false;

	public PhoneBookItem() {
	}

	public void setFirstOfSection(boolean firstOfSection) {
		mFirstOfSection = firstOfSection;
	}

	public boolean isFirstOfSection() {
		return mFirstOfSection;
	}

	/**
	 * The upper-case first letter of the name, which names the letter section. An item without a
	 * name belongs to the "#" section.
	 */
	public String getStartingChar() {
		if (TextUtils.isEmpty(name)) {
			return "#";
		}
		return StringUtil.getStartingChar(name);
	}

	@Override
	public String toString() {
		return name + " " + number;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(position);
		dest.writeLong(contact_id);
		dest.writeString(number);
		dest.writeInt(number_type);
		dest.writeString(name);
		dest.writeInt(isFirstEntry ? 1 : 0);
		dest.writeInt(mFirstOfSection ? 1 : 0);
	}

	private PhoneBookItem(Parcel in) {
		position = in.readInt();
		contact_id = in.readLong();
		number = in.readString();
		number_type = in.readInt();
		name = in.readString();
		isFirstEntry = in.readInt() == 1;
		mFirstOfSection = in.readInt() == 1;
	}

	public static final Parcelable.Creator<PhoneBookItem> CREATOR = new Parcelable.Creator<PhoneBookItem>() {
		@Override
		public PhoneBookItem createFromParcel(Parcel in) {
			return new PhoneBookItem(in);
		}

		@Override
		public PhoneBookItem[] newArray(int size) {
			return new PhoneBookItem[size];
		}
	};
}
