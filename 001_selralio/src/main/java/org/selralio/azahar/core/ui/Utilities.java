/*
 * Builds SWT image data of one uniform colour in 24-bit direct-colour form, with each row padded
 * to 4 bytes. The public factories check that the colour, alpha and size values are in range and
 * wrap the data in a TransparentImage. TransparentImage returns that data unchanged at its own
 * size and a scaled copy at any other size. Screen uses createUniformImageData for its grey
 * overlay.
 */
package org.selralio.azahar.core.ui;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.selralio.azahar.core.ui.swt.SWTImage;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * A class providing some utility methods
 *
 */
public class Utilities {
	/**
	 * Red is read from the high byte, green from the middle byte and blue from the low byte of
	 * each 24-bit pixel.
	 */
	private static final PaletteData PALETTE = new PaletteData(0x00FF0000, 0x0000FF00, 0x000000FF);

	Utilities() {
		super();
	}

	/**
	 * Create a new transparent image.
	 *
	 * @param color must not be <code>null</code>
	 */
	public static Image createTransparentImage(Color color, int alpha, int width, int height){
		if (color == null)
			throw new IllegalArgumentException();
		return Utilities.createTransparentImage(color.r, color.g, color.b, alpha, width, height);
	}

	/**
	 * Create a new transparent image.
	 */
	public static Image createTransparentImage(int r, int g, int b, int alpha, int width, int height){
		// Each channel and alpha must be in 0..255; a width or height of zero is accepted.
		if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255 || alpha < 0 || alpha > 255
				|| width < 0 || height < 0)
			throw new IllegalArgumentException();

		return new TransparentImage(r, g, b, alpha, width, height);
	}

	static ImageData createUniformImageData(int r, int g, int b, int alpha, int width, int height) {
		// Example: width 5 needs 15 bytes, and (15 + 3) / 4 * 4 = 16, so each row carries 1
		// padding byte.
		int pad = (3 * width + 3) / 4 * 4; // padded to lines of 4 bytes
		byte[] imageData = new byte[pad * height];
		for (int y = 0; y < height; y++) {
			int index = y * pad;
			int last = index + 3 * width;
			for (int x = index; x < last;) {
				imageData[x++] = (byte)r;
				imageData[x++] = (byte)g;
				imageData[x++] = (byte)b;
			}
			last = index + pad;
			// Starts just after the row's last pixel byte and zeroes the padding bytes up to the
			// end of the row.
			for (int x = last - pad + 3 * width; x < last; x++) {
				imageData[x] = 0;
			}
		}
		// The scanline pad of 4 here must match the row padding used to fill the array.
		ImageData result = new ImageData(width, height, 24, Utilities.PALETTE, 4, imageData);
		result.alpha = alpha;
		return result;
	}

	private static class TransparentImage extends SWTImage {
		/**
		 * The URL of the working directory is handed to the SWTImage constructor; it stays null if
		 * the conversion fails.
		 */
		private static final URL DUMB_URL = getDumbUrl();
		final ImageData data;

		public TransparentImage(int r, int g, int b, int alpha, int width, int height){
			super(TransparentImage.DUMB_URL);
			this.data = createUniformImageData(r, g, b, alpha, width, height);
		}

		public ImageData getImageData(int width, int height) {
			// scaledTo returns a new, scaled copy of the data, so the stored data is never
			// resized.
			if (width == this.data.width && height == this.data.height)
				return this.data;

			return this.data.scaledTo(width, height);
		}

		public Point getSize() {
			return new Point(this.data.width, this.data.height);
		}

        private static URL getDumbUrl() {
            URL dumbUrl = null;
            File userDir = new File(System.getProperty("user.dir"));
            try {
                dumbUrl = userDir.toURI().toURL();
            } catch (MalformedURLException e) {
                // do nothing
            }
            return dumbUrl;
       }

	}

}
