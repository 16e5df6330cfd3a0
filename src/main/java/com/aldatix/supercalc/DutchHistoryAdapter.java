/*
 * Binds saved bill-split entries to list rows. Each fresh row view is inflated once, has its
 * result row hidden and gets a bold font loaded from assets. Recycled views keep that styling, and
 * every call fills the texts from the entry at the given position.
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

public class DutchHistoryAdapter extends ArrayAdapter<DutchHistoryEntry> {

    /**
     * The same list handed to ArrayAdapter, read directly here in getView.
     */
    private List<DutchHistoryEntry> entries;
    private LayoutInflater inflater;

    public DutchHistoryAdapter(Context ctx, int viewResId, List<DutchHistoryEntry> entries) {
        super(ctx, viewResId, entries);
        this.entries = entries;
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	if (convertView == null) {
    		
			// This setup runs only for fresh views, so the font is not reloaded for recycled rows.
			convertView = inflater.inflate(R.layout.row_dutch_history, null);
			RelativeLayout resultRow = (RelativeLayout)convertView.findViewById(R.id.resultRow);
			resultRow.setVisibility(View.GONE);
			
			Typeface boldFace = Typeface.createFromAsset(getContext().getAssets(), CalcUtils.getBoldFontPath());
			
			// Unit labels get the bold face only outside the Japanese locale, and in that locale
			// they keep the layout's font.
			if (!CalcUtils.isJapaneseLocale()){
				((TextView) convertView.findViewById(R.id.standardPayValueUnit)).setTypeface(boldFace);
				((TextView) convertView.findViewById(R.id.lowPayValueUnit)).setTypeface(boldFace);
				((TextView) convertView.findViewById(R.id.fixedPayValueUnit)).setTypeface(boldFace);
				((TextView) convertView.findViewById(R.id.collectValueUnit)).setTypeface(boldFace);
				((TextView) convertView.findViewById(R.id.totalValueUnit)).setTypeface(boldFace);
				((TextView) convertView.findViewById(R.id.remainingValueUnit)).setTypeface(boldFace);
			}

			((TextView) convertView.findViewById(R.id.standardPayNumber)).setTypeface(boldFace);
			((TextView) convertView.findViewById(R.id.standardPayValue)).setTypeface(boldFace);
			((TextView) convertView.findViewById(R.id.lowPayNumber)).setTypeface(boldFace);
			((TextView) convertView.findViewById(R.id.lowPayValue)).setTypeface(boldFace);
			((TextView) convertView.findViewById(R.id.fixedPayNumber)).setTypeface(boldFace);
			((TextView) convertView.findViewById(R.id.fixedPayValue)).setTypeface(boldFace);
			((TextView) convertView.findViewById(R.id.collectNumber)).setTypeface(boldFace);
			((TextView) convertView.findViewById(R.id.collectValue)).setTypeface(boldFace);
			((TextView) convertView.findViewById(R.id.totalNumber)).setTypeface(boldFace);
			((TextView) convertView.findViewById(R.id.totalValue)).setTypeface(boldFace);
			((TextView) convertView.findViewById(R.id.remainingNumber)).setTypeface(boldFace);
			((TextView) convertView.findViewById(R.id.remainingValue)).setTypeface(boldFace);
			
    	}

		// A null entry leaves a recycled view showing its previous texts.
		DutchHistoryEntry entry = entries.get(position);
		// The standard pay field shows the per-person share and the low field shows the reduced
		// share. The fixed field shows the set amount per person, collect shows the head count and
		// collected total, and the total field shows the bill as entered.
		if (entry != null) {

			((TextView)convertView.findViewById(R.id.standardPayNumber)).setText(entry.getStandardNumber());
			((TextView)convertView.findViewById(R.id.standardPayValue)).setText(entry.getTotalAmount());

			((TextView)convertView.findViewById(R.id.lowPayNumber)).setText(entry.getLowNumber());
			((TextView)convertView.findViewById(R.id.lowPayValue)).setText(entry.getLowAmount());

			((TextView)convertView.findViewById(R.id.fixedPayNumber)).setText(entry.getFixedNumber());
			((TextView)convertView.findViewById(R.id.fixedPayValue)).setText(entry.getFixedValue());

			((TextView)convertView.findViewById(R.id.collectNumber)).setText(entry.getTotalCount());
			((TextView)convertView.findViewById(R.id.collectValue)).setText(entry.getTotalValue());

			((TextView)convertView.findViewById(R.id.totalValue)).setText(entry.getStandardValue());

			((TextView)convertView.findViewById(R.id.remainingValue)).setText(entry.getRemaining());

		}

        return convertView;
    }
}
