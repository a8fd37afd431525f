package org.selralio.azahar.core.ui.swt;

import java.net.URL;

import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.Point;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;

public abstract class SWTImage extends Image {

	public SWTImage(URL imageURL) {
		super(imageURL);
	}

	/**
	 * width and height are the wanted size; implementations may ignore them.
	 */
	public abstract ImageData getImageData(int width, int height);

	/**
	 * Draw an image in the specified GC, and resize this image if is doesn't match whith the
	 * size of the destination rectangle. This method maintains the aspect ratio of the image
	 */
	public static void drawImage(org.eclipse.swt.graphics.Image image, GC gc, Rectangle dstRect) {
		drawImage(image, gc, dstRect, true);
	}

	/**
	 * Draw an image in the specified GC, and resize this image if is doesn't match whith the
	 * size of the destination rectangle
	 */
	public static void drawImage(org.eclipse.swt.graphics.Image image, GC gc, Rectangle dstRect, boolean maintainAspectRatio) {
		Rectangle imgRect = image.getBounds();
		Point srcSize = new Point(imgRect.width, imgRect.height);
		Rectangle finalRect = null;
		if (maintainAspectRatio) {
			Point newSize = new Point(dstRect.width, dstRect.height);
			Point cSize = Point.scaleSize(srcSize, newSize);
			Point rectCenter = new Point(dstRect.x + dstRect.width / 2, dstRect.y + dstRect.height / 2);
			// The result is centred on dstRect, using integer halves. Example: dstRect
			// (10,10,100,100) and cSize 100x50 give (10,35,100,50).
			finalRect = new Rectangle(rectCenter.x - cSize.x / 2, rectCenter.y - cSize.y / 2, cSize.x, cSize.y);
		} else {
			finalRect = dstRect;
		}

		// The whole source image is always drawn, stretched into finalRect.
		gc.drawImage(image, 0, 0, srcSize.x, srcSize.y, finalRect.x, finalRect.y, finalRect.width, finalRect.height);

	}

}
