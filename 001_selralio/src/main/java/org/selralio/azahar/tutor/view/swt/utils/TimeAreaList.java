/*
 * Shows a vertical timeline that splits the height into numOfSlots hour slots, separated by
 * timeSlotSpacing pixels and marked with dotted lines. Each child ButtonCanvas is placed by the
 * start and end Time held in its TimeAreaInfo. addTimeArea creates the canvas, attaches the info
 * and the optional data under the two keys, and lays out again. AreaListLayout caches the pixel
 * height of an hour and of a minute, and paintControl reads those cached fields, so the lines line
 * up with the areas once a layout has run.
 */
package org.selralio.azahar.tutor.view.swt.utils;

import org.selralio.azahar.util.Time;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class TimeAreaList
extends Canvas implements PaintListener
{
  public static final String KEY_TIMEAREAINFO = "TimeAreaInfo";
  public static final String KEY_AREA_DATA = "areaData";
  private final int numOfSlots;
  private final int timeSlotSpacing;
  private final AreaListLayout layout;

  public TimeAreaList(final Composite parent, final int numOfSlots, final int timeSlotSpacing)
  {
    super(parent, SWT.NONE);
    this.numOfSlots = numOfSlots;
    this.timeSlotSpacing = timeSlotSpacing;
    this.layout = new AreaListLayout(this);
    setLayout(layout);
    addPaintListener(this);
  }

  public void clear()
  {
    for (final Control control : getChildren())
      control.dispose();
  }

  public ButtonCanvas addTimeArea(final TimeAreaInfo info)
  {
    return addTimeArea(info, null);
  }

  public ButtonCanvas addTimeArea(final TimeAreaInfo info, final Object data)
  {
    // Every child of this list must be a ButtonCanvas that carries a TimeAreaInfo, because the
    // layout casts each child and reads that info without checking.
    final ButtonCanvas canvas = new ButtonCanvas(this, info.color);
    canvas.setData(KEY_TIMEAREAINFO, info);
    canvas.setData(KEY_AREA_DATA, data);
    updateAreas();
    return canvas;
  }

  public void updateAreas()
  {
    layout();
  }

  public static final class TimeAreaInfo
  {
    public final Time startTime;
    public final Time endTime;
    public final RGB color;

    public TimeAreaInfo(final Time startTime, final Time endTime, final RGB color)
    {
      this.startTime = startTime;
      this.endTime = endTime;
      this.color = color;
    }
  }

  private static final class AreaListLayout
  extends Layout
  {
    /**
     * hourHeight = -1 marks "not yet computed" and forces the first layout to fill in the cache.
     */
    private double hourHeight, minuteHeight, offset;
    private int cachedHeight;
    final TimeAreaList timeAreaList;

    private AreaListLayout(final TimeAreaList timeAreaList)
    {
      this.timeAreaList = timeAreaList;
      this.hourHeight = -1;
    }

    protected Point computeSize(final Composite composite,
                                final int wHint, final int hHint,
                                final boolean flushCache)
    {
      // Returns the hints unchanged, so no preferred size is derived from the children.
      return new Point(wHint, hHint);
    }

    protected void layout(final Composite composite,
                          final boolean flushCache)
    {
      final Rectangle rect = composite.getClientArea();

      // With no area there is nothing to divide, so the children keep their previous bounds.
      if (rect.width == 0 || rect.height == 0)
        return;

      if (hourHeight == -1 || flushCache || rect.height != cachedHeight)
      {
        cachedHeight = rect.height;
        // Example: height 500, 10 slots, spacing 5 gives (500-45)/10 = 45.5 per slot, an offset of
        // 22.75, an hourHeight of 50.5 and a minuteHeight of about 0.8417.
        final double hourHeightWithoutSpacing =
        (rect.height - (timeAreaList.timeSlotSpacing * (timeAreaList.numOfSlots - 1)))
        / (double)timeAreaList.numOfSlots;
        offset = hourHeightWithoutSpacing / 2;
        hourHeight = hourHeightWithoutSpacing + timeAreaList.timeSlotSpacing;
        minuteHeight = hourHeight / 60;
      }

      final Control[] children = composite.getChildren();

      for (int i = 0; i < children.length; ++i)
      {
        final ButtonCanvas canvas = (ButtonCanvas)children[i];
        final TimeAreaInfo areaInfo = (TimeAreaInfo)canvas.getData(KEY_TIMEAREAINFO);

        final double startY = getHourYPosition(areaInfo.startTime);
        final double endY = getHourYPosition(areaInfo.endTime);

        // With the numbers above, a span from 2:30 to 3:00 gives startY 126.25 and endY 151.5, so
        // its top is (int)149.0 = 149 and its height is (int)25.25 + 1 = 26.
        canvas.setBounds(0, (int)(getOffsetPosition() + startY),
                         rect.width, (int)(endY-startY) + 1);
      }
    }

    private final double getHourYPosition(final Time time)
    {
      // The hour value times hourHeight plus the minutes times minuteHeight, measured from the
      // first slot; the offset is added by the caller.
      return hourHeight * time.getHour() + minuteHeight * time.getMinute();
    }

    private final double getOffsetPosition()
    {
      return offset;
    }
  }

  public void paintControl(final PaintEvent e)
  {
    double y = layout.offset;
    final Rectangle rect = getClientArea();

    e.gc.setLineStyle(SWT.LINE_DOT);

    for (int i = 0; i < numOfSlots; ++i)
    {
      // Adding .5 before the cast rounds to the nearest pixel, so slot i's line falls where an
      // area starting at hour i, minute 0 begins.
      final int fy = (int)(y + .5);
      e.gc.drawLine(0, fy, rect.width, fy);
      y += layout.hourHeight;
    }
  }
}
