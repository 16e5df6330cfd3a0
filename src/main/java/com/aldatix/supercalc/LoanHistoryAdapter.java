/*
 * Binds saved loan calculation entries to list rows, one inflated row_loan_history layout per
 * entry. The adapter keeps the entry list it was given. getView inflates a row only when no
 * recycled view is offered, and sets fonts and hides the result row only at that point. Each call
 * then copies the entry's values into the row's text views and shows or hides TableRows based on
 * stage kind, mode and term kind, while loan kind and rate kind pick title texts. Later visibility
 * steps override earlier ones, so the order of the blocks in getView decides which rows end up
 * shown.
 */
package com.aldatix.supercalc;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import java.util.List;

/**
 * Rows are built by hand in getView rather than by the base adapter's single-text binding. The
 * resource id given to the constructor is only passed on to the superclass.
 */
public class LoanHistoryAdapter extends ArrayAdapter<LoanHistoryEntry> {
	/**
	 * Obtained once from the constructor's context. It both inflates new rows and supplies the
	 * context used to look up title strings.
	 */
	private LayoutInflater inflater;
	/**
	 * The same list handed to the superclass. getView reads entries from it directly by position,
	 * so changes made to the list are seen on the next bind.
	 */
	private List<LoanHistoryEntry> items;
	
	/**
	 * The adapterItems list is not copied, so the caller and the adapter share one list.
	 */
	public LoanHistoryAdapter(Context context, int textViewResourceId, List<LoanHistoryEntry> adapterItems) {
        super(context, textViewResourceId, adapterItems);
        this.items = adapterItems;
	    this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns either a newly inflated row or the recycled convertView, filled for the entry at
     * position. Setup that never varies between entries runs only on inflation. Binding runs on
     * every call, so each visibility choice is set explicitly in both directions, which stops a
     * recycled row from keeping rows shown for a previous entry.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The local is named View, so the View.GONE and View.VISIBLE constants below are reached
        // through this variable.
        View View = convertView;
        if (View == null) {
            // Inflated with no parent, so the layout's root layout parameters are not resolved
            // against the list at this point.
            View = inflater.inflate(R.layout.row_loan_history, null);
            
            // 通常「計算結果」を非表示にする
            RelativeLayout resultRow = (RelativeLayout)View.findViewById(R.id.resultRow);
            // Done only when the row is first inflated. Nothing in binding shows this row again,
            // so it stays hidden when the row is recycled.
            resultRow.setVisibility(View.GONE);
            
            // Loaded from assets once per inflated row, not once per bind. Recycled rows keep the
            // typefaces set here.
            Typeface bfont = Typeface.createFromAsset(getContext().getAssets(), CalcUtils.getBoldFontPath());
            		
            // Unit labels get the bold font only outside a Japanese locale. Under a Japanese
            // locale they keep the font from the layout.
            if (CalcUtils.isJapaneseLocale() == false) {
	            TextView unitTexts[] = new TextView[] {
	            		(TextView)View.findViewById(R.id.textTotalMoneyUnit),
	            		(TextView)View.findViewById(R.id.textBonusMoneyUnit),
	            		(TextView)View.findViewById(R.id.textMonthPayUnit),
	            		(TextView)View.findViewById(R.id.textMonthPay2StUnit),
	            		(TextView)View.findViewById(R.id.textMonthPay2EdUnit),
	            		(TextView)View.findViewById(R.id.textPrepayMonthPayUnit),
	            		(TextView)View.findViewById(R.id.textPrepayMonthPayUnit2),
	            		(TextView)View.findViewById(R.id.textPrepayMonthPay2StUnit),
	            		(TextView)View.findViewById(R.id.textPrepayMonthPay2StUnit2),
	            		(TextView)View.findViewById(R.id.textPrepayMonthPay2EdUnit),
	            		(TextView)View.findViewById(R.id.textPrepayMonthPay2EdUnit2),
	            		(TextView)View.findViewById(R.id.textBonusPayUnit),
	            		(TextView)View.findViewById(R.id.textBonusPay2StUnit),
	            		(TextView)View.findViewById(R.id.textBonusPay2EdUnit),
	            		(TextView)View.findViewById(R.id.textPrepayBonusPayUnit),
	            		(TextView)View.findViewById(R.id.textPrepayBonusPayUnit2),
	            		(TextView)View.findViewById(R.id.textPrepayBonusPay2StUnit),
	            		(TextView)View.findViewById(R.id.textPrepayBonusPay2StUnit2),
	            		(TextView)View.findViewById(R.id.textPrepayBonusPay2EdUnit),
	            		(TextView)View.findViewById(R.id.textPrepayBonusPay2EdUnit2),
	            		(TextView)View.findViewById(R.id.textTotalInterestUnit),
	            		(TextView)View.findViewById(R.id.textPrepayTotalInterestUnit),
	            		(TextView)View.findViewById(R.id.textPrepayTotalInterestUnit2),
	            		(TextView)View.findViewById(R.id.textTotalPayUnit),
	            		(TextView)View.findViewById(R.id.textPrepayTotalPayUnit),
	            		(TextView)View.findViewById(R.id.textPrepayTotalPayUnit2),
	            };
		        for (TextView tview: unitTexts) {
		        	tview.setTypeface(bfont);
		        }
            }
            
            // Unlike the unit labels, these value views get the bold font under every locale. The
            // list covers both the ordinary and the prepay views, because any of them may be made
            // visible later depending on the entry.
            TextView valueTexts[] = new TextView[] {
            		(TextView)View.findViewById(R.id.textTotalMoneyValue),
            		(TextView)View.findViewById(R.id.textBonusMoneyValue),
            		(TextView)View.findViewById(R.id.textPeriodValue),
            		(TextView)View.findViewById(R.id.textRateValue),
            		(TextView)View.findViewById(R.id.textPeriod2StValue),
            		(TextView)View.findViewById(R.id.textPeriod2EdValue),
            		(TextView)View.findViewById(R.id.textRate2StValue),
            		(TextView)View.findViewById(R.id.textRate2EdValue),
            		(TextView)View.findViewById(R.id.textMonthPayValue),
            		(TextView)View.findViewById(R.id.textMonthPay2StValue),
            		(TextView)View.findViewById(R.id.textMonthPay2EdValue),
            		(TextView)View.findViewById(R.id.textBonusPayValue),
            		(TextView)View.findViewById(R.id.textBonusPay2StValue),
            		(TextView)View.findViewById(R.id.textBonusPay2EdValue),
            		(TextView)View.findViewById(R.id.textTotalInterestValue),
            		(TextView)View.findViewById(R.id.textTotalPayValue),
            		
            		(TextView)View.findViewById(R.id.textPrepayPeriodValue),
            		(TextView)View.findViewById(R.id.textPrepayPeriodValue2),
            		(TextView)View.findViewById(R.id.textPrepayTotalPayValue),
            		(TextView)View.findViewById(R.id.textPrepayTotalPayValue2),
            		(TextView)View.findViewById(R.id.textPrepayTotalInterestValue),
            		(TextView)View.findViewById(R.id.textPrepayTotalInterestValue2),
            		
            		(TextView)View.findViewById(R.id.textPrepayMonthPayValue),
            		(TextView)View.findViewById(R.id.textPrepayMonthPayValue2),
            		(TextView)View.findViewById(R.id.textPrepayBonusPayValue),
            		(TextView)View.findViewById(R.id.textPrepayBonusPayValue2),
            		(TextView)View.findViewById(R.id.textPrepayMonthPay2StValue),
            		(TextView)View.findViewById(R.id.textPrepayMonthPay2StValue2),
            		(TextView)View.findViewById(R.id.textPrepayMonthPay2EdValue),
            		(TextView)View.findViewById(R.id.textPrepayMonthPay2EdValue2),
					        			
            		(TextView)View.findViewById(R.id.textPrepayMonthPay2StValue),
            		(TextView)View.findViewById(R.id.textPrepayMonthPay2StValue2),
            		(TextView)View.findViewById(R.id.textPrepayMonthPay2EdValue),
            		(TextView)View.findViewById(R.id.textPrepayMonthPay2EdValue2),
            		(TextView)View.findViewById(R.id.textPrepayBonusPay2StValue),
            		(TextView)View.findViewById(R.id.textPrepayBonusPay2StValue2),
            		(TextView)View.findViewById(R.id.textPrepayBonusPay2EdValue),
            		(TextView)View.findViewById(R.id.textPrepayBonusPay2EdValue2),
            		
            		(TextView)View.findViewById(R.id.textPrepayPeriod2StValue),
            		(TextView)View.findViewById(R.id.textPrepayPeriod2StValue2),
            		(TextView)View.findViewById(R.id.textPrepayPeriod2EdValue),
            		(TextView)View.findViewById(R.id.textPrepayPeriod2EdValue2),
            };
            for (TextView tview: valueTexts) {
            	tview.setTypeface(bfont);
            }
        }
 
        // Reads from the list field by position. With a null entry the row is returned unchanged,
        // keeping whatever text and visibility it had from inflation or from its last bind.
        LoanHistoryEntry item = items.get(position);
        if (item != null) {
            TextView textView;
        	textView = (TextView)View.findViewById(R.id.textTotalMoneyValue);
        	textView.setText(item.getTotalMoney());
        	
        	// The title depends on loan kind: 0 selects loan_history_word1, and any other value
        	// selects loan_history_word2.
        	textView = (TextView)View.findViewById(R.id.textTotalMoneyTitle);
        	if (item.getLoanKind() == 0) {
	        	textView.setText(inflater.getContext().getString(R.string.loan_history_word1));
        	}
        	else {
	        	textView.setText(inflater.getContext().getString(R.string.loan_history_word2));
        	}

        	textView = (TextView)View.findViewById(R.id.textBonusMoneyValue);
        	textView.setText(item.getBonusMoney());

        	// Stage kind 0 uses the single period and rate rows. Any other value uses the two-part
        	// rows instead. The St views get getPeriod and getRate, and the Ed views get
        	// getPeriod2 and getRate2. Both the shown and the hidden rows are set in each branch
        	// because a recycled row may have come from an entry of the other stage kind.
        	if (item.getStageKind() == 0) {
	        	TableRow tableRowPeriod = (TableRow)View.findViewById(R.id.tableRowPeriod);
	        	tableRowPeriod.setVisibility(View.VISIBLE);
	        	TableRow tableRowRate = (TableRow)View.findViewById(R.id.tableRowRate);
	        	tableRowRate.setVisibility(View.VISIBLE);
	        	TableRow tableRowPeriod2 = (TableRow)View.findViewById(R.id.tableRowPeriod2);
	        	tableRowPeriod2.setVisibility(View.GONE);
	        	TableRow tableRowRate2 = (TableRow)View.findViewById(R.id.tableRowRate2);
	        	tableRowRate2.setVisibility(View.GONE);
	        	
	        	textView = (TextView)View.findViewById(R.id.textPeriodValue);
	        	textView.setText(item.getPeriod());
	        	textView = (TextView)View.findViewById(R.id.textRateValue);
	        	textView.setText(item.getRate());
        	}
        	else {
	        	// The first-stage values in the two-part rows come from the same getters as the
	        	// single rows. Only the Ed views use the second getters.
	        	TableRow tableRowPeriod = (TableRow)View.findViewById(R.id.tableRowPeriod);
	        	tableRowPeriod.setVisibility(View.GONE);
	        	TableRow tableRowRate = (TableRow)View.findViewById(R.id.tableRowRate);
	        	tableRowRate.setVisibility(View.GONE);
	        	TableRow tableRowPeriod2 = (TableRow)View.findViewById(R.id.tableRowPeriod2);
	        	tableRowPeriod2.setVisibility(View.VISIBLE);
	        	TableRow tableRowRate2 = (TableRow)View.findViewById(R.id.tableRowRate2);
	        	tableRowRate2.setVisibility(View.VISIBLE);
	        	
	        	textView = (TextView)View.findViewById(R.id.textPeriod2StValue);
	        	textView.setText(item.getPeriod());
	        	textView = (TextView)View.findViewById(R.id.textPeriod2EdValue);
	        	textView.setText(item.getPeriod2());

	        	textView = (TextView)View.findViewById(R.id.textRate2StValue);
	        	textView.setText(item.getRate());
	        	textView = (TextView)View.findViewById(R.id.textRate2EdValue);
	        	textView.setText(item.getRate2());
        	}
        	
        	// Follows the same stage-kind split for monthly payment. Rate kind decides only the
        	// title text, not which rows are visible: 0 gives loan_history_word3, and anything
        	// else gives loan_history_word4.
        	if (item.getStageKind() == 0) {
	        	TableRow tableRowMonthPay = (TableRow)View.findViewById(R.id.tableRowMonthPay);
	        	tableRowMonthPay.setVisibility(View.VISIBLE);
	        	TableRow tableRowMonthPay2 = (TableRow)View.findViewById(R.id.tableRowMonthPay2);
	        	tableRowMonthPay2.setVisibility(View.GONE);
	        	textView = (TextView)View.findViewById(R.id.textMonthPayTitle);
	        	textView.setText(item.getRateKind() == 0 ?
	        					 inflater.getContext().getString(R.string.loan_history_word3) :
	        					 inflater.getContext().getString(R.string.loan_history_word4));
	        	textView = (TextView)View.findViewById(R.id.textMonthPayValue);
	        	textView.setText(item.getMonthPay());
        	}
        	else {
	        	TableRow tableRowMonthPay = (TableRow)View.findViewById(R.id.tableRowMonthPay);
	        	tableRowMonthPay.setVisibility(View.GONE);
	        	TableRow tableRowMonthPay2 = (TableRow)View.findViewById(R.id.tableRowMonthPay2);
	        	tableRowMonthPay2.setVisibility(View.VISIBLE);
	        	textView = (TextView)View.findViewById(R.id.textMonthPay2Title);
	        	textView.setText(item.getRateKind() == 0 ?
	        					 inflater.getContext().getString(R.string.loan_history_word3) :
	        					 inflater.getContext().getString(R.string.loan_history_word4));
	        	// The St view takes getMonthPay and the Ed view takes getMonthPay2, matching the
	        	// period and rate split above.
	        	textView = (TextView)View.findViewById(R.id.textMonthPay2StValue);
	        	textView.setText(item.getMonthPay());
	        	textView = (TextView)View.findViewById(R.id.textMonthPay2EdValue);
	        	textView.setText(item.getMonthPay2());
        	}
        	
        	// Bonus payment rows follow the same stage-kind split. These rows have no title that
        	// depends on rate kind.
        	if (item.getStageKind() == 0) {
	        	TableRow tableRowBonusPay = (TableRow)View.findViewById(R.id.tableRowBonusPay);
	        	tableRowBonusPay.setVisibility(View.VISIBLE);
	        	TableRow tableRowBonusPay2 = (TableRow)View.findViewById(R.id.tableRowBonusPay2);
	        	tableRowBonusPay2.setVisibility(View.GONE);
	        	textView = (TextView)View.findViewById(R.id.textBonusPayValue);
	        	textView.setText(item.getBonusPay());
        	}
        	else {
	        	TableRow tableRowBonusPay = (TableRow)View.findViewById(R.id.tableRowBonusPay);
	        	tableRowBonusPay.setVisibility(View.GONE);
	        	TableRow tableRowBonusPay2 = (TableRow)View.findViewById(R.id.tableRowBonusPay2);
	        	tableRowBonusPay2.setVisibility(View.VISIBLE);
	        	textView = (TextView)View.findViewById(R.id.textBonusPay2StValue);
	        	textView.setText(item.getBonusPay());
	        	textView = (TextView)View.findViewById(R.id.textBonusPay2EdValue);
	        	textView.setText(item.getBonusPay2());
        	}
        	
        	// Both totals are always written to the ordinary rows. When mode is 1 those rows are
        	// hidden, and the same values reappear in the prepay rows next to their Alt values.
        	textView = (TextView)View.findViewById(R.id.textTotalInterestValue);
        	textView.setText(item.getTotalInterest());

        	textView = (TextView)View.findViewById(R.id.textTotalPayValue);
        	textView.setText(item.getTotalPay());
        	
        	// Mode 1 shows a comparison with the Alt values. This block must run after the stage
        	// blocks because it hides rows they just made visible. For example, with stage kind 0,
        	// mode 1 and term kind 0, the stage blocks show the period, rate, monthly pay and
        	// bonus pay rows. This block then swaps both totals to their prepay rows, hides the
        	// period row and shows the prepay period row.
        	if (item.getMode() == 1) {
	        	TableRow tableRowTotalPay = (TableRow)View.findViewById(R.id.tableRowTotalPay);
	        	tableRowTotalPay.setVisibility(View.GONE);
	        	TableRow tableRowPrepayTotalPay = (TableRow)View.findViewById(R.id.tableRowPrepayTotalPay);
	        	tableRowPrepayTotalPay.setVisibility(View.VISIBLE);
	        	// Each prepay total row pairs the base value with its Alt value, in the first and
	        	// second views of the row.
	        	textView = (TextView)View.findViewById(R.id.textPrepayTotalPayValue);
	        	textView.setText(item.getTotalPay());
	        	textView = (TextView)View.findViewById(R.id.textPrepayTotalPayValue2);
	        	textView.setText(item.getTotalPayAlt());

	        	TableRow tableRowTotalInterest = (TableRow)View.findViewById(R.id.tableRowTotalInterest);
	        	tableRowTotalInterest.setVisibility(View.GONE);
	        	TableRow tableRowPrepayTotalInterest = (TableRow)View.findViewById(R.id.tableRowPrepayTotalInterest);
	        	tableRowPrepayTotalInterest.setVisibility(View.VISIBLE);
	        	textView = (TextView)View.findViewById(R.id.textPrepayTotalInterestValue);
	        	textView.setText(item.getTotalInterest());
	        	textView = (TextView)View.findViewById(R.id.textPrepayTotalInterestValue2);
	        	textView.setText(item.getTotalInterestAlt());
	        	
        		// Term kind 0 hides the ordinary period rows and every prepay payment row.
        		// The prepay period rows then show the period values beside their Alt
        		// counterparts. Any other term kind takes the branch that hides the payment rows
        		// instead.
        		if (item.getTermKind() == 0) {
	            	// 期間短縮
		        	TableRow tableRowPeriod = (TableRow)View.findViewById(R.id.tableRowPeriod);
		        	// Hides both period layouts regardless of stage kind. The rate rows and the
		        	// ordinary monthly and bonus pay rows stay as the stage blocks left them.
		        	tableRowPeriod.setVisibility(View.GONE);
		        	TableRow tableRowPeriod2 = (TableRow)View.findViewById(R.id.tableRowPeriod2);
		        	tableRowPeriod2.setVisibility(View.GONE);
		        	TableRow tableRowPrepayMonthPay = (TableRow)View.findViewById(R.id.tableRowPrepayMonthPay);
		        	tableRowPrepayMonthPay.setVisibility(View.GONE);
		        	TableRow tableRowPrepayMonthPay2 = (TableRow)View.findViewById(R.id.tableRowPrepayMonthPay2);
		        	tableRowPrepayMonthPay2.setVisibility(View.GONE);
		        	View.findViewById(R.id.tableRowPrepayBonusPay).setVisibility(View.GONE);
		        	View.findViewById(R.id.tableRowPrepayBonusPay2).setVisibility(View.GONE);
		        	
		        	// Stage kind again picks the single or the two-part layout, here for the
		        	// prepay period rows only.
		        	if (item.getStageKind() == 0) {
			        	TableRow tableRowPrepayPeriod = (TableRow)View.findViewById(R.id.tableRowPrepayPeriod);
			        	tableRowPrepayPeriod.setVisibility(View.VISIBLE);
			        	TableRow tableRowPrepayPeriod2 = (TableRow)View.findViewById(R.id.tableRowPrepayPeriod2);
			        	tableRowPrepayPeriod2.setVisibility(View.GONE);
			        	
			        	// The single layout pairs getPeriod with getPeriod2Alt in its two views.
			        	textView = (TextView)View.findViewById(R.id.textPrepayPeriodValue);
			        	textView.setText(item.getPeriod());
			        	textView = (TextView)View.findViewById(R.id.textPrepayPeriodValue2);
			        	textView.setText(item.getPeriod2Alt());
		        	}
		        	else {
			        	TableRow tableRowPrepayPeriod = (TableRow)View.findViewById(R.id.tableRowPrepayPeriod);
			        	tableRowPrepayPeriod.setVisibility(View.GONE);
			        	TableRow tableRowPrepayPeriod2 = (TableRow)View.findViewById(R.id.tableRowPrepayPeriod2);
			        	tableRowPrepayPeriod2.setVisibility(View.VISIBLE);
			        	
			        	// The two-part layout fills four views: St with getPeriod and
			        	// getPeriodAlt, and Ed with getPeriod2 and getPeriod2Alt.
			        	textView = (TextView)View.findViewById(R.id.textPrepayPeriod2StValue);
			        	textView.setText(item.getPeriod());
			        	textView = (TextView)View.findViewById(R.id.textPrepayPeriod2StValue2);
			        	textView.setText(item.getPeriodAlt());
			        	textView = (TextView)View.findViewById(R.id.textPrepayPeriod2EdValue);
			        	textView.setText(item.getPeriod2());
			        	textView = (TextView)View.findViewById(R.id.textPrepayPeriod2EdValue2);
			        	textView.setText(item.getPeriod2Alt());
		        	}
        		}
        		else {
        			// 返済額短縮
	        		TableRow tableRowMonthPay = (TableRow)View.findViewById(R.id.tableRowMonthPay);
	        		// Hides the ordinary monthly pay rows and both prepay period rows. The period
	        		// and rate rows set by the stage blocks are left visible. For example, with
	        		// stage kind 1, the rows left shown are the two-part period and rate rows,
	        		// both prepay totals, and the two-part prepay monthly and bonus pay rows.
	        		tableRowMonthPay.setVisibility(View.GONE);
	        		TableRow tableRowMonthPay2 = (TableRow)View.findViewById(R.id.tableRowMonthPay2);
	        		tableRowMonthPay2.setVisibility(View.GONE);
	        		TableRow tableRowPrepayPeriod = (TableRow)View.findViewById(R.id.tableRowPrepayPeriod);
	        		tableRowPrepayPeriod.setVisibility(View.GONE);
	        		TableRow tableRowPrepayPeriod2 = (TableRow)View.findViewById(R.id.tableRowPrepayPeriod2);
	        		tableRowPrepayPeriod2.setVisibility(View.GONE);
	        		
	        		// Only one of the prepay monthly pay layouts is shown, chosen by stage kind
	        		// just as in the ordinary block.
	        		if (item.getStageKind() == 0) {
	        			TableRow tableRowPrepayMonthPay = (TableRow)View.findViewById(R.id.tableRowPrepayMonthPay);
	        			tableRowPrepayMonthPay.setVisibility(View.VISIBLE);
			        	TableRow tableRowPrepayMonthPay2 = (TableRow)View.findViewById(R.id.tableRowPrepayMonthPay2);
			        	tableRowPrepayMonthPay2.setVisibility(View.GONE);
			        	
			        	textView = (TextView)View.findViewById(R.id.textPrepayMonthPayTitle);
			        	// Uses the same rate-kind title choice as the ordinary monthly pay rows,
			        	// because those rows are hidden in this branch.
			        	textView.setText(item.getRateKind() == 0 ?
	        					 inflater.getContext().getString(R.string.loan_history_word3) :
	        					 inflater.getContext().getString(R.string.loan_history_word4));
			        	textView = (TextView)View.findViewById(R.id.textPrepayMonthPayValue);
		        		textView.setText(item.getMonthPay());
		        		textView = (TextView)View.findViewById(R.id.textPrepayMonthPayValue2);
		        		textView.setText(item.getMonthPayAlt());
	        		}
	        		else {
	        			TableRow tableRowPrepayMonthPay = (TableRow)View.findViewById(R.id.tableRowPrepayMonthPay);
	        			tableRowPrepayMonthPay.setVisibility(View.GONE);
			        	TableRow tableRowPrepayMonthPay2 = (TableRow)View.findViewById(R.id.tableRowPrepayMonthPay2);
			        	tableRowPrepayMonthPay2.setVisibility(View.VISIBLE);
			        	
			        	textView = (TextView)View.findViewById(R.id.textPrepayMonthPay2Title);
			        	textView.setText(item.getRateKind() == 0 ?
	        					 inflater.getContext().getString(R.string.loan_history_word3) :
	        					 inflater.getContext().getString(R.string.loan_history_word4));
			        	// Fills four views: St with getMonthPay and getMonthPayAlt, and Ed with
			        	// getMonthPay2 and getMonthPay2Alt.
			        	textView = (TextView)View.findViewById(R.id.textPrepayMonthPay2StValue);
			        	textView.setText(item.getMonthPay());
			        	textView = (TextView)View.findViewById(R.id.textPrepayMonthPay2StValue2);
			        	textView.setText(item.getMonthPayAlt());
			        	textView = (TextView)View.findViewById(R.id.textPrepayMonthPay2EdValue);
			        	textView.setText(item.getMonthPay2());
			        	textView = (TextView)View.findViewById(R.id.textPrepayMonthPay2EdValue2);
			        	textView.setText(item.getMonthPay2Alt());
	        		}
	        		
	        		// The ordinary bonus rows are replaced by the prepay bonus rows below, which
	        		// show the base and Alt values together.
	        		TableRow tableRowBonusPay = (TableRow)View.findViewById(R.id.tableRowBonusPay);
	        		tableRowBonusPay.setVisibility(View.GONE);
	        		TableRow tableRowBonusPay2 = (TableRow)View.findViewById(R.id.tableRowBonusPay2);
	        		tableRowBonusPay2.setVisibility(View.GONE);
	        		
	        		// Stage kind 0 fills the single prepay bonus row with getBonusPay and
	        		// getBonusPayAlt. Any other value fills the four two-part views in St, Ed
	        		// order.
	        		if (item.getStageKind() == 0) {
		        		TableRow tableRowPrepayBonusPay = (TableRow)View.findViewById(R.id.tableRowPrepayBonusPay);
		        		tableRowPrepayBonusPay.setVisibility(View.VISIBLE);
		        		TableRow tableRowPrepayBonusPay2 = (TableRow)View.findViewById(R.id.tableRowPrepayBonusPay2);
		        		tableRowPrepayBonusPay2.setVisibility(View.GONE);
		        		
		        		textView = (TextView)View.findViewById(R.id.textPrepayBonusPayValue);
		        		textView.setText(item.getBonusPay());
		        		textView = (TextView)View.findViewById(R.id.textPrepayBonusPayValue2);
		        		textView.setText(item.getBonusPayAlt());
	        		}
	        		else {
		        		TableRow tableRowPrepayBonusPay = (TableRow)View.findViewById(R.id.tableRowPrepayBonusPay);
		        		tableRowPrepayBonusPay.setVisibility(View.GONE);
		        		TableRow tableRowPrepayBonusPay2 = (TableRow)View.findViewById(R.id.tableRowPrepayBonusPay2);
		        		tableRowPrepayBonusPay2.setVisibility(View.VISIBLE);

		        		textView = (TextView)View.findViewById(R.id.textPrepayBonusPay2StValue);
		        		textView.setText(item.getBonusPay());
		        		textView = (TextView)View.findViewById(R.id.textPrepayBonusPay2StValue2);
		        		textView.setText(item.getBonusPayAlt());
		        		textView = (TextView)View.findViewById(R.id.textPrepayBonusPay2EdValue);
		        		textView.setText(item.getBonusPay2());
		        		textView = (TextView)View.findViewById(R.id.textPrepayBonusPay2EdValue2);
		        		textView.setText(item.getBonusPay2Alt());
	        		}
        		}
        	}
        	else {
	        	// For any mode other than 1, the ordinary total rows are restored and all six
	        	// prepay row groups are hidden. This reset is needed because a recycled row may
	        	// last have shown a mode 1 entry. The ordinary period, monthly and bonus rows need
	        	// no reset here, because the stage blocks above already set them on every bind.
	        	TableRow tableRowTotalPay = (TableRow)View.findViewById(R.id.tableRowTotalPay);
	        	tableRowTotalPay.setVisibility(View.VISIBLE);
	        	TableRow tableRowPrepayTotalPay = (TableRow)View.findViewById(R.id.tableRowPrepayTotalPay);
	        	tableRowPrepayTotalPay.setVisibility(View.GONE);
	
	        	TableRow tableRowTotalInterest = (TableRow)View.findViewById(R.id.tableRowTotalInterest);
	        	tableRowTotalInterest.setVisibility(View.VISIBLE);
	        	TableRow tableRowPrepayTotalInterest = (TableRow)View.findViewById(R.id.tableRowPrepayTotalInterest);
	        	tableRowPrepayTotalInterest.setVisibility(View.GONE);
	        	
	        	TableRow tableRowPrepayPeriod = (TableRow)View.findViewById(R.id.tableRowPrepayPeriod);
	        	tableRowPrepayPeriod.setVisibility(View.GONE);
	        	TableRow tableRowPrepayPeriod2 = (TableRow)View.findViewById(R.id.tableRowPrepayPeriod2);
	        	tableRowPrepayPeriod2.setVisibility(View.GONE);
	
	        	TableRow tableRowPrepayMonthPay = (TableRow)View.findViewById(R.id.tableRowPrepayMonthPay);
	        	tableRowPrepayMonthPay.setVisibility(View.GONE);
	        	TableRow tableRowPrepayMonthPay2 = (TableRow)View.findViewById(R.id.tableRowPrepayMonthPay2);
	        	tableRowPrepayMonthPay2.setVisibility(View.GONE);
	
	        	TableRow tableRowPrepayBonusPay = (TableRow)View.findViewById(R.id.tableRowPrepayBonusPay);
	        	tableRowPrepayBonusPay.setVisibility(View.GONE);
	        	TableRow tableRowPrepayBonusPay2 = (TableRow)View.findViewById(R.id.tableRowPrepayBonusPay2);
	        	tableRowPrepayBonusPay2.setVisibility(View.GONE);
        	}
        }
        
        // Returns convertView itself when one was passed in, so the list keeps reusing the same
        // row objects.
        return View;
    }
}
