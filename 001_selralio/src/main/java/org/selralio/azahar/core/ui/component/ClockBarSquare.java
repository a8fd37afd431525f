package org.selralio.azahar.core.ui.component;

import org.selralio.azahar.core.ui.GC;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.utilities.Log;

public class ClockBarSquare extends ClockBar {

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
    public ClockBarSquare(Panel parent) {

        super(parent);
    }

    @Override
    public void rush(long time) {

        if (!running) {

            Log.logError("The clock has not started yet. No rush action performed.");
            return;
        }

        if (timeElapsed < timer) {

            synchronized (this) {

                super.rush(time);

                int remainingCells;
                if (growth == POSITIVE)
                    remainingCells = numberOfCells - filledCells;
                else
                    remainingCells = filledCells;

                // Unlike the grid, the remaining cells here depend on growth rather than sense.
                setMTU(getTimeRemaining() / Math.max(1, remainingCells));
                mark = growth == POSITIVE ? timeElapsed : timer - timeElapsed;
                accumulatedCells = filledCells;
            }
        }
    }

    @Override
    public void extend(long time) {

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

                super.extend(time);

                int remainingCells;
                if (growth == POSITIVE)
                    remainingCells = numberOfCells - filledCells;
                else
                    remainingCells = filledCells;

                setMTU(getTimeRemaining() / Math.max(1, remainingCells));
                mark = growth == POSITIVE ? timeElapsed : timer - timeElapsed;
                accumulatedCells = filledCells;
            }
        }

    }

    @Override
    public void run() {

        // The number of squares is fixed at start from duration / mtu.
        numberOfCells = (int) (duration / mtu);

        if (growth == NEGATIVE) {

            sense = (sense == RIGHT_TO_LEFT) ? LEFT_TO_RIGHT : RIGHT_TO_LEFT;
        }

        super.run();
    }

    @Override
    protected void draw(GC gc) {

        Point size = getSize();

        // Calculate the Grid Size
        int cellWidth = (int) ((size.x * 0.7f + 0.5f) / numberOfCells);
        // The squares take about 70% of the width, with a 10% margin above and below. For example,
        // 200x40 with 10 cells gives cellWidth 14, cellY 4 and cellHeight 32.
        int cellY = (int) (size.y * 0.1f + 0.5f);

        int cellHeight = size.y - 2 * cellY;

        // The leftover width is split into numberOfCells + 1 gaps. For example, (200 - 140) / 11 =
        // 5, and extraSpace = 200 - 140 - 55 = 5 leftover pixels are handed out one per position.
        int spacing = (size.x - numberOfCells * cellWidth) / (numberOfCells + 1);
        int extraSpace = size.x - numberOfCells * cellWidth - (numberOfCells + 1) * spacing;

        // Get normalised time and calculate the Grid position
        long time = growth == POSITIVE ? timeElapsed : timer - timeElapsed;
        time = Math.max(0, Math.min(timer, time));
        filledCells = getTimeRemaining() > 0 ? accumulatedCells + (int) ((time - mark) / mtu) : numberOfCells;

        // Draw the Bar background
        gc.setBackground(getBackground());

        // The whole area is cleared first so that squares no longer counted disappear.
        gc.fillRectangle(0, 0, size.x, size.y);

        // Draw the Bar rectangles
        gc.setBackground(color);

        for (int i = 0; i < filledCells; i++) {
            int cellX;

            if (sense == LEFT_TO_RIGHT) {

                cellX = spacing + i * (cellWidth + spacing) + Math.min(extraSpace, i);

            } else {

                // From right to left, the filled squares take the last filledCells positions. For
                // example, with 10 cells and 3 filled, they occupy positions 7, 8 and 9.
                cellX = spacing + (i + numberOfCells - filledCells) * (cellWidth + spacing) + Math.min(extraSpace, (i + numberOfCells - filledCells));
            }

            gc.fillRectangle(cellX, cellY, cellWidth + ((sense == LEFT_TO_RIGHT ? i : i + numberOfCells - filledCells) < extraSpace ? 1 : 0), cellHeight);
        }
    }

}
