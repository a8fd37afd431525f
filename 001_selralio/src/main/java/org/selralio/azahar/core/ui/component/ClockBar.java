package org.selralio.azahar.core.ui.component;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.utilities.Log;

/**
 * The {@code ClockBar} class implements the logic for drawing a bar filling up as the clock advances in countdown. The clock bar grows in
 * the x axis starting on the right or left side depending on the clock configuration.
 * Clock Bar configurable elements are:
 *  Granularity: it specifies the elements forming the bar, i.e., a smooth bar, colored squares or cells delimited by vertical lines.
 *  Growth: it describes whether the bar grows or decreases as time elapses.
 *  Sense: left to right or right to left.
 */

public abstract class ClockBar extends Clock {

    /**
     * These are the names accepted by the String-based create and setters. Matching uses equals,
     * so it is case-sensitive, and null matches nothing.
     */
    private static final String STR_NORMAL = "Normal";

    private static final String STR_SQUARES = "Squares";

    private static final String STR_SECTORS = "Sectors";

    private static final String STR_GROWING = "Growing";

    private static final String STR_DECREASING = "Decreasing";

    private static final String STR_RIGHTTOLEFT = "RightToLeft";

    private static final String STR_LEFTTORIGHT = "LeftToRight";

    /**
     * Clock Bar with a granularity like a smooth progress bar.
     */
    private static final int SMOOTH = 0;

    /**
     * Clock Bar in cells filling up like sectors of a clock, with vertical lines delimiting them.
     */
    private static final int GRID = 1;

    /**
     * Clock Bar where colored small squares are set and unset along the bar.
     */
    private static final int SQUARE = 2;

    /**
     * Growth configuration where the bar decreases as time elapses.
     */
    protected static final int NEGATIVE = 0;

    /**
     * Growth configuration where the bar grows as time elapses.
     */
    protected static final int POSITIVE = 1;

    /**
     * Bar grows starting from the end of x width, continuing to x values lower.
     */
    protected static final int RIGHT_TO_LEFT = 0;

    /**
     * Bar grows starting from the beginning of x width, continuing to x values higher.
     */
    protected static final int LEFT_TO_RIGHT = 1;

    /**
     * ClockBar color
     */
    protected Color color;

    /**
     * Growth parameter indicating whether the clock Bar must be filled up or rather it is getting empty in the time elapse.
     */
    protected int growth = POSITIVE;

    /**
     * Sense parameter indicates the right or left beginning side of the graphic representation of the clock bar
     */
    protected int sense = LEFT_TO_RIGHT;

    /**
     * Clock Bar Constructor from a panel holding the ClockBar
     */
    protected ClockBar(Panel parent) {

        super(parent);
    }

    /**
     * Creates a new Clock Bar from a panel holding the ClockBar
     *
     * @param panel
     *     panel where to draw the clock bar
     * @param type
     *     type of ClockBar APPEARENCE: "Normal" or "Squares" or "Sectors"
     * @param growth
     *     configuration of the BAR growth: "Decreasing" or "Growing"
     * @param sense
     *     configuration which side is the ClockBar initiated from: "LeftToRight" or "RightToLeft"
     */
    public static ClockBar create(Panel panel, String type, String growth, String sense) {

        ClockBar cb;

        // An unrecognised or null type maps to -1, which checkType rejects with
        // IllegalArgumentException.
        if (STR_NORMAL.equals(type)) {

            cb = createClockBar(panel, SMOOTH);

        } else if (STR_SQUARES.equals(type)) {

            cb = createClockBar(panel, SQUARE);

        } else if (STR_SECTORS.equals(type)) {

            cb = createClockBar(panel, GRID);

        } else {

            cb = createClockBar(panel, -1);
        }

        // Growth and sense are validated after the bar is built. An invalid value throws, and the
        // bar is not returned.
        cb.setGrowth(growth);

        cb.setSense(sense);

        return cb;
    }

    /**
     * Creates a new Clock Bar from a panel holding the ClockBar
     *
     * @param panel
     *     panel where to draw the clock bar
     * @param type
     *     type of ClockBar APPEARENCE: SMOOTH or SQUARE OR GRID
     * @param growth
     *     configuration of the BAR growth: NEGATIVE or POSITIVE
     * @param sense
     *     configuration which side is the ClockBar initiated from: LEFT_TO_RIGHT or RIGHT_TO_LEFT
     */
    public static ClockBar create(Panel panel, int type, int growth, int sense) {

        // The int constants are validated in the same way as the String names.
        ClockBar cb = createClockBar(panel, type);

        cb.setGrowth(growth);

        cb.setSense(sense);

        return cb;
    }

    /**
     * Creates a ClockBar of the given type from a panel holding the ClockBar
     *
     * @param panel
     *     panel where to draw the clock bar
     * @param type
     *     type of ClockBar: SMOOTH or GRID or SQUARE
     */
    private static ClockBar createClockBar(Panel panel, int type) {

        // Any type other than SMOOTH, GRID or SQUARE throws here, before the switch.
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
        }

        return null;
    }

    /**
     * Returns the color of the clock bar
     *
     * @return the color of the clock bar
     */
    public Color getColor() {

        return color;
    }

    /**
     * Sets the color of the clock bar
     *
     * @param color
     *     the color of the clock bar
     */
    public void setColor(Color color) {

        this.color = color;
    }

    /**
     * Returns the growth configuration of the clock bar
     *
     * @return either NEGATIVE or POSITIVE
     */
    public int getGrowth() {

        return growth;
    }

    /**
     * Sets the growth configuration of the clock bar: filling up or getting empty
     *
     * @param growth
     *     either POSITIVE or NEGATIVE
     */
    public void setGrowth(int growth) {

        // Only POSITIVE or NEGATIVE is accepted. The value must be set before the clock starts,
        // because the smooth and square bars read it in run.
        checkBarGrowth(growth);

        this.growth = growth;
    }

    /**
     * Sets the growth configuration of the clock bar: filling up or getting empty
     *
     * @param growth
     *     either "Growing" or "Decreasing"
     */
    public void setGrowth(String growth) {

        // Any other string, including null, becomes -1 and throws.
        if (STR_GROWING.equals(growth)) {

            setGrowth(POSITIVE);

        } else if (STR_DECREASING.equals(growth)) {

            setGrowth(NEGATIVE);

        } else {

            setGrowth(-1);
        }
    }

    /**
     * Returns the sense configuration indicating the side of the panel where the clock bar horizontal axis starts
     *
     * @return RIGHT_TO_LEFT OR LEFT_TO_RIGHT
     */
    public int getSense() {

        return sense;
    }

    /**
     * Sets the SENSE of the clock bar starting from left or right side of the clock bar drawn
     *
     * @param sense
     *     RIGHT_TO_LEFT OR LEFT_TO_RIGHT
     */
    public void setSense(int sense) {

        // Only LEFT_TO_RIGHT or RIGHT_TO_LEFT is accepted. It must be set before start, because
        // the smooth and square bars may swap it in run.
        checkSense(sense);

        this.sense = sense;
    }

    /**
     * Sets the SENSE of the clock bar. Whether the clockbar axis grows from the right side or from the left side of the panel.
     *
     * @param sense
     *     "RightToLeft" or "LeftToRight"
     */
    public void setSense(String sense) {

        // Any other string, including null, becomes -1 and throws.
        if (STR_LEFTTORIGHT.equals(sense)) {

            setSense(LEFT_TO_RIGHT);

        } else if (STR_RIGHTTOLEFT.equals(sense)) {

            setSense(RIGHT_TO_LEFT);

        } else {

            setSense(-1);
        }
    }

    // ------------------
    // PRIVATE UTILITIES
    // ------------------

    private static void checkSense(int sense) {

        if (sense != LEFT_TO_RIGHT && sense != RIGHT_TO_LEFT) {

            // The exception carries no message.
            throw new IllegalArgumentException();
        }
    }

    private static void checkBarGrowth(int barGrowth) {

        if (barGrowth != POSITIVE && barGrowth != NEGATIVE)
            throw new IllegalArgumentException();
    }

    private static void checkType(int type) {

        if (type != SMOOTH && type != GRID && type != SQUARE)
            throw new IllegalArgumentException();
    }
}
