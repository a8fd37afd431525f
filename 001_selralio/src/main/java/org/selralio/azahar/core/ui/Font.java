/*
 * Wraps an SWT font. Callers give heights in pixels, and SWT gets them in points, converted
 * through the default display's vertical DPI, which is read once and cached in a static field.
 * Each single style flag maps onto the matching SWT style, so a combined value such as BOLD |
 * ITALIC falls back to NORMAL in both directions. Each static loader creates a GC on the
 * component's screen, uses it to measure or build a font, and disposes it before returning.
 */
package org.selralio.azahar.core.ui;

import org.selralio.azahar.ui.swt.SWTUtil;
import org.eclipse.swt.widgets.Display;

public final class Font {

	private final static String DEFAULT_FONT = "Arial";
	public final static int NORMAL = 1;
	public final static int BOLD = 2;
	public final static int ITALIC = 4;
	private static Point dpi;
	final org.eclipse.swt.graphics.Font font;

	Font(org.eclipse.swt.graphics.Font font) {
		this.font = font;
	}

	public Font(String name, int height) {
		this(name, height, NORMAL);
	}
	
	public Font(String name, int height, int style) {
		if(name == null || height <= 0) {
			throw new IllegalArgumentException();
		}
		
		// The pixel height is converted to points first; at 96 dpi a 16-pixel request becomes 16 *
		// 72 / 96 = 12 points.
		font = new org.eclipse.swt.graphics.Font(Display.getDefault(), name, pixelsToDots(height), toSWTStyle(style));
		
	}
	
	public String getName() {
		return font.getFontData()[0].getName();
	}

	public int getHeight() {
		return dotsToPixels(font.getFontData()[0].getHeight());
	}

	public int getStyle() {
		return fromSWTStyle(font.getFontData()[0].getStyle());
	}

	public void dispose() {
		// Disposal is skipped for the system font that GC holds, so the other holders of it keep a
		// live font.
		if (!font.equals(GC.systemFont)) {
			font.dispose();
		}
	}

	public boolean isDisposed() {
		return font.isDisposed();
	}

	private static int toSWTStyle(int style) {
		switch(style) {
		case BOLD:
			return org.eclipse.swt.SWT.BOLD;

		case ITALIC:
			return org.eclipse.swt.SWT.ITALIC;

		default:
			return org.eclipse.swt.SWT.NORMAL;
		}
	}

	private static int fromSWTStyle(int style) {
		switch(style) {
		case org.eclipse.swt.SWT.BOLD:
			return BOLD;

		case org.eclipse.swt.SWT.ITALIC:
			return ITALIC;

		default:
			return NORMAL;
		}
	}

	private static int dotsToPixels(int dots) {
		if(dpi == null) {
			getDPI();
		}
		// Integer division truncates, so a round trip can lose a pixel: at 96 dpi, 15 pixels
		// become 11 points, which come back as 14 pixels.
		return dots * dpi.y / 72;
	}

	private static int pixelsToDots(int pixels) {
		if(dpi == null) {
			getDPI();
		}
		return pixels * 72 / dpi.y;
	}

	private static void getDPI() {
		final Display display = Display.getDefault();
		// syncExec runs the query on the display thread and waits for it, so dpi is set when the
		// caller reads it.
		display.syncExec(new Runnable() {

			public void run() {
				dpi = new Point(display.getDPI().x, display.getDPI().y);
			}
		});
	}

	public static Font loadFont(Component component, String text, int width, int height) {
		GC gc = component.getScreen().createGC(component);
		Font result = gc.getSystemFont();
		result = new Font(DEFAULT_FONT, result.getHeight());
		gc.setFont(result);
		if(width <= 0 || height <= 0 || text == null || text.length() == 0) {
			gc.dispose();
			return result;
		}

		Point textArea = gc.stringExtent(text);
		// The smaller scale factor keeps the text within both limits; text measuring 200x20 into a
		// 100x40 box gives min(0.5, 2.0) = 0.5.
		float ratio = Math.min((float)width / textArea.x, (float)height / textArea.y);
		int fontHeight = result.getHeight();
		// For height 12 and ratio 0.5 this gives floor(6) + 1 = 7.
		int newHeight = (int)Math.floor(fontHeight * ratio) + 1;

		gc.dispose();
		if(newHeight != fontHeight) {
			// The first font is disposed only when it is replaced; otherwise the caller receives
			// it and must dispose it.
			result.dispose();
			result = new Font(DEFAULT_FONT, newHeight);
		}
		return result;
	}
	
	public static Font loadFont(Component component, String text, int height) {
		GC gc = component.getScreen().createGC(component);
		Font result = new Font(SWTUtil.loadFont(gc.getNativeGC(), text, height));
		gc.dispose();
		return result;
	}
	
	public static int calcFontHeight(Component component, String text, int height) {
		GC gc = component.getScreen().createGC(component);
		int fontHeight = SWTUtil.calcFontHeight(gc.getNativeGC(), text, height);
		gc.dispose();
		return fontHeight;
	}
	
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	public static Font loadDefaultFont(int fontHeight) {
		return new Font(DEFAULT_FONT, fontHeight);
	}
}
