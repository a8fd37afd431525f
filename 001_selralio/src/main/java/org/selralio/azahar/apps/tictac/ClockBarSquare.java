/*
 * Draws the clock as a row of separate squares on the component background, adding or removing one
 * square per mtu. run sets the cell count, and for a shrinking bar it starts full and flips the
 * side the bar empties toward. draw derives filledCells from the time elapsed since mark. rush and
 * extend act only while running and change timer through Clock. They then recompute mtu for the
 * cells left and re-anchor mark and accumulatedCells.
 */
package org.selralio.azahar.apps.tictac;

import org.selralio.azahar.core.ui.GC;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.utilities.Log;

public class ClockBarSquare extends ClockBar {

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
	public ClockBarSquare(Panel parent) {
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
				int remainingCells = (growth == POSITIVE ? numberOfCells
						- filledCells : filledCells);
				// Math.max keeps the divisor at least one when no cells remain.
				setMTU(getTimeRemaining() / Math.max(1, remainingCells));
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
		if (!running) {
			Log.logError("The clock has not started yet.");
			return;
		}
		if (timeElapsed < timer) {

			synchronized (this) {
				super.extend();
				int remainingCells = growth == POSITIVE ? numberOfCells
						- filledCells : filledCells;
				setMTU(getTimeRemaining() / Math.max(1, remainingCells));
				mark = timeElapsed;
				accumulatedCells = filledCells;
			}
		}
	}

	@Override
	public void run() {
		numberOfCells = (int) (duration / mtu);

		// If the bar decreases, the sense must be inverted
		if (growth == NEGATIVE) {
			sense = (sense == LEFT_TO_RIGHT) ? RIGHT_TO_LEFT : LEFT_TO_RIGHT;
			accumulatedCells = numberOfCells;
		}
		super.run();
	}

	@Override
	protected void draw(GC gc) {

		Point size = getSize();
		// The squares take about 70% of the width and leave a 10% margin above and below. The rest
		// of the width is split into numberOfCells+1 gaps, and leftover pixels are added one each
		// to the first squares.
		int cellWidth = (int) ((size.x * 0.7f + 0.5f) / numberOfCells);
		int cellY = (int) (size.y * 0.1f + 0.5f);
		int cellHeight = size.y - 2 * cellY;

		int spacing = ((size.x - numberOfCells * cellWidth) / (numberOfCells + 1));
		int extraSpace = size.x - numberOfCells * cellWidth
				- (numberOfCells + 1) * spacing;

		long time = Math.max(0, Math.min(timer, timeElapsed));
		// A shrinking bar rounds up, so a square vanishes as soon as its interval starts: with an
		// mtu of 1000, one square is already gone 1 ms after mark.
		filledCells = growth == POSITIVE ? accumulatedCells + (int) ((time - mark) / mtu)
				: accumulatedCells - (int) ((time - mark + mtu - 1) / mtu);

		gc.setBackground(getBackground());
		gc.fillRectangle(0, 0, size.x, size.y);
		gc.setBackground(color);
		for (int i = 0; i < filledCells; i++) {
			// For right to left, the filled squares are shifted by numberOfCells - filledCells so
			// they sit against the right end.
			int cellX = sense == LEFT_TO_RIGHT ? spacing + i
					* (cellWidth + spacing) + Math.min(extraSpace, i) : spacing
					+ (i + numberOfCells - filledCells)
					* (cellWidth + spacing)
					+ Math.min(extraSpace, i + numberOfCells - filledCells);

			gc.fillRectangle(cellX, cellY, cellWidth
					+ ((sense == LEFT_TO_RIGHT ? i : i + numberOfCells - filledCells) < extraSpace ? 1 : 0),
					cellHeight);
		}
	}
	
}
