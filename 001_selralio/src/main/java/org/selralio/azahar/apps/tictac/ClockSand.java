/*
 * Shows the countdown as an hourglass. The upper sand is covered from the top and the lower sand
 * slides up from below in step with elapsed time, with an animated stream between them and the
 * frame drawn over everything. The constructor loads the four pictures through the given
 * ResourceLoader and adds a frame listener that repaints only the stream, plus a dispose listener
 * that frees the pictures. run starts the stream before the base clock; rush and extend restart
 * the fill from its current value.
 */
package org.selralio.azahar.apps.tictac;

import java.io.IOException;
import java.net.URL;

import org.selralio.azahar.core.ui.AnimatedImage;
import org.selralio.azahar.core.ui.AnimatedImageListener;
import org.selralio.azahar.core.ui.GC;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Clock;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.ui.events.DisposeEvent;
import org.selralio.azahar.ui.events.DisposeListener;

/**
 * The clock class consists on a frame showing the elapsed time by means of an animated sand drawing.
 * 
 */
public class ClockSand extends Clock {
    private static final String UPPERSANDPATH = "res/arena_sup.png";

    private static final String LOWERSANDPATH = "res/arena_inf.png";

    private static final String CLOCKFRAMEPATH = "res/reloj.png";

    private static final String SANDPATH = "res/arena.gif";

    private Image upperSand;

    private Image lowerSand;

    private Image clockFrame;

    private AnimatedImage sand;

    /**
     * Start point of the fill interpolation in draw, moved by rush and extend.
     */
    private long mark = 0;

    private int accumulatedPermile = 0;

    private int filledPermile;

    /**
     * Top-left of the stream, written both by the frame listener and by draw.
     */
    int sandX;

    int sandY;

    public ClockSand(Panel parent, ResourceLoader resourceLoader) {
        super(parent);
        URL url;
        url = resourceLoader.load(UPPERSANDPATH);
        upperSand = Image.loadImage(url);
        url = resourceLoader.load(LOWERSANDPATH);
        lowerSand = Image.loadImage(url);
        url = resourceLoader.load(CLOCKFRAMEPATH);
        clockFrame = Image.loadImage(url);
        url = resourceLoader.load(SANDPATH);
        try {
            sand = AnimatedImage.loadImage(url);
        } catch (IOException e) {
            throw new IllegalStateException("The sand animation could not be loaded: " + SANDPATH, e);
        }
        // sandX and sandY are set here on each frame while time remains, and draw also computes
        // them; only the sand's rectangle is redrawn.
        sand.addAnimatedImageListener(new AnimatedImageListener() {
            public void onNewFrame() {
                // Only while running with time left, the stream's rectangle is worked out again
                // from the current size and repainted alone, not the whole clock.
                if (running && (timeElapsed < timer)) {
                    Point size = getSize();
                    Point clockFrameSize = Point.scaleSize(clockFrame.getSize(), size);
                    int clockFrameY = (size.y - clockFrameSize.y) / 2;
                    float ratio = (float) clockFrameSize.y / clockFrame.getSize().y;
                    Point lowerSandSize = Point.scaleSize(lowerSand.getSize(), ratio);
                    // The lower sand starts at 77 percent of the frame height, and the stream's
                    // bottom lines up with the lower sand's bottom.
                    int lowerSandY = clockFrameSize.y * 77 / 100 + clockFrameY;
                    Point sandSize = Point.scaleSize(sand.getSize(), ratio);
                    sandX = (size.x - sandSize.x) / 2;
                    sandY = lowerSandY
                    + lowerSandSize.y - sandSize.y;
                    redraw(sandX, sandY, sandSize.x, sandSize.y);
                }
            }
        });
        addDisposeListener(new DisposeListener() {
            public void onComponentDisposed(DisposeEvent event) {
                sand.dispose();
                clockFrame.dispose();
                lowerSand.dispose();
                upperSand.dispose();
            }
        });
    }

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
            }
        }
    }

    /**
     * Starts the sand animation, then runs the base clock.
     */
    public void run() {
        sand.start();
        super.run();
    }

    public void draw( GC gc) {
        // With mark 0, accumulated 0 and timer 60000, elapsed 30000 gives 500; a timer equal to
        // mark gives 1000.
        long time = Math.max(0, Math.min(timer, timeElapsed));
        if (timer != mark) {
            filledPermile = accumulatedPermile + (int) ((1000 - accumulatedPermile) * (time - mark) / (timer - mark));
        } else {
            filledPermile = 1000;
        }

        Point size = getSize();
        // The frame is scaled to fit the panel and centered, and ratio carries that scale to the
        // other three pictures.
        Point clockFrameSize = Point.scaleSize(clockFrame.getSize(), size);

        int clockFrameX = (size.x - clockFrameSize.x) / 2;
        int clockFrameY = (size.y - clockFrameSize.y) / 2;

        float ratio = (float) clockFrameSize.x / clockFrame.getSize().x;

        Point lowerSandSize = Point.scaleSize(lowerSand.getSize(), ratio);
        int lowerSandX = (size.x - lowerSandSize.x) / 2;
        int lowerSandY = clockFrameSize.y * 77 / 100 + clockFrameY;

        Point sandSize = Point.scaleSize(sand.getSize(), ratio);
        sandX = (size.x - sandSize.x) / 2;
        sandY = lowerSandY + lowerSandSize.y - sandSize.y;

        Point upperSandSize = Point.scaleSize(upperSand.getSize(), ratio);
        int upperSandX = (size.x - upperSandSize.x) / 2;
        // The upper sand sits right above the stream, whose top is lowerSandY + lowerSandSize.y -
        // sandSize.y.
        int upperSandY = lowerSandY + lowerSandSize.y - sandSize.y - upperSandSize.y;

        // Erase the background
        gc.fillRectangle(0, 0, size.x, size.y);
        // upper sand
        gc.drawImage(upperSand, upperSandX, upperSandY, upperSandSize.x,
        upperSandSize.y);
        // Fills the top filledPermile share of the upper sand with the current background: at 250
        // permille on an 80 pixel picture, 20 pixels are hidden.
        gc.fillRectangle(upperSandX, upperSandY, upperSandSize.x,
                        filledPermile * upperSandSize.y / 1000);

        // sand
        sand.drawFrame(gc, sandX, sandY, sandSize.x, sandSize.y);

        // lower sand
        gc.drawImage(lowerSand, lowerSandX, lowerSandY + lowerSandSize.y - filledPermile * lowerSandSize.y
                        / 1000, lowerSandSize.x, lowerSandSize.y);
        // The lower sand above is lowered by the unfilled share, 60 of 80 pixels at 250 permille.
        // This rectangle hides what falls below its bottom, so the lower sand rises as time
        // passes.
        gc.fillRectangle(lowerSandX, lowerSandY + lowerSandSize.y, lowerSandSize.x, lowerSandSize.y);

        // clock frame
        gc.drawImage(clockFrame, clockFrameX, clockFrameY, clockFrameSize.x, clockFrameSize.y);

    }

}
