/*
 * Serializable record of one loan calculation, holding its inputs and results as display strings
 * plus integer kind codes. formatHistory builds a text line from string resources by replacing
 * double-underscore placeholders with these fields. In mode 0 it uses the primary results; in any
 * other mode it adds a leading money and month line and takes period, payment and total values
 * from the Alt fields, while rates, total money and bonus money stay shared.
 */
package com.aldatix.supercalc;

import android.content.res.Resources;

import com.aldatix.supercalcGp.R;

import java.io.Serializable;

/**
 * 借入計算の履歴エントリ
 */
public class LoanHistoryEntry implements Serializable {
	/**
	 * Written out with each serialized entry; nothing shown reads them.
	 */
	private int versionMajor = 1;
	private int versionMinor = 1;

	/**
	 * 0 selects the historyformat_loan1 template, any other value historyformat_loan2.
	 */
	private int loanKind;
	private String totalMoney;
	/**
	 * 0 selects the loan4 or loan5 template, any other value loan6 or loan7.
	 */
	private int rateKind;
	private String bonusMoney;
	/**
	 * 0 fills only the first set of period, rate and payment placeholders; any other value also
	 * fills the ones ending in 2.
	 */
	private int stageKind;
	private String period;
	private String period2;
	private String rate;
	private String rate2;
	private String monthPay;
	private String monthPay2;
	private String bonusPay;
	private String bonusPay2;
	private String totalInterest;
	private String totalPay;
	/**
	 * 0 formats from the primary result fields; any other value uses the money, month and Alt
	 * fields.
	 */
	private int mode;
	/**
	 * Outside mode 0, 0 selects the historyformat_loan9 leading line, any other value
	 * historyformat_loan10.
	 */
	private int termKind;
	private String money;
	/**
	 * Compared with "1" to choose the plural suffix in the leading line.
	 */
	private String month;
	/**
	 * Alt fields stand in for the matching primary results whenever mode is not 0.
	 */
	private String totalPayAlt;
	private String totalInterestAlt;
	private String monthPayAlt;
	private String monthPay2Alt;
	private String bonusPayAlt;
	private String bonusPay2Alt;
	private String periodAlt;
	private String period2Alt;

	public int getLoanKind() {
		return loanKind;
	}

	public void setLoanKind(int loanKind) {
		this.loanKind = loanKind;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public int getRateKind() {
		return rateKind;
	}

	public void setRateKind(int rateKind) {
		this.rateKind = rateKind;
	}

	public String getBonusMoney() {
		return bonusMoney;
	}

	public void setBonusMoney(String bonusMoney) {
		this.bonusMoney = bonusMoney;
	}

	public int getStageKind() {
		return stageKind;
	}

	public void setStageKind(int stageKind) {
		this.stageKind = stageKind;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPeriod2() {
		return period2;
	}

	public void setPeriod2(String period2) {
		this.period2 = period2;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getRate2() {
		return rate2;
	}

	public void setRate2(String rate2) {
		this.rate2 = rate2;
	}

	public String getMonthPay() {
		return monthPay;
	}

	public void setMonthPay(String monthPay) {
		this.monthPay = monthPay;
	}

	public String getMonthPay2() {
		return monthPay2;
	}

	public void setMonthPay2(String monthPay2) {
		this.monthPay2 = monthPay2;
	}

	public String getBonusPay() {
		return bonusPay;
	}

	public void setBonusPay(String bonusPay) {
		this.bonusPay = bonusPay;
	}

	public String getBonusPay2() {
		return bonusPay2;
	}

	public void setBonusPay2(String bonusPay2) {
		this.bonusPay2 = bonusPay2;
	}

	public String getTotalInterest() {
		return totalInterest;
	}

	public void setTotalInterest(String totalInterest) {
		this.totalInterest = totalInterest;
	}

	public String getTotalPay() {
		return totalPay;
	}

	public void setTotalPay(String totalPay) {
		this.totalPay = totalPay;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getTermKind() {
		return termKind;
	}

	public void setTermKind(int termKind) {
		this.termKind = termKind;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getTotalPayAlt() {
		return totalPayAlt;
	}

	public void setTotalPayAlt(String totalPay_) {
		this.totalPayAlt = totalPay_;
	}

	public String getTotalInterestAlt() {
		return totalInterestAlt;
	}

	public void setTotalInterestAlt(String totalInterest_) {
		this.totalInterestAlt = totalInterest_;
	}

	public String getMonthPayAlt() {
		return monthPayAlt;
	}

	public void setMonthPayAlt(String monthPay_) {
		this.monthPayAlt = monthPay_;
	}

	public String getMonthPay2Alt() {
		return monthPay2Alt;
	}

	public void setMonthPay2Alt(String monthPay2_) {
		this.monthPay2Alt = monthPay2_;
	}

	public String getBonusPayAlt() {
		return bonusPayAlt;
	}

	public void setBonusPayAlt(String bonusPay_) {
		this.bonusPayAlt = bonusPay_;
	}

	public String getBonusPay2Alt() {
		return bonusPay2Alt;
	}

	public void setBonusPay2Alt(String bonusPay2_) {
		this.bonusPay2Alt = bonusPay2_;
	}

	public String getPeriodAlt() {
		return periodAlt;
	}

	public void setPeriodAlt(String period_) {
		this.periodAlt = period_;
	}

	public String getPeriod2Alt() {
		return period2Alt;
	}

	public void setPeriod2Alt(String period2_) {
		this.period2Alt = period2_;
	}

	/**
	 * 履歴の文字列を作成
	 */
	public String formatHistory(Resources res) {
		StringBuffer strbuf;

		// Every field a branch uses must be non-null, since replaceAll rejects a null replacement,
		// and values should be plain text because it reads $ and \ in a replacement as group
		// references and escapes.
		if (mode == 0) {
			String str;

			str = (loanKind == 0) ? res.getString(R.string.historyformat_loan1) : res.getString(R.string.historyformat_loan2);
			str = str.replaceAll("__totalMoney__", totalMoney);
			str += res.getString(R.string.historyformat_loan3).replaceAll("__bonusMoney__", bonusMoney);
			if (stageKind == 0) {
				// With stageKind 0 and rateKind 1, the loan6 template gets period, rate, monthPay
				// and bonusPay.
				str += ((rateKind == 0) ? res.getString(R.string.historyformat_loan4) : res.getString(R.string.historyformat_loan6)).replaceAll("__period__", period).replaceAll("__rate__", rate).replaceAll("__monthPay__", monthPay).replaceAll("__bonusPay__", bonusPay);
			} else {
				// Two-stage templates also get the second-stage period, rate and payment values.
				str += ((rateKind == 0) ? res.getString(R.string.historyformat_loan5) : res.getString(R.string.historyformat_loan7)).replaceAll("__period__", period).replaceAll("__period2__", period2).replaceAll("__rate__", rate).replaceAll("__rate2__", rate2).replaceAll("__monthPay__", monthPay).replaceAll("__monthPay2__", monthPay2).replaceAll("__bonusPay__", bonusPay).replaceAll("__bonusPay2__", bonusPay2);
			}
			strbuf = new StringBuffer(str);
			// The totals line always comes last, after the loan, bonus and stage parts.
			str = res.getString(R.string.historyformat_loan8).replaceAll("__totalInterest__", totalInterest).replaceAll("__totalPay__", totalPay);
			strbuf.append(str);
		} else {
			String str;

			if (termKind == 0) {
				// With month "1" the __muMonth__ placeholder becomes empty; with "12" it becomes
				// "s".
				str = res.getString(R.string.historyformat_loan9).replaceAll("__money__", money).replaceAll("__month__", month).replaceAll("__muMonth__", (month.equals("1") ? "" : "s"));
			} else {
				str = res.getString(R.string.historyformat_loan10).replaceAll("__money__", money).replaceAll("__month__", month).replaceAll("__muMonth__", (month.equals("1") ? "" : "s"));
			}
			// Same loan1 or loan2 choice as in mode 0, placed after the money and month line.
			if (loanKind == 0) {
				str += res.getString(R.string.historyformat_loan1).replaceAll("__totalMoney__", totalMoney);
			} else {
				str += res.getString(R.string.historyformat_loan2).replaceAll("__totalMoney__", totalMoney);
			}
			str += res.getString(R.string.historyformat_loan3).replaceAll("__bonusMoney__", bonusMoney);
			if (stageKind == 0) {
				// Period and payments come from the Alt fields, but the rate placeholder still
				// takes the primary rate.
				str += ((rateKind == 0) ? res.getString(R.string.historyformat_loan4) : res.getString(R.string.historyformat_loan6)).replaceAll("__period__", periodAlt).replaceAll("__rate__", rate).replaceAll("__monthPay__", monthPayAlt).replaceAll("__bonusPay__", bonusPayAlt);
			} else {
				str += ((rateKind == 0) ? res.getString(R.string.historyformat_loan5) : res.getString(R.string.historyformat_loan7)).replaceAll("__period__", periodAlt).replaceAll("__period2__", period2Alt).replaceAll("__rate__", rate).replaceAll("__rate2__", rate2).replaceAll("__monthPay__", monthPayAlt).replaceAll("__monthPay2__", monthPay2Alt).replaceAll("__bonusPay__", bonusPayAlt).replaceAll("__bonusPay2__", bonusPay2Alt);
			}
			strbuf = new StringBuffer(str);
			// Totals come from the Alt fields, matching the Alt period and payments above.
			str = res.getString(R.string.historyformat_loan8).replaceAll("__totalInterest__", totalInterestAlt).replaceAll("__totalPay__", totalPayAlt);
			strbuf.append(str);
		}

		return strbuf.toString();
	}
}
