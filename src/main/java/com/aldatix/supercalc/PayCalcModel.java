/*
 * Keeps the state of a bill-splitting calculator and drives the screen through PayCalcActivity
 * callbacks. A cell is chosen with select(), after which digit, point, operator and backspace
 * input edit a token list whose symbols are redrawn into that cell. Switching cells or calling
 * splitBill evaluates the tokens to one number and stores it, without commas, in entries.
 * splitBill turns the active cells into distances from their average, balances the truncation
 * error, and appends a receipt to history, which restoreHistory reads back into the cells. Digit,
 * point and backspace input need a selected cell first, and the history methods need the list to
 * have been created by getHistory or splitBill.
 */
package com.aldatix.supercalc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds up to eight bill cells, the token list being edited for the selected cell, and the last
 * split result per cell. entries keeps each cell's text without commas. cellCount starts at 4 and
 * addEntry/removeEntry keep it within 2..8. Only the first cellCount cells take part in a split.
 */
public class PayCalcModel {
    /**
     * Tokens for the selected cell only; select() empties it and refills it from entries, and
     * evaluate() collapses it to one number.
     */
    private List<CalcToken> tokens = new ArrayList<>();
    private String[] entries = new String[8];
    private int cellCount = 4;
    /**
     * Switches three behaviours: formatAmount's two-decimal output, the x100 scaling in splitBill,
     * and whether addDecimalPoint does anything at all.
     */
    private boolean decimalMode = false;
    /**
     * After splitBill, the first cellCount slots hold each cell's distance from the average in
     * currency units; slots from cellCount to 7 keep their own entry value, truncated to whole
     * units or cents.
     */
    private double[] amounts = new double[8];
    /**
     * Per-cell direction set by splitBill as 1, -1 or 0, read through getPayType and copied into
     * each receipt with setShare.
     */
    private int[] roundFlags = new int[8];
    /**
     * Null until getHistory or splitBill creates it; splitBill caps it at 100 receipts.
     */
    private List<ReceiptEntry> history;
    /**
     * -1 means no cell is selected. Digit, backspace and decimal-point input are ignored until
     * select() picks a cell 0..7.
     */
    private int selected = -1;

    /**
     * Fills all eight slots with empty text and zeros so getEntry, splitBill and select never meet
     * a null entry.
     */
    public PayCalcModel() {
        for (int i = 0; i < 8; i++) {
            entries[i] = "";
            amounts[i] = 0.0d;
            roundFlags[i] = 0;
        }
    }

    /**
     * Shows at most 15 digits. Magnitudes whose truncated decimal exponent lies outside -6..14
     * switch to scientific notation. The sign is taken off first so the exponent test and digit
     * count see only the magnitude.
     */
    private String formatNumber(double value) {
        String sign = "";
        StringBuilder sb;
        String format;
        // Negative input is formatted as its magnitude with "-" prefixed, so -0.5 follows the same
        // path as 0.5.
        if (value < 0.0d) {
            value = Math.abs(value);
            sign = "-";
        }
        if (value == 0.0d) {
            return "0";
        }
        // (int) Math.log10 truncates toward zero. 1.5E15 gives 15 and prints as "1.5E15". 2.5E-7
        // gives -6.6, truncated to -6, so it stays in fixed notation.
        if (((int) Math.log10(value)) <= -7 || 15 <= ((int) Math.log10(value))) {
            // Builds "0.0#########E0": one required and up to nine optional fraction digits in the
            // mantissa, so no padding zeros appear beyond the first.
            format = "0.0";
            for (int i = 0; i < 9; i++) {
                format = format + "#";
            }
            sb = new StringBuilder();
            sb.append(format);
            sb.append("E0");
            return sign + new DecimalFormat(sb.toString()).format(value);
        }
        // Pattern "#,###.##########" groups the integer part and allows up to ten fraction digits.
        // Trailing fraction zeros and a bare point are not printed.
        format = "#,###.";
        for (int i2 = 0; i2 < 10; i2++) {
            format = format + "#";
        }
        String result = new DecimalFormat(format).format(value);
        // Counts integer digits only, skipping grouping commas and stopping at the point;
        // "1,234.5678" gives 4 here and 4 fraction digits below.
        int digit = 0;
        int i3 = 0;
        while (i3 < result.length()) {
            String token = result.substring(i3, i3 + 1);
            if (token.equals(".")) {
                break;
            }
            if (!token.equals(",")) {
                digit++;
            }
            i3++;
        }
        int decimalLen = 0;
        // Counts the characters after the point; grouping commas occur only before it, so none are
        // counted.
        if (result.indexOf(".") != -1) {
            decimalLen = (result.length() - result.indexOf(".")) - 1;
        }
        // Integer digits never exceed 15 here, because larger values took the scientific branch,
        // so only fraction digits are cut. If every fraction digit must go, the point goes too.
        // For example, 15 integer digits and 1 fraction digit give 16, so two characters (".d")
        // are removed.
        int total = digit + decimalLen;
        if (total > 15) {
            int remove = total - 15;
            if (remove == decimalLen) {
                remove++;
            }
            // Characters are cut from the end of the string, so surplus fraction digits are
            // dropped without rounding.
            result = result.substring(0, result.length() - remove);
        }
        sb = new StringBuilder();
        sb.append(sign);
        sb.append(result);
        return sb.toString();
    }

    /**
     * In decimal mode the result always has exactly two fraction digits: 1234 gives "1,234.00",
     * 1234.5 gives "1,234.50". Otherwise the value becomes a grouped whole number, using
     * DecimalFormat's default half-even rounding.
     */
    private String formatAmount(double value) {
        String result;
        // Whole-number mode: 2.5 gives "2" and 3.5 gives "4" under half-even rounding.
        if (!decimalMode) {
            return new DecimalFormat("#,##0").format(value);
        }
        // At most two fraction digits; the branches below then pad none, one or two zeros
        // depending on where the point falls.
        result = new DecimalFormat("#,###.##").format(value);
        if (result.indexOf(".") == -1) {
            StringBuilder sb = new StringBuilder();
            sb.append(result);
            sb.append(".00");
            return sb.toString();
        } else if (result.indexOf(".") != result.length() - 2) {
            return result;
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(result);
            sb2.append("0");
            return sb2.toString();
        }
    }

    /**
     * Null or empty gives "". Text with a point, as saved in decimal mode, keeps its fraction in
     * either mode; other text must parse as a long.
     */
    private String formatInput(String str) {
        if (str != null && str.length() > 0) {
            if (decimalMode || str.indexOf(".") != -1) {
                return formatWithSeparators(str);
            }
            // Grouped whole number, so "1234567" shows as "1,234,567".
            return new DecimalFormat("#,###").format(Long.parseLong(str));
        }
        return "";
    }

    /**
     * Rebuilds tokens from number text, after commas are removed. "{" alone becomes a single
     * type-9 token. A leading minus becomes its own token. "-1.5E-7" gives a minus token, a digit
     * token "1.5", an op-39 token, an op-41 token for the exponent sign, and an op-42 token
     * holding "7".
     */
    public List<CalcToken> tokenize(String str) {
        List<CalcToken> ret = new ArrayList<>();
        if (str == null || str.equals("")) {
            return ret;
        }
        if (str.equals("{")) {
            ret.add(new CalcToken(9, 99, null));
            return ret;
        }
        boolean sign = false;
        // Commas are dropped so display text such as "1,234" can be fed back in.
        String numstr = str.replaceAll(",", "");
        CalcToken numberToken;
        String mntNumber;
        // Scientific text, as formatNumber produces for very small values, is split at "E" into
        // mantissa and exponent, each with its own sign handling.
        if (numstr.indexOf("E") != -1) {
            mntNumber = numstr.substring(0, numstr.indexOf("E"));
            boolean mantissaSign = false;
            if (mntNumber.substring(0, 1).equals("-")) {
                mantissaSign = true;
                mntNumber = mntNumber.substring(1);
            }
            String expNumber = numstr.substring(numstr.indexOf("E") + 1);
            if (expNumber.substring(0, 1).equals("-")) {
                sign = true;
                expNumber = expNumber.substring(1);
            }
            if (mantissaSign) {
                ret.add(new CalcToken(1, 2, null));
            }
            // The token is added before its value is set; both refer to the same object, so the
            // list sees the value.
            numberToken = new CalcToken(2, 3, null);
            ret.add(numberToken);
            numberToken.setValue(mntNumber);
            ret.add(new CalcToken(8, 39, null));
            if (sign) {
                ret.add(new CalcToken(8, 41, null));
            }
            CalcToken exponentToken = new CalcToken(8, 42, null);
            ret.add(exponentToken);
            exponentToken.setValue(expNumber);
        } else {
            // Plain number: "-12.5" gives a minus token followed by a digit token holding "12.5".
            if (numstr.substring(0, 1).equals("-")) {
                ret.add(new CalcToken(1, 2, null));
                numstr = numstr.substring(1);
            }
            numberToken = new CalcToken(2, 3, null);
            ret.add(numberToken);
            numberToken.setValue(numstr);
        }
        return ret;
    }

    /**
     * Reduces the tokens to one number unless the last token is of type 9. A parse failure, an
     * exception, infinity, NaN or a nonzero error code all give "0". The old tokens are then
     * replaced by the tokenized result.
     */
    public void evaluate() {
        if (topType() == 9) {
            return;
        }
        // Starts true so that a failed parse leaves the result at "0".
        boolean error = true;
        double result = 0.0d;
        // The loop body always ends in return, so it runs exactly once.
        while (true) {
            // Drop trailing operators before parsing
            boolean continueRemove = true;
            while (tokens.size() > 0 && continueRemove) {
                // Only type-3 tokens are dropped, so "12+" is parsed as "12"; any other trailing
                // token stops the trimming.
                if (topType() == 3) {
                    tokens.remove(tokens.size() - 1);
                } else {
                    continueRemove = false;
                }
            }
            // A new Expression is built for each call, so nothing carries over between
            // evaluations.
            Expression expression = new Expression();
            if (expression.parse(tokens)) {
                try {
                    result = expression.evaluate(1);
                    error = false;
                } catch (Exception e) {
                    result = 0.0d;
                }
                if (result == Double.POSITIVE_INFINITY || result == Double.NEGATIVE_INFINITY || Double.isNaN(result)) {
                    result = 0.0d;
                    error = true;
                }
                // A nonzero error code overrides a value that was computed without an exception.
                if (!error) {
                    if (expression.getErrorCode() == 0) {
                        error = expression.getErrorCode() != 0;
                    } else {
                        result = 0.0d;
                        error = true;
                    }
                }
            }
            // The old tokens are cleared whether or not parsing succeeded, so a failed expression
            // is replaced by the "0" tokens.
            for (int i = tokens.size() - 1; i >= 0; i--) {
                tokens.remove(i);
            }
            String resultstr = "0";
            if (!error) {
                if (result < 0.0d) {
                    result = 0.0d;
                }
                // 9.9999999E7 is 99,999,999. Negative results and anything larger become 0 rather
                // than being shown.
                if (result > 9.9999999E7d) {
                    result = 0.0d;
                }
                resultstr = formatNumber(result);
            }
            // Negatives were clamped to 0, so the result tokenizes to a single number token, or to
            // mantissa and exponent tokens for values formatNumber writes in scientific form.
            List<CalcToken> resultTokens = tokenize(resultstr);
            for (int i2 = 0; i2 < resultTokens.size(); i2++) {
                tokens.add(resultTokens.get(i2));
            }
            return;
        }
    }

    /**
     * Returns 0 for an empty list, so callers can test for emptiness like a token type.
     */
    protected int topType() {
        CalcToken token = lastToken();
        if (token == null) {
            return 0;
        }
        return token.getType();
    }

    /**
     * Resets all eight cells, not only the first cellCount. cellCount, the selection and history
     * are left as they were.
     */
    public void clearAll(PayCalcActivity view) {
        for (int i = 0; i < 8; i++) {
            entries[i] = "";
            amounts[i] = 0.0d;
            roundFlags[i] = 0;
        }
        // The token list is emptied but selected is kept, so later digits go into the
        // still-selected, now empty cell.
        for (int i2 = tokens.size() - 1; i2 >= 0; i2--) {
            tokens.remove(i2);
        }
        view.clearDisplay();
    }

    /**
     * Returns the last token's op, not its text, or 0 when there are no tokens.
     */
    protected int topOp() {
        CalcToken token = lastToken();
        if (token == null) {
            return 0;
        }
        return token.getOp();
    }

    protected boolean hasTopOp(int op) {
        return topOp() == op;
    }

    protected boolean hasTopType(int type) {
        return topType() == type;
    }

    /**
     * Valid only for 0..7. Other indexes throw ArrayIndexOutOfBoundsException.
     */
    public int getPayType(int cell) {
        return roundFlags[cell];
    }

    public void setDecimalMode(boolean decimal) {
        decimalMode = decimal;
    }

    /**
     * Cells at or beyond cellCount are ignored. If a cell was already selected, it is evaluated
     * and its result written to the view and to entries before switching, even when the same cell
     * is selected again. The new cell's stored text is then tokenized for editing.
     */
    public void select(PayCalcActivity view, int cell) {
        if (cell >= cellCount) {
            return;
        }
        // No cell was selected yet, so there is nothing to commit: the tokens are simply replaced
        // by the chosen cell's stored text.
        if (selected < 0 || selected > 7) {
            selected = cell;
            for (int i = tokens.size() - 1; i >= 0; i--) {
                tokens.remove(i);
            }
            if (selected >= 0 && selected <= 7) {
                String str = entries[selected];
                // An empty cell leaves the token list empty, so the first digit starts a new
                // number token.
                if (str != null && !str.equals("")) {
                    List<CalcToken> ret = tokenize(str);
                    for (int i2 = 0; i2 < ret.size(); i2++) {
                        tokens.add(ret.get(i2));
                    }
                    return;
                }
                return;
            }
            return;
        }
        // Commits the old cell: evaluate reduces its tokens to one formatted number before its
        // text is read back and shown.
        evaluate();
        String text = currentText();
        view.setCellText(selected, text);
        // Stored without grouping commas so tokenize and Double.parseDouble in splitBill can read
        // it back.
        entries[selected] = stripCommas(text);
        selected = cell;
        for (int i3 = tokens.size() - 1; i3 >= 0; i3--) {
            tokens.remove(i3);
        }
        if (selected >= 0 && selected <= 7) {
            String str2 = entries[selected];
            if (str2 == null || str2.equals("")) {
                return;
            }
            List<CalcToken> ret2 = tokenize(str2);
            for (int i4 = 0; i4 < ret2.size(); i4++) {
                tokens.add(ret2.get(i4));
            }
        }
    }

    protected CalcToken lastToken() {
        if (tokens.size() <= 0) {
            return null;
        }
        return tokens.get(tokens.size() - 1);
    }

    /**
     * The last token decides where the digit goes. Ops 3 and 42 extend that token. Ops 39, 40 and
     * 41 start a type-8 op-42 token. After a type-2 or type-5 token, or op 11, an op-8 token is
     * inserted before a new digit token. A type-9 token blocks input.
     */
    public void inputDigit(PayCalcActivity view, Number number) {
        if (selected < 0 || selected > 7) {
            return;
        }
        CalcToken tkn;
        // Number tokens here are created as type 2, op 3, and op 42 marks exponent text, so both
        // are extended in place.
        if (hasTopOp(3) || hasTopOp(42)) {
            tkn = lastToken();
        } else if (hasTopOp(40) || hasTopOp(41) || hasTopOp(39)) {
            tkn = new CalcToken(8, 42, null);
            tokens.add(tkn);
        } else if (hasTopType(2)) {
            tokens.add(new CalcToken(3, 8, null));
            tkn = new CalcToken(2, 3, null);
            tokens.add(tkn);
        } else if (hasTopType(5)) {
            tokens.add(new CalcToken(3, 8, null));
            tkn = new CalcToken(2, 3, null);
            tokens.add(tkn);
        } else if (hasTopOp(11)) {
            tokens.add(new CalcToken(3, 8, null));
            tkn = new CalcToken(2, 3, null);
            tokens.add(tkn);
        } else if (hasTopType(9)) {
            return;
        } else {
            tkn = new CalcToken(2, 3, null);
            tokens.add(tkn);
        }
        // The new value is built and checked before it is stored, so a refused digit leaves both
        // the token and the display unchanged.
        String value = tkn.getValue();
        if (tkn.getType() == 2) {
            // A lone "0" is replaced rather than extended, so "0" then 5 gives "5".
            value = value != null && !value.equals("") && !value.equals("0") ? value + number.toString() : number.toString();
            int intLen = value.length();
            int decLen = 0;
            if (value.indexOf(".") != -1) {
                intLen = value.indexOf(".");
                decLen = value.length() - value.indexOf(".") - 1;
            }
            // Allows at most 15 integer digits, 10 fraction digits and 15 digits overall.
            // "12345678901234.5" (14 + 1) is accepted; one more fraction digit is refused and the
            // display is left unchanged.
            if (intLen > 15) {
                return;
            }
            if (decLen > 10) {
                return;
            }
            if (intLen + decLen > 15) {
                return;
            }
        } else if (tkn.getType() == 8) {
            // Exponent text is capped at three characters.
            value = value + number.toString();
            if (value != null && value.length() > 3) {
                return;
            }
        }
        tkn.setValue(value);
        // The whole cell is redrawn from every token's symbol after each accepted digit.
        view.setCellText(selected, currentText());
    }

    /**
     * An op-3 or op-42 token loses its last character and is removed once empty. Any other last
     * token is removed whole.
     */
    public void backspace(PayCalcActivity view) {
        if (selected < 0 || selected > 7) {
            return;
        }
        // Characters go one at a time: "12.5" becomes "12.", then "12", then "1", and then the
        // token itself is removed.
        if (topOp() == 3 || topOp() == 42) {
            CalcToken token = lastToken();
            String val = token.getValue();
            if (val.length() > 0) {
                val = val.substring(0, val.length() - 1);
            }
            if (val.length() > 0) {
                token.setValue(val);
            } else {
                tokens.remove(tokens.size() - 1);
            }
        } else if (tokens.size() > 0) {
            tokens.remove(tokens.size() - 1);
        }
        view.setCellText(selected, currentText());
    }

    /**
     * Only operators 6, 7 and 8 are accepted. After a type-2 token the operator is appended. After
     * a type-3 token it replaces that token's op, so repeated presses swap rather than stack.
     * Nothing happens on an empty list or after a type-9 token.
     */
    public void inputOperator(PayCalcActivity view, int operator) {
        if (operator == 6 || operator == 7 || operator == 8) {
            CalcToken token = lastToken();
            int type = topType();
            // Type 0 means an empty list, so an operator can never start an expression.
            if (type != 0 && type != 9) {
                if (type == 2) {
                    tokens.add(new CalcToken(3, operator, null));
                } else if (type == 3) {
                    token.setOp(operator);
                } else {
                    return;
                }
                view.setCellText(selected, currentText());
            }
        }
    }

    /**
     * Commits the selected cell, then turns each of the first cellCount cells into its whole-unit
     * distance from the average (cents in decimal mode). roundFlags holds the direction and
     * amounts the size. Each run is appended to history.
     */
    public void splitBill(PayCalcActivity view) {
        long typeFactor;
        // Only when a cell is selected is its typed expression committed first; otherwise entries
        // are used as already stored.
        if (selected >= 0 && selected <= 7) {
            evaluate();
            String text = currentText();
            view.setCellText(selected, text);
            entries[selected] = stripCommas(text);
        }
        if (decimalMode) {
            typeFactor = 100;
        } else {
            typeFactor = 1;
        }
        // All eight slots are parsed and all flags reset, including those beyond cellCount, which
        // keep their scaled value and end with flag 0.
        for (int i = 0; i < 8; i++) {
            String str = entries[i];
            if (str == null || str.equals("") || entries[i].equals("0")) {
                amounts[i] = 0.0d;
            } else {
                // Scaled and truncated, so 12.5 becomes 1250 in decimal mode and fractions of a
                // cent are dropped.
                amounts[i] = (double) ((long) (Double.parseDouble(entries[i]) * ((double) typeFactor)));
            }
            roundFlags[i] = 0;
        }
        // Sums only active cells as int, in whole units or cents; entries 10, 20 and 0 in decimal
        // mode give 1000 + 2000 + 0 = 3000.
        int totalAmount = 0;
        for (int i2 = 0; i2 < cellCount; i2++) {
            totalAmount += (int) amounts[i2];
        }
        // Division in double keeps the fraction: 3000 over 3 cells is exactly 1000, while 1000
        // over 3 is 333.33.
        double average = ((double) totalAmount) / ((double) cellCount);
        int sumUpper = 0;
        int sumUnder = 0;
        // Each amount becomes its distance from the average: 1 = below average, -1 = above
        for (int i3 = 0; i3 < cellCount; i3++) {
            // The int amount is compared with the double average, so a cell counts as equal only
            // when the average is a whole number.
            if (((int) amounts[i3]) == average) {
                amounts[i3] = 0.0d;
                roundFlags[i3] = 0;
            } else if (((int) amounts[i3]) < average) {
                // Distances are truncated toward zero: an average of 333.33 and an amount of 0
                // give 333.
                amounts[i3] = (int) (average - amounts[i3]);
                roundFlags[i3] = 1;
                // sumUpper totals below-average distances and sumUnder above-average ones; the
                // exact distances on both sides are equal, so any gap comes only from truncation.
                sumUpper += (int) amounts[i3];
            } else {
                amounts[i3] = (int) (amounts[i3] - average);
                roundFlags[i3] = -1;
                sumUnder += (int) amounts[i3];
            }
        }
        // Spread the rounding difference one unit at a time until both sides balance
        if (sumUpper > sumUnder) {
            // Truncation can leave the two sides unequal. The difference goes one unit at a time
            // to above-average cells in index order, pass after pass. Below-average cells take it
            // only when no cell is above average. For example, 5, 5 and 0 over three cells: the
            // average is 3.33, distances truncate to 1, 1 and 3, so 3 against 2. The first cell
            // gets the extra unit, giving 2, 1 and 3.
            int total = sumUpper - sumUnder;
            do {
                boolean continueLoop = false;
                int i4 = 0;
                while (i4 < cellCount) {
                    if (roundFlags[i4] == -1) {
                        amounts[i4] = amounts[i4] + 1.0d;
                        continueLoop = true;
                        if (--total == 0) {
                            break;
                        }
                    }
                    i4++;
                }
                if (!continueLoop) {
                    do {
                        continueLoop = false;
                        for (int i5 = 0; i5 < cellCount; i5++) {
                            if (roundFlags[i5] == 1) {
                                amounts[i5] = amounts[i5] - 1.0d;
                                continueLoop = true;
                                if (--total == 0) {
                                    break;
                                }
                            }
                        }
                        if (!continueLoop) {
                            break;
                        }
                    } while (total > 0);
                    break;
                }
            } while (total > 0);
        } else if (sumUpper < sumUnder) {
            // For example 8, 0 and 0 over three cells: the average is 2.67, distances truncate to
            // 5 above and 2 and 2 below, so 4 against 5. The above-average cell gives up one unit,
            // giving 4, 2 and 2. Below-average cells gain units only when no cell is above
            // average.
            int total2 = sumUnder - sumUpper;
            do {
                int i6 = 0;
                boolean continueLoop2 = false;
                while (i6 < cellCount) {
                    if (roundFlags[i6] == -1) {
                        amounts[i6] = amounts[i6] - 1.0d;
                        continueLoop2 = true;
                        if (--total2 == 0) {
                            break;
                        }
                    }
                    i6++;
                }
                if (!continueLoop2) {
                    do {
                        continueLoop2 = false;
                        for (int i7 = 0; i7 < cellCount; i7++) {
                            if (roundFlags[i7] == 1) {
                                amounts[i7] = amounts[i7] + 1.0d;
                                continueLoop2 = true;
                                if (--total2 == 0) {
                                    break;
                                }
                            }
                        }
                        if (!continueLoop2) {
                            break;
                        }
                    } while (total2 > 0);
                    break;
                }
            } while (total2 > 0);
        }
        // A cell whose distance ends at 0 is marked 0 whichever side it started on.
        for (int i8 = 0; i8 < 8; i8++) {
            if (amounts[i8] == 0.0d) {
                roundFlags[i8] = 0;
            }
        }
        // Converts back from cents to currency units for display and history.
        if (decimalMode) {
            for (int i9 = 0; i9 < 8; i9++) {
                amounts[i9] = amounts[i9] / ((double) typeFactor);
            }
        }
        // The view is notified only after amounts and flags are final, so it reads the finished
        // split.
        view.onClickTotal();
        if (history == null) {
            history = new ArrayList();
        }
        // Each receipt keeps cellCount and all eight cells' input text, result text and flag.
        ReceiptEntry entry = new ReceiptEntry();
        entry.setCount(cellCount);
        for (int i10 = 0; i10 < 8; i10++) {
            // Stores formatted text with grouping commas; restoreHistory strips them again.
            entry.setInputText(i10, getEntry(i10));
            entry.setDisplayText(i10, getResultText(i10));
            entry.setShare(i10, roundFlags[i10]);
        }
        history.add(entry);
        // Keeps the newest 100 splits, dropping the oldest first.
        while (history.size() > 100) {
            history.remove(0);
        }
    }

    public int getRowCount() {
        return cellCount;
    }

    /**
     * At most eight cells. The slot is cleared first, so text left by restoreHistory does not
     * reappear.
     */
    public void addEntry(PayCalcActivity view) {
        // The new cell takes index cellCount before the count grows, so cells are always added at
        // the end.
        if (cellCount < 8) {
            entries[cellCount] = "";
            view.setCellText(cellCount, entries[cellCount]);
            cellCount++;
            view.setCellCount(cellCount);
        }
    }

    /**
     * Never fewer than two cells. The removed cell's text is discarded.
     */
    public void removeEntry(PayCalcActivity view) {
        if (cellCount > 2) {
            // The count drops first, so the slot cleared is the last active one.
            cellCount--;
            entries[cellCount] = "";
            view.setCellText(cellCount, entries[cellCount]);
            view.setCellCount(cellCount);
        }
    }

    public int getSelectedRow() {
        return selected;
    }

    /**
     * Acts only in decimal mode and edits the number being typed in the token list, as
     * inputDigit does. An empty cell or an operator starts "0.", and a second point is refused, as
     * is a point after an exponent or "{". At most seven characters are allowed: "123456." is
     * accepted, "1234567." is not.
     */
    public void addDecimalPoint(PayCalcActivity view) {
        if (selected < 0 || selected > 7) {
            return;
        }
        // A point cannot follow an exponent (type 8) or a type-9 token, and in whole-number mode
        // the call does nothing.
        if (decimalMode && !hasTopType(8) && !hasTopType(9)) {
            // A number being typed is extended; otherwise a fresh number token is made but added
            // only after the length check passes, so a refused point adds nothing.
            CalcToken token = hasTopOp(3) ? lastToken() : new CalcToken(2, 3, null);
            String str = token.getValue();
            if (str == null || str.equals("")) {
                str = "0.";
            } else if (str.indexOf(".") != -1) {
                return;
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(str);
                sb.append(".");
                str = sb.toString();
            }
            if (str.length() > 7) {
                return;
            }
            if (!hasTopOp(3)) {
                tokens.add(token);
            }
            token.setValue(str);
            view.setCellText(selected, currentText());
        }
    }

    protected String currentText() {
        String ret = "";
        for (int i = 0; i < tokens.size(); i++) {
            // Each token contributes its own symbol in list order, so the shown text always
            // mirrors the token list.
            ret = ret.concat(tokens.get(i).toSymbol());
        }
        return ret;
    }

    /**
     * Groups only the integer part and keeps the fraction as typed, so "1234.50" gives "1,234.50"
     * and "1234." gives "1,234.". The integer part must parse as a long.
     */
    public String formatWithSeparators(String number) {
        if (number.indexOf(".") == -1) {
            // Whole numbers parse as a long, so "1234567" gives "1,234,567".
            return new DecimalFormat("#,###").format(Long.valueOf(number));
        }
        String intPart = number.substring(0, number.indexOf("."));
        String decPart = number.substring(number.indexOf(".") + 1);
        StringBuilder sb = new StringBuilder();
        sb.append(new DecimalFormat("#,###").format(Long.valueOf(intPart)));
        sb.append(".");
        sb.append(decPart);
        return sb.toString();
    }

    public String stripCommas(String formattedNumber) {
        if (formattedNumber == null || formattedNumber.length() <= 0) {
            return "";
        }
        // Removes every comma, so "1,234.50" becomes "1234.50"; null and empty both give "".
        return formattedNumber.replaceAll(",", "");
    }

    /**
     * Empty and "0" both give "0", without the ".00" suffix used in decimal mode.
     */
    public String getEntry(int idx) {
        String str = entries[idx];
        if (str == null || str.equals("") || entries[idx].equals("0")) {
            return "0";
        }
        // Stored text is parsed as a double and reformatted for the current mode, so "1234.5"
        // shows as "1,234.50" in decimal mode and "1,234" otherwise.
        return formatAmount(Double.valueOf(entries[idx]).doubleValue());
    }

    public String getResultText(int idx) {
        // After splitBill this is the cell's distance from the average, already divided back from
        // cents in decimal mode.
        return formatAmount(amounts[idx]);
    }

    public void clearHistory(PayCalcActivity view) {
        // Removes from the front until the list is empty, then asks the view to redraw the
        // history.
        while (history.size() > 0) {
            history.remove(0);
        }
        view.refreshHistory();
    }

    /**
     * Indexes at or past the end are ignored, with no refresh.
     */
    public void deleteHistory(PayCalcActivity view, int idx) {
        if (history.size() > idx) {
            history.remove(idx);
            view.refreshHistory();
        }
    }

    public List<ReceiptEntry> getHistory() {
        if (history == null) {
            history = new ArrayList();
        }
        return history;
    }

    /**
     * Indexes past the end are ignored. clearAll runs first, then cellCount and all eight entries
     * come from the receipt; amounts and roundFlags stay zero.
     */
    public void restoreHistory(PayCalcActivity view, int idx) {
        if (history.size() <= idx) {
            return;
        }
        ReceiptEntry entry = history.get(idx);
        if (entry != null) {
            // clearAll empties every cell and the tokens before the receipt's cell count is
            // applied, so no earlier text remains on screen.
            clearAll(view);
            cellCount = entry.getCount();
            view.setCellCount(cellCount);
            for (int i = 0; i < 8; i++) {
                // Saved input text carries grouping commas from getEntry, so they are removed.
                // Cells that were empty come back as "0".
                entries[i] = stripCommas(entry.getInputText(i));
                // Display text is regrouped with formatInput: "1234.50" shows as "1,234.50" and
                // whole text such as "1234" as "1,234".
                view.setCellText(i, formatInput(entries[i]));
            }
        }
    }
}
