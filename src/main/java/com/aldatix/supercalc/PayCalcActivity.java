/*
 * Runs a bill-splitting calculator screen and shows up to eight value rows, each made of a
 * clickable frame, a value text, a unit text and an icon text. Keypad clicks go to a PayCalcModel,
 * which receives the activity itself, and the public display methods here (setCellText,
 * clearDisplay, setCellCount, refreshHistory, onClickTotal) update these rows and a result dialog.
 * One row at a time is highlighted: highlightRow asks the model to select an index and then paints
 * whichever row the model reports as selected. The model's history list of ReceiptEntry objects is
 * shared with the PayHistoryAdapter behind the history ListView. It is loaded from PayCalc.dat in
 * onCreate and written back in onPause as an Integer count followed by each entry. onCreate must
 * create the model before loading history or binding views, because the callbacks and highlightRow
 * dereference both.
 */
package com.aldatix.supercalc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import com.aldatix.supercalcGp.R;

public class PayCalcActivity extends CalcActivity
{
    /**
     * Created in onCreate before anything else touches it; every other method here dereferences it
     * without a null check.
     */
    private PayCalcModel calculator;

    /**
     * Eight parallel groups follow, and the same digit in each group means the same display row;
     * the frame is the clickable area whose background shows the selection.
     */
    private View rowFrame0;
    private View rowFrame1;
    private View rowFrame2;
    private View rowFrame3;
    private View rowFrame4;
    private View rowFrame5;
    private View rowFrame6;
    private View rowFrame7;

    private TextView editValue0;
    private TextView editValue1;
    private TextView editValue2;
    private TextView editValue3;
    private TextView editValue4;
    private TextView editValue5;
    private TextView editValue6;
    private TextView editValue7;

    private TextView unitText0;
    private TextView unitText1;
    private TextView unitText2;
    private TextView unitText3;
    private TextView unitText4;
    private TextView unitText5;
    private TextView unitText6;
    private TextView unitText7;

    private TextView iconText0;
    private TextView iconText1;
    private TextView iconText2;
    private TextView iconText3;
    private TextView iconText4;
    private TextView iconText5;
    private TextView iconText6;
    private TextView iconText7;

    /**
     * From setCellCount, tableRow3 carries rows 4 and 5 and tableRow4 carries rows 6 and 7, so
     * hiding one hides both of its rows at once.
     */
    private TableRow tableRow3;
    private TableRow tableRow4;

    private ListView historyList;

    /**
     * Replaced by a new Dialog on each onClickTotal; kept as a field so the close button's
     * listener can dismiss it.
     */
    private Dialog resultDialog;
    private PayHistoryAdapter historyAdapter;

    /**
     * Passes the requested index to the model and then reads getSelectedRow back, so the model
     * decides the final selection. All rows are reset to black text on the normal background, and
     * then at most one row is repainted white on the select colour. Passing -1 is how callers
     * clear the highlight.
     */
    private void highlightRow(int selIndex)
    {
        calculator.select(this, selIndex);
        int iCompIndex = calculator.getSelectedRow();

        editValue0.setTextColor(Color.BLACK);
        unitText0.setTextColor(Color.BLACK);
        editValue1.setTextColor(Color.BLACK);
        unitText1.setTextColor(Color.BLACK);
        editValue2.setTextColor(Color.BLACK);
        unitText2.setTextColor(Color.BLACK);
        editValue3.setTextColor(Color.BLACK);
        unitText3.setTextColor(Color.BLACK);
        editValue4.setTextColor(Color.BLACK);
        unitText4.setTextColor(Color.BLACK);
        editValue5.setTextColor(Color.BLACK);
        unitText5.setTextColor(Color.BLACK);
        editValue6.setTextColor(Color.BLACK);
        unitText6.setTextColor(Color.BLACK);
        editValue7.setTextColor(Color.BLACK);
        unitText7.setTextColor(Color.BLACK);

        int resId0 = R.color.display_back_normal;
        int resId1 = R.color.display_back_normal;
        int resId2 = R.color.display_back_normal;
        int resId3 = R.color.display_back_normal;
        int resId4 = R.color.display_back_normal;
        int resId5 = R.color.display_back_normal;
        int resId6 = R.color.display_back_normal;
        int resId7 = R.color.display_back_normal;

        // No default branch: -1 or any index outside 0–7 leaves every row in the normal colours.
        switch (iCompIndex)
        {
        case 0:
            editValue0.setTextColor(Color.WHITE);
            unitText0.setTextColor(Color.WHITE);
            resId0 = R.color.display_back_select;
            break;
        case 1:
            editValue1.setTextColor(Color.WHITE);
            unitText1.setTextColor(Color.WHITE);
            resId1 = R.color.display_back_select;
            break;
        case 2:
            editValue2.setTextColor(Color.WHITE);
            unitText2.setTextColor(Color.WHITE);
            resId2 = R.color.display_back_select;
            break;
        case 3:
            editValue3.setTextColor(Color.WHITE);
            unitText3.setTextColor(Color.WHITE);
            resId3 = R.color.display_back_select;
            break;
        case 4:
            editValue4.setTextColor(Color.WHITE);
            unitText4.setTextColor(Color.WHITE);
            resId4 = R.color.display_back_select;
            break;
        case 5:
            editValue5.setTextColor(Color.WHITE);
            unitText5.setTextColor(Color.WHITE);
            resId5 = R.color.display_back_select;
            break;
        case 6:
            editValue6.setTextColor(Color.WHITE);
            unitText6.setTextColor(Color.WHITE);
            resId6 = R.color.display_back_select;
            break;
        case 7:
            editValue7.setTextColor(Color.WHITE);
            unitText7.setTextColor(Color.WHITE);
            resId7 = R.color.display_back_select;
            break;
        }

        // Colours are collected as resource ids above and applied here, so each frame gets exactly
        // one setBackgroundColor call per highlight.
        rowFrame0.setBackgroundColor(ContextCompat.getColor(this, resId0));
        rowFrame1.setBackgroundColor(ContextCompat.getColor(this, resId1));
        rowFrame2.setBackgroundColor(ContextCompat.getColor(this, resId2));
        rowFrame3.setBackgroundColor(ContextCompat.getColor(this, resId3));
        rowFrame4.setBackgroundColor(ContextCompat.getColor(this, resId4));
        rowFrame5.setBackgroundColor(ContextCompat.getColor(this, resId5));
        rowFrame6.setBackgroundColor(ContextCompat.getColor(this, resId6));
        rowFrame7.setBackgroundColor(ContextCompat.getColor(this, resId7));
    }

    @Override
    public void onItemDelete(int position)
    {
        calculator.deleteHistory(this, position);
    }

    @Override
    public void onItemAction(int position)
    {
        // The highlight is cleared first, so restoring a history entry starts with no row
        // selected.
        highlightRow(-1);
        calculator.getHistory();
        calculator.restoreHistory(this, position);
    }

    @Override
    public void onCopyItem(int position)
    {
        // no use
    }

    @Override
    public void onItemLoaded(Object obj)
    {
        // add the item to model
        ReceiptEntry item = (ReceiptEntry) obj;
        // Appends in arrival order to the same list the adapter wraps. No notifyDataSetChanged is
        // made here, so the list view only shows these items once it is bound or refreshed.
        calculator.getHistory().add(item);
    }

    /**
     * Positions outside 0–7 match no branch and are silently ignored.
     */
    public void setCellText(int position, String resPrice)
    {
        if (position == 0) editValue0.setText(resPrice);
        if (position == 1) editValue1.setText(resPrice);
        if (position == 2) editValue2.setText(resPrice);
        if (position == 3) editValue3.setText(resPrice);
        if (position == 4) editValue4.setText(resPrice);
        if (position == 5) editValue5.setText(resPrice);
        if (position == 6) editValue6.setText(resPrice);
        if (position == 7) editValue7.setText(resPrice);
    }

    /**
     * Empties the value texts only; units, icons, visibility and highlight are left as they are.
     */
    public void clearDisplay()
    {
        editValue0.setText("");
        editValue1.setText("");
        editValue2.setText("");
        editValue3.setText("");
        editValue4.setText("");
        editValue5.setText("");
        editValue6.setText("");
        editValue7.setText("");
    }

    /**
     * Needed after the model changes its history list, because the adapter was built directly on
     * calculator.getHistory().
     */
    public void refreshHistory()
    {
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Rows 0 and 1 are never hidden here; count controls rows 2–7. For example, with count 5,
     * tableRow4 is gone, tableRow3 is visible, row 5's cells are gone, and rows 3 and 2 are
     * visible, so rows 0–4 show. Whenever the selected row ends up hidden, highlightRow(-1) clears
     * the selection so it never rests on an invisible row.
     */
    public void setCellCount(int count)
    {
        // rows 6-7
        if (count > 6) {
            tableRow4.setVisibility(View.VISIBLE);
            if (count > 7) {
                editValue7.setVisibility(View.VISIBLE);
                unitText7.setVisibility(View.VISIBLE);
                iconText7.setVisibility(View.VISIBLE);
            } else {
                editValue7.setVisibility(View.GONE);
                unitText7.setVisibility(View.GONE);
                iconText7.setVisibility(View.GONE);
                int compIndex = calculator.getSelectedRow();
                if (compIndex == 7) highlightRow(-1);
            }
        } else {
            // count of 6 or less hides rows 6 and 7 together through their shared table row.
            tableRow4.setVisibility(View.GONE);
            int compIndex = calculator.getSelectedRow();
            if (compIndex == 6 || compIndex == 7) highlightRow(-1);
        }
        // rows 4-5
        if (count > 4) {
            tableRow3.setVisibility(View.VISIBLE);
            if (count > 5) {
                editValue5.setVisibility(View.VISIBLE);
                unitText5.setVisibility(View.VISIBLE);
                iconText5.setVisibility(View.VISIBLE);
            } else {
                editValue5.setVisibility(View.GONE);
                unitText5.setVisibility(View.GONE);
                iconText5.setVisibility(View.GONE);
                int compIndex = calculator.getSelectedRow();
                if (compIndex == 5) highlightRow(-1);
            }
        } else {
            // count of 4 or less hides rows 4 and 5 together through tableRow3.
            tableRow3.setVisibility(View.GONE);
            int compIndex = calculator.getSelectedRow();
            if (compIndex == 4 || compIndex == 5) highlightRow(-1);
        }
        // row 3
        if (count > 3) {
            editValue3.setVisibility(View.VISIBLE);
            unitText3.setVisibility(View.VISIBLE);
            iconText3.setVisibility(View.VISIBLE);
        } else {
            // Rows 2 and 3 have no table row of their own here, so their cells are hidden
            // individually.
            editValue3.setVisibility(View.GONE);
            unitText3.setVisibility(View.GONE);
            iconText3.setVisibility(View.GONE);
            int compIndex = calculator.getSelectedRow();
            if (compIndex == 3) highlightRow(-1);
        }
        // row 2
        if (count > 2) {
            editValue2.setVisibility(View.VISIBLE);
            unitText2.setVisibility(View.VISIBLE);
            iconText2.setVisibility(View.VISIBLE);
        } else {
            editValue2.setVisibility(View.GONE);
            unitText2.setVisibility(View.GONE);
            iconText2.setVisibility(View.GONE);
            int compIndex = calculator.getSelectedRow();
            if (compIndex == 2) highlightRow(-1);
        }
    }

    /**
     * Pay word by pay type: zero gives pay_word1, positive gives pay_word2, negative gives pay_word3.
     */
    public String getPayWord(int payType)
    {
        String resStr = null;
        if (payType == 0) {
            resStr = getString(R.string.pay_word1);
        } else if (payType > 0) {
            resStr = getString(R.string.pay_word2);
        } else {
            resStr = getString(R.string.pay_word3);
        }
        return resStr;
    }

    @Override
    public void onHistoryCleared()
    {
        calculator.clearHistory(this);
    }

    @Override
    public void onHintShown()
    {
        // The layout may have no hintView, so the background is set only when the view is found.
        View hintView = findViewById(R.id.hintView);
        if (hintView != null) {
            CalcUtils.setBackgroundResource(hintView, R.drawable.back_help_pay, this);
        }
    }

    @Override
    public void onFrontViewShown()
    {
        // Scrolls to the last, newest entry; an empty history leaves the list position alone.
        int iTotal = calculator.getHistory().size();
        if (iTotal > 0) {
            historyList.setSelection(iTotal - 1);
        }
    }

    public void onClickKeypad(View view)
    {
        // While canNavigate() is false, every keypad press is dropped before the button id is
        // read.
        if (!canNavigate())
            return;

        final int id = view.getId();

        // Digit keys pass their face value straight to the model.
        if (id == R.id.btn_7) {
            calculator.inputDigit(this, 7);
        } else if (id == R.id.btn_8) {
            calculator.inputDigit(this, 8);
        } else if (id == R.id.btn_9) {
            calculator.inputDigit(this, 9);
        } else if (id == R.id.btn_4) {
            calculator.inputDigit(this, 4);
        } else if (id == R.id.btn_5) {
            calculator.inputDigit(this, 5);
        } else if (id == R.id.btn_6) {
            calculator.inputDigit(this, 6);
        } else if (id == R.id.btn_1) {
            calculator.inputDigit(this, 1);
        } else if (id == R.id.btn_2) {
            calculator.inputDigit(this, 2);
        } else if (id == R.id.btn_3) {
            calculator.inputDigit(this, 3);
        } else if (id == R.id.btn_0) {
            calculator.inputDigit(this, 0);

        } else if (id == R.id.btn_ac) {

            // AC resets the whole calculation through the model.
            calculator.clearAll(this);

        } else if (id == R.id.btn_dec) {

            // The dec and inc keys change the number of entries (removeEntry and addEntry), not a
            // decimal value.
            calculator.removeEntry(this);

        } else if (id == R.id.btn_equal) {

            // The equals key runs splitBill rather than a plain arithmetic result.
            calculator.splitBill(this);

        } else if (id == R.id.btn_mul) {

            // Operators are sent as numeric codes, 8 for multiply, 7 for subtract and 6 for add;
            // the model interprets them.
            calculator.inputOperator(this, 8);

        } else if (id == R.id.btn_period) {

            // addDecimalPoint is passed to the model whatever the locale; decimal mode is set on
            // the model in onCreate.
            calculator.addDecimalPoint(this);

        } else if (id == R.id.btn_sub) {

            calculator.inputOperator(this, 7);

        } else if (id == R.id.btn_add) {

            calculator.inputOperator(this, 6);
        } else if (id == R.id.btn_left) {

            // The left-arrow key deletes the last input character through the model.
            calculator.backspace(this);

        } else if (id == R.id.btn_inc) {

            calculator.addEntry(this);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When redirectIfNeeded returns true, onCreate stops here, so no model, views or listeners
        // are set up for this instance.
        if (redirectIfNeeded()) return;
        initCalc(10);

        // init value

        calculator = new PayCalcModel();
        // Decimal mode is off for a Japanese locale and on for any other locale.
        if (CalcUtils.isJapaneseLocale()) {
            // Decimal mode is chosen once per creation from the locale; it is not re-checked if
            // the locale changes later.
            calculator.setDecimalMode(false);
        } else {
            calculator.setDecimalMode(true);
        }
        // Must follow model creation, because onItemLoaded adds each loaded entry to
        // calculator.getHistory().
        loadHistory("PayCalc.dat");

        // to panelView

        historyList = (ListView) findViewById(R.id.list_history);

        // All row views are bound before highlightRow runs at the end of onCreate, since
        // highlightRow touches every one of them.
        rowFrame0 = findViewById(R.id.frame_value0);
        editValue0 = (TextView) findViewById(R.id.edit_value0);
        unitText0 = (TextView) findViewById(R.id.unit_value0);
        iconText0 = (TextView) findViewById(R.id.icon_value0);
        rowFrame1 = findViewById(R.id.frame_value1);
        editValue1 = (TextView) findViewById(R.id.edit_value1);
        unitText1 = (TextView) findViewById(R.id.unit_value1);
        iconText1 = (TextView) findViewById(R.id.icon_value1);
        rowFrame2 = findViewById(R.id.frame_value2);
        editValue2 = (TextView) findViewById(R.id.edit_value2);
        unitText2 = (TextView) findViewById(R.id.unit_value2);
        iconText2 = (TextView) findViewById(R.id.icon_value2);
        rowFrame3 = findViewById(R.id.frame_value3);
        editValue3 = (TextView) findViewById(R.id.edit_value3);
        unitText3 = (TextView) findViewById(R.id.unit_value3);
        iconText3 = (TextView) findViewById(R.id.icon_value3);
        tableRow3 = (TableRow) findViewById(R.id.tableRow3);
        rowFrame4 = findViewById(R.id.frame_value4);
        editValue4 = (TextView) findViewById(R.id.edit_value4);
        unitText4 = (TextView) findViewById(R.id.unit_value4);
        iconText4 = (TextView) findViewById(R.id.icon_value4);
        rowFrame5 = findViewById(R.id.frame_value5);
        editValue5 = (TextView) findViewById(R.id.edit_value5);
        unitText5 = (TextView) findViewById(R.id.unit_value5);
        iconText5 = (TextView) findViewById(R.id.icon_value5);
        tableRow4 = (TableRow) findViewById(R.id.tableRow4);
        rowFrame6 = findViewById(R.id.frame_value6);
        editValue6 = (TextView) findViewById(R.id.edit_value6);
        unitText6 = (TextView) findViewById(R.id.unit_value6);
        iconText6 = (TextView) findViewById(R.id.icon_value6);
        rowFrame7 = findViewById(R.id.frame_value7);
        editValue7 = (TextView) findViewById(R.id.edit_value7);
        unitText7 = (TextView) findViewById(R.id.unit_value7);
        iconText7 = (TextView) findViewById(R.id.icon_value7);

        // A tap on any frame asks the model to select that row index (0–7 across the eight
        // listeners).
        rowFrame0.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                highlightRow(0);
            }
        });
        rowFrame1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                highlightRow(1);
            }
        });
        rowFrame2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                highlightRow(2);
            }
        });
        rowFrame3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                highlightRow(3);
            }
        });
        rowFrame4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                highlightRow(4);
            }
        });
        rowFrame5.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                highlightRow(5);
            }
        });
        rowFrame6.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                highlightRow(6);
            }
        });
        rowFrame7.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                highlightRow(7);
            }
        });

        // The adapter wraps the model's own list rather than a snapshot, which is why
        // refreshHistory and onClickTotal only need notifyDataSetChanged.
        historyAdapter = new PayHistoryAdapter(this, android.R.layout.simple_list_item_1, calculator.getHistory());

        historyList.setAdapter(historyAdapter);
        historyList.setScrollingCacheEnabled(false);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> list, View view, int position, long id)
            {
                // The tapped entry is formatted with the app resources into receipt text, and that
                // text is shown in the item menu for its list position.
                ReceiptEntry entry = (ReceiptEntry) list.getItemAtPosition(position);
                String strVal = entry.formatReceipt(getResources());
                showItemMenu(position, strVal);
            }
        });

        // init highlight

        highlightRow(0);
    }

    /**
     * Each pause overwrites PayCalc.dat in private mode. The file layout is one Integer count,
     * then that many ReceiptEntry objects written with writeObject, so a reader must read the
     * count first and then read exactly that many objects.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        List<ReceiptEntry> itemList = calculator.getHistory();
        if (itemList != null) {
            try {
                FileOutputStream fos = openFileOutput("PayCalc.dat", MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // The count is boxed as an Integer, so it is written as a serialized object, not
                // as a raw int.
                Integer iItemCount = itemList.size();
                oos.writeObject(iItemCount);
                for (int ii = 0; ii < iItemCount; ii++) {
                    oos.writeObject(itemList.get(ii));
                }
                // Closing the ObjectOutputStream flushes it and also closes the FileOutputStream
                // beneath it. Any exception during the save is caught and ignored.
                oos.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Runs each time the window gains focus, when views have been laid out and have real widths.
     * It reloads the fonts from assets, sizes the key labels, and then re-applies row visibility
     * with setCellCount(calculator.getRowCount()).
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus)
            return;

        // set the font
        Typeface rmFont = Typeface.createFromAsset(getAssets(), CalcUtils.getRegularFontPath());
        // keypad buttons
        float btnTextSize = ((Button) findViewById(R.id.btn_7)).getWidth() / 3.0f;
        // btnTextSize is one third of btn_7's measured width; for example, a 240-pixel button
        // gives 80.0 for every key, so all keys share btn_7's size.
        setButtonTypeface(R.id.btn_7, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_8, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_9, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_4, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_5, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_6, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_1, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_2, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_3, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_0, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_period, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_mul, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_sub, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_add, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_ac, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_left, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_inc, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_dec, rmFont, btnTextSize);
        setButtonTypeface(R.id.btn_equal, rmFont, btnTextSize);

        // The medium font is applied to the value, unit and icon texts of all eight rows,
        // including any that setCellCount hides.
        Typeface mdFont = Typeface.createFromAsset(getAssets(), CalcUtils.getMediumFontPath());
        setTextViewTypeface(R.id.edit_value0, mdFont);
        setTextViewTypeface(R.id.edit_value1, mdFont);
        setTextViewTypeface(R.id.edit_value2, mdFont);
        setTextViewTypeface(R.id.edit_value3, mdFont);
        setTextViewTypeface(R.id.edit_value4, mdFont);
        setTextViewTypeface(R.id.edit_value5, mdFont);
        setTextViewTypeface(R.id.edit_value6, mdFont);
        setTextViewTypeface(R.id.edit_value7, mdFont);
        // Under a Japanese locale, the unit labels keep their default typeface.
        if (!CalcUtils.isJapaneseLocale()) {
            setTextViewTypeface(R.id.unit_value0, mdFont);
            setTextViewTypeface(R.id.unit_value1, mdFont);
            setTextViewTypeface(R.id.unit_value2, mdFont);
            setTextViewTypeface(R.id.unit_value3, mdFont);
            setTextViewTypeface(R.id.unit_value4, mdFont);
            setTextViewTypeface(R.id.unit_value5, mdFont);
            setTextViewTypeface(R.id.unit_value6, mdFont);
            setTextViewTypeface(R.id.unit_value7, mdFont);
        }
        setTextViewTypeface(R.id.icon_value0, mdFont);
        setTextViewTypeface(R.id.icon_value1, mdFont);
        setTextViewTypeface(R.id.icon_value2, mdFont);
        setTextViewTypeface(R.id.icon_value3, mdFont);
        setTextViewTypeface(R.id.icon_value4, mdFont);
        setTextViewTypeface(R.id.icon_value5, mdFont);
        setTextViewTypeface(R.id.icon_value6, mdFont);
        setTextViewTypeface(R.id.icon_value7, mdFont);

        // display

        setCellCount(calculator.getRowCount());
    }

    /**
     * Builds a new result dialog each time; the popup flag stops a second dialog from opening
     * while one is showing. Rows 0 and 1 are always filled, and row i from 2 to 7 is filled only
     * when getRowCount() > i, otherwise its table row is hidden. For example, with 3 rows, values
     * 0–2 are shown and tableRowValue3 through tableRowValue7 are hidden.
     */
    public void onClickTotal()
    {
        if (isPopupShowing())
            return;
        // The flag is set before the dialog exists and is cleared only by the dismiss listener
        // below.
        setPopupShowing(true);

        resultDialog = new Dialog(this, R.style.calclist_style);
        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resultDialog.setContentView(R.layout.dialog_pay_result);

        // dialog width: 95% of the screen width
        double sclrate = 0.95;
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Width is 95% of the screen, truncated to an int; a 1080-pixel-wide screen gives
        // (int)1026.0 = 1026.
        int iDialogWidth = (int) (metrics.widthPixels * sclrate);
        // The window attributes are changed and then written back with setAttributes so the new
        // width takes effect.
        WindowManager.LayoutParams prm = resultDialog.getWindow().getAttributes();
        prm.width = iDialogWidth;
        resultDialog.getWindow().setAttributes(prm);

        // set the listener

        View.OnClickListener runClose = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Dismissing fires the OnDismissListener set below, which clears the popup flag.
                resultDialog.dismiss();
            }
        };
        resultDialog.findViewById(R.id.result_close).setOnClickListener(runClose);

        // set the font
        Typeface bdFont = Typeface.createFromAsset(getAssets(), CalcUtils.getBoldFontPath());
        Typeface mdFont = Typeface.createFromAsset(getAssets(), CalcUtils.getMediumFontPath());

        // set the value
        TextView resWordText = null;
        TextView resValText = null;
        TextView resSymText = null;

        // Row count from the model decides how many result rows are filled below.
        int iItems = calculator.getRowCount();
        resValText = (TextView) resultDialog.findViewById(R.id.edit_value0);
        resValText.setText(calculator.getResultText(0));
        resValText.setTypeface(bdFont);
        resWordText = (TextView) resultDialog.findViewById(R.id.str_value0);
        // The pay type's sign selects the word through getPayWord.
        resWordText.setText(getPayWord(calculator.getPayType(0)));
        resSymText = (TextView) resultDialog.findViewById(R.id.icon_value0);
        resSymText.setTypeface(mdFont);
        resValText = (TextView) resultDialog.findViewById(R.id.edit_value1);
        resValText.setText(calculator.getResultText(1));
        resValText.setTypeface(bdFont);
        resWordText = (TextView) resultDialog.findViewById(R.id.str_value1);
        resWordText.setText(getPayWord(calculator.getPayType(1)));
        resSymText = (TextView) resultDialog.findViewById(R.id.icon_value1);
        resSymText.setTypeface(mdFont);
        // The result layout has fixed rows 2–7, and each one is either filled or hidden; none is
        // left half-filled.
        if (iItems > 2) {
            resValText = (TextView) resultDialog.findViewById(R.id.edit_value2);
            resValText.setText(calculator.getResultText(2));
            resValText.setTypeface(bdFont);
            resWordText = (TextView) resultDialog.findViewById(R.id.str_value2);
            resWordText.setText(getPayWord(calculator.getPayType(2)));
            resSymText = (TextView) resultDialog.findViewById(R.id.icon_value2);
            resSymText.setTypeface(mdFont);
        } else {
            View tableRow = resultDialog.findViewById(R.id.tableRowValue2);
            tableRow.setVisibility(View.GONE);
        }
        if (iItems > 3) {
            resValText = (TextView) resultDialog.findViewById(R.id.edit_value3);
            resValText.setText(calculator.getResultText(3));
            resValText.setTypeface(bdFont);
            resWordText = (TextView) resultDialog.findViewById(R.id.str_value3);
            resWordText.setText(getPayWord(calculator.getPayType(3)));
            resSymText = (TextView) resultDialog.findViewById(R.id.icon_value3);
            resSymText.setTypeface(mdFont);
        } else {
            View tableRow = resultDialog.findViewById(R.id.tableRowValue3);
            tableRow.setVisibility(View.GONE);
        }
        if (iItems > 4) {
            resValText = (TextView) resultDialog.findViewById(R.id.edit_value4);
            resValText.setText(calculator.getResultText(4));
            resValText.setTypeface(bdFont);
            resWordText = (TextView) resultDialog.findViewById(R.id.str_value4);
            resWordText.setText(getPayWord(calculator.getPayType(4)));
            resSymText = (TextView) resultDialog.findViewById(R.id.icon_value4);
            resSymText.setTypeface(mdFont);
        } else {
            View tableRow = resultDialog.findViewById(R.id.tableRowValue4);
            tableRow.setVisibility(View.GONE);
        }
        if (iItems > 5) {
            resValText = (TextView) resultDialog.findViewById(R.id.edit_value5);
            resValText.setText(calculator.getResultText(5));
            resValText.setTypeface(bdFont);
            resWordText = (TextView) resultDialog.findViewById(R.id.str_value5);
            resWordText.setText(getPayWord(calculator.getPayType(5)));
            resSymText = (TextView) resultDialog.findViewById(R.id.icon_value5);
            resSymText.setTypeface(mdFont);
        } else {
            View tableRow = resultDialog.findViewById(R.id.tableRowValue5);
            tableRow.setVisibility(View.GONE);
        }
        if (iItems > 6) {
            resValText = (TextView) resultDialog.findViewById(R.id.edit_value6);
            resValText.setText(calculator.getResultText(6));
            resValText.setTypeface(bdFont);
            resWordText = (TextView) resultDialog.findViewById(R.id.str_value6);
            resWordText.setText(getPayWord(calculator.getPayType(6)));
            resSymText = (TextView) resultDialog.findViewById(R.id.icon_value6);
            resSymText.setTypeface(mdFont);
        } else {
            View tableRow = resultDialog.findViewById(R.id.tableRowValue6);
            tableRow.setVisibility(View.GONE);
        }
        if (iItems > 7) {
            resValText = (TextView) resultDialog.findViewById(R.id.edit_value7);
            resValText.setText(calculator.getResultText(7));
            resValText.setTypeface(bdFont);
            resWordText = (TextView) resultDialog.findViewById(R.id.str_value7);
            resWordText.setText(getPayWord(calculator.getPayType(7)));
            resSymText = (TextView) resultDialog.findViewById(R.id.icon_value7);
            resSymText.setTypeface(mdFont);
        } else {
            View tableRow = resultDialog.findViewById(R.id.tableRowValue7);
            tableRow.setVisibility(View.GONE);
        }

        // show
        resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Every way of closing the dialog, including the close button, ends here, so the
                // next onClickTotal can open a dialog again.
                setPopupShowing(false);
            }
        });
        // show() returns at once; the lines below run while the dialog is already showing.
        resultDialog.show();

        // reset color

        historyAdapter.notifyDataSetChanged();
        // The history view is refreshed and the row highlight cleared, so a new entry after the
        // total starts with no selected row.
        highlightRow(-1);
    }
}
