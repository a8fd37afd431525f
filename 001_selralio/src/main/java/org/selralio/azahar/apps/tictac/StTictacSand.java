/*
 * Builds an hourglass-style countdown screen with a configured image on the left half, a ClockSand
 * on the right half, and optional rush and extend buttons in the bottom row. createClock creates
 * both components and gives ClockSand a ResourceLoader that fetches resources through the
 * application. SandScreenLayout positions them, and because it uses img, which only createClock
 * assigns, createClock must run first.
 */
package org.selralio.azahar.apps.tictac;

import java.net.URL;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.Layout;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.Rectangle;
import org.selralio.azahar.core.ui.component.Clock;
import org.selralio.azahar.core.ui.component.Img;

public class StTictacSand extends StClock {

    private class SandScreenLayout implements Layout {

        public Point computeSize(Panel parent, int wHint, int hHint) {
            return new Point(wHint, hHint);
        }

        public void layout(Panel parent) {
            Rectangle client = parent.getClientArea();

            Point size = new Point(client.width, client.height);

            Point iconSize = getApplication().getContext().getScreenManager().getConfig().getDefaultIconSize();

            // The margin is a tenth of the icon width, rounded to nearest; a 48-pixel icon gives
            // 5.
            int marginW = (int) (iconSize.x / 10.0f + 0.5f);
            int marginH = marginW;
            int buttonY = size.y - marginH - iconSize.y;
            // image on the left half, clock on the right half
            int clockX = (size.x + marginW) / 2;
            // With width 320 and margin 5, clockX is 162 and clockW is 153, so the clock column
            // reaches the right margin.
            int clockW = size.x - marginW - clockX;
            int clockH = size.y - 3 * marginH - iconSize.y;

            int maxW = iconSize.x + marginW * 2;
            if (rush != null) {
                Point buttonSize = rush.computeSize(-1, iconSize.y);
                if (buttonSize.x > maxW) {
                    buttonSize = rush.computeSize(maxW, iconSize.y);
                }
                rush.setBounds(marginW, buttonY, buttonSize.x, buttonSize.y);
            }
            if (extend != null) {
                Point buttonSize = extend.computeSize(-1, iconSize.y);
                if (buttonSize.x > maxW) {
                    buttonSize = extend.computeSize(maxW, iconSize.y);
                }
                extend.setBounds(size.x - marginW - buttonSize.x, buttonY, buttonSize.x, buttonSize.y);
            }
            // The image takes the clock's size at the left margin; with the numbers above it spans
            // x 5 to 158, leaving a gap before the clock. Its top offset uses marginW, which
            // equals marginH.
            img.setBounds(marginW, marginW, clockW, clockH);
            clock.setBounds(clockX, marginH, clockW, clockH);
        }

    }

    private Img img;

    public StTictacSand(Application app, Config ini) {
        super(app, ini);
    }

    protected Clock createClock(Panel parent, Config ini) {
        img = new Img(parent, getConfig().getValue("image"));
        img.setBackground(parent.getBackground());

        // The anonymous loader passes each path to the application's loadResource and returns the
        // resulting URL.
        ClockSand clock = new ClockSand(parent, new ResourceLoader() {

            public URL load(String path) {
                return getApplication().loadResource(path);
            }

        });
        clock.setBackground(parent.getBackground());
        clock.setDuration(getConfig().getLongValue("duration"));
        clock.setMTU(getConfig().getLongValue("mtu"));
        return clock;
    }

    protected Layout createLayout() {
        return new SandScreenLayout();
    }

}
