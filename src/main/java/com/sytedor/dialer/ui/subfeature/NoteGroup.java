/*
 * Groups the notes for one number; a null list is replaced by an empty one so getNoteCount never
 * sees null, while a passed list is kept.
 */
package com.sytedor.dialer.ui.subfeature;

import com.sytedor.dialer.assist.DappNote;

import java.util.ArrayList;
import java.util.List;

public class NoteGroup {

	public final String number;
	private List<DappNote> mNotes;

	public NoteGroup(String number, List<DappNote> item) {
		this.number = number;
		if (item != null) {
			mNotes = item;
		} else {
			mNotes = new ArrayList<DappNote>(1);
		}
	}

	public int getNoteCount() {
		return mNotes.size();
	}

	public List<DappNote> getNotes() {
		return mNotes;
	}

}
