/*
 * Hosts a phone dial pad: keypad presses play a DTMF tone and send key events into the digits
 * field, and every text change restarts a T9 suggestion loader whose result redraws a suggestion
 * bar above the keypad. The text watcher stores each non-empty entry in local preferences under
 * "editthis", and dialButtonPressed reads it back to refill an empty field. The bar's current
 * result is kept as the view tag of mT9Contaner, and the click handlers read that tag to call,
 * fill the field or offer to add a contact. Long presses on 2–9 switch the keypad into a
 * speed-dial mode. The tone generator exists only between onResume and onPause and is guarded by
 * one lock. A number that arrives before the views exist is parked in mStringTask and applied in
 * onActivityCreated.
 */
package com.sytedor.dialer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.QuickContactBadge;
import android.widget.TextView;
import android.widget.Toast;

import com.sytedor.customviews.DialPadLayout;
import com.sytedor.customviews.DigitsEditText;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.ContactPhotoManager;
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.assist.SpeedDialHelper_;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.ui.assist.HighLighter;
import com.sytedor.dialer.ui.assist.SuggestionAdapter;
import com.sytedor.dialer.ui.assist.TNineLoader;
import com.sytedor.dialer.ui.subfeature.SpeedialManagerActivity;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.dialer.utils.L;
import com.google.analytics.tracking.android.EasyTracker;

public class DialpadFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Extra set to true on the intent built by newFlashIntent, which dialButtonPressed sends when
	 * a CDMA phone is off hook and the field is empty.
	 */
	static final String EXTRA_SEND_EMPTY_FLASH = "com.android.phone.extra.SEND_EMPTY_FLASH";
	/**
	 * Used as the reset value of mLastNumberDialed, as the loader query before the layout is
	 * ready, and as the query value that hides the suggestion bar in updateT9layout.
	 */
	private static final String EMPTY_NUMBER = "";
	/**
	 * The DTMF tone volume relative to other sounds in the stream
	 */
	private static final int TONE_RELATIVE_VOLUME = 80;
	/**
	 * Stream type used to play the DTMF tones off call, and mapped to the
	 * volume control keys
	 */
	private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
	/**
	 * The length of DTMF tones in milliseconds
	 */
	private static final int TONE_LENGTH_MS = 150;
	/**
	 * View that contains the digits (phone number) in the input field.
	 */
	private DigitsEditText mDigits;
	/**
	 * Last entered number, restored when dialing with an empty field.
	 */
	private String mLastNumberDialed = EMPTY_NUMBER;
	/**
	 * Created in onResume and released and nulled in onPause; stays null if creation threw, in
	 * which case playTone does nothing. Every access holds mToneGeneratorLock.
	 */
	private ToneGenerator mToneGenerator;
	private Object mToneGeneratorLock = new Object();
	/**
	 * Refreshed from the system DTMF setting in each onResume, treating a missing setting as
	 * enabled.
	 */
	private boolean mDTMFToneEnabled;
	/**
	 * Assigned in setupKeypad; its mode (DIAL or QUICK) decides whether keys 2–9 enter digits or
	 * trigger speed dial.
	 */
	DialPadLayout mDialPadLayout;
	/** Number kept until the layout is ready */
	String mStringTask;
	private View mDigitsContainer;
	/** Proxy of t9 parent* */
	private View mT9Contaner;
	/**
	 * Set to null when the configuration hides the on-screen dial button.
	 */
	private View mDialButton;
	/**
	 * delete button
	 */
	private View mDelete;
	/**
	 * Loaded in onCreate; an empty pattern disables the prohibited-number check in
	 * dialButtonPressed.
	 */
	private String mProhibitedPhoneNumberRegexp;
	/**
	 * Suggestion dialog
	 */
	AlertDialog mTNineSuggestionDialog;
	/**
	 * Loader id shared by initLoader, restartLoader, destroyLoader and getLoader, so all of them
	 * address the same T9 loader.
	 */
	final int LOADER_T9_SUGGESTION = 11;
	/**
	 * True when the speed-dial animation preference is off; a long press on 2–9 then acts at once
	 * instead of animating into QUICK mode.
	 */
	boolean mClassicModeSpeeddial;

	/**
	 * Public no-argument constructor, which the fragment framework needs to re-create the
	 * fragment.
	 */
	public DialpadFragment() {
	}

	/* Looks up the instance held by the activity */
	public static DialpadFragment getInstance(BaseFragmentActivity context) {
		// Casts whatever the activity has registered under this class's name.
		return (DialpadFragment) context.getFragmentInstance(DialpadFragment.class.getName());
	}

	/* Creates a new instance */
	public static synchronized DialpadFragment createInstance(Context context) {
		// Returns a fresh fragment on every call; the context argument is not read.
		return new DialpadFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProhibitedPhoneNumberRegexp = getResources().getString(R.string.config_prohibited_phone_number_regexp);
	}

	@Override
	public void onStart() {
		// Paired with destroyLoader in onStop, so the suggestion loader exists only while the
		// fragment is started.
		getLoaderManager().initLoader(LOADER_T9_SUGGESTION, null, new TNineSuggestionLoader());
		super.onStart();
	}

	@Override
	public void onStop() {
		getLoaderManager().destroyLoader(LOADER_T9_SUGGESTION);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view to the
		// container.
		return (ViewGroup) inflater.inflate(R.layout.frame_dialpad, null);
	}

	/**
	 * Prepares view references to the UI elements and sets click listeners for the dial buttons as well as the delete button.
	 */
	@Override
	public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
		Resources resources = getResources();
		mDigitsContainer = fragmentView.findViewById(R.id.digits_container);
		// The suggestion bar sits inside the digits container; both of its actions get click
		// handling and the primary one also long-press handling.
		mT9Contaner = mDigitsContainer.findViewById(R.id.t9_parent);
		mT9Contaner.findViewById(R.id.t9_primaryaction).setOnClickListener(this);
		mT9Contaner.findViewById(R.id.t9_secondryaction).setOnClickListener(this);
		mT9Contaner.findViewById(R.id.t9_primaryaction).setOnLongClickListener(this);
		mDigits = (DigitsEditText) fragmentView.findViewById(R.id.digits);
		mDigits.setOnClickListener(this);
		mDigits.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text is skipped, so clearing the field keeps the last non-empty entry for
				// the redial path in dialButtonPressed.
				if (s != null && s.length() > 0)
					PreferenceLocal.getInstance(getActivity()).addPreference("editthis", s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable input) {
				String text = input.toString();
				// Clearing the field re-enters this watcher with empty text, which takes the else
				// branch and restarts the loader with an empty query.
				if (SpecialCharSequenceMgr.handleChars(getActivity(), text, mDigits)) {
					// A special sequence was entered, clear the digits
					mDigits.getText().clear();
				} else {
					// restartLoader drops the old loader so onCreateLoader builds a new one from
					// the current digits.
					getLoaderManager().restartLoader(LOADER_T9_SUGGESTION, null, new TNineSuggestionLoader());
				}
				// Typing any digit leaves speed-dial mode.
				if (text.length() > 0) {
					stopSpeedialMode(true);
				}
			}
		});
		mDialButton = fragmentView.findViewById(R.id.dialButton);
		if (resources.getBoolean(R.bool.config_show_onscreen_dial_button)) {
			mDialButton.setOnClickListener(this);
		} else {
			mDialButton.setVisibility(View.GONE);
			mDialButton = null;
		}
		mDelete = fragmentView.findViewById(R.id.deleteButton);
		// The delete button may be absent from the layout, so its listeners are set only when it
		// is found.
		if (mDelete != null) {
			mDelete.setOnClickListener(this);
			mDelete.setOnLongClickListener(this);
		}
		// The keypad is wired only when the layout contains it.
		if (fragmentView.findViewById(R.id.dialpad) != null) {
			setupKeypad(fragmentView);
		}
		super.onViewCreated(fragmentView, savedInstanceState);
	}

	/**
	 * Before onViewCreated assigns mDigits the number is parked in mStringTask and
	 * onActivityCreated applies it; once ready, a null number leaves the field unchanged.
	 */
	public void configureScreenFromIntent(String number) {
		if (!isLayoutReady()) {
			mStringTask = number;
			return;
		}
		if (number != null) {
			mDigits.setText(number);
		}
	}

	/**
	 * Readiness means only that onViewCreated has assigned mDigits.
	 */
	private boolean isLayoutReady() {
		return mDigits != null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Puts the caret at the end of any text already in the field.
		if (mDigits.getText().length() >= 1)
			mDigits.setSelection(mDigits.getText().length());
		// A number parked by configureScreenFromIntent replaces the field text and is then
		// forgotten.
		if (mStringTask != null) {
			mDigits.setText(mStringTask);
			mStringTask = null;
		}

		super.onActivityCreated(savedInstanceState);
	}

	public DigitsEditText getEditbox() {
		return mDigits;
	}

	/**
	 * Chooses one of three bar states and records the choice in the bar's tag, which the click
	 * handlers depend on. An empty query hides the bar with a null tag. A result with suggestions
	 * shows name, number, photo and a count button, and becomes the tag. Otherwise the bar shows
	 * an add-contact prompt with a null tag. For example, query "555" with no T9 match but a
	 * cached contact for "555" is rewritten to one suggestion, so the count button shows "1" and
	 * is disabled.
	 */
	public void updateT9layout(TNineLoader.ResultHolder data) {
		if (data.mActualFilterQuery.equals(EMPTY_NUMBER)) {
			mT9Contaner.setVisibility(View.INVISIBLE);
			mT9Contaner.setTag(null);
		} else {
			mT9Contaner.setVisibility(View.VISIBLE);
			// Falls back to the contact cache when the loader found nothing, changing the result
			// object itself so the tag later carries the cached name and number.
			if (data.mSuggestionCount == 0 && ContactInfoCache.getInstance(getActivity()).isKnown(data.mActualFilterQuery)) {
				data.mNumber = data.mActualFilterQuery;
				data.mName = ContactInfoCache.getInstance(getActivity()).getName(data.mNumber);
				data.mSuggestionCount = 1;
			}
			if (data.mSuggestionCount > 0) {
				mT9Contaner.findViewById(R.id.t9_tv_number).setVisibility(View.VISIBLE);
				mT9Contaner.findViewById(R.id.t9_divider).setVisibility(View.VISIBLE);
				mT9Contaner.findViewById(R.id.t9_qcb).setVisibility(View.VISIBLE);
				mT9Contaner.findViewById(R.id.t9_secondryaction).setVisibility(View.VISIBLE);
				// The count button opens the full list only when there is more than one
				// suggestion; a count of 3 enables it and labels it "3".
				mT9Contaner.findViewById(R.id.t9_secondryaction).setEnabled(data.mSuggestionCount > 1);
				((TextView) mT9Contaner.findViewById(R.id.t9_tv_name)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				((Button) mT9Contaner.findViewById(R.id.t9_secondryaction)).setText(data.mSuggestionCount + "");
				((TextView) mT9Contaner.findViewById(R.id.t9_tv_name)).setText(data.mName, TextView.BufferType.SPANNABLE);
				((TextView) mT9Contaner.findViewById(R.id.t9_tv_number)).setText(data.mNumber, TextView.BufferType.SPANNABLE);
				((QuickContactBadge) mT9Contaner.findViewById(R.id.t9_qcb)).assignContactFromPhone(data.mNumber, true);
				ContactPhotoManager.getInstance(getActivity())
						.loadPhoto((QuickContactBadge) mT9Contaner.findViewById(R.id.t9_qcb),
								ContactInfoCache.getInstance(getActivity()).getPhotoId(data.mNumber), false, false);
				// The texts were set with a SPANNABLE buffer just above, which is what makes these
				// casts to Spannable valid for the highlight calls.
				HighLighter.highlightNameFromNumber((Spannable) (((TextView) mT9Contaner.findViewById(R.id.t9_tv_name)).getText()),
						data.mActualFilterQuery);
				HighLighter.highlightNumber((Spannable) (((TextView) mT9Contaner.findViewById(R.id.t9_tv_number)).getText()),
						data.mActualFilterQuery);
				// A non-null tag tells the primary and secondary actions to use this result.
				mT9Contaner.setTag(data);
			} else {
				mT9Contaner.findViewById(R.id.t9_tv_number).setVisibility(View.GONE);
				mT9Contaner.findViewById(R.id.t9_divider).setVisibility(View.GONE);
				mT9Contaner.findViewById(R.id.t9_qcb).setVisibility(View.GONE);
				mT9Contaner.findViewById(R.id.t9_secondryaction).setVisibility(View.GONE);
				((TextView) mT9Contaner.findViewById(R.id.t9_tv_name)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_contact_holo_dark,
						0, 0, 0);
				((TextView) mT9Contaner.findViewById(R.id.t9_tv_name)).setText(R.string.recentCalls_addToContact);
				// A null tag makes both bar actions open the add-contact flow.
				mT9Contaner.setTag(null);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads suggestions and re-reads the speed-dial preferences so changes made while paused
		// take effect.
		getLoaderManager().restartLoader(LOADER_T9_SUGGESTION, null, new TNineSuggestionLoader());
		mDialPadLayout.setSpeedDialEnabled(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
				getString(R.string.prefkey_feature_enablespeeddial), true));
		mClassicModeSpeeddial = !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
				getString(R.string.prefkey_feature_sd_animation), true);
		mDigitsContainer.requestFocus();
		// Query the system setting for DTMF tones.
		mDTMFToneEnabled = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
		// Retrieve the Tone Generator.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				try {
					// Construction can throw a RuntimeException; the catch leaves the generator
					// null so the keypad still works without tones.
					mToneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME);
					// Points the hardware volume keys at the same stream that plays the tones.
					getActivity().setVolumeControlStream(DIAL_TONE_STREAM_TYPE);
				} catch (RuntimeException e) {
					mToneGenerator = null;
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// stop tone generator
		synchronized (mToneGeneratorLock) {
			// Releasing here frees the audio resource while paused; onResume creates a new
			// generator.
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
		// re-initialise to empty
		mLastNumberDialed = EMPTY_NUMBER;
	}

	/**
	 * With an empty field, an off-hook CDMA phone gets a flash intent. Otherwise the last stored
	 * entry is put into the field without dialing, so a second press calls it; if nothing was
	 * stored, a tone plays instead. With digits present, a number matching the prohibited pattern
	 * shows an error dialog and is cleared; any other number is called.
	 */
	public void dialButtonPressed() {
		if (isDigitsEmpty()) { // No number entered.
			if (phoneIsCdma() && phoneIsOffhook()) {
				// This is really CDMA specific. On GSM is it possible
				// to be off hook and wanted to add a 3rd party using
				// the redial feature.
				startActivity(newFlashIntent());
			} else {
				// Reads the value the text watcher keeps under "editthis", not a call log.
				mLastNumberDialed = PreferenceLocal.getInstance(getActivity()).getString("editthis", EMPTY_NUMBER);
				if (!TextUtils.isEmpty(mLastNumberDialed)) {
					mDigits.setText(mLastNumberDialed);
					mDigits.setSelection(mDigits.getText().length());
				} else {
					playTone(26);
				}
			}
		} else {
			final String number = mDigits.getText().toString();
			// String.matches needs the whole number to fit the pattern, not just a part of it.
			if (number != null && !TextUtils.isEmpty(mProhibitedPhoneNumberRegexp) && number.matches(mProhibitedPhoneNumberRegexp)) {
				// When detached there is no dialog, but the digits are still cleared.
				if (getActivity() != null) {
					DialogFragment dialogFragment = ErrorDialogFragment.newInstance(R.string.dialog_phone_call_prohibited_title);
					dialogFragment.show(getFragmentManager(), "phone_prohibited_dialog");
				}
				// Clear the digits just in case.
				mDigits.getText().clear();
			} else {
				call(number);
			}
		}
	}

	/**
	 * Plays nothing when the DTMF setting is off, when the ringer is silent or on vibrate, or when
	 * no generator exists. The keypad passes 0–9 for digits, 10 for star and 11 for pound, which
	 * match ToneGenerator's DTMF tone constants.
	 */
	void playTone(int tone) {
		if (!mDTMFToneEnabled) {
			return;
		}
		AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		}
		// The lock keeps onPause from releasing the generator between the null check and
		// startTone.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				return;
			}
			// Start the new tone (will stop any playing tone)
			mToneGenerator.startTone(tone, TONE_LENGTH_MS);
		}
	}

	/**
	 * Any non-idle call state, ringing or off hook, counts as in use; with no telephony service it
	 * reports false.
	 */
	public boolean phoneIsInUse() {
		boolean phoneInUse = false;
		TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			phoneInUse = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
		}
		return phoneInUse;
	}

	private boolean phoneIsCdma() {
		boolean isCdma = false;
		TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			isCdma = (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA);
		}
		return isCdma;
	}

	private boolean phoneIsOffhook() {
		boolean phoneOffhook = false;
		TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			phoneOffhook = (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
		}
		return phoneOffhook;
	}

	/**
	 * Handle a key press.
	 * 
	 * @param keyCode
	 *            Key code sent to the digits field.
	 */
	private void keyPressed(int keyCode) {
		// Sending a real key-down event lets the edit text insert or delete at the caret with its
		// own key handling.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		mDigits.onKeyDown(keyCode, event);
		// If the cursor is at the end of the text we hide it.
		final int length = mDigits.length();
		// The caret stays visible only when it is inside the text, not at its end.
		if (length == mDigits.getSelectionStart() && length == mDigits.getSelectionEnd()) {
			mDigits.setCursorVisible(false);
		} else {
			mDigits.setCursorVisible(true);
		}
	}

	/**
	 * Inserts at the caret or replaces the selection, and appends when there is no selection (-1).
	 * For example, "0123456" with 2..5 selected and "9" becomes "01956" with the caret at 3, after
	 * the "9"; the caret lands at textStart + 1, so it follows the input only when one character
	 * is inserted.
	 */
	private void updateDialString(String newDigits) {
		int selectionStart;
		int selectionEnd;
		selectionStart = mDigits.getSelectionStart();
		selectionEnd = mDigits.getSelectionEnd();
		int textStart = Math.min(selectionStart, selectionEnd);
		int textEnd = Math.max(selectionStart, selectionEnd);
		Editable digits = mDigits.getText();
		if (textStart != -1) {
			if (textStart == textEnd) {
				// Just insert at the cursor.
				digits.replace(textStart, textEnd, newDigits);
			} else {
				// Replace the selected region with the new digits.
				digits.replace(textStart, textEnd, newDigits);
				// The new cursor position should be after the digits
				// that were inserted.
				mDigits.setSelection(textStart + 1);
			}
		} else {
			// There was no selection, so just append to the end.
			int len = mDigits.length();
			digits.replace(len, len, newDigits);
		}
	}

	/**
	 * The cast to DialerActivity means the keypad can be set up only inside that activity.
	 */
	private void setupKeypad(View fragmentView) {
		mDialPadLayout = (DialPadLayout) fragmentView.findViewById(R.id.dialpad);
		mDialPadLayout.setSpeedDialEnabled(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
				getString(R.string.prefkey_feature_enablespeeddial), true));
		mDialPadLayout.setHandler(((DialerActivity) getActivity()).mTaskHandler);
		mDialPadLayout.setListener(new DialPadLayout.ButtonPress() {
			@Override
			public void onClick(int id, DialPadLayout.Modes mode) {
				// Keys 2–9 enter digits only in DIAL mode and otherwise run speed dial; 1, 0,
				// pound and star always enter their digit.
				boolean isDialMode = mode == DialPadLayout.Modes.DIAL;
				switch (id) {
				case R.id.one: {
					playTone(1);
					keyPressed(KeyEvent.KEYCODE_1);
					break;
				}
				case R.id.two: {
					if (isDialMode) {
						playTone(2);
						keyPressed(KeyEvent.KEYCODE_2);
					} else {
						handleSpeedialAction(id);
					}
					break;
				}
				case R.id.three: {
					if (isDialMode) {
						playTone(3);
						keyPressed(KeyEvent.KEYCODE_3);
					} else {
						handleSpeedialAction(id);
					}
					break;
				}
				case R.id.four: {
					if (isDialMode) {
						playTone(4);
						keyPressed(KeyEvent.KEYCODE_4);
					} else {
						handleSpeedialAction(id);
					}
					break;
				}
				case R.id.five: {
					if (isDialMode) {
						playTone(5);
						keyPressed(KeyEvent.KEYCODE_5);
					} else {
						handleSpeedialAction(id);
					}
					break;
				}
				case R.id.six: {
					if (isDialMode) {
						playTone(6);
						keyPressed(KeyEvent.KEYCODE_6);
					} else {
						handleSpeedialAction(id);
					}
					break;
				}
				case R.id.seven: {
					if (isDialMode) {
						playTone(7);
						keyPressed(KeyEvent.KEYCODE_7);
					} else {
						handleSpeedialAction(id);
					}
					break;
				}
				case R.id.eight: {
					if (isDialMode) {
						playTone(8);
						keyPressed(KeyEvent.KEYCODE_8);
					} else {
						handleSpeedialAction(id);
					}
					break;
				}
				case R.id.nine: {
					if (isDialMode) {
						playTone(9);
						keyPressed(KeyEvent.KEYCODE_9);
					} else {
						handleSpeedialAction(id);
					}
					break;
				}
				case R.id.zero: {
					playTone(0);
					keyPressed(KeyEvent.KEYCODE_0);
					break;
				}
				case R.id.pound: {
					playTone(11);
					keyPressed(KeyEvent.KEYCODE_POUND);
					break;
				}
				case R.id.star: {
					playTone(10);
					keyPressed(KeyEvent.KEYCODE_STAR);
					break;
				}
				}
			}

			@Override
			public boolean onLongClick(int id, DialPadLayout.Modes mode) {
				boolean consumeEvent = true;
				switch (id) {
				case R.id.one: {
					// A long press on 1 calls voicemail only when the field is empty; with digits
					// present it is left unconsumed.
					if (isDigitsEmpty()) {
						if (isVoicemailAvailable()) {
							callVoicemail();
						}
					} else {
						consumeEvent = false;
					}
					break;
				}
				case R.id.two:
				case R.id.three:
				case R.id.four:
				case R.id.five:
				case R.id.six:
				case R.id.seven:
				case R.id.eight:
				case R.id.nine: {
					// With an empty field in DIAL mode, classic mode triggers speed dial at once
					// through the QUICK branch of onClick. Otherwise the pad animates into QUICK
					// mode from the pressed button, vibrates, and leaves the press unconsumed.
					if (mode == DialPadLayout.Modes.DIAL) {
						if (isDigitsEmpty()) {
							if (mClassicModeSpeeddial) {
								onClick(id, DialPadLayout.Modes.QUICK);
							} else {
								startSpeedialMode(id);
								vibrate();
								consumeEvent = false;
							}
						} else {
							consumeEvent = false;
						}
					} else {
						// is sd mode, leave long press
						L.toast(getActivity(), "already in sd mode");
						consumeEvent = false;
					}
					break;
				}
				// Long presses on 0, pound and star enter plus, minus and slash.
				case R.id.zero: {
					keyPressed(KeyEvent.KEYCODE_PLUS);
					break;
				}
				case R.id.pound: {
					keyPressed(KeyEvent.KEYCODE_MINUS);// for meta character
					break;
				}
				case R.id.star:
					keyPressed(KeyEvent.KEYCODE_SLASH);
					break;
				default:
					consumeEvent = false;
					break;
				}
				return consumeEvent;
			}
		});
	}

	public void vibrate() {
		final Vibrator vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		// Short 20 ms buzz that confirms the switch into speed-dial mode.
		vib.vibrate(20);
	}

	/**
	 * Maps the button to its shortcut key and looks up the assigned number with a new helper on
	 * each call. An assigned number is called and the pad returns to DIAL mode; an unassigned key
	 * opens the speed-dial manager for that shortcut.
	 */
	public void handleSpeedialAction(int id) {
		int shortcut = DialerUtils.getKey(id);
		SpeedDialHelper_ mSpeedDialHelper = new SpeedDialHelper_(getActivity());
		String number = mSpeedDialHelper.getNumber(shortcut);
		if (number != null) {
			call(number);
			stopSpeedialMode(true);
		} else {
			startActivityForResult(SpeedialManagerActivity.getlaunchIntent(getActivity(), shortcut), 20);
		}
	}

	/**
	 * Enter on the digits field dials and is consumed; every other key on it is left to the
	 * default handling.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumeEvent = false;
		switch (v.getId()) {
		case R.id.digits:
			// Enter on the digits field dials the number
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				dialButtonPressed();
				return true;
			} else {
				return false;
			}
		}
		return consumeEvent;
	}

	/**
	 * Switches only from DIAL mode, passing the pressed button on to the layout's switch.
	 */
	public void startSpeedialMode(int nearestVisibleButton) {
		if (isLayoutReady()) {
			if (mDialPadLayout.getCurrentMode() == DialPadLayout.Modes.DIAL)
				mDialPadLayout.switchMode(DialPadLayout.Modes.QUICK, true, nearestVisibleButton);
		}
	}

	/**
	 * Switches back only from QUICK mode, with -1 in place of a button.
	 */
	public void stopSpeedialMode(boolean shouldAnimate) {
		if (isLayoutReady()) {
			if (mDialPadLayout.getCurrentMode() == DialPadLayout.Modes.QUICK)
				mDialPadLayout.switchMode(DialPadLayout.Modes.DIAL, shouldAnimate, -1);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The delete key event removes one character before the caret, and the press also leaves
		// speed-dial mode.
		case R.id.deleteButton: {
			keyPressed(KeyEvent.KEYCODE_DEL);
			stopSpeedialMode(true);
			break;
		}
		case R.id.dialButton: {
			dialButtonPressed();
			break;
		}
		// With a null tag this opens the add-contact dialog for the typed digits; otherwise it
		// puts the suggested number in the field and calls it.
		case R.id.t9_primaryaction: {
			if (mT9Contaner.getTag() == null) {
				CustomDialog.getAddContactDialog(getActivity(), mDigits.getText().toString()).show();
			} else {
				TNineLoader.ResultHolder data = (TNineLoader.ResultHolder) mT9Contaner.getTag();
				configureEditbox(data.mNumber);
				call(data.mNumber);
			}
			break;
		}
		// Opens the full suggestion list. Any open list is dismissed and its adapter destroyed
		// first, so only one exists at a time. Tapping an item fills the field, closes the list
		// and calls; a long press only fills the field.
		case R.id.t9_secondryaction: {
			if (mT9Contaner.getTag() == null) {
				CustomDialog.getAddContactDialog(getActivity(), mDigits.getText().toString()).show();
			} else {
				TNineLoader.ResultHolder data = (TNineLoader.ResultHolder) mT9Contaner.getTag();
				if (mTNineSuggestionDialog != null && mTNineSuggestionDialog.isShowing()) {
					((SuggestionAdapter) mTNineSuggestionDialog.getListView().getAdapter()).destroy();
					mTNineSuggestionDialog.dismiss();
					mTNineSuggestionDialog = null;
				}
				AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
				builer.setTitle(getString(R.string.tnine_title_results));
				builer.setAdapter(new SuggestionAdapter(getActivity(), null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String number = (String) v.getTag();
						configureEditbox(number);
						if (mTNineSuggestionDialog != null && mTNineSuggestionDialog.isShowing()) {
							mTNineSuggestionDialog.dismiss();
							((SuggestionAdapter) mTNineSuggestionDialog.getListView().getAdapter()).destroy();
							mTNineSuggestionDialog = null;
						}

						call(number);
					}
				}, new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						String number = (String) v.getTag();
						configureEditbox(number);
						if (mTNineSuggestionDialog != null && mTNineSuggestionDialog.isShowing()) {
							mTNineSuggestionDialog.dismiss();
							((SuggestionAdapter) mTNineSuggestionDialog.getListView().getAdapter()).destroy();
							mTNineSuggestionDialog = null;
						}
						return true;
					}
				}, null), null);

				mTNineSuggestionDialog = builer.show();
				// Covers dismissals by back or an outside touch, which do not go through the item
				// handlers, so the adapter is still destroyed.
				mTNineSuggestionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mTNineSuggestionDialog != null)
							((SuggestionAdapter) mTNineSuggestionDialog.getListView().getAdapter()).destroy();
					}
				});

				mTNineSuggestionDialog.getListView().setEmptyView(new TextView(getActivity()));
				mTNineSuggestionDialog.setCanceledOnTouchOutside(true);
				// Hands the list adapter the live T9 loader and the current digits, so the dialog
				// shows the same query as the bar.
				Loader<TNineLoader.ResultHolder> loader = getLoaderManager().getLoader(LOADER_T9_SUGGESTION);
				TNineLoader tnLoader = (TNineLoader) loader;
				((SuggestionAdapter) mTNineSuggestionDialog.getListView().getAdapter()).loadAdapter(tnLoader,
						isLayoutReady() ? mDigits.getText().toString() : null);
			}
			break;
		}
		}

	}

	@Override
	public boolean onLongClick(View view) {
		boolean consumed = true;
		switch (view.getId()) {
		// Shows the caret and leaves the press unconsumed so the field's own long-press handling
		// still runs.
		case R.id.digits: {
			mDigits.setCursorVisible(true);
			consumed = false;
			break;
		}
		case R.id.deleteButton: {
			// A long press on delete clears the whole field and leaves speed-dial mode.
			mDigits.clear();
			// Reset the pressed state of the delete button after clearing
			mDelete.setPressed(false);
			stopSpeedialMode(true);
			break;
		}
		// With a null tag this opens the add-contact screen directly; otherwise it fills the field
		// with the suggestion without calling.
		case R.id.t9_primaryaction: {
			if (mT9Contaner.getTag() == null) {
				// add contact screen
				IntentHelper.startActivityForAddContact(mDigits.getText().toString(), null, getActivity());
			} else {
				TNineLoader.ResultHolder data = (TNineLoader.ResultHolder) mT9Contaner.getTag();
				configureEditbox(data.mNumber);
			}
			break;
		}
		default:
			consumed = false;
			break;
		}
		return consumed;
	}

	/**
	 * Returns true when back was used to leave speed-dial mode, and false so the caller handles
	 * back itself.
	 */
	public boolean onBackPressed() {
		boolean performNeeded = true;
		if (mDialPadLayout.getCurrentMode() == DialPadLayout.Modes.QUICK) {
			stopSpeedialMode(true);
		} else {
			performNeeded = false;
		}
		return performNeeded;
	}

	public void configureEditbox(String number) {
		// Ignored before the layout is ready or for a null number; the caret goes to the end of
		// the new text.
		if (isLayoutReady() && number != null) {
			mDigits.setText(number);
			mDigits.setSelection(number.length());
		}
	}

	private boolean isDigitsEmpty() {
		return mDigits.length() == 0;
	}

	private boolean isVoicemailAvailable() {
		// Always true, so a long press on 1 with an empty field always tries voicemail.
		return true;
	}

	public void callVoicemail() {
		// On success the field is cleared and the activity finishes; any exception, such as no
		// activity handling the intent, shows a toast and leaves the screen as it was.
		try {
			startActivity(newVoicemailIntent());
			mDigits.getText().clear();
			getActivity().finish();
		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.toast_unspported_action, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns an intent to initiate a voicemail call. Unlike callVoicemail(), this API does not attempt to start the call. It just returns the intent to place the call.
	 */
	private Intent newVoicemailIntent() {
		// Uses the "voicemail" URI scheme with an empty scheme-specific part.
		final Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("voicemail", EMPTY_NUMBER, null));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private Intent newFlashIntent() {
		final Intent intent = IntentHelper.call(EMPTY_NUMBER);
		intent.putExtra(EXTRA_SEND_EMPTY_FLASH, true);
		return intent;
	}

	/**
	 * Clears the field first, which re-enters the text watcher and restarts the suggestion loader
	 * with an empty query. A failure to send analytics is logged and never blocks the call. If
	 * startActivity throws, the number is put back in the field and a toast is shown.
	 */
	private void call(String number) {
		if (isLayoutReady())
			mDigits.getText().clear();
		Intent intent = IntentHelper.call(number);
		// The call-origin extra is added only when the host is DialerActivity.
		if (getActivity() instanceof DialerActivity) {
			intent.putExtra("com.sytedor.dialer.CALL_ORIGIN", "com.sytedor.dialer.DialerActivity");
		}
		try {
			EasyTracker.getInstance().setContext(getActivity());
			EasyTracker.getTracker().trackEvent(DialerConstants.AnalyticsConstants.CAT_CALL,
					DialerConstants.AnalyticsConstants.ACT_CALL_DIALPAD, null,
					BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			startActivity(intent);
			// The activity closes only after the call intent starts; if starting fails, the catch
			// below puts the number back.
			getActivity().finish();
		} catch (Exception e) {
			configureEditbox(number);
			Toast.makeText(getActivity(), R.string.toast_unspported_action, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A new instance is passed to each initLoader and restartLoader call. onCreateLoader takes the
	 * field text at that moment as the query, and onLoadFinished sends the result to
	 * updateT9layout; a reset changes nothing, so the bar keeps its last state.
	 */
	public class TNineSuggestionLoader implements LoaderManager.LoaderCallbacks<TNineLoader.ResultHolder> {

		@Override
		public Loader<TNineLoader.ResultHolder> onCreateLoader(int id, Bundle args) {
			// Before the layout is ready the query is EMPTY_NUMBER, which updateT9layout treats as
			// a hidden bar.
			return new TNineLoader(getActivity(), isLayoutReady() ? mDigits.getText().toString() : EMPTY_NUMBER);
		}

		@Override
		public void onLoadFinished(Loader<TNineLoader.ResultHolder> loader, TNineLoader.ResultHolder data) {
			updateT9layout(data);
		}

		@Override
		public void onLoaderReset(Loader<TNineLoader.ResultHolder> loader) {

		}
	}

}
