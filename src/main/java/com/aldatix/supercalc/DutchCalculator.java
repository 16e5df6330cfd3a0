/*
 * Splits a bill among standard payers, an optional group whose per-person share is reduced by a
 * set amount, and an optional group who each pay a set amount. Keypad input goes through
 * inputDigit, inputDecimalPoint and backspace into whichever of six string fields setSelectedField
 * chose, and each change is shown on the DutchCalcActivity. Count changes also refresh the head
 * count through updateTotal. saveEntry then computes the shares in whole units (hundredths in
 * decimal mode), stores the results in the amount fields and shows the result dialog. It also
 * appends a formatted DutchHistoryEntry, which loadEntry can later restore into the inputs.
 */
package com.aldatix.supercalc;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DutchCalculator{

	private boolean lowEnabled = false;
	private boolean fixedEnabled = false;
	/**
	 * True right after a field is selected. The next key press first empties that field, so typing
	 * replaces its value instead of appending to it.
	 */
	private boolean entryPending = false;
	private boolean decimalMode = false;
	/**
	 * In saveEntry, 0, 1 and 2 select a rounding unit of 100, 500 or 1000, and any other value
	 * falls back to 100.
	 */
	private int roundingMode = 0;
	/**
	 * Field numbers 1 to 6 are standard value, standard count, low count, low value, fixed count
	 * and fixed value, and 0 selects none.
	 */
	private int selectedField = 0;
	/**
	 * Raw inputs as typed, without grouping commas. Count fields hold at most three digits.
	 */
	private String standardValue = "";
	private String standardNumber = "";
	private String lowNumber = "";
	private String lowValue = "";
	private String fixedNumber = "";
	private String fixedValue = "";
	/**
	 * Results of the last saveEntry. In decimal mode the amounts have already been divided back
	 * from hundredths.
	 */
	private double totalCount = 0;
	private double totalAmount = 0;
	private double lowAmount = 0;
	private double fixedAmount = 0;
	private double remaining = 0;
	private double totalValue = 0;
	/**
	 * Created lazily by getHistory or saveEntry. loadEntry, deleteEntry and clearHistory use it
	 * directly.
	 */
	private List<DutchHistoryEntry> entries;

	public String stripCommas(String number){
		if (number == null || number.length() <= 0){
			return "";
		}
		return number.replaceAll(",", "");
	}

	/**
	 * The decimal pattern drops trailing zeros, so the fraction is padded back to two places:
	 * 1234.5 gives "1,234.5" and then "1,234.50", and 1234 gives "1,234.00". Outside decimal mode
	 * the amount is grouped and has no fraction.
	 */
	private String formatAmount(double number){
		if (decimalMode){
			DecimalFormat f = new DecimalFormat("#,###.##");
			String result =  f.format(number);
			if (result.indexOf(".") == -1){
				result += ".00";
			}
			else if (result.indexOf(".") == result.length() - 2){
				result += "0";
			}
			return result;
		}
		else{
			DecimalFormat f = new DecimalFormat("#,##0");
			return f.format(number);
		}
	}

	/**
	 * No grouping and no fraction, so 1200 shows as "1200".
	 */
	private String formatCount(double number){
		DecimalFormat f = new DecimalFormat("0");
		return f.format(number);
	}

	/**
	 * Formats a raw field for display while typing. Text with a point keeps its fraction exactly
	 * as typed, even outside decimal mode. Otherwise the digits are parsed as a long and grouped,
	 * so "1234567" shows as "1,234,567".
	 */
	private String formatInput(String number){

		if (number == null || number.length() <= 0){
			return "";
		}
		if (decimalMode || number.indexOf(".") != -1){
			return formatWithSeparators(number);
		}
		else{
			DecimalFormat f = new DecimalFormat("#,###");
			return f.format(Long.parseLong(number));
		}

	}

	/**
	 * Restores a saved entry into the input fields. Positions at or past the end, and null
	 * entries, are ignored. The entry does not carry the decimal mode, so values are reformatted
	 * in the current mode; a value saved with a point keeps it.
	 */
	public void loadEntry(DutchCalcActivity root, int position){

		if (entries.size() <= position){
			return;
		}
		DutchHistoryEntry entry = entries.get(position);
		if (entry == null){
			return;
		}

		// Resets inputs, results and the display before the saved values are written in.
		clearAll(root);

		lowEnabled = entry.isLowEnabled();
		fixedEnabled = entry.isFixedEnabled();
		roundingMode = entry.getRoundingMode();

		// Saved amounts carry grouping commas from formatAmount, and formatInput and saveEntry
		// cannot parse those, so the commas are stripped first.
		standardValue = stripCommas(entry.getStandardValue());
		root.showStandardValue(formatInput(standardValue));

		standardNumber = stripCommas(entry.getStandardNumber());
		root.showStandardNumber(standardNumber);

		lowNumber = stripCommas(entry.getLowNumber());
		root.showLowNumber(lowNumber);

		lowValue = stripCommas(entry.getLowValue());
		root.showLowValue(formatInput(lowValue));

		fixedNumber = stripCommas(entry.getFixedNumber());
		root.showFixedNumber(fixedNumber);

		fixedValue = stripCommas(entry.getFixedValue());
		root.showFixedValue(formatInput(fixedValue));

		// The counts were set directly rather than through inputDigit, so the head count is
		// refreshed once at the end.
		updateTotal(root);

	}

	/**
	 * Removes one saved entry and asks the activity to redraw the list. Positions past the end are
	 * ignored.
	 */
	public void deleteEntry(DutchCalcActivity root, int position){

		if (entries.size() <= position){
			return;
		}
		entries.remove(position);
		root.refreshHistory();

	}

	public int getSelectedField(){
		return selectedField;
	}

	/**
	 * Only the integer part is grouped and the fraction is appended untouched, so "1234.5" gives
	 * "1,234.5" and the trailing point in "12." survives. The integer part must parse as a long.
	 */
	public String formatWithSeparators(String number){

		if (number.indexOf(".") != -1){
			String prefix = number.substring(0, number.indexOf("."));
			String postfix = number.substring(number.indexOf(".") + 1);
			DecimalFormat f = new DecimalFormat("#,###");
			String result =  f.format(Long.valueOf(prefix)) + ".";
			result += postfix;
			return result;
		}
		else{
			DecimalFormat f = new DecimalFormat("#,###");
			return f.format(Long.valueOf(number));
		}

	}

	/**
	 * Selecting any field arms entryPending so that the first key replaces that field, and
	 * selecting 0 disarms it.
	 */
	public void setSelectedField(int field){
		selectedField = field;
		entryPending = (selectedField != 0);
	}

	public void setDecimalMode(boolean enabled){
		decimalMode = enabled;
	}

	/**
	 * Each rounding setter stores its mode and asks the activity to highlight the same index.
	 */
	public void setRoundingHundred(DutchCalcActivity root){
		roundingMode = 0;
		root.highlightUnit(0);
	}

	public void setRoundingFiveHundred(DutchCalcActivity root){
		roundingMode = 1;
		root.highlightUnit(1);
	}

	public void setRoundingThousand(DutchCalcActivity root){
		roundingMode = 2;
		root.highlightUnit(2);
	}

	public int getRoundingMode(){
		return roundingMode;
	}

	/**
	 * Turning the fixed row off wipes its count and value, so they drop out of updateTotal and
	 * saveEntry and the row starts empty if it is enabled again.
	 */
	public void toggleFixedEnabled(DutchCalcActivity root){
		fixedEnabled = !fixedEnabled;
		if (fixedEnabled == false){
			fixedNumber = "";
			fixedValue = "";
		}
		root.setFixedRowVisible(fixedEnabled);
		updateTotal(root);
	}

	/**
	 * Same as the fixed row: turning the low row off empties its fields before the head count is
	 * refreshed.
	 */
	public void toggleLowEnabled(DutchCalcActivity root){
		lowEnabled = !lowEnabled;
		if (lowEnabled == false){
			lowNumber = "";
			lowValue = "";
		}
		root.setLowRowVisible(lowEnabled);
		updateTotal(root);
	}

	public boolean isLowEnabled(){
		return lowEnabled;
	}

	public boolean isFixedEnabled(){
		return fixedEnabled;
	}

	/**
	 * Counts the people: the standard count plus the counts of enabled rows, with empty fields
	 * counted as zero. With 3 standard payers, 1 low payer and the fixed row off, the activity
	 * shows "4".
	 */
	public void updateTotal(DutchCalcActivity root){

		long result = 0;
		if (standardNumber != null && !standardNumber.equals("")){
			result += Long.parseLong(standardNumber);
		}

		if (lowEnabled){
			if (lowNumber != null && !lowNumber.equals("")){
				result += Long.parseLong(lowNumber);
			}
		}

		if (fixedEnabled){
			if (fixedNumber != null && !fixedNumber.equals("")){
				result += Long.parseLong(fixedNumber);
			}
		}

		String number = formatCount(result);
		root.setTotalNumber(number);
	}

	/**
	 * Empties the selected field once after a selection, then clears the flag so later keys
	 * append.
	 */
	public void clearPendingEntry(){
		if (!entryPending){
			return;
		}

		switch (selectedField) {
		case 1:
			standardValue = "";
			break;
		case 2:
			standardNumber = "";
			break;
		case 3:
			lowNumber = "";
			break;
		case 4:
			lowValue = "";
			break;
		case 5:
			fixedNumber = "";
			break;
		case 6:
			fixedValue = "";
			break;
		}

		entryPending = false;
	}

	/**
	 * Runs clearPendingEntry first, so the first backspace after a selection empties the whole
	 * field rather than dropping one character. Count fields also refresh the head count.
	 */
	public void backspace(DutchCalcActivity root){
		clearPendingEntry();
		switch (selectedField) {
		case 1:
			if (standardValue.length() > 0) {
				standardValue = standardValue.substring(0, standardValue.length() - 1);
			}
			root.showStandardValue(formatInput(standardValue));
			break;
		case 2:
			if (standardNumber.length() > 0) {
				standardNumber = standardNumber.substring(0, standardNumber.length() - 1);
			}
			root.showStandardNumber(standardNumber);
			updateTotal(root);
			break;
		case 3:
			if (lowNumber.length() > 0) {
				lowNumber = lowNumber.substring(0, lowNumber.length() - 1);
			}
			root.showLowNumber(lowNumber);
			updateTotal(root);
			break;
		case 4:
			if (lowValue.length() > 0) {
				lowValue = lowValue.substring(0, lowValue.length() - 1);
			}
			root.showLowValue(formatInput(lowValue));
			break;
		case 5:
			if (fixedNumber.length() > 0) {
				fixedNumber = fixedNumber.substring(0, fixedNumber.length() - 1);
			}
			root.showFixedNumber(fixedNumber);
			updateTotal(root);
			break;
		case 6:
			if (fixedValue.length() > 0) {
				fixedValue = fixedValue.substring(0, fixedValue.length() - 1);
			}
			root.showFixedValue(formatInput(fixedValue));
			break;
		}

	}

	public void clearAll(DutchCalcActivity root){

		standardValue = "";
		standardNumber = "";
		lowNumber = "";
		lowValue = "";
		fixedNumber = "";
		fixedValue = "";

		totalCount = 0;
		totalAmount = 0;
		lowAmount = 0;
		fixedAmount = 0;
		remaining = 0;
		totalValue = 0;

		// The fields are already empty at this point, so this effectively only drops the pending
		// flag.
		clearPendingEntry();
		root.clearDisplay();

	}

	/**
	 * Only value fields 1, 4 and 6 accept a point, and only in decimal mode and, for low and
	 * fixed, while their row is on. An empty field becomes "0." and a second point is refused. The
	 * result may be at most seven characters, so "123456" becomes "123456." but "1234567" is
	 * refused.
	 */
	public void inputDecimalPoint(DutchCalcActivity root){
		clearPendingEntry();
		String number;
		switch (selectedField) {
		case 1:
			if (!decimalMode){
				return;
			}
			if (standardValue == null || standardValue.equals("")) {
				number = "0.";
			} else {
				if (standardValue.indexOf(".") != -1) {
					return;
				}
				number = standardValue + ".";
			}
			if (number.length() > 7) {
				return;
			}
			standardValue = number;
			root.showStandardValue(formatInput(standardValue));
			break;
		case 4:
			if (!lowEnabled || !decimalMode){
				return;
			}
			if (lowValue == null || lowValue.equals("")) {
				number = "0.";
			} else {
				if (lowValue.indexOf(".") != -1) {
					return;
				}
				number = lowValue + ".";
			}
			if (number.length() > 7) {
				return;
			}
			lowValue = number;
			root.showLowValue(formatInput(lowValue));
			break;
		case 6:
			if (!fixedEnabled || !decimalMode){
				return;
			}
			if (fixedValue == null || fixedValue.equals("")) {
				number = "0.";
			} else {
				if (fixedValue.indexOf(".") != -1) {
					return;
				}
				number = fixedValue + ".";
			}
			if (number.length() > 7) {
				return;
			}
			fixedValue = number;
			root.showFixedValue(formatInput(fixedValue));
			break;
		}

	}

	/**
	 * Appends a digit to the selected field, and a field holding only "0" is replaced, so "0" then
	 * 5 gives "5". Counts stop at three digits, and values must pass CalcUtils.isWithinDigits with
	 * limits chosen by locale. A rejected digit leaves the field unchanged, and low and fixed
	 * fields ignore digits while their row is off.
	 */
	public void inputDigit(DutchCalcActivity root, Number n){
		clearPendingEntry();
		String number;
		switch (selectedField) {
		case 1:
			if (standardValue == null || standardValue.equals("") || standardValue.equals("0")) {
				number = n.toString();
			} else {
				number = standardValue + n.toString();
			}

			boolean result;
			if (CalcUtils.isJapaneseLocale()){
				result = CalcUtils.isWithinDigits(number, 7, 0);
			}
			else{
				result = CalcUtils.isWithinDigits(number, 5, 2);
			}
			if (!result) {
				return;
			}

			standardValue = number;
			root.showStandardValue(formatInput(standardValue));
			break;
		case 2:
			if (standardNumber == null || standardNumber.equals("") || standardNumber.equals("0")) {
				number = n.toString();
			} else {
				number = standardNumber + n.toString();
			}

			if (number.length() > 3) {
				return;
			}

			standardNumber = number;
			root.showStandardNumber(standardNumber);
			updateTotal(root);
			break;
		case 3:
			if (!lowEnabled){
				return;
			}
			if (lowNumber == null || lowNumber.equals("") || lowNumber.equals("0")) {
				number = n.toString();
			} else {
				number = lowNumber + n.toString();
			}

			if (number.length() > 3) {
				return;
			}

			lowNumber = number;
			root.showLowNumber(lowNumber);
			updateTotal(root);
			break;
		case 4:
			if (!lowEnabled) {
				return;
			}
			if (lowValue == null || lowValue.equals("") || lowValue.equals("0")) {
				number = n.toString();
			} else {
				number = lowValue + n.toString();
			}

			if (CalcUtils.isJapaneseLocale()){
				result = CalcUtils.isWithinDigits(number, 7, 0);
			}
			else{
				result = CalcUtils.isWithinDigits(number, 5, 2);
			}
			if (!result) {
				return;
			}

			lowValue = number;
			root.showLowValue(formatInput(lowValue));
			break;
		case 5:
			if (!fixedEnabled){
				return;
			}
			if (fixedNumber == null || fixedNumber.equals("") || fixedNumber.equals("0")) {
				number = n.toString();
			} else {
				number = fixedNumber + n.toString();
			}

			if (number.length() > 3) {
				return;
			}

			fixedNumber = number;
			root.showFixedNumber(fixedNumber);
			updateTotal(root);
			break;
		case 6:
			if (!fixedEnabled) {
				return;
			}
			if (fixedValue == null || fixedValue.equals("") || fixedValue.equals("0")) {
				number = n.toString();
			} else {
				number = fixedValue + n.toString();
			}

			if (CalcUtils.isJapaneseLocale()){
				result = CalcUtils.isWithinDigits(number, 7, 0);
			}
			else{
				result = CalcUtils.isWithinDigits(number, 5, 2);
			}
			if (!result) {
				return;
			}

			fixedValue = number;
			root.showFixedValue(formatInput(fixedValue));
			break;
		}

	}

	/**
	 * Creates the list on first use, so this never returns null.
	 */
	public List<DutchHistoryEntry> getHistory() {
		if (entries == null) {
			entries = new ArrayList<DutchHistoryEntry>();
		}
		return entries;
	}

	public void clearHistory(DutchCalcActivity root) {
		while(entries.size() > 0) {
			entries.remove(0);
		}
		root.refreshHistory();
	}

	public String getTotalCountText(){
		return formatCount(totalCount);
	}

	public String getTotalAmountText(){
		return formatAmount(totalAmount);
	}

	/**
	 * Returns without any dialog or entry unless the standard value and count, and both fields of
	 * each enabled row, are filled in.
	 */
	public void saveEntry(DutchCalcActivity root){

		if (standardValue == null || standardValue.length() == 0){
			return;
		}

		if (standardNumber == null || standardNumber.length() == 0){
			return;
		}

		if (lowEnabled == true){
			if (lowValue == null || lowValue.length() == 0){
				return;
			}
			if (lowNumber == null || lowNumber.length() == 0){
				return;
			}
		}

		if (fixedEnabled == true){
			if (fixedValue == null || fixedValue.length() == 0){
				return;
			}
			if (fixedNumber == null || fixedNumber.length() == 0){
				return;
			}
		}

		// Decimal mode works in hundredths so the share arithmetic stays in whole longs, and
		// "12.5" becomes 1250.
		long p = decimalMode?100:1;

		long stTotalValue = Math.round(p * Double.parseDouble(standardValue));
		long stNumber = Long.parseLong(standardNumber);
		long stCount = stNumber;
		long loTotalValue = 0;
		long loCount = 0;
		long foTotalValue = 0;
		long foCount = 0;

		if (lowEnabled){
			loTotalValue = Math.round(p * Double.parseDouble(lowValue));
			loCount = Long.parseLong(lowNumber);
			// Each low payer's reduction is added to the pot before splitting, so every payer
			// covers part of it. Example: a 10000 bill with 3 standard payers and 1 low payer at
			// 500 off gives a pot of 10500 over 4 people.
			stTotalValue += loTotalValue * loCount;
			stCount += loCount;
		}

		if (fixedEnabled){
			foTotalValue = Math.round(p * Double.parseDouble(fixedValue));
			foCount = Long.parseLong(fixedNumber);
			// Fixed payers' amounts come off the pot, and those payers are left out of stCount.
			// The pot is clamped so it never goes below zero.
			stTotalValue -= foTotalValue * foCount;
			if (stTotalValue < 0){
				stTotalValue = 0;
			}
		}

		// A positive pot with nobody to split it among aborts the save.
		if (stTotalValue > 0 && stCount == 0){
			return;
		}

		// The head count includes fixed payers even though they take no share.
		totalCount = stCount + foCount;

		BigDecimal totalValueA = BigDecimal.valueOf(stTotalValue);
		BigDecimal count = BigDecimal.valueOf(stCount);

		if (stCount > 0){

			// Share per person rounded up, then rounded up to the selected unit
			BigDecimal unit;
			// ROUND_UP: any fraction raises the share.
			BigDecimal resultA = totalValueA.divide(count, 0, BigDecimal.ROUND_UP);

			switch (roundingMode){
			case 0:
				unit = new BigDecimal("100");
				break;
			case 1:
				unit = new BigDecimal("500");
				break;
			case 2:
				unit = new BigDecimal("1000");
				break;
			default:
				unit = new BigDecimal("100");
			}
			// Continuing the example, 10500 / 4 rounds up to 2625, then up to 2700 at a unit of
			// 100. In decimal mode the unit applies to hundredths, so 100 means 1.00.
			resultA = resultA.divide(unit, 0, BigDecimal.ROUND_UP);
			resultA = resultA.multiply(unit);
			totalAmount = resultA.longValue();
		}
		else{
			BigDecimal resultA = new BigDecimal("0");
			totalAmount = resultA.longValue();
		}

		// Low payers pay the share minus their reduction, here 2700 - 500 = 2200, and never less
		// than zero.
		lowAmount = totalAmount - loTotalValue;
		if (lowAmount < 0){
			lowAmount = 0;
		}

		fixedAmount = foTotalValue;
		// Collected total: 2200 * 1 + 2700 * 3 = 10300 in the example. remaining is the surplus of
		// that total over the entered bill, here 300.
		totalValue = (fixedAmount * foCount) + (lowAmount * loCount) + (totalAmount * stNumber);
		remaining = totalValue - Math.round(p * Double.parseDouble(standardValue));

		// Amounts are scaled back from hundredths only after all the arithmetic is done.
		if (decimalMode){
			totalAmount = totalAmount / 100;
			lowAmount = lowAmount / 100;
			fixedAmount = fixedAmount / 100;
			totalValue = totalValue / 100;
			remaining = remaining / 100;
		}

		// The results are in place before the dialog is shown, and the entry stores them below as
		// formatted text.
		root.showResultDialog();

		if (entries == null) {
			entries = new ArrayList<DutchHistoryEntry>();
		}

		DutchHistoryEntry entry = new DutchHistoryEntry();
		entry.setStandardValue(getStandardValueText());
		entry.setTotalCount(getTotalCountText());
		entry.setTotalAmount(getTotalAmountText());
		entry.setStandardNumber(getStandardNumberText());
		entry.setLowNumber(getLowNumberText());
		entry.setLowValue(getLowValueText());
		entry.setLowAmount(getLowAmountText());
		entry.setFixedNumber(getFixedNumberText());
		entry.setFixedValue(getFixedValueText());
		entry.setTotalValue(getTotalValueText());
		entry.setRemaining(getRemainingText());
		entry.setLowEnabled(lowEnabled);
		entry.setFixedEnabled(fixedEnabled);
		entry.setRoundingMode(roundingMode);
		entries.add(entry);
		// Keeps at most 100 entries, dropping the oldest first.
		while (entries.size() > 100) {
			entries.remove(0);
		}
	}

	/**
	 * Parses the raw input, so standardValue must be non-empty, which saveEntry ensures.
	 */
	public String getStandardValueText(){
		return formatAmount(Double.valueOf(standardValue).doubleValue());
	}

	public String getStandardNumberText(){
		return formatCount(Double.valueOf(standardNumber).doubleValue());
	}

	public String getLowAmountText(){
		if (lowEnabled == false){
			return "";
		}
		else{
			return formatAmount(lowAmount);
		}
	}

	/**
	 * When the row is off, the field is reset and an empty string is returned, so the history
	 * shows nothing for that row.
	 */
	public String getLowNumberText(){
		if (lowEnabled == false){
			lowNumber = "";
			return lowNumber;
		}
		return formatCount(Double.valueOf(lowNumber).doubleValue());
	}

	public String getLowValueText(){
		if (lowEnabled == false){
			lowValue = "";
			return lowValue;
		}
		return formatAmount(Double.valueOf(lowValue).doubleValue());
	}

	public String getFixedNumberText(){
		if (fixedEnabled == false){
			fixedNumber = "";
			return fixedNumber;
		}
		return formatCount(Double.valueOf(fixedNumber).doubleValue());
	}

	public String getFixedValueText(){
		if (fixedEnabled == false){
			fixedNumber = "";
			return fixedNumber;
		}
		return formatAmount(Double.valueOf(fixedValue).doubleValue());
	}

	public String getFixedAmountText(){
		if (fixedEnabled == false){
			return "";
		}
		else{
			return formatAmount(fixedAmount);
		}
	}

	public String getTotalValueText(){
		return formatAmount(totalValue);
	}

	public String getRemainingText(){
		return formatAmount(remaining);
	}
}
