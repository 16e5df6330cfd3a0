/*
 * Holds the state of a two-drum currency converter, reading currency names, units, symbols and the
 * starting pair from the raw exchange_table resource. It builds two parallel row lists, each
 * padded with one blank row at either end, so currency i sits at row i+1. Keys edit a raw input
 * string that is shown grouped on the source row, and addHistory converts it with
 * rates[destination][source] into a history capped at 100 entries. Rates and their dates come only
 * from setRates, which must run before any conversion or date query. After each change the
 * activity is called back to redraw the affected views.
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
import java.util.Calendar;
import java.util.List;

//-----------------------------------------------------------------------------
public class ExchangeCalculator{
    
    //---------------------------------------------------------------
    private int selectedIndex = 0;
    /**
     * Index of the destination currency, the one history entries convert into.
     */
    private int otherIndex = 0;
    private String[] names;
    private String[] units;
    private String[] symbols;
    /**
     * rates[i][j] is the factor turning an amount in currency j into currency i; it stays null
     * until the first setRates call.
     */
    private double[][] rates;
    /**
     * Date of each currency's rate, parallel to the currency arrays.
     */
    private Calendar[] dates;
    /**
     * Stays null until addHistory or getHistory creates it.
     */
    private List<ExchangeHistoryEntry> history;
    /**
     * Rows of the source drum: a blank row, one row per currency and a blank row. The selected
     * currency's row carries the grouped input and the selected flag.
     */
    private List<ExchangeRow> entryRows;
    /**
     * Same layout as entryRows, but its amounts are the converted values for each currency.
     */
    private List<ExchangeRow> listRows;

    /**
     * Raw typed digits with an optional '.', such as "1234.5", without grouping; null until a
     * digit, point, clear, swap or selection change sets it.
     */
    private String input;

    //---------------------------------------------------------------
    public ExchangeCalculator(ExchangeCalcActivity activity){

        // loadTable must run first because rebuildRows reads names, symbols and units, and the
        // next line reads selectedIndex.
        loadTable(activity);
        rebuildRows();
        this.entryRows.get(this.selectedIndex+1).setSelected(true);

 
        
    }


    /**
     * Formats with up to 8 decimals and at most 10 digits in total, or in scientific form outside
     * that range. Example: 1234567.891234 formats as "1,234,567.891234", which has 7 integer and 6
     * fraction digits. That is 13 digits, so 3 characters are cut, giving "1,234,567.891".
     */
    private String formatAmount(double x){
        String sign = "";

        if (x < 0) {
            x = Math.abs(x);
            sign = "-";
        }

        if (x == 0) {
            return "0";
        }

        // The cast truncates toward zero, so the fixed form covers 0.0001234 (log10 about -3.9
        // becomes -3) up to values below 10^10.
        int log10 = (int) Math.log10(x);
        if (-5 < log10 && 10 > log10) {

            // 小数点前の有効桁数が10桁以下 ---> 小数点以下に表示できる桁数を計算
            String tmp = "#,###.";
            for (int i = 0; i < 8; i++) {
                tmp += "#";
            }
            DecimalFormat formatter = new DecimalFormat(tmp);
            tmp = formatter.format(x);
            // The separators are the device locale's, e.g. "1.234,5" where a comma is the point.
            String point = String.valueOf(formatter.getDecimalFormatSymbols().getDecimalSeparator());
            String comma = String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator());

            int len = 0;
            for (int i = 0; i < tmp.length(); i++) {
                String c = tmp.substring(i, i + 1);
                if (c.equals(point)) 
                    break;
                if (!c.equals(comma)) 
                    len++;
            }
            int pointLen = 0;
            if (tmp.indexOf(point) != -1) {
                pointLen = tmp.length() - tmp.indexOf(point) - 1;
            }
            len += pointLen;
            // Digits over 10 are cut from the end, not rounded.
            if (len > 10) {
                int del = len - 10;
                // When every fraction digit is cut, the point goes too: 1234567890.5 counts 11
                // digits and del 1 equals pointLen 1, so 2 characters go and "1,234,567,890"
                // remains.
                if (del == pointLen) 
                    del++;
                tmp = tmp.substring(0, tmp.length() - del);
            }
            return sign+tmp;

        } else {

            // 桁数が範囲外 ---> 指数形式で表示
            String tmp = "0.0";
            for (int i = 0; i < 7; i++) {
                tmp += "#";
            }
            tmp += "E0";
            DecimalFormat formatter = new DecimalFormat(tmp);
            return sign + formatter.format(x);
        }

    }
    

    /**
     * An empty input converts as 0. Row i of listRows is currency i-1, so the loop skips the two
     * padding rows at the ends. Callers must ensure input is not null.
     */
    private void updateConvertedValues(){
        String src = input;
        
        double srcval = 0;
        if ( src.length() != 0 ){
            srcval = (new Double(src)).doubleValue();
        }

        for ( int i=1;i<listRows.size()-1; i++){
            listRows.get(i).setAmount(formatAmount(rates[i-1][selectedIndex] * srcval));
        }

    }

    private void clearConvertedValues(){
        for ( int i=1;i<listRows.size()-1; i++){
            listRows.get(i).setAmount("");
        }

    }


    /**
     * Empties the existing lists instead of replacing them, so lists already returned by getRows
     * and getListRows stay current. The two lists hold separate row objects, so selection and
     * amounts on one never show on the other.
     */
    private void rebuildRows(){

        if ( entryRows == null ){
            entryRows = new ArrayList<ExchangeRow>();
        } 
        if ( listRows == null ){
            listRows = new ArrayList<ExchangeRow>();
        } 

        for (int i = entryRows.size() - 1; i >= 0; i--){
            entryRows.remove(i);
        }
        for (int i = listRows.size() - 1; i >= 0; i--){
            listRows.remove(i);
        }


        String[] localNames = names;
        String[] localSymbols = symbols;
        String[] localUnits = units;

        ExchangeRow entryRow = null;

        entryRow = new ExchangeRow();
        entryRow.setName("");
        entryRow.setSymbol("");
        entryRow.setUnit("");
        entryRow.setAmount("");
        entryRows.add(entryRow);

        for ( int i=0;i<localNames.length; i++){
            entryRow = new ExchangeRow();
            entryRow.setName(localNames[i]);
            entryRow.setSymbol(localSymbols[i]);
            entryRow.setUnit(localUnits[i]);
            entryRow.setAmount("");
            entryRows.add(entryRow);
        }

        entryRow = new ExchangeRow();
        entryRow.setName("");
        entryRow.setSymbol("");
        entryRow.setUnit("");
        entryRow.setAmount("");
        entryRows.add(entryRow);


        entryRow = new ExchangeRow();
        entryRow.setName("");
        entryRow.setSymbol("");
        entryRow.setUnit("");
        entryRow.setAmount("");
        listRows.add(entryRow);

        for ( int i=0;i<localNames.length; i++){
            entryRow = new ExchangeRow();
            entryRow.setName(localNames[i]);
            entryRow.setSymbol(localSymbols[i]);
            entryRow.setUnit(localUnits[i]);
            entryRow.setAmount("");
            listRows.add(entryRow);
        }

        entryRow = new ExchangeRow();
        entryRow.setName("");
        entryRow.setSymbol("");
        entryRow.setUnit("");
        entryRow.setAmount("");
        listRows.add(entryRow);



    }

    public String getYear(){
        // Needs setRates to have run, since dates stays null until then.
        return String.valueOf(dates[selectedIndex].get(Calendar.YEAR));
    }

    public String getMonth(){
        // Calendar.MONTH counts from 0, hence the +1.
        return String.valueOf(dates[selectedIndex].get(Calendar.MONTH) + 1);
    }

    public String getDay(){
        return String.valueOf(dates[selectedIndex].get(Calendar.DAY_OF_MONTH));
    }


    /**
     * Groups only the part before the first '.' and appends the fraction unchanged, so "3208.32"
     * becomes "3,208.32" and "0." stays "0.". The grouping character follows the default locale,
     * while the point is always '.'. The integer part goes through Long.valueOf, so it must be a
     * non-empty run of digits.
     */
    public String formatGrouped(String origStr){
        String str = origStr;
        if (str == null || str.length() < 1)
            return "";


        String stri = "";
        String strd = "";
        boolean hasFraction = false;

        if ( str.indexOf(".") != -1 ){
            hasFraction = true;
            stri = str.substring(0,str.indexOf(".") );
            strd = str.substring(str.indexOf(".") + 1);
        }else{
            stri = str;
        }

        DecimalFormat formatter;
        formatter = new DecimalFormat("#,###");

        if ( hasFraction ){
            // 3208.32
            str = formatter.format(Long.valueOf(stri)) + "." + strd;
        }else{
            // 3208
            str = formatter.format(Long.valueOf(stri));
        }
        return str;
    }


    //---------------------------------------------------------------
    public void setSelection(int sel, int other){
        // Moves the selected flag only; unlike selectIndex it keeps the input and calls back no
        // views.
        entryRows.get(selectedIndex+1).setSelected(false);
        selectedIndex = sel;
        otherIndex = other;
        entryRows.get(selectedIndex+1).setSelected(true);
    }
    

    //---------------------------------------------------------------
    public void loadTable(ExchangeCalcActivity activity){

        Resources res = activity.getResources();
        InputStream is = null;
        BufferedReader br = null;
        try {
            is = res.openRawResource(R.raw.exchange_table);
            br = new BufferedReader(new InputStreamReader(is));
            int version = (Integer.valueOf(br.readLine()));
            selectedIndex = (Integer.valueOf(br.readLine()));
            otherIndex = (Integer.valueOf(br.readLine()));

            names = br.readLine().split(",");
            units = br.readLine().split(",");
            symbols = br.readLine().split(",");


        } catch (IOException e) {
            // read errors leave the table as loaded so far
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
            }
        }


        
    }


    //---------------------------------------------------------------
    public void selectIndex(ExchangeCalcActivity activity, int index){
        // Only a real change resets state: the old row's amount and flag are cleared, input
        // becomes empty, converted values are blanked, and then both views redraw.
        if ( selectedIndex != index ){

            entryRows.get(selectedIndex+1).setAmount("");
            entryRows.get(selectedIndex+1).setSelected(false);

            selectedIndex = index;
            input = "";

            entryRows.get(selectedIndex+1).setAmount(input);
            entryRows.get(selectedIndex+1).setSelected(true);

            clearConvertedValues();

            activity.updateInputView();
            activity.updateResultView();

        }
    }


    //---------------------------------------------------------------
    public void appendDigit(ExchangeCalcActivity activity, Number digit){
        String inputTmp;
        
        // An empty input or a lone "0" is replaced rather than extended, so no leading zero builds
        // up.
        if (input == null || input.equals("") || input.equals("0")) {
            inputTmp = digit.toString();
        } else {
            inputTmp = input + digit.toString();
        }

        int intDigitSize = inputTmp.length();
        int floatDigitSize = 0;
       
        if (inputTmp.indexOf(".") != -1) {
            intDigitSize = inputTmp.indexOf(".");
            floatDigitSize = inputTmp.length() - inputTmp.indexOf(".") - 1;
        } 
        // A key that would break a limit is dropped silently. Example: "123456789.1" has 10
        // digits, so another digit would make 11 and is ignored.
        if (intDigitSize > 10) {
            return;
        }
        if (floatDigitSize > 8) {
            return;
        }
        if (intDigitSize + floatDigitSize > 10) {
            return;
        }
        
        input = inputTmp;

        entryRows.get(selectedIndex+1).setAmount(formatGrouped(input));
        activity.updateInputView();
        
    }


    //---------------------------------------------------------------
    public void appendDecimal(ExchangeCalcActivity activity){
    	String inputTmp;
         
         // An empty input becomes "0." so that formatGrouped always sees an integer part.
         if (input == null || input.equals("")) {
             inputTmp = "0.";
         } else {
             if (input.indexOf(".") != -1) {
                 // 既に小数点が含まれている場合は追加しない
                 return;
             } 
             inputTmp = input + "."; 
         }

         int len = inputTmp.length() ;
         // The limit counts the point, so a point can follow at most 7 integer digits: "1234567."
         // is 8 characters, while "12345678." is rejected.
         if (len > 8) {
             return;
         }
         input = inputTmp;
         
         entryRows.get(selectedIndex+1).setAmount(formatGrouped(input));
         activity.updateInputView();

         return;
     }


    //-------------------------------------------------------------------------
    public void setRates(double[][] newRates, Calendar[] newDates, int index){

        // The first call sizes the matrix as newRates.length × newRates.length and copies it
        // whole, whatever index is. Later calls copy either everything (index == -1) or only
        // column index, which holds the factors from currency index. newRates must be at least as
        // large as the first one.
        if ( rates == null ){
            rates = new double[newRates.length][newRates.length];

            for(int i=0;i<this.rates.length;i++){
                for(int j=0;j<this.rates[i].length;j++){
                    this.rates[i][j] = newRates[i][j];
                }
            }
            
        }else{
            if ( index == -1 ){
                for(int i=0;i<this.rates.length;i++){
                    for(int j=0;j<this.rates[i].length;j++){
                        this.rates[i][j] = newRates[i][j];
                    }
                }

            }else{
                for(int i=0;i<this.rates.length;i++){
                    this.rates[i][index] = newRates[i][index];
                }

            }
        }

        // Dates are copied into Calendars owned here, so later changes to newDates do not reach
        // them. A single-column update only rewrites dates[index].
        if ( dates == null ){
            dates = new Calendar[rates.length];
            for(int i=0;i<rates.length;i++){
                dates[i] = Calendar.getInstance();
                dates[i].setTime(newDates[i].getTime());
            }

            
        }else{
            if ( index == -1 ){
                for(int i=0;i<rates.length;i++){
                    dates[i] = Calendar.getInstance();
                    dates[i].setTime(newDates[i].getTime());
                }

            }else{
                dates[index].setTime(newDates[index].getTime());

            }
        }
    }

    //---------------------------------------------------------------
    public boolean isNewerThanRate(Calendar txDate){
        // A null date is never newer; with no rate date for the selected currency, any given date
        // counts as newer. Otherwise it must be strictly later.
        if ( txDate == null ){
            return false;
        }

        if ( dates == null ){
            return true;
        }

        if ( dates[selectedIndex] == null ){
            return true;
        }

        if ( txDate.getTimeInMillis() > dates[selectedIndex].getTimeInMillis() ){
            return true;
        }else{
            return false;
        }

        
    }

    
    //-------------------------------------------------------------------------
    public void setOtherIndex(ExchangeCalcActivity activity, int index){

        // Only redraws the result view; the converted amounts are left as they were.
        if ( otherIndex != index ){
            otherIndex = index;

            activity.updateResultView();
        }
        
    }


    //---------------------------------------------------------------
    public void backspace(ExchangeCalcActivity activity){

        // input is null from construction until a digit, a decimal point, a clear, a swap or a
        // selection change sets it; until then there is nothing to delete.
        if ( input != null && input.length() > 0 ){

            // Removing a point can leave a trailing integer such as "0"; emptying the input gives
            // "" on the row, because formatGrouped returns "" for it.
            input = input.substring(0, input.length()-1);

            entryRows.get(selectedIndex+1).setAmount(formatGrouped(input));

            activity.updateInputView();
        }
    }


    //---------------------------------------------------------------
    public void clearInput(ExchangeCalcActivity activity){

        input = "";
        entryRows.get(selectedIndex+1).setAmount(input);


        // Blanks the converted amounts too, so no result from the old input stays on screen.
        clearConvertedValues();

        activity.updateInputView();
        activity.updateResultView();

    }


    //---------------------------------------------------------------
    public void addHistory(ExchangeCalcActivity activity){
        // Nothing is recorded for empty input.
        if ( input == null || input.equals("") ){

            return;
        }

        // The converted amounts are recomputed and the views redrawn before the entry is stored,
        // so the screen matches what is recorded.
        updateConvertedValues();

        activity.updateAllViews();


        if ( history == null ){
            history = new ArrayList<ExchangeHistoryEntry>();
        }

        ExchangeHistoryEntry newhistory = new ExchangeHistoryEntry();
        newhistory.setSrcName(names[selectedIndex]);
        // The symbol is stored in the rate slot of the entry.
        newhistory.setSrcRate(symbols[selectedIndex]);
        newhistory.setSrcUnit(units[selectedIndex]);
        newhistory.setSrcValue(formatAmount(new Double(input).doubleValue() ));

        newhistory.setDstName(names[otherIndex]);
        newhistory.setDstRate(symbols[otherIndex]);
        newhistory.setDstUnit(units[otherIndex]);

        // Example: input "100" with rates[otherIndex][selectedIndex] of 0.5 stores the destination
        // value "50".
        double dstval = new Double(input).doubleValue()*rates[otherIndex][selectedIndex];
        newhistory.setDstValue(formatAmount(dstval));

        history.add(newhistory);

        // Keeps the 100 newest entries, dropping the oldest from the front.
        while (history.size() > 100) {
            history.remove(0);
        }

    }


    //---------------------------------------------------------------
    public void clearHistory(ExchangeCalcActivity activity){

        // history must already exist, created by getHistory or addHistory.
        for (int i = history.size(); i > 0; i--) {

            history.remove(0);
        }
        activity.updateHistoryView();
        
    }


    //---------------------------------------------------------------
    public void removeHistoryAt(ExchangeCalcActivity activity, int position){

        // A position at or past the end is ignored; a negative one makes List.remove throw.
        if ( history.size() > position ){

            history.remove(position);

            activity.updateHistoryView();

        }

        
    }

    
    
    //---------------------------------------------------------------
    public void swapCurrencies(ExchangeCalcActivity activity){

        // Input and converted values are cleared and the views redrawn before the indices change;
        // the drums are then scrolled to match the swapped pair.
        input = "";
        entryRows.get(selectedIndex+1).setAmount(input);
        entryRows.get(selectedIndex+1).setSelected(false);

        clearConvertedValues();

        activity.updateInputView();
        activity.updateResultView();


        int tmp = otherIndex;
        otherIndex = selectedIndex;
        selectedIndex = tmp;
        entryRows.get(selectedIndex+1).setSelected(true);

        activity.scrollFirstDrum(selectedIndex);
        activity.scrollSecondDrum(otherIndex);

    }


    //---------------------------------------------------------------
    public List<ExchangeRow> getRows(){
        // Returns the live list, so changes made here appear in any adapter built on it.
        return this.entryRows;

    }
    public List<ExchangeRow> getListRows(){
        return this.listRows;

    }
    

    //---------------------------------------------------------------
    public int getSelectedIndex(){
        return selectedIndex;

    }
    

    //---------------------------------------------------------------
    public int getOtherIndex(){
        return otherIndex;

    }
    

    //---------------------------------------------------------------
    public List<ExchangeHistoryEntry> getHistory(){
        // Creates the list on first use so callers always get a non-null list, and later entries
        // go into that same list.
        if ( history == null ){
            history = new ArrayList<ExchangeHistoryEntry>();
        }

        return history;
        
    }
}
