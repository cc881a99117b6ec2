// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.konotor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordemex.konotor.access.K;
import com.tordemex.konotor.audio.AudioPlayListener;
import com.tordemex.konotor.chat.MessageListAdapter;
import com.tordemex.konotor.common.KonotorPrefs;
import com.tordemex.konotor.common.KonotorUtil;
import com.tordemex.konotor.db.MessageDao;
import com.tordemex.konotor.model.MarketingMessageStatus;
import com.tordemex.konotor.model.Message;
import com.tordemex.ui.OptionsMenu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The support chat screen: the conversation kept on the phone (MessageDao), listed through
 * MessageListAdapter, and an input bar to write a text or attach a photo. There is no chat server
 * here: what the user writes is stored and listed (upload state 0, waiting to be sent) and not sent
 * anywhere. Chat pushes stored by NotificationHelper show up at once through its
 * "com.tordemex.konotor.message.received" broadcast.
 *
 * Extras: kon_c (conversation alias), kon_clicked "true" with konotor_marketing_id (the notification
 * of a marketing message was tapped: it is recorded as clicked).
 */
public class KonotorFeedbackActivity extends Activity {
	/** Request code of the camera, as ImagePickerCallback uses it. */
	static final int REQUEST_CAMERA = 126;
	static final int REQUEST_GALLERY = 127;
	private static final int MENU_COPY = 1;

	private MessageListAdapter mAdapter;
	private ListView mList;
	private EditText mInput;
	private String mConversationAlias;
	private File mPhotoFile;
	private CharSequence mContextMenuText;

	private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mAdapter.reloadMessages();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(K.layout.konotor_feedback);
		String title = KonotorPrefs.getString("FeedbackScreenTitle", this);
		if (title != null)
			setTitle(title);
		KonotorPrefs.speakerPhoneEnabled = KonotorPrefs.getBoolean("SpeakerPhoneEnabled", true, this);
		if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null)
			mPhotoFile = new File(savedInstanceState.getString("photo_file"));

		TextView placeholder = (TextView) findViewById(K.id.konotor_placeholder);
		String welcome = KonotorPrefs.getString("WelcomeMessage", this);
		placeholder.setText(welcome != null ? welcome : getString(K.string.welcome_message));

		mList = (ListView) findViewById(K.id.konotor_message_list);
		mAdapter = new MessageListAdapter(this, K.layout.conv_child_row, new ArrayList<Message>(), this);
		mList.setAdapter(mAdapter);

		mInput = (EditText) findViewById(K.id.konotor_input);
		View send = findViewById(K.id.konotor_send);
		View attach = findViewById(K.id.konotor_attach);
		mInput.setOnFocusChangeListener(new FocusVisibilityListener(this, send, attach, placeholder));
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTextMessage();
			}
		});
		attach.setOnClickListener(new ClickDelegateListener(this, new OptionsMenu(this, new ImagePickerCallback(this))));

		ImageView speakerToggle = (ImageView) findViewById(K.id.konotor_speaker_toggle);
		speakerToggle.setImageResource(KonotorPrefs.speakerPhoneEnabled ? K.drawable.speakeron : K.drawable.speakeroff);
		speakerToggle.setOnClickListener(new SpeakerToggleListener(this));

		readIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readIntent(intent);
	}

	private void readIntent(Intent intent) {
		if (intent.getStringExtra("kon_c") != null)
			mConversationAlias = intent.getStringExtra("kon_c");
		long marketingId = intent.getLongExtra("konotor_marketing_id", -1);
		if ("true".equals(intent.getStringExtra("kon_clicked")) && marketingId > 0) {
			KonotorPrefs.updateMarketingMessageStatus(this,
					new MarketingMessageStatus.Builder().clicked(1).marketingId(marketingId).build());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mMessageReceiver, new IntentFilter("com.tordemex.konotor.message.received"));
		mAdapter.reloadMessages();
		KonotorPrefs.saveInt("UnseenNotificationCount", 0, this);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mMessageReceiver);
		AudioPlayListener.stopPlayer();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPhotoFile != null)
			outState.putString("photo_file", mPhotoFile.getPath());
	}

	/** A new message of the user, in the current conversation. */
	private Message.Builder newMessage() {
		String conversation = mConversationAlias;
		if (conversation == null && mAdapter.getCount() > 0)
			conversation = mAdapter.getItem(mAdapter.getCount() - 1).getHostConversationAlias();
		String userAlias = KonotorPrefs.getUserAlias(this);
		return new Message.Builder()
				.alias(UUID.randomUUID().toString())
				.hostConversationAlias(conversation)
				.messageUserAlias(userAlias != null ? userAlias : "temp")
				.createdMillis(System.currentTimeMillis())
				.uploadState(0)
				.read(true)
				.marketingId(-1);
	}

	private void saveAndShow(Message message) {
		new MessageDao(this).save(message);
		mAdapter.reloadMessages();
		mList.setSelection(mAdapter.getCount() - 1);
	}

	void sendTextMessage() {
		String text = mInput.getText().toString().trim();
		if (text.isEmpty())
			return;
		saveAndShow(newMessage().messageType(1).text(text).build());
		mInput.setText("");
	}

	void sendPhotoMessage(Uri uri) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, bounds);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			KonotorUtil.logException(e);
		}
		String url = uri.toString();
		saveAndShow(newMessage().messageType(3).text(getString(K.string.photo)).picUrl(url).picThumbUrl(url)
				.picHeight(Math.max(bounds.outHeight, 0)).picWidth(Math.max(bounds.outWidth, 0)).build());
	}

	/** A new empty file for the camera's picture. */
	File createImageFile() throws IOException {
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null)
			dir = new File(getFilesDir(), "konotor/pictures");
		dir.mkdirs();
		mPhotoFile = File.createTempFile("konotor_", ".jpg", dir);
		return mPhotoFile;
	}

	/** Lets the user pick a picture from the gallery. */
	void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			startActivityForResult(intent, REQUEST_GALLERY);
		} catch (ActivityNotFoundException e) {
			KonotorUtil.showMessage(getString(K.string.no_picker), this);
		}
	}

	void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == REQUEST_CAMERA && mPhotoFile != null) {
			sendPhotoMessage(Uri.fromFile(mPhotoFile));
			mPhotoFile = null;
		} else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
			sendPhotoMessage(data.getData());
		}
	}

	/** Message texts (registered by the adapter) offer "Copy" on a long press. */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v instanceof TextView) {
			mContextMenuText = ((TextView) v).getText();
			menu.add(0, MENU_COPY, 0, K.string.copy);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_COPY && mContextMenuText != null) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("message", mContextMenuText.toString()));
			KonotorUtil.showMessage(getString(K.string.copied), this);
			return true;
		}
		return super.onContextItemSelected(item);
	}
}
