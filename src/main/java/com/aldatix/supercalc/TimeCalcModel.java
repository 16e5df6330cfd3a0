/*
 * Keeps a time calculator's state. Each key press appends to or edits a token list,
 * rebuildExpression turns the tokens into expression text, and most input methods then push that
 * text to the TimeCalcActivity. evaluate drops trailing operators, lets TimeExpression parse and
 * compute the tokens, and stores the value with a mode (0 number, 1 time, 2 error) in two capped
 * histories. It then sets justEvaluated, so the next digit or decimal point clears the input
 * first. getDisplay renders the value by mode, and time results by timeFormat, which
 * toggleTimeFormat cycles.
 */
package com.aldatix.supercalc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TimeCalcModel {

	/** Value of the expression. */
	private double value;

	/** Expression string. */
	private String expression;

	/** Formatting mode. */
	private int timeFormat = 0;

	/** Calculation mode (0: normal, 1: time, 2: error). */
	private int mode;

	/** Expression token list. */
	private List<Token> tokens = new ArrayList<Token>();

	/**
	 * Full evaluation history, capped at 100 entries by evaluate and created lazily by getHistory
	 * or evaluate.
	 */
	private List<TimeHistoryItem> history;
	
	/**
	 * A second list of the same results, capped at 10 entries by evaluate.
	 */
	private List<TimeHistoryItem> savedHistory;

	/** Flag whether the last input was an evaluation. */
	private boolean justEvaluated = false;

	/**
	 * Utility method to format numbers.
	 * 
	 * @param num
	 *            The number to format
	 * @return Formatted number string
	 */
	private String formatNumber(double num) {
		
		boolean isNegative = false;
		if( num < 0 ) {
			num = Math.abs(num);
			isNegative = true;
		}
		if (num == 0) {
			return "0";
		}
		// Grouping plus up to ten optional fraction digits, so DecimalFormat rounds to ten
		// decimals and drops trailing zeros.
		String format = "#,###.";
		for (int i = 0; i < 10; i++) {
			format += "#";
		}
		DecimalFormat nf = new DecimalFormat(format);
		String result = nf.format(num);
		int len = 0;
		// Counts integer digits up to the decimal point, skipping grouping commas.
		for (int i = 0; i < result.length(); i++) {
			String ch = result.substring(i, i + 1);
			if (ch.equals(".")) {
				break;
			}
			if (!ch.equals(",")) {
				len++;
			}
		}
		int decLen = 0;
		if (result.indexOf(".") != -1) {
			decLen = result.length() - result.indexOf(".") - 1;
		}
		len += decLen;
		// Cut the digits beyond 15 significant places
		if (len > 15) {
			// Cuts the excess characters from the end; e.g. 1,234,567,890,123.4567 has 13 + 4 = 17
			// digits, so 2 go, giving 1,234,567,890,123.45.
			int delta = len - 15;
			if (delta == decLen) {
				// When every decimal would be cut, the point goes too: 15 integer digits with 2
				// decimals gives delta 2 = decLen, so 3 characters are removed and only the
				// integer remains.
				delta++;
			}
			result = result.substring(0, result.length() - delta);
		}
		
		if( isNegative ) {
			result = "-" + result;
		}
		
		return result;
	}

	public String getDisplay() {
		if (mode == 0) {
			return formatNumber(value);
		} else if (mode == 1) {
			return formatTime(value, timeFormat);
		}
		// Any other mode, including error mode 2 set by evaluate, shows this fixed string.
		return "{";
	}

	/**
	 * Convert the specified number of milliseconds to hr + min + s string.
	 * 
	 * @param value
	 *            A number to format
	 * @param format
	 *            Format
	 * @return Formatted string
	 */
	private String formatTime(double value, int format) {
		if (format == 0) {
			double val;
			if (value < 0) {
				val = -value;
			} else {
				val = value;
			}
			// Splits the absolute millisecond count into hours (3,600,000 ms), minutes, seconds
			// and leftover milliseconds; e.g. 3,723,500 gives 1, 2, 3 and 500, shown as 1t2u3v500.
			long h = (long) (val / 3.6E06);
			val = val - h * 3600000L;
			long m = (long) (val / 60000.0);
			val = val - m * 60000L;
			long s = (long) (val / 1000.0);
			val = val - s * 1000L;
			long ms = (long) val;
			String ret = "";
			if( value < 0 ) {
				ret = "-";
			}
			if (h != 0) {
				ret += formatNumber(h) + "t";
			}
			if (m != 0) {
				ret += formatNumber(m) + "u";
			}
			// Seconds are written whenever milliseconds remain, so 500 ms shows as 0v500; zero
			// parts are skipped, and a zero value gives "0".
			if (s != 0 || ms != 0) {
				ret += formatNumber(s) + "v";
			}
			if (ms != 0) {
				DecimalFormat nf = new DecimalFormat("000");
				ret += nf.format(ms);
			}
			if (ret.length() > 0) {
				return ret;
			}
			return "0";

		} else if (format == 1) {
			// Formats 1 to 3 show the whole value as one decimal number of hours, minutes or
			// seconds; e.g. 5,400,000 ms in format 1 gives 1.5.
			double val = this.value / 3.6E06;
			return formatNumber(val) + "t";
		} else if (format == 2) {
			double val = this.value / 60000.0;
			return formatNumber(val) + "u";
		} else if (format == 3) {
			double val = this.value / 1000.0;
			return formatNumber(val) + "v";
		}
		return "0";
	}

	/**
	 * Toggle the output modes.
	 */
	public void toggleTimeFormat(TimeCalcActivity activity) {
		// Only a freshly evaluated time result (mode 1) can switch; the order is 0, 1, 2, 3, then
		// back to 0.
		if (!justEvaluated || expression == null || expression.equals("")) {
			return;
		}
		if (mode != 1) {
			return;
		} else {
			if (timeFormat == 0) {
				timeFormat = 1;
			} else if (timeFormat == 1) {
				timeFormat = 2;
			} else if (timeFormat == 2) {
				timeFormat = 3;
			} else {
				timeFormat = 0;
			}
		}
		activity.refreshDisplay();
	}

	public void inputOperator(TimeCalcActivity activity, int subType) {
		// Only the four arithmetic operators are accepted.
		switch (subType) {
		case Token.OPE_ADD:
		case Token.OPE_SUB:
		case Token.OPE_MUL:
		case Token.OPE_DIV:
			break;
		default:
			return;
		}
		Token lastToken = lastToken();
		int type = lastTokenType();
		switch (type) {
		case Token.KIND_NONE:
			return;
		// An operator right after another replaces it instead of stacking.
		case Token.KIND_BINARY:
			// Replace the previous operator
			lastToken.setCode(subType);
			break;
		case Token.KIND_NUMBER:
			// A number directly after an OPE_FIELDTIME or OPE_FIELDTIME2 option takes no operator;
			// otherwise control falls through and the operator is added as after an option.
			if (tokens.size() >= 2
					&& (tokens.get(tokens.size() - 2).getCode() == Token.OPE_FIELDTIME || tokens
							.get(tokens.size() - 2).getCode() == Token.OPE_FIELDTIME2)) {
				return;
			}
		case Token.KIND_OPTION:
			tokens.add(new Token(Token.KIND_BINARY, subType, null));
			break;
		default:
			return;
		}
		justEvaluated = false;
		rebuildExpression();
		activity.showResult(expression);
	}

	/**
	 * Check whether the sub-type of the last token on the token list equals
	 * the given value.
	 */
	protected boolean isLastTokenSubtype(int subtype) {
		if (lastTokenSubtype() == subtype) {
			return true;
		}
		return false;
	}

	public void inputDigit(TimeCalcActivity activity, Number number) {
		if (justEvaluated) {
			clearInput(activity);
			justEvaluated = false;
		}
		Token lastToken;
		// A digit extends a trailing number token; otherwise it starts a millisecond token after
		// an OPE_FIELDTIME3 option or a value token elsewhere, and nothing is added after a brace
		// token.
		if (isLastTokenSubtype(Token.NUM_VALUE)
				|| isLastTokenSubtype(Token.NUM_MILLIS)) {
			lastToken = lastToken();
		} else {
			int type = lastTokenType();
			if (type == Token.KIND_BRACE) {
				return;
			}
			if (isLastTokenSubtype(Token.OPE_FIELDTIME3)) {
				lastToken = new Token(Token.KIND_NUMBER, Token.NUM_MILLIS, null);
			} else {
				lastToken = new Token(Token.KIND_NUMBER, Token.NUM_VALUE, null);
			}
			tokens.add(lastToken);
		}
		String current = lastToken.getValue();
		if (lastToken.getCode() == Token.NUM_VALUE) {
			// An empty value or lone "0" is replaced, so 0 then 7 gives "7", not "07".
			if (current == null || current.equals("")
					|| current.equals("0")) {
				current = number.toString();
			} else {
				current = current + number.toString();
			}
			int len = current.length();
			int dps = 0;
			if (current.indexOf(".") != -1) {
				len = current.indexOf(".");
				dps = current.length() - current.indexOf(".") - 1;
			}
			// A digit breaking a limit is dropped and the token kept: at most 15 integer digits,
			// 10 decimals and 15 digits in all.
			if (len > 15) {
				return;
			}
			if (dps > 10) {
				return;
			}
			if (len + dps > 15) {
				return;
			}
		} else {
			current = current + number.toString();
			// Millisecond tokens hold at most three digits.
			if (current.length() > 3) {
				return;
			}
		}
		lastToken.setValue(current);
		rebuildExpression();
		activity.showResult(expression);
	}

	public List<TimeHistoryItem> getHistory() {
		if (history == null) {
			history = new ArrayList<TimeHistoryItem>();
		}
		return history;
	}

	public void clearInput(TimeCalcActivity activity) {
		expression = "";
		value = 0;
		mode = 0;
		timeFormat = 0;
		justEvaluated = false;
		// Empties the list in place, so the same list object stays in use.
		for (int i = tokens.size() - 1; i >= 0; i--) {
			tokens.remove(i);
		}
		activity.clearResult();
	}

	public void inputFunction(TimeCalcActivity activity, int subType) {
		switch (subType) {
		case Token.OPE_FIELDTIME:
		case Token.OPE_FIELDTIME2:
		case Token.OPE_FIELDTIME3:
			break;
		default:
			return;
		}
		Token lastToken = lastToken();
		int type = lastTokenType();
		switch (type) {
		case Token.KIND_NONE:
			return;
		case Token.KIND_BINARY:
			return;
		case Token.KIND_OPTION:
			// Options must follow the order OPE_FIELDTIME, OPE_FIELDTIME2, OPE_FIELDTIME3, checked
			// against the option before the preceding number; e.g. after OPE_FIELDTIME2 only
			// OPE_FIELDTIME3 may come, after OPE_FIELDTIME3 nothing.
			if (tokens.size() >= 3) {
				switch (tokens.get(tokens.size() - 3).getCode()) {
				case Token.OPE_FIELDTIME:
					if (subType == Token.OPE_FIELDTIME) {
						return;
					}
					break;
				case Token.OPE_FIELDTIME2:
					if (subType == Token.OPE_FIELDTIME
							|| subType == Token.OPE_FIELDTIME2) {
						return;
					}
					break;
				case Token.OPE_FIELDTIME3:
					return;
				}
			}
			// Replaces the trailing option instead of adding a second one.
			lastToken.setCode(subType);
			break;
		case Token.KIND_NUMBER:
			// Same ordering check against the option just before this number.
			if (tokens.size() >= 2) {
				switch (tokens.get(tokens.size() - 2).getCode()) {
				case Token.OPE_FIELDTIME:
					if (subType == Token.OPE_FIELDTIME) {
						return;
					}
					break;
				case Token.OPE_FIELDTIME2:
					if (subType == Token.OPE_FIELDTIME
							|| subType == Token.OPE_FIELDTIME2) {
						return;
					}
					break;
				case Token.OPE_FIELDTIME3:
					return;
				}
			}
			tokens.add(new Token(Token.KIND_OPTION, subType, null));
			break;
		default:
			return;
		}
		justEvaluated = false;
		rebuildExpression();
		activity.showResult(expression);
	}

	public List<TimeHistoryItem> getSavedHistory() {
		if (savedHistory == null) {
			savedHistory = new ArrayList<TimeHistoryItem>();
		}
		return savedHistory;
	}

	public void deleteLast(TimeCalcActivity activity) {
		justEvaluated = false;
		String str = "";
		if (lastTokenSubtype() == Token.NUM_VALUE
				|| lastTokenSubtype() == Token.NUM_MILLIS) {
			Token lastToken = lastToken();
			str = lastToken.getValue();
			// A number token loses one character and is removed once empty; any other token is
			// removed whole.
			if (str.length() > 0) {
				str = str.substring(0, str.length() - 1);
			}
			if (str.length() > 0) {
				lastToken.setValue(str);
			} else {
				tokens.remove(tokens.size() - 1);
			}
		} else {
			if (tokens.size() > 0) {
				tokens.remove(tokens.size() - 1);
			}
		}
		rebuildExpression();
		activity.showResult(expression);
	}

	public void reuseEntry(TimeCalcActivity activity, int index) {
		if (history.size() <= index) {
			return;
		}
		TimeHistoryItem entry = history.get(index);
		if (entry == null) {
			return;
		}
		clearInput(activity);
		// The stored entry's tokens are rebuilt through buildTokens and appended to the
		// just-cleared list.
		List<Token> toks = entry.buildTokens();
		for (int i = 0; i < toks.size(); i++) {
			tokens.add(toks.get(i));
		}
		rebuildExpression();
		activity.showResult(expression);
	}

	/**
	 * Return the the last token on the token list.
	 * 
	 * @return The last token. If the token list is empty, returns null.
	 */
	protected Token lastToken() {
		if (tokens.size() <= 0) {
			return null;
		}
		return tokens.get(tokens.size() - 1);
	}

	public void evaluate(TimeCalcActivity activity) {
		if (expression == null || expression.length() == 0) {
			return;
		}
		// Nothing is evaluated while a brace token ends the input.
		if (lastTokenType() == Token.KIND_BRACE) {
			return;
		}
		// Drop trailing operators
		for (boolean doMore = true; tokens.size() > 0 && doMore;) {
			doMore = false;
			if (lastTokenType() == Token.KIND_BINARY) {
				tokens.remove(tokens.size() - 1);
				doMore = true;
			}
		}
		rebuildExpression();
		activity.showResult(expression);
		value = 0;
		mode = 0;
		timeFormat = 0;
		TimeExpression expr = new TimeExpression();
		if (expr.parseTokens(tokens)) {
			try {
				value = expr.evaluate();
			} catch (Exception e) {
				value = 0;
				mode = 2;
			}
			if (value == Double.POSITIVE_INFINITY || value == Double.NEGATIVE_INFINITY) {
				value = 0;
				mode = 2;
			}
			else if (Double.isNaN(value)) {
				value = 0;
				mode = 2;
			}
			// A successful result takes TimeExpression's status as its mode when that is 0 or 1;
			// any other status becomes an error.
			if (mode == 0) {
				if (expr.getStatus() == 0
						|| expr.getStatus() == 1) {
					mode = expr.getStatus();
				} else {
					mode = 2;
					value = 0;
				}
			}
		}
		else {
			mode = 2;
			value = 0;
		}
		if(mode == 0 || mode == 1) {
			// Results with 16 or more integer digits become errors: 1e15 gives log10 15, while
			// 999,999,999,999,999 gives 14.99..., truncated to 14. A zero result gives negative
			// infinity, whose int cast is negative, so it passes.
			if((int)Math.log10(Math.abs(value)) >= 15) {
				mode = 2;
				value = 0;
			}
		}
		if (history == null) {
			history = new ArrayList<TimeHistoryItem>();
		}
		TimeHistoryItem entry = new TimeHistoryItem();
		entry.setExpression(expression);
		entry.setResult(getDisplay());
		entry.setTimeMillis(value);
		entry.setMode(mode);
		entry.setTokens(tokens);
		history.add(entry);
		// The oldest entries go first, keeping the latest 100 here and the latest 10 below.
		while (history.size() > 100) {
			history.remove(0);
		}
		if (savedHistory == null) {
			savedHistory = new ArrayList<TimeHistoryItem>();
		}
		TimeHistoryItem savedEntry = new TimeHistoryItem();
		savedEntry.setExpression(expression);
		savedEntry.setResult(getDisplay());
		savedEntry.setTimeMillis(value);
		savedEntry.setMode(mode);
		savedEntry.setTokens(tokens);
		savedHistory.add(savedEntry);
		while (savedHistory.size() > 10) {
			savedHistory.remove(0);
		}
		// After recording, the input is rebuilt from the new entry's buildTokens, and
		// justEvaluated is set last so the next digit clears it.
		expression = "";
		for (int i = tokens.size() - 1; i >= 0; i--) {
			tokens.remove(i);
		}
		List<Token> toks = entry.buildTokens();
		for (int i = 0; i < toks.size(); i++) {
			tokens.add(toks.get(i));
		}
		rebuildExpression();
		activity.refreshDisplay();
		justEvaluated = true;
	}

	public void restoreEntry(TimeCalcActivity activity, int index) {
		if (history.size() <= index) {
			return;
		}
		TimeHistoryItem entry = history.get(index);
		if (entry == null) {
			return;
		}
		clearInput(activity);
		// Copies each stored token, so editing the input leaves the entry as it is; reuseEntry
		// rebuilds them through buildTokens.
		tokens = new ArrayList<Token>();
		for (Token t : entry.getTokens()) {
			tokens.add(new Token(t.getKind(), t.getCode(), t.getValue()));
		}
		rebuildExpression();
		activity.showResult(expression);
	}

	/**
	 * Return the token type of the last token on the token list.
	 * 
	 * @return The type of the last token. If the token list is empty, returns
	 *         0.
	 */
	protected int lastTokenType() {
		Token token = lastToken();
		if (token == null) {
			return 0;
		}
		return token.getKind();
	}

	/**
	 * Starts "0." for an empty number and is ignored once the value has a point or 15 characters;
	 * millisecond tokens take no point.
	 */
	public void inputDecimalPoint(TimeCalcActivity activity) {
		if (justEvaluated) {
			clearInput(activity);
			justEvaluated = false;
		}
		Token lastToken;
		if (isLastTokenSubtype(Token.NUM_VALUE)) {
			lastToken = lastToken();
		} else {
			if (lastTokenType() == Token.KIND_BRACE) {
				return;
			}
			if (lastTokenSubtype() == Token.NUM_MILLIS) {
				return;
			}
			lastToken = new Token(Token.KIND_NUMBER, Token.NUM_VALUE, null);
			tokens.add(lastToken);
		}
		String current = lastToken.getValue();
		if (current != null && current.indexOf(".") != -1) {
			return;
		}
		if (current != null && current.length() >= 15) {
			return;
		}
		if (current == null || current.equals("")) {
			current = "0.";
		} else {
			current += ".";
		}
		lastToken.setValue(current);
		rebuildExpression();
		activity.showResult(expression);
	}

	public void removeHistoryEntry(TimeCalcActivity activity, int index) {
		if (history.size() > index) {
			// Only an index below the list size removes anything, and only then is the history
			// view refreshed.
			history.remove(index);
			activity.refreshHistory();
		}
	}

	/**
	 * Return the token sub-type of the last token on the token list.
	 * 
	 * @return The sub-type value of the last token. If the token list is empty,
	 *         returns 0.
	 */
	protected int lastTokenSubtype() {
		Token token = lastToken();
		if (token == null) {
			return 0;
		}
		return token.getCode();
	}

	public void clearHistory(TimeCalcActivity activity) {
		while (history.size() > 0) {
			history.remove(0);
		}
		activity.refreshHistory();
	}

	protected void rebuildExpression() {
		expression = "";
		for (int i = 0; i < tokens.size(); i++) {
			// Each token's symbol is joined in list order, so the text always mirrors the token
			// list.
			expression = expression.concat(tokens.get(i).toSymbol());
		}
	}

	public void clearSavedHistory(TimeCalcActivity activity) {
		while (savedHistory.size() > 0) {
			savedHistory.remove(0);
		}
		activity.refreshHistory();
	}
}
