/*
 * Runs the time calculator screen. Keypad clicks pass this activity and a digit, operator or
 * time-field token to a TimeCalcModel, and refreshDisplay, refreshHistory, clearResult and
 * showResult redraw the result line, eight fixed recent-entry views and a scrollable history list.
 * The model keeps two lists. Items handed to onItemLoaded go into getHistory() from TimeCalc.dat,
 * and items handed to onItemRestored go into getSavedHistory() from TimeCalcDisp.dat; onPause
 * writes both lists back in the same count-then-items form. Font sizes are set on the first window
 * focus after onCreate, because they are derived from a measured button width. Holding AC for
 * three seconds clears the saved history and the input.
 */
package com.aldatix.supercalc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatix.supercalcGp.R;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class TimeCalcActivity extends CalcActivity {
    private TimeCalcModel calculator;
    
    private ListView historyList;
    /**
     * Index 0 shows the newest saved entry in a darker colour; indexes 1 to 7 show older entries
     * in a lighter one.
     */
    private TextView[] historyViews;
    private TextView resultView; 
    /**
     * Both sizes are in pixels; showResult shrinks the result text from resultTextSize down to no
     * less than historyTextSize.
     */
    private float historyTextSize;
    private float resultTextSize;
    private TimeHistoryAdapter historyAdapter;
    /**
     * Set at the end of onCreate and cleared on the first focus gain, so the font setup in
     * onWindowFocusChanged runs once per creation.
     */
    private boolean pendingFontSetup;
    
    /**
     * Shared between the AC touch listener and longPressRunnable to tell whether the button is
     * still held when the delay expires.
     */
    private boolean acPressed = false;
    private Handler handler = null;
    private Runnable longPressRunnable = null;
    
    @Override
    public void onItemLoaded(Object item) {
    	// Called once per stored item, in file order, so the list keeps its saved sequence.
    	TimeHistoryItem histItem = (TimeHistoryItem) item;
    	calculator.getHistory().add(histItem);
    }
    
    @Override
    public void onItemRestored(Object item){
    	TimeHistoryItem histItem = (TimeHistoryItem) item;
		calculator.getSavedHistory().add(histItem);
    }
    
    @Override
    public void onCopyItem(int position) {
    	calculator.reuseEntry(this, position);
    }
    
    @Override
    public void onItemAction(int position) {
    	calculator.restoreEntry(this, position);
    }
    
    @Override
    public void onItemDelete(int position) {
    	calculator.removeHistoryEntry(this, position);
    }
    
    /**
     * For empty or null input, a grey "0" is shown at full size. Input of 100 or more characters
     * goes straight to the history size. Otherwise the size drops 1 px at a time until the text
     * fits the view width or reaches the history size. For example, with sizes 90 and 40, text too
     * wide even at 40 px stops at 40 and is left wider than the view.
     */
    public void showResult(String result) {
    	float fsz;
    	if (result == null || result.length() == 0) {
    		fsz = resultTextSize;
    	} else if (result.length() >= 100) {
    		fsz = historyTextSize;
    	} else {
	    	// If the view has not been laid out yet, the width is 0, so any non-empty text shrinks
	    	// straight to the history size.
	    	int dspWidth = resultView.getWidth();
	    	fsz = resultTextSize;
	    	Paint paint = new Paint();
	    	paint.setTypeface(Typeface.createFromAsset(getAssets(), CalcUtils.getMediumFontPath()));
	    	paint.setTextSize(fsz);
	    	for (;dspWidth < paint.measureText(result);) {
	    		if (historyTextSize >= fsz) {
	    			fsz = historyTextSize;
	    			break;
	    		}
	    		fsz = fsz - 1.f;
	    		paint.setTextSize(fsz);
	    	}
    	}
    	resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsz);
    	if (result == null || result.length() == 0) {
    		resultView.setText("0");
    		resultView.setTextColor(Color.rgb(132, 130, 132));
    	} else {
    		resultView.setText(result);
    		resultView.setTextColor(Color.rgb(27, 31, 18));
    	}
    }
    
	@Override
	public void onHintShown() {
		View hv = findViewById(R.id.hintView);
		if (hv != null) {
			CalcUtils.setBackgroundResource(hv, R.drawable.back_help_time, this);
		}
	}
    
    @Override
    public void onHistoryCleared() {
    	calculator.clearHistory(this);
    }
    
    /**
     * Returns without effect while canNavigate() is false; ids not listed in the switch are
     * ignored.
     */
    public void onClickKeypad(View view) {
    	if (!canNavigate()) return;
    	switch(view.getId()) {
    	case R.id.btn_hour:
    		calculator.inputFunction(this, Token.OPE_FIELDTIME);
    		break;
    	case R.id.btn_minute:
    		calculator.inputFunction(this, Token.OPE_FIELDTIME2);
    		break;
    	case R.id.btn_second:
    		calculator.inputFunction(this, Token.OPE_FIELDTIME3);
    		break;
    	case R.id.btn_ac:
    		calculator.clearInput(this);
    		break;
    	case R.id.btn_left:
    		calculator.deleteLast(this);
    		break;
    	case R.id.btn_unit:
    		calculator.toggleTimeFormat(this);
    		break;
    	case R.id.btn_equal:
        	calculator.evaluate(this);
        	break;
    	case R.id.btn_period:
    		calculator.inputDecimalPoint(this);
    		break;
    	case R.id.btn_add:
    		calculator.inputOperator(this, Token.OPE_ADD);
    		break;
    	case R.id.btn_sub:
    		calculator.inputOperator(this, Token.OPE_SUB);
    		break;
    	case R.id.btn_mul:
    		calculator.inputOperator(this, Token.OPE_MUL);
    		break;
    	case R.id.btn_div:
    		calculator.inputOperator(this, Token.OPE_DIV);
    		break;
    	case R.id.btn_0:
    		calculator.inputDigit(this, 0);
    		break;
    	case R.id.btn_1:
    		calculator.inputDigit(this, 1);
    		break;
    	case R.id.btn_2:
    		calculator.inputDigit(this, 2);
    		break;
    	case R.id.btn_3:
    		calculator.inputDigit(this, 3);
    		break;
    	case R.id.btn_4:
    		calculator.inputDigit(this, 4);
    		break;
    	case R.id.btn_5:
    		calculator.inputDigit(this, 5);
    		break;
    	case R.id.btn_6:
    		calculator.inputDigit(this, 6);
    		break;
    	case R.id.btn_7:
    		calculator.inputDigit(this, 7);
    		break;
    	case R.id.btn_8:
    		calculator.inputDigit(this, 8);
    		break;
    	case R.id.btn_9:
    		calculator.inputDigit(this, 9);
    		break;
    	}
    }
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any view lookup or model creation when the base class has redirected
        // elsewhere.
        if (redirectIfNeeded()) return;

        if (redirectIfNeeded()) return;
        
        initCalc(3);
        
        // The model must exist before loadHistory and restoreHistory, because their items are
        // appended through onItemLoaded and onItemRestored to this model's lists.
        calculator = new TimeCalcModel();
        loadHistory("TimeCalc.dat");
        restoreHistory("TimeCalcDisp.dat");
        
        historyList = (ListView) findViewById(R.id.list_history);
        historyViews = new TextView[8];
        historyViews[0] = (TextView) findViewById(R.id.txtHistoryView1);
        historyViews[0].setTextColor(Color.rgb(61, 69, 40));
        historyViews[1] = (TextView) findViewById(R.id.txtHistoryView2);
        historyViews[1].setTextColor(Color.rgb(146, 153, 126));
        historyViews[2] = (TextView) findViewById(R.id.txtHistoryView3);
        historyViews[2].setTextColor(Color.rgb(146, 153, 126));
        historyViews[3] = (TextView) findViewById(R.id.txtHistoryView4);
        historyViews[3].setTextColor(Color.rgb(146, 153, 126));
        historyViews[4] = (TextView) findViewById(R.id.txtHistoryView5);
        historyViews[4].setTextColor(Color.rgb(146, 153, 126));
        historyViews[5] = (TextView) findViewById(R.id.txtHistoryView6);
        historyViews[5].setTextColor(Color.rgb(146, 153, 126));
        historyViews[6] = (TextView) findViewById(R.id.txtHistoryView7);
        historyViews[6].setTextColor(Color.rgb(146, 153, 126));
        historyViews[7] = (TextView) findViewById(R.id.txtHistoryView8);
        historyViews[7].setTextColor(Color.rgb(146, 153, 126));
        resultView = (TextView) findViewById(R.id.txtResultView);
        // These are the layout sizes and are replaced once onWindowFocusChanged has measured the
        // buttons.
        resultTextSize = resultView.getTextSize();
        historyTextSize = historyViews[0].getTextSize();
        // The adapter is built over the list returned by getHistory; later changes to it appear
        // after notifyDataSetChanged.
        historyAdapter = new TimeHistoryAdapter(this, android.R.layout.simple_list_item_1, calculator.getHistory());
        historyList.setAdapter(historyAdapter);
        historyList.setScrollingCacheEnabled(false);

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// A tapped row opens the item menu, titled with the entry's text as formatted for
	        	// the current resources.
	        	TimeHistoryItem item = (TimeHistoryItem) parent.getItemAtPosition(position);
	        	String str = item.formatDisplay(getResources());
	        	showItemMenu(position, str);
	        }
        });
        
        // Clears the input after the histories are loaded, so the screen starts with an empty
        // result.
        calculator.clearInput(this);

        updateHistoryViews();

        historyAdapter.notifyDataSetChanged();
        
        pendingFontSetup = true;
    }

    /**
     * Only the AC button has a long-click action here.
     */
    public void onLongClickKeypad(View view) {
    	if (!canNavigate()) return;
    	switch(view.getId()) {
    	case R.id.btn_ac:
    		onClearMenuItem();
    		break;
    	}
    }
    
    @Override
    protected void onPause() {
    	// Each list is written as an Integer count followed by that many items, which is the form
    	// the loaders read. MODE_PRIVATE replaces the previous file. An exception stops writing
    	// that list, but the second file is still attempted.
    	super.onPause();
        List<TimeHistoryItem> inputList = calculator.getHistory();
        if (inputList != null) {
	        try {
				FileOutputStream out = openFileOutput("TimeCalc.dat", Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(out);
				Integer n = inputList.size();
				oos.writeObject(n);
				for (int i = 0; i < n; i++) {
					TimeHistoryItem item = inputList.get(i);
					oos.writeObject(item);
				}
		        oos.close();
	        } catch(Exception ex) {
	        }
        }
        inputList = calculator.getSavedHistory();
        if (inputList != null) {
	        try {
				FileOutputStream out = openFileOutput("TimeCalcDisp.dat", Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(out);
				Integer n = inputList.size();
				oos.writeObject(n);
				for (int i = 0; i < n; i++) {
					TimeHistoryItem item = inputList.get(i);
					oos.writeObject(item);
				}
		        oos.close();
	        } catch(Exception ex) {
	        }
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;
    	if (!pendingFontSetup)
    		return;
    	pendingFontSetup = false;
		Typeface typeface = Typeface.createFromAsset(this.getAssets(), CalcUtils.getRegularFontPath());
		Button btn = (Button)findViewById(R.id.btn_7);
		float fsz = btn.getWidth();
		fsz = fsz / 3.0f;
		setButtonTypeface(R.id.btn_hour, typeface, fsz);
		setButtonTypeface(R.id.btn_minute, typeface, fsz);
		setButtonTypeface(R.id.btn_second, typeface, fsz);
		setButtonTypeface(R.id.btn_unit, typeface, fsz);
		
		setButtonTypeface(R.id.btn_div, typeface, fsz);
		setButtonTypeface(R.id.btn_mul, typeface, fsz);
		setButtonTypeface(R.id.btn_7, typeface, fsz);
		setButtonTypeface(R.id.btn_8, typeface, fsz);
		setButtonTypeface(R.id.btn_9, typeface, fsz);
		setButtonTypeface(R.id.btn_4, typeface, fsz);
		setButtonTypeface(R.id.btn_5, typeface, fsz);
		setButtonTypeface(R.id.btn_6, typeface, fsz);
		setButtonTypeface(R.id.btn_1, typeface, fsz);
		setButtonTypeface(R.id.btn_2, typeface, fsz);
		setButtonTypeface(R.id.btn_3, typeface, fsz);
		setButtonTypeface(R.id.btn_0, typeface, fsz);
		setButtonTypeface(R.id.btn_period, typeface, fsz);
		setButtonTypeface(R.id.btn_left, typeface, fsz);
		setButtonTypeface(R.id.btn_ac, typeface, fsz);
		setButtonTypeface(R.id.btn_sub, typeface, fsz);
		setButtonTypeface(R.id.btn_add, typeface, fsz);
		setButtonTypeface(R.id.btn_equal, typeface, fsz);
		Typeface typeface2 = Typeface.createFromAsset(this.getAssets(), CalcUtils.getMediumFontPath());
		float fszr = btn.getWidth();
        fszr = fszr / 1.6f;
        resultTextSize = fszr;
		setTextViewTypefaceSize(R.id.txtResultView, typeface2, fszr);
		setTextViewTypefaceSize(R.id.txtResultDummy, typeface2, fszr);
		float fszh = btn.getWidth();
        fszh = fszh / 3.4f;
        historyTextSize = fszh; 
		setTextViewTypefaceSize(R.id.txtHistoryView1, typeface2, fszh);
		setTextViewTypefaceSize(R.id.txtHistoryView2, typeface2, fszh);
		setTextViewTypefaceSize(R.id.txtHistoryView3, typeface2, fszh);
		setTextViewTypefaceSize(R.id.txtHistoryView4, typeface2, fszh);
		setTextViewTypefaceSize(R.id.txtHistoryView5, typeface2, fszh);
		setTextViewTypefaceSize(R.id.txtHistoryView6, typeface2, fszh);
		setTextViewTypefaceSize(R.id.txtHistoryView7, typeface2, fszh);
		setTextViewTypefaceSize(R.id.txtHistoryView8, typeface2, fszh);
        TextView disp = (TextView) findViewById(R.id.txtResultDummy);
        // txtResultDummy gets the same font and size as the result view but fully transparent
        // text, so it never shows.
        disp.setTextColor(Color.argb(0, 0, 0, 0));
        acPressed = false;
        handler = null;
        longPressRunnable = null;
        // Handler and runnable are recreated on each setup, so a callback posted by an earlier
        // listener is not the one removed here.
        handler = new Handler();
        longPressRunnable = new Runnable() {
            @Override
            public void run () {
            	if (acPressed) {
            		onClearMenuItem();
            	}
            }
         };
         Button clearButton = (Button)findViewById(R.id.btn_ac);
         // Press posts the clear action after 3000 ms, and release, cancel or sliding off the
         // button removes it, so only a three-second hold fires it. The listener returns false,
         // which leaves the button's own click and long-click handling in place.
         clearButton.setOnTouchListener(new View.OnTouchListener(){
        	@Override
			public boolean  onTouch(View view, MotionEvent event){
        		int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN){
					acPressed = true;
					handler.postDelayed(longPressRunnable, 3000);        	
				}
				else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || (acPressed && !view.isPressed()) ) {
					acPressed = false;
					handler.removeCallbacks(longPressRunnable);        	
				}
				return false;
        	}
         	
         });
	}
  
    @Override
    public void onClearMenuItem() {
    	calculator.clearSavedHistory(this);
    	calculator.clearInput(this);
    }

    @Override
    public void onFrontViewShown() {
        List<TimeHistoryItem> inputList = calculator.getHistory();
    	int n = inputList.size();
    	if (n > 0) {
    		historyList.setSelection(n - 1);
    	}
    }
    
    public void clearResult() {
        showResult("");
    }
    
    public void refreshDisplay() {
        showResult(calculator.getDisplay());
        
        updateHistoryViews();

        historyAdapter.notifyDataSetChanged();
    }
    
    /**
     * Shows up to the last eight saved entries, newest in view 0, and blanks the unused views.
     * With 10 entries, m is 8, and entries 2 to 9 land in views 7 down to 0. With 3 entries, views
     * 3 to 7 are blanked, and entries 0 to 2 land in views 2 to 0.
     */
    public void updateHistoryViews() {
        int histViews = 8;
        List<TimeHistoryItem> histList = calculator.getSavedHistory();
        int n = histList.size();
        int m = n;
        if (m > histViews) m = histViews;
        int i = m;
        for (; i < histViews; i++) {
        	historyViews[i].setText("");
        }
        for (int j = 0; j < m; j++) {
        	int k = n - m + j;
        	String qry = histList.get(k).getExpression();
        	String rsl = histList.get(k).getResult();
        	historyViews[m - j - 1].setText(qry + " F " + rsl);
		}
    }
    
    /**
     * Use this when only the history lists changed; unlike refreshDisplay, it leaves the result
     * line alone.
     */
    public void refreshHistory() {
    	historyAdapter.notifyDataSetChanged();
    	updateHistoryViews();
    }
    
}
