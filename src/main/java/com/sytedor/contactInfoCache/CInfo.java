package com.sytedor.contactInfoCache;

/**
 * What the phone book holds for one number.
 */
public class CInfo {
	public long photo_id;
	public String photo_URI;
	public long contact_id;
	public String lookup_key;
	public String name;
	public boolean isStarred;
	public int label_type;
	public String label;
	public long lastContactedTsp;
	public String number;

	public CInfo(long photo_id, String photo_URI, long contact_id, String lookup_key, String name, boolean isStarred,
			int label_type, String label, long lastContactedTsp, String number) {
		this.photo_id = photo_id;
		this.photo_URI = photo_URI;
		this.contact_id = contact_id;
		this.lookup_key = lookup_key;
		this.name = name;
		this.isStarred = isStarred;
		this.label_type = label_type;
		this.label = label;
		this.lastContactedTsp = lastContactedTsp;
		this.number = number;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CInfo)) {
			return false;
		}
		CInfo other = (CInfo) o;
		return contact_id == other.contact_id && photo_id == other.photo_id && isStarred == other.isStarred
				&& label_type == other.label_type && equal(name, other.name) && equal(label, other.label);
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return (int) contact_id;
	}

	@Override
	public String toString() {
		return "name : " + name + "\nnumber : " + number + "\ncontact_id : " + contact_id + "\nstarred : " + isStarred + "\n";
	}
}
