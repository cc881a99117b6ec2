/*
 * Keeps a connected Wear device in step with phone calls and call notes through the Wearable data
 * and message layers of Google Play services. onStartCommand records the number and call state; if
 * mGoogleApiClient is connected it acts at once, otherwise it sets mStartWear or mStopWear and
 * connects, and onConnected runs the pending work. An off-hook call sends a WearCallObject to
 * every connected node, then publishes the caller photo and the notes list as assets; an idle
 * state sends a stop message. Notes added, deleted or opened on the watch arrive through
 * onMessageReceived or onDataChanged, and each add or delete republishes the full notes list.
 */
package com.sytedor.dialer.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.sytedor.dialer.assist.ContactInfo;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.Note;
import com.sytedor.dialer.assist.NotesHelper;
import com.sytedor.dialer.assist.WearCallObject;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.utils.Serializer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WearLayerListenerService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, NodeApi.NodeListener, MessageApi.MessageListener,
		DataApi.DataListener {
	private static final String TAG = "WearLayerListener";
	private static final boolean DEBUG = false;

	/**
	 * Shared between the call path and the note handlers: getData and each note event overwrite
	 * these, and the call-data callback later reads mNotesHelper.
	 */
	private ContactInfo mContactInfo;
	private String mNumber;
	private NotesHelper mNotesHelper;
	private Context mContext;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Mirrors mGoogleApiClient: set in onConnected, cleared on suspension or failure.
	 */
	private boolean isConnected = false;
	private boolean isPeerConnected = false;
	private int mCallState;

	/**
	 * Work requested before the client connected; onConnected runs it and each send method clears
	 * its own flag.
	 */
	private boolean mStopWear = false;
	private boolean mStartWear = false;

	/**
	 * The "number" and "call_state" keys here must match those read in onStartCommand.
	 */
	public static Intent getLaunchIntent(Context context, String number, int callstate) {
		Intent intent = new Intent(context, WearLayerListenerService.class);
		intent.putExtra("number", number);
		intent.putExtra("call_state", callstate);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mGoogleApiClient = new GoogleApiClient.Builder(mContext).addApi(Wearable.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is ignored. A number extra that is present but null stops the service; a
		// missing extra keeps the previous number and state, and an unset state is 0, which is
		// CALL_STATE_IDLE. A ringing state sends nothing.
		if (intent != null) {
			if (intent.hasExtra("number")) {
				mNumber = intent.getExtras().getString("number");
				if (mNumber == null) {
					stopSelf();
					return START_NOT_STICKY;
				}
			}
			if (intent.hasExtra("call_state")) {
				mCallState = intent.getExtras().getInt("call_state");
			}

			if (isConnected) {
				if (mCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
					checkConnectedAndSend();
				} else if (mCallState == TelephonyManager.CALL_STATE_IDLE) {
					checkAndSendMessage();
				}
			} else {

				// Two starts before the connection can set both flags; onConnected then sends the
				// call data first and the stop message second.
				if (mCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
					mStartWear = true;
				} else if (mCallState == TelephonyManager.CALL_STATE_IDLE) {
					mStopWear = true;
				}

				mGoogleApiClient.connect();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		// Frozen copies of the events do not depend on the buffer. This callback uses its own
		// client with a blocking connect of up to 30 s, and returns without doing anything if that
		// connect fails.
		final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
		GoogleApiClient googleApiClient = new GoogleApiClient.Builder(WearLayerListenerService.this).addApi(Wearable.API)
				.build();

		ConnectionResult connectionResult = googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

		if (!connectionResult.isSuccess()) {
			return;
		}

		for (DataEvent event : events) {
			// Only new-note items are handled; the note asset is read in chunks of up to 65535
			// bytes into one byte array.
			if (event.getDataItem().getUri().getPath().equals("/com/sytedor/dialer/new/note")) {
				DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
				Asset noteAsset = dataMapItem.getDataMap().getAsset("note");
				byte[] noteArray = null;

				try {
					if (noteAsset != null) {
						InputStream assetInputStream = Wearable.DataApi
								.getFdForAsset(googleApiClient, noteAsset).await().getInputStream();

						if (assetInputStream != null) {
							ByteArrayOutputStream noteBuffer = new ByteArrayOutputStream();
							int nNoteRead;
							byte[] noteData = new byte[65535];

							try {
								while ((nNoteRead = assetInputStream.read(noteData, 0, noteData.length)) != -1) {
									noteBuffer.write(noteData, 0, nNoteRead);
								}
								noteBuffer.flush();
								noteArray = noteBuffer.toByteArray();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								assetInputStream.close();
							}
						}
					}
					// The deserialized note is saved under its own number, and the list for that
					// number is republished only when it has at least one note.
					if (noteArray != null) {
						try {
							Note note = (Note) Serializer.deserialize(noteArray);
							NotesHelper helper = new NotesHelper(mContext, note.getNumber(), null);
							helper.addNote(note.getText());

							mContactInfo = ContactInfoCache.getInstance(mContext).getContactInfo(note.getNumber(), true);
							mNotesHelper = new NotesHelper(mContext, note.getNumber(), mContactInfo);

							if (mNotesHelper.getNotes() != null && mNotesHelper.getNotes().size() > 0) {
								updateAssetWithPath(createAssetFromObject(mNotesHelper.getNotes()), "note_object",
										"/com/sytedor/dialer/notes", false);
							}

						} catch (IOException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		googleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		isConnected = true;
		if (mStartWear) {
			checkConnectedAndSend();
		}

		if (mStopWear) {
			checkAndSendMessage();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		isConnected = false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		isConnected = false;
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		// Work below runs under this process's identity rather than the sender's; the finally
		// block restores it whatever path is taken.
		long identity = Binder.clearCallingIdentity();
		try {

			if (messageEvent.getPath().equals("/com/sytedor/dialer/new/note")) {
				try {
					Note note = (Note) Serializer.deserialize(messageEvent.getData());
					NotesHelper helper = new NotesHelper(mContext, note.getNumber(), null);
					helper.addNote(note.getText());

					mContactInfo = ContactInfoCache.getInstance(mContext).getContactInfo(note.getNumber(), true);
					mNotesHelper = new NotesHelper(mContext, note.getNumber(), mContactInfo);
					// Unlike onDataChanged, this republishes an empty list too; only a null list
					// is skipped.
					if (mNotesHelper.getNotes() != null) {
						updateAssetWithPath(createAssetFromObject(mNotesHelper.getNotes()), "note_object",
								"/com/sytedor/dialer/notes", false);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else if (messageEvent.getPath().equals("/com/sytedor/dialer/note/delete")) {
				try {
					Note note = (Note) Serializer.deserialize(messageEvent.getData());
					NotesHelper.deleteNote(WearLayerListenerService.this, note.getRow_id());

					mContactInfo = ContactInfoCache.getInstance(mContext).getContactInfo(note.getNumber(), true);
					mNotesHelper = new NotesHelper(mContext, note.getNumber(), mContactInfo);
					if (mNotesHelper.getNotes() != null) {
						// The delete path is the only one that publishes the notes list with the
						// update flag true.
						updateAssetWithPath(createAssetFromObject(mNotesHelper.getNotes()), "note_object",
								"/com/sytedor/dialer/notes", true);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else if (messageEvent.getPath().equals("/com/sytedor/dialer/note/open")) {
				try {
					Note note = (Note) Serializer.deserialize(messageEvent.getData());

					Intent intent = HistoryActivity.getLaunchIntent(note.getNumber(), null, true, mContext);
					// A new-task flag is needed to start an activity from a service context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		} finally {
			Binder.restoreCallingIdentity(identity);
		}
	}

	@Override
	public void onPeerConnected(Node node) {
		isPeerConnected = true;
	}

	@Override
	public void onPeerDisconnected(Node node) {
		isPeerConnected = false;
	}

	/**
	 * Looks up the caller and builds the object sent to the watch; the last constructor argument
	 * records whether the number matched a contact. As a side effect it resets mContactInfo and
	 * mNotesHelper, which the update step in sendMessageToHandheldAndUpdate then reads.
	 */
	private WearCallObject getData(String mCallerNumber) {
		mContactInfo = ContactInfoCache.getInstance(mContext).getContactInfo(mCallerNumber, true);
		mNotesHelper = new NotesHelper(mContext, mCallerNumber, mContactInfo);

		WearCallObject wearCallObject = new WearCallObject(null, mCallerNumber, mCallState, null, (mContactInfo != null) ? true
				: false);
		if (mContactInfo != null) {
			wearCallObject.setName(mContactInfo.name);
			wearCallObject.setImage_uri(mContactInfo.photo_URI);
		}

		return wearCallObject;
	}

	/**
	 * Sends the serialized object to every connected node on the given path. With update true the
	 * object must be a WearCallObject: its photo is published scaled to 90x90, then the notes list
	 * if it is not empty; exceptions there are only printed.
	 */
	public void sendMessageToHandheldAndUpdate(final Object object, final String path, final boolean update) {
		PendingResult<NodeApi.GetConnectedNodesResult> nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient);
		nodes.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
			@Override
			public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
				List<Node> nodes = getConnectedNodesResult.getNodes();
				for (Node node : nodes) {
					try {
						Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), path,
								Serializer.serialize(object));
					} catch (IOException e) {
						e.printStackTrace();

					}
				}
				if (update) {
					try {
						if (((WearCallObject) object).getImage_uri() != null) {
							updateAssetWithPath(createAssetFromBitmap(getBitmapForUri(Uri.parse(((WearCallObject) object)
									.getImage_uri()))), "image", "/com/sytedor/dialer/call/image", false);
						}

						if (mNotesHelper != null && mNotesHelper.getNotes() != null && mNotesHelper.getNotes().size() > 0) {
							updateAssetWithPath(createAssetFromObject(mNotesHelper.getNotes()), "note_object",
									"/com/sytedor/dialer/notes", false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void updateAssetWithPath(Asset assetObject, String asset_key, String path, boolean update) {
		PutDataMapRequest dataMap = PutDataMapRequest.create(path);
		// The current time makes each put differ from the last, since the data layer reports a
		// change only when an item's content changes.
		dataMap.getDataMap().putLong("time", System.currentTimeMillis());
		dataMap.getDataMap().putAsset(asset_key, assetObject);
		dataMap.getDataMap().putBoolean("update", update);
		PutDataRequest request = dataMap.asPutDataRequest();
		// Waits up to 30 s for a connection if the client has dropped, then puts the item whether
		// or not that connect succeeded.
		if (!mGoogleApiClient.isConnected()) {
			mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);
		}
		Wearable.DataApi.putDataItem(mGoogleApiClient, request);
	}

	private Asset createAssetFromBitmap(Bitmap bitmap) {
		final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
		return Asset.createFromBytes(byteStream.toByteArray());
	}

	private Asset createAssetFromObject(Object object) {
		byte[] objectBytes = null;
		Asset noteAsset = null;
		try {
			objectBytes = Serializer.serialize(object);
			noteAsset = Asset.createFromBytes(objectBytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null if serialization failed.
		return noteAsset;
	}

	private Bitmap getBitmapForUri(Uri uri) {
		Bitmap resized_Bitmap = null;
		try {
			Bitmap orignalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			// Scaled to exactly 90x90 without keeping the aspect ratio; returns null when the
			// image cannot be loaded.
			resized_Bitmap = Bitmap.createScaledBitmap(orignalBitmap, 90, 90, true);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resized_Bitmap;
	}

	private void checkConnectedAndSend() {
		// The flag is cleared before the async node check, so a later onConnected does not send
		// the call data again.
		mStartWear = false;
		PendingResult<NodeApi.GetConnectedNodesResult> nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient);
		nodes.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
			@Override
			public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
				try {
					// A node count above zero decides whether a watch is reachable; with none the
					// service stops.
					isPeerConnected = getConnectedNodesResult.getNodes().size() > 0;
				} catch (Exception e) {
					isPeerConnected = false;
				}

				if (isPeerConnected) {
					sendMessageToHandheldAndUpdate(getData(mNumber), "/com/sytedor/dialer/call/data", true);
				} else {
					stopSelf();
				}
			}
		});
	}

	private void checkAndSendMessage() {
		mStopWear = false;
		PendingResult<NodeApi.GetConnectedNodesResult> nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient);
		nodes.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
			@Override
			public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
				try {
					isPeerConnected = getConnectedNodesResult.getNodes().size() > 0;
				} catch (Exception e) {
					isPeerConnected = false;
				}
				if (isPeerConnected) {
					// The stop message carries a null object and update false, so the update step
					// that casts it to WearCallObject is never reached.
					sendMessageToHandheldAndUpdate(null, "/com/sytedor/dialer/note/stop", false);
				} else {
					stopSelf();
				}
			}
		});
	}

}
