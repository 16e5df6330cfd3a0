/*
 * Runs the BMI screen. Keypad presses and field taps are turned into calls on a BmiCalculator
 * model, and each call receives this activity. The public methods such as showResult, clearDisplay
 * and the set...Text setters put values on screen. Field index 1 to 4 selects height, weight, feet
 * or inches, and 0 highlights none. The feet and inch views are null-checked wherever they are
 * used. In onCreate, history records arrive through onItemLoaded. onPause writes them back to the
 * same file.
 */
package com.aldatix.supercalc;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class BmiCalcActivity extends CalcActivity {

	private ListView historyList;
	private TextView editHeight;
	private TextView editWeight;
	private TextView editBmi;
	private TextView editProper;
	private TextView editDiff;
	/**
	 * Feet and inch views; the code treats these as possibly null, so every use is guarded.
	 */
	private TextView editHeightFt;
	private TextView editHeightIn;
	private View frameHeight;
	private View frameWeight;
	private View frameHeightFt;
	private View frameHeightIn;
	private TextView unitHeight;
	private TextView unitWeight;
	private TextView unitProper;
	private TextView unitDiff;
	private TextView unitHeightFt;
	private TextView unitHeightIn;
	/**
	 * The centimetre and feet/inch rows that updateUnit shows and hides in turn.
	 */
	private View tableRowHeightCm;
	private View tableRowHeightFt;
	private BmiHistoryAdapter historyAdapter;
	/**
	 * Holds the active field, the unit system and the history list read back through its getters.
	 * It is created in onCreate before history loading.
	 */
	private BmiCalculator calcModel;

	private void selectHeightIn() {
		highlightField(4);
	}

	/**
	 * Stores the index as the model's active field first. It then resets every frame to the normal
	 * background with black text, and finally paints only the chosen frame in the select colour
	 * with white text. Index 0, or any index without a case, leaves every field unhighlighted, as
	 * showResult uses. Indices 3 and 4 do nothing when their frame is absent.
	 */
	private void highlightField(int fieldIndex) {
		calcModel.setActiveField(fieldIndex);
		frameHeight.setBackgroundColor(ContextCompat.getColor(this, R.color.display_back_normal));
		frameWeight.setBackgroundColor(ContextCompat.getColor(this, R.color.display_back_normal));
		if (frameHeightFt != null) {
			frameHeightFt.setBackgroundColor(ContextCompat.getColor(this, R.color.display_back_normal));
		}
		if (frameHeightIn != null) {
			frameHeightIn.setBackgroundColor(ContextCompat.getColor(this, R.color.display_back_normal));
		}
		editHeight.setTextColor(Color.BLACK);
		unitHeight.setTextColor(Color.BLACK);
		editWeight.setTextColor(Color.BLACK);
		unitWeight.setTextColor(Color.BLACK);
		if (editHeightFt != null) {
			editHeightFt.setTextColor(Color.BLACK);
		}
		if (unitHeightFt != null) {
			unitHeightFt.setTextColor(Color.BLACK);
		}
		if (editHeightIn != null) {
			editHeightIn.setTextColor(Color.BLACK);
		}
		if (unitHeightIn != null) {
			unitHeightIn.setTextColor(Color.BLACK);
		}
		switch (fieldIndex) {
		case 1:
			frameHeight.setBackgroundColor(
					ContextCompat.getColor(this, R.color.display_back_select));
			editHeight.setTextColor(Color.WHITE);
			unitHeight.setTextColor(Color.WHITE);
			break;
		case 2:
			frameWeight.setBackgroundColor(
					ContextCompat.getColor(this, R.color.display_back_select));
			editWeight.setTextColor(Color.WHITE);
			unitWeight.setTextColor(Color.WHITE);
			break;
		case 3:
			if (frameHeightFt != null) {
				frameHeightFt.setBackgroundColor(
						ContextCompat.getColor(this, R.color.display_back_select));
				editHeightFt.setTextColor(Color.WHITE);
				unitHeightFt.setTextColor(Color.WHITE);
			}
			break;
		case 4:
			if (frameHeightIn != null) {
				frameHeightIn.setBackgroundColor(
						ContextCompat.getColor(this, R.color.display_back_select));
				editHeightIn.setTextColor(Color.WHITE);
				unitHeightIn.setTextColor(Color.WHITE);
			}
			break;
		}
	}

	private void selectHeight() {
		highlightField(1);
	}

	private void selectWeight() {
		highlightField(2);
	}

	private void selectHeightFt() {
		highlightField(3);
	}

	@Override
	public void onItemLoaded(Object item) {
		// The model's list is the one the history adapter shows, but nothing is redrawn here.
		// Callers use refreshHistory.
		BmiRecord record = (BmiRecord)item;
		calcModel.getHistory().add(record);
	}

	@Override
	public void onItemAction(int item) {
		BmiRecord entry = calcModel.getHistory().get(item);
		// imperial entries can only be restored when the feet/inch row exists
		if ((tableRowHeightFt != null) ||
			(entry.getUnitSystem() != 1)) {
			calcModel.loadHistoryEntry(this, item);
			// Switches the visible rows and labels to the restored entry's unit system, which may
			// differ from the current one.
			updateUnit(entry.getUnitSystem());
		}
	}

	@Override
	public void onCopyItem(int itemIndex) {
	}

	@Override
	public void onItemDelete(int itemIndex) {
		calcModel.removeHistoryEntry(this, itemIndex);
	}

	/**
	 * Under a Japanese locale nothing changes, so the layout keeps its inflated rows and labels.
	 * Unit 0 shows the centimetre row and kg labels. Any other value shows the feet/inch row and
	 * lb labels.
	 */
	public void updateUnit(int unitSystem) {
		if (CalcUtils.isJapaneseLocale()) {
			return;
		}
		Button button = (Button)findViewById(R.id.btn_unit);
		if (unitSystem == 0) {
			tableRowHeightCm.setVisibility(View.VISIBLE);
			tableRowHeightFt.setVisibility(View.GONE);
			unitWeight.setText("kg");
			unitProper.setText("kg");
			unitDiff.setText("kg");
			button.setText("\u00b0");
		}
		else {
			tableRowHeightCm.setVisibility(View.GONE);
			tableRowHeightFt.setVisibility(View.VISIBLE);
			unitWeight.setText("lb");
			unitProper.setText("lb");
			unitDiff.setText("lb");
			button.setText("\u00b1");
		}
		// Re-applies the colours for the model's current active field now that the visible rows
		// have changed.
		highlightField(calcModel.getActiveField());
	}

	public void setHeightText(String text) {
		editHeight.setText(text);
	}

	public void setWeightText(String text) {
		editWeight.setText(text);
	}
	
	public void setHeightFtText(String text) {
		if (editHeightFt != null) {
			editHeightFt.setText(text);
		}
	}

	public void setHeightInText(String text) {
		if (editHeightIn != null) {
			editHeightIn.setText(text);
		}
	}

	@Override
	public void onHintShown() {
		View hintView = findViewById(R.id.hintView);
		if (hintView != null) {
			CalcUtils.setBackgroundResource(hintView, R.drawable.back_help_bmi, this);
		}
	}

	@Override
	public void onHistoryCleared() {
		calcModel.clearHistory(this);
	}

	/**
	 * Does nothing while canNavigate() is false. Each known button id maps to one model call, and
	 * any other id is ignored.
	 */
	public void onClickKeypad(View target) {
	    if (!canNavigate()) {
	    	return;
	    }
		switch (target.getId()) {
		case R.id.btn_7:
			calcModel.appendDigit(this, 7);
			break;
		case R.id.btn_8:
			calcModel.appendDigit(this, 8);
			break;
		case R.id.btn_9:
			calcModel.appendDigit(this, 9);
			break;
		case R.id.btn_4:
			calcModel.appendDigit(this, 4);
			break;
		case R.id.btn_5:
			calcModel.appendDigit(this, 5);
			break;
		case R.id.btn_6:
			calcModel.appendDigit(this, 6);
			break;
		case R.id.btn_1:
			calcModel.appendDigit(this, 1);
			break;
		case R.id.btn_2:
			calcModel.appendDigit(this, 2);
			break;
		case R.id.btn_3:
			calcModel.appendDigit(this, 3);
			break;
		case R.id.btn_0:
			calcModel.appendDigit(this, 0);
			break;
		case R.id.btn_period:
			calcModel.appendDecimalPoint(this);
			break;
		case R.id.btn_left:
			calcModel.backspace(this);
			break;
		case R.id.btn_ac:
			calcModel.clearInput(this);
			break;
		case R.id.btn_unit:
			calcModel.toggleUnit(this);
			break;
		case R.id.btn_equal:
			calcModel.calculateAndSave(this);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this returns true, setup stops before any view is looked up or any model is
		// created.
		if (redirectIfNeeded()) {
			return;
		}
		initCalc(9);
		// The model must exist before anything calls onItemLoaded, which writes into its
		// history.
		calcModel = new BmiCalculator();
		// Loading must come after the model exists and before the adapter is built over its
		// history list.
		loadHistory("BmiCalc.dat");
		historyList = (ListView)findViewById(R.id.list_history);
		tableRowHeightCm = (View)findViewById(R.id.tableRowHeightCm);
		frameHeight = (View)findViewById(R.id.frame_height);
		editHeight = (TextView)findViewById(R.id.edit_height);
		unitHeight = (TextView)findViewById(R.id.unit_height);
		frameWeight = (View)findViewById(R.id.frame_weight);
		editWeight = (TextView)findViewById(R.id.edit_weight);
		unitWeight = (TextView)findViewById(R.id.unit_weight);
		editBmi = (TextView)findViewById(R.id.edit_bmi);
		editProper = (TextView)findViewById(R.id.edit_proper);
		unitProper = (TextView)findViewById(R.id.unit_proper);
		editDiff = (TextView)findViewById(R.id.edit_diff);
		unitDiff = (TextView)findViewById(R.id.unit_diff);
		// The feet/inch row and its views are looked up like the others but may be null, as the
		// guarded uses elsewhere expect.
		tableRowHeightFt = (View)findViewById(R.id.tableRowHeightFt);
		frameHeightFt = (View)findViewById(R.id.frame_height_ft);
		editHeightFt = (TextView)findViewById(R.id.edit_height_ft);
		unitHeightFt = (TextView)findViewById(R.id.unit_height_ft);
		frameHeightIn = (View)findViewById(R.id.frame_height_in);
		editHeightIn = (TextView)findViewById(R.id.edit_height_in);
		unitHeightIn = (TextView)findViewById(R.id.unit_height_in);
		frameHeight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectHeight();
			}
		});
		frameWeight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectWeight();
			}
		});
		if (frameHeightFt != null) {
			frameHeightFt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectHeightFt();
				}
			});
		}
		if (frameHeightIn != null) {
			frameHeightIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectHeightIn();
				}
			});
		}
		// The adapter wraps the model's own history list, so additions and removals show once
		// notifyDataSetChanged runs.
		historyAdapter = new BmiHistoryAdapter(this,
				android.R.layout.simple_list_item_1,
				calcModel.getHistory());
		historyList.setAdapter(historyAdapter);
		historyList.setScrollingCacheEnabled(false);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list that backs calcModel.getHistory(), and it is
				// passed on with the entry's summary text.
				BmiRecord entry = (BmiRecord)parent.getItemAtPosition(position);
				String message = entry.formatSummary(getResources());
				showItemMenu(position, message);
			}
		});
		// Starts with height selected. updateUnit then fits the rows to the model's unit system
		// and re-highlights its active field.
		highlightField(1);
		updateUnit(calcModel.getUnitSystem());
	}

	@Override
	protected void onPause() {
		super.onPause();
		List<BmiRecord> history = calcModel.getHistory();
		if (history != null) {
			// The file holds an Integer count followed by that many BmiRecord objects in list
			// order. Any exception is swallowed, so a failed save never stops the pause.
			try (FileOutputStream os = openFileOutput("BmiCalc.dat", MODE_PRIVATE)) {
				ObjectOutputStream out = new ObjectOutputStream(os);
				Integer count = Integer.valueOf(history.size());
				out.writeObject(count);
				for (int i = 0; i < count; i++) {
					BmiRecord entry = history.get(i);
					out.writeObject(entry);
				}
				// Closing the ObjectOutputStream flushes its buffered bytes into the file stream.
				// Try-with-resources then closes that stream as well.
				out.close();
			} catch (Exception e) {
				// ignore exceptions
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only gaining focus matters; by then the buttons have been measured, so their width is
		// usable.
		if (!hasFocus) {
			return;
		}
		// The keypad text size is a third of btn_7's width and is used for every keypad button; a
		// 240-pixel-wide button gives 80. Both fonts are loaded from assets again each time focus
		// returns.
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				CalcUtils.getRegularFontPath());
		Button button = (Button)findViewById(R.id.btn_7);
		float size = button.getWidth() / 3.0f;
		setButtonTypeface(R.id.btn_7, typeface, size);
		setButtonTypeface(R.id.btn_8, typeface, size);
		setButtonTypeface(R.id.btn_9, typeface, size);
		setButtonTypeface(R.id.btn_4, typeface, size);
		setButtonTypeface(R.id.btn_5, typeface, size);
		setButtonTypeface(R.id.btn_6, typeface, size);
		setButtonTypeface(R.id.btn_1, typeface, size);
		setButtonTypeface(R.id.btn_2, typeface, size);
		setButtonTypeface(R.id.btn_3, typeface, size);
		setButtonTypeface(R.id.btn_0, typeface, size);
		setButtonTypeface(R.id.btn_period, typeface, size);
		setButtonTypeface(R.id.btn_left, typeface, size);
		setButtonTypeface(R.id.btn_ac, typeface, size);
		setButtonTypeface(R.id.btn_unit, typeface, size);
		setButtonTypeface(R.id.btn_equal, typeface, size);
		// The bold font goes on the value displays, including the feet and inch fields.
		typeface = Typeface.createFromAsset(getAssets(),
				CalcUtils.getBoldFontPath());
		setTextViewTypeface(R.id.edit_height, typeface);
		setTextViewTypeface(R.id.edit_weight, typeface);
		setTextViewTypeface(R.id.edit_bmi, typeface);
		setTextViewTypeface(R.id.edit_proper, typeface);
		setTextViewTypeface(R.id.edit_diff, typeface);
		setTextViewTypeface(R.id.edit_height_ft, typeface);
		setTextViewTypeface(R.id.edit_height_in, typeface);
	}

	@Override
	public void onFrontViewShown() {
		// scroll to bottom(newest) item
		final int itemCount = calcModel.getHistory().size();
		if (itemCount > 0) {
			historyList.setSelection(itemCount - 1);
		}
	}

	/**
	 * Input fields are blanked, while the result fields show "-" until the next result.
	 */
	public void clearDisplay() {
		editHeight.setText("");
		editWeight.setText("");
		editBmi.setText("-");
		editProper.setText("-");
		editDiff.setText("-");
		if (editHeightFt != null) {
			editHeightFt.setText("");
		}
		if (editHeightIn != null) {
			editHeightIn.setText("");
		}
	}

	/**
	 * Only the height fields of the current unit system are written. The model's formatted weight,
	 * BMI, proper weight and difference follow. The adapter is then notified, because a
	 * calculation may have added history, and highlighting is cleared with index 0.
	 */
	public void showResult() {
		if (calcModel.getUnitSystem() == 0) {
			String text = calcModel.formatHeight();
			editHeight.setText(text);
		}
		else {
			String text = calcModel.formatFeet();
			if (editHeightFt != null) {
				editHeightFt.setText(text);
			}
			text = calcModel.formatInches();
			if (editHeightIn != null) {
				editHeightIn.setText(text);
			}
		}
		String text = calcModel.formatWeight();
		editWeight.setText(text);

		text = calcModel.getBmiText();
		editBmi.setText(text);
		text = calcModel.getProperWeightText();

		String text1 = calcModel.getWeightDiffText();
		editProper.setText(text);
		editDiff.setText(text1);
		historyAdapter.notifyDataSetChanged();
		highlightField(0);
	}

	/**
	 * Redraws the list after history changes that do not go through showResult, such as loaded or
	 * removed records.
	 */
	public void refreshHistory() {
		historyAdapter.notifyDataSetChanged();
	}


}
