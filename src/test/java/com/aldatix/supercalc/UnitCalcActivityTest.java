/*
 * Drives the unit converter activity under Robolectric by pressing its keys and scrolling its two
 * drum lists, then reads the shown text back from the list adapters. Each test gets a fresh
 * activity from open(). The helpers share the controller, the activity and the three list fields,
 * which start() assigns and restart() reassigns after tearing the old activity down, so later
 * reads show what survived. Every helper drains the main looper after acting, so queued work has
 * run before anything is read. The default locale is saved per instance and restored after each
 * test, because one test changes it.
 */
package com.aldatix.supercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aldatix.supercalcGp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UnitCalcActivityTest {
	/**
	 * Text colour of the chosen category key; every other category key is white.
	 */
	private static final int ORANGE = Color.rgb(240, 111, 41);
	/**
	 * All category keys, so a test can check that exactly the pressed one turns orange.
	 */
	private static final int[] CATEGORY_KEYS = {R.id.btn_length, R.id.btn_weight, R.id.btn_volume, R.id.btn_area,
			R.id.btn_speed, R.id.btn_data, R.id.btn_temp, R.id.btn_power, R.id.btn_pressure, R.id.btn_energy};
	private ActivityController<UnitCalcActivity> controller;
	private UnitCalcActivity activity;
	private ListView left, right, history;
	/**
	 * JUnit builds a new instance per test, so this captures the locale in effect before that test
	 * changes it.
	 */
	private final Locale savedLocale = Locale.getDefault();

	@Before
	public void open() {
		// A device used by touch is in touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// Runs before start(), so the activity is built only after the licence is accepted.
		Launcher.acceptLicence();
		start();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(savedLocale);
	}

	private void start() {
		// setup() takes the activity through create, start and resume; the focus change that
		// follows comes after that.
		controller = Robolectric.buildActivity(UnitCalcActivity.class).setup();
		controller.windowFocusChanged(true);
		activity = controller.get();
		left = activity.findViewById(R.id.listView1);
		right = activity.findViewById(R.id.listView2);
		history = activity.findViewById(R.id.list_history);
		// Drains posted work such as layout, so the list reads that follow see settled rows.
		idle();
	}

	private void restart() {
		// The old activity is taken down completely, so after start() the history and drum state
		// can only come from what the activity kept across the restart.
		controller.pause().stop().destroy();
		start();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses keys: digits and "." as characters, other keys as "=", "<", "A" (AC), "S" (swap). */
	private void type(String keys) {
		for (char c : keys.toCharArray()) {
			int id;
			switch (c) {
			case '.': id = R.id.btn_period; break;
			case '=': id = R.id.btn_equal; break;
			case '<': id = R.id.btn_left; break;
			case 'A': id = R.id.btn_ac; break;
			case 'S': id = R.id.btn_swap; break;
			// Any other character is looked up as an id named btn_ plus that character, so '7'
			// presses btn_7.
			default: id = activity.getResources().getIdentifier("btn_" + c, "id", activity.getPackageName());
			}
			activity.findViewById(id).performClick();
		}
		// One drain after the whole string, so several keys in one call are pressed with no queued
		// work run between them.
		idle();
	}

	private void key(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Lets a drum come to rest with row pos at the top, offset px scrolled out. */
	private void scroll(ListView drum, int pos, int offset) {
		drum.setSelectionFromTop(pos, offset);
		idle();
		// setSelectionFromTop reports no scroll state, so the idle state is sent to the listener
		// by hand; the tests show the drum snaps and picks its row only after this.
		shadowOf(drum).getOnScrollListener().onScrollStateChanged(drum, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Runs whatever the listener posted, such as the snap to a row.
		idle();
	}

	private TextView field(ListView list, int row, int id) {
		// A null convertView makes the adapter build a fresh row, so rows that are off screen can
		// be read too.
		return (TextView) list.getAdapter().getView(row, null, list).findViewById(id);
	}

	/** Value shown on a drum for unit k (row k + 1, below the blank top row). */
	private String value(ListView drum, int k) {
		return field(drum, k + 1, R.id.textUnitValue).getText().toString();
	}

	/** Name on the middle (chosen) row of a drum. */
	private String middle(ListView drum) {
		// Child 1 is the second visible row, which the tests treat as the chosen row once the drum
		// is at rest.
		return ((TextView) drum.getChildAt(1).findViewById(R.id.textUnitTitle)).getText().toString();
	}

	private String historyRow(int row) {
		View v = history.getAdapter().getView(row, null, history);
		int[] ids = {R.id.textSrcName, R.id.textSrcValue, R.id.textSrcUnit, R.id.textDstName, R.id.textDstValue, R.id.textDstUnit};
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// Joins the six fields with single spaces, e.g. "kilometre 1 km metre 1,000 m".
			sb.append(sb.length() == 0 ? "" : " ").append(((TextView) v.findViewById(id)).getText());
		}
		return sb.toString();
	}

	private int keyColour(int id) {
		return ((Button) activity.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void opensOnLengthWithTheTableDefaults() {
		assertEquals("Unit converter", activity.getTitle().toString());
		assertEquals(ORANGE, keyColour(R.id.btn_length));
		assertEquals(Color.WHITE, keyColour(R.id.btn_energy));
		assertEquals("kilometre", middle(left));
		assertEquals("metre", middle(right));
		// Row 2 holds unit 1, the chosen kilometre row, so this is the field that receives input.
		TextView source = field(left, 2, R.id.textUnitValue);
		assertEquals(Color.WHITE, source.getCurrentTextColor());
		assertEquals("0", source.getHint().toString());
		assertEquals(Color.WHITE, source.getCurrentHintTextColor());
		// Row 1 holds unit 0 (metre), which is not the source, so its title is black.
		assertEquals(Color.BLACK, field(left, 1, R.id.textUnitTitle).getCurrentTextColor());
		assertEquals(0, history.getAdapter().getCount());
	}

	@Test
	public void categoryKeysLoadTheirTables() {
		// key, source name, target name, target unit index, result of "1 ="
		Object[][] cases = {
				{R.id.btn_weight, "kilogram", "pound", 5, "2.20462262"},
				{R.id.btn_volume, "litre", "US gallon", 4, "0.26417205"},
				{R.id.btn_area, "square metre", "square foot", 5, "10.76391042"},
				{R.id.btn_speed, "kilometre per hour", "mile per hour", 6, "0.62137119"},
				{R.id.btn_data, "megabyte", "mebibyte", 7, "0.95367432"},
				{R.id.btn_temp, "Celsius", "Fahrenheit", 1, "33.8"},
				{R.id.btn_power, "kilowatt", "horsepower", 4, "1.34102209"},
				{R.id.btn_pressure, "pascal", "atmosphere", 5, "9.86923267E-6"},
				{R.id.btn_energy, "joule", "kilocalorie", 4, "0.00023885"},
				{R.id.btn_length, "kilometre", "metre", 0, "1,000"}};
		for (Object[] c : cases) {
			// Typing first shows that a category change clears the earlier result: the target row
			// is empty afterwards.
			type("5");
			key((Integer) c[0]);
			for (int id : CATEGORY_KEYS) {
				assertEquals(id == (Integer) c[0] ? ORANGE : Color.WHITE, keyColour(id));
			}
			assertEquals(c[1], middle(left));
			assertEquals(c[2], middle(right));
			assertEquals("", value(right, (Integer) c[3]));
			type("1=");
			assertEquals(c[1].toString(), c[4], value(right, (Integer) c[3]));
		}
		// Tapping the current category again keeps the input.
		type("A7");
		key(R.id.btn_length);
		assertEquals("7", value(left, 1));
	}

	@Test
	public void leftDrumChoosesTheSource() {
		type("5=");
		// Row 2 at rest 30 of 50 px out snaps on to row 3: millimetre in the middle.
		scroll(left, 2, -30);
		assertEquals("millimetre", middle(left));
		// Row 4 is unit 3, the new source, and its title turns white; row 2, the old source, goes
		// back to black.
		assertEquals(Color.WHITE, field(left, 4, R.id.textUnitTitle).getCurrentTextColor());
		assertEquals(Color.BLACK, field(left, 2, R.id.textUnitTitle).getCurrentTextColor());
		// Changing the source empties both the input and the results.
		assertEquals("", value(left, 1));
		assertEquals("", value(right, 0));
		type("1=");
		// 1 millimetre is 0.001 metre.
		assertEquals("0.001", value(right, 0));
		// Less than half out stays: metre.
		scroll(left, 0, -10);
		assertEquals("metre", middle(left));
		type("1=");
		// 1 metre is 0.001 of unit 1, kilometre.
		assertEquals("0.001", value(right, 1));
	}

	@Test
	public void rightDrumChoosesTheHistoryTarget() {
		// With row 6 at the top, child 1 is row 7, which is unit 6, inch.
		scroll(right, 6, 0);
		assertEquals("inch", middle(right));
		type("1=");
		// The history entry takes its target from the right drum's chosen row: 1 km gives
		// 39,370.07874 in.
		assertEquals("kilometre 1 km inch 39,370.07874 in", historyRow(0));
	}

	@Test
	public void digitsPointBackspaceAndClear() {
		// Leading zeros are dropped.
		type("005");
		assertEquals("5", value(left, 1));
		// The second point is ignored, and grouping commas are added while typing.
		type("A1234..5");
		assertEquals("1,234.5", value(left, 1));
		type("<");
		assertEquals("1,234.", value(left, 1));
		// Each backspace removes the last character: "1,234." becomes "12".
		type("<<<");
		assertEquals("12", value(left, 1));
		type("=");
		assertEquals("12,000", value(right, 0));
		type("A");
		assertEquals("", value(left, 1));
		assertEquals("", value(right, 0));
		// On empty input, backspace does nothing and "=" adds no history (the count stays 1); "."
		// alone shows "0.".
		type("<=.");
		assertEquals("0.", value(left, 1));
		assertEquals(1, history.getAdapter().getCount());
	}

	@Test
	public void inputLimits() {
		// Only the first ten digits are taken, and after that a point is refused too.
		type("12345678901");
		assertEquals("1,234,567,890", value(left, 1));
		type(".");
		assertEquals("1,234,567,890", value(left, 1));
		// The cases show at most ten digits in all and at most eight after the point: 9+1, 0.+8,
		// and 3+7.
		type("A123456789.12");
		assertEquals("123,456,789.1", value(left, 1));
		type("A0.123456789");
		assertEquals("0.12345678", value(left, 1));
		type("A123.12345678");
		assertEquals("123.1234567", value(left, 1));
	}

	@Test
	public void swapExchangesTheDrums() {
		// Swapping exchanges the drum units and clears the input.
		type("7S");
		assertEquals("metre", middle(left));
		assertEquals("kilometre", middle(right));
		assertEquals("", value(left, 0));
		assertEquals("", value(left, 1));
		// Row 1, unit 0 (metre), is now the source and is titled in white.
		assertEquals(Color.WHITE, field(left, 1, R.id.textUnitTitle).getCurrentTextColor());
		type("1=");
		assertEquals("metre 1 m kilometre 0.001 km", historyRow(0));
	}

	@Test
	public void equalFillsEveryRowAndAddsHistory() {
		type("1=");
		// 1 km expressed in every unit of the right drum, unit 0 first.
		String[] expected = {"1,000", "1", "100,000", "1,000,000", "1,000,000,000", "1.0E12", "39,370.07874",
				"3,280.839895", "1,093.613298", "0.62137119", "0.5399568"};
		for (int k = 0; k < expected.length; k++) {
			assertEquals(expected[k], value(right, k));
		}
		// getChildCount counts the rows laid out on screen, so this checks what is displayed and
		// not only the adapter.
		assertEquals(1, history.getChildCount());
		assertEquals("1,000", ((TextView) history.getChildAt(0).findViewById(R.id.textDstValue)).getText().toString());
		assertEquals("kilometre 1 km metre 1,000 m", historyRow(0));
	}

	@Test
	public void resultFormatting() {
		// Cut, not rounded: 275,590.55118110 -> ten digits.
		type("7=");
		assertEquals("275,590.5511", value(right, 6));
		// Only fraction digits over ten: the point goes too.
		type("A250000=");
		assertEquals("9,842,519,685", value(right, 6));
		// 1e10 and 1e-5 switch to scientific notation; just inside they do not.
		type("A100000=");
		// 100,000 km in unit 2 reaches 1e10 and switches to scientific notation; 99,999 km stays
		// plain.
		assertEquals("1.0E10", value(right, 2));
		type("A99999=");
		assertEquals("9,999,900,000", value(right, 2));
		type("A0.00001=");
		// The input 0.00001 in unit 1 is itself shown in scientific notation, while its value in
		// metres is 0.01.
		assertEquals("1.0E-5", value(right, 1));
		assertEquals("0.01", value(right, 0));
		type("A0.00002=");
		assertEquals("0.00002", value(right, 1));
		type("A0=");
		assertEquals("0", value(right, 5));
		// Seven "=" presses have run, so row 6 is the newest entry; the oldest entry sits at row
		// 0.
		assertEquals("kilometre 0 km metre 0 m", historyRow(6));
	}

	@Test
	public void resultFormattingWithADecimalComma() {
		// Set before typing, so both the input and the results use German separators.
		Locale.setDefault(Locale.GERMANY);
		// Ten digits counted past the grouping points: 275.590,5511811 is cut after 5511.
		type("7=");
		assertEquals("275.590,5511", value(right, 6));
	}

	@Test
	public void dataSizeRule() {
		key(R.id.btn_data);
		type("1=");
		String[] fromMegabyte = {"1,000,000", "1,000", "1", "0.001", "1.0E-6", "1.0E-9", "976.5625", "0.95367432",
				"0.00093132", "9.09494702E-7", "8.8817842E-10", "8,000,000", "8,000", "8", "0.008", "8.0E-6",
				"8.0E-9", "7,812.5", "7.62939453", "0.00745058", "7.27595761E-6", "7.10542736E-9"};
		for (int k = 0; k < fromMegabyte.length; k++) {
			assertEquals("unit " + k, fromMegabyte[k], value(right, k));
		}
		// source unit, input, target unit, result
		Object[][] cases = {{0, "1", 11, "8"}, {10, "1", 5, "1.12589991"}, {6, "1", 1, "1.024"},
				{11, "8", 0, "1"}, {11, "8192", 6, "1"}, {11, "1000", 12, "1"}, {12, "1", 0, "125"},
				{18, "1", 12, "1,048.576"}, {18, "1", 7, "0.125"}, {20, "1", 6, "134,217,728"}};
		for (Object[] c : cases) {
			scroll(left, (Integer) c[0], 0);
			type("A" + c[1] + "=");
			assertEquals(c[0] + " -> " + c[2], c[3], value(right, (Integer) c[2]));
		}
	}

	@Test
	public void temperatureRule() {
		key(R.id.btn_temp);
		type("100=");
		// 100 °C is 212 °F and 373.15 K; 37 °C is 98.6 °F.
		assertEquals("100", value(right, 0));
		assertEquals("212", value(right, 1));
		assertEquals("373.15", value(right, 2));
		type("A37=");
		assertEquals("98.6", value(right, 1));
		scroll(left, 1, 0);
		type("212=");
		assertEquals("100", value(right, 0));
		assertEquals("212", value(right, 1));
		assertEquals("373.15", value(right, 2));
		scroll(left, 2, 0);
		type("0=");
		// 0 K is -273.15 °C and -459.67 °F.
		assertEquals("-273.15", value(right, 0));
		assertEquals("-459.67", value(right, 1));
		assertEquals("0", value(right, 2));
		// Row 3 is the fourth conversion. Its first 29 characters end at the value, so the target
		// unit text is left out of the comparison.
		assertEquals("kelvin 0 K Fahrenheit -459.67", historyRow(3).substring(0, 29));
	}

	@Test
	public void compoundRuleForSpeed() {
		key(R.id.btn_speed);
		type("3600=");
		// 3,600 of unit 0 gives 60 of unit 1 and 1 of unit 2, so the speed rule divides by the
		// time unit as well as the length unit.
		assertEquals("60", value(right, 1));
		assertEquals("1", value(right, 2));
		assertEquals("3,600,000", value(right, 3));
		assertEquals("1,000", value(right, 5));
		assertEquals("2,236.936292", value(right, 6));
		// source unit, input, target unit, result
		Object[][] cases = {{5, "1", 0, "3.6"}, {5, "1", 6, "2.23693629"}, {6, "1", 12, "5,280"},
				{6, "1", 10, "29.33333333"}, {6, "1", 0, "1.609344"}, {9, "1", 14, "0.00083333"},
				{9, "1", 6, "0.00056818"}, {12, "1", 9, "0.33333333"}, {12, "1", 6, "0.00018939"},
				{14, "1", 3, "1,097.28"}};
		for (Object[] c : cases) {
			scroll(left, (Integer) c[0], 0);
			type("A" + c[1] + "=");
			assertEquals(c[0] + " -> " + c[2], c[3], value(right, (Integer) c[2]));
		}
	}

	@Test
	public void historyKeepsTheLastHundredAcrossRestart() {
		// 101 conversions are made: one of 1 km, then 100 of 2 km.
		type("1=A2");
		for (int i = 0; i < 100; i++) {
			type("=");
		}
		// Only 100 are kept, so the oldest (the 1 km entry) has gone and row 0 shows a 2 km entry.
		assertEquals(100, history.getAdapter().getCount());
		restart();
		assertEquals(100, history.getAdapter().getCount());
		assertEquals("kilometre 2 km metre 2,000 m", historyRow(0));
		assertEquals("kilometre", middle(left));
	}

	private AlertDialog tapHistoryRow(int row) {
		// The click is sent with a freshly built row view; the dialog it opens is taken as the
		// latest alert dialog.
		history.performItemClick(history.getAdapter().getView(row, null, history), row, row);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		return dialog;
	}

	@Test
	public void historyMenuDeleteAndDeleteAll() {
		type("1=A2=A3=");
		AlertDialog menu = tapHistoryRow(1);
		// The row menu has five items. Index 0 copies the row to the clipboard, 3 deletes the row
		// and 4 deletes all rows.
		assertEquals(5, menu.getListView().getAdapter().getCount());
		assertEquals("Delete", menu.getListView().getAdapter().getItem(3).toString());
		shadowOf(menu).clickOnItem(3);
		idle();
		assertEquals(2, history.getAdapter().getCount());
		// Deleting row 1 (the 2 km entry) shifts the 3 km entry up to row 1.
		assertEquals("kilometre 3 km metre 3,000 m", historyRow(1));
		shadowOf(tapHistoryRow(0)).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("1 km (kilometre) = 1,000 m (metre)", clip.getPrimaryClip().getItemAt(0).getText().toString());
		shadowOf(tapHistoryRow(1)).clickOnItem(4);
		idle();
		assertEquals(0, history.getAdapter().getCount());
		// The restart shows that delete-all also clears the history that survives a restart.
		restart();
		assertEquals(0, history.getAdapter().getCount());
	}

	@Test
	public void helpShowsTheHintUntilTapped() {
		type("1=A2=");
		// Before help is opened, only history row 0 is visible.
		assertEquals(0, history.getLastVisiblePosition());
		shadowOf(activity).clickMenuItem(2);
		idle();
		View hint = activity.findViewById(R.id.hintView);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(R.drawable.back_help_unit, shadowOf(hint.getBackground()).getCreatedFromResId());
		hint.performClick();
		idle();
		assertEquals(View.GONE, hint.getVisibility());
		// Once the hint is dismissed, the second history row becomes visible as well.
		assertEquals(1, history.getLastVisiblePosition());
	}
}
