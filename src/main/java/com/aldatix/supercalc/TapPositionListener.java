/*
 * Records where the last single tap was lifted, truncated to whole pixels, and leaves the return
 * value to the superclass.
 */
package com.aldatix.supercalc;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class TapPositionListener extends GestureDetector.SimpleOnGestureListener {
	private int tapX;
	private int tapY;

	public int getTapX() {
		return tapX;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		tapX = (int) e.getX();
		tapY = (int) e.getY();
		return super.onSingleTapUp(e);
	}
}
