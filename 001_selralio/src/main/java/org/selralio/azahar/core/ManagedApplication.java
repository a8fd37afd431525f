/*
 * Wraps an application's panel in a ManagedPanel that holds an inner app panel plus top, bottom
 * and optional Teacch areas. It routes the Application panel lifecycle to subclasses through
 * initAppPanel and updateAppPanel. initNewPanel must run first: requestNewPanel is the only method
 * that checks managedPanel for null, falling back to Application until it is set.
 */
package org.selralio.azahar.core;

import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.GroupPanel;
import org.selralio.azahar.core.ui.panel.ManagedPanel;

public abstract class ManagedApplication extends Application {
	private ManagedPanel managedPanel;

	public static final int TRANSITION_TIME = 1000;

	/**
	 * Once a managed panel exists, only the inner app panel is recreated, and it is re-initialised
	 * with the screen manager's current configuration.
	 */
	public final void requestNewPanel() {
		if (managedPanel == null) {
			super.requestNewPanel();
		} else {
			managedPanel.createNewAppPanel();
			initAppPanel(managedPanel.getAppPanel(), 
				getContext().getScreenManager().getConfig());
		}				
	}

	/**
	 * The outer panel is laid out before the subclass's initAppPanel receives the inner app panel.
	 */
	public final void initNewPanel(final Panel panel, final ScreenConfiguration scrConfig) {
		managedPanel = new ManagedPanel(panel, scrConfig);
		panel.layout();
		initAppPanel(managedPanel.getAppPanel(), scrConfig);
	}
	
	/**
	 * The passed panel is ignored, and the update goes to the inner app panel instead.
	 */
	public final void updatePanel(final Panel panel, final ScreenConfiguration scrConfig) {
		updateAppPanel(managedPanel.getAppPanel(), scrConfig);
	}
	
	public final void destroyPanel(final Panel panel, final ScreenConfiguration scrConfig) {}
	
	public abstract void initAppPanel(final Panel panel, final ScreenConfiguration scrConfig);
	
	public abstract void updateAppPanel(final Panel panel, final ScreenConfiguration scrConfig);
	
	public final GroupPanel getBottomPanel() {
		return managedPanel.getBottomPanel();
	}
	
	public final Icon getBottomIcon() {
		// Expects the bottom panel's third child (index 2) to be an Icon, or the cast throws
		// ClassCastException.
		return (Icon)getBottomPanel().getChild(2);
	}

	public final void showBottomPanel(final boolean visible) {
		managedPanel.showBottomPanel(visible);	
	}
	
	public final void showTopPanel(final boolean show) {		
		managedPanel.showTopPanel(show);
	}	
	
	public final void addStepTeacch(final Icon icon, final boolean finalStep) {
		if (managedPanel.getTeacchPanel() != null) {
			managedPanel.getTeacchPanel().addTeacchStep(icon, finalStep);
		}
	}
	
	public final void removeStepTeacch() {
		if (managedPanel.getTeacchPanel() != null) {
			managedPanel.getTeacchPanel().removeTeacchStep();
		}
	}
	
	/**
	 * Returns 0 when there is no Teacch panel.
	 */
	public final int getCurrentStepTeacch() {
		if (managedPanel.getTeacchPanel() != null) {
			return managedPanel.getTeacchPanel().getCurrentStep();
		}
		return 0;
	}

	protected final void removeCenterPanel() {
		managedPanel.destroyCenterPanel();
	}
	
	/**
	 * Changes the existing bottom icon in place and returns that same instance.
	 */
	protected final Icon updateBottomIcon(final Image image, final Color background) {
		final Icon appIcon = getBottomIcon();
		appIcon.setImage(image);
		appIcon.setBackground(background);
		return appIcon;
	}
}
