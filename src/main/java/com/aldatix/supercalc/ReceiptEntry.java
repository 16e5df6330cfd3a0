/*
 * Stores up to eight cells of a receipt, each with an input text, a display text and an integer
 * share, and renders them as text through an Android string resource. Callers set count and fill
 * cells 0 to count-1 through the indexed setters. formatReceipt then walks those cells in order,
 * and formatLine fills a format template with each cell's number, display text and a word picked
 * from the sign of its share. Indexes outside 0 to 7 are ignored by the setters and read back as 0
 * or an empty string.
 */
package com.aldatix.supercalc;

import android.content.res.Resources;

import com.aldatix.supercalcGp.R;

import java.io.Serializable;

public class ReceiptEntry implements Serializable {
    /**
     * Number of cells formatReceipt prints. Nothing here limits it to eight, and cells past 7 read
     * as an empty display text and a zero share.
     */
    private int count;
    private String displayText0;
    private String displayText1;
    private String displayText2;
    private String displayText3;
    private String displayText4;
    private String displayText5;
    private String displayText6;
    private String displayText7;
    private String inputText0;
    private String inputText1;
    private String inputText2;
    private String inputText3;
    private String inputText4;
    private String inputText5;
    private String inputText6;
    private String inputText7;
    private int share0;
    private int share1;
    private int share2;
    private int share3;
    private int share4;
    private int share5;
    private int share6;
    private int share7;
    private int unitCount = 1;
    private int unitSize = 1;

    public ReceiptEntry() {
    }

    public String formatReceipt(Resources res) {
        String receipt = formatLine(res, 0);
        for (int i = 1; i < this.count; i++) {
            StringBuilder sb = new StringBuilder();
            sb.append(receipt);
            sb.append(formatLine(res, i));
            receipt = sb.toString();
        }
        return receipt;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * An index outside 0 to 7 gives 0, which signWord renders with the settled word.
     */
    public int getShare(int cell) {
        switch (cell) {
            case 0:
                return this.share0;
            case 1:
                return this.share1;
            case 2:
                return this.share2;
            case 3:
                return this.share3;
            case 4:
                return this.share4;
            case 5:
                return this.share5;
            case 6:
                return this.share6;
            case 7:
                return this.share7;
            default:
                return 0;
        }
    }

    /**
     * The checks are independent ifs, so at most one field matches, and an index outside 0 to 7
     * changes nothing.
     */
    public void setShare(int cell, int share) {
        if (cell == 0) {
            this.share0 = share;
        }
        if (cell == 1) {
            this.share1 = share;
        }
        if (cell == 2) {
            this.share2 = share;
        }
        if (cell == 3) {
            this.share3 = share;
        }
        if (cell == 4) {
            this.share4 = share;
        }
        if (cell == 5) {
            this.share5 = share;
        }
        if (cell == 6) {
            this.share6 = share;
        }
        if (cell == 7) {
            this.share7 = share;
        }
    }

    /**
     * A cell that was never set returns null, while an index outside 0 to 7 returns an empty
     * string.
     */
    public String getInputText(int cell) {
        switch (cell) {
            case 0:
                return this.inputText0;
            case 1:
                return this.inputText1;
            case 2:
                return this.inputText2;
            case 3:
                return this.inputText3;
            case 4:
                return this.inputText4;
            case 5:
                return this.inputText5;
            case 6:
                return this.inputText6;
            case 7:
                return this.inputText7;
            default:
                return "";
        }
    }

    public void setInputText(int cell, String text) {
        if (cell == 0) {
            this.inputText0 = text;
        }
        if (cell == 1) {
            this.inputText1 = text;
        }
        if (cell == 2) {
            this.inputText2 = text;
        }
        if (cell == 3) {
            this.inputText3 = text;
        }
        if (cell == 4) {
            this.inputText4 = text;
        }
        if (cell == 5) {
            this.inputText5 = text;
        }
        if (cell == 6) {
            this.inputText6 = text;
        }
        if (cell == 7) {
            this.inputText7 = text;
        }
    }

    /**
     * Every cell that formatLine prints must have its display text set. A null here is passed to
     * replaceAll as the replacement, which throws NullPointerException.
     */
    public String getDisplayText(int cell) {
        switch (cell) {
            case 0:
                return this.displayText0;
            case 1:
                return this.displayText1;
            case 2:
                return this.displayText2;
            case 3:
                return this.displayText3;
            case 4:
                return this.displayText4;
            case 5:
                return this.displayText5;
            case 6:
                return this.displayText6;
            case 7:
                return this.displayText7;
            default:
                return "";
        }
    }

    public void setDisplayText(int cell, String text) {
        if (cell == 0) {
            this.displayText0 = text;
        }
        if (cell == 1) {
            this.displayText1 = text;
        }
        if (cell == 2) {
            this.displayText2 = text;
        }
        if (cell == 3) {
            this.displayText3 = text;
        }
        if (cell == 4) {
            this.displayText4 = text;
        }
        if (cell == 5) {
            this.displayText5 = text;
        }
        if (cell == 6) {
            this.displayText6 = text;
        }
        if (cell == 7) {
            this.displayText7 = text;
        }
    }

    // 0 = settled, positive = pays, negative = receives
    public String signWord(Resources res, int share) {
        // Only the sign of share matters; splitBill stores -1, 0 or 1.
        return res.getString(share == 0 ? R.string.pay_word1 : share > 0 ? R.string.pay_word2 : R.string.pay_word3);
    }

    /**
     * Each placeholder is replaced through replaceAll, so the display text is read as a regex
     * replacement string. A dollar sign or backslash in it is not inserted literally. The number
     * is one-based, so idx 0 fills _stNo_ with "1".
     */
    public String formatLine(Resources res, int idx) {
        return res.getString(R.string.historyformat_pay).replaceAll("_stNo_", String.valueOf(idx + 1)).replaceAll("_stValue_", getDisplayText(idx)).replaceAll("_stSign_", signWord(res, getShare(idx)));
    }
}
