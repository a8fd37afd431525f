package org.selralio.azahar.tutor.view.swt.help;

import java.net.URL;

import org.selralio.azahar.core.ui.swt.SWTImage;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Class for any help-associated utils
 */
public class HelpIconStuff		
{
	/*
	 * Path al SVG que define el icono de la ayuda
	 */
	public static final String HELP_ICON_RESOURCE = "res/help.svg";
	
	/*
	 * Separador debido a que en los combobox la imagen se pega contra el texto
	 */
	public static final String SPACE_SEPARATOR = "  ";
	
	/*
	 * Tooltip que siempre es unico, al mostrar uno se ocultara el anterior
	 */
	private static ToolTipShell uniqueTooltipInstance = null;

	/*
	 * Datakeys usados para asociar al control el texto de ayuda, el rectangulo asociado
	 * al icono y el tooltip que usa esa ayuda
	 */
	public static final String DATAKEY_HELP_STRING = "help_string";
	/**
	 * These keys are stored with setData on each control that has help attached.
	 */
	private static final String DATAKEY_HELP_ICON_RECT = "help_icon_rect";
	private static final String DATAKEY_TOOLTIP_SHELL = "tooltip_shell";
	private static final String DATAKEY_HELP_ADJUST_TO_PARENT = "help_adjust_to_parent";
	
	/**
	 * Calcula el tamano del icono de ayuda a partir del tamano de la
	 * fuente del sistema
	 * 
	 * @return Tamano del icono de ayuda
	 */
	public static final int getHelpIconSize()
	{
		// Display.getCurrent() is null off the UI thread, so this must be called from the UI
		// thread.
		FontData[] fonts = Display.getCurrent().getSystemFont().getFontData();
		
		// Only the first FontData is used, and its point height is taken as pixels, e.g. a 9-point
		// font gives an 11 px icon.
		int size = fonts[0].getHeight() + 2;
		
		return size;
	}	
	
	/**
	 * Define la imagen de ayuda a usar
	 */
	private static Image helpIconImage;
	
	/**
	 * Define la imagen de ayuda a usar cuando el control padre está deshabilitado
	 */
	private static Image helpIconImageDisabled;
	
	/**
	 * Obtiene la imagen de ayuda del pool de recursos
	 * 
	 * @return Imagen de ayuda
	 */
	private static Image getHelpIconImage()
	{
		// Built once and shared by every control. The size is fixed by the system font at the
		// first call.
		if ( helpIconImage == null )
		{
			final URL imageURL = HelpIconStuff.class.getClassLoader().getResource( HELP_ICON_RESOURCE );

			final SWTImage image = (SWTImage)org.selralio.azahar.core.ui.Image.loadImage( imageURL );
			
			final int size = getHelpIconSize();
			// The image is rasterized at the target size and then scaled so the result is exactly
			// size x size.
			final ImageData imgData = image.getImageData( size, size );
			helpIconImage = new Image(Display.getCurrent(), imgData.scaledTo( size, size ) );
		}
		
		return helpIconImage;
	}
	
	/**
	 * Obtiene la imagen de ayuda que se usara como overlay cuando el control
	 * padre esta deshabilitado
	 * 
	 * @return Imagen deshabilitada
	 */
	private static Image getHelpIconImageDisabled()
	{
		if ( helpIconImageDisabled == null )
		{
			final Image image = getHelpIconImage();
			// Derived from the enabled image, so both have the same size and position.
			helpIconImageDisabled = new Image( Display.getCurrent(), image, SWT.IMAGE_DISABLE );
		}
		return helpIconImageDisabled;
	}
	
	/**
	 * Modifier for paint event, it draws the help icon in the top right corner  
	 */
	public static final PaintListener drawHelpIcon = new PaintListener()
	{
		public void paintControl( PaintEvent e )
		{
			final Control control = (Control)e.widget;
			
			// si no hay control geometria que dibujar...
            if ( control == null || control.isDisposed() )
            {
            	// Nothing is drawn for a disposed control, and no icon rectangle is stored for it.
            	return;
            }
            
            // obtengo el rectangulo del icono de ayuda
            final Rectangle imageRect = helpIconRectangle( control );
            // The rectangle is cached for the hit test in mouseUp. Before the first paint there is
            // none, so clicks are ignored.
            control.setData( DATAKEY_HELP_ICON_RECT, imageRect );
            
            // lo dibujo si esta habilitado o usado el overlay si esta deshabilitado
            if ( control.isEnabled() )
            {
            	// Coordinates are relative to the control, so the icon is drawn at its right edge.
            	e.gc.drawImage( getHelpIconImage(), imageRect.x, imageRect.y );
            }
            else
            {
            	e.gc.drawImage( getHelpIconImageDisabled(), imageRect.x, imageRect.y );
            }
		}
	};
	
	/**
	 * Listener del raton: Muestra el tooltip del control que se clike-e si se ha 
	 * clikeado su icono de ayuda. Ademas, en este mismo listener, si estabamos 
	 * mostrando un tooltip previo lo cerramos (ya no es valido) para poder 
	 * settear el nuevo. Para todo esto el control usa los datos
	 * "HelpIconStuff.DATAKEY_TOOLTIP_SHELL" y el rectangulo del icono de ayuda
	 * "HelpIconStuff.DATAKEY_HELP_ICON_RECT"
	 */
	private static final MouseListener mouseListenerHelpIcon = new MouseAdapter()
	{
		/*
		 * @see MouseAdapter.mouseUp(MouseEvent)
		 */
		public void mouseUp( MouseEvent e )
		{
			final Control control = (Control)e.widget;
			final Rectangle imageRect = (Rectangle)control.getData( DATAKEY_HELP_ICON_RECT );

			// se ha pulsado el area de ayuda?
			if ( imageRect == null || !imageRect.contains( e.x, e.y ) )
			{
				// Clicks outside the icon leave any open tooltip as it is.
				return;
			}
			
			// obtengo el texto de ayuda y el tooltip si lo hubiere
			final String helpString = (String)control.getData( DATAKEY_HELP_STRING );
			ToolTipShell tooltip = (ToolTipShell)control.getData( DATAKEY_TOOLTIP_SHELL );
							
			// Hay un tooltip asociado a este control??  
			if ( tooltip != null )
			{
				// ya no sera valido, lo quito
				control.setData( DATAKEY_TOOLTIP_SHELL, null );  
				
				// lo cierro (por si acaso no lo habia hecho ya)
				if ( ! tooltip.isDisposed() )
				{
					// A stale tooltip is cleared from this control even when no help text is set
					// anymore.
					tooltip.close();
				}
			}
			
			// Hay un unico tooltip global? si es asi, destruyo el actual puesto que
			// como se mostrara uno nuevo ya no sera valido...
			if ( uniqueTooltipInstance != null )
			{
				// lo cierro (por si acaso no lo habia hecho ya)
				if ( ! uniqueTooltipInstance.isDisposed() )
				{
					// At most one tooltip is open at a time across all controls.
					uniqueTooltipInstance.close();
				}
				
				uniqueTooltipInstance = null;
			}
			
			// hay un texto? pues lo muestro
			if ( helpString != null )
			{
				// establezco la posicion del tooltip de forma que este justo debajo
				// del icono de ayuda, y con el ancho minimo a lo sumo ancho del control 
				final Point controlSize = control.getSize();
				
				// dependiendo del indicador para ajustar al padre, el tooltip se
				// mostrara a lo ancho el panel padre
				Point location;
				int size;
				
				Boolean adjustToParent = (Boolean) control.getData( DATAKEY_HELP_ADJUST_TO_PARENT );
				
				/*  Ajustar el tooltip al ancho del panel padre?  */
				if ( adjustToParent != null && adjustToParent  )
				{
					final Composite composite = control.getParent();
					final Point parentSize = composite.getSize();
					final Point controlLoc = control.getLocation();
					
					// The tooltip starts at the parent's left edge, one pixel below the icon. The
					// control's y within the parent locates the icon.
					location = composite.toDisplay( 0,  controlLoc.y + imageRect.y + imageRect.height + 1 );
					// The width is at least COMBO_WIDTH, even for a narrow parent or control.
					size = Math.max( parentSize.x, SWTUtilities.COMBO_WIDTH );
				}
				else
				{
					/*  Comportamiento default, ajustar el ancho del tooltip al del control  */
					location = control.toDisplay( 0, imageRect.y + imageRect.height + 1 );
					size = Math.max( controlSize.x, SWTUtilities.COMBO_WIDTH );
				
				}

				// muestro el nuevo tooltip
				tooltip = new ToolTipShell( control.getShell(), helpString, location, size );
				// The tooltip is kept both on the control and in the static field, so the next
				// click on any help icon closes it.
				control.setData( DATAKEY_TOOLTIP_SHELL, tooltip );
				uniqueTooltipInstance = tooltip;
			}
		}
	};
	
	/**
	 * Indica al control cual es su texto de ayuda; sin el, el icono de ayuda
	 * no mostrará el tooltip
	 * 
	 * @param control Control del que asociar el texto de ayuda
	 * @param helpString Texto de ayuda (null para anular)
	 */
	public static void associateHelpToControl( Control control, String helpString )
	{
	    associateHelpToControl(control, helpString, false);
	}
	
	/**
     * Indica al control cual es su texto de ayuda; sin el, el icono de ayuda
     * no mostrará el tooltip
     * 
     * @param control Control del que asociar el texto de ayuda
     * @param helpString Texto de ayuda (null para anular)
     * @param adjustToParent Indica que el texto de ayuda, cuando se muestre, lo 
     *          hara ocupando a lo ancho todo el panel padre (en lugar de basarse
     *          en el tamano del propio control)
     */
    public static void associateHelpToControl( Control control, String helpString, boolean adjustToParent )
    {
        // asocio la ayuda con el control y le pongo los modificadores de evento de paint y click
        control.setData( DATAKEY_HELP_STRING, helpString );
        // A missing key reads back as null, which mouseUp treats the same as false.
        control.setData( DATAKEY_HELP_ADJUST_TO_PARENT, new Boolean(adjustToParent) );
        
        // The same listener instances are shared by every control. Per-control state lives only in
        // setData.
        control.addPaintListener( drawHelpIcon );
        control.addMouseListener( mouseListenerHelpIcon );
    }
	
	/**
	 * Obtiene el rectangulo donde se dibujara el icono de ayuda del control 
	 * 
	 * @param control Control del que obtener el rectangulo
	 * @return Rectangulo del icono de ayuda 
	 */
	private static Rectangle helpIconRectangle( Control control )
	{
		// Only width and height are used, because painting and hit testing are relative to the
		// control itself.
		final Rectangle bounds = control.getBounds();
		
		final int size = getHelpIconSize();
		int y;
		
		/*
		 * El icono de ayuda se va a alinear center-aligned con respecto a 
		 * la barra de titulo (que no es otra cosa que el banner superior del 
		 * control compuesto)
		 */
		if ( control instanceof Composite )
		{
			final Composite composite = (Composite)control;
			// clientArea.y is the height of the top trim. If it exceeds the icon, the icon is
			// centered in that banner, e.g. banner 21 and icon 11 give y = 5.
			final Rectangle clientArea = composite.getClientArea(); 
			
			/*
			 *       window                         clientArea     
			 * +----------------+       +------------+----+
			 * |                |       |  title     |    |
			 * |                | ----> +------------+----+
			 * |                |       |            |    |
			 * |                |       +------------+----+
			 * +----------------+
			 *
			 * --> Si la altura del cuadrado contenedor (y) es mayor que el tamano
			 *     del icono, quiere decir que aqui hay banner 	
			 * --> Entonces, colocare el icono de ayuda tratando de estar center-
			 *     aligned con ese cuadrado 
			 * --> Si no, no hay banner
			 */
			y = ( clientArea.y > size ) ? ( ( clientArea.y - size ) / 2 ) : 
											( ( clientArea.height - size ) / 2 );
		}
		else
		{
			/*
			 * No es un composite, asi que lo centramos verticalmente
			 * con respecto al propio control
			 */
			y = ( bounds.height - size ) / 2;
		}
		
		// The icon is right-aligned: a 200 px wide control with an 11 px icon gives x = 189.
		return new Rectangle( bounds.width - size, y, size, size );
	}
}
