// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.konotor.asynctask;

import android.content.Context;

import java.io.File;

/**
 * Where the voice messages of one conversation are kept on the phone:
 * files/konotor/audio/CONVERSATION/ALIAS.m4a (conversation "default" when it has no alias).
 */
public class AudioFileResolver {
	private final File mDir;

	public AudioFileResolver(Context context, String hostConversationAlias) {
		mDir = new File(new File(context.getFilesDir(), "konotor/audio"),
				hostConversationAlias == null || hostConversationAlias.isEmpty() ? "default" : hostConversationAlias);
	}

	/** The file of the voice message with this alias (it may not exist yet). */
	public File getAudioFile(String alias) {
		return new File(mDir, alias + ".m4a");
	}
}
