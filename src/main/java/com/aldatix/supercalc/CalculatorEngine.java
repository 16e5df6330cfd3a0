/*
 * Keeps a calculator's input as a list of CalcToken objects, edits it as keys are pressed, and
 * evaluates it into a result and history entries. Each input method reads the last token's type
 * and op to reject the key, append a token, or first insert an implicit multiplication token, then
 * rebuilds the expression string with updateExpression and sends it to the MathCalcActivity.
 * evaluate completes the expression, computes it with Expression, stores HistoryEntry records in
 * two bounded lists, and replaces the input with the result's tokens. fEvaluated makes the next
 * digit or decimal point start a fresh input. history_n and recallOld carry state between
 * successive recallPrevious calls, and most other input methods reset history_n to -1.
 */
package com.aldatix.supercalc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CalculatorEngine {
	/**
	 * Created lazily by getHistory or evaluate; clearHistory, removeHistoryEntry, restoreHistory
	 * and recallPrevious read it directly, so it must already exist when they run.
	 */
	private List<HistoryEntry> history;
	private List<HistoryEntry> recentHistory;
	private String expression;
	private double result;
	/**
	 * 0 means result holds a valid number; 1 marks a failed evaluation.
	 */
	private int resultError;
	/**
	 * Flipped between 1 and 0 by toggleAngleMode and passed to Expression.evaluate.
	 */
	private int angleMode = 1;
	private List<CalcToken> tokens = new ArrayList<CalcToken>();
    /**
     * -1 means no recall is in progress; otherwise it counts entries stepped back from the newest,
     * so 0 is the last element of history.
     */
    private int history_n = -1;
	/**
	 * Set at the end of evaluate; inputDigit and inputDecimal clear the input when it is true, so
	 * typing after a result starts a new number.
	 */
	private boolean fEvaluated = false;
	/**
	 * Number of tokens the last recallPrevious appended, removed again on the next recall so
	 * successive recalls replace each other instead of piling up.
	 */
	private int recallOld = 0;
	
	public void clearHistory(MathCalcActivity calc) {
		while(this.history.size() > 0)
			this.history.remove(0);
		calc.refreshHistory();
	}
	public void clearRecentHistory(MathCalcActivity calc) {
		while(this.recentHistory.size() > 0)
			this.recentHistory.remove(0);
		calc.refreshHistory();
	}	
	public List<HistoryEntry> getHistory() {
		if(this.history == null) {
			this.history = new ArrayList<HistoryEntry>();
		}
		return this.history;
	}
	public List<HistoryEntry> getRecentHistory() {
		if(this.recentHistory == null) {
			this.recentHistory = new ArrayList<HistoryEntry>();
		}
		return this.recentHistory;
	}	
	/**
	 * An index at or past the end is ignored and the display is not refreshed.
	 */
	public void removeHistoryEntry(MathCalcActivity calc, int index) {
		if(this.history.size() > index ) {
			this.history.remove(index);
			calc.refreshHistory();
		}
	}
	
	protected boolean hasTopCode(final int code) {
		return (getTopCode() == code);
	}
	protected boolean isTopType(final int type) {
		return (getTopType() == type);
	}
	/**
	 * An empty token list gives 0 here and in getTopType, which the input methods' switches treat
	 * as the empty-input case.
	 */
	protected int getTopCode() {
		CalcToken last = getLastToken();
		if(null == last) {
			return 0;
		}
		return last.getOp();
	}
	protected int getTopType() {
		CalcToken last = getLastToken();
		if(null == last) {
			return 0;
		}
		return last.getType();
	}
	protected CalcToken getLastToken() {
		if(tokens.size() <= 0) {
			return null;
		}
		return tokens.get(tokens.size()-1);
	}	
	/**
	 * Fixed multiplier appended by applyTax as the value of a number token.
	 */
	protected String getTaxRate() {
		return "1.08";
	}

    /**
     * Negative values are formatted on their absolute value with "-" prepended, and zero returns
     * "0" at once. Values whose truncated base-10 logarithm lies strictly between -7 and 15 use
     * grouped plain notation; all others use scientific notation.
     */
    private String formatNumber(double resultNum){
        String ret = "";

        // マイナスは保持しておく
        if (resultNum < 0) { ret = "-"; resultNum = Math.abs(resultNum); }

        // ０の場合はそのまま表示して即終了
        if (resultNum == 0) { ret += "0"; return ret; }

        // 通常表示：小数点以下は最大１０桁、整数部と小数部の合計は１５桁とします。
        int thresholdLower = -7;
        int thresholdHighter = 15;

        int heKetaCount = 0;
        int syoKetaCount = 0;

        // The cast truncates toward zero, so 0.5 gives 0 and 1e15 gives 15, which sends 1e15 to
        // the exponent branch.
        int logNum = (int)(Math.log10(resultNum));

        // 通常フォーマット
        if (thresholdLower < logNum && thresholdHighter > logNum) {

            String formatfmt = "#,###.";

            // Builds the pattern "#,###.##########": comma grouping and at most 10 fraction
            // digits, rounded with DecimalFormat's default half-even mode.
            for(int i = 0;i < 10;i++) {formatfmt += "#";}

            DecimalFormat nf;
            nf = new DecimalFormat(formatfmt);
            String treString = nf.format(resultNum);

             // 全体の整数部と小数部の合計桁数を調べる
             for(int i = 0;i < treString.length();i++){
                 String tmpS = treString.substring(i, i + 1);
                 if(tmpS.equals(".")) break;
                 if(!tmpS.equals(",")) heKetaCount++;
             }

             if(treString.indexOf(".") != -1) syoKetaCount = treString.length() - treString.indexOf(".") - 1;
             else syoKetaCount = 0;

             int AllKetaCount = heKetaCount + syoKetaCount;

            // 有効桁数で切る
            int thresholdKeta = thresholdHighter;

            // Trims from the end without rounding. With 15 integer digits and 2 fraction digits,
            // the total 17 exceeds 15 and syoDel is 2, which equals the fraction count; it is
            // bumped to 3 so the '.' goes as well.
            if (AllKetaCount > thresholdKeta) {
                int syoDel = AllKetaCount - thresholdKeta;
                if (syoDel == syoKetaCount) syoDel++; // 小数点の分も削る
                treString = treString.substring(0, treString.length() - syoDel);
            }

            ret += treString;

        // 指数表示
        } else {

            // Pattern "0.0#########E0" keeps one integer digit and 1 to 10 fraction digits, so
            // 1.5e20 becomes "1.5E20".
            String formatfmt = "0.0";

            for(int i = 0;i < 9;i++) formatfmt += "#";

            formatfmt += "E0";

            DecimalFormat nf;
            nf = new DecimalFormat(formatfmt);
            String treString = nf.format(resultNum);

            ret += treString;

        }

        return ret;
    }

    // 計算結果を取得する
	public String getResultText() {
		String retString;

		// resultError 0 means a numeric result. Any other value shows "{", the error marker that
		// HistoryEntry reads back.
		if( 0 == resultError ) {
			retString = formatNumber(result);
		} else {
			retString = "{";
		}
		return retString;
	}
	
	public int getAngleMode( ) {
		return angleMode;
	}

	// 角度モードを切り替える
	public void toggleAngleMode(MathCalcActivity calc) {
		// Resets recall; the new mode only affects later calls to evaluate.
		this.history_n = -1;
		if(angleMode == 1) {
			angleMode = 0;
		} else {
			angleMode = 1;
		}
		calc.updateAngleButton(angleMode);
	}

	public void restoreHistory(MathCalcActivity calc, int index) {
		// An index past the end is ignored. The input is replaced by the stored result's tokens
		// (the menu's answer); restoreExpression gives the expression.
		if(this.history.size() <= index) {
			return;
		}
		
		// toTokens rebuilds tokens from the stored result text, so the restored value is the
		// formatted and possibly truncated result, and an error entry becomes a single type 9
		// token.
		HistoryEntry entry = this.history.get(index);
		if(null != entry) {
			List<CalcToken> list = null;
			int pos = 0;
			// 入力状態の初期化
			this.clear(calc);
			
			list = entry.toTokens();
			for(pos =0;pos < list.size();pos++) {
				tokens.add(list.get(pos));
			}
			
			updateExpression();
			calc.showResult(expression);
		}		
	}
	

	public void restoreExpression(MathCalcActivity calc, int index) {
		if(history.size() <= index) {
			return;
		}
		HistoryEntry entry = history.get(index);
		if(null != entry) {
			clear(calc);
			// Each token is copied so that later edits, such as backspace calling setValue on the
			// last number token, cannot change the tokens stored in the history entry.
			tokens = new ArrayList<CalcToken>();
			for(CalcToken t : entry.getTokenList()) tokens.add(new CalcToken(t.getType(), t.getOp(), t.getValue()));
			updateExpression();
			calc.showResult(expression);
		}
	}
	
	// 履歴を一つ前に戻す
	public void recallPrevious(MathCalcActivity calc) {
		List<CalcToken> otokens;
		int pos = 0, i;
		boolean done = false;
		
		// 処理する履歴が無いか
		for(pos = 0; pos < history.size(); pos++ ) {
			if( history.get(pos).toTokens().get(0).getType() != 9 ) {
				done = true;
				break;
			}
		}
		if(false == done) {
			return;
		}

		// 前回呼び出した分を取り除く
		if(history_n != -1 && recallOld > 0) { 
			for( i = 0; i < recallOld; ++i ) tokens.remove(tokens.size()-1);
		}
		
		recallOld = 0;

		// If no non-error entry is older than the current position, history_n goes back to -1 so
		// the loop below starts again from the newest entry. With 3 good entries and history_n 2,
		// the loop finds nothing and the recall wraps to the newest.
		if(history_n != -1) { 
			i = history_n + 1;
			done = false;
			
			for( ; i < history.size(); ++i ) {
				if( history.get(history.size()-i-1).toTokens().get(0).getType() != 9 ) {
					done = true;
					break;
				}
			}
			if(done == false) history_n = -1;
		}

		otokens = null;

		// Steps history_n back one entry at a time and skips error entries; otokens ends null only
		// when the oldest entry has been passed.
		while(true) {
			if(history.size() <= history_n + 1) {
				otokens = null;
				break;
			}
			++history_n;

			otokens = history.get(history.size() - history_n - 1).toTokens();
			if( otokens.get(0).getType() != 9 ) {
				break;
			}
		}
		
		// 履歴が無い場合
		if(null == otokens) {
			history_n = -1;
			return;
		}
		
		CalcToken t1;
		List<CalcToken> ctokens = new ArrayList<CalcToken>();
		
		// 状態による入力の制限
		switch(this.getTopType()) {
		case 0:
		case 1:
		case 3:
		case 6:
		case 7:
			break;

		case 2:
		case 5:
			t1 = new CalcToken(3, 8, null);
			ctokens.add(t1);
			break;

		case 4:
			if(getTopCode() == 11) {
				t1 = new CalcToken(3, 8, null);
				ctokens.add(t1);
			}
			break;			

		case 8:
			if(getTopCode() == 42) {
				t1 = new CalcToken(3, 8, null);
				ctokens.add(t1);
				break;
			}
			return;

		default:
			return;
		}
		
		// 負の値を呼び出す場合は開き括弧を付ける
		if(otokens.get(0).getType() == 1 && this.getTopCode() != 10 && getTopType() != 6 && getTopType() != 7) {
			t1 = new CalcToken(4, 10, null);
			ctokens.add(t1);
		}
		
		// 追加するトークンを挿入する
		for( pos = 0; pos < ctokens.size(); ++pos   ) {
			tokens.add(ctokens.get(pos));
		}

		// 履歴から復元する
		for(pos = 0; pos < otokens.size(); pos++) {
			tokens.add(otokens.get(pos));
		}

		// For example, a multiplication token, a paren and two value tokens make 4, and all 4 are
		// removed on the next recall.
		recallOld = ctokens.size() + otokens.size();
		fEvaluated = false;
		
		// 表示文字列を再構築
		this.updateExpression();
		
		calc.showResult(expression);
	}
	
	public void backspace(MathCalcActivity calc) {
		CalcToken test;
		this.history_n = -1;
		fEvaluated = false;
		// Ops 3 and 42 are number and exponent-digit tokens, which lose one character at a time;
		// any other token is removed whole. On an empty list neither branch changes anything.
		if(getTopCode() != 3 && getTopCode() != 42) {
			if(tokens.size() > 0) {
				tokens.remove(tokens.size()-1);
			}
		} else {
			// 数値の最後の１文字を削除
			test = this.getLastToken();
			String value = test.getValue();
			if(value.length() > 0) {
				value = value.substring(0, value.length() - 1);
			}
			// A value emptied by the trim removes its token, so "12" becomes "1" and then
			// disappears.
			if(value.length() > 0) {
				test.setValue(value);
			} else {
				tokens.remove(tokens.size() -1);
			}
		}
		
		this.updateExpression();
		calc.showResult(expression);
	}
	
	// 括弧を追加する
	public void inputParen(MathCalcActivity calc, int code) {
		this.history_n = -1;
    
		// Only 10 (open) and 11 (close) are accepted.
		if(code != 10 && code != 11) {
			return;
		}

		// 閉じ括弧は対応する開き括弧がある場合のみ
		if(code == 11) {
			int i,n;
			// Type 6 and type 7 tokens count as open parens along with op 10, and op 11 subtracts
			// one. For tokens type 6, number, op 11, n ends at 0, so another close is refused.
			for(i = n = 0;i < tokens.size();i++) {
    		    if (tokens.get(i).getType() == 6 || tokens.get(i).getType() == 7 || tokens.get(i).getOp() == 10 ) {
    	       	  ++n;
    			} else {
    		    	if (tokens.get(i).getOp() == 11) {
    			      n--;
    		    	}
    			}
			}
    	    if(n <= 0) {
    	    	return;
    		}
		}
		
		CalcToken ctoken = null, t1;
		CalcToken test = getLastToken();

		// A close is refused right after nothing, a sign, an operator or a function. An open after
		// a value, after a close paren, or after op 42 exponent digits gets a multiplication token
		// first. After type 4 op 10, a close is refused.
		switch(this.getTopType()) {
		case 0:
		case 1:
		case 3:
		case 6:
		case 7:
			if(code == 11) {
				return;
			}
			ctoken = new CalcToken(4, code, null);
			break;		

		case 2:
		case 5:
			if(code == 10) {
				// 乗算記号を追加する
				t1 = new CalcToken(3, 8, null);
				tokens.add(t1);
			}
			ctoken = new CalcToken(4, code, null);
			break;

		case 4:
			if(code == 10) {
				// 閉じ括弧の後ろには乗算記号を追加する
				if(test.getOp() == 11) {
					t1 = new CalcToken(3, 8, null);
					tokens.add(t1);
				}
			} else if(test.getOp() == 10) {
				return;
			}
			ctoken = new CalcToken(4, code, null);
			break;

		case 8:
			if(test.getOp() != 42) {
				return;
			}
			if(code == 10) {
				t1 = new CalcToken(3, 8, null);
				tokens.add(t1);
			}
			ctoken = new CalcToken(4, code, null);
			break;
			
		default:
			return;
		}			

		tokens.add(ctoken);
		fEvaluated = false;

		// 表示文字列を再構築
		this.updateExpression();

		calc.showResult(expression);
	}	

	// 括弧付きの関数を追加する
	public void inputFunction(MathCalcActivity calc, int code) {
		// Appends a type 6 token with the given code. After a value, after a close paren, or after
		// op 42 exponent digits, a multiplication token goes first. Other type 8 tokens and
		// unknown types are refused.
		this.history_n = -1;
		CalcToken ctoken = null, t1;

		CalcToken test = getLastToken();

		switch(this.getTopType()) {
		case 0:
		case 1:
		case 3:
		case 6:
		case 7:
			ctoken = new CalcToken(6, code, null);
			break;
		case 2:
		case 5:
			t1 = new CalcToken(3, 8, null);
			tokens.add(t1);
			ctoken = new CalcToken(6, code, null);
			break;
		case 4:
			if(test.getOp() == 11) {
				t1 = new CalcToken(3, 8, null);
				tokens.add(t1);
			}
			ctoken = new CalcToken(6, code, null);
			break;
		case 8:
			if(test.getOp() != 42) {
				return;
			}
			t1 = new CalcToken(3, 8, null);
			tokens.add(t1);
			ctoken = new CalcToken(6, code, null);
			break;
		default:
			return;
		}

		tokens.add(ctoken);
		fEvaluated = false;

		// 表示文字列を再構築
		this.updateExpression();

		calc.showResult(expression);
	}

	// 値の後ろに付く括弧付きの演算子を追加する
	public void inputTwoArgFunction(MathCalcActivity calc, int code) {
		// Appends a type 7 token only after a type 2 or 5 token, a type 4 token other than op 10,
		// or an op 42 exponent token; it is refused at the start or after a sign, an operator or a
		// function.
		this.history_n = -1;
		CalcToken ctoken = null;

		CalcToken test = getLastToken();

		switch(this.getTopType()) {
		// 入力不可
		case 0:
		case 1:
		case 3:
		case 6:
		case 7:
			return;
		case 2:
		case 5:
			ctoken = new CalcToken(7, code, null); 
			break;
		case 4:
			if(test.getOp() == 10) {
				return;
			}
			ctoken = new CalcToken(7, code, null); 
			break;
		case 8:
			if(test.getOp() != 42) {
				return;
			}
			ctoken = new CalcToken(7, code, null); 
			break;
		default:
			return;
		}		

		tokens.add(ctoken);
		fEvaluated = false;

	    // 表示文字列を再構築
	    this.updateExpression();

	    calc.showResult(expression);
	}	
	
	// 符号反転処理
	public void toggleSign(MathCalcActivity calc) {
		// The sign token is type 1 with op 2. Pressing this key again on an existing sign removes
		// it, so the key works as a toggle.
		this.history_n = -1;

		CalcToken test = getLastToken();

		switch(this.getTopType()) {
		// 何も無いとき
		case 0:
			tokens.add(new CalcToken(1, 2, null));
			break;

		// 打ち消し可能
		case 1:
			// A sign token with another op is changed to op 2 instead of being removed.
			if(getTopCode() == 2) {
				tokens.remove(tokens.size()-1);
			} else {
				test.setOp(2);
			}
			break;

		// 数値の直前に符号を付ける
		case 2: {
			// Works on the token before the number being typed and puts the sign in front of the
			// number, not at the end.
			CalcToken prev;
			int prevType, prevCode;
			if(tokens.size() > 1) {
				prev = tokens.get(tokens.size()-2);
				prevType = prev.getType();
				prevCode = prev.getOp();
			} else {
				prev = null;
				prevType = 0;
				prevCode = 0;
			}
			switch(prevType) {
			case 0:
				tokens.add(tokens.size()-1, new CalcToken(1, 2, null));
				break;
			case 1:
				if(prevCode == 2) {
					tokens.remove(tokens.size()-2);
				} else {
					prev.setOp(2);
				}
				break;
			case 2:
			case 5:
				return;
			case 3:
				// After an operator, an open paren and a sign are inserted before the last token;
				// the number stays last, so [a, op, n] becomes [a, op, paren, sign, n].
				tokens.add(tokens.size()-1, new CalcToken(4, 10, null));
				tokens.add(tokens.size()-1, new CalcToken(1, 2, null));
				break;
			case 4:
				if(prevCode == 10) {
					tokens.add(tokens.size()-1, new CalcToken(1, 2, null));
					break;
				}
				return;
			case 6:
			case 7:
				tokens.add(tokens.size()-1, new CalcToken(1, 2, null));
				break;
			default:
				return;
			}
			break;
		}

		case 3:
			tokens.add(new CalcToken(4, 10, null));
			tokens.add(new CalcToken(1, 2, null));
			break;

		case 4:
			if(test.getOp() == 10) {
				tokens.add(new CalcToken(1, 2, null));
				break;
			}
			// After a close paren, a multiplication token, an open paren and a sign are appended.
			tokens.add(new CalcToken(3, 8, null));
			tokens.add(new CalcToken(4, 10, null));
			tokens.add(new CalcToken(1, 2, null));
			break;

		case 5:
			tokens.add(new CalcToken(3, 8, null));
			tokens.add(new CalcToken(4, 10, null));
			tokens.add(new CalcToken(1, 2, null));
			break;

		case 6:
		case 7:
			tokens.add(new CalcToken(1, 2, null));
			break;

		// 指数部の符号
		case 8:
			// Exponent sign: op 41 is removed, op 40 is turned into 41, and after op 39 a new op
			// 41 token is added.
			if(getTopCode() == 41) {
				tokens.remove(tokens.size()-1);
			} else if(getTopCode() == 40) {
				test.setOp(41);
			} else if(getTopCode() == 39) {
				tokens.add(new CalcToken(8, 41, null));
			}
			break;

		default:
			return;
		}		
		
		fEvaluated = false;
		this.updateExpression();
		calc.showResult(expression);
	}

	// 数値を追加する(0-9)
	public void inputDigit(MathCalcActivity calc, Number num) {
		// Any digit ends a recall in progress.
		this.history_n = -1;

		String value = null;
		CalcToken test = null;
		
		// 新しく数値入力を開始する時
		if(true == this.fEvaluated) {
			this.clear(calc);
			fEvaluated = false;
		}
		
		// Ops 3 and 42 are digit strings still being typed, so the digit is appended to them.
		// After op 39, 40 or 41 a new op 42 exponent token is started instead. In all other cases
		// a new type 2 op 3 number token is started.
		if(this.hasTopCode(3) || this.hasTopCode(42)) {
			// 入力中の数値に追加
			test = this.getLastToken();
			
		} else if( !this.hasTopCode(40) &&
				!this.hasTopCode(41) && 
				!this.hasTopCode(39) ) {
			// After a value (type 2, which includes constants), a postfix function (type 5) or op
			// 11, a multiplication token goes first, so a digit after a constant multiplies by it.
			if( this.isTopType(2) ) {
				// 値の後ろに入力の場合、乗数記号を追加する。
				test = new CalcToken(3, 8, null);
				tokens.add(test);

				test = new CalcToken(2, 3, null);
			} else if(this.isTopType(5) ) {
				test = new CalcToken(3, 8, null);
				tokens.add(test);

				test = new CalcToken(2, 3, null);
			} else if(this.hasTopCode(11)) {
				// 閉じ括弧の後ろに入力の場合、乗数記号を追加する。
				test = new CalcToken(3, 8, null);
				tokens.add(test);

				test = new CalcToken(2, 3, null);
			} else {
				// エラー表示中は入力しない
				if(this.isTopType(9) ) {
					return;
				}
				
				// 通常の新しい入力開始の処理
				test = new CalcToken(2, 3, null);
			}
			tokens.add(test);
		} else {
			// 指数部の入力開始
			test = new CalcToken(8, 42, null);
			tokens.add(test);
		}

		value = test.getValue();
		
		// 整数部は最大15桁、小数部は最大10桁、合計で15桁まで
		if(test.getType() == 2) {
			// 入力可能桁数を確認

			if(value != null && false == value.equals("") && false == value.equals("0")) {
				value = value + num.toString();
			} else {
				value = num.toString();
			}
			
			// ht counts integer digits and st counts fraction digits. A 16th integer digit, an
			// 11th fraction digit, or 10 integer digits plus 6 fraction digits (16 in total) is
			// rejected. The return comes before setValue, so the token keeps its old value.
			int ht = value.length(), st = 0;

			if(value.indexOf(".") != -1) {
				ht = value.indexOf(".");
				st = (value.length() - value.indexOf(".") - 1);
			}
			if(ht > 15) {
				// 桁数上限を超えている場合は処理を中断
				return;
			}
			if(st > 10) {
				return;
			}
			// 数値全体の桁数
			if(ht + st > 15) {
				return;
			}
			
		} else if(test.getType() == 8) {
			// 指数部は3桁まで
			value = value + num.toString();
			// The exponent token's text is capped at 3 characters.
			if(value != null && value.length() > 3) {
				return;
			}
		}		

		// 入力値を更新する
		test.setValue(value);

		// 表示文字列を再構築
		this.updateExpression();

		calc.showResult(expression);		
	}

	// 小数点を追加する
	public void inputDecimal(MathCalcActivity calc) {
        // A decimal point ends a recall in progress.
        this.history_n = -1;

        String value = "";
		CalcToken test = null;
		
		if(true == this.fEvaluated) {
			this.clear(calc);
			fEvaluated = false;
		}

		// Only an op 3 number token can take a decimal point; it is refused in exponent input (ops
		// 39 to 42), and otherwise a new number token is started with the same implicit
		// multiplication rules as inputDigit.
		if(this.hasTopCode(3)) {
			test = this.getLastToken();
		} else {
			// 指数入力中の場合
			if(this.hasTopCode(42)) {
				return;
			}
			if( this.hasTopCode(40) ||
					this.hasTopCode(41) ||
					this.hasTopCode(39) ) {
				return;
			}
			if(this.isTopType(2) ) {
				// 乗数符号を追加する
				test = new CalcToken(3, 8, null);
				tokens.add(test);

				test = new CalcToken(2, 3, null);
			} else if(this.isTopType(5) ) {
				test = new CalcToken(3, 8, null);
				tokens.add(test);

				test = new CalcToken(2, 3, null);
			} else if(this.hasTopCode(11)) {
				test = new CalcToken(3, 8, null);
				tokens.add(test);

				test = new CalcToken(2, 3, null);
			} else {
				if(this.isTopType(9)) {
					return;
				}
				test = new CalcToken(2, 3, null);
			}
			tokens.add(test);
		}

		value = test.getValue();

		if( value != null && value.indexOf(".") != -1) {
			// 既に小数点がある
			return;
		}		

		// A number already 15 characters long takes no point; an empty value becomes "0.".
		if(value != null && value.length() >= 15) {
			// 数値の最大桁数を超えているので入力中止
			return;
		}		
		if(null != value && false == value.equals("")) {
			value = value + ".";
		} else {
			value = "0.";
		}
		
		test.setValue(value);

		// 表示文字列を再構築
		this.updateExpression();

		calc.showResult(expression);
	}

	// 式全体を括弧で閉じて getTaxRate() の値を掛ける
	public void applyTax(MathCalcActivity calc) {
        // Refused when the input ends in nothing, a sign, an operator or a function, since no
        // complete value exists to multiply.
        int type = this.getTopType();
		switch(type) {
		// 入力不可
		case 0:
		case 1:
		case 3:
		case 6:
		case 7:
			return;
		default:
		}

		boolean needParen = false;
		int n = 0;
		// In this switch, continue skips to the next token, while break falls out to n++. So op 10
		// and type 6 or 7 tokens raise the depth n, op 11 lowers it, and any other token type
		// (type 9 included) aborts the method.
		for(int i = 0;i < tokens.size();i++) {
			switch(tokens.get(i).getType()) {
			case 1:
			case 2:
			case 5:
			case 8:
				continue;
			case 3:
				// 括弧の外に加減算がある場合は式全体を括弧で囲む
				if((tokens.get(i).getOp() == 6 || tokens.get(i).getOp() == 7) && n == 0) {
					needParen = true;
				}
				continue;
			case 4:
				if(tokens.get(i).getOp() == 10) {
					break;
				}
				if(tokens.get(i).getOp() == 11) {
					n--;
				}
				continue;
			case 6:
			case 7:
				break;
			default:
				return;
			}
			n++;
		}

		// A top-level op 6 or op 7 makes the whole input wrapped. Tokens for 2, op 6, 3 become
		// paren, 2, op 6, 3, close, multiply, 1.08. Without those ops, no wrapping paren is added.
		if(needParen) {
			tokens.add(0, new CalcToken(4, 10, null));
			n++;
		}
		// 開いている括弧を閉じる
		for(;n > 0;n--) {
			tokens.add(new CalcToken(4, 11, null));
		}
		
		CalcToken ctoken = new CalcToken(3, 8, null);
		tokens.add(ctoken);
		
		ctoken = new CalcToken(2, 3, null);
		ctoken.setValue(getTaxRate());
		tokens.add(ctoken);	
		
		// 表示文字列を再構築
		this.updateExpression();
	
		calc.showResult(expression);
		
	}	
	
	// 入力を消去する
	public void clear(MathCalcActivity calc) {
        // Resets input and result state only; history, recent history and angle mode are kept.
        history_n = -1;
         // 入力状態の初期化
		expression = "";
		result = 0;
		resultError = 0;
		fEvaluated = false;
		
		// 現在の入力状態を解放
		for(int j = this.tokens.size() - 1;j >= 0;j--)
			tokens.remove(j);
		
		calc.clearResult();
	}	
	
	// ２項演算子を追加する
	public void inputOperator(MathCalcActivity calc, int code) {
        this.history_n = -1;

		CalcToken ctoken = null;
		// Only the binary operator codes 6 to 9 are accepted.
		switch(code) {
		case 6:
		case 7:
		case 8:
		case 9:
			break;
		default:
			return;
		}
		
		CalcToken topToken = getLastToken();

		// Refused at the start or after a sign or function. After an operator, that operator's
		// code is replaced, so pressing two operators keeps only the second. After type 4, it is
		// appended only after op 11; after op 10 nothing is added, though the display is still
		// refreshed.
		switch(this.getTopType()) {
		case 0:
		case 1:
		case 6:
		case 7:
			return;
		case 2:
		case 5:
			ctoken = new CalcToken(3, code, null);
			tokens.add(ctoken);
			break;
		// 演算子を置き換える
		case 3:
		    topToken.setOp(code);
			break;
		case 4:
			if(topToken.getOp() == 11) {
				ctoken = new CalcToken(3, code, null);
				tokens.add(ctoken);
			}
			break;
		case 8:
			if(topToken.getOp() != 42) {
				return;
			}
			ctoken = new CalcToken(3, code, null);
			tokens.add(ctoken);
			break;		
		default:
			return;
		}

		fEvaluated = false;

		// 表示文字列を再構築
		this.updateExpression();

		calc.showResult(expression);
	}

	// 定数を追加する
	public void inputConstant(MathCalcActivity calc, int code) {
        this.history_n = -1;

		// Only codes 4 and 5 are accepted; each becomes a type 2 value token carrying that code as
		// its op.
		if(code != 4 && code != 5) {
			return;
		}

		CalcToken ctoken = null, t1;
		CalcToken test = getLastToken();

		switch(getTopType()) {
		case 0:
		case 1:
		case 3:
		case 6:
		case 7:
			ctoken = new CalcToken(2, code, null);
			break;
		case 2:
		case 5:
			t1 = new CalcToken(3, 8, null);
			tokens.add(t1);
			ctoken = new CalcToken(2, code, null);
			break;
		case 4:
			if(test.getOp() == 11) {
				t1 = new CalcToken(3, 8, null);
				tokens.add(t1);
			}
			ctoken = new CalcToken(2, code, null);
			break;
		case 8:
			if(test.getOp() != 42) {
				return;
			}
			t1 = new CalcToken(3, 8, null);
			tokens.add(t1);
			ctoken = new CalcToken(2, code, null);
			break;
		default:
			return;
		}

		tokens.add(ctoken);
		fEvaluated = false;
		
		// 表示文字列を再構築
		this.updateExpression();
		
		calc.showResult(expression);
	}

	// 後置の関数を追加する
	public void inputUnaryFunction(MathCalcActivity calc, int code) {
        this.history_n = -1;

		// Codes 12 and 13 become type 5 tokens placed after a value.
		switch(code) {
		case 12:
		case 13:
			break;
		default:
			return;
		}

		CalcToken ctoken = null;
		CalcToken test = getLastToken();

		// Allowed only after a type 2 value, a type 4 token other than op 10, or op 42 exponent
		// digits; every other type returns.
		switch(getTopType()) {
		// 入力不可
		case 0:
		case 1:
		case 3:
		case 5:
		case 6:
			return;
		// 入力可
		case 2:
			ctoken = new CalcToken(5, code, null); 
			break;
		case 4:
			if(test.getOp() == 10) {
				return;
			}
			ctoken = new CalcToken(5, code, null);
			break;
		case 8:
			if(test.getOp() != 42) {
				return;
			}
			ctoken = new CalcToken(5, code, null);
			break;
		default:
			return;
		}

		tokens.add(ctoken);
		fEvaluated = false;
		
		// 表示文字列を再構築
		this.updateExpression();
		
		calc.showResult(expression);
	}
	
	// 等号ボタンを入力
	public void evaluate(MathCalcActivity calc) {
		this.history_n = -1;

		// expression is empty whenever tokens is, because updateExpression builds it from them.
		if(null == expression || expression.length() == 0) {
			return;
		}

		// 状態による入力の制限
		if(getTopType() == 9) {
			return;
		}
		
		boolean fRet = false;
		// 末尾の演算子や開き括弧を取り除く
		while(tokens.size() > 0 && fRet == false ) {
			
			// Repeatedly drops trailing sign, operator, function and open-paren tokens, so input
			// ending in 3, op 6, op 10 is evaluated as 3. Case 4 falls through to default when the
			// token is not op 10.
			switch(getTopType()) {
			case 1:
			case 3:
			case 6:
			case 7:
				tokens.remove(tokens.size()-1);
				continue;
			case 4:
				if(getTopCode() == 10) {
					tokens.remove(tokens.size()-1);
					continue;					
				}
			default:
				fRet = true;
				continue;
			}
		}

		// 閉じていない括弧を閉じる
		int n,i;
		// Counts unclosed parens in the same way as inputParen and appends one close per open, so
		// the displayed and parsed expression is balanced.
		for(i = n = 0;i < tokens.size();i++) {
    	    if (tokens.get(i).getType() == 6 || tokens.get(i).getType() == 7 || tokens.get(i).getOp() == 10 ) {
       	      ++n;
    		} else {
		    	if (tokens.get(i).getOp() == 11) {
			      n--;
		    	}
    		}
		}
	    for(i = 0;i < n;i++) {
    		CalcToken ctoken = new CalcToken(4, 11, null);
        	tokens.add(ctoken);
    	}
        
        // expression 再構築
        this.updateExpression();
		calc.showResult(expression);		
		
        // Any failure leaves result at 0 and resultError at 1, so getResultText gives the "{" marker
        // instead of a number. The failures are a parse failure, an exception, infinity, NaN or a
        // nonzero error code. result != result is true only for NaN.
        result = 0;
        resultError = 0;
        Expression exp = new Expression();
        if (exp.parse(tokens)) {
            try {
              result = exp.evaluate(angleMode);
            } catch (Exception e) {
               result = 0;
               resultError = 1;
            }
            if (result == java.lang.Double.POSITIVE_INFINITY ||
                    result == -java.lang.Double.POSITIVE_INFINITY ||
                    result != result) {
              result = 0;
              resultError = 1;
            }
            if (resultError == 0) {
		        // Only error code 0 is accepted; any other code turns the result into the error
		        // marker.
		        if (exp.getErrorCode() == 0) {
    			    resultError = exp.getErrorCode();
		        } else {
				  result = 0;
				  resultError = 1;
            	}
            }
        } else  {
          result = 0;
          resultError = 1;
        } 
        
        // 履歴に追加
        if(null == this.history) {
          this.history = new ArrayList<HistoryEntry>();
        }

        // Both lists get separate entries; setTokenList copies the list, so clearing tokens below
        // leaves the stored lists intact. Only the newest 100 and 10 entries are kept.
        HistoryEntry entry = new HistoryEntry();
        entry.setExpressionText(expression);
        entry.setResultText(getResultText());
        entry.setTokenList(tokens);

        history.add(entry);
        while(history.size() > 100)
            history.remove(0);

        if(null == this.recentHistory) {
            this.recentHistory = new ArrayList<HistoryEntry>();
        }
        HistoryEntry recentEntry = new HistoryEntry();
        recentEntry.setExpressionText(expression);
        recentEntry.setResultText(getResultText());
        recentEntry.setTokenList(tokens);

        recentHistory.add(recentEntry);
        while(recentHistory.size() > 10)
            recentHistory.remove(0);
        
        expression = ""; // 表示文字列を消去する(リロード)
        // tokensを初期化する
        for(int j = tokens.size() - 1;j >= 0;j--)
            tokens.remove(j);

        // 計算結果を次の入力として置き直す
        List<CalcToken> ctokens;
        
        // The new input is rebuilt from the formatted result text, so later operators continue
        // from the displayed value, while fEvaluated makes a digit start over.
        ctokens = entry.toTokens();

        for(int j = 0; j < ctokens.size(); j++) {
    	    tokens.add(ctokens.get(j));
        }
        
        // 表示を同期させる
        updateExpression();

        calc.refreshDisplay();
        
        fEvaluated = true;
        return;		
	}

	// 表示文字列を再構築する
	protected void updateExpression() {
		// The expression is the concatenation of each token's toSymbol in list order.
		expression = "";
		
		for(int pos = 0;pos < tokens.size();pos++) {
			expression = expression.concat(tokens.get(pos).toSymbol());
		}
	}	

}
