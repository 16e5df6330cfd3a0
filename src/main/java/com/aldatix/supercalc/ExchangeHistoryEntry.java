/*
 * A serializable history record of one conversion, holding display strings for the source and
 * destination currency: name, symbol (kept in the rate field), unit and formatted amount.
 * ExchangeCalculator.addHistory fills it through the setters. formatEntry turns it into a line of
 * text from the historyformat_exchange string resource.
 */
package com.aldatix.supercalc;

import android.content.res.Resources;

import com.aldatix.supercalcGp.R;

import java.io.Serializable;

//-----------------------------------------------------------------------------
public class ExchangeHistoryEntry implements Serializable{
    
    //---------------------------------------------------------------
    private String srcName;
    /**
     * Holds the currency symbol that addHistory passes in, not a numeric rate.
     */
    private String srcRate;
    private String srcUnit;
    private String srcValue;

    private int srcIndex = 1;

    private String dstName;
    private String dstRate;
    private String dstUnit;
    private String dstValue;

    private int dstIndex = 1;


    //---------------------------------------------------------------
    public ExchangeHistoryEntry(){

    }

    
    //---------------------------------------------------------------
    public String getSrcName(){
        return this.srcName;
    }

    //---------------------------------------------------------------
    public String formatEntry(Resources res){
        String format = "";

        format = res.getString(R.string.historyformat_exchange);

        // Placeholders are regex patterns and values are replacement patterns, so a '$' or '\' in
        // a value is read as a group reference or escape rather than copied.
        format = format.replaceAll("__srcName__", srcName);
        format = format.replaceAll("__srcUnit__", srcUnit);

        format = format.replaceAll("__srcValue__", srcValue);
        format = format.replaceAll("__dstName__", dstName);
        format = format.replaceAll("__dstUnit__", dstUnit);
        format = format.replaceAll("__dstValue__", dstValue);

        return format;

    }

    
    //---------------------------------------------------------------
    public void setSrcName(String newVal){
        this.srcName = newVal;
    }

    //---------------------------------------------------------------
    public String getSrcRate(){
        return this.srcRate;
    }

    
    //---------------------------------------------------------------
    public void setSrcRate(String newVal){
        this.srcRate = newVal;
    }

    //---------------------------------------------------------------
    public String getSrcUnit(){
        return this.srcUnit;
    }

    
    //---------------------------------------------------------------
    public void setSrcUnit(String newVal){
        this.srcUnit = newVal;
    }

    //---------------------------------------------------------------
    public String getSrcValue(){
        return this.srcValue;
    }

    
    //---------------------------------------------------------------
    public void setSrcValue(String newVal){
        // Expects text that is already formatted, such as the output of
        // ExchangeCalculator.formatAmount.
        this.srcValue = newVal;
    }

    //---------------------------------------------------------------
    public String getDstName(){
        return this.dstName;
    }

    
    //---------------------------------------------------------------
    public void setDstName(String newVal){
        this.dstName = newVal;
    }

    //---------------------------------------------------------------
    public String getDstRate(){
        return this.dstRate;
    }

    
    //---------------------------------------------------------------
    public void setDstRate(String newVal){
        this.dstRate = newVal;
    }

    //---------------------------------------------------------------
    public String getDstUnit(){
        return this.dstUnit;
    }

    
    //---------------------------------------------------------------
    public void setDstUnit(String newVal){
        this.dstUnit = newVal;
    }

    //---------------------------------------------------------------
    public String getDstValue(){
        return this.dstValue;
    }

    
    //---------------------------------------------------------------
    public void setDstValue(String newVal){
        this.dstValue = newVal;
    }

}
