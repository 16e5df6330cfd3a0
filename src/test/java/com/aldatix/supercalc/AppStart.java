/*
 * Builds SuperCalcActivity from a MAIN/LAUNCHER intent and runs it to the visible state with
 * setup. It then prints the title and message text of the most recently shown alert dialog.
 */
package com.aldatix.supercalc;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Not a test: the README's start command. Launches SuperCalcActivity under Robolectric as the
 * Android launcher does and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Robolectric.buildActivity(SuperCalcActivity.class, launch).setup();
		// This expects the launch to have shown a dialog, whose message sits in the standard
		// android.R.id.message view.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println(Shadows.shadowOf(dialog).getTitle());
		System.out.println(((TextView) dialog.findViewById(android.R.id.message)).getText());
	}
}
