package org.selralio.azahar.core.ui;

import org.selralio.azahar.core.ScreenConfiguration;

/**
 * Interface that must implement every class that wants to draw (display) a panel
 * on the screen. Objects implementing this interface have to use a {@link GC}
 * to draw the panel on screen.
 * <p>
 * The methods are:
 * </p>
 * <ul>
 * <li>{@link #initNewPanel(Panel, ScreenConfiguration) initNewPanel()} invoked once
 * when this drawable object is updated the first time.
 * <li>{@link #destroyPanel(Panel, ScreenConfiguration) destroyPanel()} invoked when
 * the panel is removed from the screen.
 * <li>{@link #updatePanel(Panel, ScreenConfiguration) updatePanel()} invoked every
 * time panel parameters change.
 * </ul>
 */
public interface IDrawable {
    /**
     * Updates the panel screen drawing for the first time.
     * 
     * @param panel
     *            Panel to be the target of the drawing.
     * @param config
     *            Configuration between the panel and its drawable object.
     */
    public void initNewPanel(Panel panel, ScreenConfiguration config);
    /**
     * Updates the panel screen drawing.
     * 
     * @param panel
     *            Panel being the target of the drawing.
     * @param config
     *            Configuration between the panel and its drawable object.
     */
    public void updatePanel(Panel panel, ScreenConfiguration config);
    /**
     * Disposes a panel from draw.
     * 
     * @param panel
     *            Panel to remove
     * @param config
     *            Configuration between the panel and its drawable object.
     */
    public void destroyPanel(Panel panel, ScreenConfiguration config);
}
