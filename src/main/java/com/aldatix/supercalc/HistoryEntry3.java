/*
 * Keeps one finished date calculation as a serializable record: the inputs as they were in the
 * calculator's buffers, plus the results already formatted as strings. The calculator fills it
 * through the setters when a calculation succeeds and reads the inputs back when the entry is
 * recalled. toDisplayText turns the stored result into one history line by filling placeholder
 * tokens in a string resource chosen by the type and the display kind.
 */
package com.aldatix.supercalc;

import android.content.res.Resources;

import com.aldatix.supercalcGp.R;

import java.io.Serializable;

/**
 * 日付計算結果
 */
public class HistoryEntry3 implements Serializable {
	//---------------------------------------
	// 計算式の種別
	// 0: 日数計算
	// 1: 期間計算
	//---------------------------------------
	private int type;

	//---------------------------------------
	// 正負
	//---------------------------------------
	private int sign;

	//---------------------------------------
	// 開始年
	//---------------------------------------
	private String startYear;

	private int startYearValue = 1;

	//---------------------------------------
	// 開始月
	//---------------------------------------
	private String startMonth;

	//---------------------------------------
	// 開始日
	//---------------------------------------
	private String startDay;

	//---------------------------------------
	// 終了年
	//---------------------------------------
	private String endYear;

	//---------------------------------------
	// 終了月
	//---------------------------------------
	private String endMonth;

	//---------------------------------------
	// 終了日
	//---------------------------------------
	private String endDay;

	//---------------------------------------
	// 増減日数
	//---------------------------------------
	private String count;

	//---------------------------------------
	// 計算結果日数合計
	//---------------------------------------
	private String repeatCount;

	//---------------------------------------
	// 計算結果紀元
	//---------------------------------------
	private String era;

	//---------------------------------------
	// 計算結果年
	//---------------------------------------
	private String reYear;

	//---------------------------------------
	// 計算結果月
	//---------------------------------------
	private String reMonth;

	//---------------------------------------
	// 計算結果日
	//---------------------------------------
	private String reDay;

	// 期間計算結果の表示形式 0:日数 1:年月日
	private int kind;

	private int unitType = 1;

	/**
	 * 計算式の種別を返す。
	 * @return 計算式の種別
	 */
	public int getType() {
		return type;
	}

	/**
	 * 計算結果を表す文字列を生成し、表示文字列を返す。
	 * 
	 * @param res ローケールに応じた表示文字列を生成するオブジェクト
	 * @return 計算結果を表す文字列
	 */
	public String toDisplayText(Resources res) {
		// Type 0 is a date result built from the era, year, month name and day; any other type is
		// a span, shown as a total day count when kind is 0 and as years, months and days
		// otherwise. The tokens contain no regex metacharacters, so replaceAll matches them
		// literally.
		if (type == 0) {
			return res
				.getString(R.string.historyformat_date1)
				.replaceAll("__era__", era)
				.replaceAll("__year__", reYear)
				.replaceAll("__month__", CalcUtils.getMonthName(reMonth))
				.replaceAll("__day__", reDay);

		} else {
			if (kind == 0) {
				// Every result field used must be set first, since replaceAll throws
				// NullPointerException for a null replacement.
				return res
					.getString(R.string.historyformat_date2)
					.replaceAll("__number__", repeatCount)
					.replaceAll("__muNum__", repeatCount.equals("1") ? "" : "s");
			} else {
				return res
					.getString(R.string.historyformat_date3)
					.replaceAll("__year__", reYear)
					.replaceAll("__muYear__", reYear.equals("1") ? "" : "s")
					.replaceAll("__month__", reMonth)
					.replaceAll("__muMonth__", reMonth.equals("1") ? "" : "s")
					.replaceAll("__day__", reDay)
					.replaceAll("__muDay__", reDay.equals("1") ? "" : "s");
			}
		}
	}

	//---------------------------------------
	// 計算式の種別設定
	//---------------------------------------
	public void setType(int type) {
		// 0 marks a date result and any other value a span; both recall and toDisplayText branch
		// on this.
		this.type = type;
	}

	//---------------------------------------
	// 開始年 設定
	//---------------------------------------
	public void setStartYear(String startYear) {
		this.startYear = startYear;
	}

	//---------------------------------------
	// 開始月 設定
	//---------------------------------------
	public void setStartMonth(String startMonth) {
		this.startMonth = startMonth;
	}

	//---------------------------------------
	// 開始日 設定
	//---------------------------------------
	public void setStartDay(String startDay) {
		this.startDay = startDay;
	}

	//---------------------------------------
	// 開始年 取得
	//---------------------------------------
	public String getStartYear() {
		return startYear;
	}

	//---------------------------------------
	// 開始月 取得
	//---------------------------------------
	public String getStartMonth() {
		return startMonth;
	}

	//---------------------------------------
	// 開始日 取得
	//---------------------------------------
	public String getStartDay() {
		return startDay;
	}

	//---------------------------------------
	// 終了年 設定
	//---------------------------------------
	public void setEndYear(String endYear) {
		// Recall reads the end date back only for span entries.
		this.endYear = endYear;
	}

	//---------------------------------------
	// 終了月 設定
	//---------------------------------------
	public void setEndMonth(String endMonth) {
		this.endMonth = endMonth;
	}

	//---------------------------------------
	// 終了日 設定
	//---------------------------------------
	public void setEndDay(String endDay) {
		this.endDay = endDay;
	}

	//---------------------------------------
	// 終了年 取得
	//---------------------------------------
	public String getEndYear() {
		return endYear;
	}

	//---------------------------------------
	// 終了月 取得
	//---------------------------------------
	public String getEndMonth() {
		return endMonth;
	}

	//---------------------------------------
	// 終了日 取得
	//---------------------------------------
	public String getEndDay() {
		return endDay;
	}

	//---------------------------------------
	// 正負 取得
	//---------------------------------------
	public int getSign() {
		return sign;
	}

	//---------------------------------------
	// 正負 設定
	//---------------------------------------
	public void setSign(int sign) {
		// Recall copies this back into the calculator, where 1 means subtract in day-count mode.
		this.sign = sign;
	}

	//---------------------------------------
	// 表示形式 取得
	//---------------------------------------
	public int getKind() {
		return kind;
	}

	//---------------------------------------
	// 表示形式 設定
	//---------------------------------------
	public void setKind(int kind) {
		// Fixed when the entry is made, so later changes to the calculator's display form leave
		// this entry's text unchanged.
		this.kind = kind;
	}

	//---------------------------------------
	// 増減日数 設定
	//---------------------------------------
	public void setCount(String count) {
		// Recall puts this back into the count buffer for a date-result entry and ignores it for a
		// span.
		this.count = count;
	}

	//---------------------------------------
	// 増減日数 取得
	//---------------------------------------
	public String getCount() {
		return count;
	}

	//---------------------------------------
	// 計算結果日数合計 設定
	//---------------------------------------
	public void setRepeatCount(String repeatCount) {
		// Used as the total day count in the kind-0 span text.
		this.repeatCount = repeatCount;
	}

	//---------------------------------------
	// 計算結果日数合計 取得
	//---------------------------------------
	public String getRepeatCount() {
		return this.repeatCount;
	}

	//---------------------------------------
	// 計算結果年 設定
	//---------------------------------------
	public void setReYear(String reYear) {
		// Holds the resulting year for a date result and the elapsed years for a span.
		this.reYear = reYear;
	}

	//---------------------------------------
	// 計算結果年 取得
	//---------------------------------------
	public String getReYear() {
		return reYear;
	}

	//---------------------------------------
	// 計算結果紀元 設定
	//---------------------------------------
	public void setEra(String era) {
		// The text is "B.C." only for era 0 and empty otherwise.
		this.era = era;
	}

	//---------------------------------------
	// 計算結果月 設定
	//---------------------------------------
	public void setReMonth(String reMonth) {
		this.reMonth = reMonth;
	}

	//---------------------------------------
	// 計算結果月 取得
	//---------------------------------------
	public String getReMonth() {
		return reMonth;
	}

	//---------------------------------------
	// 計算結果日 設定
	//---------------------------------------
	public void setReDay(String reDay) {
		this.reDay = reDay;
	}

	//---------------------------------------
	// 計算結果日 取得
	//---------------------------------------
	public String getReDay() {
		return reDay;
	}

	//---------------------------------------
	// 計算結果紀元 取得
	//---------------------------------------
	public String getEra() {
		return era;
	}
}
