/*
 * Animates a rectangle that moves and resizes from a start rectangle to an end rectangle, filling
 * it with a background color and drawing a snapshot image scaled and centered inside it. Each
 * constructor builds the SWT color and image once. One constructor rasterizes a supplied image at
 * the size of the larger rectangle. The other captures a live component by briefly making it top
 * level, resizing it off view and then restoring its parent, stacking, bounds and frame. drawFrame
 * interpolates the corners for each time value, and onFinish releases the color and image, so no
 * frame may be drawn after it.
 */
package org.selralio.azahar.ui.anim;

import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.ComponentCapturer;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.Rectangle;
import org.selralio.azahar.core.ui.Screen;
import org.selralio.azahar.core.ui.swt.SWTImage;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class DefaultAnimation extends Animation {

	/**
	 * SWT image drawn on every frame; this animation owns it and disposes it in onFinish.
	 */
	private Image image;
	/**
	 * Pixel size of image, used as the source rectangle when drawing and scaling.
	 */
	private Point imageSize;
	private final Color color;

	/**
	 * Both rectangles are kept as top-left and bottom-right corners, so each corner coordinate can
	 * be interpolated on its own.
	 */
	private Point topLeftBegin;
	private Point topLeftEnd;
	private Point bottomRightBegin;
	private Point bottomRightEnd;

	public DefaultAnimation(
			int lentgh, 
			org.selralio.azahar.core.ui.Image image, 
			org.selralio.azahar.core.ui.Color color, 
			Rectangle initialRectangle, 
			Rectangle finalRectangle) {

		// The rectangles are checked first, so a null rectangle throws even when the image or
		// color is also null.
		super(lentgh);
		setInitialCoordinates(initialRectangle);
		setEndCoordinates(finalRectangle);

		if((image == null) || (color == null))
			throw new IllegalArgumentException("image="+image+" color="+color);

		// The color must exist before loadImage runs, because loadImage fills the image background
		// with it.
		this.color = new org.eclipse.swt.graphics.Color(Display.getDefault(), color.r, color.g, color.b);
		// The image must be an SWTImage, or the cast throws ClassCastException.
		this.image = loadImage((SWTImage)image, initialRectangle, finalRectangle);
	}

	public DefaultAnimation(
			final int lentgh, 
			final Component component, 
			Rectangle initialRectangle, 
			Rectangle finalRectangle) {

		super(lentgh);
		setInitialCoordinates(initialRectangle);
		setEndCoordinates(finalRectangle);

		/* Hack: capturing the component using a ComponentCapturer */
		final Screen screen = component.getScreen();
		// The parent, stacking index, bounds and frame flag are recorded so they can be restored
		// after the capture.
		final ComponentCapturer capturer = screen.getComponentCapturer();
		final Rectangle oldBounds = component.getBounds();
		final Panel oldParent = component.getParent();
		final int zOrder = oldParent.zOrderOf(component);
		final boolean hasFrame = component.hasFrame();
		
		component.setParent(screen); /* Let make it top level */
		Point newSize;
		{
			// The capture size is fitted to the larger of the two rectangles by area; on a tie the
			// initial one is used.
			final Rectangle maxRect = maxRect(initialRectangle, finalRectangle);
			newSize = Point.scaleSize(oldBounds.width, oldBounds.height, maxRect.width, maxRect.height);
		}
		/* Set its location and size to unseen bounds */
		component.setLocation(screen.getSize()); 
		component.setSize( newSize );
		/* Disable the OS frame */
		component.setFrame(false); 
		/* Finally make a capture */
		imageSize = component.getSize();
		image = capturer.capture(component);
		
		/* Undo our hack and restore old state */
		component.setParent(oldParent);
		// Restacks the component above the child now at its recorded z-order index in the old
		// parent.
		component.moveAbove(oldParent.getChild(zOrder));
		component.setBounds(oldBounds);
		component.setFrame(hasFrame);
		/* end hack */

		final org.selralio.azahar.core.ui.Color c = component.getBackground();
		this.color = new org.eclipse.swt.graphics.Color(Display.getDefault(), c.r, c.g, c.b);
	}
	
	public void onInit() {
	}

	/**
	 * Releases the SWT resources; drawFrame must not be called after this.
	 */
	public void onFinish() {
		image.dispose();
		color.dispose();
	}

	public void drawFrame(GC gc, int timeValue) {

		// Each coordinate is interpolated linearly. For example, with length 10, begin x 0, end x
		// 100 and time 5, x = 0 + 100*5/10 = 50.
		final int x =  calculatePointLine(timeValue, topLeftBegin.x, topLeftEnd.x);
		final int y =  calculatePointLine(timeValue, topLeftBegin.y, topLeftEnd.y);
		// Width and height come from the interpolated bottom-right corner minus the interpolated
		// top-left corner.
		final int width =  calculatePointLine(timeValue, bottomRightBegin.x, bottomRightEnd.x) - x;
		final int height =  calculatePointLine(timeValue, bottomRightBegin.y, bottomRightEnd.y) - y;

		gc.setBackground(color);
		// The color fill goes down before the image, so any margin left by aspect-preserving
		// scaling shows the background color.
		gc.fillRectangle(x, y, width, height);

		// The image is scaled to fit the current rectangle and centered in it. For example, width
		// 100 with a scaled width of 80 draws at x+10.
		final Point size = Point.scaleSize(imageSize.x, imageSize.y, width, height);

		gc.drawImage(image,
				0,0,imageSize.x, imageSize.y,
				x+(width - size.x)/2,	y+(height - size.y)/2, size.x, size.y);
	}

	public String toString() {
		Rectangle init = new Rectangle( topLeftBegin.x,
				topLeftBegin.y, 
				bottomRightBegin.x - topLeftBegin.x, 
				bottomRightBegin.y - topLeftBegin.y);

		Rectangle end = new Rectangle( topLeftEnd.x,
				topLeftEnd.y, 
				bottomRightEnd.x - topLeftEnd.x, 
				bottomRightEnd.y - topLeftEnd.y);

		StringBuffer sb = new StringBuffer();
		sb.append(hashCode()).append('{');
		sb.append(init).append(" to ").append(end).append('}');

		return sb.toString();
	}

	private void setInitialCoordinates(Rectangle initialRectangle) {
		if(initialRectangle == null)
			throw new IllegalArgumentException("The initial rectangle cannot be null.");

		topLeftBegin = new Point(initialRectangle.x, initialRectangle.y);
		bottomRightBegin = new Point(initialRectangle.x + initialRectangle.width,
				initialRectangle.y + initialRectangle.height);
	}

	private void setEndCoordinates(Rectangle endRectangle) {

		if(endRectangle == null)
			throw new IllegalArgumentException("The end rectangle cannot be null.");

		topLeftEnd = new Point(endRectangle.x, endRectangle.y);
		bottomRightEnd = new Point(endRectangle.x + endRectangle.width,
				endRectangle.y + endRectangle.height);

	}

	private Image loadImage(SWTImage image, Rectangle initial, Rectangle end) {

		int width;
		int height;
		// The larger rectangle by area sets the raster size. For example, 10x10 (area 100) against
		// 5x30 (area 150) picks the end rectangle.
		if(initial.width*initial.height >= end.width*end.height) {
			width = initial.width;
			height = initial.height;
		}
		else {
			width = end.width;
			height = end.height;
		}
		ImageData idata = image.getImageData(width, height);
		// imageSize is taken from the returned data rather than from the requested width and
		// height.
		imageSize = new Point(idata.width, idata.height);

		// The raw image is drawn onto a color-filled result of the same size, and then the
		// temporary image and GC are disposed.
		Image tmp = new org.eclipse.swt.graphics.Image(Display.getDefault(), idata);
		Image result = new org.eclipse.swt.graphics.Image(Display.getDefault(),imageSize.x, imageSize.y);

		GC gc = new GC(result);
		gc.setBackground(color);
		gc.fillRectangle(0,0,imageSize.x, imageSize.y);
		gc.drawImage(tmp, 0, 0);

		gc.dispose();
		tmp.dispose();
		return result;
	}

	private Rectangle maxRect(Rectangle initial, Rectangle end) {

		if(initial.width*initial.height >= end.width*end.height)
			return initial;

		return end;		
	}

	private final int calculatePointLine(int t, int begin, int end) {
		// Multiplying before dividing keeps integer precision. t runs from 0 to length, which
		// gives begin at 0 and end at length.
		return begin + ((end - begin) * t) / length;
	}

}
