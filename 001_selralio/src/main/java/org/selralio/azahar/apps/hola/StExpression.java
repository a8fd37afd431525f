package org.selralio.azahar.apps.hola;

import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;

/**
 * Final state that shows its picto over the whole panel. A click anywhere leads to message 4 being
 * posted to the application.
 */
public class StExpression extends State implements IDrawable, MouseListener {

    public StExpression(Application app, Config cfg) {
        super(app, cfg);
    }

    /**
     * indica que el estado es final
     * 
     * @return true
     */
    @Override
    public boolean isFinal() {
        return true;
    }

    /**
     * Proceso de mensajes internos.
     * 
     * @param msg
     */
    @Override
    public void processMsg(Message msg) {
        switch (msg.getType()) {
            case 3: onMsgIconPushed(msg); break; // icono pulsado
            default: break;
        }
    }

    /**
     * Método a ejecutar tras cerrar el estado
     * 
     * @param panel
     * @param config
     */
    @Override
    public void destroyPanel(Panel panel, ScreenConfiguration config) {
    }

    /**
     * Crea los componentes gráficos del panel
     * 
     * @param panel
     * @param config
     */
    @Override
    public void initNewPanel(Panel panel, ScreenConfiguration config) {
        Icon icon;
        icon = new Icon(panel, getPicto());
        // The icon covers the whole panel.
        icon.setSize(panel.getSize());
        icon.addMouseListener(this);
        // The panel listens as well, so a click outside the icon still counts.
        panel.addMouseListener(this);
        panel.layout();
    }

    /**
     * Método a ejecutar tras resurgir el estado.
     * 
     * @param panel
     * @param config
     */
    @Override
    public void updatePanel(Panel panel, ScreenConfiguration config) {
    }

    /**
     * Proceso del  evento del ratón de los componentes
     * 
     * @param me
     */
    public void onMouseEvent(MouseEvent me){
        // The click is not handled here. It is posted as message 3 carrying the clicked component,
        // and processMsg picks it up.
        postMsgToApp(3, me.component);
    }
    
    private void onMsgIconPushed(Message msg) {
        // Only a message carrying a component posts message 4; other type-3 data is ignored.
        if (msg.getData() instanceof Component) {
            Log.logDebug("volver atrás " + msg.getData());
            postMsgToApp(4);
        }
    }

}
