/*
 * Lays out a menu's elements as a grid of picto icons sized to the parent panel and the screen
 * configuration. createPanel works out how many rows fit and wraps the grid in a scroll panel when
 * the elements exceed the visible cells. createIcon adds icons, and when shuffling is requested it
 * animates each visible icon from the application's bottom icon to its place. The visibleRows and
 * visibleColumns values set by createPanel are read later by isVisible, so createPanel must run
 * before any shuffled icon is created.
 */
package org.selralio.azahar.models.states;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.ScreenManager;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.Rectangle;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.IconPanel;
import org.selralio.azahar.core.ui.panel.IconPanelDef;
import org.selralio.azahar.core.ui.panel.ScrollPanel;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.ui.anim.Animation;
import org.selralio.azahar.ui.anim.AnimationListener;
import org.selralio.azahar.ui.anim.DefaultAnimation;

public abstract class StPictoMenu extends StMenu {

    /**
     * -1 until createPanel has run.
     */
    private int visibleRows = -1;
    private int visibleColumns = -1;
    
    public StPictoMenu(Application app, Config config) {
        super(app, config);
    }
    
    protected final Panel createPanel(Panel parent, ScreenConfiguration scrConfig) {
    	// Keeps the original parent for the final layout, because parent may be swapped for a
    	// ScrollPanel below.
    	Panel panel = parent;
        Color background = parent.getBackground();
        Point pictoSize = scrConfig.getDefaultIconSize();
        Point visibleSize = parent.getSize();
        Log.logDebug(new StringBuffer(" parent size ").append(visibleSize).toString());
        int minSpacing = scrConfig.getDefaultSpacing();
        visibleRows = visibleSize.y / pictoSize.y;
        // Drops a row when the leftover height cannot hold spacing for every row gap. Example:
        // height 300 and icons 64 give 4 rows; 300 % 64 = 44 is less than 5 × 10 = 50 spacing, so
        // 3 rows remain.
        if (visibleSize.y % pictoSize.y < (visibleRows + 1) * minSpacing) {
            visibleRows--;
        }
        int numberOfElements = getNumberOfElements();
        // Example: 10 elements in 3 columns with 3 visible rows exceeds 9 cells, so the grid is
        // placed in a scroll panel.
        if (numberOfElements > visibleRows * scrConfig.getNumColumns()) {
        	parent = new ScrollPanel(parent, 2);
			parent.setBackground(background);
        	// Takes the height of the two scroll arrows off the visible area, then counts rows
        	// again, this time without the spacing check.
        	visibleSize.y -= 2 * ((ScrollPanel)parent).getArrowSize();
            visibleRows = visibleSize.y / pictoSize.y;
        }
        visibleColumns = scrConfig.getNumColumns();
        // Total grid rows, rounded up: 10 elements in 3 columns give 4 rows.
        int rows = numberOfElements / visibleColumns;
        rows += numberOfElements % visibleColumns > 0 ? 1 : 0;
        Log.logDebug(new StringBuffer("cols ").append(visibleColumns).append(" rows ").append(visibleRows).append(" size ").append(visibleSize).toString());
        // Cell size is the visible size split by columns and visible rows. A parent that fits no
        // row is split as one row.
        IconPanelDef.Data panelData = new IconPanelDef.Data(1, visibleColumns, rows, visibleSize.x / visibleColumns, visibleSize.y / Math.max(1, visibleRows));
        IconPanel iconPanel = new IconPanelDef(parent, panelData);
        iconPanel.setBackground(background);
        iconPanel.setBorderSize(scrConfig.getDefaultGradientSize());
        if (parent instanceof ScrollPanel) {
        	((ScrollPanel)parent).setContent(iconPanel);
        }
        panel.layout();
        return iconPanel;
    }

    protected final Icon createIcon(Panel parent, Picto picto, ScreenConfiguration scrConfig) {
    	return createIcon(parent, picto, scrConfig, false);
    }

    /**
     * Without shuffle, or for icons outside the visible cells, the icon simply appears at its
     * layout position.
     */
    protected final Icon createIcon(Panel parent, Picto picto, ScreenConfiguration scrConfig, boolean shuffle) {
        Point size = scrConfig.getDefaultIconSize();
        final Icon icon = new Icon(parent, picto);
        icon.setLayoutData(new GridCenterData(-1, size.y));
        icon.setData(IStateConfig.DATA_KEY_PICTO, picto);
        if (shuffle && picto != null && isVisible(icon)) {
            ScreenManager screenManager = getApplication().getContext().getScreenManager();
            // Lays out first, so that getScreenBounds below gives the icon's final position for
            // the end of the animation.
            parent.layout();
            icon.setVisible(false);
            if (scrConfig.useTransitions()) {
                icon.setVisible(false);
                // The start rectangle is the application's bottom icon, shrunk to the icon's
                // computed size at that height and centred in it.
                Rectangle beginRect = getApplication().getBottomIcon().getScreenBounds();
                Point computedSize = icon.computeSize(-1, beginRect.height);
                beginRect.x += (beginRect.width - computedSize.x) / 2;
                beginRect.y += (beginRect.height - computedSize.y) / 2;
                beginRect.width = computedSize.x;
                beginRect.height = computedSize.y;
                // Growth starts at a quarter of the size and is centred: 80×80 bounds start as
                // 20×20, offset by 30 on each axis.
                int initWidth = beginRect.width / 4;
                int initHeight = beginRect.height / 4;
                Rectangle grow = new Rectangle(beginRect.x + (beginRect.width - initWidth) / 2,
                		beginRect.y + (beginRect.height - initHeight) / 2,
                		initWidth, initHeight);
                // The first quarter of the shuffle time grows the icon in place; the second
                // animation uses the remaining three quarters to move it to its grid cell.
                Animation anim = new DefaultAnimation(scrConfig.getShuffleAnimationTime() / 4, icon, grow, beginRect);
                screenManager.enqueueAnimation(anim, false);
                Rectangle endRect = icon.getScreenBounds();
                anim = new DefaultAnimation(scrConfig.getShuffleAnimationTime() * 3 / 4, icon, beginRect, endRect);
                anim.addAnimationListener(new AnimationListener() {
                    // Shows the icon at the end unless it was disposed while the animation ran.
                    public void onAnimationEnd() {
                        if (!icon.isDisposed()) {
                            icon.setVisible(true);
                        }
                    }
                });
                screenManager.enqueueAnimation(anim, false);
            } else {
                icon.setVisible(true);
            }
        }
        return icon;
    }

    /**
     * Compares the parent's current child count with the number of visible cells: with 3 rows × 3
     * columns, counts up to 9 give true.
     */
    private boolean isVisible(final Icon icon) {
        int index = icon.getParent().getChildren().length;
        if (index <= visibleRows * visibleColumns) {
            return true;
        } else {
            return false;
        }
    }
    
}
