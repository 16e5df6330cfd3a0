/*
 * Drives a bill-splitting calculator screen whose fields are a total value, a standard head count,
 * an optional low-payment row (count and value) and an optional fixed-payment row (count and
 * value). Keypad presses go to a DutchCalculator, which holds the input state, the selected field,
 * the rounding mode and the history list; the activity's show and set methods write text into the
 * matching fields, and selectField colours whichever field the calculator reports as selected. The
 * history list is shared by reference between the calculator and the list adapter, so the adapter
 * must be notified after the list changes. History is read from DutchCalc.dat in onCreate and
 * written back to it in onPause as a count followed by each entry.
 */
package com.aldatix.supercalc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Screen for the split calculator, built on CalcActivity, which supplies the popup flag,
 * navigation checks, history loading and font helpers used below.
 */
public class DutchCalcActivity extends CalcActivity {

	/**
	 * Shows the calculator's history list through historyAdapter; tapping an item opens an item
	 * menu for that position.
	 */
	private ListView historyList;
private View fixedValueFrame;
private View fixedNumberFrame;
private View lowValueFrame;
private View lowNumberFrame;
private View standardNumberFrame;
private View totalFrame;
private TextView fixedNumberUnit;
private TextView lowNumberUnit;
private TextView standardNumberUnit;
private TextView totalUnitText;
private TextView fixedValueText;
private TextView fixedValueUnit;
private TextView fixedNumberText;
private TextView lowValueSign;
private TextView lowValueUnit;
private TextView lowValueText;
private TextView standardValueText;
private TextView totalValueText;
private TextView totalNumberText;
private TextView lowNumberText;
private TextView standardNumberText;
/**
 * The two rows below are hidden with View.GONE when the low or fixed payment option is off, and
 * shown again when it is on.
 */
private TableRow lowRow;
private TableRow fixedRow;

	/**
	 * Wraps the very list returned by calculator.getHistory(), so additions, deletions and loads
	 * made on that list only appear after notifyDataSetChanged.
	 */
	private DutchHistoryAdapter historyAdapter;

	/**
	 * Owns the input values, the selected field number, the rounding mode and the history entries;
	 * created in onCreate before any view wiring that reads from it.
	 */
	private DutchCalculator calculator;

	/**
	 * Replaced by a new Dialog on each showResultDialog call; kept as a field so the close
	 * button's listener can dismiss it.
	 */
	private Dialog resultDialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When a redirect happens, setup stops here, so none of the view fields or the calculator
        // are assigned for this instance.
        if (redirectIfNeeded()) {
            return;
        } 

        initCalc(7);
        
        calculator = new DutchCalculator();
        // Decimal input is turned off under a Japanese locale and on for every other locale.
        calculator.setDecimalMode(!CalcUtils.isJapaneseLocale());

        // History is loaded before the adapter is created at the end of onCreate, so the list view
        // starts out with the stored entries.
        loadHistory("DutchCalc.dat");

        historyList = (ListView) findViewById(R.id.list_history);

        totalNumberText = (TextView) findViewById(R.id.edit_total_number);

        totalFrame = findViewById(R.id.frame_total_value);
        totalValueText = (TextView) findViewById(R.id.edit_total_value);
        totalUnitText = (TextView) findViewById(R.id.unit_total_value);

        standardNumberFrame = findViewById(R.id.frame_standard_number);
        standardNumberText = (TextView) findViewById(R.id.edit_standard_number);
        standardNumberUnit = (TextView) findViewById(R.id.unit_standard_number);
        standardValueText = (TextView) findViewById(R.id.edit_standard_value);

        lowRow = (TableRow) findViewById(R.id.tableRow3);

        lowNumberFrame = findViewById(R.id.frame_low_number);
        lowNumberText = (TextView) findViewById(R.id.edit_low_number);
        lowNumberUnit = (TextView) findViewById(R.id.unit_low_number);

        lowValueFrame = findViewById(R.id.frame_low_value);
        lowValueText = (TextView) findViewById(R.id.edit_low_value);
        lowValueUnit = (TextView) findViewById(R.id.unit_low_value);
        lowValueSign = (TextView) findViewById(R.id.sign_low_value);

        fixedRow = (TableRow) findViewById(R.id.tableRow4);

        fixedNumberFrame = findViewById(R.id.frame_fixed_number);
        fixedNumberText = (TextView) findViewById(R.id.edit_fixed_number);
        fixedNumberUnit = (TextView) findViewById(R.id.unit_fixed_number);

        fixedValueFrame = findViewById(R.id.frame_fixed_value);
        fixedValueText = (TextView) findViewById(R.id.edit_fixed_value);
        fixedValueUnit = (TextView) findViewById(R.id.unit_fixed_value);

        // Each frame selects its own field number through selectField: total 1, standard number
        // 2, low number 3, low value 4, fixed number 5, fixed value 6.
        totalFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTotalValue();
            }
        });

        standardNumberFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectStandardNumber();
            }
        });

        lowNumberFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLowNumber();
            }
        });

        lowValueFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLowValue();
            }
        });

        fixedNumberFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFixedNumber();
            }
        });

        fixedValueFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFixedValue();
            }
        });

        // Lights up the rounding button that matches the calculator's starting rounding mode.
        highlightUnit(calculator.getRoundingMode());

        historyAdapter = new DutchHistoryAdapter(this, android.R.layout.simple_list_item_1, calculator.getHistory());
        historyList.setAdapter(historyAdapter);

        historyList.setScrollingCacheEnabled(false);

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry's display text is built from resources and handed, with its position,
                // to the item menu.
                DutchHistoryEntry entry = (DutchHistoryEntry) parent.getItemAtPosition(position);
                String text = entry.buildHistoryText(getResources());
                showItemMenu(position, text);
            }
        });

        // The total value field starts selected, so the first digits typed go into it.
        selectField(1);
    }

    /** 
     * Saves the history entries to DutchCalc.dat.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Saved as an Integer count followed by that many entry objects, in list order; reading
        // the file back needs the same order.
        List<DutchHistoryEntry> history = calculator.getHistory();
        if (history != null) {
            // MODE_PRIVATE replaces any earlier file, and any exception while writing is caught
            // and ignored, leaving whatever had been written up to that point.
            try (FileOutputStream fileOut = openFileOutput("DutchCalc.dat", Context.MODE_PRIVATE)) {
                ObjectOutputStream out = new ObjectOutputStream(fileOut);
                Integer size = Integer.valueOf(history.size());
                out.writeObject(size);
                for (int i = 0; i < size.intValue(); i++) {
                    DutchHistoryEntry entry = history.get(i);
                    out.writeObject(entry);
                }
                // Closing the object stream flushes its buffered data before try-with-resources
                // closes the underlying file stream.
                out.close();
            } catch (Exception ex) {
                // do nothing
            }
        }
    }

    /** 
     * Called when the current window attached to the window manager got the focus.
     *
     * @param hasFocus true if the window is now focused, false otherwise
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Fonts and sizes are set only when the window gains focus, because button widths are
        // known only once layout has run.
        if (hasFocus) {
            final Typeface regularFont = Typeface.createFromAsset(getAssets(), CalcUtils.getRegularFontPath());
            // Key text size is a third of the 7 button's width; for example, a 180-pixel-wide
            // button gives a size of 60.
            float textSize = ((Button) findViewById(R.id.btn_7)).getWidth() / 3.0f;

            setButtonTypeface(R.id.btn_7, regularFont, textSize);
            setButtonTypeface(R.id.btn_8, regularFont, textSize);
            setButtonTypeface(R.id.btn_9, regularFont, textSize);
            setButtonTypeface(R.id.btn_4, regularFont, textSize);
            setButtonTypeface(R.id.btn_5, regularFont, textSize);
            setButtonTypeface(R.id.btn_6, regularFont, textSize);
            setButtonTypeface(R.id.btn_1, regularFont, textSize);
            setButtonTypeface(R.id.btn_2, regularFont, textSize);
            setButtonTypeface(R.id.btn_3, regularFont, textSize);
            setButtonTypeface(R.id.btn_0, regularFont, textSize);
            setButtonTypeface(R.id.btn_period, regularFont, textSize);
            setButtonTypeface(R.id.btn_unit100, regularFont, textSize);
            setButtonTypeface(R.id.btn_unit500, regularFont, textSize);
            setButtonTypeface(R.id.btn_unit1000, regularFont, textSize);
            setButtonTypeface(R.id.btn_ac, regularFont, textSize);
            setButtonTypeface(R.id.btn_left, regularFont, textSize);
            setButtonTypeface(R.id.btn_low, regularFont, textSize);
            setButtonTypeface(R.id.btn_fixed, regularFont, textSize);
            setButtonTypeface(R.id.btn_equal, regularFont, textSize);

            final Typeface boldFont = Typeface.createFromAsset(getAssets(), CalcUtils.getBoldFontPath());
            setTextViewTypeface(R.id.edit_total_number, boldFont);
            setTextViewTypeface(R.id.edit_total_value, boldFont);
            setTextViewTypeface(R.id.edit_standard_number, boldFont);
            setTextViewTypeface(R.id.edit_low_number, boldFont);
            setTextViewTypeface(R.id.edit_low_value, boldFont);
            setTextViewTypeface(R.id.edit_fixed_number, boldFont);
            setTextViewTypeface(R.id.edit_fixed_value, boldFont);

            // The unit labels keep their default font under a Japanese locale and use the bold
            // font otherwise.
            if (!CalcUtils.isJapaneseLocale()) {
                setTextViewTypeface(R.id.unit_total_value, boldFont);
                setTextViewTypeface(R.id.unit_standard_value, boldFont);
                setTextViewTypeface(R.id.unit_low_value, boldFont);
                setTextViewTypeface(R.id.unit_fixed_value, boldFont);
            }

            // Row visibility is re-applied from the calculator's flags each time focus returns,
            // keeping the rows in step with the low and fixed options.
            setLowRowVisible(calculator.isLowEnabled());
            setFixedRowVisible(calculator.isFixedEnabled());
        }
    }

    @Override
    public void onHintShown() {
        View hintView = findViewById(R.id.hintView);
        if (hintView != null) {
            CalcUtils.setBackgroundResource(hintView, R.drawable.back_help_dutch, this);
        }
    }	

    /** 
     * Adjust focus of history list view to last item when front view is shown.
     * 
     */
    @Override
    public void onFrontViewShown() {
        // Scrolls to the last entry, at index size - 1; an empty history leaves the list as it is.
        int size = calculator.getHistory().size();
        if (size > 0) {
            historyList.setSelection(size - 1);
        }
    }

    private void selectTotalValue() {
        selectField(1);
    }

    /** 
     * Clears all input fields.
     */
    public void clearDisplay() {
        totalNumberText.setText("");
        totalValueText.setText("");
        standardNumberText.setText("");
        lowNumberText.setText("");
        lowValueText.setText("");
        fixedNumberText.setText("");
        fixedValueText.setText("");
    }

    /** 
     * Shows the result dialog.
     */
    public void showResultDialog() {
        // Only one result dialog is shown at a time; the flag set here is cleared again by the
        // dismiss listener below.
        if (isPopupShowing()) {
            return;
        }
        setPopupShowing(true);

        resultDialog = new Dialog(this, R.style.calclist_style);
        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resultDialog.setContentView(R.layout.dialog_dutch_result);

        //一覧の大きさ調整
        double calcResultRate = 0.95;
        // The dialog is 95 percent of the screen width in pixels; for example, a 1080-pixel screen
        // gives a 1026-pixel dialog.
        double screenWidth = getResources().getDisplayMetrics().widthPixels;
        double windowWidth = screenWidth * calcResultRate;
        WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes(); 
        lp.width = (int)windowWidth; 
        resultDialog.getWindow().setAttributes(lp);

        resultDialog.findViewById(R.id.result_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
            }
        });

        Typeface boldFont = Typeface.createFromAsset(getAssets(), CalcUtils.getBoldFontPath());
        // As on the main screen, unit labels get the bold font only outside a Japanese locale.
        if (!CalcUtils.isJapaneseLocale()) {
            ((TextView) resultDialog.findViewById(R.id.standardPayValueUnit)).setTypeface(boldFont);
            ((TextView) resultDialog.findViewById(R.id.lowPayValueUnit)).setTypeface(boldFont);
            ((TextView) resultDialog.findViewById(R.id.fixedPayValueUnit)).setTypeface(boldFont);
            ((TextView) resultDialog.findViewById(R.id.collectValueUnit)).setTypeface(boldFont);
            ((TextView) resultDialog.findViewById(R.id.totalValueUnit)).setTypeface(boldFont);
            ((TextView) resultDialog.findViewById(R.id.remainingValueUnit)).setTypeface(boldFont);
        }

        TextView numberText = (TextView) resultDialog.findViewById(R.id.standardPayNumber);
        numberText.setText(calculator.getStandardNumberText());
        numberText.setTypeface(boldFont);
        TextView valueText = (TextView) resultDialog.findViewById(R.id.standardPayValue);
        valueText.setText(calculator.getTotalAmountText());
        valueText.setTypeface(boldFont);

        numberText = (TextView) resultDialog.findViewById(R.id.lowPayNumber);
        numberText.setText(calculator.getLowNumberText());
        numberText.setTypeface(boldFont);
        valueText = (TextView) resultDialog.findViewById(R.id.lowPayValue);
        valueText.setText(calculator.getLowAmountText());
        valueText.setTypeface(boldFont);

        numberText = (TextView) resultDialog.findViewById(R.id.fixedPayNumber);
        numberText.setText(calculator.getFixedNumberText());
        numberText.setTypeface(boldFont);
        valueText = (TextView) resultDialog.findViewById(R.id.fixedPayValue);
        valueText.setText(calculator.getFixedAmountText());
        valueText.setTypeface(boldFont);

        numberText = (TextView) resultDialog.findViewById(R.id.collectNumber);
        numberText.setText(calculator.getTotalCountText());
        numberText.setTypeface(boldFont);
        valueText = (TextView) resultDialog.findViewById(R.id.collectValue);
        valueText.setText(calculator.getTotalValueText());
        valueText.setTypeface(boldFont);

        numberText = (TextView) resultDialog.findViewById(R.id.totalNumber);
        numberText.setTypeface(boldFont);
        valueText = (TextView) resultDialog.findViewById(R.id.totalValue);
        valueText.setText(calculator.getStandardValueText());
        valueText.setTypeface(boldFont);

        numberText = (TextView) resultDialog.findViewById(R.id.remainingNumber);
        numberText.setTypeface(boldFont);
        valueText = (TextView) resultDialog.findViewById(R.id.remainingValue);
        valueText.setText(calculator.getRemainingText());
        valueText.setTypeface(boldFont);

        // Clearing the popup flag on dismissal lets the next showResultDialog call open a dialog
        // again, whether the close button or another action dismissed it.
        resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setPopupShowing(false);
			}
		});

        resultDialog.show();
        
        // After the dialog opens, the history list is refreshed and selection is set to 0, so no
        // input frame stays highlighted behind the dialog.
        historyAdapter.notifyDataSetChanged();
        selectField(0);
    }

    private void selectLowValue() {
        selectField(4);
    }

    private void selectFixedNumber() {
        selectField(5);
    }

    private void selectStandardNumber() {
        selectField(2);
    }

    private void selectLowNumber() {
        selectField(3);
    }

    /** 
     * Refreshes the history list.
     */
    public void refreshHistory() {
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHistoryCleared() {
        // Clearing, deleting and loading are done by the calculator, which receives this activity
        // along with the request.
        calculator.clearHistory(this);
    }

    @Override
    public void onCopyItem(int position) {
    }

    @Override
    public void onItemDelete(int position) {
        calculator.deleteEntry(this, position);
    }

    @Override
    public void onItemAction(int position) {
        // The entry is read before loadEntry so its low, fixed and rounding settings can then be
        // reflected in the rows and unit buttons.
        DutchHistoryEntry entry = calculator.getHistory().get(position);

        calculator.loadEntry(this, position);

        setLowRowVisible(entry.isLowEnabled());
        setFixedRowVisible(entry.isFixedEnabled());

        highlightUnit(entry.getRoundingMode());
    }

    @Override
    public void onItemLoaded(Object obj) {
        DutchHistoryEntry entry = (DutchHistoryEntry) obj;
        // Appends to the same list the adapter wraps.
        calculator.getHistory().add(entry);
    }

    public void onClickKeypad(View view) {
        // Presses are ignored entirely while navigation is not allowed.
        if (!canNavigate()) {
            return;
        }

        // Each recognised button maps to one calculator call, with this activity passed along; an
        // id that matches none of them does nothing.
        int id = view.getId();

        if (id == R.id.btn_unit100) {
            calculator.setRoundingHundred(this);
        } else if (id == R.id.btn_unit500) {
            calculator.setRoundingFiveHundred(this);
        } else if (id == R.id.btn_unit1000) {
            calculator.setRoundingThousand(this);
        } else if (id == R.id.btn_ac) {
            calculator.clearAll(this);
        } else if (id == R.id.btn_low) {
            calculator.toggleLowEnabled(this);
        } else if (id == R.id.btn_fixed) {
            calculator.toggleFixedEnabled(this);
        } else if (id == R.id.btn_equal) {
            // The equals key saves the current input as a history entry.
            calculator.saveEntry(this);
        } else if (id == R.id.btn_period) {
            calculator.inputDecimalPoint(this);
        } else if (id == R.id.btn_left) {
            calculator.backspace(this);
        } else if (id == R.id.btn_0) {
            calculator.inputDigit(this, 0);
        } else if (id == R.id.btn_1) {
            calculator.inputDigit(this, 1);
        } else if (id == R.id.btn_2) {
            calculator.inputDigit(this, 2);
        } else if (id == R.id.btn_3) {
            calculator.inputDigit(this, 3);
        } else if (id == R.id.btn_4) {
            calculator.inputDigit(this, 4);
        } else if (id == R.id.btn_5) {
            calculator.inputDigit(this, 5);
        } else if (id == R.id.btn_6) {
            calculator.inputDigit(this, 6);
        } else if (id == R.id.btn_7) {
            calculator.inputDigit(this, 7);
        } else if (id == R.id.btn_8) {
            calculator.inputDigit(this, 8);
        } else if (id == R.id.btn_9) {
            calculator.inputDigit(this, 9);
        }
    }

    public void showLowValue(String value) {
        lowValueText.setText(value);
    }

    public void showLowNumber(String value) {
        lowNumberText.setText(value);
    }

    public void showStandardNumber(String value) {
        standardNumberText.setText(value);
    }

    public void showStandardValue(String value) {
        // Writes into the total value field.
        totalValueText.setText(value);
    }

    public void setTotalNumber(String value) {
        totalNumberText.setText(value);
    }

    /** 
     * Highlights the button of the selected rounding unit.
     * 
     * @param mode the rounding mode (0: 100, 1: 500, 2: 1000)
     */
    public void highlightUnit(int mode) {
        // Selected units are drawn orange and the rest white; a mode other than 0, 1 or 2 leaves
        // all three buttons white.
        final int selected = Color.rgb(240, 111, 41);
        final int deselected = Color.WHITE;

        int fgcolor100 = deselected;
        int fgcolor500 = deselected;
        int fgcolor1000 = deselected;

        switch (mode) {
        case 0:
            fgcolor100 = selected;
            break;
        case 1:
            fgcolor500 = selected;
            break;
        case 2:
            fgcolor1000 = selected;
            break;
        }
        ((Button) findViewById(R.id.btn_unit100)).setTextColor(fgcolor100);
        ((Button) findViewById(R.id.btn_unit500)).setTextColor(fgcolor500);
        ((Button) findViewById(R.id.btn_unit1000)).setTextColor(fgcolor1000);
    }

    private void selectFixedValue() {
        selectField(6);
    }

    public void showFixedValue(String value) {
        fixedValueText.setText(value);
    }

    public void showFixedNumber(String value) {
        fixedNumberText.setText(value);
    }

    /** 
     * Shows or hides the fixed payment row.
     * 
     * @param visible the visibility flag
     */
    public void setFixedRowVisible(boolean visible) {
        // Showing the row only changes its visibility; the field texts are left as they are.
        if (visible) {
            fixedRow.setVisibility(View.VISIBLE);
        } else {
            // Before hiding, the fields are filled with the calculator's current fixed texts so
            // they match its state when shown again.
            fixedNumberText.setText(calculator.getFixedNumberText());
            fixedValueText.setText(calculator.getFixedValueText());
            fixedRow.setVisibility(View.GONE);
            // If the fixed number (5) or fixed value (6) field was selected, selection moves to
            // none so the highlight is not left on a hidden field.
            if (calculator.getSelectedField() == 5
                    || calculator.getSelectedField() == 6) {
                selectField(0);
            }
        }
    }

    /** 
     * Shows or hides the low payment row.
     * 
     * @param visible the visibility flag
     */
    public void setLowRowVisible(boolean visible) {
        if (visible) {
            lowRow.setVisibility(View.VISIBLE);
        } else {
            // Same steps as for the fixed row, but for the low fields: refresh their texts, hide
            // the row, and drop a selection of field 3 or 4.
            lowNumberText.setText(calculator.getLowNumberText());
            lowValueText.setText(calculator.getLowValueText());
            lowRow.setVisibility(View.GONE);
            if (calculator.getSelectedField() == 3
                    || calculator.getSelectedField() == 4) {
                selectField(0);
            }
        }
    }

    /** 
     * Selects an input field and highlights its frame.
     * 
     * @param field the field to select (0: none)
     */
    private void selectField(int field) {
        // The colours follow the value read back from the calculator, not the requested field, so
        // any adjustment the calculator makes to the selection is what gets shown.
        calculator.setSelectedField(field);
        final int selectedField = calculator.getSelectedField();

        // These are colour resource ids, turned into actual colours with ContextCompat when the
        // frame backgrounds are set.
        final int selectedColor = R.color.display_back_select;
        final int normalColor = R.color.display_back_normal;

        int totalColor = normalColor;
        int standardNumberColor = normalColor;
        int lowNumberColor = normalColor;
        int lowValueColor = normalColor;
        int fixedNumberColor = normalColor;
        int fixedValueColor = normalColor;

        // Every field text and unit starts black so that only the selected field ends up white;
        // this reset is what removes the highlight from the previously selected field.
        totalValueText.setTextColor(Color.BLACK);
        totalUnitText.setTextColor(Color.BLACK);
        standardNumberText.setTextColor(Color.BLACK);
        standardNumberUnit.setTextColor(Color.BLACK);
        lowNumberText.setTextColor(Color.BLACK);
        lowNumberUnit.setTextColor(Color.BLACK);
        lowValueText.setTextColor(Color.BLACK);
        lowValueUnit.setTextColor(Color.BLACK);
        lowValueSign.setTextColor(Color.BLACK);
        fixedNumberText.setTextColor(Color.BLACK);
        fixedNumberUnit.setTextColor(Color.BLACK);
        fixedValueText.setTextColor(Color.BLACK);
        fixedValueUnit.setTextColor(Color.BLACK);

        // Field 0, or any number outside 1 to 6, matches no case, leaving every frame on the
        // normal background with black text.
        switch (selectedField) {
        case 1:
            totalValueText.setTextColor(Color.WHITE);
            totalUnitText.setTextColor(Color.WHITE);
            totalColor = selectedColor;
        break;
        case 2:
            standardNumberText.setTextColor(Color.WHITE);
            standardNumberUnit.setTextColor(Color.WHITE);
            standardNumberColor = selectedColor;
        break;
        case 3:
            lowNumberText.setTextColor(Color.WHITE);
            lowNumberUnit.setTextColor(Color.WHITE);
            lowNumberColor = selectedColor;
        break;
        case 4:
            lowValueText.setTextColor(Color.WHITE);
            lowValueUnit.setTextColor(Color.WHITE);
            lowValueSign.setTextColor(Color.WHITE);
            lowValueColor = selectedColor;
        break;
        case 5:
            fixedNumberText.setTextColor(Color.WHITE);
            fixedNumberUnit.setTextColor(Color.WHITE);
            fixedNumberColor = selectedColor;
        break;
        case 6:
            fixedValueText.setTextColor(Color.WHITE);
            fixedValueUnit.setTextColor(Color.WHITE);
            fixedValueColor = selectedColor;
        break;
        }
        // All six frames are repainted on each call, so the unselected ones return to the normal
        // background.
        totalFrame.setBackgroundColor(ContextCompat.getColor(this, totalColor));
        standardNumberFrame.setBackgroundColor(ContextCompat.getColor(this, standardNumberColor));
        lowNumberFrame.setBackgroundColor(ContextCompat.getColor(this, lowNumberColor));
        lowValueFrame.setBackgroundColor(ContextCompat.getColor(this, lowValueColor));
        fixedNumberFrame.setBackgroundColor(ContextCompat.getColor(this, fixedNumberColor));
        fixedValueFrame.setBackgroundColor(ContextCompat.getColor(this, fixedValueColor));
    }
}
