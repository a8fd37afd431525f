package org.selralio.azahar.core.ui.component;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.Font;
import org.selralio.azahar.core.ui.GC;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.ui.events.ComponentAdapter;
import org.selralio.azahar.ui.events.ComponentEvent;
import org.selralio.azahar.ui.events.PaintEvent;
import org.selralio.azahar.ui.events.PaintListener;

/**
 * A Button panel that auto-adjusts the font size to fit the button
 */
public final class Button extends Component {

    private String text = "";

    private Font font;

    /**
     * Constructor to create a button covering the entire panel
     *
     * @param parent parent Panel where this button belongs
     */
    public Button(Panel parent) {

        super(parent);

        addComponentListener(new ComponentAdapter() {

            @Override
            public void onComponentResized(ComponentEvent e) {

                // An empty label skips refitting on resize, so the font last fitted is kept.
                if (text.length() > 0) {

                    updateFont();
                    redraw();
                }
            }
        });

        addPaintListener(new PaintListener() {

            @Override
            public void onPaintComponent(PaintEvent event) {

                drawButton(event.gc);
            }
        });
    }

    /**
     * Returns the text of the button
     *
     * @return button label
     */
    public String getText() {

        return text;
    }

    /**
     * Sets the text of the button
     *
     * @param text button label, not null
     */
    public void setText(String text) {

        if (text == null)
            throw new IllegalArgumentException("text cannot be null.");

        this.text = text;

        updateFont();
        redraw();
    }

    /**
     * Updates the font if it is different from the current one
     */
    private void updateFont() {

        Point size = getSize();
        // The text is fitted into 90% of each side to leave a margin. For example, a 200x50 button
        // gives a 180x45 target area.
        Font font = loadFont(size.x * 90 / 100, size.y * 90 / 100);

        // The stored font is replaced, and the old one disposed, only when the new font differs
        // from it.
        if (!font.equals(this.font)) {

            if (this.font != null)
                this.font.dispose();

            this.font = font;
        }
    }

    /**
     * Returns a font scaled so that the text fits within the given width and height
     *
     * @param width  the available width for the text
     * @param height the available height for the text
     * @return the rescaled font, fitting in the given width and height
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private Font loadFont(int width, int height) {

        GC gc = getScreen().createGC(this);

        Font result = gc.getSystemFont();
        gc.setFont(result);

        // With no usable area or an empty label, the system font is returned unscaled. The GC
        // still has to be disposed on this early return.
        if (width <= 0 || height <= 0 || text.length() == 0) {
            gc.dispose();
            return result;
        }

        Point textArea = gc.stringExtent(text);
        // The smaller ratio keeps the text within both bounds. For example, a 180x45 area and a
        // 90x15 extent give min(2.0, 3.0) = 2.0, so a 12-point font becomes 24.
        float ratio = Math.min((float) width / textArea.x, (float) height / textArea.y);

        int fontHeight = result.getHeight();
        int newHeight = (int) Math.floor(fontHeight * ratio);

        // A new font is created only when the height changes; otherwise the system font itself is
        // returned.
        if (newHeight != fontHeight)
            result = new Font(result.getName(), newHeight);

        gc.dispose();

        return result;
    }

    /**
     * Paints the button
     *
     * @param gc the GraphicsContext used for drawing operations
     */
    private void drawButton(GC gc) {

        Point size = getSize();

        // Initialize button border
        gc.setLineWidth(size.x / 20);
        gc.setForeground(new Color(0, 0, 0));
        // The rectangle ends at size - 1 so its right and bottom edges stay inside the component.
        // The line width set above is a twentieth of the width, for example 10 for 200 pixels.
        gc.drawRectangle(0, 0, size.x - 1, size.y - 1);

        // Initialize text
        if (text.length() > 0) {

            gc.setFont(font);

            Point extent = gc.stringExtent(text);
            // The text is centred with the extent measured after the fitted font is set, so the
            // font must be set first.
            gc.drawText(text, (size.x - extent.x) / 2, (size.y - extent.y) / 2);
        }
    }
}
