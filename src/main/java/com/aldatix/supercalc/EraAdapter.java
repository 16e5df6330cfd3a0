/*
 * Binds each CalendarRow in a list to one row of an era drum, showing era name and year, Western
 * year, age title, age and eto. A row is inflated from row_era_drum only when no recycled view is
 * passed in, and the bold font is set at that point. Each bind then overwrites every text and
 * colour, so a recycled view shows nothing from its previous row. The highlight value picks which
 * column turns white: 1 or 2 for the era column, 3 for the Western year and 4 for the age.
 */
package com.aldatix.supercalc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import java.util.List;

public class EraAdapter extends ArrayAdapter<CalendarRow>{

    /**
     * Obtained from the context in the constructor and used for every inflation.
     */
    private LayoutInflater inflater;
    private List<CalendarRow> items;
    /**
     * Row height in pixels to force on each row; 0, the constructor's value, keeps the height
     * given by the layout.
     */
    private int rowHeight;

    public EraAdapter(Context context, int textViewResourceId, List<CalendarRow> items) { 
        super(context, textViewResourceId, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rowHeight = 0;
    }

    
    /**
     * Takes effect only for rows bound after the call; a value of 0 or less leaves rows at their
     * layout height.
     */
    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Font and inflation happen only for new views, because a recycled view keeps the typeface
        // it was given on creation.
        if (view == null) {
            view = inflater.inflate(R.layout.row_era_drum, null);
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), CalcUtils.getBoldFontPath());
            TextView tv = null;
            tv = (TextView) view.findViewById(R.id.textEraValue);
            // textEraValue and textAgeEto are null-checked so the layout may leave them out, while
            // textSeirekiValue and textAgeValue are used unchecked and must exist.
            if (tv != null) {
                tv.setTypeface(tf);
            }
            tv = (TextView) view.findViewById(R.id.textSeirekiValue);
            tv.setTypeface(tf);
            tv = (TextView) view.findViewById(R.id.textAgeValue);
            tv.setTypeface(tf);
            tv = (TextView) view.findViewById(R.id.textAgeEto);
            if (tv != null) {
                tv.setTypeface(tf);
            }
        }


        // Reads from the list handed to the constructor, the same one the ArrayAdapter holds, so
        // the caller's changes to it appear here; a null entry returns the view without rebinding
        // it.
        CalendarRow rowData = items.get(position);
        if (rowData != null) {
            // resize_ll must be a RelativeLayout in the row layout whenever a positive height is
            // set, or the cast fails.
            if (rowHeight > 0) {
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.resize_ll); 
                ViewGroup.LayoutParams params = relativeLayout.getLayoutParams(); 
                params.height = rowHeight; 
                relativeLayout.setLayoutParams(params);
            }

            TextView tt = null;

            tt = (TextView) view.findViewById(R.id.textEraNengou);
            if (tt != null) {
                tt.setText(rowData.getEraName());
                // Black is written in the else branch as well because a recycled view may still
                // hold white from a highlighted row.
                if ((rowData.getHighlight() == 1) || (rowData.getHighlight() == 2)) {
                    tt.setTextColor(Color.rgb(255, 255, 255));
                } else {
                    tt.setTextColor(Color.rgb(0, 0, 0));
                }            
            }

            tt = (TextView) view.findViewById(R.id.textEraValue);
            if (tt != null) {
                tt.setText(rowData.getEraValue());
                if ((rowData.getHighlight() == 1) || (rowData.getHighlight() == 2)) {
                    tt.setTextColor(Color.rgb(255, 255, 255));
                } else {
                    tt.setTextColor(Color.rgb(0, 0, 0));
                }
            }

            tt = (TextView) view.findViewById(R.id.textEraUnit);
            if (tt != null) {
                if ((rowData.getHighlight() == 1) || (rowData.getHighlight() == 2)) {
                    tt.setTextColor(Color.rgb(255, 255, 255));
                } else {
                    tt.setTextColor(Color.rgb(0, 0, 0));
                }
            }


            // This field and the ones after it have no null checks, so the layout must always
            // contain them.
            tt = (TextView) view.findViewById(R.id.textSeirekiValue);
            tt.setText(rowData.getSeirekiValue());
            if (rowData.getHighlight() == 3) {
                tt.setTextColor(Color.rgb(255, 255, 255));
            } else {
                tt.setTextColor(Color.rgb(0, 0, 0));
            } 

            tt = (TextView) view.findViewById(R.id.textSeirekiUnit);
            if (rowData.getHighlight() == 3) {
                tt.setTextColor(Color.rgb(255, 255, 255));
            } else {
                tt.setTextColor(Color.rgb(0, 0, 0));
            } 


            tt = (TextView) view.findViewById(R.id.textAgeCele);
            // With the age column highlighted, the age title text is cleared rather than shown in
            // white.
            if (rowData.getHighlight() == 4) {
                tt.setText("");
                tt.setTextColor(Color.rgb(255, 255, 255));
            } else {
                tt.setText(rowData.getAgeTitle());
                tt.setTextColor(Color.rgb(0, 0, 0));
            }

            tt = (TextView) view.findViewById(R.id.textAgeValue);
            tt.setText(rowData.getAge());
            if (rowData.getHighlight() == 4) {
                tt.setTextColor(Color.rgb(255, 255, 255));
            } else {
                tt.setTextColor(Color.rgb(0, 0, 0));
            }

            tt = (TextView) view.findViewById(R.id.textAgeUnit);
            if (rowData.getHighlight() == 4) {
                tt.setTextColor(Color.rgb(255, 255, 255));
            } else {
                tt.setTextColor(Color.rgb(0, 0, 0));
            }

            tt = (TextView) view.findViewById(R.id.textAgeEto);
            if (tt != null) {
                tt.setText(rowData.getEto());
                if (rowData.getHighlight() == 4) {
                    tt.setTextColor(Color.rgb(255, 255, 255));
                } else {
                    tt.setTextColor(Color.rgb(0, 0, 0));
                }
            }
        }
        return view;
    }
}
