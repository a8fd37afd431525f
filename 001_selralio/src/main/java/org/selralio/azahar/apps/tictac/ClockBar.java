package org.selralio.azahar.apps.tictac;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.utilities.Log;

/**
 * Base for progress-bar clocks. The factories pick the subclass, and growth and sense accept only
 * their two constants.
 */
public abstract class ClockBar extends Clock {

	private static final String STR_NORMAL = "Normal";
	private static final String STR_SQUARES = "Squares";
	private static final String STR_SECTORS = "Sectors";
	private static final String STR_GROWING = "Growing";
	private static final String STR_DECREASING = "Decreasing";
	private static final String STR_RIGHTTOLEFT = "RightToLeft";
	private static final String STR_LEFTTORIGHT = "LeftToRight";
	
	private static final int SMOOTH = 0;
	private static final int GRID = 1;
	private static final int SQUARE = 2;
	
	protected static final int NEGATIVE = 0;
	protected static final int POSITIVE = 1;
	
	protected static final int RIGHT_TO_LEFT = 0;
	protected static final int LEFT_TO_RIGHT = 1;

	protected int growth = POSITIVE; // 1 means POSITIVE sense and 0 means
										// NEGATIVE sense
	protected int sense = LEFT_TO_RIGHT; // 1 means LeftToRight sense and 0 means
											// RightToLeft sense
	protected Color color;

	/**
	 * Constructor
	 */
	protected ClockBar(final Panel parent) {
		super(parent);
	}
	
	/**
	 * Factory method for clock bars, in String format
	 * @param panel The panel that will contain the a clock bar
	 * @param type The type of clock bar
	 * @param growth By default the progress starts from 0% and ends up at 100%.
	 * @param sense Tells the way in which the progress bar fills.
	 * @return A clock bar
	 */
	public static ClockBar create (Panel panel, String type, String growth, String sense) {
		// "Normal" maps to SMOOTH, "Squares" to SQUARE and "Sectors" to GRID. Any other name
		// becomes -1, which checkType rejects with IllegalArgumentException.
		ClockBar cb;
		
		if (STR_NORMAL.equals(type)) {
			cb = ClockBar.createClockBar(panel, SMOOTH);
		}
		else if (STR_SQUARES.equals(type)) {
			cb = ClockBar.createClockBar(panel, SQUARE);
		}
		else if (STR_SECTORS.equals(type)) {
			cb = ClockBar.createClockBar(panel, GRID);
		}
		else {
			cb = ClockBar.createClockBar(panel, -1);
		}
		// Unknown growth or sense strings also throw here, so a bar is returned only when fully
		// valid.
		cb.setGrowth(growth);
		cb.setSense(sense);
		
		return cb;
	}
	
	/**
	 * Factory method for clock bars, in int format
	 * @param panel The panel that will contain the a clock bar
	 * @param type The type of clock bar
	 * @param growth By default the progress starts from 0% and ends up at 100%.
	 * @param sense Tells the way in which the progress bar fills.
	 * @return A clock bar
	 */
	public static ClockBar create (Panel panel, int type, int growth, int sense) {
		ClockBar cb = ClockBar.createClockBar(panel, type);
		cb.setGrowth(growth);
		cb.setSense(sense);
		
		return cb;
	}
	
	private static ClockBar createClockBar (Panel panel, int type) {
		
		// Invalid types throw IllegalArgumentException before the switch is reached.
		checkType(type);
		
		switch (type) {
		case SMOOTH:
			return new ClockBarSmooth(panel);
		case GRID:
			return new ClockBarGrid(panel);
		case SQUARE:
			return new ClockBarSquare(panel);
		default:
			Log.logError("This type of Clock Bar is not supported.");
			return null;
		}
	}

	/**
	 * Getter of the color used to draw the clock bar.
	 * 
	 * @return The color used to draw the clock bar.
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * Setter of the color used to draw the clock bar.
	 * 
	 * @param color
	 *            The color used to draw the clock bar.
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Getter of the way in which the progress bar grows
	 * 
	 * @return The way in which the progress bar grows
	 */
	public int getGrowth() {
		return growth;
	}

	/**
	 * Setter of the way in which the progress bar grows
	 * 
	 * @param growth
	 *            Final status of the progress bar.
	 */
	public void setGrowth(int growth) {
		// Check that the bar grows in a valid way.
		checkBarGrowth(growth);
		this.growth = growth;
	}
	
	/**
	 * This method is just a helper in order to be able to call this method straight with the string "Growing" or "Decreasing"
	 * @param growth
	 */
	public void setGrowth (String growth) {
		if (STR_GROWING.equals(growth)) {
			setGrowth(POSITIVE);
		}
		else if (STR_DECREASING.equals(growth)) {
			setGrowth(NEGATIVE);
		}
		else {
			// -1 is not a valid growth, so unknown strings end up throwing in checkBarGrowth.
			setGrowth(-1);
		}
	}

	/**
	 * Getter of the direction of the bar
	 * 
	 * @return The direction of the bar
	 */
	public int getSense() {
		return sense;
	}

	/**
	 * Setter for the direction of the bar
	 * 
	 * @param sense
	 *            The direction of the bar
	 */
	public void setSense(int sense) {
		checkSense(sense);
		this.sense = sense;
	}
	
	/**
	 * This method is just a helper in order to be able to call this method straight with the string "LeftToRight" or "RightToLeft"
	 * @param sense
	 */
	public void setSense(String sense) {
		if (STR_LEFTTORIGHT.equals(sense)) {
			setSense(LEFT_TO_RIGHT);
		}
		else if (STR_RIGHTTOLEFT.equals(sense)) {
			setSense(RIGHT_TO_LEFT);
		}
		else {
			// -1 is not a valid sense, so unknown strings end up throwing in checkSense.
			setSense(-1);
		}
	}

	/**
	 * Only LEFT_TO_RIGHT (1) and RIGHT_TO_LEFT (0) are accepted.
	 */
	private static void checkSense(int sense) {
		if (sense != LEFT_TO_RIGHT && sense != RIGHT_TO_LEFT) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Only POSITIVE (1) and NEGATIVE (0) are accepted.
	 */
	private static void checkBarGrowth(int barGrowth) {
		if (barGrowth != POSITIVE && barGrowth != NEGATIVE) {
			throw new IllegalArgumentException();
		}
	}

	private static void checkType(int type) {
		if (type != SMOOTH && type != GRID && type != SQUARE) {
			throw new IllegalArgumentException();
		}
	}

}
