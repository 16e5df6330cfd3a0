/*
 * Holds the state of a loan calculator screen: ten input strings edited key by key, the kind
 * switches, and a list of past results capped at 100. The key handlers (inputDigit,
 * appendDecimalPoint, deleteLastDigit, annualizeInputs) act on whichever field selectedField
 * names, then push the new text back through a LoanCalcActivity setter. calculate checks the
 * strings for the current mode and runs the monthly part of the loan on primarySchedule and the
 * bonus part on secondarySchedule. In mode 1 it also applies a prepayment to both, then records a
 * LoanHistoryEntry and asks the activity to show it. loadHistoryEntry goes the other way,
 * restoring inputs from a saved entry, and every call that changes the screen receives the
 * activity as an argument, since no field holds it.
 */
package com.aldatix.supercalc;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LoanCalculator {

    /**
     * 0 for a plain calculation and 1 for one with a prepayment. In 1, calculate checks only the
     * prepayment inputs, the three kind toggles return at once, and clearAll switches back to 0.
     */
    private int mode;
    /**
     * Created on first use by calculate or getHistory. calculate appends to the end and trims from
     * the front so that at most 100 entries remain.
     */
    private List<LoanHistoryEntry> history; // 履歴
    /**
     * Which string receives key presses: 1 firstAmount, 2 secondAmount, 3 firstTerm, 4 secondTerm,
     * 5 thirdTerm, 6 firstRate, 7 secondRate, 8 thirdRate, 9 thirdAmount, 10 fourthTerm. 0 or any
     * other value makes the key handlers do nothing.
     */
    private int selectedField = 0;
    /**
     * 0 makes firstAmount and secondAmount the total principal and its bonus part. 1 makes them
     * the monthly and bonus payments, and calculate then derives the principals from them.
     */
    private int loanKind = 0;
    /**
     * 0 selects setupAnnuity or setupAnnuityFromPayment and 1 selects setupEqualPrincipal or
     * setupEqualPrincipalFromPayment.
     */
    private int rateKind = 0;
    /**
     * 0 uses one term and one rate (firstTerm, firstRate). 1 uses two stages: secondTerm is the
     * first-stage length, thirdTerm the whole term, and secondRate and thirdRate are the rates of
     * the two stages.
     */
    private int periodMode = 0;
    /**
     * Becomes the schedules' prepayType in mode 1: 0 maps to 1 and any other value to 2.
     */
    private int advanceWay = 0;
    /**
     * When set, amounts may carry a decimal point, and calculate scales them by 100 into whole
     * hundredths before running the schedules.
     */
    private boolean decimalMode = false; // 小数モード
    /**
     * Set when a field is selected. The next key press then empties that field first, so typing
     * replaces the old value rather than extending it.
     */
    private boolean inputPending = false; // 入力待ち状態

    /**
     * Raw input text without grouping commas, where empty means not entered. Amounts may hold one
     * '.', rates one '.', and terms only get digits from the key handlers.
     */
    private String firstAmount = "";
    private String secondAmount = "";
    private String firstTerm = "";
    private String secondTerm = "";
    private String thirdTerm = "";
    private String firstRate = "";
    private String secondRate = "";
    private String thirdRate = "";
    private String thirdAmount = "";
    private String fourthTerm = "";

    /**
     * Runs the monthly part of the loan, while the bonus part runs on secondarySchedule with
     * counts in half-year periods. Both are set up again on every calculate.
     */
    private LoanSchedule primarySchedule = new LoanSchedule();
    private LoanSchedule secondarySchedule = new LoanSchedule();


    /**
     * Appends one digit to an amount string, replacing an empty or "0" value, so "0" then 5 gives
     * "5" and "12" then 5 gives "125". The result is checked by CalcUtils.isWithinDigits with 10
     * and 0 under a Japanese locale, otherwise with 8 and 2. When the check fails the current
     * string comes back unchanged and the key is ignored.
     */
    private String appendNumber(String current, Number digit) {
        String next;
        if (current == null || current.equals("") || current.equals("0")) {
            next = digit.toString();
        } else {
            next = current + digit.toString();
        }
        if (CalcUtils.isJapaneseLocale()) {
            if (CalcUtils.isWithinDigits(next, 10, 0) == false) return current;
        } else {
            if (CalcUtils.isWithinDigits(next, 8, 2) == false) return current;
        }
        return next;
    }

    /**
     * Formats a result for the history. In decimal mode the text always ends with two decimals, so
     * 1234 becomes "1,234.00" and 1234.5 becomes "1,234.50". Otherwise values are grouped and
     * rounded to whole units.
     */
    private String formatAmount(double value) {
        String formatted;
        if (decimalMode) {
            formatted = new DecimalFormat("#,###.##").format(value);
            if (formatted.indexOf(".") == -1) {
                formatted = formatted + ".00";
            } else if (formatted.indexOf(".") == formatted.length() - 2) {
                formatted = formatted + "0";
            }
        } else {
            formatted = new DecimalFormat("#,##0").format(value);
        }
        return formatted;
    }

    private String dropLastChar(String s) {
        if (s.length() > 0) {
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Turns raw input into on-screen text, and empty input gives empty text. In decimal mode the
     * fraction is kept as typed. Otherwise the value is truncated to a whole number and grouped,
     * so "1234567" shows as "1,234,567" and "18000.0" as "18,000".
     */
    private String formatDisplay(String raw) {
        if (raw == null || raw.length() <= 0) {
            return "";
        }
        if (decimalMode) {
            return formatWithGrouping(raw);
        }
        return new DecimalFormat("#,###").format((long) Double.parseDouble(raw));
    }
    /**
     * The product goes through BigDecimal, so 0.1 gives 1.2, where a plain double product would
     * give 1.2000000000000002.
     */
    public double annualize(double value) {
        return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(12L)).doubleValue();
    }
    public int getSelectedField() {
        return selectedField;
    }


    /**
     * Groups only the part before the first '.' and appends the rest verbatim, so a half-typed
     * value keeps its form: "1234." shows as "1,234." and "1234.50" as "1,234.50". The integer
     * part goes through Long.valueOf, so it has to be digits.
     */
    public String formatWithGrouping(String s) {
        if (s.indexOf(".") != -1) {
            String integerPart = s.substring(0, s.indexOf("."));
            String decimalPart = s.substring(s.indexOf(".") + 1);
            return new DecimalFormat("#,###").format(Long.valueOf(integerPart)) + "." + decimalPart;
        }
        return new DecimalFormat("#,###").format(Long.valueOf(s));
    }

    /**
     * Selecting any field arms inputPending, so the next key replaces that field's value.
     * Selecting 0 disarms it.
     */
    public void setSelectedField(int field) {
        this.selectedField = field;
        this.inputPending = (selectedField != 0);
    }
    /**
     * Ignored in mode 1. Switches between entering principals and entering payments and relabels
     * both label sets. The stored strings are kept, and the next calculate reads them with the new
     * meaning.
     */
    public void toggleLoanKind(LoanCalcActivity activity) {
        if (getMode() == 1) return;
        if (loanKind == 0) {
            loanKind = 1;
        } else {
            loanKind = 0;
        }
        activity.setPaymentLabels(loanKind);
        activity.setYuanLabels(rateKind);
    }
    /**
     * Unlike the other switches it works in either mode, and it leaves the inputs untouched.
     */
    public void selectAdvanceWay(LoanCalcActivity activity, int way) {
        this.advanceWay = way;
        activity.setAdvanceWayVisibility(advanceWay);
    }

    /**
     * Amount fields (1, 2, 9) go through appendNumber and are shown grouped. Terms (3, 4, 5, 10)
     * are capped at four characters and rates (6, 7, 8) at six, and a key that would exceed the
     * cap is dropped. A lone "0" is replaced while "0." is extended, so "0." then 5 gives "0.5".
     */
    public void inputDigit(LoanCalcActivity activity, Number digit) {
        String next;

        // Must run before the switch. On a fresh selection it empties the selected field, and the
        // branches below then treat that field as empty.
        clearPendingInput();

        switch (selectedField) {
            case 1:
                firstAmount = appendNumber(firstAmount, digit);
                activity.setMoneyText(formatDisplay(firstAmount));
                break;
            case 2:
                secondAmount = appendNumber(secondAmount, digit);
                activity.setBonusText(formatDisplay(secondAmount));
                break;
            case 3:
                if (firstTerm != null && !firstTerm.equals("") && !firstTerm.equals("0")) {
                    next = firstTerm + digit.toString();
                } else {
                    next = digit.toString();
                }
                // Four characters caps a term at 9999 months. The key is dropped, and the stored
                // text and the display stay as they were.
                if (next.length() > 4) return;
                firstTerm = next;
                activity.setPeriodText(next);
                break;
            case 4:
                if (secondTerm != null && !secondTerm.equals("") && !secondTerm.equals("0")) {
                    next = secondTerm + digit.toString();
                } else {
                    next = digit.toString();
                }
                if (next.length() > 4) return;
                secondTerm = next;
                activity.setPeriod2stText(next);
                break;
            case 5:
                if (thirdTerm != null && !thirdTerm.equals("") && !thirdTerm.equals("0")) {
                    next = thirdTerm + digit.toString();
                } else {
                    next = digit.toString();
                }
                if (next.length() > 4) return;
                thirdTerm = next;
                activity.setPeriod2edText(next);
                break;
            case 6:
                if (firstRate != null && !firstRate.equals("") && !firstRate.equals("0")) {
                    next = firstRate + digit.toString();
                } else {
                    next = digit.toString();
                }
                // Rates allow six characters including any '.', so "12.345" is the longest value
                // with a point.
                if (next.length() > 6) return;
                firstRate = next;
                activity.setRateText(next);
                break;
            case 7:
                if (secondRate != null && !secondRate.equals("") && !secondRate.equals("0")) {
                    next = secondRate + digit.toString();
                } else {
                    next = digit.toString();
                }
                if (next.length() > 6) return;
                secondRate = next;
                activity.setRate2stText(next);
                break;
            case 8:
                if (thirdRate != null && !thirdRate.equals("") && !thirdRate.equals("0")) {
                    next = thirdRate + digit.toString();
                } else {
                    next = digit.toString();
                }
                if (next.length() > 6) return;
                thirdRate = next;
                activity.setRate2edText(next);
                break;
            case 9:
                thirdAmount = appendNumber(thirdAmount, digit);
                activity.setAdvanceMoneyText(formatDisplay(thirdAmount));
                break;
            case 10:
                if (fourthTerm != null && !fourthTerm.equals("") && !fourthTerm.equals("0")) {
                    next = fourthTerm + digit.toString();
                } else {
                    next = digit.toString();
                }
                if (next.length() > 4) return;
                fourthTerm = next;
                activity.setAdvanceMonthText(next);
                break;
        }
    }

    /**
     * Only the flag changes. Stored strings and displayed texts are left as they are.
     */
    public void setDecimalMode(boolean decimalMode) {
        this.decimalMode = decimalMode;
    }

    public int getLoanKind() {
        return loanKind;
    }

    /**
     * Mirrors toggleLoanKind: ignored in mode 1, otherwise it flips rateKind and refreshes both
     * label sets.
     */
    public void toggleRateKind(LoanCalcActivity activity) {
        if (this.getMode() == 1) {
            return;
        }
        if (rateKind == 0) {
            rateKind = 1;
        } else {
            rateKind = 0;
        }
        activity.setPaymentLabels(loanKind);
        activity.setYuanLabels(rateKind);
    }
    /**
     * Restores a saved calculation into the inputs, and an index past the end or a null entry is
     * ignored. Otherwise clearAll first empties every field and returns to mode 0, so the
     * prepayment inputs are never restored. The kinds come from the entry.
     */
    public void loadHistoryEntry(LoanCalcActivity activity, int index) {
        String bonusAmt;
        if (history.size() <= index) {
            return;
        }
        LoanHistoryEntry entry = history.get(index);
        if (entry == null) return;

        clearAll(activity);
        this.loanKind = entry.getLoanKind();
        this.rateKind = entry.getRateKind();
        this.periodMode = entry.getStageKind();
        // Shows the entry's stage rows; it empties their texts, so it runs before they are filled.
        activity.setRateVisibility(periodMode);

        // Entries keep both principals and payments. loanKind picks which pair is restored, so the
        // fields get the kind of value that loanKind expects as input.
        if (this.loanKind == 0) {
            // stripCommas turns saved grouped text back into raw input, so in decimal mode a saved
            // "1,234.00" comes back as "1234.00".
            firstAmount = stripCommas(entry.getTotalMoney());
            bonusAmt = entry.getBonusMoney();
        } else {
            firstAmount = stripCommas(entry.getMonthPay());
            bonusAmt = entry.getBonusPay();
        }
        secondAmount = stripCommas(bonusAmt);
        activity.setMoneyText(formatDisplay(firstAmount));
        activity.setBonusText(formatDisplay(secondAmount));

        // Single-stage entries fill firstTerm and firstRate. Two-stage entries put getPeriod into
        // secondTerm and getPeriod2 into thirdTerm, the reverse of how calculate saved them.
        if (periodMode == 0) {
            firstTerm = stripCommas(entry.getPeriod());
            activity.setPeriodText(firstTerm);
            firstRate = stripCommas(entry.getRate());
            activity.setRateText(firstRate);
        } else {
            secondTerm = stripCommas(entry.getPeriod());
            activity.setPeriod2stText(secondTerm);
            thirdTerm = stripCommas(entry.getPeriod2());
            activity.setPeriod2edText(thirdTerm);

            secondRate = stripCommas(entry.getRate());
            activity.setRate2stText(secondRate);
            thirdRate = stripCommas(entry.getRate2());
            activity.setRate2edText(thirdRate);
        }
    }

    /**
     * Null and empty both give an empty string, and "1,234,567" gives "1234567".
     */
    public String stripCommas(String s) {
        return (s == null || s.length() <= 0) ? "" : s.replaceAll(",", "");
    }
    public int getRateKind() {
        return rateKind;
    }

    /**
     * Ignored in mode 1. Blanks every term and rate, both single-stage and two-stage, and
     * deselects the current field before flipping. Amounts and the prepayment inputs are kept.
     */
    public void togglePeriodMode(LoanCalcActivity activity) {
        if (getMode() == 1) {
            return;
        }

        firstTerm = "";
        secondTerm = "";
        thirdTerm = "";
        firstRate = "";
        secondRate = "";
        thirdRate = "";
        setSelectedField(0);
        if (periodMode == 0) {
            periodMode = 1;
        } else {
            periodMode = 0;
        }
        activity.setRateVisibility(periodMode);
    }

    /**
     * An index at or past the end is ignored, leaving the list and the display untouched.
     */
    public void deleteHistoryEntry(LoanCalcActivity activity, int index) {
        if (history.size() > index) {
            history.remove(index);
            activity.refreshHistory();
        }
    }

    public int getPeriodMode() {
        return periodMode;
    }

    /**
     * Inputs are kept across switches, and calculate reads this flag to decide which fields it
     * checks.
     */
    public void toggleMode(LoanCalcActivity activity) {
        mode = mode == 0 ? 1 : 0;
        activity.setAdvanceVisibility(mode);
    }


    public int getMode() {
        return mode;
    }

    /**
     * Leaves mode 1 first, then empties all ten input strings. The kind switches, periodMode and
     * selectedField are kept, and clearPendingInput only drops a pending flag here because the
     * fields are already empty.
     */
    public void clearAll(LoanCalcActivity activity) {
        if (this.getMode() == 1) {
            toggleMode(activity);
        }

        firstAmount = "";
        secondAmount = "";
        firstTerm = "";
        secondTerm = "";
        thirdTerm = "";
        firstRate = "";
        secondRate = "";
        thirdRate = "";
        thirdAmount = "";
        fourthTerm = "";
        clearPendingInput();

        activity.clearDisplay();
    }
    public int getAdvanceWay() {
        return advanceWay;
    }

    /**
     * Because clearPendingInput runs first, a delete right after selecting a field empties that
     * field instead of shortening it. Amount fields are redisplayed grouped, so "1234" shows as
     * "123" after one delete, and an emptied field shows as empty text.
     */
    public void deleteLastDigit(LoanCalcActivity activity) {

        clearPendingInput();

        switch (selectedField) {
            case 1:
                if (firstAmount.length() > 0) {
                    firstAmount = dropLastChar(firstAmount);
                }
                activity.setMoneyText(formatDisplay(firstAmount));
                break;
            case 2:
                if (secondAmount.length() > 0) {
                    secondAmount = dropLastChar(secondAmount);
                }
                activity.setBonusText(formatDisplay(secondAmount));
                break;
            case 3:
                if (firstTerm.length() > 0) {
                    firstTerm = firstTerm.substring(0, firstTerm.length() - 1);
                }
                activity.setPeriodText(firstTerm);
                break;
            case 4:
                if (secondTerm.length() > 0) {
                    secondTerm = secondTerm.substring(0, secondTerm.length() - 1);
                }
                activity.setPeriod2stText(secondTerm);
                break;
            case 5:
                if (thirdTerm.length() > 0) {
                    thirdTerm = thirdTerm.substring(0, thirdTerm.length() - 1);
                }
                activity.setPeriod2edText(thirdTerm);
                break;
            case 6:
                if (firstRate.length() > 0) {
                    firstRate = firstRate.substring(0, firstRate.length() - 1);
                }
                activity.setRateText(firstRate);
                break;
            case 7:
                if (secondRate.length() > 0) {
                    secondRate = secondRate.substring(0, secondRate.length() - 1);
                }
                activity.setRate2stText(secondRate);
                break;
            case 8:
                if (thirdRate.length() > 0) {
                    thirdRate = thirdRate.substring(0, thirdRate.length() - 1);
                }
                activity.setRate2edText(thirdRate);
                break;
            case 9:
                if (thirdAmount.length() > 0) {
                    thirdAmount = dropLastChar(thirdAmount);
                }
                activity.setAdvanceMoneyText(formatDisplay(thirdAmount));
                break;
            case 10:
                if (fourthTerm.length() > 0) {
                    fourthTerm = fourthTerm.substring(0, fourthTerm.length() - 1);
                }
                activity.setAdvanceMonthText(fourthTerm);
                break;
        }


    }

    /**
     * Empties the selected field at most once per selection, because the flag is cleared at the
     * end and later keys then edit the new value normally. Called at the start of inputDigit,
     * deleteLastDigit and appendDecimalPoint.
     */
    public void clearPendingInput() {
        if (!inputPending){
            return;
        }
        switch (selectedField) {
            case 1:
                firstAmount = "";
                break;

            case 2:
                secondAmount = "";
                break;

            case 3:
                firstTerm = "";
                break;

            case 4:
                secondTerm = "";
                break;

            case 5:
                thirdTerm = "";
                break;

            case 6:
                firstRate = "";
                break;

            case 7:
                secondRate = "";
                break;

            case 8:
                thirdRate = "";
                break;

            case 9:
                thirdAmount = "";
                break;

            case 10:
                fourthTerm = "";
                break;
        }
        inputPending = false;
    }
    /**
     * Any missing or out-of-range input makes it return silently, before history or the display
     * are touched. Amounts become whole units, or hundredths in decimal mode, before both
     * schedules run, and the results are then formatted, saved and shown.
     */
    public void calculate(LoanCalcActivity activity) {
        // Mode 0 needs a non-zero amount, a bonus amount that may be "0" but not empty, and the
        // term and rate fields that periodMode uses. Mode 1 checks only the prepayment amount and
        // month.
        if (getMode() == 0) {
            if (firstAmount == null || firstAmount.length() == 0
                    || firstAmount.equals("0")) {
                return;
            }
            if (secondAmount == null || secondAmount.length() == 0) {
                return;
            }
            if (periodMode == 0) {
                if (firstTerm == null || firstTerm.length() == 0) {
                    return;
                }
                if (firstRate == null || firstRate.length() == 0) {
                    return;
                }
            } else {
                if (secondTerm == null || secondTerm.length() == 0) {
                    return;
                }
                if (thirdTerm == null || thirdTerm.length() == 0) {
                    return;
                }
                if (secondRate == null || secondRate.length() == 0) {
                    return;
                }
                if (thirdRate == null || thirdRate.length() == 0) {
                    return;
                }
            }
        } else {
            if (thirdAmount == null || thirdAmount.length() == 0
                    || thirdAmount.equals("0")) {
                return;
            }
            if (fourthTerm == null || fourthTerm.length() == 0
                    || fourthTerm.equals("0")) {
                return;
            }
        }

        // Scales amounts to integers: in decimal mode 1234.56 becomes 123456 hundredths, and the
        // results are divided by 100 again before formatting.
        long decFactor = decimalMode ? 100 : 1;

        long totalMonthsLong;
        long firstStageMonths;
        long bonusMonthsLong;
        long firstStageBonusMonths;
        double firstStageRate;
        double secondStageRate;
        double firstBonusRate;
        double secondBonusRate;

        // Single stage has one bonus every six months, so 360 months give 60 bonus periods and 5
        // months give none. An annual rate of 1.2 percent becomes 0.001 per month and 0.006 per
        // half year. The one stage covers the whole term, and the second-stage rates are zero.
        if (periodMode == 0) {
            totalMonthsLong = Long.parseLong(firstTerm);
            bonusMonthsLong = totalMonthsLong / 6;

            firstStageRate = Double.parseDouble(firstRate) / 100 / 12;
            firstBonusRate = Double.parseDouble(firstRate) / 100 / 2;

            // A zero term or a non-positive rate ends the calculation here.
            if (totalMonthsLong <= 0) return;
            if (firstStageRate <= 0) return;

            secondStageRate = 0;
            secondBonusRate = 0;
            firstStageBonusMonths = bonusMonthsLong;
            firstStageMonths = totalMonthsLong;

        } else {
            // Two stages: secondTerm is the first-stage length and thirdTerm the whole term, so
            // 120 and 360 give bonus counts of 20 and 60. Each stage gets its own monthly and
            // half-yearly rate.
            firstStageMonths = Long.parseLong(secondTerm);
            totalMonthsLong = Long.parseLong(thirdTerm);
            firstStageBonusMonths = firstStageMonths / 6;
            bonusMonthsLong = totalMonthsLong / 6;

            firstStageRate = Double.parseDouble(secondRate) / 100 / 12;
            secondStageRate = Double.parseDouble(thirdRate) / 100 / 12;
            firstBonusRate = Double.parseDouble(secondRate) / 100 / 2;
            secondBonusRate = Double.parseDouble(thirdRate) / 100 / 2;

            if (firstStageMonths <= 0) return;
            // The whole term must exceed the first stage, which leaves at least one month for the
            // second.
            if ((totalMonthsLong - firstStageMonths) <= 0) return;
            if (firstStageRate <= 0) return;
            if (secondStageRate <= 0) return;
        }

        // For principal input the bonus part cannot exceed the total, and a non-zero bonus part
        // needs at least one bonus period. 3,000,000 with a 1,000,000 bonus part over 5 months is
        // rejected, because 5 / 6 is 0.
        if (loanKind == 0) {
            double loanTotal = (long) (Double.parseDouble(firstAmount) * decFactor);
            double bonusPart = (long) (Double.parseDouble(secondAmount) * decFactor);
            if (loanTotal < bonusPart) return;
            if (bonusPart > 0 && bonusMonthsLong < 1) {
                return;
            }
        }
        double totalPrincipal;
        double bonusPrincipal;
        double monthlyPrincipal;
        double monthlyPayment;
        double monthlyPayment2;
        double bonusPayment;
        double bonusPayment2;
        double totalRepayment;

        if (loanKind == 0) {

            // The monthly schedule gets what is left after the bonus part, so 3,000,000 with a
            // 1,000,000 bonus part leaves 2,000,000 repaid monthly.
            totalPrincipal = (long) (Double.parseDouble(firstAmount) * decFactor);
            bonusPrincipal = (long) (Double.parseDouble(secondAmount) * decFactor);
            monthlyPrincipal = totalPrincipal - bonusPrincipal;

            if (rateKind == 0) {
                monthlyPayment = 0;
                monthlyPayment2 = 0;
                totalRepayment = 0;
                // A schedule's results are used only when its setup returns true. Otherwise that
                // part keeps zero payments and adds nothing to totalRepayment.
                if (primarySchedule.setupAnnuity(monthlyPrincipal,
                        totalMonthsLong, firstStageMonths, firstStageRate,
                        secondStageRate)) {
                    monthlyPayment = primarySchedule.monthlyPayment;
                    monthlyPayment2 = primarySchedule.secondPayment;
                    totalRepayment = primarySchedule.totalRepayment;
                }
                bonusPayment = 0;
                bonusPayment2 = 0;
                // The bonus schedule gets the half-year count and the half-year rates, and its
                // total is added to the total of the monthly schedule.
                if (secondarySchedule.setupAnnuity(bonusPrincipal,
                        bonusMonthsLong, firstStageBonusMonths, firstBonusRate,
                        secondBonusRate)) {
                    bonusPayment = secondarySchedule.monthlyPayment;
                    bonusPayment2 = secondarySchedule.secondPayment;
                    totalRepayment += secondarySchedule.totalRepayment;
                }
            } else {
                monthlyPayment = 0;
                monthlyPayment2 = 0;
                totalRepayment = 0;
                if (primarySchedule
                        .setupEqualPrincipal(monthlyPrincipal, totalMonthsLong,
                                firstStageMonths, firstStageRate, secondStageRate)) {
                    monthlyPayment = primarySchedule.monthlyPayment;
                    monthlyPayment2 = primarySchedule.secondPayment;
                    totalRepayment = primarySchedule.totalRepayment;
                }
                bonusPayment = 0;
                bonusPayment2 = 0;
                if (secondarySchedule
                        .setupEqualPrincipal(bonusPrincipal, bonusMonthsLong,
                                firstStageBonusMonths, firstBonusRate, secondBonusRate)) {
                    bonusPayment = secondarySchedule.monthlyPayment;
                    bonusPayment2 = secondarySchedule.secondPayment;
                    totalRepayment += secondarySchedule.totalRepayment;
                }
            }

        } else {

            // With loanKind set, the entered amounts are payments and the principals are read
            // back from the schedules.
            monthlyPayment = (long) (Double.parseDouble(firstAmount) * decFactor);
            bonusPayment = (long) (Double.parseDouble(secondAmount) * decFactor);
            if (rateKind == 0) {
                monthlyPrincipal = 0;
                totalRepayment = 0;
                monthlyPayment2 = 0;
                if (primarySchedule.setupAnnuityFromPayment(monthlyPayment,
                        totalMonthsLong, firstStageMonths, firstStageRate,
                        secondStageRate)) {
                    // Principals read back are truncated to whole units (or hundredths). Their sum
                    // becomes totalPrincipal, which is used below for the prepayment limit and the
                    // interest.
                    monthlyPrincipal = (long) primarySchedule.principal;
                    totalRepayment = primarySchedule.totalRepayment;
                    monthlyPayment2 = primarySchedule.secondPayment;
                }
                bonusPrincipal = 0;
                bonusPayment2 = 0;
                if (secondarySchedule.setupAnnuityFromPayment(bonusPayment,
                        bonusMonthsLong, firstStageBonusMonths, firstBonusRate,
                        secondBonusRate)) {
                    bonusPrincipal = (long) secondarySchedule.principal;
                    totalRepayment += secondarySchedule.totalRepayment;
                    bonusPayment2 = secondarySchedule.secondPayment;
                }
                totalPrincipal = monthlyPrincipal + bonusPrincipal;
            } else {
                monthlyPrincipal = 0;
                totalRepayment = 0;
                monthlyPayment2 = 0;
                if (primarySchedule.setupEqualPrincipalFromPayment(monthlyPayment,
                        totalMonthsLong, firstStageMonths, firstStageRate,
                        secondStageRate)) {
                    monthlyPrincipal = (long) primarySchedule.principal;
                    totalRepayment = primarySchedule.totalRepayment;
                    monthlyPayment2 = primarySchedule.secondPayment;
                }
                bonusPrincipal = 0;
                bonusPayment2 = 0;
                if (secondarySchedule.setupEqualPrincipalFromPayment(bonusPayment,
                        bonusMonthsLong, firstStageBonusMonths, firstBonusRate,
                        secondBonusRate)) {
                    bonusPrincipal = (long) secondarySchedule.principal;
                    totalRepayment += secondarySchedule.totalRepayment;
                    bonusPayment2 = secondarySchedule.secondPayment;
                }
                totalPrincipal = monthlyPrincipal + bonusPrincipal;
            }

        }

        // The prepayment amount is scaled like the other amounts, so it compares with
        // totalPrincipal in the same units, and it may not exceed the principal.
        if (getMode() == 1) {
            long advanceMonth = Long.parseLong(fourthTerm);
            long earlyRepayLong = (long) (decFactor * Double.parseDouble(thirdAmount));
            double earlyRepayAmount = earlyRepayLong;
            if (earlyRepayAmount > totalPrincipal) return;
            if (advanceWay == 0) {
                primarySchedule.prepayType = 1;
            } else {
                primarySchedule.prepayType = 2;
            }
            primarySchedule.prepayMonth = advanceMonth;

            // 繰上返済額を月払い分とボーナス払い分の元金比で按分する
            if (monthlyPrincipal > 0) {
                // With 1,000,000 prepaid against a monthly 2,000,000 and a bonus 1,000,000, the
                // monthly schedule gets 666,666 after truncation and the bonus schedule below gets
                // 333,333.
                primarySchedule.prepayAmount = (long) (earlyRepayAmount * monthlyPrincipal / (monthlyPrincipal + bonusPrincipal));
            } else {
                primarySchedule.prepayAmount = earlyRepayLong;
            }

            // The prepayment routine follows the repayment method that rateKind selected for the
            // setup.
            if (rateKind == 0) {
                primarySchedule.calcAnnuityPrepay();
            } else {
                primarySchedule.calcEqualPrincipalPrepay();
            }
            // The bonus schedule is prepaid only when it holds principal.
            if (bonusPrincipal > 0) {
                if (advanceWay == 0) {
                    secondarySchedule.prepayType = 1;
                } else {
                    secondarySchedule.prepayType = 2;
                }
                // Converts the prepayment month to a bonus period by rounding up: months 1 to 6
                // give 1, and month 7 gives 2.
                secondarySchedule.prepayMonth = (advanceMonth + 5) / 6;

                secondarySchedule.prepayAmount = (long) (earlyRepayAmount * bonusPrincipal / (monthlyPrincipal + bonusPrincipal));

                if (rateKind == 0) {
                    secondarySchedule.calcAnnuityPrepay();
                } else {
                    secondarySchedule.calcEqualPrincipalPrepay();
                }
            }
        }
        // Brings hundredths back to units for formatting. monthlyPrincipal is not read after this
        // point, so it is left scaled.
        if (decimalMode) {
            bonusPrincipal = bonusPrincipal / 100;
            monthlyPayment2 = monthlyPayment2 / 100;
            totalRepayment = totalRepayment / 100;
            bonusPayment2 = bonusPayment2 / 100;
            totalPrincipal = totalPrincipal / 100;
            bonusPayment = bonusPayment / 100;
            monthlyPayment = monthlyPayment / 100;
        }

        // Created here on first use, so calculate works even before getHistory has been called.
        if (history == null) {
            history = new ArrayList<>();
        }

        LoanHistoryEntry historyItem = new LoanHistoryEntry();
        historyItem.setLoanKind(loanKind);
        historyItem.setRateKind(rateKind);
        historyItem.setStageKind(periodMode);

        // Principals are saved for both loan kinds, so loadHistoryEntry can restore either pair,
        // and all amounts are stored as grouped text.
        historyItem.setTotalMoney(formatAmount(totalPrincipal));
        historyItem.setBonusMoney(formatAmount(bonusPrincipal));
        String historyPeriod1;
        String historyRate1;
        String historyRate2;
        String historyBonusPay2;
        // Terms and rates are stored as typed. For two stages getPeriod holds the first-stage
        // months and getPeriod2 the whole term, and single-stage entries leave the second values
        // empty.
        if (periodMode == 0) {
            historyPeriod1 = firstTerm;
            historyRate1 = firstRate;
            historyRate2 = "";
        } else {
            historyPeriod1 = secondTerm;
            historyRate1 = secondRate;
            historyRate2 = thirdRate;
        }
        historyItem.setPeriod(historyPeriod1);
        if (periodMode == 0) {
            historyItem.setPeriod2("");
        } else {
            historyItem.setPeriod2(thirdTerm);
        }
        historyItem.setRate(historyRate1);
        historyItem.setRate2(historyRate2);

        // Second-stage payments exist only in two-stage mode, so single-stage entries store empty
        // text for them.
        if (periodMode == 0) {
            historyItem.setMonthPay(formatAmount(monthlyPayment));
            historyItem.setMonthPay2("");
            historyItem.setBonusPay(formatAmount(bonusPayment));
            historyBonusPay2 = "";
        } else {
            historyItem.setMonthPay(formatAmount(monthlyPayment));
            historyItem.setMonthPay2(formatAmount(monthlyPayment2));
            historyItem.setBonusPay(formatAmount(bonusPayment));
            historyBonusPay2 = formatAmount(bonusPayment2);
        }
        historyItem.setBonusPay2(historyBonusPay2);
        // The values read from each schedule's totalRepayment field are summed as the total paid,
        // and interest is that total less the principal.
        historyItem.setTotalInterest(formatAmount(totalRepayment - totalPrincipal));
        historyItem.setTotalPay(formatAmount(totalRepayment));
        historyItem.setMode(mode);

        // Prepayment fields get default values here and are overwritten only in mode 1.
        historyItem.setTermKind(0);
        historyItem.setMoney("0");
        historyItem.setMonth("");
        historyItem.setTotalPayAlt("0");
        historyItem.setMonthPayAlt("0");
        historyItem.setMonthPay2Alt("0");
        historyItem.setBonusPayAlt("0");
        historyItem.setBonusPay2Alt("0");
        historyItem.setPeriodAlt("");
        historyItem.setPeriod2Alt("");

        if (mode == 1) {
            historyItem.setTermKind(advanceWay);
            // Formatted from the raw input, which is already in display units, so it is not
            // divided by the factor.
            historyItem.setMoney(formatAmount(Double.valueOf(thirdAmount)));
            historyItem.setMonth(fourthTerm);

            double factor = decFactor;
            // Schedule outputs are still in scaled units and are divided here, while
            // totalPrincipal was divided above, so the interest after prepayment subtracts values
            // in the same units.
            double totalAdjustedPay = primarySchedule.totalPaid / factor;
            if (bonusPrincipal > 0) {
                totalAdjustedPay += secondarySchedule.totalPaid / factor;
            }
            historyItem.setTotalPayAlt(formatAmount(totalAdjustedPay));

            historyItem.setTotalInterestAlt(formatAmount(totalAdjustedPay - totalPrincipal));

            // currentPayment and currentExtra of each schedule become the payments after
            // prepayment. The bonus values stay "0" when there is no bonus principal.
            double monthlyPaymentAdjusted = primarySchedule.currentPayment / factor;
            historyItem.setMonthPayAlt(formatAmount(monthlyPaymentAdjusted));

            double monthPay2Adjusted = primarySchedule.currentExtra / factor;
            historyItem.setMonthPay2Alt(formatAmount(monthPay2Adjusted));

            if (bonusPrincipal > 0) {
                double bonusPayAdjusted = secondarySchedule.currentPayment / factor;
                historyItem.setBonusPayAlt(formatAmount(bonusPayAdjusted));

                double bonusPay2Adjusted = secondarySchedule.currentExtra / factor;
                historyItem.setBonusPay2Alt(formatAmount(bonusPay2Adjusted));
            }

            // ボーナス払いの回数は半年単位なので月数に換算して長い方を採る
            long months = primarySchedule.firstPhaseMonths;
            if (bonusPrincipal > 0) {
                // A bonus count of 25 periods becomes 150 months, which is taken over a monthly
                // count of 120.
                long secondMonths = secondarySchedule.firstPhaseMonths * 6;
                if (months < secondMonths) months = secondMonths;
            }
            historyItem.setPeriodAlt(String.valueOf(months));

            // The end month is compared the same way, with the bonus end period converted to
            // months.
            long period2Adjusted = primarySchedule.endMonth;
            if (bonusPrincipal > 0) {
                long secondEndMonths = secondarySchedule.endMonth * 6;
                if (period2Adjusted < secondEndMonths) period2Adjusted = secondEndMonths;
            }
            historyItem.setPeriod2Alt(String.valueOf(period2Adjusted));
        }

        // Appended at the end, and the oldest entries are then removed from the front so at most
        // 100 remain.
        history.add(historyItem);

        for (; history.size() > 100; ) {
            history.remove(0);
        }

        // Mode 0 opens a result dialog, and mode 1 shows the newest entry instead.
        if (getMode() == 0) {
            activity.showResultDialog();
        } else {
            activity.showLatestResult();
        }
    }

    /**
     * Creates the list on first call, so callers never get null. They receive the same list that
     * calculate and the delete methods change in place.
     */
    public List<LoanHistoryEntry> getHistory() {
        if (history == null) {
            history = new ArrayList<>();
        }
        return history;
    }

    /**
     * Amount fields (1, 2, 9) accept a '.' only in decimal mode, while rates always do, and terms
     * have no case and ignore it. An empty field becomes "0.", and a field that already holds a
     * '.' is left alone. Amounts are capped at ten characters and rates at six.
     */
    public void appendDecimalPoint(LoanCalcActivity activity) {
        String next;

        // As in inputDigit, a fresh selection is emptied first, so pressing '.' right after
        // selecting gives "0.".
        clearPendingInput();
        switch (selectedField) {
            case 1:
                if (!decimalMode) {
                    return;
                }

                if (firstAmount == null || firstAmount.equals("")) {
                    next = "0.";
                } else {
                    if (firstAmount.indexOf(".") != -1) {
                        return;
                    }
                    next = firstAmount + ".";
                }
                if (next.length() > 10) {
                    return;
                }
                firstAmount = next;
                activity.setMoneyText(formatDisplay(next));
                break;

            case 2:
                if (!decimalMode) {
                    return;
                }
                if (secondAmount == null || secondAmount.equals("")) {
                    next = "0.";
                } else {
                    if (secondAmount.indexOf(".") != -1) {
                        return;
                    }
                    next = secondAmount + ".";
                }
                if (next.length() > 10) {
                    return;
                }
                secondAmount = next;
                activity.setBonusText(formatDisplay(next));
                break;

            case 6:
                if (firstRate == null || firstRate.equals("")) {
                    next = "0.";
                } else {
                    if (firstRate.indexOf(".") != -1) {
                        return;
                    }
                    next = firstRate + ".";
                }
                if (next.length() > 6) {
                    return;
                }
                firstRate = next;
                activity.setRateText(next);
                break;

            case 7:
                if (secondRate == null || secondRate.equals("")) {
                    next = "0.";
                } else {
                    if (secondRate.indexOf(".") != -1) {
                        return;
                    }
                    next = secondRate + ".";
                }
                if (next.length() > 6) {
                    return;
                }
                secondRate = next;
                activity.setRate2stText(next);
                break;

            case 8:
                if (thirdRate == null || thirdRate.equals("")) {
                    next = "0.";
                } else {
                    if (thirdRate.indexOf(".") != -1) {
                        return;
                    }
                    next = thirdRate + ".";
                }
                if (next.length() > 6) {
                    return;
                }
                thirdRate = next;
                activity.setRate2edText(next);
                break;

            case 9:
                if (!decimalMode) {
                    return;
                }
                if (thirdAmount == null || thirdAmount.equals("")) {
                    next = "0.";
                } else {
                    if (thirdAmount.indexOf(".") != -1) {
                        return;
                    }
                    next = thirdAmount + ".";
                }
                if (next.length() > 10) {
                    return;
                }
                thirdAmount = next;
                activity.setAdvanceMoneyText(formatDisplay(next));
                break;
        }
    }

    /**
     * Multiplies the selected field by 12 in place. It clears inputPending without emptying the
     * field, so it works on the value already shown, and later digits append to the product. Empty
     * or "0" fields are ignored, as is any result that fails the length or digit check.
     */
    public void annualizeInputs(LoanCalcActivity activity) {

        String next;

        inputPending = false;
        switch (selectedField) {
            case 1:
                if (firstAmount == null || firstAmount.equals("") || firstAmount.equals("0")) {
                    return;
                }
                // Under a Japanese locale amounts are multiplied as integers. Otherwise they go
                // through annualize, whose double result prints with a fraction: "1500" becomes
                // "18000.0", which formatDisplay shows as "18,000" outside decimal mode.
                if (CalcUtils.isJapaneseLocale()) {
                    next = String.valueOf(Long.parseLong(firstAmount) * 12);
                    if (CalcUtils.isWithinDigits(next, 10, 0) == false) {
                        return;
                    }
                } else {
                    next = String.valueOf(this.annualize(Double.parseDouble(firstAmount)));
                    if (CalcUtils.isWithinDigits(next, 8, 2) == false) {
                        return;
                    }
                }
                firstAmount = next;
                activity.setMoneyText(this.formatDisplay(next));
                break;
            case 2:
                if (secondAmount == null || secondAmount.equals("") || secondAmount.equals("0")) {
                    return;
                }
                if (CalcUtils.isJapaneseLocale()) {
                    next = String.valueOf(Long.parseLong(secondAmount) * 12);
                    if (CalcUtils.isWithinDigits(next, 10, 0) == false) {
                        return;
                    }
                } else {
                    next = String.valueOf(this.annualize(Double.parseDouble(secondAmount)));
                    if (CalcUtils.isWithinDigits(next, 8, 2) == false) {
                        return;
                    }
                }
                secondAmount = next;
                activity.setBonusText(this.formatDisplay(next));
                break;
            case 3:
                if (firstTerm == null || firstTerm.equals("") || firstTerm.equals("0")) {
                    return;
                }
                // Terms use integer arithmetic and the same four-character cap as typing, so 30
                // becomes 360, while 1000 would give 12000 and is ignored.
                next = String.valueOf(Long.parseLong(firstTerm) * 12);
                if (next.length() > 4) {
                    return;
                }
                firstTerm = next;
                activity.setPeriodText(next);
                break;
            case 4:
                if (secondTerm == null || secondTerm.equals("") || secondTerm.equals("0")) {
                    return;
                }
                next = String.valueOf(Long.parseLong(secondTerm) * 12);
                if (next.length() > 4) {
                    return;
                }
                secondTerm = next;
                activity.setPeriod2stText(next);
                break;
            case 5:
                if (thirdTerm == null || thirdTerm.equals("") || thirdTerm.equals("0")) {
                    return;
                }
                next = String.valueOf(Long.parseLong(thirdTerm) * 12);
                if (next.length() > 4) {
                    return;
                }
                thirdTerm = next;
                activity.setPeriod2edText(next);
                break;
            case 6:
                if (firstRate == null || firstRate.equals("") || firstRate.equals("0")) {
                    return;
                }
                // Rates go through annualize and String.valueOf, so "1" becomes "12.0" and "0.1"
                // becomes "1.2", and the six-character cap counts that text.
                next = String.valueOf(this.annualize(Double.parseDouble(firstRate)));
                if (next.length() > 6) {
                    return;
                }
                firstRate = next;
                activity.setRateText(next);
                break;
            case 7:
                if (secondRate == null || secondRate.equals("") || secondRate.equals("0")) {
                    return;
                }
                next = String.valueOf(this.annualize(Double.parseDouble(secondRate)));
                if (next.length() > 6) {
                    return;
                }
                secondRate = next;
                activity.setRate2stText(next);
                break;
            case 8:
                if (thirdRate == null || thirdRate.equals("") || thirdRate.equals("0")) {
                    return;
                }
                next = String.valueOf(annualize(Double.parseDouble(thirdRate)));
                if (next.length() > 6) {
                    return;
                }
                thirdRate = next;
                activity.setRate2edText(next);
                break;
            case 9:
                if (thirdAmount == null || thirdAmount.equals("") || thirdAmount.equals("0")) {
                    return;
                }
                if (CalcUtils.isJapaneseLocale()) {
                    next = String.valueOf(Long.parseLong(thirdAmount) * 12);
                    if (CalcUtils.isWithinDigits(next, 10, 0) == false) {
                        return;
                    }
                } else {
                    next = String.valueOf(annualize(Double.parseDouble(thirdAmount)));
                    if (CalcUtils.isWithinDigits(next, 8, 2) == false) {
                        return;
                    }
                }
                thirdAmount = next;
                activity.setAdvanceMoneyText(this.formatDisplay(next));
                break;
            case 10:
                if (fourthTerm == null || fourthTerm.equals("") || fourthTerm.equals("0")) {
                    return;
                }
                next = String.valueOf(Long.parseLong(fourthTerm) * 12);
                if (next.length() > 4) {
                    return;
                }
                fourthTerm = next;
                activity.setAdvanceMonthText(next);
                break;
        }
    }
    /**
     * Empties the list in place and refreshes the history list.
     */
    public void clearHistory(LoanCalcActivity activity) {
        for (; history.size() > 0; ) {
            history.remove(0);
        }
        activity.refreshHistory();
    }
}
