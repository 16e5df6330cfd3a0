/*
 * Fills each row of a list with one exchange history entry, showing the source and destination
 * name, unit and value. A name is followed by its rate in parentheses when the rate text is
 * non-empty. Entries are read by position from the list given to the constructor, which is also
 * handed to the superclass.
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
 * 為替計算の履歴表示用アダプター
 */
public class ExchangeHistoryAdapter extends ArrayAdapter<ExchangeHistoryEntry> {

	private LayoutInflater inflater;
	/**
	 * Kept so getView can read entries by the position the list view asks for; it is the same list
	 * the constructor gives to the superclass.
	 */
	private List<ExchangeHistoryEntry> items;

	public ExchangeHistoryAdapter(Context con, int textViewResourceId, List<ExchangeHistoryEntry> items) {
		super(con, textViewResourceId, items);
		this.items = items;
		this.inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/* (非 Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ExchangeHistoryEntry item;

		// Reuses a recycled row when one is supplied and inflates a fresh row only when there is
		// none.
		if (view == null) {
			view = inflater.inflate(R.layout.row_exchange_history, null);
		}
		item = items.get(position);
		// A null entry skips filling, so the row keeps whatever text it already had.
		if (item != null) {
			TextView text;

			text = (TextView)view.findViewById(R.id.textSrcName);
			// With name "A" and rate "1.5" the text is "A(1.5)"; with an empty rate it is just
			// "A".
			text.setText((item.getSrcRate().length() > 0) ? item.getSrcName() + "(" + item.getSrcRate() + ")" : item.getSrcName());
			text = (TextView)view.findViewById(R.id.textSrcUnit);
			text.setText(item.getSrcUnit());
			text = (TextView)view.findViewById(R.id.textSrcValue);
			text.setText(item.getSrcValue());
			text = (TextView)view.findViewById(R.id.textDstName);
			text.setText((item.getDstRate().length() > 0) ? item.getDstName() + "(" + item.getDstRate() + ")" : item.getDstName());
			text = (TextView)view.findViewById(R.id.textDstUnit);
			text.setText(item.getDstUnit());
			text = (TextView)view.findViewById(R.id.textDstValue);
			text.setText(item.getDstValue());
		}
		return view;
	}
}
