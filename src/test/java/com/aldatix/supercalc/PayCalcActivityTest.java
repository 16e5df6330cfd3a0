/*
 * Drives the pay-splitting screen through its key and row-frame clicks under a Japanese default
 * locale, and checks the row texts, row highlights, visible row counts, the result dialog and the
 * history list. Each test starts from a freshly built activity with the licence accepted. Key
 * presses go through type, which idles the main looper afterwards so that posted work has run
 * before any assertion. A row is picked by clicking its frame, and moving to another row is what
 * commits the previous row's formula. Results are read by assertResult, which also closes the
 * dialog, and history entries are driven through the list's item menu.
 */
package com.aldatix.supercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PayCalcActivityTest {
	private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
			R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
	/**
	 * Parallel by row: FRAMES holds each row's tappable frame and CELLS its amount text;
	 * assertResult looks up CELLS and WORDS ids inside the result dialog, and WORDS has four ids,
	 * so at most four result rows can be checked.
	 */
	private static final int[] FRAMES = {R.id.frame_value0, R.id.frame_value1, R.id.frame_value2,
			R.id.frame_value3, R.id.frame_value4, R.id.frame_value5, R.id.frame_value6, R.id.frame_value7};
	private static final int[] CELLS = {R.id.edit_value0, R.id.edit_value1, R.id.edit_value2, R.id.edit_value3,
			R.id.edit_value4, R.id.edit_value5, R.id.edit_value6, R.id.edit_value7};
	private static final int[] WORDS = {R.id.str_value0, R.id.str_value1, R.id.str_value2, R.id.str_value3};
	private static final String PAYS = "pays";
	private static final String RECEIVES = "receives";
	private static final String SETTLED = "settled";
	/**
	 * Captured when the test instance is built, before start changes the default, and put back
	 * after each test so that Locale.JAPAN does not carry into other test classes.
	 */
	private final Locale savedLocale = Locale.getDefault();
	private ActivityController<PayCalcActivity> controller;
	private PayCalcActivity activity;

	@Before
	public void start() {
		// Set before the activity is built so that the screen formats for ja_JP, which shows whole
		// amounts with grouping and, as the decimal test shows, takes no cents.
		Locale.setDefault(Locale.JAPAN);
		Launcher.acceptLicence();
		open();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(savedLocale);
	}

	private void open() {
		// setup() brings the activity to resumed and visible; the first window focus is delivered
		// too, because the calculators set their text sizes at that point.
		controller = Robolectric.buildActivity(PayCalcActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
	}

	/** Presses keys: digits, x - + operators, '.', '<' backspace, 'A' AC, '=' equal, 'i'/'d' person +/-. */
	private void type(String keys) {
		for (char c : keys.toCharArray()) {
			// A character that is absent from the operator string is taken as a digit: 'x' has
			// index 0 and maps to btn_mul, and '7' maps to DIGITS[7]; any other letter indexes
			// outside DIGITS and throws.
			int id = "x-+.<A=id".indexOf(c) < 0 ? DIGITS[c - '0'] : new int[] {R.id.btn_mul, R.id.btn_sub,
					R.id.btn_add, R.id.btn_period, R.id.btn_left, R.id.btn_ac, R.id.btn_equal, R.id.btn_inc,
					R.id.btn_dec}["x-+.<A=id".indexOf(c)];
			activity.findViewById(id).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Selects row {@code row} by its frame, then presses {@code keys}. */
	private void cell(int row, String keys) {
		activity.findViewById(FRAMES[row]).performClick();
		type(keys);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private int back(int row) {
		// Assumes each frame's background is a ColorDrawable; the tests compare its color with the
		// select and normal display colors.
		return ((ColorDrawable) activity.findViewById(FRAMES[row]).getBackground()).getColor();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.list_history);
	}

	/** The dialog on screen, or null. */
	private static Dialog shown() {
		// The latest dialog stays recorded after it is dismissed, so the isShowing check is what
		// makes a closed dialog read as null.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Checks the shown result rows ("amount word" each) and closes the dialog. */
	private static void assertResult(String... rows) {
		Dialog dialog = shown();
		// Only as many rows as are passed get compared, and a dialog must be showing, otherwise
		// the lookup fails on null.
		for (int i = 0; i < rows.length; i++) {
			String row = ((TextView) dialog.findViewById(CELLS[i])).getText() + " "
					+ ((TextView) dialog.findViewById(WORDS[i])).getText();
			assertEquals(rows[i], row);
		}
		dialog.findViewById(R.id.result_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps history row {@code row} and picks menu item {@code item} (0 formula, 4 delete, 5 delete all). */
	private void menu(int row, int item) {
		ListView list = list();
		// The row view is built through the adapter rather than taken from the laid-out list, so
		// the click does not depend on which rows are on screen; the tap opens an alert menu whose
		// item is picked next.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensWithFourRowsAndFramesSelectRows() {
		int select = activity.getColor(R.color.display_back_select);
		int normal = activity.getColor(R.color.display_back_normal);
		assertEquals(select, back(0));
		assertEquals(View.VISIBLE, visibility(R.id.edit_value3));
		assertEquals(View.GONE, visibility(R.id.tableRow3));
		type("3000");
		assertEquals("3,000", text(R.id.edit_value0));
		cell(2, "100x3");
		assertEquals(select, back(2));
		assertEquals(normal, back(0));
		assertEquals("100C3", text(R.id.edit_value2));
		// selecting another row commits the cell
		cell(1, "7");
		assertEquals("300", text(R.id.edit_value2));
		assertEquals("7", text(R.id.edit_value1));
	}

	@Test
	public void operatorsBackspaceAndClear() {
		// A second operator replaces the first, so 500+-200 reads 500-200; four backspaces then
		// remove -200, and the period changes nothing under ja_JP.
		type("500+-200");
		assertEquals("500-200", text(R.id.edit_value0));
		type("<<<<.");
		assertEquals("500", text(R.id.edit_value0));
		// Sixteen digits are typed, but only the first fifteen are kept.
		cell(1, "1234567890123456");
		assertEquals("123,456,789,012,345", text(R.id.edit_value1));
		type("A");
		for (int id : CELLS) {
			assertEquals("", text(id));
		}
		// AC keeps both the selection on row 1 and the four rows.
		type("7");
		assertEquals("7", text(R.id.edit_value1));
		assertEquals(View.VISIBLE, visibility(R.id.edit_value3));
		// a negative result or one above 99,999,999 is committed as 0
		cell(2, "100-200");
		cell(3, "99999999x2");
		cell(0, "");
		assertEquals("0", text(R.id.edit_value2));
		assertEquals("0", text(R.id.edit_value3));
	}

	@Test
	public void personKeysAddAndRemoveRows() {
		type("i");
		assertEquals(View.VISIBLE, visibility(R.id.tableRow3));
		assertEquals(View.VISIBLE, visibility(R.id.edit_value4));
		assertEquals(View.GONE, visibility(R.id.edit_value5));
		type("iiii");
		assertEquals(View.VISIBLE, visibility(R.id.tableRow4));
		assertEquals(View.VISIBLE, visibility(R.id.edit_value7));
		cell(7, "5");
		// removing the selected row drops the selection; the row comes back empty
		type("d");
		assertEquals(View.GONE, visibility(R.id.edit_value7));
		assertEquals(activity.getColor(R.color.display_back_normal), back(7));
		type("i");
		assertEquals("", text(R.id.edit_value7));
		// Eight removals from eight rows stop at two rows, so two is the floor.
		type("dddddddd");
		assertEquals(View.GONE, visibility(R.id.tableRow3));
		assertEquals(View.GONE, visibility(R.id.edit_value2));
		assertEquals(View.VISIBLE, visibility(R.id.edit_value1));
		// The trailing '-' adds nothing: 100 over two rows gives 50 each, and the dialog hides its
		// third row.
		cell(0, "100-");
		type("=");
		assertEquals(View.GONE, shown().findViewById(R.id.tableRowValue2).getVisibility());
		assertResult("50 " + RECEIVES, "50 " + PAYS);
	}

	@Test
	public void equalShowsWhatEachPaysAndAddsAHistoryRow() {
		// 3,000 and 1,000 over four rows give a total of 4,000 and a share of 1,000, so row 0
		// receives 2,000, row 1 is settled and the two empty rows pay 1,000 each.
		type("3000");
		cell(1, "1000=");
		Dialog dialog = shown();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tableRowValue3).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.tableRowValue4).getVisibility());
		assertEquals(activity.getColor(R.color.display_back_normal), back(1));
		// keys are ignored while the dialog is open
		type("=");
		// There is still one history entry, because the second = was not taken.
		assertEquals(1, list().getCount());
		View row = list().getChildAt(0);
		assertEquals("2,000", ((TextView) row.findViewById(R.id.edit_value0)).getText().toString());
		assertEquals(PAYS, ((TextView) row.findViewById(R.id.str_value3)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.tableRowValue4).getVisibility());
		assertResult("2,000 " + RECEIVES, "0 " + SETTLED, "1,000 " + PAYS, "1,000 " + PAYS);
		assertNull(shown());
	}

	@Test
	public void historyMenuRestoresDeletesAndSurvivesRestart() {
		type("3000");
		cell(1, "1000=");
		assertResult("2,000 " + RECEIVES, "0 " + SETTLED, "1,000 " + PAYS, "1,000 " + PAYS);
		cell(2, "400=");
		// 3,000 + 1,000 + 400 = 4,400 with a share of 1,100, so row 0 gets back 1,900 and the
		// other rows pay 100, 700 and 1,100.
		assertResult("1,900 " + RECEIVES, "100 " + PAYS, "700 " + PAYS, "1,100 " + PAYS);
		controller.pause().stop().destroy();
		open();
		assertEquals(2, list().getCount());
		// Dropping to three rows and clearing shows that restoring entry 0, the oldest, brings
		// back four rows and its amounts, with the rows that were empty restored as 0.
		type("dA");
		menu(0, 0);
		assertEquals(View.VISIBLE, visibility(R.id.edit_value3));
		assertEquals("3,000", text(R.id.edit_value0));
		assertEquals("1,000", text(R.id.edit_value1));
		assertEquals("0", text(R.id.edit_value2));
		assertEquals("0", text(R.id.edit_value3));
		cell(2, "2000=");
		// 3,000, 1,000, 2,000 and 0 give a share of 1,500, so rows 0 and 2 receive and rows 1 and
		// 3 pay.
		assertResult("1,500 " + RECEIVES, "500 " + PAYS, "500 " + RECEIVES, "1,500 " + PAYS);
		menu(0, 4);
		assertEquals(2, list().getCount());
		menu(0, 5);
		assertEquals(0, list().getCount());
	}

	@Test
	public void historyKeepsTheNewest100() {
		type("7=");
		// 7 over four rows: the three empty rows pay a truncated 1 each and row 0 receives 3.
		assertResult("3 " + RECEIVES, "1 " + PAYS);
		cell(0, "<8");
		// Backspace then 8 makes row 0 hold 8, with a share of 2 and 6 to receive; with 101
		// entries in all, the first entry is dropped, so position 0 shows 6.
		for (int i = 0; i < 100; i++) {
			type("=");
			assertResult("6 " + RECEIVES);
		}
		assertEquals(100, list().getCount());
		assertEquals("6", ((ReceiptEntry) list().getItemAtPosition(0)).getDisplayText(0));
	}

	@Test
	public void helpShowsAndHidesTheHint() {
		shadowOf(activity).clickMenuItem(2);
		View hint = activity.findViewById(R.id.hintView);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(R.drawable.back_help_pay, shadowOf(hint.getBackground()).getCreatedFromResId());
		hint.performClick();
		assertEquals(View.GONE, hint.getVisibility());
	}

	@Test
	public void truncatedSharesAreBalancedUnitByUnit() {
		// 10 over 3: distances 1, 1, 3; the first above-average row takes the extra unit
		type("d5");
		cell(1, "5=");
		assertResult("2 " + RECEIVES, "1 " + RECEIVES, "3 " + PAYS);
		// 10 over 4: distances 7, 2, 2, 2; the above-average row gives one back
		type("iA");
		cell(0, "10=");
		assertResult("6 " + RECEIVES, "2 " + PAYS, "2 " + PAYS, "2 " + PAYS);
		// 99,999,999 over 3: the average 33,333,333 is kept exact, so no unit is moved
		type("dA");
		cell(0, "99999999=");
		assertResult("66,666,666 " + RECEIVES, "33,333,333 " + PAYS, "33,333,333 " + PAYS);
	}

	@Test
	public void decimalPointAndItsHistoryAcrossALocaleChange() {
		// outside ja_JP the screen takes cents; a locale change recreates the open screen
		controller.pause().stop().destroy();
		Locale.setDefault(Locale.US);
		open();
		type("12.5");
		assertEquals("12.5", text(R.id.edit_value0));
		// 12.5 + 0.5 = 13 over four rows gives a share of 3.25, so row 0 receives 9.25, row 1 pays
		// 2.75 and the empty rows pay 3.25.
		cell(1, "0.5=");
		assertResult("9.25 " + RECEIVES, "2.75 " + PAYS, "3.25 " + PAYS, "3.25 " + PAYS);
		controller.pause().stop().destroy();
		Locale.setDefault(Locale.JAPAN);
		open();
		// Back under ja_JP, the entry saved under en_US restores its amounts with two decimals.
		menu(0, 0);
		assertEquals("12.50", text(R.id.edit_value0));
		assertEquals("0.50", text(R.id.edit_value1));
	}
}
