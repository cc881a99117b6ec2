package com.sytedor.dialer.ui;

import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.sytedor.customviews.DigitsEditText;
import com.sytedor.dialer.DialappBaseFragment;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.HapticFeedback;
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.interfaces.RestartListener;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Fragment that shows a D-pad that can be used to enter numbers and call them, or place them into
 * contacts.
 */
public abstract class BaseDialPadFragment extends DialappBaseFragment implements RestartListener {
    /**
     * Holds a number given to configureScreenFromIntent before the layout was ready.
     * onActivityCreated applies it once and then clears it.
     */
    private String mStringTask;
    private ToneGenerator mToneGenerator;
    /**
     * Guards mToneGenerator. onPause releases it and sets it to null, while playTone and stopTone
     * read it.
     */
    private Object mToneGeneratorLock = new Object();

    protected boolean mDTMFToneEnabled;

    protected boolean mSpeeddialEnabled;

    /**
     * The length of DTMF tones in milliseconds
     */
    private static final int TONE_LENGTH_MS = 150;

    /**
     * The DTMF tone volume relative to other sounds in the stream
     */
    private static final int TONE_RELATIVE_VOLUME = 75;

    /**
     * The stream type for the dialpad tones
     */
    private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_DTMF;

    private static final String EMPTY_NUMBER = "";

    /** Extra on the call intent requesting an empty flash. */
    static final String EXTRA_SEND_EMPTY_FLASH = "com.android.phone.extra.SEND_EMPTY_FLASH";
    private String mProhibitedPhoneNubmerRegexp;
    protected boolean mClassicModeSpeeddial = true;
    protected HapticFeedback mHaptic = new HapticFeedback();

    @Override
    public void onCreate(Bundle state) {
        // get Phonenumber prohibition Regexp
        mProhibitedPhoneNubmerRegexp = getResources().getString(
                R.string.config_prohibited_phone_number_regexp);
        // If the key-vibration flag resource is missing, haptic setup is skipped and creation
        // continues.
        try {
            mHaptic.init(getActivity(), getResources().getBoolean(
                    R.bool.config_enable_dialer_key_vibration));
        } catch (Resources.NotFoundException nfe) {
        }
        ((BaseFragmentActivity) getActivity()).registerRestartListener(this);
        super.onCreate(state);
    }

    @Override
    public void onDestroy() {
        ((BaseFragmentActivity) getActivity()).unRegisterRestartListener(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Release the tone generator and stop the tone
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
        stopTone();
    }

    /**
     * Clears the entered digits
     */
    public void clearDialpad() {
        getDigits().getText().clear();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
        // The settings are re-read on every resume so that changes made elsewhere take effect on
        // return. Both default to true.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mSpeeddialEnabled = sp.getBoolean(getString(R.string.pk_feature_enablespeeddial), true);
        mDTMFToneEnabled = sp.getBoolean(getString(R.string.pk_behaviour_dialpad_soundenable), true);
        mHaptic.checkSystemSetting();
        /*
         * Create a new ToneGenerator if there is none.
         */
        synchronized (mToneGeneratorLock) {
            // The ToneGenerator constructor throws a RuntimeException when it cannot be created.
            // The field then stays null, and playTone and stopTone return without sound. The
            // volume keys are pointed at the DTMF stream only when creation succeeds.
            if (mToneGenerator == null) {
                try {
                    mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME);
                    getActivity().setVolumeControlStream(DIAL_TONE_STREAM_TYPE);
                } catch (RuntimeException e) {
                    mToneGenerator = null;
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Applies a number queued before the views existed and places the cursor at its end. The
        // field is cleared so the number is applied only once.
        if (mStringTask != null) {
            getDigits().setText(mStringTask);
            getDigits().setSelection(getDigits().getText().length());
            mStringTask = null;
        }
        super.onActivityCreated(savedInstanceState);
    }

    public void callVoicemail() {
        try {
            // The digits are cleared and the activity finished only after startActivity returns.
            // If it throws, a toast is shown and the dialpad stays as it was.
            startActivity(newVoicemailIntent());
            getDigits().getText().clear();
            getActivity().finish();
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.toast_unspported_action, Toast.LENGTH_LONG)
                    .show();
        }
    }

    protected Intent newVoicemailIntent() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("voicemail", EMPTY_NUMBER,
                null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    protected Intent newFlashIntent() {
        final Intent intent = IntentHelper.call(getActivity(), EMPTY_NUMBER);
        // A call to an empty number carrying this extra. dialButtonPressed uses it when a CDMA
        // phone is off hook.
        intent.putExtra(EXTRA_SEND_EMPTY_FLASH, true);
        return intent;
    }

    protected void call(String number) {
        if (isLayoutReady()) {
            // The digits are cleared only when the layout is ready, since getDigits depends on it.
            getDigits().getText().clear();
        }
        final Intent lIntent = IntentHelper.call(getActivity(), number);
        // The origin extra is added only when the host is a DialerBaseActivity.
        if (getActivity() instanceof DialerBaseActivity) {
            lIntent.putExtra("com.sytedor.dialer.CALL_ORIGIN",
                    "com.sytedor.dialer.DialerActivity");
        }
        try {

            // An analytics failure is only logged and never stops the call from being placed.
            EasyTracker tracker = EasyTracker.getInstance();
            tracker.setContext(getActivity());
            EasyTracker.getTracker().trackEvent(DialerConstants.AnalyticsConstants.CAT_CALL,
                    DialerConstants.AnalyticsConstants.ACT_CALL_DIALPAD,
                    DialerConstants.AnalyticsConstants.LAB_CLICK,
                    BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
        } catch (Exception lException) {
            lException.printStackTrace();
            // DO NOTHING
        }
        try {
            // The activity finishes only once the call activity has started. If starting fails,
            // the dialpad stays open with its digits restored and a toast is shown.
            startActivity(lIntent);
            getActivity().finish();
        } catch (Exception lException) {
            if (isLayoutReady()) {
                getDigits().setText(number);
                getDigits().setSelection(getDigits().getText().length());
            }
            Toast.makeText(getActivity(), R.string.toast_unspported_action, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * @return true if we're allowed to advertise voicemail.
     */
    public boolean isVoicemailAvailable() {
        return true;
    }

    protected void playTone(int tone) {
        if (!mDTMFToneEnabled) {
            return;
        }
        // Also do nothing if the phone is in silent mode.
        // We need to re-check the ringer mode for *every* playTone()
        // call, rather than keeping a local flag that's updated in
        // onResume(), since it's possible to toggle silent mode without
        // leaving the current activity.
        AudioManager audioManager = (AudioManager) getActivity()
                .getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                return;
            }
            // Every tone from this overload lasts TONE_LENGTH_MS, which is 150 ms.
            mToneGenerator.startTone(tone, TONE_LENGTH_MS);
        }

    }

    protected void playTone(int tone, int durationMs) {
        if (!mDTMFToneEnabled) {
            return;
        }
        // Also do nothing if the phone is in silent mode.
        // We need to re-check the ringer mode for *every* playTone()
        // call, rather than keeping a local flag that's updated in
        // onResume(), since it's possible to toggle silent mode without
        // leaving the current activity.
        AudioManager audioManager = (AudioManager) getActivity()
                .getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                return;
            }
            mToneGenerator.startTone(tone, durationMs);
        }
    }

    /**
     * Stop the tone if it is played.
     */
    protected void stopTone() {
        if (!mDTMFToneEnabled) {
            return;
        }
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                return;
            }
            mToneGenerator.stopTone();
        }
    }

    public boolean phoneIsInUse() {
        boolean phoneInUse = false;
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(
                Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Any state other than idle, such as ringing or off hook, counts as in use.
            phoneInUse = (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE);
        }
        return phoneInUse;
    }

    protected boolean phoneIsCdma() {
        boolean isCdma = false;
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(
                Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            isCdma = (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA);
        }
        return isCdma;
    }

    protected boolean phoneIsOffhook() {
        boolean phoneOffhook = false;
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(
                Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            phoneOffhook = (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
        }
        return phoneOffhook;
    }

    public abstract DigitsEditText getDigits();

    protected final boolean isDigitsEmpty() {
        return getDigits().length() == 0;
    }

    /**
     * Handles the dial button: calls the entered number, or fills in the last called number when
     * nothing is entered.
     */
    public void dialButtonPressed() {
        if (isDigitsEmpty()) { // No number entered.
            // With no digits entered, a CDMA phone that is off hook sends a flash. Otherwise the
            // last called number is put into the field without dialing, so a second press calls
            // it. An empty call log plays the NACK tone.
            if (phoneIsCdma() && phoneIsOffhook()) {
                // This is really CDMA specific. On GSM is it possible
                // to be off hook and wanted to add a 3rd party using
                // the redial feature.
                startActivity(newFlashIntent());
            } else {
                String number = getLastCalledNumber();
                if (!TextUtils.isEmpty(number)) {
                    getDigits().setText(number);
                    getDigits().setSelection(getDigits().getText().length());
                } else {
                    // There's no "last call".
                    playTone(ToneGenerator.TONE_PROP_NACK);
                }
            }
            return;
        }

        final String number = getDigits().getText().toString();
        // The check runs only when a non-empty pattern is configured. matches() needs the whole
        // number to match. A matched number is never called, and the dialog is shown only while
        // the fragment is attached.
        if (number != null && !TextUtils.isEmpty(mProhibitedPhoneNubmerRegexp)
                && number.matches(mProhibitedPhoneNubmerRegexp)) {

            if (getActivity() != null) {
                DialogFragment error = ErrorDialogFragment
                        .newInstance(R.string.dialog_phone_call_prohibited_title);
                error.show(getFragmentManager(), "phone_prohibited_dialog");
            }
            // Clear the digits just in case.
            getDigits().getText().clear();
        } else {
            call(number);
        }
    }

    public void configureScreenFromIntent(String number) {
        // Before the layout is ready, the number is stored for onActivityCreated, and a later call
        // overwrites an earlier one. A null number leaves the digits unchanged.
        if (!isLayoutReady()) {
            mStringTask = number;
            return;
        }

        if (number != null) {
            getDigits().setText(number);
            getDigits().setSelection(getDigits().getText().length());
        }
    }

    /**
     * Returns the number of the most recent call log entry, or null if there is none.
     */
    protected String getLastCalledNumber() {
        // Appending " LIMIT 1" to the default sort order, newest first, fetches only the most
        // recent entry. Returns null when the cursor is null or empty.
        Cursor lCallLogCursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] {
                        CallLog.Calls.NUMBER
                },
                null, null,
                CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT 1");
        String lNumber = null;
        if (lCallLogCursor != null) {
            if (lCallLogCursor.moveToFirst()) {
                lNumber = lCallLogCursor.getString(lCallLogCursor.getColumnIndex(CallLog.Calls.NUMBER));
            }
        }
        if (lCallLogCursor != null) {
            lCallLogCursor.close();
        }
        return lNumber;
    }

    /**
     * Returns the first clipboard item if it passes isGlobalPhoneNumber. Returns null for an empty
     * clipboard, empty text, text that is not a number, or any exception.
     */
    protected String getNumberFromClipBoard() {
        String lNumber = null;
        try {
            ClipboardManager lClipBoard = (ClipboardManager) getActivity().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            ClipData lClipData = lClipBoard.getPrimaryClip();
            ClipData.Item lItem = lClipData.getItemAt(0);
            CharSequence lText = lItem.getText();
            lNumber = lText != null ? lText.toString() : null;
            if (lNumber == null) {
                // An item with no plain text, such as a URI or an intent, is turned into text
                // before it is checked.
                lNumber = lItem.coerceToText(getActivity()).toString();
            }
            if (lNumber != null && lNumber.length() != 0) {
                if (!PhoneNumberUtils.isGlobalPhoneNumber(lNumber)) {
                    lNumber = null;
                }
            } else {
                lNumber = null;
            }
        } catch (Exception lException) {
            lNumber = null;
        }
        return lNumber;
    }

    public abstract boolean isLayoutReady();
}
