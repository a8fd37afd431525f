/*
 * Paints a color swatch over the whole client area: the chosen color when the canvas is enabled, a
 * black box crossed by two red diagonals when no color is set, and the widget background when
 * disabled.
 */
package org.selralio.azahar.tutor.view.swt.utils;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class ColorCanvas
extends Canvas implements PaintListener
{
  private Color current;

  public ColorCanvas(final Composite parent, final int style)
  {
    super(parent, style);
    addPaintListener(this);
  }

  public void setColor(final Color color)
  {
    // The comparison is by reference, so a distinct Color object with equal values still causes a
    // redraw.
    if (color != current)
    {
      current = color;
      redraw();
    }
  }

  public Color getColor()
  {
    return current;
  }

  public void paintControl(final PaintEvent e)
  {
    final Rectangle ca = getClientArea();
    // The client area is reset to origin 0,0, because GC drawing coordinates are relative to the
    // canvas itself.
    ca.x = 0;
    ca.y = 0;
    if (isEnabled())
    {
      if (current != null)
      {
        final org.eclipse.swt.graphics.Color bgColor = new org.eclipse.swt.graphics.Color(e.display, current.r, current.g, current.b);
        e.gc.setBackground(bgColor);
        e.gc.fillRectangle(ca);
        // The temporary SWT Color is disposed as soon as the fill is done, because one is created
        // on every paint.
        bgColor.dispose();
      }
      else
      {
        e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
        e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_RED));
        // Integer division sets the cross lines' width to one fifth of the color box size.
        e.gc.setLineWidth(SWTUtilities.COLOR_BOX_SIZE / 5);
        e.gc.fillRectangle(ca);
        e.gc.drawLine(0, 0, ca.width, ca.height);
        e.gc.drawLine(ca.width, 0, 0, ca.height);
      }
    }
    else
    {
      e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
      e.gc.fillRectangle(ca);
    }
  }
}
