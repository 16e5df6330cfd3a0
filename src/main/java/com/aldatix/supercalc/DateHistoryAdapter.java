/*
 * Fills the toptext of each row_date_history row from a format string chosen by the entry:
 * historyformat_date4 for type 0, and for other types historyformat_date5 when kind is 0 or
 * historyformat_date6 otherwise. Chained replaceAll calls swap every __name__ token in the chosen
 * string for an entry field. Date months pass through CalcUtils.getMonthName first. Each count
 * also decides an "s" suffix for its matching __mu…__ token.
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

/**
 * Renders one history row per entry, picking the template by type and, for periods, by the stored
 * kind.
 */
public class DateHistoryAdapter extends ArrayAdapter<HistoryEntry3> {
    private List<HistoryEntry3> entries;
    private LayoutInflater inflater;

    /**
     * textViewResourceId is only passed to ArrayAdapter; getView always inflates row_date_history
     * instead.
     */
    public DateHistoryAdapter(Context context, int textViewResourceId,
            List<HistoryEntry3> entries) {
        // getView reads the same list object that was handed to the superclass.
        super(context, textViewResourceId, entries);
        this.entries = entries;
        // This inflater's context also supplies the format strings in getView.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused. A new row is inflated without a parent.
        if (convertView == null) {
            view = inflater.inflate(R.layout.row_date_history, null);
        }
        // position is supplied by the list and lies within the adapter's count, but the entry
        // itself may be null.
        HistoryEntry3 entry = entries.get(position);
        TextView top = null;
        // A null entry, or a row without toptext, is returned unfilled, so a recycled row keeps
        // its previous text.
        if (entry != null) {
            // toptext is looked up on every call, since a recycled row may have come from any
            // position.
            top = (TextView) view.findViewById(R.id.toptext);
            if (top != null) {
                // Each replaceAll swaps every occurrence of its token. The tokens hold only
                // letters and underscores, so they match as plain text. For example, a stored
                // count of "3" sets __num__ to 3 and __muNum__ to "s".
                if (entry.getType() == 0) {
                    // Start and result months appear as names. Sign 1 shows "-" and anything else
                    // shows "+". The plural suffix follows the stored count, e.g. "1" gives "".
                    top.setText(inflater.getContext()
                            .getString(R.string.historyformat_date4)
                            .replaceAll("__stYear__", entry.getStartYear())
                            .replaceAll("__stMonth__", CalcUtils.getMonthName(entry.getStartMonth()))
                            .replaceAll("__stDay__", entry.getStartDay())
                            .replaceAll("__sin__", (entry.getSign() == 1) ? "-" : "+")
                            .replaceAll("__num__", entry.getCount())
                            .replaceAll("__muNum__", entry.getCount().equals("1") ? "" : "s")
                            .replaceAll("__era__", entry.getEra())
                            .replaceAll("__reYear__", entry.getReYear())
                            .replaceAll("__reMonth__", CalcUtils.getMonthName(entry.getReMonth()))
                            .replaceAll("__reDay__", entry.getReDay()));
                } else {
                    // kind comes from the entry, so rows keep the format used when they were
                    // calculated.
                    if (entry.getKind() == 0) {
                        // The suffix test compares strings, so "1" gives "" while "2", and even
                        // "01", give "s".
                        top.setText(inflater.getContext()
                                .getString(R.string.historyformat_date5)
                                .replaceAll("__stYear__", entry.getStartYear())
                                .replaceAll("__stMonth__", CalcUtils.getMonthName(entry.getStartMonth()))
                                .replaceAll("__stDay__", entry.getStartDay())
                                .replaceAll("__edYear__", entry.getEndYear())
                                .replaceAll("__edMonth__", CalcUtils.getMonthName(entry.getEndMonth()))
                                .replaceAll("__edDay__", entry.getEndDay())
                                .replaceAll("__reNum__", entry.getRepeatCount())
                                .replaceAll("__muNum__", entry.getRepeatCount().equals("1") ? "" : "s"));
                    } else {
                        // Result months are a count and are inserted as numbers, while start and
                        // end months are names.
                        top.setText(inflater.getContext()
                                .getString(R.string.historyformat_date6)
                                .replaceAll("__stYear__", entry.getStartYear())
                                .replaceAll("__stMonth__", CalcUtils.getMonthName(entry.getStartMonth()))
                                .replaceAll("__stDay__", entry.getStartDay())
                                .replaceAll("__edYear__", entry.getEndYear())
                                .replaceAll("__edMonth__", CalcUtils.getMonthName(entry.getEndMonth()))
                                .replaceAll("__edDay__", entry.getEndDay())
                                .replaceAll("__reYear__", entry.getReYear())
                                .replaceAll("__muYear__", entry.getReYear().equals("1") ? "" : "s")
                                .replaceAll("__reMonth__", entry.getReMonth())
                                .replaceAll("__muMonth__", entry.getReMonth().equals("1") ? "" : "s")
                                .replaceAll("__reDay__", entry.getReDay())
                                .replaceAll("__muDay__", entry.getReDay().equals("1") ? "" : "s"));
                    }
                }
            }
        }
        // The same view object comes back whether or not it was filled, so the list always gets a
        // row.
        return view;
    }
}
