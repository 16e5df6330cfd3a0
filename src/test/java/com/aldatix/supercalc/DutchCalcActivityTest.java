/*
 * Checks the bill-splitting calculator. A total is shared among standard payers, an optional low
 * group that pays a set amount less, and an optional fixed group that pays a set amount, with each
 * share rounded up to the unit chosen on the rounding keys. Equals opens a result dialog with
 * every group's count and pay, the collected sum, the total and the remainder, and adds a history
 * row. The dialog is found as the latest dialog still showing and closed through its close button.
 * type() maps characters to keys and tap() selects frames, both idling the main looper afterwards.
 */
package com.aldatix.supercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DutchCalcActivityTest {
	private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
			R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
	private final Locale savedLocale = Locale.getDefault();
	private ActivityController<DutchCalcActivity> controller;
	private DutchCalcActivity activity;

	@After
	public void restoreLocale() {
		Locale.setDefault(savedLocale);
	}

	private void start(Locale locale) {
		Locale.setDefault(locale);
		Launcher.acceptLicence();
		// Each build ends with a window-focus change; the rebuilds in the tests repeat the same
		// chain.
		controller = Robolectric.buildActivity(DutchCalcActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
	}

	/** Presses keys: digits, '.', '<' backspace, 'A' AC, '=' equal. */
	private void type(String keys) {
		for (char c : keys.toCharArray()) {
			int id = c == '.' ? R.id.btn_period : c == '<' ? R.id.btn_left : c == 'A' ? R.id.btn_ac
					: c == '=' ? R.id.btn_equal : DIGITS[c - '0'];
			activity.findViewById(id).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private int back(int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.list_history);
	}

	/** The dialog on screen, or null. */
	private static Dialog shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog still returns a dialog after it is dismissed, so isShowing is checked;
		// this lets tests assert that bad input opened nothing.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static void close(Dialog dialog) {
		dialog.findViewById(R.id.result_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps history row {@code row} and picks menu item {@code item} (0 formula, 4 delete, 5 delete all). */
	private void menu(int row, int item) {
		ListView list = list();
		// Passes a real row view to the listener, built from the adapter at that position.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Bill 10000; 3 standard; low 1 at 1000 less; fixed 1 at 2000. */
	private void enterGroups() {
		type("10000");
		tap(R.id.frame_standard_number);
		type("3");
		tap(R.id.btn_low);
		tap(R.id.frame_low_number);
		type("1");
		tap(R.id.frame_low_value);
		type("1000");
		tap(R.id.btn_fixed);
		tap(R.id.frame_fixed_number);
		type("1");
		tap(R.id.frame_fixed_value);
		type("2000");
	}

	@Test
	public void framesSelectTheFieldTheKeysEdit() {
		start(Locale.JAPAN);
		int select = activity.getColor(R.color.display_back_select);
		int normal = activity.getColor(R.color.display_back_normal);
		// The total value starts selected, and the head count in the total row follows the
		// standard count as it is typed.
		assertEquals(select, back(R.id.frame_total_value));
		assertEquals(normal, back(R.id.frame_standard_number));
		type("10000");
		assertEquals("10,000", text(R.id.edit_total_value));
		tap(R.id.frame_standard_number);
		assertEquals(select, back(R.id.frame_standard_number));
		assertEquals(normal, back(R.id.frame_total_value));
		type("3");
		assertEquals("3", text(R.id.edit_standard_number));
		assertEquals("3", text(R.id.edit_total_number));
		assertEquals("10,000", text(R.id.edit_total_value));
		// the first key after a selection replaces the field
		tap(R.id.frame_total_value);
		type("2");
		assertEquals("2", text(R.id.edit_total_value));
	}

	@Test
	public void digitsBackspaceAndClear() {
		start(Locale.JAPAN);
		// In Japan the total takes seven digits and ignores the point; backspace drops the last
		// digit, giving 123,456.
		type("12345678");
		assertEquals("1,234,567", text(R.id.edit_total_value));
		type(".");
		assertEquals("1,234,567", text(R.id.edit_total_value));
		type("<");
		assertEquals("123,456", text(R.id.edit_total_value));
		tap(R.id.frame_standard_number);
		// The standard count takes three digits, so "1234" keeps 123.
		type("1234");
		assertEquals("123", text(R.id.edit_standard_number));
		type("<");
		assertEquals("12", text(R.id.edit_standard_number));
		assertEquals("12", text(R.id.edit_total_number));
		// backspace right after a selection empties the field
		tap(R.id.frame_total_value);
		type("<");
		assertEquals("", text(R.id.edit_total_value));
		type("5A");
		for (int id : new int[] {R.id.edit_total_number, R.id.edit_total_value, R.id.edit_standard_number,
				R.id.edit_low_number, R.id.edit_low_value, R.id.edit_fixed_number, R.id.edit_fixed_value}) {
			assertEquals("", text(id));
		}
	}

	@Test
	public void decimalPointOutsideJapan() {
		start(Locale.US);
		// Under US the total accepts one point and two decimals, ignoring a second point and any
		// third decimal; a leading point shows as "0.", and the whole part stops at five digits.
		type("12.5.5");
		assertEquals("12.55", text(R.id.edit_total_value));
		type("9");
		assertEquals("12.55", text(R.id.edit_total_value));
		type("A.");
		assertEquals("0.", text(R.id.edit_total_value));
		type("A123456");
		assertEquals("12,345", text(R.id.edit_total_value));
	}

	@Test
	public void lowAndFixedGroupsShowAndHideTheirRows() {
		start(Locale.JAPAN);
		assertEquals(View.GONE, activity.findViewById(R.id.tableRow3).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tableRow4).getVisibility());
		enterGroups();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tableRow3).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tableRow4).getVisibility());
		assertEquals("1,000", text(R.id.edit_low_value));
		assertEquals("2,000", text(R.id.edit_fixed_value));
		// The total count is 3 + 1 + 1 = 5. Switching the low group off clears its fields and
		// gives 4, and switching the fixed group off gives 3.
		assertEquals("5", text(R.id.edit_total_number));
		tap(R.id.btn_low);
		assertEquals(View.GONE, activity.findViewById(R.id.tableRow3).getVisibility());
		assertEquals("", text(R.id.edit_low_number));
		assertEquals("", text(R.id.edit_low_value));
		assertEquals("4", text(R.id.edit_total_number));
		// switching off the group of the selected field drops the selection
		tap(R.id.btn_fixed);
		assertEquals(View.GONE, activity.findViewById(R.id.tableRow4).getVisibility());
		assertEquals("3", text(R.id.edit_total_number));
		assertEquals(activity.getColor(R.color.display_back_normal), back(R.id.frame_fixed_value));
		// With no field selected the digit goes nowhere, and the total is unchanged.
		type("7");
		assertEquals("10,000", text(R.id.edit_total_value));
		tap(R.id.btn_low);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tableRow3).getVisibility());
		// Switching the low group back on shows it empty, not with the cleared values.
		assertEquals("", text(R.id.edit_low_number));
	}

	@Test
	public void roundingKeysHighlightAndRoundTheShare() {
		start(Locale.JAPAN);
		// This orange marks the chosen rounding unit, and unit 100 is chosen at start.
		int orange = Color.rgb(240, 111, 41);
		assertEquals(orange, ((Button) activity.findViewById(R.id.btn_unit100)).getCurrentTextColor());
		type("10000");
		tap(R.id.frame_standard_number);
		type("3=");
		// 10,000 / 3 = 3,333.3, rounded up to 3,400; 3 × 3,400 = 10,200 leaves 200.
		assertEquals("3,400", text(shown(), R.id.standardPayValue));
		assertEquals("200", text(shown(), R.id.remainingValue));
		close(shown());
		tap(R.id.btn_unit500);
		assertEquals(orange, ((Button) activity.findViewById(R.id.btn_unit500)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((Button) activity.findViewById(R.id.btn_unit100)).getCurrentTextColor());
		type("=");
		// At unit 500 the share is 3,500, and 10,500 − 10,000 = 500.
		assertEquals("3,500", text(shown(), R.id.standardPayValue));
		assertEquals("500", text(shown(), R.id.remainingValue));
		close(shown());
		tap(R.id.btn_unit1000);
		assertEquals(Color.WHITE, ((Button) activity.findViewById(R.id.btn_unit500)).getCurrentTextColor());
		type("=");
		// At unit 1000 the share is 4,000, so 12,000 is collected and 2,000 is left over.
		assertEquals("4,000", text(shown(), R.id.standardPayValue));
		assertEquals("12,000", text(shown(), R.id.collectValue));
		assertEquals("2,000", text(shown(), R.id.remainingValue));
	}

	@Test
	public void equalShowsEachGroupAndAddsAHistoryRow() {
		start(Locale.JAPAN);
		enterGroups();
		type("=");
		Dialog dialog = shown();
		// After the fixed 2,000 payment, 8,000 is shared among four payers with the low payer
		// 1,000 less: (8,000 + 1,000) / 4 = 2,250, rounded up to 2,300, so the low payer pays
		// 1,300. The collected sum is 3 × 2,300 + 1,300 + 2,000 = 10,200, leaving a remainder of
		// 200.
		String[] expected = {"3", "2,300", "1", "1,300", "1", "2,000", "5", "10,200", "10,000", "200"};
		int[] ids = {R.id.standardPayNumber, R.id.standardPayValue, R.id.lowPayNumber, R.id.lowPayValue,
				R.id.fixedPayNumber, R.id.fixedPayValue, R.id.collectNumber, R.id.collectValue,
				R.id.totalValue, R.id.remainingValue};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(dialog, ids[i]));
		}
		// Equals drops the selection, so the fixed value frame is back to normal.
		assertEquals(activity.getColor(R.color.display_back_normal), back(R.id.frame_fixed_value));
		// keys are ignored while the dialog is open
		type("=");
		assertEquals(1, list().getCount());
		View row = list().getChildAt(0);
		assertEquals("2,300", ((TextView) row.findViewById(R.id.standardPayValue)).getText().toString());
		assertEquals("10,200", ((TextView) row.findViewById(R.id.collectValue)).getText().toString());
		// The row shows the pays and the collected sum, with its result line hidden.
		assertEquals(View.GONE, row.findViewById(R.id.resultRow).getVisibility());
		close(dialog);
		assertNull(shown());
	}

	@Test
	public void historyMenuRestoresDeletesAndSurvivesRestart() {
		start(Locale.JAPAN);
		enterGroups();
		// At unit 500 the 2,250 share becomes 2,500.
		tap(R.id.btn_unit500);
		type("=");
		close(shown());
		type("=");
		close(shown());
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(DutchCalcActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
		assertEquals(2, list().getCount());
		tap(R.id.btn_unit100);
		// Recalling the row restores every field, both group rows and the rounding unit of the
		// entry, overriding the unit 100 tapped just before.
		menu(0, 0);
		assertEquals("10,000", text(R.id.edit_total_value));
		assertEquals("3", text(R.id.edit_standard_number));
		assertEquals("1", text(R.id.edit_low_number));
		assertEquals("1,000", text(R.id.edit_low_value));
		assertEquals("1", text(R.id.edit_fixed_number));
		assertEquals("2,000", text(R.id.edit_fixed_value));
		assertEquals("5", text(R.id.edit_total_number));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tableRow3).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tableRow4).getVisibility());
		assertEquals(Color.rgb(240, 111, 41), ((Button) activity.findViewById(R.id.btn_unit500)).getCurrentTextColor());
		type("=");
		assertEquals("2,500", text(shown(), R.id.standardPayValue));
		close(shown());
		// The recompute added a third row, so deleting one leaves two.
		menu(0, 4);
		assertEquals(2, list().getCount());
		menu(0, 5);
		assertEquals(0, list().getCount());
	}

	@Test
	public void decimalEntryLoadsAfterDecimalModeIsOff() {
		start(Locale.US);
		type("12.5");
		tap(R.id.frame_standard_number);
		type("2=");
		close(shown());
		controller.pause().stop().destroy();
		// the screen comes back in the new language without passing the launcher
		Locale.setDefault(Locale.JAPAN);
		controller = Robolectric.buildActivity(DutchCalcActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
		menu(0, 0);
		// After the rebuild under Japan, the value entered under US comes back with its two
		// decimals.
		assertEquals("12.50", text(R.id.edit_total_value));
	}

	@Test
	public void historyKeepsTheNewest100() {
		start(Locale.JAPAN);
		type("10000");
		tap(R.id.frame_standard_number);
		tap(R.id.btn_unit500);
		type("3=");
		close(shown());
		tap(R.id.btn_unit100);
		for (int i = 0; i < 100; i++) {
			type("=");
			close(shown());
		}
		// 101 results go in; the cap drops the first row, the unit 500 share of 3,500, so the
		// oldest remaining row carries the unit 100 share of 3,400.
		assertEquals(100, list().getCount());
		assertEquals("3,400", ((DutchHistoryEntry) list().getItemAtPosition(0)).getTotalAmount());
	}

	@Test
	public void helpShowsAndHidesTheHint() {
		start(Locale.JAPAN);
		shadowOf(activity).clickMenuItem(2);
		View hint = activity.findViewById(R.id.hintView);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// Menu item 2 shows the help overlay with the Dutch image.
		assertEquals(R.drawable.back_help_dutch, shadowOf(hint.getBackground()).getCreatedFromResId());
		hint.performClick();
		assertEquals(View.GONE, hint.getVisibility());
	}

	@Test
	public void centsAreRoundedNotTruncated() {
		start(Locale.US);
		type("19.99");
		tap(R.id.frame_standard_number);
		type("1=");
		// A single payer's 19.99 is rounded up to 20.00, and the 0.01 shows as remainder.
		assertEquals("20.00", text(shown(), R.id.collectValue));
		assertEquals("0.01", text(shown(), R.id.remainingValue));
		close(shown());
		tap(R.id.frame_total_value);
		type("A10");
		tap(R.id.frame_standard_number);
		type("1");
		tap(R.id.btn_low);
		tap(R.id.frame_low_number);
		type("1");
		tap(R.id.frame_low_value);
		type("2.3=");
		// (10 + 2.3) / 2 = 6.15, rounded up to 7.00; the low payer pays 7.00 − 2.30 = 4.70, so
		// 11.70 is collected and 1.70 is left over.
		assertEquals("7.00", text(shown(), R.id.standardPayValue));
		assertEquals("4.70", text(shown(), R.id.lowPayValue));
		assertEquals("11.70", text(shown(), R.id.collectValue));
		assertEquals("1.70", text(shown(), R.id.remainingValue));
		close(shown());
		tap(R.id.btn_low);
		tap(R.id.frame_total_value);
		type("A20");
		tap(R.id.frame_standard_number);
		type("1");
		tap(R.id.btn_fixed);
		tap(R.id.frame_fixed_number);
		type("1");
		tap(R.id.frame_fixed_value);
		type("0.29=");
		// The fixed amount is not rounded: the standard share is 20 − 0.29 = 19.71, rounded up to
		// 20.00, and the collected sum is 20.00 + 0.29 = 20.29.
		assertEquals("0.29", text(shown(), R.id.fixedPayValue));
		assertEquals("20.29", text(shown(), R.id.collectValue));
	}

	@Test
	public void incompleteInputsAndEdgeSplits() {
		start(Locale.JAPAN);
		// no head count, or a pot with nobody to share it: no dialog, no entry
		type("10000=");
		assertNull(shown());
		tap(R.id.frame_standard_number);
		type("0=");
		assertNull(shown());
		// a group switched on but left empty
		tap(R.id.frame_standard_number);
		type("3");
		tap(R.id.btn_low);
		type("=");
		assertNull(shown());
		assertEquals(0, list().getCount());
		// a low payer never pays below zero: the extra stays as remainder
		tap(R.id.frame_low_number);
		type("1");
		tap(R.id.frame_low_value);
		type("9000=");
		// (10,000 + 9,000) / 4 = 4,750, rounded up to 4,800; the low pay of 4,800 − 9,000 is held
		// at 0, so 3 × 4,800 = 14,400 is collected and 4,400 is left over.
		assertEquals("4,800", text(shown(), R.id.standardPayValue));
		assertEquals("0", text(shown(), R.id.lowPayValue));
		assertEquals("4,400", text(shown(), R.id.remainingValue));
		close(shown());
		// fixed payers covering the bill leave a zero share
		tap(R.id.btn_low);
		tap(R.id.btn_fixed);
		tap(R.id.frame_fixed_number);
		type("1");
		tap(R.id.frame_fixed_value);
		type("20000=");
		// The standard share is 0, the fixed 20,000 is the whole collected sum, and 10,000 is left
		// over; only these two results were recorded.
		assertEquals("0", text(shown(), R.id.standardPayValue));
		assertEquals("20,000", text(shown(), R.id.collectValue));
		assertEquals("10,000", text(shown(), R.id.remainingValue));
		assertEquals(2, list().getCount());
	}
}
