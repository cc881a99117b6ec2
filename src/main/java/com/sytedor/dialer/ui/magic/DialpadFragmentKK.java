package com.sytedor.dialer.ui.magic;

import android.app.Activity;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.sytedor.customviews.DigitsEditText;
import com.sytedor.customviews.VerticalSlidingLinearLayout;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.SpeedDialHelper;
import com.sytedor.dialer.constants.DialerConstants.SharedPrefConstants;
import com.sytedor.dialer.ui.BaseDialPadFragment;
import com.sytedor.dialer.ui.subfeature.SpeedialManagerActivity;
import com.sytedor.dialer.utils.DialerUtils;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.fridaybase.db.PreferenceApp;

/**
 * The dialpad of the main screen (KitkatActivity). It slides over the lists from the bottom
 * (property yFraction of its root VerticalSlidingLinearLayout). Every change of the digits is
 * passed to the host as a dialpad query, which shows the T9 matches (SmartSearchFragment).
 * <ul>
 * <li>keys play their DTMF tone, vibrate and type their digit; long press on 0 types '+', on 1
 * calls the voicemail and on 2-9 (speed dial on, digits empty) calls the speed-dial number of the
 * key or lets the user assign one;</li>
 * <li>the dial button calls the digits, or fills in the last called number when they are empty;</li>
 * <li>the delete button removes one digit, a long press clears them all.</li>
 * </ul>
 */
public class DialpadFragmentKK extends BaseDialPadFragment implements View.OnClickListener,
		View.OnLongClickListener, View.OnKeyListener, TextWatcher {

	/**
	 * Told about every change of the dialpad's digits.
	 */
	public interface OnDialpadQueryChangedListener {
		void onDialpadQueryChanged(String query);
	}

	/**
	 * Told when the dialpad fragment has started.
	 */
	public interface OnDialpadFragmentStartedListener {
		void onDialpadFragmentStarted();
	}

	/** Request code of the speed-dial assignment screen. */
	static final int REQUEST_SPEEDDIAL = 20;

	private static final int[] KEY_IDS = new int[] {
			R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven,
			R.id.eight, R.id.nine, R.id.star, R.id.zero, R.id.pound
	};

	private DigitsEditText mDigits;
	private View mDigitsContainer;
	private View mDelete;
	private View mDialButton;
	private OnDialpadQueryChangedListener mDialpadQueryListener;
	/**
	 * True when the next show is animated: the dialpad then starts below its place (yFraction 1)
	 * so that no frame shows it in place before the slide starts.
	 */
	private boolean mAdjustTranslationForAnimation = false;

	public DialpadFragmentKK() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnDialpadQueryChangedListener) {
			mDialpadQueryListener = (OnDialpadQueryChangedListener) activity;
		}
	}

	@Override
	public void onDetach() {
		mDialpadQueryListener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View fragmentView = inflater.inflate(R.layout.frame_dialpad_kk, container, false);
		mDigitsContainer = fragmentView.findViewById(R.id.digits_container);
		mDigits = (DigitsEditText) fragmentView.findViewById(R.id.digits);
		mDigits.setOnClickListener(this);
		mDigits.setOnLongClickListener(this);
		mDigits.setOnKeyListener(this);
		mDigits.addTextChangedListener(this);

		for (int id : KEY_IDS) {
			final View key = fragmentView.findViewById(id);
			key.setOnClickListener(this);
			key.setOnLongClickListener(this);
		}

		mDelete = fragmentView.findViewById(R.id.deleteButton);
		mDelete.setOnClickListener(this);
		mDelete.setOnLongClickListener(this);

		mDialButton = fragmentView.findViewById(R.id.dialButton);
		if (getResources().getBoolean(R.bool.config_show_onscreen_dial_button)) {
			mDialButton.setOnClickListener(this);
		} else {
			mDialButton.setVisibility(View.GONE);
		}
		updateDeleteButtonEnabledState();
		return fragmentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() instanceof OnDialpadFragmentStartedListener) {
			((OnDialpadFragmentStartedListener) getActivity()).onDialpadFragmentStarted();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mDigitsContainer.requestFocus();
		updateDeleteButtonEnabledState();
	}

	@Override
	public DigitsEditText getDigits() {
		return mDigits;
	}

	@Override
	public boolean isLayoutReady() {
		return mDigits != null;
	}

	@Override
	protected void setTypeFace(LoadFonts fonts) {
		if (mDigits != null) {
			mDigits.setTypeface(fonts.getPrimary());
		}
	}

	/**
	 * Whether the next show or hide of the dialpad is animated.
	 */
	public void setAdjustTranslationForAnimation(boolean value) {
		mAdjustTranslationForAnimation = value;
	}

	/**
	 * Slides the dialpad: 0 is in place, 1 is its full height below.
	 */
	public void setYFraction(float yFraction) {
		final View view = getView();
		if (view instanceof VerticalSlidingLinearLayout) {
			((VerticalSlidingLinearLayout) view).setYFraction(yFraction);
		}
	}

	/**
	 * Called by the host just before it shows the dialpad. An animated show of the hidden dialpad
	 * starts from below, set before the next frame is drawn.
	 */
	public void onShowCalled() {
		final View view = getView();
		if (view == null) {
			return;
		}
		if (mAdjustTranslationForAnimation && isHidden()) {
			view.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							view.getViewTreeObserver().removeOnPreDrawListener(this);
							if (mAdjustTranslationForAnimation && view.getTranslationY() == 0) {
								setYFraction(1);
							}
							return true;
						}
					});
		}
		updateDeleteButtonEnabledState();
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.one) {
			keyPressed(ToneGenerator.TONE_DTMF_1, KeyEvent.KEYCODE_1);
		} else if (id == R.id.two) {
			keyPressed(ToneGenerator.TONE_DTMF_2, KeyEvent.KEYCODE_2);
		} else if (id == R.id.three) {
			keyPressed(ToneGenerator.TONE_DTMF_3, KeyEvent.KEYCODE_3);
		} else if (id == R.id.four) {
			keyPressed(ToneGenerator.TONE_DTMF_4, KeyEvent.KEYCODE_4);
		} else if (id == R.id.five) {
			keyPressed(ToneGenerator.TONE_DTMF_5, KeyEvent.KEYCODE_5);
		} else if (id == R.id.six) {
			keyPressed(ToneGenerator.TONE_DTMF_6, KeyEvent.KEYCODE_6);
		} else if (id == R.id.seven) {
			keyPressed(ToneGenerator.TONE_DTMF_7, KeyEvent.KEYCODE_7);
		} else if (id == R.id.eight) {
			keyPressed(ToneGenerator.TONE_DTMF_8, KeyEvent.KEYCODE_8);
		} else if (id == R.id.nine) {
			keyPressed(ToneGenerator.TONE_DTMF_9, KeyEvent.KEYCODE_9);
		} else if (id == R.id.zero) {
			keyPressed(ToneGenerator.TONE_DTMF_0, KeyEvent.KEYCODE_0);
		} else if (id == R.id.star) {
			keyPressed(ToneGenerator.TONE_DTMF_S, KeyEvent.KEYCODE_STAR);
		} else if (id == R.id.pound) {
			keyPressed(ToneGenerator.TONE_DTMF_P, KeyEvent.KEYCODE_POUND);
		} else if (id == R.id.deleteButton) {
			mHaptic.vibrate();
			sendKey(KeyEvent.KEYCODE_DEL);
		} else if (id == R.id.dialButton) {
			mHaptic.vibrate();
			dialButtonPressed();
		} else if (id == R.id.digits) {
			if (!isDigitsEmpty()) {
				mDigits.setCursorVisible(true);
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		final int id = view.getId();
		if (id == R.id.deleteButton) {
			clearDialpad();
			// The field is cleared during the press, so the pressed state is reset by hand.
			mDelete.setPressed(false);
			return true;
		} else if (id == R.id.one) {
			if (isDigitsEmpty() && isVoicemailAvailable()) {
				callVoicemail();
				return true;
			}
			return false;
		} else if (id == R.id.zero) {
			sendKey(KeyEvent.KEYCODE_PLUS);
			return true;
		} else if (id == R.id.digits) {
			mDigits.setCursorVisible(true);
			return false;
		}
		final int key = DialerUtils.getKey(id);
		if (key != -1 && mSpeeddialEnabled && isDigitsEmpty()) {
			mHaptic.vibrate();
			handleSpeedialAction(key);
			return true;
		}
		return false;
	}

	/**
	 * Calls the number assigned to the speed-dial key, or opens the speed-dial screen to assign
	 * one.
	 */
	void handleSpeedialAction(int key) {
		final String number = new SpeedDialHelper(getActivity()).getNumber(key);
		if (number != null) {
			call(number);
		} else {
			startActivityForResult(SpeedialManagerActivity.getlaunchIntent(getActivity(), key),
					REQUEST_SPEEDDIAL);
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (view.getId() == R.id.digits && keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_UP) {
			dialButtonPressed();
			return true;
		}
		return false;
	}

	/**
	 * A key of the dialpad: tone, vibration and the character in the digits.
	 */
	private void keyPressed(int tone, int keyCode) {
		mHaptic.vibrate();
		playTone(tone);
		sendKey(keyCode);
	}

	private void sendKey(int keyCode) {
		final KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		mDigits.onKeyDown(keyCode, event);
		// The cursor is hidden while it stands at the end of the digits.
		final int length = mDigits.length();
		if (length == mDigits.getSelectionStart() && length == mDigits.getSelectionEnd()) {
			mDigits.setCursorVisible(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable input) {
		if (isDigitsEmpty()) {
			mDigits.setCursorVisible(false);
		}
		// The main menu's Add contact reads the digits from this key.
		PreferenceApp.getInstance(mDigits.getContext()).addPreference(
				SharedPrefConstants.DIALBOX_NUMBER, mDigits.getText().toString());
		if (mDialpadQueryListener != null) {
			mDialpadQueryListener.onDialpadQueryChanged(mDigits.getText().toString());
		}
		updateDeleteButtonEnabledState();
	}

	private void updateDeleteButtonEnabledState() {
		if (mDelete != null && mDigits != null) {
			mDelete.setEnabled(!isDigitsEmpty());
		}
	}
}
