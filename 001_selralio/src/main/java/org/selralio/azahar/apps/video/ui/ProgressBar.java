package org.selralio.azahar.apps.video.ui;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.ui.events.PaintEvent;
import org.selralio.azahar.ui.events.PaintListener;

/**
 * Instances of this class are similar to the widget Scale, but they have also a graphic representation of the value.
 * For instance, if selection value = 2, minimum = 0 and maximum = 4, then ProgressBar should fill its 50%.
 * The graphic representation of the value can be highlighted by setting different colors.
 */
public class ProgressBar extends Component {
    private static final int DEFAULT_MAXIMUM = 100;
    private static final int MIN_WIDTH = 100;
    private static final Color DEFAULT_PROGRESS_COLOR = new Color(192, 0, 0);
    private static final Color DEFAULT_LEFT_COLOR = new Color(192, 192, 192);

    private int minimum = 0;
    private int maximum = DEFAULT_MAXIMUM;
    private int selection = 0;

    private Color progressColor = DEFAULT_PROGRESS_COLOR;
    private Color leftColor = DEFAULT_LEFT_COLOR;

    public ProgressBar(Panel parent) {
        super(parent);
        setBackground(parent.getBackground());
        this.addPaintListener(new ProgressBarPainter());
    }

    public void setProgressColor(Color color) {
        if (color == null)
            throw new IllegalArgumentException("color cannot be null");
        this.progressColor = color;
        this.redraw();
    }

    /**
     * Get the color of the progress bar
     */
    public Color getProgressColor() {
        return this.progressColor;
    }

    public void setLeftColor(Color color) {
        if (color == null)
            throw new IllegalArgumentException("color cannot be null");
        this.leftColor = color;
        this.redraw();
    }

    /**
     * Get the color of the remaining bar
     */
    public Color getLeftColor() {
        return this.leftColor;
    }

    /**
     * Sets the mininum
     *
     * @see #getMinimum()
     */
    public void setMinimum(int minimum) {
        // Selection is raised to the new minimum, but the whole call does nothing if the minimum
        // is negative or not below maximum.
        this.setValues(minimum, this.maximum, Math.max(minimum, this.selection));
    }

    /**
     * Returns the minimum value
     *
     * @see #setMinimum(int)
     */
    public int getMinimum() {
        return this.minimum;
    }

    /**
     * Sets the maximum
     *
     * @see #getMaximum()
     */
    public void setMaximum(int maximum) {
        // Selection is lowered to the new maximum. A maximum not above minimum is ignored.
        this.setValues(this.minimum, maximum, Math.min(maximum, this.selection));
    }

    /**
     * Returns the maximum value
     *
     * @see #setMaximum(int)
     */
    public int getMaximum() {
        return this.maximum;
    }

    public void setSelection(int selection) {
        this.setValues(this.minimum, this.maximum, selection);
    }

    /**
     * Returns the receiver's selection
     *
     * @return the selection
     */
    public int getSelection() {
        return this.selection;
    }

    /**
     * Sets the minimum, selection and maximum values all at once.
     */
    public void setValues(int minimum, int maximum, int selection) {
        // Invalid combinations are ignored without error and leave all three values unchanged.
        // Because minimum stays below maximum, the painter never divides by zero.
        boolean valid = (minimum >= 0) && (minimum < maximum) && (selection >= minimum) && (selection <= maximum);
        if (valid) {
            this.minimum = minimum;
            this.maximum = maximum;
            this.selection = selection;
            this.redraw();
        }
    }

    @Override
    public Point computeSize(int widthHint, int heightHint) {
        Point result = new Point(widthHint, heightHint);

        // A width hint alone gives a square. A height hint alone gives a width of at least
        // MIN_WIDTH. No hints give 100 by 100.
        if (widthHint >= 0) {
            if (heightHint < 0) {
                result.y = widthHint;
            }

        } else if (heightHint >= 0) {
            result.x = Math.max(heightHint, MIN_WIDTH);
        } else {
            result.y = MIN_WIDTH;
            result.x = MIN_WIDTH;
        }

        return result;
    }

    private class ProgressBarPainter implements PaintListener {
        /**
         * sqrt(3)/4 of the height is the knob circle's half-width at the bar's top and bottom
         * edges, which lie a quarter of the height from its center.
         */
        private final double EXTRA_WIDTH_FACTOR = Math.sqrt(3) / 4;

        @Override
        public void onPaintComponent(PaintEvent event) {
            Point size = ProgressBar.this.getSize();
            int y = size.y / 4;
            int height = size.y / 2;
            // The track is size.x - size.y long so the knob of diameter size.y stays inside. For
            // example, 200 by 40 at 50 of 0..100 gives 160 * 50 / 100 = 80.
            int selectionWidth = (size.x - size.y) * (ProgressBar.this.selection - ProgressBar.this.minimum) /
                    (ProgressBar.this.maximum - ProgressBar.this.minimum);

            event.gc.setBackground(ProgressBar.this.leftColor);
            int extraWidth = (int) (EXTRA_WIDTH_FACTOR * size.y);
            // The remaining part starts at the knob center and ends where the bar edges meet the
            // knob at its rightmost position.
            event.gc.fillRectangle(height + selectionWidth, y, (size.x - size.y - selectionWidth) + extraWidth, height);

            event.gc.setBackground(ProgressBar.this.progressColor);
            // The progress part starts where the bar edges meet the knob at zero and ends at the
            // knob center. At 40 high it starts at x 2 and extraWidth is 17.
            event.gc.fillRectangle((int) ((0.5 - EXTRA_WIDTH_FACTOR) * size.y), y, selectionWidth + extraWidth, height);

            // Drawn last so the knob covers the bar ends it touches.
            event.gc.fillOval(selectionWidth, 0, size.y, size.y);
        }
    }
}
