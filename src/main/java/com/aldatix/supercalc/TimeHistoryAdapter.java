/*
 * Supplies one single-line row per TimeHistoryItem to a list view, reusing recycled rows and
 * setting the row text from each item's expression and result.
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
 * History用表示アダプタ
 */
public class TimeHistoryAdapter extends ArrayAdapter<TimeHistoryItem> {

	private LayoutInflater inflater;
	private List<TimeHistoryItem> history;
	
	public TimeHistoryAdapter(Context context, int textViewResourceId, List<TimeHistoryItem> objects) {
		super(context, textViewResourceId, objects);
		this.history = objects;
		
		this.inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

		// A new row is inflated only when no recycled view is offered, and the asset typeface is
		// applied at that point, so reused rows keep it without loading the font again.
		if (v == null) {
			v = inflater.inflate(R.layout.row_time_history,null);
	        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), 
	                CalcUtils.getMediumFontPath());
			((TextView)v.findViewById(R.id.toptext)).setTypeface(typeface);
		}

        
        // Reads from the same list given to the superclass, so positions match the adapter's
        // count.
        TimeHistoryItem h = history.get(position);
        if (h != null) {
            TextView toptext = (TextView) v.findViewById(R.id.toptext);
            if (toptext != null) {
           		toptext.setText(h.getExpression() + "F" + h.getResult());
            }
        }

        return (v);
    }

}
