/*
 * Drives the loan calculator screen by turning frame taps and keypad buttons into calls on a
 * LoanCalculator, which is handed this activity on each call, while the public set...Text, label
 * and visibility methods are the display entry points. Field selection is state shared with calc:
 * highlightField stores a field number there and recolors every frame from the number calc reports
 * back. History entries live in calc's list, shown through a LoanHistoryAdapter, reloaded into the
 * inputs by loadHistoryEntry on an item action, and written to LoanCalc.dat on each pause as a
 * count followed by the entries. showResultDialog renders the newest entry in a dialog whose rows
 * follow the entry's stage kind, mode and term kind.
 */
package com.aldatix.supercalc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Overrides the CalcActivity hooks for hints, history loading, item actions and front view, and
 * adds the keypad handler and display setters used with calc.
 */
public class LoanCalcActivity extends CalcActivity
{
    /**
     * Holds the selected field, the modes and kinds, and the history list that the adapter,
     * onPause and showResultDialog read. It is created in onCreate after the redirect check, so it
     * stays null when that check returns early.
     */
    private LoanCalculator calc;

    // History list and result dialog

    private ListView historyList;
    /**
     * Shows calc's history list and redraws only after notifyDataSetChanged, which refreshHistory
     * and showResultDialog call.
     */
    private LoanHistoryAdapter historyAdapter;
    /**
     * Rebuilt on every showResultDialog call; the button listeners reach the dialog through this
     * field, so they act on the one built most recently.
     */
    private Dialog resultDialog;

    // Display widget references

    private TextView titleText;
    /**
     * Each input has a row that is shown or hidden as a whole, a frame that takes taps and the
     * highlight background, an edit text holding the value and a unit label. highlightField
     * recolors edit and unit text and the frame background.
     */
    private View moneyRow;
    private TextView moneyTitle;
    private View moneyFrame;
    private TextView moneyEdit;
    private TextView moneyUnit;
    private View bonusRow;
    private TextView bonusTitle;
    private View bonusFrame;
    private TextView bonusEdit;
    private TextView bonusUnit;
    private View periodRow;
    private View periodFrame;
    private TextView periodEdit;
    private TextView periodUnit;
    /**
     * The two-stage period row holds two fields, st and ed, each with a sign label that
     * highlightField recolors together with its edit and unit text.
     */
    private View periodRow2;
    private View period2stFrame;
    private TextView period2stEdit;
    private TextView period2stUnit;
    private TextView period2stSign;
    private View period2edFrame;
    private TextView period2edEdit;
    private TextView period2edUnit;
    private TextView period2edSign;
    private View rateRow;
    private View rateFrame;
    private TextView rateEdit;
    private TextView rateUnit;
    private View rateRow2;
    private View rate2stFrame;
    private TextView rate2stEdit;
    private TextView rate2stUnit;
    private View rate2edFrame;
    private TextView rate2edEdit;
    private TextView rate2edUnit;
    private View advanceMoneyRow;
    private View advanceMoneyFrame;
    private TextView advanceMoneyEdit;
    private TextView advanceMoneyUnit;
    private View advanceMonthRow;
    private View advanceMonthFrame;
    private TextView advanceMonthEdit;
    private TextView advanceMonthUnit;
    private TextView advanceMonthUnit2;
    /**
     * The advance way row has two tappable frames, each with a check label;
     * setAdvanceWayVisibility shows exactly one of the two.
     */
    private View advanceWayRow;
    private View advanceWayPeriodFrame;
    private View advanceWayMoneyFrame;
    private TextView advanceWayPeriodCheck;
    private TextView advanceWayMoneyCheck;

    /**
     * Select the bonus field.
     */
    private void selectBonus()
    {
        highlightField(2);
    }

    /**
     * Select the period field.
     */
    private void selectPeriod()
    {
        highlightField(3);
    }

    /**
     * Select the first-stage period field.
     */
    private void selectPeriod2st()
    {
        highlightField(4);
    }

    /**
     * Field numbers passed to highlightField are 1 money, 2 bonus, 3 period, 4 and 5 the two stage
     * periods, 6 rate, 7 and 8 the two stage rates, 9 advance money and 10 advance month. 0 or any
     * other number highlights none.
     */
    private void selectPeriod2ed()
    {
        highlightField(5);
    }

    /**
     * Select the rate field.
     */
    private void selectRate()
    {
        highlightField(6);
    }

    private void selectRate2st()
    {
        highlightField(7);
    }

    private void selectRate2ed()
    {
        highlightField(8);
    }

    private void selectAdvanceMoney()
    {
        highlightField(9);
    }

    private void selectAdvanceMonth()
    {
        highlightField(10);
    }

    private void selectAdvanceWayPeriod()
    {
        // The advance way choices use calc.selectAdvanceWay with their own numbering, 0 and 1.
        // They are not part of the 1 to 10 numbering in highlightField, and their frames are
        // never tinted there.
        calc.selectAdvanceWay(this, 0);
    }

    /**
     * Index 1 matches the non-zero branch of setAdvanceWayVisibility, which shows the money check;
     * index 0 matches the period check, as onCreate pairs them through calc.getAdvanceWay().
     */
    private void selectAdvanceWayMoney()
    {
        calc.selectAdvanceWay(this, 1);
    }

    /**
     * Highlight the specified field and reset the other fields.
     * 
     * @param field the field to highlight.
     */
    private void highlightField(int field)
    {
        // The number is stored in calc first, and the switch below uses the value calc reports
        // back rather than the argument, so the highlight on screen agrees with calc's selected
        // field after every call.
        calc.setSelectedField(field);

        int hiField = calc.getSelectedField();

        // Every edit, unit and sign label is reset to black before the switch, so only the chosen
        // group is repainted white and no field keeps white text from an earlier selection.
        moneyEdit.setTextColor(Color.BLACK);
        moneyUnit.setTextColor(Color.BLACK);

        bonusEdit.setTextColor(Color.BLACK);
        bonusUnit.setTextColor(Color.BLACK);

        periodEdit.setTextColor(Color.BLACK);
        periodUnit.setTextColor(Color.BLACK);

        period2stEdit.setTextColor(Color.BLACK);
        period2stUnit.setTextColor(Color.BLACK);
        period2stSign.setTextColor(Color.BLACK);

        period2edEdit.setTextColor(Color.BLACK);
        period2edUnit.setTextColor(Color.BLACK);
        period2edSign.setTextColor(Color.BLACK);

        rateEdit.setTextColor(Color.BLACK);
        rateUnit.setTextColor(Color.BLACK);

        rate2stEdit.setTextColor(Color.BLACK);
        rate2stUnit.setTextColor(Color.BLACK);

        rate2edEdit.setTextColor(Color.BLACK);
        rate2edUnit.setTextColor(Color.BLACK);

        advanceMoneyEdit.setTextColor(Color.BLACK);
        advanceMoneyUnit.setTextColor(Color.BLACK);

        advanceMonthEdit.setTextColor(Color.BLACK);
        advanceMonthUnit.setTextColor(Color.BLACK);
        advanceMonthUnit2.setTextColor(Color.BLACK);

        int moneyId;
        // bonusId starts as the selected color and every case except 2 overwrites it with normal,
        // so bonus is highlighted only for field 2. moneyId has no default; each case assigns it.
        // Example: field 2 leaves bonusId selected and sets moneyId normal, while field 6 sets
        // rateId selected and both bonusId and moneyId normal.
        int bonusId = R.color.display_back_select;
        // These eight ids start normal, so each case only has to set its own id to selected; the
        // periodId assignments in some cases keep it at normal.
        int periodId = R.color.display_back_normal;
        int period2stId = R.color.display_back_normal;
        int period2edId = R.color.display_back_normal;
        int rateId = R.color.display_back_normal;
        int rate2stId = R.color.display_back_normal;
        int rate2edId = R.color.display_back_normal;
        int advanceMoneyId = R.color.display_back_normal;
        int advanceMonthId = R.color.display_back_normal;

        switch (hiField)
        {
            case 1:
                moneyEdit.setTextColor(Color.WHITE);
                moneyUnit.setTextColor(Color.WHITE);
                moneyId = R.color.display_back_select;
                bonusId = R.color.display_back_normal;
                periodId = R.color.display_back_normal;
                break;

            case 2:
                bonusEdit.setTextColor(Color.WHITE);
                bonusUnit.setTextColor(Color.WHITE);
                moneyId = R.color.display_back_normal;
                break;

            case 3:
                periodEdit.setTextColor(Color.WHITE);
                periodUnit.setTextColor(Color.WHITE);
                periodId = R.color.display_back_select;
                bonusId = R.color.display_back_normal;
                moneyId = R.color.display_back_normal;
                break;

            case 4:
                period2stEdit.setTextColor(Color.WHITE);
                period2stUnit.setTextColor(Color.WHITE);
                period2stSign.setTextColor(Color.WHITE);
                period2stId = R.color.display_back_select;
                periodId = R.color.display_back_normal;
                bonusId = R.color.display_back_normal;
                moneyId = R.color.display_back_normal;
                break;

            case 5:
                period2edEdit.setTextColor(Color.WHITE);
                period2edUnit.setTextColor(Color.WHITE);
                period2edSign.setTextColor(Color.WHITE);
                period2edId = R.color.display_back_select;
                periodId = R.color.display_back_normal;
                bonusId = R.color.display_back_normal;
                moneyId = R.color.display_back_normal;
                break;

            case 6:
                rateEdit.setTextColor(Color.WHITE);
                rateUnit.setTextColor(Color.WHITE);
                rateId = R.color.display_back_select;
                bonusId = R.color.display_back_normal;
                moneyId = R.color.display_back_normal;
                break;

            case 7:
                rate2stEdit.setTextColor(Color.WHITE);
                rate2stUnit.setTextColor(Color.WHITE);
                rate2stId = R.color.display_back_select;
                bonusId = R.color.display_back_normal;
                moneyId = R.color.display_back_normal;
                break;

            case 8:
                rate2edEdit.setTextColor(Color.WHITE);
                rate2edUnit.setTextColor(Color.WHITE);
                rate2edId = R.color.display_back_select;
                bonusId = R.color.display_back_normal;
                moneyId = R.color.display_back_normal;
                break;

            case 9:
                advanceMoneyEdit.setTextColor(Color.WHITE);
                advanceMoneyUnit.setTextColor(Color.WHITE);
                advanceMoneyId = R.color.display_back_select;
                bonusId = R.color.display_back_normal;
                moneyId = R.color.display_back_normal;
                break;

            case 10:
                advanceMonthEdit.setTextColor(Color.WHITE);
                advanceMonthUnit.setTextColor(Color.WHITE);
                advanceMonthUnit2.setTextColor(Color.WHITE);
                advanceMonthId = R.color.display_back_select;
                bonusId = R.color.display_back_normal;
                moneyId = R.color.display_back_normal;
                break;

            // Reached for 0, as passed by showResultDialog, and for any number outside 1 to 10: no
            // text turns white and all ten frames get the normal background.
            default:
                bonusId = R.color.display_back_normal;
                moneyId = R.color.display_back_normal;
                break;
        }

        // All ten frames are repainted on every call, including frames in hidden rows, so a row
        // that becomes visible later already carries the right background.
        moneyFrame.setBackgroundColor(ContextCompat.getColor(this, moneyId));
        bonusFrame.setBackgroundColor(ContextCompat.getColor(this, bonusId));
        periodFrame.setBackgroundColor(ContextCompat.getColor(this, periodId));
        period2stFrame.setBackgroundColor(ContextCompat.getColor(this, period2stId));
        period2edFrame.setBackgroundColor(ContextCompat.getColor(this, period2edId));
        rateFrame.setBackgroundColor(ContextCompat.getColor(this, rateId));
        rate2stFrame.setBackgroundColor(ContextCompat.getColor(this, rate2stId));
        rate2edFrame.setBackgroundColor(ContextCompat.getColor(this, rate2edId));
        advanceMoneyFrame.setBackgroundColor(ContextCompat.getColor(this, advanceMoneyId));
        advanceMonthFrame.setBackgroundColor(ContextCompat.getColor(this, advanceMonthId));
    }

    /**
     * Sets the help image according to the current mode.
     */
    @Override
    public void onHintShown()
    {
        int resId;
        // Mode 1 picks the second help image; every other mode, 0 included, picks the first.
        if (calc.getMode() == 1)
        {
            resId = R.drawable.back_help_loan2;
        }
        else
        {
            resId = R.drawable.back_help_loan;
        }
        View view = findViewById(R.id.hintView);
        // When the layout has no hintView, the method leaves everything as it is.
        if (view != null)
        {
            CalcUtils.setBackgroundResource(view, resId, this);
        }
    }

    /**
     * Select the money field.
     */
    private void selectMoney()
    {
        highlightField(1);
    }

    /**
     * Clears the calculation history.
     */
    @Override
    public void onHistoryCleared()
    {
        // The whole clear is done by calc, which is handed this activity.
        calc.clearHistory(this);
    }

    /**
     * Adds a loaded history entry to the history.
     */
    @Override
    public void onItemLoaded(Object item)
    {
        // The cast requires each loaded object to be a LoanHistoryEntry, the type onPause writes;
        // any other type throws ClassCastException. Entries are appended, so loaded order is kept.
        LoanHistoryEntry entry = (LoanHistoryEntry) item;
        calc.getHistory().add(entry);
    }

    /**
     * Does nothing in this activity.
     * 
     * @param index the index of the entry.
     */
    @Override
    public void onCopyItem(int index)
    {
    }

    /**
     * Loads the history entry at the given index and updates the labels.
     * 
     * @param index the index of the entry to load.
     */
    @Override
    public void onItemAction(int index)
    {
        // The entry is read before loadHistoryEntry runs, and its loan and rate kinds drive the
        // labels below. An index outside the list throws IndexOutOfBoundsException here, before
        // calc is touched.
        LoanHistoryEntry entry = calc.getHistory().get(index);

        calc.loadHistoryEntry(this, index);

        int loanKind = entry.getLoanKind();
        // The label calls run in this order. loadHistoryEntry has already shown the period and
        // rate rows of the entry's stage kind before filling them.
        setPaymentLabels(loanKind);
        // setYuanLabels also reads calc.getLoanKind and setPaymentLabels reads calc.getRateKind,
        // so the title and money title match the entry only when calc already holds the entry's
        // kinds.
        int rateKind = entry.getRateKind();
        setYuanLabels(rateKind);
    }

    /**
     * Deletes the history entry at the given index.
     * 
     * @param index the index of the entry to delete.
     */
    @Override
    public void onItemDelete(int index)
    {
        // calc removes the entry; the list view shows the change once notifyDataSetChanged is
        // called, for example through refreshHistory.
        calc.deleteHistoryEntry(this, index);
    }

    /**
     * Set the payment labels according to a new payment mode.
     * 
     * @param paymentMode the new payment mode.
     */
    public void setPaymentLabels(int paymentMode)
    {
        // The button is looked up on every call instead of being cached; the layout must contain
        // btn_payment, or the setText at the end throws NullPointerException.
        Button paymentButton = (Button) findViewById(R.id.btn_payment);
        String paymentLabel;
        // Payment mode 0 sets one pair of titles. Any other value sets the other pair, and in that
        // case the money title also depends on the calculator's rate kind: kind 0 gives
        // loan_word7, any other value gives loan_word8.
        if (paymentMode == 0)
        {
            moneyTitle.setText(resolveString("loan_word5"));
            bonusTitle.setText(resolveString("loan_word6"));
            // Both payment button labels are literal strings in this class, not string resources,
            // so they do not change with the locale.
            paymentLabel = "¦";
        }
        else
        {
            if (calc.getRateKind() == 0)
            {
                moneyTitle.setText(resolveString("loan_word7"));
            }
            else
            {
                moneyTitle.setText(resolveString("loan_word8"));
            }
            bonusTitle.setText(resolveString("loan_word9"));
            paymentLabel = "®";
        }
        paymentButton.setText(paymentLabel);
    }

    /**
     * Set the 'yuan' labels according to a new rate kind.
     * 
     * @param rateKind the new rate kind.
     */
    public void setYuanLabels(int rateKind)
    {
        Button yuanButton = (Button) findViewById(R.id.btn_yuan);
        String yuanLabel;
        // The title depends on two inputs. rateKind chooses the button label and the title pair,
        // and the calculator's loan kind chooses within the pair. For example, rateKind 0 with
        // loan kind 0 gives loan_word1, and rateKind 1 with loan kind 1 gives loan_word4. Only 0
        // is treated specially; every other rateKind counts as the second kind.
        if (rateKind == 0)
        {
            if (calc.getLoanKind() == 0)
            {
                titleText.setText(resolveString("loan_word1"));
            }
            else
            {
                titleText.setText(resolveString("loan_word2"));
            }
            yuanLabel = "§";
        }
        else
        {
            if (calc.getLoanKind() == 0)
            {
                titleText.setText(resolveString("loan_word3"));
            }
            else
            {
                titleText.setText(resolveString("loan_word4"));
            }
            yuanLabel = "¯";
        }
        // Unlike the title, the button label depends on rateKind alone.
        yuanButton.setText(yuanLabel);
    }

    /**
     * Set the period rate row visibility according to a new stage kind.
     * 
     * @param stageKind the new stage kind.
     */
    public void setRateVisibility(int stageKind)
    {
        // Stage kind 0 shows the single period and rate rows and hides the two-stage ones; any
        // other value does the reverse and gives the rate button text the color rgb(240, 111, 41)
        // instead of white.
        Button rateButton = (Button) findViewById(R.id.btn_rate);
        int rateColor;
        if (stageKind == 0)
        {
            periodRow.setVisibility(View.VISIBLE);
            periodRow2.setVisibility(View.GONE);
            rateRow.setVisibility(View.VISIBLE);
            rateRow2.setVisibility(View.GONE);
            rateColor = Color.rgb(255, 255, 255);
        }
        else
        {
            periodRow.setVisibility(View.GONE);
            periodRow2.setVisibility(View.VISIBLE);
            rateRow.setVisibility(View.GONE);
            rateRow2.setVisibility(View.VISIBLE);
            rateColor = Color.rgb(240, 111, 41);
        }
        rateButton.setTextColor(rateColor);

        // All six period and rate texts are emptied on every call, whichever branch ran, so values
        // typed under one stage kind never appear in the other kind's rows.
        periodEdit.setText("");
        period2stEdit.setText("");
        period2edEdit.setText("");
        rateEdit.setText("");
        rate2stEdit.setText("");
        rate2edEdit.setText("");
        // Re-applies calc's current selection so colors match the rows now showing. If the
        // selected field lies in the hidden set, for example field 3 after switching to two
        // stages, no visible frame is highlighted.
        highlightField(calc.getSelectedField());
    }

    /**
     * Set the money field text from the calculator.
     * 
     * @param text the new text.
     */
    public void setMoneyText(String text)
    {
        moneyEdit.setText(text);
    }

    /**
     * Set the advance way check marks according to advance way mode.
     * 
     * @param advanceWayMode the advance way mode.
     */
    public void setAdvanceWayVisibility(int advanceWayMode)
    {
        // 0 shows the period check and any other value the money check, so exactly one check label
        // is visible.
        if (advanceWayMode == 0)
        {
            advanceWayPeriodCheck.setVisibility(View.VISIBLE);
            advanceWayMoneyCheck.setVisibility(View.GONE);
        }
        else
        {
            advanceWayPeriodCheck.setVisibility(View.GONE);
            advanceWayMoneyCheck.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the bonus field text from the calculator.
     * 
     * @param text the new text.
     */
    public void setBonusText(String text)
    {
        bonusEdit.setText(text);
    }

    /**
     * Set the advance rows visibility from the calculator.
     * 
     * @param mode the new calculator mode.
     */
    public void setAdvanceVisibility(int mode)
    {
        // Mode 0 restores the normal rows. The period and rate rows are handed to
        // setRateVisibility, which also empties their texts. Any other mode hides all normal
        // rows and shows only the three advance rows under the loan_word12 title.
        if (mode == 0)
        {
            moneyRow.setVisibility(View.VISIBLE);
            bonusRow.setVisibility(View.VISIBLE);
            // The period mode is passed as the stage kind, the same pairing onCreate uses; this
            // also empties every period and rate text.
            setRateVisibility(calc.getPeriodMode());
            advanceMoneyRow.setVisibility(View.GONE);
            advanceMonthRow.setVisibility(View.GONE);
            advanceWayRow.setVisibility(View.GONE);
            // Rebuilds the title, which the other branch overwrites with loan_word12. The
            // calculator's rate kind is used.
            setYuanLabels(calc.getRateKind());
        }
        else
        {
            moneyRow.setVisibility(View.GONE);
            bonusRow.setVisibility(View.GONE);
            periodRow.setVisibility(View.GONE);
            periodRow2.setVisibility(View.GONE);
            rateRow.setVisibility(View.GONE);
            rateRow2.setVisibility(View.GONE);
            advanceMoneyRow.setVisibility(View.VISIBLE);
            advanceMonthRow.setVisibility(View.VISIBLE);
            advanceWayRow.setVisibility(View.VISIBLE);
            // This title replaces the loan title and stays until mode 0 rebuilds it through
            // setYuanLabels.
            titleText.setText(resolveString("loan_word12"));
        }
    }

    /**
     * Set the period field text from the calculator.
     * 
     * @param text the new text.
     */
    public void setPeriodText(String text)
    {
        periodEdit.setText(text);
    }
    /**
     * The st and ed setters fill the two halves of the two-stage period row; setRateVisibility
     * empties them on every stage switch.
     */
    public void setPeriod2stText(String text)
    {
        period2stEdit.setText(text);
    }
    public void setPeriod2edText(String text)
    {
        period2edEdit.setText(text);
    }

    /**
     * Set the rate field text from the calculator.
     * 
     * @param text the new text.
     */
    public void setRateText(String text)
    {
        rateEdit.setText(text);
    }
    /**
     * The st and ed setters fill the two halves of the two-stage rate row, which setRateVisibility
     * also empties on every stage switch.
     */
    public void setRate2stText(String text)
    {
        rate2stEdit.setText(text);
    }
    public void setRate2edText(String text)
    {
        rate2edEdit.setText(text);
    }

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate runs first, as Android requires, and before the redirect check, so the
        // activity is set up even when it redirects.
        super.onCreate(savedInstanceState);

        // When redirectIfNeeded returns true, nothing below runs: calc, the widget fields and
        // every listener stay unset.
        if (redirectIfNeeded())
        {
            return;
        }

        initCalc(6);

        calc = new LoanCalculator();
        // Decimal mode is on for every locale except the one CalcUtils reports as Japanese.
        calc.setDecimalMode(!CalcUtils.isJapaneseLocale());
        // calc is created before this call because onItemLoaded appends to calc.getHistory(). The
        // same file name is written in onPause.
        loadHistory("LoanCalc.dat");

        // Area find by id

        historyList = (ListView) findViewById(R.id.list_history);

        // Each widget is looked up once and cached here; later methods use these fields with no
        // null checks, so the layout must contain every id.
        titleText = (TextView) findViewById(R.id.static_title);

        moneyRow = (View) findViewById(R.id.tableRowMoney);
        moneyTitle = (TextView) findViewById(R.id.title_money);
        moneyFrame = (View) findViewById(R.id.frame_money);
        moneyEdit = (TextView) findViewById(R.id.edit_money);
        moneyUnit = (TextView) findViewById(R.id.unit_money);

        bonusRow = (View) findViewById(R.id.tableRowBonus);
        bonusTitle = (TextView) findViewById(R.id.title_bonus);
        bonusFrame = (View) findViewById(R.id.frame_bonus);
        bonusEdit = (TextView) findViewById(R.id.edit_bonus);
        bonusUnit = (TextView) findViewById(R.id.unit_bonus);

        periodRow = (View) findViewById(R.id.tableRowPeriod);
        periodFrame = (View) findViewById(R.id.frame_period);
        periodEdit = (TextView) findViewById(R.id.edit_period);
        periodUnit = (TextView) findViewById(R.id.unit_period);

        periodRow2 = (View) findViewById(R.id.tableRowPeriod2);
        period2stFrame = (View) findViewById(R.id.frame_period2st);
        period2stEdit = (TextView) findViewById(R.id.edit_period2st);
        period2stUnit = (TextView) findViewById(R.id.unit_period2st);
        period2stSign = (TextView) findViewById(R.id.sign_period2st);
        period2edFrame = (View) findViewById(R.id.frame_period2ed);
        period2edEdit = (TextView) findViewById(R.id.edit_period2ed);
        period2edUnit = (TextView) findViewById(R.id.unit_period2ed);
        period2edSign = (TextView) findViewById(R.id.sign_period2ed);

        rateRow = (View) findViewById(R.id.tableRowRate);
        rateFrame = (View) findViewById(R.id.frame_rate);
        rateEdit = (TextView) findViewById(R.id.edit_rate);
        rateUnit = (TextView) findViewById(R.id.unit_rate);
        
        rateRow2 = (View) findViewById(R.id.tableRowRate2);
        rate2stFrame = (View) findViewById(R.id.frame_rate2st);
        rate2stEdit = (TextView) findViewById(R.id.edit_rate2st);
        rate2stUnit = (TextView) findViewById(R.id.unit_rate2st);
        rate2edFrame = (View) findViewById(R.id.frame_rate2ed);
        rate2edEdit = (TextView) findViewById(R.id.edit_rate2ed);
        rate2edUnit = (TextView) findViewById(R.id.unit_rate2ed);

        advanceMoneyRow = (View) findViewById(R.id.tableRowAdvanceMoney);
        advanceMoneyFrame = (View) findViewById(R.id.frame_advance_money);
        advanceMoneyEdit = (TextView) findViewById(R.id.edit_advance_money);
        advanceMoneyUnit = (TextView) findViewById(R.id.unit_advance_money);

        advanceMonthRow = (View) findViewById(R.id.tableRowAdvanceMonth);
        advanceMonthFrame = (View) findViewById(R.id.frame_advance_month);
        advanceMonthEdit = (TextView) findViewById(R.id.edit_advance_month);
        advanceMonthUnit = (TextView) findViewById(R.id.unit_advance_month);
        advanceMonthUnit2 = (TextView) findViewById(R.id.unit_advance_month2);

        advanceWayRow = (View) findViewById(R.id.tableRowAdvanceWay);
        advanceWayPeriodFrame = (View) findViewById(R.id.frame_advance_way_period);
        advanceWayMoneyFrame = (View) findViewById(R.id.frame_advance_way_money);
        advanceWayPeriodCheck = (TextView) findViewById(R.id.check_advance_way_period);
        advanceWayMoneyCheck = (TextView) findViewById(R.id.check_advance_way_money);

        // Area add action listener

        moneyFrame.setOnClickListener(new OnClickListener()
        {
            // Each input frame's tap selects its field number through the matching select method;
            // the two advance way frames change calc's advance way instead and never go through
            // highlightField.
            public void onClick(View src)
            {
                selectMoney();
            }
        });
        bonusFrame.setOnClickListener(new OnClickListener()
        {
            public void onClick(View src)
            {
                selectBonus();
            }
        });
        periodFrame.setOnClickListener(new OnClickListener()
        {
            public void onClick(View src)
            {
                selectPeriod();
            }
        });
        period2stFrame.setOnClickListener(new OnClickListener()
        {
            public void onClick(View src)
            {
                selectPeriod2st();
            }
        });
        period2edFrame.setOnClickListener(new OnClickListener()
        {
            public void onClick(View src)
            {
                selectPeriod2ed();
            }
        });
        rateFrame.setOnClickListener(new OnClickListener()
        {
            public void onClick(View src)
            {
                selectRate();
            }
        });
        rate2stFrame.setOnClickListener(new OnClickListener()
        {
            public void onClick(View src)
            {
                selectRate2st();
            }
        });
        rate2edFrame.setOnClickListener(new OnClickListener()
        {
            public void onClick(View src)
            {
                selectRate2ed();
            }
        });
        advanceMoneyFrame.setOnClickListener(new OnClickListener()
        {
            public void onClick(View src)
            {
                selectAdvanceMoney();
            }
        });
        advanceMonthFrame.setOnClickListener(new OnClickListener()
        {
            public void onClick(View src)
            {
                selectAdvanceMonth();
            }
        });
        advanceWayPeriodFrame.setOnClickListener(new OnClickListener()
        {
            public void onClick(View src)
            {
                selectAdvanceWayPeriod();
            }
        });
        advanceWayMoneyFrame.setOnClickListener(new OnClickListener()
        {
            public void onClick(View src)
            {
                selectAdvanceWayMoney();
            }
        });

        // Set the initial state and show

        historyAdapter = new LoanHistoryAdapter(this,
                android.R.layout.simple_list_item_1, calc.getHistory());
        // The adapter is built on the list calc.getHistory() returns at this point; later changes
        // to that list reach the screen through notifyDataSetChanged.
        historyList.setAdapter(historyAdapter);
        historyList.setScrollingCacheEnabled(false);
        historyList.setOnItemClickListener(new OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The tapped entry's formatted text and its position go to showItemMenu; the
                // position is the same index the onItem callbacks take.
                LoanHistoryEntry entry = (LoanHistoryEntry) parent
                        .getItemAtPosition(position);
                String text = entry.formatHistory(getResources());
                showItemMenu(position, text);
            }
        });

        // Money is selected at start. setRateVisibility below re-highlights calc's selected field
        // after swapping rows, so the highlight is applied twice.
        highlightField(1);
        // Payment labels take the loan kind and yuan labels the rate kind. This matches btn_payment
        // toggling the loan kind and btn_yuan the rate kind in onClickKeypad.
        setPaymentLabels(calc.getLoanKind());
        setYuanLabels(calc.getRateKind());
        // Runs after the label calls; it picks the period and rate rows for calc's period mode and
        // empties their texts. setAdvanceVisibility is not called here.
        setRateVisibility(calc.getPeriodMode());
        setAdvanceWayVisibility(calc.getAdvanceWay());
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Nothing is written when calc has no history list, so an existing file is left as it is.
        List<LoanHistoryEntry> list = calc.getHistory();

        if (list != null)
        {
            // MODE_PRIVATE without append replaces the file each time, so it holds only the
            // current list.
            try (FileOutputStream fos = openFileOutput("LoanCalc.dat",
                    MODE_PRIVATE))
            {
                // The object stream wraps fos; try-with-resources closes fos even when a write
                // fails part way.
                ObjectOutputStream os = new ObjectOutputStream(fos);

                // Layout is one Integer count, then that many entries in list order. For three
                // entries: Integer 3, entry 0, entry 1, entry 2. Each entry must be Serializable,
                // or writeObject throws and the save stops at the catch below.
                Integer size = list.size();
                os.writeObject(size);

                for (int i = 0; i < size; i++)
                {
                    os.writeObject(list.get(i));
                }

                // Closing the object stream flushes its buffered data into fos before
                // try-with-resources closes fos itself; without this, the end of the data may
                // never reach the file.
                os.close();
            }
            catch (Exception e)
            {
                // Swallow exception on save.
            }
        }
    }

    /**
     * Sets the keypad button fonts and the display field fonts once the window has
     * focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Fonts are applied only when focus is gained, and again on every later gain; losing focus
        // returns at once.
        if (!hasFocus)
        {
            return;
        }

        Typeface regularTypeface = Typeface.createFromAsset(getAssets(),
                CalcUtils.getRegularFontPath());
        // The text size follows btn_7's measured width, known only after layout: a 240-pixel
        // button gives 240 / 3.0 = 80.0. All eighteen keypad buttons get this same size.
        float buttonTextSize = ((Button) findViewById(R.id.btn_7)).getWidth() / 3.0f;
        setButtonTypeface(R.id.btn_7, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_8, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_9, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_4, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_5, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_6, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_1, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_2, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_3, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_0, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_payment, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_yuan, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_rate, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_period, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_x12, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_left, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_ac, regularTypeface, buttonTextSize);
        setButtonTypeface(R.id.btn_equal, regularTypeface, buttonTextSize);

        Typeface boldTypeface = Typeface.createFromAsset(getAssets(),
                CalcUtils.getBoldFontPath());
        setTextViewTypeface(R.id.edit_money, boldTypeface);
        setTextViewTypeface(R.id.edit_bonus, boldTypeface);
        setTextViewTypeface(R.id.edit_period, boldTypeface);
        setTextViewTypeface(R.id.edit_period2st, boldTypeface);
        setTextViewTypeface(R.id.edit_period2ed, boldTypeface);
        setTextViewTypeface(R.id.edit_rate, boldTypeface);
        setTextViewTypeface(R.id.edit_rate2st, boldTypeface);
        setTextViewTypeface(R.id.edit_rate2ed, boldTypeface);
        setTextViewTypeface(R.id.edit_advance_money, boldTypeface);
        setTextViewTypeface(R.id.edit_advance_month, boldTypeface);
        // Outside the Japanese locale the three unit labels become bold; in that locale they keep
        // their layout typeface.
        if (!CalcUtils.isJapaneseLocale())
        {
            setTextViewTypeface(R.id.unit_money, boldTypeface);
            setTextViewTypeface(R.id.unit_bonus, boldTypeface);
            setTextViewTypeface(R.id.unit_advance_money, boldTypeface);
        }
    }

    /**
     * Scrolls the history list to the bottom.
     */
    @Override
    public void onFrontViewShown()
    {
        // Selects the last row so the newest entry is in view; with an empty history setSelection
        // is not called.
        int size = calc.getHistory().size();
        if (size > 0)
        {
            historyList.setSelection(size - 1);
        }
    }

    public void setAdvanceMoneyText(String text)
    {
        advanceMoneyEdit.setText(text);
    }

    public void setAdvanceMonthText(String text)
    {
        advanceMonthEdit.setText(text);
        // Only the exact text "1" picks loan_word23; anything else, such as "01" or "12", picks
        // loan_word21. A null text throws NullPointerException here.
        if (text.equals("1"))
        {
            advanceMonthUnit.setText(resolveString("loan_word23"));
        }
        else
        {
            advanceMonthUnit.setText(resolveString("loan_word21"));
        }
    }

    /** Clears all input fields. */

    public void clearDisplay()
    {
        // Only texts change: selection, highlight and row visibility stay as they are, and the
        // month unit gets the same label setAdvanceMonthText uses for any text other than "1".
        moneyEdit.setText("");
        bonusEdit.setText("");
        periodEdit.setText("");
        period2stEdit.setText("");
        period2edEdit.setText("");
        rateEdit.setText("");
        rate2stEdit.setText("");
        rate2edEdit.setText("");
        advanceMoneyEdit.setText("");
        advanceMonthEdit.setText("");
        advanceMonthUnit.setText(resolveString("loan_word21"));
    }
    
    /** Shows the result dialog for the latest history entry. */
    public void showResultDialog()
    {
        // The popup flag stops a second popup from opening. It is set before any work and cleared
        // either on the empty-history return below or by the dismiss listener.
        if (isPopupShowing())
        {
            return;
        }
        setPopupShowing(true);

        List<LoanHistoryEntry> list = calc.getHistory();
        // With no entries the flag is reset at once, since no dialog and no dismiss listener will
        // exist to clear it.
        if (list.size() < 1)
        {
            setPopupShowing(false);
            return;
        }
        // The dialog always shows the newest entry, the last one in the list.
        LoanHistoryEntry entry = list.get(list.size() - 1);

        resultDialog = new Dialog(this, R.style.calclist_style);
        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resultDialog.setContentView(R.layout.dialog_loan_result);

        // The dialog is 95 percent of the screen width, cut to an int: a 1080-pixel screen gives
        // 1026.0, so 1026.
        double width = getResources().getDisplayMetrics().widthPixels * 0.95;
        WindowManager.LayoutParams params = resultDialog.getWindow().getAttributes();
        params.width = (int) width;
        resultDialog.getWindow().setAttributes(params);

        // Both close buttons only dismiss; the dismiss listener set below then clears the popup
        // flag.
        resultDialog.findViewById(R.id.result_close).setOnClickListener(
                new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        resultDialog.dismiss();
                    }
                });

        resultDialog.findViewById(R.id.result_close2).setOnClickListener(
                new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        resultDialog.dismiss();
                    }
                });

        // The dialog is dismissed before startAdvanceCalc, which toggles calc only out of mode 0.
        resultDialog.findViewById(R.id.result_advance).setOnClickListener(
                new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        resultDialog.dismiss();
                        startAdvanceCalc();
                    }
                });

        Typeface boldTypeface = Typeface.createFromAsset(getAssets(),
                CalcUtils.getBoldFontPath());
        // Unit labels in the dialog are made bold only outside the Japanese locale, as in
        // onWindowFocusChanged.
        if (!CalcUtils.isJapaneseLocale())
        {
            ((TextView) resultDialog.findViewById(R.id.textTotalMoneyUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textBonusMoneyUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textMonthPayUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textMonthPay2StUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textMonthPay2EdUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayMonthPayUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayMonthPayUnit2)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayMonthPay2StUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayMonthPay2StUnit2)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayMonthPay2EdUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayMonthPay2EdUnit2)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textBonusPayUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textBonusPay2StUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textBonusPay2EdUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayBonusPayUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayBonusPayUnit2)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayBonusPay2StUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayBonusPay2StUnit2)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayBonusPay2EdUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayBonusPay2EdUnit2)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textTotalInterestUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayTotalInterestUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayTotalInterestUnit2)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textTotalPayUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayTotalPayUnit)).setTypeface(boldTypeface);
            ((TextView) resultDialog.findViewById(R.id.textPrepayTotalPayUnit2)).setTypeface(boldTypeface);
        }

        // Value fields are filled and made bold whatever the modes; the row visibility set below
        // decides which of them are seen.
        TextView text = (TextView) resultDialog.findViewById(R.id.textTotalMoneyValue);
        text.setText(entry.getTotalMoney());
        text.setTypeface(boldTypeface);
        text = (TextView) resultDialog.findViewById(R.id.textTotalMoneyTitle);
        // Loan kind 0 titles the amount row loan_history_word1 and any other loan kind
        // loan_history_word2.
        if (entry.getLoanKind() == 0)
        {
            text.setText(resolveString("loan_history_word1"));
        }
        else
        {
            text.setText(resolveString("loan_history_word2"));
        }
        text = (TextView) resultDialog.findViewById(R.id.textBonusMoneyValue);
        text.setText(entry.getBonusMoney());
        text.setTypeface(boldTypeface);

        // period

        if (entry.getStageKind() == 0)
        {
            ((TableRow) resultDialog.findViewById(R.id.tableRowPeriod))
                    .setVisibility(View.VISIBLE);
            ((TableRow) resultDialog.findViewById(R.id.tableRowRate))
                    .setVisibility(View.VISIBLE);
            ((TableRow) resultDialog.findViewById(R.id.tableRowPeriod2))
                    .setVisibility(View.GONE);
            ((TableRow) resultDialog.findViewById(R.id.tableRowRate2))
                    .setVisibility(View.GONE);
            text = (TextView) resultDialog.findViewById(R.id.textPeriodValue);
            text.setText(entry.getPeriod());
            text.setTypeface(boldTypeface);
            text = (TextView) resultDialog.findViewById(R.id.textRateValue);
            text.setText(entry.getRate());
            text.setTypeface(boldTypeface);
        }
        else
        {
            ((TableRow) resultDialog.findViewById(R.id.tableRowPeriod))
                    .setVisibility(View.GONE);
            ((TableRow) resultDialog.findViewById(R.id.tableRowRate)).setVisibility(View.GONE);
            ((TableRow) resultDialog.findViewById(R.id.tableRowPeriod2))
                    .setVisibility(View.VISIBLE);
            ((TableRow) resultDialog.findViewById(R.id.tableRowRate2))
                    .setVisibility(View.VISIBLE);
            // The two-stage rows show getPeriod and getRate for the first stage, the same values
            // the single rows use, and getPeriod2 and getRate2 for the second.
            text = (TextView) resultDialog.findViewById(R.id.textPeriod2StValue);
            text.setText(entry.getPeriod());
            text.setTypeface(boldTypeface);
            text = (TextView) resultDialog.findViewById(R.id.textPeriod2EdValue);
            text.setText(entry.getPeriod2());
            text.setTypeface(boldTypeface);
            text = (TextView) resultDialog.findViewById(R.id.textRate2StValue);
            text.setText(entry.getRate());
            text.setTypeface(boldTypeface);
            text = (TextView) resultDialog.findViewById(R.id.textRate2EdValue);
            text.setText(entry.getRate2());
            text.setTypeface(boldTypeface);
        }

        // month payment

        if (entry.getStageKind() == 0)
        {
            ((TableRow) resultDialog.findViewById(R.id.tableRowMonthPay))
                    .setVisibility(View.VISIBLE);
            ((TableRow) resultDialog.findViewById(R.id.tableRowMonthPay2))
                    .setVisibility(View.GONE);
            // Rate kind 0 titles the monthly row loan_history_word3 and any other value
            // loan_history_word4; every monthly pay title below makes the same choice.
            text = (TextView) resultDialog.findViewById(R.id.textMonthPayTitle);
            if (entry.getRateKind() == 0)
            {
                text.setText(resolveString("loan_history_word3"));
            }
            else
            {
                text.setText(resolveString("loan_history_word4"));
            }
            text = (TextView) resultDialog.findViewById(R.id.textMonthPayValue);
            text.setText(entry.getMonthPay());
            text.setTypeface(boldTypeface);
        }
        else
        {
            ((TableRow) resultDialog.findViewById(R.id.tableRowMonthPay))
                    .setVisibility(View.GONE);
            ((TableRow) resultDialog.findViewById(R.id.tableRowMonthPay2))
                    .setVisibility(View.VISIBLE);
            text = (TextView) resultDialog.findViewById(R.id.textMonthPay2Title);
            if (entry.getRateKind() == 0)
            {
                text.setText(resolveString("loan_history_word3"));
            }
            else
            {
                text.setText(resolveString("loan_history_word4"));
            }
            text = (TextView) resultDialog.findViewById(R.id.textMonthPay2StValue);
            text.setText(entry.getMonthPay());
            text.setTypeface(boldTypeface);
            text = (TextView) resultDialog.findViewById(R.id.textMonthPay2EdValue);
            text.setText(entry.getMonthPay2());
            text.setTypeface(boldTypeface);
        }

        // bonus payment

        if (entry.getStageKind() == 0)
        {
            ((TableRow) resultDialog.findViewById(R.id.tableRowBonusPay))
                    .setVisibility(View.VISIBLE);
            ((TableRow) resultDialog.findViewById(R.id.tableRowBonusPay2))
                    .setVisibility(View.GONE);
            text = (TextView) resultDialog.findViewById(R.id.textBonusPayValue);
            text.setText(entry.getBonusPay());
            text.setTypeface(boldTypeface);
        }
        else
        {
            ((TableRow) resultDialog.findViewById(R.id.tableRowBonusPay))
                    .setVisibility(View.GONE);
            ((TableRow) resultDialog.findViewById(R.id.tableRowBonusPay2))
                    .setVisibility(View.VISIBLE);
            text = (TextView) resultDialog.findViewById(R.id.textBonusPay2StValue);
            text.setText(entry.getBonusPay());
            text.setTypeface(boldTypeface);
            text = (TextView) resultDialog.findViewById(R.id.textBonusPay2EdValue);
            text.setText(entry.getBonusPay2());
            text.setTypeface(boldTypeface);
        }

        // total interest and repayment total

        text = (TextView) resultDialog.findViewById(R.id.textTotalInterestValue);
        // The normal total rows are filled even in mode 1, where the branch below hides them and
        // the prepay rows show the same values next to their Alt values.
        text.setText(entry.getTotalInterest());
        text.setTypeface(boldTypeface);
        text = (TextView) resultDialog.findViewById(R.id.textTotalPayValue);
        text.setText(entry.getTotalPay());
        text.setTypeface(boldTypeface);

        // prepayment result

        if (entry.getMode() == 1)
        {

            ((TableRow) resultDialog.findViewById(R.id.tableRowTotalPay))
                    .setVisibility(View.GONE);
            ((TableRow) resultDialog.findViewById(R.id.tableRowPrepayTotalPay))
                    .setVisibility(View.VISIBLE);
            // Mode 1 swaps each total row for its prepay twin, which shows the entry's base value
            // beside the matching Alt value.
            text = (TextView) resultDialog.findViewById(R.id.textPrepayTotalPayValue);
            text.setText(entry.getTotalPay());
            text.setTypeface(boldTypeface);
            text = (TextView) resultDialog.findViewById(R.id.textPrepayTotalPayValue2);
            text.setText(entry.getTotalPayAlt());
            text.setTypeface(boldTypeface);
            ((TableRow) resultDialog.findViewById(R.id.tableRowTotalInterest))
                    .setVisibility(View.GONE);
            ((TableRow) resultDialog.findViewById(R.id.tableRowPrepayTotalInterest))
                    .setVisibility(View.VISIBLE);
            text = (TextView) resultDialog.findViewById(R.id.textPrepayTotalInterestValue);
            text.setText(entry.getTotalInterest());
            text.setTypeface(boldTypeface);
            text = (TextView) resultDialog.findViewById(R.id.textPrepayTotalInterestValue2);
            text.setText(entry.getTotalInterestAlt());
            text.setTypeface(boldTypeface);

            // Term kind 0 swaps the period rows for prepay period rows and keeps the monthly and
            // bonus rows set above; any other term kind keeps the period rows and swaps both the
            // monthly and bonus rows for prepay versions.
            if (entry.getTermKind() == 0)
            {
                // Stage kind 0 swaps the single period row for the prepay period row; any other
                // value swaps the two-stage row for its prepay twin, which holds four values, two
                // per stage.
                if (entry.getStageKind() == 0)
                {
                    ((TableRow) resultDialog.findViewById(
                            R.id.tableRowPeriod)).setVisibility(View.GONE);
                    ((TableRow) resultDialog.findViewById(
                            R.id.tableRowPrepayPeriod)).setVisibility(View.VISIBLE);
                    text = (TextView) resultDialog.findViewById(R.id.textPrepayPeriodValue);
                    text.setText(entry.getPeriod());
                    text.setTypeface(boldTypeface);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayPeriodValue2);
                    text.setText(entry.getPeriod2Alt());
                    text.setTypeface(boldTypeface);
                }
                else
                {
                    ((TableRow) resultDialog.findViewById(R.id.tableRowPeriod2))
                            .setVisibility(View.GONE);
                    ((TableRow) resultDialog.findViewById(
                            R.id.tableRowPrepayPeriod2)).setVisibility(View.VISIBLE);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayPeriod2StValue);
                    text.setText(entry.getPeriod());
                    text.setTypeface(boldTypeface);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayPeriod2StValue2);
                    text.setText(entry.getPeriodAlt());
                    text.setTypeface(boldTypeface);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayPeriod2EdValue);
                    text.setText(entry.getPeriod2());
                    text.setTypeface(boldTypeface);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayPeriod2EdValue2);
                    text.setText(entry.getPeriod2Alt());
                    text.setTypeface(boldTypeface);
                }
            }
            else
            {
                ((TableRow) resultDialog.findViewById(R.id.tableRowMonthPay))
                        .setVisibility(View.GONE);
                ((TableRow) resultDialog.findViewById(R.id.tableRowMonthPay2))
                        .setVisibility(View.GONE);
                // Both normal monthly rows are hidden first; then only the prepay row matching the
                // stage kind is shown, with the same rate-kind title rule.
                if (entry.getStageKind() == 0)
                {
                    ((TableRow) resultDialog.findViewById(
                            R.id.tableRowPrepayMonthPay)).setVisibility(View.VISIBLE);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayMonthPayTitle);
                    if (entry.getRateKind() == 0)
                    {
                        text.setText(resolveString("loan_history_word3"));
                    }
                    else
                    {
                        text.setText(resolveString("loan_history_word4"));
                    }
                    text = (TextView) resultDialog.findViewById(R.id.textPrepayMonthPayValue);
                    text.setText(entry.getMonthPay());
                    text.setTypeface(boldTypeface);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayMonthPayValue2);
                    text.setText(entry.getMonthPayAlt());
                    text.setTypeface(boldTypeface);
                }
                else
                {
                    ((TableRow) resultDialog.findViewById(
                            R.id.tableRowPrepayMonthPay2)).setVisibility(View.VISIBLE);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayMonthPay2Title);
                    if (entry.getRateKind() == 0)
                    {
                        text.setText(resolveString("loan_history_word3"));
                    }
                    else
                    {
                        text.setText(resolveString("loan_history_word4"));
                    }
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayMonthPay2StValue);
                    text.setText(entry.getMonthPay());
                    text.setTypeface(boldTypeface);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayMonthPay2StValue2);
                    text.setText(entry.getMonthPayAlt());
                    text.setTypeface(boldTypeface);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayMonthPay2EdValue);
                    text.setText(entry.getMonthPay2());
                    text.setTypeface(boldTypeface);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayMonthPay2EdValue2);
                    text.setText(entry.getMonthPay2Alt());
                    text.setTypeface(boldTypeface);
                }

                ((TableRow) resultDialog.findViewById(R.id.tableRowBonusPay))
                        .setVisibility(View.GONE);
                ((TableRow) resultDialog.findViewById(R.id.tableRowBonusPay2))
                        .setVisibility(View.GONE);
                // As with the monthly rows, both normal bonus rows are hidden and only the prepay
                // bonus row for the entry's stage kind is shown.
                if (entry.getStageKind() == 0)
                {
                    ((TableRow) resultDialog.findViewById(R.id.tableRowPrepayBonusPay))
                            .setVisibility(View.VISIBLE);
                    text = (TextView) resultDialog.findViewById(R.id.textPrepayBonusPayValue);
                    text.setText(entry.getBonusPay());
                    text.setTypeface(boldTypeface);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayBonusPayValue2);
                    text.setText(entry.getBonusPayAlt());
                    text.setTypeface(boldTypeface);
                }
                else
                {
                    ((TableRow) resultDialog.findViewById(R.id.tableRowPrepayBonusPay2))
                            .setVisibility(View.VISIBLE);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayBonusPay2StValue);
                    text.setText(entry.getBonusPay());
                    text.setTypeface(boldTypeface);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayBonusPay2StValue2);
                    text.setText(entry.getBonusPayAlt());
                    text.setTypeface(boldTypeface);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayBonusPay2EdValue);
                    text.setText(entry.getBonusPay2());
                    text.setTypeface(boldTypeface);
                    text = (TextView) resultDialog.findViewById(
                            R.id.textPrepayBonusPay2EdValue2);
                    text.setText(entry.getBonusPay2Alt());
                    text.setTypeface(boldTypeface);
                }
            }

            // advance view
            Button advanceBtn = (Button) resultDialog.findViewById(R.id.result_advance);
            // In mode 1 the advance button is hidden, so startAdvanceCalc cannot be reached from
            // this dialog. The title uses loan_result_title1 for term kind 0 and title2 otherwise,
            // with __month__ and __money__ replaced by the entry's values and __muMonth__ by "s"
            // unless month is exactly "1"; month "3" gives "s". resultRow is then hidden and
            // resultRowPrepay shown.
            advanceBtn.setVisibility(View.GONE);
            (((TextView) resultDialog.findViewById(R.id.textViewTitle)))
                    .setText(
                            getResources().getString(
                                    (entry.getTermKind() == 0) ? (R.string.loan_result_title1)
                                            : (R.string.loan_result_title2))
                            .replaceAll("__month__", entry.getMonth())
                            .replaceAll("__money__", entry.getMoney())
                            .replaceAll("__muMonth__",
                                    (entry.getMonth().equals("1")) ? ("") : ("s")));
            ((RelativeLayout) resultDialog.findViewById(R.id.resultRow))
                    .setVisibility(View.GONE);
            ((RelativeLayout) resultDialog.findViewById(R.id.resultRowPrepay))
                    .setVisibility(View.VISIBLE);
        }

        // Once a dialog is shown, this listener is the only place that clears the popup flag,
        // however the dialog is closed.
        resultDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    public void onDismiss(DialogInterface dialog)
                    {
                        setPopupShowing(false);
                    }
                });

        resultDialog.show();
        // The list is redrawn after the dialog is shown, so an entry added by calc appears behind
        // it.
        historyAdapter.notifyDataSetChanged();
        // Field 0 matches no case in highlightField, so every field loses its highlight while the
        // result is shown.
        highlightField(0);
    }

    public void showLatestResult()
    {
        // Opens the dialog for the newest entry, with the same popup and empty-history guards.
        showResultDialog();
    }

    public void startAdvanceCalc()
    {
        // Only mode 0 toggles; in any other mode the call does nothing, so repeated calls never
        // switch back.
        if (calc.getMode() == 0)
        {
            calc.toggleMode(this);
        }
    }

    public void refreshHistory()
    {
        // Redraws the list after calc has changed its history.
        historyAdapter.notifyDataSetChanged();
    }

    public void onClickKeypad(View view)
    {
        // Every key is ignored while canNavigate returns false.
        if (!canNavigate())
        {
            return;
        }

        int id = view.getId();
        if (id == R.id.btn_0)
        {
            // The digit goes to calc with this activity; calc holds the selected field set through
            // highlightField.
            calc.inputDigit(this, Integer.valueOf(0));
        }
        else if (id == R.id.btn_1)
        {
            calc.inputDigit(this, Integer.valueOf(1));
        }
        else if (id == R.id.btn_2)
        {
            calc.inputDigit(this, Integer.valueOf(2));
        }
        else if (id == R.id.btn_3)
        {
            calc.inputDigit(this, Integer.valueOf(3));
        }
        else if (id == R.id.btn_4)
        {
            calc.inputDigit(this, Integer.valueOf(4));
        }
        else if (id == R.id.btn_5)
        {
            calc.inputDigit(this, Integer.valueOf(5));
        }
        else if (id == R.id.btn_6)
        {
            calc.inputDigit(this, Integer.valueOf(6));
        }
        else if (id == R.id.btn_7)
        {
            calc.inputDigit(this, Integer.valueOf(7));
        }
        else if (id == R.id.btn_8)
        {
            calc.inputDigit(this, Integer.valueOf(8));
        }
        else if (id == R.id.btn_9)
        {
            calc.inputDigit(this, Integer.valueOf(9));
        }
        else if (id == R.id.btn_payment)
        {
            // The function keys map onto calc: btn_payment toggles the loan kind, btn_yuan the
            // rate kind, btn_rate the period mode, btn_period adds the decimal point, btn_x12
            // calls annualizeInputs and btn_left deletes the last digit.
            calc.toggleLoanKind(this);
        }
        else if (id == R.id.btn_yuan)
        {
            calc.toggleRateKind(this);
        }
        else if (id == R.id.btn_rate)
        {
            calc.togglePeriodMode(this);
        }
        else if (id == R.id.btn_period)
        {
            calc.appendDecimalPoint(this);
        }
        else if (id == R.id.btn_x12)
        {
            calc.annualizeInputs(this);
        }
        else if (id == R.id.btn_left)
        {
            calc.deleteLastDigit(this);
        }
        // AC
        else if (id == R.id.btn_ac)
        {
            calc.clearAll(this);
        }
        else if (id == R.id.btn_equal)
        {
            // Any id that matches no branch passes through every test and does nothing.
            calc.calculate(this);
        }
    }
}
