/*
 * Binds HistoryEntry2 objects to rows of row_unit_history, copying the source and destination
 * name, unit and value strings into six TextViews. Rows are inflated only when no recycled view is
 * passed.
 */
package com.aldatix.supercalc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import java.util.List;

public class UnitHistoryAdapter extends ArrayAdapter<HistoryEntry2> {

    private List<HistoryEntry2> items;
    private LayoutInflater inflater;

    public UnitHistoryAdapter(Context context, int textViewResourceId, List<HistoryEntry2> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.row_unit_history, null);
        }

        // A null entry leaves the view as it was passed, so a recycled row still shows an earlier
        // entry's text.
        HistoryEntry2 unitHisEnt = items.get(position);
        if (unitHisEnt != null) {

            TextView textSrcName = (TextView) view.findViewById(R.id.textSrcName);
            textSrcName.setText(unitHisEnt.getSrcName());

            TextView textSrcUnit = (TextView) view.findViewById(R.id.textSrcUnit);
            textSrcUnit.setText(unitHisEnt.getSrcUnit());

            TextView textSrcValue = (TextView) view.findViewById(R.id.textSrcValue);
            textSrcValue.setText(unitHisEnt.getSrcValue());

            TextView textDstName = (TextView) view.findViewById(R.id.textDstName);
            textDstName.setText(unitHisEnt.getDstName());

            TextView textDstUnit = (TextView) view.findViewById(R.id.textDstUnit);
            textDstUnit.setText(unitHisEnt.getDstUnit());

            TextView textDstValue = (TextView) view.findViewById(R.id.textDstValue);
            textDstValue.setText(unitHisEnt.getDstValue());
        }

        return view;
    }
}

//End of file.
