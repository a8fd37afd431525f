/*
 * Draws the clock as a bar split into equal cells separated by one-pixel lines, and fills whole
 * cells as time passes. run sets the cell count from duration and mtu before the timing loop
 * starts, and each redraw recomputes filledCells from the elapsed time. rush and extend change the
 * end time through Clock. They then stretch mtu so the remaining cells span the new remaining
 * time, and restart the count from the current cell through mark and accumulatedCells.
 */
package org.selralio.azahar.apps.tictac;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.GC;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.utilities.Log;

public class ClockBarGrid extends ClockBar {
	private static final Color EMPTY = new Color(255, 255, 255);
	private int numberOfCells; // Number of cells that the clock bar will have
	private int accumulatedCells = 0;
	private long mark = 0;
	private int filledCells;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            The parent panel that contains the clock's bar
	 */
	public ClockBarGrid(final Panel parent) {
		super(parent);
	}

	@Override
	public void rush() {
		if (timeElapsed < timer) {

			synchronized (this) {
				super.rush();
				int remainingCells = sense == LEFT_TO_RIGHT ? numberOfCells
						- filledCells : filledCells;
				if (remainingCells > 0) {
					// Spreads the new remaining time over the cells still to fill: 6000 ms left
					// with 4 cells to go gives an mtu of 1500.
					setMTU(getTimeRemaining() / remainingCells);
				}
				mark = timeElapsed;
				accumulatedCells = filledCells;
			}
		}
	}

	@Override
	public void extend() {
		if (nExtension >= MAX_EXTENSIONS) {
			Log.logError("The clock can not be extended anymore.");
			return;
		}
		if (timeElapsed < timer) {

			synchronized (this) {
				super.extend();
				int remainingCells = sense == LEFT_TO_RIGHT ? numberOfCells
						- filledCells : filledCells;
				if (remainingCells > 0) {
					setMTU(getTimeRemaining() / remainingCells);
				}
				mark = timeElapsed;
				accumulatedCells = filledCells;
			}
		}
	}

	@Override
	public void run() {
		// This must be set before the first redraw, because draw divides by it; a duration of
		// 10000 with an mtu of 1000 gives 10 cells.
		numberOfCells = (int) (duration / mtu);
		super.run();
	}

	@Override
	protected void draw(GC gc) {
		gc.setForeground(new Color(0, 0, 0));
		Point size = getSize();
		// This is the width left after numberOfCells+1 one-pixel lines, and the remainder goes one
		// pixel each to the first cells. A width of 105 with 10 cells gives cellWidth 9 and 4
		// extra pixels.
		int space = size.x - numberOfCells - 1;
		int cellWidth = space / numberOfCells;
		int extraSpace = space % numberOfCells;
		Color empty, filled;
		if (growth == POSITIVE) {
			empty = EMPTY;
			filled = color;
		} else {
			empty = color;
			filled = EMPTY;
		}

		long time = sense == LEFT_TO_RIGHT ? timeElapsed : timer - timeElapsed;
		time = Math.max(0, Math.min(timer, time));
		filledCells = accumulatedCells + (int) ((time - mark) / mtu);
		gc.setBackground(filled);
		int filledWidth = 1 + filledCells * (cellWidth + 1)
				+ Math.min(extraSpace, filledCells);
		gc.fillRectangle(0, 0, filledWidth, size.y);
		gc.setBackground(empty);
		gc.fillRectangle(filledWidth, 0, size.x - filledWidth, size.y);
		gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
		for (int i = 1; i < numberOfCells; i++) {
			int x = 1 + i * (cellWidth + 1) + Math.min(extraSpace, i);
			gc.drawLine(x, 0, x, size.y - 1);
		}
	}
}
