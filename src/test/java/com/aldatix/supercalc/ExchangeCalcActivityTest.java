/*
 * Exercises the currency converter screen. The source drum listView1 and the target drum listView2
 * pick currencies, the keypad builds an amount, and equal fills every target row and adds a
 * history row. Rates come from an HTTP stub compiled at runtime and bound to the port of
 * exchange_rate_url. The app fetches them on the worker thread of the singleton
 * ExchangeRateFetcher. Tests therefore start the stub before open(), then join that thread through
 * reflection and idle the main looper to run what it posted. tearDown waits for any fetch before
 * stopping the stub and restoring the locale.
 */
package com.aldatix.supercalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;
import com.sun.net.httpserver.HttpServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Calendar;
import java.util.Locale;

import javax.tools.ToolProvider;

@RunWith(RobolectricTestRunner.class)
public class ExchangeCalcActivityTest {
	/**
	 * Currency positions in drum order; these are also the values the drums report as their first
	 * visible position.
	 */
	private static final int USD = 0, JPY = 1, EUR = 2, GBP = 3;
	/**
	 * Static, so the stub is compiled only once while the loader lives; the server handle is
	 * static too, so tearDown can stop whichever server a test started.
	 */
	private static ClassLoader stubLoader;
	private static HttpServer server;
	/**
	 * Captured per test instance, so tearDown can restore the locale that setUp overrides.
	 */
	private final Locale savedLocale = Locale.getDefault();
	private ActivityController<ExchangeCalcActivity> controller;
	private ExchangeCalcActivity activity;

	@Before
	public void setUp() {
		// The expected strings such as 15,000 and the date text assume US formatting;
		// resultsCountTenDigitsWithADecimalComma sets its own locale afterwards.
		Locale.setDefault(Locale.US);
		// Each test is a new process, whose singleton fetcher holds no rate table yet.
		ExchangeRateFetcher.getInstance().rateTable = null;
		Launcher.acceptLicence();
	}

	@After
	public void tearDown() throws Exception {
		try {
			// The worker is joined first, so its posted result is handled before the server goes
			// away; finally still stops the server if the join assertion fails.
			waitForWorker();
		} finally {
			stopServer();
			Locale.setDefault(savedLocale);
		}
	}

	/** Compiles stubs/RateServer.java once and starts it on the port of exchange_rate_url. */
	private static void startServer() throws Exception {
		if (stubLoader == null) {
			File out = new File("target/stub-classes");
			out.mkdirs();
			// The system compiler returns 0 on success; the compiled classes go to
			// target/stub-classes.
			assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), "stubs/RateServer.java"));
			// The parent is the system class loader, so the stub resolves JDK classes such as
			// HttpServer from there.
			stubLoader = new URLClassLoader(new URL[] {out.toURI().toURL()}, ClassLoader.getSystemClassLoader());
		}
		Method start = stubLoader.loadClass("RateServer").getDeclaredMethod("start", int.class);
		start.setAccessible(true);
		String url = RuntimeEnvironment.getApplication().getString(R.string.exchange_rate_url);
		// The stub's static start method is invoked reflectively with the port of the app's own
		// rate URL, so the app's requests reach it.
		server = (HttpServer) start.invoke(null, Uri.parse(url).getPort());
	}

	private static void stopServer() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Waits (bounded) for the fetcher's worker thread, then runs what it posted to the main looper. */
	private static void waitForWorker() throws Exception {
		// Read reflectively because the test cannot see fetchThread directly; null means no fetch
		// was started.
		Field f = ExchangeRateFetcher.class.getDeclaredField("fetchThread");
		f.setAccessible(true);
		Thread worker = (Thread) f.get(ExchangeRateFetcher.getInstance());
		if (worker != null) {
			// Bounded to 60 seconds, so a stuck thread fails the assertion instead of hanging the
			// test.
			worker.join(60000);
			assertFalse(worker.isAlive());
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void open() {
		// A user starts the app with a tap, so the screen is in touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		controller = Robolectric.buildActivity(ExchangeCalcActivity.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen with the stub running and lets the first fetch (USD) finish. */
	private void openWithRates() throws Exception {
		startServer();
		open();
		waitForWorker();
	}

	private void press(String keys) {
		for (char k : keys.toCharArray()) {
			int id;
			switch (k) {
			case '.': id = R.id.btn_period; break;
			case '<': id = R.id.btn_left; break;
			case 'C': id = R.id.btn_ac; break;
			case 'S': id = R.id.btn_swap; break;
			case '=': id = R.id.btn_equal; break;
			// Any other character is taken as a digit and indexes the array by k - '0'.
			default: id = new int[] {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5,
					R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9}[k - '0'];
			}
			activity.findViewById(id).performClick();
		}
	}

	/** Drags a drum by dy pixels and lets go, as a finger does. */
	private void drag(int drumId, int dy) {
		ListView drum = activity.findViewById(drumId);
		long t = SystemClock.uptimeMillis();
		// Starts at x 10, y 140 and moves up by dy in ten even steps. In these tests 50 pixels
		// moves a drum by one currency (USD to JPY) and 100 by two.
		drum.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 140, 0));
		for (int i = 1; i <= 10; i++) {
			drum.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10, 140 - i * dy / 10f, 0));
		}
		drum.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 140 - dy, 0));
		drum.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 140 - dy, 0));
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private View row(int listId, int position) {
		ListView list = activity.findViewById(listId);
		// Builds a fresh row view from the adapter, so it works for rows that are not on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The amount shown for a currency on a drum (currency i sits at row i + 1). */
	private String amount(int drumId, int currency) {
		return text(row(drumId, currency + 1), R.id.textUnitValue);
	}

	private boolean white(int drumId, int currency) {
		// The selected source currency's title is white; the other titles are not.
		return ((TextView) row(drumId, currency + 1).findViewById(R.id.textUnitTitle)).getCurrentTextColor() == Color.WHITE;
	}

	private int historyCount() {
		return ((ListView) activity.findViewById(R.id.list_history)).getAdapter().getCount();
	}

	private AlertDialog tapHistory(int position) {
		ListView list = activity.findViewById(R.id.list_history);
		// Clicks through the ListView directly and returns the dialog the click opened.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a history row and an item of its menu; the idle runs the dialog's dismiss listener. */
	private void choose(int position, int item) {
		shadowOf(tapHistory(position)).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String date() {
		return text(activity.getWindow().getDecorView(), R.id.dateMessage);
	}

	private static String today() {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the + 1; there is no zero padding, matching the
		// app's date line.
		return "Rate as of " + c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void openFetchesTheStaleRateAndShowsItsDate() throws Exception {
		startServer();
		open();
		waitForWorker();
		// Two toasts appear: exchange_word2 first, then exchange_word1 as the latest once the
		// fetch finishes. The date line then shows today.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.exchange_word2)));
		assertEquals(activity.getString(R.string.exchange_word1), toast());
		assertEquals(today(), date());
		// The fetched rates are written to ExchangeRate.dat, which
		// savedRatesServeWhileTheServerIsDown reads back.
		assertTrue(activity.getFileStreamPath("ExchangeRate.dat").exists());
		assertEquals(USD, ((ListView) activity.findViewById(R.id.listView1)).getFirstVisiblePosition());
		assertEquals(JPY, ((ListView) activity.findViewById(R.id.listView2)).getFirstVisiblePosition());
		assertTrue(white(R.id.listView1, USD));
		assertFalse(white(R.id.listView1, JPY));
	}

	@Test
	public void equalsConvertsIntoEveryRowAndAddsHistory() throws Exception {
		openWithRates();
		press("100=");
		assertEquals("100", amount(R.id.listView2, USD));
		// The stub's USD column gives 150 JPY and 0.9 EUR per dollar, so 100 becomes 15,000 and
		// 90, with grouping commas.
		assertEquals("15,000", amount(R.id.listView2, JPY));
		assertEquals("90", amount(R.id.listView2, EUR));
		assertEquals(1, historyCount());
		View h = row(R.id.list_history, 0);
		assertEquals("US dollar($)", text(h, R.id.textSrcName));
		assertEquals("USD", text(h, R.id.textSrcUnit));
		assertEquals("100", text(h, R.id.textSrcValue));
		assertEquals("Japanese yen(¥)", text(h, R.id.textDstName));
		assertEquals("JPY", text(h, R.id.textDstUnit));
		assertEquals("15,000", text(h, R.id.textDstValue));
		press("C");
		// AC clears the target rows as well as the input.
		assertEquals("", amount(R.id.listView2, JPY));
	}

	@Test
	public void swapTakesTheOtherCurrencyAndFetchesItsRate() throws Exception {
		openWithRates();
		// Swap after typing 5 clears the input and makes JPY the source. The date shows 2000/1/1
		// until JPY's own column is fetched.
		press("5S");
		assertEquals("Rate as of 2000/1/1", date());
		assertEquals(activity.getString(R.string.exchange_word2), toast());
		assertEquals("", amount(R.id.listView1, USD));
		assertTrue(white(R.id.listView1, JPY));
		assertFalse(white(R.id.listView1, USD));
		waitForWorker();
		assertEquals(JPY, ((ListView) activity.findViewById(R.id.listView1)).getFirstVisiblePosition());
		assertEquals(USD, ((ListView) activity.findViewById(R.id.listView2)).getFirstVisiblePosition());
		assertEquals(activity.getString(R.string.exchange_word1), toast());
		assertEquals(today(), date());
		// With the JPY column fetched, 15,000 JPY gives 100 USD and 90 EUR.
		press("15000=");
		assertEquals("100", amount(R.id.listView2, USD));
		assertEquals("90", amount(R.id.listView2, EUR));
		assertEquals("15,000", text(row(R.id.list_history, 0), R.id.textSrcValue));
		assertEquals("100", text(row(R.id.list_history, 0), R.id.textDstValue));
	}

	@Test
	public void drumsPickSourceAndTarget() throws Exception {
		openWithRates();
		press("7");
		// Dragging the source drum 100 pixels selects EUR, clears the 7 and starts a fetch for
		// EUR.
		drag(R.id.listView1, 100);
		assertTrue(white(R.id.listView1, EUR));
		assertFalse(white(R.id.listView1, USD));
		assertEquals("", amount(R.id.listView1, EUR));
		assertEquals("Rate as of 2000/1/1", date());
		waitForWorker();
		assertEquals(activity.getString(R.string.exchange_word1), toast());
		assertEquals(today(), date());
		press("100=");
		// 100 EUR is 100 × 150 / 0.9 = 16,666.666…; results keep ten significant digits, giving
		// 16,666.66666.
		assertEquals("16,666.66666", amount(R.id.listView2, JPY));
		assertEquals("Japanese yen(¥)", text(row(R.id.list_history, 0), R.id.textDstName));
		// Moves the target two rows from JPY to GBP; the new row holds 100 EUR in pounds to ten
		// digits.
		drag(R.id.listView2, 100);
		press("=");
		View h = row(R.id.list_history, 1);
		assertEquals("Pound sterling(£)", text(h, R.id.textDstName));
		assertEquals("86.66666667", text(h, R.id.textDstValue));
	}

	@Test
	public void keypadEditsTheInput() {
		open();
		// Backspace on empty input leaves it empty.
		press("<");
		assertEquals("", amount(R.id.listView1, USD));
		// The second period is ignored, so 12..5 reads 12.5.
		press("12..5");
		assertEquals("12.5", amount(R.id.listView1, USD));
		press("<");
		assertEquals("12.", amount(R.id.listView1, USD));
		press("C");
		assertEquals("", amount(R.id.listView1, USD));
		TextView value = (TextView) row(R.id.listView1, USD + 1).findViewById(R.id.textUnitValue);
		// Empty input shows the hint 0 in white instead of text.
		assertEquals("0", value.getHint().toString());
		assertEquals(Color.WHITE, value.getCurrentHintTextColor());
		// Equal with empty input adds no history.
		press("=");
		assertEquals(0, historyCount());
	}

	@Test
	public void inputLimitsAndResultFormats() throws Exception {
		openWithRates();
		// Input is capped at ten digits, so the eleventh, 1, is dropped.
		press("12345678901");
		assertEquals("1,234,567,890", amount(R.id.listView1, USD));
		press("C005");
		assertEquals("5", amount(R.id.listView1, USD));
		press("C.123456789");
		// At most eight decimal places are taken.
		assertEquals("0.12345678", amount(R.id.listView1, USD));
		press("C12345678.");
		// After eight integer digits the period does not appear, unlike the 12. seen in
		// keypadEditsTheInput.
		assertEquals("12,345,678", amount(R.id.listView1, USD));
		press("C9999999999=");
		// 9,999,999,999 × 150 is about 1.5 × 10^12, more than ten digits, so it switches to E
		// notation; the USD row repeats the input.
		assertEquals("1.5E12", amount(R.id.listView2, JPY));
		assertEquals("9,999,999,999", amount(R.id.listView2, USD));
		press("C.00001=");
		// Tiny results also switch to E notation: 0.00001 × 0.9 shows as 9.0E-6, while 0.0015
		// stays plain.
		assertEquals("0.0015", amount(R.id.listView2, JPY));
		assertEquals("9.0E-6", amount(R.id.listView2, EUR));
		// With the two earlier rows this makes 102 equals. Only the newest 100 stay, so row 0 is
		// now a 0.00001 row, its source shown as 1.0E-5.
		for (int i = 0; i < 100; i++) {
			press("=");
		}
		assertEquals(100, historyCount());
		assertEquals("1.0E-5", text(row(R.id.list_history, 0), R.id.textSrcValue));
	}

	@Test
	public void resultsCountTenDigitsWithADecimalComma() {
		// German grouping uses periods and a decimal comma. No stub is started, and the USD row
		// still repeats the input.
		Locale.setDefault(Locale.GERMANY);
		open();
		press("1234567.891=");
		// Ten significant digits: seven before the comma and three after it.
		assertEquals("1.234.567,891", amount(R.id.listView2, USD));
	}

	@Test
	public void fullRefreshFetchesEveryRate() throws Exception {
		openWithRates();
		ExchangeRateFetcher fetcher = ExchangeRateFetcher.getInstance();
		// requestRate(-1) asks for every currency and returns true here; afterwards every column
		// is fresh.
		assertTrue(fetcher.requestRate(-1));
		waitForWorker();
		for (int i = 0; i < fetcher.rateTable.getCurrencyCount(); i++) {
			assertTrue(fetcher.rateTable.isRateFresh(i));
		}
		// Swapping to JPY shows today's date at once, because its column is already fresh.
		press("S");
		assertEquals(today(), date());
	}

	@Test
	public void historyMenuDeletesCopiesAndResetsRates() throws Exception {
		openWithRates();
		press("100=C5=");
		// Two rows, 100 USD and 5 USD, oldest first.
		AlertDialog menu = tapHistory(0);
		String[] labels = {"historymenu_clipboard", "historymenu_mail", "historymenu_other", "historymenu_delete",
				"historymenu_deleteall", "historymenu_initexchange"};
		assertEquals(labels.length, menu.getListView().getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(activity.resolveString(labels[i]), menu.getListView().getAdapter().getItem(i));
		}
		// Item 3 is historymenu_delete; deleting row 0 removes the 100 row and leaves the 5 row.
		shadowOf(menu).clickOnItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, historyCount());
		assertEquals("5", text(row(R.id.list_history, 0), R.id.textSrcValue));
		choose(0, 0);
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text puts amounts, codes and plain currency names on one line.
		assertEquals("5 USD (US dollar) = 750 JPY (Japanese yen)", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// Item 4 is historymenu_deleteall.
		choose(0, 4);
		assertEquals(0, historyCount());
		press("1=");
		// Item 5, historymenu_initexchange, drops the fetched rates, so the date falls back to
		// 2000/1/1. The new fetch then brings today's date back.
		shadowOf(tapHistory(0)).clickOnItem(5);
		assertEquals("Rate as of 2000/1/1", date());
		assertEquals(activity.getString(R.string.exchange_word2), toast());
		waitForWorker();
		assertEquals(activity.getString(R.string.exchange_word1), toast());
		assertEquals(today(), date());
	}

	@Test
	public void helpShowsTheExchangeHintUntilTapped() {
		open();
		shadowOf(activity).clickMenuItem(2); // options menu: help
		View hint = activity.findViewById(R.id.hintView);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(R.drawable.back_help_exchange, shadowOf(hint.getBackground()).getCreatedFromResId());
		hint.performClick();
		assertEquals(View.GONE, hint.getVisibility());
	}

	@Test
	public void restartKeepsHistoryAndSelectedCurrency() throws Exception {
		open();
		// No stub runs here. 50 pixels selects JPY as the source, and 100 moves the target two
		// rows to GBP; waitForWorker lets the failed fetch finish before the entry.
		drag(R.id.listView1, 50);
		drag(R.id.listView2, 100);
		waitForWorker();
		press("100=");
		controller.pause().stop().destroy();
		open();
		// Both the history row and the two drum selections survive the restart.
		assertEquals(1, historyCount());
		assertEquals("Japanese yen(¥)", text(row(R.id.list_history, 0), R.id.textSrcName));
		assertEquals(JPY, ((ListView) activity.findViewById(R.id.listView1)).getFirstVisiblePosition());
		assertEquals(GBP, ((ListView) activity.findViewById(R.id.listView2)).getFirstVisiblePosition());
		assertTrue(white(R.id.listView1, JPY));
		assertFalse(white(R.id.listView1, USD));
	}

	@Test
	public void savedRatesServeWhileTheServerIsDown() throws Exception {
		openWithRates();
		stopServer();
		// Rates were saved by the first open, and the server is already stopped before the new
		// open.
		controller.pause().stop().destroy();
		// A new process: the fetcher starts empty and reads ExchangeRate.dat.
		ExchangeRateFetcher.getInstance().rateTable = null;
		ShadowToast.reset();
		open();
		// The saved USD rates show as current without any toast, and conversion works without the
		// server.
		assertEquals(today(), date());
		assertEquals(0, ShadowToast.shownToastCount());
		press("100=");
		assertEquals("15,000", amount(R.id.listView2, JPY));
		// JPY's column was never fetched, so the swap's fetch fails: exchange_word2 stays the
		// latest toast and the date stays 2000/1/1.
		press("S");
		assertEquals(activity.getString(R.string.exchange_word2), toast());
		waitForWorker();
		assertEquals(activity.getString(R.string.exchange_word2), toast());
		assertEquals("Rate as of 2000/1/1", date());
		press("150=");
		// The JPY row repeats the input, and history still gets a second row.
		assertEquals("150", amount(R.id.listView2, JPY));
		assertEquals(2, historyCount());
	}

	@Test
	public void fetchRatesReadsOneColumnFromTheServer() throws Exception {
		openWithRates();
		// A separate ExchangeRates, not the fetcher's table, whose fetchRates returns a status
		// code on the test thread.
		ExchangeRates r = new ExchangeRates(activity);
		// Returns 1 on success. The EUR column holds each currency per one EUR: 150 / 0.9 yen and
		// 1 / 0.9 dollars. EUR to itself is 1, and unfetched columns stay 0.
		assertEquals(1, r.fetchRates(EUR, 3000));
		assertEquals(150 / 0.9, r.rates[JPY][EUR], 1e-9);
		assertEquals(1 / 0.9, r.rates[USD][EUR], 1e-12);
		assertEquals(1.0, r.rates[EUR][EUR], 0);
		assertEquals(0.0, r.rates[EUR][JPY], 0);
		assertTrue(r.isRateFresh(EUR));
		assertFalse(r.isRateFresh(JPY));
		// A code the server does not know: 404 for its column, no update of a column whose reply lacks it.
		r.indexByCode.put("XXX", r.indexByCode.remove("GBP"));
		// Both calls return 0 and leave the JPY column unfetched.
		assertEquals(0, r.fetchRates(GBP, 3000));
		assertEquals(0, r.fetchRates(JPY, 3000));
		assertEquals(0.0, r.rates[USD][JPY], 0);
		assertFalse(r.isRateFresh(JPY));
		stopServer();
		// Returns 3 when the server cannot be reached and 2 when the fetcher has no activity; the
		// activity is put back afterwards.
		assertEquals(3, r.fetchRates(JPY, 3000));
		ExchangeRateFetcher.getInstance().activity = null;
		assertEquals(2, r.fetchRates(JPY, 3000));
		ExchangeRateFetcher.getInstance().activity = activity;
	}
}
