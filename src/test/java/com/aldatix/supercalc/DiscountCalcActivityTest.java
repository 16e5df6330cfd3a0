/*
 * Checks the discount calculator, where any two of price, rate, discount amount and purchase price
 * give the other two. press() reads a compact script in which letters tap the four frames and
 * other characters pick a key, then idles the looper once. fields() and row() join the four values
 * with " / " so that a single string can be compared for the display or for a history row. The
 * locale is set before each build: Japan shows whole yen with grouping, US shows decimals.
 */
package com.aldatix.supercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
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

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DiscountCalcActivityTest {
	/**
	 * KEYS and IDS run in parallel: a character's index in KEYS picks the button at the same index
	 * in IDS. A character found in neither FIELDS nor KEYS gives index -1 and throws.
	 */
	private static final String KEYS = "0123456789.<A=";
	private static final int[] IDS = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5,
			R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_period, R.id.btn_left, R.id.btn_ac,
			R.id.btn_equal };
	/** Frames and values: p price, r rate, a amount, u purchase. */
	private static final String FIELDS = "prau";
	private static final int[] FRAMES = { R.id.frame_price, R.id.frame_rate, R.id.frame_amount, R.id.frame_purchase };
	private static final int[] EDITS = { R.id.edit_price, R.id.edit_rate, R.id.edit_amount, R.id.edit_purchase };
	private static final int[] ROW = { R.id.textPriceValue, R.id.textRateValue, R.id.textAmountValue,
			R.id.textPurchaseValue };

	private final Locale savedLocale = Locale.getDefault();
	private ActivityController<DiscountCalcActivity> controller;
	private DiscountCalcActivity activity;

	@After
	public void restoreLocale() {
		Locale.setDefault(savedLocale);
	}

	private void open(Locale locale) {
		Locale.setDefault(locale);
		Launcher.acceptLicence();
		start();
	}

	private void start() {
		controller = Robolectric.buildActivity(DiscountCalcActivity.class).setup();
		activity = controller.get();
	}

	/** Letters p r a u tap a frame; other characters press keys (< backspace, A AC). */
	private void press(String keys) {
		for (char c : keys.toCharArray()) {
			int f = FIELDS.indexOf(c);
			activity.findViewById(f >= 0 ? FRAMES[f] : IDS[KEYS.indexOf(c)]).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The four shown values joined by " / ". */
	private String fields() {
		return join(activity.findViewById(android.R.id.content), EDITS);
	}

	/**
	 * Searches under the given root, so the same join serves both the activity's edit views and a
	 * history row view.
	 */
	private static String join(View root, int[] ids) {
		String s = "";
		for (int i = 0; i < ids.length; i++) {
			s += (i > 0 ? " / " : "") + ((TextView) root.findViewById(ids[i])).getText();
		}
		return s;
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.list_history);
	}

	private String row(int position) {
		return join(list().getAdapter().getView(position, null, list()), ROW);
	}

	private int back(int frame) {
		return ((ColorDrawable) activity.findViewById(FRAMES[frame]).getBackground()).getColor();
	}

	private void menu(int position, int item) {
		list().performItemClick(null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void framesSelectField() {
		open(Locale.JAPAN);
		int select = activity.getColor(R.color.display_back_select);
		int normal = activity.getColor(R.color.display_back_normal);
		int fixed = activity.getColor(R.color.display_back_static);
		// Price starts selected, with white text.
		assertEquals(select, back(0));
		assertEquals(normal, back(1));
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.edit_price)).getCurrentTextColor());
		press("2000r15");
		assertEquals(normal, back(0));
		assertEquals(select, back(1));
		// Once price and rate hold input, the amount and purchase frames turn to the static
		// colour.
		assertEquals(fixed, back(2));
		assertEquals(fixed, back(3));
		// the amount frame cannot be taken while two fields hold input
		press("a300");
		// Tapping amount left rate selected, so "300" was appended to it, giving 15300; the equals
		// that follows is refused because the rate is above 100, and no row is added.
		assertEquals("2,000 / 15300 /  / ", fields());
		press("=");
		assertEquals("2,000 / 15300 /  / ", fields());
		assertEquals(0, list().getAdapter().getCount());
		// a tapped frame is typed over
		press("p5r2");
		assertEquals("5 / 2 /  / ", fields());
	}

	@Test
	public void digitsFillTheSelectedField() {
		open(Locale.JAPAN);
		// A leading zero is dropped.
		press("05");
		assertEquals("5 /  /  / ", fields());
		// In Japan the price takes nine digits, so the tenth key is ignored; the rate takes six,
		// so "12345678" keeps 123456.
		press("p1234567890");
		assertEquals("123,456,789 /  /  / ", fields());
		press("r12345678");
		assertEquals("123,456,789 / 123456 /  / ", fields());

		press("A");
		Locale.setDefault(Locale.US);
		start();
		// Under US the price takes only seven whole digits.
		press("12345678");
		assertEquals("1,234,567 /  /  / ", fields());
	}

	@Test
	public void pointDependsOnField() {
		open(Locale.US);
		// Under US the price accepts one point and two decimals: the second point is ignored, and
		// a leading point becomes "0.".
		press("19.9.9");
		assertEquals("19.99 /  /  / ", fields());
		press("p.5");
		assertEquals("0.5 /  /  / ", fields());

		press("A");
		Locale.setDefault(Locale.JAPAN);
		start();
		// In Japan the price ignores the point, so "12.5" becomes 125, while the rate still takes
		// one.
		press("12.5r12.5");
		assertEquals("125 / 12.5 /  / ", fields());
	}

	@Test
	public void backspaceAndClear() {
		open(Locale.JAPAN);
		press("2000<");
		assertEquals("200 /  /  / ", fields());
		press("<<<<");
		assertEquals(" /  /  / ", fields());
		// Backspace removes the last digit; AC empties the fields but keeps the rate selected, so
		// the next digit lands there.
		press("2000r15<");
		assertEquals("2,000 / 1 /  / ", fields());
		press("A");
		assertEquals(" /  /  / ", fields());
		press("3");
		assertEquals(" / 3 /  / ", fields());
		// Tapping rate does not clear it; only the next key replaces it, so the backspace that
		// follows empties it.
		press("p1r");
		assertEquals("1 / 3 /  / ", fields());
		press("<");
		assertEquals("1 /  /  / ", fields());
	}

	@Test
	public void equalsFillsAllFourAndAddsRow() {
		open(Locale.JAPAN);
		press("2000=");
		assertEquals("2,000 /  /  / ", fields());
		assertEquals(0, list().getCount());
		press("r15=");
		// 15% of 2,000 is 300, and 2,000 − 300 = 1,700; the row is checked on the laid-out child.
		assertEquals("2,000 / 15 / 300 / 1,700", fields());
		assertEquals(1, list().getChildCount());
		assertEquals("2,000 / 15 / 300 / 1,700", join(list().getChildAt(0), ROW));
		// no field is selected after "=": digits wait for a frame, AC empties all
		press("7");
		assertEquals("2,000 / 15 / 300 / 1,700", fields());
		press("A");
		assertEquals(" /  /  / ", fields());
		// An amount of 100 with a purchase of 900 gives a price of 1,000 and a rate of 100 / 1,000
		// = 10%.
		press("a100u900=");
		assertEquals(2, list().getCount());
		assertEquals("1,000 / 10 / 100 / 900", row(1));
	}

	@Test
	public void anyTwoFieldsGiveTheOtherTwo() {
		open(Locale.JAPAN);
		// r20u800 gives 800 / (1 − 0.20) = 1,000. p1003r50 gives 501.5 for both amount and
		// purchase, and each is rounded up to 502 on its own, so together they exceed the price by
		// 1.
		String[] inputs = { "p2000a300", "p2000u1700", "r15a300", "a300u1700", "r20u800", "p1003r50" };
		String[] expected = { "2,000 / 15 / 300 / 1,700", "2,000 / 15 / 300 / 1,700", "2,000 / 15 / 300 / 1,700",
				"2,000 / 15 / 300 / 1,700", "1,000 / 20 / 200 / 800", "1,003 / 50 / 502 / 502" };
		for (int i = 0; i < inputs.length; i++) {
			press("A" + inputs[i] + "=");
			assertEquals(inputs[i], expected[i], fields());
		}
		// refused: price below 1, rate above 100
		press("Ap0r10=");
		assertEquals("0 / 10 /  / ", fields());
		press("Ap100r101=");
		assertEquals("100 / 101 /  / ", fields());
		// The two refused inputs added no rows, leaving the six results from the loop.
		assertEquals(6, list().getCount());
	}

	@Test
	public void decimalModeOutsideJapan() {
		open(Locale.US);
		press("19.99r15=");
		// Under US, 15% of 19.99 is 2.9985, shown as 3.00, and 19.99 − 3.00 = 16.99. The rate is
		// kept to three decimals, so 33.3333 shows as 33.333, giving 33.33 and 66.67.
		assertEquals("19.99 / 15 / 3.00 / 16.99", fields());
		press("Ap100r33.3333=");
		assertEquals("100.00 / 33.333 / 33.33 / 66.67", fields());
		assertEquals("100.00 / 33.333 / 33.33 / 66.67", row(1));
	}

	@Test
	public void historyMenuDeleteAndKeptOnRestart() {
		open(Locale.JAPAN);
		press("p100r10=Ap200r10=Ap300r10=");
		// Deleting row 1 removes the 200 entry and leaves the 100 and 300 rows in their order;
		// both the deletion and the later delete-all are still in effect after a rebuild.
		menu(1, 3);
		assertEquals(2, list().getCount());
		assertEquals("300 / 10 / 30 / 270", row(1));
		controller.pause().stop().destroy();
		start();
		assertEquals(2, list().getCount());
		assertEquals("100 / 10 / 10 / 90", row(0));
		menu(0, 4);
		assertEquals(0, list().getCount());
		controller.pause().stop().destroy();
		start();
		assertEquals(0, list().getCount());
	}

	@Test
	public void helpShowsAndCloses() {
		open(Locale.JAPAN);
		press("p100r10=Ap200r10=");
		View hint = activity.findViewById(R.id.hintView);
		shadowOf(activity).clickMenuItem(2);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertNotNull(hint.getBackground());
		hint.performClick();
		assertEquals(View.GONE, hint.getVisibility());
	}
}
