/*
 * Draws a countdown as twelve numbered circles set out like a clock face, filled one after another
 * as elapsed time nears the timer. draw turns the elapsed time into a permille value, gives each
 * Circle its share of it, and asks each Circle to paint itself at its place on the face; an
 * optional image is scaled into the middle. rush and extend restart the fill from its current
 * value by moving mark and accumulatedPermile under the clock's lock. Colors and sense keep their
 * values while the clock is running.
 */
package org.selralio.azahar.apps.tictac;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Font;
import org.selralio.azahar.core.ui.GC;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Clock;
import org.selralio.azahar.core.utilities.Log;

public class ClockClassic extends Clock {
    /**
     * One numbered disc split by a chord: filledPerc from 0 to 1 moves the chord across the disc,
     * and the whole figure is turned clockwise by angle degrees.
     */
    public class Circle {
	private int number;

	private int angle;

	private float filledPerc = 0;

	private Point p1;

	private Point p2;

	private Point p3;

	private Point p4;

	private int[] pointArray;

	public Circle() {
	    this(0, 0);
	}

	public Circle(int number) {
	    this(number, 0);
	}

	public Circle(int number, int angle) {
	    this.number = number;
	    this.angle = angle;
	    p1 = new Point(0, 0);
	    p2 = new Point(0, 0);
	    p3 = new Point(0, 0);
	    p4 = new Point(0, 0);
	    pointArray = new int[8];
	}

	public void draw(GC gc, int x, int y, int width, int height) {
	    Color empty;
	    Color filled;
	    // Below one half the colors swap, so the sector and polygon always paint the larger side
	    // of the chord and the first, widened arc carries the color of the smaller side.
	    if (filledPerc < 0.5f) {
		empty = getFilled();
		filled = getEmpty();
	    } else {
		empty = getEmpty();
		filled = getFilled();
	    }

	    int r = width / 2;
	    // Chord offset from the center before rotation: filledPerc 0 gives -(r-1), 0.5 gives 0 and
	    // 1 gives r-1; for 0.75 startAngle is acos(0.5), 60 degrees.
	    int xPos = (int) ((r - 1) * (2 * filledPerc - 1));
	    int startAngle = (int) (Math.acos((double) xPos / (r - 1)) * 180 / Math.PI);
	    // Sweep of the larger side: for 0.75 it is 360 - 120 = 240, from 60 to 300 degrees; for
	    // 0.25 startAngle is 120 and the sweep is -240, clockwise around the right side.
	    int arcAngle = (filledPerc < 0.5f) ? -2 * startAngle : 360 - 2 * startAngle;
	    int p1Angle = (-1 * startAngle) - angle;
	    int p2Angle = startAngle - angle;
	    startAngle = startAngle - angle;
	    p1.x = (int) ((r - 1) * Math.cos(p1Angle * Math.PI / 180)) + r;
	    p1.y = (-1 * (int) ((r - 1) * Math.sin((p1Angle) * Math.PI / 180))) + r;
	    p2.x = (int) ((r - 1) * Math.cos((p2Angle) * Math.PI / 180)) + r;
	    p2.y = (-1 * (int) ((r - 1) * Math.sin((p2Angle) * Math.PI / 180))) + r;
	    p3.x = (int) ((r - 1) * Math.sin((angle) * Math.PI / 180)) + r;
	    p3.y = (-1 * (int) ((r - 1) * Math.cos((angle) * Math.PI / 180))) + r;
	    p4.x = ((p3.x - r) * -1) + r;
	    p4.y = ((p3.y - r) * -1) + r;

	    gc.setBackground(empty);
	    // The smaller side goes first; its arc starts 4 degrees past the chord end and is 4
	    // degrees wider, then the larger sector is painted over it.
	    gc.fillArc(x + 1, y + 1, width - 2, height - 2, (filledPerc < 0.5f) ? startAngle - 4 : startAngle + 4, (arcAngle < 0) ? 360 - arcAngle + 4 : arcAngle - 360 - 4);
	    gc.setBackground(filled);
	    gc.fillArc(x + 1, y + 1, width - 2, height - 2, startAngle, arcAngle);

	    // At filledPerc 0 or 1 the chord shrinks to a single point and p1 equals p2, so no polygon
	    // is drawn.
	    if (!p1.equals(p2)) {
		pointArray[0] = x + p1.x;
		pointArray[1] = y + p1.y;
		pointArray[2] = x + p2.x;
		pointArray[3] = y + p2.y;
		pointArray[4] = x + p3.x;
		pointArray[5] = y + p3.y;
		pointArray[6] = x + p4.x;
		pointArray[7] = y + p4.y;
		// A sector stops at the center, so this quadrilateral fills the rest of the larger side,
		// between the chord and the diameter through p3 and p4.
		gc.fillPolygon(pointArray);
	    }

	    Font font = new Font(gc.getSystemFont().getName(), (height * 60) / 100, 2);
	    gc.setFont(font);
	    String text = String.valueOf(number);
	    Point textSize = gc.textExtent(text);
	    gc.drawText(text, x + (width - textSize.x) / 2, y + (height - textSize.y) / 2);
	    font.dispose();
	    // Outline width is 5 percent of width, made even and at least 2: width 100 gives 4, and
	    // width 30 gives 1, then 0, then 2.
	    int lineWidth = (width * 5) / 100;
	    if (lineWidth % 2 != 0) {
		lineWidth--;
	    }
	    if (lineWidth == 0) {
		lineWidth = 2;
	    }
	    gc.setLineWidth(lineWidth);
	    gc.drawOval(x + lineWidth / 2, y + lineWidth / 2, width - lineWidth - 1, height - lineWidth - 1);
	}

	public int getNumber() {
	    return number;
	}

	public void setNumber(int number) {
	    this.number = number;
	}

	public int getAngle() {
	    return angle;
	}

	public void setAngle(int angle) {
	    this.angle = angle;
	}

	public float getFilledPerc() {
	    return filledPerc;
	}

	public void setFilledPerc(float filledPerc) {
	    this.filledPerc = filledPerc;
	}
    }

    private final static String STR_CLOCKWISE = "Clockwise";

    private final static String STR_COUNTERCLOCKWISE = "Counterclockwise";

    private static final int CLOKWISE = 0;

    private static final int COUNTERCLOCKWISE = 1;

    private static final Color FOREGROUND = new Color(0, 0, 0);

    private int sense = CLOKWISE;

    private Color empty;

    private Color filled;

    private Circle[] circles = new Circle[12];

    /**
     * Elapsed time at the last rush or extend. Together with accumulatedPermile, it is the start
     * point of the interpolation in draw.
     */
    private long mark = 0;

    private int accumulatedPermile = 0;

    private int filledPermile;

    private Image image;

    private String imagePath;

    /**
     * Circle i gets angle 30 * (i % 12), so circle 12 gets 0 degrees and circle 3 gets 90.
     */
    public ClockClassic(Panel parent, String imagePath) {
	super(parent);
	if (imagePath == null) {
	    throw new IllegalArgumentException();
	}
	this.imagePath = imagePath;
	for (int i = 1; i <= 12; i++) {
	    circles[i - 1] = new Circle(i, (30 * (i % 12)));
	}
    }

    public int getSense() {
	return sense;
    }

    public void setSense(String sense) {
	if (STR_CLOCKWISE.equals(sense)) {
	    setSense(CLOKWISE);
	} else if (STR_COUNTERCLOCKWISE.equals(sense)) {
	    setSense(COUNTERCLOCKWISE);
	} else {
	    setSense(-1);
	}
    }

    /**
     * Sets the sense property.
     * @param sense constant that can be:
     * <li>{@link ClockClassic#CLOKWISE} 
     * <li>{@link ClockClassic#COUNTERCLOCKWISE}
     * If this is not one of the values given above, IllegalArgumentException is thrown.
     */
    public void setSense(int sense) {
	checkSense(sense);
	// Ignored while running or when unchanged; each change of sense turns every circle angle by
	// 180 degrees.
	if ((this.sense == sense) || running) {
	    return;
	} else {
	    this.sense = sense;
	    int offset = 180;
	    for (int i = 0; i < 12; i++) {
		Circle circle = circles[i];
		circle.setAngle((circle.getAngle() + offset) % 360);
	    }
	}
    }

    public Color getFilled() {
	return filled;
    }

    public void setFilled(Color filled) {
	if (running) {
	    Log.logError("Clock already running. The value of filled cannot be changed.");
	} else {
	    this.filled = filled;
	}
    }

    public Color getEmpty() {
	return empty;
    }

    public void setEmpty(Color empty) {
	if (running) {
	    Log.logError("Clock already running. The value of empty cannot be changed.");
	} else {
	    this.empty = empty;
	}
    }

    /**
     * Acts only while running with time left. mark and accumulatedPermile pin the current fill, so
     * the remaining circles fill from there, and notify wakes one thread waiting on this clock.
     */
    public void rush(long value) {
	if (!running) {
	    Log.logError("The clock has not started yet. No rush action performed.");
	    return;
	}
	if (timeElapsed < timer) {
	    synchronized (this) {
		super.rush(value);
		mark = timeElapsed;
		accumulatedPermile = filledPermile;
		notify();
	    }
	}
    }

    public void extend(long value) {
	if (nExtension >= 4) {
	    Log.logError("The clock can not be extended anymore.");
	    return;
	}
	if (!running) {
	    Log.logError("The clock has not started yet. No extend action performed.");
	    return;
	}
	if (timeElapsed < timer) {
	    synchronized (this) {
		super.extend(value);
		mark = timeElapsed;
		accumulatedPermile = filledPermile;
		notify();
	    }
	}
    }

    protected void draw(GC gc) {
	if ((null == image) && (null != imagePath)) {
	    image = Image.loadImage(imagePath);
	    if (null == image) {
		Log.logError("Wait image cannot be loaded.");
		imagePath = null;
	    }
	}

	// Example: with mark 0, accumulated 0 and timer 60000, time 15000 gives 250. After a rush at
	// that moment, with timer then 45000, time 30000 gives 250 + 750 * 15000 / 30000 = 625.
	long time = Math.max(0, Math.min(timer, timeElapsed));
	if (timer != mark) {
	    filledPermile = accumulatedPermile + (int) ((1000 - accumulatedPermile) * (time - mark) / (timer - mark));
	} else {
	    filledPermile = 1000;
	}
	// At 625 permille, 7500 / 1000 gives 7 full circles and 7500 % 1000 gives the next one a 0.5
	// share. At 1000 all 12 are full and no partial circle is set.
	int filledCircles = (filledPermile * 12) / 1000;
	int index;
	// Clockwise fills from circle 1 upward; otherwise the fill runs from circle 12 downward,
	// through index 11 - index.
	if (sense == CLOKWISE) {
	    for (index = 0; index < filledCircles; index++) {
		circles[index].setFilledPerc(1);
	    }
	    if (index < 12) {
		float portion = ((float) (filledPermile * 12) % 1000) / 1000;
		circles[index++].setFilledPerc(portion);
		for (; index < 12; index++) {
		    circles[index].setFilledPerc(0);
		}
	    }
	} else {
	    for (index = 0; index < filledCircles; index++) {
		circles[11 - index].setFilledPerc(1);
	    }
	    if (index < 12) {
		float portion = ((float) (filledPermile * 12) % 1000) / 1000;
		circles[11 - index++].setFilledPerc(portion);
		for (; index < 12; index++) {
		    circles[11 - index].setFilledPerc(0);
		}
	    }
	}

	Point size = getSize();

	gc.setBackground(getBackground());
	gc.fillRectangle(0, 0, size.x, size.y);
	int unitX = size.x / 16;
	int unitY = size.y / 16;
	gc.setForeground(FOREGROUND);
	for (index = 0; index < 12; index++) {
	    // Number 12 sits at 90 degrees and 3 at 0. The sine term is negated because screen y grows
	    // downward, and one unit is subtracted to turn each center into a top-left corner; a 320
	    // wide panel gives 40 pixel circles on a 140 pixel radius.
	    double angle = (Math.PI / 2) - ((30 * ((index + 1) % 12)) * Math.PI / 180);
	    int circleX = (int) (((size.x / 2 - unitX) * Math.cos(angle)) - unitX + size.x / 2);
	    int circleY = (int) (((unitY - size.y / 2) * Math.sin(angle)) - unitY + size.y / 2);
	    circles[index].draw(gc, circleX, circleY, 2 * unitX, 2 * unitY);
	}

	if (null != image) {
	    Point imageSize = image.getSize();
	    float ar = (float) imageSize.x / imageSize.y;
	    /*
	     * 2r cos(asin(h/2r)) = w cumpliéndose ar = w / h --> w = h ar
	     * entonces h * sqrt(ar^2 + 1) = 2r --> h = 2r / sqrt(ar^2 + 1)
	     */
	    int r = 27 * size.x / 80;
	    // The image diagonal is set to 2r: for width 320, r is 108, and a square image gets height
	    // 216 / 1.414 + 0.5, truncated to 153, and width 153, centered.
	    int height = (int) (2 * r / Math.sqrt(Math.pow(ar, 2) + 1) + 0.5);
	    int width = (int) (ar * height + 0.5f);
	    gc.drawImage(image, (size.x - width) / 2, (size.y - height) / 2, width, height,
			false);
	}

    }

    private void checkSense(int sense) {
	if (sense != CLOKWISE && sense != COUNTERCLOCKWISE) {
	    throw new IllegalArgumentException();
	}
    }

}
