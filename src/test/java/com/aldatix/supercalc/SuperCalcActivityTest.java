/*
 * Exercises the launcher activity: the licence dialog on first launch and what Agree and No do,
 * later launches forwarding straight to the last calculator opened, and a calculator opened before
 * acceptance sending the user back to the launcher. Further tests cover clearing saved files on a
 * language change, storing a serial from a view link and pinning a home shortcut only once.
 * Preferences and files carry over between launches within a test, so the order of steps inside
 * each test matters.
 */
package com.aldatix.supercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SuperCalcActivityTest {
	/**
	 * Captured at construction and restored after each test, because some tests change the default
	 * locale.
	 */
	private final Locale savedLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(savedLocale);
	}

	@Test
	public void firstLaunchShowsLicenceText() {
		Launcher.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains("This calculator is provided as is"));
		assertTrue(message.contains("Tap Agree to accept these terms"));
	}

	@Test
	public void yesRecordsAcceptanceAndOpensMath() {
		SuperCalcActivity launcher = Launcher.launch().get();
		// Agree stores a startup count of 1 and starts MathCalcActivity when no calculator has
		// been opened before.
		Intent next = Launcher.acceptLicence(launcher);
		assertEquals(MathCalcActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(launcher).getInt("AppStartupCount", 0));
	}

	@Test
	public void noClosesTheApp() {
		SuperCalcActivity launcher = Launcher.launch().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(launcher).getInt("AppStartupCount", 0));
	}

	@Test
	public void laterLaunchOpensLastCalculatorWithoutDialog() {
		Launcher.acceptLicence();
		// Opening DiscountCalcActivity after acceptance makes it the last calculator; resetting
		// drops the licence dialog, so the null check sees only dialogs from the next launch.
		Robolectric.buildActivity(DiscountCalcActivity.class).setup();
		ShadowAlertDialog.reset();
		SuperCalcActivity launcher = Launcher.launch().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(DiscountCalcActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void calculatorBeforeAcceptanceGoesToLauncher() {
		MathCalcActivity math = Robolectric.buildActivity(MathCalcActivity.class).setup().get();
		assertTrue(math.isFinishing());
		Intent next = shadowOf(math).getNextStartedActivity();
		assertEquals(SuperCalcActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void languageSwitchDeletesSavedFilesAndStartupCalculator() throws Exception {
		Locale.setDefault(Locale.US);
		Launcher.acceptLicence();
		Robolectric.buildActivity(BmiCalcActivity.class).setup();
		Context context = RuntimeEnvironment.getApplication();
		FileOutputStream out = context.openFileOutput("MathCalc.dat", Context.MODE_PRIVATE);
		out.write(1);
		out.close();

		Launcher.launch();
		// Under an unchanged locale, the launcher leaves the written file in place.
		assertEquals(1, context.fileList().length);

		// A changed locale makes the next launch remove every app file and forward to
		// MathCalcActivity instead of the last opened BmiCalcActivity.
		Locale.setDefault(Locale.JAPAN);
		SuperCalcActivity launcher = Launcher.launch().get();
		assertEquals(0, context.fileList().length);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MathCalcActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void viewLinkStoresSerial() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("supercalc://serial/key/AB12CD"));
		SuperCalcActivity launcher = Robolectric.buildActivity(SuperCalcActivity.class, link).setup().get();
		assertEquals("AB12CD", PreferenceManager.getDefaultSharedPreferences(launcher).getString("AppSerialID", null));
	}

	@Test
	public void homeShortcutRequestedOnce() {
		SuperCalcActivity launcher = Launcher.launch().get();
		ShortcutManager manager = launcher.getSystemService(ShortcutManager.class);
		assertEquals(1, manager.getPinnedShortcuts().size());
		assertEquals("0001", manager.getPinnedShortcuts().get(0).getId());
		// A second launch adds no second pinned shortcut, and the SetHomeIcon preference is left
		// nonzero.
		Launcher.launch();
		assertEquals(1, manager.getPinnedShortcuts().size());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(launcher).getInt("SetHomeIcon", 0) == 0);
	}
}
