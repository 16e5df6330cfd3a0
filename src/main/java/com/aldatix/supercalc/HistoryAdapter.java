/*
 * Supplies list rows for a calculator history, one row per HistoryEntry, with the entry's
 * expression and result in one TextView. A row is inflated from row_math_history only when no
 * recycled view is offered. The medium font is applied at that moment, so reused rows keep it.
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

public class HistoryAdapter extends ArrayAdapter<HistoryEntry> {
    private List<HistoryEntry> items;
    private LayoutInflater inflater;

    public HistoryAdapter(Context context, int textViewResourceId,
                           List<HistoryEntry> items) {
        super(context, textViewResourceId, items);
        // Keeps the same list reference handed to the superclass, so getView reads the entries the
        // adapter was built with.
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The font lookup runs only for newly inflated rows; a recycled convertView already
        // carries the typeface.
        if (view == null) {
            view = inflater.inflate(R.layout.row_math_history, null);
            Typeface type = Typeface.createFromAsset(this.getContext().getAssets(), CalcUtils.getMediumFontPath());
            ((TextView)view.findViewById(R.id.toptext)).setTypeface(type);
        }
        HistoryEntry o = items.get(position);
        if (o != null) {
            TextView tt = (TextView) view.findViewById(R.id.toptext);
            if (tt != null) {
                // Both parts share one TextView and one font, joined by the literal "F".
                tt.setText(o.getExpressionText() + "F" + o.getResultText());
            }
        }
        return view;
    }
}
