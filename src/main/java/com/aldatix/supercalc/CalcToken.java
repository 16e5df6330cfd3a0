/*
 * Holds one calculator input unit as a type code, an op code and an optional text value, and turns
 * it back into display text. Expression.parse reads the type and op codes to decide how a token
 * list splits and nests. toSymbol maps each op code to the string shown on screen, and number
 * values are digit-grouped through formatWithGrouping. Several ops share a symbol, such as 1, 6
 * and 40 all showing "+", so only the type and op pair tells them apart.
 */
package com.aldatix.supercalc;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Serializable works for this class because every field is a primitive or a String.
 */
public class CalcToken implements Serializable {

    private int type;
    private int op;
    private String value;

    /**
     * A default token has type 0 and op 0. toSymbol renders it as an empty string, and
     * Expression.parse matches it in none of its rules, so a list holding only this token fails to
     * parse.
     */
    public CalcToken() {
        type = 0;
        op = 0;
        value = null;
    }

    public CalcToken(int t, int o, String v) {
        type = t;
        op = o;
        value = v;
    }

    public int getType() {
        return type;
    }

    public void setOp(int o) {
        op = o;
    }

    public void setValue(String v) {
        value = v;
    }

    public int getOp() {
        return op;
    }

    // Inserts thousands separators into the integer part of a number string
    public String formatWithGrouping(String str) {
        // Only the part before the first dot goes through DecimalFormat, and the fraction digits
        // are appended unchanged. In a locale whose grouping separator is a comma, "1234567.891"
        // becomes "1,234,567.891".
        if (-1 != str.indexOf(".")) {
            String intPart = str.substring(0, str.indexOf("."));
            String decPart = str.substring(str.indexOf(".") + 1);

            DecimalFormat formatter = new DecimalFormat("#,###");
            // Long.valueOf("-0") is 0 and drops the sign, so "-0.5" would come out as "0.5". The
            // prefix puts the minus back, giving "-0.5".
            String res = (intPart.startsWith("-") && Long.valueOf(intPart) == 0 ? "-" : "") + formatter.format(Long.valueOf(intPart)) + ".";

            res += decPart;
            return res;
        } else {
            DecimalFormat formatter = new DecimalFormat("#,###");
            // Without a dot the whole string must parse as a long, so text such as "1E5", or a
            // value beyond the long range, makes Long.valueOf throw NumberFormatException.
            return formatter.format(Long.valueOf(str));
        }
    }

    public String getValue() {
        // Never returns null, so an unset value reads as an empty string for callers such as
        // Expression.parse, which stores it as a literal.
        return value != null ? value : "";
    }

    // Display symbol of the token for the calculator font
    public String toSymbol() {
        // Op 3 is the only case that reformats the stored value, while op 42 returns it raw. Ops 0
        // to 42 and 99 each have a case, and any other op yields an empty string.
        switch (op) {
            case 0:
                return "";

            case 1:
                return "+";

            case 2:
                return "-";

            case 3:
                return formatWithGrouping(value);

            case 4:
                return "_";

            case 5:
                return "`";

            case 6:
                return "+";

            case 7:
                return "-";

            case 8:
                return "C";

            case 9:
                return "B";

            case 10:
                return "(";

            case 11:
                return ")";

            case 12:
                return "%";

            case 13:
                return "Q";

            case 14:
                return "J(";

            case 15:
                return "K(";

            case 16:
                return "M(";

            case 17:
                return "N(";

            case 18:
                return "O(";

            case 19:
                return "R(";

            case 20:
                return "T(";

            case 21:
                return "U(";

            case 22:
                return "V(";

            case 23:
                return "W(";

            case 24:
                return "X(";

            case 25:
                return "Y(";

            case 26:
                return "Z(";

            case 27:
                return "[(";

            case 28:
                return "i(";

            case 29:
                return "a(";

            case 30:
                return "b(";

            case 31:
                return "c(";

            case 32:
                return "d(";

            case 33:
                return "e(";

            case 34:
                return "f(";

            case 35:
                return "g(";

            case 36:
                return "h(";

            case 37:
                return "P(";

            case 38:
                return "S(";

            case 39:
                return "E";

            case 40:
                return "+";

            case 41:
                return "-";

            case 42:
                return value;

            case 99:
                return "{";

            default:
                return "";
        }
    }
}
