/*
 * Keeps the state of a unit-conversion screen: the active category, the typed input string, the
 * source and target unit indexes, a conversion table read from a raw resource, the input and
 * output row lists, and a history capped at 100 entries. Digit, point, backspace and clear calls
 * edit the input string, put its grouped form into the selected input row and ask UnitCalcActivity
 * to redraw. Converted values are computed only in saveToHistory, which fills every output row and
 * appends a HistoryEntry2. Categories 4, 5 and 6 use dedicated conversion code, and the others
 * multiply by factors[to][from]. The table must be loaded before rebuildRows runs, because the
 * rows take their names and symbols from it.
 */
package com.aldatix.supercalc;

import android.content.res.Resources;

import com.aldatix.supercalcGp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * ユニットコンバータ
 */
public class UnitConverter {

    /**
     * Picks the raw table that loadConversionTable reads. 0, and any value outside 1 to 9, gives
     * the length table.
     */
    private int category = 0;

    /**
     * Unit rows with one blank row at each end, so unit i sits at index i+1. Only the row at
     * fromIndex+1 carries the typed value and the selected flag.
     */
    private List<UnitRow> inputRows;

    /**
     * Same layout as inputRows. Unit values are written by updateConversions and blanked by
     * clearConversions.
     */
    private List<UnitRow> outputRows;

    /**
     * Raw typed number without grouping, e.g. "1234.5". It is null before the first edit and ""
     * after any clear or reset.
     */
    private String input;

    /**
     * Index into unitNames, unitSymbols and factors. It is overwritten with the table file's
     * default on every load.
     */
    private int fromIndex = 0;

    private int toIndex = 0;

    private String[] unitNames;

    private String[] unitSymbols;

    /**
     * Square matrix from the table file. factors[to][from] multiplies a value in unit from to give
     * the value in unit to.
     */
    private double[][] factors;

    /**
     * ヒストリー
     */
    private List<HistoryEntry2> history;

    /**
     * Loads the length table (category starts at 0), builds the rows from it and marks the row of
     * the table's default source unit as selected.
     */
    public UnitConverter(UnitCalcActivity activity) {
        loadConversionTable(activity, category);
        rebuildRows();
        inputRows.get(fromIndex + 1).setSelected(true);
    }

    private double convertDataSize(int from, int to, double input2) {
        // 0〜10 はバイト系、11〜21 はビット系の単位
        boolean fromBits = true;

        // Scales the value up to the base unit of its family: 0 for bytes (reached through
        // default) and 11 for bits. Each case multiplies by 1000 or 1024 and falls through to the
        // next lower index, so 5 multiplies five times and 1 once. fromBits stays true only for 11
        // to 21.
        switch (from) {
            case 5:
                input2 *= 1000;
            case 4:
                input2 *= 1000;
            case 3:
                input2 *= 1000;
            case 2:
                input2 *= 1000;
            case 1:
                input2 *= 1000;
                fromBits = false;
                break;
            case 10:
                input2 *= 1024;
            case 9:
                input2 *= 1024;
            case 8:
                input2 *= 1024;
            case 7:
                input2 *= 1024;
            case 6:
                input2 *= 1024;
                fromBits = false;
                break;

            case 11:
                break;
            case 16:
                input2 *= 1000;
            case 15:
                input2 *= 1000;
            case 14:
                input2 *= 1000;
            case 13:
                input2 *= 1000;
            case 12:
                input2 *= 1000;
                break;
            case 21:
                input2 *= 1024;
            case 20:
                input2 *= 1024;
            case 19:
                input2 *= 1024;
            case 18:
                input2 *= 1024;
            case 17:
                input2 *= 1024;
                break;
            default:
                fromBits = false;
                break;
        }

        // Mirror of the first switch: divides once per level while falling through from the target
        // down to its base. It applies the factor 8 only when the source family differs from the
        // target's. Example, 1 from 7 to 12: 1024*1024 = 1048576 bytes, divided by 1000 gives
        // 1048.576, times 8 gives 8388.608. A target outside 0 to 21 gets the base value.
        switch (to) {
            case 0:
                if (fromBits) {
                    input2 /= 8;
                }
                break;
            case 5:
                input2 /= 1000;
            case 4:
                input2 /= 1000;
            case 3:
                input2 /= 1000;
            case 2:
                input2 /= 1000;
            case 1:
                input2 /= 1000;
                if (fromBits) {
                    input2 /= 8;
                }
                break;
            case 10:
                input2 /= 1024;
            case 9:
                input2 /= 1024;
            case 8:
                input2 /= 1024;
            case 7:
                input2 /= 1024;
            case 6:
                input2 /= 1024;
                if (fromBits) {
                    input2 /= 8;
                }
                break;

            case 11:
                if (!fromBits) {
                    input2 *= 8;
                }
                break;
            case 16:
                input2 /= 1000;
            case 15:
                input2 /= 1000;
            case 14:
                input2 /= 1000;
            case 13:
                input2 /= 1000;
            case 12:
                input2 /= 1000;
                if (!fromBits) {
                    input2 *= 8;
                }
                break;
            case 21:
                input2 /= 1024;
            case 20:
                input2 /= 1024;
            case 19:
                input2 /= 1024;
            case 18:
                input2 /= 1024;
            case 17:
                input2 /= 1024;
                if (!fromBits) {
                    input2 *= 8;
                }
                break;
        }

        return input2;
    }

    /**
     * Gives display text with at most ten significant digits. Magnitudes at or below 1e-5, or at
     * or above 1e10, use scientific notation. Others use grouped fixed point with at most eight
     * fraction digits, cut from the right to ten digits in all.
     */
    private String formatValue(double input) {
        String result = "";
        // The sign is removed here and put back as a prefix, because log10 of a negative number is
        // NaN and would match neither range test.
        if (input < 0) {
            input = Math.abs(input);
            result = "-";
        }

        // Zero has to return early: log10(0) is negative infinity, which would send it to the
        // scientific branch.
        if (input == 0) {
            return "0";
        }

        int cnt = 0;
        // Example: 0.00001 has log10 -5 and prints as "1.0E-5" with the pattern "0.0#######E0".
        // 1e10 prints as "1.0E10".
        if (Math.log10(input) <= -5 || 10 <= Math.log10(input)) {
            String format = "0.0";
            for (int i = 0; i < 7; i++) {
                format += "#";
            }
            format += "E0";
            DecimalFormat decimalFormat = new DecimalFormat(format);
            result += decimalFormat.format(input);
        } else {
            // The pattern "#,###.########" groups integer digits in threes and keeps up to eight
            // fraction digits, rounded by DecimalFormat's default HALF_EVEN mode.
            String format = "#,###.";
            for (int i = 0; i < 8; i++) {
                format += "#";
            }
            DecimalFormat decimalFormat = new DecimalFormat(format);
            String stritm = decimalFormat.format(input);
            // The separators are the device locale's, e.g. "1.234,5" where a comma is the point.
            String point = String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator());
            String comma = String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator());

            // Counts the integer digits: stops at the decimal separator and skips grouping
            // separators.
            for (int i = 0; i < stritm.length(); i++) {
                String q = stritm.substring(i, i + 1);
                if (q.equals(point)) {
                    break;
                } else if (q.equals(comma)) {
                    continue;
                } else {
                    cnt++;
                }
            }

            int fractionDigits = 0;

            // Every character after the decimal separator is a fraction digit.
            if (stritm.indexOf(point) != -1) {
                int dot = stritm.indexOf(point);
                fractionDigits = stritm.length() - dot - 1;
            }
            cnt += fractionDigits;

            // Above ten digits, characters are cut from the right end, which truncates rather than
            // rounds. If the cut would remove exactly the fraction digits, one more character goes
            // so no bare separator is left. Example: "123,456,789.123" has 12 digits and loses 2,
            // giving "123,456,789.1". "1,234,567,890.5" has 11 digits; its excess of 1 equals the
            // fraction count, so 2 characters go, giving "1,234,567,890".
            if (cnt > 10) {
                int excess = cnt - 10;
                if (excess == fractionDigits) {
                    excess++;
                }

                stritm = stritm.substring(0, stritm.length() - excess);
            }

            result += stritm;

        }

        return result;
    }

    /**
     * By these formulas, indexes 0, 1 and 2 are Celsius, Fahrenheit and Kelvin. Example: 100 from
     * 0 to 1 gives 100*1.8+32 = 212. The same index returns the input unchanged, and any index
     * outside 0 to 2 gives 0.
     */
    private double convertTemperature(int from, int to, double input2) {
        double result = 0;
        switch (from) {
            case 0:
                switch (to) {
                    case 0:
                        result = input2;
                        break;
                    case 1:
                        result = (input2 * 1.8) + 32;
                        break;
                    case 2:
                        result = input2 + 273.15;
                        break;
                }
                break;

            case 1:
                switch (to) {
                    case 0:
                        result = (input2 - 32) * 5 / 9;
                        break;
                    case 1:
                        result = input2;
                        break;
                    case 2:
                        result = (input2 + 459.67) * 5 / 9;
                        break;
                }
                break;

            case 2:
                switch (to) {
                    case 0:
                        result = input2 - 273.15;
                        break;
                    case 1:
                        result = input2 * 9 / 5 - 459.67;
                        break;
                    case 2:
                        result = input2;
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * Speed units come in groups of three indexes: 0–2, 3–5, 6–8, 9–11 and 12–14. The first switch
     * rescales between linked groups and moves from into the target's group. The second switch
     * converts within one group. Pairs still in different groups use factors[to][from]. Example, 1
     * from 0 to 4: from becomes 3 and the value 1000, then 1000/60 gives about 16.667.
     */
    private double convertCompoundUnit(int from, int to, double input2) {
        // Linked groups: 0–2 to 3–5 multiplies by 1000, 6–8 to 9–11 by 1760, 6–8 to 12–14 by 5280,
        // and 9–11 to 12–14 by 3. The reverse directions divide. Every other group pair passes
        // through unchanged.
        switch (from) {
            case 0:
            case 1:
            case 2:
                switch (to) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    case 3:
                    case 4:
                    case 5:
                        from += 3;
                        input2 *= 1000;
                        break;
                    case 6:
                    case 7:
                    case 8:
                        break;
                    case 9:
                    case 10:
                    case 11:
                        break;
                    case 12:
                    case 13:
                    case 14:
                        break;
                }
                break;

            case 3:
            case 4:
            case 5:
                switch (to) {
                    case 0:
                    case 1:
                    case 2:
                        from -= 3;
                        input2 /= 1000;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        break;
                    case 6:
                    case 7:
                    case 8:
                        break;
                    case 9:
                    case 10:
                    case 11:
                        break;
                    case 12:
                    case 13:
                    case 14:
                        break;
                }
                break;

            case 6:
            case 7:
            case 8:
                switch (to) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    case 3:
                    case 4:
                    case 5:
                        break;
                    case 6:
                    case 7:
                    case 8:
                        break;
                    case 9:
                    case 10:
                    case 11:
                        from += 3;
                        input2 *= 1760;
                        break;
                    case 12:
                    case 13:
                    case 14:
                        from += 6;
                        input2 *= 5280;
                        break;
                }
                break;

            case 9:
            case 10:
            case 11:
                switch (to) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    case 3:
                    case 4:
                    case 5:
                        break;
                    case 6:
                    case 7:
                    case 8:
                        from -= 3;
                        input2 /= 1760;
                        break;
                    case 9:
                    case 10:
                    case 11:
                        break;
                    case 12:
                    case 13:
                    case 14:
                        from += 3;
                        input2 *= 3;
                        break;
                }
                break;

            case 12:
            case 13:
            case 14:
                switch (to) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    case 3:
                    case 4:
                    case 5:
                        break;
                    case 6:
                    case 7:
                    case 8:
                        from -= 6;
                        input2 /= 5280;
                        break;
                    case 9:
                    case 10:
                    case 11:
                        from -= 3;
                        input2 /= 3;
                        break;
                    case 12:
                    case 13:
                    case 14:
                        break;
                }
                break;
        }

        // When a link exists, from is now in to's group. The position within the group sets the
        // factor: one step toward a higher position divides by 60, two steps divide by 3600, and
        // the opposite direction multiplies.
        switch (from) {
            case 0:
                switch (to) {
                    case 0:
                        return input2;
                    case 1:
                        return input2 / 60;
                    case 2:
                        return input2 / 3600;
                }
                break;
            case 1:
                switch (to) {
                    case 0:
                        return input2 * 60;
                    case 1:
                        return input2;
                    case 2:
                        return input2 / 60;
                }
                break;
            case 2:
                switch (to) {
                    case 0:
                        return input2 * 3600;
                    case 1:
                        return input2 * 60;
                    case 2:
                        return input2;
                }
                break;

            case 3:
                switch (to) {
                    case 3:
                        return input2;
                    case 4:
                        return input2 / 60;
                    case 5:
                        return input2 / 3600;
                }
                break;
            case 4:
                switch (to) {
                    case 3:
                        return input2 * 60;
                    case 4:
                        return input2;
                    case 5:
                        return input2 / 60;
                }
                break;
            case 5:
                switch (to) {
                    case 3:
                        return input2 * 3600;
                    case 4:
                        return input2 * 60;
                    case 5:
                        return input2;
                }
                break;

            case 6:
                switch (to) {
                    case 6:
                        return input2;
                    case 7:
                        return input2 / 60;
                    case 8:
                        return input2 / 3600;
                }
                break;
            case 7:
                switch (to) {
                    case 6:
                        return input2 * 60;
                    case 7:
                        return input2;
                    case 8:
                        return input2 / 60;
                }
                break;
            case 8:
                switch (to) {
                    case 6:
                        return input2 * 3600;
                    case 7:
                        return input2 * 60;
                    case 8:
                        return input2;
                }
                break;

            case 9:
                switch (to) {
                    case 9:
                        return input2;
                    case 10:
                        return input2 / 60;
                    case 11:
                        return input2 / 3600;
                }
                break;
            case 10:
                switch (to) {
                    case 9:
                        return input2 * 60;
                    case 10:
                        return input2;
                    case 11:
                        return input2 / 60;
                }
                break;
            case 11:
                switch (to) {
                    case 9:
                        return input2 * 3600;
                    case 10:
                        return input2 * 60;
                    case 11:
                        return input2;
                }
                break;

            case 12:
                switch (to) {
                    case 12:
                        return input2;
                    case 13:
                        return input2 / 60;
                    case 14:
                        return input2 / 3600;
                }
                break;
            case 13:
                switch (to) {
                    case 12:
                        return input2 * 60;
                    case 13:
                        return input2;
                    case 14:
                        return input2 / 60;
                }
                break;
            case 14:
                switch (to) {
                    case 12:
                        return input2 * 3600;
                    case 13:
                        return input2 * 60;
                    case 14:
                        return input2;
                }
                break;
        }
        // Reached when from and to stay in different groups, e.g. 0 to 6, or when an index is
        // above 14.
        return input2 * factors[to][from];
    }

    /**
     * Fills every unit output row from the current input, using the same category dispatch as
     * saveToHistory. A null or empty input converts as 0.
     */
    private void updateConversions() {
        double input2 = 0;
        if (this.input != null && this.input.length() != 0) {
            input2 = Double.valueOf(this.input);
        }

        // Rows 0 and size-1 are the blank padding rows, so row i shows unit i-1.
        for (int i = 1; i < outputRows.size() - 1; i++) {
            String value = "";
            // 5: データ, 6: 温度, 4: 速度
            if (this.category == 5) {
                value = formatValue(convertDataSize(fromIndex, i - 1, input2));
            } else if (this.category == 6) {
                value = formatValue(convertTemperature(fromIndex, i - 1, input2));
            } else if (this.category == 4) {
                value = formatValue(convertCompoundUnit(fromIndex, i - 1, input2));
            } else {
                // Other categories read the matrix with the target as row and the source as
                // column.
                value = formatValue(input2 * factors[i - 1][fromIndex]);
            }

            UnitRow outputRow = outputRows.get(i);
            outputRow.setValue(value);
        }
    }

    /**
     * Blanks the value of every unit output row and leaves the padding rows as they are.
     */
    private void clearConversions() {
        for (int i = 1; i < outputRows.size() - 1; i++) {
            String value = "";

            UnitRow outputRow = outputRows.get(i);
            outputRow.setValue(value);
        }
    }

    /**
     * Empties both lists in place and refills them, so callers still holding the lists from
     * getInputRows or getOutputRows see the new rows. A blank row goes before and after the units,
     * which is why other methods look up unit i at i+1. unitNames must already be loaded, and
     * unitSymbols is read with the same indexes, so it needs at least as many entries. Every new
     * row starts unselected.
     */
    private void rebuildRows() {
        if (inputRows == null) {
            inputRows = new ArrayList<UnitRow>();
        }
        if (outputRows == null) {
            outputRows = new ArrayList<UnitRow>();
        }

        for (int i = inputRows.size() - 1; i >= 0; i--) {
            inputRows.remove(i);
        }
        for (int i = outputRows.size() - 1; i >= 0; i--) {
            outputRows.remove(i);
        }

        UnitRow inputRow;

        inputRow = new UnitRow();
        inputRow.setName("");
        inputRow.setSymbol("");
        inputRow.setValue("");
        inputRows.add(inputRow);

        for (int i = 0; i < unitNames.length; i++) {
            inputRow = new UnitRow();
            inputRow.setName(unitNames[i]);
            inputRow.setSymbol(unitSymbols[i]);
            inputRow.setValue("");
            inputRows.add(inputRow);
        }

        inputRow = new UnitRow();
        inputRow.setName("");
        inputRow.setSymbol("");
        inputRow.setValue("");
        inputRows.add(inputRow);

        UnitRow outputRow;

        outputRow = new UnitRow();
        outputRow.setName("");
        outputRow.setSymbol("");
        outputRow.setValue("");
        outputRows.add(outputRow);

        for (int i = 0; i < unitNames.length; i++) {
            outputRow = new UnitRow();
            outputRow.setName(unitNames[i]);
            outputRow.setSymbol(unitSymbols[i]);
            outputRow.setValue("");
            outputRows.add(outputRow);
        }

        outputRow = new UnitRow();
        outputRow.setName("");
        outputRow.setSymbol("");
        outputRow.setValue("");
        outputRows.add(outputRow);
    }

    /**
     * 桁区切り
     */
    public String groupDigits(String input) {
        // Groups the integer part with DecimalFormat "#,###" and copies the text after the first
        // point unchanged, so typed trailing zeros stay visible. Example: "1234567.50" gives
        // "1,234,567.50" and "0." gives "0.". Both null and "" give "". The grouping separator
        // follows the default locale, while the point stays a literal ".".
        String result = "";
        if (input != null) {
            if (input.length() < 1) {
                result = "";
            } else {
                if (input.indexOf(".") != -1) {
                    String integerPart = input.substring(0, input.indexOf("."));
                    String fractionPart = input.substring(input.indexOf(".") + 1);

                    DecimalFormat decimalFormat = new DecimalFormat("#,###");
                    String grouped = decimalFormat.format(Long.valueOf(integerPart)) + ".";

                    result = grouped + fractionPart;
                } else {
                    DecimalFormat decimalFormat = new DecimalFormat("#,###");
                    result = decimalFormat.format(Long.valueOf(input));
                }
            }
        }
        return result;
    }

    /**
     * 基準ユニット一覧
     */
    public List<UnitRow> getInputRows() {
        return inputRows;
    }

    /**
     * 小数点追加
     */
    public void addDecimalPoint(UnitCalcActivity activity) {
        // A second point is ignored. Empty input becomes "0.", so groupDigits always has an
        // integer part to parse.
        String newInput = null;

        if (this.input != null && !this.input.equals("")) {
            if (this.input.indexOf(".") != -1) {
                return;
            } else {
                newInput = this.input + ".";
            }
        } else {
            newInput = "0.";
        }

        // 桁数チェック
        if (newInput.length() > 10) {
            // The limit is 10 characters including the point: "123456789." is accepted and
            // "1234567890." is refused without changing input.
            return;
        }

        this.input = newInput;
        UnitRow inputRow = inputRows.get(fromIndex + 1);

        inputRow.setValue(groupDigits(this.input));

        // Only the input view is refreshed. Output rows keep their old values until saveToHistory
        // recomputes them.
        activity.updateInputView();
    }

    /**
     * 変換リストファイルをロード
     */
    public void loadConversionTable(UnitCalcActivity activity, int type) {
        // The table file holds, line by line: the unit count n, the default source index, the
        // default target index, comma-separated names, comma-separated symbols, then n lines of n
        // comma-separated factors. Category numbers 1 to 9 each pick their own table, and any
        // other number gets the length table.
        Resources resources = activity.getResources();

        BufferedReader br = null;
        // An IOException ends the read early: fields assigned before the failure keep their new
        // values, and the rest keep those of the previous table.
        try {
            InputStream is;
            switch (type) {
                case 1:
                    is = resources.openRawResource(R.raw.unit_weight_table);
                    break;
                case 2:
                    is = resources.openRawResource(R.raw.unit_volume_table);
                    break;
                case 3:
                    is = resources.openRawResource(R.raw.unit_area_table);
                    break;
                case 4:
                    is = resources.openRawResource(R.raw.unit_speed_table);
                    break;
                case 5:
                    is = resources.openRawResource(R.raw.unit_data_table);
                    break;
                case 6:
                    is = resources.openRawResource(R.raw.unit_temp_table);
                    break;
                case 7:
                    is = resources.openRawResource(R.raw.unit_power_table);
                    break;
                case 8:
                    is = resources.openRawResource(R.raw.unit_pressure_table);
                    break;
                case 9:
                    is = resources.openRawResource(R.raw.unit_energy_table);
                    break;
                default:
                    is = resources.openRawResource(R.raw.unit_length_table);
                    break;
            }

            br = new BufferedReader(new InputStreamReader(is));
            String line = br.readLine();
            int count = Integer.valueOf(line);
            line = br.readLine();
            // Overwrites the current indexes, so after any load the table's own defaults apply.
            fromIndex = Integer.valueOf(line);
            line = br.readLine();
            toIndex = Integer.valueOf(line);
            line = br.readLine();
            unitNames = line.split(",");
            line = br.readLine();
            unitSymbols = line.split(",");

            // factors[i][j] is row i, column j of the file. Callers index it as factors[to][from].
            factors = new double[count][count];
            for (int i = 0; i < count; i++) {
                String[] row = br.readLine().split(",");
                for (int j = 0; j < count; j++) {
                    factors[i][j] = Double.valueOf(row[j]);
                }
            }
        } catch (IOException ioe) {
            // 読み込みエラーは無視する
        } finally {
            // Closing the reader also closes the raw resource stream beneath it.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioe) {
                    // クローズ時のエラーは無視する
                }
            }
        }
    }

    /**
     * Appends one digit. An empty input or a lone "0" is replaced, so no leading zero builds up.
     * "0." is kept, so a digit after it goes into the fraction.
     */
    public void appendDigit(UnitCalcActivity activity, Number digit) {
        String newInput = "0";

        String str = this.input;

        if (str == null || str.equals("") || str.equals("0")) {
            newInput = digit.toString();
        } else {
            newInput = str + digit.toString();
        }

        // 桁数チェック
        int intDigits = newInput.length();
        // intDigits counts integer digits and fractionDigits fraction digits. Without a point, the
        // whole string counts as integer digits.
        int pointIndex = 0;
        int fractionDigits = 0;
        if (newInput.indexOf(".") != -1) {
            intDigits = newInput.indexOf(".");
            pointIndex = newInput.indexOf(".");
            fractionDigits = newInput.length() - pointIndex - 1;
        }

        // Limits are at most 10 integer digits, at most 8 fraction digits and at most 10 digits in
        // all. A breach drops the keystroke and leaves input as it was. Example: "123456789.1"
        // plus 2 has 9+2 = 11 digits and is refused.
        if (intDigits > 10) {
            return;
        }
        if (fractionDigits > 8) {
            return;
        }

        if (intDigits + fractionDigits > 10) {
            return;
        }

        this.input = newInput;
        UnitRow inputRow = inputRows.get(fromIndex + 1);

        inputRow.setValue(groupDigits(this.input));
        activity.updateInputView();
    }

    /**
     * The same list object that rebuildRows refills and updateConversions writes into.
     */
    public List<UnitRow> getOutputRows() {
        return outputRows;
    }

    /**
     * 入力クリア
     */
    public void clearInput(UnitCalcActivity activity) {
        // Unlike appendDigit and backspace, this also blanks the output rows and refreshes the
        // result view. "" is treated like null by the editing methods.
        input = "";

        UnitRow inputRow = inputRows.get(fromIndex + 1);
        inputRow.setValue(input);

        clearConversions();

        activity.updateInputView();
        activity.updateResultView();
    }

    /**
     * モード設定
     */
    public void setCategory(UnitCalcActivity activity, int mode) {
        // Nothing happens when mode equals the current category, so choosing the same category
        // again keeps the input. The indexes are reset to 0, but loadConversionTable then
        // overwrites them with the new table's defaults, and those values are passed to the drums.
        if (this.category != mode) {
            this.category = mode;
            input = "";
            fromIndex = 0;
            toIndex = 0;

            loadConversionTable(activity, mode);
            // Rows are rebuilt after the load because they take names from the new table. The
            // selected flag is set afterwards, since the rebuilt rows start unselected.
            rebuildRows();

            inputRows.get(fromIndex + 1).setSelected(true);

            activity.highlightUnitButton(mode);
            activity.updateInputView();
            activity.updateResultView();
            activity.setLeftDrumPosition(fromIndex);
            activity.setRightDrumPosition(toIndex);
        }
    }

    /**
     * バックスペース
     */
    public void backspace(UnitCalcActivity activity) {
        // Removes the last character, digit or point, and leaves the output rows alone. Example:
        // "12.5" becomes "12." and shows "12."; removing the only character leaves "", which shows
        // as "".
        if (input != null && input.length() > 0) {
            input = input.substring(0, input.length() - 1);
            UnitRow inputRow = inputRows.get(fromIndex + 1);

            inputRow.setValue(groupDigits(input));
            activity.updateInputView();
        }
    }

    /**
     * 被変換ユニットを設定
     */
    public void setFromIndex(UnitCalcActivity activity, int pos) {
        if (this.fromIndex != pos) {
            // The old row is read before fromIndex changes, so its value and selection can be
            // cleared. The new row then gets the emptied input and the selected flag.
            UnitRow inputRow = inputRows.get(fromIndex + 1);
            inputRow.setValue("");
            inputRow.setSelected(false);

            this.fromIndex = pos;

            input = "";
            inputRow = inputRows.get(fromIndex + 1);
            inputRow.setValue(input);
            inputRow.setSelected(true);

            clearConversions();

            activity.updateInputView();
            activity.updateResultView();
        }
    }

    public int getCategory() {
        return category;
    }

    /**
     * 変換元と変換先を入れ替え
     */
    public void swapUnits(UnitCalcActivity activity) {
        // The input and outputs are cleared and the old source row deselected while fromIndex
        // still points at it. Then the indexes are exchanged, the new source row is selected and
        // both drums are moved to match.
        input = "";

        UnitRow inputRow = inputRows.get(fromIndex + 1);
        inputRow.setValue(input);
        inputRow.setSelected(false);

        clearConversions();

        activity.updateInputView();
        activity.updateResultView();

        int x = toIndex;
        toIndex = fromIndex;
        fromIndex = x;

        inputRows.get(fromIndex + 1).setSelected(true);

        activity.setLeftDrumPosition(fromIndex);
        activity.setRightDrumPosition(toIndex);
    }

    /**
     * 目的ユニットを設定
     */
    public void setToIndex(UnitCalcActivity activity, int pos) {
        // Changing the target only stores the index and refreshes the result view. No conversion
        // is computed here.
        if (this.toIndex != pos) {
            this.toIndex = pos;

            activity.updateResultView();
        }
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public int getToIndex() {
        return toIndex;
    }

    /**
     * ヒストリー保存
     */
    public void saveToHistory(UnitCalcActivity activity) {
        // Does nothing while input is null or empty. Otherwise it fills all output rows, refreshes
        // every view and appends one entry. The entry holds the typed source formatted by
        // formatValue and the value converted to toIndex with the same dispatch as
        // updateConversions.
        if (input != null && input.length() >= 1) {
            updateConversions();

            activity.updateAllViews();

            if (history == null) {
                history = new ArrayList<HistoryEntry2>();
            }

            HistoryEntry2 entry = new HistoryEntry2();
            // Names and symbols are indexed directly by unit index, without the one-row offset
            // used for the row lists.
            entry.setSrcName(unitNames[fromIndex]);
            entry.setSrcUnit(unitSymbols[fromIndex]);
            entry.setSrcValue(formatValue(Double.valueOf(input)));

            entry.setDstName(unitNames[toIndex]);
            entry.setDstUnit(unitSymbols[toIndex]);

            double input2 = 0;
            if (input != null && input.length() >= 1) {
                input2 = Double.valueOf(input);
            }

            String value = "";
            if (this.category == 5) {
                value = formatValue(convertDataSize(fromIndex, toIndex, input2));
            } else if (this.category == 6) {
                value = formatValue(convertTemperature(fromIndex, toIndex, input2));
            } else if (this.category == 4) {
                value = formatValue(convertCompoundUnit(fromIndex, toIndex, input2));
            } else {
                value = formatValue(input2 * factors[toIndex][fromIndex]);
            }

            entry.setDstValue(value);

            history.add(entry);

            // Keeps the newest 100 entries by removing from the front, where the oldest entries
            // are.
            while (history.size() > 100) {
                history.remove(0);
            }
        }
    }

    public void removeHistoryItem(UnitCalcActivity activity, int pos) {
        // A position at or past the end is ignored, and the view is refreshed only when an entry
        // is actually removed.
        if (history.size() > pos) {
            history.remove(pos);
            activity.updateHistoryView();
        }
    }

    /**
     * ヒストリー取得
     */
    public List<HistoryEntry2> getHistory() {
        // Creates the list on first use and returns the stored list itself, so changes made
        // through it change the history.
        if (history == null) {
            history = new ArrayList<HistoryEntry2>();
        }
        return history;
    }

    /**
     * ヒストリー消去
     */
    public void clearHistory(UnitCalcActivity activity) {
        // Removes entries from the front until none remain, which also empties the list that
        // getHistory handed out, then refreshes the history view.
        while (history.size() > 0) {
            history.remove(0);
        }
        activity.updateHistoryView();
    }
}
