/*
 * Renders one HistoryEntry5 per row as a single line of text built from a string resource
 * template. When the entry has an era name, the historyformat_era1 template is filled with era,
 * year, age, eto and age title. Otherwise historyformat_era2 is filled with only the Western year,
 * age and eto.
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

public class EraHistoryAdapter extends ArrayAdapter<HistoryEntry5>{
    private LayoutInflater inflater;
    private List<HistoryEntry5> items;

    public EraHistoryAdapter(Context context, int textViewResourceId, List<HistoryEntry5> items) { 
        super(context, textViewResourceId, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, since the only content is replaced on every bind.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.row_era_history, null);
        }
            
        HistoryEntry5 data = items.get(position);
        if (data != null) {
            TextView tt = null;
            // The whole history line goes into this one TextView.
            tt = (TextView) view.findViewById(R.id.textAgeValue);
            String formatTmp = "";
            // getEraName must not return null; an empty name selects the template without era
            // fields.
            if (data.getEraName().length() > 0) {
                formatTmp = inflater.getContext().getString(R.string.historyformat_era1);
                // replaceAll reads each placeholder as a regex and each value as a replacement
                // pattern, so a '$' or '\' inside a value is taken as a group reference or escape.
                formatTmp = formatTmp.replaceAll("__nengou__", data.getEraName());
                formatTmp = formatTmp.replaceAll("__eraValue__", data.getEraValue());                    
                formatTmp = formatTmp.replaceAll("__seirekiValue__", data.getSeirekiValue());
                formatTmp = formatTmp.replaceAll("__age__", data.getAge());
                formatTmp = formatTmp.replaceAll("__eto__", data.getEto());
                formatTmp = formatTmp.replaceAll("__cele__", data.getAgeTitle());
            } else {
                //no eras
                formatTmp = inflater.getContext().getString(R.string.historyformat_era2);
                formatTmp = formatTmp.replaceAll("__seirekiValue__", data.getSeirekiValue());
                formatTmp = formatTmp.replaceAll("__age__", data.getAge());
                formatTmp = formatTmp.replaceAll("__eto__", data.getEto());
            }
            tt.setText(formatTmp);
        }
        return view;
    }
}
