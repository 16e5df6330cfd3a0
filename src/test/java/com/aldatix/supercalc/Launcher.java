/*
 * Puts a test through the app's first launch: it starts SuperCalcActivity with a launcher intent,
 * clicks the positive button of the newest alert dialog, and runs SplashActivity from the intent
 * the launcher started for a result. The splash's result code is handed back, and the screen the
 * launcher opens next is returned.
 */
package com.aldatix.supercalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper: drives the launcher as a user does.
 */
public final class Launcher {
	private Launcher() {
	}

	public static ActivityController<SuperCalcActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SuperCalcActivity.class, intent).setup();
	}

	/** Taps "yes" on the licence dialog and runs SplashActivity; returns the screen opened next. */
	public static Intent acceptLicence(SuperCalcActivity launcher) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work posted by the click; without it no activity may have
		// been started yet.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity shadow = shadowOf(launcher);
		Intent splashIntent = shadow.getNextStartedActivityForResult().intent;
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		// The data intent is null, so only the splash's result code reaches the launcher.
		shadow.receiveResult(splashIntent, shadowOf(splash).getResultCode(), null);
		return shadow.getNextStartedActivity();
	}

	/** A first launch with the licence accepted, as every calculator test starts. */
	public static void acceptLicence() {
		acceptLicence(launch().get());
	}
}
