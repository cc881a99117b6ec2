package com.sytedor.dialer.assist;

import java.io.Serializable;

/**
 * Holds one call's name, number, integer call state, image URI string and known flag as a single
 * Serializable value, with plain getters and setters for each field.
 */
public class WearCallObject implements Serializable {

	private String name;

	private String number;

	private int call_state;

	private String image_uri;

	/**
	 * Set only from the constructor argument or setKnown; nothing here derives it from the number
	 * or name.
	 */
	private boolean known;

	public WearCallObject(String Name, String Nu, int state, String imageUri,
			boolean Known) {
		name = Name;
		number = Nu;
		call_state = state;
		image_uri = imageUri;
		known = Known;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getCall_state() {
		return call_state;
	}

	public void setCall_state(int call_state) {
		this.call_state = call_state;
	}

	public String getImage_uri() {
		return image_uri;
	}

	public void setImage_uri(String image_uri) {
		this.image_uri = image_uri;
	}

	public boolean isKnown() {
		return known;
	}

	public void setKnown(boolean known) {
		this.known = known;
	}
}
