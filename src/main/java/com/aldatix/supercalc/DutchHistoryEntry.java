/*
 * Holds one saved split as already-formatted strings, together with the row switches and rounding
 * mode, and can be passed through Java serialization. DutchCalculator fills it in saveEntry and
 * reads it back in loadEntry. buildHistoryText turns it into readable text from string resources.
 */
package com.aldatix.supercalc;

import android.content.res.Resources;

import com.aldatix.supercalcGp.R;

import java.io.Serializable;

public class DutchHistoryEntry implements Serializable{

	private int displayOrderA = 1;
	private int displayOrderB = 1;
	/**
	 * Text fields hold formatted text, with grouping commas on amounts, and a disabled row's
	 * fields hold empty strings.
	 */
	private String standardValue;
	private String totalCount;
	private String totalAmount;
	private String standardNumber;
	private String lowNumber;
	private String lowValue;
	private String lowAmount;
	private String fixedNumber;
	private String fixedValue;
	private String totalValue;

	private String remaining;
	/**
	 * Kept so that loadEntry can restore which rows were on and the rounding choice.
	 */
	private boolean lowEnabled;
	private boolean fixedEnabled;
	private int roundingMode;
	
	/**
	 * Builds the text from up to four resource templates by replacing placeholder tokens. The low
	 * and fixed parts are appended only when their row was enabled. replaceAll treats "$" and "\"
	 * in replacement text specially, and the formatted numbers contain neither.
	 */
	public String buildHistoryText(Resources res){
		
		String result = res.getString(R.string.historyformat_dutch1).replaceAll("__stNum__", standardNumber).replaceAll("__stVal__", totalAmount);
		if(lowEnabled){
			result += res.getString(R.string.historyformat_dutch2).replaceAll("__loNum__", lowNumber).replaceAll("__loVal__", lowAmount);
		}
		if(fixedEnabled){
			result += res.getString(R.string.historyformat_dutch3).replaceAll("__fxNum__", fixedNumber).replaceAll("__fxVal__", fixedValue);
		}
		// The closing part always appears: head count, collected total, entered bill and
		// remaining.
		result += res.getString(R.string.historyformat_dutch4).replaceAll("__coNum__", totalCount).replaceAll("__coVal__", totalValue).
			replaceAll("__toVal__", standardValue).replaceAll("__reVal__", remaining);
		return result; 
	}

	public int getRoundingMode() {
		return roundingMode;
	}
	public void setRoundingMode(int roundingMode) {
		this.roundingMode = roundingMode;
	}
	public String getStandardValue() {
		return standardValue;
	}
	public void setStandardValue(String standardValue) {
		this.standardValue = standardValue;
	}
	public boolean isLowEnabled() {
		return lowEnabled;
	}
	public void setLowEnabled(boolean lowEnabled) {
		this.lowEnabled = lowEnabled;
	}
	public String getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
	public boolean isFixedEnabled() {
		return fixedEnabled;
	}
	public void setFixedEnabled(boolean fixedEnabled) {
		this.fixedEnabled = fixedEnabled;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public String getStandardNumber() {
		return standardNumber;
	}
	public void setStandardNumber(String standardNumber) {
		this.standardNumber = standardNumber;
	}
	public String getLowNumber() {
		return lowNumber;
	}
	public void setLowNumber(String lowNumber) {
		this.lowNumber = lowNumber;
	}
	public String getLowValue() {
		return lowValue;
	}
	public void setLowValue(String lowValue) {
		this.lowValue = lowValue;
	}
	public String getLowAmount() {
		return lowAmount;
	}
	public void setLowAmount(String lowAmount) {
		this.lowAmount = lowAmount;
	}
	public String getFixedNumber() {
		return fixedNumber;
	}
	public void setFixedNumber(String fixedNumber) {
		this.fixedNumber = fixedNumber;
	}
	public String getFixedValue() {
		return fixedValue;
	}
	public void setFixedValue(String fixedValue) {
		this.fixedValue = fixedValue;
	}
	public String getTotalValue() {
		return totalValue;
	}
	public void setTotalValue(String totalValue) {
		this.totalValue = totalValue;
	}
	public String getRemaining() {
		return remaining;
	}
	public void setRemaining(String remaining) {
		this.remaining = remaining;
	}

}
