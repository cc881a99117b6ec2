/*
 * Stand-in for the key library com.sytedor.securekeyslib, which is not part of this tree. It holds
 * and decodes no key: every pass phrase it gives is the empty character.
 */
package com.sytedor.securekeyslib.util;

public class Securekeys {

	public char getPassPhrase(String id, int length, boolean letters, boolean digits, boolean symbols) {
		return '\0';
	}
}
