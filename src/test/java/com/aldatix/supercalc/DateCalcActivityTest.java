/*
 * Exercises the date calculator's two modes, a date plus or minus a day count and the period
 * between two dates, by tapping field frames and keypad keys as a user would. Helpers build on
 * each other: date() fills the year, month and day frames through enter(), period() then fills the
 * end date and presses equals, and texts() joins several views with spaces so that one assertion
 * covers a whole display. History rows are read through the adapter after idling the main looper,
 * and menu() opens a row's item menu and clicks an entry by its index. The default time zone is
 * saved and restored because one test installs a custom daylight-saving zone.
 */
package com.aldatix.supercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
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

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateCalcActivityTest {
	/**
	 * Indexed by digit value, so DIGITS[c - '0'] maps a key character to its button.
	 */
	private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
			R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
	private final TimeZone savedZone = TimeZone.getDefault();
	private ActivityController<DateCalcActivity> controller;
	private DateCalcActivity a;

	@Before
	public void start() {
		Launcher.acceptLicence();
		open();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	private void open() {
		controller = Robolectric.buildActivity(DateCalcActivity.class).setup();
		a = controller.get();
	}

	private void press(int id) {
		a.findViewById(id).performClick();
	}

	/** Taps a field frame, then the keys: digits, '<' for btn_left. */
	private void enter(int frame, String keys) {
		press(frame);
		for (char c : keys.toCharArray()) {
			// Every character other than '<' must be a digit, or the index falls outside DIGITS.
			press(c == '<' ? R.id.btn_left : DIGITS[c - '0']);
		}
	}

	/** Enters "y-m-d" into the start (or end) date fields. */
	private void date(boolean start, String ymd) {
		// Split on '-' gives year, month and day, without leading zeros; each part is typed into
		// its own freshly selected frame.
		String[] p = ymd.split("-");
		enter(start ? R.id.frame_start_year : R.id.frame_end_year, p[0]);
		enter(start ? R.id.frame_start_month : R.id.frame_end_month, p[1]);
		enter(start ? R.id.frame_start_day : R.id.frame_end_day, p[2]);
	}

	/** Period type: start minus end, then "=". */
	private void period(String start, String end) {
		// Start is entered first, then end; the result is start minus end, so the tests put the
		// later date first.
		date(true, start);
		date(false, end);
		press(R.id.btn_equal);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String texts(int... ids) {
		String[] parts = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			parts[i] = text(ids[i]);
		}
		// Empty views still take a slot, so the result comes out with extra spaces: an empty era
		// before a year gives " 2024 3 1".
		return String.join(" ", parts);
	}

	private boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private boolean selected(int frame) {
		// Selection is read from the frame's background colour; the cast assumes the frame
		// background is a ColorDrawable.
		int back = ((ColorDrawable) a.findViewById(frame).getBackground()).getColor();
		return back == ContextCompat.getColor(a, R.color.display_back_select);
	}

	private ListView list() {
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) a.findViewById(R.id.list_history);
	}

	private String row(int i) {
		// Builds a fresh view from the adapter instead of reading laid-out children, so rows
		// outside the visible area can still be read; each row is a single TextView.
		return ((TextView) list().getAdapter().getView(i, null, list())).getText().toString();
	}

	private void menu(int row, int item) {
		list().performItemClick(null, row, row);
		// Entries are picked by index; the tests use 0 to recall a row, 4 to delete it and 5 to
		// delete all.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static final int[] RESULT_DATE = {R.id.edit_result_era, R.id.edit_result_year, R.id.edit_result_month,
			R.id.edit_result_day};
	private static final int[] RESULT_YMD = {R.id.edit_result_number_year, R.id.unit_result_number_year,
			R.id.edit_result_number_month, R.id.unit_result_number_month, R.id.edit_result_number_day,
			R.id.unit_result_number_day};

	@Test
	public void opensOnDatePlusDaysWithStartYearSelected() {
		// A fresh screen is in day-count mode with the start year selected and its unit drawn
		// white; selecting another frame moves both the highlight and the white text.
		assertEquals("Date ± days", text(R.id.static_title));
		assertTrue(shown(R.id.tableRowEndNumber) && shown(R.id.tableRowResultDate));
		assertFalse(shown(R.id.tableRowEndDate) || shown(R.id.tableRowResultNumber));
		assertEquals("\u00a2", text(R.id.btn_days));
		assertEquals("+ days", texts(R.id.sign_end_number, R.id.unit_end_number));
		assertTrue(selected(R.id.frame_start_year));
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.unit_start_year)).getCurrentTextColor());
		press(R.id.frame_end_number);
		assertFalse(selected(R.id.frame_start_year));
		assertTrue(selected(R.id.frame_end_number));
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.sign_end_number)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) a.findViewById(R.id.unit_start_year)).getCurrentTextColor());
	}

	@Test
	public void equalsAddsDaysToTheStartDateAndRecordsARow() {
		date(true, "2024-1-1");
		enter(R.id.frame_end_number, "60");
		press(R.id.btn_equal);
		// 60 days from the start of a leap year's January is 31 + 29 = 60 days later, so the
		// result is the first of March; the era is empty for these years, hence the leading space.
		// After equals no frame stays selected.
		assertEquals(" 2024 3 1", texts(RESULT_DATE));
		assertEquals(1, list().getCount());
		assertEquals("January 1, 2024 + 60 days = March 1, 2024 ", row(0));
		assertFalse(selected(R.id.frame_end_number));
	}

	@Test
	public void digitsBackspaceAndAllClear() {
		// The year takes at most four digits, so the fifth key of "20245" is dropped; a leading
		// zero in the month is dropped, and a count of 1 shows the singular unit.
		enter(R.id.frame_start_year, "20245");
		enter(R.id.frame_start_month, "05");
		enter(R.id.frame_end_number, "1");
		assertEquals("2024 5 1 day", texts(R.id.edit_start_year, R.id.edit_start_month, R.id.edit_end_number,
				R.id.unit_end_number));
		// Selecting a frame again makes the next key replace its content, and a backspace right
		// after selection empties the field.
		enter(R.id.frame_start_year, "7");
		assertEquals("7", text(R.id.edit_start_year));
		enter(R.id.frame_start_month, "<");
		assertEquals("", text(R.id.edit_start_month));
		enter(R.id.frame_start_day, "19<");
		// The period key changes nothing in a day field, which still reads "1" after "19<".
		press(R.id.btn_period);
		assertEquals("1", text(R.id.edit_start_day));
		// AC empties every field and resets the unit to the plural, but keeps the selected frame,
		// so the next digit lands in the start day.
		press(R.id.btn_ac);
		assertEquals("   days", texts(R.id.edit_start_year, R.id.edit_start_day, R.id.edit_end_number,
				R.id.unit_end_number));
		assertTrue(selected(R.id.frame_start_day));
		press(DIGITS[4]);
		assertEquals("4", text(R.id.edit_start_day));
	}

	@Test
	public void todayFillsTheSelectedDate() {
		Calendar now = Calendar.getInstance();
		String today = now.get(Calendar.YEAR) + " " + (now.get(Calendar.MONTH) + 1) + " "
				+ now.get(Calendar.DAY_OF_MONTH);
		// With the day-count frame selected the today key does nothing; with any start field
		// selected it fills the whole start date, and in period mode it fills the end date.
		press(R.id.frame_end_number);
		press(R.id.btn_today);
		assertEquals("  ", texts(R.id.edit_start_year, R.id.edit_start_month, R.id.edit_start_day));
		press(R.id.frame_start_day);
		press(R.id.btn_today);
		assertEquals(today, texts(R.id.edit_start_year, R.id.edit_start_month, R.id.edit_start_day));
		press(R.id.btn_days);
		press(R.id.frame_end_month);
		press(R.id.btn_today);
		assertEquals(today, texts(R.id.edit_end_year, R.id.edit_end_month, R.id.edit_end_day));
	}

	@Test
	public void daysKeySwitchesBetweenTheTwoTypes() {
		date(true, "2024-3-1");
		enter(R.id.frame_end_number, "5");
		// Switching modes keeps the start date and shows "-" between the dates; switching back
		// clears the day count, which is why the end number joins as empty before "2024".
		press(R.id.btn_days);
		assertEquals("Period between dates", text(R.id.static_title));
		assertTrue(shown(R.id.tableRowEndDate) && shown(R.id.tableRowResultNumber));
		assertFalse(shown(R.id.tableRowEndNumber) || shown(R.id.tableRowResultDate));
		assertEquals("\u00b3", text(R.id.btn_days));
		assertEquals("2024 3 1 -", texts(R.id.edit_start_year, R.id.edit_start_month, R.id.edit_start_day,
				R.id.sign_end_number));
		date(false, "2024-1-1");
		press(R.id.btn_days);
		assertEquals("Date ± days", text(R.id.static_title));
		assertEquals("\u00a2", text(R.id.btn_days));
		assertEquals(" 2024", texts(R.id.edit_end_number, R.id.edit_start_year));
	}

	@Test
	public void signKeyTurnsTheDayCountIntoASubtraction() {
		press(R.id.btn_sign);
		assertEquals("-", text(R.id.sign_end_number));
		date(true, "2024-3-1");
		enter(R.id.frame_end_number, "1");
		press(R.id.btn_equal);
		// Going one day back from the first of March in a leap year gives the 29th of February;
		// from year 1 it crosses into the B.C. era, where the result is the last day of year 1.
		assertEquals(" 2024 2 29", texts(RESULT_DATE));
		assertEquals("March 1, 2024 - 1 day = February 29, 2024 ", row(0));
		date(true, "1-1-1");
		press(R.id.btn_equal);
		assertEquals("B.C. 1 12 31", texts(RESULT_DATE));
		// The sign key toggles back to "+" in day-count mode, while the period mode always shows
		// "-".
		press(R.id.btn_sign);
		assertEquals("+", text(R.id.sign_end_number));
		press(R.id.btn_days);
		press(R.id.btn_sign);
		assertEquals("-", text(R.id.sign_end_number));
	}

	@Test
	public void periodInDaysAndUnitKeySwitchesToYearsMonthsDays() {
		press(R.id.btn_days);
		period("2024-3-15", "2023-1-20");
		// 420 = 365 days for a full year plus 11 + 29 + 15 = 55 days from the 20th of January to
		// the 15th of March.
		assertEquals("420 days", texts(R.id.edit_result_number, R.id.unit_result_number));
		assertEquals("March 15, 2024 - January 20, 2023 = 420 days", row(0));
		// The unit key switches the result to years, months and days, and later rows are recorded
		// in that form. The same span gives 1 year, 1 month to the 20th of February, then 9 + 15 =
		// 24 days.
		press(R.id.btn_unit);
		assertFalse(shown(R.id.edit_result_number));
		assertTrue(shown(R.id.edit_result_number_year));
		assertEquals("1 year 1 month 24 days", texts(RESULT_YMD));
		period("2024-3-1", "2024-1-1");
		assertEquals("0 years 2 months 0 days", texts(RESULT_YMD));
		assertEquals("March 1, 2024 - January 1, 2024 = 0 years 2 months 0 days", row(1));
		// Pressing unit again redisplays the current result in days, here 31 + 29 = 60.
		press(R.id.btn_unit);
		assertEquals("60 days", texts(R.id.edit_result_number, R.id.unit_result_number));
	}

	@Test
	public void equalsIgnoresIncompleteOrReversedInput() {
		// A start date with no day count is ignored. So is an end date later than the start, and
		// so is an end day emptied afterwards: the result stays empty and no row is added.
		date(true, "2024-1-1");
		press(R.id.btn_equal);
		press(R.id.btn_days);
		period("2024-1-1", "2024-3-1");
		enter(R.id.frame_end_day, "<");
		press(R.id.btn_equal);
		assertEquals("", text(R.id.edit_result_number));
		assertEquals(0, list().getCount());
	}

	@Test
	public void historyMenuRecallsDeletesAndClears() {
		press(R.id.btn_days);
		period("2024-3-1", "2024-1-1");
		press(R.id.btn_days);
		date(true, "2020-5-6");
		enter(R.id.frame_end_number, "7");
		press(R.id.btn_equal);
		// Rows are kept oldest first, so row 0 is the period entry; recalling it restores the
		// mode, both dates and the sign, with the result left empty until equals is pressed again.
		menu(0, 0);
		assertEquals("Period between dates", text(R.id.static_title));
		assertEquals("2024 3 1 2024 1 1 - ", texts(R.id.edit_start_year, R.id.edit_start_month,
				R.id.edit_start_day, R.id.edit_end_year, R.id.edit_end_month, R.id.edit_end_day,
				R.id.sign_end_number, R.id.edit_result_number));
		press(R.id.btn_equal);
		assertEquals("60", text(R.id.edit_result_number));
		// The recompute added a third row, so deleting row 1 (the day-count entry) leaves the
		// original period row and the new one.
		menu(1, 4);
		assertEquals(2, list().getCount());
		assertEquals("March 1, 2024 - January 1, 2024 = 60 days", row(1));
		menu(0, 5);
		assertEquals(0, list().getCount());
	}

	@Test
	public void historyKeepsTheLast100RowsAcrossARestart() {
		date(true, "2024-1-1");
		enter(R.id.frame_end_number, "1");
		press(R.id.btn_equal);
		enter(R.id.frame_end_number, "2");
		for (int i = 0; i < 104; i++) {
			press(R.id.btn_equal);
		}
		// 105 results go in and only the newest 100 are kept: the single "+1 day" row and the four
		// oldest "+2 days" rows are dropped.
		assertEquals(100, list().getCount());
		controller.pause().stop().destroy();
		open();
		// Rows are restored by the rebuilt activity after destroy.
		assertEquals(100, list().getCount());
		assertEquals("January 1, 2024 + 2 days = January 3, 2024 ", row(0));
	}

	@Test
	public void helpShowsTheImageOfTheType() {
		View hint = a.findViewById(R.id.hintView);
		// Menu item 2 shows the help overlay, and its image follows the current mode.
		shadowOf(a).clickMenuItem(2);
		assertTrue(shown(R.id.hintView));
		assertEquals(R.drawable.back_help_date, shadowOf(hint.getBackground()).getCreatedFromResId());
		hint.performClick();
		assertFalse(shown(R.id.hintView));
		press(R.id.btn_days);
		shadowOf(a).clickMenuItem(2);
		assertEquals(R.drawable.back_help_date2, shadowOf(hint.getBackground()).getCreatedFromResId());
	}

	@Test
	public void yearsMonthsDaysNeverShowNegativeDays() {
		press(R.id.btn_days);
		press(R.id.btn_unit);
		period("2023-3-1", "2023-1-31");
		// Starting from the 31st of January, one month leads into February, which has no 31st, so
		// the result is 1 month and 1 day in both leap and common years rather than a negative day
		// count.
		assertEquals("0 years 1 month 1 day", texts(RESULT_YMD));
		period("2024-3-1", "2024-1-31");
		assertEquals("0 years 1 month 1 day", texts(RESULT_YMD));
		press(R.id.btn_unit);
		// In days the leap-year span is 29 + 1 = 30.
		assertEquals("30 days", texts(R.id.edit_result_number, R.id.unit_result_number));
	}

	@Test
	public void dayCountStaysWholeAcrossAClockChange() {
		press(R.id.btn_days);
		date(true, "2024-3-15");
		date(false, "2024-3-1");
		// Counting each date as (ms + 12 h) / 24 h was a day off only while the time of day lay
		// within the clock change of that cut (New York: 07:00-08:00), so the change (under 12 h,
		// either way) is sized from the clock now.
		final int hour = 3600000, minute = 60000;
		// cut is the current time of day shifted by 12 h, wrapped into one day.
		long cut = (System.currentTimeMillis() + 12 * hour) % (24 * hour);
		// The shift is set just past cut, staying under 12 h either way. If cut is 3 h, shift is 3
		// h 1 min; if cut is 20 h, shift is max(20 h − 1 min − 24 h, 1 min − 12 h) = −(4 h 1 min).
		int shift = (int) (cut < 12 * hour - minute ? cut + minute
				: Math.max(cut - minute - 24 * hour, minute - 12 * hour));
		// The zone must be the default before equals, because the dates are converted when the
		// result is computed; restoreZone undoes this after the test.
		TimeZone.setDefault(zoneWithDst(shift));
		press(R.id.btn_equal);
		// 15 − 1 = 14 whole days despite the clock change between the two dates.
		assertEquals("14", text(R.id.edit_result_number));
	}

	/** A zone at UTC whose clocks move by shift (back if negative) from 2024-03-10 to 2024-11-03. */
	private static TimeZone zoneWithDst(final int shift) {
		TimeZone zone = new TimeZone() {
			@Override
			public int getOffset(int era, int year, int month, int day, int dayOfWeek, int millis) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void setRawOffset(int offsetMillis) {
			}

			@Override
			public int getRawOffset() {
				return 0;
			}

			@Override
			public int getDSTSavings() {
				return shift;
			}

			@Override
			public boolean useDaylightTime() {
				return true;
			}

			@Override
			public boolean inDaylightTime(Date date) {
				return date.getTime() >= 1710028800000L && date.getTime() < 1730592000000L;
			}
		};
		zone.setID("DST test");
		return zone;
	}
}
