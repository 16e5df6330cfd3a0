/*
 * Builds a tree from a flat list of calculator tokens and computes its value as a double. parse
 * splits the list recursively by precedence: addition and subtraction first, then multiplication
 * and division, then enclosing brackets and functions, signs, postfix operators, two-argument
 * functions and literals. Each node copies the chosen token's type into kind and its op into op.
 * evaluate walks the tree bottom-up, computing left and right children before the node's own
 * operation, and records domain and division failures in errorCode for getErrorCode to read. parse
 * must succeed on a node before evaluate means anything; angleUnit selects how trigonometric
 * functions read and return angles.
 */
package com.aldatix.supercalc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Expression {
    /**
     * Copied from the type of the token that produced this node; evaluate switches on it first and
     * then on op.
     */
    private int kind;
    private int op;
    /**
     * Text of a value token, set only on leaf nodes and read by Double.parseDouble in evaluate.
     */
    private String literal;
    /**
     * Binary nodes use both children, unary nodes such as signs, functions and postfix operators
     * use only left, and leaves use neither.
     */
    private Expression left;
    private Expression right;
    /**
     * 0 means success; evaluate sets 1 for domain or range failures and 2 for division by zero,
     * and copies a child's nonzero code upward.
     */
    private int errorCode;

    public Expression() {
        kind = 0;
        op = 0;
        literal = null;
        left = null;
        right = null;
        errorCode = 0;
    }

    /**
     * Whole numbers take the exact product, so factorial(5) multiplies 5·4·3·2·1 = 120, and any
     * other input uses the numerical integral. evaluate rejects negative inputs before calling
     * this.
     */
    public static double factorial(double x) {
        if (x == 0.0) {
            return 1.0;
        }

        if ((long)x == x) {
            double result = 1.0;
            long n = (long)x;

            while (0 < n) {
                result *= (double)n;
                n--;
            }

            return result;
        } else {
            // Numerical integration of t^x * e^-t using the substitution t = exp(g - exp(-g))
            double result = 0.0;

            // g runs from -3.2 to 9.5 in steps of 0.1, which is 128 samples. At the low end t is
            // about e^-27.7, and at the high end t is near e^9.5, where e^-t makes the terms
            // vanish. The integral equals Γ(x+1), so x = 0.5 aims at √π/2 ≈ 0.886.
            for (int i = -32; i < 96; i++) {
                double g = i * 0.1;
                double t = Math.exp(g - Math.exp(-g));
                double dt = (Math.exp(-g) + 1.0) * t;
                // Writing t^x as exp(x·ln t) lets the power and e^-t combine into a single
                // exponential.
                result += Math.exp(x * Math.log(t) - t) * dt;
            }

            // Multiplying by the step width turns the sum into a rectangle-rule estimate of the
            // integral.
            result *= 0.1;

            return result;
        }
    }

    /**
     * Left is evaluated before right. The first nonzero errorCode found is copied to this node and
     * 0.0 is returned, so an error at any leaf reaches the root.
     */
    public double evaluate(int angleUnit) {
        double x = 0.0;

        if (null != left) {
            x = left.evaluate(angleUnit);

            if (0 != left.getErrorCode()) {
                errorCode = left.getErrorCode();
                return 0.0;
            }
        }

        double y = 0.0;

        if (null != right) {
            y = right.evaluate(angleUnit);

            if (0 != right.getErrorCode()) {
                errorCode = right.getErrorCode();
                return 0.0;
            }
        }

        // kind selects a group of operations and op selects one within it. A pair no branch knows
        // gives 0.0 and leaves errorCode at 0.
        switch (kind) {
            case 1:
                // leading sign
                if (op == 1) {
                    return x;
                } else if (op == 2) {
                    return -x;
                } else
                    return 0.0;

            case 2:
                // immediate values
                if (op == 3) {
                    return Double.parseDouble(literal);
                } else if (op == 4) {
                    return Math.PI;
                } else if (op == 5) {
                    return Math.random();
                } else
                    return 0.0;

            case 3:
                // arithmetic operators
                if (op == 6) {
                    // BigDecimal.valueOf uses the shortest decimal string of each double, so 0.1 +
                    // 0.2 is added as decimals and gives 0.3 rather than the 0.30000000000000004
                    // of plain double addition.
                    return BigDecimal.valueOf(x).add(BigDecimal.valueOf(y)).doubleValue();
                } else if (op == 7) {
                    return BigDecimal.valueOf(x).subtract(BigDecimal.valueOf(y)).doubleValue();
                } else if (op == 8) {
                    return BigDecimal.valueOf(x).multiply(BigDecimal.valueOf(y)).doubleValue();
                } else if (op == 9) {
                    if (y != 0.0) {
                        // The quotient is kept to 340 decimal places with half-up rounding before
                        // narrowing to a double. This avoids the ArithmeticException that an exact
                        // BigDecimal division throws for non-terminating results such as 1/3.
                        return BigDecimal.valueOf(x).divide(BigDecimal.valueOf(y), 340, BigDecimal.ROUND_HALF_UP).doubleValue();
                    } else {
                        errorCode = 2;    // Divided by zero
                        return 0.0;
                    }
                } else
                    return 0.0;

            case 4:
                // Passes the single child's value through unchanged.
                return x;

            case 5:
                // postfix operators
                if (op == 12) {
                    // x%
                    return BigDecimal.valueOf(x).divide(BigDecimal.valueOf(100L), 340, BigDecimal.ROUND_HALF_UP).doubleValue();
                } else if (op == 13) {
                    // x!
                    if (x < 0.0) {
                        errorCode = 1;
                        return 0.0;
                    }
                    // 170! is about 7.3e306 and still fits in a double, while 171! exceeds the
                    // double range, so 171 and above give error 1. A non-integer in range, such as
                    // 4.5, goes to the integral path.
                    if (x < 171.0) {
                        return factorial(x);
                    } else {
                        errorCode = 1;
                        return 0.0;
                    }
                } else
                    return 0.0;

            case 6:
                // single-argument functions
                if (op == 14) {
                    return 0.0;
                } else if (op == 15) {
                    // pow(10,x)
                    if (x > 308.0) {
                        // 10^309 would exceed the largest double (about 1.8e308), so anything
                        // above 308 is reported as error 1 instead of producing infinity.
                        errorCode = 1;
                        return 0.0;
                    } else {
                        return Math.pow(10.0, x);
                    }
                } else if (op == 16) {
                    // 1/x
                    if (x == 0.0) {
                        errorCode = 2;    // Divided by zero
                        return 0.0;
                    } else {
                        // 1/x uses the same 340-digit decimal division, so 1/4 comes back as
                        // exactly 0.25.
                        return BigDecimal.valueOf(1L).divide(BigDecimal.valueOf(x), 340, BigDecimal.ROUND_HALF_UP).doubleValue();
                    }
                } else if (op == 17) {
                    // x^2
                    return BigDecimal.valueOf(x).multiply(BigDecimal.valueOf(x)).doubleValue();
                } else if (op == 18) {
                    // x^3
                    BigDecimal base = BigDecimal.valueOf(x);
                    BigDecimal factor = BigDecimal.valueOf(x);
                    // The cube is formed as x·x·x in BigDecimal on the decimal form of x, so 0.1
                    // cubed yields 0.001.
                    return base.multiply(factor).multiply(factor).doubleValue();
                } else if (op == 19) {
                    // √(x)
                    if (x < 0.0) {
                        errorCode = 1;
                        return 0.0;
                    } else {
                        return Math.sqrt(x);
                    }
                } else if (op == 20) {
                    // log10(x)
                    if (x <= 0.0) {
                        errorCode = 1;
                        return 0.0;
                    } else {
                        return Math.log10(x);
                    }
                } else if (op == 21) {
                    // sin(x), exactly 0 at multiples of π
                    if (angleUnit == 0) {
                        // Math.sin(Math.PI) gives about 1.2e-16 because π is rounded in a double.
                        // The remainder test catches exact multiples of that double and returns a
                        // true 0.
                        if (Math.IEEEremainder(x, Math.PI) == 0.0) {
                            return 0.0;
                        }
                        return Math.sin(x);
                    } else {
                        // Any angleUnit other than 0 is read as degrees here, so sin(180) returns
                        // 0 instead of the small residue left by converting 180° to radians.
                        if (Math.IEEEremainder(x, 180.0) == 0.0) {
                            return 0.0;
                        }
                        return Math.sin(Math.toRadians(x));
                    }
                } else if (op == 22) {
                    // cos(x), exactly 0 at odd multiples of π/2
                    if (angleUnit == 0) {
                        // Shifting x by π/2 moves the zeros of cosine onto multiples of π so the
                        // same remainder test applies; in degrees, cos(90) and cos(270) return 0.
                        if (Math.IEEEremainder(x + (Math.PI / 2.0), Math.PI) == 0.0) {
                            return 0.0;
                        }
                        return Math.cos(x);
                    } else {
                        if (Math.IEEEremainder(x + 90.0, 180.0) == 0.0) {
                            return 0.0;
                        }
                        return Math.cos(Math.toRadians(x));
                    }
                } else if (op == 23) {
                    // tan(x), undefined at odd multiples of π/2, exactly 0 at multiples of π
                    if (angleUnit == 0) {
                        // The same shift finds where tangent has no value. In degrees tan(90) sets
                        // errorCode 1, tan(180) returns 0, and tan(45) goes to Math.tan.
                        if (Math.IEEEremainder(x + (Math.PI / 2.0), Math.PI) == 0.0) {
                            errorCode = 1;
                            return 0.0;
                        }
                        if (Math.IEEEremainder(x, Math.PI) == 0.0) {
                            return 0.0;
                        }
                        return Math.tan(x);
                    } else {
                        if (Math.IEEEremainder(x + 90.0, 180.0) == 0.0) {
                            errorCode = 1;
                            return 0.0;
                        }
                        if (Math.IEEEremainder(x, 180.0) == 0.0) {
                            return 0.0;
                        }
                        return Math.tan(Math.toRadians(x));
                    }
                } else if (op == 24) {
                    // ln(x)
                    if (x <= 0.0) {
                        errorCode = 1;
                        return 0.0;
                    } else {
                        // ln is computed as log10(x)/log10(e); for example ln(100) = 2/0.4343 ≈
                        // 4.605.
                        x = Math.log10(x) / Math.log10(Math.E);
                        return x;
                    }
                } else if (op == 25) {
                    // sinh(x)
                    return Math.sinh(x);
                } else if (op == 26) {
                    // cosh(x)
                    return Math.cosh(x);
                } else if (op == 27) {
                    // tanh(x)
                    return Math.tanh(x);
                } else if (op == 28) {
                    // pow(e,x)
                    if (x > 709.0) {
                        // e^709 is about 8.2e307, while e^710 exceeds the double range, hence the
                        // 709 cut-off.
                        errorCode = 1;
                        return 0.0;
                    } else {
                        x = Math.exp(x);
                        return x;
                    }
                } else if (op == 29) {
                    // arc sin(x)
                    if ((x < -1.0) || (1.0 < x)) {
                        errorCode = 1;
                        return 0.0;
                    } else {
                        // Only angleUnit 1 converts inverse results to degrees, so asin(1) gives
                        // 90 with unit 1 and π/2 with any other unit. The forward functions above
                        // instead treat every unit except 0 as degrees.
                        return (angleUnit == 1) ? Math.toDegrees(Math.asin(x)) : Math.asin(x);
                    }
                } else if (op == 30) {
                    // arc cos(x)
                    if ((x < -1.0) || (1.0 < x)) {
                        errorCode = 1;
                        return 0.0;
                    } else {
                        return (angleUnit == 1) ? Math.toDegrees(Math.acos(x)) : Math.acos(x);
                    }
                } else if (op == 31) {
                    // arc tan(x)
                    return (angleUnit == 1) ? Math.toDegrees(Math.atan(x)) : Math.atan(x);
                } else if (op == 32) {
                    // log2(x)
                    if (x <= 0.0) {
                        errorCode = 1;
                        return 0.0;
                    } else {
                        // log2 is computed as a ratio of base-10 logs, so log2(8) gives 3 up to
                        // rounding.
                        x = Math.log10(x) / Math.log10(2.0);
                        return x;
                    }
                } else if (op == 33) {
                    // arc sinh(x)
                    x = Math.signum(x) * Math.log10(Math.abs(x) + Math.sqrt(x * x + 1.0)) / Math.log10(Math.E);
                    // ln(|x| + √(x²+1)) is taken on |x| and the sign is restored by signum, which
                    // keeps the result odd: the value for -1 is the negative of that for 1, about
                    // -0.881.
                    return x;
                } else if (op == 34) {
                    // arc cosh(x)
                    if (x < 1.0) {
                        errorCode = 1;
                        return 0.0;
                    } else {
                        // Defined only from 1 upward, where the square root is real; the value at
                        // 1 is ln 1 = 0.
                        x = Math.log10(x + Math.sqrt(x * x - 1.0)) / Math.log10(Math.E);
                        return x;
                    }
                } else if (op == 35) {
                    // arc tanh(x)
                    if ((x <= -1.0) || (1.0 <= x)) {
                        // The open interval (-1, 1) is required because (1+x)/(1-x) is zero or
                        // infinite at the ends; for x = 0.5 the result is ½·ln 3 ≈ 0.549.
                        errorCode = 1;
                        return 0.0;
                    } else {
                        x = (1.0 / 2.0) * (Math.log10((1.0 + x) / (1.0 - x)) / Math.log10(Math.E));
                        return x;
                    }
                } else if (op == 36) {
                    // pow(2,x)
                    x = Math.pow(2.0, x);
                    return x;
                } else {

                    return 0.0;
                }

            case 7:
                // two-argument functions
                if (op == 37) {
                    // x^y
                    if ((x == 0.0) && (y < 0.0)) {
                        // Zero raised to a negative power would divide by zero, so it is error 1.
                        errorCode = 1;
                        return 0.0;
                    } else if (x < 0.0) {
                        // For a negative base, an exponent of magnitude 1 or more must be a whole
                        // number: (-2)^3 reaches Math.pow and gives -8, while (-2)^1.5 is error 1.
                        if (Math.abs(y) >= 1.0) {
                            if (y != (long)y) {
                                errorCode = 1;
                                return 0.0;
                            }
                        } else if (y != 0.0) {
                            // only odd roots of negative numbers are allowed
                            double r = 1.0 / y;
                            // A fractional exponent is read as a root, so 1/y must be a whole
                            // number, and the remainder test on r+1 keeps only odd r. y = 0.2
                            // gives r = 5, so (-32)^0.2 is computed as -(32^0.2) ≈ -2; y = 0.5
                            // gives r = 2 and error 1.
                            if (r != (long)r) {
                                errorCode = 1;
                                return 0.0;
                            }
                            if (Math.IEEEremainder(r + 1.0, 2.0) != 0.0) {
                                errorCode = 1;
                                return 0.0;
                            }
                            x = -Math.pow(-x, y);
                            return x;
                        }
                    }

                    // Reached for non-negative bases, for negative bases with whole exponents, and
                    // for y = 0, where Math.pow returns 1.
                    x = Math.pow(x, y);
                    return x;
                } else if (op == 38) {
                    // x-th root of y
                    if ((x == 0.0) || ((y == 0.0) && (x < 0.0))) {
                        // A 0th root has no value, and a negative root of zero would divide by
                        // zero, so both are error 1.
                        errorCode = 1;
                        return 0.0;
                    } else if (y < 0.0) {
                        // only odd roots of negative numbers are allowed
                        if (x != (long)x) {
                            // A negative radicand needs a whole, odd root index: x = 3, y = -27
                            // gives -(27^(1/3)) ≈ -3, while x = 2 is error 1.
                            errorCode = 1;
                            return 0.0;
                        }
                        if (Math.IEEEremainder(x + 1.0, 2.0) != 0.0) {
                            errorCode = 1;
                            return 0.0;
                        }
                        x = -Math.pow(-y, 1.0 / x);
                        return x;
                    } else {
                        // For a non-negative radicand the root is y^(1/x), so x = 2, y = 9 gives
                        // 3.
                        x = Math.pow(y, 1.0 / x);
                        return x;
                    }
                } else {
                    return 0.0;
                }

            case 8:
                if (op == 39) {
                    // Scientific notation: x·10^y in plain double arithmetic, so 5 and 3 give
                    // 5000.
                    return x * Math.pow(10.0, y);
                } else if (op == 40) {
                    return x;
                } else if (op == 41) {
                    return -x;
                } else if (op == 42) {
                    return Double.parseDouble(literal);
                } else {
                    return 0.0;
                }
        }

        // Reached when kind matches no case, including 0 on a node whose parse failed or never
        // ran.
        return 0.0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns true when the whole list forms one expression, filling this node and building
     * children through recursive parse calls on new sub-lists. The input list is only read. An
     * empty or null list resets the node and returns false, so an operator with nothing on one
     * side fails the whole parse.
     */
    public boolean parse(List<CalcToken> toks) {
        if ((toks == null) || (toks.size() == 0)) {
            kind = 0;
            op = 0;
            literal = null;
            left = null;
            right = null;
            return false;
        }

        // split at the last top-level addition or subtraction
        int level;
        // Scanning right to left makes the last top-level operator the root, so 8 - 3 - 2 becomes
        // (8 - 3) - 2 = 3. A closing op 11 met first drops level below 0, and its opener brings it
        // back, so level is 0 only outside brackets. An op 6 or 7 token at index 0 leaves an empty
        // left list and fails, so signs must come as type 1 or op 40/41 tokens.
        int p = toks.size() - 1;
        level = 0;
        while (0 <= p) {
            // Function tokens of type 6 and 7 open a bracket of their own, so they count as
            // openers alongside op 10.
            if ((toks.get(p).getType() == 6) ||
                    (toks.get(p).getType() == 7) ||
                    (toks.get(p).getOp() == 10)) {
                level++;
            } else if (toks.get(p).getOp() == 11) {
                level--;
            }

            if (level == 0) {
                if ((toks.get(p).getOp() == 6) ||
                        (toks.get(p).getOp() == 7)) {
                    List<CalcToken> lefttoks = new ArrayList<CalcToken>();
                    for (int i = 0; i < p; i++) {
                        lefttoks.add(toks.get(i));
                    }

                    List<CalcToken> righttoks = new ArrayList<CalcToken>();
                    for (int i = p + 1; i < toks.size(); i++) {
                        righttoks.add(toks.get(i));
                    }

                    // The operator token's type becomes kind and its op becomes op, the pair
                    // evaluate dispatches on.
                    kind = toks.get(p).getType();
                    op = toks.get(p).getOp();
                    literal = null;

                    left = new Expression();
                    boolean result;
                    result = left.parse(lefttoks);
                    if (!result) {
                        return false;
                    }

                    right = new Expression();
                    result = right.parse(righttoks);
                    if (!result) {
                        return false;
                    }

                    return true;
                }
            }

            p--;
        }

        // split at the last top-level multiplication or division
        p = toks.size() - 1;
        // This pass is reached only when no top-level + or - exists, which gives * and / the
        // higher precedence. In 2 * ( 3 + 4 ) the + is inside brackets, so the split falls at *
        // with left 2 and right ( 3 + 4 ).
        level = 0;
        while (0 <= p) {
            if ((toks.get(p).getType() == 6) ||
                    (toks.get(p).getType() == 7) ||
                    (toks.get(p).getOp() == 10)) {
                level++;
            } else if (toks.get(p).getOp() == 11) {
                level--;
            }

            if (level == 0) {
                if ((toks.get(p).getOp() == 8) ||
                        (toks.get(p).getOp() == 9)) {
                    List<CalcToken> lefttoks = new ArrayList<CalcToken>();
                    for (int i = 0; i < p; i++) {
                        lefttoks.add(toks.get(i));
                    }

                    List<CalcToken> righttoks = new ArrayList<CalcToken>();
                    for (int i = p + 1; i < toks.size(); i++) {
                        righttoks.add(toks.get(i));
                    }

                    kind = toks.get(p).getType();
                    op = toks.get(p).getOp();
                    literal = null;

                    left = new Expression();
                    boolean result;
                    result = left.parse(lefttoks);
                    if (!result) {
                        return false;
                    }

                    right = new Expression();
                    result = right.parse(righttoks);
                    if (!result) {
                        return false;
                    }

                    return true;
                }
            }

            p--;
        }

        // a function or bracket that encloses the whole expression
        if ((toks.get(0).getType() == 6) ||
                (toks.get(0).getOp() == 10)) {

            // Walking forwards, level returns to 0 at the token that closes the first opener. Only
            // if that is the last token does the opener enclose everything, and the tokens between
            // become its single left child. If it closes earlier, the loop breaks and the later
            // rules are tried.
            level = 0;
            p = 0;
            while (p < toks.size()) {
                if ((toks.get(p).getType() == 6) ||
                        (toks.get(p).getType() == 7) ||
                        (toks.get(p).getOp() == 10)) {
                    level++;
                } else if (toks.get(p).getOp() == 11) {
                    level--;
                }

                if (level == 0) {
                    if (p + 1 == toks.size()) {
                        List<CalcToken> ntoks = new ArrayList<CalcToken>();
                        for (int i = 1; i < toks.size() - 1; i++) {
                            ntoks.add(toks.get(i));
                        }
                        kind = toks.get(0).getType();
                        op = toks.get(0).getOp();
                        literal = null;

                        left = new Expression();
                        boolean result;
                        result = left.parse(ntoks);
                        if (!result) {
                            return false;
                        }
                        right = null;

                        return true;
                    } else {
                        break;
                    }
                }

                p++;
            }
        }

        // A leading type 1 token is a sign over everything after it; evaluate's kind 1 returns x
        // or -x.
        if (toks.get(0).getType() == 1) {
            List<CalcToken> ntoks = new ArrayList<CalcToken>();
            for (int i = 1; i < toks.size(); i++) {
                ntoks.add(toks.get(i));
            }

            kind = toks.get(0).getType();
            op = toks.get(0).getOp();
            literal = null;

            left = new Expression();
            boolean result;
            result = left.parse(ntoks);
            if (!result) {
                return false;
            }
            right = null;

            return true;

        } else if (toks.get(toks.size() - 1).getType() == 5) {
            // A trailing type 5 token is a postfix operator over everything before it, matching
            // ops 12 and 13 in evaluate.
            List<CalcToken> ntoks = new ArrayList<CalcToken>();
            for (int i = 0; i < toks.size() - 1; i++) {
                ntoks.add(toks.get(i));
            }

            kind = toks.get(toks.size() - 1).getType();
            op = toks.get(toks.size() - 1).getOp();
            literal = null;

            left = new Expression();
            boolean result;
            result = left.parse(ntoks);
            if (!result) {
                return false;
            }
            right = null;

            return true;
        } else if (toks.size() >= 3) {
            // two-argument function following a complete operand
            int lastSplit = -1;
            // This first pass records the last top-level index that is directly followed by a type
            // 7 token, so with several two-argument functions in a row the rightmost one becomes
            // the root.
            for (p = 0, level = 0; p < toks.size(); p++) {
                if ((toks.get(p).getType() == 6) || (toks.get(p).getType() == 7) || (toks.get(p).getOp() == 10)) {
                    level++;
                } else if (toks.get(p).getOp() == 11) {
                    level--;
                }
                if ((level == 0) && (p + 1 < toks.size()) && (toks.get(p + 1).getType() == 7)) {
                    lastSplit = p;
                }
            }
            // The second pass walks again to stop at the recorded index. When lastSplit stays -1
            // nothing matches, and parsing falls through to the rules below.
            level = 0;
            p = 0;
            while (p < toks.size()) {
                if ((toks.get(p).getType() == 6) ||
                        (toks.get(p).getType() == 7) ||
                        (toks.get(p).getOp() == 10)) {
                    level++;
                } else if (toks.get(p).getOp() == 11) {
                    level--;
                }

                if (level == 0 && p == lastSplit) {
                    // The left operand ends at the last top-level position followed by a type 7
                    // token. The right operand is the text inside that token's bracket, with the
                    // last token taken as the closing bracket. Example: 2 P( 3 ) gives 2 to the
                    // power 3.
                    if (p + 1 < toks.size() && toks.get(p + 1).getType() == 7) {
                        List<CalcToken> lefttoks = new ArrayList<CalcToken>();
                        for (int i = 0; i < p + 1; i++) {
                            lefttoks.add(toks.get(i));
                        }

                        List<CalcToken> righttoks = new ArrayList<CalcToken>();
                        for (int i = p + 2; i < toks.size() - 1; i++) {
                            righttoks.add(toks.get(i));
                        }

                        kind = toks.get(p + 1).getType();
                        op = toks.get(p + 1).getOp();
                        literal = null;

                        left = new Expression();
                        boolean result;
                        result = left.parse(lefttoks);
                        if (!result) {
                            return false;
                        }

                        right = new Expression();
                        result = right.parse(righttoks);
                        if (!result) {
                            return false;
                        }

                        return true;
                    }
                }

                p++;
            }
        }

        // A type 8 token right after a leading type 2 token splits the list around it: the left
        // child is only that first token and the right child is everything after the type 8 token.
        // With op 39 this yields x·10^y in evaluate.
        if (toks.size() >= 3 && toks.get(0).getType() == 2 &&
                toks.get(1).getType() == 8) {
            List<CalcToken> lefttoks = new ArrayList<CalcToken>();
            for (int i = 0; i < 1; i++) {
                lefttoks.add(toks.get(i));
            }

            List<CalcToken> righttoks = new ArrayList<CalcToken>();
            for (int i = 2; i < toks.size(); i++) {
                righttoks.add(toks.get(i));
            }

            kind = toks.get(1).getType();
            op = toks.get(1).getOp();
            literal = null;

            left = new Expression();
            boolean result;
            result = left.parse(lefttoks);
            if (!result) {
                return false;
            }

            right = new Expression();
            result = right.parse(righttoks);
            if (!result) {
                return false;
            }

            return true;
        }

        // Op 40 and 41 prefix tokens take everything after them as the left child; evaluate
        // returns x or -x for them.
        if ((toks.get(0).getOp() == 40) || (toks.get(0).getOp() == 41)) {
            List<CalcToken> ntoks = new ArrayList<CalcToken>();
            for (int i = 1; i < toks.size(); i++) {
                ntoks.add(toks.get(i));
            }

            kind = toks.get(0).getType();
            op = toks.get(0).getOp();
            literal = null;

            left = new Expression();
            boolean result;
            result = left.parse(ntoks);
            if (!result) {
                return false;
            }
            right = null;

            return true;
        } else if ((toks.get(0).getOp() == 42) || (toks.get(0).getType() == 2)) {
            // A value token becomes a leaf whose text is kept in literal for evaluate to parse.
            kind = toks.get(0).getType();
            op = toks.get(0).getOp();
            literal = toks.get(0).getValue();
            left = null;
            right = null;
            return true;
        } else {
            // No rule matched, so the list is not a valid expression.
            return false;
        }
    }
}
