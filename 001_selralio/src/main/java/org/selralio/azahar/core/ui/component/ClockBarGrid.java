package org.selralio.azahar.core.ui.component;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.GC;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.utilities.Log;

public class ClockBarGrid extends ClockBar {

    /**
     * Color of an un-filled number of cells
     */
    private final static Color EMPTY = new Color(255, 255, 255);

    /**
     * Total number of cells
     */
    private int numberOfCells;

    /**
     * Number of cells filled before the MTU between coordinates' calculation is changed
     */
    private int accumulatedCells = 0;

    /**
     * Reference time used as starting origin to calculate elapsed time
     */
    private long mark = 0;

    /**
     * Accumulated Number of cells filled in order to calculate the next mark difference to start calculating the elapsed cells
     */
    private int filledCells;

    /**
     * Constructor receiving the {@code Panel} where the {@code ClockBar} must be rendered
     *
     * @param parent
     *     a {@code Panel} instance
     */
    public ClockBarGrid(Panel parent) {

        super(parent);
    }

    @Override
    public void rush(long time) {

        if (timeElapsed < timer) {

            synchronized (this) {

                super.rush(time);

                int remainingCells;
                if (sense == LEFT_TO_RIGHT)
                    remainingCells = numberOfCells - filledCells;
                else
                    remainingCells = filledCells;

                // The mtu is recalculated so the remaining cells fill exactly in the time left;
                // for example, 30000 ms over 15 cells gives 2000 ms per cell. mark and
                // accumulatedCells restart the cell count from now.
                setMTU(getTimeRemaining() / Math.max(1, remainingCells));
                mark = sense == LEFT_TO_RIGHT ? timeElapsed : timer - timeElapsed;
                accumulatedCells = filledCells;
            }
        }
    }

    @Override
    public void extend(long time) {

        // Extensions past MAX_EXTENSIONS (4) are refused with a log entry.
        if (nExtension >= MAX_EXTENSIONS) {
            Log.logError("The clock can not be extended anymore.");
            return;
        }

        if (timeElapsed < timer) {

            synchronized (this) {

                super.extend(time);

                int remainingCells;
                if (sense == LEFT_TO_RIGHT)
                    remainingCells = numberOfCells - filledCells;
                else
                    remainingCells = filledCells;

                // This is the same recalculation as for a rush, applied after the timer grows.
                setMTU(getTimeRemaining() / Math.max(1, remainingCells));
                mark = sense == LEFT_TO_RIGHT ? timeElapsed : timer - timeElapsed;
                accumulatedCells = filledCells;
            }
        }

    }

    @Override
    public void run() {

        // The cell count is fixed when the clock starts. For example, 60000 / 1000 gives 60 cells,
        // and any remainder of the integer division is dropped.
        numberOfCells = (int) (duration / mtu);

        super.run();
    }

    @Override
    protected void draw(GC gc) {

        gc.setForeground(new Color(0, 0, 0));

        Point size = getSize();

        // Calculate the Grid size
        int space = size.x - numberOfCells - 1;
        // The space leaves one pixel for the left border and one for each separator. For example,
        // a width of 200 with 10 cells gives space 189, cellWidth 18 and extraSpace 9, so the
        // first 9 cells are one pixel wider.
        int cellWidth = space / numberOfCells;
        int extraSpace = space % numberOfCells;

        // Select the Grid color
        Color empty;
        Color filled;
        if (growth == POSITIVE) {
            empty = EMPTY;
            filled = color;
        }
        else {
            empty = color;
            filled = EMPTY;
        }

        // Get normalized time and calculate the Grid position
        long time = sense == LEFT_TO_RIGHT ? timeElapsed : timer - timeElapsed;
        // The time is clamped to 0..timer.
        time = Math.max(0, Math.min(timer, time));
        // Whole mtus since the last mark are added to the cells counted before it. Once no time
        // remains, every cell is filled.
        filledCells = getTimeRemaining() > 0 ? accumulatedCells + (int) ((time - mark) / mtu) : numberOfCells;

        // Filled Cells
        gc.setBackground(filled);
        // The filled width is the border, plus each cell with its line, plus one extra pixel per
        // widened cell. For example, 5 cells give 1 + 5 * 19 + 5 = 101.
        int filledWidth = 1 + filledCells * (cellWidth + 1) + Math.min(extraSpace, filledCells);
        gc.fillRectangle(0, 0, filledWidth, size.y);

        // Empty Cells
        gc.setBackground(empty);
        gc.fillRectangle(filledWidth, 0, size.x - filledWidth, size.y);
        // Draw squares
        gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
        for (int i = 1; i < numberOfCells; i++) {
            // Separators use the same positions as the filled width, so the fill edge lands on a
            // line.
            int x = 1 + i * (cellWidth + 1) + Math.min(extraSpace, i);
            gc.drawLine(x, 0, x, size.y - 1);
        }
    }

}
