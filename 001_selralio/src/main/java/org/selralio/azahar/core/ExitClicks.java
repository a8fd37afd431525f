package org.selralio.azahar.core;

import java.util.Observable;
import java.util.Observer;

import org.selralio.azahar.core.utilities.fsm.Action;
import org.selralio.azahar.core.utilities.fsm.FSM;
import org.selralio.azahar.core.utilities.fsm.Input;
import org.selralio.azahar.core.utilities.fsm.Timer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Genera un mensaje de salida del sistema cuando detecta una secuencia determinada de
 * pulsaciones de ratón.
 *
 * La secuencia es: pulsar en la esquina inferior izquierda, después en la esquina
 * superior derecha y de nuevo en la esquina inferior izquierda.
 *
 * Si la secuencia no se completa en un tiempo preestablecido, se resetea la máquina de estados.
 */
class ExitClicks implements Listener {
    // Tiempo de espera de la secuencia.
    private static final int TIMER = 3000;

    private static final Input inLeft = new Input("left");
    private static final Input inRight = new Input("right");

    private final FSM fsm;
    private final Manager manager;

    ExitClicks(Manager manager) {
        this.manager = manager;

        fsm = createFSM();
    }

    /** Traduce las pulsaciones de ratón en las esquinas a entradas de la FSM */
    public void handleEvent(Event e) {
        // Only mouse-up counts, so one press gives one input.
        if (e.type != SWT.MouseUp) {
            return;
        }

        final Control control = (Control) e.widget;
        final Shell shell = control.getShell();
        final Rectangle shellCA = shell.getClientArea();
        // Mapped to shell coordinates, so the corners are the shell's whichever control received
        // the click.
        final Point loc = e.display.map(control, shell, e.x, e.y);

        // Tamaño para definir las zonas de entrada a la FSM
        final int size = Math.min(shellCA.width,shellCA.height) / 6;

        // The corner zones are squares of a sixth of the shorter side. On 800x480 the size is 80,
        // so bottom-left means x<80 and y>=400.
        if (loc.x < size && loc.y >= shellCA.height - size) {
            // esquina inferior izquierda
            fsm.input(inLeft);
        } else if (loc.x >= shellCA.width - size && loc.y < size) {
            // esquina superior derecha
            fsm.input(inRight);
        }
    }

    /**
     * Crea una máquina de estados que genera un MSG_EXIT tras una secuencia
     * determinada de eventos con un máximo de espera de TIMER milisegundos.
     * @return la máquina creada
     */
    private FSM createFSM() {
        // This local shadows the field. The anonymous classes capture it, and it is the same
        // object that is returned and stored.
        final FSM fsm = new FSM("Exit Sequence Detector");

        // Timer asociado a la FSM.
        final Timer timer = new Timer(ExitClicks.TIMER);
        // A sequence not finished within TIMER ms (3 s) starts over from idle.
        timer.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                // Si termina el timer se resetea la FSM
                fsm.reset();
            }
        });

        final org.selralio.azahar.core.utilities.fsm.State idle = new org.selralio.azahar.core.utilities.fsm.State("IDLE");
        final org.selralio.azahar.core.utilities.fsm.State left = new org.selralio.azahar.core.utilities.fsm.State("LEFT");
        final org.selralio.azahar.core.utilities.fsm.State leftRight = new org.selralio.azahar.core.utilities.fsm.State("LEFT-RIGHT");

        fsm.setIdleState(idle);

        fsm.addState(left);
        fsm.addState(leftRight);

        // Inicializa el timer
        fsm.addTransition(idle,left,inLeft,new Action() {
            public void exec() {
                timer.start();
            }
        });

        // Tras la esquina izquierda, pasa a esperar la segunda pulsación izquierda
        fsm.addTransition(left,leftRight,inRight);

        // Resetea el timer si se vuelve a pulsar la esquina izquierda
        fsm.addTransition(left,left,inLeft,new Action() {
            public void exec() {
                // Restarted, so the 3 s window counts from the latest left click.
                timer.stop();
                timer.start();
            }
        });

        // Si pulsa de nuevo la esquina derecha vuelve al estado idle
        fsm.addTransition(leftRight,idle,inRight);

        // Si pulsa la esquina izquierda genera el MSG_EXIT
        fsm.addTransition(leftRight,idle,inLeft,new Action() {
            public void exec() {
                // Sender and receiver are null. Type 16 with priority 3 is queued on the Manager.
                manager.putMessage(new Message(null,null,3,16,null));
            }
        });

        return fsm;
    }
}
