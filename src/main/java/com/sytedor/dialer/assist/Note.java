/*
 * Holds a serializable note: a phone number paired with its text, plus a row id that stays 0 until
 * setRow_id is called.
 */
package com.sytedor.dialer.assist;

import java.io.Serializable;

public class Note implements Serializable {

	/**
	 * A fixed id lets serialized notes still load after compatible changes to this class.
	 */
	static final long serialVersionUID = -1110645623890762693L;
	private String mNumber;
	private String mText;
	private long row_id;

	public Note(String mNumber, String mText) {
		this.mNumber = mNumber;
		this.mText = mText;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String mNumber) {
		this.mNumber = mNumber;
	}

	public String getText() {
		return mText;
	}

	public void setText(String mText) {
		this.mText = mText;
	}

	public long getRow_id() {
		return row_id;
	}

	public void setRow_id(long row_id) {
		this.row_id = row_id;
	}

}
