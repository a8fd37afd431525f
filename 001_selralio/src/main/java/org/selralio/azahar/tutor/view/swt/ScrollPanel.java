package org.selralio.azahar.tutor.view.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A <code>ScrollPanel</code> is a <code>Composite</code> that provides
 * a scrollable area.
 */
public class ScrollPanel extends ScrolledComposite {
  /**
   * Creates a <code>ScrollPanel</code>.
   *
   * @param parent The parent of the Composite.
   */
  public ScrollPanel(Composite parent) {
    this(parent, SWT.V_SCROLL);
  }

  /**
   * Creates a <code>ScrollPanel</code>.
   *
   * @param parent The parent of the composite.
   * @param style The composite style.
   */
  public ScrollPanel(Composite parent, int style) {
    super(parent, style);
    // With vertical scrolling the content is stretched to the panel width, otherwise to its
    // height. With both H_SCROLL and V_SCROLL only the width is expanded.
    setExpandHorizontal((style & SWT.V_SCROLL) != 0);
    setExpandVertical((style & SWT.V_SCROLL) == 0);
    // The listener field is initialized before this constructor body runs, even though it is
    // declared further down.
    addControlListener(scrollControlListener);
  }

  /**
   * Sets the ScrollPanel content.
   *
   * @param control The content.
   */
  public void setContent(Control control) {
    // getContent creates a placeholder when there is no content, so the previous content,
    // placeholder included, is always disposed. Callers must not reuse it.
    Control oldContent = getContent();
    if (oldContent != null && !oldContent.isDisposed()) {
      oldContent.dispose();
    }
    super.setContent(control);
    updateContentSize();
  }

  /**
   * Returns the content of the Scroller.
   *
   * @return The Content composite.
   */
  public Control getContent() {
    Control content = super.getContent();
    if (content == null) {
      content = new Composite(this, SWT.NONE);
      super.setContent(content);
    }
    return content;
  }

  /**
   * Updates the content size.
   */
  public void updateContentSize() {
    Rectangle clientArea = getClientArea();
    int style = getStyle();
    // A scrolled axis takes the preferred size, and the other axis is pinned to the client area so
    // the content wraps to it.
    int prefWidth = ((style & SWT.H_SCROLL) != 0) ? SWT.DEFAULT : clientArea.width;
    int prefHeith = ((style & SWT.V_SCROLL) != 0) ? SWT.DEFAULT : clientArea.height;
    Control child = getContent();
    if (child != null) {
      child.setSize(child.computeSize(prefWidth, prefHeith));
    }
  }

  private final ControlListener scrollControlListener = new ControlListener() {
    public void controlMoved(ControlEvent e) {
    }

    public void controlResized(ControlEvent e) {
      updateContentSize();
      tweakScroll();
    }
  };

  /**
   * Recalculates the enlargement and step behaviour of the scroll bar.
   */
  private void tweakScroll() {
    // Only one bar is tuned, and with both styles the horizontal one wins. A PICTO_SIZE of 40
    // gives steps of 20 and pages of 80.
    if ((getStyle() & SWT.H_SCROLL) != 0) {
      ScrollBar scrollBar = getHorizontalBar();
      scrollBar.setIncrement(SWTUtilities.PICTO_SIZE / 2);
      scrollBar.setPageIncrement(SWTUtilities.PICTO_SIZE * 2);
    } else if ((getStyle() & SWT.V_SCROLL) != 0) {
      ScrollBar scrollBar = getVerticalBar();
      scrollBar.setIncrement(SWTUtilities.PICTO_SIZE / 2);
      scrollBar.setPageIncrement(SWTUtilities.PICTO_SIZE * 2);
    }
  }
}
