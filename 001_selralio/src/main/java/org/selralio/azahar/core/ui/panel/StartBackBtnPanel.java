package org.selralio.azahar.core.ui.panel;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

/**
 * Start/Back button panel
 */
public class StartBackBtnPanel extends GroupPanel
{
  /**
   * Destination state of the "Start" nav button.
   */
  private State stateStart;

  /**
   * Destination state of the "Back" nav button.
   */
  private State stateBack;

  /**
   * Controls the visibility of the "Start" nav button.
   */
  private boolean showStartIcon;

  /**
   * Controls the visibility of the "Back" nav button.
   */
  private boolean showBackIcon;

  /**
   * Creates a new instance of StartBackBtnPanel.
   *
   * @param parent
   */
  public StartBackBtnPanel( Panel parent )
  {
    super( parent, new Data( 1, 4, 1 ) );
    ScreenConfiguration scrConfig = getScreen().getScreenConfiguration();
    showStartIcon = scrConfig.useStartIcon();
    showBackIcon = scrConfig.useBackIcon();

    // The creation order fixes the child indices: 0 is Start and 1 is Back, which
    // updateStartBackIcons relies on.
    createIcon( scrConfig.getStartBtnName(), scrConfig, true );
    createIcon( scrConfig.getBackBtnName(), scrConfig, false );
  }

  /**
   * Updates the Start button icon and its associated state.
   *
   * @param state   state triggered by the button icon.
   * @param visible <code>true</code> will display the icon.
   */
  public void updateStartIcon( State state, boolean visible )
  {
    // A null state keeps the previous destination, but the visibility is still applied.
    if( state != null )
      stateStart = state;
    if( showStartIcon )
      getChild( 0 ).setVisible( visible );
    layout();
  }

  /**
   * Updates the Back button icon and its associated state.
   *
   * @param state   state trigered by the button icon.
   * @param visible <code>true</code> will display the icon..
   */
  public void updateBackIcon( State state, boolean visible )
  {
    if( state != null )
      stateBack = state;
    if( showBackIcon )
      getChild( 1 ).setVisible( visible );
    layout();
  }


  /**
   * Updates the visibility of the Start and Back icons.
   *
   * @param visible
   */
  private void updateStartBackIcons( boolean visible )
  {
    // An icon turned off in the screen configuration is never shown. This applies the
    // same visible flag to both icons.
    if( showStartIcon )
      getChild( 0 ).setVisible( visible );
    if( showBackIcon )
      getChild( 1 ).setVisible( visible );
    layout();
  }

  /**
   * Creates an Icon. The returned component triggers the state
   * <code>stateStart</code> or <code>stateBack</code>, depending on
   * <code>backToStart</code>, when selected.
   *
   * @param pictoName
   * @param uiContext
   * @param backToStart
   * @return icon.
   */
  private Icon createIcon( String pictoName, ScreenConfiguration uiContext, boolean backToStart )
  {
    Icon icon = new Icon( this, findPicto( pictoName ) );
    Point size = uiContext.getDefaultIconSize( uiContext.useNavPictoWithText() );
    icon.setLayoutData( new GridCenterData( -1, size.y ) );
    // The icons start hidden until updateStartIcon or updateBackIcon is called.
    icon.setVisible( false );
    icon.setTextOptions(
            uiContext.useNavPictoWithText(),
            uiContext.navPictoTextAtTop(),
            uiContext.useNavLowerCaseText(),
            uiContext.useNavUpperCaseText() );
    icon.addMouseListener( new StateNavigator( backToStart ) );
    return icon;
  }

  /**
   * Finds the pictogram
   */
  private Picto findPicto( String pictoname )
  {
    return PictoBase.getInstance().getPicto( pictoname );
  }

  /**
   * Class that encapsulates navigation handling logic.
   */
  private final class StateNavigator implements MouseListener
  {
    private final boolean backToStart;

    public StateNavigator( boolean backToStart )
    {
      this.backToStart = backToStart;
    }

    public void onMouseEvent( MouseEvent event )
    {
      // The frame highlight blocks the calling thread for 500 ms before navigating.
      highlightComponent( event.component );
      // The destination state must have been set by an update call first; otherwise endState() is
      // null and this throws NullPointerException.
      Application endApplication = endState().getApplication();
      endApplication.putMessage( new Message( endApplication.getName(), endApplication.getName(), 5, 15, endState() ) );
    }

    private void highlightComponent( Component component )
    {
      component.setFrame( true );
      try
      {
        Thread.sleep( 500 );
      }
      catch( InterruptedException ex )
      {
        // An interrupt is only logged; the frame is still removed and navigation still happens.
        Log.logThrowable( ex );
      }
      component.setFrame( false );
    }

    private State endState()
    {
      // true selects the Start destination and false selects the Back destination.
      return backToStart ? StartBackBtnPanel.this.stateStart : StartBackBtnPanel.this.stateBack;
    }
  }
}
