/*
 * Drives the Math calculator under Robolectric to check the menus of its base screen: the item
 * menu of a history row, and the options menu with its calculator list, help overlay and clear.
 * Each test builds a fresh activity after accepting the licence and pinning the default locale to
 * US, and the saved locale is put back afterwards. Helpers press keys by view id, open the item
 * menu by computing 1+2 and clicking the first history row, and pick menu entries by their
 * localized label rather than by position. Several steps idle the main looper so that posted work
 * and layout run before the asserts.
 */
package com.aldatix.supercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/**
 * The base screen's menus, through the Math calculator.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcActivityTest {
	/**
	 * Captured when the test instance is created, before setUp changes the JVM-wide default, so
	 * restoreLocale can put back the locale that other test classes expect.
	 */
	private final Locale savedLocale = Locale.getDefault();
	private MathCalcActivity math;

	@Before
	public void setUp() {
		// The calculator list and number formats follow the default locale; US fixes the
		// nine-entry order checked in calcListFollowsRegistryOrderPerLocale.
		Locale.setDefault(Locale.US);
		Launcher.acceptLicence();
		math = Robolectric.buildActivity(MathCalcActivity.class).setup().get();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(savedLocale);
	}

	/**
	 * Clicks run in the given order and nothing idles the looper, so work the clicks post is still
	 * pending when this returns.
	 */
	private void press(int... ids) {
		for (int id : ids) {
			math.findViewById(id).performClick();
		}
	}

	private String resultText() {
		return ((TextView) math.findViewById(R.id.txtResultView)).getText().toString();
	}

	/** Computes 1+2 and opens the item menu of the history row; returns the menu dialog. */
	private AlertDialog openItemMenu() {
		// 1+2= leaves 3 as the result and one history row, which is why the clipboard, mail and
		// share tests expect the text "3".
		press(R.id.btn_1, R.id.btn_add, R.id.btn_2, R.id.btn_equal);
		ListView list = (ListView) math.findViewById(R.id.list_history);
		// A null view is enough here: performItemClick only needs the position to reach the list's
		// item listener, which shows the menu that getLatestAlertDialog then returns.
		list.performItemClick(null, 0, 0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void chooseItem(AlertDialog menu, int labelRes) {
		ListView items = menu.getListView();
		String label = math.getString(labelRes);
		// Matches on the localized label so that reordering the entries does not break callers;
		// idling after the click lets the chosen action finish before the caller asserts, and an
		// unknown label fails with AssertionError.
		for (int i = 0; i < items.getCount(); i++) {
			if (label.equals(items.getItemAtPosition(i))) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	private void chooseOption(int titleRes) {
		// A fresh RoboMenu is filled and dispatched through the activity's own create and select
		// callbacks, so no action bar is needed; contentEquals is used because titles are
		// CharSequence.
		Menu menu = new RoboMenu(math);
		math.onCreateOptionsMenu(menu);
		String title = math.getString(titleRes);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.contentEquals(item.getTitle())) {
				math.onOptionsItemSelected(item);
				return;
			}
		}
		throw new AssertionError("no option " + title);
	}

	@Test
	public void itemMenuListsMathLabelsAndIgnoresKeysWhileShown() {
		AlertDialog menu = openItemMenu();
		// The Math item menu has seven entries, with the answer entry first.
		assertEquals(7, menu.getListView().getCount());
		assertEquals(math.getString(R.string.historymenu_answer), menu.getListView().getItemAtPosition(0));
		// While the menu is up canNavigate is false and a digit key leaves the result at "3";
		// after dismiss and idle, navigation is allowed again.
		assertFalse(math.canNavigate());
		press(R.id.btn_7);
		assertEquals("3", resultText());
		menu.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(math.canNavigate());
	}

	@Test
	public void clipboardCopiesRowText() {
		chooseItem(openItemMenu(), R.string.historymenu_clipboard);
		ClipboardManager clipboard = (ClipboardManager) math.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void mailAndShareCarryRowText() {
		chooseItem(openItemMenu(), R.string.historymenu_mail);
		Intent mail = shadowOf(math).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals("3", mail.getStringExtra(Intent.EXTRA_TEXT));

		chooseItem(openItemMenu(), R.string.historymenu_other);
		Intent chooser = shadowOf(math).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("3", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deleteAndDeleteAllReachTheScreen() {
		ListView list = (ListView) math.findViewById(R.id.list_history);
		press(R.id.btn_4, R.id.btn_equal);
		// There are two rows, from 4= and 1+2=; delete removes only the tapped row and leaves one,
		// and delete all then empties the adapter.
		chooseItem(openItemMenu(), R.string.historymenu_delete);
		assertEquals(1, list.getAdapter().getCount());
		chooseItem(openItemMenu(), R.string.historymenu_deleteall);
		assertEquals(0, list.getAdapter().getCount());
	}

	private ListView openCalcList() {
		chooseOption(R.string.menu_calclist);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Idling lets the dialog lay out its list, so the row and text widths checked below are
		// real values rather than zero.
		shadowOf(Looper.getMainLooper()).idle();
		// The calculator list is the first child of the dialog's content frame.
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// Once laid out, every row spans the list (so does its highlight) and shows its title and
		// subtitle.
		assertTrue(list.getChildCount() > 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			assertEquals(list.getWidth() - list.getPaddingLeft() - list.getPaddingRight(), row.getWidth());
			assertTrue(row.findViewById(R.id.toptext).getWidth() > row.getWidth() / 2);
			assertTrue(row.findViewById(R.id.bottomtext).getWidth() > row.getWidth() / 2);
		}
		return list;
	}

	@Test
	public void calcListFollowsRegistryOrderPerLocale() {
		ListView list = openCalcList();
		// Under US there are nine entries, with Math first and marked selected because it is the
		// open screen, and Dutch at index 6.
		assertEquals(9, list.getAdapter().getCount());
		CalcListItem first = (CalcListItem) list.getAdapter().getItem(0);
		assertEquals(math.getString(R.string.title_activity_math_calc), first.getTitle());
		assertTrue(first.isSelected());
		assertEquals(math.getString(R.string.title_activity_dutch_calc), ((CalcListItem) list.getAdapter().getItem(6)).getTitle());

		// The default locale is changed without rebuilding the activity, so the list is built from
		// the locale at each opening: Japan shows eleven entries, with loan at 6 and pay at 8.
		Locale.setDefault(Locale.JAPAN);
		list = openCalcList();
		assertEquals(11, list.getAdapter().getCount());
		assertEquals(math.getString(R.string.title_activity_loan_calc), ((CalcListItem) list.getAdapter().getItem(6)).getTitle());
		assertEquals(math.getString(R.string.title_activity_pay_calc), ((CalcListItem) list.getAdapter().getItem(8)).getTitle());
	}

	@Test
	public void calcListPickOpensCalculatorAndNextLaunchReturnsToIt() {
		ListView list = openCalcList();
		// Position 7 in the US list starts DiscountCalcActivity and finishes the current screen;
		// the started intent is then used to build that activity, whose options menu has two
		// items.
		list.performItemClick(null, 7, 7);
		Intent next = shadowOf(math).getNextStartedActivity();
		assertEquals(DiscountCalcActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(math.isFinishing());
		DiscountCalcActivity discount = Robolectric.buildActivity(DiscountCalcActivity.class, next).setup().get();
		Menu menu = new RoboMenu(discount);
		discount.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());

		// A later launch goes straight to the Discount screen, so the pick is remembered across
		// launches.
		SuperCalcActivity launcher = Launcher.launch().get();
		Intent opened = shadowOf(launcher).getNextStartedActivity();
		assertEquals(DiscountCalcActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void helpShowsAndTapHidesOverlay() {
		View hint = math.findViewById(R.id.hintView);
		chooseOption(R.string.menu_help);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// The overlay uses the Math help image; a tap hides it and also clears its background.
		assertEquals(R.drawable.back_help_math, shadowOf(hint.getBackground()).getCreatedFromResId());
		hint.performClick();
		assertEquals(View.GONE, hint.getVisibility());
		assertNull(hint.getBackground());
	}

	@Test
	public void clearEmptiesDisplayLinesButKeepsHistory() {
		press(R.id.btn_1, R.id.btn_add, R.id.btn_2, R.id.btn_equal);
		TextView line1 = (TextView) math.findViewById(R.id.txtHistoryView1);
		assertFalse(line1.getText().toString().isEmpty());
		chooseOption(R.string.menu_clear);
		assertEquals("", line1.getText().toString());
		// Clear empties only the display lines; the history row from 1+2= stays in the list.
		assertEquals(1, ((ListView) math.findViewById(R.id.list_history)).getAdapter().getCount());
	}
}
