/*
 * Drives BmiCalcActivity under Robolectric by clicking its real frames and keys, then checks the
 * fields, results and history rows a user would see. Each test sets a locale, accepts the licence
 * and opens the activity. After that it works only through helpers that click and then drain the
 * main looper, so every assertion sees the screen after posted work has run. Expected figures
 * follow BMI = weight / height² in metres and the weight at BMI 22, rounded to two places.
 */
package com.aldatix.supercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BmiCalcActivityTest {
	/**
	 * The array is indexed by digit value, so DIGITS[c - '0'] maps a typed character to its key.
	 */
	private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
			R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
	/**
	 * Captured when the test instance is built, before any test changes the default.
	 */
	private final Locale savedLocale = Locale.getDefault();

	private ActivityController<BmiCalcActivity> controller;
	private BmiCalcActivity activity;

	@After
	public void restoreLocale() {
		// Tests change the JVM-wide default locale, and restoring it keeps one test's locale from
		// leaking into the next.
		Locale.setDefault(savedLocale);
	}

	private void start(Locale locale) {
		// The locale is set before the activity is built, so it is already in force when the
		// activity creates its views.
		Locale.setDefault(locale);
		Launcher.acceptLicence();
		open();
	}

	private void open() {
		// setup runs create, start, resume and visible, and the focus change and looper drain that
		// follow leave the first screen as a user would see it.
		controller = Robolectric.buildActivity(BmiCalcActivity.class).setup();
		controller.windowFocusChanged(true);
		activity = controller.get();
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void press(int id) {
		activity.findViewById(id).performClick();
		// Draining the looper lets the click's posted effects land before the next assertion.
		idle();
	}

	/** Taps a field's frame, then types digits and points into it. */
	private void enter(int frame, String keys) {
		press(frame);
		for (char c : keys.toCharArray()) {
			// Only digits and '.' are handled, since any other character would index outside
			// DIGITS.
			press(c == '.' ? R.id.btn_period : DIGITS[c - '0']);
		}
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** BMI, weight at BMI 22 and difference as shown. */
	private String results() {
		return text(R.id.edit_bmi) + " " + text(R.id.edit_proper) + " " + text(R.id.edit_diff);
	}

	private ListView list() {
		return activity.findViewById(R.id.list_history);
	}

	/** The non-empty texts of a history row, in layout order. */
	private String row(int position) {
		// A null convertView makes the adapter build a fresh row. Blank texts are dropped, so a
		// row reads like "170 cm 65 kg 22.49 63.58 kg 1.42 kg".
		ViewGroup row = (ViewGroup) list().getAdapter().getView(position, null, list());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			String s = ((TextView) row.getChildAt(i)).getText().toString();
			if (s.length() > 0) {
				sb.append(sb.length() > 0 ? " " : "").append(s);
			}
		}
		return sb.toString();
	}

	private int frameColor(int id) {
		// This assumes the frame's background is a plain ColorDrawable.
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	private int selected() {
		return activity.getColor(R.color.display_back_select);
	}

	private void historyMenu(int position, String label) {
		shadowOf(list()).performItemClick(position);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
		// The label must match a dialog item exactly, or indexOf gives -1.
		shadowOf(dialog).clickOnItem(items.indexOf(label));
		idle();
	}

	private void imperial57x160() {
		// Callers are still in metric, so one press switches to feet, inches and pounds.
		press(R.id.btn_unit);
		enter(R.id.frame_height_ft, "5");
		enter(R.id.frame_height_in, "7");
		enter(R.id.frame_weight, "160");
		press(R.id.btn_equal);
	}

	@Test
	public void openSelectsHeightWithMetricUnits() {
		start(Locale.US);
		// Height is selected at start, and nothing has been computed yet.
		assertEquals(selected(), frameColor(R.id.frame_height));
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.edit_height)).getCurrentTextColor());
		assertEquals("- - -", results());
		assertEquals(View.GONE, activity.findViewById(R.id.tableRowHeightFt).getVisibility());
		assertEquals("kg", text(R.id.unit_weight));
		assertEquals("\u00b0", text(R.id.btn_unit));
	}

	@Test
	public void framesChooseTheFieldTheKeysFill() {
		start(Locale.US);
		enter(R.id.frame_height, "170");
		enter(R.id.frame_weight, "65");
		assertEquals(selected(), frameColor(R.id.frame_weight));
		assertEquals(activity.getColor(R.color.display_back_normal), frameColor(R.id.frame_height));
		// Typing into a reselected frame replaces its value, giving 18 rather than 17018, and
		// leaves weight untouched.
		enter(R.id.frame_height, "18");
		assertEquals("18", text(R.id.edit_height));
		assertEquals("65", text(R.id.edit_weight));
		press(R.id.frame_weight);
		// After reselecting weight, one backspace leaves it empty rather than "6".
		press(R.id.btn_left);
		assertEquals("", text(R.id.edit_weight));
	}

	@Test
	public void digitsPointBackspaceAndClear() {
		start(Locale.US);
		// A second point is ignored.
		enter(R.id.frame_height, "0.5.");
		assertEquals("0.5", text(R.id.edit_height));
		// A point typed first gets a leading zero.
		enter(R.id.frame_weight, ".");
		assertEquals("0.", text(R.id.edit_weight));
		// Retyping replaces "0.", the leading 0 is dropped and the seventh digit is ignored, which
		// leaves 123456.
		enter(R.id.frame_weight, "01234567");
		assertEquals("123456", text(R.id.edit_weight));
		press(R.id.btn_left);
		assertEquals("12345", text(R.id.edit_weight));
		press(R.id.btn_ac);
		assertEquals("", text(R.id.edit_height));
		assertEquals("", text(R.id.edit_weight));
		// With both fields empty, equals shows no result and records nothing.
		press(R.id.btn_equal);
		assertEquals("- - -", results());
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void unitKeySwitchesToFeetInchesAndPounds() {
		start(Locale.US);
		enter(R.id.frame_height, "170");
		press(R.id.btn_unit);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tableRowHeightFt).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tableRowHeightCm).getVisibility());
		assertEquals("lb lb lb \u00b1", text(R.id.unit_weight) + " " + text(R.id.unit_proper) + " "
				+ text(R.id.unit_diff) + " " + text(R.id.btn_unit));
		// Feet take no point and inches at most two digits, so "5." gives 5 and "712" gives 71.
		enter(R.id.frame_height_ft, "5.");
		assertEquals(selected(), frameColor(R.id.frame_height_ft));
		enter(R.id.frame_height_in, "712");
		assertEquals(selected(), frameColor(R.id.frame_height_in));
		assertEquals("5 71", text(R.id.edit_height_ft) + " " + text(R.id.edit_height_in));
		// Backspace turns 71 into 7, giving 5 ft 7 in.
		press(R.id.btn_left);
		enter(R.id.frame_weight, "160");
		press(R.id.btn_equal);
		// 140.17 lb is the 63.58 kg of a 1.70 m height, and 160 lb (about 72.57 kg) / 2.89 gives
		// 25.11. Then 160 − 140.17 = 19.83.
		assertEquals("25.11 140.17 19.83", results());
		assertEquals("5 ft 7 in 160 lb 25.11 140.17 lb 19.83 lb", row(0));
		// Switching back to metric clears the shown results.
		press(R.id.btn_unit);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tableRowHeightCm).getVisibility());
		assertEquals("kg \u00b0", text(R.id.unit_weight) + " " + text(R.id.btn_unit));
		assertEquals("- - -", results());
	}

	@Test
	public void equalsShowsResultsAndAddsRow() {
		start(Locale.US);
		enter(R.id.frame_height, "170");
		enter(R.id.frame_weight, "65");
		press(R.id.btn_equal);
		// 65 / 1.70² = 65 / 2.89 = 22.49, 22 × 2.89 = 63.58 kg, and 65 − 63.58 = 1.42.
		assertEquals("22.49 63.58 1.42", results());
		// Equals also deselects the weight frame.
		assertEquals(activity.getColor(R.color.display_back_normal), frameColor(R.id.frame_weight));
		assertEquals(1, list().getChildCount());
		assertEquals("170 cm 65 kg 22.49 63.58 kg 1.42 kg", row(0));
		enter(R.id.frame_height, "180");
		enter(R.id.frame_weight, "100");
		press(R.id.btn_equal);
		// 100 / 3.24 = 30.86, 22 × 3.24 = 71.28, and 100 − 71.28 = 28.72. New rows are appended at
		// the end.
		assertEquals("30.86 71.28 28.72", results());
		assertEquals(2, list().getChildCount());
		assertEquals("180 cm 100 kg 30.86 71.28 kg 28.72 kg", row(1));
	}

	@Test
	public void formulaRestoresTheRecordInItsUnits() {
		start(Locale.US);
		enter(R.id.frame_height, "170");
		enter(R.id.frame_weight, "65");
		press(R.id.btn_equal);
		imperial57x160();
		// Row 0 is the metric record, so using it switches back to centimetres and clears the
		// results.
		historyMenu(0, "Use formula");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tableRowHeightCm).getVisibility());
		assertEquals("170 65 kg", text(R.id.edit_height) + " " + text(R.id.edit_weight) + " " + text(R.id.unit_weight));
		assertEquals("- - -", results());
		historyMenu(1, "Use formula");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tableRowHeightFt).getVisibility());
		assertEquals("5 7 160 lb", text(R.id.edit_height_ft) + " " + text(R.id.edit_height_in) + " "
				+ text(R.id.edit_weight) + " " + text(R.id.unit_weight));
		// Recomputing the restored formula adds a third row rather than replacing one.
		press(R.id.btn_equal);
		assertEquals("25.11 140.17 19.83", results());
		assertEquals(3, list().getAdapter().getCount());
	}

	@Test
	public void historyMenuDeletesOneRowThenAll() {
		start(Locale.US);
		enter(R.id.frame_height, "170");
		enter(R.id.frame_weight, "65");
		press(R.id.btn_equal);
		enter(R.id.frame_weight, "100");
		press(R.id.btn_equal);
		// Deleting row 0 leaves the 100 kg record: 100 / 2.89 = 34.60 is shown as 34.6, and 100 −
		// 63.58 = 36.42.
		historyMenu(0, "Delete");
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("170 cm 100 kg 34.6 63.58 kg 36.42 kg", row(0));
		historyMenu(0, "Delete all");
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(0, list().getChildCount());
	}

	@Test
	public void helpShowsHintAndClosingItScrollsToNewestRow() {
		start(Locale.US);
		enter(R.id.frame_height, "170");
		enter(R.id.frame_weight, "65");
		// Eight identical rows, indices 0 to 7, are enough that the list must scroll to show the
		// last one.
		for (int i = 0; i < 8; i++) {
			press(R.id.btn_equal);
		}
		View hint = activity.findViewById(R.id.hintView);
		Menu menu = new RoboMenu(activity);
		// The Help item is found by its title and handed to the activity directly, as a menu tap
		// would do.
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if ("Help".equals(menu.getItem(i).getTitle().toString())) {
				activity.onOptionsItemSelected(menu.getItem(i));
			}
		}
		idle();
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(R.drawable.back_help_bmi, shadowOf(hint.getBackground()).getCreatedFromResId());
		// While the hint is showing, the newest row stays off screen.
		assertTrue(list().getLastVisiblePosition() < 7);
		hint.performClick();
		idle();
		assertEquals(View.GONE, hint.getVisibility());
		assertEquals(7, list().getLastVisiblePosition());
	}

	@Test
	public void historyIsKeptAcrossRestart() {
		start(Locale.US);
		enter(R.id.frame_height, "170");
		enter(R.id.frame_weight, "65");
		press(R.id.btn_equal);
		imperial57x160();
		// A full teardown followed by a new instance shows the history was stored in order, with
		// each row in its own units.
		controller.pause().stop().destroy();
		open();
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("170 cm 65 kg 22.49 63.58 kg 1.42 kg", row(0));
		assertEquals("5 ft 7 in 160 lb 25.11 140.17 lb 19.83 lb", row(1));
	}

	@Test
	public void clearAndUnitSwitchForgetFeetAndInches() {
		start(Locale.US);
		imperial57x160();
		// AC also clears feet and inches, so a weight on its own is refused.
		press(R.id.btn_ac);
		enter(R.id.frame_weight, "150");
		press(R.id.btn_equal);
		assertEquals("- - -", results());
		assertEquals("", text(R.id.edit_height_ft) + text(R.id.edit_height_in));
		// Two unit switches return to imperial with feet and inches emptied, so nothing beyond the
		// first row is recorded.
		press(R.id.btn_unit);
		press(R.id.btn_unit);
		enter(R.id.frame_weight, "160");
		press(R.id.btn_equal);
		assertEquals("- - -", results());
		assertEquals(1, list().getAdapter().getCount());
	}

	@Test
	public void valuesOutOfRangeOrMissingAreRefused() {
		start(Locale.US);
		// Heights of 9 and 1000 cm and weights of 9.99 and 999.1 kg are refused, while the
		// rounding test accepts 10 cm and 999 kg.
		String[][] metric = {{"9", "65"}, {"1000", "65"}, {"170", "9.99"}, {"170", "999.1"}, {"170", ""}};
		for (String[] in : metric) {
			press(R.id.btn_ac);
			enter(R.id.frame_height, in[0]);
			enter(R.id.frame_weight, in[1]);
			press(R.id.btn_equal);
			assertEquals("- - -", results());
		}
		press(R.id.btn_unit);
		// Feet of 0 and 31, 12 inches, 9 lb and empty inches are each refused.
		String[][] imperial = {{"0", "7", "160"}, {"31", "7", "160"}, {"5", "12", "160"}, {"5", "7", "9"},
				{"5", "", "160"}};
		for (String[] in : imperial) {
			press(R.id.btn_ac);
			enter(R.id.frame_height_ft, in[0]);
			enter(R.id.frame_height_in, in[1]);
			enter(R.id.frame_weight, in[2]);
			press(R.id.btn_equal);
			assertEquals("- - -", results());
		}
		assertEquals(0, list().getAdapter().getCount());
		// The last case's 5 ft and 160 lb are still in the fields, so adding 11 inches makes a
		// valid record.
		enter(R.id.frame_height_in, "11");
		press(R.id.btn_equal);
		assertEquals(1, list().getAdapter().getCount());
	}

	@Test
	public void equalsRoundsAndReformatsTheInputs() {
		start(Locale.US);
		enter(R.id.frame_height, "165.50");
		enter(R.id.frame_weight, "58.30");
		press(R.id.btn_equal);
		// Equals rewrites the inputs without trailing zeros.
		assertEquals("165.5 58.3", text(R.id.edit_height) + " " + text(R.id.edit_weight));
		// 1.655² = 2.739025, 58.3 / 2.739025 = 21.28, 22 × 2.739025 = 60.26, and 58.3 − 60.26 =
		// -1.96.
		assertEquals("21.28 60.26 -1.96", results());
		assertEquals("165.5 cm 58.3 kg 21.28 60.26 kg -1.96 kg", row(0));
		enter(R.id.frame_height, "10.");
		enter(R.id.frame_weight, "999");
		press(R.id.btn_equal);
		assertEquals("10 999", text(R.id.edit_height) + " " + text(R.id.edit_weight));
		// 10 cm and 999 kg are accepted: 999 / 0.01 = 99900, 22 × 0.01 = 0.22, and 999 − 0.22 =
		// 998.78.
		assertEquals("99900 0.22 998.78", results());
	}

	@Test
	public void historyKeepsTheNewestHundred() throws Exception {
		start(Locale.US);
		// The activity is torn down before the file is written, so the next open() loads it into a
		// fresh instance.
		controller.pause().stop().destroy();
		// The file holds an Integer count followed by that many BmiRecord objects, whose titles
		// 100 to 199 appear as heights.
		ObjectOutputStream out = new ObjectOutputStream(activity.openFileOutput("BmiCalc.dat", Context.MODE_PRIVATE));
		out.writeObject(Integer.valueOf(100));
		for (int i = 0; i < 100; i++) {
			BmiRecord rec = new BmiRecord();
			rec.setTitle(String.valueOf(100 + i));
			rec.setWeight("50");
			rec.setBmi("1");
			rec.setProper("2");
			rec.setDiff("3");
			out.writeObject(rec);
		}
		out.close();
		open();
		assertEquals(100, list().getAdapter().getCount());
		enter(R.id.frame_height, "170");
		enter(R.id.frame_weight, "65");
		// A 101st record pushes out the oldest, so row 0 becomes title 101 and the new record is
		// row 99.
		press(R.id.btn_equal);
		assertEquals(100, list().getAdapter().getCount());
		assertEquals("101 cm 50 kg 1 2 kg 3 kg", row(0));
		assertEquals("170 cm 65 kg 22.49 63.58 kg 1.42 kg", row(99));
	}

	@Test
	public void japaneseLocaleKeepsMetricOnly() {
		start(Locale.JAPAN);
		// Under the Japanese locale the unit key shows a plain "Unit" label, and feet and inches
		// stay hidden.
		assertEquals("Unit", text(R.id.btn_unit));
		assertEquals(View.GONE, activity.findViewById(R.id.tableRowHeightFt).getVisibility());
		enter(R.id.frame_height, "170");
		enter(R.id.frame_weight, "65");
		press(R.id.btn_equal);
		assertEquals("22.49 63.58 1.42", results());
		assertEquals("kg", text(R.id.unit_proper));
	}
}
