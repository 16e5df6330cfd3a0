/*
 * Fits each ExchangeRow into a row_exchange_drum row whose usable width comes from a transparent
 * dummy text. CalcUtils.fitTextSize shrinks the title and the amount from the dummy's text size.
 * The amount gets only the width left after the measured unit. When setRowHeight holds a positive
 * value, every row's resize_ll height is forced to it on the row's next getView.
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

/**
 * Adapter for the currency drums, modelled on UnitDrumAdapter. Each row shows the name (with the
 * symbol in parentheses when there is one), the unit and the amount, white when selected.
 */
public class ExchangeDrumAdapter extends ArrayAdapter<ExchangeRow> {

    private LayoutInflater  inflater;
    private List<ExchangeRow> items;
    /**
     * Only values above 0 are applied. A row keeps any height once set, since nothing restores it
     * if the value later drops to 0.
     */
    private int             rowHeight;

    public ExchangeDrumAdapter(Context context, int textViewResourceId, List<ExchangeRow> items) {
        // textViewResourceId goes only to ArrayAdapter; getView always inflates row_exchange_drum.
        super(context, textViewResourceId, items);
        this.items = items;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Zero means the row keeps the height from its layout.
        this.rowHeight = 0;
    }

    public void setRowHeight(int height) {
        this.rowHeight = height;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Typefaces are set only when a row is inflated. Recycled rows keep them.
        if (view == null) {
            view = inflater.inflate(R.layout.row_exchange_drum, null);

            // Set font.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), CalcUtils.getBoldFontPath());
            // The amount field gets the same bold typeface, and fitTextSize later measures with
            // that typeface.
            TextView textUnitValue = (TextView)view.findViewById(R.id.textUnitValue);
            textUnitValue.setTypeface(tf);

            TextView textUnitDummyValue = (TextView)view.findViewById(R.id.textUnitDummyValue);
            textUnitDummyValue.setTypeface(tf);
            // The dummy value is fully transparent. It only supplies the width and base text size
            // used for fitting.
            textUnitDummyValue.setTextColor(Color.argb(0, 0, 0, 0));
        }

        // A null row leaves the view as it was inflated or recycled.
        ExchangeRow row = items.get(position);
        if (row != null) {

            // Height is written on every call, so recycled rows also pick up a later setRowHeight.
            if (rowHeight > 0) {
                RelativeLayout resize_l = (RelativeLayout)view.findViewById(R.id.resize_ll);
                ViewGroup.LayoutParams layoutParams = resize_l.getLayoutParams();
                layoutParams.height = rowHeight;
                resize_l.setLayoutParams(layoutParams);
            }

            TextView textUnitDummyValue = (TextView)view.findViewById(R.id.textUnitDummyValue);
            // The width is 0 until the row has been laid out.
            int viewWidth = textUnitDummyValue.getWidth();
            // Both fits start from this one base size, so the title and the amount share a scale.
            float originalSize = textUnitDummyValue.getTextSize();

            // Name and symbol.
            // The selected currency is white, the others black.
            int color = row.isSelected() ? Color.WHITE : Color.BLACK;
            TextView textUnitTitle = (TextView)view.findViewById(R.id.textUnitTitle);
            // getSymbol must not be null. For example, name "Yen" with symbol "¥" gives "Yen(¥)",
            // and an empty symbol gives just "Yen".
            String title = (row.getSymbol().length() > 0) ? row.getName() + "(" + row.getSymbol() + ")" : row.getName();
            textUnitTitle.setText(title);
            textUnitTitle.setTextColor(color);
            // The title may shrink to half the base size to fit the row width.
            float textUnitTitleSize = CalcUtils.fitTextSize(
                title, viewWidth, originalSize, originalSize / 2.0f, textUnitTitle.getTypeface());
            textUnitTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textUnitTitleSize);

            // Unit.
            TextView textUnit = (TextView)view.findViewById(R.id.textUnit);
            // The unit keeps its layout size and is never fitted.
            textUnit.setText(row.getUnit());
            textUnit.setTextColor(color);

            // Measured at the unit view's own size and typeface. With a row width of 300 px and a
            // unit of 40 px, the amount is fitted into 260 px.
            float unitWidth = CalcUtils.measureTextWidth(row.getUnit(), textUnit.getTextSize(), textUnit.getTypeface());

            // Amount.
            TextView textUnitValue = (TextView)view.findViewById(R.id.textUnitValue);
            textUnitValue.setText(row.getAmount());
            textUnitValue.setTextColor(color);
            // Only the selected row shows "0" while its amount is empty; recycled rows are reset.
            textUnitValue.setHint(row.isSelected() ? "0" : "");
            // The amount gets the width left over after the unit and may shrink to a quarter
            // of the base size.
            float textUnitValueSize = CalcUtils.fitTextSize(
                row.getAmount(), viewWidth - (int)unitWidth, originalSize, originalSize / 4.0f, textUnitValue.getTypeface());
            textUnitValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textUnitValueSize);
        }

        return view;
    }
}
