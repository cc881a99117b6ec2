// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.konotor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tordemex.konotor.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chat conversation on the phone, in a small SQLite table (database konotor.db). There is
 * no chat server here, so this table is the whole conversation: messages that came in by push and
 * messages the user wrote. A message with an alias already stored replaces the stored one.
 */
public class MessageDao {
	static final String DB_NAME = "konotor.db";
	static final String TABLE = "messages";

	private final Context mContext;

	public MessageDao(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void save(Message m) {
		ContentValues v = new ContentValues();
		v.put("alias", m.getAlias());
		v.put("host_conversation_alias", m.getHostConversationAlias());
		v.put("message_type", m.getMessageType());
		v.put("message_user_alias", m.getMessageUserAlias());
		v.put("created_millis", m.getCreatedMillis());
		v.put("text", m.getText());
		v.put("upload_state", m.getUploadState());
		v.put("marketing_id", m.getMarketingId());
		v.put("read", m.isRead() ? 1 : 0);
		v.put("binary_url", m.getBinaryUrl());
		v.put("duration_secs", m.getDurationInSecs());
		v.put("pic_url", m.getPicUrl());
		v.put("pic_thumb_url", m.getPicThumbUrl());
		v.put("pic_height", m.getPicHeight());
		v.put("pic_width", m.getPicWidth());
		Helper helper = new Helper(mContext);
		try {
			helper.getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			helper.close();
		}
	}

	/** The stored message with this marketing id, or null. */
	public Message findByMarketingId(long marketingId) {
		List<Message> found = query("marketing_id = ?", new String[] { String.valueOf(marketingId) });
		return found.isEmpty() ? null : found.get(0);
	}

	/** The whole conversation, oldest first. */
	public List<Message> getMessages() {
		return query(null, null);
	}

	private List<Message> query(String selection, String[] selectionArgs) {
		List<Message> messages = new ArrayList<Message>();
		Helper helper = new Helper(mContext);
		try {
			Cursor c = helper.getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null,
					"created_millis ASC, _id ASC");
			try {
				while (c.moveToNext()) {
					messages.add(new Message.Builder()
							.alias(c.getString(c.getColumnIndexOrThrow("alias")))
							.hostConversationAlias(c.getString(c.getColumnIndexOrThrow("host_conversation_alias")))
							.messageType(c.getInt(c.getColumnIndexOrThrow("message_type")))
							.messageUserAlias(c.getString(c.getColumnIndexOrThrow("message_user_alias")))
							.createdMillis(c.getLong(c.getColumnIndexOrThrow("created_millis")))
							.text(c.getString(c.getColumnIndexOrThrow("text")))
							.uploadState(c.getInt(c.getColumnIndexOrThrow("upload_state")))
							.marketingId(c.getLong(c.getColumnIndexOrThrow("marketing_id")))
							.read(c.getInt(c.getColumnIndexOrThrow("read")) != 0)
							.binaryUrl(c.getString(c.getColumnIndexOrThrow("binary_url")))
							.durationInSecs(c.getInt(c.getColumnIndexOrThrow("duration_secs")))
							.picUrl(c.getString(c.getColumnIndexOrThrow("pic_url")))
							.picThumbUrl(c.getString(c.getColumnIndexOrThrow("pic_thumb_url")))
							.picHeight(c.getInt(c.getColumnIndexOrThrow("pic_height")))
							.picWidth(c.getInt(c.getColumnIndexOrThrow("pic_width")))
							.build());
				}
			} finally {
				c.close();
			}
		} finally {
			helper.close();
		}
		return messages;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, alias TEXT UNIQUE,"
					+ " host_conversation_alias TEXT, message_type INTEGER, message_user_alias TEXT,"
					+ " created_millis INTEGER, text TEXT, upload_state INTEGER, marketing_id INTEGER,"
					+ " read INTEGER, binary_url TEXT, duration_secs INTEGER, pic_url TEXT, pic_thumb_url TEXT,"
					+ " pic_height INTEGER, pic_width INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
