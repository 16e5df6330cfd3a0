package com.aldatix.supercalc;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

/**
 * Helper class for persisting startup calculator.
 */
public class StartupCalcStore {
	/**
	 * Get startup calculator.
	 * If nothing is stored, returns the default value 0.
	 * @param wrapper Context wrapper
	 * @return Startup function(calcutor)
	 */
	public static int getStartupCalc(ContextWrapper wrapper) {
		// All three methods must use the same file name and key.
		SharedPreferences settings = wrapper.getSharedPreferences(
				"StartupCalcPrefs", Context.MODE_PRIVATE);
		return settings.getInt("StartupCalc", 0);
	}
	
	/**
	 * Set startup calculator.
	 * @param wrapper Context wrapper
	 * @param startupCalc Startup function(calcutor)
	 */
	public static void setStartupCalc(ContextWrapper wrapper, int startupCalc) {
		SharedPreferences settings = wrapper.getSharedPreferences(
				"StartupCalcPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("StartupCalc", startupCalc);
		// apply writes to disk asynchronously, but getStartupCalc sees the new value at once.
		editor.apply();
	}
	
	/**
	 * Clear startup calculator in persistence area.
	 * @param wrapper Context wrapper
	 */
	public static void clearStartupCalc(ContextWrapper wrapper) {
		SharedPreferences settings = wrapper.getSharedPreferences(
				"StartupCalcPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// After removal, getStartupCalc returns the default 0, which cannot be told apart from a
		// stored 0.
		editor.remove("StartupCalc");
		editor.apply();
	}
}
