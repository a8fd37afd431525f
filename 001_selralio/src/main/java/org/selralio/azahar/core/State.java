package org.selralio.azahar.core;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.utilities.Log;

/**
 * Una clase abstracta que representa un estado en la máquina de estados de las aplicaciones.
 */
public abstract class State {
    /** La aplicación que posee esta instancia. */
    private final Application app;

    /** Indica el icono que lanzó este estado. */
    private Icon icon;

    /** Indica el pictograma utilizado para mostrar esta aplicación. */
    private Picto picto;

    /** La configuración de esta aplicación. */
    private final Config config;

    /**
     * Constructor.
     * 
     * @param app La aplicación que posee a esta instancia.
     * @param config La configuración de esta aplicación.
     */
    public State(Application app, Config config) {
        // Both arguments are mandatory, because every delegate method below dereferences app.
        if (app == null || config == null) {
            throw new IllegalArgumentException("app cannot be null.");
        }

        this.app = app;
        this.config = config;
    }

    /**
     * Crea un nuevo estado con la configuración por defecto.
     */
    protected final boolean createNextState(Icon icon, Class nextStateClass, boolean animation) {
        // Passes a null Config. How that is resolved is decided by Application.toNextState.
        return createNextState(icon, nextStateClass, null, animation);
    }

    /**
     * Crea un nuevo estado en la aplicación actual.
     */
    protected final boolean createNextState(Icon icon, Class nextStateClass, Config nextstateConfig, boolean animation) {
        // Returns whatever the application reports for the transition. The state itself does not
        // change.
        return app.toNextState(icon, nextStateClass, nextstateConfig, animation);
    }

    /**
     * @return the application that owns this state.
     */
    public Application getApplication() {
        return app;
    }

    /**
     * @return El icono que lanzo este estado.
     */
    public final Icon getIcon() {
        return icon;
    }

    /**
     * Not final, unlike setPicto, so subclasses may override it. The value stays null until
     * something sets it.
     */
    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * @return El pictograma representante de esta aplicación.
     */
    public final Picto getPicto() {
        return picto;
    }

    /**
     * @param picto El pictograma para este estado.
     */
    public final void setPicto(Picto picto) {
        this.picto = picto;
    }

    /**
     * Procesa un mensaje.
     * 
     * @param message El mensaje a procesar.
     */
    public abstract void processMsg(Message message);

    /**
     * Estados finales son aquellos que provocan el cierre directo de la aplicación.
     * 
     * @return TRUE si es un estado final.
     */
    public boolean isFinal() {
        // Subclasses return true to make reaching this state close the application.
        return false;
    }

    /**
     * @return The config object.
     */
    protected final Config getConfig() {
        return config;
    }

    /**
     * Set the state as interruptable or not.
     * 
     * @param interruptable If true we'll be able to forcefully terminate the application.
     */
    protected final void setInterruptable(boolean interruptable) {
        // Applies to the owning application as a whole, not only to this state.
        app.setInterruptable(interruptable);
    }

    /**
     * Sends a message to the application.
     * 
     * @param type the message type.
     */
    protected final void postMsgToApp(int type) {
        postMsgToApp(type, null);
    }

    /**
     * Sends a message to the application.
     * 
     * @param type the message type.
     * @param data the message data.
     */
    protected final void postMsgToApp(int type, Object data) {
        String appName = app.getName();

        Log.logDebug("application name = " + appName);

        // The message is addressed from the application to itself by name. The data may be null.
        Message msg = new Message(appName, appName, 5, type, data);
        app.putMessage(msg);
    }

}
