package org.selralio.azahar.services.battery.wince;

import com.sun.jna.ptr.IntByReference;

import java.lang.reflect.Method;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.utilities.GenericNotifier;
import org.selralio.azahar.jna.win.Windef;
import org.selralio.azahar.jna.wince.Coredll;
import org.selralio.azahar.jna.wince.MsgQueue;
import org.selralio.azahar.jna.wince.Pm;
import org.selralio.azahar.jna.wince.WinBase;
import org.selralio.azahar.services.IService;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.battery.BatteryService;
import org.selralio.azahar.services.log.Log;

/**
 * Provides a API for accessing status information about the system battery.
 */
public class WinMobileBattery implements BatteryService, IService, Runnable {

    private Log log;

    /**
     * Starts at 0, which equals UNKNOWN. A first update that computes 0 therefore sends no
     * notification.
     */
    private int batteryState;

    /**
     * Starts at 0, so a first reading of 0% sends no level notification.
     */
    private int powerLevel;

    private Method batteryStatusChangeMethod;

    private GenericNotifier batteryStatusNotifier;

    private Method batteryLevelChangeMethod;

    private GenericNotifier batteryLevelNotifier;

    private Thread thread;

    private Windef.HANDLE hMsgQueue;

    private Windef.HANDLE hPwrNotify;

    /**
     * @see org.selralio.azahar.services.IService#start(org.selralio.azahar.services.IServiceContext,
     *      org.selralio.azahar.core.config.Config)
     */
    public void start(IServiceContext context, Config config) throws Exception {
        log = (Log) context.getService(Log.class.getName());
        log.logDebug("start()");

        // Crea una cola de mensajes
        MsgQueue.MSGQUEUEOPTIONS msgOpt = new MsgQueue.MSGQUEUEOPTIONS();
        msgOpt.dwSize = 20; // Tamaño de la estructura
        msgOpt.dwFlags = 1;
        msgOpt.dwMaxMessages = 0; // Número de mensajes ilimitado
        msgOpt.cbMaxMessage = 300; // Tamaño máximo del mensaje
        msgOpt.bReadAccess = true; // El proceso sólo tendrá acceso de lectura
        // The queue must exist before RequestPowerNotifications, which directs notifications into
        // it.
        hMsgQueue = Coredll.INSTANCE.CreateMsgQueue(null, msgOpt);
        log.logDebug("hMsgQueue=" + hMsgQueue);

        // Suscribirse a notificaciones de cambio de estado (4) y de información (8) de energía.
        hPwrNotify = Coredll.INSTANCE.RequestPowerNotifications(hMsgQueue, 12);
        log.logDebug("hPwrNotify=" + hPwrNotify);

        // Inicializa el método a invocar y el notificador de eventos de estado.
        batteryStatusChangeMethod = BatteryService.BatteryStatusListener.class.getMethod("onBatteryStatusChange",
                        new Class[] { int.class });
        // getMethod throws NoSuchMethodException if the listener method is renamed or its
        // parameter changes. That makes start fail before the thread exists.
        batteryStatusNotifier = new GenericNotifier(BatteryService.BatteryStatusListener.class, log);

        // Inicializa el método a invocar y el notificador de eventos de nivel de batería
        batteryLevelChangeMethod = BatteryService.BatteryLevelListener.class.getMethod("onBatteryLevelChange", new Class[] { int.class });
        batteryLevelNotifier = new GenericNotifier(BatteryService.BatteryLevelListener.class, log);

        // Hilo que lee de la cola de mensajes y notifica al listener.
        thread = new Thread(this, "Power message queue");
        // Daemon, so the blocking read does not keep the JVM alive.
        thread.setDaemon(true);
        // Started last, because run uses both notifiers and the queue handle, which must be
        // assigned first.
        thread.start();
    }

    /**
     * @see org.selralio.azahar.services.IService#stop()
     */
    public void stop() throws Exception {
        dispose();
    }

    /**
     * @see org.selralio.azahar.services.IService#getServiceInterface()
     */
    public String getServiceInterface() {
        return BatteryService.class.getName();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Manejo de eventos de cola de mensajes
    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Bucle que lee de la cola de mensajes.
     */
    public void run() {
        try {
            Pm.POWER_BROADCAST msg = new Pm.POWER_BROADCAST();
            IntByReference dwRead = new IntByReference();
            IntByReference dwFlags = new IntByReference();
            log.logDebug("Enter bucle");
            while (true) {
                // Lee la cola de mensajes en busca de nuevos eventos (espera sin límite de tiempo).
                dwRead.setValue(0);
                dwFlags.setValue(0);
                log.logDebug("Wait and read message");
                // Blocks until a message arrives. A false result leaves the loop and ends the
                // thread through dispose.
                if (!Coredll.INSTANCE.ReadMsgQueue(hMsgQueue, msg.getPointer(), msg.getSizeOf(), dwRead, -1,
                                dwFlags)) {
                    // Se produce un error
                    break;
                }
                // ReadMsgQueue writes into the structure's native memory. autoRead copies that
                // memory into the Java fields; without it, msg.Message and msg.info would keep
                // their previous values.
                msg.autoRead();
                log.logDebug("msg.Message= " + Integer.toHexString(msg.Message));
                // Only the two notification types requested with mask 12 are handled. Any other
                // value is ignored and the loop waits again.
                switch (msg.Message) {
                    case 8:
                        // Información de energía modificada.
                        log.logDebug(">>> Power info change, dwRead=" + dwRead.getValue() + ", dwFlags="
                                        + Integer.toHexString(dwFlags.getValue()));

                        printStatus2(msg.info);

                        // The level must be stored before the state is computed, because
                        // updateBatteryState derives BATTERY_STATUS_BIT_FULL from getPowerLevel().
                        // Swapping these two lines would judge "full" from the previous level.
                        updatePowerLevel(msg.info.bBatteryLifePercent);
                        updateBatteryState(msg.info.bBatteryFlag);
                        break;

                    case 4:
                        // Estado modificado.
                        log.logDebug(">>> Power status change, dwRead=" + dwRead.getValue() + ", dwFlags="
                                        + Integer.toHexString(dwFlags.getValue()));

                        // A status-change message carries none of the figures used here, so the
                        // status is queried again. If the call fails, nothing is updated.
                        WinBase.SYSTEM_POWER_STATUS_EX power = new WinBase.SYSTEM_POWER_STATUS_EX();
                        if (Coredll.INSTANCE.GetSystemPowerStatusEx(power, true)) {
                            printStatus(power);
                            // Same order as in the power-info branch: level first, so the full bit
                            // uses the new percentage.
                            updatePowerLevel(power.BatteryLifePercent);
                            updateBatteryState(power.BatteryFlag);
                        }
                        break;
                }
            }

            // Not possible to read message
            log.logDebug("cannot read message: error=" + Integer.toHexString(Coredll.INSTANCE.GetLastError()));
            log.logDebug("Exit bucle");

        } catch (Throwable t) {
            log.logThrowable(t);
        }

        // Reached after a read failure or any Throwable, so the native handles are released
        // however the loop ends.
        dispose();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Manejo del estado de la batería
    // ---------------------------------------------------------------------------------------------------------------

    public int getBatteryStatus() {
        return batteryState;
    }

    /**
     * Establish a new listener for receiving notifications of battery status changes.
     *
     * @param listener instance of <code>BatteryStatusListener</code> to be notified
     */
    public void addBatteryStatusListener(BatteryStatusListener listener) {
        // Valid only between start and dispose, since dispose sets the notifiers to null.
        batteryStatusNotifier.addListener(listener);
    }

    /**
     * Eliminate a listener for receiving notifications of battery status changes.
     *
     * @param listener instance of <code>BatteryStatusListener</code> registered as a listener
     */
    public void removeBatteryStatusListener(BatteryStatusListener listener) {
        batteryStatusNotifier.removeListener(listener);
    }

    /**
     * Una vez obtenido el tanto por ciento de la carga de la batería, consulta los indicadores de estado para obtener
     * la información de la batería. Sólo invoca nuestra interfaz cuando se produce un cambio en dichos valores
     *
     */
    private void updateBatteryState(int status) {

        // The state is rebuilt from zero on each call, so a flag the system clears disappears here
        // too. Native bits are mapped, not copied: 0x80 becomes BIT_NOT_PRESENT (0x01), while 0x02
        // and 0x08 keep their values. For example, native 0x8A gives 0x01|0x02|0x08 = 0x0B, and
        // native 0x0A gives 0x0A.
        int newBatteryState = 0;

        log.logDebug("Update battery state: " + Integer.toHexString(status));

        // 0x80: no hay batería
        if ((status & 0x80) != 0) {
            newBatteryState |= BatteryStatusListener.BATTERY_STATUS_BIT_NOT_PRESENT;
            log.logDebug("   -battery not present");
        } else {
            log.logDebug("   -battery present");
        }

        // 0x02: batería baja
        if ((status & 2) != 0) {
            newBatteryState |= BatteryStatusListener.BATTERY_STATUS_BIT_LOW;
            log.logDebug("   -low battery");
        }

        // 0x08: batería cargando
        if ((status & 8) != 0) {
            newBatteryState |= BatteryStatusListener.BATTERY_STATUS_BIT_CHARGING;
            log.logDebug("   -battery charging");
        }
        // FULL comes only from the stored level, never from a native flag.
        if (getPowerLevel() == 100) {
            // The battery is considered full when its level reaches 100%
            newBatteryState |= BatteryStatusListener.BATTERY_STATUS_BIT_FULL;
            log.logDebug("   -battery full");
        }

        if (this.batteryState != newBatteryState) {
            // Notificar al listener.
            this.batteryState = newBatteryState;
            notifyBatteryStateChange();
        }
    }

    /**
     * Notifies the Battery listeners of a battery state change.
     */
    private void notifyBatteryStateChange() {
        // Reflection takes an Object array, so the int is boxed.
        Object[] args = { new Integer(getBatteryStatus()) };
        batteryStatusNotifier.notify(batteryStatusChangeMethod, args);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Manejo del nivel de carga de la batería
    // ---------------------------------------------------------------------------------------------------------------

    public int getPowerLevel() {
        return this.powerLevel;
    }

    /**
     * Establish a new listener for receiving notifications of battery level changes.
     *
     * @param listener instance of <code>BatteryLevelListener</code> to be notified
     */
    public void addBatteryLevelListener(BatteryLevelListener listener) {
        batteryLevelNotifier.addListener(listener);
    }

    /**
     * Eliminate a listener for receiving notifications of battery level changes.
     *
     * @param listener instance of <code>BatteryLevelListener</code> registered as a listener
     */
    public void removeBatteryLevelListener(BatteryLevelListener listener) {
        batteryLevelNotifier.removeListener(listener);
    }

    /**
     * Updates the stored percentage of battery life. Only notifies the change when the battery has changed its
     * percentage from the previous time.
     */
    private void updatePowerLevel(int percentage) {

        log.logDebug("Update battery power level: " + percentage);
        int newPowerLevelByte = percentage;
        // Only a changed value is stored and reported, so repeated messages with the same
        // percentage stay silent.
        if (this.powerLevel != newPowerLevelByte) {
            // ... notificar al listener.
            this.powerLevel = newPowerLevelByte;
            notifyLevelChange();
        }
    }

    /**
     * Notifies the Battery listeners of the power level change.
     */
    private void notifyLevelChange() {
        Object[] args = { new Integer(getPowerLevel()) };
        batteryLevelNotifier.notify(batteryLevelChangeMethod, args);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Dispose
    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Anula la notificación y cierra la cola.
     */
    private synchronized void dispose() {
        // Synchronized because both stop() and the reader thread call it. The null checks let a
        // second call skip handles already released.
        log.logDebug("Dispose");
        if (hPwrNotify != null) {
            Coredll.INSTANCE.StopPowerNotifications(hPwrNotify);
            hPwrNotify = null;
        }
        if (hMsgQueue != null) {
            Coredll.INSTANCE.CloseMsgQueue(hMsgQueue);
            hMsgQueue = null;
        }
        batteryLevelNotifier = null;
        batteryStatusNotifier = null;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Utility methods
    // ---------------------------------------------------------------------------------------------------------------
    /**
     * Sólo para depuración.
     */
    private void printStatus(WinBase.SYSTEM_POWER_STATUS_EX info) {
        log.logDebug("Battery info:");
        log.logDebug("  ACLineStatus=" + Integer.toHexString(info.ACLineStatus));
        log.logDebug("  BatteryFlag=" + Integer.toHexString(info.BatteryFlag));
        log.logDebug("  BatteryLifePercent=" + info.BatteryLifePercent);
        log.logDebug("  Reserved2=" + Integer.toHexString(info.Reserved2));
        log.logDebug("  BatteryLifeTime=" + info.BatteryLifeTime);
        log.logDebug("  BatteryFullLifeTime=" + info.BatteryFullLifeTime);
        log.logDebug("  BackupBatteryFlag=" + Integer.toHexString(info.BackupBatteryFlag));
        log.logDebug("  BackupBatteryLifePercent=" + info.BackupBatteryLifePercent);
        log.logDebug("  Reserved3=" + Integer.toHexString(info.Reserved3));
        log.logDebug("  BackupBatteryLifeTime=" + info.BackupBatteryLifeTime);
        log.logDebug("  BackupBatteryFullLifeTime=" + info.BackupBatteryFullLifeTime);
    }

    /**
     * Sólo para depuración.
     */
    private void printStatus2(Pm.POWER_BROADCAST_POWER_INFO info) {
        log.logDebug("Battery info:");
        log.logDebug("  dwNumLevels=" + info.dwNumLevels);
        log.logDebug("  ACLineStatus=" + Integer.toHexString(info.bACLineStatus));
        log.logDebug("  BatteryFlag=" + Integer.toHexString(info.bBatteryFlag));
        log.logDebug("  BatteryLifePercent=" + info.bBatteryLifePercent);
        log.logDebug("  BatteryLifeTime=" + info.dwBatteryLifeTime);
        log.logDebug("  BatteryFullLifeTime=" + info.dwBatteryFullLifeTime);
        log.logDebug("  BackupBatteryFlag=" + Integer.toHexString(info.bBackupBatteryFlag));
        log.logDebug("  BackupBatteryLifePercent=" + info.bBackupBatteryLifePercent);
        log.logDebug("  BackupBatteryLifeTime=" + info.dwBackupBatteryLifeTime);
        log.logDebug("  BackupBatteryFullLifeTime=" + info.dwBackupBatteryFullLifeTime);
    }

}
