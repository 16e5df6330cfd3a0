/*
 * Stores one confirmed conversion as text and expands it into a string resource template for the
 * history list. The constructor stamps both version fields with 1.
 */
package com.aldatix.supercalc;

import android.content.res.Resources;

import com.aldatix.supercalcGp.R;

import java.io.Serializable;

// 履歴エントリの格納域です。
public class HistoryEntry5 implements Serializable {
	private int formatVersion;
	private int recordVersion;

	private String eraName;
	private String eraValue;

	private String seirekiValue;
	private String ageTitle;
	private String age;
	private String eto;
	public HistoryEntry5() {
		this.formatVersion = 1;
		this.recordVersion = 1;
	}

	// 履歴表示用の書式に値を展開します。
	public String formatHistory(Resources r) {
		String s;
		
		// An empty era name, as getEraName gives for years before 645 or from 2988 on, selects the
		// second template, which has no era name, era year or age title.
		if (eraName.length() > 0) {
			// replaceAll reads each token as a regular expression; these tokens contain no special
			// characters, so they match literally and every occurrence is replaced.
			s = r.getString(R.string.historyformat_era1);
			s = s.replaceAll("__nengou__", eraName);
			s = s.replaceAll("__eraValue__", eraValue);
			s = s.replaceAll("__seirekiValue__", seirekiValue);
			s = s.replaceAll("__age__", age);
			s = s.replaceAll("__eto__", eto);
			s = s.replaceAll("__cele__", ageTitle);
		} else {
			s = r.getString(R.string.historyformat_era2);
			s = s.replaceAll("__seirekiValue__", seirekiValue);
			s = s.replaceAll("__age__", age);
			s = s.replaceAll("__eto__", eto);
		}
		return s;
	}

	public String getEraName() {
		return eraName;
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
}
