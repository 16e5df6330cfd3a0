/*
 * Turns a flat list of calculator tokens into a binary tree and computes it, keeping plain numbers
 * apart from time values held in milliseconds. parseTokens splits the list recursively at the last
 * + or -, else at the last * or /, else after a leading sign, and otherwise fills a leaf from a
 * number or from an hours, minutes, seconds and fraction group. evaluate then computes the
 * children before their parent. Each node's status tells its parent whether it holds a number, a
 * time or an error, so getStatus is meaningful only after evaluate has run.
 */
package com.aldatix.supercalc;

import java.util.ArrayList;
import java.util.List;

/**
 * Expression tree node. parseTokens builds it, and evaluate returns the value and sets status,
 * where 1 means the value is in milliseconds.
 */
public class TimeExpression {
	
	/**
	 * Children go first. A child status other than 0 or 1 is passed up with result 0.
	 */
	public double evaluate(){
		
		// Both sides start at 0, so a missing child (a leaf, or the absent right side of a sign
		// node) contributes nothing.
		double left_ = 0;
		double right_ = 0;
		
		if (left!=null){
			left_ = left.evaluate();
			// The left child is checked before the right, so when both fail the left child's error
			// is the one passed up.
			if (left.getStatus() == 0 || left.getStatus() == 1){
			}else{
				status = left.getStatus();
				return 0;
			}
		}
		if (right!=null){
			right_ = right.evaluate();
			if (right.getStatus() == 0 || right.getStatus() == 1){
			}else{
				status = right.getStatus();
				return 0;
			}
		}

		switch(kind){
			case Token.KIND_NONE :
				break;
			case Token.KIND_OPERATOR :
				// A sign keeps its operand's status, so a negated time stays a time.
				status = left.getStatus();
				if (code == Token.OPE_POSI){
					return left_;
				}
				if (code == Token.OPE_NEGA){
					return left_ * -1;
				}
				// Any other sign code breaks out to the final return 0, keeping its operand's
				// status.
				break;
			case Token.KIND_NUMBER :
				if (code == Token.NUM_VALUE){
					status = 0;
					return Double.parseDouble(literal);
				}
				if (code == Token.TIME_VALUE){
					status = 1;
					// Example: 1 h 30 m with fraction "500" gives 3600000 + 1800000 + 0 + 500 =
					// 5400500 ms.
					double millisA = Double.parseDouble(hours) * 60 * 60 * 1000;
					double millisB = Double.parseDouble(minutes) * 60 * 1000;
					double millisC = Double.parseDouble(seconds) * 1000;
					double millisD = Double.parseDouble(millis);
					return millisA + millisB + millisC + millisD;
				}
				// A number leaf with any other code is an error.
				status = 2;
				return 0;
			case Token.KIND_BINARY :
				switch(code){
					case Token.OPE_ADD :
						status = left.getStatus();
						// Only like with like may be added or subtracted. Mixing a time and a
						// number gives status 2.
						if (left.getStatus() == right.getStatus()){
							return left_ + right_;
						}else{
							status = 2;
							return 0;
						}
					case Token.OPE_SUB :
						status = left.getStatus();
						if (left.getStatus() == right.getStatus()){
							return left_ - right_;
						}else{
							status = 2;
							return 0;
						}
					case Token.OPE_MUL :
						// A number times a time is a time, e.g. 2 × 3600000 ms gives 7200000 ms.
						if (left.getStatus() == right.getStatus() && left.getStatus() == 1){
							status = 2;
							return 0;
						}
						if (left.getStatus() == right.getStatus() && left.getStatus() == 0){//２つとも数値の場合
							status = 0;
							return left_ * right_;
						}
						status = 1;
						return left_ * right_;
					case Token.OPE_DIV :
						// The zero divisor is checked first, so it wins over a type error. Time
						// over time gives a plain ratio.
						if (right_ == 0){
							status = 4;
							return 0;
						}else if (left.getStatus() == 0  && right.getStatus() == 1){
							status = 2;
							return 0;
						}else if (left.getStatus() == 1  && right.getStatus() == 1){
							status = 0;
							return left_ / right_;
						}else if (left.getStatus() == 1  && right.getStatus() == 0){
							status = 1;
							return left_ / right_;
						}else{
							// Only number over number is left here, e.g. 7 / 2 gives 3.5.
							status = 0; //left=right, left=0,right=0
							return left_ / right_;
						}
					default :
						status = 2;
						return 0;
				}
	
			// A node of unknown kind is an error.
			default :
				status = 2;
				return 0;
		}
		
		// Reached for KIND_NONE, which leaves status as it was, and for an unmatched sign code.
		return 0;
	}


	/**
	 * Kind and code are copied from the token that formed this node, and both are 0 until
	 * parseTokens sets them.
	 */
	private int kind = 0;
	private int code = 0;
	/**
	 * Set only for a plain number leaf, and evaluate parses it as a double.
	 */
	private String literal = null;
	/**
	 * The time leaf fields are digit strings, each defaulting to "0" so that evaluate can parse a
	 * field the input left out.
	 */
	private String hours = null;	
	private String minutes = null;
	private String seconds = null;	
	private String millis = null;

	/**
	 * Both children are set for + - * /, only left for a sign, and neither for a leaf.
	 */
	private TimeExpression left = null;
	private TimeExpression right = null;

	private int status = 0;//0:normal 1:result is timefield 2:error 4:division by zero
	
	/**
	 * Returns false for an empty or unusable list, and a false result can leave this node and its
	 * children partly built.
	 */
	public boolean parseTokens(List<Token> tokens){

		// Null and empty input clear every field, so a reused node carries nothing over.
		if (tokens == null){
			kind = 0;
			code = 0;
			literal = null;
			hours = null;	
			minutes = null;
			seconds = null;
			millis = null;
			left = null;
			right = null;
			return false;
		}

		if (tokens.size() == 0){
			kind = 0;
			code = 0;
			literal = null;
			hours = null;	
			minutes = null;
			seconds = null;
			millis = null;
			left = null;
			right = null;
			return false;
		}

		
		//マスターから一番距離がある（低い順）位が先頭になる
		
		for(int it=tokens.size()-1;it>=0;it--){

			// Splitting at the last + or - makes these operators group left to right: 8 - 3 - 2
			// splits into 8 - 3 and 2, giving 3, not 7.
			if (tokens.get(it).getCode() == Token.OPE_ADD || tokens.get(it).getCode() == Token.OPE_SUB){
				
				List<Token> subTokens_left = new ArrayList<Token>();
				for(int i=0;i<it;i++){
					subTokens_left.add(tokens.get(i));	
				}

				List<Token> subTokens_right = new ArrayList<Token>();
				for(int i=it+1;i<tokens.size();i++){
					subTokens_right.add(tokens.get(i));	
				}
				
				kind= tokens.get(it).getKind();//オペレータ
				code	= tokens.get(it).getCode();//オペレータ性質
				literal = null;
				hours = null;
				minutes = null;
				seconds = null;
				millis = null;

				
				left = new TimeExpression();
				// An empty side, as in 5 +, gives the child no tokens, so the child returns false
				// and so does this node.
				if(!left.parseTokens(subTokens_left)){
					return false;
				}
				
				right = new TimeExpression();
				if(!right.parseTokens(subTokens_right)){
					return false;
				}
				
				return true;
			}
		}
		
		//乗除
		for(int it=tokens.size()-1;it>=0;it--){

			// This is checked only when no + or - remains, so * and / bind tighter. The last one
			// splits, so 8 / 4 / 2 gives (8 / 4) / 2 = 1.
			if (tokens.get(it).getCode() == Token.OPE_MUL || tokens.get(it).getCode() == Token.OPE_DIV){
				
				List<Token> subTokens_left = new ArrayList<Token>();
				for(int i=0;i<it;i++){
					subTokens_left.add(tokens.get(i));	
				}

				List<Token> subTokens_right = new ArrayList<Token>();
				for(int i=it+1;i<tokens.size();i++){
					subTokens_right.add(tokens.get(i));	
				}
				
				kind= tokens.get(it).getKind();//オペレータ
				code	= tokens.get(it).getCode();//オペレータ性質
				literal = null;
				hours = null;
				minutes = null;
				seconds = null;
				millis = null;
				
				left = new TimeExpression();
				if(!left.parseTokens(subTokens_left)){
					return false;
				}
				
				right = new TimeExpression();
				if(!right.parseTokens(subTokens_right)){
					return false;
				}
				
				return true;
				
			}   							
		}

		// Reached only when no binary operator remains, so a sign binds tighter than * and /.
		if (tokens.get(0).getKind() == Token.KIND_OPERATOR){//単項演算子

			// Everything after the sign becomes its single operand, so - - 5 nests two sign nodes.
			List<Token> subTokens = new ArrayList<Token>();
			for(int i=1;i<tokens.size();i++){
				subTokens.add(tokens.get(i));	
			}

			kind= tokens.get(0).getKind();//オペレータ
			code	= tokens.get(0).getCode();//オペレータ性質
			literal = null;
			hours = null;
			minutes = null;
			seconds = null;
			millis = null;

			left = new TimeExpression();
			if(!left.parseTokens(subTokens )){
				return false;
			}	
			// A sign node keeps only a left child, which evaluate reads as its operand.
			right = null;
			return true;
			
		
		}  
		
		// 計算表現以外
		
		if (tokens.size()>=2  && tokens.get(1).getKind() == Token.KIND_OPTION){//option

			// A marker in second position starts a time group of value and marker pairs, with an
			// optional fraction token at the end.
			code = Token.TIME_VALUE;//4
			kind = Token.KIND_NUMBER;//2
			
			// Any field without a pair stays "0".
			hours = "0";
			minutes = "0";
			seconds = "0";
			millis = "0";

			int maxtok_ = tokens.size();
			
			// Three value and marker pairs plus one fraction token make at most seven tokens.
			if (maxtok_>7){
				return false;
			}
			
			// t is the count rounded down to even, e.g. 7 gives 6. An odd count must end in
			// NUM_MILLIS.
			int t = maxtok_ / 2 * 2;


			if (maxtok_ != t){//mod=2(奇数)
				if (tokens.get(tokens.size() - 1).getCode() == Token.NUM_MILLIS){
					t = maxtok_ - 1;
					
					millis = tokens.get(t).getValue();
					// A lone "0" is kept as it is, and exactly three digits pass unchanged.
					if (!millis.equals("0")){
						// The digits are a fraction of a second: "5" means 500 ms and "05" means
						// 50 ms.
						if (millis.length()==1){
							millis = millis + "00";
						}else if(millis.length()==2){
							millis = millis + "0";								
						}else if (millis.length()>3){
							return false;
						}
					}
					
				}else{
					return false;
				}
			}			
			
			// Walks back from the last marker and takes the value before each marker. If a marker
			// repeats, the earliest pair wins.
			for(int it=t-1;it>0;it=it-2){//選択開始

				// With t = 6 the loop visits 5, 3 and 1, reading markers at odd indices and the
				// values just before them.
				if (tokens.get(it).getCode() == Token.OPE_FIELDTIME){
					hours = tokens.get(it-1).getValue();
					
				}			
				if (tokens.get(it).getCode() == Token.OPE_FIELDTIME2){
					minutes = tokens.get(it-1).getValue();
				}
				
				if (tokens.get(it).getCode() == Token.OPE_FIELDTIME3){
					seconds = tokens.get(it-1).getValue();
				}
			}
			
		}else if (tokens.get(0).getKind() == Token.KIND_NUMBER){

			// A plain number takes its kind, code and text from token 0 alone.
			kind = tokens.get(0).getKind();
			code = tokens.get(0).getCode();
			
			literal	=tokens.get(0).getValue();//値
			hours = null;
			minutes = null;
			seconds = null;
			millis = null;
			
		}else{
			// Any other leading token makes the list unparseable.
			return false;
		}

		// Leaves have no children, and this clears any left over from an earlier parse.
		left = null;
		right = null;
		
		return true;
	
	}


	//0:normal 1:result is timefield 2:error 4:division by zero
	public int getStatus(){
		return status;
	}
	
}
