/*
 * Base menu state that builds a panel of selectable elements and turns clicks into messages.
 * initNewPanel asks the subclass for a panel and then for getNumberOfElements elements, and
 * listens to each of them for mouse events. A click on an element, or inside a panel element, is
 * posted back to the application as a type 13 message. processMsg then highlights the element and
 * hands it to onElementSelected. initNewPanel must run before clicks or enableMenuPanel, since
 * both rely on the fields it sets.
 */
package org.selralio.azahar.models.states;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

public abstract class StMenu extends State implements IDrawable, MouseListener {

    /**
     * Null entries are allowed when a subclass could not create an element.
     */
    private Component[] elements;

    /**
     * The outer panel passed to initNewPanel, which enableMenuPanel toggles; it is not the
     * subclass's inner menu panel.
     */
    private Panel panel;
    
    public StMenu(Application app, Config config) {
        super(app, config);
    }
    
    public void initNewPanel(Panel panel, ScreenConfiguration scrConfig) {
        this.panel = panel;
        Panel menuPanel = createPanel(panel, scrConfig);
        // The subclass must be able to produce this many elements in a row, because
        // createNextElement is called exactly that many times.
        elements = new Component[getNumberOfElements()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = createNextElement(menuPanel, scrConfig);
            if (elements[i] != null) {
                elements[i].addMouseListener(this);
            }
        }
        menuPanel.layout();
    }

    public void updatePanel(Panel panel, ScreenConfiguration scrConfig) {
        
    }

    public void destroyPanel(Panel panel, ScreenConfiguration scrConfig) {
        
    }

    public final void onMouseEvent(MouseEvent event) {
    	Component component = event.component;
        for (int i = 0; i < elements.length; i++) {
        	// A click on a child of a panel element counts as selecting that whole panel element;
        	// null entries never match.
        	if (component == elements[i] || elements[i] instanceof Panel && component.isAncestor((Panel)elements[i])) {
        		// The message is addressed from and to the same application, carrying the element
        		// as data, so selection runs later through processMsg rather than inside the mouse
        		// callback.
        		getApplication().putMessage(new Message(
        				getApplication().getName(),
        				getApplication().getName(),
        				5,
        				13,
                        elements[i]));
        	}
        }
    }
    
    public void processMsg(Message msg) {
        switch (msg.getType()) {
        // Type 4 messages are passed back to the application unchanged.
        case 4:
        	getApplication().putMessage(msg);
        	break;
        case 13:
        	onMsgElementSelected(msg);
            break;
        }
    }
    
    protected abstract Panel createPanel(Panel parent, ScreenConfiguration scrConfig);

    protected abstract Component createNextElement(Panel parent, ScreenConfiguration scrConfig);

    protected abstract int getNumberOfElements();
    
    protected abstract void onElementSelected(Component element);

    protected final void enableMenuPanel(boolean enable) {
        panel.setEnabled(enable);
    }
    
    /**
     * The frame marks the element while the subclass handles it. The frame is removed afterwards
     * only if the handler did not dispose the element, as happens when the handler replaced the
     * panel.
     */
    private void onMsgElementSelected(Message msg) {
    	if (msg.getData() instanceof Component) {
    		Component component = (Component)msg.getData();
    		component.setFrame(true);
    		onElementSelected(component);
    		if (!component.isDisposed()) {
    			component.setFrame(false);
    		}
    	}
    }
    
}
