/*
 * Base for one step of an application's state machine: it keeps the owning AppStates, its
 * configuration, optional data, the icon shown for it and whether its transitions animate.
 * Subclasses move forward through createNextState, which hands off to AppStates.toNextState to
 * build and push the next state.
 */
package org.selralio.azahar.models.states;

import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.component.Icon;

public abstract class State {

	protected final AppStates app;
	private Object data;
	private Icon icon;
	private final Config config;
	private boolean useAnimation;

	/**
	 * Fails with IllegalArgumentException when app or config is null; data may be null.
	 */
	public State(final AppStates app, final State prevSt, final Config config, final Object data) {
		if (app == null || config == null) {
			throw new IllegalArgumentException("app cannot be null.");
		}
		this.app = app;
		this.data = data;
		this.config = config;
	}

	protected final boolean createNextState(final Icon icon, final Class nextStateClass, final boolean animation) {
		return createNextState(icon, nextStateClass, null, animation);
	}

	/**
	 * Returns false without pushing anything when nextStateClass is not a State subclass.
	 */
	protected final boolean createNextState(final Icon icon, final Class nextStateClass, final Config nextstateConfig, final boolean animation) {
		return app.toNextState(icon, nextStateClass, nextstateConfig, animation);
	}

	protected Object getData() {
		return data;
	}

	protected void setData(Object data) {
		this.data = data;
	}

	public final Icon getIcon() {
		return icon;
	}

	public void setIcon(final Icon icon) {
		this.icon = icon;
	}

	public abstract void processMsg(Message msg);

	/**
	 * AppStates sets this when pushing the state and reads it when the state is left.
	 */
	public boolean useAnimation() {
		return useAnimation;
	}

	public void setUseAnimation(final boolean useAnimation) {
		this.useAnimation = useAnimation;
	}

	public boolean isFinal() {
		// Por defecto, no es un estado final. Redefínase si hay excepción.
		return false;
	}

	protected final Config getConfig() {
		return config;
	}

	protected final void setInterruptable(boolean interruptable) {
		app.setInterruptable(interruptable);
	}

}
