/*
 * Turns each BmiRecord in a list into a history row. A row is inflated from row_bmi_history only
 * when no recycled view is given, and at that point the six value TextViews get the bold font from
 * CalcUtils. Each call then fills the height, weight, BMI, proper-weight and difference texts from
 * the record's stored strings. It also sets the unit labels to cm/kg or ft/in/lb according to the
 * record's unit system.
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

public class BmiHistoryAdapter extends ArrayAdapter<BmiRecord> {

    /**
     * The same list that is passed to super; getView reads records from it by position.
     */
    private List<BmiRecord> items;
    private LayoutInflater inflater;

    public BmiHistoryAdapter(Context context, int textViewResourceId, List<BmiRecord> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Fonts are set only on new rows, because a recycled view keeps the typeface it got
            // when first inflated. This also avoids loading the font asset on every bind.
            view = inflater.inflate(R.layout.row_bmi_history, null);
            // Set font.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), CalcUtils.getBoldFontPath());
            TextView textHeightValue = (TextView)view.findViewById(R.id.textHeightValue);
            textHeightValue.setTypeface(tf);

            TextView textWeightValue = (TextView)view.findViewById(R.id.textWeightValue);
            textWeightValue.setTypeface(tf);

            TextView textBmiValue = (TextView)view.findViewById(R.id.textBmiValue);
            textBmiValue.setTypeface(tf);

            TextView textProperValue = (TextView)view.findViewById(R.id.textProperValue);
            textProperValue.setTypeface(tf);

            TextView textDiffValue = (TextView)view.findViewById(R.id.textDiffValue);
            textDiffValue.setTypeface(tf);

            TextView textHeightValue2 = (TextView)view.findViewById(R.id.textHeightValue2);
            textHeightValue2.setTypeface(tf);
        }

        // A null record leaves the view as it was, so a recycled row may still show its earlier
        // content.
        BmiRecord bmiRec = items.get(position);
        if (bmiRec != null) {

            if (bmiRec.getUnitSystem() == BmiCalculator.UNIT_METRIC) {
                // metric
                TextView textHeightValue = (TextView)view.findViewById(R.id.textHeightValue);
                textHeightValue.setText(bmiRec.getTitle());

                TextView textHeightValue2 = (TextView)view.findViewById(R.id.textHeightValue2);
                // Metric rows blank the second height value and its label, because a recycled row
                // may still show a feet value from a feet/inch record.
                textHeightValue2.setText("");

                TextView textHeightUnit = (TextView)view.findViewById(R.id.textHeightUnit);
                textHeightUnit.setText("cm");

                TextView textHeightUnit2 = (TextView)view.findViewById(R.id.textHeightUnit2);
                textHeightUnit2.setText("");

                TextView textWeightUnit = (TextView)view.findViewById(R.id.textWeightUnit);
                textWeightUnit.setText("kg");

                TextView textDiffUnit = (TextView)view.findViewById(R.id.textDiffUnit);
                textDiffUnit.setText("kg");

                TextView textProperUnit = (TextView)view.findViewById(R.id.textProperUnit);
                textProperUnit.setText("kg");

            } else {
                // inch
                TextView textHeightValue = (TextView)view.findViewById(R.id.textHeightValue);
                // Feet/inch rows show inches in the main height slot, labelled "in", and feet in
                // the second slot, labelled "ft".
                textHeightValue.setText(bmiRec.getHeightInches());

                TextView textHeightValue2 = (TextView)view.findViewById(R.id.textHeightValue2);
                textHeightValue2.setText(bmiRec.getHeightFeet());

                TextView textHeightUnit = (TextView)view.findViewById(R.id.textHeightUnit);
                textHeightUnit.setText("in");

                TextView textHeightUnit2 = (TextView)view.findViewById(R.id.textHeightUnit2);
                textHeightUnit2.setText("ft");

                TextView textWeightUnit = (TextView)view.findViewById(R.id.textWeightUnit);
                textWeightUnit.setText("lb");

                TextView textDiffUnit = (TextView)view.findViewById(R.id.textDiffUnit);
                textDiffUnit.setText("lb");

                TextView textProperUnit = (TextView)view.findViewById(R.id.textProperUnit);
                textProperUnit.setText("lb");
            }

            TextView textWeightValue = (TextView)view.findViewById(R.id.textWeightValue);
            // Only the weight view is null-checked; the other views are looked up and used
            // directly.
            if (textWeightValue != null) {
                textWeightValue.setText(bmiRec.getWeight());
            }

            TextView textBmiValue = (TextView)view.findViewById(R.id.textBmiValue);
            // BMI, proper weight and difference are the strings formatted at save time, so they
            // appear exactly as they were computed then.
            textBmiValue.setText(bmiRec.getBmi());

            TextView textProperValue = (TextView)view.findViewById(R.id.textProperValue);
            textProperValue.setText(bmiRec.getProper());

            TextView textDiffValue = (TextView)view.findViewById(R.id.textDiffValue);
            textDiffValue.setText(bmiRec.getDiff());
        }

        return view;
    }
}

// End of Program.
