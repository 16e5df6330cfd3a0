/*
 * Represents one calculator token as a kind, a code and an optional text value. toSymbol turns the
 * code into display text, formatting NUM_VALUE text with digit grouping and returning NUM_MILLIS
 * text as stored.
 */
package com.aldatix.supercalc;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Token implements Serializable {
	

	private int kind;
	private int code;
	private String value;

		

	public static final int KIND_NONE=0;
	public static final int KIND_OPERATOR=1;
	public static final int KIND_NUMBER=2;
	public static final int KIND_BINARY=3;
	public static final int KIND_BRACE=9;
	public static final int KIND_OPTION=10;
	

	public static final int OPE_NONE=0;
	public static final int OPE_POSI=1;
	public static final int OPE_NEGA=2;
	public static final int NUM_VALUE=3;
	public static final int TIME_VALUE=4;
	public static final int OPE_ADD=5;
	public static final int OPE_SUB=6;
	public static final int OPE_MUL=7;
	public static final int OPE_DIV=8;
	public static final int OPE_FIELDTIME=9;
	public static final int OPE_FIELDTIME2=10;
	public static final int OPE_FIELDTIME3=11;
	public static final int NUM_MILLIS=12;

    public static final int FAKE_LEFTBRACE=99;
	
	public Token(){
		kind = KIND_NONE;
		code = OPE_NONE;
		value = null;
	}
	
	public Token(int kind,int code,String value){
		this.kind = kind;
		this.code = code;
		this.value = value;
	}

	public int getKind() {
		return kind;
	}
	
	public void setCode(int code) {
		this.code = code;
	}

	public void setValue(String value) {
		this.value = value;
	}


	public int getCode() {
		return code;
	}


	/**
	 * Splits at the first dot, groups the integer part with "#,###" using default-locale symbols
	 * and appends the fraction unchanged. For example, "1234567.89" gives "1,234,567.89". The
	 * integer part must parse as a long, or Long.valueOf throws NumberFormatException.
	 */
	public String formatNumber(String value){
		
		String suffix_ ="";
		String prefix_ = "";
		

		if (value.indexOf(".") != -1) {
			prefix_ = value.substring(0,value.indexOf("."));
			suffix_ = value.substring(value.indexOf(".") + 1);
			prefix_ = new DecimalFormat("#,###").format(Long.valueOf(prefix_)) + ".";	
			prefix_ = prefix_ + suffix_;
		}else{
			prefix_ = new DecimalFormat("#,###").format(Long.valueOf(value));
		}

		return prefix_;
		
	}
	
	public String getValue() {
		
		// A null value reads as an empty string here, though toSymbol uses the raw field.
		if  (value == null){
			return "";
		}else{
			return value;
		}
		
	}


	public String toSymbol() {
		
		// Only the code is switched on, not the kind. Codes without a case, such as TIME_VALUE,
		// render as empty text.
		switch(code){
		
		case OPE_NONE:
			return "";
		case OPE_POSI:
			return "+";
		case OPE_NEGA:
			return "-";
		case NUM_VALUE:
			return formatNumber(value);
		case OPE_ADD:
			return "+";			
		case OPE_SUB:
			return "-";			
		case OPE_MUL:
			return "C";
		case OPE_DIV:
			return "B";
		case OPE_FIELDTIME:
			return "t";
		case OPE_FIELDTIME2:
			return "u";
		case OPE_FIELDTIME3:
			return "v";
		case NUM_MILLIS:
			return value;
		case FAKE_LEFTBRACE:
			return "{";
		default:
			return "";
			
		}
		
	}
}
