package org.selralio.azahar.core.ui.component;

import org.selralio.azahar.core.ui.GC;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.utilities.Log;

public class ClockBarSmooth extends ClockBar {

    /**
     * Reference time from which the fill rate is recalculated after a rush or an extension
     */
    private long mark = 0;

    /**
     * Filled portion of the bar at the reference time, expressed as per mille between 0 and 1000
     */
    private int accumulatedPermile = 0;

    /**
     * Filled portion of the bar, expressed as per mille between 0 and 1000
     */
    private int filledPermile;

    /**
     * Constructor receiving the {@code Panel} where the {@code ClockBar} must be rendered
     *
     * @param parent
     *     panel where the ClockBar is being drawn
     */
    public ClockBarSmooth(Panel parent) {

        super(parent);
    }

    @Override
    public void rush(long time) {

        // Before start, a rush is refused with a log entry.
        if (!running) {

            Log.logError("The clock has not started yet. No rush action performed.");
            return;
        }

        if (timeElapsed < timer) {

            synchronized (this) {

                super.rush(time);

                // The snapshot makes the rest of the bar fill linearly over the new remaining
                // time.
                mark = timeElapsed;
                accumulatedPermile = (growth == POSITIVE) ? filledPermile : 1000 - filledPermile;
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
            Log.logError("The clock has not started yet. No extend action performed.");
            return;
        }

        if (timeElapsed < timer) {

            synchronized (this) {

                super.extend(time);

                mark = timeElapsed;
                accumulatedPermile = (growth == POSITIVE) ? filledPermile : 1000 - filledPermile;
            }
        }
    }

    @Override
    public void run() {

        if (growth == NEGATIVE) {

            // For a decreasing bar, the sense is swapped so the shrinking fill stays anchored to
            // the opposite side.
            sense = (sense == RIGHT_TO_LEFT) ? LEFT_TO_RIGHT : RIGHT_TO_LEFT;
        }

        super.run();
    }

    @Override
    protected void draw(GC gc) {

        Point size = getSize();

        long time = timeElapsed;

        time = Math.max(0, Math.min(timer, time));

        // The progress is the per mille reached at the mark, plus a linear share of what is left;
        // a decreasing bar fills what is left of it. For example, accumulated 400, mark 6000, timer
        // 16000 and time 11000 give 400 + 5000 * 600 / 10000 = 700. The product is computed in
        // long before the cast.
        int progressPermile = getTimeRemaining() > 0 ? accumulatedPermile + (int) ((time - mark) * (1000 - accumulatedPermile) / (timer - mark)) : 1000;
        filledPermile = (growth == POSITIVE) ? progressPermile : 1000 - progressPermile;

        // For example, 300 pixels at 700 per mille gives 210.
        int width = (size.x * filledPermile) / 1000;

        if (sense == LEFT_TO_RIGHT) {

            // Filled up area
            gc.setBackground(color);
            gc.fillRectangle(0, 0, width, size.y);

            // Empty area
            gc.setBackground(getBackground());
            gc.fillRectangle(width, 0, size.x - width, size.y);

        } else { // range is from right to LEFT

            // Empty area
            gc.setBackground(getBackground());
            gc.fillRectangle(0, 0, size.x - width, size.y);

            // Filled up area
            gc.setBackground(color);
            gc.fillRectangle(size.x - width, 0, width, size.y);
        }
    }
}
