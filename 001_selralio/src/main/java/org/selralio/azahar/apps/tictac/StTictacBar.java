/*
 * Builds a countdown screen with a configured image above a bar-style clock and optional rush and
 * extend buttons in the bottom row. createClock creates the image and the ClockBar from values
 * read through getConfig(). BarScreenLayout then places the image, the buttons and the clock
 * inside the parent's client area. Because img is assigned only in createClock, layout needs
 * createClock to have run first.
 */
package org.selralio.azahar.apps.tictac;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.Layout;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.Rectangle;
import org.selralio.azahar.core.ui.component.Clock;
import org.selralio.azahar.core.ui.component.ClockBar;
import org.selralio.azahar.core.ui.component.Img;

public class StTictacBar extends StClock {

    /**
     * Configuration keys; BARTYPE, BARGROWTH and SENSE are passed to ClockBar.create in that
     * order.
     */
    private static final String BARTYPE = "barType";

    private static final String TIMELEFTCOLOR = "timeLeftColor";

    private static final String BARGROWTH = "barGrowth";

    private static final String SENSE = "sense";

    private class BarScreenLayout implements Layout {

        /**
         * Returns the hints unchanged, so the layout reports no preferred size of its own.
         */
        public Point computeSize(Panel parent, int wHint, int hHint) {
            return new Point(wHint, hHint);
        }

        public void layout(Panel parent) {
            Rectangle clientArea = parent.getClientArea();

            Point size = new Point(clientArea.width, clientArea.height) ;

            Point iconSize = getApplication().getContext().getScreenManager().getConfig().getDefaultIconSize();

            // The margin is a tenth of the icon width, rounded to nearest: a 48-pixel icon gives
            // 4.8 + 0.5 = 5.3, truncated to 5.
            int margenW = (int) (iconSize.x / 10.0f + 0.5f);
            int margenH = margenW;
            int buttonY = size.y - margenH - iconSize.y;
            // The clock sits in the bottom row between two button slots, each one icon width plus
            // a margin wide; with width 320, icon 48 and margin 5 it spans x 58 to 262.
            int clockX = 2 * margenW + iconSize.x;
            int clockWidth = size.x - 4 * margenW - 2 * iconSize.x;

            int imgWidth = size.x - 2 * margenW;
            // The image fills everything above the bottom row: a height of 240 leaves 240 - 15 -
            // 48 = 177.
            int imgHeight = size.y - 3 * margenH - iconSize.y;

            // A button wider than one icon plus two margins is measured again with that width as
            // the hint, so it stays inside its slot.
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
            img.setBounds(margenW, margenH, imgWidth, imgHeight);
            clock.setBounds(clockX,buttonY, clockWidth, iconSize.y);
        }

    }

    private Img img;

    public StTictacBar(Application app, Config ini) {
        super(app, ini);
    }

    /**
     * The config argument is not read here; every value comes from getConfig().
     */
    protected Clock createClock(Panel parent, Config config) {
        img = new Img(parent, getConfig().getValue("image"));
        img.setBackground(parent.getBackground());

        ClockBar clock =
            ClockBar.create(
                parent,
                getConfig().getValue(BARTYPE),
                getConfig().getValue(BARGROWTH),
                getConfig().getValue(SENSE));

        clock.setBackground(parent.getBackground());
        clock.setColor(getConfig().getColorValue(TIMELEFTCOLOR));
        clock.setDuration(getConfig().getLongValue("duration"));
        clock.setMTU(getConfig().getLongValue("mtu"));
        return clock;
    }

    protected Layout createLayout() {
        return new BarScreenLayout();
    }

}
