package org.selralio.azahar.models.states;

import org.selralio.azahar.core.ManagedApplication;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.ScreenManager;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Screen;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.LinkedStack;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Stack;
import org.selralio.azahar.ui.anim.Animation;
import org.selralio.azahar.ui.anim.AnimationListener;

/**
 * Application driven by a stack of State objects. The top of stateStack is the active state.
 * Popping the last one sends message type 4 to finish the application.
 */
public abstract class AppStates extends ManagedApplication {

	static final String ID = "id";
	static final String REFERENCE = "reference";
	static final String STATE = "state";
	static final String CLASS = "class";

	private final Stack stateStack;
	/**
	 * Shared by all instances. It is resolved once, on the first toNextState call.
	 */
	static Class stateClass;

	public AppStates() {
		stateStack = new LinkedStack();
	}

	public void initAppPanel(final Panel panel, final ScreenConfiguration scrConfig) {
		final State activeState = getActiveState();
		// Returns early when the stack is empty or the active state does not implement IDrawable.
		// Nothing is drawn in either case.
		if (activeState == null || !(activeState instanceof IDrawable)) return;

		// Muestra el icono que acaba de ejecutarse.
		Icon icon = activeState.getIcon();
		if (icon != null) {
			// bottomIcon pasa a mostrar la imagen del estado activo.
			Icon appIcon = updateBottomIcon(icon.getImage(), icon.getBackground());

			// Para sistemas teacch se añade el paso del estado activo.
			if (scrConfig.useTeacch())
				addStepTeacch(icon, activeState.isFinal());

			if (activeState.useAnimation()) {
				// A final state is shown without the shrink transition.
				if (activeState.isFinal()) {
					// Un estado final no anima la transición; se oculta
					// el panel inferior y se reactiva el dibujo.
					showBottomPanel(false);
					panel.getScreen().turnDrawSystemOn();
				} else {
					// El pane inferior tiene que estar visible para poder
					// dibujar las animaciones.
					final ScreenManager scrManager = getContext().getScreenManager();
					showBottomPanel(true);

					// Al terminar la animación se vuelven a dibujar
					// los componentes del Screen.
					final Animation anim = scrManager.createShrinkTransition(appIcon);
					// Drawing stays off until the shrink of the bottom icon ends. The listener
					// turns it back on.
					scrManager.enqueueAnimation(anim, false);
					anim.addAnimationListener(new AnimationListener() {
						public void onAnimationEnd() {
							panel.getScreen().turnDrawSystemOn();
						}
					});

					scrManager.startAnimationManager();
				}
			} else {
				showBottomPanel(false);
				panel.getScreen().turnDrawSystemOn();
			}

			panel.setBackground(icon.getBackground());
		} else {
			Log.logInfo("El icono del estado activo es null. Se oculta el panel inferior.");
			showBottomPanel(false);
		}

		// Se coge el parent del panel inferior por si está oculto.
		getBottomPanel().getParent().layout();

		((IDrawable) activeState).initNewPanel(panel, scrConfig);
		panel.layout();
	}

	public void updateAppPanel(final Panel panel, final ScreenConfiguration scrConfig) {
		final State activeState = getActiveState();
		if (activeState == null || !(activeState instanceof IDrawable)) return;

		((IDrawable) activeState).updatePanel(panel, scrConfig);
	}

	/**
	 * Pushes a new state of nextStateClass. Returns false, and pushes nothing, if the class is not
	 * a State subclass. Throws IllegalStateException if the factory returns null.
	 */
	final boolean toNextState(final Icon icon, final Class nextStateClass, final Config config, final boolean animation) {

		if (stateClass == null) {
			try {
				stateClass = Class.forName("org.selralio.azahar.models.states.State");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (!stateClass.isAssignableFrom(nextStateClass)) {
			Log.logError("nextStateClass must be a State subclass: " + nextStateClass);
			return false;
		}

		final ScreenManager screenManager = getContext().getScreenManager();
		if (animation) {
			icon.getScreen().turnDrawSystemOff();
			// Encolamos la animación de salida del icono
			// y configuramos la acción que se ejecutará
			// una vez finalice la animación.
			Animation anim = screenManager.createGrowTransition(icon);
			anim.addAnimationListener(new AnimationListener() {

				public void onAnimationEnd() {
					// Primero sonar.
					long startTime = System.currentTimeMillis();
					try {
						icon.syncPlay();
					} catch (InterruptedException ex) {
						Log.logThrowable(ex);
					}

					// Luego descontar ese tiempo del necesario
					// para la animación.
					long timeRemaining = screenManager.getTransitionWaitTime() - (System.currentTimeMillis() - startTime);
					if (timeRemaining > 0)
						try {
							Thread.sleep(timeRemaining);
						} catch (InterruptedException e) {
						}
					screenManager.stopAnimationManager();
				}
			});
			screenManager.enqueueAnimation(anim, true);
		}
		// Crea el nuevo estado
		final StateFactory stFactory = new StateFactory(new ReferenceSolver(getConfig()));
		final State nextState = stFactory.newState(nextStateClass, this, getActiveState(), config, null);

		if (nextState == null) {
			throw new IllegalStateException();
		}

		nextState.setIcon(icon);
		nextState.setUseAnimation(animation);
		// The state is pushed before requestNewPanel so that the panel is built for the new active
		// state.
		stateStack.push(nextState);

		requestNewPanel();

		if (animation)
			screenManager.startAnimationManager();
		return true;
	}

	final void toPreviousState() {
		// With only one state left, the exit is always animated, even if that state had animation
		// off.
		final boolean useAnimation = stateStack.size() == 1 || getActiveState().useAnimation();
		toPreviousState(useAnimation, true);
	}

	/**
	 * Throws IllegalStateException if there is no first-state configuration or it has no class.
	 * The stack must hold the first state before super.init() runs.
	 */
	protected void init() {
		Config conf = getFirstStateConfiguration();
		checkStateConfig(conf);

		Log.logDebug("First state " + conf.getValue(CLASS) + ", id " + conf.getValue(ID));
		final StateFactory stFactory = new StateFactory(new ReferenceSolver(getConfig()));
		final State firstState = stFactory.newState(this, null, conf, null);
		firstState.setIcon(getContext().getApplicationIcon());
		// Animation is disabled when the application starts while processing a notification.
		firstState.setUseAnimation(!getContext().isProcessingNotification());
		stateStack.push(firstState);
		super.init();
	}

	protected void setInterruptable(boolean interruptable) {
		super.setInterruptable(interruptable);
	}

	/**
	 * Only types 4 and 6 are handled here. Every other message goes to the active state.
	 */
	protected final void processAppMsg(final Message msg) {
		switch (msg.getType()) {
			case 4: // MSG_FINISH
				onMsgFinish(msg);
				break;
			case 6: // MSG_APP_FINISHED
				onMsgAppFinished(msg);
				break;
			default:
				getActiveState().processMsg(msg);
		}
	}

	protected final State getActiveState() {
		return (State) stateStack.peek();
	}

	/**
	 * With a first-state id from the context, returns the state section with that id, or null if
	 * none matches. Otherwise returns the "state" section of the application config.
	 */
	protected Config getFirstStateConfiguration() {
		Config result = null;

		final String firstStateId = getContext().getFirstStateId();
		if (firstStateId != null) {
			final ReferenceSolver solver = new ReferenceSolver(getConfig());
			result = solver.getState(firstStateId);
		} else {
			result = getConfig().getSection(STATE);
		}
		return result;
	}

	/**
	 * Only accepted from this application. After popping, the message is forwarded only if a state
	 * remains.
	 */
	private void onMsgFinish(Message msg) {
		if (!getName().equals(msg.getSender())) {
			// Nadie externo a la aplicación puede enviarnos este mensaje.
			Log.logError("MSG_FINISH coming from outside the application: " + msg);
			return;
		}

		// Antes de terminar la aplicación, se pasa a los estados
		// anteriores o finaliza si no hay más.
		toPreviousState();

		// Se pasa el mensaje al nuevo estado activo salvo que ya
		// no quede ninguno.
		final State activeState = getActiveState();
		if (activeState != null)
			activeState.processMsg(msg);
	}

	private void onMsgAppFinished(Message msg) {
		if (!getName().equals(msg.getSender())) {
			// Nadie externo a la aplicación puede enviarnos este mensaje.
			Log.logError("MSG_APP_FINISHED coming from outside the application: " + msg);
		} else {
			// Turns the finished notice into a type 4 message with the same priority.
			sendMessage(4, msg.getPriority(), null);
		}
	}

	/**
	 * With requestUpdate false, the bottom icon is left unchanged and no update is requested.
	 */
	private void updatePanel(final boolean requestUpdate) {
		removeStepTeacch();
		// Realiza las acciones necesarias para actualizar la vista.

		// Muestra el panel inferior.
		showBottomPanel(true);

		// Elimina el centerPanel.
		removeCenterPanel();

		// Cambia el icono del pane inferior.
		if (requestUpdate) {
			final Icon icon = getActiveState().getIcon();
			updateBottomIcon(icon.getImage(), icon.getBackground());
			requestUpdate();
		}
	}

	private void checkStateConfig(final Config initConf) {
		if (initConf == null) {
			throw new IllegalStateException("No State configuration found.");
		}
		if (initConf.getValue(CLASS) == null) {
			throw new IllegalStateException("No 'class' property found.");
		}
	}

	/**
	 * In the animated path, the pop happens only after the exit transition ends. If the stack then
	 * empties, a shrink still runs and drawing is turned on when it ends. The finish message goes
	 * out with priority 3.
	 */
	private void toPreviousState(final boolean useAnimation, final boolean updatePanel) {
		final State activeState = getActiveState();//Estado activo
		final ScreenManager screenManager = getContext().getScreenManager();

		if (useAnimation) { // El icono tiene transiciones.
			final Screen screen = getBottomPanel().getScreen();
			screen.turnDrawSystemOff();
			// Cuando el estado finaliza, encolamos la animación.
			final Animation animation;
			if (activeState.isFinal()) {
				animation = screenManager.createStaticTransition(activeState.getIcon());
			} else
				animation = screenManager.createGrowTransition(getBottomIcon());

			// Recibirá una notificación al finalizar.
			animation.addAnimationListener(new AnimationListener() {

				public void onAnimationEnd() {
					// Deferred until the exit transition ends, so the leaving state stays active
					// while it plays.
					stateStack.pop();

					final Icon icon = activeState.getIcon();
					final Animation animation = screenManager.createShrinkTransition(icon);

					if (!stateStack.isEmpty()) {
						screenManager.enqueueAnimation(animation, false);
						updatePanel(true);
					} else {
						screenManager.stopAnimationManager();
						animation.addAnimationListener(new AnimationListener() {

							public void onAnimationEnd() {
								screen.turnDrawSystemOn();
							}
						});
						screenManager.enqueueAnimation(animation, false);
						sendMessage(4, 3, null);
					}
				}
			});
			screenManager.startAnimationManager();
			screenManager.enqueueAnimation(animation, true);
		} else {
			// Without animation, the pop is immediate.
			stateStack.pop();
			if (!stateStack.isEmpty())
				updatePanel(updatePanel);
			else {
				sendMessage(4, 3, null);
			}
		}
	}

}
