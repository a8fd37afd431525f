package org.selralio.azahar.ui.swt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.selralio.azahar.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Clase con métodos estáticos de ayuda para la implementación de
 * interfaces de usuario SWT.
 */
public class SWTUtil{

	public static final String DEFAULT_FONT = "Arial";

	/**
	 * Centra el shell indicado conforme al monitor por defecto.
	 * @param shell Shell a centrar. ¡No nulo!
	 */
	public static final void centerShell(final Shell shell){
		if (shell == null)
			throw new IllegalArgumentException("shell cannot be null");

		Rectangle centerRectangle;
		Monitor monitor = shell.getMonitor();
		
		/*
		 * En Windows CE se centra conforme a los límites completos
		 * del monitor; en el resto, conforme a su client area.
		 */
		if (Platform.getInstance().isWindowsCE())
			centerRectangle = monitor.getBounds();
		else
			centerRectangle = monitor.getClientArea();
		
		Rectangle shellRect = shell.getBounds();

		// Centers within the chosen rectangle using integer division. For example, an area at x=0
		// with width 240 and a 200-wide shell gives x = 0 + 40/2 = 20. A shell wider than the area
		// gets a negative offset.
		Point location = new Point(
				centerRectangle.x + (centerRectangle.width - shellRect.width) / 2,
				centerRectangle.y + (centerRectangle.height - shellRect.height) / 2);
		shell.setLocation(location);
	}

	/**
	 * Libera el recurso SWT indicado.
	 * @param resource Recurso SWT a liberar.
	 */
	public static final void disposeResource(final Resource resource){
		// Null and already disposed resources are ignored, so this may be called more than once on
		// the same resource.
		if (resource == null || resource.isDisposed())
			return;

		resource.dispose();
	}

	/**
	 * Escribe la imagen procedente en formato PNG en el archivo indicado.
	 * @param image Imagen a escribir. ¡No nulo!
	 * @param filePath Ruta del archivo de salida. ¡No nulo!
	 * @return True y hubo conformidad.
	 */
	public static boolean writeImage(final Image image, final String filePath){
		if (image == null || filePath == null)
			throw new IllegalArgumentException("arguments cannot be null.");
		
		boolean result = true;
		
		ImageLoader loader = new ImageLoader();
		// Only the single frame returned by getImageData is written. The logical screen is sized
		// to match that frame.
		loader.data = new ImageData[] {image.getImageData()};
		loader.logicalScreenHeight = loader.data[0].height;
		loader.logicalScreenWidth = loader.data[0].width;
        try {
			OutputStream os = new FileOutputStream(new File(filePath));
			try {
				loader.save(os, SWT.IMAGE_PNG);
			} finally {
				os.close();
			}
		} catch (FileNotFoundException e) {
			// False only when the output file cannot be opened or created.
			result=false;
		} catch (IOException e) {
		}
		
		return result;
	}

	/**
	 * Carga y devuelve una fuente SWT, <i>Arial</i>, que se
	 * adapta a la altura indicada siempre que la medida del texto
	 * procedente <b>no sea nula</b>, <i>vacío</i> o cero.
	 * @return Devuelve el objeto fuente cargado y que encaja en
	 * la medida procedente si la tenemos, en caso contrario
	 * devuelve la fuente por defecto.
	 */
	public static Font loadFont(final GC gc, String text, final int height) {
		// The text is measured at 9 points as a reference, and the size is then scaled linearly to
		// the wanted pixel height.
		int fontHeight = 9;
		Font result = new org.eclipse.swt.graphics.Font(gc.getDevice(),
				DEFAULT_FONT, fontHeight, SWT.NORMAL);
		
		gc.setFont(result);
		
		if ((height <= 0) || (text == null || text.length() == 0))
			/* si no tenemos una medida y/o el texto es nulo/vacío
			 * entonces devolvemos la fuente por defecto que hemos
			 * cargado anteriormente. */
			return result;
		
		Point textArea = gc.stringExtent(text);
		float ratio = (float)height/(float)textArea.y;
		
		// Example: a height of 30 with text measuring 15 px at 9 points gives a ratio of 2.0, and
		// floor(18) + 1 = 19 points. The +1 means the result is always one point above the floored
		// product.
		fontHeight = (int)(Math.floor(fontHeight*ratio)+1);
		// The font is rebuilt only when the scaled size differs from 9. The caller owns the
		// returned font and must dispose it.
		if (fontHeight != 9) {
			result.dispose();
			result = new org.eclipse.swt.graphics.Font(gc.getDevice(),
					DEFAULT_FONT, fontHeight, SWT.NORMAL);
			gc.setFont(result);
		}
		return result;
	}

	/**
	 * Calcula la altura óptima, en puntos, que necesita la fuente por defecto
	 * de la interfaz (SWT) para que el contenido del texto quepa en la
	 * altura en pixels indicada. Esto es muy útil para calcular, por ejemplo,
	 * la altura de la fuente de un botón SWT y que el texto no se salga
	 * de la pantalla.
	 * @param gc Contexto gráfico a usar.
	 * @param text Texto.
	 * @param desiredHeight Altura máxima deseada del contenido del texto en pixels.
	 * @return Altura óptima en puntos.
	 */
	public static int calcFontHeight(final GC gc, final String text,
			final int desiredHeight){
		int fontHeight = 9;
		Font auxFont = new org.eclipse.swt.graphics.Font(gc.getDevice(),
				DEFAULT_FONT, fontHeight, SWT.NORMAL);
		Font previousFont = gc.getFont();
		gc.setFont(auxFont);
		Point textArea = gc.stringExtent(text);
		// Uses the same scaling as loadFont, but only the number is returned, and the temporary
		// 9-point font is disposed here.
		float ratio = (float)desiredHeight/(float)textArea.y;
		fontHeight = (int)(Math.floor(fontHeight*ratio)+1);
		gc.setFont(previousFont);
		auxFont.dispose();

		return fontHeight;
	}

	/**
	 * Devuelve la fuente por defecto de la aplicación
	 * con la altura indicada en puntos.
	 * @param fontHeight Altura de la fuente en puntos.
	 * @return Fuente ya cargada.
	 */
	public static Font loadDefaultFont(final int fontHeight) {
		// A new font is created on every call. It belongs to the caller, who must dispose it.
		return new org.eclipse.swt.graphics.Font(Display.getDefault(),
				DEFAULT_FONT, fontHeight, SWT.NORMAL);
	}
}
