/*
 * Holds one discount calculation as four strings that are already formatted.
 * DiscountCalculator.calculate fills an entry and keeps it in its history list, and
 * formatForDisplay turns it into one line of text.
 */
package com.aldatix.supercalc;

import android.content.res.Resources;

import com.aldatix.supercalcGp.R;

import java.io.Serializable;

public class HistoryEntry4 implements Serializable {
	
	private int priority = 1;
	private int revision = 1;

	private String price;
	private String rate;
	private String amount;
	private String purchase;
	
	public String getPrice() {
		return price;
	}
	
	/**
	 * Takes the historyformat_discount string resource and replaces each __price__, __rate__,
	 * __amount__ and __purchase__ placeholder with the stored text.
	 */
	public String formatForDisplay(Resources resources) {
		String format = resources.getString(R.string.historyformat_discount);
		format = format.replaceAll("__price__", price);
		format = format.replaceAll("__rate__", rate);
		format = format.replaceAll("__amount__", amount);
		format = format.replaceAll("__purchase__", purchase);
		return format;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getRate() {
		return rate;
	}
	
	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public String getPurchase() {
		return purchase;
	}
	
	public void setPurchase(String purchase) {
		this.purchase = purchase;
	}


}
