/*
 * Keeps the keypad-driven state of a BMI screen: which input is active, the typed height and
 * weight strings for metric or feet/inch entry, the last computed results, and a history of saved
 * records. The keypad methods appendDigit, appendDecimalPoint and backspace first call
 * clearIfReplacing, so the first key after a field is selected replaces its text. They then push
 * the new text to the BmiCalcActivity. calculateAndSave parses the strings, checks their ranges,
 * and computes BMI, the weight that gives BMI 22 and the difference from it. It then appends a
 * BmiRecord that loadHistoryEntry can later copy back into the inputs.
 */
package com.aldatix.supercalc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BmiCalculator {

    /**
     * Field codes stored in activeField pick which string keypad input edits. With FIELD_NONE
     * active, appendDigit, appendDecimalPoint and backspace leave every string as it is.
     */
    public static final int FIELD_NONE    = 0;
    public static final int FIELD_CM      = 1;    // cm
    public static final int FIELD_WEIGHT  = 2;    // weight


    /**
     * Feet/inch entry fields. appendDecimalPoint has no case for them, so these fields accept
     * digits only.
     */
    public static final int FIELD_FEET    = 3;    // ft
    public static final int FIELD_INCHES  = 4;    // in


    /**
     * Unit system codes. Each BmiRecord also stores one, so history rows and reloads know which
     * strings and unit labels apply.
     */
    public static final int UNIT_METRIC = 0;
    public static final int UNIT_INCH   = 1;
    
    private int             activeField                 = FIELD_NONE;
    private int             unitSystem                  = UNIT_METRIC;
    /**
     * True from the moment a field is selected until the next edit. clearIfReplacing then empties
     * that field once, so typing replaces the shown value instead of appending to it.
     */
    private boolean         replacePending              = false;

    /**
     * Raw typed text, such as "170." in the middle of entry. calculateAndSave parses it, and the
     * saved record keeps it as typed.
     */
    private String          metricHeight                = "";
    private String          weight                      = "";

    private String          feet                        = "";
    private String          inches                      = "";
    
    /**
     * Results of the last calculation that passed validation. properWeight and weightDiff are in
     * kg for metric and lb for feet/inch; a rejected attempt leaves all three as they were.
     */
    private double          bmi;
    private double          properWeight;
    private double          weightDiff;

    /**
     * Null until calculateAndSave or getHistory creates it.
     */
    private List<BmiRecord> history;

    /**
     * Gets active field indicator.
     * @return active field indicator
     */
    public int getActiveField() {
        return activeField;
    }

    // Return the given number without comma.
    public String stripCommas(String numberStr) {
        // Removes every comma; null or empty input gives "". For example, "1,234.5" becomes
        // "1234.5".
        if (numberStr != null && numberStr.length() > 0) {
            return numberStr.replaceAll(",", "");
        }

        return "";
    }

    /**
     * Sets active field indicator.
     * @param newField new field indicator
     */
    public void setActiveField(int newField) {
        this.activeField = newField;

        // Selecting a real field arms the one-shot replace; FIELD_NONE disarms it.
        replacePending = (this.activeField != FIELD_NONE);
    }

    /**
     * Toggles unit system.
     * @param activity activity
     */
    public void toggleUnit(BmiCalcActivity activity) {

        if (unitSystem == UNIT_METRIC) {
            unitSystem = UNIT_INCH;
        } else {
            unitSystem = UNIT_METRIC;
        }

        // Deactivating the field first clears replacePending, so the clearIfReplacing call inside
        // clearInput returns at once while all four strings are wiped.
        setActiveField(FIELD_NONE);
        activity.updateUnit(unitSystem);
        clearInput(activity);
    }

    /**
     * Loads history entry.
     * @param activity activity
     * @param index history index
     */
    public void loadHistoryEntry(BmiCalcActivity activity, int index) {
        // An index at or past the end is ignored. Otherwise the inputs are cleared before the
        // record's strings are copied in, so a metric reload leaves feet and inches empty, and a
        // feet/inch reload leaves the cm height empty.
        if (history.size() <= index) {
            return;
        }

        BmiRecord rec = history.get(index);
        if (rec != null) {

            clearInput(activity);

            // The unit system comes from the record. Commas are stripped so appendDigit and
            // Double.valueOf see plain digits.
            unitSystem = rec.getUnitSystem();
            if (unitSystem == UNIT_METRIC) {
                metricHeight = stripCommas(rec.getTitle());
                activity.setHeightText(metricHeight);
            } else {
                feet = stripCommas(rec.getHeightFeet());
                activity.setHeightFtText(feet);

                inches = stripCommas(rec.getHeightInches());
                activity.setHeightInText(inches);
            }

            // In any case, weight.
            weight = stripCommas(rec.getWeight()); 
            activity.setWeightText(weight);
        }
    }

    /**
     * Returns the unit system.
     * @return unit system
     */
    public int getUnitSystem() {
        return unitSystem;
    }

    /**
     * Clears input number state.
     * @param activity activity
     */
    public void clearInput(BmiCalcActivity activity) {
        
        // Feet and inches are reset too, so hidden values never feed a later calculation.
        metricHeight = "";
        weight = "";
        feet = "";
        inches = "";
        
        // Consumes any pending replace, so later keys simply append to the now-empty field.
        clearIfReplacing();
        
        activity.clearDisplay();
    }

    /**
     * Removes history entry.
     * @param activity activity
     * @param index history index
     */
    public void removeHistoryEntry(BmiCalcActivity activity, int index) {
        // Out-of-range indexes are ignored. The activity refreshes its list only when a record was
        // actually removed.
        if (history.size() > index) {
            history.remove(index);
            activity.refreshHistory();
        }
    }

    /**
     * Clear input number when selected.
     */
    public void clearIfReplacing() {
        // Acts at most once per field selection: after clearing the active string it resets the
        // flag, so later keys append.
        if (!replacePending) {
            return;
        }

        switch (activeField) {
        case FIELD_CM:
            metricHeight = "";
            break;
        case FIELD_WEIGHT:
            weight = "";
            break;

        case FIELD_FEET:
            feet = "";
            break;
        case FIELD_INCHES:
            inches = "";
            break;
        }

        replacePending = false;
        return;
    }

    /**
     * Deletes the last character of the active field.
     * @param activity activity
     */
    public void backspace(BmiCalcActivity activity) {

        String numstr;
        // A backspace pressed as the first key after selecting a field therefore empties the field
        // instead of dropping one character.
        clearIfReplacing();

        switch (activeField) {
        case FIELD_CM:
            // metric
            numstr = metricHeight;
            // Backspace on an empty string leaves it empty.
            if (numstr.length() > 0) {
                numstr = numstr.substring(0, numstr.length() - 1);
            }
            metricHeight = numstr;
            activity.setHeightText(metricHeight);
            break;
        case FIELD_WEIGHT:
            // weight
            numstr = weight;
            if (numstr.length() > 0) {
                numstr = numstr.substring(0, numstr.length() - 1);
            }
            weight = numstr;
            activity.setWeightText(weight);
            break;

        case FIELD_FEET:
            // inch feet
            numstr = feet;
            if (numstr.length() > 0) {
                numstr = numstr.substring(0, numstr.length() - 1);
            }
            feet = numstr;
            activity.setHeightFtText(feet);
            break;
        case FIELD_INCHES:
            // inches
            numstr = inches;
            if (numstr.length() > 0) {
                numstr = numstr.substring(0, numstr.length() - 1);
            }
            inches = numstr;
            activity.setHeightInText(inches);
            break;

        }
        return;
    }

    /**
     * Formats.
     * @param number input number
     * @return converted number
     */
 
    private String formatValue(double number) {
        // "###.##" keeps at most two decimals, drops trailing zeros and uses no grouping, so
        // 22.4913 gives "22.49" and 63.0 gives "63". DecimalFormat rounds half-even by default.
        DecimalFormat decimalformat = new DecimalFormat("###.##");

        return decimalformat.format(number);
    }



    /**
     * Calculates BMI and saves it to history.
     * @param activity activity
     */
    public void calculateAndSave(BmiCalcActivity activity) {

        // If the data not entered, do nothing.
        if (unitSystem == UNIT_METRIC) {
            // metric
            if (metricHeight == null || metricHeight.length() == 0) {
                return;
            }

        } else {

            // Feet/inch mode needs both parts, so a height with no inches must have "0" typed
            // explicitly.
            if (feet == null || feet.length() == 0) {
                return;
            } else if (inches == null || inches.length() == 0) {
                return;
            }
        }

        // Weight is required in both systems. Any empty input ends the call with results and
        // history unchanged.
        if (weight == null || weight.length() == 0) {
            return;
        }

        if (unitSystem == UNIT_METRIC) {
            // metric
            double heightVal = Double.valueOf(metricHeight);
            double weightVal = Double.valueOf(weight);

            // Metric accepts 10–999 cm and 10–999 kg, inclusive. Input out of range returns
            // without updating results or history; for example, "0." parses to 0 and stops here.
            if (heightVal < 10.0) {
                return;
            } else if (heightVal > 999.0) {
                return;
            } else if (weightVal < 10.0) {
                return;
            } else if (weightVal > 999.0) {
                return;
            }

            // body
            double m = heightVal / 100.0;
            double kg = weightVal;

            // BMI
            bmi = kg / (m * m);
            // Example for 170 cm and 65 kg: m = 1.7 and bmi = 65 / 2.89 ≈ 22.49. properWeight is
            // the weight that gives BMI 22, 22 × 2.89 = 63.58 kg, so weightDiff = 1.42; it is
            // negative when under that weight.
            properWeight = 22.0 * m * m;
            weightDiff = kg - properWeight;

            // Results are stored before showResult, so the get*Text getters already return the new
            // values. The same formatted strings are copied into the record.
            activity.showResult();

            // save history
            if (history == null) {
                history = new ArrayList<BmiRecord>();
            }
            
            BmiRecord rec = new BmiRecord();

            rec.setUnitSystem(unitSystem);
            // The record keeps the input strings, not normalized numbers, so "170." is saved as
            // "170.".
            rec.setTitle(metricHeight);
            rec.setWeight(weight);
            rec.setBmi(getBmiText());
            rec.setProper(getProperWeightText());
            rec.setDiff(getWeightDiffText());
            
            history.add(rec);

            // Keep at most 100 entries.
            while (history.size() > 100) {
                // The oldest records sit at index 0. Each call adds one record, so this loop
                // removes at most one.
                history.remove(0);
            }

        } else {
            // inch
            double ft  = Double.valueOf(feet);
            double in  = Double.valueOf(inches);
            double lbs = Double.valueOf(weight);

            // Feet/inch accepts 1–30 ft, 0–11 in and 10–999 lb, inclusive. Inches are at most two
            // digits, so values 12–99 are rejected here.
            if (ft < 1.0) {
                return;
            } else if (ft > 30.0) {
                return;
            } else if (in < 0.0) {
                return;
            } else if (in > 11.0) {
                return;
            } else if (lbs < 10.0) {
                return;
            } else if (lbs > 999.0) {
                return;
            }

            // body
            double m = ft * 3048.0 / 10000.0 + in * 254.0 / 10000.0;
            // Height uses 0.3048 m per foot and 0.0254 m per inch; weight uses 2.2 lb per kg.
            // Example for 5 ft 7 in and 150 lb: m = 1.7018, kg ≈ 68.18 and bmi ≈ 23.54.
            double kg = lbs / 2.2;

            // BMI
            bmi = kg / (m * m);
            // The BMI-22 weight is converted back to pounds, so for that example properWeight ≈
            // 140.17 lb and weightDiff ≈ 9.83 lb.
            properWeight = 22.0 * m * m * 2.2;
            weightDiff = lbs - properWeight;

            activity.showResult();

            // Save history
            if (history == null) {
                history = new ArrayList<BmiRecord>();
            }

            BmiRecord rec = new BmiRecord();

            rec.setUnitSystem(unitSystem);
            // Both height parts are stored separately; title stays unset for feet/inch records.
            rec.setHeightFeet(feet);
            rec.setHeightInches(inches);
            rec.setWeight(weight);
            rec.setBmi(getBmiText());
            rec.setProper(getProperWeightText());
            rec.setDiff(getWeightDiffText());
            
            history.add(rec);

            // Keep at most 100 entries.
            while (history.size() > 100) {
                history.remove(0);
            }

        }

    }


    /**
     * Formats the height.
     * @return formatted height
     */
    public String formatHeight() {
    	// Rewrites the field in normalized form as well as returning it. An empty or non-numeric
    	// string makes Double.valueOf throw NumberFormatException.
    	metricHeight = formatValue(Double.valueOf(metricHeight).doubleValue());
        return metricHeight;
    }

    /**
     * Formats the weight.
     * @return formatted weight
     */
    public String formatWeight() {
    	// Same normalization for weight; for example, "65.50" becomes "65.5".
    	weight = formatValue(Double.valueOf(weight).doubleValue());
        return weight;
    }

    /**
     * Formats the feet.
     * @return formatted feet
     */
    public String formatFeet() {
    	feet = formatValue(Double.valueOf(feet).doubleValue());
        return feet;
    }

    /**
     * Formats the inches.
     * @return formatted inches
     */
    public String formatInches() {
    	inches = formatValue(Double.valueOf(inches).doubleValue());
        return inches;
    }

    /**
     * Only the cm and weight fields take a point; with any other field active nothing changes. An
     * empty field becomes "0.", and a field that already holds a point is left alone. The
     * 6-character limit still applies, so "123456" cannot take a point.
     */
    public void appendDecimalPoint(
        BmiCalcActivity activity) {
        
        clearIfReplacing();
        
        String numstr;
        
        switch (activeField) {
        case FIELD_CM:
            // cm
            numstr = metricHeight;
            if (numstr == null || numstr.equals("")) {
                numstr = "0.";
            } else {
                if (numstr.indexOf(".") != -1) {
                    return;
                }
                numstr = numstr + ".";
            }
            
            if (numstr.length() > 6) {
                return;
            }
            
            metricHeight = numstr;
            activity.setHeightText(numstr);
            
            break;
        case FIELD_WEIGHT:
            // weight
            numstr = weight;
            if (numstr == null || numstr.equals("")) {
                numstr = "0.";
            } else {
                if (numstr.indexOf(".") != -1) {
                    return;
                }
                numstr = numstr + ".";
            }
            
            if (numstr.length() > 6) {
                return;
            }

            weight = numstr;
            activity.setWeightText(numstr);
            
            break;
        }
    }
    
    /**
     * Input number.
     * @param activity activity
     * @param digit input number
     */
    public void appendDigit(
        BmiCalcActivity activity,
        Number digit) {
        
        // As in the other keypad methods, the pending replace runs first, so the first digit after
        // selecting a field starts a new value.
        clearIfReplacing();

        String numstr;

        switch (activeField) {
        case FIELD_CM:
            // cm
            numstr = metricHeight;
            // A lone "0" is replaced rather than extended, which avoids leading zeros, while "0."
            // is extended. For example, "0" + 5 gives "5", but "0." + 5 gives "0.5".
            if (numstr == null || numstr.equals("") || numstr.equals("0")) {
                numstr = digit.toString();
            } else {
                numstr = numstr + digit.toString();
            }

            // A result that is too long is dropped and the field keeps its old text. The cm and
            // weight fields allow 6 characters, feet 3 and inches 2.
            if (numstr.length() > 6) {
                return;
            }

            metricHeight = numstr;
            activity.setHeightText(numstr);
            
            break;

        case FIELD_WEIGHT:
            // weight
            numstr = weight;
            if (numstr == null || numstr.equals("") || numstr.equals("0")) {
                numstr = digit.toString();
            } else {
                numstr = numstr + digit.toString();
            }

            if (numstr.length() > 6) {
                return;
            }

            weight = numstr;
            activity.setWeightText(numstr);
            
            break;

        case FIELD_FEET:
            // inch feet
            numstr = feet;
            if (numstr == null || numstr.equals("") || numstr.equals("0")) {
                numstr = digit.toString();
            } else {
                numstr = numstr + digit.toString();
            }

            if (numstr.length() > 3) {
                return;
            }

            feet = numstr;
            activity.setHeightFtText(numstr);
            
            break;

        case FIELD_INCHES:
            // in
            numstr = inches;
            if (numstr == null || numstr.equals("") || numstr.equals("0")) {
                numstr = digit.toString();
            } else {
                numstr = numstr + digit.toString();
            }
            
            if (numstr.length() > 2) {
                return;
            }

            inches = numstr;
            activity.setHeightInText(numstr);
            
            break;
        }

        return;
    }

    /**
     * Clears history.
     * @param activity activity
     */
    public void clearHistory(BmiCalcActivity activity) {

        // Removes entries from the front until the list is empty, then has the activity redraw its
        // list.
        while (history.size() > 0) {
            history.remove(0);
        }
        activity.refreshHistory();
    }
    
    /**
     * Returns BMI text.
     * @return BMI text
     */
    public String getBmiText() {
        // These getters format the stored doubles on each call via formatValue; before any
        // calculation they give "0".
        return formatValue(bmi);
    }

    /**
     * Returns proper weight text.
     * @return proper weight text
     */
    public String getProperWeightText() {
        return formatValue(properWeight);
    }

    /**
     * Returns weight difference text.
     * @return weight difference text
     */
    public String getWeightDiffText() {
        return formatValue(weightDiff);
    }


    /**
     * Returns calc history.
     * @return BMI history
     */
    public List<BmiRecord> getHistory() {
        
        // Creates the list on first access so callers always get a non-null list, and
        // calculateAndSave later appends to this same list.
        if (history == null) {
            history = new ArrayList<BmiRecord>();
        }
        
        return history;
    }
}
