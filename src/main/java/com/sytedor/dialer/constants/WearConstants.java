/*
 * Holds the string keys shared by the dialer's wearable code: intent extra names, message path
 * strings, and the broadcast filter and action, plus a logging switch and tag.
 */
package com.sytedor.dialer.constants;

public class WearConstants {

	public static final boolean isLogEnabled = true;

	public static final String TAG = "Wear";

	//KEYS
	public static class IntentExtraConstants {
		public static final String SPEECH_TEXT = "speech_text";

		public static final String CALL_OBJECT = "call_object";
		public static final String NOTE_OBJECT = "note_object";

		public static final String CALL_STATE = "call_state";

		public static final String NEW_NOTE = "note";

		public static final String NAME = "name";
		public static final String NUMBER = "number";
		public static final String IMAGE = "image";
		public static final String IMAGE_URI = "image_uri";
		public static final String TYPE = "type";
		public static final String KNOWN = "known_contact";
		public static final String UPDATE = "update";
	}

	//PATHS
	public static class WearPathConstants 
	{
		/**
		 * All of these paths share the /com/sytedor/dialer prefix. Sender and receiver must use
		 * identical strings for a path to match.
		 */
		public static final String CALL_OBJECT = "/com/sytedor/dialer/call/data";
		public static final String IMAGE_PATH = "/com/sytedor/dialer/call/image";
		public static final String DELETE_PATH = "/com/sytedor/dialer/note/delete";
		public static final String STOP_PATH = "/com/sytedor/dialer/note/stop";
		public static final String NOTES_PATH = "/com/sytedor/dialer/notes";
		public static final String NEW_NOTE_PATH = "/com/sytedor/dialer/new/note";
		public static final String OPEN_PATH = "/com/sytedor/dialer/note/open";
	}

	//BROADCAST
	public static class BroadcastConstants
	{
		/**
		 * The filter name and action string used when broadcasting that a new note has arrived.
		 */
		public static final String INTENT_FILTER = "wear_intent_filter";
		public static final String NEW_NOTE_ACTION = "new_note";
	}

}
