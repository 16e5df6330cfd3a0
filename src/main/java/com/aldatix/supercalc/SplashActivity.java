/*
 * Has no screen of its own: onCreate sets RESULT_OK and calls finish before anything is drawn, so
 * its caller only receives the result.
 */
package com.aldatix.supercalc;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by the license "yes" button; reports OK to the launcher and closes.
 */
public class SplashActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		finish();
	}
}
