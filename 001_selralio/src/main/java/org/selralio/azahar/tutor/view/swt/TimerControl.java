package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.util.Time;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A timer.
 */
public final class TimerControl extends Composite {
  /** Show hour edit. */
  public static final int SHOW_HOUR = 1;

  /** Show minute edit. */
  public static final int SHOW_MINUTE = 2;

  /** Show second edit. */
  public static final int SHOW_SECOND = 4;

  /** Show all edits. */
  public static final int SHOW_ALL = SHOW_HOUR | SHOW_MINUTE | SHOW_SECOND;

  /** The hour spinner. */
  private Spinner hourSpinner;

  /** Minute spinner. */
  private Spinner minSpinner;

  /** Second spinner. */
  private Spinner secSpinner;

  /** The timer min value. */
  private Time minValue = new Time(0, 0, 0);

  /** The timer max value. */
  private Time maxValue = new Time(99, 59, 59);

  /**
   * Constructs a <code>TimerControl</code>.
   *
   * @param parent The parent of the control.
   * @param style The style of the control.
   */
  public TimerControl(Composite parent, int style) {
    this(parent, style, SHOW_HOUR | SHOW_MINUTE | SHOW_SECOND);
  }

  /**
   * Constructs a <code>TimerControl</code>.
   *
   * @param parent The parent of the control.
   * @param style The style of the control.
   * @param timerStyle The style of the timer (<code>SHOW_HOUR</code>, <code>SHOW_MINUTE</code>, <code>SHOW_SECOND</code>).
   */
  public TimerControl(Composite parent, int style, int timerStyle) {
    // Order matters. The layout's column count is fixed before the spinners are added. Forwarding
    // needs the spinners to exist. checkMinValue then listens on this control for the forwarded
    // events.
    super(parent, style);

    // create layout
    setLayout(createLayout(timerStyle));
    // create spinners
    createSpinners(timerStyle);
    // add standard listeners
    addForwardListeners();
    // add min value listener
    addModifyListener(checkMinValue);
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.widgets.Composite#setFont(org.eclipse.swt.graphics.Font)
   */
  public void setFont(Font font) {
    super.setFont(font);

    Control[] children = getChildren();
    // The font is passed to every spinner and unit label so they match this control.
    for (int i = 0; i < children.length; i++) {
      children[i].setFont(font);
    }
  }

  // Forwards the spinners' modify events to the listeners of this control.
  private final Listener forward = new Listener() {
    public void handleEvent(Event event) {
      notifyListeners(event.type, event);
    }
  };

  private final ModifyListener checkMinValue = new ModifyListener() {
    public void modifyText(ModifyEvent e) {
      checkBounds();
    }
  };

  /**
   * Adds the listener to the collection of listeners who will be notified when the current TimeControl's text is modified.
   *
   * @param listener the listener which should be notified when the text is modified.
   * @see ModifyListener
   * @see #removeModifyListener(ModifyListener)
   */
  public void addModifyListener(ModifyListener listener) {
    checkWidget();
    // SWT.error with ERROR_NULL_ARGUMENT throws IllegalArgumentException.
    if (listener == null) {
      SWT.error(SWT.ERROR_NULL_ARGUMENT);
    }
    TypedListener typedListener = new TypedListener(listener);
    addListener(SWT.Modify, typedListener);
  }

  /**
   * Removes the listener from the collection of listeners who will be notified when the current TimeControl's text is modified.
   *
   * @param listener the listener which should be notified when the text is modified.
   * @see ModifyListener
   * @see #addModifyListener(ModifyListener)
   */
  public void removeModifyListener(ModifyListener listener) {
    removeListener(SWT.Modify, listener);
  }

  /**
   * Returns the time selection.
   *
   * @return the time selection.
   */
  public Time getValue() {
    // Absent fields read as 0, so with no hour spinner every value compared against the bounds has
    // 0 hours.
    int hour = (hourSpinner != null) ? hourSpinner.getSelection() : 0;
    int minute = (minSpinner != null) ? minSpinner.getSelection() : 0;
    int second = (secSpinner != null) ? secSpinner.getSelection() : 0;
    return new Time(hour, minute, second);
  }

  /**
   * Sets the time selection.
   *
   * @param value the new time selection.
   */
  public void setValue(Time value) {
    if (value == null) {
      throw new IllegalArgumentException("value is null");
    }

    // Suppress forwarded modify events while the spinners are updated.
    removeForwardListeners();

    if (hourSpinner != null) {
      hourSpinner.setSelection(value.getHour());
    }

    if (minSpinner != null) {
      minSpinner.setSelection(value.getMinute());
    }

    // Forwarding is restored before the seconds are set. Any Modify event raised by the second
    // spinner therefore reaches this control's modify listeners, checkMinValue included, while
    // hour and minute changes stay silent.
    addForwardListeners();

    if (secSpinner != null) {
      secSpinner.setSelection(value.getSecond());
    }
  }

  /**
   * Sets the maximum time value that the user is allowed to enter. The value is ignored if it is smaller than the
   * current minimum value.
   *
   * @param t the new maximum time value.
   */
  public void setMaximumTimeValue(Time t) {
    checkWidget();
    if (t == null) {
      throw new IllegalArgumentException("maxValue cannot be negative");
    }
    // Ignore a maximum value below the min value.
    if (t.compareTo(minValue) >= 0) {
      maxValue = t;
      // Spinner enabling follows the maximum only, so it is refreshed only when the maximum
      // changes.
      enableSpinners();
      checkBounds();
    }
  }

  /**
   * Sets the minimum time value that the user is allowed to enter. The value is ignored if it is greater than the
   * current maximum value.
   *
   * @param t the new minimum time value.
   */
  public void setMinimumTimeValue(Time t) {
    checkWidget();
    if (t == null) {
      throw new IllegalArgumentException("minValue cannot be negative.");
    }
    // Ignore a minimum value above the max value.
    if (t.compareTo(maxValue) <= 0) {
      minValue = t;
      // enableSpinners is not called here, because a new minimum does not change which spinners
      // are enabled.
      checkBounds();
    }
  }

  /**
   * Sets the min/max values at once.
   *
   * @param min The minimum value.
   * @param max The maximum value.
   */
  public void setMinMax(Time min, Time max) {
    // Unlike the single setters, an inverted pair throws instead of being ignored.
    if (min == null || max == null || min.compareTo(max) > 0) {
      throw new IllegalArgumentException();
    }

    minValue = min;
    maxValue = max;
    enableSpinners();
    checkBounds();
  }

  /**
   * Creates the the layout depending on timer style.
   *
   * @param timerStyle The timer style.
   * @return The layout.
   */
  private Layout createLayout(int timerStyle) {
    // Two columns per shown field: the spinner and its unit label.
    int columns = Integer.bitCount(timerStyle) * 2;
    GridLayout gridLayout = new GridLayout(columns, false);
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    gridLayout.horizontalSpacing = 2;
    return gridLayout;
  }

  /**
   * Creates the spinners depending on timer style.
   *
   * @param timerStyle The timer style.
   */
  private void createSpinners(int timerStyle) {
    // Spinners are created in hour, minute, second order, which also fixes their column order.
    // With no flag set, no spinner exists and getValue returns 0:00:00.
    if ((timerStyle & SHOW_HOUR) != 0) {
      hourSpinner = createSpinner(0, 99, 1, "h");
    }
    if ((timerStyle & SHOW_MINUTE) != 0) {
      minSpinner = createSpinner(0, 59, 1, "m");
    }
    if ((timerStyle & SHOW_SECOND) != 0) {
      secSpinner = createSpinner(0, 59, 1, "s");
    }
  }

  /**
   * Creates a spinner followed by a unit label.
   *
   * @param min The minimum value.
   * @param max The maximum value.
   * @param inc The increment.
   * @param label The unit label text.
   * @return The spinner.
   */
  private Spinner createSpinner(int min, int max, int inc, String label) {
    Spinner spinner = new Spinner(this, SWT.BORDER);

    GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
    gd.widthHint = SWTUtilities.SPINNER_WIDTH;
    spinner.setLayoutData(gd);
    spinner.setMinimum(min);
    spinner.setMaximum(max);
    spinner.setIncrement(inc);
    // The page step is a tenth of the range: 10 for hours (0..99) and 6 for minutes and seconds
    // (0..59).
    spinner.setPageIncrement((max - min + 1) / 10);
    // At most two digits, matching the 99 and 59 maximums.
    spinner.setTextLimit(2);

    Label lb = new Label(this, SWT.NONE);
    gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    lb.setLayoutData(gd);
    lb.setText(label);

    return spinner;
  }

  /**
   * Removes the forwarding listeners from the spinners.
   */
  private void removeForwardListeners() {
    if (secSpinner != null) {
      secSpinner.removeListener(SWT.Modify, forward);
    }
    if (minSpinner != null) {
      minSpinner.removeListener(SWT.Modify, forward);
    }
    if (hourSpinner != null) {
      hourSpinner.removeListener(SWT.Modify, forward);
    }
  }

  /**
   * Add forwarding listeners to the spinners.
   */
  private void addForwardListeners() {
    if (secSpinner != null) {
      secSpinner.addListener(SWT.Modify, forward);
    }
    if (minSpinner != null) {
      minSpinner.addListener(SWT.Modify, forward);
    }
    if (hourSpinner != null) {
      hourSpinner.addListener(SWT.Modify, forward);
    }
  }

  /**
   * Checks timer min max bounds.
   */
  private void checkBounds() {
    Time currentValue = getValue();
    // The value is clamped to the exact bound in every field. setValue may trigger checkBounds
    // again through the forwarded seconds event; that nested call ends because the value is then
    // in range.
    if (currentValue.compareTo(minValue) < 0) {
      setValue(minValue);
    } else if (currentValue.compareTo(maxValue) > 0) {
      setValue(maxValue);
    }
  }

  /**
   * Enable spinners according to min max values.
   */
  private void enableSpinners() {
    if (hourSpinner != null) {
      // The hour spinner depends only on the hour part of the maximum, so 0:45:00 disables it. The
      // minute spinner is disabled only when both the hour and minute parts are 0. The second
      // spinner is never disabled.
      hourSpinner.setEnabled(maxValue.getHour() > 0);
    }
    if (minSpinner != null) {
      minSpinner.setEnabled(maxValue.getHour() > 0 || maxValue.getMinute() > 0);
    }
  }
}
