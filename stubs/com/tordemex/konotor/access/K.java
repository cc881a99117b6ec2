// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.konotor.access;

import com.sytedor.dialer.R;

/**
 * The chat's resource lookup: each field names the app resource that serves for it, so one R serves
 * the app and the chat. Where the app has no picture that fits, a public framework drawable serves.
 */
public final class K {
	private K() {
	}

	public static final class drawable {
		/** Status bar icon of chat notifications. */
		public static final int chat = R.drawable.ic_stat_notification;
		/** Voice messages play through the speaker. */
		public static final int speakeron = android.R.drawable.stat_sys_speakerphone;
		/** Voice messages play through the ear piece. */
		public static final int speakeroff = android.R.drawable.stat_sys_phone_call;
		public static final int placeholder_profile = R.drawable.ic_contact_picture_holo_light;
		public static final int content_picture = android.R.drawable.ic_menu_gallery;
		/** Upload state 1: delivered. */
		public static final int tick = R.drawable.ic_action_done;
		/** Upload state 0: waiting to be sent. */
		public static final int upload = android.R.drawable.stat_sys_upload;
	}

	public static final class layout {
		public static final int conv_child_row = R.layout.conv_child_row;
		public static final int conv_child_row_right = R.layout.conv_child_row_right;
		public static final int konotor_feedback = R.layout.konotor_feedback;
		public static final int konotor_photo_view = R.layout.konotor_photo_view;
	}

	public static final class id {
		public static final int message_play_bt = R.id.message_play_bt;
		public static final int messageText = R.id.messageText;
		public static final int message_play_progress = R.id.message_play_progress;
		public static final int contactimage = R.id.contactimage;
		public static final int downloading_your_message = R.id.downloading_your_message;
		public static final int download_progress = R.id.download_progress;
		public static final int user_m_name = R.id.user_m_name;
		public static final int message_m_duration = R.id.message_m_duration;
		public static final int message_m_time = R.id.message_m_time;
		public static final int photo_rel_container = R.id.photo_rel_container;
		public static final int sticker_rel_container = R.id.sticker_rel_container;
		public static final int upload_status = R.id.upload_status;
		public static final int photo_imageview = R.id.photo_imageview;
		public static final int konotor_message_list = R.id.konotor_message_list;
		public static final int konotor_placeholder = R.id.konotor_placeholder;
		public static final int konotor_input = R.id.konotor_input;
		public static final int konotor_send = R.id.konotor_send;
		public static final int konotor_attach = R.id.konotor_attach;
		public static final int konotor_speaker_toggle = R.id.konotor_speaker_toggle;
		public static final int konotor_photo = R.id.konotor_photo;
		public static final int konotor_photo_close = R.id.konotor_photo_close;
	}

	public static final class color {
		public static final int message_read = R.color.dark_list_main;
	}

	public static final class string {
		public static final int welcome_message = R.string.konotor_welcome_message;
		public static final int option_camera = R.string.konotor_option_camera;
		public static final int option_gallery = R.string.konotor_option_gallery;
		public static final int photo = R.string.konotor_photo;
		public static final int copy = R.string.konotor_copy;
		public static final int copied = R.string.konotor_copied;
		public static final int no_picker = R.string.konotor_no_picker;
		public static final int audio_unavailable = R.string.konotor_audio_unavailable;
		public static final int audio_failed = R.string.konotor_audio_failed;
	}
}
