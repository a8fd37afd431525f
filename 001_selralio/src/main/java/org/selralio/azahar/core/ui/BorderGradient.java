package org.selralio.azahar.core.ui;

import org.selralio.azahar.ui.events.PaintEvent;
import org.selralio.azahar.ui.events.PaintListener;

/**
 * Draws a rectangular border whose color fades gradually from the outer edge inwards.
 */
public class BorderGradient implements PaintListener {

  /**
   * Constructors clamp the size to at least this value, so the default -1 becomes 3.
   */
  private static final int MIN_BORDER_SIZE = 3;

  private Color beginColor;
  private Color endColor;
  private int borderSize;

  /**
   * Creates a new border gradient with auto colors and size of border set to three pixels (3px).
   */
  public BorderGradient() {

    this(
      null,
      null,
      -1);
  }

  /**
   * Creates a new border gradient with the specified size of border and auto colors.
   * @param borderSize Size (px) of border.
   */
  public BorderGradient(int borderSize) {

    this(
      null,
      null,
      borderSize);
  }

  /**
   * Creates a border gradient.
   * @param beginColor Begin color of gradient.
   * @param endColor End color of gradient.
   * @param borderSize Size (px) of border.
   */
  public BorderGradient(Color beginColor, Color endColor, int borderSize) {

    this.beginColor = beginColor;
    this.endColor = endColor;
    this.borderSize = Math.max(
      borderSize,
      MIN_BORDER_SIZE);
  }

  /**
   * Gets the size (px) of border.
   */
  public int getBorderSize() {

    return borderSize;
  }

  public void onPaintComponent(PaintEvent event) {

    Rectangle bounds = event.component.getBounds();
    // Bounds are made relative to the component, with its origin at 0,0.
    bounds.y = bounds.x = 0;
    drawDecoration(
      event.gc,
      bounds);
  }

  private void drawDecoration(final GC gc, Rectangle bounds) {

    Color oldFgColor = gc.getForeground();
    Color endRGB;
    if (endColor != null) {
      endRGB = new Color(
        endColor.r,
        endColor.g,
        endColor.b);
    } else {
      // Without an end color, the border fades into the GC background.
      endRGB = gc.getBackground();
    }
    Color beginRGB;
    if (beginColor != null) {
      beginRGB = new Color(
        beginColor.r,
        beginColor.g,
        beginColor.b);
    } else {
      // Without a begin color, the border starts at half of each end component, which is darker.
      beginRGB = new Color(
        Math.min(
          255,
          endRGB.r / 2),
        Math.min(
          255,
          endRGB.g / 2),
        Math.min(
          255,
          endRGB.b / 2));
    }
    // drawRectangle covers width + 1 pixels, so shrinking by one keeps the outer ring inside the
    // bounds.
    bounds.width--;
    bounds.height--;
    for (int i = 0; i < borderSize; i++) {
      // Linear step per ring; i never reaches borderSize, so with begin 0, end 100 and size 4 the
      // rings are 0, 25, 50, 75.
      Color current = new Color(
        beginRGB.r + ((endRGB.r - beginRGB.r) * 100 * i / borderSize / 100),
        beginRGB.g + ((endRGB.g - beginRGB.g) * 100 * i / borderSize / 100),
        beginRGB.b + ((endRGB.b - beginRGB.b) * 100 * i / borderSize / 100));
      gc.setForeground(current);
      gc.drawRectangle(bounds);
      // Each ring moves one pixel inward on every side.
      bounds.x++;
      bounds.y++;
      bounds.width -= 2;
      bounds.height -= 2;
    }
    if (oldFgColor != null) {
      gc.setForeground(oldFgColor);
    }
  }
}
