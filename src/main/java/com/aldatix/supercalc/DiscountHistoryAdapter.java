/*
 * Shows each HistoryEntry4 as a row_discount_history row with four value fields: price, rate,
 * amount and purchase. Styling is done once per inflated row and the text on every call, so new
 * and recycled rows alike show the entry at their current position.
 */
package com.aldatix.supercalc;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import java.util.List;

/**
 * Rows for the discount history. It keeps the list it was given, so rows read the same live list
 * that backs the adapter.
 */
public class DiscountHistoryAdapter extends ArrayAdapter<HistoryEntry4> {

	private List<HistoryEntry4> entries;
	private LayoutInflater inflater;

	public DiscountHistoryAdapter(Context context, int layoutId,
			List<HistoryEntry4> histories) {
		// layoutId goes only to ArrayAdapter; getView always inflates row_discount_history.
		super(context, layoutId, histories);
		entries = histories;
		// Taken from the context once and reused for every new row.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and fonts happen only for new rows; a recycled row keeps the typefaces set
		// here. The font is loaded from assets once per new row.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.row_discount_history,
					null);

			Typeface fontBold = Typeface.createFromAsset(getContext()
					.getAssets(), CalcUtils.getBoldFontPath());
			// Unit labels are made bold only outside the Japanese locale.
			if (CalcUtils.isJapaneseLocale() == false) {
				((TextView) convertView.findViewById(R.id.textPriceUnit)).setTypeface(fontBold);
				((TextView) convertView.findViewById(R.id.textAmountUnit)).setTypeface(fontBold);
				((TextView) convertView.findViewById(R.id.textPurchaseUnit)).setTypeface(fontBold);
			}

			((TextView) convertView.findViewById(R.id.textPriceValue)).setTypeface(fontBold);
			((TextView) convertView.findViewById(R.id.textRateValue)).setTypeface(fontBold);
			((TextView) convertView.findViewById(R.id.textAmountValue)).setTypeface(fontBold);
			((TextView) convertView.findViewById(R.id.textPurchaseValue)).setTypeface(fontBold);
		}

		// Values are set on every call, since a recycled row still shows the texts of its previous
		// entry.
		HistoryEntry4 entry = entries.get(position);
		// A null entry leaves a recycled row with its previous values and a new row with its
		// layout texts.
		if (entry != null) {
			{
				TextView textPrice = (TextView) convertView.findViewById(R.id.textPriceValue);
				// Each getter's text is set as returned, with no formatting here.
				textPrice.setText(entry.getPrice());
			}
			{
				TextView textRate = (TextView) convertView.findViewById(R.id.textRateValue);
				textRate.setText(entry.getRate());
			}
			{
				TextView textAmount = (TextView) convertView.findViewById(R.id.textAmountValue);
				textAmount.setText(entry.getAmount());
			}
			{
				TextView textPurchase = (TextView) convertView.findViewById(R.id.textPurchaseValue);
				textPurchase.setText(entry.getPurchase());
			}
		}
		// Returned even for a null entry, so the list always has a view for the position.
		return convertView;
	}
}
