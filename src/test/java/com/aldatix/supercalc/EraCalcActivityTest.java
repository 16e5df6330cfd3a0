/*
 * Drives the era calculator screen through Robolectric. Each test opens the activity after the
 * licence is accepted, clicks keypad buttons or touches the drum, and idles the main looper. It
 * then reads back the drum's middle row, the key colours, the column backgrounds and the history
 * list. Expected values are computed from the current calendar year, so they follow the clock.
 * Restart tests destroy the controller and reopen a fresh activity that must reload what the first
 * one stored. One model test calls EraCalculator directly without the screen.
 */
package com.aldatix.supercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EraCalcActivityTest {
	/**
	 * Read once when the class loads, and expected era years and ages are derived from it; for
	 * example an era year of NOW - 2018 gives 1 in 2019.
	 */
	private static final int NOW = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * Text colour a lit mode key takes; unlit keys stay white.
	 */
	private static final int ORANGE = Color.rgb(240, 111, 41);
	/**
	 * Indexed by digit value, so type() maps the character '7' to btn_7 through c - '0'.
	 */
	private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
			R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};

	private ActivityController<EraCalcActivity> controller;
	private EraCalcActivity activity;

	@Before
	public void setUp() {
		// Called before the activity is built, since every test assumes the licence step is
		// already past.
		Launcher.acceptLicence();
		open();
	}

	private void open() {
		controller = Robolectric.buildActivity(EraCalcActivity.class).setup();
		controller.windowFocusChanged(true);
		activity = controller.get();
		// Runs posted work such as the drum's initial positioning, so the first assertions see
		// laid-out rows.
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void press(int id) {
		activity.findViewById(id).performClick();
		// Idles after every click so list updates and posted scrolls finish before the next key is
		// pressed.
		idle();
	}

	private void type(String digits) {
		for (char c : digits.toCharArray()) {
			press(DIGITS[c - '0']);
		}
	}

	private void enter(int modeKey, String digits) {
		press(modeKey);
		type(digits);
		press(R.id.btn_equal);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The middle one of the drum's three visible rows: era|era year|year|age|celebration. */
	private String middle() {
		// Index 1 is a position among the visible children, not an adapter position, so it reads
		// whichever row the drum has brought to the centre.
		View row = ((ListView) activity.findViewById(R.id.listView1)).getChildAt(1);
		return text(row, R.id.textEraNengou) + "|" + text(row, R.id.textEraValue) + "|"
				+ text(row, R.id.textSeirekiValue) + "|" + text(row, R.id.textAgeValue) + "|"
				+ text(row, R.id.textAgeCele);
	}

	private List<String> history() {
		ListView list = activity.findViewById(R.id.list_history);
		List<String> rows = new ArrayList<String>();
		// Builds each row from the adapter instead of reading on-screen children, so rows scrolled
		// out of view are still counted.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	private String lastHistory() {
		List<String> rows = history();
		return rows.get(rows.size() - 1);
	}

	private int color(int id) {
		return ((Button) activity.findViewById(id)).getCurrentTextColor();
	}

	private int background(int id) {
		// Compares the drawable resource the background was created from, which is how a selected
		// column is told from an unselected one.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void tapDrum(float column) {
		ListView drum = activity.findViewById(R.id.listView1);
		// column is a fraction of the drum width; 1/6, 1/2 and 5/6 hit the centres of the left,
		// middle and right thirds in the tests below.
		float x = drum.getWidth() * column;
		float y = drum.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		drum.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		drum.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advances the looper clock by a second rather than only idling, so work the touch posts
		// with a delay also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void historyMenu(int row, String label) {
		ListView list = activity.findViewById(R.id.list_history);
		shadowOf(list).performItemClick(row);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
		// Picks the dialog item by its label, so the test does not depend on the order of the
		// items.
		shadowOf(dialog).clickOnItem(items.indexOf(label));
		idle();
	}

	@Test
	public void openShowsCurrentYearWithNoModeLit() {
		// With no input the middle row shows the current year in the newest era, age 0 and an
		// empty celebration column.
		assertEquals("令和|" + (NOW - 2018) + "|" + NOW + "|0|", middle());
		for (int id : new int[] {R.id.btn_heisei, R.id.btn_shouwa, R.id.btn_seireki, R.id.btn_age}) {
			assertEquals(Color.WHITE, color(id));
		}
		assertEquals(R.drawable.back_era_drum, background(R.id.drumFrameSeireki));
		assertEquals(0, history().size());
	}

	@Test
	public void modeKeysLightKeyAndColumnAndBlankTheDrum() {
		press(R.id.btn_heisei);
		assertEquals(ORANGE, color(R.id.btn_heisei));
		assertEquals(R.drawable.back_era_drum_sel, background(R.id.drumFrameNengou));
		assertEquals("平成||||", middle());
		press(R.id.btn_shouwa);
		assertEquals(Color.WHITE, color(R.id.btn_heisei));
		assertEquals(ORANGE, color(R.id.btn_shouwa));
		assertEquals("昭和||||", middle());
		press(R.id.btn_seireki);
		assertEquals(ORANGE, color(R.id.btn_seireki));
		assertEquals(R.drawable.back_era_drum_sel, background(R.id.drumFrameSeireki));
		assertEquals(R.drawable.back_era_drum, background(R.id.drumFrameNengou));
		press(R.id.btn_age);
		assertEquals(ORANGE, color(R.id.btn_age));
		assertEquals(R.drawable.back_era_drum_sel, background(R.id.drumFrameAge));
		type("42");
		// Pressing the already lit age key with 42 typed puts 42 in the age column and leaves the
		// others blank.
		press(R.id.btn_age);
		assertEquals("|||42|", middle());
	}

	@Test
	public void tappingDrumColumnsChoosesTheMode() {
		// A tap on the left third lights btn_heisei; a second tap moves on to btn_shouwa. After
		// the age column, a left tap starts again from btn_heisei.
		tapDrum(1 / 6f);
		assertEquals(ORANGE, color(R.id.btn_heisei));
		assertEquals("平成||||", middle());
		tapDrum(1 / 6f);
		assertEquals(ORANGE, color(R.id.btn_shouwa));
		assertEquals(Color.WHITE, color(R.id.btn_heisei));
		tapDrum(1 / 2f);
		assertEquals(ORANGE, color(R.id.btn_seireki));
		assertEquals(R.drawable.back_era_drum_sel, background(R.id.drumFrameSeireki));
		tapDrum(5 / 6f);
		assertEquals(ORANGE, color(R.id.btn_age));
		tapDrum(1 / 6f);
		assertEquals(ORANGE, color(R.id.btn_heisei));
	}

	@Test
	public void digitsBackspaceAndClear() {
		type("12");
		assertEquals("令和|" + (NOW - 2018) + "|" + NOW + "|0|", middle());
		press(R.id.btn_seireki);
		// A leading zero is dropped in western year mode, so the following 1985 still shows as
		// 1985.
		type("0");
		type("1985");
		assertEquals("||1985||", middle());
		press(R.id.btn_left);
		assertEquals("||198||", middle());
		// The period key changes nothing here, because years take no fraction.
		press(R.id.btn_period);
		assertEquals("||198||", middle());
		press(R.id.btn_heisei);
		type("7");
		assertEquals("平成|7|||", middle());
		press(R.id.btn_ac);
		assertEquals("令和|" + (NOW - 2018) + "|" + NOW + "|0|", middle());
		assertEquals(Color.WHITE, color(R.id.btn_heisei));
		// After AC no mode is lit, so digits and equal add no history row.
		type("5");
		press(R.id.btn_equal);
		assertEquals(0, history().size());
	}

	@Test
	public void equalsConvertsWesternYearAndAddsHistoryRow() {
		enter(R.id.btn_seireki, "2019");
		// Equal converts, turns the mode key back to white and adds one history row; 2019 gives
		// era year 1.
		assertEquals("令和|1|2019|" + (NOW - 2019) + "|", middle());
		assertEquals(Color.WHITE, color(R.id.btn_seireki));
		// Era rows end with the zodiac sign followed by a trailing space.
		assertEquals(Arrays.asList("令和 1 = 2019 AD, age " + (NOW - 2019) + ", 亥 "), history());
		// A second equal with nothing new typed adds no row.
		press(R.id.btn_equal);
		assertEquals(1, history().size());
	}

	@Test
	public void historyMenuDeletesOneRowThenAll() {
		enter(R.id.btn_seireki, "2020");
		enter(R.id.btn_seireki, "2024");
		// Row 0 is the oldest, so deleting it leaves the 2024 entry as the last one.
		historyMenu(0, "Delete");
		assertEquals(1, history().size());
		assertTrue(lastHistory().startsWith("令和 6 = 2024 AD"));
		enter(R.id.btn_seireki, "1989");
		historyMenu(0, "Delete all");
		assertEquals(0, history().size());
	}

	@Test
	public void helpShowsHintAndClosingItScrollsToNewestRow() {
		// Eight rows, 2000 to 2007, are more than the list shows at once; the check at 248 depends
		// on that.
		for (int i = 0; i < 8; i++) {
			enter(R.id.btn_seireki, "200" + i);
		}
		View hint = activity.findViewById(R.id.hintView);
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if ("Help".equals(menu.getItem(i).getTitle().toString())) {
				activity.onOptionsItemSelected(menu.getItem(i));
			}
		}
		idle();
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(R.drawable.back_help_era, background(R.id.hintView));
		ListView list = activity.findViewById(R.id.list_history);
		// While the hint is shown, the newest row at position 7 is not yet the last visible one;
		// closing the hint scrolls it into view.
		assertNotEquals(7, list.getLastVisiblePosition());
		hint.performClick();
		idle();
		assertEquals(View.GONE, hint.getVisibility());
		assertEquals(7, list.getLastVisiblePosition());
	}

	@Test
	public void historyIsKeptAcrossRestart() {
		enter(R.id.btn_seireki, "2019");
		enter(R.id.btn_age, "60");
		List<String> before = history();
		// Full teardown, then open() builds a new activity that must reload both rows.
		controller.pause().stop().destroy();
		open();
		assertEquals(before, history());
		assertEquals(2, history().size());
	}

	@Test
	public void westernYearsMapToTheirEra() {
		EraCalculator model = new EraCalculator();
		int[] years = {1989, 1988, 1926, 1912, 1868, 1000, 645, 2019, NOW};
		String[] names = {"平成", "昭和", "昭和", "大正", "明治", "長保", "大化", "令和", "令和"};
		int[] eraYears = {1, 63, 1, 1, 1, 2, 1, 1, NOW - 2018};
		for (int i = 0; i < years.length; i++) {
			assertEquals(names[i], model.getEraName(years[i]));
			assertEquals(eraYears[i], model.toEraYear(years[i]));
		}
		// Years before 645 have no era: the name is empty and the era year is 0. 2987 is the last
		// year that still gets the newest era name, and 2988 gets none.
		assertEquals("", model.getEraName(644));
		assertEquals(0, model.toEraYear(644));
		assertEquals("", model.getEraName(2988));
		assertEquals("令和", model.getEraName(2987));
	}

	@Test
	public void eachModeRefusesValuesOutsideItsRange() {
		enter(R.id.btn_heisei, "31");
		// Era year 31 on btn_heisei is accepted and lands in the following era as year 1 (2019).
		assertEquals("令和|1|2019|" + (NOW - 2019) + "|", middle());
		enter(R.id.btn_heisei, "32");
		// Era year 32 is refused. Equal leaves the entry on screen with the key still lit, and
		// further digits append to it, giving 324.
		assertEquals("平成|32|||", middle());
		assertEquals(ORANGE, color(R.id.btn_heisei));
		type("45");
		assertEquals("平成|324|||", middle());
		enter(R.id.btn_shouwa, "64");
		// Year 64 on btn_shouwa is accepted and converts into the next era's year 1 (1989).
		assertEquals("平成|1|1989|" + (NOW - 1989) + "|", middle());
		enter(R.id.btn_shouwa, "1");
		assertEquals("昭和|1|1926|" + (NOW - 1926) + "|", middle());
		enter(R.id.btn_shouwa, "65");
		assertEquals("昭和|65|||", middle());
		enter(R.id.btn_seireki, "0");
		// 0 is refused as a western year; 10000 is cut to its first four digits, 1000, which
		// converts.
		assertEquals("||0||", middle());
		enter(R.id.btn_seireki, "10000");
		assertEquals("長保|2|1000|" + (NOW - 1000) + "|", middle());
		// An age equal to NOW would give year 0 and is refused, so no row is added.
		enter(R.id.btn_age, String.valueOf(NOW));
		assertEquals("|||" + NOW + "|", middle());
		// Four accepted entries so far: 31, 64, 1 and 1000. The refused ones added nothing.
		assertEquals(4, history().size());
		// AC clears the refused age before the next entry; NOW - 1 then gives year 1 and the fifth
		// row.
		press(R.id.btn_ac);
		enter(R.id.btn_age, String.valueOf(NOW - 1));
		assertEquals("||1|" + (NOW - 1) + "|", middle());
		assertEquals(5, history().size());
	}

	@Test
	public void historyRowsCarryEtoCelebrationAndPlainFormatBefore645() {
		enter(R.id.btn_seireki, "2020");
		assertTrue(lastHistory().endsWith(", 子 "));
		enter(R.id.btn_seireki, "2024");
		assertTrue(lastHistory().endsWith(", 辰 "));
		enter(R.id.btn_seireki, "644");
		assertEquals("||644|" + (NOW - 644) + "|", middle());
		// Years before 645 use a plain form with no era part and no trailing space.
		assertEquals("644 AD, age " + (NOW - 644) + ", 辰", lastHistory());
		enter(R.id.btn_age, "60");
		// Age 60 gives year NOW - 60. It falls in the era whose year 1 is 1926, so its era year is
		// year - 1925, and the celebration column fills in.
		assertEquals("昭和|" + (NOW - 60 - 1925) + "|" + (NOW - 60) + "|60|還暦", middle());
		assertTrue(lastHistory().contains("age 60, "));
		assertTrue(lastHistory().endsWith(" 還暦"));
	}

	@Test
	public void historyKeepsTheNewestHundred() throws Exception {
		// The first activity is torn down before the file is rewritten, so the reopen reads the
		// 100 rows written here.
		controller.pause().stop().destroy();
		ObjectOutputStream out = new ObjectOutputStream(activity.openFileOutput("EraCalc.dat", Context.MODE_PRIVATE));
		// The stream holds the row count first, then that many HistoryEntry5 objects, and the
		// reopen shows all 100.
		out.writeObject(Integer.valueOf(100));
		for (int i = 1; i <= 100; i++) {
			HistoryEntry5 entry = new HistoryEntry5();
			entry.setEraName("");
			entry.setSeirekiValue(String.valueOf(i));
			entry.setAge("0");
			entry.setEto("子");
			out.writeObject(entry);
		}
		out.close();
		open();
		assertEquals(100, history().size());
		// A hundred-and-first row pushes out the oldest one (year 1). Row 0 becomes year 2, and
		// the new 2001 row is last.
		enter(R.id.btn_seireki, "2001");
		List<String> rows = history();
		assertEquals(100, rows.size());
		assertEquals("2 AD, age 0, 子", rows.get(0));
		assertTrue(rows.get(99).startsWith("平成 13 = 2001 AD"));
	}
}
