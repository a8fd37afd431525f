package org.selralio.azahar.core.ui;

import org.selralio.azahar.core.ui.swt.SWTImage;
import org.selralio.azahar.core.ui.swt.SWTUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.widgets.Display;

/**
 * Wraps an SWT GC, shifts every drawing coordinate by refX/refY, and owns the SWT colors it
 * creates for foreground and background.
 */
public final class GC
{
	/**
	 * Created once per class load and bound to the default display; every GC built from a Drawable
	 * goes through it.
	 */
	private static final GCFactory gcFactory = new GCFactory(Display.getDefault());

	/**
	 * Once the SWT font is created it can be shared in all contexts.
	 */
	static org.eclipse.swt.graphics.Font systemFont;
	final Component component;
	/**
	 * Offset added to all coordinates, taken from the component's screen position; stays 0 when
	 * component is null.
	 */
	int refX, refY;
	final org.eclipse.swt.graphics.GC gc;
	Color foreground, background;
	org.eclipse.swt.graphics.Color swtForeground, swtBackground;
	/**
	 * True only when this instance created the SWT GC itself; otherwise the caller owns gc and
	 * dispose() leaves it open.
	 */
	boolean disposeGC = false;

	//TODO: GC(Component) must be lazy (when needed), not when the Component positioned on the screen???
	GC(Component component, Drawable image)
	{
		this(component, gcFactory.createGC(image));
		// The factory created the SWT GC, so this instance must release it in dispose().
		disposeGC = true;
	}

	/**
	 * Build a new instance of the GC class for drawing with <b>gc</b>.
	 * 
	 * @param component -
	 *        the component to be drawn, or null.
	 * @param gc -
	 *        the SWT GC used to draw.
	 */
	GC(Component component, org.eclipse.swt.graphics.GC gc)
	{
		this.component = component;
		this.gc = gc;
		if (component != null)
		{
			refX = component.scrX;
			refY = component.scrY;
			// setBackground calls checkGC and rejects null, so a disposed gc or a null
			// backgroundColor makes construction throw.
			setBackground(component.backgroundColor);
		}
	}

	/**
	 * Release all resources held by this GC.
	 */
	public void dispose()
	{
		if (disposeGC)
		{
			gcFactory.disposeGC(gc);
		}
		// The SWT colors belong to this object and are freed even when gc is not.
		SWTUtilities.disposeResource(swtForeground);
		SWTUtilities.disposeResource(swtBackground);
	}

	/**
	 * Check if the instance of GC is disposed or not.
	 * 
	 * @return <b>true</b> if the instance is disposed or <b>false</b> if no.
	 */
	public boolean isDisposed()
	{
		return gc.isDisposed();
	}

	/**
	 * Set the background color of this GC.
	 * 
	 * @param background -
	 *        the color to be set.
	 * @throws IllegalArgumentException -
	 *         <b>IllegalArgumentException</b> error when <b>background</b> is <b>null</b>.
	 */
	public void setBackground(Color background)
	{
		checkGC();
		if (background == null)
			throw new IllegalArgumentException("background cannot be null.");
		// Each call allocates a new SWT Color, so the previous one is released first to keep only
		// one alive.
		SWTUtilities.disposeResource(swtBackground);
		this.background = background;
		swtBackground = toSWTColor(background);
		gc.setBackground(swtBackground);
	}

	/**
	 * Return the previously set or (by default) the default background color on the GC.
	 * 
	 * @return Background color.
	 */
	public Color getBackground()
	{
		checkGC();
		return background;
	}

	/**
	 * Set the foreground color of this GC.
	 * 
	 * @param foreground -
	 *        the color to be set.
	 * @throws IllegalArgumentException
	 *         - <b>IllegalArgumentException</b> error when <b>foreground</b> is <b>null</b>.
	 */
	public void setForeground(Color foreground)
	{
		checkGC();
		if (foreground == null)
		{
			throw new IllegalArgumentException("foreground cannot be null.");
		}
		// Same ownership rule as setBackground: release the old SWT Color before making a new one.
		SWTUtilities.disposeResource(swtForeground);
		this.foreground = foreground;
		swtForeground = toSWTColor(foreground);
		gc.setForeground(swtForeground);
	}

	/**
	 * Return the previously set or (by default) the default foreground color on the GC.
	 * 
	 * @return Foreground color.
	 */
	public Color getForeground()
	{
		checkGC();
		return foreground;
	}

	/**
	 * Draw the outline of a rectangle in the GC.
	 * This method uses the GC foreground color.
	 * 
	 * @param rect -
	 *        the rectangle to be drawn.
	 */
	public void drawRectangle(Rectangle rect)
	{
		checkGC();
		// A null rect throws NullPointerException.
		gc.drawRectangle(rect.x + refX, rect.y + refY, rect.width, rect.height);
	}
	
	/**
	 * Draw the outline of a rectangle in the GC.
	 * This method uses the GC foreground color.
	 * 
	 * @param x -
	 *        the x of the origin where the rectangle will be drawn.
	 * @param y -
	 *        the y of the origin where the rectangle will be drawn.
	 * @param width -
	 *        the width of the rectangle to be drawn.
	 * @param height -
	 *        the height of the rectangle to be drawn.
	 */
	public void drawRectangle(int x, int y, int width, int height)
	{
		checkGC();
		gc.drawRectangle(x + refX, y + refY, width, height);
	}

	/**
	 * Fill a rectangle in the GC.
	 * This method uses the GC background color.
	 * 
	 * @param x -
	 *        the x of the origin where the rectangle will be filled.
	 * @param y -
	 *        the y of the origin where the rectangle will be filled.
	 * @param width -
	 *        the width of the rectangle to be filled.
	 * @param height -
	 *        the height of the rectangle to be filled.
	 */
	public void fillRectangle(int x, int y, int width, int height)
	{
		checkGC();
		gc.fillRectangle(x + refX, y + refY, width, height);
	}

	/**
	 * Fill a rectangle in the GC.
	 * This method uses the GC background color.
	 * 
	 * @param rect -
	 *        the rectangle to be filled.
	 */
	public void fillRectangle(Rectangle rect)
	{
		checkGC();
		gc.fillRectangle(rect.x + refX, rect.y + refY, rect.width, rect.height);
	}

	/** 
	 * Draw a line on the GC.
	 * @param x1 the x coordinate of the start of the line.
	 * @param y1 the y coordinate of the start of the line.
	 * @param x2 the x coordinate of the end of the line.
	 * @param y2 the y coordinate of the end of the line.
	 */
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		checkGC();
		gc.drawLine(x1 + refX, y1 + refY, x2 + refX, y2 + refY);
	}

	/**	
	 * Draw an arc on the GC.
	 * @param x the x coordinate of the upper-left corner of the arc bounding box.
	 * @param y the y coordinate of the upper-left corner of the arc bounding box.
	 * @param width the width of the arc bounding box.
	 * @param height the height of the arc bounding box.
	 * @param startAngle the beginning angle.
	 * @param arcAngle the angular extent of the arc, relative to the start angle.
	 */	
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		checkGC();
		gc.drawArc(x + refX, y + refY, width, height, startAngle, arcAngle);
	}
	
	/**	
	 * Fill an arc on the GC.
	 * @param x the x coordinate of the upper-left corner of the arc bounding box.
	 * @param y the y coordinate of the upper-left corner of the arc bounding box.
	 * @param width the width of the arc bounding box.
	 * @param height the height of the arc bounding box.
	 * @param startAngle the beginning angle.
	 * @param arcAngle the angular extent of the arc, relative to the start angle.
	 */	
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		checkGC();
		gc.fillArc(x + refX, y + refY, width, height, startAngle, arcAngle);
	}
	
	
	/**
	 * Draw an oval on the GC.
	 * @param x the x coordinate of the upper-left corner of the oval bounding box.
	 * @param y the y coordinate of the upper-left corner of the oval bounding box.
	 * @param width the width of the oval bounding box.
	 * @param height the height of the oval bounding box.
	 */
	public void drawOval(int x, int y, int width, int height)
	{
		checkGC();
		gc.drawOval(x + refX, y + refY, width, height);
	}
	
	/**
	 * Fill an oval on the GC.
	 * @param x the x coordinate of the upper-left corner of the oval bounding box.
	 * @param y the y coordinate of the upper-left corner of the oval bounding box.
	 * @param width the width of the oval bounding box.
	 * @param height the height of the oval bounding box.
	 */
	public void fillOval(int x, int y, int width, int height)
	{
		checkGC();
		gc.fillOval(x + refX, y + refY, width, height);
	}

	/**
	 * Draw a closed polygon on the GC.
     * 
	 * @param pointArray an array of alternating x and y values which are the vertices of the polygon.
	 */
	public void drawPolygon(int[] pointArray)
	{
		// A copy is shifted so the caller's array keeps its coordinates. The array must hold x,y
		// pairs; an odd length throws ArrayIndexOutOfBoundsException at i + 1. No checkGC here, so
		// a disposed gc fails inside SWT.
		int[] array = new int[pointArray.length];
		for (int i = 0; i < array.length; i += 2)
		{
			array[i] = pointArray[i] + refX;
			array[i + 1] = pointArray[i + 1] + refY;
		}
		gc.drawPolygon(array);
	}

	/**
	 * Fill a closed polygon on the GC.
     * 
	 * @param pointArray an array of alternating x and y values which are the vertices of the polygon.
	 */
	public void fillPolygon(int[] pointArray)
	{
		// Same pair rule and copy as drawPolygon.
		int[] array = new int[pointArray.length];
		for (int i = 0; i < array.length; i += 2)
		{
			array[i] = pointArray[i] + refX;
			array[i + 1] = pointArray[i + 1] + refY;
		}
		gc.fillPolygon(array);
	}

	/**
	 * Draw a image in the GC.
	 * 
	 * @param x -
	 *        the x of the origin where the image will be drawn.
	 * @param y -
	 *        the y of the origin where the image will be drawn.
	 */
	public void drawImage(Image image, int x, int y)
	{
		checkGC();
		Point size = image.getSize();
		// Draws at the image's own size, with aspect ratio kept.
		drawImage(image, x, y, size.x, size.y);
	}

	/**
	 * Draw a image in the GC with the image scale.
	 * 
	 * @param x -
	 *        the x of the origin where the image will be drawn.
	 * @param y -
	 *        the y of the origin where the image will be drawn.
	 * @param width -
	 *        the width to be scaled.
	 * @param height -
	 *        the height to be scaled.
	 */
	public void drawImage(Image image, int x, int y, int width, int height)
	{
		drawImage(image, x, y, width, height, true);
	}

	/**
	 * Draw a image in the GC with the image scale.
	 * 
	 * @param x -
	 *        the x of the origin where the image will be drawn.
	 * @param y -
	 *        the y of the origin where the image will be drawn.
	 * @param width -
	 *        the width to be scaled.
	 * @param height -
	 *        the height to be scaled.
	 * @param keepAspectRatio -		  
	 *        if the image must keep the aspect ratio or not.
	 */
	public void drawImage(final Image image, int x, int y, int width, int height, boolean keepAspectRatio)
	{
		checkGC();
		// The image must be an SWTImage or a ClassCastException is thrown. A temporary SWT image
		// is built at the target size on every call.
		org.eclipse.swt.graphics.Image img = new org.eclipse.swt.graphics.Image(gc.getDevice(), ((SWTImage) image).getImageData(width, height));
		org.eclipse.swt.graphics.Rectangle rect = new org.eclipse.swt.graphics.Rectangle(x + refX, y + refY, width, height);
		SWTImage.drawImage(img, gc, rect, keepAspectRatio);
		// Released right after drawing; nothing keeps the temporary image.
		img.dispose();
	}

	/**
	 * Returns a new wrapper around one shared SWT system font; Font.dispose() skips that font.
	 */
	public Font getSystemFont()
	{
		checkGC();
		final Display display = (Display) gc.getDevice();
		// Fetched once and kept in a static field; the display is queried through syncExec so the
		// call runs on the display thread.
		if (systemFont == null)
		{
			display.syncExec(new Runnable()
			{
				public void run()
				{
					systemFont = display.getSystemFont();
				}
			});
		}
		return new Font(systemFont);
	}

	/**
	 * Return the font currently being used to draw text. 
	 * 
	 * @return a Font with the font name, size and style.
	 */ 
	public Font getFont()
	{
		checkGC();
		// The wrapper shares the GC's current SWT font; disposing it releases the font this GC is
		// drawing with, unless it is the system font.
		return new Font(gc.getFont());
	}

	/**
	 * Set a font for this GC.
	 * @param font - the font to be set.
	 * @throws IllegalArgumentException - <b>IllegalArgumentException</b> error when <b>font</b> is <b>null</b>.
	 */
	public void setFont(Font font)
	{
		checkGC();
		if (font == null)
		{
			throw new IllegalArgumentException();
		}
		// The GC uses the wrapped SWT font directly, so that Font must not be disposed while this
		// GC still draws with it.
		gc.setFont(font.font);
	}

	/**
	 * Compute the minimum amount of space needed to draw the specified text,
	 * using the GC font.
	 * 
	 * @param text - the Text to be measured.
	 * @return The minimum amount of space needed to draw <b>text</b> with the GC font.
	 */
	public Point textExtent(String text)
	{
		checkGC();
		org.eclipse.swt.graphics.Point p = gc.textExtent(text);
		return new Point(p.x, p.y);
	}

	//TODO: LO DE ABAJO ES MEJOR MOVERLO EN LABEL

	/**
	 * Draw a text in the GC with the font and foreground color
	 * of the GC, with a transparent background.
	 * 
	 * @param string
	 *        The text to display.
	 * @param x -
	 *        the x of the origin where the text will be drawn.
	 * @param y -
	 *        the y of the origin where the text will be drawn.
	 */
	public void drawText(String string, int x, int y)
	{
		checkGC();
		// With only DRAW_TRANSPARENT set, the background is not painted and tabs and line
		// delimiters are not expanded.
		gc.drawText(string, x + refX, y + refY, SWT.DRAW_TRANSPARENT);
	}

	/** 
	 * Return the current width of lines in pixels that will be used when rendering in the receiver.
	 * @return the current width of lines.
	 */
	public int getLineWidth()
	{
		checkGC();
		return gc.getLineWidth();
	}

	/**
	 * Set the width of lines (in pixels) to use when rendering in the receiver.
	 * @param lineWidth - the line width to be set.
	 */
	public void setLineWidth(int lineWidth)
	{
		checkGC();
		gc.setLineWidth(lineWidth);
	}

	/**
	 * Get the extent of the <b>string</b>.
	 * 
	 * @param string the Text to be measured.
	 * @return the extent of the <b>string</b>.
	 * @throws IllegalArgumentException - <b>IllegalArgumentException</b>
	 *  error when <b>string</b> is <b>null</b>.
	 */
	public Point stringExtent(String string)
	{
		checkGC();
		if (string == null)
		{
			throw new IllegalArgumentException("string cannot be null.");
		}
		else
		{
			// Unlike textExtent, tabs and line delimiters are not processed when measuring.
			org.eclipse.swt.graphics.Point result = gc.stringExtent(string);
			return new Point(result.x, result.y);
		}
	}

	/**
	 * Build an SWT color based on <b>color</b> to be used by the GC.
	 * 
	 * @param color -
	 *        azahar color to be converted.
	 * @return The SWT color converted.
	 */
	private org.eclipse.swt.graphics.Color toSWTColor(Color color)
	{
		// Returns a new SWT Color each time; the caller must dispose it, as the setters do.
		return new org.eclipse.swt.graphics.Color(gc.getDevice(), color.r, color.g, color.b);
	}

	/**
	 * Called first by the state and drawing methods so use after dispose() fails with
	 * GCDisposedException.
	 */
	private void checkGC()
	{
		if (isDisposed())
			throw new GCDisposedException();
	}
}
