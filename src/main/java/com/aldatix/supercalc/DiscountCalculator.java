/*
 * Keeps the state of a four-field discount calculator: price, discount rate, discount amount and
 * purchase amount. The key handlers appendDigit, appendDecimalPoint and backspace edit the input
 * string of the active field, then push all four strings to the DiscountCalcActivity. selectField
 * picks the active field, and the first key pressed after a selection replaces that field's text.
 * calculate derives the two empty fields from the two filled ones, shows the result and appends a
 * HistoryEntry4 to a list capped at 100 entries.
 */
package com.aldatix.supercalc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DiscountCalculator {
	/**
	 * Created on first use by calculate or getHistory; the oldest entry is at index 0.
	 */
	private List<HistoryEntry4> history;

	// 活動フィールドのID 0:なし 1:価格 2:割引率 3:割引金額 4:購入金額
	private int activeField = 0;
	// 小数点の有無
	private boolean withDecimals = false;
	// 選択状態
	private boolean hasSelection = false;

	// 各欄の入力文字列（空なら未入力）
	private String priceInput = "";
	private String rateInput = "";
	private String amountInput = "";
	private String purchaseInput = "";
	// 計算結果
	private double price = 0;
	/**
	 * Derived values. calculate resets all four to 0 before deriving, and a value parsed before a
	 * failed range check stays set.
	 */
	private double rate = 0;
	private double amount = 0;
	private double purchase = 0;
	
	/**
	 * Shows the typed input when there is any, otherwise the computed value, so a history entry
	 * mixes entered and derived figures.
	 */
	public String getPriceText() {
		return formatAmount(priceInput != null && !priceInput.equals("") ? Double.valueOf(priceInput).doubleValue() : price);
	}
	
	public String getRateText() {
		return formatRate(rateInput != null && !rateInput.equals("") ? Double.valueOf(rateInput).doubleValue() : rate);
	}
	
	public String getAmountText() {
		return formatAmount(amountInput != null && !amountInput.equals("") ? Double.valueOf(amountInput).doubleValue() : amount);
	}
	
	public String getPurchaseText() {
		return formatAmount(purchaseInput != null && !purchaseInput.equals("") ? Double.valueOf(purchaseInput).doubleValue() : purchase);
	}

	/**
	 * With decimals the digits after the point are kept as typed, so "1234." shows as "1,234."
	 * while typing; otherwise the text must be all digits, e.g. "1234567" becomes "1,234,567".
	 */
	private String formatDisplay(String text) {
		if (text == null || text.length() <= 0) return "";
		if (withDecimals) {
			return formatWithCommas(text);
		} else {
			return new DecimalFormat("#,###").format(Long.parseLong(text));
		}
	}

	public int getActiveField() {
		return activeField;
	}

	/**
	 * Groups only the part before the first point: "12345.6" gives "12,345.6" and "0." gives "0.".
	 */
	public String formatWithCommas(String number) {
		if (number.indexOf(".") != -1) {
			String intPart = number.substring(0, number.indexOf("."));
			String decPart = number.substring(number.indexOf(".") + 1);
			String formatedInt = new DecimalFormat("#,###").format(Long
					.valueOf(intPart));
			String result = formatedInt + ".";
			result += decPart;
			return result;
		} else {
			return new DecimalFormat("#,###").format(Long.valueOf(number));
		}
	}

	/**
	 * A field rejected by isFieldAvailable leaves activeField and hasSelection unchanged;
	 * selecting 0 clears the selection flag.
	 */
	public void selectField(int fieldId) {
		if (isFieldAvailable(fieldId)) {
			activeField = fieldId;
			hasSelection = (activeField != 0);
		}
	}

	/**
	 * clearPending runs after the inputs are already empty, so here it only resets hasSelection;
	 * activeField keeps its value.
	 */
	public void clear(DiscountCalcActivity activity) {
		priceInput = "";
		rateInput = "";
		amountInput = "";
		purchaseInput = "";
		price = 0;
		rate = 0;
		amount = 0;
		purchase = 0;
		clearPending();
		activity.clearDisplay();
	}

	/**
	 * Positions at or past the end are ignored, and refreshHistory is called only when an entry
	 * was removed.
	 */
	public void removeHistoryEntry(DiscountCalcActivity activity,
			int position) {
		if (history.size() > position) {
			history.remove(position);
			activity.refreshHistory();
		}
	}

	public void appendDigit(DiscountCalcActivity activity, Number digit) {
		clearPending();
		switch (activeField) {
		case 1: // 価格
		{
			String next;
			// An empty or "0" input is replaced, not extended, so 0 then 5 gives "5"; "0." is
			// extended because it is not equal to "0".
			if (priceInput == null || priceInput.equals("")
					|| priceInput.equals("0")) {
				next = digit.toString();
			} else {
				next = priceInput + digit.toString();
			}
			// Limits come from CalcUtils.isWithinDigits, with (9, 0) in a Japanese locale and (7,
			// 2) otherwise; a rejected digit returns before the display is refreshed.
			if (CalcUtils.isJapaneseLocale() == true) {
				if (!CalcUtils.isWithinDigits(next, 9, 0))
					return;
			} else {
				if (!CalcUtils.isWithinDigits(next, 7, 2))
					return;
			}
			priceInput = next;
		}
			break;
		case 2: // 割引率
		{
			String next;
			if (rateInput == null || rateInput.equals("")
					|| rateInput.equals("0")) {
				next = digit.toString();
			} else {
				next = rateInput + digit.toString();
			}
			// The rate has only a total length limit of six characters.
			if (next.length() > 6)
				return;
			rateInput = next;
		}
			break;
		case 3: // 割引金額
		{
			String next;
			if (amountInput == null || amountInput.equals("")
					|| amountInput.equals("0")) {
				next = digit.toString();
			} else {
				next = amountInput + digit.toString();
			}
			if (CalcUtils.isJapaneseLocale() == true) {
				if (!CalcUtils.isWithinDigits(next, 9, 0))
					return;
			} else {
				if (!CalcUtils.isWithinDigits(next, 7, 2))
					return;
			}
			amountInput = next;
		}
			break;
		case 4: // 購入金額
		{
			String next;
			if (purchaseInput == null || purchaseInput.equals("")
					|| purchaseInput.equals("0")) {
				next = digit.toString();
			} else {
				next = purchaseInput + digit.toString();
			}
			if (CalcUtils.isJapaneseLocale() == true) {
				if (!CalcUtils.isWithinDigits(next, 9, 0))
					return;
			} else {
				if (!CalcUtils.isWithinDigits(next, 7, 2))
					return;
			}
			purchaseInput = next;
		}
			break;
		default: // 0
			return;
		}
		// Every edit redraws all four fields; the rate is passed unformatted.
		activity.setPriceText(formatDisplay(priceInput));
		activity.setRateText(rateInput);
		activity.setAmountText(formatDisplay(amountInput));
		activity.setPurchaseText(formatDisplay(purchaseInput));
	}

	public void setWithDecimals(boolean value) {
		withDecimals = value;
	}

	/**
	 * Runs first in each key handler, so after selectField the first key replaces the field's
	 * text: with price "500" selected, pressing 7 gives "7".
	 */
	public void clearPending() {
		if (!hasSelection)
			return;

		switch (activeField) {
		case 1: // 価格
			priceInput = "";
			break;
		case 2: // 割引率
			rateInput = "";
			break;
		case 3: // 割引金額
			amountInput = "";
			break;
		case 4: // 購入金額
			purchaseInput = "";
			break;
		default:
			break;
		}
		hasSelection = false;
	}

	/**
	 * Right after a selection, clearPending empties the field and the length check then skips the
	 * deletion.
	 */
	public void backspace(DiscountCalcActivity activity) {
		clearPending();
		switch (activeField) {
		case 1: // 価格
			if (priceInput.length() > 0) {
				priceInput = priceInput.substring(0, priceInput.length() - 1);
			}
			break;
		case 2: // 割引率
			if (rateInput.length() > 0) {
				rateInput = rateInput.substring(0, rateInput.length() - 1);
			}
			break;
		case 3: // 割引金額
			if (amountInput.length() > 0) {
				amountInput = amountInput
						.substring(0, amountInput.length() - 1);
			}
			break;
		case 4: // 購入金額
			if (purchaseInput.length() > 0) {
				purchaseInput = purchaseInput.substring(0,
						purchaseInput.length() - 1);
			}
			break;
		default: // 0
			return;
		}
		activity.setPriceText(formatDisplay(priceInput));
		activity.setRateText(rateInput);
		activity.setAmountText(formatDisplay(amountInput));
		activity.setPurchaseText(formatDisplay(purchaseInput));
	}

	/**
	 * Field 0 and any field that has input are always available; an empty field is available only
	 * while fewer than two are filled, so selectField cannot move to a third empty field.
	 */
	public boolean isFieldAvailable(int fieldId) {
		if (fieldId == 0) {
			return true;
		}

		switch (fieldId) {
		case 1:
			if (priceInput != null && !priceInput.equals("")) {
				return true;
			}
			break;
		case 2:
			if (rateInput != null && !rateInput.equals("")) {
				return true;
			}
			break;
		case 3:
			if (amountInput != null && !amountInput.equals("")) {
				return true;
			}
			break;
		case 4:
			if (purchaseInput != null && !purchaseInput.equals("")) {
				return true;
			}
			break;
		}

		int availableFields = 0;
		if (priceInput != null && !priceInput.equals("")) {
			availableFields++;
		}
		if (rateInput != null && !rateInput.equals("")) {
			availableFields++;
		}
		if (amountInput != null && !amountInput.equals("")) {
			availableFields++;
		}
		if (purchaseInput != null && !purchaseInput.equals("")) {
			availableFields++;
		}
		return availableFields < 2;
	}

	public void calculate(DiscountCalcActivity activity) {
		price = 0;
		rate = 0;
		amount = 0;
		purchase = 0;

		int inputCount = 0;
		if (isFieldAvailable(1)) {
			inputCount++;
		}
		if (isFieldAvailable(2)) {
			inputCount++;
		}
		if (isFieldAvailable(3)) {
			inputCount++;
		}
		if (isFieldAvailable(4)) {
			inputCount++;
		}
		// Because of isFieldAvailable, the count is 2 only when exactly two fields hold input;
		// with zero or one filled, all four count and the method returns.
		if (inputCount > 2) {
			return;
		}

		// The first filled field in the order price, rate, amount picks the branch, and the second
		// filled one picks the formula.
		if (isFieldAvailable(1)) { // 価格
			price = Double.valueOf(priceInput);
			// Rejecting prices below 1 also keeps the divisions by price nonzero.
			if (price < 1 || price > 999999999) {
				return;
			}
			if (isFieldAvailable(2)) { // 割引率
				rate = Double.valueOf(rateInput);
				if (rate < 0 || rate > 100) {
					return;
				}
				// e.g. price 1000 and rate 20 give amount 200 and purchase 800.
				amount = price * rate / 100;
				purchase = price - amount;
			} else if (isFieldAvailable(3)) { // 割引金額
				amount = Double.valueOf(amountInput);
				if (amount < 0 || amount > 999999999) {
					return;
				}
				// e.g. price 1000 and amount 250 give rate 25 and purchase 750.
				rate = amount * 100 / price;
				purchase = price - amount;
			} else if (isFieldAvailable(4)) { // 購入金額
				purchase = Double.valueOf(purchaseInput);
				if (purchase < 0 || purchase > 999999999) {
					return;
				}
				// e.g. price 1000 and purchase 900 give amount 100 and rate 10.
				amount = price - purchase;
				rate = amount * 100 / price;
			} else {
				return;
			}
		} else if (isFieldAvailable(2)) { // 割引率
			rate = Double.valueOf(rateInput);
			if (rate < 0 || rate > 100) {
				return;
			}

			if (isFieldAvailable(3)) { // 割引金額
				amount = Double.valueOf(amountInput);
				// Rate 0 is rejected because it is the divisor below; rate 20 and amount 200 give
				// price 1000.
				if (amount < 0 || amount > 999999999 || rate == 0) {
					return;
				}
				price = amount * 100 / rate;
				purchase = price - amount;
			} else if (isFieldAvailable(4)) { // 購入金額
				purchase = Double.valueOf(purchaseInput);
				// Rate 100 would make 100 - rate zero; rate 20 and purchase 800 give price 800 *
				// 100 / 80 = 1000.
				if (purchase < 0 || purchase > 999999999 || rate == 100) {
					return;
				}
				price = purchase * 100 / (100 - rate);
				amount = price - purchase;
			} else {
				return;
			}
		} else if (isFieldAvailable(3)) { // 割引金額
			amount = Double.valueOf(amountInput);
			if (amount < 0 || amount > 999999999) {
				return;
			}
			if (isFieldAvailable(4)) { // 購入金額
				purchase = Double.valueOf(purchaseInput);
				// The sum becomes the divisor for the rate; amount 200 and purchase 800 give price
				// 1000 and rate 20.
				if (purchase < 0 || purchase > 999999999 || amount + purchase == 0) {
					return;
				}
				price = amount + purchase;
				rate = amount * 100 / price;
			} else {
				return;
			}
		} else {
			return;
		}
		
		// Any failed check above returns before this point, so neither the display nor the history
		// changes.
		activity.showResult();
		if (history == null) {
			history = new ArrayList<HistoryEntry4>();
		}
		HistoryEntry4 entry = new HistoryEntry4();
		// The entry stores display strings, formatted with the withDecimals setting in force now.
		entry.setPrice(getPriceText());
		entry.setRate(getRateText());
		entry.setAmount(getAmountText());
		entry.setPurchase(getPurchaseText());
		history.add(entry);
		
		final int fMaxHistories = 100;
		// Keeps at most 100 entries by dropping the oldest from index 0.
		while (history.size() > fMaxHistories) {
			history.remove(0);
		}

	}

	public void appendDecimalPoint(DiscountCalcActivity activity) {
		clearPending();
		switch (activeField) {
		case 1: // 価格
		{
			// Money fields take a point only when withDecimals is set; the rate takes one in
			// either mode.
			if (!withDecimals) {
				return;
			}
			String next;
			if (priceInput == null || priceInput.equals("")) {
				// An empty field becomes "0." so the display keeps an integer part.
				next = "0.";
			} else {
				if (priceInput.indexOf(".") != -1) {
					return;
				}
				next = priceInput + ".";
			}
			// Nine characters at most, point included.
			if (next.length() > 9) {
				return;
			}
			priceInput = next;
		}
			break;
		case 2: // 割引率
		{
			String next;
			if (rateInput == null || rateInput.equals("")) {
				next = "0.";
			} else {
				if (rateInput.indexOf(".") != -1) {
					return;
				}
				next = rateInput + ".";
			}
			if (next.length() > 6) {
				return;
			}
			rateInput = next;
		}
			break;
		case 3: // 割引金額
		{
			if (!withDecimals) {
				return;
			}
			String next;
			if (amountInput == null || amountInput.equals("")) {
				next = "0.";
			} else {
				if (amountInput.indexOf(".") != -1) {
					return;
				}
				next = amountInput + ".";
			}
			if (next.length() > 9) {
				return;
			}
			amountInput = next;
		}
			break;
		case 4: // 購入金額
		{
			if (!withDecimals) {
				return;
			}
			String next;
			if (purchaseInput == null || purchaseInput.equals("")) {
				next = "0.";
			} else {
				if (purchaseInput.indexOf(".") != -1) {
					return;
				}
				next = purchaseInput + ".";
			}
			if (next.length() > 9) {
				return;
			}
			purchaseInput = next;
		}
			break;
		default: // 0
			return;
		}
		activity.setPriceText(formatDisplay(priceInput));
		activity.setRateText(rateInput);
		activity.setAmountText(formatDisplay(amountInput));
		activity.setPurchaseText(formatDisplay(purchaseInput));
	}
	
	/**
	 * With decimals, up to two digits are shown and then padded to exactly two: 1234 gives
	 * "1,234.00" and 1234.5 gives "1,234.50"; without decimals, DecimalFormat's default half-even
	 * rounding gives a whole number.
	 */
	private String formatAmount(double x) {
		if (withDecimals) {
			String result = new DecimalFormat("#,###.##").format(x);
            if (result.indexOf(".") == -1) {
                result += ".00";
            } else if (result.indexOf(".") == result.length() - 2) {
                result += "0";
            }
			return result;
		} else {
			return new DecimalFormat("#,###").format(x);
		}
	}
	
	/**
	 * Up to four decimals and no grouping: 33.333333 gives "33.3333" and 20.0 gives "20".
	 */
	private String formatRate(double x) {
		return new DecimalFormat("0.####").format(x);
	}

	/**
	 * Empties the list in place, so any reference from getHistory sees the change before
	 * refreshHistory runs.
	 */
	public void clearHistory(DiscountCalcActivity activity) {
		while (history.size() > 0) {
			history.remove(0);
		}
		activity.refreshHistory();
	}

	/**
	 * Returns the same list that calculate appends to, not a copy.
	 */
	public List<HistoryEntry4> getHistory() {
		if (history == null) {
			history = new ArrayList<HistoryEntry4>();
		}
		return history;
	}
}
