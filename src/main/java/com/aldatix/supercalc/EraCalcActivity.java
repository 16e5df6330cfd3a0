/*
 * Runs the era-conversion screen: keypad presses and taps on the drum are turned into
 * EraCalculator calls, and the activity redraws its drum and history lists from the model's data
 * through the refresh methods. onCreate builds the model, loads saved history through
 * onItemLoaded, and connects both adapters and the touch, click and scroll listeners. Touches on
 * the drum go through mGestureDetector to mTapListener, so onItemClick can read the tap's x
 * position and choose a mode column. Work that needs measured view sizes waits for the first
 * window focus. onPause writes the history back to EraCalc.dat.
 */
package com.aldatix.supercalc;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.aldatix.supercalcGp.R;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class EraCalcActivity extends CalcActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{
    private EraCalculator model;
    
    private ListView mListView_history;
    private ListView mListView_drum;

    private EraHistoryAdapter mHistoryAdapter;
    private EraAdapter mDrumAdapter;
    
    private int rowHeight;  // drum row height
    private GestureDetector mGestureDetector;
    /**
     * Receives every drum touch through mGestureDetector; onItemClick reads the last tap's x
     * position from it.
     */
    TapPositionListener mTapListener;
    private View.OnTouchListener mTouchListener;
    /**
     * Set at the end of onCreate so that the size-dependent setup in onWindowFocusChanged runs
     * only once, on the first focus gain after the layout exists.
     */
    boolean mFirstLoad; 
    
	@Override
	public void onItemLoaded(Object item) {
		// Appends to the model's own history list, so model must already exist when saved entries
		// are loaded.
		model.getHistory().add((HistoryEntry5) item);
	}
    
    @Override
    public void onCopyItem(int position) {
    }
    
    @Override
    public void onItemDelete(int position) {
        model.removeHistory(this, position);
    }
    
    @Override
    public void onItemAction(int position) {
    }

    // mode: 1 Heisei, 2 Shouwa, 3 Seireki, 4 age
    public void highlightEraButton(int mode) {
        // All four start white and only the button for the given mode turns orange; a mode outside
        // 1 to 4 leaves all four white.
        int color_heisei = Color.rgb(255, 255, 255);
        int color_shouwa = Color.rgb(255, 255, 255);
        int color_seireki = Color.rgb(255, 255, 255);
        int color_age = Color.rgb(255, 255, 255);
        switch(mode) {
        case 1:
            {
                color_heisei = Color.rgb(240, 111, 41);
                break;
            }
        case 2:
            {
                color_shouwa = Color.rgb(240, 111, 41);
                break;
            }
        case 3:
            {
                color_seireki = Color.rgb(240, 111, 41);
                break;
            }
        case 4:
            {
                color_age = Color.rgb(240, 111, 41);
                break;
            }
        }

        // Heisei and Shouwa buttons are null-checked, so layouts may omit them; Seireki and age
        // are used directly and must exist.
        Button heisei = (Button) findViewById(R.id.btn_heisei);
        if (heisei != null) heisei.setTextColor(color_heisei);
        Button shouwa = (Button) findViewById(R.id.btn_shouwa);
        if (shouwa != null) shouwa.setTextColor(color_shouwa);
        Button seireki = (Button) findViewById(R.id.btn_seireki);
        seireki.setTextColor(color_seireki);
        Button age = (Button) findViewById(R.id.btn_age);
        age.setTextColor(color_age);

        RelativeLayout frame_nengou = (RelativeLayout) findViewById(R.id.drumFrameNengou);
        RelativeLayout frame_seireki = (RelativeLayout) findViewById(R.id.drumFrameSeireki);
        RelativeLayout frame_age = (RelativeLayout) findViewById(R.id.drumFrameAge);
        int hlId_nengou = R.drawable.back_era_drum;
        int hlId_seireki = R.drawable.back_era_drum;
        int hlId_age = R.drawable.back_era_drum;
        // Modes 1 and 2 share one highlighted frame, the era-name drum column, while 3 and 4 each
        // highlight their own column.
        switch(mode) {
        case 1:
        case 2:
            {
                hlId_nengou = R.drawable.back_era_drum_sel;
                hlId_seireki = R.drawable.back_era_drum;
                hlId_age = R.drawable.back_era_drum;
                break;
            }
        case 3:
            {
                hlId_nengou = R.drawable.back_era_drum;
                hlId_seireki = R.drawable.back_era_drum_sel;
                hlId_age = R.drawable.back_era_drum;
                break;
            }
        case 4:
            {
                hlId_nengou = R.drawable.back_era_drum;
                hlId_seireki = R.drawable.back_era_drum;
                hlId_age = R.drawable.back_era_drum_sel;
                break;
            }
        }       
        if (frame_nengou != null) {
            CalcUtils.setBackgroundResource(frame_nengou, hlId_nengou, this);
        }
        if (frame_seireki != null) {
            CalcUtils.setBackgroundResource(frame_seireki, hlId_seireki, this);
        }
        if (frame_age != null) {
            CalcUtils.setBackgroundResource(frame_age, hlId_age, this);
        }
    }

    public void scrollDrumTo(int position) {
        // Moves the drum so that the given row is at the top.
        mListView_drum.setSelection(position);
    }
    
    @Override
    public void onHintShown() {
        View hintView = findViewById(R.id.hintView);
        if (hintView != null) {
            CalcUtils.setBackgroundResource(hintView, R.drawable.back_help_era, this);
        }
    }

    @Override
    public void onHistoryCleared() {
        model.clearHistory(this);
    }

    
    // ---------------------------
    // click key
    // ---------------------------
    
    public void onClickKeypad(View v) {
        // When canNavigate is false, every key is ignored before any model change.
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
        } else if (id == R.id.btn_heisei) {
            model.setMode(this, 1);
        } else if (id == R.id.btn_shouwa) {
            model.setMode(this, 2);
        } else if (id == R.id.btn_seireki) {
            model.setMode(this, 3);
        } else if (id == R.id.btn_age) {
            model.setMode(this, 4);
        } else if (id == R.id.btn_period) {
            model.noOp(this);
        } else if (id == R.id.btn_left) {
            model.backspace(this);
        } else if (id == R.id.btn_ac) {
            model.clearAll(this);
        } else if (id == R.id.btn_equal) {
            model.confirm(this);
        }
    }
    
    //---------------------------
    // create activity
    // ---------------------------
    
    // create
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class redirects elsewhere, the rest of setup is skipped, so the fields
        // below stay null.
        if (redirectIfNeeded()) return;

        // layout
        initCalc(5);
        // Must come before loadHistory, because loaded entries go into this model's history
        // through onItemLoaded.
        model = new EraCalculator();

        // load history
        loadHistory("EraCalc.dat");
           
        mListView_history =   (ListView) findViewById(R.id.list_history);
        mListView_drum =       (ListView) findViewById(R.id.listView1);
        
        // カスタムリストアダプタをインスタンス化
        mHistoryAdapter = new EraHistoryAdapter(this, android.R.layout.simple_list_item_1, model.getHistory());
        // リストアダプタの設定
        mListView_history.setAdapter(mHistoryAdapter);
        // Both adapters and the drum drawing are driven by notifyDataSetChanged from the refresh
        // methods below, with the scrolling cache turned off for both lists.
        mListView_history.setScrollingCacheEnabled(false);
        // 各アイテムがクリックされた時の処理を追加する
        mListView_history.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The row's formatted text is passed on so the item menu can show it.
                HistoryEntry5 rec = (HistoryEntry5) parent.getItemAtPosition(position);
                String historyText = rec.formatHistory(getResources());
                showItemMenu(position, historyText);
            }
        });
        
        // Drum rows come from model.getRows; refreshDrum redraws them after model changes.
        mDrumAdapter = new EraAdapter(this, R.layout.row_era_drum, model.getRows());
        mListView_drum.setAdapter(mDrumAdapter);
        mListView_drum.setScrollingCacheEnabled(false);
        // This activity's onScrollStateChanged snaps the drum to a whole row once scrolling stops.
        mListView_drum.setOnScrollListener(this);

        //Touch Listener
        mTapListener = new TapPositionListener();
        mGestureDetector = new GestureDetector(this, mTapListener);
        // forward drum touches to the gesture detector
        mTouchListener = new View.OnTouchListener() {
             // Returns the detector's result, so the list still handles a touch that the detector
             // does not consume.
             public boolean onTouch(View v, MotionEvent event) {
                 return mGestureDetector.onTouchEvent(event);
             }
        };
        mListView_drum.setOnItemClickListener(this);
        mListView_drum.setOnTouchListener(mTouchListener);

        // Shows the model's starting mode before any key is pressed.
        highlightEraButton(model.getMode());

        refreshDrum();
        
        // Starts the drum at its first row; the one-time setup in onWindowFocusChanged is then
        // armed.
        scrollDrumTo(0);
        mFirstLoad = true;
    }

    
    // the tapped column of the drum selects the mode
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Splits the drum into columns by the tap's x position; for example, with a 900 px wide
        // drum and Heisei present, x = 200 is in the first third (below 300), x = 500 is in the
        // middle (below 600) and picks mode 3, and x = 700 picks mode 4.
        int viewWidth = mListView_drum.getWidth();
        int posX = mTapListener.getTapX();
        Button heisei = (Button) findViewById(R.id.btn_heisei);
        if (heisei != null) {
            if (posX < viewWidth/3) {
            	// The first column holds both era names, so tapping it again toggles between modes
            	// 1 and 2.
            	if (model.getMode() == 1) {
            	    model.setMode(this, 2);
            	} else {
            	    model.setMode(this, 1);
            	}
            } else if (posX < viewWidth*2/3){
                model.setMode(this, 3);
            } else {
                model.setMode(this, 4);
            }
        } else {
            // Without the Heisei button, only two columns exist: the left half picks mode 3 and
            // the right half picks mode 4.
            if (posX < viewWidth/2) {
                model.setMode(this, 3);
            } else {
                model.setMode(this, 4);
            }
        }
    }

    
    // pause
    @Override
    protected void onPause() {
        super.onPause();
        List <HistoryEntry5> lst = model.getHistory();
        if (lst != null) {
            // The history count is written first, followed by each entry in list order, to the
            // same file name that onCreate loads; any failure is caught and ignored.
            try (FileOutputStream fileOutputStream = openFileOutput("EraCalc.dat", MODE_PRIVATE)) {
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
    }
    
    // ---------------------------
    // resume
    // ---------------------------

    // set focus
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;
        // Heights are zero before layout, so this waits for the first focus gain; later focus
        // changes return here.
        if (!mFirstLoad) return;
        mFirstLoad = false;

        // three rows are visible in the drum
        rowHeight = mListView_drum.getHeight()/3;
        // The drum shows three rows, so each row is a third of its height; for example, a 450 px
        // drum gives 150 px rows.
        mDrumAdapter.setRowHeight(rowHeight);
        
        mListView_drum.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mDrumAdapter.notifyDataSetChanged();

        // The model is reset only after the adapters know the row height, so the first redraw uses
        // the measured size.
        model.clearAll(this);

        float buttonFontScale;
        Typeface ButtonFont = Typeface.createFromAsset(getAssets(), CalcUtils.getRegularFontPath());
        int buttonWidth = ((Button) findViewById(R.id.btn_7)).getWidth();
        // Font size scales with the measured width of the 7 key; for example, a 180 px wide key
        // gives a scale of 60.
        buttonFontScale = buttonWidth / 3.0F;
        setButtonTypeface(R.id.btn_heisei, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_shouwa, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_seireki, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_ac, ButtonFont, buttonFontScale);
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
        setButtonTypeface(R.id.btn_age, ButtonFont, buttonFontScale);
        setButtonTypeface(R.id.btn_equal, ButtonFont, buttonFontScale);
    }

    
    @Override
    public void onFrontViewShown() {
        // scroll history to the last row
        int count = model.getHistory().size();
        // Jumps to the newest entry; an empty history leaves the list unchanged.
        if (count > 0) mListView_history.setSelection(count-1); 
    }

    
    // ---------------------------
    // listener
    // ---------------------------
    
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    
    // snap the drum to the nearest row when scrolling stops
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the moment scrolling becomes idle matters; drag and fling states are ignored.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) return;
        ListView listView = (ListView) view;
        View item = listView.getChildAt(0);
        int pos = listView.getFirstVisiblePosition();
        // The condition means the top row is scrolled more than half its height out of view, so
        // the snap moves to the next row; for example, with rowHeight 150, a top of -90 gives 60 <
        // 75 and advances, while a top of -60 gives 90 and stays.
        if (item.getTop() + rowHeight  < rowHeight/2) {
            pos++;
        }
        listView.setSelection(pos);        
    }


    public void refreshLists() {
        // Redraws both lists after a change that affects the drum and the history at once.
        mDrumAdapter.notifyDataSetChanged();        
        mHistoryAdapter.notifyDataSetChanged();        
    }

    public void refreshDrum() {
        mDrumAdapter.notifyDataSetChanged();        
    }

    public void refreshHistory() {
        mHistoryAdapter.notifyDataSetChanged();        
    }
}
