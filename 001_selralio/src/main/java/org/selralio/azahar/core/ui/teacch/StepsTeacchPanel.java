/*
 * Shows a row of up to four pictogram steps. The constructor makes four icons, each with its own
 * click listener, and the step counter links the two mutators: addTeacchStep fills the icon at
 * that index, and removeTeacchStep clears the icon just before it. When step navigation is
 * configured on, a non-final step's listener holds a State, and clicking that icon sends a message
 * to the state's application.
 */
package org.selralio.azahar.core.ui.teacch;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.GroupPanel;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public class StepsTeacchPanel extends GroupPanel {
	/**
	 * Index of the next icon to fill, which equals the number of steps shown.
	 */
	private int step = 0;
	private final Point smallSize;
	private final Point bigSize;
	
	private final boolean navigation;
	private final StateNavigator[] stateListeners;
	
	public StepsTeacchPanel(Panel parent) {
		super(parent, new GroupPanel.Data(1, 4, 1));
		
		ScreenConfiguration scrConfig = getScreen().getScreenConfiguration();
		
		boolean showText = scrConfig.useNavPictoWithText();
		navigation = scrConfig.useNavStepsTeacch();
		smallSize = scrConfig.getDefaultIconSize(showText);
		bigSize = scrConfig.getBigIconSize(showText);
		
		stateListeners = new StateNavigator[4];
		
		for (int i = 0; i < stateListeners.length; i++) {
			StateNavigator listener = new StateNavigator();
			stateListeners[i] = listener;
			createIcon(scrConfig, listener);	
		}
	}

	public void addTeacchStep(Picto picto, boolean finalStep, State state) {
		Icon teacchIcon = (Icon)getChild(step);
		
		teacchIcon.setPicto(picto);
		// Sets the previous step back to the small size, so a final step shown big shrinks again
		// once another step follows it.
		if (step > 0) {
			Icon previousIcon = (Icon)getChild(step - 1);
			previousIcon.setLayoutData(new GridCenterData(-1, smallSize.y));
		}
		
		if (finalStep) {
			//Pictograms for Final steps, must be resize to big pictograms	
			teacchIcon.setLayoutData(new GridCenterData(-1, bigSize.y));
		}
		else {			
			teacchIcon.setLayoutData(new GridCenterData(-1, smallSize.y));	
			
			// Only non-final steps get a state here; a listener whose state is null ignores
			// clicks.
			if (navigation) {
				stateListeners[step].setState(state);
			}
		}
		
		step++;
		layout();
	}
	
	public void removeTeacchStep() {
		// With exactly one step shown nothing is removed, so the first step stays. Otherwise the
		// last filled icon is emptied, painted white and set to the small size, and its listener
		// loses its state so later clicks on it post nothing.
		if (step != 1) {
			step--;
			Icon teacchIcon = (Icon)getChild(step);
			teacchIcon.setPicto(null);
			teacchIcon.setBackground(new Color(255, 255, 255));			
			teacchIcon.setLayoutData(new GridCenterData(-1, smallSize.y));
			
			if (navigation) {
				if (step < stateListeners.length) {
					stateListeners[step].setState(null);
				}	
			}					
		}
	}
	
	public int getCurrentStep() {
		return step;
	}
	
	private final Icon createIcon(ScreenConfiguration uiContext, StateNavigator listener) {
		Icon icon = new Icon(this);
		icon.setTextOptions(
			uiContext.useNavPictoWithText(), uiContext.navPictoTextAtTop(),
			uiContext.useNavLowerCaseText(), uiContext.useNavUpperCaseText());
		icon.addMouseListener(listener);
		return icon; 
	}
	
	
	private static class StateNavigator implements MouseListener {
		private State state;
		
		/**
		 * Synchronized with setState, so the state cannot change between the null check and
		 * building the message. The icon is framed for half a second by sleeping in the calling
		 * thread before the message is posted. The message carries the application's name twice,
		 * the two fixed numbers and the state.
		 */
		public synchronized void onMouseEvent(MouseEvent event) {
			if (state != null) {
				highlightComponent(event.component);
				endApplication().putMessage(new Message(
					endApplication().getName(),
					endApplication().getName(),
					5,
					15,
					state));
			}
		}
		
		public synchronized void setState(State state) {
			this.state = state;
		}
		
		private Application endApplication() {
			return state != null ? state.getApplication() : null;
		}
		
		private static void highlightComponent(Component component) {
			component.setFrame(true);
			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.logThrowable(e);
			}

			component.setFrame(false);
		}
	}
}
