/*
 * Runs the watch screen for a single call: it shows the caller's name, photo and notes, and lets
 * the user dictate a new note by voice. A Google API client connects in onStart and disconnects in
 * onStop. While connected, data items and messages from the phone arrive through onDataChanged and
 * onMessageReceived. Data items carry the caller image and the serialized note list, which are
 * read on a worker thread and applied to the views through mHandler. Dictation runs as two chained
 * activity results, speech and then confirmation, before the note is sent to the phone as a data
 * item. Delete and open actions on note cards go to the phone as messages.
 */
package com.sytedor.dialer.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WatchViewStub;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytedor.dialer.GridViewPagerIndicator;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.DappNote;
import com.sytedor.dialer.assist.Note;
import com.sytedor.dialer.assist.WearCallObject;
import com.sytedor.dialer.interfaces.ActionPerformedListener;
import com.sytedor.dialer.utils.L;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends WearBaseActivity implements WatchViewStub.OnLayoutInflatedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        DataApi.DataListener, MessageApi.MessageListener {
    /**
     * Log tag taken from the simple class name.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code for the speech recognizer; onActivityResult uses it to tell that result apart
     * from the confirmation screen's result.
     */
    private static final int SPEECH_REQUEST_CODE = 1000;
    /**
     * Request code for the screen that shows the recognized text; only an OK result with this code
     * sends the note.
     */
    private static final int SPEECH_CONFIRMATION_CODE = 2000;
    /**
     * The big button is shown when there are no notes and the small one when notes are listed;
     * both start dictation.
     */
    private ImageButton mBigButton, mSmallButton;
    private TextView mNameText, mAddNoteText, mTimeText;
    private ImageView mUserImage;
    /**
     * Client for the activity's own listeners and sends; onDataChanged builds a separate client
     * for its worker thread.
     */
    private GoogleApiClient mGoogleApiClient;
    private boolean isConnected = false;
    /**
     * Call passed in the launch intent; its number is put on every note sent to the phone.
     */
    private WearCallObject mCallObject;
    /**
     * Id of the phone node that messages go to; it stays null until sendMessageToHandheld has
     * looked up the connected nodes once.
     */
    private String mConnectedNode;
    /**
     * Start of the screen in seconds since the epoch, set when the layout inflates.
     */
    private long mStartTime;
    private GridViewPager mGridViewPager;
    private View mNameLayout;
    /**
     * Trimmed recognized text, held between the speech result and the confirmation result so it
     * can be sent once confirmed.
     */
    private String mSpokenText;
    private GridViewPagerIndicator mGridViewPagerIndicator;
    private NoteFragmentAdapter mNoteFragmentAdapter;
    /**
     * True while the name layout and small button are slid up off screen for a note column other
     * than the first; it keeps the slide from being applied twice.
     */
    private boolean isLayoutHidden = false;
    /**
     * Becomes true on a button click or pager scroll; a stop message from the phone closes the
     * screen only while it is still false.
     */
    private boolean mUserInteracted = false;
    /**
     * On-screen Y of the name layout, captured after the first layout pass; the animations return
     * the name layout and the small button to this position.
     */
    private float mNameLayoutY = 0;

    /**
     * Builds the intent that carries the call under the "call_object" key. FLAG_ACTIVITY_NEW_TASK
     * allows starting it from a context that is not an activity.
     */
    public static Intent getLaunchIntent(Context context, WearCallObject callObject) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("call_object", callObject);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Lets the screen appear over the lock screen and keeps it awake while the call screen is
        // showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // The round or square layout is inflated later, so all view lookups wait for
        // onLayoutInflated.
        stub.setOnLayoutInflatedListener(this);

        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Without the extra, mCallObject stays null and the name is left unset in
        // onLayoutInflated.
        if (getIntent().hasExtra("call_object")) {
            mCallObject = (WearCallObject) getIntent().getExtras().get("call_object");
            mUserInteracted = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The connection completes asynchronously, and the listeners are registered only in
        // onConnected.
        mGoogleApiClient.connect();
    }

    /**
     * Binds the views once the stub has chosen and inflated its layout. The pager starts with the
     * placeholder adapter, and the time text stays hidden.
     */
    @Override
    public void onLayoutInflated(WatchViewStub watchViewStub) {
        mBigButton = (ImageButton) watchViewStub.findViewById(R.id.big_button);
        mSmallButton = (ImageButton) watchViewStub.findViewById(R.id.small_button);
        mNameText = (TextView) watchViewStub.findViewById(R.id.name);
        mTimeText = (TextView) watchViewStub.findViewById(R.id.time);
        mUserImage = (ImageView) watchViewStub.findViewById(R.id.image);
        mAddNoteText = (TextView) watchViewStub.findViewById(R.id.add_note);
        mGridViewPager = (GridViewPager) watchViewStub.findViewById(R.id.pager);
        mGridViewPager.setAdapter(new DummyFagmentAdapter(getFragmentManager()));
        mNameLayout = watchViewStub.findViewById(R.id.name_layout);
        mGridViewPagerIndicator = (GridViewPagerIndicator) watchViewStub.findViewById(R.id.pagerIndicator);
        mTimeText.setVisibility(View.GONE);
        if (mCallObject != null) {
            // Unknown callers get the localized "unknown" string in place of a name.
            mNameText.setText(mCallObject.isKnown() ? mCallObject.getName() : getString(R.string.sfc_unknown));
        }
        mBigButton.setOnClickListener(mOnClickListener);
        mSmallButton.setOnClickListener(mOnClickListener);


        mStartTime = System.currentTimeMillis() / 1000;
        startTimer();
        L.d(TAG, "onLayoutInflated");
        // Posting the read delays it until after layout, when getY holds the real position rather
        // than zero.
        mNameLayout.post(new Runnable() {
            @Override
            public void run() {
                mNameLayoutY = mNameLayout.getY();
            }
        });
    }


    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mUserInteracted = true;
            displaySpeechRecognizer();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // First step: the top recognition result is saved and passed to the display screen, which
        // is started for a confirmation result.
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first entry is the recognizer's best match.
            String spokenText = results.get(0);
            L.d(TAG, "Check Text: " + spokenText);
            mSpokenText = spokenText.trim();
            startActivityForResult(SpeechDisplayActivity.getLaunchIntent(mContext, spokenText), SPEECH_CONFIRMATION_CODE);
        } else if (requestCode == SPEECH_CONFIRMATION_CODE && resultCode == RESULT_OK) {
            L.d(TAG, "Confirmed");
            sendData(mSpokenText);
            showConfirmation(1, getString(R.string.sfc_added));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnected(Bundle bundle) {
        isConnected = true;
        // Listeners are registered only after the client connects and are removed in onStop.
        Wearable.DataApi.addListener(mGoogleApiClient, this);
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        L.d("Connected To Device");
    }

    @Override
    public void onConnectionSuspended(int i) {
        isConnected = false;
        L.d("onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        isConnected = false;
        L.d("onConnectionFailed");
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        L.d(TAG, "onDataChanged First: " + dataEvents);
        L.d(TAG, "onDataChanged: " + dataEvents);
        // The event buffer is only valid during this callback, so frozen copies are taken for the
        // worker thread.
        final List<DataEvent> events = FreezableUtils
                .freezeIterable(dataEvents);
        // blockingConnect and await block, so the whole read runs on a new thread with its own
        // client.
        new Thread(new Runnable() {
            @Override
            public void run() {
        final long identityToken = Binder.clearCallingIdentity();
        GoogleApiClient googleApiClient = null;
        try {
            googleApiClient = new GoogleApiClient.Builder(MainActivity.this)
                    .addApi(Wearable.API)
                    .build();
            ConnectionResult connectionResult =
                    googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

            if (!connectionResult.isSuccess()) {
                Log.e(TAG, "Failed to connect to GoogleApiClient.");
                return;
            }
            for (DataEvent event : events) {
                final String path = event.getDataItem().getUri().getPath();
                L.d(TAG, "Check Path: " + path);
                // Image path: the "image" asset is read into memory, decoded to a bitmap and set
                // on the caller image view.
                if (path.equals("/com/sytedor/dialer/call/image")) {
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                    Asset profileAsset = dataMapItem.getDataMap().getAsset("image");
                    try {
                        byte[] imageArray = null;
                        if (profileAsset != null) {
                            // Block on the task and read the asset synchronously
                            final InputStream assetInputStream = Wearable.DataApi.getFdForAsset(googleApiClient, profileAsset).await().getInputStream();
                            if (assetInputStream == null) {
                                Log.w(TAG, "Requested an unknown Asset.");
                            } else {
                                final ByteArrayOutputStream imageBuffer = new ByteArrayOutputStream();
                                int nImageRead;
                                // Reads in chunks of up to 65535 bytes until read returns -1. For
                                // example, a 150000-byte asset takes three reads before end of
                                // stream.
                                byte[] imagedata = new byte[65535];
                                try {
                                    while ((nImageRead = assetInputStream.read(imagedata, 0, imagedata.length)) != -1) {
                                        imageBuffer.write(imagedata, 0, nImageRead);
                                    }
                                    imageBuffer.flush();
                                    imageArray = imageBuffer.toByteArray();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    assetInputStream.close();
                                }

                            }
                        }
                        // imageArray stays null when the asset is missing or the stream could not
                        // be opened, and then the image view is left as it is.
                        if (imageArray != null) {
                            final Bitmap bm = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
                            // The view is changed through mHandler rather than from this worker
                            // thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mUserImage.setImageBitmap(bm);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (path.equals("/com/sytedor/dialer/notes")) {
                    // get notes
                    DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                    // The "update" flag picks the handler: true goes to checkAndShowLayout, which
                    // also resets positions and handles an empty list; false goes to
                    // checkAndSetAdapter. It defaults to false.
                    final boolean update = dataMapItem.getDataMap().getBoolean("update", false);
                    Asset profileAsset = dataMapItem.getDataMap().getAsset("note_object");
                    try {
                        byte[] noteArray = null;
                        if (profileAsset != null) {
                            // Block on the task and read the asset synchronously
                            final InputStream assetInputStream = Wearable.DataApi.getFdForAsset(googleApiClient, profileAsset).await().getInputStream();
                            if (assetInputStream == null) {
                                Log.w(TAG, "Requested an unknown Asset.");
                            } else {
                                final ByteArrayOutputStream imageBuffer = new ByteArrayOutputStream();
                                int nImageRead;
                                byte[] imagedata = new byte[65535];
                                try {
                                    while ((nImageRead = assetInputStream.read(imagedata, 0, imagedata.length)) != -1) {
                                        imageBuffer.write(imagedata, 0, nImageRead);
                                    }
                                    imageBuffer.flush();
                                    noteArray = imageBuffer.toByteArray();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    assetInputStream.close();
                                }
                            }
                        }
                        if (noteArray != null) {
                            // The bytes are the serialized list of notes.
                            final List<DappNote> notes = (List<DappNote>) Serializer.deserialize(noteArray);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    L.d(TAG, "Check Notes Size: " + notes.size() + " and : " + String.valueOf(notes));
                                    if (update) {
                                        checkAndShowLayout(notes);
                                    } else {
                                        checkAndSetAdapter(notes);
                                    }
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            try {
                // Disconnects the worker's client in every case and ignores any exception this
                // raises.
                googleApiClient.disconnect();
            } catch (Exception e) {
            }
            // Restores the Binder identity cleared at the start of the thread.
            Binder.restoreCallingIdentity(identityToken);
        }
            }
        }).start();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        final long identityToken = Binder.clearCallingIdentity();
        try {
            L.d(TAG, "Message Received: " + messageEvent.getPath());
            // A stop message closes the screen if the user has not touched it; otherwise the user
            // stays on the screen and only the time text is hidden.
            if (messageEvent.getPath().equals("/com/sytedor/dialer/note/stop")) {
                //finish activity
                try {
                    if (!mUserInteracted) {
                        finish();
                    } else {
                        // hide timer
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mTimeText.setVisibility(View.GONE);
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            Binder.restoreCallingIdentity(identityToken);
        }
    }

    @Override
    protected void onStop() {
        // Listeners are removed only while the client is still connected. The client is built
        // again only in onCreate, so it reconnects on the next onStart.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Wearable.DataApi.removeListener(mGoogleApiClient, this);
            Wearable.MessageApi.removeListener(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Callbacks from the note cards. Each builds a Note with the call's number and empty text and
     * sends it to the phone as a message.
     */
    ActionPerformedListener mActionPerformedListener = new ActionPerformedListener() {
        @Override
        public void onDeleteAction(DappNote note) {
            L.d(TAG, "Delete this: " + note.note);
            Note note1 = new Note(mCallObject.getNumber(), "");
            // The phone identifies the note to delete by this row id.
            note1.setRow_id(note.row_id);
            sendMessageToHandheld(note1, "/com/sytedor/dialer/note/delete");
            Toast.makeText(mContext, "Deleted", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onOpenAction(DappNote note) {
            L.d(TAG, "Delete this: " + note.note);
            Note note1 = new Note(mCallObject.getNumber(), "");
            sendMessageToHandheld(note1, "/com/sytedor/dialer/note/open");
            // Tells the user the note is being opened on the phone.
            showConfirmation(1, getString(R.string.open_phone));
        }

        @Override
        public void onActionShown(boolean isExpanded) {

        }
    };

    /**
     * Applies an updated note list: the small button jumps to the saved Y at once (duration 0),
     * and the name layout slides there over 200 ms. The first non-empty list builds the adapter.
     * Later lists swap the adapter's data and jump to the first column. An empty list puts back
     * the placeholder adapter and the "add note" state.
     */
    private void checkAndShowLayout(List<DappNote> notes) {
        mSmallButton.animate().y(mNameLayoutY)
                .setDuration(0)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        mNameLayout.animate().y(mNameLayoutY)
                .setDuration(200)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        if (notes.size() > 0 && mNoteFragmentAdapter == null) {
            checkAndSetAdapter(notes);
        } else if (notes.size() > 0) {
            mNoteFragmentAdapter.changeData(notes);
            // The indicator count follows the adapter's column count for row 0.
            mGridViewPagerIndicator.setTotalCount(mNoteFragmentAdapter.getColumnCount(0));
            mGridViewPager.setCurrentItem(0, 0, true);
        }else{
            mGridViewPagerIndicator.setTotalCount(0);
            mGridViewPager.setAdapter(new DummyFagmentAdapter(getFragmentManager()));
            mBigButton.setVisibility(View.VISIBLE);
            mAddNoteText.setVisibility(View.VISIBLE);
            mSmallButton.setVisibility(View.GONE);
            mGridViewPager.setVisibility(View.GONE);
            mNameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the note pager for a non-empty list and switches from the big "add note" button to
     * the small one. An empty list only resets the indicator and shows the big button.
     */
    private void checkAndSetAdapter(List<DappNote> notes) {
        if (notes.size() > 0) {
            mBigButton.setVisibility(View.GONE);
            mAddNoteText.setVisibility(View.GONE);
            mSmallButton.setVisibility(View.VISIBLE);
            mGridViewPager.setVisibility(View.VISIBLE);
            mNoteFragmentAdapter = new NoteFragmentAdapter(getFragmentManager(), notes, mActionPerformedListener);
            mGridViewPager.setOnPageChangeListener(new GridViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, int i2, float v, float v2, int i3, int i4) {
                    // Any scroll counts as interaction, which keeps a later stop message from
                    // closing the screen.
                    mUserInteracted = true;
                }

                @Override
                public void onPageSelected(int i, int i2) {
                    mGridViewPagerIndicator.setCurrentColumn(i2);
                    // Column 0 brings the name layout and small button back to the saved Y. Any
                    // other column slides them up once, guarded by isLayoutHidden.
                    if (i2 == 0) {
                        isLayoutHidden = false;
                        mSmallButton.animate()
                                .y(mNameLayoutY)
                                .setDuration(200)
                                .setInterpolator(new DecelerateInterpolator())
                                .start();

                        mNameLayout.animate()
                                .y(mNameLayoutY)
                                .setDuration(200)
                                .setInterpolator(new DecelerateInterpolator())
                                .start();
                    } else if (!isLayoutHidden) {
                        isLayoutHidden = true;
                        // The offset is the button's bottom edge plus 5, passed through dpToPx.
                        // For example, with a height of 40, a y of 100 and a density of 320 dpi,
                        // (40 + 100 + 5) × 2 gives 290.
                        int yBy = dpToPx((int) (mSmallButton.getHeight() + mSmallButton.getY()) + 5);
                        mSmallButton.animate()
                                .yBy(-yBy)
                                .setDuration(200)
                                .setInterpolator(new DecelerateInterpolator())
                                .start();

                        mNameLayout.animate()
                                .yBy(-yBy)
                                .setDuration(200)
                                .setInterpolator(new DecelerateInterpolator())
                                .start();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            mGridViewPager.setAdapter(mNoteFragmentAdapter);
            mGridViewPagerIndicator.setTotalCount(mNoteFragmentAdapter.getColumnCount(0));
        } else {
            mGridViewPagerIndicator.setTotalCount(0);
            mBigButton.setVisibility(View.VISIBLE);
            mAddNoteText.setVisibility(View.VISIBLE);
            mSmallButton.setVisibility(View.GONE);
        }
    }

    private void startTimer() {
    }

    /**
     * Sends the serialized object to the phone node at the given path. The result is only logged,
     * and a serialization error drops the message.
     */
    public void sendMessageToHandheld(final Object obj, final String path) {
        if (mConnectedNode != null) {
            try {
                PendingResult<MessageApi.SendMessageResult> mssageResult = Wearable.MessageApi.sendMessage(mGoogleApiClient, mConnectedNode,
                        path, Serializer.serialize(obj));
                mssageResult.setResultCallback(
                        new ResultCallback<MessageApi.SendMessageResult>() {
                            @Override
                            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                if (!sendMessageResult.getStatus().isSuccess()) {
                                    Log.e(TAG, "ERROR: failed to send Message for delete: " + sendMessageResult.getStatus());
                                } else {
                                    Log.e(TAG, "Successfully pushed message to phone to delete: " + sendMessageResult.getStatus());

                                }
                            }
                        }
                );
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            // No node known yet: look up the connected nodes and send again
            PendingResult<NodeApi.GetConnectedNodesResult> pendingResult = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient);
            pendingResult.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                @Override
                public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                    L.d("Got Result");
                    List<Node> node = getConnectedNodesResult.getNodes();
                    for (Node node1 : node) {
                        L.d("Check Node: " + node1.getDisplayName());
                        mConnectedNode = node1.getId();
                        sendMessageToHandheld(obj, path);
                    }
                }
            });

        }
    }


    /**
     * Puts the asset as a data item at the path. The current time is stored with it so each put
     * differs from the last and is delivered as a change.
     */
    private void addNewNote(final Asset asset, final String key, final String path) {
        L.d(TAG, "updateImageWithPath");
        PutDataMapRequest mapRequest = PutDataMapRequest.create(path);
        mapRequest.getDataMap().putAsset(key, asset);
        mapRequest.getDataMap().putLong("time", System.currentTimeMillis());
        final PutDataRequest putDataRequest = mapRequest.asPutDataRequest();
        PendingResult<DataApi.DataItemResult> mPendingResult = Wearable.DataApi.putDataItem(mGoogleApiClient, putDataRequest);


        mPendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult dataItemResult) {
                if (!dataItemResult.getStatus().isSuccess()) {
                    L.i(TAG, "ERROR: failed to Update Image: " + dataItemResult.getStatus());
                } else {
                    L.i(TAG, "Successfully Updated Image to phone: " + dataItemResult.getStatus());
                }
            }
        });
    }

    /**
     * Returns null when serialization fails.
     */
    private Asset createAssetFromObject(Note note) {
        Asset asset = null;
        try {
            asset = Asset.createFromBytes(Serializer.serialize(note));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return asset;
    }


    /**
     * Wraps the dictated text with the call's number and puts it at the new-note path under the
     * "note" key.
     */
    private void sendData(String text) {
        Note note = new Note(mCallObject.getNumber(), text);
        addNewNote(createAssetFromObject(note), "note", "/com/sytedor/dialer/new/note");
    }

    /**
     * Opens the system recognizer in free-form mode; its result comes back in onActivityResult
     * under SPEECH_REQUEST_CODE.
     */
    private void displaySpeechRecognizer() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // Specify free form input
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        startActivityForResult(intent, SPEECH_REQUEST_CODE);
    }

    /**
     * Starts the confirmation screen with the message. Only types 1 and 3 set "animation_type";
     * any other value leaves it unset.
     */
    private void showConfirmation(int type, String message) {
        Intent confirmationIntent = new Intent(mContext, ConfirmationUtilActivity.class);
        switch (type) {
            case 1:
                confirmationIntent.putExtra("animation_type", 1);
                break;
            case 3:
                confirmationIntent.putExtra("animation_type", 3);
                break;
            default:
                break;
        }
        confirmationIntent.putExtra("message", message);
        startActivity(confirmationIntent);
    }

    private int dpToPx(int dp) {
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // The scale is densityDpi / 160. For example, 320 dpi gives a factor of 2.0, so 10 becomes
        // 20, and the result is cut to an int.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }
}
