/*
 * Runs the math calculator screen. Taps on a two-page swipeable keypad are forwarded to a
 * CalculatorEngine, and the activity passes itself along with each call. refreshDisplay and
 * refreshHistory then read the engine's result text and history lists to redraw three things: the
 * result line, eight fixed recent-history lines and a scrollable full-history list. Both history
 * lists are read from two private files in onCreate and written back to the same files in onPause.
 * Several steps wait for the first window focus after onCreate, because they depend on measured
 * button widths: finding the keypad rows, sizing fonts and attaching the AC touch timers.
 */
package com.aldatix.supercalc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class MathCalcActivity extends CalcActivity {
	/**
	 * Holds the input, the angle mode and both history lists; onItemLoaded and onItemRestored
	 * append into its lists, so it must exist before history is loaded.
	 */
	private CalculatorEngine engine;

	/**
	 * shiftRowOne and shiftRowTwo are shown in keypadMode 0; altRowOne and altRowTwo replace them
	 * in mode 1. All four are looked up only on the first window focus.
	 */
	private TableRow shiftRowOne;
	private TableRow shiftRowTwo;
	private TableRow altRowOne;
	private TableRow altRowTwo;
	private ListView historyList;
	private TextView resultView;
	/**
	 * The eight recent-history lines; index 0 holds the newest entry and gets a darker text color
	 * than the other seven.
	 */
	private TextView[] historyViews;
	private HistoryAdapter historyAdapter;

	/**
	 * Always 0 or 1 after setShiftState, matching which pair of rows is visible; toggleShiftState
	 * flips it.
	 */
	private int keypadMode;
	/**
	 * Set at the end of onCreate and cleared on the first focus gain, so the size-dependent setup
	 * in onWindowFocusChanged runs once per creation.
	 */
	private boolean layoutPending;
	/**
	 * True from an AC touch-down until release, cancel or a pager drag; longPressRunnable clears
	 * the display only while this is still true.
	 */
	private boolean longPressActive = false;
	private Handler handler = null;
	private Runnable longPressRunnable = null;

	/**
	 * Result text size in pixels and the upper bound passed to fitTextSize; replaced on first
	 * focus by btn_7's width / 1.6.
	 */
	private float resultTextSize;
	/**
	 * History line size in pixels; showResult also uses it as the smallest fitted result size and
	 * as the size for results of 100 or more characters.
	 */
	private float historyTextSize;

	// Shrinks the text size in 0.5 steps until the text fits, never going below the minimum
	public float fitTextSize(String szText, int nMaxWidth, float fMaxTextSize, float fMinTextSize, Typeface tf) {
		// Example: start 40, minimum 20, text too wide at every size. 40 fails, then 39.5, 39 and
		// so on down to 20, where the minimum check returns 20. An empty text measures 0 and fits
		// at once. A width of 0 (not yet laid out) makes any non-empty text too wide.
		Paint paint = new Paint();
		paint.setTypeface(tf);
		do {
			paint.setTextSize(fMaxTextSize);
			float ftextWidth = paint.measureText(szText);
			if (nMaxWidth < ftextWidth) {
				if(fMinTextSize >= fMaxTextSize) {
					return fMinTextSize;
				}
			}
			else {
				break;
			}
			fMaxTextSize -= 0.5;
		} while(true);
		return fMaxTextSize;
	}

	@Override
	public void onItemLoaded(Object item) {
		HistoryEntry entry = (HistoryEntry)item;
		// Each entry is appended, so list order follows the order in which loadHistory delivers
		// entries.
		engine.getHistory().add(entry);
	}

	@Override
	public void onItemRestored(Object item) {
		HistoryEntry entry = (HistoryEntry)item;
		// Fills the list that updateHistoryViews draws into the eight fixed lines.
		engine.getRecentHistory().add(entry);
	}

	@Override
	public void onCopyItem(int position) {
		// Forwards the position to the engine, which resolves it against its own history list.
		engine.restoreHistory(this, position);
	}

	@Override
	public void onItemAction(int position) {
		engine.restoreExpression(this, position);
	}

	@Override
	public void onItemDelete(int position) {
		engine.removeHistoryEntry(this, position);
	}

	public void setShiftState(int nState) {
		// Any nonzero state selects mode 1. Relies on the four row fields set in
		// onWindowFocusChanged.
		Button button = (Button)findViewById(R.id.btn_2nd);
		
		int nColor;
		if (nState == 0) {
			this.keypadMode = 0;

			this.shiftRowOne.setVisibility(View.VISIBLE);
			this.shiftRowTwo.setVisibility(View.VISIBLE);
			this.altRowOne.setVisibility(View.GONE);
			this.altRowTwo.setVisibility(View.GONE);
			
			nColor = Color.rgb(0xff, 0xff, 0xff);
		}
		else {
			this.keypadMode = 1;

			this.shiftRowOne.setVisibility(View.GONE);
			this.shiftRowTwo.setVisibility(View.GONE);
			this.altRowOne.setVisibility(View.VISIBLE);
			this.altRowTwo.setVisibility(View.VISIBLE);
			
			// The 2nd button's text color marks which pair of rows is active.
			nColor = Color.rgb(0xf0, 0x6f, 0x29);
		}
		button.setTextColor(nColor);
	}

	public void updateAngleButton(int mode) {
		Button button = (Button)findViewById(R.id.btn_deg);
		// Mode 1 gets one label and every other mode value gets the other.
		String label = (mode == 1) ? "^" : "L";
		button.setText(label);
	}

	public void showResult(String text) {
		// The size is chosen by text length. Empty or null keeps the full resultTextSize. Fewer
		// than 100 characters is fitted between resultTextSize and historyTextSize against the
		// view's current width. 100 characters or more goes straight to historyTextSize without
		// measuring.
		float fTextSize;
		String szResultText = text;

		if (szResultText == null || szResultText.length() == 0) {
			fTextSize = this.resultTextSize;
			resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
		}
		else if (szResultText.length() < 100) {
			// Measures with the same font asset that onWindowFocusChanged sets on txtResultView,
			// so the fitted size matches the drawn width.
			Typeface tf = Typeface.createFromAsset(getAssets(), CalcUtils.getMediumFontPath());
			fTextSize = fitTextSize(szResultText, this.resultView.getWidth(), resultTextSize, historyTextSize, tf);
			resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
		}
		else {
			fTextSize = historyTextSize;
			resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
		}
		int argb;
		// A null or empty result still shows 0, but in a lighter color than the one used for real
		// results.
		if (szResultText == null || szResultText.length() == 0) {
			resultView.setText("0");
			argb = Color.rgb(0x84, 0x82, 0x84);
		}
		else {
			resultView.setText(szResultText);
			argb = Color.rgb(0x1b, 0x1f, 0x12);
		}
		resultView.setTextColor(argb);
	}

	@Override
	public void onHintShown() {
		View view = findViewById(R.id.hintView);
		// The hint view may be absent, so the background is set only when the view is found.
		if (view != null) {
			CalcUtils.setBackgroundResource(view, R.drawable.back_help_math, this);
		}
	}

	@Override
	public void onHistoryCleared() {
		engine.clearHistory(this);
	}

	public void onClickKeypad(View view) {
		// Taps are ignored while canNavigate returns false.
		if (!canNavigate())
			return;
		
		// Each key maps to one engine call. The numeric arguments are engine-side codes passed
		// through unchanged, so editing one changes which operation the engine performs.
		int id = view.getId();
		switch (id) {
			default: break;

			case R.id.btn_0:
				engine.inputDigit(this, 0);
				break;

			case R.id.btn_1:
				engine.inputDigit(this, 1);
				break;

			case R.id.btn_2:
				engine.inputDigit(this, 2);
				break;

			case R.id.btn_3:
				engine.inputDigit(this, 3);
				break;

			case R.id.btn_4:
				engine.inputDigit(this, 4);
				break;

			case R.id.btn_5:
				engine.inputDigit(this, 5);
				break;

			case R.id.btn_6:
				engine.inputDigit(this, 6);
				break;

			case R.id.btn_7:
				engine.inputDigit(this, 7);
				break;

			case R.id.btn_8:
				engine.inputDigit(this, 8);
				break;

			case R.id.btn_9:
				engine.inputDigit(this, 9);
				break;

			case R.id.btn_period:
				engine.inputDecimal(this);
				break;

			case R.id.btn_div:
				engine.inputOperator(this, 9);
				break;

			case R.id.btn_mul:
				engine.inputOperator(this, 8);
				break;

			case R.id.btn_sub:
				engine.inputOperator(this, 7);
				break;

			case R.id.btn_add:
				engine.inputOperator(this, 6);
				break;

			case R.id.btn_percent:
				engine.inputUnaryFunction(this, 12);
				break;

			case R.id.btn_tax:
				engine.applyTax(this);
				break;

			case R.id.btn_equal:
				engine.evaluate(this);
				break;

			case R.id.btn_ans:
				engine.recallPrevious(this);
				break;

			case R.id.btn_sign:
				engine.toggleSign(this);
				break;

			// Each pair of ids shares one action.
			case R.id.btn_left:
			case R.id.btn_left2:
				engine.backspace(this);
				break;

			case R.id.btn_ac:
			case R.id.btn_ac2:
				engine.clear(this);
				break;

			case R.id.btn_pi:
				engine.inputConstant(this, 4);
				break;

			case R.id.btn_rand:
				engine.inputConstant(this, 5);
				break;

			case R.id.btn_x2:
				engine.inputFunction(this, 17);
				break;

			case R.id.btn_x3:
				engine.inputFunction(this, 18);
				break;

			case R.id.btn_xy:
				engine.inputTwoArgFunction(this, 37);
				break;

			case R.id.btn_rxy:
				engine.inputTwoArgFunction(this, 38);
				break;

			case R.id.btn_log:
				engine.inputFunction(this, 20);
				break;

			case R.id.btn_log2:
				engine.inputFunction(this, 32);
				break;

			case R.id.btn_root:
				engine.inputFunction(this, 19);
				break;

			case R.id.btn_ln:
				engine.inputFunction(this, 24);
				break;

			case R.id.btn_sin:
				engine.inputFunction(this, 21);
				break;

			case R.id.btn_sinhinv:
				engine.inputFunction(this, 33);
				break;

			case R.id.btn_cos:
				engine.inputFunction(this, 22);
				break;

			case R.id.btn_coshinv:
				engine.inputFunction(this, 34);
				break;

			case R.id.btn_tan:
				engine.inputFunction(this, 23);
				break;

			case R.id.btn_tanhinv:
				engine.inputFunction(this, 35);
				break;

			case R.id.btn_sinh:
				engine.inputFunction(this, 25);
				break;

			case R.id.btn_cosh:
				engine.inputFunction(this, 26);
				break;

			case R.id.btn_tanh:
				engine.inputFunction(this, 27);
				break;

			case R.id.btn_ex:
				engine.inputFunction(this, 28);
				break;

			case R.id.btn_sininv:
				engine.inputFunction(this, 29);
				break;

			case R.id.btn_cosinv:
				engine.inputFunction(this, 30);
				break;

			case R.id.btn_taninv:
				engine.inputFunction(this, 31);
				break;

			case R.id.btn_ee:
				engine.inputFunction(this, 15);
				break;

			case R.id.btn_factorial:
				engine.inputUnaryFunction(this, 13);
				break;

			case R.id.btn_lparent:
				engine.inputParen(this, 10);
				break;

			case R.id.btn_rparent:
				engine.inputParen(this, 11);
				break;

			case R.id.btn_2x:
				engine.inputFunction(this, 36);
				break;

			case R.id.btn_1px:
				engine.inputFunction(this, 16);
				break;

			case R.id.btn_deg:
				engine.toggleAngleMode(this);
				break;

			// Handled here without the engine: it only swaps the visible rows and recolors the 2nd
			// button.
			case R.id.btn_2nd:
				toggleShiftState();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When redirectIfNeeded returns true, none of the setup below runs and the engine and
		// views stay unset.
		if (redirectIfNeeded()) {
			return;
		}

		initCalc(0);

		engine = new CalculatorEngine();
		// These file names must match the ones onPause writes.
		loadHistory("MathCalc.dat");
		restoreHistory("MathCalcDisp.dat");

		ViewPager pager = (ViewPager)findViewById(R.id.keypad);
		pager.setAdapter(new KeypadPagerAdapter());

		longPressActive = false;
		handler = null;
		longPressRunnable = null;
		// The handler and runnable are created here, but the AC touch listeners that post to them
		// are attached later, on first focus.
		handler = new Handler();
		// Clears everything when AC is held down long enough
		longPressRunnable = new Runnable() {
			@Override
			public void run() {
				if (longPressActive) {
					onClearMenuItem();
				}
			}
		};
		// A drag that starts while AC is held cancels the pending clear, so a swipe begun on an AC
		// key does not wipe the display.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// A drag start (state 1) while AC is held cancels the pending long-press clear, so a
				// swipe started on AC does not wipe the display.
				if (ViewPager.SCROLL_STATE_DRAGGING == state && longPressActive) {
					longPressActive = false;
					handler.removeCallbacks(longPressRunnable);
				}
			}
		});

		historyList = (ListView)findViewById(R.id.list_history);
		// Eight lines, matching the fixed count of 8 in updateHistoryViews.
		historyViews = new TextView[8];
		historyViews[0] = (TextView)findViewById(R.id.txtHistoryView1);
		historyViews[0].setTextColor(Color.rgb(0x3d, 0x45, 0x28));
		historyViews[1] = (TextView)findViewById(R.id.txtHistoryView2);
		historyViews[1].setTextColor(Color.rgb(0x92, 0x99, 0x7e));
		historyViews[2] = (TextView)findViewById(R.id.txtHistoryView3);
		historyViews[2].setTextColor(Color.rgb(0x92, 0x99, 0x7e));
		historyViews[3] = (TextView)findViewById(R.id.txtHistoryView4);
		historyViews[3].setTextColor(Color.rgb(0x92, 0x99, 0x7e));
		historyViews[4] = (TextView)findViewById(R.id.txtHistoryView5);
		historyViews[4].setTextColor(Color.rgb(0x92, 0x99, 0x7e));
		historyViews[5] = (TextView)findViewById(R.id.txtHistoryView6);
		historyViews[5].setTextColor(Color.rgb(0x92, 0x99, 0x7e));
		historyViews[6] = (TextView)findViewById(R.id.txtHistoryView7);
		historyViews[6].setTextColor(Color.rgb(0x92, 0x99, 0x7e));
		historyViews[7] = (TextView)findViewById(R.id.txtHistoryView8);
		historyViews[7].setTextColor(Color.rgb(0x92, 0x99, 0x7e));
		resultView = (TextView)findViewById(R.id.txtResultView);
		// Starting sizes from the layout; onWindowFocusChanged replaces both with values derived
		// from button width.
		this.resultTextSize = resultView.getTextSize();
		this.historyTextSize = historyViews[0].getTextSize();

		// The adapter is built over engine.getHistory(); refreshDisplay and refreshHistory call
		// notifyDataSetChanged to redraw it after engine changes.
		historyAdapter = new HistoryAdapter(this, android.R.layout.simple_list_item_1, engine.getHistory());
		historyList.setAdapter(historyAdapter);
		historyList.setScrollingCacheEnabled(false);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's formatted text and its position are handed to showItemMenu.
				HistoryEntry entry = (HistoryEntry) parent.getItemAtPosition(position);
				String text = entry.formatForDisplay(getResources());
				showItemMenu(position, text);
			}
		});
		// Resets the engine's input after both lists are loaded, then the eight lines are filled
		// from the restored recent history.
		engine.clear(this);

		updateHistoryViews();

		historyAdapter.notifyDataSetChanged();
		// Defers the size-dependent setup until the window has focus and button widths are known.
		layoutPending = true;
	}

	public void onLongClickKeypad(View view) {
		if (!canNavigate())
			return;

		int id = view.getId();
		switch (id) {
			// Either AC key clears the recent history and the input at once on a long click.
			case R.id.btn_ac:
			case R.id.btn_ac2:
				onClearMenuItem();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Writes the entry count as an Integer first and then each entry in list order, so a
		// reader knows how many objects follow. Entries must be serializable for
		// ObjectOutputStream. Any exception is caught and ignored.
		List<HistoryEntry> historyEntries = engine.getHistory();
		if(null != historyEntries) {
			try {
				FileOutputStream fos1 = openFileOutput("MathCalc.dat", Context.MODE_PRIVATE);
				ObjectOutputStream oos1 = new ObjectOutputStream(fos1);

				Integer nCount = historyEntries.size();
				oos1.writeObject(nCount);

				for (int i = 0; i < nCount; i++) {
					oos1.writeObject(historyEntries.get(i));
				}
				oos1.close();
			}
			catch (Exception e) {
			}
		}

		// Same format for the recent-history list, in the file that restoreHistory reads in
		// onCreate.
		historyEntries = engine.getRecentHistory();
		if(null != historyEntries) {
			try {
				FileOutputStream fos1 = openFileOutput("MathCalcDisp.dat", Context.MODE_PRIVATE);
				ObjectOutputStream oos1 = new ObjectOutputStream(fos1);

				Integer nCount = historyEntries.size();
				oos1.writeObject(nCount);

				for(int i = 0; i < nCount; i++) {
					oos1.writeObject(historyEntries.get(i));
				}
				oos1.close();
			}
			catch (Exception e) {
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The setup below runs only on the first focus gain after onCreate; later focus changes
		// return early.
		if (!hasFocus)
			return;
		if (!layoutPending)
			return;

		layoutPending = false;

		// Looked up here rather than in onCreate; setShiftState below needs these rows.
		this.shiftRowOne = (TableRow)findViewById(R.id.tableRow1st1);
		this.shiftRowTwo = (TableRow)findViewById(R.id.tableRow1st2);
		this.altRowOne = (TableRow)findViewById(R.id.tableRow2nd1);
		this.altRowTwo = (TableRow)findViewById(R.id.tableRow2nd2);

		setShiftState(0);
		updateAngleButton(engine.getAngleMode());

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/CalculatorGothic.ttf");
		// Button widths are measured by now. Key text is a third of btn_7's width, e.g. 120 px
		// wide gives 40 px text.
		float textSize = (float)(((Button)findViewById(R.id.btn_7)).getWidth()) / 3.0F;

		setButtonTypeface(R.id.btn_lparent, tf, textSize);
		setButtonTypeface(R.id.btn_rparent, tf, textSize);
		setButtonTypeface(R.id.btn_sign, tf, textSize);
		setButtonTypeface(R.id.btn_percent, tf, textSize);
		setButtonTypeface(R.id.btn_div, tf, textSize);
		setButtonTypeface(R.id.btn_mul, tf, textSize);
		setButtonTypeface(R.id.btn_sub, tf, textSize);
		setButtonTypeface(R.id.btn_add, tf, textSize);
		setButtonTypeface(R.id.btn_7, tf, textSize);
		setButtonTypeface(R.id.btn_8, tf, textSize);
		setButtonTypeface(R.id.btn_9, tf, textSize);
		setButtonTypeface(R.id.btn_4, tf, textSize);
		setButtonTypeface(R.id.btn_5, tf, textSize);
		setButtonTypeface(R.id.btn_6, tf, textSize);
		setButtonTypeface(R.id.btn_1, tf, textSize);
		setButtonTypeface(R.id.btn_2, tf, textSize);
		setButtonTypeface(R.id.btn_3, tf, textSize);
		setButtonTypeface(R.id.btn_0, tf, textSize);
		setButtonTypeface(R.id.btn_period, tf, textSize);
		setButtonTypeface(R.id.btn_left, tf, textSize);
		setButtonTypeface(R.id.btn_ac, tf, textSize);
		setButtonTypeface(R.id.btn_equal, tf, textSize);
		setButtonTypeface(R.id.btn_tax, tf, textSize);
		setButtonTypeface(R.id.btn_ans, tf, textSize);

		setButtonTypeface(R.id.btn_ee, tf, textSize);
		setButtonTypeface(R.id.btn_ac2, tf, textSize);
		setButtonTypeface(R.id.btn_left2, tf, textSize);
		setButtonTypeface(R.id.btn_1px, tf, textSize);
		setButtonTypeface(R.id.btn_x2, tf, textSize);
		setButtonTypeface(R.id.btn_x3, tf, textSize);
		setButtonTypeface(R.id.btn_xy, tf, textSize);
		setButtonTypeface(R.id.btn_factorial, tf, textSize);
		setButtonTypeface(R.id.btn_root, tf, textSize);
		setButtonTypeface(R.id.btn_rxy, tf, textSize);
		setButtonTypeface(R.id.btn_log, tf, textSize);
		setButtonTypeface(R.id.btn_sin, tf, textSize);
		setButtonTypeface(R.id.btn_cos, tf, textSize);
		setButtonTypeface(R.id.btn_tan, tf, textSize);
		setButtonTypeface(R.id.btn_ln, tf, textSize);
		setButtonTypeface(R.id.btn_sinh, tf, textSize);
		setButtonTypeface(R.id.btn_cosh, tf, textSize);
		setButtonTypeface(R.id.btn_tanh, tf, textSize);
		setButtonTypeface(R.id.btn_ex, tf, textSize);
		setButtonTypeface(R.id.btn_2nd, tf, textSize);
		setButtonTypeface(R.id.btn_deg, tf, textSize);
		setButtonTypeface(R.id.btn_pi, tf, textSize);
		setButtonTypeface(R.id.btn_rand, tf, textSize);
		setButtonTypeface(R.id.btn_sininv, tf, textSize);
		setButtonTypeface(R.id.btn_cosinv, tf, textSize);
		setButtonTypeface(R.id.btn_taninv, tf, textSize);
		setButtonTypeface(R.id.btn_log2, tf, textSize);
		setButtonTypeface(R.id.btn_sinhinv, tf, textSize);
		setButtonTypeface(R.id.btn_coshinv, tf, textSize);
		setButtonTypeface(R.id.btn_tanhinv, tf, textSize);
		setButtonTypeface(R.id.btn_2x, tf, textSize);

		tf = Typeface.createFromAsset(getAssets(), CalcUtils.getMediumFontPath());
		// From a 120 px button, the result size is 75 px and the history size is about 35.3 px.
		// These become the upper and lower bounds that showResult passes to fitTextSize.
		textSize = (float)(((Button)findViewById(R.id.btn_7)).getWidth()) / 1.6f;
		this.resultTextSize = textSize;
		setTextViewTypefaceSize(R.id.txtResultView, tf, textSize);
		setTextViewTypefaceSize(R.id.txtResultDummy, tf, textSize);

		textSize = (float)(((Button)findViewById(R.id.btn_7)).getWidth()) / 3.4f;
		this.historyTextSize = textSize;
		setTextViewTypefaceSize(R.id.txtHistoryView1, tf, textSize);
		setTextViewTypefaceSize(R.id.txtHistoryView2, tf, textSize);
		setTextViewTypefaceSize(R.id.txtHistoryView3, tf, textSize);
		setTextViewTypefaceSize(R.id.txtHistoryView4, tf, textSize);
		setTextViewTypefaceSize(R.id.txtHistoryView5, tf, textSize);
		setTextViewTypefaceSize(R.id.txtHistoryView6, tf, textSize);
		setTextViewTypefaceSize(R.id.txtHistoryView7, tf, textSize);
		setTextViewTypefaceSize(R.id.txtHistoryView8, tf, textSize);

		{
			TextView textView = (TextView)findViewById(R.id.txtResultDummy);
			// The dummy view shares the result's typeface and size but is drawn fully transparent.
			textView.setTextColor(Color.argb(0, 0, 0, 0));
		}

		((Button)findViewById(R.id.btn_ac)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					longPressActive = true;
					handler.postDelayed(longPressRunnable, 3000);
				}
				else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					longPressActive = false;
					handler.removeCallbacks(longPressRunnable);
				}
				return false;
			}
		});
		((Button)findViewById(R.id.btn_ac2)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					longPressActive = true;
					handler.postDelayed(longPressRunnable, 3000);
				}
				else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					longPressActive = false;
					handler.removeCallbacks(longPressRunnable);
				}
				return false;
			}
		});
	}

	@Override
	public void onClearMenuItem() {
		// Clears the recent history and the input, but does not call clearHistory on the full
		// list.
		engine.clearRecentHistory(this);
		engine.clear(this);
	}

	/**
	 * Two pages: the basic keypad at position 0 and the scientific keypad at 1. Each inflated view
	 * is itself the page key that isViewFromObject compares against.
	 */
	private class KeypadPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final int[] layouts = {
					R.layout.keypad_four, R.layout.keypad_scientific
			};
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent and then added by hand; destroyItem removes the same view
			// when the pager drops the page.
			View layout = inflater.inflate(layouts[position], null);
			container.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	@Override
	public void onFrontViewShown() {
		// Scrolls the full-history list to its last entry; an empty list returns because there is
		// nothing to select.
		int listViewItems = engine.getHistory().size();
		if (listViewItems <= 0) {
			return;
		}
		historyList.setSelection(listViewItems - 1);
	}

	public void toggleShiftState() {
		setShiftState((keypadMode == 0) ? 1 : 0);
	}

	public void clearResult() {
		// An empty string takes showResult's placeholder path: full size and a muted 0.
		showResult("");
	}

	public void refreshDisplay() {
		// Reads the engine's current text, then redraws the eight lines and the list so all three
		// show the same engine state.
		showResult(engine.getResultText());

		updateHistoryViews();
		historyAdapter.notifyDataSetChanged();
	}

	// Shows the latest (up to eight) recent entries, newest in the first line
	public void updateHistoryViews() {
		List<HistoryEntry> entries = engine.getRecentHistory();
		int nEntriesCount = entries.size();
		int nStartLine = nEntriesCount;
		if(nStartLine > 8) {
			nStartLine = 8;
		}
		for (int i = nStartLine; i < 8; i++) {
			historyViews[i].setText("");
		}
		for (int i = 0; i < nStartLine; i++) {
			int nIndex = nEntriesCount - nStartLine + i;
			String szExpr = entries.get(nIndex).getExpressionText();
			String szDisp = entries.get(nIndex).getResultText();
			// Each line joins the expression and the result with a fixed separator string.
			szDisp = szExpr + " F " + szDisp;
			historyViews[nStartLine - i - 1].setText(szDisp);
		}
	}

	public void refreshHistory() {
		// Does the same redraw as refreshDisplay but leaves the result line untouched.
		historyAdapter.notifyDataSetChanged();
		updateHistoryViews();
	}
}
