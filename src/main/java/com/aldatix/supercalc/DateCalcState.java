/*
 * Holds a date calculator's input buffers, results and history, and carries out each of its
 * operations for an activity. Digits typed on a keypad build up year, month, day and day-count
 * strings, one field at a time chosen by the mode, and each operation pushes the changed value
 * back through the activity's show methods. calculate either shifts the start date by a signed day
 * count or measures the span between two dates, both as a total day count and as years, months and
 * days. It then refreshes the result display and appends a record to a history capped at 100
 * entries, which can later be recalled into the inputs or removed.
 */
package com.aldatix.supercalc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DateCalcState {

	/** 計算モード
	 *  0: 通常モード
	 *  1: 開始年入力モード
	 *  2: 開始月入力モード
	 *  3: 開始日入力モード
	 *  4: 終了年入力モード
	 *  5: 終了月入力モード
	 *  6: 終了日入力モード
	 *  7: 増減日数入力モード
	 */
	private int mode = 0;

	/** 計算種別
	 *  0: 日数計算モード
	 *  1: 期間計算モード
	 */
	private int calcType = 0;

	/** 符号
	 *  0: 正
	 *  1: 負
	 */
	private int sign = 0;

	/** 期間計算結果の表示形式
	 *  0: 日数で表示
	 *  1: 年月日で表示
	 */
	private int displayMode = 0;

	/** 次の入力時に入力中の値を消去するかどうかのスイッチ */
	private boolean pendingInput = false;

	/** 計算の開始年 */
	private String startYear = "";
	/** 計算の開始月 */
	private String startMonth = "";
	/** 計算の開始日 */
	private String startDay = "";
	/** 計算の終了年 */
	private String endYear = "";
	/** 計算の終了月 */
	private String endMonth = "";
	/** 計算の終了日 */
	private String endDay = "";
	/** 日数（増減日数入力用） */
	private String dayCount = "";

	/** 計算結果の日数合計 */
	private long totalDays = 0;
	/** 計算結果の年数 */
	private long years = 0;
	/** 計算結果の月数 */
	private long months = 0;
	/** 計算結果の日数 */
	private long days = 0;
	/** 計算結果の紀元 */
	private long era = 1;

	/** 計算結果の履歴 */
	private List<HistoryEntry3> history;


	/**
	 * 長整数値をフォーマットした文字列に変換する。
	 * 
	 * @param value 変換対象の長整数値
	 * @return フォーマットされた文字列
	 */
	private String formatLong(long value) {
		// The pattern has no grouping separator or fraction part, so 2024 becomes "2024" rather
		// than "2,024"; a negative value keeps its minus sign.
		DecimalFormat format = new DecimalFormat("###");
		return format.format(value);
	}

	/**
	 * 現在の計算モードを返す。
	 * @return 現在の計算モード
	 * @see #mode
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * 指定された月の日数を計算する。
	 * @param year 年
	 * @param month 月
	 * @return 日数
	 */
	public int daysInMonth(int year, int month) {
		// Day 1 is set so that picking the month can never roll over, and getActualMaximum then
		// gives the real length of that month in the default calendar: (2024, 2) returns 29 and
		// (2023, 2) returns 28. The month argument is 1-based.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DATE);
	}

	/**
	 * 文字列からコンマを除去する。
	 * 
	 * @param value コンマを除去する文字列
	 * @return コンマを除去した文字列
	 */
	public String stripCommas(String value) {
		// Removes every comma, so "1,234" becomes "1234"; recall passes the stored strings through
		// this before they become input buffers again.
		return value.replaceAll(",","");
	}

	/**
	 * 現在の計算モードを変更する。
	 * 
	 * @param mode 変更後の計算モード
	 */
	public void setMode(int mode) {
		this.mode = mode;
		// Entering any input mode arms the flag, so the first digit or backspace afterwards
		// replaces the field's old value instead of extending it; mode 0 disarms it.
		pendingInput = (this.mode != 0);
	}

	/**
	 * 入力値と計算結果をクリアする。
	 * 
	 * @param activity 表示をクリアするActivity
	 */
	public void reset(DateCalcActivity activity) {

		// バッファをクリア
		startYear = "";
		startMonth = "";
		startDay = "";
		endYear = "";
		endMonth = "";
		endDay = "";
		dayCount = "";

		// 表示値をクリア
		totalDays = 0;
		years = 0;
		months = 0;
		days = 0;

		// 表示をクリア
		clearPendingInput();
		// The buffers are already empty, so this only disarms pending replacement; mode, calcType,
		// sign, displayMode, era and the history are left as they are.
		activity.clearDisplay();
	}

	/**
	 * 画面表示を履歴情報から復帰させる。
	 * 
	 * @param activity 表示を復帰させるActivity
	 * @param position 復帰させる履歴の位置
	 */
	public void recall(DateCalcActivity activity, int position) {

		// A position past the end is ignored. Otherwise everything is cleared first, then
		// calcType, sign and the start date come back, followed by either the day count or the end
		// date; the result fields stay zero until calculate runs again.
		if (history.size() <= position) {
			// リストの位置が範囲外の場合は何もしないで終了
			return;
		}

		HistoryEntry3 entry = history.get(position);
		if (entry != null) {
			// バッファと表示をクリア
			reset(activity);

			// バッファを履歴から復帰させる。
			calcType = entry.getType();
			sign = entry.getSign();
			startYear = stripCommas(entry.getStartYear());
			startMonth = stripCommas(entry.getStartMonth());
			startDay = stripCommas(entry.getStartDay());

			// 表示を復帰させる。
			activity.showStartYear(startYear);
			activity.showStartMonth(startMonth);
			activity.showStartDay(startDay);
			// Type 0 is the day-count calculation, so only its count is put back; any other type
			// restores the end date instead.
			if (entry.getType() == 0) {
				dayCount = stripCommas(entry.getCount());
				activity.showDayCount(dayCount);
			} else {
				endYear = stripCommas(entry.getEndYear());
				endMonth = stripCommas(entry.getEndMonth());
				endDay = stripCommas(entry.getEndDay());
				activity.showEndYear(endYear);
				activity.showEndMonth(endMonth);
				activity.showEndDay(endDay);
			}
		}
	}

	/**
	 * 数字が入力された時の操作を行う。
	 * 桁数を超える入力は無視する。
	 * 
	 * @param activity 数字が入力されたActivity
	 * @param value 入力された数字
	 */
	public void inputDigit(DateCalcActivity activity, Number value) {

		// Runs first so that, right after a mode change, the new digit starts the field from
		// scratch.
		clearPendingInput();
		String input;
		// Each case appends the digit to its field, except that an empty field or a lone "0" is
		// replaced, so typing 0 then 5 gives "5". A digit that would exceed the field's width (4
		// for years, 2 for months and days, 6 for the day count) is dropped without touching the
		// display. Mode 0 has no case, so digits are ignored there.
		switch (mode) {
		case 1:
			if (startYear == null || startYear.equals("") || startYear.equals("0")) {
				input = value.toString();
			} else {
				input = startYear + value.toString();
			}

			if (input.length() > 4) {
				return;
			}

			startYear = input;
			activity.showStartYear(startYear);
			break;

		case 2:
			if (startMonth == null || startMonth.equals("") || startMonth.equals("0")) {
				input = value.toString();
			} else {
				input = startMonth + value.toString();
			}

			if (input.length() > 2) {
				return;
			}
			startMonth = input;
			activity.showStartMonth(startMonth);
			break;

		case 3:
			if (startDay == null || startDay.equals("") || startDay.equals("0")) {
				input = value.toString();
			} else {
				input = startDay + value.toString();
			}

			if (input.length() > 2) {
				return;
			}

			startDay = input;
			activity.showStartDay(startDay);
			break;

		case 4:
			if (endYear == null || endYear.equals("") || endYear.equals("0")) {
				input = value.toString();
			} else {
				input = endYear + value.toString();
			}

			if (input.length() > 4) {
				return;
			}

			endYear = input;
			activity.showEndYear(endYear);
			break;

		case 5:
			if (endMonth == null || endMonth.equals("") || endMonth.equals("0")) {
				input = value.toString();
			} else {
				input = endMonth + value.toString();
			}

			if (input.length() > 2) {
				return;
			}

			endMonth = input;
			activity.showEndMonth(endMonth);
			break;

		case 6:
			if (endDay == null || endDay.equals("") || endDay.equals("0")) {
				input = value.toString();
			} else {
				input = endDay + value.toString();
			}

			if (input.length() > 2) {
				return;
			}

			endDay = input;
			activity.showEndDay(endDay);
			break;

		case 7:
			if (dayCount == null || dayCount.equals("") || dayCount.equals("0")) {
				input = value.toString();
			} else {
				input = dayCount + value.toString();
			}

			if (input.length() > 6) {
				return;
			}

			dayCount = input;
			activity.showDayCount(dayCount);
			break;
		}
	}

	/**
	 * 入力中の値を初期化する。
	 */
	public void clearPendingInput() {
		// Does nothing unless armed by setMode; when armed it empties only the current mode's
		// buffer and disarms, leaving the display to the caller, which inputDigit and backspace
		// both refresh right afterwards.
		if (!pendingInput) {
			return;
		}

		switch (mode) {
		case 1:
			startYear = "";
			break;

		case 2:
			startMonth = "";
			break;

		case 3:
			startDay = "";
			break;

		case 4:
			endYear = "";
			break;

		case 5:
			endMonth = "";
			break;

		case 6:
			endDay = "";
			break;

		case 7:
			dayCount = "";
			break;
		}
		pendingInput = false;
	}

	/**
	 * 入力中の値を一文字削除する。
	 * 
	 * @param activity 表示を更新する画面
	 */
	public void backspace(DateCalcActivity activity) {
		clearPendingInput();

		// Drops the last character of the current field and redisplays it, or only redisplays an
		// empty field. Because the flag is handled above, a backspace right after a mode change
		// clears the whole field.
		switch (mode) {
		case 1:
			if (startYear.length() > 0) {
				startYear = startYear.substring(0, startYear.length() - 1);
			}
			activity.showStartYear(startYear);
			break;

		case 2:
			if (startMonth.length() > 0) {
				startMonth = startMonth.substring(0, startMonth.length() - 1);
			}
			activity.showStartMonth(startMonth);
			break;

		case 3:
			if (startDay.length() > 0) {
				startDay = startDay.substring(0, startDay.length() - 1);
			}
			activity.showStartDay(startDay);
			break;

		case 4:
			if (endYear.length() > 0) {
				endYear = endYear.substring(0, endYear.length() - 1);
			}
			activity.showEndYear(endYear);
			break;

		case 5:
			if (endMonth.length() > 0) {
				endMonth = endMonth.substring(0, endMonth.length() - 1);
			}
			activity.showEndMonth(endMonth);
			break;

		case 6:
			if (endDay.length() > 0) {
				endDay = endDay.substring(0, endDay.length() - 1);
			}
			activity.showEndDay(endDay);
			break;

		case 7:
			if (dayCount.length() > 0) {
				dayCount = dayCount.substring(0, dayCount.length() - 1);
			}
			activity.showDayCount(dayCount);
			break;
		}
	}

	/**
	 * 履歴情報を削除する。
	 * 
	 * @param activity 削除操作を行うActivity
	 * @param position 削除する履歴が格納されている位置
	 */
	public void removeHistory(DateCalcActivity activity, int position) {
		// Positions at or beyond the size are ignored, and the history view is refreshed only when
		// an entry was actually removed.
		if (history.size() > position) {
			history.remove(position);
			activity.refreshHistory();
		}
	}

	/**
	 * 現在の計算種別を返す。
	 * @see #calcType
	 * @return 0: 日数計算, 1: 期間計算
	 */
	public int getCalcType() {
		return calcType;
	}

	/**
	 * 計算を行い、結果を履歴に追加する。
	 * 
	 * @param activity 計算結果を出力するActivity
	 * @see #calcType
	 */
	public void calculate(DateCalcActivity activity) {

		// The start date must be present with every part above zero; otherwise nothing happens,
		// with no result, no display refresh and no history entry.
		if (startYear == null || startYear.length() == 0 || startMonth == null || startMonth.length() == 0
				|| startDay == null || startDay.length() == 0 || Integer.parseInt(startYear) <= 0 || Integer.parseInt(startMonth) <= 0
				|| Integer.parseInt(startDay) <= 0) {
			return;
		}

		// Each calendar starts at the current time of day and set changes only year, month and
		// day. Because the calendar is lenient, an out-of-range part rolls over, so 2023-13-01
		// becomes 2024-01-01.
		final Locale locale = new Locale("ja","JP");
		Calendar calendar1 = new GregorianCalendar(locale);
		calendar1.set(Integer.parseInt(startYear), Integer.parseInt(startMonth) - 1, Integer.parseInt(startDay));

		if (calcType == 0) {

			// 日数計算の場合
			if (dayCount == null || dayCount.length() == 0) {
				return;
			}

			// Sign 0 adds the count and sign 1 subtracts it; for example, 2024-01-31 plus 30 days
			// gives 2024-03-01. In this mode years, months and days hold the resulting date rather
			// than a span, and totalDays keeps whatever value it had before.
			calendar1.add(Calendar.DAY_OF_MONTH, (sign == 0 ? Integer.parseInt(dayCount) : -Integer.parseInt(dayCount)));

			years = calendar1.get(Calendar.YEAR);

			months = calendar1.get(Calendar.MONTH) + 1;

			days = calendar1.get(Calendar.DAY_OF_MONTH);

			// The era is GregorianCalendar.BC when the result falls before year 1, and getEraText
			// turns that into a label.
			era = calendar1.get(Calendar.ERA);
		} else {

			// 期間計算の場合
			if (endYear == null || endYear.length() == 0 || endMonth == null || endMonth.length() == 0
					|| endDay == null || endDay.length() == 0 || Integer.parseInt(endYear) <= 0 || Integer.parseInt(endMonth) <= 0
					|| Integer.parseInt(endDay) <= 0) {
				return;
			}

			Calendar calendar2 = new GregorianCalendar(locale);
			calendar2.set(Integer.parseInt(endYear), Integer.parseInt(endMonth) - 1, Integer.parseInt(endDay));

			final int HOUR = 1000 * 60 * 60;
			// The difference is rounded to the nearest day, so a daylight-saving shift between the
			// two dates does not change the count.
			long diff = Math.round((calendar1.getTimeInMillis() - calendar2.getTimeInMillis()) / (HOUR * 24.0));

			if (diff < 0) {
				// 終了日が開始日より後の場合は計算しない
				return;
			}

			// diff is start minus end, so only a start on or after the end gets this far; start
			// 2024-03-10 with end 2023-05-20 gives 295.
			totalDays = diff;

			int year1 = calendar1.get(Calendar.YEAR);
			int month1 = calendar1.get(Calendar.MONTH) + 1;
			int day1 = calendar1.get(Calendar.DAY_OF_MONTH);

			int year2 = calendar2.get(Calendar.YEAR);
			int month2 = calendar2.get(Calendar.MONTH) + 1;
			int day2 = calendar2.get(Calendar.DAY_OF_MONTH);

			// Fields are subtracted with borrowing. For start 2024-03-10 and end 2023-05-20, years
			// starts at 1; month 3 < 5 borrows a year (years 0, month1 15), giving months 10, and
			// then day 10 < 20 borrows a month, leaving months 9.
			years = year1 - year2;

			if (month1 < month2) {
				years--;
				month1 += 12;
			}

			months = month1 - month2;

			if (day1 < day2) {
				months--;
				// Months go negative only when both months were equal and the start day is
				// smaller. For example, 2024-05-10 against 2023-05-20 ends at 0 years and 11
				// months.
				if (months < 0) {
					years--;
					months += 12;
				}
				// The borrowed days are the length of the month before the start month, and an end day
				// past that length counts as its last day.
				calendar1.add(Calendar.MONTH, -1);
				// Continuing the example, the month before March 2024 is February with 29 days, so
				// day1 becomes 39 and days is 39 - 20 = 19, giving 0 years, 9 months and 19 days.
				// calendar1 is not needed for anything else, so it is moved in place.
				day1 += daysInMonth(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH) + 1);
				day2 = Math.min(day2, daysInMonth(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH) + 1));
			}

			days = day1 - day2;

		}

		// 結果を表示する
		activity.refreshDisplay();

		// The history is created on first use here or in getHistory, whichever runs first.
		if (history == null) {
			history = new ArrayList<HistoryEntry3>();
		}

		// The entry keeps the inputs as they stand and the results as formatted text, along with
		// displayMode, so later toggles do not change how an older entry reads. Every field is
		// written whatever the type, so a day-count entry also carries whatever end date is in the
		// buffers.
		HistoryEntry3 entry = new HistoryEntry3();
		entry.setType(calcType);
		entry.setSign(sign);
		entry.setKind(displayMode);
		entry.setStartYear(startYear);
		entry.setStartMonth(startMonth);
		entry.setStartDay(startDay);
		entry.setEndYear(endYear);
		entry.setEndMonth(endMonth);
		entry.setEndDay(endDay);
		entry.setCount(dayCount);
		entry.setRepeatCount(getTotalDaysText());
		entry.setReYear(getResultYears());
		entry.setReMonth(getResultMonths());
		entry.setReDay(getResultDays());
		entry.setEra(getEraText());

		history.add(entry);

		// Keeps at most 100 entries by discarding the oldest, which sit at index 0 because new
		// entries are appended.
		while (history.size() > 100) {
			history.remove(0);
		}
	}

	/**
	 * 符号を返す。
	 * 
	 * @return sign 符号
	 * @see #sign
	 */
	public int getSign() {
		// In period mode, reading the sign also forces it to 1, so this getter can change state.
		if (calcType == 1) {
			// 期間計算モードの場合は符号を負に設定する。
			sign = 1;
		}
		return sign;
	}

	/**
	 * 計算種別の切り替え時の画面表示を切り替える。
	 * 
	 * @param activity 表示を切り替える画面
	 * @see #calcType
	 */
	public void toggleMode(DateCalcActivity activity) {

		// 表示値をクリア
		totalDays = 0;
		// The start date survives the switch, while the results, the end date and the day count
		// are cleared; setMode(0) also disarms pending replacement.
		years = 0;
		months = 0;
		days = 0;
		// バッファをクリア
		endYear = "";
		endMonth = "";
		endDay = "";
		dayCount = "";

		// 計算モードをクリア
		setMode(0);

		if (calcType == 0) {
			calcType = 1;
		} else {
			calcType = 0;
		}
		activity.showDateMode(calcType);

		// Period mode always shows the minus sign. Switching back to day-count mode leaves sign at
		// 1, so the next count subtracts until toggleSign is used.
		if (calcType == 1) {
			sign = 1;
			activity.setEndSign(sign);
		}
	}

	/**
	 * 表示形式を返す。
	 * 
	 * @return 表示形式
	 * @see #displayMode
	 */
	public int getDisplayMode() {
		return displayMode;
	}

	/**
	 * 何もしない操作を行う。
	 */
	public void noOp(DateCalcActivity ui) {
	}

	/**
	 * 現在の開始年を返す。
	 * @see #startYear
	 * @return 現在の開始年
	 */
	public String getStartYear() {
		return startYear;
	}

	/**
	 * 符号の表示切り替え処理を行う。
	 * @param activity 符号が切り替えられたActivity
	 */
	public void toggleSign(DateCalcActivity activity) {
		// In period mode the sign stays pinned at 1, so the toggle only has an effect in day-count
		// mode.
		if (calcType == 1 || sign == 0) {
			// sign が + か、期間計算モードの場合は -表示にする。
			sign = 1;
		} else {
			// sign が - かつ、日数計算モードの場合は +表示にする。
			sign = 0;
		}
		activity.setEndSign(sign);
	}

	/**
	 * 現在の開始月を返す。
	 * @see #startMonth
	 * @return 現在の開始月
	 */
	public String getStartMonth() {
		return startMonth;
	}

	/**
	 * 表示形式を切り替える。
	 * @param activity 表示形式が切り替えられる画面
	 */
	public void toggleDisplayMode(DateCalcActivity activity) {
		// The display form applies only to period results, so the toggle is ignored in day-count
		// mode.
		if (calcType == 0) {
			return;
		}
		if (displayMode == 0) {
			displayMode = 1;
		} else {
			displayMode = 0;
		}
		activity.setResultMode(displayMode);
	}

	/**
	 * 開始日を返す。
	 * @see #startDay
	 * @return 現在の開始日
	 */
	public String getStartDay() {
		return startDay;
	}

	/**
	 * 本日の日付を設定する操作を行う。
	 * @param activity 本日の日付を設定するActivity
	 */
	public void setToday(DateCalcActivity activity) {
		// 現在日時を取得
		Calendar calendar = Calendar.getInstance();

		// 各要素を取得する
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Today fills the whole start date while any start field is being edited, and the whole
		// end date for any end field; other modes change nothing. If pending replacement is still
		// armed, the next digit typed in the same mode replaces that field again.
		if (mode == 1 || mode == 2 || mode == 3) {
			startYear = formatLong(year);
			startMonth = formatLong(month);
			startDay = formatLong(day);
			activity.showStartYear(startYear);
			activity.showStartMonth(startMonth);
			activity.showStartDay(startDay);
		} else if (mode == 4 || mode == 5 || mode == 6) {
			endYear = formatLong(year);
			endMonth = formatLong(month);
			endDay = formatLong(day);
			activity.showEndYear(endYear);
			activity.showEndMonth(endMonth);
			activity.showEndDay(endDay);
		}
	}

	/**
	 * 終了年を返す。
	 * @see #endYear
	 * @return 現在の終了年
	 */
	public String getEndYear() {
		return endYear;
	}

	/**
	 * 履歴をクリアする操作を行う。
	 * @param activity　履歴をクリアするActivity
	 */
	public void clearHistory(DateCalcActivity activity) {
		// Empties the list from the front and then refreshes the history view.
		while(history.size() > 0) {
			history.remove(0);
		}
		activity.refreshHistory();
	}

	/**
	 * 終了月を返す。
	 * @see #endMonth
	 * @return 現在の終了月
	 */
	public String getEndMonth() {
		return endMonth;
	}

	/**
	 * 終了日を返す。
	 * @see #endDay
	 * @return 現在の終了日
	 */
	public String getEndDay() {
			return endDay;
	}

	/**
	 * 日数を返す。
	 * @see #dayCount
	 * @return 現在の日数
	 */
	public String getDayCount() {
		return dayCount;
	}

	/**
	 * 計算結果の日数の合計を返す。
	 * @see #totalDays
	 * @return 計算結果の日数の合計値
	 */
	public String getTotalDaysText() {
		// totalDays is set only by a period calculation and is zeroed by reset and toggleMode.
		return formatLong(totalDays);
	}

	/**
	 * 計算結果の年数を返す。
	 * @see #years
	 * @return 計算結果の年数
	 */
	public String getYears() {
		return formatLong(years);
	}

	/**
	 * 計算結果の月数を返す。
	 * @see #months
	 * @return 計算結果の月数
	 */
	public String getMonths() {
		return formatLong(months);
	}

	/**
	 * 計算結果の日数を返す。
	 * @see #days
	 * @return 計算結果の日数
	 */
	public String getDays() {
		return formatLong(days);
	}

	/**
	 * 計算結果の年数を返す。
	 * @see #years
	 * @return 計算結果の年数
	 */
	public String getResultYears() {
		// Gives the same text as getYears; calculate uses this variant when filling a history
		// entry.
		return formatLong(years);
	}

	/**
	 * 計算結果の月数を返す。
	 * @see #months
	 * @return 計算結果の月数
	 */
	public String getResultMonths() {
		return formatLong(months);
	}

	/**
	 * 計算結果の日数を返す。
	 * @see #days
	 * @return 計算結果の日数
	 */
	public String getResultDays() {
		return formatLong(days);
	}

	/**
	 * 計算結果の紀元を表す文字列を返す。
	 * @see #era
	 * @return 計算結果の紀元を表す文字列
	 */
	public String getEraText() {
		// era starts at 1 (AD) and only a day-count calculation changes it, so period results and
		// AD dates give an empty label.
		if (era == GregorianCalendar.BC) {
			return "B.C.";
		}

		return "";
	}

	/**
	 * 現在の表示履歴を返す。
	 * @see #history
	 * @return 現在の表示履歴
	 */
	public List<HistoryEntry3> getHistory() {
		// Created lazily so that callers never receive null, even before the first calculation.
		if (history == null) {
			history = new ArrayList<HistoryEntry3>();
		}
		return history;
	}
}
