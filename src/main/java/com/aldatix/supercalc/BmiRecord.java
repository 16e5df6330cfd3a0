/*
 * Holds one saved BMI calculation as strings formatted when it was saved. The unit system decides
 * whether the height is the cm title or the feet and inches pair. It is Serializable, so its
 * fields are written out with the record. formatSummary builds a text summary from a string
 * resource template by replacing placeholders.
 */
package com.aldatix.supercalc;

import android.content.res.Resources;

import com.aldatix.supercalcGp.R;

import java.io.Serializable;

public class BmiRecord implements Serializable {

    /**
     * Both start at 1 and are serialized with the record, since they are ordinary instance fields.
     */
    private int    formatVersion    = 1;

    private int    recordVersion    = 1;

    private int    unitSystem;

    // metric height (cm)
    private String title;
    
    private String heightFeet;
    private String heightInches;
    
    private String weight;
    private String bmi;
    private String proper;
    private String diff;


    public String getTitle() {
        return title;
    }

    /**
     * Picks the metric or feet/inch template and replaces each placeholder with the stored
     * strings. String.replaceAll throws NullPointerException if a value used by the chosen branch
     * is null.
     */
    public String formatSummary(Resources res) {

        String format;
        if (unitSystem == BmiCalculator.UNIT_METRIC) {
            format = res.getString(R.string.historyformat_bmi1);

            format = format.replaceAll("__height__", title);
        } else {
            format = res.getString(R.string.historyformat_bmi2);

            format = format.replaceAll("__heightFt__", heightFeet);

            format = format.replaceAll("__heightIn__", heightInches);
        }

        // Weight and the results are filled in for both templates.
        format = format.replaceAll("__weight__", weight);
        format = format.replaceAll("__bmi__", bmi);
        format = format.replaceAll("__proper__", proper);
        format = format.replaceAll("__diff__", diff);

        return format;
    }

    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public String getProper() {
        return proper;
    }

    public void setProper(String proper) {
        this.proper = proper;
    }

    public String getDiff() {
        return diff;
    }

    public void setDiff(String diff) {
        this.diff = diff;
    }

    public int getUnitSystem() {

        return unitSystem;

    }

    public void setHeightFeet(String feet) {
        this.heightFeet = feet;
    }

    public String getHeightFeet() {
        return heightFeet;
    }
    
    public void setHeightInches(String inches) {
        this.heightInches = inches;
    }

    public String getHeightInches() {
        return heightInches;
    }

}

//End of file.
