package org.selralio.azahar.core;

import org.selralio.azahar.core.utilities.Log;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/*
 * Esta clase escucha los eventos de presionado de teclas
 * y revisa si se ingreso la secuencia de salida, enviando un mensaje
 * al manager en ese caso.
 * 
 * Las teclas y secuencias son:
 * - CTRL + E
 * - izquierda, derecha, izquierda dentro de 3 segundos.
 */
class ExitKeys implements Listener {
	/**
	 * leftPressed and rightPressed track progress through the left, right, left sequence. time
	 * holds the event time of the first left press, with 0 meaning no sequence has started.
	 */
	private boolean leftPressed = false;
	private boolean rightPressed = false;
	private int time = 0;
	
	/**
	 * Window in the same units as Event.time, which are milliseconds, so the whole sequence must
	 * finish within 3 seconds.
	 */
	private final static int TIMER = 3000;

	// MASCARA DE CTRL
	private static final int CTRL_E = SWT.CTRL;
	
	private final Manager manager;

	ExitKeys(Manager manager) {
		this.manager = manager;
	}
	
	@Override
	public void handleEvent(Event e) {
		// stateMask must equal CTRL exactly, so CTRL held together with another modifier does not
		// match.
		if (e.type != SWT.KeyDown) {
			// Solo nos interesan los eventos de keyDown
			return;
		}

		// Primero revisar la secuencia CTRL+e
		if (e.stateMask == CTRL_E && e.keyCode == 'e') {
			// The sequence state is cleared so that a half-entered arrow sequence cannot fire
			// again later.
			Log.logInfo("FIN usando ctrl+e - Secuencia correcta");
			manager.putMessage(
					new Message(null, null, 3, Message.MSG_OPEN_TUTOR_MODE, null));
			reset();
			return;
		}
		
		// Despues revisar la secuencia izquierda+derecha
		switch (e.keyCode) {
		// checkTime runs after leftPressed is set, so its leftPressed test always holds when
		// reached from here.
		case SWT.ARROW_LEFT:
			leftPressed = true;
			checkTime(e.time);
			break;
		// A right press clears leftPressed but keeps the start time, so the next left press closes
		// the sequence.
		case SWT.ARROW_RIGHT:
			rightPressed = true;
			leftPressed = false;
			break;
		default:
			break;
		}
	}

	/**
	 * The first left press only records the start time. Any later left press either fires the
	 * message or not, and then always resets. Example: left at 1000, right, left at 3500 gives
	 * 2500 < 3000 and fires. Left at 1000 followed by left at 2000, with no right between, just
	 * resets.
	 */
	private void checkTime(int time) {
		if (this.time == 0) {
			this.time = time;
			return;
		}
		
		if (leftPressed == true &&
		rightPressed == true &&
		(time - this.time) < TIMER) {
			Log.logInfo("FIN - Secuencia correcta");
			manager.putMessage(
					new Message(null, null, 3, Message.MSG_OPEN_TUTOR_MODE, null));
		}
		reset();
	}
	
	private void reset() {
		leftPressed = false;
		rightPressed = false;
		time = 0;
	}
}
