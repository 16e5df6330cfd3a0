/*
 * Runs a date calculator screen whose keypad presses go to a DateCalcState model together with
 * this activity, while the public show, refresh and set methods write the model's values into the
 * on-screen fields. Calc type 0 applies a signed day count to a start date and shows a resulting
 * date; any other type takes a start and an end date and shows the span either as total days or as
 * years, months and days. The model also holds the selected input field (1 to 7), which
 * highlightSelection stores and paints, and the history list, which a DateHistoryAdapter shows
 * directly. History is read from "dateCalc.dat" through loadHistory and onItemLoaded during
 * onCreate and written back to the same file in onPause.
 */
package com.aldatix.supercalc;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class DateCalcActivity extends CalcActivity {

	/**
	 * Built on the model's own history list, so it shows a change to that list only after
	 * notifyDataSetChanged is called.
	 */
	private DateHistoryAdapter historyAdapter;
	private ListView historyList;
	/**
	 * Single source of truth for inputs, results, calc type, display mode, sign, selected field
	 * and history; created in onCreate before loadHistory so onItemLoaded has a list to append to.
	 */
	private DateCalcState calcModel;

	private TextView staticTitle;
	/**
	 * Whole table rows that showDateMode swaps between GONE and VISIBLE, two for each calc type.
	 */
	private View rowEndDate, rowResultNumber, rowEndNumber, rowResultDate;
	private View frameStartYear, frameStartMonth, frameStartDay;
	private TextView editStartYear, unitStartYear;
	private TextView editStartMonth, unitStartMonth;
	private TextView editStartDay, unitStartDay;
	private View frameEndYear, frameEndMonth, frameEndDay;
	/**
	 * The two sign views may be absent from the layout, in which case findViewById leaves them
	 * null; highlightSelection checks for that before touching them.
	 */
	private TextView editEndYear, unitEndYear, signEndYear;
	private TextView editEndMonth, unitEndMonth, signEndMonth;
	private TextView editEndDay, unitEndDay;
	private TextView editResultNumber, unitResultNumber;
	private TextView editResultNumberDay, unitResultNumberDay;
	private TextView editResultNumberMonth, unitResultNumberMonth;
	private TextView editResultNumberYear, unitResultNumberYear;
	private View frameEndNumber;
	private TextView signEndNumber, editEndNumber, unitEndNumber;
	private TextView editResultEra, editResultYear, editResultMonth, editResultDay;

	/**
	 * Blanks every start, end and result value and resets each unit label to the form used for any
	 * count other than exactly "1"; it leaves the sign, the layout and the highlight as they are.
	 */
	public void clearDisplay() {
		editStartYear.setText("");
		editStartMonth.setText("");
		editStartDay.setText("");
		editEndYear.setText("");
		editEndMonth.setText("");
		editEndDay.setText("");

		editResultNumber.setText("");
		unitResultNumber.setText(resolveString("date_word8"));
		editResultNumberDay.setText("");
		unitResultNumberDay.setText(resolveString("date_word8"));
		editResultNumberMonth.setText("");
		unitResultNumberMonth.setText(resolveString("date_word7"));
		editResultNumberYear.setText("");
		unitResultNumberYear.setText(resolveString("date_word6"));

		editEndNumber.setText("");
		unitEndNumber.setText(resolveString("date_word8"));
		editResultEra.setText("");
		editResultYear.setText("");
		editResultMonth.setText("");
		editResultDay.setText("");
	}

	/**
	 * Copies model state into the fields of the current layout only: type 0 fills the day count
	 * and result date, and other types fill the end date plus either the total-days pair or the
	 * year/month/day pairs. The fields of the hidden layout are not touched here, because
	 * showDateMode blanks them on every switch.
	 */
	public void refreshDisplay() {
		editStartYear.setText(calcModel.getStartYear());
		editStartMonth.setText(calcModel.getStartMonth());
		editStartDay.setText(calcModel.getStartDay());

		if (calcModel.getCalcType() == 0) {
			String endNumber = calcModel.getDayCount();
			editEndNumber.setText(endNumber);
			// The singular unit is picked only for the exact text "1": "1" gives date_word11,
			// while "2" or "0" gives date_word8.
			if (endNumber.equals("1")) {
				unitEndNumber.setText(resolveString("date_word11"));
			} else {
				unitEndNumber.setText(resolveString("date_word8"));
			}
			editResultEra.setText(calcModel.getEraText());
			editResultYear.setText(calcModel.getResultYears());
			editResultMonth.setText(calcModel.getResultMonths());
			editResultDay.setText(calcModel.getResultDays());
		} else {
			editEndYear.setText(calcModel.getEndYear());
			editEndMonth.setText(calcModel.getEndMonth());
			editEndDay.setText(calcModel.getEndDay());

			// Display mode 0 uses the single total-days pair, and any other value uses the three
			// pairs that setResultMode makes visible.
			if (calcModel.getDisplayMode() == 0) {
				String resultNumber = calcModel.getTotalDaysText();
				editResultNumber.setText(resultNumber);
				if (!resultNumber.equals("1")) {
					unitResultNumber.setText(resolveString("date_word8"));
				} else {
					unitResultNumber.setText(resolveString("date_word11"));
				}
			} else {
				String resultYears = calcModel.getYears();
				editResultNumberYear.setText(resultYears);
				if (resultYears.equals("1")) {
					unitResultNumberYear.setText(resolveString("date_word9"));
				} else {
					unitResultNumberYear.setText(resolveString("date_word6"));
				}

				String resultMonths = calcModel.getMonths();
				editResultNumberMonth.setText(resultMonths);
				if (resultMonths.equals("1")) {
					unitResultNumberMonth.setText(resolveString("date_word10"));
				} else {
					unitResultNumberMonth.setText(resolveString("date_word7"));
				}

				String resultDays = calcModel.getDays();
				editResultNumberDay.setText(resultDays);
				if (!resultDays.equals("1")) {
					unitResultNumberDay.setText(resolveString("date_word8"));
				} else {
					unitResultNumberDay.setText(resolveString("date_word11"));
				}
			}
		}

		// Asks for field 0, which matches no case in highlightSelection, so if the model keeps
		// that value every frame goes back to normal colors after a refresh.
		historyAdapter.notifyDataSetChanged();
		highlightSelection(0);
	}

	public void refreshHistory() {
		historyAdapter.notifyDataSetChanged();
	}

	private void selectEndYear() {
		highlightSelection(4);
	}

	// Type 0 shows the end-number input and a date result, otherwise an end date and a number result
	public void showDateMode(int type) {
		// Sets the title, the four rows and the mode button label for the chosen type; only type 0
		// gets the day-count layout, and every other value gets the two-date layout.
		Button labelBtn = (Button) findViewById(R.id.btn_days);
		if (type == 0) {
			staticTitle.setText(getString(R.string.date_word1));
			rowEndDate.setVisibility(View.GONE);
			rowResultNumber.setVisibility(View.GONE);
			rowEndNumber.setVisibility(View.VISIBLE);
			rowResultDate.setVisibility(View.VISIBLE);
			labelBtn.setText("\u00a2");
		} else {
			staticTitle.setText(getString(R.string.date_word2));
			rowEndDate.setVisibility(View.VISIBLE);
			rowResultNumber.setVisibility(View.VISIBLE);
			rowEndNumber.setVisibility(View.GONE);
			rowResultDate.setVisibility(View.GONE);
			labelBtn.setText("\u00b3");
		}

		// Clears the end and result fields of both layouts so values from the previous type cannot
		// show through; the start date is kept.
		editEndYear.setText("");
		editEndMonth.setText("");
		editEndDay.setText("");

		editResultNumber.setText("");
		unitResultNumber.setText(resolveString("date_word8"));
		editResultNumberDay.setText("");
		unitResultNumberDay.setText(resolveString("date_word8"));
		editResultNumberMonth.setText("");
		unitResultNumberMonth.setText(resolveString("date_word7"));
		editResultNumberYear.setText("");
		unitResultNumberYear.setText(resolveString("date_word6"));

		editEndNumber.setText("");
		unitEndNumber.setText(resolveString("date_word8"));
		editResultEra.setText("");
		editResultYear.setText("");
		editResultMonth.setText("");
		editResultDay.setText("");

		// Repaints the field the model already has selected, so the selection survives the layout
		// switch.
		highlightSelection(calcModel.getMode());
	}

	public void showStartYear(String string) {
		editStartYear.setText(string);
	}

	public void showStartMonth(String string) {
		editStartMonth.setText(string);
	}

	public void showStartDay(String string) {
		editStartDay.setText(string);
	}

	public void showEndYear(String string) {
		editEndYear.setText(string);
	}

	@Override
	public void onHintShown() {
		// The hint view may not exist at this moment, in which case nothing is changed.
		View hintView = findViewById(R.id.hintView);
		if (hintView == null) {
			return;
		}
		int mode = calcModel.getCalcType();
		// Calc type 1 gets back_help_date2, and any other value, including 0, gets back_help_date.
		CalcUtils.setBackgroundResource(hintView, (mode == 1) ? R.drawable.back_help_date2
		        : R.drawable.back_help_date, this);
	}

	public void showEndMonth(String string) {
		editEndMonth.setText(string);
	}

	public void showEndDay(String string) {
		editEndDay.setText(string);
	}

	/**
	 * Same singular rule as in refreshDisplay: exact text "1" uses date_word11.
	 */
	public void showDayCount(String string) {
		editEndNumber.setText(string);
		if (string.equals("1")) {
			unitEndNumber.setText(resolveString("date_word11"));
		} else {
			unitEndNumber.setText(resolveString("date_word8"));
		}
	}

	/**
	 * Only mode 1 shows "-"; every other value, including 0, shows "+".
	 */
	public void setEndSign(int mode) {
		if (mode == 1) {
			signEndNumber.setText("-");
		} else {
			signEndNumber.setText("+");
		}
	}

	public void setResultMode(int mode) {
		// Mode 0 shows only the total-days pair, and any other value shows the year, month and day
		// pairs instead. The call to refreshDisplay that follows fills whichever pairs are visible
		// and also clears the field highlight.
		if (mode == 0) {
			editResultNumber.setVisibility(View.VISIBLE);
			unitResultNumber.setVisibility(View.VISIBLE);
			editResultNumberDay.setVisibility(View.GONE);
			unitResultNumberDay.setVisibility(View.GONE);
			editResultNumberMonth.setVisibility(View.GONE);
			unitResultNumberMonth.setVisibility(View.GONE);
			editResultNumberYear.setVisibility(View.GONE);
			unitResultNumberYear.setVisibility(View.GONE);
		} else {
			editResultNumber.setVisibility(View.GONE);
			unitResultNumber.setVisibility(View.GONE);
			editResultNumberDay.setVisibility(View.VISIBLE);
			unitResultNumberDay.setVisibility(View.VISIBLE);
			editResultNumberMonth.setVisibility(View.VISIBLE);
			unitResultNumberMonth.setVisibility(View.VISIBLE);
			editResultNumberYear.setVisibility(View.VISIBLE);
			unitResultNumberYear.setVisibility(View.VISIBLE);
		}
		refreshDisplay();
	}

	@Override
	public void onHistoryCleared() {
		// The model receives the activity so it can clear its list and update the screen itself.
		calcModel.clearHistory(this);
	}

	@Override
	public void onItemLoaded(Object item) {
		// Called once for each stored object while loadHistory reads the file; the cast means any
		// object that is not a HistoryEntry3 throws here. Entries are appended in file order,
		// which is the list order onPause wrote.
		HistoryEntry3 entry = (HistoryEntry3) item;
		calcModel.getHistory().add(entry);
	}

	@Override
	public void onItemAction(int position) {
		HistoryEntry3 entry = calcModel.getHistory().get(position);
		// Layout and sign are restored before recall, because showDateMode blanks the end and
		// result fields; calling recall last keeps whatever it writes from being wiped.
		showDateMode(entry.getType());
		setEndSign(entry.getSign());
		calcModel.recall(this, position);
	}

	@Override
	public void onCopyItem(int position) {
	}

	@Override
	public void onItemDelete(int position) {
		// Removal and any screen update are left to the model, which receives both the activity
		// and the list position.
		calcModel.removeHistory(this, position);
	}

	public void onClickKeypad(View view) {
		// When canNavigate refuses, the key press is dropped before it reaches the model.
		if (!canNavigate()) {
			return;
		}
		switch (view.getId()) {
		case R.id.btn_days:
			calcModel.toggleMode(this);
			break;
		case R.id.btn_unit:
			calcModel.toggleDisplayMode(this);
			break;
		case R.id.btn_sign:
			calcModel.toggleSign(this);
			break;
		case R.id.btn_0:
			// Each digit key sends its own value to the model as an Integer; ids that match no
			// case fall through and do nothing.
			calcModel.inputDigit(this, Integer.valueOf(0));
			break;
		case R.id.btn_1:
			calcModel.inputDigit(this, Integer.valueOf(1));
			break;
		case R.id.btn_2:
			calcModel.inputDigit(this, Integer.valueOf(2));
			break;
		case R.id.btn_3:
			calcModel.inputDigit(this, Integer.valueOf(3));
			break;
		case R.id.btn_4:
			calcModel.inputDigit(this, Integer.valueOf(4));
			break;
		case R.id.btn_5:
			calcModel.inputDigit(this, Integer.valueOf(5));
			break;
		case R.id.btn_6:
			calcModel.inputDigit(this, Integer.valueOf(6));
			break;
		case R.id.btn_7:
			calcModel.inputDigit(this, Integer.valueOf(7));
			break;
		case R.id.btn_8:
			calcModel.inputDigit(this, Integer.valueOf(8));
			break;
		case R.id.btn_9:
			calcModel.inputDigit(this, Integer.valueOf(9));
			break;
		case R.id.btn_period:
			calcModel.noOp(this);
			break;
		case R.id.btn_left:
			calcModel.backspace(this);
			break;
		case R.id.btn_ac:
			calcModel.reset(this);
			break;
		case R.id.btn_today:
			calcModel.setToday(this);
			break;
		case R.id.btn_equal:
			calcModel.calculate(this);
			break;
		}
	}

	private void selectStartYear() {
		highlightSelection(1);
	}

	private void selectStartMonth() {
		highlightSelection(2);
	}

	private void selectStartDay() {
		highlightSelection(3);
	}

	// Fields: 1-3 start year/month/day, 4-6 end year/month/day, 7 end number
	private void highlightSelection(int mode) {
		// The model stores the requested field and the value is read back, so the painting below
		// follows what the model actually holds rather than the argument.
		calcModel.setMode(mode);
		mode = calcModel.getMode();

		// Every field first goes back to black text so that the previous highlight is cleared;
		// then at most one field turns white below.
		editStartYear.setTextColor(Color.BLACK);
		unitStartYear.setTextColor(Color.BLACK);
		editStartMonth.setTextColor(Color.BLACK);
		unitStartMonth.setTextColor(Color.BLACK);
		editStartDay.setTextColor(Color.BLACK);
		unitStartDay.setTextColor(Color.BLACK);
		editEndYear.setTextColor(Color.BLACK);
		unitEndYear.setTextColor(Color.BLACK);
		if (signEndYear != null) {
			signEndYear.setTextColor(Color.BLACK);
		}
		editEndMonth.setTextColor(Color.BLACK);
		unitEndMonth.setTextColor(Color.BLACK);
		if (signEndMonth != null) {
			signEndMonth.setTextColor(Color.BLACK);
		}
		editEndDay.setTextColor(Color.BLACK);
		unitEndDay.setTextColor(Color.BLACK);
		signEndNumber.setTextColor(Color.BLACK);
		editEndNumber.setTextColor(Color.BLACK);
		unitEndNumber.setTextColor(Color.BLACK);

		// These hold color resource ids, not colors, and each one is resolved through
		// ContextCompat.getColor when the frames are painted at the end.
		int backStartYear = R.color.display_back_normal;
		int backStartMonth = R.color.display_back_normal;
		int backStartDay = R.color.display_back_normal;
		int backEndYear = R.color.display_back_normal;
		int backEndMonth = R.color.display_back_normal;
		int backEndDay = R.color.display_back_normal;
		int backEndNumber = R.color.display_back_normal;

		// For example, mode 5 paints the end-month text, unit and sign white on
		// display_back_select; 0 or any value above 7 leaves every frame on display_back_normal.
		switch (mode) {
		case 1:
			editStartYear.setTextColor(Color.WHITE);
			unitStartYear.setTextColor(Color.WHITE);
			backStartYear = R.color.display_back_select;
			break;
		case 2:
			editStartMonth.setTextColor(Color.WHITE);
			unitStartMonth.setTextColor(Color.WHITE);
			backStartMonth = R.color.display_back_select;
			break;
		case 3:
			editStartDay.setTextColor(Color.WHITE);
			unitStartDay.setTextColor(Color.WHITE);
			backStartDay = R.color.display_back_select;
			break;
		case 4:
			editEndYear.setTextColor(Color.WHITE);
			unitEndYear.setTextColor(Color.WHITE);
			if (signEndYear != null) {
				signEndYear.setTextColor(Color.WHITE);
			}
			backEndYear = R.color.display_back_select;
			break;
		case 5:
			editEndMonth.setTextColor(Color.WHITE);
			unitEndMonth.setTextColor(Color.WHITE);
			if (signEndMonth != null) {
				signEndMonth.setTextColor(Color.WHITE);
			}
			backEndMonth = R.color.display_back_select;
			break;
		case 6:
			editEndDay.setTextColor(Color.WHITE);
			unitEndDay.setTextColor(Color.WHITE);
			backEndDay = R.color.display_back_select;
			break;
		case 7:
			signEndNumber.setTextColor(Color.WHITE);
			editEndNumber.setTextColor(Color.WHITE);
			unitEndNumber.setTextColor(Color.WHITE);
			backEndNumber = R.color.display_back_select;
			break;
		}
		frameStartYear.setBackgroundColor(ContextCompat.getColor(this, backStartYear));
		frameStartMonth.setBackgroundColor(ContextCompat.getColor(this, backStartMonth));
		frameStartDay.setBackgroundColor(ContextCompat.getColor(this, backStartDay));
		frameEndYear.setBackgroundColor(ContextCompat.getColor(this, backEndYear));
		frameEndMonth.setBackgroundColor(ContextCompat.getColor(this, backEndMonth));
		frameEndDay.setBackgroundColor(ContextCompat.getColor(this, backEndDay));
		frameEndNumber.setBackgroundColor(ContextCompat.getColor(this, backEndNumber));
	}

	private void selectEndMonth() {
		highlightSelection(5);
	}

	private void selectEndDay() {
		highlightSelection(6);
	}

	private void selectEndNumber() {
		highlightSelection(7);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class redirects, the rest of setup is skipped and none of the view fields
		// are assigned.
		if (redirectIfNeeded()) {
			return;
		}

		initCalc(4);
		calcModel = new DateCalcState();
		// Must follow the creation of calcModel, because each loaded item is appended to
		// calcModel's history through onItemLoaded.
		loadHistory("dateCalc.dat");
		historyList = (ListView) findViewById(R.id.list_history);

		staticTitle = (TextView) findViewById(R.id.static_title);
		rowEndDate = findViewById(R.id.tableRowEndDate);
		rowResultNumber = findViewById(R.id.tableRowResultNumber);
		rowEndNumber = findViewById(R.id.tableRowEndNumber);
		rowResultDate = findViewById(R.id.tableRowResultDate);

		frameStartYear = findViewById(R.id.frame_start_year);
		editStartYear = (TextView) findViewById(R.id.edit_start_year);
		unitStartYear = (TextView) findViewById(R.id.unit_start_year);

		frameStartMonth = findViewById(R.id.frame_start_month);
		editStartMonth = (TextView) findViewById(R.id.edit_start_month);
		unitStartMonth = (TextView) findViewById(R.id.unit_start_month);

		frameStartDay = findViewById(R.id.frame_start_day);
		editStartDay = (TextView) findViewById(R.id.edit_start_day);
		unitStartDay = (TextView) findViewById(R.id.unit_start_day);

		frameEndYear = findViewById(R.id.frame_end_year);
		editEndYear = (TextView) findViewById(R.id.edit_end_year);
		unitEndYear = (TextView) findViewById(R.id.unit_end_year);
		signEndYear = (TextView) findViewById(R.id.sign_end_year);

		frameEndMonth = findViewById(R.id.frame_end_month);
		editEndMonth = (TextView) findViewById(R.id.edit_end_month);
		unitEndMonth = (TextView) findViewById(R.id.unit_end_month);
		signEndMonth = (TextView) findViewById(R.id.sign_end_month);

		frameEndDay = findViewById(R.id.frame_end_day);
		editEndDay = (TextView) findViewById(R.id.edit_end_day);
		unitEndDay = (TextView) findViewById(R.id.unit_end_day);

		editResultNumber = (TextView) findViewById(R.id.edit_result_number);
		unitResultNumber = (TextView) findViewById(R.id.unit_result_number);
		editResultNumberDay = (TextView) findViewById(R.id.edit_result_number_day);
		unitResultNumberDay = (TextView) findViewById(R.id.unit_result_number_day);
		editResultNumberMonth = (TextView) findViewById(R.id.edit_result_number_month);
		unitResultNumberMonth = (TextView) findViewById(R.id.unit_result_number_month);
		editResultNumberYear = (TextView) findViewById(R.id.edit_result_number_year);
		unitResultNumberYear = (TextView) findViewById(R.id.unit_result_number_year);

		frameEndNumber = findViewById(R.id.frame_end_number);
		signEndNumber = (TextView) findViewById(R.id.sign_end_number);

		editEndNumber = (TextView) findViewById(R.id.edit_end_number);
		unitEndNumber = (TextView) findViewById(R.id.unit_end_number);
		editResultEra = (TextView) findViewById(R.id.edit_result_era);
		editResultYear = (TextView) findViewById(R.id.edit_result_year);
		editResultMonth = (TextView) findViewById(R.id.edit_result_month);
		editResultDay = (TextView) findViewById(R.id.edit_result_day);

		// Frame clicks pick fields 1 to 7 through the helpers below. Each one only calls
		// highlightSelection with its field number.
		frameStartYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectStartYear();
			}
		});

		frameStartMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectStartMonth();
			}
		});

		frameStartDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectStartDay();
			}
		});

		frameEndYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectEndYear();
			}
		});

		frameEndMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectEndMonth();
			}
		});

		frameEndDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectEndDay();
			}
		});

		frameEndNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectEndNumber();
			}
		});

		// The adapter is given the model's list itself rather than a copy made here, so the
		// model's later additions and removals appear once the adapter is notified.
		historyAdapter = new DateHistoryAdapter(this, android.R.layout.simple_list_item_1, calcModel.getHistory());
		historyList.setAdapter(historyAdapter);
		historyList.setScrollingCacheEnabled(false);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap builds the entry's display text from the app resources and passes it, with
				// the position, to showItemMenu.
				HistoryEntry3 entry = (HistoryEntry3) parent.getItemAtPosition(position);
				String message = entry.toDisplayText(getResources());
				showItemMenu(position, message);
			}
		});

		// Order matters. setResultMode ends in refreshDisplay, which calls highlightSelection(0)
		// and clears every highlight, so field 1 is selected last.
		showDateMode(calcModel.getCalcType());
		setEndSign(calcModel.getSign());
		setResultMode(calcModel.getDisplayMode());
		highlightSelection(1);
	}

	@Override
	public void onFrontViewShown() {
		int size = calcModel.getHistory().size();
		if (size > 0) {
			historyList.setSelection(size - 1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		List<HistoryEntry3> history = calcModel.getHistory();
		if (history == null) {
			return;
		}
		// The file stream is closed by try-with-resources, and the object stream is closed
		// explicitly so its buffered data is written first.
		try (FileOutputStream fos = openFileOutput("dateCalc.dat", MODE_PRIVATE)) {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			Integer size = Integer.valueOf(history.size());
			oos.writeObject(size);
			for (int i = 0; i < size.intValue(); i++) {
				oos.writeObject(history.get(i));
			}
			oos.close();
		} catch (Exception e) {
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			return;
		}
		Typeface regular = Typeface.createFromAsset(getAssets(), CalcUtils.getRegularFontPath());
		// Text size is a third of btn_7's width in pixels: a 180-pixel button gives 60 for every
		// keypad button.
		float textSize = ((Button) findViewById(R.id.btn_7)).getWidth() / 3.0F;
		setButtonTypeface(R.id.btn_days, regular, textSize);
		setButtonTypeface(R.id.btn_unit, regular, textSize);
		setButtonTypeface(R.id.btn_sign, regular, textSize);
		setButtonTypeface(R.id.btn_7, regular, textSize);
		setButtonTypeface(R.id.btn_8, regular, textSize);
		setButtonTypeface(R.id.btn_9, regular, textSize);
		setButtonTypeface(R.id.btn_4, regular, textSize);
		setButtonTypeface(R.id.btn_5, regular, textSize);
		setButtonTypeface(R.id.btn_6, regular, textSize);
		setButtonTypeface(R.id.btn_1, regular, textSize);
		setButtonTypeface(R.id.btn_2, regular, textSize);
		setButtonTypeface(R.id.btn_3, regular, textSize);
		setButtonTypeface(R.id.btn_0, regular, textSize);
		setButtonTypeface(R.id.btn_period, regular, textSize);
		setButtonTypeface(R.id.btn_left, regular, textSize);
		setButtonTypeface(R.id.btn_ac, regular, textSize);
		setButtonTypeface(R.id.btn_today, regular, textSize);
		setButtonTypeface(R.id.btn_equal, regular, textSize);

		// The input and result value fields get the bold font, while the keypad above uses the
		// regular one.
		Typeface bold = Typeface.createFromAsset(getAssets(), CalcUtils.getBoldFontPath());
		setTextViewTypeface(R.id.edit_start_year, bold);
		setTextViewTypeface(R.id.edit_start_year, bold);
		setTextViewTypeface(R.id.edit_start_month, bold);
		setTextViewTypeface(R.id.edit_start_day, bold);
		setTextViewTypeface(R.id.edit_end_year, bold);
		setTextViewTypeface(R.id.edit_end_month, bold);
		setTextViewTypeface(R.id.edit_end_day, bold);
		setTextViewTypeface(R.id.edit_result_number, bold);
		setTextViewTypeface(R.id.edit_result_number_day, bold);
		setTextViewTypeface(R.id.edit_result_number_month, bold);
		setTextViewTypeface(R.id.edit_result_number_year, bold);
		setTextViewTypeface(R.id.edit_end_number, bold);
		setTextViewTypeface(R.id.edit_result_year, bold);
		setTextViewTypeface(R.id.edit_result_month, bold);
		setTextViewTypeface(R.id.edit_result_day, bold);
	}
}
