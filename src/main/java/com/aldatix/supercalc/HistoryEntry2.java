/*
 * Holds one saved conversion as display strings: the source and target unit's name, symbol and
 * value. UnitConverter.saveToHistory fills it through the setters, and toHistoryString turns it
 * into one line of text. Because it is Serializable, an entry can be written and read back with
 * Java object serialization.
 */
package com.aldatix.supercalc;

import android.content.res.Resources;

import com.aldatix.supercalcGp.R;

import java.io.Serializable;

public class HistoryEntry2 implements Serializable {

    /**
     * ソース・ユニット名称
     */
    private String srcName;
    /**
     * ソース・ユニット記号
     */
    private String srcUnit;
    /**
     * ソース・ユニット値
     */
    private String srcValue;

    /**
     * ターゲット・ユニット名称
     */
    private String dstName;
    /**
     * ターゲット・ユニット記号
     */
    private String dstUnit;
    /**
     * ターゲット・ユニット値
     */
    private String dstValue;

    private int sourceIndex = 1;
    private int targetIndex = 1;

    public String getSrcName() {
        return srcName;
    }

    /**
     * ヒストリ文字列
     */
    public String toHistoryString(Resources res) {
        // Starts from the localized pattern in R.string.historyformat_unit and replaces every
        // occurrence of each placeholder, such as "__srcValue__", with the matching field. Source
        // fields are replaced first, then target fields. replaceAll reads the placeholder as a
        // regular expression. The placeholders hold only letters and underscores, so they match
        // literally.
        String rStr = res.getString(R.string.historyformat_unit);
        rStr = rStr.replaceAll("__srcName__", srcName);
        rStr = rStr.replaceAll("__srcValue__", srcValue);
        rStr = rStr.replaceAll("__srcUnit__", srcUnit);
        rStr = rStr.replaceAll("__dstName__", dstName);
        rStr = rStr.replaceAll("__dstValue__", dstValue);
        rStr = rStr.replaceAll("__dstUnit__", dstUnit);

        return rStr;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
    }

    public String getSrcUnit() {
        return srcUnit;
    }

    public void setSrcUnit(String srcUnit) {
        this.srcUnit = srcUnit;
    }

    public String getSrcValue() {
        return srcValue;
    }

    public void setSrcValue(String srcValue) {
        this.srcValue = srcValue;
    }

    public String getDstName() {
        return dstName;
    }

    public void setDstName(String dstName) {
        this.dstName = dstName;
    }

    public String getDstUnit() {
        return dstUnit;
    }

    public void setDstUnit(String dstUnit) {
        this.dstUnit = dstUnit;
    }

    public String getDstValue() {
        return dstValue;
    }

    public void setDstValue(String dstValue) {
        this.dstValue = dstValue;
    }
}
