/*
 * Runs a discount calculator screen with four input fields (price, rate, amount, purchase),
 * numbered 1 to 4. Keypad presses are forwarded to a DiscountCalculator that holds the digits, the
 * active field and the history list. The calculator is handed this activity on each call, and the
 * activity's public setters, showResult, clearDisplay and refreshHistory redraw the matching
 * views. History is read from "DiscountCalc.dat" at creation, with each entry appended through
 * onItemLoaded, and written back to that file in onPause.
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

public class DiscountCalcActivity
    extends CalcActivity
{
    /**
     * Owns the input state, the active field index and the history list that the adapter below
     * displays.
     */
    private DiscountCalculator calculator;
    private DiscountHistoryAdapter adapter;
    private ListView historyList;
    private View priceFrame;
    private TextView priceEdit;
    private TextView priceUnit;
    private View rateFrame;
    private TextView rateEdit;
    private TextView rateUnit;
    private View amountFrame;
    private TextView amountEdit;
    private TextView amountUnit;
    private View purchaseFrame;
    private TextView purchaseEdit;
    private TextView purchaseUnit;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // When a redirect happens, none of the setup below runs and no views are bound.
        if ( redirectIfNeeded() ) {
            return;
        }
        initCalc( 8 );
        calculator = new DiscountCalculator();
        // Decimal input is turned off in the Japanese locale and on everywhere else.
        calculator.setWithDecimals( ! CalcUtils.isJapaneseLocale() );
        // The calculator is created first so that onItemLoaded has a history list to append
        // entries to.
        loadHistory( "DiscountCalc.dat" );

        historyList     = (ListView)findViewById( R.id.list_history );
        priceFrame      = findViewById( R.id.frame_price );
        priceEdit       = (TextView)findViewById( R.id.edit_price );
        priceUnit       = (TextView)findViewById( R.id.unit_price );
        rateFrame       = findViewById( R.id.frame_rate );
        rateEdit        = (TextView)findViewById( R.id.edit_rate );
        rateUnit        = (TextView)findViewById( R.id.unit_rate );
        amountFrame     = findViewById( R.id.frame_amount );
        amountEdit      = (TextView)findViewById( R.id.edit_amount );
        amountUnit      = (TextView)findViewById( R.id.unit_amount );
        purchaseFrame   = findViewById( R.id.frame_purchase );
        purchaseEdit    = (TextView)findViewById( R.id.edit_purchase );
        purchaseUnit    = (TextView)findViewById( R.id.unit_purchase );

        priceFrame.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) { selectPriceField(); }
        });
        rateFrame.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) { selectRateField(); }
        });
        amountFrame.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) { selectAmountField(); }
        });
        purchaseFrame.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) { selectPurchaseField(); }
        });

        // The adapter wraps the calculator's own history list, so changes made through the
        // calculator appear only after notifyDataSetChanged.
        adapter = new DiscountHistoryAdapter( this, android.R.layout.simple_list_item_1, calculator.getHistory() );
        historyList.setAdapter( adapter );
        historyList.setScrollingCacheEnabled( false );
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // The cast assumes every history item is a HistoryEntry4; the formatted text and
                // the position go to the item menu.
                HistoryEntry4 entry = (HistoryEntry4)parent.getItemAtPosition( position );
                String text = entry.formatForDisplay( getResources() );
                showItemMenu( position, text );
            }
        });

        // The screen opens with the price field (index 1) active.
        selectField( 1 );
    }

    /**
     * Presses are dropped entirely while canNavigate is false; an id not listed in the switch does
     * nothing.
     */
    public void onClickKeypad( final View view ) {
        if ( ! canNavigate() ) {
            return;
        }
        switch ( view.getId() ) {
        case R.id.btn_0: calculator.appendDigit( this, 0 ); break;
        case R.id.btn_1: calculator.appendDigit( this, 1 ); break;
        case R.id.btn_2: calculator.appendDigit( this, 2 ); break;
        case R.id.btn_3: calculator.appendDigit( this, 3 ); break;
        case R.id.btn_4: calculator.appendDigit( this, 4 ); break;
        case R.id.btn_5: calculator.appendDigit( this, 5 ); break;
        case R.id.btn_6: calculator.appendDigit( this, 6 ); break;
        case R.id.btn_7: calculator.appendDigit( this, 7 ); break;
        case R.id.btn_8: calculator.appendDigit( this, 8 ); break;
        case R.id.btn_9: calculator.appendDigit( this, 9 ); break;
        case R.id.btn_equal: calculator.calculate( this ); break;
        case R.id.btn_ac: calculator.clear( this ); break;
        case R.id.btn_left: calculator.backspace( this ); break;
        case R.id.btn_period: calculator.appendDecimalPoint( this ); break;
        }
    }

    /**
     * Only the four value views are emptied; the calculator's current field is selected again so
     * that the highlight is reapplied.
     */
    public void clearDisplay() {
        priceEdit.setText( "" );
        rateEdit.setText( "" );
        amountEdit.setText( "" );
        purchaseEdit.setText( "" );
        selectField( calculator.getActiveField() );
    }

    /**
     * The history list is refreshed because a calculation may have added an entry; selectField(0)
     * then matches no case in refreshFields, so no field keeps the highlight and only the normal
     * or static backgrounds remain.
     */
    public void showResult() {
        String s;
        s = calculator.getPriceText();
        priceEdit.setText( s );
        s = calculator.getRateText();
        rateEdit.setText( s );
        s = calculator.getAmountText();
        amountEdit.setText( s );
        s = calculator.getPurchaseText();
        purchaseEdit.setText( s );
        adapter.notifyDataSetChanged();
        selectField( 0 );
    }

    public void refreshHistory() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFrontViewShown() {
        // Scrolls to the newest entry, for example position 4 when there are 5 entries; an empty
        // list is skipped so that setSelection is never given -1.
        int size = calculator.getHistory().size();
        if ( size > 0 ) {
            historyList.setSelection( size - 1 );
        }
    }

    private void selectPriceField() { selectField( 1 ); }
    private void selectRateField() { selectField( 2 ); }
    private void selectAmountField() { selectField( 3 ); }

    private void selectPurchaseField() { selectField( 4 ); }

    /**
     * The calculator is updated before the redraw because refreshFields reads the active index
     * back from it.
     */
    private void selectField( int index ) {
        calculator.selectField( index );
        refreshFields();
    }

    // Highlights the active field and greys out fields that cannot be edited.
    private void refreshFields() {
        // Works in two passes: every field is first reset to black text on a normal or static
        // background, chosen by isFieldAvailable, then the switch recolours the active field. The
        // active field therefore gets the select colour even when it is not available.
        final int index = calculator.getActiveField();
        priceEdit.setTextColor( Color.BLACK );
        priceUnit.setTextColor( Color.BLACK );
        rateEdit.setTextColor( Color.BLACK );
        rateUnit.setTextColor( Color.BLACK );
        amountEdit.setTextColor( Color.BLACK );
        amountUnit.setTextColor( Color.BLACK );
        purchaseEdit.setTextColor( Color.BLACK );
        purchaseUnit.setTextColor( Color.BLACK );
        int priceBackId, rateBackId, amountBackId, purchaseBackId;
        priceBackId = calculator.isFieldAvailable( 1 ) ?
                          R.color.display_back_normal : R.color.display_back_static;
        rateBackId = calculator.isFieldAvailable( 2 ) ?
                          R.color.display_back_normal : R.color.display_back_static;
        amountBackId = calculator.isFieldAvailable( 3 ) ?
                          R.color.display_back_normal : R.color.display_back_static;
        purchaseBackId = calculator.isFieldAvailable( 4 ) ?
                          R.color.display_back_normal : R.color.display_back_static;

        switch ( index ) {
        case 1:
            priceEdit.setTextColor( Color.WHITE );
            priceUnit.setTextColor( Color.WHITE );
            priceBackId = R.color.display_back_select;
            break;
        case 2:
            rateEdit.setTextColor( Color.WHITE );
            rateUnit.setTextColor( Color.WHITE );
            rateBackId = R.color.display_back_select;
            break;
        case 3:
            amountEdit.setTextColor( Color.WHITE );
            amountUnit.setTextColor( Color.WHITE );
            amountBackId = R.color.display_back_select;
            break;
        case 4:
            purchaseEdit.setTextColor( Color.WHITE );
            purchaseUnit.setTextColor( Color.WHITE );
            purchaseBackId = R.color.display_back_select;
            break;
        }

        priceFrame.setBackgroundColor( ContextCompat.getColor( this, priceBackId ) );
        rateFrame.setBackgroundColor( ContextCompat.getColor( this, rateBackId ) );
        amountFrame.setBackgroundColor( ContextCompat.getColor( this, amountBackId ) );
        purchaseFrame.setBackgroundColor( ContextCompat.getColor( this, purchaseBackId ) );
    }

    /**
     * Each setter redraws the colours after the text changes so that the highlight and
     * availability follow the calculator's latest state.
     */
    public void setPriceText( String text ) {
        priceEdit.setText( text );
        refreshFields();
    }
    public void setRateText( String text ) {
        rateEdit.setText( text );
        refreshFields();
    }
    public void setAmountText( String text ) {
        amountEdit.setText( text );
        refreshFields();
    }
    public void setPurchaseText( String text ) {
        purchaseEdit.setText( text );
        refreshFields();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The file holds the entry count followed by that many entries, so any reader must take
        // them back in the same order.
        final List<HistoryEntry4> list = calculator.getHistory();
        if( list != null ) {
            try ( final FileOutputStream fos = openFileOutput( "DiscountCalc.dat", MODE_PRIVATE ) )
            {
                final ObjectOutputStream oos = new ObjectOutputStream( fos );
                final int nSize = list.size();
                // The int is autoboxed and written as an Integer object rather than with writeInt.
                oos.writeObject( nSize );
                for( int i=0; i < nSize; i++ )
                {
                    final HistoryEntry4 entry = list.get( i );
                    oos.writeObject( entry );
                }
                // Any exception while saving is swallowed, so pausing always continues.
                oos.close();
            }
            catch ( Exception e )
            {
            }
        }
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {
        super.onWindowFocusChanged( hasFocus );
        // Fonts are applied only when focus is gained, because button widths are not known until
        // layout has run; the work repeats on every focus gain.
        if ( ! hasFocus ) {
            return;
        }
        Typeface face = Typeface.createFromAsset( getAssets(), CalcUtils.getRegularFontPath() );
        // The ratio is a third of the width of the 7 key; a 240-pixel button gives 80.0, and the
        // same value is used for all fourteen keys.
        float resizeRatio = ((Button)findViewById( R.id.btn_7 )).getWidth() / 3.0f;
        setButtonTypeface( R.id.btn_7, face, resizeRatio );
        setButtonTypeface( R.id.btn_8, face, resizeRatio );
        setButtonTypeface( R.id.btn_9, face, resizeRatio );
        setButtonTypeface( R.id.btn_4, face, resizeRatio );
        setButtonTypeface( R.id.btn_5, face, resizeRatio );
        setButtonTypeface( R.id.btn_6, face, resizeRatio );
        setButtonTypeface( R.id.btn_1, face, resizeRatio );
        setButtonTypeface( R.id.btn_2, face, resizeRatio );
        setButtonTypeface( R.id.btn_3, face, resizeRatio );
        setButtonTypeface( R.id.btn_0, face, resizeRatio );
        setButtonTypeface( R.id.btn_period, face, resizeRatio );
        setButtonTypeface( R.id.btn_left, face, resizeRatio );
        setButtonTypeface( R.id.btn_ac, face, resizeRatio );
        setButtonTypeface( R.id.btn_equal, face, resizeRatio );

        Typeface fontBold = Typeface.createFromAsset( getAssets(), CalcUtils.getBoldFontPath() );
        setTextViewTypeface( R.id.edit_price, fontBold );
        setTextViewTypeface( R.id.edit_rate, fontBold );
        setTextViewTypeface( R.id.edit_amount, fontBold );
        setTextViewTypeface( R.id.edit_purchase, fontBold );
        // In the Japanese locale the unit labels keep their default font; the rate unit never gets
        // the bold font in either case.
        if ( ! CalcUtils.isJapaneseLocale() ) {
            setTextViewTypeface( R.id.unit_price, fontBold );
            setTextViewTypeface( R.id.unit_amount, fontBold );
            setTextViewTypeface( R.id.unit_purchase, fontBold );
        }
    }

    @Override
    public void onItemLoaded( Object entry ) {
        // Appends in load order, so the saved order becomes the display order; each loaded object
        // must be a HistoryEntry4.
        calculator.getHistory().add( (HistoryEntry4)entry );
    }

    @Override
    public void onHistoryCleared()  {
        calculator.clearHistory( this );
    }

    @Override
    public void onItemDelete( int index ) {
        calculator.removeHistoryEntry( this, index );
    }

    /**
     * History items in this screen have no extra action, and no copy action either.
     */
    @Override
    public void onItemAction( int index ) {
        /* nothing */
    }

    @Override
    public void onCopyItem( int index ) {
        /* nothing */
    }

    @Override
    public void onHintShown() {
        View v = findViewById( R.id.hintView );
        // The hint view may be missing from the current layout, so its background is set only when
        // it exists.
        if ( v != null ) {
            CalcUtils.setBackgroundResource( v, R.drawable.back_help_discount, this );
        }
    }
}
