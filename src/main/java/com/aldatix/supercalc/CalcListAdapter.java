/*
 * Binds CalcListItem objects to rows of row_calclist: an icon, a bold title, a subtitle and a
 * background colour chosen by the item's selected flag. The subtitle starts at textDummy's text
 * size and is shrunk by fitTextSize until it fits the subtitle view's current width.
 */
package com.aldatix.supercalc;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import java.util.List;

public class CalcListAdapter extends ArrayAdapter<CalcListItem> {

    private List<CalcListItem> items;
    private LayoutInflater inflater;

    public CalcListAdapter(Context context, int textViewResourceId, List<CalcListItem> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Lowers the size in 0.5-pixel steps, measuring the text with a Paint that uses the given
     * typeface, until it fits or reaches minSize; at that point minSize is returned. For example,
     * an original size of 40 with a minimum of 10 stops at the first step where the measured width
     * ≤ viewWidth, and never goes below 10. A width of 0 or less returns originalSize unchanged.
     */
    public float fitTextSize(String targetText, int viewWidth, float originalSize, float minSize,
            Typeface typeFace) {

        int textPaddingL = 0;
        int textPaddingR = 0;

        if (viewWidth <= 0) {
            return originalSize;
        }

        float retSize = originalSize;
        Paint myPaint = new Paint();

        int targetWidth = viewWidth - textPaddingL - textPaddingR;

        myPaint.setTypeface(typeFace);
        while (true) {
            myPaint.setTextSize(retSize);
            float testWidth = myPaint.measureText(targetText);
            if (targetWidth >= testWidth) {
                break;
            }
            if (minSize >= retSize) {
                retSize = minSize;
                break;
            }
            retSize -= 0.5f;
        }
        return retSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.row_calclist, null);
        }

        CalcListItem calcListItem = items.get(position);
        if (calcListItem != null) {

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setImageResource(calcListItem.getIconResource());

            TextView toptext = (TextView) view.findViewById(R.id.toptext);
            toptext.setTypeface(Typeface.DEFAULT_BOLD);
            if (toptext != null) {
                toptext.setText(calcListItem.getTitle());
            }

            TextView bottomtext = (TextView) view.findViewById(R.id.bottomtext);
            if (bottomtext != null) {
                bottomtext.setText(calcListItem.getSubtitle());
            }

            TextView textDummy = (TextView) view.findViewById(R.id.textDummy);
            float originalSize = textDummy.getTextSize();
            // This width is 0 until the row has been laid out, and in that case fitTextSize
            // returns the dummy's size unchanged.
            int viewWidth = bottomtext.getWidth();
            float bottomSize = fitTextSize(
                calcListItem.getSubtitle(), viewWidth, originalSize, originalSize / 4.0f,
                bottomtext.getTypeface());

            // getTextSize returns pixels, so the fitted size is applied in pixels to avoid scaling
            // it for density a second time.
            bottomtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomSize);

            view.setBackgroundResource(calcListItem.isSelected() ? R.color.calclist_selitem
                    : R.color.calclist_item);
        }

        return view;
    }
}

//End of file.
