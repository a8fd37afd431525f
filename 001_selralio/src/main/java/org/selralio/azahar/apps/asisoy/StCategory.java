/*
 * Wraps one inner state, chosen from the config's presentation value, and forwards drawing and
 * selected messages to it. The constructor builds the inner state once. The panel callbacks pass
 * through only when that state is IDrawable, and initNewPanel first copies this state's icon and
 * picto onto it. Message types 8, 9 and 15 go to the inner state, type 3 is handled here as a
 * selection, and type 4 is handed to the application.
 */
package org.selralio.azahar.apps.asisoy;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;

public class StCategory extends State implements IDrawable {

    private final State state;

    public StCategory(Application app, Config config) {
        super(app, config);
        // Built once in the constructor, so every later call reaches the same inner state; an
        // unknown presentation value makes construction throw.
        this.state = createState();
    }

    public void processMsg(Message msg) {
        switch (msg.getType()) {
            case 8:
            case 9:
            case 15:
                state.processMsg(msg);
                break;

            case 3:
                onMsgIconPushed(msg);
                break;

            case 4:
                getApplication().putMessage(msg);
                break;
        }
    }

    public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {
        if (state instanceof IDrawable) {
            ((IDrawable) state).destroyPanel(panel, scrConfig);
        }
    }

    public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
        // Icon and picto are copied before the inner state builds its panel.
        state.setIcon(getIcon());
        state.setPicto(getPicto());
        if (state instanceof IDrawable) {
            ((IDrawable) state).initNewPanel(panel, scrConfig);
        }
    }

    public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
        if (state instanceof IDrawable) {
            ((IDrawable) state).updatePanel(panel, scrConfig);
        }
    }

    private State createState() {
        String presentationValue = getConfig().getValue(AppAsisoy.PRESENTATION);
        // The comparison ignores case, so "menu" or "SEQUENCE" match; any other value, including
        // null, falls through to the throw.
        if (isMenuState(presentationValue)) {
            return new StPresentationInfo(getApplication(), getConfig());
        } else if (isSequenceState(presentationValue)) {
            return new StViewInfo(getApplication(), getConfig());
        }
        throw new IllegalArgumentException();
    }

    private void onMsgIconPushed(Message msg) {
        if (msg.getData() instanceof Component) {
            Component component = (Component) msg.getData();
            // The frame is shown while the selection is processed, and removed afterwards unless
            // processing disposed of the component.
            component.setFrame(true);
            ((StPresentationInfo) state).processSelection(component);
            if (!component.isDisposed()) {
                component.setFrame(false);
            }
        }
    }

    private static boolean isMenuState(String presentationValue) {
        return AppAsisoy.MENU.equalsIgnoreCase(presentationValue);
    }

    private static boolean isSequenceState(String presentationValue) {
        return AppAsisoy.SEQUENCE.equalsIgnoreCase(presentationValue);
    }
}
