/*
 * Binds a list of ReceiptEntry records to list rows, each showing up to eight values from one
 * entry, each paired with one of three label strings picked by the sign of its share. The
 * constructor keeps the same list it hands to the ArrayAdapter superclass and obtains a
 * LayoutInflater. getView uses the inflater to build rows, and getPayWordLabel uses its context to
 * look up label strings. getView sets fonts only when it inflates a fresh row, then on every call
 * fills the value rows and shows or hides them according to the entry's count.
 */
package com.aldatix.supercalc;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import java.util.List;

/**
 * 割り勘機能（計算機能）のアダプタクラスです。
 * 割り勘計算結果を表示します。
 */
public class PayHistoryAdapter extends ArrayAdapter<ReceiptEntry> {

	/**
	 * The same list reference passed to the superclass; getView reads entries from it by position.
	 */
	private List<ReceiptEntry> items;
	
	/**
	 * Obtained once from the constructor's context; getPayWordLabel also reaches the string
	 * resources through its context.
	 */
	private LayoutInflater inflater;
	
	public PayHistoryAdapter(Context cx,int resId,List<ReceiptEntry> items) {
		super(cx , resId , items);
		
		this.items=items;
		
		// レイアウトインフレーターのインスタンス
		inflater=(LayoutInflater)cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Chooses by sign alone: 0 gives pay_word1, any positive share pay_word2, any negative share
	 * pay_word3; e.g. shares 0, 250 and -250 yield the three labels in that order.
	 */
	public String getPayWordLabel(int share) {
		if (share == 0) {
			return inflater.getContext().getString(R.string.pay_word1);
		}
		else if (share > 0) {
			return inflater.getContext().getString(R.string.pay_word2);
		}
		else {
			return inflater.getContext().getString(R.string.pay_word3);
		}
	}
	
	@Override
	public View getView(int position,View view,ViewGroup parent) {
		// A null view means no recycled row is available, so one is inflated and given its fonts
		// here; a recycled row keeps the fonts set when it was first inflated.
		if(view==null){
			// 履歴１行ごとのレイアウトです。
			view=inflater.inflate(R.layout.row_pay_history,null);
			
			// このレイアウトは、行ごとのタップで割り勘計算結果を
			// 一時的に表示します。この機能に関連する表示を非表示にします。
			RelativeLayout resultRow = (RelativeLayout) view.findViewById(R.id.resultRow);
			// Hidden once at inflation; nothing below makes it visible again.
			resultRow.setVisibility(View.GONE);

			// フォントファイルに設定
			Typeface boldFace=Typeface.createFromAsset(getContext().getAssets(),CalcUtils.getBoldFontPath());
			// Both typefaces are loaded from assets on each inflation and shared by all eight
			// value/icon pairs of this row.
			Typeface mediumFace=Typeface.createFromAsset(getContext().getAssets(),CalcUtils.getMediumFontPath());
			
			//　Bold文字
			((TextView)view.findViewById(R.id.edit_value0)).setTypeface(boldFace);
			((TextView)view.findViewById(R.id.icon_value0)).setTypeface(mediumFace);
			((TextView)view.findViewById(R.id.edit_value1)).setTypeface(boldFace);
			((TextView)view.findViewById(R.id.icon_value1)).setTypeface(mediumFace);
			((TextView)view.findViewById(R.id.edit_value2)).setTypeface(boldFace);
			((TextView)view.findViewById(R.id.icon_value2)).setTypeface(mediumFace);
			((TextView)view.findViewById(R.id.edit_value3)).setTypeface(boldFace);
			((TextView)view.findViewById(R.id.icon_value3)).setTypeface(mediumFace);
			((TextView)view.findViewById(R.id.edit_value4)).setTypeface(boldFace);
			((TextView)view.findViewById(R.id.icon_value4)).setTypeface(mediumFace);
			((TextView)view.findViewById(R.id.edit_value5)).setTypeface(boldFace);
			((TextView)view.findViewById(R.id.icon_value5)).setTypeface(mediumFace);
			((TextView)view.findViewById(R.id.edit_value6)).setTypeface(boldFace);
			((TextView)view.findViewById(R.id.icon_value6)).setTypeface(mediumFace);
			((TextView)view.findViewById(R.id.edit_value7)).setTypeface(boldFace);
			((TextView)view.findViewById(R.id.icon_value7)).setTypeface(mediumFace);
		}
		
		// position indexes the stored list directly, so it must be below items.size().
		ReceiptEntry entry=items.get(position);
		if(entry!=null){
			// count decides how many rows beyond the first two are shown; rows 0 and 1 are filled
			// whatever the count.
			int count = entry.getCount();
			
			((TextView)view.findViewById(R.id.edit_value0)).setText(entry.getDisplayText(0));
			((TextView)view.findViewById(R.id.str_value0)).setText(getPayWordLabel(entry.getShare(0)));
			((TextView)view.findViewById(R.id.edit_value1)).setText(entry.getDisplayText(1));
			((TextView)view.findViewById(R.id.str_value1)).setText(getPayWordLabel(entry.getShare(1)));
			
			// Each further row i (2 to 7) is shown only when count exceeds i; e.g. count 4 shows
			// rows 2 and 3 and hides rows 4 through 7.
			if(count>2){
				((TextView)view.findViewById(R.id.edit_value2)).setText(entry.getDisplayText(2));
				((TextView)view.findViewById(R.id.str_value2)).setText(getPayWordLabel(entry.getShare(2)));
				view.findViewById(R.id.tableRowValue2).setVisibility(View.VISIBLE);
			}else{
				// Hiding explicitly matters because a recycled row may still show rows made
				// visible for an entry with a larger count.
				view.findViewById(R.id.tableRowValue2).setVisibility(View.GONE);
			}
			
			if(count>3){
				((TextView)view.findViewById(R.id.edit_value3)).setText(entry.getDisplayText(3));
				((TextView)view.findViewById(R.id.str_value3)).setText(getPayWordLabel(entry.getShare(3)));
				view.findViewById(R.id.tableRowValue3).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.tableRowValue3).setVisibility(View.GONE);
			}
			
			if(count>4){
				((TextView)view.findViewById(R.id.edit_value4)).setText(entry.getDisplayText(4));
				((TextView)view.findViewById(R.id.str_value4)).setText(getPayWordLabel(entry.getShare(4)));
				view.findViewById(R.id.tableRowValue4).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.tableRowValue4).setVisibility(View.GONE);
			}
			
			if(count>5){
				((TextView)view.findViewById(R.id.edit_value5)).setText(entry.getDisplayText(5));
				((TextView)view.findViewById(R.id.str_value5)).setText(getPayWordLabel(entry.getShare(5)));
				view.findViewById(R.id.tableRowValue5).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.tableRowValue5).setVisibility(View.GONE);
			}
			
			if(count>6){
				((TextView)view.findViewById(R.id.edit_value6)).setText(entry.getDisplayText(6));
				((TextView)view.findViewById(R.id.str_value6)).setText(getPayWordLabel(entry.getShare(6)));
				view.findViewById(R.id.tableRowValue6).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.tableRowValue6).setVisibility(View.GONE);
			}
			
			if(count>7){
				((TextView)view.findViewById(R.id.edit_value7)).setText(entry.getDisplayText(7));
				((TextView)view.findViewById(R.id.str_value7)).setText(getPayWordLabel(entry.getShare(7)));
				view.findViewById(R.id.tableRowValue7).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.tableRowValue7).setVisibility(View.GONE);
			}
		}
		// When the entry is null the row is returned without binding, so a recycled row keeps its
		// earlier texts.
		return view;
	}

}
