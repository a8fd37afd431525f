package org.selralio.azahar.core.ui.panel;

import java.util.Vector;

import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.IPlayable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.SlideShowLayout;

/**
 * SlideShowPanel represents a panel that steps through its children,
 * scrolling from one slide to the next. The selection is controlled by
 * a {@link ShowDriver}.
 */
public class SlideShowPanel extends Panel
{
  //
  //
  // CONSTANTS
  //
  //

    /**
     * Steps moved on a selection scroll animation.
     */
    private static final int STEPS = 10;

    /**
     * Time (in ms) between each step in a scroll animation.
     */
    private static final long TIME_PER_STEP = 100L;


  //
  //
  // INSTANCE VARIABLES
  //
  //

  private final SlideShowLayout layout;
  private final Vector listeners = new Vector();
  /**
   * -1 means no slide is selected.
   */
  private int selectionIndex = -1;
  private ShowDriver driver;

  //
  //
  // PUBLIC INTERFACE
  //
  //

  /**
   * Constructor for the class. Initializates the slide show with
   * default values.
   *
   * @param parent Panel - parent of the SlideShowPanel. (cannot be null)
   */
  public SlideShowPanel( Panel parent )
  {
    super( parent );
    layout = createLayout();
    setLayout( layout );
  }

  /**
   * Sets the driver for the SlideShow. Calling this method will
   * stop a currently executing driver (if any). The new driver will not start automaticaly.
   *
   * @param driver new driver. (may be null to indicate no driver running).
   */
  public void setDriver( ShowDriver driver )
  {
      // The running driver is stopped only when it is replaced by one that is not equal to it,
      // including null. Setting an equal driver again keeps it running.
      if ( this.driver != null && ! this.driver.equals( driver ) )
      {
          stopShow();
      }

      this.driver = driver;
  }

  /**
   * Starts the SlideShow
   */
  public void startShow()
  {
      if ( driver != null )
      {
          driver.start();
      }
  }

  /**
   * Stops the SlideShow
   */
  public void stopShow()
  {
      if ( driver != null )
      {
          driver.stop();
      }
  }

  /**
   * Gets the selection content. This is the Component in the selection.
   *
   * @return Component - current selected component, or null if no selection. (children must be a visual Component).
   */
  public Component getSelection()
  {
      Component selection = null;
      int index = selectionIndex;
      if ( index >= 0 && index < getNumberOfChildren() )
      {
          selection = getChild( index );
      }

      return selection;
  }

  /**
   * Returns the index of the current selection.
   *
   * @return int - index of the selection or negative if no child is selected.
   */
  public int getSelectionIndex()
  {
      return selectionIndex;
  }

  /**
   * Sets the selection to the given slide.
   *
   * @param component Component - slide to set the selection.
   */
  public void setSelection( Component component )
  {
    // Matching is by identity. A component that is not a child changes nothing, and an interrupted
    // animation restores the thread's interrupt status.
    Component[] list = getChildren();
    for ( int i = 0; i < list.length; i++ )
    {
      if ( component == list[i] )
      {
        try
        {
            setSelection( i );
        }
        catch( InterruptedException ex )
        {
            //  Move on.
            Thread.currentThread().interrupt();
        }

        return;
      }
    }
  }

  /**
   * Sets the selection to the give slide index in the SlideShow.
   *
   * @param index int - index of the new selection's slide.
   * @pre index < getNumberOfChildren
   */
  public void setSelection( int index ) throws InterruptedException
  {
    // Only the upper bound is rejected. Any negative index is normalised to -1, which clears the
    // selection.
    if( index >= getNumberOfChildren() )
    {
      String msg = new StringBuffer( "index(" ).append( index ).
                       append( ") >= number of children(" ).
                       append( getNumberOfChildren() ).
                       append( ')' ).toString();
      throw new IllegalArgumentException( msg );
    }
    if ( index < 0 )
    {
        index = -1;
    }

    if ( this.selectionIndex != index )
    {
        int oldIndex = this.selectionIndex;
        this.selectionIndex = index;

        //  Deactivates old component to avoid its play...
        if ( oldIndex >= 0 )
        {
            // The old slide is disabled so it stops playing while the panel scrolls away from it.
            getChild( oldIndex ).setEnabled( false );
        }

        //  Disables this while preparing and animating new selection...
        setEnabled( false );

        //  Gets new selection child component...
        Component c = getSelection();

        // The finally block re-enables the panel and the new slide even if the animation is
        // interrupted or throws.
        try
        {
            //  Executes the animation to the new selection slide..
            updateSelection( oldIndex );

            //  Reactivates child component and re-enables this so that component will play...
            if( c != null )
            {
                c.setEnabled( true );
            }
            setEnabled( true );

            //  Play new selection component if it supports that...
            if ( c instanceof IPlayable )
            {
                ((IPlayable)c).syncPlay();
            }
        }
        finally
        {
            //  Ensure re-activation of new selection component and this panel...
            if( c != null )
            {
                c.setEnabled( true );
            }
            setEnabled( true );
        }
    }
  }

  /**
   * Adds the listener to receive events.
   *
   * @param listener SlideShowListener - listener to be notified.
   */
  public final void addSlideShowListener( SlideShowListener listener )
  {
    if( listener == null )
      throw new IllegalArgumentException( "listener cannot be null." );

    if( ! listeners.contains( listener ) )
      listeners.addElement( listener );
  }

  /**
   * Removes the listener from the collection of listeners who will
   *   be notified when an event occurs.
   *
   * @param listener SlideShowListener - listener to be notified.
   */
  public final void removeSlideShowListener( SlideShowListener listener )
  {
    if( listener == null )
      throw new IllegalArgumentException( "listener cannot be null." );

    listeners.removeElement( listener );
  }

  /**
   * Notifies that the end has been reached...
   */
  protected final void notifyEndReached()
  {
    // The listeners are copied into a snapshot, so a listener may add or remove listeners while
    // being notified.
    SlideShowListener[] localCopy = new SlideShowListener[ listeners.size() ];
    listeners.toArray( localCopy );

    for( int i = 0; i < localCopy.length; i++ )
      localCopy[i].endReached();
  }

  //
  //
  // PRIVATE METHODS
  //
  //

  /**
   * Updates the slide selection; it'll scroll the slides in the selection.
   * The animation waits on the {@link #driver} between steps.
   *
   * @param oldIndex index of the previous selection, or -1 if none.
   * @throws InterruptedException
   */
  private void updateSelection( int oldIndex ) throws InterruptedException
  {
      //  Checks if information regarding slides size has already been filled
      //  if not, lets layout so that we can reset it...
      Point slideSize = layout.getSlideSize();
      // The slide size is only known after a layout pass, so one is forced on first use.
      if (slideSize == null)
      {
          layout();
          slideSize = layout.getSlideSize();
      }

      //  Gets current offset, the starting point of the scroll animation...
      Point beginOffset = layout.getOffset();

      //  Gets the position that offset must take after scroll animation...
      Point endOffset = new Point( getSelectionIndex() * slideSize.x, beginOffset.y );

      //  Changes endOffset.x if necessary so that the scroll always moves forward
      if ( endOffset.x < beginOffset.x )
      {
          // The scroll always moves forward by wrapping past the end. For example, with 4 slides
          // 100 px wide, going from offset 300 to slide 1 gives 100, which becomes 500.
          endOffset.x += getNumberOfChildren() * slideSize.x;
      }

      try
      {
          //  If any component was selected, lets scroll from the old component to the newly selected one...
          if ( oldIndex != -1 )
          {
              Point currentOffset = new Point( beginOffset.x, beginOffset.y );
              // The waits use the driver's monitor, or a private one when no driver is set.
              // The first selection (oldIndex -1) skips the animation and
              // jumps straight to endOffset.
              ShowDriver currentDriver = driver;
              Object lock = ( currentDriver != null ) ? (Object) currentDriver : new Object();
              synchronized (lock)
              {
                  int i = 1;
                  // Steps 1 to STEPS-1 are intermediate positions; the final position is applied
                  // in finally. That gives STEPS waits of 100 ms, about one second in total.
                  for (; i < STEPS; i++) {
                      lock.wait(TIME_PER_STEP);
                      currentOffset.x = beginOffset.x + ((endOffset.x - beginOffset.x) * i / STEPS);
                      layout.setOffset(currentOffset.x, currentOffset.y);
                      layout();
                  }

                  lock.wait(TIME_PER_STEP);
              }
          }
      }
      finally
      {
          //  Sets the final offset values..
          layout.setOffset( endOffset.x, endOffset.y );
          layout();
      }
  }

  /**
   * Creates and returns the layout for the SlideShowPanel
   *
   * @return SlideShowLayout - layout used by the panel.
   */
  private static SlideShowLayout createLayout()
  {
      return new SlideShowLayout();
  }
}
