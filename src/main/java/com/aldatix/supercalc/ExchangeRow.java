/*
 * A mutable display record for one row of a currency drum: name, symbol, unit, amount text and a
 * selected flag. ExchangeCalculator builds two lists of these, with blank rows at both ends. It
 * rewrites amount and selected as the user types and changes currencies.
 */
package com.aldatix.supercalc;

//-----------------------------------------------------------------------------
public class ExchangeRow{
    
    //---------------------------------------------------------------
    private String name;
    private String symbol;
    private String unit;
    /**
     * Display text, not a number: grouped input on entry rows, a formatted converted value on list
     * rows, and "" for a blank.
     */
    private String amount;
    /**
     * ExchangeCalculator sets it on the entry row of the selected currency and clears it on the
     * row it moves away from.
     */
    private boolean selected = false;


    //---------------------------------------------------------------
    public ExchangeRow(){

    }

    
    //---------------------------------------------------------------
    public String getName(){
        return this.name;
    }

    
    //---------------------------------------------------------------
    public void setName(String newVal){
        this.name = newVal;
    }

    
    //---------------------------------------------------------------
    public void setSelected(boolean sel){
        this.selected = sel;
    }

    
    //---------------------------------------------------------------
    public String getSymbol(){
        return this.symbol;
    }

    
    //---------------------------------------------------------------
    public void setSymbol(String newVal){
        this.symbol = newVal;
    }

    //---------------------------------------------------------------
    public String getUnit(){
        return this.unit;
    }

    
    //---------------------------------------------------------------
    public void setUnit(String newVal){
        this.unit = newVal;
    }

    //---------------------------------------------------------------
    public String getAmount(){
        return this.amount;
    }

    
    //---------------------------------------------------------------
    public void setAmount(String newVal){
        this.amount = newVal;
    }

    //---------------------------------------------------------------
    public boolean isSelected(){
        return selected;
    }

}
