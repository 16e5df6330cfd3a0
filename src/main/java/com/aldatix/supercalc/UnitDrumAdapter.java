/*
 * Binds UnitRow objects to rows of row_unit_drum that show a unit name, symbol and value. A new
 * row gets the bold asset font on its value and on a transparent dummy TextView. The dummy's width
 * and text size are the reference for fitting the name and value text with CalcUtils.fitTextSize.
 * Selected rows are drawn in white with a "0" hint on the value, and other rows in black. A
 * positive rowHeight, set through setRowHeight, forces the height of each row's resize_ll layout.
 */
package com.aldatix.supercalc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import java.util.List;

public class UnitDrumAdapter extends ArrayAdapter<UnitRow> {

    private LayoutInflater  inflater;
    private List<UnitRow>   items;
    /**
     * 0 keeps the layout's own height; any positive value is written into the row layout on each
     * bind.
     */
    private int             rowHeight;

    public UnitDrumAdapter(Context context, int textViewResourceId, List<UnitRow> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.rowHeight = 0;
    }

    public void setRowHeight(int height) {
        this.rowHeight = height;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.row_unit_drum, null);

            // Set font.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), CalcUtils.getBoldFontPath());
            TextView textUnitValue = (TextView)view.findViewById(R.id.textUnitValue);
            textUnitValue.setTypeface(tf);

            TextView textUnitDummyValue = (TextView)view.findViewById(R.id.textUnitDummyValue);
            textUnitDummyValue.setTypeface(tf);
            // Fully transparent text, so the dummy stays in the layout only as a measuring
            // reference.
            textUnitDummyValue.setTextColor(Color.argb(0, 0, 0, 0));
        }
        
        UnitRow unitRow = items.get(position);
        if (unitRow != null) {

            // Applied on every bind, so recycled rows also pick up a height that changed after
            // they were first created.
            if (rowHeight > 0) {
                RelativeLayout resize_l = (RelativeLayout)view.findViewById(R.id.resize_ll);
                ViewGroup.LayoutParams layoutParams = resize_l.getLayoutParams();
                layoutParams.height = rowHeight;
                resize_l.setLayoutParams(layoutParams);
            }

            TextView textUnitDummyValue = (TextView)view.findViewById(R.id.textUnitDummyValue);
            // This width is 0 before the row has been laid out.
            int viewWidth = textUnitDummyValue.getWidth();
            float originalSize = textUnitDummyValue.getTextSize();

            // Name.
            TextView textUnitTitle = (TextView)view.findViewById(R.id.textUnitTitle);
            textUnitTitle.setText(unitRow.getName());
                        
            if (unitRow.isSelected()) {
                // Selected unit is white.
                textUnitTitle.setTextColor(Color.WHITE);
            } else {
                // Default unit is black.
                textUnitTitle.setTextColor(Color.BLACK);
            }
            // The name may shrink to half the reference size, while the value below may shrink to
            // a quarter.
            float textUnitTitleSize = CalcUtils.fitTextSize(
                unitRow.getName(), viewWidth, originalSize, originalSize / 2.0f, textUnitTitle.getTypeface());
            textUnitTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textUnitTitleSize);
            
            // Unit.
            TextView textUnit = (TextView)view.findViewById(R.id.textUnit);
            textUnit.setText(unitRow.getSymbol());
            if (unitRow.isSelected()) {
                // Selected unit is white.
                textUnit.setTextColor(Color.WHITE);
            } else {
                // Default unit is black.
                textUnit.setTextColor(Color.BLACK);
            }
            
            // The value is fitted to the dummy's width minus this measured symbol width.
            float unitWidth = CalcUtils.measureTextWidth(unitRow.getSymbol(), textUnit.getTextSize(), textUnit.getTypeface());
            
            // Value.
            TextView textUnitValue = (TextView)view.findViewById(R.id.textUnitValue);
            textUnitValue.setText(unitRow.getValue());
            String hint = "";
            if (unitRow.isSelected()) {
                // Selected unit is white.
                textUnitValue.setTextColor(Color.WHITE);
                // A selected row with an empty value shows "0" as its hint. Unselected rows get an
                // empty hint, which clears one left behind by a recycled selected row.
                hint = "0";
            } else {
                // Default unit is black.
                textUnitValue.setTextColor(Color.BLACK);
            }
            textUnitValue.setHint(hint);
            float textUnitValueSize = CalcUtils.fitTextSize(
                unitRow.getValue(), viewWidth - (int)unitWidth, originalSize, originalSize / 4.0f, textUnitValue.getTypeface());          
            textUnitValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textUnitValueSize);
        }

        return view;
    }
}

//End of file.
