package org.selralio.azahar.services.alarms.scheduled;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.selralio.azahar.core.Manager;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.GroupPanel;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.models.states.StateReference;
import org.selralio.azahar.services.IServiceContext;
import org.selralio.azahar.services.alarms.Alarm;
import org.selralio.azahar.services.alarms.IAlarmsService;
import org.selralio.azahar.services.notifications.INotification;
import org.selralio.azahar.services.notifications.INotificationService;
import org.selralio.azahar.services.notifications.INotificatorService;
import org.selralio.azahar.services.notifications.WrongNotificationFormatException;
import org.selralio.azahar.services.scheduler.IScheduler;
import org.selralio.azahar.services.scheduler.ITask;
import org.selralio.azahar.util.Strings;
import org.selralio.azahar.util.Time;

/**
 * Implementa la interfaz IAlarmService en base a alarmas programadas. En este caso, las alarmas configuradas son
 * programadas utilizando el IServicio SchedulerService.
 */
public final class ScheduledAlarmsService implements IAlarmsService {

    /**
     * Manejador para las notificaciones generadas por alarmas
     */
    private static final String APPLICATION = "org.selralio.azahar.apps.alarmas.AppAlarmas";

    /**
     * Clase de los objetos de configuración que definen alarmas.
     */
    private static final String STATE = "org.selralio.azahar.apps.alarmas.StAlarmas";

    /**
     * Nombre del servicio, usado como remitente de los mensajes enviados al Manager.
     */
    private static final String SERVICE_NAME = "Scheduled Alarms Service";

    /**
     * Picto por defecto para confirmar la aceptación de acción relacionada con la alarma.
     */
    private static final String ATT_PICTO_ACCEPT = "pictoAccept";

    /**
     * Picto por defecto para cancelar la acción relacionada con la alarma.
     */
    private static final String ATT_PICTO_CANCEL = "pictoCancel";

    /**
     * Nombre del atributo que indica si la alarma está habilitada.
     */
    private static final String ATT_ENABLED = "enabled";

    /**
     * Nombre del atributo que indica el identificador del picto que representa a la alarma cuando debe mostrarse en
     * la pantalla.
     */
    private static final String ATT_ALARMPICTO = "alarmpicto";

    /**
     * Nombre del atributo que define el tiempo en esta alarma. (Hora y minutos) (hh:mm)
     */
    private static final String ATT_TIME = "time";

    /**
     * Nombre del atributo que define los días en los que está activa la alarma, separados por ';'.
     */
    private static final String ATT_DAYLIST = "daylist";

    /**
     * Nombre del atributo que define el mensaje que se mostrará cuando se produzca esta alarma. Puede ser tanto el
     * identificador de un sólo picto, como una lista de dichos identificadores separados por ';'.
     */
    private static final String ATT_MESSAGE = "pictoslist";

    /**
     * Nombre del atributo que indica si se debe utilizar 'prealarma'.
     */
    private static final String ATT_USEPREALARM = "useprealarm";

    /**
     * Nombre del atributo que define el tiempo de pre-alarma.
     */
    private static final String ATT_PREALARM_TIME = "prealarmtime";

    /**
     * Manager genérico sobre el que se ejecutan servicios y aplicaciones
     */
    private Manager manager;

    /**
     * Servicio de control de procesos programados
     */
    private IScheduler scheduler;

    /**
     * Servicio de notificaciones genéricas
     */
    private INotificationService notificationService;

    /**
     * Configuración del servicio: alarmas definidas y pictos de confirmación
     */
    private Config config;

    /**
     * Devuelve el nombre cualificado de la interfaz implementada por este servicio
     */
    public String getServiceInterface() {

        return IAlarmsService.class.getName();
    }

    /**
     * Inicia el servicio de alarmas para generar las respectivas notificaciones.
     *
     * @param context contexto de ejecución de los servicios
     */
    public void start(IServiceContext context, Config config) {

        manager = context.getManager();

        // Services are looked up by the qualified name of their interface, the same key this
        // service returns from getServiceInterface.
        scheduler = (IScheduler) context.getService(IScheduler.class.getName());

        notificationService = (INotificationService) context.getService(INotificationService.class.getName());

        this.config = config;

        // Runs last because scheduling reads the scheduler field, and the notifications fired
        // later read notificationService and config.
        scheduleAlarms(config);
    }

    /**
     * Detiene el servicio de alarmas.
     */
    public void stop() {

    }

    /**
     * Reconstruye la alarma a partir la información recibida.
     *
     * @return la alarma reconstruida a partir de la información proporcionada
     */
    public INotification createNotification(String data) throws WrongNotificationFormatException {

        Alarm alarm;
        try {
            alarm = Alarm.parseAlarm(data);
        } catch (IllegalArgumentException e) {
            // Text that no longer parses, such as one naming a picto since deleted.
            throw new WrongNotificationFormatException();
        }
        // A notification rebuilt from data has no per-alarm Config, so accept() sends null in the
        // alarm-config slot of its message.
        INotification notification = new AlarmNotification(alarm, null);
        return notification;

    }

    /**
     * Devuelve el manejador de la notificación.
     *
     * @return manejador de la aplicación que mostrará la notificación
     */
    public String getNotificationHandler() {
        return APPLICATION;
    }

    /**
     * Notifica una alarma existente interrumpiendo.
     *
     * @param alarm Alarma que debe ser notificada
     */
    public void notifyAlarm(Alarm alarm, Config alarmConfig) {

        // The public entry passes true, while AlarmTask.exec passes false. This flag is the only
        // difference between the two paths.
        notifyAlarm(alarm, alarmConfig, true);

    }

    /**
     * Notifica una alarma existente en el modo correspondiente.
     *
     * @param alarm Alarma que será notificada
     */
    private void notifyAlarm(Alarm alarm, Config alarmConfig, boolean mode) {

        INotification alarmNotification = new AlarmNotification(alarm, alarmConfig);
        notificationService.notify(alarmNotification, mode);
    }

    /**
     * Programa todas las alarmas existentes según la configuración
     */
    private void scheduleAlarms(Config config) {
        // Each section named "state" describes one alarm, and sections are scheduled in the order
        // the list returns them.
        List alarms = config.getSections("state");
        // One snapshot of the current time serves every alarm. It supplies the first day of week
        // for the day indices and the reference instant for each first occurrence.
        Calendar current = Calendar.getInstance();
        for (Iterator it = alarms.iterator(); it.hasNext();) {
            Config alarmConfig = (Config) it.next();
            if (validateConfig(alarmConfig)) {
                Alarm alarm = createAlarm(alarmConfig, current);
                // The first occurrence is computed from the shared snapshot, so all alarms are
                // placed relative to the same instant however long the loop takes.
                Date alarmDate = new Date(alarm.getNextTime(current));
                Log.logDebug("Alarma '" + alarm.getName() + "' programada en " + alarmDate);
                scheduler.addTask(new AlarmTask(alarm, alarmConfig), alarmDate);
            }
        }
    }

    /**
     * Valida la configuración para una alarma
     *
     * @return true Si la configuración para esta alarma se ha hecho de forma correcta
     */
    private boolean validateConfig(Config config) {

        // An alarm is scheduled only when "enabled" is explicitly true, its "class" equals
        // STATE and its day list names a day (with none it never rings). A missing "enabled"
        // counts as false, and any other section is skipped without a log line.
        if (config.getBoolValue(ATT_ENABLED, false) && STATE.equals(config.getValue("class"))
                && config.getValue(ATT_DAYLIST, "").length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Crea una alarma a partir de su configuración.
     */
    private Alarm createAlarm(Config config, Calendar calendar) {

        Alarm alarm = new Alarm(config.getValue("id"));

        alarm.setPicto(config.getValue(ATT_ALARMPICTO));

        setAlarmTime(alarm, config.getValue(ATT_TIME));

        setAlarmDays(alarm, config.getValue(ATT_DAYLIST), calendar);

        setAlarmMessage(alarm, config.getValue(ATT_MESSAGE));

        alarm.setUsePrealarm(config.getBoolValue(ATT_USEPREALARM));

        alarm.setPrealarmTime(config.getIntValue(ATT_PREALARM_TIME));

        return alarm;

    }

    /**
     * Establece el tiempo de la acción asociada a la alarma
     *
     * @param alarm       Alarma
     * @param alarmTime   Tiempo en formato cadena
     */

    private void setAlarmTime(Alarm alarm, String alarmTime) {
        Time time = Time.parseTime(alarmTime);
        // Hour and minute are narrowed to short to match Alarm.setTime.
        alarm.setTime((short) time.getHour(), (short) time.getMinute());
    }

    /**
     * Establecer los días válidos para reproducir el mensaje asociado la alarma
     *
     * @param alarm       Alarma
     * @param dayList     Días separados por ';'
     * @param calendar    Calendario con el que se crea la alarma
     */
    private void setAlarmDays(Alarm alarm, String dayList, Calendar calendar) {

        // A null or empty list enables no day in this method.
        if (dayList != null && dayList.length() > 0) {
            // alarma programada para días concretos
            String activeDays[] = Strings.split(dayList, ";");

            for (int i = 0; i < activeDays.length; i++) {
                // A non-numeric entry throws NumberFormatException. It propagates out of
                // createAlarm, scheduleAlarms and start, so the remaining alarms are not
                // scheduled.
                int day = Integer.parseInt(activeDays[i]);
                day = (day + (calendar.getFirstDayOfWeek() - 1)) % 7 + 1;
                alarm.setEnabled(day, true);
            }
        }
    }

    /**
     * Establecer los pictos del mensaje asociado a la alarma.
     *
     * @param alarm       Alarma
     * @param message     Mensaje que se asocia a la alarma
     */

    private void setAlarmMessage(Alarm alarm, String message) {
        String[] pictos = Strings.split(message, ";");

        for (int i = 0; i < pictos.length; i++) {
            // Pictos are added in list order, so the message keeps the configured sequence.
            alarm.addMessagePicto(PictoBase.getInstance().getPicto(pictos[i]));
        }
    }

    /**
     * Tarea que gestiona el envío de notificaciones, así como el cálculo de la repetición de la acción asociada a la
     * alarma.
     */
    private class AlarmTask implements ITask {
        /**
         * Alarma asociada a la tarea
         */
        private final Alarm alarm;

        /**
         * configuración para la alarma
         */
        private final Config alarmConfig;

        /**
         * @param alarm       Alarma asociada a la tarea
         * @param alarmConfig     Configuración para la alarma
         */
        private AlarmTask(Alarm alarm, Config alarmConfig) {
            this.alarm = alarm;
            this.alarmConfig = alarmConfig;

        }

        /**
         * Notifica la acción con la repetición programada
         */
        public void exec() throws Exception {

            // notifica la alarma
            notifyAlarm(alarm, alarmConfig, false);
            // programa la siguiente alarma
            Date alarmDate = new Date(alarm.getNextTime());
            Log.logDebug("Alarma '" + alarm.getName() + "' programada en " + alarmDate);

            // The same task instance is re-added, so each alarm has a single recurring task. If
            // notifyAlarm or getNextTime throws, exec ends before this line and the alarm is not
            // scheduled again.
            scheduler.addTask(this, alarmDate);

        }

    }

    /**
     * Características de la notificación.
     */
    private class AlarmNotification implements INotification {
        /**
         * Alarma asociada a esta notificación.
         */
        private final Alarm alarm;

        /**
         * Configuración de alarmas
         */
        private final Config alarmConfig;

        /**
         * @param alarm       Alarma asociada a esta notificación
         * @param alarmConfig     Configuración de esta alarma
         */
        private AlarmNotification(Alarm alarm, Config alarmConfig) {
            this.alarm = alarm;
            this.alarmConfig = alarmConfig;
        }

        /**
         * Comprueba si la notificación está activa. Siempre devolverá true porque no se realizará ningún cálculo con
         * respecto al estado de la notificación.
         *
         * @return true
         */
        public boolean isActive() {
            return true;
        }

        /**
         * Envía al Manager un mensaje que lanza la aplicación de alarmas con esta alarma.
         */
        public void accept() {

            // Elements are positional: application reference, this notification, null, per-alarm
            // config, alarm. Keep this order in step with the application that receives the
            // message.
            Object data[] = new Object[]
                    {new StateReference(APPLICATION, null), this, null, alarmConfig, alarm};

            // APPLICATION is both the target of this message and the value returned by
            // getNotificationHandler.
            manager.putMessage(new Message(SERVICE_NAME, APPLICATION, 2,
                    1, data));

        }

        public void cancel() {

        }

        public Panel createNotificationPanel(Panel parent, ScreenConfiguration scrConfig) {

            // -----------------------------------------------------------
            // Envolvemos todo el contenido en un panel de grupo.
            // -----------------------------------------------------------
            Panel pnlContent = new GroupPanel(parent, new GroupPanel.Data(1, 1, 1));

            // -----------------------------------------------------------
            // Añadimos el icono de la alarma al panel.
            // -----------------------------------------------------------
            Point size = scrConfig.getDefaultIconSize();

            Icon icon = new Icon(pnlContent, alarm.getPicto());
            icon.setEnabled(false);
            // The icon height follows the screen's default icon size.
            icon.setLayoutData(new GridCenterData(-1, size.y));

            // -----------------------------------------------------------
            // Devolvemos el panel creado con todo el contenido.
            // -----------------------------------------------------------
            return pnlContent;
        }

        /**
         * Reads the outer service's config field, not this alarm's alarmConfig, so every alarm
         * shares the same pair. Index 0 is accept and index 1 is cancel.
         */
        public Picto[] getConfirmationPictos() {
            PictoBase base = PictoBase.getInstance();

            return new Picto[]
                    {
                        base.getPicto(config.getValue(ATT_PICTO_ACCEPT)),
                        base.getPicto(config.getValue(ATT_PICTO_CANCEL))};

        }

        public Picto getPicto() {
            return null;
        }

        public INotificatorService getService() {
            // Returns the outer service, which can rebuild this notification from data through
            // createNotification.
            return ScheduledAlarmsService.this;
        }

        public String toString() {
            return alarm.toString();
        }

    }

}
