package org.selralio.azahar.core;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.GroupPanel;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.internal.ApplicationInfo;
import org.selralio.azahar.models.states.ReferenceSolver;
import org.selralio.azahar.models.states.StateFactory;

/**
 * Implementa el comportamiento de una aplicaci&oacute;n. Cada aplicaci&oacute;n contendr&aacute; su
 * correspondiente thread y su propia M.E.F. que implementa su comportamiento.
 */
public abstract class Application extends Entity {

    //Identificación de los atributos de la configuración
    public static final String CLASS = "class";
    public static final String REFERENCE = "reference";
    public static final String STATE = "state";
    /**
     * Config attribute names. The first state config must have CLASS, or init throws
     * IllegalStateException.
     */
    public static final String ID = "id";

    //Referencia al gestor de pantalla del Manager
    public static final ScreenManager screenManager = Manager.getInstance().getScreenManager();

    /**
     * Set by setContext before init. Every getContext() caller relies on it being non-null.
     */
    private IApplicationContext context;

    //Indica si una aplicación se puede interrumpir por otra de más prioridad. Por defecto si.
    private boolean interruptable = true;

    // Estado activo de la aplicación.
    private State activeState;

    // El primer estado de la aplicación, independientemente de que se haya iniciado, o restaurado.
    private State firstState;

    /** Devuelve el contexto de la aplicación. */
    public IApplicationContext getContext() {
        return context;
    }

    /**
     * Método declarado en Application porque el contexto guarda la información de la Aplicación
     * que se ha cargado, por lo que no es necesario volver a abrir Jar's.
     *
     * @param path ruta completa donde se encuentra el recurso de la aplicación.
     * @return el objeto de la clase URL que apunta a la ruta que se le pasó como parámetro
     *         dentro del Jar de la aplicación. Null si ocurre algún tipo de excepción (que
     *         también se logea internamente)
     */
    public URL loadResource(String path) {
        // Obtiene el path a la Jar que carga la aplicación que lo llama.
        final ApplicationInfo appInfo = context.getApplicationInfo();
        File jarFile = null;

        // Without ApplicationInfo, the resource is looked up inside core.jar in the applications
        // directory.
        if (appInfo != null) {
            jarFile = new File(appInfo.getJarPath());
        } else {
            jarFile = new File(Utils.DIR_APPS, "core.jar");
        }

        URL result = null;

        try {
            // Se forma un URL al jar
            final URL jarURL = jarFile.toURI().toURL();

            // Se forma un URL apuntando al recurso dentro del jar.
            final StringBuffer sb = new StringBuffer(30);
            // Gives jar:<jar URL>!/<path>, with path appended after "!/" exactly as passed.
            sb.append("jar:").append(jarURL.toString());
            sb.append("!/").append(path);
            result = new URL(sb.toString());
        } catch (MalformedURLException e) {
            // A malformed URL is logged and null is returned.
            Log.logThrowable(e);
        }

        return result;
    }

    /** Devuelve un boolean para saber si la aplicación se puede interrumpir. */
    public final boolean isInterruptable() {
        return interruptable;
    }

    /** Asigna si la aplicación se puede interrumpir. */
    protected void setInterruptable(boolean interruptable) {
        this.interruptable = interruptable;
    }

    /**
     * Fija el contexto de la aplicación. Este método debe ser llamado antes
     * que init().
     */
    protected void setContext(IApplicationContext context) {
        this.context = context;
    }

    /**
     * Inicializa la aplicación.Crea el primer estado de la fsm y envía un mensaje
     * al Manager para que lo active
     */
    protected void init() {
        final Config conf = getFirstStateConfiguration();

        // Comprueba errores de configuración de estados.
        checkStateConfig(conf);

        // checkStateConfig has already thrown if conf or its class is missing, so both can be used
        // from here on.
        Log.logDebug("First state " + conf.getValue(Application.CLASS) + ", id " + conf.getValue(Application.ID));

        // Crea una factoría de estados, en función de la configuración de la aplicación.
        final StateFactory stFactory = new StateFactory(new ReferenceSolver(getConfig()));
        // State references in the config are resolved through ReferenceSolver over the application
        // config.
        firstState = stFactory.newState(this, conf);

        final Icon icon = getContext().getApplicationIcon();

        Log.logDebug("icon de la aplicación " + icon);
        // No animation while the context is processing a notification.
        final boolean useAnimation = !getContext().isProcessingNotification();

        // The icon is set even when null. The picto is read from its "picto" data only when an
        // icon exists.
        firstState.setIcon(getContext().getApplicationIcon());
        if (icon != null) {
            final Picto picto = (Picto) icon.getData("picto");
            firstState.setPicto(picto);
        }

        final Object[] dataArray = new Object[] { firstState, useAnimation, icon };
        // The Manager gets the array in this order: state, animation flag, icon.
        sendMessage(7, 3, dataArray);
    }

    /**
     * Procesa los mensajes delegándolos en processAppMsg(). Los mensajes de control de
     * la aplicación se tratan allí; el resto se envía al estado activo.
     *
     * @param msg objeto de la clase msg con información del menasaje a procesar
     */
    protected final void processMsg(Message msg) {
        processAppMsg(msg);
    }

    /**
     * Crea y envía un mensaje al Manager.
     *
     * @param type Información del tipo de mensaje. Suele indicar una orden o
     * intención, aunque también puede ser genérica.
     * @param prior Prioridad del mensaje.
     * @param data Datos que incluye el mensaje.
     */
    protected final void sendMessage(int type, int prior, Object data) {
        final Manager manager = getContext().getManager();
        // The sender is this application's name and the receiver is the Manager's name.
        manager.putMessage(new Message(getName(), manager.getName(), prior, type, data));
    }

    /** Fija el estado activo de la aplicación. */
    void setActiveState(State active) {
        activeState = active;
    }

    /**
     * Devuelve el estado activo de la aplicación.
     * @return el estado activo de la aplicación.
     */
    protected State getActiveState() {
        return activeState;
    }

    /**
     * Genera un nuevo estado a partir de una configuración y envía un mensaje al Manager
     * para que lo active.
     *
     * @param icon icono que envía al nuevo estado para sacar información de cómo
     * representarse inicialmente.
     * @param nextStateClass clase del estado que se va a crear.
     * @param config información necesaria para la creación del estado.
     * @param animation indica si se usa animación al mostrar el nuevo estado
     * @return <i>-TRUE-</i> si se ha podido inicializar, <i>-FALSE-</i> en caso contrario.
     */

    final boolean toNextState(Icon icon, Class nextStateClass, Config config, boolean animation) {

        final Class stateClass = State.class;

        // A class that is not a State subclass is rejected with false before the factory is asked
        // to build it.
        if (!stateClass.isAssignableFrom(nextStateClass)) {
            Log.logError("nextStateClass must be a State subclass: " + nextStateClass);
            return false;
        }

        // Crea una factoría de estados, en función de su configuración
        final StateFactory stFactory = new StateFactory(new ReferenceSolver(getConfig()));
        final State nextState = stFactory.newState(nextStateClass, this, config);

        // A class that passed the check but could not be built throws, unlike the false returned
        // above.
        if (nextState == null) {
            throw new IllegalStateException();
        }

        nextState.setIcon(icon);

        if (icon != null) {
            nextState.setPicto((Picto) icon.getData("picto"));
        }

        final Object[] dataArray = new Object[] { nextState, animation, icon };
        // Same array layout as in init: state, animation flag, icon.
        sendMessage(14, 5, dataArray);
        return true;
    }

    /** Procesa los mensajes específicos de Application */
    protected final void processAppMsg(Message msg) {
        // Types 4, 6 and 15 are handled here. Every other type goes to the active state.
        switch (msg.getType()) {
            case 4:
                // La aplicación ha llegado a su estado final de ejecución.
                onMsgFinish(msg);
            break;

            case 6:
                onMsgAppFinished(msg);
            break;

            case 15:
                // Reenvía el mensaje al Manager
                sendMessage(15, msg.getPriority(), msg.getData());
            break;

            default :
                // Para los demás mensajes, el responsable de procesarlos es el estado
                getActiveState().processMsg(msg);
            break;
        }
    }

    /**
     * Obtiene la configuración del estado inicial, preguntando al contexto de la aplicación cuál
     * es dicho estado. Si el contexto no indica ninguno, se usa la sección de estado de la
     * configuración de la aplicación.
     */
    protected Config getFirstStateConfiguration() {
        Config result = null;
        final String firstStateId = getContext().getFirstStateId();

        // A first state id from the context takes precedence over the state section of the config.
        if (firstStateId != null) {
            final ReferenceSolver solver = new ReferenceSolver(getConfig());
            // If the id does not resolve, result is null and init throws in checkStateConfig.
            result = solver.getState(firstStateId);
        } else {
            result = getConfig().getSection(Application.STATE);
        }

        return result;
    }

    /** Devuelve el primer estado que se creo en la aplicación. */
    State getFirstState() {
        return firstState;
    }

    /**
     * Procesa el mensaje MSG_FINISH. Debe ser recibido solamente desde la propia
     * aplicación.
     *
     * @param msg Mensaje de cierre.
     */
    private void onMsgFinish(Message msg) {
        // Verifica que el emisor es la propia aplicación
        if (!getName().equals(msg.getSender())) {
            // Messages of this type from any other sender are logged and dropped.
            Log.logError("MSG_FINISH coming from outside the application: " + msg);
            return;
        }

        // Forwarded to the Manager as type 15, keeping the original priority and data.
        sendMessage(15, msg.getPriority(), msg.getData());
    }

    /**
     * Procesa el mensaje de aplicación terminada. Debe ser la propia aplicación quien lo envíe.
     */
    private void onMsgAppFinished(Message msg) {
        // Verifica que el emisor es la propia aplicación
        if (!getName().equals(msg.getSender())) {
            Log.logError("MSG_APP_FINISHED coming from outside the application: " + msg);
            return;
        }

        // The Manager is told with type 4 and Boolean.TRUE as data, keeping the original priority.
        sendMessage(4, msg.getPriority(), Boolean.TRUE);
    }

    /**
     * Verifica que la configuración de estado inicial tiene los atributos necesarios para poder crearlo.
     */
    private void checkStateConfig(Config initConf) {
        if (initConf == null) {
            throw new IllegalStateException("No State configuration found.");
        }
        if (initConf.getValue(Application.CLASS) == null) {
            throw new IllegalStateException("No 'class' property found.");
        }
    }

    /**
     * Inserta un nuevo paso en el planificador de teacch.
     * @param picto picto que representa el paso de teacch
     * @param done indica si es el paso final
     * @param state estado que realiza la inserción en el planificador
     */
    public void addStepTeacch(Picto picto, boolean done, State state) {
        getContext().getScreenManager().addStepTeacch(picto, done, state);
    }

    /**
     * Elimina el último paso que se ha añadido en el planificador de teacch, si se usa teacch.
     */
    public void removeStepTeacch() {
        // Removal only happens when the screen configuration uses teacch.
        if (Application.screenManager.getConfig().useTeacch()) {
            getContext().getScreenManager().removeStepTeacch();
        }
    }

    /**
     * Hace visible/invisible el panel inferior de iconos para el teacch.
     * @param visible <code>true</code> para que se muestre, <code>false</code> para que se oculte.
     */

    public void showBottomPanel(boolean visible) {
        getContext().getScreenManager().showBottomPanel(visible);
    }

    /**
     * Devuelve el icono de estado del panel general de teacch para poder cambiar el icono.
     * @return el icono de estado del panel general de teacch.
     */
    public Component getBottomIcon() {
        return getContext().getScreenManager().getBottomIcon();
    }

    /**
     * Devuelve el panel general de teacch.
     * @return el panel general de teacch.
     */
    public GroupPanel getBottomPanel() {
        return getContext().getScreenManager().getBottomPanel();
    }

    /**
     * Devuelve el objeto de la clase Config ligado a la aplicación.
     *
     * @return devuelve el objeto de la clase Config de la aplicación
     */
    public Config getConfig() {
        return super.getConfig();
    }
}
