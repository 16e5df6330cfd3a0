/*
 * Drives LoanCalcActivity through its keys under a Japanese default locale, after a first launch
 * with the licence accepted. Helpers tap a field frame and then keys, press "=", and read the
 * result dialog, the displayed fields and the history list. equal() resets ShadowDialog first, so
 * a null return means the inputs were refused. Restarts go through destroy and open() on a new
 * controller, so kept history must come from storage rather than the old instance. The @After hook
 * restores the locale that was default when the test object was built.
 */
package com.aldatix.supercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
public class LoanCalcActivityTest {
	/**
	 * Read when the test object is constructed, before start() switches to Locale.JAPAN, so
	 * restoreLocale() puts back the locale other tests expect.
	 */
	private final Locale savedLocale = Locale.getDefault();
	private ActivityController<LoanCalcActivity> controller;
	private LoanCalcActivity a;

	@Before
	public void start() {
		// The locale decides the grouping shown, such as "10,000,000", and that amounts take no
		// decimal point.
		Locale.setDefault(Locale.JAPAN);
		Launcher.acceptLicence();
		open();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(savedLocale);
	}

	private void open() {
		// setup() runs create, start and resume; each call replaces the controller, so restarts
		// must destroy the old one first.
		controller = Robolectric.buildActivity(LoanCalcActivity.class).setup();
		a = controller.get();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void press(int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Indexed by c - '0'; enter() passes any character other than '.', 'x' or '<' here, so a
	 * letter would throw ArrayIndexOutOfBoundsException.
	 */
	private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
			R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};

	/** Taps a frame, then presses the keys: digits, '.' for btn_period, 'x' for btn_x12, '<' for btn_left. */
	private void enter(int frame, String keys) {
		// Tapping the frame first selects the field, so the first key replaces whatever it held
		// rather than appending.
		press(frame);
		for (char c : keys.toCharArray()) {
			press(c == '.' ? R.id.btn_period : c == 'x' ? R.id.btn_x12 : c == '<' ? R.id.btn_left : DIGITS[c - '0']);
		}
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static boolean shown(Dialog d, int id) {
		return d.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Presses "=" and returns the result dialog, or null when none opened. */
	private Dialog equal() {
		// Without the reset, a dialog from an earlier press would be returned and a refused input
		// could not be told apart.
		ShadowDialog.reset();
		press(R.id.btn_equal);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private void close(Dialog d) {
		d.findViewById(R.id.result_close).performClick();
		// The history row appears only once the dialog is closed, so callers must close before
		// reading the list.
		idle();
	}

	/**
	 * Fields are filled in the order amount, bonus, term, rate; each enter() selects its field, so
	 * earlier text is replaced.
	 */
	private Dialog loan(String money, String bonus, String term, String rate) {
		enter(R.id.frame_money, money);
		enter(R.id.frame_bonus, bonus);
		enter(R.id.frame_period, term);
		enter(R.id.frame_rate, rate);
		return equal();
	}

	/** From a shown mode-0 result: early repayment of money after month, way by frame, "=". */
	private Dialog advance(Dialog d, String money, String month, int way) {
		// The advance button switches the screen to early-repayment mode, whose fields replace the
		// loan rows. way is frame_advance_way_period for a shorter term or frame_advance_way_money
		// for a lower payment.
		d.findViewById(R.id.result_advance).performClick();
		idle();
		enter(R.id.frame_advance_money, money);
		enter(R.id.frame_advance_month, month);
		press(way);
		return equal();
	}

	private ListView list() {
		return (ListView) a.findViewById(R.id.list_history);
	}

	/**
	 * The row is tapped with a freshly inflated view, and item then indexes the menu that opens:
	 * in these tests 0 loads the entry back, 4 deletes the row and 5 deletes every row.
	 */
	private void menu(int row, int item) {
		ListView l = list();
		// Resetting makes getLatestAlertDialog return the row menu, not the licence dialog from
		// start().
		ShadowAlertDialog.reset();
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private int colour(int frame) {
		// Casts the frame background to ColorDrawable, so it only works for frames painted with a
		// plain colour.
		return ((ColorDrawable) a.findViewById(frame).getBackground()).getColor();
	}

	@Test
	public void equalPaymentsLoanShowsResultAndAddsRow() {
		assertEquals(a.getString(R.string.loan_word1), text(R.id.static_title));
		// "35x" becomes 35 × 12 = 420 months, which is what edit_period shows.
		Dialog d = loan("10000000", "0", "35x", "1");
		assertEquals("10,000,000", text(R.id.edit_money));
		assertEquals("420", text(R.id.edit_period));
		assertTrue(d.isShowing());
		assertEquals("10,000,000", text(d, R.id.textTotalMoneyValue));
		assertEquals(a.getString(R.string.loan_history_word1), text(d, R.id.textTotalMoneyTitle));
		assertEquals("420", text(d, R.id.textPeriodValue));
		assertEquals("1", text(d, R.id.textRateValue));
		assertEquals(a.getString(R.string.loan_history_word3), text(d, R.id.textMonthPayTitle));
		assertEquals("28,229", text(d, R.id.textMonthPayValue));
		assertEquals("0", text(d, R.id.textBonusPayValue));
		// Total interest is total payment less principal: 11,855,999 − 10,000,000 = 1,855,999.
		assertEquals("1,855,999", text(d, R.id.textTotalInterestValue));
		assertEquals("11,855,999", text(d, R.id.textTotalPayValue));
		assertTrue(shown(d, R.id.resultRow) && !shown(d, R.id.resultRowPrepay) && shown(d, R.id.result_advance));
		// keys are held while the result is open
		press(R.id.btn_ac);
		assertEquals("10,000,000", text(R.id.edit_money));
		close(d);
		assertEquals(1, list().getAdapter().getCount());
		View row = list().getAdapter().getView(0, null, list());
		assertEquals("28,229", ((TextView) row.findViewById(R.id.textMonthPayValue)).getText().toString());
		assertEquals("11,855,999", ((TextView) row.findViewById(R.id.textTotalPayValue)).getText().toString());
	}

	@Test
	public void framesAndEditingKeys() {
		// At start the amount frame is selected; selecting another frame repaints both and swaps
		// the text colours.
		int select = a.getColor(R.color.display_back_select);
		int normal = a.getColor(R.color.display_back_normal);
		assertEquals(select, colour(R.id.frame_money));
		press(R.id.frame_rate);
		assertEquals(select, colour(R.id.frame_rate));
		assertEquals(normal, colour(R.id.frame_money));
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.edit_rate)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) a.findViewById(R.id.edit_money)).getCurrentTextColor());
		// the amount takes at most 10 digits and no point in ja_JP
		enter(R.id.frame_money, "12345678901.");
		assertEquals("1,234,567,890", text(R.id.edit_money));
		press(R.id.btn_left);
		assertEquals("123,456,789", text(R.id.edit_money));
		// selecting a field again: the next digit replaces it, "<" right away empties it
		enter(R.id.frame_money, "5");
		assertEquals("5", text(R.id.edit_money));
		enter(R.id.frame_money, "<");
		assertEquals("", text(R.id.edit_money));
		// term: 4 characters, no point, x12
		enter(R.id.frame_period, "12345.");
		assertEquals("1234", text(R.id.edit_period));
		// 834 × 12 would be 10,008, five characters, and the field stays 834; "30x" gives 360.
		enter(R.id.frame_period, "834x");
		assertEquals("834", text(R.id.edit_period));
		enter(R.id.frame_period, "30x");
		assertEquals("360", text(R.id.edit_period));
		// rate: one point, 6 characters, x12 through decimals
		enter(R.id.frame_rate, ".5.25");
		assertEquals("0.525", text(R.id.edit_rate));
		enter(R.id.frame_rate, "1.2345678");
		assertEquals("1.2345", text(R.id.edit_rate));
		enter(R.id.frame_rate, "0.1x");
		assertEquals("1.2", text(R.id.edit_rate));
		enter(R.id.frame_bonus, "7");
		// AC empties every field, so "=" then opens nothing.
		press(R.id.btn_ac);
		assertEquals("", text(R.id.edit_bonus) + text(R.id.edit_period) + text(R.id.edit_rate));
		assertNull(equal());
	}

	@Test
	public void equalPrincipalKey() {
		// btn_yuan toggles equal-principal repayment and changes the title and the button's label;
		// pressing it again toggles back.
		press(R.id.btn_yuan);
		assertEquals(a.getString(R.string.loan_word3), text(R.id.static_title));
		assertEquals("¯", ((Button) a.findViewById(R.id.btn_yuan)).getText().toString());
		Dialog d = loan("10000000", "0", "420", "1");
		assertEquals(a.getString(R.string.loan_history_word4), text(d, R.id.textMonthPayTitle));
		// 32,143 is month one: 10,000,000 / 420 = 23,810 principal plus 10,000,000 × 1 % / 12 =
		// 8,333 interest.
		assertEquals("32,143", text(d, R.id.textMonthPayValue));
		// Matches equal-principal interest of 8,333.33 × (420 + 1) / 2 = 1,754,167.
		assertEquals("1,754,167", text(d, R.id.textTotalInterestValue));
		assertEquals("11,754,167", text(d, R.id.textTotalPayValue));
		close(d);
		press(R.id.btn_yuan);
		assertEquals(a.getString(R.string.loan_word1), text(R.id.static_title));
		assertEquals("§", ((Button) a.findViewById(R.id.btn_yuan)).getText().toString());
	}

	@Test
	public void bonusPortion() {
		// 10,000,000 of the 30,000,000 is the bonus portion; the total 35,588,601 is 30,000,000
		// plus 5,588,601 interest.
		Dialog d = loan("30000000", "10000000", "420", "1");
		assertEquals("10,000,000", text(d, R.id.textBonusMoneyValue));
		assertEquals("56,457", text(d, R.id.textMonthPayValue));
		assertEquals("169,666", text(d, R.id.textBonusPayValue));
		assertEquals("5,588,601", text(d, R.id.textTotalInterestValue));
		assertEquals("35,588,601", text(d, R.id.textTotalPayValue));
	}

	@Test
	public void twoStageRates() {
		enter(R.id.frame_period, "420");
		// btn_rate turns on two-stage rates, shown by its text colour, and swaps the single term
		// and rate rows for first- and second-stage rows.
		press(R.id.btn_rate);
		assertEquals(Color.rgb(240, 111, 41), ((Button) a.findViewById(R.id.btn_rate)).getCurrentTextColor());
		assertTrue(shown(R.id.tableRowPeriod2) && shown(R.id.tableRowRate2));
		assertTrue(!shown(R.id.tableRowPeriod) && !shown(R.id.tableRowRate));
		enter(R.id.frame_money, "30000000");
		enter(R.id.frame_bonus, "0");
		enter(R.id.frame_period2st, "120");
		enter(R.id.frame_period2ed, "420");
		enter(R.id.frame_rate2st, "1");
		enter(R.id.frame_rate2ed, "2");
		Dialog d = equal();
		// The dialog shows one monthly payment per stage: months 1 to 120 at 1 % and the rest of
		// the 420 at 2 %.
		assertTrue(shown(d, R.id.tableRowMonthPay2) && !shown(d, R.id.tableRowMonthPay));
		assertEquals("120", text(d, R.id.textPeriod2StValue));
		assertEquals("420", text(d, R.id.textPeriod2EdValue));
		assertEquals("2", text(d, R.id.textRate2EdValue));
		assertEquals("84,686", text(d, R.id.textMonthPay2StValue));
		assertEquals("95,243", text(d, R.id.textMonthPay2EdValue));
		assertEquals("8,735,139", text(d, R.id.textTotalInterestValue));
		assertEquals("38,735,139", text(d, R.id.textTotalPayValue));
		close(d);
		// back to one rate: terms and rates emptied, amounts kept
		press(R.id.btn_rate);
		assertEquals(Color.WHITE, ((Button) a.findViewById(R.id.btn_rate)).getCurrentTextColor());
		assertTrue(shown(R.id.tableRowPeriod) && !shown(R.id.tableRowPeriod2));
		assertEquals("30,000,000", text(R.id.edit_money));
		assertEquals("", text(R.id.edit_period) + text(R.id.edit_rate2st));
		assertNull(equal());
	}

	@Test
	public void paymentEntryGivesPrincipal() {
		// Payment mode takes a monthly payment instead of an amount and reports the principal it
		// repays.
		press(R.id.btn_payment);
		assertEquals(a.getString(R.string.loan_word7), text(R.id.title_money));
		assertEquals(a.getString(R.string.loan_word9), text(R.id.title_bonus));
		assertEquals(a.getString(R.string.loan_word2), text(R.id.static_title));
		Dialog d = loan("28229", "0", "420", "1");
		assertEquals(a.getString(R.string.loan_history_word2), text(d, R.id.textTotalMoneyTitle));
		// 28,229 is the rounded payment for 10,000,000, so the principal comes back 152 higher.
		// The total is 28,229 × 420 = 11,856,180, and interest is 11,856,180 − 10,000,152 =
		// 1,856,028.
		assertEquals("10,000,152", text(d, R.id.textTotalMoneyValue));
		assertEquals("28,229", text(d, R.id.textMonthPayValue));
		assertEquals("1,856,028", text(d, R.id.textTotalInterestValue));
		assertEquals("11,856,180", text(d, R.id.textTotalPayValue));
		close(d);
		// equal principal from the first payment: 32,143 * 420 / (1 + 1 % / 12 * 420)
		press(R.id.btn_yuan);
		assertEquals(a.getString(R.string.loan_word4), text(R.id.static_title));
		assertEquals(a.getString(R.string.loan_word8), text(R.id.title_money));
		d = loan("32143", "0", "420", "1");
		// 32,143 × 420 / (1 + 0.01 / 12 × 420) = 13,500,060 / 1.35 = 10,000,044.
		assertEquals("10,000,044", text(d, R.id.textTotalMoneyValue));
		assertEquals("11,754,218", text(d, R.id.textTotalPayValue));
	}

	@Test
	public void earlyRepaymentShortensTerm() {
		Dialog d = loan("10000000", "0", "420", "1");
		d.findViewById(R.id.result_advance).performClick();
		idle();
		// The advance button leaves the loan rows hidden and the early-repayment rows shown, with
		// a new title.
		assertTrue(shown(R.id.tableRowAdvanceMoney) && shown(R.id.tableRowAdvanceWay));
		assertTrue(!shown(R.id.tableRowMoney) && !shown(R.id.tableRowPeriod));
		assertEquals(a.getString(R.string.loan_word12), text(R.id.static_title));
		// the flag keys do nothing in mode 1
		press(R.id.btn_yuan);
		assertEquals(a.getString(R.string.loan_word12), text(R.id.static_title));
		enter(R.id.frame_advance_money, "1000000");
		// The month unit label differs for 1 and for 12, so both are checked.
		enter(R.id.frame_advance_month, "1");
		assertEquals(a.getString(R.string.loan_word23), text(R.id.unit_advance_month));
		enter(R.id.frame_advance_month, "12");
		assertEquals(a.getString(R.string.loan_word21), text(R.id.unit_advance_month));
		press(R.id.frame_advance_way_period);
		assertTrue(shown(R.id.check_advance_way_period) && !shown(R.id.check_advance_way_money));
		d = equal();
		assertEquals("1,000,000 yen repaid after 12 months: shorter term", text(d, R.id.textViewTitle));
		assertTrue(!shown(d, R.id.resultRow) && shown(d, R.id.resultRowPrepay) && !shown(d, R.id.result_advance));
		// The "before" and "after" columns compare the loan without and with the repayment: the
		// term drops from 420 to 372 months, and interest drops by 1,855,999 − 1,479,025 =
		// 376,974.
		assertEquals("11,855,999", text(d, R.id.textPrepayTotalPayValue));
		assertEquals("11,479,025", text(d, R.id.textPrepayTotalPayValue2));
		assertEquals("1,855,999", text(d, R.id.textPrepayTotalInterestValue));
		assertEquals("1,479,025", text(d, R.id.textPrepayTotalInterestValue2));
		assertEquals("420", text(d, R.id.textPrepayPeriodValue));
		assertEquals("372", text(d, R.id.textPrepayPeriodValue2));
		close(d);
		// Both the loan and the early repayment added a row.
		assertEquals(2, list().getAdapter().getCount());
		// AC returns to the loan fields
		press(R.id.btn_ac);
		assertTrue(shown(R.id.tableRowMoney) && !shown(R.id.tableRowAdvanceMoney));
		assertEquals(a.getString(R.string.loan_word1), text(R.id.static_title));
	}

	@Test
	public void twoStageEarlyRepaymentShortensSecondStage() {
		press(R.id.btn_rate);
		enter(R.id.frame_money, "30000000");
		enter(R.id.frame_bonus, "0");
		enter(R.id.frame_period2st, "120");
		enter(R.id.frame_period2ed, "420");
		enter(R.id.frame_rate2st, "1");
		enter(R.id.frame_rate2ed, "2");
		Dialog d = advance(equal(), "1000000", "12", R.id.frame_advance_way_period);
		// Only the second stage is shortened: the first stays 120 months, while the end moves from
		// 420 to 402.
		assertTrue(shown(d, R.id.tableRowPrepayPeriod2) && !shown(d, R.id.tableRowPeriod2));
		assertEquals("120", text(d, R.id.textPrepayPeriod2StValue2));
		assertEquals("420", text(d, R.id.textPrepayPeriod2EdValue));
		assertEquals("402", text(d, R.id.textPrepayPeriod2EdValue2));
		assertEquals("38,735,139", text(d, R.id.textPrepayTotalPayValue));
		assertEquals("37,958,372", text(d, R.id.textPrepayTotalPayValue2));
		assertEquals("7,958,372", text(d, R.id.textPrepayTotalInterestValue2));
	}

	@Test
	public void earlyRepaymentLowersPayment() {
		// In the lower-payment way the term stays 420, and the monthly payment falls from 28,229
		// to 25,336.
		Dialog d = advance(loan("10000000", "0", "420", "1"), "1000000", "12", R.id.frame_advance_way_money);
		assertTrue(shown(R.id.check_advance_way_money) && !shown(R.id.check_advance_way_period));
		assertEquals("1,000,000 yen repaid after 12 months: lower payment", text(d, R.id.textViewTitle));
		assertTrue(shown(d, R.id.tableRowPrepayMonthPay) && !shown(d, R.id.tableRowMonthPay));
		assertEquals("28,229", text(d, R.id.textPrepayMonthPayValue));
		assertEquals("25,336", text(d, R.id.textPrepayMonthPayValue2));
		assertEquals("11,675,972", text(d, R.id.textPrepayTotalPayValue2));
		assertEquals("1,675,972", text(d, R.id.textPrepayTotalInterestValue2));
	}

	@Test
	public void equalPrincipalLowerPaymentShowsNewFirstPayment() {
		press(R.id.btn_yuan);
		Dialog d = advance(loan("10000000", "0", "420", "1"), "1000000", "12", R.id.frame_advance_way_money);
		// After 12 principal parts of 23,810 the balance is 9,714,286; less the 1,000,000 repaid,
		// this leaves the 8,714,286 used below.
		assertEquals("32,143", text(d, R.id.textPrepayMonthPayValue));
		// month 13: 8,714,286 / 408 principal + 8,714,286 * 1 % / 12 interest
		assertEquals("28,620", text(d, R.id.textPrepayMonthPayValue2));
		assertEquals("11,583,750", text(d, R.id.textPrepayTotalPayValue2));
		assertEquals("1,583,750", text(d, R.id.textPrepayTotalInterestValue2));
	}

	@Test
	public void equalPrincipalLowerPaymentInSecondStage() {
		press(R.id.btn_yuan);
		press(R.id.btn_rate);
		enter(R.id.frame_money, "30000000");
		enter(R.id.frame_bonus, "0");
		enter(R.id.frame_period2st, "120");
		enter(R.id.frame_period2ed, "420");
		enter(R.id.frame_rate2st, "1");
		enter(R.id.frame_rate2ed, "2");
		Dialog d = advance(equal(), "1000000", "130", R.id.frame_advance_way_money);
		// 107,143 is month 121, the first at 2 %: 30,000,000 − 120 × 71,429 = 21,428,571, giving
		// 71,429 principal plus 35,714 interest. After month 130 and the repayment, 19,714,286
		// remains.
		assertEquals("107,143", text(d, R.id.textPrepayMonthPay2EdValue));
		// month 131: 19,714,286 / 290 principal + 19,714,286 * 2 % / 12 interest
		assertEquals("100,837", text(d, R.id.textPrepayMonthPay2EdValue2));
	}

	@Test
	public void refusedInputsOpenNothing() {
		// Refused, in order: a bonus above the amount, an empty bonus, a zero rate, and a 1,000
		// bonus on a five-month term.
		assertNull(loan("1000000", "2000000", "420", "1"));
		assertNull(loan("1000000", "<", "420", "1"));
		assertNull(loan("1000000", "0", "420", "0.0"));
		assertNull(loan("1000000", "1000", "5", "1"));
		press(R.id.btn_rate);
		// A first stage as long as the whole term is refused.
		enter(R.id.frame_period2st, "420");
		enter(R.id.frame_period2ed, "420");
		enter(R.id.frame_rate2st, "1");
		enter(R.id.frame_rate2ed, "2");
		assertNull(equal());
		press(R.id.btn_rate);
		Dialog d = loan("1000000", "0", "420", "1");
		d.findViewById(R.id.result_advance).performClick();
		idle();
		// Repaying 1,000,001 of a 1,000,000 loan is refused.
		enter(R.id.frame_advance_money, "1000001");
		enter(R.id.frame_advance_month, "12");
		assertNull(equal());
		// Only the one accepted loan added a row.
		assertEquals(1, list().getAdapter().getCount());
	}

	@Test
	public void formulaLoadsEntryBackIntoBoxes() {
		close(loan("10000000", "0", "420", "1"));
		press(R.id.btn_rate);
		enter(R.id.frame_money, "30000000");
		enter(R.id.frame_bonus, "0");
		enter(R.id.frame_period2st, "120");
		enter(R.id.frame_period2ed, "420");
		enter(R.id.frame_rate2st, "1");
		enter(R.id.frame_rate2ed, "2");
		close(equal());
		// Row 0 is the single-rate loan and row 1 the two-stage loan. Loading either restores its
		// mode as well as its numbers, so "=" reproduces the stored result.
		menu(0, 0);
		assertEquals("10,000,000", text(R.id.edit_money));
		assertEquals("0", text(R.id.edit_bonus));
		assertEquals("420", text(R.id.edit_period));
		assertEquals("1", text(R.id.edit_rate));
		assertTrue(shown(R.id.tableRowPeriod) && !shown(R.id.tableRowPeriod2));
		assertEquals("28,229", text(equal(), R.id.textMonthPayValue));
		// equal() does not close its dialog, so the latest one is closed here before the next row
		// menu.
		close(ShadowDialog.getLatestDialog());
		menu(1, 0);
		assertTrue(shown(R.id.tableRowPeriod2) && !shown(R.id.tableRowPeriod));
		assertEquals("120", text(R.id.edit_period2st));
		assertEquals("420", text(R.id.edit_period2ed));
		assertEquals("1", text(R.id.edit_rate2st));
		assertEquals("2", text(R.id.edit_rate2ed));
		assertEquals("84,686", text(equal(), R.id.textMonthPay2StValue));
	}

	@Test
	public void formulaFromEarlyRepaymentModeReturnsToLoanFields() {
		close(advance(loan("10000000", "0", "420", "1"), "1000000", "12", R.id.frame_advance_way_period));
		// Loading the early-repayment row goes back to loan mode with the loan's own inputs, and
		// the advance button shows again.
		menu(1, 0);
		assertTrue(shown(R.id.tableRowMoney) && shown(R.id.tableRowPeriod) && !shown(R.id.tableRowAdvanceMoney));
		assertEquals("420", text(R.id.edit_period));
		assertEquals("1", text(R.id.edit_rate));
		Dialog d = equal();
		assertTrue(shown(d, R.id.result_advance));
		assertEquals("28,229", text(d, R.id.textMonthPayValue));
	}

	@Test
	public void deleteAndDeleteAllAndRestart() {
		close(loan("10000000", "0", "420", "1"));
		close(loan("20000000", "0", "420", "1"));
		close(loan("30000000", "0", "420", "1"));
		// Rows are kept oldest first: deleting row 1 of three leaves the 30,000,000 loan at index
		// 1.
		menu(1, 4);
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("30,000,000", ((LoanHistoryEntry) list().getAdapter().getItem(1)).getTotalMoney());
		// The full teardown proves that the deletion was stored, not just removed from the
		// adapter.
		controller.pause().stop().destroy();
		open();
		assertEquals(2, list().getAdapter().getCount());
		View row = list().getAdapter().getView(1, null, list());
		assertEquals("30,000,000", ((TextView) row.findViewById(R.id.textTotalMoneyValue)).getText().toString());
		menu(0, 5);
		assertEquals(0, list().getAdapter().getCount());
		controller.pause().stop().destroy();
		open();
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void helpImageFollowsMode() {
		View hint = a.findViewById(R.id.hintView);
		// Menu item 2 shows the help image, and a tap hides it. The image follows the mode:
		// back_help_loan for loan fields, back_help_loan2 after switching to early repayment.
		shadowOf(a).clickMenuItem(2);
		assertTrue(hint.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.back_help_loan, shadowOf(hint.getBackground()).getCreatedFromResId());
		hint.performClick();
		assertTrue(hint.getVisibility() == View.GONE);
		Dialog d = loan("10000000", "0", "420", "1");
		d.findViewById(R.id.result_advance).performClick();
		idle();
		shadowOf(a).clickMenuItem(2);
		assertEquals(R.drawable.back_help_loan2, shadowOf(hint.getBackground()).getCreatedFromResId());
	}

	@Test
	public void recycledRowDropsStaleEarlyRepaymentRows() {
		// Rows are 0 loan, 1 lower-payment repayment, 2 loan, 3 shorter-term repayment; both loans
		// carry a bonus, so row 1 shows its prepay bonus row.
		close(advance(loan("30000000", "10000000", "420", "1"), "1000000", "12", R.id.frame_advance_way_money));
		press(R.id.btn_ac);
		close(advance(loan("30000000", "10000000", "420", "1"), "1000000", "12", R.id.frame_advance_way_period));
		ListView l = list();
		View row = l.getAdapter().getView(1, null, l);
		assertTrue(row.findViewById(R.id.tableRowPrepayBonusPay).getVisibility() == View.VISIBLE);
		// Passing row 1's view as convertView for row 3 must reuse it and hide the rows that only
		// the lower-payment way shows.
		assertSame(row, l.getAdapter().getView(3, row, l));
		assertTrue(row.findViewById(R.id.tableRowPrepayPeriod).getVisibility() == View.VISIBLE);
		assertTrue(row.findViewById(R.id.tableRowPrepayMonthPay).getVisibility() == View.GONE);
		assertTrue(row.findViewById(R.id.tableRowPrepayBonusPay).getVisibility() == View.GONE);
		assertTrue(row.findViewById(R.id.tableRowBonusPay).getVisibility() == View.VISIBLE);
	}
}
