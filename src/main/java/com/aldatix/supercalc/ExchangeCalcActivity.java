/*
 * Runs the currency-exchange screen: the first drum picks the currency whose rate applies and the
 * second drum picks the other currency, while the keypad edits the amount and records history
 * entries. Rates come from the shared ExchangeRateFetcher singleton: onResume loads its table or
 * falls back to a new ExchangeRates, and refreshRate registers this activity with the fetcher and
 * asks it for a new rate when the selected rate is stale. onRateUpdated then copies the fetched
 * table into the model. Drum positions are kept in ExchangeView.dat with a format-version prefix,
 * and history is kept in ExchangeCalc.dat, both written in onPause.
 */
package com.aldatix.supercalc;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldatix.supercalcGp.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ExchangeCalcActivity extends CalcActivity implements AbsListView.OnScrollListener
{
    private ExchangeCalculator model;

    private ListView mListView_history;
    private ListView mListView_drum1;
    private ListView mListView_drum2;

    private TextView mTextView_date;
    
    private ExchangeHistoryAdapter mHistoryAdapter;
    private ExchangeDrumAdapter mDrumAdapter1;
    private ExchangeDrumAdapter mDrumAdapter2;

    private int rowHeight;  // drum row height

    /**
     * Current rate table; onResume makes it non-null, and refreshRate depends on that.
     */
    ExchangeRates rates;
	
	/**
	 * At most one message is shown at a time, because each new message cancels the previous one
	 * first.
	 */
	private Toast toast;
	Handler handler = new Handler();

    
    // called when the rate data has been updated
    public void onRateUpdated(int index,boolean showMessage) 
    {
        // 生の表データ
        ExchangeRateFetcher fetcher = ExchangeRateFetcher.getInstance();
        // The model is updated only if the fetcher holds a table; the date text is refreshed in
        // either case.
        if (fetcher.rateTable != null) {
            rates = fetcher.rateTable;
            // 計算用データ構造
            model.setRates(rates.rates, rates.timestamps, index);
        }
        // update view
        updateDateView();
                
        // show message
        if (showMessage && index != -1 && index == model.getSelectedIndex()) { 
            if (toast != null) toast.cancel();
            toast = Toast.makeText(ExchangeCalcActivity.this, getString(R.string.exchange_word1), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }


    // ---------------------------
    // Interface
    // ---------------------------
    

    @Override
    public void onHistoryCleared() {
        model.clearHistory(this);
    }

    
    @Override
    public void onSelectionCleared() {
         ExchangeRateFetcher fetcher = ExchangeRateFetcher.getInstance();
         // Drops the fetcher's table and applies a freshly built ExchangeRates with index -1, then
         // refreshRate checks whether the selected rate needs fetching.
         fetcher.resetRateTable();
         rates = new ExchangeRates(this);
         model.setRates(rates.rates, rates.timestamps, -1);

         // update view
         updateDateView();
         
         refreshRate();
    }

    @Override
    public void onHintShown() {
        View hintView = findViewById(R.id.hintView);
        if (hintView != null) {
            CalcUtils.setBackgroundResource(hintView, R.drawable.back_help_exchange, this);
        }
    }
    
    
    // input
    
    public void onClickKeypad(View v) {
        if (!canNavigate()) return;
        int id = v.getId();
        if (id == R.id.btn_0) {
            model.appendDigit(this, 0);
        } else if (id == R.id.btn_1) {
            model.appendDigit(this, 1);
        } else if (id == R.id.btn_2) {
            model.appendDigit(this, 2);
        } else if (id == R.id.btn_3) {
            model.appendDigit(this, 3);
        } else if (id == R.id.btn_4) {
            model.appendDigit(this, 4);
        } else if (id == R.id.btn_5) {
            model.appendDigit(this, 5);
        } else if (id == R.id.btn_6) {
            model.appendDigit(this, 6);
        } else if (id == R.id.btn_7) {
            model.appendDigit(this, 7);
        } else if (id == R.id.btn_8) {
            model.appendDigit(this, 8);
        } else if (id == R.id.btn_9) {
            model.appendDigit(this, 9);
        } else if (id == R.id.btn_period) {
            model.appendDecimal(this);
        } else if (id == R.id.btn_left) {
            model.backspace(this);
        } else if (id == R.id.btn_ac) {
            model.clearInput(this);
        } else if (id == R.id.btn_swap) {
            // Swapping changes which currency is selected, so the date and the rate freshness are
            // checked again.
            model.swapCurrencies(this);
            updateDateView();
            refreshRate();
        } else if (id == R.id.btn_equal) {
            model.addHistory(this);
        }
    }
    
    
    // create activity
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (redirectIfNeeded()) return;

        // layout
        initCalc(2);

        // The model exists before loadHistory, since onItemLoaded appends to its history list.
        model = new ExchangeCalculator(this);

        // load history
        loadHistory("ExchangeCalc.dat");
           
        mListView_history =   (ListView) findViewById(R.id.list_history);
        mListView_drum1 =       (ListView) findViewById(R.id.listView1);
        mListView_drum2 =       (ListView) findViewById(R.id.listView2);
        mTextView_date = (TextView)findViewById(R.id.dateMessage);
        
        // history list
        mHistoryAdapter = new ExchangeHistoryAdapter(this, android.R.layout.simple_list_item_1, model.getHistory());
        mListView_history.setAdapter(mHistoryAdapter);
        mListView_history.setScrollingCacheEnabled(false);
        mListView_history.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                ExchangeHistoryEntry rec = (ExchangeHistoryEntry) parent.getItemAtPosition(position);
                String historyText = rec.formatEntry(getResources());
                showItemMenu(position, historyText);
            }
        });
        
        // Instantiate drum
        mDrumAdapter1 = new ExchangeDrumAdapter(this, R.layout.row_exchange_drum, model.getRows());
        // The first drum shows model.getRows and the second shows model.getListRows; both snap in
        // onScrollStateChanged.
        mListView_drum1.setAdapter(mDrumAdapter1);
        mListView_drum1.setScrollingCacheEnabled(false);
        mListView_drum1.setOnScrollListener(this);

        mDrumAdapter2 = new ExchangeDrumAdapter(this, R.layout.row_exchange_drum, model.getListRows());
        mListView_drum2.setAdapter(mDrumAdapter2);
        mListView_drum2.setScrollingCacheEnabled(false);
        mListView_drum2.setOnScrollListener(this);
        
        
		// load options from last session (respect index selection)
		loadState("ExchangeView.dat");

        // Runs after loadState so that the drums are drawn and scrolled to the restored selection.
        updateInputView();
        updateResultView();

        scrollFirstDrum(model.getSelectedIndex());
        scrollSecondDrum(model.getOtherIndex());
    }

    
    // suspend
    @Override
    protected void onPause() {
        super.onPause();

        // The history count is written first, then each entry in order, matching the file name
        // loaded in onCreate; errors are ignored, and the drum state is saved afterwards.
        List <ExchangeHistoryEntry> lst = model.getHistory();
        if (lst != null) {
            try (FileOutputStream fileOutputStream = openFileOutput("ExchangeCalc.dat", MODE_PRIVATE)) {
                ObjectOutputStream results = new ObjectOutputStream(fileOutputStream);
                Integer size = lst.size();
                results.writeObject(size); // Size
                for (int i = 0; i < size.intValue(); i++) {
                    results.writeObject(lst.get(i));
                }
                results.close();
            } catch (Exception e) {
            }
        }

        // save options for next session
        saveState("ExchangeView.dat");
    }

    
    // resume
    @Override 
    protected void onResume() {
        super.onResume();

        // load the shared rate table if needed
        ExchangeRateFetcher fetcher = ExchangeRateFetcher.getInstance();
        // The fetcher's table is shared across activities, so it is loaded from storage only when
        // nothing is in memory yet.
        if (fetcher.rateTable == null) 
            fetcher.loadRateTable();
        // If there is still no table, a fresh ExchangeRates is built so that rates is non-null.
        rates = fetcher.rateTable; 

        // 生の表データ
        if (rates == null) rates = new ExchangeRates(this);
        // 計算用データ構造
        if (rates != null && rates.timestamps != null) {
            // The model is updated only when timestamps exist. rates itself is never null past
            // this point, which refreshRate needs.
            model.setRates(rates.rates, rates.timestamps, -1);
        }
        // update view
        updateDateView();
        
        // Runs on every resume, so a stale rate is requested again each time the screen returns.
        refreshRate();
    }
	

    // update date
    public void updateDateView() {
        
        // fill in year, month and date
        String dateFormat = getString(R.string.exchange_format1);
        // Fills the placeholders in the format string with the model's year, month and day; for
        // example, a format of "__year__-__month__-__date__" becomes those three parts joined by
        // dashes.
        dateFormat = dateFormat.replaceAll("__year__", model.getYear()); 
        dateFormat = dateFormat.replaceAll("__month__", model.getMonth()); 
        dateFormat = dateFormat.replaceAll("__date__", model.getDay()); 
        mTextView_date.setText(dateFormat);

    }

    
    // ---------------------------
    // history
    // ---------------------------
    
    @Override
    public void onItemLoaded(Object item) {
        model.getHistory().add((ExchangeHistoryEntry) item);
    }
    
    @Override
    public void onCopyItem(int position) {
    }
    
    @Override
    public void onItemDelete(int position) {
        model.removeHistoryAt(this, position);
    }
    
    @Override
    public void onItemAction(int position) {
    }

    // ---------------------------
    // scroll view
    // ---------------------------

    // scoll first drum
    public void scrollFirstDrum(int position) {
        mListView_drum1.setSelection(position);
    }
    

    // resume
    @Override
    public void onFrontViewShown() {
        
        // scroll history to the last row
        int count = model.getHistory().size();
        if (count > 0) mListView_history.setSelection(count-1); 
    }

    
    
    // scroll second drum
    public void scrollSecondDrum(int position) {
        mListView_drum2.setSelection(position);
    }
    


    // restore the drum selections saved by saveState
    public void loadState(String file) {
        
        try{
            // A missing file means no saved state, so the model keeps its defaults.
            if (!getFileStreamPath(file).exists()) {
                return;
            }
        }catch(Exception ex){       
        }

        try (FileInputStream fileInputStream = openFileInput(file)) {
            ObjectInputStream results = new ObjectInputStream(fileInputStream);
            // The first value is the format version; only version 2 or later carries the two
            // indices, so older files are read and skipped.
            int formatVersion = ((Integer) results.readObject()).intValue();
            if (formatVersion >= 2) {
                Integer selectedIndex = (Integer) results.readObject();
                Integer otherIndex = (Integer) results.readObject();
                model.setSelection(selectedIndex.intValue(), otherIndex.intValue());
            }
            results.close();
        } catch (Exception e) {
        }
        
    }

    
    // save option settings
	public void saveState(String file) {
		try (FileOutputStream fileOutputStream = openFileOutput(file,
                    MODE_PRIVATE)) {
            ObjectOutputStream results = new ObjectOutputStream(fileOutputStream);
            // Version 2 marks a file that holds the selected index followed by the other index, in
            // the order loadState reads them.
            Integer formatVersion = new Integer(2);
            results.writeObject(formatVersion); 
            Integer selectedValue = model.getSelectedIndex();
            Integer otherValue =  model.getOtherIndex();
            results.writeObject(selectedValue); 
            results.writeObject(otherValue); 
            results.close();
		} catch (Exception e) {
		}
	}

    // ---------------------------
    // listener
    // ---------------------------
    
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }


    // snap the drum to the nearest row and apply the selection when scrolling stops
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts once per gesture, when the list becomes idle.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) return;
        ListView listView = (ListView) view;
        View item = listView.getChildAt(0);
        int pos = listView.getFirstVisiblePosition();
        // This is the same half-row snap as a single drum: a top row scrolled more than half out
        // of view advances to the next one. Before focus sets rowHeight it is 0, so any negative
        // top advances.
        if (item.getTop() + rowHeight  < rowHeight/2) {
            pos++;
        }        
        // Stopping the first drum changes the selected currency, so the date and the rate
        // freshness are updated; stopping the second drum only changes the other index.
        if (view.getId() == R.id.listView1) {
            model.selectIndex(this, pos);
            updateDateView();
            refreshRate();
        } else if (view.getId() == R.id.listView2) {
            model.setOtherIndex(this, pos);
        }    
        // Aligns the drum exactly on the chosen row after the model has been told about it.
        listView.setSelection(pos);        
    }

    
    // set focus
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;

        // three rows are visible in the drum
        rowHeight = mListView_drum1.getHeight()/3;
        // Both drums use the row height measured from drum1, a third of its height, so both drums
        // are assumed to be the same height.
        mDrumAdapter1.setRowHeight(rowHeight);
        mDrumAdapter2.setRowHeight(rowHeight);
        
        mListView_drum1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView_drum2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // This runs on every focus gain, unlike the era screen, so sizes and fonts are measured
        // again each time.
        mDrumAdapter1.notifyDataSetChanged();
        mDrumAdapter2.notifyDataSetChanged();

        float buttonFontScale;
        Typeface ButtonFont = Typeface.createFromAsset(getAssets(), CalcUtils.getRegularFontPath());
        int buttonWidth = ((Button) findViewById(R.id.btn_7)).getWidth();
        // Font size is the width of the 7 key divided by 3; for example, 180 px gives 60.
        buttonFontScale = buttonWidth / 3.0F;
        setButtonTypeface(R.id.btn_7, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_8, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_9, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_4, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_5, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_6, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_1, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_2, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_3, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_0, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_period, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_left, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_ac, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_swap, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_equal, ButtonFont, buttonFontScale);
    }

	public void updateInputView() {
        mDrumAdapter1.notifyDataSetChanged();        
	}

	public void updateResultView() {
        mDrumAdapter2.notifyDataSetChanged();
	}

	public void updateHistoryView() {
        mHistoryAdapter.notifyDataSetChanged();
	}

	// request a new rate when the selected one is stale, else apply a newer stored rate
	public void refreshRate() {
		ExchangeRateFetcher fetcher = ExchangeRateFetcher.getInstance();
        // Registers this activity as the fetcher's current activity before any request.
        fetcher.activity = this;
        // A stale rate triggers a request, and the message shows only when requestRate returns
        // true.
        if (!rates.isRateFresh(model.getSelectedIndex())) {
            if (fetcher.requestRate(model.getSelectedIndex())) {
                if (toast != null) toast.cancel();    
                toast = Toast.makeText(ExchangeCalcActivity.this, getString(R.string.exchange_word2), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            
        } else if (model.isNewerThanRate(rates.timestamps[model.getSelectedIndex()])) {
            // A fresh stored rate that is newer than the model's copy is applied without fetching,
            // and the date is updated to match.
            model.setRates(rates.rates, rates.timestamps, model.getSelectedIndex());
        	// update view
            updateDateView();
        } 
	}

	public void updateAllViews() {
        // Redraws both drums and the history list together.
        mDrumAdapter1.notifyDataSetChanged();        
        
        mDrumAdapter2.notifyDataSetChanged();        
        
        mHistoryAdapter.notifyDataSetChanged();        
	}

}
