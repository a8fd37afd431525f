/*
 * Keeps a stack of wrapped states whose top is the screen being shown, and rebuilds the managed
 * panel whenever that top changes. pushState wraps and pushes a state, switches drawing off and
 * hands over to toNextState. toNextState plays the icon or grow transition, builds a new
 * application panel and turns drawing back on, either directly or when the shrink animation ends.
 * popState removes entries one transition at a time through toPreviousState, or in a batch with
 * updatePanel after each pop, and records in changedApplication whether it left another
 * application. Both paths keep the start, back, bottom and TEACCH panels in step with stack depth.
 */
package org.selralio.azahar.core;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Screen;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.ManagedPanel;
import org.selralio.azahar.core.ui.panel.StartBackBtnPanel;
import org.selralio.azahar.core.ui.teacch.StepsTeacchPanel;
import org.selralio.azahar.core.utilities.LinkedStack;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Stack;
import org.selralio.azahar.ui.anim.Animation;
import org.selralio.azahar.ui.anim.AnimationListener;

/**
 * Clase que gestiona la jerarquía de estados y su renderizado en la pantalla.
 * Los estados se estructuran como una pila.
 */
/* package */class StatesController {


    /**
     * Stack struct for States Controller.
     */
    private final Stack stateWrapperStack = new LinkedStack();
    /**
     * Holds the top, bottom, center and start/back panels that the transitions update; taken from
     * the screen manager once at construction.
     */
    private final ManagedPanel managedPanel;
    private final ScreenManager screenManager;
    /**
     * Written only by popState and reset at its start, so isApplicationChanged reports just the
     * most recent pop; a pop that removes nothing reports false.
     */
    private boolean changedApplication;

    /**
     * Pairs a state with whether its entry uses animated transitions. Equality ignores that flag,
     * so a lookup wrapper built with false still matches the stored entry.
     */
    class StateWrapper {

        private final State state;
        private final boolean useAnimation;

        /** Constructor parametrizado. */
        StateWrapper(State state, boolean useAnimation) {
            this.state = state;
            this.useAnimation = useAnimation;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Includes the enclosing controller, as equals does, so wrappers only match within the
            // same controller.
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((state == null) ? 0 : state.hashCode());
            return result;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }
            StateWrapper other = (StateWrapper) obj;
            if (!getOuterType().equals(other.getOuterType())) {
                return false;
            }
            if (state == null) {
                if (other.state != null) {
                    return false;
                }
            } else if (!state.equals(other.state)) {
                return false;
            }
            return true;
        }

        /**
         * Gets the use animation.
         */
        private boolean useAnimation() {
            return useAnimation;
        }

        /**
         * Gets the state.
         */
        private State getState() {
            return state;
        }

        /**
         * Gets the outer type.
         */
        private StatesController getOuterType() {
            return StatesController.this;
        }
    }

    /** Constructor parametrizado. */
    StatesController(ScreenManager screenManager) {
        this.screenManager = screenManager;
        managedPanel = screenManager.getManagedPanel();
    }

    /**
     * Metodo para acceder a la parte visual de una nueva aplicacion
     *
     * @param state
     * @param useAnimation
     */
    void pushState(final State state, boolean useAnimation, final Icon icon) {

        // Hides the top panel when moving into or out of notification handling. On an empty stack
        // currentState() is null and counts as not processing a notification.
        if (isChangingNotificationContext(currentState(), state)) {
            managedPanel.showTopPanel(false);
        }

        // A transition is animated only when requested and an icon exists to grow from. The flag
        // stays with the entry and later decides how it is popped and whether the bottom panel
        // shows.
        final StateWrapper stateWrapper = new StateWrapper(state, useAnimation
                && (icon != null));
        stateWrapperStack.push(stateWrapper);
        state.getApplication().setActiveState(state);
        // Drawing stays off while the new panel is built; toNextState switches it back on,
        // immediately or at the end of the shrink animation.
        screen().turnDrawSystemOff();
        toNextState(stateWrapper, icon);
    }

    /**
     * Metodo para sacar un estado.
     *
     * @param state
     * @param transition flag de animacion de transicion
     */
    void popState(State state, boolean transition) {
        changedApplication = false;

        if (!stateWrapperStack.isEmpty()) {
            // Transition mode pops one entry per step until the target is on top or only the root
            // is left, so a target absent from the stack unwinds to the root.
            if (transition) {
                // hay que sacar muchos estados porque el estado va al inicio.
                // en este caso no importa que se este en la misma aplicacion
                // porque esta opcion se usa para llevar al estado inicial de
                // una aplicacion o del menu principal
                while ((currentState() != state)
                        && (stateWrapperStack.size() > 1)) {

                    final StateWrapper stateWrapper = (StateWrapper) stateWrapperStack
                            .peek();
                    // Compared against the top entry about to be removed, so after the loop the
                    // flag reflects the last entry removed.
                    changedApplication = (state == null)
                            || (state.getApplication() != currentState()
                                    .getApplication());
                    // transiciones
                    toPreviousState(stateWrapper.useAnimation()
                            && screenManager.getConfig().useTransitions());
                }
            } else {

                // Restores the top panel when entering or leaving notification handling, but only
                // if TEACCH, the back icon or the start icon is configured.
                if (isChangingNotificationContext(currentState(), state)) {
                    managedPanel.showTopPanel(screenManager.getConfig()
                            .useTeacch()
                            || screenManager.getConfig().useBackIcon()
                            || screenManager.getConfig().useStartIcon());
                }

                if (currentState() != state) {
                    // The state being left receives this message before anything is removed.
                    currentState().processMsg(
                            new Message(null, null, 3, 15, null));
                    // saca un solo estado
                    final int index = stateWrapperStack
                            .search(new StateWrapper(state, false));
                    // search relies on StateWrapper.equals, so only the state must match. A null
                    // target not in the stack resets to the two bottom entries. A non-null target
                    // not found gives -1, and the for loop below then pops nothing.
                    if ((index == -1) && (state == null)) {
                        // el estado no existe en la pila. Para el caver, si el
                        // estado es null, es equivalente al caso de reiniciar
                        changedApplication = true;
                        screen().turnDrawSystemOff();
                        // Stops at two entries, leaving the root plus one state, and redraws after
                        // each pop.
                        while (stateWrapperStack.size() > 2) {
                            stateWrapperStack.pop();
                            updatePanel(true);
                        }
                        screen().turnDrawSystemOn();
                    } else {
                        screen().turnDrawSystemOff();

                        // Pops index entries, redrawing after each; for example an index of 2
                        // removes the top two. The application flag is set if any removed entry
                        // belongs to a different application than the target.
                        for (int i = index; i > 0; i--) {
                            if ((state == null)
                                    || (currentState().getApplication() != state
                                            .getApplication())) {
                                changedApplication = true;
                            }
                            stateWrapperStack.pop();
                            updatePanel(true);
                        }
                        screen().turnDrawSystemOn();
                    }
                }
            }
            // Makes whatever is now on top the active state of its application.
            currentState().getApplication().setActiveState(currentState());
        }
    }

    /**
     * Transicion entre un estado y el siguiente.
     *
     * @param state es el wrapper del nuevo estado.
     */
    private void toNextState(final StateWrapper state, final Icon icon) {

        // Animated path: the upper panel is locked and a grow transition from the icon runs. Its
        // end listener plays the icon's sound and waits so the step lasts at least the configured
        // transition wait time.
        if (state.useAnimation() && screenManager.getConfig().useTransitions()) {
            managedPanel.enableUpperPanel(false);
            final Animation anim = screenManager.createGrowTransition(icon);

            anim.addAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationEnd() {
                    long startTime = System.currentTimeMillis();
                    try {
                        icon.syncPlay();
                    } catch (InterruptedException e) {
                        Log.logThrowable(e);
                    }
                    // Pads to the configured wait. If that is 800 ms and playback took 300 ms, the
                    // thread sleeps 500 ms; a longer playback skips the sleep.
                    final long timeRemaining = screenManager.getConfig()
                            .getTransitionWaitTime()
                            - (System.currentTimeMillis() - startTime);
                    if (timeRemaining > 0) {
                        try {
                            Thread.sleep(timeRemaining);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    screenManager.stopAnimationManager();
                }
            });
            screenManager.startAnimationManager();
            screenManager.enqueueAnimation(anim, true);
        } else {
            // sin transicion: se reproduce el icono sin animar
            if ((icon != null) && !isProcessingNotification(state.getState())) {
                try {
                    // Without a transition the icon is highlighted while it plays and held for at
                    // least 500 ms, so a 200 ms sound is followed by a 300 ms pause. Icons are not
                    // played for states handling a notification.
                    long startTime = System.currentTimeMillis();
                    icon.setFrame(true);
                    icon.syncPlay();

                    final long timeRemaining = 500
                            - (System.currentTimeMillis() - startTime);
                    if (timeRemaining > 0) {
                        try {
                            Thread.sleep(timeRemaining);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    icon.setFrame(false);
                } catch (InterruptedException e) {
                    // nothing to do here
                }
            }
        }

        // Each pushed state with a picto adds one TEACCH step, and updatePanel removes one step
        // per redraw after a pop.
        final Picto picto = state.getState().getPicto();
        if ((picto != null) && screenManager.getConfig().useTeacch()) {
            addStepTeacch(picto, state.getState().isFinal(), state.getState());
        }
        final Panel panel = managedPanel.createNewAppPanel();
        if (picto != null) {
            panel.setBackground(picto.getColor());
        }
        updateBottomPanelVisibility();

        // A single entry means the main menu: the start icon is bound to it but hidden. Deeper,
        // the start icon is shown and the back icon points at the entry just below the top.
        if (stateWrapperStack.size() == 1) {
            if (screenManager.getConfig().useStartIcon()) updateStartIcon(
                    currentState(), false);
        } else {
            if (screenManager.getConfig().useStartIcon()) updateStartIcon(
                    null, true);
            if (screenManager.getConfig().useBackIcon()) updateBackIcon(
                    ((StateWrapper) stateWrapperStack.peek(1)).getState(), true);
        }

        ((IDrawable) state.getState()).initNewPanel(panel, screenManager
                .getConfig());

        panel.layout();
        managedPanel.layout();

        // Si es un estado final no realizo la animacion del nuevo boton que cae
        if (!state.getState().isFinal()) {
            // Final states skip the falling bottom button. Other states get the bottom icon set to
            // their picto, and that icon is also the shrink target.
            final Icon iconBottomPanel = updateBottomIcon(picto);

            if (state.useAnimation()
                    && screenManager.getConfig().useTransitions()) {
                final Animation anim = screenManager
                        .createShrinkTransition(iconBottomPanel);
                screenManager.execAnimation(anim, false);
                // Turns drawing on and unlocks the upper panel, undoing the two steps taken at the
                // start of the animated path.
                anim.addAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationEnd() {
                        // se puede hacer el "pinto" si turno de system ya que
                        // se encuentra con true ;)
                        panel.getScreen().turnDrawSystemOn();
                        managedPanel.enableUpperPanel(true);
                    }
                });
                screenManager.startAnimationManager();
            } else {
                panel.getScreen().turnDrawSystemOn();
            }
        } else {
            // se puede hacer el "pinto" ya que turno de system se encuentra con
            // true ;)
            panel.getScreen().turnDrawSystemOn();
            // Re-enabled here too, because a final state reached with animation had the upper
            // panel locked above.
            managedPanel.enableUpperPanel(true);
        }
    }

    /**
     * Transicion entre un estado y el anterior.
     */
    private void toPreviousState(boolean useAnimation) {
        // The state being left gets the same message popState sends, before any animation or pop.
        currentState().processMsg(
                new Message(null, null, 3, 15, null));
        if (useAnimation) {
            Animation anim;
            // A final state leaves through a static transition of its own icon, other states by
            // growing from the bottom icon. anim2 then shrinks to the leaving state's icon.
            if (currentState().isFinal()) {
                anim = screenManager
                        .createStaticTransition(currentState().getIcon());
            } else {
                anim = screenManager.createGrowTransition(managedPanel
                        .getBottomIcon());
            }
            Animation anim2 = screenManager.createShrinkTransition(currentState()
                    .getIcon());
            // The pop and redraw wait for the first animation to finish, so until then
            // currentState() still returns the state being left.
            anim.addAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationEnd() {
                    stateWrapperStack.pop();
                    updatePanel(true);
                }
            });
            screen().turnDrawSystemOff();
            screenManager.startAnimationManager();
            screenManager.enqueueAnimation(anim, false);
            screenManager.enqueueAnimation(anim2, true);
            screen().turnDrawSystemOn();
        } else {
            // no anima
            stateWrapperStack.pop();
            // Passing false leaves the bottom icon unchanged on the unanimated path.
            updatePanel(false);
        }
    }

    /**
     * Actualiza el center panel con el estado en el tope de la pila.
     */
    private void updatePanel(final boolean requestUpdate) {
        State state = currentState();
        ScreenConfiguration scrConfig = screenManager.getConfig();

        // Undoes one addStepTeacch per call, matching one popped entry.
        if (scrConfig.useTeacch()) removeStepTeacch();

        // In the main menu both icons are hidden. Deeper, the back icon is rebound to the entry
        // below the new top before both are shown.
        if (scrConfig.useStartIcon() || scrConfig.useBackIcon()) {
            boolean inMainMenu = (stateWrapperStack.size() == 1);
            if (!inMainMenu) {
                updateBackIcon(((StateWrapper) stateWrapperStack.peek(1))
                        .getState(), true);
            }
            showStartBackIcons(!inMainMenu);
        }

        updateBottomPanelVisibility();
        managedPanel.destroyCenterPanel();
        // Only callers that ask for it refresh the bottom icon from the new top's picto. The state
        // then redraws into the existing app panel instead of getting a new one.
        if (requestUpdate) {
            updateBottomIcon(state.getPicto());
        }
        ((IDrawable) state).updatePanel(managedPanel.getAppPanel(), scrConfig);
    }

    private void addStepTeacch(Picto picto, boolean finalStep, State state) {
        StepsTeacchPanel teacchPanel = managedPanel.getTeacchPanel();
        if (teacchPanel != null) {
            teacchPanel.addTeacchStep(picto, finalStep, state);
        }
    }

    private void removeStepTeacch() {
        StepsTeacchPanel teacchPanel = managedPanel.getTeacchPanel();
        if (teacchPanel != null) {
            teacchPanel.removeTeacchStep();
        }
    }

    private void updateBottomPanelVisibility() {
        boolean show;
        // Needs a non-empty stack, because the peeked wrapper is used directly. The bottom panel
        // shows for animated non-final entries, and always in the main menu.
        StateWrapper state = (StateWrapper) stateWrapperStack.peek();
        show = (state.useAnimation() && !state.getState().isFinal())
                || (stateWrapperStack.size() == 1);
        managedPanel.showBottomPanel(show);
    }

    private Icon updateBottomIcon(Picto picto) {
        Icon appIcon = managedPanel.getBottomIcon();

        // With no bottom icon nothing changes and null is returned. A null picto hides the icon
        // and does not clear it.
        if (appIcon != null) {
            if (picto != null) {
                appIcon.setPicto(picto);
                appIcon.getParent().layout();
                appIcon.setVisible(true);
            } else {
                appIcon.setVisible(false);
            }
        }
        return appIcon;
    }

    private void updateStartIcon(State state, boolean visible) {
        StartBackBtnPanel panel = managedPanel.getStartBackPanel();
        if (panel != null) panel.updateStartIcon(state, visible);
    }

    private void updateBackIcon(State state, boolean visible) {
        StartBackBtnPanel panel = managedPanel.getStartBackPanel();
        if (panel != null) panel.updateBackIcon(state, visible);
    }

    private void showStartBackIcons(boolean visible) {
        updateStartIcon(null, visible);
        updateBackIcon(null, visible);
    }

    /**
     * Reports whether the last popState left another application; false before any pop.
     */
    boolean isApplicationChanged() {
        return changedApplication;
    }

    /**
     * Gets the current state.
     */
    private State currentState() {
        // Returns null when the stack is empty; the notification checks treat null as not
        // processing.
        StateWrapper current = (StateWrapper) stateWrapperStack.peek();
        return (current != null) ? current.getState() : null;
    }

    /**
     * Gets the screen.
     */
    private Screen screen() {
        return managedPanel.getScreen();
    }

    /**
     * XOR gives true only when exactly one side handles a notification. For example, normal to
     * notification gives true, and notification to notification gives false.
     */
    private static boolean isChangingNotificationContext(State startState,
            State endState) {
        return isProcessingNotification(startState)
                ^ isProcessingNotification(endState);
    }

    private static boolean isProcessingNotification(State state) {

        // A null state counts as not processing a notification.
        if ((state != null)
                && state.getApplication().getContext()
                        .isProcessingNotification()) {
            return true;
        }
        return false;
    }

}
