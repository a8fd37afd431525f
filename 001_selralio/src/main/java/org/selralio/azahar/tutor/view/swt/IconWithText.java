/*
 * Stacks an Icon above a centered, wrapping label in one column and makes the pair act as one
 * widget. Mouse listeners and data are forwarded to both children, and selection changes the
 * background of the composite and the label. Each child also stores the composite under
 * OBJECT_INSTANCE, so a handler that gets an event from the icon or the label can find the owning
 * IconWithText.
 */
package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.swt.SWTImage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class IconWithText extends Composite
{

  /**
   * The IconWithText instance data
   */
  public static final String OBJECT_INSTANCE = "iconWithTextObject";

  private final Icon icon;
  private final Label textLabel;
  private boolean selected;
  /**
   * Background applied while the item is selected.
   */
  private Color bgSelectionColor = new Color(255, 102, 0);

  public IconWithText(Composite parent)
  {
    super(parent, SWT.NONE);

    GridLayout layout = new GridLayout(1, false);
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    setLayout(layout);

    icon = new Icon(this);
    GridData gridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
    gridData.widthHint = SWTUtilities.PICTO_SIZE;
    // The icon is fixed at PICTO_SIZE in both directions, and the size it requests from the loader
    // follows from that.
    gridData.heightHint = SWTUtilities.PICTO_SIZE;
    icon.setLayoutData(gridData);

    textLabel = new Label(this, SWT.CENTER | SWT.WRAP);
    gridData = new GridData(SWT.CENTER, SWT.BOTTOM, true, false);
    textLabel.setLayoutData(gridData);

    // Comes after both children exist, because the overridden setData forwards to them.
    this.setData(OBJECT_INSTANCE, this);

    // selected starts false, so this first call takes the parent's background.
    updateCompositeSelection();
  }

  public void addMouseListener(MouseListener listener)
  {
    super.addMouseListener(listener);
    icon.addMouseListener(listener);
    textLabel.addMouseListener(listener);
  }

  public void removeMouseListener(MouseListener listener)
  {
    super.removeMouseListener(listener);
    icon.removeMouseListener(listener);
    textLabel.removeMouseListener(listener);
  }

  public void setData(String key, Object value)
  {
    super.setData(key, value);
    icon.setData(key, value);
    textLabel.setData(key, value);
  }

  public void setData(Object data)
  {
    super.setData(data);
    icon.setData(data);
    textLabel.setData(data);
  }

  public void setIconImageData(SWTImage data)
  {
    // Icon.setImageData does not repaint by itself, so each icon setter here calls redraw.
    icon.setImageData(data);
    icon.redraw();
  }

  public SWTImage getIconImageData()
  {
    return icon.getImageData();
  }

  public void setIconColor(org.selralio.azahar.core.ui.Color bgColor)
  {
    icon.setBackgroundColor(bgColor);
    icon.redraw();
  }

  public org.selralio.azahar.core.ui.Color getIconColor()
  {
    return icon.getBackgroundColor();
  }

  public void setText(String text)
  {
    // SWT refuses a null text; a picto without text shows none.
    textLabel.setText(text != null ? text : "");
  }

  public String getText()
  {
    return textLabel.getText();
  }

  public void setSelection(boolean value)
  {
    // Repeated calls with the same value skip the color update.
    if (value != selected)
      {
        selected = value;
        updateCompositeSelection();
      }
  }

  public boolean getSelection()
  {
    return selected;
  }

  private void updateCompositeSelection()
  {
    org.eclipse.swt.graphics.Color bgColor;
    if (selected)
      bgColor = SWTUtilities.createColor(bgSelectionColor);
    else
      bgColor = getParent().getBackground();
    setBackground(bgColor);
    SWTUtilities.disposeResource(bgColor);
  }

  /**
   * Overridden so every background change, including the one from updateCompositeSelection, also
   * reaches the label, while the icon keeps painting its own background.
   */
  public void setBackground(org.eclipse.swt.graphics.Color color)
  {
    super.setBackground(color);
    textLabel.setBackground(color);
  }
}
