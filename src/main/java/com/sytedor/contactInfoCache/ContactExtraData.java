package com.sytedor.contactInfoCache;

/**
 * Plain mutable holder with public fields; unset fields stay null and 0.
 */
public class ContactExtraData {
	public String number;
	public long lastContactedTsp;
}
