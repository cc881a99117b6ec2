package com.sytedor.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytedor.dialer.service.DialappIntentService;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;

/**
 * What a user does on the screens, for the screen tests: loaders' background work is held and
 * then run to the end (settle), started screens are opened, rows are laid out and tapped, and a
 * started DialappIntentService intent is handled as the service would.
 */
final class ScreenSteps {

	private static PausedExecutorService tasks;

	private ScreenSteps() {
	}

	/** Call first in a test: loaders then run only in settle(). */
	static void holdBackgroundTasks() {
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	/** Runs queued loads and the main looper until neither has work left. */
	static void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next started activity of this class (others started meanwhile are passed over). */
	static Intent nextStarted(Activity from, Class<? extends Activity> cls) {
		Intent in;
		do {
			in = shadowOf(from).getNextStartedActivity();
		} while (in != null && (in.getComponent() == null
				|| !in.getComponent().getClassName().equals(cls.getName())));
		return in;
	}

	/**
	 * The next started activity intent with this action (others, such as the sign-in screen the
	 * main screen opens from a thread of its own on a first start, are passed over).
	 */
	static Intent nextStarted(Activity from, String action) {
		Intent in;
		do {
			in = shadowOf(from).getNextStartedActivity();
		} while (in != null && !action.equals(in.getAction()));
		return in;
	}

	/** Opens the next started activity of this class as the system would, laid out and settled. */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		T a = Robolectric.buildActivity(cls, nextStarted(from, cls)).setup().get();
		settle();
		layout(a);
		return a;
	}

	/** Lays the screen out on a tall phone screen, so that list rows exist. */
	static void layout(Activity a) {
		layout(a, 1600);
	}

	static void layout(Activity a, int height) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, height);
	}

	/** The shown view with exactly this text, or null. */
	static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the text: the nearest view around it that takes clicks. */
	static void tapText(View root, String text) {
		View v = findText(root, text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The next started DialappIntentService intent with this action, or null. */
	static Intent nextService(Activity from, String action) {
		Intent in;
		do {
			in = shadowOf(from).getNextStartedService();
		} while (in != null && !action.equals(in.getAction()));
		return in;
	}

	/** Handles the intent as the started DialappIntentService does (its onHandleIntent). */
	static void runService(Intent intent) throws Exception {
		DialappIntentService service = Robolectric.buildService(DialappIntentService.class, intent).create().get();
		Method handle = DialappIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, intent);
	}
}
