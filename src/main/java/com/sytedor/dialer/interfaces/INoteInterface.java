/*
 * Contract that accepts note text and returns the notes as a list of DappNote objects.
 */
package com.sytedor.dialer.interfaces;

import com.sytedor.dialer.assist.DappNote;

import java.util.List;

public interface INoteInterface {
	public void addNote(String ntTxt);
	public List<DappNote> getNotes();
}
