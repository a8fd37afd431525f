package org.selralio.azahar.core.ui;

import org.selralio.azahar.core.ui.swt.SWTImage;
import org.selralio.azahar.ui.swt.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * <p>
 * Class that provides the context to draw in a {@link Drawable} object.
 * </p><p>
 * You must ensure you properly dispose every object GC
 * was holding. Objects like drawing tools, images, buffered drawable objects, etc.
 * You must also dispose the GC itself.
 * </p><p>
 * Once this GC is disposed, you should no longer use the object unless it's
 * recreated. <b>Do not use a disposed GC</b> or you will get a
 * {@link GCDisposedException}.
 * </p>
 * 
 * @see IDrawable
 * @see Drawable
 * @see GCDisposedException
 */
public final class GC {
	/**
	 * Default system Font.
	 */
	static org.eclipse.swt.graphics.Font systemFont;
	/**
	 * Factory used to create and dispose native GCs on the display thread.
	 */
	private final static GCFactory gcFactory = new GCFactory(
			Display.getDefault());
	/**
	 * Native GC object.
	 */
	private final org.eclipse.swt.graphics.GC gc;
	/**
	 * Drawing offset.
	 */
	private final Point offset;
	/**
	 * Drawing foreground color.
	 */
	private Color foreground;
	/**
	 * Drawing background color.
	 */
	private Color background;
	/**
	 * SWT GC background and foreground colors.
	 */
	private org.eclipse.swt.graphics.Color swtForeground;
	/**
	 * Both SWT colors are created and owned by this GC. Each setter replaces and releases its own
	 * color, and dispose() releases both, even when the native GC is borrowed.
	 */
	private org.eclipse.swt.graphics.Color swtBackground;
	/**
	 * Determines if we must dispose the GC or only the colors..
	 */
	private final boolean disposeGC;
	/**
	 * The component to be drawn, or null.
	 */
	final Component component;
	/**
	 * Creates a GC to draw <code>component</code> in <code>image</code>.
	 * 
	 * @param component
	 *            the component to be drawn, or null.
	 * @param image
	 *            Drawable object.
	 */
	GC(Component component, Drawable image) {
		// The factory created the SWT GC, so this instance must release it in dispose().
		this(component, gcFactory.createGC(image), true);
	}
	/**
	 * Build a new instance of the GC class for drawing with <b>gc</b>.
	 * 
	 * @param component -
	 *        the component to be drawn, or null.
	 * @param gc -
	 *        the SWT GC used to draw.
	 */
	GC(Component component, org.eclipse.swt.graphics.GC gc) {
		this(component, gc, false);
	}
	private GC(Component component, org.eclipse.swt.graphics.GC gc, boolean disposeGC) {
		// The offset is taken from the component's screen position; it stays 0 when component is
		// null.
		this(gc, component == null ? 0 : component.scrX,
				component == null ? 0 : component.scrY, disposeGC, component);
		if (component != null) {
			// setBackground calls checkGC and rejects null, so a disposed gc or a null
			// backgroundColor makes construction throw.
			setBackground(component.backgroundColor);
		}
	}
	/**
	 * Creates a GC to draw in <code>drawable</code> object.
	 * 
	 * @param drawable
	 *            Drawable object.
	 */
	GC(Drawable drawable) {
		// A zero offset draws at the drawable's own coordinates.
		this(drawable, 0, 0);
	}
	/**
	 * Creates a GC to draw in <code>drawable</code> at offset
	 * <code>(xOffset, yOffset)</code>.
	 * 
	 * @param drawable
	 * @param xOffset
	 * @param yOffset
	 */
	GC(Drawable drawable, int xOffset, int yOffset) {
		// The native GC is built through the shared factory so that construction runs on the
		// display thread. This object created it, so it also owns it and disposes it.
		this(gcFactory.createGC(drawable), xOffset, yOffset, true, null);
	}
	/**
	 * Creates a GC from an SWT GC. That GC is not disposed when this GC is
	 * disposed.
	 * 
	 * @param gc
	 *            GC to use.
	 */
	GC(org.eclipse.swt.graphics.GC gc) {
		this(gc, 0, 0);
	}
	/**
	 * Creates a GC from an SWT GC at offset <code>(xOffset, yOffset)</code>.
	 * 
	 * @param gc
	 *            GC to use.
	 */
	GC(org.eclipse.swt.graphics.GC gc, int xOffset, int yOffset) {
		// The caller keeps ownership of a borrowed native GC. dispose() releases only the colors
		// this object made.
		this(gc, xOffset, yOffset, false, null);
	}
	private GC(org.eclipse.swt.graphics.GC gc, int xOffset, int yOffset,
			boolean disposeGC, Component component) {
		this.gc = gc;
		this.component = component;
		// Every drawing call adds this offset to its coordinates. With offset (10, 5), drawLine(0,
		// 0, 20, 0) draws from (10, 5) to (30, 5).
		this.offset = new Point(xOffset, yOffset);
		this.disposeGC = disposeGC;
	}
	/**
	 * Disposes this GC and all of the objects it was holding. You cannot use a
	 * disposed GC, or else you will get a {@link GCDisposedException}.
	 */
	public void dispose() {
		// Disposal of an owned native GC is queued on the display thread and is not run here.
		// isDisposed() can therefore still return false right after this call.
		if (disposeGC) {
			gcFactory.disposeGC(gc);
		}
		SWTUtil.disposeResource(swtForeground);
		SWTUtil.disposeResource(swtBackground);
	}
	/**
	 * Indicates whether the GC has been disposed.
	 * 
	 * @return <code>true</code> if the GC has been disposed; <code>false</code>
	 *         otherwise.
	 * @see GC#dispose()
	 */
	public boolean isDisposed() {
		// The disposed state is read from the native GC. For a borrowed GC it changes only when
		// its owner disposes it.
		return gc.isDisposed();
	}
	/**
	 * Sets the background color that will be used to fill other shapes like
	 * rectangles, ovals, arcs, etc.
	 * 
	 * @param background
	 *            Color to use as background.
	 */
	public void setBackground(Color background) {
		checkGC();
		if (background == null) {
			throw new IllegalArgumentException("background cannot be null.");
		}
		// Each call allocates a fresh SWT color, and the previous one is released first. That way
		// only one background color is held per GC.
		SWTUtil.disposeResource(swtBackground);
		this.background = background;
		// The Azahar color is kept as given and returned by getBackground(). It is not read back
		// from the native GC.
		swtBackground = toSWTColor(background);
		gc.setBackground(swtBackground);
	}
	/**
	 * Returns the current background color used by this GC to fill shapes like
	 * rectangles, ovals, arcs, etc.
	 * 
	 * @return Current background color.
	 * @see GC#setBackground(Color)
	 */
	public Color getBackground() {
		checkGC();
		// This is null until setBackground() has been called, whatever the native GC is currently
		// using.
		return background;
	}
	/**
	 * Sets the foreground color that will be used to draw lines, or when
	 * drawing text.
	 * 
	 * @param foreground
	 *            Color to use as foreground.
	 */
	public void setForeground(Color foreground) {
		checkGC();
		if (foreground == null) {
			throw new IllegalArgumentException("foreground cannot be null.");
		}
		// Same ownership rule as the background: release the previous SWT color, then hold exactly
		// one new one.
		SWTUtil.disposeResource(swtForeground);
		this.foreground = foreground;
		swtForeground = toSWTColor(foreground);
		gc.setForeground(swtForeground);
	}
	/**
	 * Returns the current foreground color used by this GC.
	 * 
	 * @return Current foreground color.
	 * @see GC#setForeground(Color)
	 */
	public Color getForeground() {
		checkGC();
		return foreground;
	}
	/**
	 * Draws the outline of a rectangle with current foreground color.
	 * 
	 * @param rect
	 *            Rectangle location and size used to draw this rectangle.
	 */
	public void drawRectangle(Rectangle rect) {
		checkGC();
		// Only the origin is shifted by the offset; width and height are passed unchanged.
		gc.drawRectangle(offset.x + rect.x, offset.y + rect.y, rect.width,
				rect.height);
	}
	/**
	 * Draws the outline of a rectangle with current foreground color.
	 * 
	 * @param x
	 *            Horizontal start position of the rectangle.
	 * @param y
	 *            Vertical start position of the rectangle.
	 * @param width
	 *            Width of the rectangle.
	 * @param height
	 *            Height of the rectangle.
	 */
	public void drawRectangle(int x, int y, int width, int height) {
		checkGC();
		gc.drawRectangle(offset.x + x, offset.y + y, width, height);
	}
	/**
	 * Fills the interior of the specified rectangle using current background
	 * color.
	 * 
	 * @param x
	 *            Horizontal start position of the rectangle.
	 * @param y
	 *            Vertical start position of the rectangle.
	 * @param width
	 *            Width of the rectangle.
	 * @param height
	 *            Height of the rectangle.
	 */
	public void fillRectangle(int x, int y, int width, int height) {
		checkGC();
		gc.fillRectangle(offset.x + x, offset.y + y, width, height);
	}
	/**
	 * Fills the interior of the specified rectangle using current background
	 * color.
	 * 
	 * @param rect
	 *            Rectangle location and size used to fill this rectangle.
	 */
	public void fillRectangle(Rectangle rect) {
		checkGC();
		gc.fillRectangle(offset.x + rect.x, offset.y + rect.y, rect.width,
				rect.height);
	}
	/**
	 * Draws a line using current foreground color.
	 *
	 * @param x1
	 *            x1
	 * @param y1
	 *            y1
	 * @param x2
	 *            x2
	 * @param y2
	 *            y2
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		checkGC();
		gc.drawLine(offset.x + x1, offset.y + y1, offset.x + x2, offset.y + y2);
	}
	/**
	 * <p>
	 * Draws the outline of part of a circle bounded by the specified rectangle.
	 * </p>
	 * 
	 * @param x
	 *            the x coordinate of the left edge of the rectangle
	 * @param y
	 *            the y coordinate of the top edge of the rectangle
	 * @param width
	 *            the width of the rectangle
	 * @param height
	 *            the height of the rectangle
	 * @param startAngle
	 *            the beginning angle
	 * @param arcAngle
	 *            the angular extent of the arc, relative to the start angle
	 */
	public void drawArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		checkGC();
		gc.drawArc(offset.x + x, offset.y + y, width, height, startAngle,
				arcAngle);
	}
	/**
	 * <p>
	 * Draws a filled part of a circle bounded by the specified rectangle.
	 * </p>
	 * 
	 * @param x
	 *            the x coordinate of the left edge of the rectangle
	 * @param y
	 *            the y coordinate of the top edge of the rectangle
	 * @param width
	 *            the width of the rectangle
	 * @param height
	 *            the height of the rectangle
	 * @param startAngle
	 *            the beginning angle
	 * @param arcAngle
	 *            the angular extent of the arc, relative to the start angle
	 */
	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		checkGC();
		gc.fillArc(offset.x + x, offset.y + y, width, height, startAngle,
				arcAngle);
	}
	/**
	 * <p>
	 * Draws the outline of a circle or ellipse within the specified
	 * rectangular area.
	 * </p>
	 *
	 * @param x
	 *            the x coordinate of the left edge of the rectangle
	 * @param y
	 *            the y coordinate of the top edge of the rectangle
	 * @param width
	 *            the width of the rectangle
	 * @param height
	 *            the height of the rectangle
	 */
	public void drawOval(int x, int y, int width, int height) {
		checkGC();
		gc.drawOval(offset.x + x, offset.y + y, width, height);
	}
	/**
	 * <p>
	 * Fills the interior of a circle or ellipse within the specified
	 * rectangular area.
	 * </p>
	 *
	 * @param x
	 *            the x coordinate of the left edge of the rectangle
	 * @param y
	 *            the y coordinate of the top edge of the rectangle
	 * @param width
	 *            the width of the rectangle
	 * @param height
	 *            the height of the rectangle
	 */
	public void fillOval(int x, int y, int width, int height) {
		checkGC();
		gc.fillOval(offset.x + x, offset.y + y, width, height);
	}
	/**
	 * Draws the outline of the polygon defined by the specified coordinates.
	 * 
	 * @param pointArray
	 *            an array of alternating x and y values which are the vertices
	 *            of the polygon
	 */
	public void drawPolygon(int[] pointArray) {
		checkGC();
		// pointArray must hold an even number of values, or array[i + 1] runs past the end. A
		// shifted copy is built so the caller's array is left untouched. With offset (10, 5), {0,
		// 0, 4, 2} becomes {10, 5, 14, 7}.
		final int[] array = new int[pointArray.length];
		for (int i = 0; i < array.length; i += 2) {
			array[i] = offset.x + pointArray[i];
			array[i + 1] = offset.y + pointArray[i + 1];
		}
		gc.drawPolygon(array);
	}
	/**
	 * Fills the polygon defined by the specified coordinates.
	 * 
	 * @param pointArray
	 *            an array of alternating x and y values which are the vertices
	 *            of the polygon
	 */
	public void fillPolygon(int[] pointArray) {
		checkGC();
		final int[] array = new int[pointArray.length];
		for (int i = 0; i < array.length; i += 2) {
			array[i] = offset.x + pointArray[i];
			array[i + 1] = offset.y + pointArray[i + 1];
		}
		gc.fillPolygon(array);
	}
	/**
	 * Draws an image at this GC. This coordinates indicates where will be drawn
	 * the upper-left corner of the image.
	 * 
	 * @param image
	 *            Image to draw at this GC.
	 * @param x
	 *            Horizontal position of the image.
	 * @param y
	 *            Vertical position of the image.
	 */
	public void drawImage(Image image, int x, int y) {
		checkGC();
		final Point size = image.getSize();
		// Without explicit dimensions, the image is drawn at its natural size.
		this.drawImage(image, x, y, size.x, size.y);
	}
	/**
	 * Draws an image at this GC.
	 * 
	 * @param image
	 *            Image to draw at this GC.
	 * @param x
	 *            Horizontal position of the image.
	 * @param y
	 *            Vertical position of the image.
	 * @param width
	 *            Width of the image to draw.
	 * @param height
	 *            Height of the image to draw.
	 */
	public void drawImage(Image image, int x, int y, int width, int height) {
		// Aspect ratio is kept unless the caller asks otherwise.
		this.drawImage(image, x, y, width, height, true);
	}
	/**
	 * Draws an image at this GC.
	 * 
	 * @param image
	 *            Image to draw at this GC.
	 * @param x
	 *            Horizontal position of the image.
	 * @param y
	 *            Vertical position of the image.
	 * @param width
	 *            Width of the image to draw.
	 * @param height
	 *            Height of the image to draw.
	 * @param keepAspectRatio
	 *            Indicates if you want to keep aspect ratio of the image.
	 */
	public void drawImage(Image image, int x, int y, int width, int height,
			boolean keepAspectRatio) {
		checkGC();
		// Only SWTImage instances are accepted; any other Image subclass fails this cast. A null
		// ImageData draws nothing.
		final ImageData imgData = ((SWTImage) image).getImageData(width, height);
		if (imgData != null) {
			// A temporary native image is created per call on this GC's device and disposed
			// straight after drawing.
			final org.eclipse.swt.graphics.Image img = new org.eclipse.swt.graphics.Image(
					gc.getDevice(), imgData);
			final org.eclipse.swt.graphics.Rectangle rect = new org.eclipse.swt.graphics.Rectangle(
					offset.x + x, offset.y + y, width, height);
			SWTImage.drawImage(img, gc, rect, keepAspectRatio);
			img.dispose();
		}
	}
	/**
	 * Returns the system font of the display this GC draws on.
	 * 
	 * @return System font.
	 */
	public Font getSystemFont() {
		checkGC();
		final Display display = (Display) gc.getDevice();
		// The system font is fetched once and cached in a static field shared by every GC. It is
		// read on the display thread through syncExec; later calls only wrap the cached font.
		if (systemFont == null) {
			display.syncExec(new Runnable() {
				public void run() {
					systemFont = display.getSystemFont();
				}
			});
		}
		return new Font(systemFont);
	}
	/**
	 * Returns the current Font the GC will use to draw text.
	 * 
	 * @return Current Font.
	 * @see GC#setFont(Font)
	 */
	public Font getFont() {
		checkGC();
		// Each call returns a new wrapper around the native GC's current font.
		return new Font(gc.getFont());
	}
	/**
	 * Sets the Font the GC will use to draw text.
	 * 
	 * @param font
	 *            Font to use to draw text.
	 */
	public void setFont(Font font) {
		checkGC();
		if (font == null) {
			throw new IllegalArgumentException();
		}
		gc.setFont(font.font);
	}
	/**
	 * Returns the size of the specified string.
	 * 
	 * @param text
	 *            String to get its size aproximation.
	 * @return Aproximated size of the specified string.
	 */
	public Point textExtent(String text) {
		checkGC();
		final org.eclipse.swt.graphics.Point extent = gc.textExtent(text);
		return new Point(extent.x, extent.y);
	}
	/**
	 * Draws a string at specified position with current foreground color.
	 * 
	 * @param string
	 *            String to draw on this GC.
	 * @param x
	 *            Horizontal position of the string.
	 * @param y
	 *            Vertical position of the string.
	 */
	public void drawText(String string, int x, int y) {
		checkGC();
		// DRAW_TRANSPARENT leaves the area behind the glyphs unfilled, so only the foreground
		// color is painted.
		gc.drawText(string, offset.x + x, offset.y + y, SWT.DRAW_TRANSPARENT);
	}
	/**
	 * Returns the current line width.
	 * 
	 * @return Current line width.
	 */
	public int getLineWidth() {
		checkGC();
		return gc.getLineWidth();
	}
	/**
	 * Sets the width that will be used when drawing lines.
	 * 
	 * @param lineWidth
	 *            Line width.
	 */
	public void setLineWidth(int lineWidth) {
		checkGC();
		gc.setLineWidth(lineWidth);
	}
	/**
	 * Returns the size of the specified string. Any tab characters in the
	 * string will not be expanded.
	 * 
	 * @param string
	 *            String to measure.
	 * @return Size of the specified string.
	 */
	public Point stringExtent(String string) {
		checkGC();
		if (string == null) {
			throw new IllegalArgumentException("string cannot be null.");
		}
		final org.eclipse.swt.graphics.Point result = gc.stringExtent(string);
		return new Point(result.x, result.y);
	}
	// ------------------------------//
	// N O N - P U B L I C //
	// ------------------------------//
	/**
	 * Returns the offset used by this GC to draw things.
	 * 
	 * @return Copy of the drawing offset.
	 */
	Point getOffset() {
		// The offset is final, but Point is mutable. Returning a copy keeps callers from moving
		// this GC's drawing origin.
		return this.offset.copy();
	}
	/**
	 * Returns the native GC object. SWT only.
	 * 
	 * @return Native GC object.
	 */
	org.eclipse.swt.graphics.GC getNativeGC() {
		// Drawing straight on the native GC bypasses the offset and the disposed check.
		return this.gc;
	}
	// ------------------------------//
	// P R I V A T E //
	// ------------------------------//
	/**
	 * Creates a {@link org.eclipse.swt.graphics.Color SWT Color} from this
	 * <b>Azahar</b> color.
	 * 
	 * @param color
	 *            Color to convert.
	 * @return New SWT color on the device of this GC.
	 */
	private org.eclipse.swt.graphics.Color toSWTColor(Color color) {
		// Each call allocates a native color on this GC's device. The caller owns the result and
		// must dispose it.
		return new org.eclipse.swt.graphics.Color(gc.getDevice(), color.r,
				color.g, color.b);
	}
	/**
	 * Checks this GC. If is disposed, a {@link GCDisposedException} will thrown
	 * out.
	 */
	private void checkGC() {
		// Every public call that checks goes through here, so use after disposal fails with
		// GCDisposedException.
		if (isDisposed()) {
			throw new GCDisposedException();
		}
	}
}
