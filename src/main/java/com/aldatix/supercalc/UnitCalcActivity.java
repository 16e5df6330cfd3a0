/*
 * Runs the unit-conversion screen: keypad and category buttons go to a UnitConverter, which holds
 * the typed input, the category, the from/to unit indices and the history, and gets this activity
 * passed into each call. Three ListViews show the converter's lists: the history and two unit
 * "drums" built from its input and output rows. When a drum stops scrolling, the row nearest its
 * top becomes the from or to index and the drum snaps to it. History is read from UnitCalc.dat at
 * creation and written back in onPause. Row height and button text sizes are set in
 * onWindowFocusChanged, once the views have real sizes.
 */
package com.aldatix.supercalc;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.aldatix.supercalcGp.R;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class UnitCalcActivity extends CalcActivity implements AbsListView.OnScrollListener {
	private UnitConverter calc;
	private ListView historyList;
	private ListView leftList, rightList;
	private UnitHistoryAdapter historyAdapter;
	private UnitDrumAdapter leftAdapter, rightAdapter;
	/**
	 * One third of the left drum's height, so three rows fill a drum. It is zero until the window
	 * first gains focus.
	 */
	private int rowHeight;
	
	// Refreshes both unit drums and the history list
	public void updateAllViews(){
		leftAdapter.notifyDataSetChanged();
		rightAdapter.notifyDataSetChanged();
		historyAdapter.notifyDataSetChanged();

	}
	
	// Refreshes the left unit drum
	public void updateInputView(){
		leftAdapter.notifyDataSetChanged();
	}
	// Refreshes the right unit drum
	public void updateResultView(){

		rightAdapter.notifyDataSetChanged();
	}
	// Refreshes the history list
	public void updateHistoryView(){
		historyAdapter.notifyDataSetChanged();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When a redirect happens, the rest of setup is skipped.
		if (redirectIfNeeded()) {
			return ;
		}
		
		initCalc(1);
		
		calc  = new UnitConverter(this);
		// onItemLoaded appends entries to calc's history, so calc has to exist before the history
		// is loaded.
		loadHistory("UnitCalc.dat");

		historyList = (ListView)findViewById(R.id.list_history); 
		leftList  = (ListView)findViewById(R.id.listView1);
		rightList = (ListView)findViewById(R.id.listView2);

		// The adapter is given calc's own history list, so converter changes show up after
		// notifyDataSetChanged.
		historyAdapter = new UnitHistoryAdapter(this, android.R.layout.simple_list_item_1, calc.getHistory());
		historyList.setAdapter(historyAdapter);
		historyList.setScrollingCacheEnabled(false);

		leftAdapter = new UnitDrumAdapter(this, R.layout.row_unit_drum, calc.getInputRows());
		leftList.setAdapter(leftAdapter);
		leftList.setScrollingCacheEnabled(false);
		leftList.setOnScrollListener(this);

		rightAdapter = new UnitDrumAdapter(this, R.layout.row_unit_drum, calc.getOutputRows());
		rightList.setAdapter(rightAdapter);
		rightList.setScrollingCacheEnabled(false);
		rightList.setOnScrollListener(this);

		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Each history row holds a HistoryEntry2. Its display text is built from the app
				// resources and shown in the item menu.
				HistoryEntry2 he = (HistoryEntry2)adapterView.getItemAtPosition(position);
				String text = he.toHistoryString(getResources());
				showItemMenu(position, text);
			}
		});

		// Highlight the saved category and fill both drums before scrolling each one so its saved
		// unit sits at the top.
		highlightUnitButton(calc.getCategory());
		updateInputView();
		updateResultView();
		setLeftDrumPosition(calc.getFromIndex());
		setRightDrumPosition(calc.getToIndex());
	}

	@Override
	protected void onPause() {
		final String FILE_NAME = "UnitCalc.dat";
		super.onPause();
		// The history is saved only when the converter has a list.
		List<HistoryEntry2> history = calc.getHistory();
		if (history != null) {
			// Any write error is swallowed, and the history of this session is then not saved.
			// The file holds an Integer count followed by that many HistoryEntry2 objects.
			// MODE_PRIVATE replaces the previous file.
			try (FileOutputStream fos = 
					openFileOutput(FILE_NAME, MODE_PRIVATE)) {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				Integer size = Integer.valueOf((history.size()));
				oos.writeObject(size);
				for (int i = 0; i < size.intValue(); i++) {
					oos.writeObject(history.get(i));
				}
				oos.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onItemLoaded(Object item) 
	{
		// Every loaded item is cast to HistoryEntry2, so any other type throws ClassCastException.
		calc.getHistory().add((HistoryEntry2)item);
	}

	@Override
	public void onCopyItem(int position) 
	{
	}

	@Override
	public void onItemDelete(int position)
	{
		calc.removeHistoryItem(this, position);
	}

	@Override
	public void onItemAction(int position) 
	{
	}

	@Override
	public void onHistoryCleared() {
		calc.clearHistory(this);
	}

	@Override
	public void onFrontViewShown() {
		// Scroll to the newest entry. An empty history leaves the list where it is.
		int size = calc.getHistory().size();
		if (size > 0) {
			historyList.setSelection(size-1);
		}
	}

	@Override
	public void onHintShown() {
		View view = findViewById(R.id.hintView);
		if (view != null) {
			CalcUtils.setBackgroundResource(view, R.drawable.back_help_unit, this);
		}
	}

	public void onClickKeypad(View view) {
		// Key presses are ignored while canNavigate reports false.
		if (!canNavigate())
			return;

		switch (view.getId()) {
		case R.id.btn_0: calc.appendDigit(this, 0); break;
		case R.id.btn_1: calc.appendDigit(this, 1); break;
		case R.id.btn_2: calc.appendDigit(this, 2); break;
		case R.id.btn_3: calc.appendDigit(this, 3); break;
		case R.id.btn_4: calc.appendDigit(this, 4); break;
		case R.id.btn_5: calc.appendDigit(this, 5); break;
		case R.id.btn_6: calc.appendDigit(this, 6); break;
		case R.id.btn_7: calc.appendDigit(this, 7); break;
		case R.id.btn_8: calc.appendDigit(this, 8); break;
		case R.id.btn_9: calc.appendDigit(this, 9); break;
		case R.id.btn_period: calc.addDecimalPoint(this); break;
		case R.id.btn_ac: calc.clearInput(this);  break;
		case R.id.btn_left: calc.backspace(this); break;
		// The equals key stores the current conversion in the history instead of computing a
		// result.
		case R.id.btn_equal: calc.saveToHistory(this); break;
		case R.id.btn_swap: calc.swapUnits(this); break;
		// Category numbers 0 to 9 match the cases in highlightUnitButton, so the two switches must
		// change together.
		case R.id.btn_length: calc.setCategory(this, 0); break;
		case R.id.btn_weight: calc.setCategory(this, 1); break;
		case R.id.btn_volume: calc.setCategory(this, 2); break;
		case R.id.btn_area: calc.setCategory(this, 3); break;
		case R.id.btn_speed: calc.setCategory(this, 4); break;
		case R.id.btn_data: calc.setCategory(this, 5); break;
		case R.id.btn_temp: calc.setCategory(this, 6); break;
		case R.id.btn_power: calc.setCategory(this, 7); break;
		case R.id.btn_pressure: calc.setCategory(this, 8); break;
		case R.id.btn_energy: calc.setCategory(this, 9); break;
		}
	}

	/**
	 * setSelection puts row n at the top of the drum, which is the row the snap logic reads back
	 * as the chosen unit.
	 */
	public void setLeftDrumPosition(int n) {
		leftList.setSelection(n);
	}

	public void setRightDrumPosition(int n) {
		rightList.setSelection(n);
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged (hasFocus);
		// Sizes are worked out again each time focus is gained, because the layout sizes are only
		// known after the views are laid out.
		if (!hasFocus) {
			return;
		}
		// Example: a drum 600 px high gives rowHeight 200, and both adapters get the same value.
		rowHeight = leftList.getHeight()/3;
		leftAdapter.setRowHeight(rowHeight);
		rightAdapter.setRowHeight(rowHeight);
				
		leftList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		leftAdapter.notifyDataSetChanged();
		rightAdapter.notifyDataSetChanged();
		
		Typeface tf = Typeface.createFromAsset( this.getAssets(), CalcUtils.getRegularFontPath() );
		// Text sizes scale with the width of the 7 key: a width of 135 gives 50 for the category
		// buttons and 45 for the keypad.
		float size, def = ((Button)findViewById(R.id.btn_7)).getWidth();
		size = def*1.0f/2.7f;
		this.setButtonTypeface(R.id.btn_length, tf, size);
		this.setButtonTypeface(R.id.btn_weight, tf, size);
		this.setButtonTypeface(R.id.btn_volume, tf, size);
		this.setButtonTypeface(R.id.btn_area, tf, size);
		this.setButtonTypeface(R.id.btn_speed, tf, size);
		this.setButtonTypeface(R.id.btn_data, tf, size);
		this.setButtonTypeface(R.id.btn_temp, tf, size);
		this.setButtonTypeface(R.id.btn_power, tf, size);
		this.setButtonTypeface(R.id.btn_pressure, tf, size);
		this.setButtonTypeface(R.id.btn_energy, tf, size);
		
		size = def*1.0f/3.0f;
		this.setButtonTypeface(R.id.btn_0, tf, size);
		this.setButtonTypeface(R.id.btn_1, tf, size);
		this.setButtonTypeface(R.id.btn_2, tf, size);
		this.setButtonTypeface(R.id.btn_3, tf, size);
		this.setButtonTypeface(R.id.btn_4, tf, size);
		this.setButtonTypeface(R.id.btn_5, tf, size);
		this.setButtonTypeface(R.id.btn_6, tf, size);
		this.setButtonTypeface(R.id.btn_7, tf, size);
		this.setButtonTypeface(R.id.btn_8, tf, size);
		this.setButtonTypeface(R.id.btn_9, tf, size);
		this.setButtonTypeface(R.id.btn_left, tf, size);
		this.setButtonTypeface(R.id.btn_swap, tf, size);
		this.setButtonTypeface(R.id.btn_period, tf, size);
		this.setButtonTypeface(R.id.btn_equal, tf, size);
		this.setButtonTypeface(R.id.btn_ac, tf, size);
		
	}

	public void highlightUnitButton(int category) {
		int color;
		// Every category button starts white, and only the selected one is orange. A category
		// outside 0 to 9 leaves them all white.
		color = Color.rgb(255, 255, 255);
		int c_length = color, c_weight = color, c_volume = color, c_area = color, c_speed = color,
		c_data = color, c_temp = color, c_power = color, c_pressure = color, c_energy = color;
		switch (category) {
		case 0: c_length = Color.rgb(240, 111, 41); break;
		case 1: c_weight = Color.rgb(240, 111, 41); break;
		case 2: c_volume = Color.rgb(240, 111, 41); break;
		case 3: c_area = Color.rgb(240, 111, 41); break;
		case 4: c_speed = Color.rgb(240, 111, 41); break;
		case 5: c_data = Color.rgb(240, 111, 41); break;
		case 6: c_temp = Color.rgb(240, 111, 41); break;
		case 7: c_power = Color.rgb(240, 111, 41); break;
		case 8: c_pressure = Color.rgb(240, 111, 41); break;
		case 9: c_energy = Color.rgb(240, 111, 41); break;
		}
		((Button)findViewById(R.id.btn_length)).setTextColor(c_length);
		((Button)findViewById(R.id.btn_weight)).setTextColor(c_weight);
		((Button)findViewById(R.id.btn_volume)).setTextColor(c_volume);
		((Button)findViewById(R.id.btn_area)).setTextColor(c_area);
		((Button)findViewById(R.id.btn_speed)).setTextColor(c_speed);
		((Button)findViewById(R.id.btn_data)).setTextColor(c_data);
		((Button)findViewById(R.id.btn_temp)).setTextColor(c_temp);
		((Button)findViewById(R.id.btn_power)).setTextColor(c_power);
		((Button)findViewById(R.id.btn_pressure)).setTextColor(c_pressure);
		((Button)findViewById(R.id.btn_energy)).setTextColor(c_energy);
	}

	@Override
	public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		return;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// Only a scroll that has come to rest picks a unit, not every scroll frame.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			ListView list = (ListView)view;
			View v = list.getChildAt(0);
			// The first visible child's top is zero or negative, counted from the list's top edge.
			int pos = list.getFirstVisiblePosition();
			// Snap to the next row when the top row is scrolled more than halfway out
			if(v.getTop() + rowHeight < rowHeight/2) {
				// Example: with rowHeight 200, a top of -120 gives 80 < 100, so the next row is
				// chosen. A top of -80 gives 120, which keeps the first visible row.
				pos++;
			}
			// The left drum sets the source unit and the right drum sets the target unit.
			if (view.getId() == R.id.listView1) {
				calc.setFromIndex(this, pos);
			}
			else if (view.getId() == R.id.listView2) {
				calc.setToIndex(this, pos);
			}
			// Aligns the chosen row to the top so the drum rests on whole rows and matches the
			// converter's index.
			list.setSelection(pos);
		}
	}

}
