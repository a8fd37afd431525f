package org.selralio.azahar.tutor.view.swt;

import org.selralio.azahar.tutor.model.StateData;
import org.selralio.azahar.tutor.observer.StateDataObserver;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Control for the next states of one or more StateData. It observes each StateData while it lives
 * and hands every change on to the subclass, together with the StateData that changed.
 */
abstract class NextStateControl extends Composite {

    protected final StateData[] statesData;

    NextStateControl(Composite parent, StateData[] statesData) {
        super(parent, SWT.NONE);
        this.statesData = statesData;

        for (int i = 0; i < statesData.length; i++) {
            final StateData stateData = statesData[i];
            final StateDataObserver observer = new StateDataObserver() {
                public void onStateAdded(String name) {
                    NextStateControl.this.onStateAdded(name, stateData);
                }

                public void onStateRemoved(String name) {
                    NextStateControl.this.onStateRemoved(name, stateData);
                }

                public void onAvailableChanged() {
                    NextStateControl.this.onAvailableChanged(stateData);
                }
            };
            stateData.addObserver(observer);
            // The StateData outlives the control, so a disposed control stops observing it.
            addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    stateData.removeObserver(observer);
                }
            });
        }
    }

    /**
     * @return true if any of the StateData has a state assigned
     */
    boolean thereAreStatesAssigned() {
        for (int i = 0; i < statesData.length; i++) {
            if (statesData[i].hasAssigned())
                return true;
        }
        return false;
    }

    abstract void setHelpText(String text);

    abstract void onStateAdded(String name, StateData stateData);

    abstract void onStateRemoved(String name, StateData stateData);

    abstract void onAvailableChanged(StateData stateData);
}
