/*
 * Builds a one-column grid holding an optional top panel, a stack of center panels and an optional
 * bottom bar of icons, all chosen from the screen configuration. createNewAppPanel pushes a new
 * center panel and hides the previous one by setting exclude on its GridData. destroyCenterPanel
 * pops and disposes the current panel and clears exclude on the one below. The show methods toggle
 * exclude flags and relayout only when the state actually changes. getTopPanel returns the top of
 * the center stack, not the topPanel field.
 */
package org.selralio.azahar.core.ui.panel;

import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.GridData;
import org.selralio.azahar.core.ui.GridLayout;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.teacch.StepsTeacchPanel;
import org.selralio.azahar.core.utilities.LinkedStack;
import org.selralio.azahar.core.utilities.Stack;

/**
 * The Azahar top-level panel is a Panel which holds an structure of Teacch,
 * Start, Back and Action bar panels.<br>
 * 
 */
public class ManagedPanel extends Panel {

  private static final Picto PICTO_CHOOSE = PictoBase.getInstance().getPicto("elegir sistema"); //$NON-NLS-1$

  /* top panel - contains Teacch, Back & Start */
  private GroupPanel topPanel;

  /* center panel */
  private final Stack        centerPanelStack = new LinkedStack();

  /* bottom panel - contains action bar */
  private GroupPanel         bottomPanel;
  
  /**
   * A null configuration is rejected before any child is created.
   */
  public ManagedPanel(org.selralio.azahar.core.ui.Panel parent, ScreenConfiguration screenConfig) {
    super(parent);
    if( screenConfig == null )
      throw new IllegalArgumentException("screenConfig cannot be null"); //$NON-NLS-1$
    
    createContents(parent, screenConfig);
  }
  
  public Panel getAppPanel() {
    return getTopPanel();
  }
  
  public Panel createNewAppPanel() {
    Panel centerPanel = new EmptyPanel(this);
    // The new center panel grabs extra space both horizontally and vertically, unlike the top and
    // bottom bars.
    centerPanel.setLayoutData(new GridData( 4
                                           , 4
                                           , true
                                           , true ));
    /* the bottom bar panel is not always present (depends on CFG) */
    if( centerPanelStack.isEmpty() ) {
      // On the call from createContents, bottomPanel has not been built yet, so it is still null
      // here.
      if( bottomPanel != null )
        centerPanel.moveAbove(bottomPanel);
    } else {
      // The new panel is placed above the current center panel, which pushPanel then excludes.
      centerPanel.moveAbove(getTopPanel());
    }
    pushPanel(centerPanel);
    layout();
    
    return centerPanel;
  }
  
  public GroupPanel getBottomPanel() {
    return bottomPanel;
  }

  public Icon getBottomIcon() {
    // Returns null when the configuration left out the bottom bar.
    if( bottomPanel != null )
      return (Icon) bottomPanel.getChild(2);
    else
      return null;
  }

  public void showBottomPanel(boolean visible) {
    if( bottomPanel != null ) {
      GridData data = (GridData) bottomPanel.getLayoutData();
      // exclude equal to visible means the state must flip. For example, visible true with exclude
      // true becomes exclude false followed by a relayout. Otherwise nothing happens.
      if( data.exclude == visible ) {
        data.exclude = !visible;
        layout();
      }
    }
  }
  
  public void showTopPanel(boolean show) {
    if( topPanel != null ) {
      GridData gd = (GridData) topPanel.getLayoutData();
      if( gd.exclude == show ) {
        gd.exclude = !show;
        // Unlike the bottom bar, the top panel also has its visibility changed, not just its
        // layout exclusion.
        topPanel.setVisible(show);
        layout();
      }
    }
    
  }
  
  public StepsTeacchPanel getTeacchPanel() {
    // If topPanel is a StartBackBtnPanel this cast throws ClassCastException, and the same applies
    // in reverse to getStartBackPanel.
    return (StepsTeacchPanel) topPanel;
  }

  public StartBackBtnPanel getStartBackPanel() {
    return (StartBackBtnPanel) topPanel;
  }
  

  public Panel getUpperPanel() {
    return topPanel;
  }

  public void enableUpperPanel(boolean enabled) {
    if( topPanel != null )
      topPanel.setEnabled(enabled);
  }

  public void destroyCenterPanel() {
    // The local topPanel is the popped center panel, not the field.
    Panel topPanel = (Panel) centerPanelStack.pop();
    topPanel.dispose();
    
    /* reenable previous panels */
    GridData gd = (GridData) getTopPanel().getLayoutData();
    gd.exclude = false;
    layout();
  }

  /////////////////////////////////////////////////////////////////////
  // Internals
  private void createContents(Panel parent,ScreenConfiguration scrConfig) {
    Point smallSize = scrConfig.getDefaultIconSize();
    Point bigSize = scrConfig.getBigIconSize();
    GridLayout layout = new GridLayout(1, true);
    
    setLayout( layout );
       
    /* create the top panel */  
    if( scrConfig.useTeacch() ) {
      // Teacch takes precedence over the start and back icons. With none of the three enabled,
      // topPanel stays null.
      topPanel = new StepsTeacchPanel(this);
    } else if( scrConfig.useStartIcon() || scrConfig.useBackIcon()){
      topPanel = new StartBackBtnPanel(this);
    }

    if( topPanel != null  ) {
      GridData layoutData = new GridData(4 , 4 ,true ,false);
      layoutData.heightHint = scrConfig.getTopBottomSectionsHeight();
      topPanel.setLayoutData( layoutData );
      topPanel.setBorderSize(scrConfig.getDefaultGradientSize());
    }
    
    /* create the center panel */
    createNewAppPanel();

    /* create the bottom panel */
    if( !scrConfig.useTeacchHand() && !scrConfig.useTransitions() ) {
      bottomPanel = null;
    }
    else {
      // Layout 1 with 3 columns and 1 row.
      bottomPanel = new GroupPanel(this, new GroupPanel.Data(1, 3, 1));
      GridData layoutData = new GridData(4, 4 ,true ,false);
      layoutData.heightHint = scrConfig.getTopBottomSectionsHeight();
      bottomPanel.setLayoutData(layoutData);
      bottomPanel.setBorderSize(scrConfig.getDefaultGradientSize());
      
      Icon icon = new Icon(bottomPanel);
      if( scrConfig.useTeacchHand() ) {
        icon = new Icon(bottomPanel, PICTO_CHOOSE);
        icon.setShowText(scrConfig.useNavPictoWithText());
        // The navigation picto's size depends on whether its text is shown.
        Point navPictoSize = scrConfig.getDefaultIconSize(scrConfig.useNavPictoWithText());
        icon.setLayoutData(new GridCenterData(-1, navPictoSize.y));
      } else {
        icon = new Icon(bottomPanel);
        icon.setLayoutData(new GridCenterData(-1, smallSize.y));
      }
      icon = new Icon(bottomPanel);
      icon.setLayoutData(new GridCenterData(-1, bigSize.y));
    }
        
    // The parent is laid out once, after all sections exist.
    parent.layout();
  }

  private Panel getTopPanel() {
    return (Panel) centerPanelStack.peek();
  }
  
  private void pushPanel(Panel panel) {
    Panel topPanel = getTopPanel();
    // Skipped when peek yields no panel, so the first push excludes nothing.
    if( topPanel != null ) {
      GridData gd = (GridData) topPanel.getLayoutData();
      gd.exclude = true;
    }
    centerPanelStack.push(panel);
  }
 
}
