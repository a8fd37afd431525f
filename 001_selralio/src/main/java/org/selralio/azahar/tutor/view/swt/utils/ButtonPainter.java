package org.selralio.azahar.tutor.view.swt.utils;

import org.selralio.azahar.core.ui.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

/**
 * Class which paints an image in a button.
 * It requires to expect a button as it paints on the button but won't layout the painted image
 * as it doesn't affect the button.
 */
public class ButtonPainter
implements PaintListener, DisposeListener
{
  /**
   * Both images are owned by this painter and disposed with the button.
   */
  private final Image image, disabledImage;

  /**
   * Creates a new painter for the passed button and image. The image will be disposed off
   * on the button's dispose event.
   * @param button
   * @param image
   */
  public ButtonPainter(final Button button, final Image image)
  {
    button.addPaintListener(this);
    button.addDisposeListener(this);

    this.image = image;
    // A greyed copy that is drawn while the button is disabled.
    this.disabledImage = new Image(image.getDevice(), image, SWT.IMAGE_DISABLE);
  }

  public void paintControl(final PaintEvent e)
  {
    final Control control = (Control)e.widget;
    final Rectangle bounds = control.getBounds();
    final Rectangle imgRect = image.getBounds();
    // Centred on the widget's bounds, e.g. width 40 and image 16 gives x = 12. An image larger
    // than the button gets a negative offset.
    final Point position = new Point((bounds.width - imgRect.width) / 2, (bounds.height - imgRect.height) / 2);
    if (control.isEnabled())
    {
      if (!image.isDisposed())
        e.gc.drawImage(image, position.x, position.y);
    }
    else
      if (!disabledImage.isDisposed())
        e.gc.drawImage(disabledImage, position.x, position.y);
  }

  /**
   * Runs once when the button is disposed, releasing the passed image too.
   */
  public void widgetDisposed(final DisposeEvent e)
  {
    if (image != null && !image.isDisposed())
      image.dispose();
    if (disabledImage != null && !disabledImage.isDisposed())
      disabledImage.dispose();
  }
}
