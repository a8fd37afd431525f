/*
 * Draws a rounded surface that looks like a button, with colors that show whether it is pressed
 * (selected) and whether the mouse is over it. The canvas handles its own Paint, MouseEnter and
 * MouseExit events, and state changes call redraw. Each paint works out the fill and border colors
 * from bgColor and disposes the SWT Colors it creates before returning. Controls placed on the
 * surface can be registered, so that their enter, exit and up events are re-sent to the canvas's
 * own listeners. When buttonStyle is false, the pressed state shows as a 3-pixel ring over the
 * parent background instead of a darker fill.
 */
package org.selralio.azahar.tutor.view.swt.utils;

import java.util.HashSet;
import java.util.Set;

import org.selralio.azahar.tutor.swt.DefaultMetrics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public final class ButtonCanvas
extends Composite implements Listener
{

  /**
   * Only hoverColor gets a default here; bgColor is set by the constructor and must be non-null
   * before the first paint, because paint reads its components directly.
   */
  private RGB bgColor, borderColor, hoverColor = DefaultMetrics.COLOR_ORANGE;
  private boolean isPressed, isMouseHover;
  private boolean buttonStyle;
  private final MouseHoverListener hoverListener = new MouseHoverListener();
  /**
   * Holds every control passed to registerChild, including nested ones; MouseExit checks
   * event.item against this set.
   */
  private final Set childrenSet = new HashSet();

  /**
   * Creates the button canvas as a button-simulating-style.
   * @param parent
   * @param bgColor
   */
  public ButtonCanvas(final Composite parent, final RGB bgColor)
  {
    this(parent, bgColor, true);
  }

  /**
   * Creates the button canvas, either in button-simulating-style or not.
   * @param parent
   * @param bgColor
   * @param buttonStyle
   */
  public ButtonCanvas(final Composite parent, final RGB bgColor,
                      final boolean buttonStyle)
  {
    // NO_BACKGROUND stops SWT from clearing the area before painting, which is why paint fills the
    // whole client area itself first.
    super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
    this.bgColor = bgColor;
    this.borderColor = null;
    this.buttonStyle = buttonStyle;
    this.isPressed = false;
    this.isMouseHover = false;

    addListener(SWT.Paint, this);
    addListener(SWT.MouseEnter, this);
    addListener(SWT.MouseExit, this);
  }

  public void setSelection(final boolean isPressed)
  {
    // Redraws only when the state actually changes, so repeated calls with the same value cost
    // nothing.
    if (isPressed != this.isPressed)
    {
      this.isPressed = isPressed;
      redraw();
    }
  }

  public boolean isSelected(){
    return isPressed;
  }

  public void setColor(final RGB color)
  {
    // Takes effect at the next repaint, since no redraw is triggered here.
    this.bgColor = color;
  }

  public void setBorderColor(final RGB color)
  {
    this.borderColor = color;
  }

  public void handleEvent(final Event event)
  {
    switch (event.type)
    {
      case SWT.MouseEnter:
        if (!isMouseHover)
        {
          isMouseHover = true;
          redraw();
        }
        break;
      case SWT.MouseExit:
        // An exit clears the hover state only when event.item is not one of the registered
        // children.
        if (isMouseHover && !childrenSet.contains(event.item))
        {
          isMouseHover = false;
          redraw();
        }
        break;
      case SWT.Paint:
        paint(event.gc);
    }
  }

  private class MouseHoverListener implements Listener
  {
    public void handleEvent(final Event event)
    {
      switch (event.type)
      {
        case SWT.MouseEnter:
        case SWT.MouseExit:
        case SWT.MouseUp:
          // Passes the same Event object on to this canvas's listeners, so handleEvent sees the
          // MouseEnter and MouseExit; a MouseUp reaches only listeners that callers added to the
          // canvas.
          notifyListeners(event.type, event);
      }
    }
  }

  /**
   * Registers the passed control and its descendants as children of the
   * surface.
   * Registered controls will not trigger the removal of the hover state when the
   * mouse exits the control boundaries
   * @param control
   */
  public void registerChild(final Control control)
  {
    control.addListener(SWT.MouseEnter, hoverListener);
    control.addListener(SWT.MouseExit, hoverListener);
    control.addListener(SWT.MouseUp, hoverListener);
    childrenSet.add(control);

    // Only children that exist at this moment are registered, and a control added later needs its
    // own call.
    if (control instanceof Composite)
      for (final Control ctrl : ((Composite) control).getChildren())
        registerChild(ctrl);
  }

  private void paint(final GC gc)
  {
    final Rectangle rect = getClientArea();
    Color borderSWTColor = null;

    gc.setBackground(getParent().getBackground());
    gc.fillRectangle(rect);

    final Color bgSWTColor;

    if (!isPressed)
    {
      bgSWTColor = new Color(getDisplay(), bgColor);
      // Unpressed: the fill is bgColor and the border is each component halved, so (200,100,50)
      // gives a border of (100,50,25).
      borderSWTColor = new Color(getDisplay(), bgColor.red / 2, bgColor.green / 2, bgColor.blue / 2);
    }
    else
    {
      // Pressed: the fill is darker by a factor of 2.2, truncated, so (200,100,50) gives
      // (90,45,22); an explicit borderColor overrides the halved border only in this branch.
      final RGB rgb = new RGB((int) (bgColor.red / 2.2),
                              (int)(bgColor.green / 2.2),
                              (int)(bgColor.blue / 2.2));
      bgSWTColor = new Color(getDisplay(), rgb);
      final RGB border;
      if (borderColor != null)
        border = borderColor;
      else
        border = new RGB(bgColor.red / 2, bgColor.green / 2, bgColor.blue / 2);

      borderSWTColor = new Color(getDisplay(), border);
    }

    int borderSize = 0;

    // Outside button style, a pressed surface first fills entirely with the border color; the
    // inner rectangle drawn next, inset by 3, leaves a 3-pixel ring.
    if (isPressed && !buttonStyle)
    {
      borderSize = 3;
      gc.setBackground(borderSWTColor);
      gc.fillRoundRectangle(0, 0,
                            rect.width, rect.height,
                            DefaultMetrics.ARC_SIZE, DefaultMetrics.ARC_SIZE);
    }

    if (!buttonStyle)
      gc.setBackground(getParent().getBackground());
    else
      gc.setBackground(bgSWTColor);
    gc.fillRoundRectangle(borderSize, borderSize,
                          rect.width - (2 * borderSize), rect.height - (2 * borderSize),
                          DefaultMetrics.ARC_SIZE, DefaultMetrics.ARC_SIZE);

    // An outline is drawn when hovering (in hoverColor) or whenever no ring was painted (in the
    // border color); the size is reduced by 1 so the stroke stays inside the client area.
    if (isMouseHover || borderSize == 0)
    {
      final Color color;
      if (isMouseHover)
        color = new Color(getDisplay(), hoverColor);
      else
        color = borderSWTColor;

      gc.setForeground(color);
      gc.drawRoundRectangle(0, 0,
                            rect.width - 1, rect.height - 1,
                            DefaultMetrics.ARC_SIZE, DefaultMetrics.ARC_SIZE);

      // Only the hover color is disposed here, because the border color is disposed below along
      // with the fill.
      if (isMouseHover)
        color.dispose();
    }

    if (borderSWTColor.isDisposed() == false)
      borderSWTColor.dispose();
    if (bgSWTColor.isDisposed() == false)
      bgSWTColor.dispose();
  }
}
