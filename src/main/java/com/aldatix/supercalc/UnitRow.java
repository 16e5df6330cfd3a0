/*
 * One displayed line of a unit list: the unit's name, symbol and value text, and whether it is the
 * selected source row. UnitConverter sets the flag only on input rows.
 */
package com.aldatix.supercalc;

public class UnitRow {

	private String name;
	private String symbol;
	private String value;
	private boolean selected = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isSelected() {
		return selected;
	}
}
