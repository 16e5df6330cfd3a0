/*
 * Drives MathCalcActivity through its key buttons after a first launch with the licence accepted,
 * then reads the result line, the recent-lines views and the history list. type() maps characters
 * to key ids, and each press must find a click listener. History rows are worked through their tap
 * menu, options through a menu built freshly from the activity. Long-press timing on AC is driven
 * by raw touch events and an idled main looper. restart() tears the activity down fully, so kept
 * lines and rows must come from storage.
 */
package com.aldatix.supercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MathCalcActivityTest {
	private ActivityController<MathCalcActivity> controller;
	private MathCalcActivity activity;

	@Before
	public void start() {
		Launcher.acceptLicence();
		open();
	}

	private void open() {
		// Window focus is reported as for a shown window before the activity is handed to tests.
		controller = Robolectric.buildActivity(MathCalcActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
	}

	private void restart() {
		// Destroying and rebuilding proves state survives through storage, since no instance state
		// is carried over.
		controller.pause().stop().destroy();
		open();
	}

	/** Presses keys of the first page: digits . + - * / ( ) % = and T (tax), A (Ans), S (sign), B (backspace), C (AC). */
	private void type(String keys) {
		for (char c : keys.toCharArray()) {
			int id;
			switch (c) {
			case '.': id = R.id.btn_period; break;
			case '+': id = R.id.btn_add; break;
			case '-': id = R.id.btn_sub; break;
			case '*': id = R.id.btn_mul; break;
			case '/': id = R.id.btn_div; break;
			case '(': id = R.id.btn_lparent; break;
			case ')': id = R.id.btn_rparent; break;
			case '%': id = R.id.btn_percent; break;
			case '=': id = R.id.btn_equal; break;
			case 'T': id = R.id.btn_tax; break;
			case 'A': id = R.id.btn_ans; break;
			case 'S': id = R.id.btn_sign; break;
			case 'B': id = R.id.btn_left; break;
			case 'C': id = R.id.btn_ac; break;
			// Any other character indexes the digit table by c - '0', so an unmapped letter throws
			// ArrayIndexOutOfBoundsException.
			default:
				id = new int[] {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5,
						R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9}[c - '0'];
			}
			press(id);
		}
	}

	private void press(int... ids) {
		for (int id : ids) {
			// performClick() returns true only when a click listener ran, so a key with no handler
			// fails here.
			assertTrue(activity.findViewById(id).performClick());
		}
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String result() {
		return text(R.id.txtResultView);
	}

	private String calc(String keys) {
		type(keys);
		return result();
	}

	/** AC, a function key, then keys. */
	private String fn(int key, String keys) {
		// AC first, so each function starts from an empty input.
		type("C");
		press(key);
		return calc(keys);
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.list_history);
	}

	private String row(int pos) {
		View view = list().getAdapter().getView(pos, null, list());
		return ((TextView) view.findViewById(R.id.toptext)).getText().toString();
	}

	/** Taps a history row and picks a menu entry (Math's menu lists codes 0-6 in order). */
	private void rowMenu(int pos, int code) {
		ListView list = list();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The menu must hold seven items, so codes 0 to 6 match positions. Here 0 inserts the
		// answer, 1 the formula, 2 copies, 5 deletes the row and 6 deletes all.
		assertEquals(7, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(code);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void optionsMenu(int titleRes) {
		// A new RoboMenu is filled through onCreateOptionsMenu and searched by title; if no title
		// matches, the test fails with an AssertionError.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(activity.getString(titleRes))) {
				activity.onOptionsItemSelected(item);
				return;
			}
		}
		throw new AssertionError("no menu item");
	}

	private void touchAc(int action) {
		long now = SystemClock.uptimeMillis();
		// The event lands at (5, 5), inside the AC button, so the button itself sees the press.
		activity.findViewById(R.id.btn_ac).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
	}

	@Test
	public void digitsAndOperatorsWithPrecedence() {
		assertEquals("0", result());
		assertEquals(Color.rgb(0x84, 0x82, 0x84), ((TextView) activity.findViewById(R.id.txtResultView)).getCurrentTextColor());
		// Multiplication binds first: 12 + 3 × 4 = 24.
		assertEquals("12+3C4", calc("12+3*4"));
		assertEquals("24", calc("="));
		assertEquals("12+3C4 F 24", text(R.id.txtHistoryView1));
		assertEquals("12+3C4F24", row(0));
		assertEquals("3", calc("8-3-2="));
		assertEquals("0.3333333333", calc("1/3="));
		// This matches the shown ten-decimal value, 0.3333333333 × 3 = 0.9999999999, rather than
		// 1.
		assertEquals("0.9999999999", calc("*3="));
		// a second operator replaces the first; none starts an input
		assertEquals("5B", calc("C5+-*/"));
		assertEquals("0", calc("C+*"));
	}

	@Test
	public void digitAndDecimalLimits() {
		assertEquals("0.", calc("."));
		assertEquals("0.3", calc("C0.1+0.2="));
		assertEquals("1.5", calc("1.5."));
		assertEquals("5", calc("C05"));
		// Sixteen digits are capped at fifteen, and 999,999,999,999,999 × 10 switches to E
		// notation.
		assertEquals("123,456,789,012,345", calc("C1234567890123456"));
		assertEquals("1.0E16", calc("C999999999999999*10="));
		// At most ten decimals are kept; the eleventh digit is ignored.
		assertEquals("1.1234567890", calc("C1.12345678901"));
		assertEquals("12,345.1234567890", calc("C12345.12345678901"));
	}

	@Test
	public void bracketsAndImpliedMultiplication() {
		// A closing bracket with none open is ignored.
		assertEquals("0", calc(")"));
		// A number before "(" is multiplied in, and "=" closes the open bracket: 2 × (1 + 2) = 6.
		assertEquals("2C(1+2", calc("2(1+2"));
		assertEquals("6", calc("="));
		assertEquals("2C(1+2) F 6", text(R.id.txtHistoryView1));
		assertEquals("(1+2)C4", calc("C(1+2)4"));
		assertEquals("12", calc("="));
		// Neither an operator nor ")" right after "(" is taken.
		assertEquals("(", calc("C(*"));
		assertEquals("(", calc(")"));
	}

	@Test
	public void percentAndFactorial() {
		assertEquals("200+10%", calc("200+10%"));
		// "10%" is taken as 0.1, so 200 + 10% = 200.1.
		assertEquals("200.1", calc("="));
		press(R.id.btn_5, R.id.btn_factorial);
		assertEquals("5Q", result());
		assertEquals("120", calc("="));
		press(R.id.btn_1, R.id.btn_7, R.id.btn_1, R.id.btn_factorial, R.id.btn_equal);
		// 171! is past the largest double, so the error mark shows.
		assertEquals("{", result());
		// x! after an operator is refused
		assertEquals("3+", calc("3+"));
		press(R.id.btn_factorial);
		assertEquals("3+", result());
	}

	@Test
	public void taxKey() {
		// The tax key multiplies by 1.08 and wraps a pending sum in brackets: (1 + 2) × 1.08 =
		// 3.24.
		assertEquals("100C1.08", calc("100T"));
		assertEquals("108", calc("="));
		assertEquals("(1+2)C1.08", calc("1+2T"));
		assertEquals("3.24", calc("="));
		assertEquals("(2C(1+2))C1.08", calc("C(2(1+2T"));
		assertEquals("3+", calc("C3+T"));
	}

	@Test
	public void signKey() {
		assertEquals("-", calc("S"));
		assertEquals("-5", calc("5"));
		assertEquals("5", calc("S"));
		// The sign key on a number after an operator wraps it as "(-4", so 3 + (−4) = −1.
		assertEquals("3+(-4", calc("C3+4S"));
		assertEquals("-1", calc("="));
		assertEquals("1", calc("S"));
	}

	@Test
	public void backspaceKeys() {
		assertEquals("12", calc("123B"));
		assertEquals("12", calc("+B"));
		// btn_left2 is a second backspace; two presses empty "12" to "0".
		press(R.id.btn_left2, R.id.btn_left2);
		assertEquals("0", result());
		// Backspace after "=" clears the result to 0.
		assertEquals("0", calc("1+2=B"));
	}

	@Test
	public void acTap() {
		// A digit typed after a result is cleared by AC to "0" in the starting grey; the recent
		// line stays.
		assertEquals("0", calc("1+2=4C"));
		assertEquals(Color.rgb(0x84, 0x82, 0x84), ((TextView) activity.findViewById(R.id.txtResultView)).getCurrentTextColor());
		type("4");
		press(R.id.btn_ac2);
		assertEquals("0", result());
		assertEquals("1+2 F 3", text(R.id.txtHistoryView1));
	}

	@Test
	public void acHeldThreeSecondsClearsInputAndLines() {
		type("1+2=4");
		touchAc(MotionEvent.ACTION_DOWN);
		// Nothing is cleared at 2,900 ms; by 3,100 ms input and recent lines are gone, but the
		// history list keeps its row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals("1+2 F 3", text(R.id.txtHistoryView1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("0", result());
		assertEquals("", text(R.id.txtHistoryView1));
		assertEquals(1, list().getAdapter().getCount());

		type("5+6=7");
		// Releasing before three seconds cancels the long-press clear.
		touchAc(MotionEvent.ACTION_DOWN);
		touchAc(MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("5+6 F 11", text(R.id.txtHistoryView1));

		// a page drag started while AC is held cancels the clear
		type("7");
		touchAc(MotionEvent.ACTION_DOWN);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.keypad);
		assertTrue(pager.beginFakeDrag());
		pager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("5+6 F 11", text(R.id.txtHistoryView1));
	}

	@Test
	public void optionsClearKeepsList() {
		// The options clear empties the result and recent lines but leaves the stored row.
		type("1+2=");
		optionsMenu(R.string.menu_clear);
		assertEquals("0", result());
		assertEquals("", text(R.id.txtHistoryView1));
		assertEquals("1+2F3", row(0));
	}

	@Test
	public void ansStepsBackAndWraps() {
		type("A");
		assertEquals("0", result());
		// Ans inserts the latest result, 7; each further press steps back one entry, 3, then wraps
		// to 7.
		type("1+2=3+4=5+A");
		assertEquals("5+7", result());
		assertEquals("5+3", calc("A"));
		assertEquals("5+7", calc("A"));
		assertEquals("12", calc("="));
		// after a value Ans is multiplied in; error entries are skipped
		assertEquals("2C12", calc("2A"));
		assertEquals("{", calc("C1/0="));
		assertEquals("12", calc("CA"));
	}

	@Test
	public void piAndRand() {
		press(R.id.btn_pi);
		assertEquals("_", result());
		assertEquals("3.1415926536", calc("="));
		type("2");
		press(R.id.btn_pi);
		assertEquals("2C_", result());
		assertEquals("6.2831853072", calc("="));
		press(R.id.btn_ac, R.id.btn_rand);
		assertEquals("`", result());
		// Rand gives a value in [0, 1).
		double r = Double.parseDouble(calc("="));
		assertTrue(r >= 0 && r < 1);
	}

	@Test
	public void keypadPagesSwipe() {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.keypad);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		pager.beginFakeDrag();
		// Dragging left by 80 % of the width settles on page 1, whose view holds btn_sin.
		pager.fakeDragBy(-pager.getWidth() * 0.8f);
		pager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, pager.getCurrentItem());
		assertNotNull(pager.getChildAt(1).findViewById(R.id.btn_sin));
	}

	@Test
	public void scientificKeysFirstRows() {
		Button deg = (Button) activity.findViewById(R.id.btn_deg);
		assertEquals("^", deg.getText().toString());
		// In the starting mode sin 90 = 1 and tan 90 is an error, so angles are in degrees. After
		// btn_deg, sin 90 = 0.8939966636, the value for 90 radians.
		press(R.id.btn_sin);
		assertEquals("U(", result());
		assertEquals("1", calc("90="));
		assertEquals("U(90) F 1", text(R.id.txtHistoryView1));
		assertEquals("0", fn(R.id.btn_cos, "90="));
		assertEquals("1", fn(R.id.btn_tan, "45="));
		assertEquals("{", fn(R.id.btn_tan, "90="));
		press(R.id.btn_deg);
		assertEquals("L", deg.getText().toString());
		assertEquals("0.8939966636", fn(R.id.btn_sin, "90="));
		press(R.id.btn_deg);
		assertEquals("^", deg.getText().toString());
		// ln 10 = 2.302585093 is 2.3025850930 with the trailing zero dropped; likewise tanh 1
		// shows 0.761594156.
		assertEquals("2.302585093", fn(R.id.btn_ln, "10="));
		assertEquals("3", fn(R.id.btn_log, "1000="));
		// log 0, √(−4) and 1/0 give the error mark; btn_ee with 2 gives 10² = 100.
		assertEquals("{", fn(R.id.btn_log, "0="));
		assertEquals("3", fn(R.id.btn_root, "9="));
		assertEquals("{", fn(R.id.btn_root, "S4="));
		assertEquals("9", fn(R.id.btn_x2, "3="));
		assertEquals("8", fn(R.id.btn_x3, "2="));
		assertEquals("0.25", fn(R.id.btn_1px, "4="));
		assertEquals("{", fn(R.id.btn_1px, "0="));
		assertEquals("100", fn(R.id.btn_ee, "2="));
		assertEquals("2.7182818285", fn(R.id.btn_ex, "1="));
		assertEquals("1.1752011936", fn(R.id.btn_sinh, "1="));
		assertEquals("1.5430806348", fn(R.id.btn_cosh, "1="));
		assertEquals("0.761594156", fn(R.id.btn_tanh, "1="));
		// a function after a value is multiplied in and its bracket closed by =
		press(R.id.btn_2, R.id.btn_x2);
		// The function after 2 is multiplied in, and "=" closes its bracket: 2 × 3² = 18.
		assertEquals("2CN(", result());
		assertEquals("18", calc("3="));
	}

	@Test
	public void secondKeySwitchesRows() {
		Button second = (Button) activity.findViewById(R.id.btn_2nd);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tableRow1st1).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tableRow2nd2).getVisibility());
		assertEquals(Color.WHITE, second.getCurrentTextColor());
		// 2nd hides the first function rows, shows the inverse rows and colours its own text; a
		// second press swaps back.
		press(R.id.btn_2nd);
		assertEquals(View.GONE, activity.findViewById(R.id.tableRow1st2).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tableRow2nd1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tableRow2nd2).getVisibility());
		assertEquals(Color.rgb(0xf0, 0x6f, 0x29), second.getCurrentTextColor());
		assertEquals("90", fn(R.id.btn_sininv, "1="));
		assertEquals("{", fn(R.id.btn_sininv, "2="));
		assertEquals("90", fn(R.id.btn_cosinv, "0="));
		assertEquals("45", fn(R.id.btn_taninv, "1="));
		assertEquals("3", fn(R.id.btn_log2, "8="));
		// asinh 1 = 0.8813735870 shown without its trailing zero, and 2¹⁰ is grouped as 1,024.
		assertEquals("0.881373587", fn(R.id.btn_sinhinv, "1="));
		assertEquals("0", fn(R.id.btn_coshinv, "1="));
		assertEquals("{", fn(R.id.btn_coshinv, "0.5="));
		assertEquals("0.5493061443", fn(R.id.btn_tanhinv, "0.5="));
		assertEquals("1,024", fn(R.id.btn_2x, "10="));
		press(R.id.btn_deg);
		// After btn_deg the inverse gives radians: asin 1 = π / 2.
		assertEquals("1.5707963268", fn(R.id.btn_sininv, "1="));
		press(R.id.btn_2nd);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tableRow1st1).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tableRow2nd1).getVisibility());
		assertEquals(Color.WHITE, second.getCurrentTextColor());
	}

	@Test
	public void powersAndRoots() {
		// x^y with no number before it is ignored.
		press(R.id.btn_xy);
		assertEquals("0", result());
		type("2");
		press(R.id.btn_xy);
		assertEquals("2P(", result());
		assertEquals("8", calc("3)="));
		type("3");
		press(R.id.btn_rxy);
		assertEquals("2", calc("8="));
		type("3");
		press(R.id.btn_rxy);
		// The cube root of −8 is −2, but a square root of −8 and 0 to the power −1 are errors.
		assertEquals("-2", calc("S8="));
		type("2");
		press(R.id.btn_rxy);
		assertEquals("{", calc("S8="));
		type("0");
		press(R.id.btn_xy);
		assertEquals("{", calc("S1="));
		type("C(S8)");
		press(R.id.btn_xy);
		// (−8)³ = −512, while (−8)^0.5 is an error.
		assertEquals("-512", calc("3="));
		type("C(S8)");
		press(R.id.btn_xy);
		assertEquals("{", calc("0.5="));
	}

	@Test
	public void chainedPowersKeepEveryPower() {
		type("2");
		press(R.id.btn_xy);
		type("3)");
		press(R.id.btn_xy);
		type("2)");
		// The bracketed powers are kept in order: (2³)² = 64.
		assertEquals("2P(3)P(2)", result());
		assertEquals("64", calc("="));
		type("2");
		press(R.id.btn_xy);
		type("2");
		press(R.id.btn_xy);
		// Here the brackets nest: 2^(2³) = 2⁸ = 256.
		assertEquals("256", calc("3))="));
	}

	@Test
	public void errorMarkBlocksUntilNewInput() {
		assertEquals("{", calc("1/0="));
		assertEquals("1B0 F {", text(R.id.txtHistoryView1));
		assertEquals("1B0F{", row(0));
		// Operators, "=" and functions leave the error mark and add no row; a digit starts fresh
		// input.
		assertEquals("{", calc("+="));
		press(R.id.btn_sin);
		assertEquals("{", result());
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("5", calc("5"));
		assertEquals("6", calc("+1="));
	}

	@Test
	public void recentLinesAndListKeptAcrossRestart() {
		for (int i = 1; i <= 9; i++) {
			type(i + "+1=");
		}
		assertEquals("9+1 F 10", text(R.id.txtHistoryView1));
		assertEquals("2+1 F 3", text(R.id.txtHistoryView8));
		restart();
		// After restart the input is back to "0", while the lines and all nine rows (oldest first)
		// return and Ans still finds 10.
		assertEquals("0", result());
		assertEquals("9+1 F 10", text(R.id.txtHistoryView1));
		assertEquals("2+1 F 3", text(R.id.txtHistoryView8));
		assertEquals(9, list().getAdapter().getCount());
		assertEquals("1+1F2", row(0));
		assertEquals("9+1F10", row(8));
		assertEquals("10", calc("A"));
	}

	@Test
	public void historyMenuAnswerFormulaDelete() {
		type("12+3=1/0=");
		rowMenu(0, 0);
		assertEquals("15", result());
		assertEquals("17", calc("+2="));
		rowMenu(0, 1);
		assertEquals("12+3", result());
		assertEquals("15", calc("="));
		// Rows are 12+3, 1/0, 15+2 and 12+3 again.
		assertEquals(4, list().getAdapter().getCount());

		rowMenu(0, 2);
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("15", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// Copying the error row puts historyformat_math2 on the clipboard instead of the error
		// mark.
		rowMenu(1, 2);
		assertEquals(activity.getString(R.string.historyformat_math2), clip.getPrimaryClip().getItemAt(0).getText().toString());

		// Deleting the error row shifts 15+2 to index 1, and neither delete touches the recent
		// lines.
		rowMenu(1, 5);
		assertEquals(3, list().getAdapter().getCount());
		assertEquals("15+2F17", row(1));
		assertEquals("12+3 F 15", text(R.id.txtHistoryView1));
		rowMenu(0, 6);
		assertEquals(0, list().getAdapter().getCount());
		assertEquals("12+3 F 15", text(R.id.txtHistoryView1));
		restart();
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void formulaEditLeavesStoredEntry() {
		type("12+3=");
		rowMenu(0, 1);
		// Editing a loaded formula leaves the stored row as it was; only the new sum is added.
		assertEquals("12+34", calc("4"));
		assertEquals("46", calc("="));
		assertEquals("12+3F15", row(0));
		rowMenu(0, 1);
		assertEquals("12+3", result());
		assertEquals("15", calc("="));
	}

	@Test
	public void acTouchCancelledKeepsInputAndLines() {
		type("1+2=4");
		touchAc(MotionEvent.ACTION_DOWN);
		// A cancelled touch neither clears nor counts as a tap, so "4" stays.
		touchAc(MotionEvent.ACTION_CANCEL);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("4", result());
		assertEquals("1+2 F 3", text(R.id.txtHistoryView1));
	}

	@Test
	public void helpShowsAndCloses() {
		type("1+2=3+4=");
		list().setSelection(0);
		optionsMenu(R.string.menu_help);
		View hint = activity.findViewById(R.id.hintView);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertNotNull(hint.getBackground());
		assertTrue(hint.performClick());
		assertEquals(View.GONE, hint.getVisibility());
		// Closing help drops the image, so hintView has no background.
		assertNull(hint.getBackground());
		assertEquals(1, list().getSelectedItemPosition());
	}

	@Test
	public void nonIntegerFactorialFrom75() {
		type("75.5");
		press(R.id.btn_factorial);
		// 75.5! lies between 75! ≈ 2.5e109 and 76! ≈ 1.9e111; the 1e101 tolerance leaves about
		// nine significant digits to match.
		assertEquals(2.159256448e110, Double.parseDouble(calc("=")), 1e101);
	}

	@Test
	public void inverseTanhOfMinusOneIsError() {
		press(R.id.btn_ex, R.id.btn_2nd, R.id.btn_tanhinv);
		// atanh(−1) is infinite, so the result is the error mark.
		assertEquals("{", calc("S1="));
	}

	@Test
	public void negativeBaseToNegativeFractionalPower() {
		type("(S8)");
		press(R.id.btn_xy);
		// The real cube root is taken: (−8)^(−1/3) = −0.5.
		assertEquals("-0.5", calc("S1/3)="));
		// (-8) to the power -0.5 is a domain error, so a power 0 of it is too
		type("C((S8)");
		press(R.id.btn_xy);
		type("S0.5))");
		press(R.id.btn_xy);
		assertEquals("{", calc("0)="));
	}

	@Test
	public void negativeFractionTokenKeepsItsSign() {
		assertEquals("-0.5", new CalcToken(2, 3, "-0.5").toSymbol());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eightLinesAndKeysShowTheirTextWhole() {
		ScreenFit.assertLinesAndKeysFit(MathCalcActivity.class);
	}
}
