package org.selralio.azahar.core.ui.panel;

import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.Layout;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.Rectangle;
import org.selralio.azahar.core.ui.ScrollLayout;
import org.selralio.azahar.core.ui.component.Img;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.ui.events.ComponentAdapter;
import org.selralio.azahar.ui.events.ComponentEvent;
import org.selralio.azahar.ui.events.DisposeEvent;
import org.selralio.azahar.ui.events.DisposeListener;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

/**
 * Panel able to host a content {@link Panel} and scroll it.
 */
public class ScrollPanel extends EmptyPanel {

  private static final String LEFT_ARROW_IMAGE_FILENAME = Utils.DIR_ICONS + "arrowLeft.svg";
  private static final String RIGHT_ARROW_IMAGE_FILENAME = Utils.DIR_ICONS + "arrowRight.svg";
  private static final String UP_ARROW_IMAGE_FILENAME = Utils.DIR_ICONS + "arrowUp.svg";
  private static final String DOWN_ARROW_IMAGE_FILENAME = Utils.DIR_ICONS + "arrowDown.svg";
  private static final String LEFT_CLICKED_ARROW_IMAGE_FILENAME = Utils.DIR_ICONS + "arrowLeftc.svg";
  private static final String RIGHT_CLICKED_ARROW_IMAGE_FILENAME = Utils.DIR_ICONS + "arrowRightc.svg";
  private static final String UP_CLICKED_ARROW_IMAGE_FILENAME = Utils.DIR_ICONS + "arrowUpc.svg";
  private static final String DOWN_CLICKED_ARROW_IMAGE_FILENAME = Utils.DIR_ICONS + "arrowDownc.svg";

  public static final int HORIZONTAL = 1;
  public static final int VERTICAL = 2;

  private Image leftUpImage;
  private Image rightDownImage;
  private Image leftUpClickImage;
  private Image rightDownClickImage;
  private boolean arrowPressed;

  private Panel content;
  private int scrollType;
  private int arrowSize;
  private int movementStep;
  private Img leftUp;
  private Img rightDown;

  /**
   * Creates a new ScrollPanel instance..
   *
   * @param parent parent of the panel..
   */
  public ScrollPanel(Panel parent) {
    this(parent, HORIZONTAL);
  }

  /**
   * Creates a new ScrollPanel instance..
   *
   * @param parent     parent of the panel..
   * @param scrollType scrolling type; valid values are HORIZONTAL or VERTICAL.
   */
  public ScrollPanel(Panel parent, int scrollType) {
    this(parent, scrollType, -1);
  }

  /**
   * Creates a new ScrollPanel instance..
   *
   * @param parent     parent of the panel..
   * @param scrollType scrolling type; valid values are HORIZONTAL or VERTICAL.
   * @param arrowSize  size of the arrows..
   */
  public ScrollPanel(Panel parent, int scrollType, int arrowSize) {
    super(parent);

    ScreenConfiguration scrConfig = getScreen().getScreenConfiguration();
    // Default scroll distance per arrow click is half the default icon width; for example, a 48 px
    // icon gives 24 px per click.
    movementStep = scrConfig.getDefaultIconSize().x / 2;
    // Must run before createArrows and createLayout, because both choose their behaviour from
    // scrollType. Any value other than HORIZONTAL or VERTICAL throws IllegalArgumentException.
    setScrollType(scrollType);
    // A negative arrowSize means "derive it from the icon size": one third of the default icon
    // width, so a 48 px icon gives 16 px arrows.
    this.arrowSize = arrowSize >= 0 ? arrowSize : scrConfig.getDefaultIconSize().x / 3;
    createArrows();
    setLayout(createLayout());
    // The four arrow images are owned by this panel and released when it is disposed. The fields
    // are nulled afterwards so the disposed images are no longer referenced.
    addDisposeListener(new DisposeListener() {
      public void onComponentDisposed(DisposeEvent event) {
        disposeImage(leftUpImage);
        disposeImage(leftUpClickImage);
        disposeImage(rightDownImage);
        disposeImage(rightDownClickImage);
        leftUpImage = leftUpClickImage = null;
        rightDownImage = rightDownClickImage = null;
      }
    });
  }

  /**
   * Returns the content of this ScrollPanel..
   *
   * @return content of this ScrollPanel..
   */
  public Panel getContent() {
    checkComponent();
    return content;
  }

  /**
   * Set the content of this panel.
   * NB: the child component must be a child of this panel.
   *
   * @param content content of this ScrollPanel..
   */
  public void setContent(Panel content) {
    checkComponent();
    if (content != null) {
      // The content must already have been created as a child of this panel. Null is accepted and
      // clears the content.
      if (this != content.getParent()) {
        throw new IllegalArgumentException();
      }
    }
    if (content != this.content) {
      this.content = content;
      if (content != null) {
        content.addComponentListener(new ContentListener());
        content.moveBelow(null);
        // A new content always starts at its leading position, right after the leading arrow.
        resetScroll();
        updateArrowImages();
      }
      else {
        layout();
      }
    }
  }

  /**
   * Returns the size of the scrolling arrows.
   *
   * @return the arrowSize.
   */
  public int getArrowSize() {
    return arrowSize;
  }

  /**
   * Return the Components that represents the
   * arrows buttons..
   *
   * @return Components .. (never null)
   */
  public Component[] getArrows() {
    // A new array is built on each call: the leading (left/up) arrow first, then the trailing
    // (right/down) one.
    return new Component[]{leftUp, rightDown};
  }

  /**
   * Shows or hides the arrows.
   *
   * @param value <code>true</code> will show arrows..
   */
  public void showArrows(boolean value) {
    leftUp.setVisible(value);
    rightDown.setVisible(value);
  }

  /**
   * Sets the amount of pixels that the content is scrolled on each
   * arrow click.
   *
   * @param length number of pixels to scroll..
   */
  public void setMovementStep(int length) {
    movementStep = length;
  }

  /**
   * Set the distance to travel
   *
   * @param move vector distance to travel on each scroll step..
   */
  public void setMovementStep(Point move) {
    // Only the component along the scroll axis is used; the other one is ignored.
    if (scrollType == ScrollPanel.HORIZONTAL) {
      setMovementStep(move.x);
    }
    else {
      setMovementStep(move.y);
    }
  }

  /**
   * Returns ScrollPanel's client area, the bounds without the arrows.
   * @return the client area.
   */
  public Rectangle getClientArea() {
    // Coordinates are local to this panel. For example, with width 200 and arrowSize 16, the
    // horizontal area is x=16, width=168. The size is clamped to 0 when the arrows take more room
    // than the panel has.
    Rectangle result = getBounds();
    if (ScrollPanel.HORIZONTAL == scrollType) {
      result.x = arrowSize;
      result.y = 0;
      result.width = Math.max(result.width - (2 * arrowSize), 0);
    }
    else {
      result.x = 0;
      result.y = arrowSize;
      result.height = Math.max(result.height - (2 * arrowSize), 0);
    }
    return result;
  }

  /**
   * Inform if ScrollPanel will behave horizontally ou vertically.
   *
   * @param scrollType Valid values are HORIZONTAL or VERTICAL
   */
  private void setScrollType(int scrollType) {
    if (false == (scrollType == ScrollPanel.HORIZONTAL || scrollType == ScrollPanel.VERTICAL)) {
      throw new IllegalArgumentException();
    }
    this.scrollType = scrollType;
  }

  /**
   * Resets the scroll; the content is placed right after the leading arrow.
   */
  private void resetScroll() {
    if (content != null) {
      if (scrollType == ScrollPanel.HORIZONTAL) {
        content.setLocation(arrowSize, 0);
      }
      else {
        content.setLocation(0, arrowSize);
      }
    }
  }

  /**
   * Creates the layout manager for this panel.
   * @return Layout that will be use by this component..
   */
  private Layout createLayout() {
    return new ScrollLayout(scrollType == ScrollPanel.HORIZONTAL);
  }

  /**
   * Loads the arrow images and creates the arrow components.
   */
  private void createArrows() {
    if (scrollType == ScrollPanel.HORIZONTAL) {
      leftUpImage = Image.loadImage(LEFT_ARROW_IMAGE_FILENAME);
      rightDownImage = Image.loadImage(RIGHT_ARROW_IMAGE_FILENAME);
      leftUpClickImage = Image.loadImage(LEFT_CLICKED_ARROW_IMAGE_FILENAME);
      rightDownClickImage = Image.loadImage(RIGHT_CLICKED_ARROW_IMAGE_FILENAME);
    }
    else {
      leftUpImage = Image.loadImage(UP_ARROW_IMAGE_FILENAME);
      rightDownImage = Image.loadImage(DOWN_ARROW_IMAGE_FILENAME);
      leftUpClickImage = Image.loadImage(UP_CLICKED_ARROW_IMAGE_FILENAME);
      rightDownClickImage = Image.loadImage(DOWN_CLICKED_ARROW_IMAGE_FILENAME);
    }

    leftUp = new Img(this, null);
    leftUp.setBackground(getParent().getBackground());
    leftUp.setKeepAspectRatio(false);

    rightDown = new Img(this, null);
    rightDown.setBackground(getParent().getBackground());
    rightDown.setKeepAspectRatio(false);

    // The leading arrow moves the content by +movementStep, towards right/down. arrowPressed
    // blocks further clicks on either arrow until ScrollAnimation clears it at the end of the
    // animation, or scroll clears it at once when nothing can move.
    leftUp.addMouseListener(new MouseListener() {
      public void onMouseEvent(MouseEvent event) {
        if (false == arrowPressed) {
          arrowPressed = true;
          Point scrollMove = scrollType == HORIZONTAL ? new Point(movementStep, 0) :
                new Point(0, movementStep);
          leftUp.setEnabled(false);
          leftUp.setImage(leftUpClickImage);
          scroll(scrollMove.x, scrollMove.y);
        }
      }
    });

    // The trailing arrow moves the content by -movementStep, towards left/up, under the same
    // arrowPressed guard.
    rightDown.addMouseListener(new MouseListener() {
      public void onMouseEvent(MouseEvent event) {
        if (false == arrowPressed) {
          arrowPressed = true;
          Point scrollMove = scrollType == HORIZONTAL ? new Point(-movementStep, 0) :
                new Point(0, -movementStep);
          rightDown.setEnabled(false);
          rightDown.setImage(rightDownClickImage);
          scroll(scrollMove.x, scrollMove.y);
        }
      }
    });

    // No content exists yet, so enablement is left unchanged here and only the images are set to
    // match it.
    updateArrowImages();
    showArrows(true);
  }

  /**
   * Returns the location of content panel IF it was turned right after its
   * left/top (using coherent axis).
   *
   * @return location that the content label would have IF it was turned left/top
   */
  private Point getMinimumContentLocation() {
    // This is the lowest allowed location on the scroll axis. For example, with client width 168,
    // content width 400 and arrowSize 16: 168 - 400 + 16 = -216. When the content fits, the result
    // equals arrowSize, so no scrolling is possible. Without content it returns null.
    Point result = null;
    if (content != null) {
      Rectangle ca = getClientArea();
      Point contentSize = content.getSize();
      if (scrollType == ScrollPanel.HORIZONTAL) {
        result = new Point(Math.min(arrowSize, ca.width - contentSize.x + arrowSize), 0);
      }
      else {
        result = new Point(0, Math.min(arrowSize, ca.height - contentSize.y + arrowSize));
      }
    }
    return result;
  }

  private void updateArrowImages() {
    Point minLocation = getMinimumContentLocation();
    Point contentLocation = content != null ? content.getLocation() : null;

    // The leading arrow stays enabled while the content sits before its start position (below
    // arrowSize). The trailing arrow stays enabled while the content can still move towards
    // minLocation.
    if (minLocation != null && contentLocation != null) {
      if (scrollType == ScrollPanel.HORIZONTAL) {
        leftUp.setEnabled(contentLocation.x < arrowSize);
        rightDown.setEnabled(contentLocation.x > minLocation.x);
      }
      else {
        leftUp.setEnabled(contentLocation.y < arrowSize);
        rightDown.setEnabled(contentLocation.y > minLocation.y);
      }
    }

    // A disabled arrow shows its clicked image, so the pressed look and the "cannot scroll
    // further" look are the same.
    if (leftUp.isEnabled()) {
      leftUp.setImage(leftUpImage);
    }
    else {
      leftUp.setImage(leftUpClickImage);
    }

    if (rightDown.isEnabled()) {
      rightDown.setImage(rightDownImage);
    }
    else {
      rightDown.setImage(rightDownClickImage);
    }
  }

  /**
   * Scrolls the content by requested amount of pixels.
   * Positive values move the content right/down, negative values left/up.
   *
   * @param tx amount of pixels to scroll horizontally..
   * @param ty amount of pixels to scroll vertically..
   */
  private void scroll(int tx, int ty) {
    Point minLocation = getMinimumContentLocation();
    if (minLocation != null) {
      Point oldLocation = content.getLocation();
      // The target is clamped to [minLocation, arrowSize] on both axes. The axis that does not
      // scroll stays at 0.
      Point newLocation = new Point(
            limitToRange(oldLocation.x + tx, minLocation.x, arrowSize),
            limitToRange(oldLocation.y + ty, minLocation.y, arrowSize));
      if (!newLocation.equals(oldLocation)) {
        // 10 steps of about 50 ms each, so one click animates for roughly half a second.
        new ScrollAnimation(this, content, oldLocation, newLocation, 10).start();
        return;
      }
    }
    arrowPressed = false;
    if (minLocation == null) {
      (tx > 0 || ty > 0 ? leftUp : rightDown).setEnabled(true);
    }
    updateArrowImages();
  }

  /**
   * Limits a value to a range.
   *
   * @param originalValue value that will be limiter to the range...
   * @param minimum minimum allowed value..
   * @param maximum  maximum allowed value..
   * @return limited value: if originalValue is outta limited range, it will
   * be "transposed" to nearest edge (limit)...
   */
  private static int limitToRange(int originalValue, int minimum, int maximum) {
    // The maximum is tested first, so if minimum exceeds maximum the maximum wins.
    if (originalValue > maximum) {
      return maximum;
    }
    if (originalValue < minimum) {
      return minimum;
    }
    return originalValue;
  }

  /**
   * Disposes currentImage if it is not null..
   * @param image image that will be disposed if not null...
   */
  private static void disposeImage(Image image) {
    if( null != image ){
      image.dispose();
    }
  }

  /**
   * Thread used to animate the scrolling of content panel
   */
  private static class ScrollAnimation extends Thread {

    private final Component component;
    private final Point oldLocation;
    private final Point newLocation;
    private final int steps;
    final ScrollPanel scrollPanel;

    /**
     * Constructor for the anim.
     *
     * @param panel        ScrollPanel that contains the animation.
     * @param component    label that contains the content.
     * @param oldLocation  (@see Component.getLocation())
     * @param newLocation  (@see Component.setLocation())
     * @param steps        splits the movement into a number of sub-steps.
     */
    public ScrollAnimation(ScrollPanel panel, Component component, Point oldLocation, Point newLocation,
                           int steps) {
      super("ScrollAnimation");
      this.scrollPanel = panel;
      // Daemon, so a running animation never keeps the JVM alive.
      setDaemon(true);
      this.component = component;
      this.steps = steps;
      this.oldLocation = oldLocation;
      this.newLocation = newLocation;
    }

    /**
     * Synchronized because wait(50) needs this thread's own monitor. The wait is used purely as a
     * 50 ms pause, and an interrupt just shortens that pause.
     */
    public synchronized void run() {
      for (int step = 1; step <= steps; step++) {
        try {
          wait(50);
        }
        catch (InterruptedException ex) {
        }
        // Integer interpolation that lands exactly on newLocation at the last step. For example,
        // old 16, new -8, step 3: 16 + (-72/10) = 16 - 7 = 9.
        Point location = new Point(oldLocation.x + ((newLocation.x - oldLocation.x) * step) / steps,
              oldLocation.y + ((newLocation.y - oldLocation.y) * step) / steps);
        component.setLocation(location);
      }
      // Runs on the animation thread: clears the click guard and recomputes the arrows from the
      // final location.
      scrollPanel.arrowPressed = false;
      scrollPanel.updateArrowImages();
    }
  }

  private final class ContentListener extends ComponentAdapter {
    /**
     * A resize changes the minimum location, so the arrow enablement must be recomputed.
     */
    public void onComponentResized(ComponentEvent event) {
      updateArrowImages();
    }
  }
}
