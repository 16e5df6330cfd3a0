/*
 * Builds the given activity once for each phone qualifier, delivers the first window focus and
 * idles the main looper so that layout has run. It then asserts that each history line, and every
 * button visible on screen, is at least as tall as its laid-out text plus padding, finding the
 * buttons by walking the content view tree recursively.
 */
package com.aldatix.supercalc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: lays a calculator out on two phone screens, with the text sizes its code sets at
 * the first window focus, and checks that the text of its eight lines and of its keys on screen
 * fits. Real text heights need {@code @GraphicsMode(GraphicsMode.Mode.NATIVE)} on the calling test.
 */
public final class ScreenFit {
	/**
	 * Robolectric qualifier strings giving width, height and density, applied before each build.
	 */
	private static final String[] PHONES = { "w360dp-h640dp-xhdpi", "w411dp-h731dp-xxhdpi" };
	private static final int[] LINES = { R.id.txtHistoryView1, R.id.txtHistoryView2, R.id.txtHistoryView3,
			R.id.txtHistoryView4, R.id.txtHistoryView5, R.id.txtHistoryView6, R.id.txtHistoryView7,
			R.id.txtHistoryView8 };

	private ScreenFit() {
	}

	public static void assertLinesAndKeysFit(Class<? extends Activity> type) {
		for (String phone : PHONES) {
			RuntimeEnvironment.setQualifiers(phone);
			Activity activity = Robolectric.buildActivity(type).setup().windowFocusChanged(true).get();
			shadowOf(Looper.getMainLooper()).idle();
			for (int id : LINES) {
				assertFits(phone, (TextView) activity.findViewById(id));
			}
			assertKeysFit(phone, (ViewGroup) activity.findViewById(android.R.id.content));
		}
	}

	private static void assertKeysFit(String phone, ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Keys of a keypad page that lies beside the screen are not visible.
			if (child instanceof Button && child.getGlobalVisibleRect(new Rect())) {
				assertFits(phone, (Button) child);
			} else if (child instanceof ViewGroup) {
				assertKeysFit(phone, (ViewGroup) child);
			}
		}
	}

	private static void assertFits(String phone, TextView view) {
		// getLayout() is set only once the view has been laid out; the failure message looks up
		// the view's resource entry name and is built before the check runs, so every checked view
		// needs an id.
		int needed = view.getLayout().getHeight() + view.getTotalPaddingTop() + view.getTotalPaddingBottom();
		assertTrue(phone + " " + view.getResources().getResourceEntryName(view.getId()) + ": " + view.getHeight()
				+ " px for " + needed, view.getHeight() >= needed);
	}
}
