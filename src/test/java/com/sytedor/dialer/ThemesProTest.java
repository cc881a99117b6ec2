package com.sytedor.dialer;

import static com.sytedor.dialer.SettingsTest.mainMenu;
import static com.sytedor.dialer.SettingsTest.open;
import static com.sytedor.dialer.SettingsTest.startHome;
import static com.sytedor.dialer.SettingsTest.tapPref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.GridView;

import com.sytedor.dialer.constants.Themes;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.settings.SettingsActivity;
import com.sytedor.dialer.ui.subfeature.InAppActivity;
import com.sytedor.dialer.ui.subfeature.SubcriptionActivity;
import com.sytedor.dialer.ui.subfeature.ThemeManagerActivity;
import com.sytedor.dialer.ui.subfeature.ThemePreviewActivity;
import com.sytedor.dialer.ui.subfeature.WallpaperPickerActivity;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.dialer.utils.ThemeData;
import com.sytedor.fridaybase.billing.IabHelper;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.db.PreferenceLocal;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Themes, wallpaper and pro. Free themes apply; paid themes, the wallpaper change and pro stay
 * locked while the billing stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesProTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	@After
	public void forgetPurchases() {
		IabHelper.clearPurchasesForTest();
	}

	static Bitmap shot(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 320, 470);
		Bitmap b = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		return b;
	}

	static int differentPixels(Bitmap a, Bitmap b) {
		int n = 0;
		for (int y = 0; y < a.getHeight(); y += 2) {
			for (int x = 0; x < a.getWidth(); x += 2) {
				if (a.getPixel(x, y) != b.getPixel(x, y)) {
					n++;
				}
			}
		}
		return n;
	}

	/** The theme store's grid cell of a theme, as the grid shows it. */
	static View cell(ThemeManagerActivity store, int themeId) {
		GridView grid = (GridView) store.findViewById(R.id.grid_theme_manager);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((ThemeData) grid.getAdapter().getItem(i)).id == themeId) {
				return grid.getAdapter().getView(i, null, grid);
			}
		}
		throw new AssertionError("theme " + themeId + " not in the store");
	}

	/** Taps a theme in the store and the preview's button; returns the preview's button text. */
	static String previewAndPress(ThemeManagerActivity store, int themeId) {
		cell(store, themeId).performClick();
		Intent in = shadowOf(store).getNextStartedActivity();
		ThemePreviewActivity preview = open(ThemePreviewActivity.class, in);
		android.widget.Button b = (android.widget.Button) preview.findViewById(R.id.btn_theme_preview);
		String label = b.getText().toString();
		b.performClick();
		shadowOf(store).receiveResult(in, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		ShadowLooper.idleMainLooper();
		return label;
	}

	static int themeId() {
		return ((DialerApplication) RuntimeEnvironment.getApplication()).getBaseThemeId();
	}

	@Test
	public void freeThemeRestylesTheAppAndDefaultThemeComesBack() {
		ActivityController<KitkatActivity> home = startHome();
		KitkatActivity before = home.get();
		Bitmap look1 = shot(before);
		// main menu "wallpaper" opens settings on the appearance screen
		SettingsActivity s = open(SettingsActivity.class, mainMenu(before, R.id.menu_wallpaper));
		PreferenceFragment appearance = (PreferenceFragment) s.getFragmentManager().getFragments().get(0);
		tapPref(appearance, R.string.pk_appearance_themes_change);
		ThemeManagerActivity store = open(ThemeManagerActivity.class, shadowOf(s).getNextStartedActivity());

		assertEquals("Apply", previewAndPress(store, Themes.DIALAPP_DK_BLUE));
		assertEquals(Themes.DIALAPP_DK_BLUE, themeId());
		assertTrue(store.isFinishing());
		Intent relaunch = shadowOf(store).getNextStartedActivity();
		assertEquals(KitkatActivity.class.getName(), relaunch.getComponent().getClassName());
		// the open main screen was recreated in the new style
		assertNotSame(before, home.get());
		Bitmap look3 = shot(home.get());
		assertTrue(differentPixels(look1, look3) > 500);

		tapPref(appearance, R.string.pk_appearance_themes_def);
		ShadowLooper.idleMainLooper();
		assertEquals(Themes.DEFAULT, themeId());
		assertEquals(KitkatActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, differentPixels(look1, shot(home.get())));
	}

	@Test
	public void paidThemeStaysLockedWhileTheStoreAnswersUnpaid() {
		startHome();
		ThemeManagerActivity store = open(ThemeManagerActivity.class,
				ThemeManagerActivity.getLaunchIntent(RuntimeEnvironment.getApplication()));
		assertEquals(View.VISIBLE, cell(store, Themes.GOT).findViewById(R.id.img_lock_griditem_theme).getVisibility());
		assertEquals(View.GONE, cell(store, Themes.DIALAPP_DK_RED).findViewById(R.id.img_lock_griditem_theme).getVisibility());
		// the preview offers it for its price; pressing it only starts a purchase, which the store refuses
		assertEquals(IabHelper.STAND_IN_PRICE, previewAndPress(store, Themes.GOT));
		assertEquals(Themes.DEFAULT, themeId());
		assertFalse(store.isFinishing());
		assertNull(shadowOf(store).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("not available"));

		// once the store reports it owned (only a test can say so), it applies with its own fonts
		Typeface light = LoadFonts.getInstance().getPrimary();
		IabHelper.setPurchasedForTest(Themes.OTP_GOT);
		store = open(ThemeManagerActivity.class, ThemeManagerActivity.getLaunchIntent(RuntimeEnvironment.getApplication()));
		assertEquals(View.GONE, cell(store, Themes.GOT).findViewById(R.id.img_lock_griditem_theme).getVisibility());
		assertEquals("Apply", previewAndPress(store, Themes.GOT));
		assertEquals(Themes.GOT, themeId());
		assertNotSame(light, LoadFonts.getInstance().getPrimary());
	}

	@Test
	public void wallpaperChangeAndProStayLockedUntilBought() throws Exception {
		KitkatActivity home = startHome().get();
		SettingsActivity s = open(SettingsActivity.class, mainMenu(home, R.id.menu_wallpaper));
		PreferenceFragment appearance = (PreferenceFragment) s.getFragmentManager().getFragments().get(0);
		tapPref(appearance, R.string.pk_appearance_wallpaper_change);
		SubcriptionActivity sub = open(SubcriptionActivity.class, shadowOf(s).getNextStartedActivity());
		View buy = sub.findViewById(R.id.btn_subcription);
		assertTrue(buy.isEnabled());
		buy.performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(PreferenceLocal.getInstance(s).getBoolean(InAppActivity.SUB_PRO, false));
		// the picker itself refuses to run without pro
		WallpaperPickerActivity picker = open(WallpaperPickerActivity.class, WallpaperPickerActivity.getLaunchIntent(s));
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertNull(PreferenceApp.getInstance(s).getString(WallpaperPickerActivity.PREF_WALLPAPER, null));

		// bought (a test's own call): the pro screen records it, then the picker stores the image
		IabHelper.setPurchasedForTest(InAppActivity.SUB_PRO);
		sub = open(SubcriptionActivity.class, SubcriptionActivity.getLaunchIntent(s, false));
		assertFalse(sub.findViewById(R.id.btn_subcription).isEnabled());
		assertTrue(PreferenceLocal.getInstance(s).getBoolean(InAppActivity.SUB_PRO, false));
		tapPref(appearance, R.string.pk_appearance_wallpaper_change);
		Intent pick = shadowOf(s).getNextStartedActivity();
		picker = open(WallpaperPickerActivity.class, pick);
		Intent chooser = shadowOf(picker).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
		FileOutputStream out = new FileOutputStream(img);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		String stored = PreferenceApp.getInstance(s).getString(WallpaperPickerActivity.PREF_WALLPAPER, null);
		assertTrue(stored, stored.startsWith("file:") && new File(Uri.parse(stored).getPath()).length() == img.length());
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, null);
		Intent relaunch = shadowOf(s).getNextStartedActivity();
		assertTrue(relaunch.getBooleanExtra("extswpcng", false));
	}
}
