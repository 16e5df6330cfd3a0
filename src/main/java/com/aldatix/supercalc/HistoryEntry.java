/*
 * Stores one calculation for the history lists: its expression text, its formatted result text and
 * a copy of its token list. Instances are Serializable. toTokens turns the result text back into
 * input tokens, which CalculatorEngine uses to carry a result into the next input and to recall it
 * later. formatForDisplay renders the result through string resources.
 */
package com.aldatix.supercalc;

import android.content.res.Resources;

import com.aldatix.supercalcGp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryEntry implements Serializable {
	private String expressionText;
	private String resultText;
	private List<CalcToken> tokenList;
	private int entryVersion = 1;
	private int revision = 1;
	
	// 結果の文字列からトークン列を作る
	public List<CalcToken> toTokens() {
		String buf = null;
		List<CalcToken> tokens = new ArrayList<CalcToken>();
		CalcToken last = null;
		boolean fNegative = false;
		boolean fNegativeV = false;
		buf = this.getResultText();

		String mantissa = null;
		
		// The error marker "{" becomes a single type 9 op 99 token.
		if(buf.equals("{")) {
			tokens.add(new CalcToken(9, 99, null));
			return tokens;
		}
		
		// Grouping commas are removed first. "-1.5E-8" becomes a sign, number "1.5", op 39, op 41
		// and op 42 "8". "-1,234.5" becomes a sign and number "1234.5".
		buf = buf.replaceAll(",", "");
		if(buf.indexOf("E") != -1) {
			mantissa = buf.substring(0, buf.indexOf("E"));
			if(mantissa.substring(0, 1).equals("-")) {
				mantissa = mantissa.substring(1);
				fNegative = true;
			}			

			buf = buf.substring(buf.indexOf("E") + 1);
			if(buf.substring(0, 1).equals("-")) {
				buf = buf.substring(1);
				fNegativeV = true;
			}
			
			if(fNegative) {
				last = new CalcToken(1, 2, null);
				tokens.add(last);
			}
			last = new CalcToken(2, 3, null);
			tokens.add(last);
			last.setValue(mantissa);			
			
			last = new CalcToken(8, 39, null);
			tokens.add(last);
			if(fNegativeV) {
				last = new CalcToken(8, 41, null);
				tokens.add(last);
			}
			last = new CalcToken(8, 42, null);
		} else {
			if(buf.substring(0, 1).equals("-")) {
				last = new CalcToken(1, 2, null);
				tokens.add(last);			
				buf = buf.substring(1);
			}
			last = new CalcToken(2, 3, null);
		}
		tokens.add(last);
		last.setValue(buf);

		return tokens;
	}	
	
	public String getExpressionText() {
		return this.expressionText;
	}
	public void setExpressionText(String expressionText) {
		this.expressionText = expressionText;
	}
	public List<CalcToken> getTokenList() {
		return this.tokenList;
	}
	public void setTokenList(List<CalcToken> tokenList) {
		// The list is copied, so the caller may clear its own list later; the tokens themselves
		// are shared.
		this.tokenList = new ArrayList<CalcToken>(tokenList);
	}

	public String getResultText() {
		return this.resultText;
	}
	// 結果をセットする
	public void setResultText(String resultText) {
		this.resultText = resultText;
	}
	public String formatForDisplay(Resources owner) {
		// An error result shows a fixed string; otherwise the result text replaces "__result__" in
		// the format string.
		if(this.resultText.equals("{")) {
			// エラーのときの処理
			return owner.getString(R.string.historyformat_math2);
		}
		return owner.getString(R.string.historyformat_math1).replaceAll("__result__", resultText);
	}
}
