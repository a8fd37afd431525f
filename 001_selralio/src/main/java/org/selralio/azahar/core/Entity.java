package org.selralio.azahar.core;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.utilities.Log;

/**
 * Contiene lo que comparten todos los agentes de la plataforma.
 * Entidades que tienen su propio thread de ejecución y una cola de mensaje.
 * <br/>Todos los agentes de la plataforma deben tener un nombre (<i>name</i>),
 * una configuración (<i>config</i>) , un thread propio  y una cola de mensajes
 * ordenada mediante la clase {@link Message Message}.
 * Además tres métodos abstractos que deben ser implementados en función de su finalidad.
 */
abstract class Entity implements Runnable {

    /**
     * setName also names the thread, so log output and thread dumps match.
     */
    private String name;
    private Config config;

    // Thread que ejecuta la entidad cuando se invoca a su método start();
    private final Thread thread;

    // Indica si la entidad debe parar, y es capaz de interrumpir al thread
    private volatile boolean stopEntity = true;

    //Cola de mensajes de la entidad.
    private final List msgQueue = new LinkedList();

    /**
     * Inicializa la entidad creando la referencia a su thread. El thread todavia no se ejecuta
     * hasta que se invoque a startThread().
     */
    Entity() {
        // The thread runs this entity's run(). It is only created here and is started by
        // startThread.
        this.thread = new Thread(this);
    }

    /**
     * Devuelve configuración de la entidad.
     *
     * @return devuelve la configuración de la entidad.
     */
    public Config getConfig() {
        return config;
    }

    /**
     * Devuelve el nombre del agente.
     *
     * @return devuelve el nombre del agente.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Indica si se está ejecutando o no el thread de la entidad.
     *
     * @return <i>-TRUE-</i> si el thread de la entidad está ejecución,
     * <i>-FALSE-</i> en caso contrario.
     */
    public final synchronized boolean isAlive() {
        return thread.isAlive();
    }

    /**
     * Este es el <i>run()</i> del thread de la entidad.
     * 1º Procesa el primer mensaje de su cola, siempre que exista algún mensaje pendiente.
     * 2º Se pone a esperar si no hay ningún mensaje en su cola.
     * Esta implementado para poder interrumpirlo.
     * <b>Si se capta una InterruptedException, la entidad debe morir y acabar su thread,
     * saliendo del while y parando su ejecución </b>
     */
    public final void run() {
        //Inicializa la entidad. Declarado abstracto para que cada entidad lo implemente en función de su objetivo.
        init();

        // stopEntity starts true, so run() ends at once unless startThread cleared it first.
        // stopThread sets it again.
        while (!stopEntity) {
            // The outer loop re-enters after an exception, so one failing message does not stop
            // the entity. Only interruption or stopEntity end it.
            try {
                while (!stopEntity) {
                    Message msg = null;

                    // Only the removal holds the queue lock, so putMessage can add messages while
                    // one is being processed.
                    synchronized (msgQueue) {
                        if (!msgQueue.isEmpty()) {
                            // The head is the first message in Message's ordering, because
                            // putMessage sorts after every add.
                            msg = (Message) msgQueue.remove(0);
                        }
                    }

                    if (msg != null) {
                        // notify needs the message's monitor. It wakes any thread waiting on this
                        // message once processing is done.
                        synchronized (msg) {
                            processMsg(msg);
                            msg.notify();
                        }
                    } else {
                        onIdle();
                    }
                }
            } catch (final InterruptedException ie) {
                // Ha sido interrumpido durante la espera de mensajes y debe morir.
                stopEntity = true;
            } catch (final Exception e) {
                // Exceptions from processMsg are logged and the loop goes on with the next
                // message.
                onException(e);
            }
        }

        // Runs on this thread after the loop, whether it was stopped or interrupted.
        finish();

        Log.logInfo(name + " ended - Thread dead");
    }

    /**
     * Mete el mensaje en la cola de mensaje de la entidad.
     * @param msg Mensaje que va a ser localizado en su lugar correspondiente.
     */
    public final void putMessage(Message msg) {
        // Null is rejected here rather than failing later in the sort or in run.
        if (msg == null) {
            throw new NullPointerException("msg cannot be null");
        }

        synchronized (msgQueue) {
            msgQueue.add(msg);
            // Message must be Comparable or the sort throws ClassCastException. Collections.sort
            // is stable, so equal messages keep their arrival order.
            Collections.sort(msgQueue);
            // Wakes the entity thread if it is waiting in onIdle.
            msgQueue.notify();
        }
    }

    /**
     * Libera los recursos que use la entidad.
     * Se llama en el método run() justo antes de que el thread de la entidad termine.
     */
    protected abstract void finish();

    /**
     * Inicializa la entidad.
     * Se llama al comienzo del método run().
     */
    protected abstract void init();

    /**
     * Procesa el mensaje exigido.
     * Cada entendidad procesará sus mensajes correspondientes mediante la programación del abstracto <i>procesMsg(msgs)</i>
     *
     * @param msg mensaje al que debe dar respuesta.
     */
    protected abstract void processMsg(Message msg);

    /**
     * Arranca el thread de la entidad sólo si no está vivo.
     *
     * @return Devuelve un true si thread no estaba vivo y false el caso contrario.
     */
    protected final synchronized boolean startThread() {
        // A Thread can be started only once. After it ends, isAlive is false again and
        // thread.start would throw IllegalThreadStateException.
        if (!this.isAlive()) {
            stopEntity = false;
            thread.start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stop the thread execution by using <i>interrupt()</i> thread method.<br>
     * interrupt() sets the "interruption status" of the thread.
     */
    protected final synchronized void stopThread() {
        // Flag first, then interrupt: a wait in onIdle throws InterruptedException, and a running
        // loop sees the flag at its next check.
        stopEntity = true;
        thread.interrupt();
    }

    /**
     * Asigna el nombre a la entidad y a su thread.
     *
     * @param name nombre de la entidad
     */
    final void setName(String name) {
        this.name = name;
        thread.setName(name);
    }

    /**
     * Asigna la configuración de la entidad.
     *
     * @param config configuración de la entidad
     */
    final void setConfig(Config config) {
        this.config = config;
    }

    /**
     * Método llamado cuando el thread está libre de tareas ( No hay mensajes en la cola)
     * @throws InterruptedException si el thread es interrumpido durante la espera
     */
    private void onIdle() throws InterruptedException {
        synchronized (msgQueue) {
            // Pone la cola en wait para esperar la llegada de nuevos mensajes.
            if (msgQueue.isEmpty()) {
                // Checked again under the lock, so a message added after run found the queue empty
                // is not missed.
                msgQueue.wait();
            }
        }
    }

    /**
     * Login an execption
     * @param e excepción a logear
     */
    private void onException(Exception e) {
        Log.logThrowable(e);
    }
}
