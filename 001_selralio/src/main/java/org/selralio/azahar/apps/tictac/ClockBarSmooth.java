/*
 * Draws the clock as a continuous bar whose filled share is tracked in thousandths. Each redraw
 * interpolates from accumulatedPermile at time mark up to 1000 at timer. rush and extend act only
 * while running and move timer through Clock. They then re-anchor mark and accumulatedPermile at
 * the current fill, so the bar carries on from where it is without jumping.
 */
package org.selralio.azahar.apps.tictac;

import org.selralio.azahar.core.ui.GC;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.utilities.Log;

public class ClockBarSmooth extends ClockBar {

	private long mark = 0;
	private int accumulatedPermile = 0;
	private int filledPermile;

	public ClockBarSmooth(Panel parent) {
		super(parent);
	}

	@Override
	public void rush() {
		if (!running) {
			Log.logError("The clock has not started yet. No rush action performed.");
			return;
		}
		if (timeElapsed < timer) {
			synchronized (this) {
				super.rush();
				mark = timeElapsed;
				accumulatedPermile = growth == POSITIVE ? filledPermile : 1000 - filledPermile;
			}
		}

	}

	@Override
	public void extend() {
		if (nExtension >= MAX_EXTENSIONS) {
			Log.logError("The clock can not be extended anymore.");
			return;
		}
		if (!running) {
			Log.logError("The clock has not started yet. No extend action performed.");
			return;
		}
		if (timeElapsed < timer) {
			synchronized (this) {
				super.extend();

				mark = timeElapsed;
				accumulatedPermile = growth == POSITIVE ? filledPermile : 1000 - filledPermile;
			}
		}
	}

	@Override
	public void run() {
		// If the bar decreases, the sense must be inverted
		if (growth == NEGATIVE) {
			// A shrinking bar empties toward the side opposite the one it would fill.
			sense = (sense == LEFT_TO_RIGHT) ? RIGHT_TO_LEFT : LEFT_TO_RIGHT;
		}
		super.run();

	}

	@Override
	protected void draw(GC gc) {

		Point size = getSize();

		long time = Math.max(0, Math.min(timer, timeElapsed));
		// With timer 10000, mark 0 and 2500 ms elapsed this gives 250; after a re-anchor, the rest
		// of the bar is scaled over the time left.
		int progressPermile = accumulatedPermile
				+ (int) ((time - mark) * (1000 - accumulatedPermile) / (timer - mark));
		filledPermile = growth == POSITIVE ? progressPermile : 1000 - progressPermile;

		// A 200-pixel bar at 250 permille fills 50 pixels.
		int width = (size.x * filledPermile) / 1000;

		if (sense == LEFT_TO_RIGHT) {// Fill from left to right
			gc.setBackground(color);
			gc.fillRectangle(0, 0, width, size.y);
			gc.setBackground(getBackground());
			gc.fillRectangle(width, 0, size.x - width, size.y);
		} else {// Fill from right to left
			gc.setBackground(getBackground());
			gc.fillRectangle(0, 0, size.x - width, size.y);
			gc.setBackground(color);
			gc.fillRectangle(size.x - width, 0, width, size.y);
		}
	}

}
