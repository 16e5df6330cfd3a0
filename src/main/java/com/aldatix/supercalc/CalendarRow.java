/*
 * Holds the six text columns of one calendar display row (era name, era year, western year, age
 * title, age, eto) plus an integer highlight. EraCalculator fills the columns and sets highlight
 * to its input mode on the row being edited.
 */
package com.aldatix.supercalc;

public class CalendarRow {
	private String eraName;
	private String eraValue;
	private String seirekiValue;
	private String ageTitle;
	private String age;
	private String eto;
	/**
	 * Starts at 0, the value EraCalculator uses when no input mode is active.
	 */
	private int highlight = 0;

	public String getEraName() {
		return eraName;
	}

	public void setHighlight(int hl) {
		highlight = hl;
	}

	public void setEraName(String eraName) {
		this.eraName = eraName;
	}

	public String getEraValue() {
		return eraValue;
	}

	public void setEraValue(String eraValue) {
		this.eraValue = eraValue;
	}

	public String getSeirekiValue() {
		return seirekiValue;
	}

	public void setSeirekiValue(String seirekiValue) {
		this.seirekiValue = seirekiValue;
	}

	public String getAgeTitle() {
		return ageTitle;
	}

	public void setAgeTitle(String ageTitle) {
		this.ageTitle = ageTitle;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getEto() {
		return eto;
	}

	public void setEto(String eto) {
		this.eto = eto;
	}

	public int getHighlight() {
		return highlight;
	}
}
