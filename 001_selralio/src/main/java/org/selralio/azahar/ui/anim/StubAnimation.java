package org.selralio.azahar.ui.anim;

import org.eclipse.swt.graphics.GC;

/**
 * <Tt>Animation</Tt> vac&iacute;a que no dibuja nada.
 */
public class StubAnimation extends Animation
{
    /**
     * Constructor.
     * @param duration longitud en milisegundos.
     */
    public StubAnimation (int duration)
    {
        // Keeps only the duration; every callback is empty, so nothing is drawn.
        super (duration);
    }

    /**
     * @see Animation#onInit()
     */
    public void onInit ()
    {
    }

    /**
     * @see Animation#onFinish()
     */
    public void onFinish ()
    {
    }

    /**
     * Dibuja un frame.
     */
    public void drawFrame (GC gc, int timeValue)
    {
    }
}
