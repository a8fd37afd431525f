package org.selralio.azahar.core.ui.panel;

/**
 * Drivers are objects that control the selection of a
 * {@link SlideShowPanel}.
 */
public abstract class ShowDriver
{
    /**
     * The panel this driver controls; end-of-show notifications are forwarded to it.
     */
    protected final SlideShowPanel showPanel;

    /**
     * Creates a driver for the {@link #showPanel}.
     *
     * @param showPanel panel for where the driver will be working.
     */
    public ShowDriver( SlideShowPanel showPanel )
    {
        this.showPanel = showPanel;
    }

    /**
     * Starts the slide show. Subclasses must implement...
     */
    abstract void start();

    /**
     * Request to stop the slide show. Subclasses must implement...
     */
    abstract void stop();

    /**
     * Notifies panel that the last picture is already on screen...
     */
    protected final void notifyEndReached()
    {
        showPanel.notifyEndReached();
    }
}
