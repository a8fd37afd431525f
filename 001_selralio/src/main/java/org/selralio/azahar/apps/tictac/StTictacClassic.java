/*
 * Builds a countdown screen around a square classic clock drawn from a configured image, with
 * optional rush and extend buttons in the bottom row. createClock sets up the ClockClassic with
 * duration, MTU, sense, and empty and filled colours from getConfig(). ClassicScreenLayout then
 * fits the clock as the largest centred square above the buttons.
 */
package org.selralio.azahar.apps.tictac;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.Layout;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.Rectangle;
import org.selralio.azahar.core.ui.component.Clock;
import org.selralio.azahar.core.utilities.Utils;

public class StTictacClassic extends StClock {

    private static final String FILLEDCOLOR = "filledcolor";
    private static final String EMPTYCOLOR = "emptycolor";
    private static final String SENSE = "sense";

    private class ClassicScreenLayout implements Layout {

        /**
         * Returns the hints unchanged; the layout has no preferred size of its own.
         */
        public Point computeSize(Panel parent, int wHint, int hHint) {
            return new Point(wHint, hHint);
        }

        public void layout(Panel parent) {
            Rectangle clientArea = parent.getClientArea();

            Point size = new Point(clientArea.width, clientArea.height);

            Point iconSize = getApplication().getContext().getScreenManager().getConfig().getDefaultIconSize();

            // The margin is the icon width divided by ten and rounded: a 48-pixel icon gives 5.
            int margenW = (int) (iconSize.x / 10.0f + 0.5f);
            int margenH = margenW;
            int buttonY = size.y - margenH - iconSize.y;

            int clockX = margenW;
            int clockY = margenH;
            int clockWidth = size.x - 2 * margenW;
            // The clock area is everything above the bottom row, which holds one icon height plus
            // a margin above and below it.
            int clockHeight = size.y - 3 * margenH - iconSize.y;
            // keep the clock square, centred in the available area
            if (clockHeight > clockWidth) {
                clockY += (clockHeight - clockWidth) / 2;
                clockHeight = clockWidth;
            }
            else {
                // With a 320 by 240 client and 48-pixel icons the area is 310 by 177, so the width
                // shrinks to 177 and x moves to 5 + 133 / 2 = 71; integer division drops an odd
                // leftover pixel.
                clockX += (clockWidth - clockHeight) / 2;
                clockWidth = clockHeight;
            }

            // A button wider than an icon plus two margins is measured again with that width as
            // the hint, and each button is placed only when it is not null.
            int maxW = iconSize.x + margenW * 2;
            if (rush != null) {
                Point buttonSize = rush.computeSize(-1, iconSize.y);
                if (buttonSize.x > maxW) {
                    buttonSize = rush.computeSize(maxW, iconSize.y);
                }
                rush.setBounds(margenW, buttonY, buttonSize.x, buttonSize.y);
            }
            if (extend != null) {
                Point buttonSize = extend.computeSize(-1, iconSize.y);
                if (buttonSize.x > maxW) {
                    buttonSize = extend.computeSize(maxW, iconSize.y);
                }
                extend.setBounds(size.x - margenW - buttonSize.x, buttonY, buttonSize.x, buttonSize.y);
            }
            clock.setBounds(clockX, clockY, clockWidth, clockHeight);
        }

    }

    public StTictacClassic(Application app, Config ini) {
        super(app, ini);
    }

    protected Clock createClock(Panel parent, Config ini) {
        // The configured image name is prefixed with Utils.DIR_IMAGES to form the path given to
        // ClockClassic.
        String imagepath = Utils.DIR_IMAGES + getConfig().getValue("image");
        ClockClassic clock = new ClockClassic(parent, imagepath);
        clock.setBackground(parent.getBackground());
        clock.setDuration(getConfig().getLongValue("duration"));
        clock.setMTU(getConfig().getLongValue("mtu"));
        clock.setSense(getConfig().getValue(SENSE));
        clock.setEmpty(getConfig().getColorValue(EMPTYCOLOR));
        clock.setFilled(getConfig().getColorValue(FILLEDCOLOR));
        return clock;
    }

    protected Layout createLayout() {
        return new ClassicScreenLayout();
    }

}
