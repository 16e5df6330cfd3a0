/*
 * Holds one history entry: expression text, result text, a signed duration in milliseconds and a
 * mode, all set through setters. formatDisplay renders the entry with string-resource templates,
 * and buildTokens rebuilds a Token list from the result text and the duration. Mode 0 treats the
 * result as a plain number, and mode 1 splits the duration into hours, minutes, seconds and
 * milliseconds. For any other mode, formatDisplay returns a fixed resource string, while
 * buildTokens takes the duration path for every non-zero mode.
 */
package com.aldatix.supercalc;

import android.content.res.Resources;

import com.aldatix.supercalcGp.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TimeHistoryItem implements Serializable {

		
	private String expression;
	
	private String result;

	
	private double timeMillis;
	
	private int unitA=1,unitB=1;
	
	private int mode;

	private List<Token> tokens;
	
	public String getExpression() {
		return expression;
	}

	
	public String formatDisplay(Resources rs){
		
		if(mode!=0 && mode!=1){
			return rs.getString(R.string.historyformat_time5);
		}
		else{
			
			if (mode==0){
				//対象データが時間ではない場合
				return rs.getString(R.string.historyformat_time4).replaceAll("__result__",this.result);
			}			
		}

		if (timeMillis == 0)return "0";
		
		
		String htext = "";

		
		if (timeMillis < 0){
			htext="-";
		}

		// Fields come from the absolute value, and the sign was already prefixed. For example,
		// 3725500 gives 1 hour with 125500 left, then 2 minutes with 5500 left, then 5 seconds and
		// 500 millis.
		double timemillis = Math.abs(timeMillis);

		long hours   = (long) (timemillis / (1000 * 60 * 60));
		    timemillis = timemillis  - (1000 * 60 * 60 * hours);
		long mins    = (long) (timemillis / (1000 * 60));
		    timemillis = timemillis  - (1000 * 60 * mins);
		long secs    = (long) (timemillis / 1000);
		    timemillis = timemillis  - (1000 * secs);
		long millis  = (long) (timemillis);
		    
		if (hours >0){
			htext += rs.getString(R.string.historyformat_time1).replaceAll("__hour__",String.valueOf(hours));
		}
	    if (mins  >0){
	    	htext += rs.getString(R.string.historyformat_time2).replaceAll("__minute__",String.valueOf(mins));
	    }
	    // The seconds field is also written when only millis remain, so 250 ms renders as a
	    // 0-second field followed by 250.
	    if (secs >0 || millis>0){
	    	htext += rs.getString(R.string.historyformat_time3).replaceAll("__second__",String.valueOf(secs));
	    }
	    if (millis>0){
	    	htext += new DecimalFormat("000").format(millis);
	    }
		
		return htext;

	}

	
	public void setTimeMillis(double timemillis) {
		this.timeMillis = timemillis;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void setExpression(String expression) {
		this.expression = expression;
	}


	public void setTokens(List<Token> tokens) {
		
		
		// Stores a copy, so later changes to the caller's list do not reach this entry; getTokens
		// returns the stored list itself.
		this.tokens = new ArrayList<Token>(tokens);
		
		
	}


	public String getResult() {
		return result;
	}


	public void setResult(String result) {
		this.result = result;
	}
	
	
	public List<Token> getTokens() {
		return tokens;
	}

	

	public List<Token> buildTokens() {

		List<Token> tokens_ = new ArrayList<Token>();
			
		String htext = getResult();
		
		// A result of exactly "{" becomes a single placeholder left-brace token.
		if (htext.equals("{")){
			tokens_.add(new Token(Token.KIND_BRACE,Token.FAKE_LEFTBRACE,null));
			return tokens_;
		}
		
		// Grouping commas are removed so the number token holds bare digits.
		htext = htext.replaceAll(",", "");
			

		// A leading minus becomes a separate negation token. In the duration path the sign comes
		// only from this text, since the fields below use the absolute duration.
		if (htext.substring(0,1).equals("-")){
			tokens_.add(new Token(Token.KIND_OPERATOR,Token.OPE_NEGA,null));
			htext  = htext.substring(1);
		}
				
		if (mode==0){
			
			Token token_ = new Token(Token.KIND_NUMBER,Token.NUM_VALUE,null);
			tokens_.add(token_);
			token_.setValue(htext);
			
		}else{
			
			
			double timemillis = Math.abs(timeMillis);
			
			long hours   = (long) (timemillis / (1000 * 60 * 60));
			timemillis = timemillis  - (1000 * 60 * 60 * hours);
			long mins    = (long) (timemillis / (1000 * 60));
			timemillis = timemillis  - (1000 * 60 * mins);
			long secs    = (long) (timemillis / 1000);
			timemillis = timemillis  - (1000 * secs);
			long millis  = (long) (timemillis);
				
			if (hours>0){

				Token token_ = new Token(Token.KIND_NUMBER,Token.NUM_VALUE,null);
				tokens_.add(token_);
				token_.setValue(String.valueOf(hours));  	
				
				tokens_.add(new Token(Token.KIND_OPTION,Token.OPE_FIELDTIME,null));
	    	
			}		

			if (mins>0){

				Token token_ = new Token(Token.KIND_NUMBER,Token.NUM_VALUE,null);
				tokens_.add(token_);
				token_.setValue(String.valueOf(mins));  
				
				tokens_.add(new Token(Token.KIND_OPTION,Token.OPE_FIELDTIME2,null));

			}		

			if (secs>0 || millis>0){

				Token token_ = new Token(Token.KIND_NUMBER,Token.NUM_VALUE,null);
				tokens_.add(token_);
				token_.setValue(String.valueOf(secs));  	

				tokens_.add(new Token(Token.KIND_OPTION,Token.OPE_FIELDTIME3,null));
				
			}		

			if (millis>0){

				String millisString = new DecimalFormat("000").format(millis);
	
				Token token_ = new Token(Token.KIND_NUMBER,Token.NUM_MILLIS,null);
				tokens_.add(token_);
				token_.setValue(millisString);  	
						
			}		

			// When the list is still empty here, a lone 0 number token is returned.
			if (tokens_.size()==0){
				
				Token token_ = new Token(Token.KIND_NUMBER,Token.NUM_VALUE,null);
				tokens_.add(token_);
				token_.setValue("0");  	
				
			}
		}
		return tokens_;

	}

	
	
}
