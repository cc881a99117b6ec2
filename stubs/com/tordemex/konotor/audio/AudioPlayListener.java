// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.konotor.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordemex.konotor.access.K;
import com.tordemex.konotor.chat.MessageListAdapter;
import com.tordemex.konotor.common.KonotorPrefs;
import com.tordemex.konotor.common.KonotorUtil;
import com.tordemex.konotor.layout.MediaProgressBar;
import com.tordemex.konotor.model.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

/**
 * Play button of a chat row. A tap marks the message read (its alias goes into the adapter's shared
 * map), then plays its voice file through the speaker or the ear piece (KonotorPrefs.speakerPhoneEnabled),
 * or stops it when it is the one playing. A voice file not yet on the phone is first fetched from the
 * message's binary URL. One voice message plays at a time.
 */
public class AudioPlayListener implements View.OnClickListener {
	private static MediaPlayer sPlayer;

	private final File audioFile;
	private final MediaProgressBar progressBar;
	private final Context context;
	private final String hostConversationAlias;
	private final String alias;
	private final String binaryUrl;
	private final Activity activity;
	private final TextView downloadingText;
	private final ProgressBar downloadProgress;
	private final MessageListAdapter adapter;
	private final View rowView;
	private final Message message;
	private final Map<String, String> pendingAliases;
	private boolean read;

	public AudioPlayListener(File audioFile, MediaProgressBar progressBar, Context context,
			String hostConversationAlias, String alias, String binaryUrl, Activity activity,
			TextView downloadingText, ProgressBar downloadProgress, MessageListAdapter adapter,
			View rowView, Message message, Map<String, String> pendingAliases) {
		this.audioFile = audioFile;
		this.progressBar = progressBar;
		this.context = context;
		this.hostConversationAlias = hostConversationAlias;
		this.alias = alias;
		this.binaryUrl = binaryUrl;
		this.activity = activity;
		this.downloadingText = downloadingText;
		this.downloadProgress = downloadProgress;
		this.adapter = adapter;
		this.rowView = rowView;
		this.message = message;
		this.pendingAliases = pendingAliases;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	@Override
	public void onClick(View v) {
		if (!read) {
			pendingAliases.put(alias, hostConversationAlias == null ? "" : hostConversationAlias);
			read = true;
		}
		if (alias.equals(KonotorPrefs.playingAlias)) {
			stopPlayer();
			adapter.notifyDataSetChanged();
		} else if (audioFile.exists()) {
			play();
		} else if (binaryUrl != null && !binaryUrl.trim().isEmpty()) {
			download();
		} else {
			KonotorUtil.showMessage(context.getString(K.string.audio_unavailable), context);
		}
	}

	private void play() {
		stopPlayer();
		MediaPlayer player = new MediaPlayer();
		try {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setSpeakerphoneOn(KonotorPrefs.speakerPhoneEnabled);
			player.setAudioStreamType(KonotorPrefs.speakerPhoneEnabled ? AudioManager.STREAM_MUSIC
					: AudioManager.STREAM_VOICE_CALL);
			player.setDataSource(audioFile.getAbsolutePath());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayer();
					progressBar.stopProgressBar();
					adapter.notifyDataSetChanged();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			player.release();
			KonotorUtil.logException(e);
			KonotorUtil.showMessage(context.getString(K.string.audio_failed), context);
			return;
		}
		synchronized (AudioPlayListener.class) {
			sPlayer = player;
		}
		KonotorPrefs.playingAlias = alias;
		// The adapter redraws the rows: the playing one animates its bar, the others stop theirs.
		adapter.notifyDataSetChanged();
	}

	private void download() {
		downloadingText.setVisibility(View.VISIBLE);
		downloadProgress.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				File part = new File(audioFile.getPath() + ".part");
				try {
					audioFile.getParentFile().mkdirs();
					InputStream in = new URL(binaryUrl).openStream();
					OutputStream out = new FileOutputStream(part);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) > 0)
							out.write(buf, 0, n);
					} finally {
						in.close();
						out.close();
					}
					ok = part.renameTo(audioFile);
				} catch (Exception e) {
					KonotorUtil.logException(e);
				}
				if (!ok)
					part.delete();
				final boolean downloaded = ok;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						downloadingText.setVisibility(View.GONE);
						downloadProgress.setVisibility(View.GONE);
						if (downloaded)
							play();
						else
							KonotorUtil.showMessage(context.getString(K.string.audio_failed), context);
					}
				});
			}
		}).start();
	}

	/** Stops and frees the voice message now playing, if any. */
	public static synchronized void stopPlayer() {
		if (sPlayer != null) {
			try {
				sPlayer.stop();
			} catch (IllegalStateException ignored) {
			}
			sPlayer.release();
			sPlayer = null;
		}
		KonotorPrefs.playingAlias = null;
	}

	public static synchronized boolean isPlaying() {
		try {
			return sPlayer != null && sPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public static synchronized int getCurrentPosition() {
		return sPlayer != null ? sPlayer.getCurrentPosition() : 0;
	}

	public static synchronized int getDuration() {
		return sPlayer != null ? sPlayer.getDuration() : 0;
	}
}
