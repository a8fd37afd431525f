package org.selralio.azahar.tutor.view.swt.help;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Instanciable helper class para montar/destruir tooltips de ayuda
 */
public class ToolTipShell
{
	/** El tooltip de texto que se mostrara */
	private final Shell shell;

	/**
	 * Constructor
	 * 
	 * @param parent El control al que relacionar el tooltip
	 * @param text El texto del tooltip a mostrar
	 * @param loc La posicion del tooltip
	 * @param size El ancho del tooltip. Si el tooltip es mas ancho que size entonces se hara multilinea
	 */
	public ToolTipShell( Shell parent, String text, Point loc, int size )
	{
		// SWT.TOOL gives a small-trim window owned by the parent shell.
		shell = new Shell( parent, SWT.TOOL ); 
		
		final Display display = shell.getDisplay();
		shell.setBackground( display.getSystemColor( SWT.COLOR_INFO_BACKGROUND ) );
		
		// no shell mouse events if label gets mouse focus
		shell.addMouseListener( mouseListener );
		shell.addMouseMoveListener( mouseMoveListener );
		
		// Losing activation closes the tooltip, e.g. when switching to another window.
		shell.addShellListener( shellListener );
		GridLayout layout = new GridLayout( 1, true );
		layout.marginWidth=2;
		layout.marginHeight=2;
		shell.setLayout( layout );
		
		Label label = new Label(shell, SWT.WRAP );
		label.setForeground( display.getSystemColor( SWT.COLOR_INFO_FOREGROUND ) );
		label.setBackground( display.getSystemColor( SWT.COLOR_INFO_BACKGROUND ) );

		// the label also lets the tooltip be dragged or closed
        label.addMouseListener( mouseListener );
        // The label covers most of the shell, so it needs the same listeners for dragging and
        // closing to work.
        label.addMouseMoveListener( mouseMoveListener );
		label.setText( text );
		// A width hint of size with a default height makes long text wrap at that width and grow
		// downward.
		label.setLayoutData( new GridData( size, -1 ) );
		
		// Packing first gives the real height used by the bottom check.
		shell.pack();

		/*
		 * Minima correccion, hacer que el tooltip nunca se pinte debajo el 
		 * borde inferior de su shell
		 */
		Point shellSize = shell.getSize();
		// The position is moved only when more than half the tooltip would fall below the parent
		// shell. The midpoint is then placed on the bottom edge, e.g. bottom 800 and height 60
		// give y = 770.
		int shellMidPointY = loc.y + ( shellSize.y / 2 );
		
		Rectangle parentBounds = parent.getBounds();
		int parentShellBottomY = parentBounds.y + parentBounds.height;
		
		if ( shellMidPointY > parentShellBottomY )
		{
			// This writes into the caller's Point.
			loc.y = parentShellBottomY - ( shellSize.y / 2 );
		}

		shell.setLocation( loc );
		shell.open();
	}

	/**
	 * Determina si el shell del tooltip ya se cerró
	 * 
	 * @return ¿Shell cerrado?
	 */
	public boolean isDisposed()
	{
		return shell.isDisposed();
	}
	
	/**
     * Cierra el tooltip
     */
    public void close()
    {
    	// Safe to call more than once, which both the click and the deactivation paths rely on.
    	if ( shell != null && !isDisposed() )
    	{
    		shell.close();
    	}
    }

	/**
	 * Position where the left mouse button was pressed, used to drag the
	 * tooltip; null while the button is not pressed
	 */
	Point mouseClickPosition = null;
	
	/**
	 * Notifica que el tooltip se ha movido asi que en el mouseUp (que se notifica CON la ventana
	 * en su posicion final) no representara un click si no un drag.
	 */
	boolean dragged = false;
	
	/**
	 * drag the ToolTip with left mouse button
	 */
	private final MouseListener mouseListener = new MouseAdapter() {
		public void mouseDown( MouseEvent e ) {
			// Only the left button starts a drag.
			if ( e.button == 1 )
			{
				mouseClickPosition = new Point( e.x, e.y );
			}
		}

		/*
         * La implementamos para permitir cerrar el tooltip haciendo click en el
		 */
		public void mouseUp( MouseEvent e ) {
            if ( e.button == 1 ) 
            {
                mouseClickPosition = null;
                
				// A release after any movement only ends the drag. A release without movement
				// closes the tooltip.
				if ( dragged == true )
					dragged = false;
				else
					close();
            }
        }
	};

	private final MouseMoveListener mouseMoveListener = new MouseMoveListener() {
		public void mouseMove( MouseEvent e ) {
			if ( mouseClickPosition != null ) 
			{
				dragged = true;
				Point location = shell.getLocation();
				// The shell moves by the pointer's offset from the press point. The widget moves
				// with it, so that point stays under the pointer.
				location.x += e.x - mouseClickPosition.x;
				location.y += e.y - mouseClickPosition.y;
				shell.setLocation( location );
			}
		}
	};

	/**
	 * close ToolTip if focus is dropped (eg. alt-tab to other app/window)
	 */
	private final ShellListener shellListener = new ShellAdapter() {
		public void shellDeactivated( ShellEvent e )
		{
			close();
		}
	};

}
