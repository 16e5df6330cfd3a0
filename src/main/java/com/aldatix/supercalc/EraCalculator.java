/*
 * Converts a number typed in one of four modes (two era modes, a western year, an age) into a
 * western year, then rebuilds a list of rows covering years 1 to 9999. Each row carries era name,
 * era year, age, age title and eto. Digit and backspace calls edit the input string and mirror it
 * into the current row. Confirm validates the input, rebuilds the rows, records a history entry
 * and clears the mode. The field index marks the current year so that rows.get(index + 1) is the
 * row being edited or shown, because row 0 is a blank padding row. Era lookups scan the parallel
 * eraNames and eraStartYears arrays from newest to oldest, and after each state change the methods
 * call back into the given EraCalcActivity to redraw, highlight the mode button and scroll.
 */
package com.aldatix.supercalc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EraCalculator {
	/**
	 * The twelve eto names, indexed by (year + 8) % 12 in getEtoName; history entries store these.
	 */
	private static final String[] etoNames = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥",};
	/**
	 * Parallel to etoNames and indexed the same way by getEtoMark; calendar rows show these
	 * instead of the names.
	 */
	private static final String[] etoMarks = {"°", "±", "²", "³", "´", "µ", "¶", "·", "¸", "¹", "º", "»",};
	/**
	 * Entry i names the era that starts in eraStartYears[i], so both arrays must keep the same
	 * length and order. Entry 0 has an empty name, so years it covers get blank era columns.
	 */
	private static final String[] eraNames = {"", "令和", "平成", "昭和", "大正",
	"明治",
	"慶応",
	"元治",
	"文久",
	"万延",
	"安政",
	"嘉永",
	"弘化",
	"天保",
	"文政",
	"文化",
	"享和",
	"寛政",
	"天明",
	"安永",
	"明和",
	"宝暦",
	"寛延",
	"延享",
	"寛保",
	"元文",
	"享保",
	"正徳",
	"宝永",
	"元禄",
	"貞享",
	"天和",
	"延宝",
	"寛文",
	"万治",
	"明暦",
	"承応",
	"慶安",
	"正保",
	"寛永",
	"元和",
	"慶長",
	"文禄",
	"天正",
	"元亀",
	"永禄",
	"弘治",
	"天文",
	"享禄",
	"大永",
	"永正",
	"文亀",
	"明応",
	"延徳",
	"長享",
	"文明",
	"応仁",
	"文正",
	"寛正",
	"長禄",
	"康正",
	"享徳",
	"宝徳",
	"文安",
	"嘉吉",
	"永享",
	"正長",
	"応永",
	"明徳",
	"元中",
	"弘和",
	"天授",
	"文中",
	"建徳",
	"正平",
	"興国",
	"延元",
	"建武",
	"元弘",
	"元徳",
	"嘉暦",
	"正中",
	"元亨",
	"元応",
	"文保",
	"正和",
	"応長",
	"延慶",
	"徳治",
	"嘉元",
	"乾元",
	"正安",
	"永仁",
	"正応",
	"弘安",
	"建治",
	"文永",
	"弘長",
	"文応",
	"正元",
	"正嘉",
	"康元",
	"建長",
	"宝治",
	"寛元",
	"仁治",
	"延応",
	"暦仁",
	"嘉禎",
	"文暦",
	"天福",
	"貞永",
	"寛喜",
	"安貞",
	"嘉禄",
	"元仁",
	"貞応",
	"承久",
	"建保",
	"建暦",
	"承元",
	"建永",
	"元久",
	"建仁",
	"正治",
	"建久",
	"文治",
	"元暦",
	"寿永",
	"養和",
	"治承",
	"安元",
	"承安",
	"嘉応",
	"仁安",
	"永万",
	"長寛",
	"応保",
	"永暦",
	"平治",
	"保元",
	"久寿",
	"仁平",
	"久安",
	"天養",
	"康治",
	"永治",
	"保延",
	"長承",
	"天承",
	"大治",
	"天治",
	"保安",
	"元永",
	"永久",
	"天永",
	"天仁",
	"嘉承",
	"長治",
	"康和",
	"承徳",
	"永長",
	"嘉保",
	"寛治",
	"応徳",
	"永保",
	"承暦",
	"承保",
	"延久",
	"治暦",
	"康平",
	"天喜",
	"永承",
	"寛徳",
	"長久",
	"長暦",
	"長元",
	"万寿",
	"治安",
	"寛仁",
	"長和",
	"寛弘",
	"長保",
	"長徳",
	"正暦",
	"永祚",
	"永延",
	"寛和",
	"永観",
	"天元",
	"貞元",
	"天延",
	"天禄",
	"安和",
	"康保",
	"応和",
	"天徳",
	"天暦",
	"天慶",
	"承平",
	"延長",
	"延喜",
	"昌泰",
	"寛平",
	"仁和",
	"元慶",
	"貞観",
	"天安",
	"斉衡",
	"仁寿",
	"嘉祥",
	"承和",
	"天長",
	"弘仁",
	"大同",
	"延暦",
	"天応",
	"宝亀",
	"神護景雲",
	"天平神護",
	"天平宝字",
	"天平勝宝",
	"天平",
	"神亀",
	"養老",
	"霊亀",
	"和銅",
	"慶雲",
	"大宝",
	"文武天皇",
	"持統天皇",
	"朱鳥",
	"天武天皇",
	"天智天皇",
	"斉明天皇",
	"白雉",
	"大化",
	};
	/**
	 * Must stay in descending order, because lookups take the first entry not above the year as
	 * that year's era. Entry 0 (2988) catches every year from 2988 on under the blank name, and
	 * years before 645 match nothing.
	 */
	private static final int[] eraStartYears = {
		2988,
		2019,
		1989,
		1926,
		1912,
		1868,
		1865,
		1864,
		1861,
		1860,
		1854,
		1848,
		1844,
		1830,
		1818,
		1804,
		1801,
		1789,
		1781,
		1772,
		1764,
		1751,
		1748,
		1744,
		1741,
		1736,
		1716,
		1711,
		1704,
		1688,
		1684,
		1681,
		1673,
		1661,
		1658,
		1655,
		1652,
		1648,
		1644,
		1624,
		1615,
		1596,
		1592,
		1573,
		1570,
		1558,
		1555,
		1532,
		1528,
		1521,
		1504,
		1501,
		1492,
		1489,
		1487,
		1469,
		1467,
		1466,
		1460,
		1457,
		1455,
		1452,
		1449,
		1444,
		1441,
		1429,
		1428,
		1394,
		1390,
		1384,
		1381,
		1375,
		1372,
		1370,
		1346,
		1340,
		1336,
		1334,
		1331,
		1329,
		1326,
		1324,
		1321,
		1319,
		1317,
		1312,
		1311,
		1308,
		1306,
		1303,
		1302,
		1299,
		1293,
		1288,
		1278,
		1275,
		1264,
		1261,
		1260,
		1259,
		1257,
		1256,
		1249,
		1247,
		1243,
		1240,
		1239,
		1238,
		1235,
		1234,
		1233,
		1232,
		1229,
		1227,
		1225,
		1224,
		1222,
		1219,
		1213,
		1211,
		1207,
		1206,
		1204,
		1201,
		1199,
		1190,
		1185,
		1184,
		1182,
		1181,
		1177,
		1175,
		1171,
		1169,
		1166,
		1165,
		1163,
		1161,
		1160,
		1159,
		1156,
		1154,
		1151,
		1145,
		1144,
		1142,
		1141,
		1135,
		1132,
		1131,
		1126,
		1124,
		1120,
		1118,
		1113,
		1110,
		1108,
		1106,
		1104,
		1099,
		1097,
		1096,
		1094,
		1087,
		1084,
		1081,
		1077,
		1074,
		1069,
		1065,
		1058,
		1053,
		1046,
		1044,
		1040,
		1037,
		1028,
		1024,
		1021,
		1017,
		1012,
		1004,
		999,
		995,
		990,
		989,
		987,
		985,
		983,
		978,
		976,
		973,
		970,
		968,
		964,
		961,
		957,
		947,
		938,
		931,
		923,
		901,
		898,
		889,
		885,
		877,
		859,
		857,
		854,
		851,
		848,
		834,
		824,
		810,
		806,
		782,
		781,
		770,
		767,
		765,
		757,
		749,
		729,
		724,
		717,
		715,
		708,
		704,
		701,
		697,
		687,
		686,
		672,
		662,
		655,
		650,
		645,
	};

	/**
	 * Titles for the celebrated ages returned by getAgeName; every other age gets an empty title.
	 */
	private static final String ageNames60 = "還暦";
	private static final String ageNames65 = "緑寿";
	private static final String ageNames69 = "古希";
	private static final String ageNames76 = "喜寿";
	private static final String ageNames79 = "傘寿";
	private static final String ageNames80 = "半寿";
	private static final String ageNames87 = "米寿";
	private static final String ageNames89 = "卒寿";
	private static final String ageNames98 = "白寿";
	private static final String ageNames99 = "百寿";
	private static final String ageNames107 = "茶寿";
	private static final String ageNames110 = "皇寿";
	private static final String ageNames118 = "頑寿";
	private static final String ageNames119 = "大還暦";
	/**
	 * Modes 1 and 2 are the era modes, 3 is the western year and 4 is the age.
	 */
	private int mode = 0; // 現在の入力モード。 0 は未処理状態
	/**
	 * rows.get(index + 1) is the current row because row 0 is a blank pad; after calculate, index
	 * is the western year minus one.
	 */
	private int index = 0; // カレント位置 (西暦年= 1~9999の 0 ベース)
	/**
	 * Either three blank rows after resetRows, or one blank row, one row per year 1 to 9999 and
	 * one more blank row after calculate, so that row y holds year y.
	 */
	private List<CalendarRow> rows;
	/**
	 * Oldest entries first; calculate trims the list to 100.
	 */
	private List<HistoryEntry5> history;
	/**
	 * Characters typed so far in the current mode; empty when nothing is typed.
	 */
	private String input;

	// 空の表示行を用意して開始します。
	public EraCalculator() {
		resetRows();
		// Marks the middle of the three blank rows with mode 0.
		rows.get(index + 1).setHighlight(mode);
	}

	// 入力値を現在のモードで解釈してカレンダーを作り直します。
	private boolean calculate(boolean save) {
		// Returns false without touching rows or history when there is nothing to parse, so
		// confirm leaves the display as it is.
		if (input == null) {
			return false;
		}
		if (input.equals("")) {
			return false;
		}
		boolean beforeReiwa;
		// i で入力値の範囲を判定します。
		int min, max, i;
		// Ages are relative to this year: the age limit, the age-to-year conversion and each row's
		// age all use it.
		int nowYear = Calendar.getInstance().get(Calendar.YEAR);
		beforeReiwa = isBeforeReiwa();
		// Integer.valueOf throws NumberFormatException if input is not a decimal integer.
		i = Integer.valueOf(input).intValue();
		switch (mode) {
			// モード毎の入力値チェック処理。
			case 0:
				// Mode 0 means no mode is selected, so there is nothing to convert.
				return false;
			case 4:
				// 満年齢は 0 歳から指定できる。
				min = 0;
				// This limit keeps the derived year at 1 or later: with nowYear N, the largest age
				// N - 1 gives year N - (N - 1) = 1.
				max = nowYear - 1;
				if ((i < min) || (max < i)) {
					return false;
				}
				break;
			case 3:
				// 西暦は 1～9999 年。
				min = 1;
				max = 9999;
				if ((i < min) || (max < i)) {
					return false;
				}
				break;
			case 1:
				// 令和。改元前は 1～999 を許します。
				if (beforeReiwa) {
					min = 1;
					// Before the switch any value up to three digits is accepted, which is also
					// the length appendDigit allows in this mode.
					max = 999;
					if ((i < min) || (max < i)) {
						return false;
					}
				} else {
					min = 1;
					// 2019 - 1989 + 1 = 31, the number of years from the start of entry 2 through
					// the start of entry 1, counting both ends.
					max = eraStartYears[1] - eraStartYears[2] + 1;
					if ((i < min) || (max < i)) {
						return false;
					}
				}
				break;
			case 2:
				// 平成
				min = 1;
				// 1989 - 1926 + 1 = 64, by the same count one entry further back.
				max = eraStartYears[2] - eraStartYears[3] + 1;
				if ((i < min) || (max < i)) {
					return false;
				}
				break;
			// Other modes skip validation and later leave seireki at 0.
			default:
				break;
		}
		int seireki = 0;
		if (rows == null) {
			rows = new ArrayList<CalendarRow>();
		}
		// Old rows are dropped only after validation has passed, so rejected input keeps the
		// previous calendar.
		for (i = rows.size() - 1; i >= 0; i--) {
			rows.remove(i);
		}
		// モード毎に入力値を西暦年に変換します。
		switch (mode) {
			case 4:
				// 満年齢
				seireki = nowYear - Integer.valueOf(input).intValue();
				break;
			case 3:
				// 西暦
				seireki = Integer.valueOf(input).intValue();
				break;
			case 1:
				// 1:令和
				seireki = eraStartYears[2] + Integer.valueOf(input).intValue() - 1;
				break;
			case 2:
				// 2:平成
				seireki = eraStartYears[3] + Integer.valueOf(input).intValue() - 1;
				break;
			default:
				break;
		}
		// 前後一行の空行を作っています。
		CalendarRow row = new CalendarRow();
		// Row 0 is the blank pad that makes row y hold year y.
		row.setEraName("");
		row.setEraValue("");
		row.setSeirekiValue("");
		row.setAgeTitle("");
		row.setAge("");
		row.setEto("");
		rows.add(row);

		int nowIndex, nowAge;
		String ageTitle;
		// カレンダーを作っています。９９９９年までの表示になります。
		for (nowIndex = 1; nowIndex <= 9999; nowIndex++) {
			nowAge = nowYear - nowIndex;
			row = new CalendarRow();
			// Years before 645 or from 2988 on get an empty name, and then the era year is left
			// blank as well, rather than shown as 0 or counted from 2988.
			if ((getEraName(nowIndex) == null) || getEraName(nowIndex).equals("")) {
				row.setEraName("");
				row.setEraValue("");
			} else {
				row.setEraName(getEraName(nowIndex));
				row.setEraValue(String.valueOf(toEraYear(nowIndex)));
			}
			row.setSeirekiValue(String.valueOf(nowIndex));
			// 未来の年はマイナスの年齢になり、祝い年の名前は付けません。
			if (nowAge < 0) {
				row.setAge(String.valueOf(nowAge));
				ageTitle = "";
			} else {
				row.setAge(String.valueOf(nowAge));
				ageTitle = getAgeName(nowAge);
			}
			row.setAgeTitle(ageTitle);
			// Rows show the eto mark, while the history entry below stores the eto name.
			row.setEto(getEtoMark(nowIndex));
			rows.add(row);
		}
		// Trailing blank pad, bringing the list to 10001 rows.
		row = new CalendarRow();
		row.setEraName("");
		row.setEraValue("");
		row.setSeirekiValue("");
		row.setAgeTitle("");
		row.setAge("");
		row.setEto("");
		rows.add(row);
		// Only confirm passes true, so clearAll rebuilds the calendar without recording history.
		if (save) {
			if (history == null) {
				history = new ArrayList<HistoryEntry5>();
			}
			HistoryEntry5 h = new HistoryEntry5();
			// The entry describes the converted year seireki rather than the typed value, so every
			// mode records the same fields.
			h.setEraName(getEraName(seireki));
			h.setEraValue(String.valueOf(toEraYear(seireki)));
			h.setSeirekiValue(String.valueOf(seireki));
			h.setAgeTitle(getAgeName(nowYear - seireki));
			h.setAge(String.valueOf(nowYear - seireki));
			h.setEto(getEtoName(seireki));
			history.add(h);
			while (history.size() > 100) {
				// 履歴は 100 件までにします。
				history.remove(0);
			}
		}
		// カレント位置を一致させる
		index = seireki - 1;

		// Callers such as confirm scroll to index, which has just been set to the converted year
		// minus one.
		return true;
	}

	private void resetRows() {
		// Empties rows and puts back exactly three blank rows, so with index 0 the current row is
		// the middle one, with a blank row on each side.
		if (rows == null) {
			rows = new ArrayList<CalendarRow>();
		}
		for (int i = rows.size() - 1; i >= 0; i--) {
			rows.remove(i);
		}
		CalendarRow row;
		row = new CalendarRow();
		row.setEraName("");
		row.setEraValue("");
		row.setSeirekiValue("");
		row.setAgeTitle("");
		row.setAge("");
		row.setEto("");
		rows.add(row);
		row = new CalendarRow();
		row.setEraName("");
		row.setEraValue("");
		row.setSeirekiValue("");
		row.setAgeTitle("");
		row.setAge("");
		row.setEto("");
		rows.add(row);
		row = new CalendarRow();
		row.setEraName("");
		row.setEraValue("");
		row.setSeirekiValue("");
		row.setAgeTitle("");
		row.setAge("");
		row.setEto("");
		rows.add(row);
	}

	// 令和以前の判定は 2019 年 4 月以前で固定しています。
	private boolean isBeforeReiwa() {
		Calendar calNow = Calendar.getInstance();
		int y = calNow.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so m < 4 holds from January through April.
		int m = calNow.get(Calendar.MONTH);
		boolean beforeReiwa;
		beforeReiwa = y < 2019;
		if (y == 2019) {
			beforeReiwa = beforeReiwa || (m < 4);
		}
		return beforeReiwa;
	}

	// 西暦年を元号の年に変換する。文字列の化は別処理。
	public int toEraYear(int seirekiYear) {
		boolean beforeReiwa;
		int i;
		beforeReiwa= isBeforeReiwa();
		// Scans newest to oldest and counts the first matching era's start year as year 1: 2020
		// gives 2020 - 2019 + 1 = 2. While isBeforeReiwa is true, entry 1 is skipped, so 2019
		// falls under entry 2 as year 31.
		for (i = 0; i < eraStartYears.length; i++) {
			if ((beforeReiwa) && (i == 1)) {
				continue;
			}
			if (seirekiYear >= eraStartYears[i]) {
				return seirekiYear - eraStartYears[i] + 1;
			}
		}
		// Years before 645 match no entry and give 0.
		return 0;
	}

	public List<CalendarRow> getRows() {
		// Returns the live list that calculate and resetRows rebuild in place, so holders of it
		// see later rebuilds.
		return rows;
	}

	public void noOp(EraCalcActivity activity) {
	}

	public void setMode(EraCalcActivity activity, int mode) {
		// Choosing the active mode again keeps the typed input.
		if (this.mode == mode) {
			return;
		}
		this.mode = mode;
		// Switching modes discards the input and the full calendar, leaving three blank rows with
		// the middle one current.
		input = "";
		index = 0;
		resetRows();
		rows.get(index + 1).setHighlight(this.mode);
		// The era modes label the current row with the era their input counts from (entries 2 and
		// 3); modes 3 and 4 leave the name blank.
		switch (this.mode) {
			case 1:
				rows.get(index + 1).setEraName(eraNames[2]);
				break;
			case 2:
				rows.get(index + 1).setEraName(eraNames[3]);
				break;
		}
		activity.highlightEraButton(mode);
		activity.refreshDrum();
		activity.scrollDrumTo(index);
	}

	/*
	 * 数字ボタンが押下された場合の処理です。
	 */
	public void appendDigit(EraCalcActivity activity, Number no) {
		// Digits are ignored until a mode is chosen.
		if (mode == 0) {
			return;
		}
		String s;
		// An empty input or a lone 0 is replaced instead of extended, so 0 then 7 gives 7, not 07.
		if ((input == null) || (input.equals("")) || (input.equals("0"))) {
			s = no.toString();
		} else {
			s = input + no.toString();
		}
		// 桁の妥当性判定をしています。
		switch (mode) {
			case 4:
			case 3:
				// Western years and ages take up to four characters; a digit that would go past
				// the limit is dropped and input stays as it was.
				if (s.length() > 4) {
					return;
				}
				break;
			case 1:
			case 2:
				// Era years take up to three characters.
				if (s.length() > 3) {
					return;
				}
				break;
		}
		input = s;
		// 該当桁に再表示します。
		switch (mode) {
			// Shows the partial input on the current row, in the column that matches the mode.
			case 3:
				rows.get(index + 1).setSeirekiValue(input);
				break;
			case 4:
				rows.get(index + 1).setAge(input);
				break;
			case 1:
			case 2:
				rows.get(index + 1).setEraValue(input);
				break;
		}
		// アクティビティの再表示を要求します。
		activity.refreshDrum();
	}

	public int getMode() {
		// 現在のモードを取得します。
		return mode;
	}

	/* 
	 * 西暦年から元号を返す処理です。
	 * eraStartYears は新しい元号から順に並んでいます。
	 */
	public String getEraName(int nowYear) {
		boolean beforeReiwa;
		int i;
		beforeReiwa = isBeforeReiwa();
		for (i = 0; i < eraStartYears.length; i++) {
			if ((beforeReiwa) && (i == 1)) {
				continue;
			}
			if (nowYear >= eraStartYears[i]) {
				return EraCalculator.eraNames[i];
			}
		}
		return "";
	}

	public void clearAll(EraCalcActivity activity) {
		// Borrows mode 4 with age 0 to rebuild the full calendar around the current year without
		// saving history; index ends at the current year minus one.
		input = "0";
		index = 0;
		mode = 4;
		calculate(false);
		// Then returns to no mode with empty input, so the current-year row is shown but not being
		// edited.
		input = "";
		mode = 0;
		rows.get(index + 1).setHighlight(mode);
		activity.refreshDrum();
		activity.highlightEraButton(mode);
		activity.scrollDrumTo(index);
	}

	public void removeHistory(EraCalcActivity activity, int pos) {
		// A position at or past the end is ignored.
		if (history.size() <= pos) {
			return;
		}

		history.remove(pos);
		activity.refreshHistory();
	}


	/**
	 * Only the listed exact ages get a title; ages in between, negative ages and 0 get an empty
	 * string.
	 */
	public String getAgeName(int i) {
		if (i == 60) {
			return ageNames60;
		}
		if (i == 65) {
			return ageNames65;
		}
		if (i == 69) {
			return ageNames69;
		}
		if (i == 76) {
			return ageNames76;
		}
		if (i == 79) {
			return ageNames79;
		}
		if (i == 80) {
			return ageNames80;
		}
		if (i == 87) {
			return ageNames87;
		}
		if (i == 89) {
			return ageNames89;
		}
		if (i == 98) {
			return ageNames98;
		}
		if (i == 99) {
			return ageNames99;
		}
		if (i == 107) {
			return ageNames107;
		}
		if (i == 110) {
			return ageNames110;
		}
		if (i == 118) {
			return ageNames118;
		}
		if (i == 119) {
			return ageNames119;
		}
		return "";
	}

	public List<HistoryEntry5> getHistory() {
		// Creates the list on first use, so callers never get null from here.
		if (history == null) {
			history = new ArrayList<HistoryEntry5>();
		}
		return history;
	}

	public void backspace(EraCalcActivity activity) {
		if (mode == 0) {
			return;
		}
		// An empty input returns before any redraw.
		if (input.length() > 0) {
			// Deleting the last digit leaves an empty input, which calculate then rejects.
			input = input.substring(0, input.length() - 1);
		} else {
			return;
		}
		// Mirrors the shortened input into the same column that appendDigit writes to.
		switch (mode) {
			case 1:
			case 2:
				rows.get(index + 1).setEraValue(input);
				break;
			case 3:
				rows.get(index + 1).setSeirekiValue(input);
				break;
			case 4:
				rows.get(index + 1).setAge(input);
				break;
		}
		activity.refreshDrum();
	}

	public String getEtoName(int year) {
		int index;
		// The 8 aligns year 4 with entry 0: (4 + 8) % 12 = 0, while year 1 gives 9.
		index = (year + 8) % 12;
		return etoNames[index];
	}

	public void confirm(EraCalcActivity activity) {
		// 計算の途中でエラーになったら何も出さない様にします。選択状態を解除しません。
		if (calculate(true) == false) {
			return;
		}
		// On success the lists are redrawn first, then the mode is cleared and the view scrolls to
		// index, the converted year minus one.
		activity.refreshLists();
		mode = 0;
		activity.highlightEraButton(mode);
		activity.scrollDrumTo(index);
	}

	public String getEtoMark(int year) {
		int index;
		// Same index rule as getEtoName, so a year's mark and name stay paired.
		index = (year + 8) % 12;
		return etoMarks[index];
	}

	public void clearHistory(EraCalcActivity activity) {
		// Empties the shared list in place, so references obtained from getHistory see it cleared.
		while (history.size() > 0) {
			history.remove(0);
		}
		activity.refreshHistory();
	}
}
