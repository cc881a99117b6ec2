/*
 * Contact entry carrying two extra flags: isPseudo and hasNotes.
 */
package com.sytedor.dialer.assist;

import com.sytedor.contactInfoCache.CInfo;

public class ContactInfo extends CInfo {

	ContactInfo(long photo_id, String photo_URI, long contact_id, String lookup_key, String name, boolean isPseudo, boolean isStarred,
			int label_type, String label, long lastContactedTsp, String number) {
		super(photo_id, photo_URI, contact_id, lookup_key, name, isStarred, label_type, label, lastContactedTsp, number);
		this.isPseudo = isPseudo;
	}
	
	public boolean isPseudo;

	public boolean hasNotes;
	
	@Override
	public boolean equals(Object o) {
		boolean z =  super.equals(o);
		if(z) {
			// Side effect: a successful comparison copies the other entry's isPseudo flag into
			// this one.
			isPseudo = ((ContactInfo)o).isPseudo;
		}
		return z;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder(super.toString());
		// Adds the flag after the base text, ending with a newline.
		str.append("isPseudo : " + isPseudo);
		str.append("\n");
		return str.toString();
	}
}
