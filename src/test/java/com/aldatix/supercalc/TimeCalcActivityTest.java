/*
 * Drives the time calculator through its key buttons and checks the entry display, the eight
 * history lines, the history list and its item menu. Each test accepts the licence and builds a
 * fresh activity; restart destroys it and builds another, which shows what was saved. press clicks
 * keys by their position in KEYS and returns the entry text at once, without idling, while menu
 * and the AC hold test run the main looper explicitly. The list keeps entries oldest first, while
 * the lines show them newest first.
 */
package com.aldatix.supercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimeCalcActivityTest {
	/**
	 * KEYS and IDS are parallel, so a key character's position in KEYS picks its button; a
	 * character missing from KEYS gives index -1 and throws.
	 */
	private static final String KEYS = "0123456789.hmsU+-*/=<A";
	private static final int[] IDS = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5,
			R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_period, R.id.btn_hour, R.id.btn_minute,
			R.id.btn_second, R.id.btn_unit, R.id.btn_add, R.id.btn_sub, R.id.btn_mul, R.id.btn_div, R.id.btn_equal,
			R.id.btn_left, R.id.btn_ac };

	private ActivityController<TimeCalcActivity> controller;
	private TimeCalcActivity activity;

	@Before
	public void setUp() {
		Launcher.acceptLicence();
		start();
	}

	private void start() {
		controller = Robolectric.buildActivity(TimeCalcActivity.class).setup();
		activity = controller.get();
	}

	private void restart() {
		controller.pause().stop().destroy();
		start();
	}

	/** Presses keys: digits . h m s U(unit) + - * / = <(backspace) A(AC). */
	private String press(String keys) {
		for (char c : keys.toCharArray()) {
			activity.findViewById(IDS[KEYS.indexOf(c)]).performClick();
		}
		return result();
	}

	private String result() {
		return text(R.id.txtResultView);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.list_history);
	}

	private String row(int position) {
		View v = list().getAdapter().getView(position, null, list());
		return ((TextView) v.findViewById(R.id.toptext)).getText().toString();
	}

	private void menu(int position, int item) {
		// The item click needs no view; the items used here are 0 for the answer, 1 for the
		// formula, 5 to delete one entry and 6 to delete all.
		list().performItemClick(null, position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touchAc(int action) {
		// Uses the uptime clock so that the looper's delayed callbacks time the hold from this
		// touch.
		long t = SystemClock.uptimeMillis();
		activity.findViewById(R.id.btn_ac).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}

	private void assertGreyZero() {
		assertEquals("0", result());
		assertEquals(Color.rgb(132, 130, 132), ((TextView) activity.findViewById(R.id.txtResultView)).getCurrentTextColor());
	}

	@Test
	public void addingTimesShowsResultRowAndLine() {
		assertGreyZero();
		assertEquals("1t30u+45u", press("1h30m+45m"));
		assertEquals("2t15u", press("="));
		assertEquals(1, list().getAdapter().getCount());
		// The list row joins the parts without spaces, while the display line spaces them; with a
		// single entry the second line stays empty.
		assertEquals("1t30u+45uF2t15u", row(0));
		assertEquals("1t30u+45u F 2t15u", text(R.id.txtHistoryView1));
		assertEquals("", text(R.id.txtHistoryView2));
	}

	@Test
	public void digitsAndPoint() {
		assertEquals("1,234.5", press("1234.5"));
		// A second period is ignored, and after AC a period alone shows a leading 0.
		assertEquals("1,234.5", press("."));
		assertEquals("0.", press("A."));
		assertEquals("30u", press("5h="));
		assertEquals("0.5t F 30u", text(R.id.txtHistoryView1));
		// Sixteen digits keep fifteen, and of the eleven digits typed after the point only ten are
		// kept.
		assertEquals("123,456,789,012,345", press("A1234567890123456"));
		assertEquals("0.0123456789", press("A.01234567891"));
	}

	@Test
	public void timeKeysBuildTimes() {
		assertEquals("1t30u", press("90m="));
		assertEquals("1t", press("3600s="));
		assertEquals("3,600v F 1t", text(R.id.txtHistoryView1));
		// Digits after the s key are held to three: a single digit is shown padded to three at =,
		// and a fourth digit is refused.
		assertEquals("1v500", press("1s5="));
		assertEquals("1v123", press("1s1234"));
		// When the entry is one number with one time key, another time key replaces that key; once
		// a second part is typed, as in 1h30m or 1s5, a further time key changes nothing.
		assertEquals("1t", press("A1hh"));
		assertEquals("1u", press("A1hm"));
		assertEquals("1t30u", press("A1h30mh"));
		assertEquals("1v", press("A1ms"));
		assertEquals("1t", press("h"));
		assertEquals("1v5", press("A1s5h"));
	}

	@Test
	public void operators() {
		assertEquals("3t", press("2*1h30m="));
		// Division works in milliseconds: 3,600,000 / 7 truncates to 514,285, which is 8 minutes,
		// 34 seconds and 285 milliseconds.
		assertEquals("8u34v285", press("1h/7="));
		// A time divided by a time gives a plain number, subtracting a larger time gives a
		// negative one, and a second operator replaces the first.
		assertEquals("0.5", press("1h/2h="));
		assertEquals("-30u", press("30m-1h="));
		assertEquals("5-", press("5+-"));
		assertEquals("5C", press("*"));
		// the harmless mistake: an operator after a bare number that follows h is refused
		assertEquals("1t30", press("A1h30+"));
		assertEquals("0", press("A+"));
	}

	@Test
	public void equalsShowsErrorMarkWhereRefused() {
		// A bare number after a time key cannot be completed by =, so the error mark shows and the
		// line keeps the refused formula.
		assertEquals("{", press("1h30="));
		assertEquals("1t30 F {", text(R.id.txtHistoryView1));
		assertEquals("{", press("1h+5="));
		assertEquals("{", press("5/0="));
		assertEquals("{", press("1h/0="));
		assertEquals("{", press("1h*2h="));
		assertEquals("{", press("999999999999999*10="));
		assertEquals("{", press("="));
		// The seven = presses above leave six entries, so not every refused = is recorded; a new
		// entry after an error needs no AC.
		assertEquals(6, list().getAdapter().getCount());
		assertEquals("5", press("5+="));
		assertEquals("5F5", row(6));
		assertEquals("7", press("7"));
	}

	@Test
	public void unitKeyCyclesResult() {
		press("1h30m+45m=");
		// U cycles the result through four displays of the same time and back to the first; on a
		// plain number result, or on an unfinished entry, it changes nothing.
		assertEquals("2.25t", press("U"));
		assertEquals("135u", press("U"));
		assertEquals("8,100v", press("U"));
		assertEquals("2t15u", press("U"));
		assertEquals("5", press("5=U"));
		assertEquals("1t3", press("1h3U"));
	}

	@Test
	public void resultIsNextInput() {
		// After =, an operator continues from the result, a digit starts a new entry and backspace
		// edits the result's text.
		assertEquals("3t15u", press("1h30m+45m=+1h="));
		assertEquals("5", press("1h30m+45m=5"));
		assertEquals("2t15", press("A1h30m+45m=<"));
		assertEquals("-30u+", press("A30m-1h=+"));
		assertEquals("-30u", press("="));
	}

	@Test
	public void backspace() {
		assertEquals("1t30u+4", press("1h30m+45<"));
		assertEquals("1t30u", press("<<"));
		assertEquals("1t30", press("<"));
		assertEquals("1t", press("<<"));
		press("<<");
		assertGreyZero();
		press("<");
		assertGreyZero();
	}

	@Test
	public void acTapClearsInputOnly() {
		press("1h30m+45m=12+");
		press("A");
		assertGreyZero();
		assertEquals("1t30u+45u F 2t15u", text(R.id.txtHistoryView1));
		assertEquals("5", press("5"));
	}

	@Test
	public void acHeldThreeSecondsClearsLines() {
		controller.windowFocusChanged(true);
		press("1h30m+45m=");
		touchAc(MotionEvent.ACTION_DOWN);
		// At 2.9 seconds nothing has changed; by 3.1 seconds the lines and entry are cleared while
		// the list keeps its entry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals("1t30u+45u F 2t15u", text(R.id.txtHistoryView1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertGreyZero();
		assertEquals("", text(R.id.txtHistoryView1));
		assertEquals(1, list().getAdapter().getCount());
		touchAc(MotionEvent.ACTION_UP);

		press("5=");
		touchAc(MotionEvent.ACTION_DOWN);
		// Releasing after one second cancels the hold, so three more seconds clear nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		touchAc(MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("5 F 5", text(R.id.txtHistoryView1));
	}

	@Test
	public void eightLinesShowNewestAndSurviveRestart() {
		for (int i = 1; i <= 9; i++) {
			press(i + "=");
		}
		assertEquals("9 F 9", text(R.id.txtHistoryView1));
		assertEquals("2 F 2", text(R.id.txtHistoryView8));
		press("12=");
		// After restart the entry is empty, the lines are rebuilt newest first from the ten saved
		// entries, so entry 2 no longer shows, and the list keeps them oldest first.
		restart();
		assertGreyZero();
		assertEquals("12 F 12", text(R.id.txtHistoryView1));
		assertEquals("3 F 3", text(R.id.txtHistoryView8));
		assertEquals(10, list().getAdapter().getCount());
		assertEquals("1F1", row(0));
		assertEquals("12F12", row(9));
	}

	@Test
	public void historyKeepsHundredEntries() {
		for (int i = 1; i <= 101; i++) {
			press(i + "=");
		}
		// The 101st entry pushes out the oldest, so the list holds entries 2 to 101.
		assertEquals(100, list().getAdapter().getCount());
		assertEquals("2F2", row(0));
		assertEquals("101F101", row(99));
	}

	@Test
	public void menuAnswerAndFormula() {
		press("1h30m+45m=5=");
		// Item 0 brings back the answer as a value to compute on; item 1 brings back the formula
		// for further editing.
		menu(0, 0);
		assertEquals("2t15u", result());
		assertEquals("3t15u", press("+1h="));
		menu(0, 1);
		assertEquals("1t30u+45u", result());
		assertEquals("1t30u+45u+5u", press("+5m"));
		assertEquals("2t20u", press("="));
		press("30m-1h=");
		// Entry 4 is 30m-1h, coming after the entries made by 5, +1h and +5m.
		menu(4, 0);
		assertEquals("-30u", result());
	}

	@Test
	public void editingAfterFormulaLeavesEntry() {
		press("1h30m+45m=");
		menu(0, 1);
		// Backspacing a restored formula leaves the saved entry unchanged.
		assertEquals("1t30u+", press("<<<"));
		menu(0, 1);
		assertEquals("1t30u+45u", result());
	}

	@Test
	public void menuDeleteAndDeleteAll() {
		press("1=2=3=");
		// Deleting the middle entry redraws the lines from what remains; delete all empties the
		// list but leaves the lines, and the empty list is what gets saved.
		menu(1, 5);
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("1F1", row(0));
		assertEquals("3F3", row(1));
		assertEquals("3 F 3", text(R.id.txtHistoryView1));
		assertEquals("2 F 2", text(R.id.txtHistoryView2));
		menu(0, 6);
		assertEquals(0, list().getAdapter().getCount());
		assertEquals("3 F 3", text(R.id.txtHistoryView1));
		restart();
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void optionsClearBlanksLinesKeepsList() {
		press("1h30m+45m=5");
		// Options item 3 clears the entry and the lines but keeps the list, and the lines stay
		// cleared after restart.
		shadowOf(activity).clickMenuItem(3);
		assertGreyZero();
		assertEquals("", text(R.id.txtHistoryView1));
		assertEquals(1, list().getAdapter().getCount());
		restart();
		assertEquals("", text(R.id.txtHistoryView1));
		assertEquals(1, list().getAdapter().getCount());
	}

	@Test
	public void helpShowsAndCloses() {
		press("1=2=");
		View hint = activity.findViewById(R.id.hintView);
		shadowOf(activity).clickMenuItem(2);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertNotNull(hint.getBackground());
		hint.performClick();
		assertEquals(View.GONE, hint.getVisibility());
		// Closing the hint leaves the list selection on the newer of the two entries.
		assertEquals(1, list().getSelectedItemPosition());
	}

	@Test
	public void menuTextTellsTheResult() {
		TimeHistoryItem item = new TimeHistoryItem();
		item.setMode(1);
		// Mode 1 formats milliseconds: 3,723,004 is 1 hour, 2 minutes, 3 seconds and 4
		// milliseconds, with the milliseconds shown as three digits after s; mode 0 shows the
		// stored result text, and mode 2 shows Error.
		item.setTimeMillis(-3723004);
		assertEquals("-1h2m3s004", item.formatDisplay(activity.getResources()));
		item.setTimeMillis(500);
		assertEquals("0s500", item.formatDisplay(activity.getResources()));
		item.setTimeMillis(0);
		assertEquals("0", item.formatDisplay(activity.getResources()));
		item.setMode(0);
		item.setResult("1,234.5");
		assertEquals("1,234.5", item.formatDisplay(activity.getResources()));
		item.setMode(2);
		assertEquals("Error", item.formatDisplay(activity.getResources()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eightLinesAndKeysShowTheirTextWhole() {
		ScreenFit.assertLinesAndKeysFit(TimeCalcActivity.class);
	}
}
